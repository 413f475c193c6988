/*
 * Checked exception carrying an UpdateState that says how a firmware update ended. It passes no
 * message or cause to Exception, so callers read the outcome through getState.
 */
package de.welberen.draco.datamodel.exception;

public class FirmwareUpdateException extends Exception {

    public enum UpdateState {
        OK,
        NO_UPDATE_REQUIRED,
        ABORTED,
        INIT_ERROR,
        FILE_NOT_FOUND_ERROR,
        CONFIG_FILE_ERROR,
        CHECKSUM_ERROR,
        OPEN_ERROR,
        WRITE_ERROR,
        CLOSE_ERROR,
        RESTART_ERROR,
        BUSY_ERROR,
        UNKNOWN_ERROR,
        IORESTART,
        SWITCH_RESTART,
        VERSION_CHECK;
    }

    private final UpdateState updateState;

    public FirmwareUpdateException(UpdateState updateState) {
        // Stored as given, so a null state yields null from getState.
        this.updateState = updateState;
    }

    public UpdateState getState() {
        return updateState;
    }

}
