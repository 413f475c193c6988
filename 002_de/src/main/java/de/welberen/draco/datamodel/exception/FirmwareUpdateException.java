/*
 * Checked exception whose only payload is an UpdateState telling how a firmware update ended. It
 * sets no message or cause, so callers branch on getState(). The enum also holds outcomes that are
 * not failures, such as OK, NO_UPDATE_REQUIRED and SKIPPED.
 */
package de.welberen.draco.datamodel.exception;

public class FirmwareUpdateException extends Exception {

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
    FILE_SIZE,
    NOT_SUPPORTED,
    DOWNGRADE_NOT_SUPPORTED,
    SKIPPED,
  }

  private final UpdateState updateState;

  public FirmwareUpdateException(final UpdateState code) {
    this.updateState = code;
  }

  public UpdateState getState() {
    return this.updateState;
  }

}
