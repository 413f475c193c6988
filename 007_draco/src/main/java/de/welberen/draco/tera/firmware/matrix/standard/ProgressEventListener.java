package de.welberen.draco.tera.firmware.matrix.standard;

import java.util.EventListener;

/**
 * Receives a ProgressEvent each time a matrix key's progress changes.
 */
interface ProgressEventListener extends EventListener {

    void progressChanged(ProgressEvent ev);

}
