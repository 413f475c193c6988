/*
 * Drives one progress bar from progress events reported per matrix key. Keys are registered with
 * addKey and dropped with removeKey. progressChanged stores the latest value for registered keys
 * only, and run polls once a second, showing the smallest stored value offset by the initial
 * value. All access to the key map goes through one lock, shared between the event callers and the
 * polling thread.
 */
package de.welberen.draco.tera.firmware.matrix.standard;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JProgressBar;

public class ProgressBarManager implements Runnable, ProgressEventListener {

    private final JProgressBar progressBar;
    private final int progressInitValue;
    private boolean stop = false;
    /**
     * Maps each registered key to its latest progress; a new key starts at 0.
     */
    private final Map<String, Integer> matrixKeys = new HashMap<>();
    private final Lock lock = new ReentrantLock();

    public ProgressBarManager(JProgressBar progressBar, int progressInitValue) {
        this.progressBar = progressBar;
        this.progressInitValue = progressInitValue;
    }

    public void addKey(String matrixKey) {
        lock.lock();
        try {
            // Re-adding an existing key resets its progress to 0.
            matrixKeys.put(matrixKey, 0);
        } finally {
            lock.unlock();
        }
    }

    public void removeKey(String matrixKey) {
        lock.lock();
        try {
            matrixKeys.remove(matrixKey);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        while (!stop) {
            try {
                lock.lock();
                try {
                    // MAX_VALUE serves as a sentinel; with no keys registered it survives the loop
                    // and the bar is left unchanged.
                    int progressValue = Integer.MAX_VALUE;
                    for (int value : matrixKeys.values()) {
                        if (progressValue > value) {
                            progressValue = value;
                        }
                    }
                    if (progressValue != Integer.MAX_VALUE) {
                        // The slowest key decides the bar, so with an initial value of 10 and keys
                        // at 30 and 50 the bar shows 40.
                        this.progressBar.setValue(progressInitValue + progressValue);
                    }
                } finally {
                    lock.unlock();
                }
                // Sleeps outside the lock so that event callers are not blocked during the wait;
                // an interrupt only ends the sleep early and the loop goes on.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException ex) {
            }
        }
    }

    public void stop() {
        // run sees the flag at its next loop check, up to about a second later.
        this.stop = true;
    }

    @Override
    public void progressChanged(ProgressEvent ev) {
        lock.lock();
        try {
            // Events for keys that are not registered are dropped, so events arriving before
            // addKey or after removeKey have no effect.
            if (matrixKeys.containsKey(ev.getMatrixKey())) {
                matrixKeys.put(ev.getMatrixKey(), ev.getProgressValue());
            }
        } finally {
            lock.unlock();
        }
    }

}
