package de.welberen.draco.common.feature;

/**
 * Lets callers check whether a firmware update task is currently running.
 */
public interface UpdateFirmwareFeature {

    /**
     * Tells whether a firmware update is currently running
     * @return true if running task is available
     */
    public boolean isRunning();

}
