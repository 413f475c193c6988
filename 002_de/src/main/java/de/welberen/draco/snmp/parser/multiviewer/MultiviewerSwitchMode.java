/*
 * Switching mode of a multiviewer: id 0 is the standard mode and id 3 the MSC2x2 layout, both with
 * INFO severity and labels from Bundle.
 */
package de.welberen.draco.snmp.parser.multiviewer;

import de.welberen.draco.snmp.data.SnmpData.Status;

public enum MultiviewerSwitchMode {
    STANDARD(0, Bundle.MultiviewerSwitchMode_standard(), Status.INFO),
    MSC2x2(3, Bundle.MultiviewerSwitchMode_MSC2x2(), Status.INFO);
    private final int id;
    private final String displayName;
    private final Status errorCode;

    private MultiviewerSwitchMode(final int id, final String displayName, final Status errorCode) {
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
     * The ids are not contiguous, so 1 and 2 match nothing and throw
     * UnsupportedOperationException, just like any other unlisted id.
     */
    public static MultiviewerSwitchMode getValue(int id) {
        for (MultiviewerSwitchMode sm : values()) {
            if (sm.getId() == id) {
                return sm;
            }
        }
        throw new UnsupportedOperationException();
    }
}
