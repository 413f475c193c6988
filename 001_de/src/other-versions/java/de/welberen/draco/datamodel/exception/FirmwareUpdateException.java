package de.welberen.draco.datamodel.exception;

/**
 * This exception is thrown, if the update proccess
 * causes an exception.
 * 
 *
 */
public class FirmwareUpdateException extends Exception {
    /**
     * Covers both failures and non-failure outcomes such as OK and NO_UPDATE_REQUIRED. Callers
     * must inspect the state rather than treat every instance as an error.
     */
    public enum UpdateState {
            OK,
            ERROR,
            NO_UPDATE_REQUIRED,
            ABORTED,
            INIT_ERROR,
            FILE_NOT_FOUND_ERROR,
            CONFIG_FILE_ERROR,
            CHECKSUM_ERROR,
            OPEN_ERROR,
            WRITE_ERROR,
            CLOSE_ERROR,
            CLOSE_TIMEOUT_ERROR,
            RESTART_ERROR,
            BUSY_ERROR,
            UNKNOWN_ERROR,
            IORESTART,
            SWITCH_RESTART,
            VERSION_CHECK,
            NOT_INIT_AFTER_UPDATE,
            CONNECTION_ERROR,
            NOT_REACHEABLE,
            FILE_SIZE
    }

    /**
     * This is the only payload. The exception is built without a message, so getMessage() returns
     * null.
     */
    private final UpdateState updateState;

    /**
     * @param updateState the state of the update
     */
    public  FirmwareUpdateException(final UpdateState updateState){
            super();
            this.updateState = updateState;
    }
    
    /** returns the update state
     * @return UpdateState the state
     */
    public  UpdateState getState(){
            return updateState;
    }

}
