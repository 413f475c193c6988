/*
 * Two-valued power reading of a multiviewer: each constant ties a numeric id to a localized label
 * from Bundle and a Status severity, and getValue maps an id back to its constant.
 */
package de.welberen.draco.snmp.parser.multiviewer;

import de.welberen.draco.snmp.data.SnmpData.Status;

public enum MultiviewerPower1 {
    UNKNOWN(0, Bundle.Power1_unknown(), Status.ERROR),
    POWER(1, Bundle.Power1_power(), Status.INFO);
    
    private final int id;
    private final String displayName;
    private final Status errorCode;
    
    private MultiviewerPower1(int id, String displayName, Status errorCode) {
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
     * Scans values() in order; any id other than 0 or 1, for example 2, throws
     * UnsupportedOperationException rather than returning null.
     */
    public static MultiviewerPower1 getValue(int id) {
        for (MultiviewerPower1 p1 : values()) {
            if (p1.getId() == id) {
                return p1;
            }
        }
        throw new UnsupportedOperationException();
    }
}
