/*
 * Implements UpdateFirmwareFeature with isRunning fixed to true. It holds no state, so its
 * presence alone carries the meaning.
 */
package de.welberen.draco.common.feature.impl;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;

/**
 * Marks a running firmware update. The updating panel puts an instance into its lookup when the
 * update starts and removes it when the update ends, so an instance found in a lookup always
 * stands for an update in progress.
 */
public class DefaultUpdateFirmwareFeature implements UpdateFirmwareFeature {

    @Override
    public boolean isRunning() {
        return true;
    }
}
