/*
 * Operating state of a multiviewer with ids 0 to 6, each paired with a Bundle label and a
 * severity. Restart, reset and open rate WARNING; unknown, shutdown, stop and exit rate ERROR, so
 * no constant carries INFO.
 */
package de.welberen.draco.snmp.parser.multiviewer;

import de.welberen.draco.snmp.data.SnmpData.Status;

public enum MultiviewerStatus {
    UNKNOWN(0, Bundle.MultiviewerStatus_unknown(), Status.ERROR),
    RESTART(1, Bundle.MultiviewerStatus_restart(), Status.WARNING),
    RESET(2, Bundle.MultiviewerStatus_reset(), Status.WARNING),
    OPEN(3, Bundle.MultiviewerStatus_open(), Status.WARNING),
    SHUTDOWN(4, Bundle.MultiviewerStatus_shutdown(), Status.ERROR),
    STOP(5, Bundle.MultiviewerStatus_stop(), Status.ERROR),
    EXIT(6, Bundle.MultiviewerStatus_exit(), Status.ERROR);
    
    private final int id;
    private final String displayName;
    private final Status errorCode;
    
    private MultiviewerStatus(final int id, final String displayName, final Status errorCode) {
        this.id = id;
        this.displayName = displayName;
        this.errorCode = errorCode;
    }

    public int getId() {
        return id;
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public Status getErrorCode() {
        return errorCode;
    }
    
    /**
     * Ids run contiguously from 0, so valid input is 0 to 6; for example 7 or -1 finds no match
     * and throws UnsupportedOperationException.
     */
    public static MultiviewerStatus getValue(int id) {
        for (MultiviewerStatus ms : values()) {
            if (ms.getId() == id) {
                return ms;
            }
        }
        throw new UnsupportedOperationException();
    }
}
