/*
 * Second power reading of a multiviewer, mapping id 0 to a not-available state with WARNING
 * severity and id 1 to OK with INFO; labels come from Bundle when the enum class initializes.
 */
package de.welberen.draco.snmp.parser.multiviewer;

import de.welberen.draco.snmp.data.SnmpData.Status;

public enum MultiviewerPower2 {
    NOTAVAILABLE(0, Bundle.MultiviewerPower2_notavailable(), Status.WARNING),
    OK(1, Bundle.MultiviewerPower2_ok(), Status.INFO);
    private final int id;
    private final String displayName;
    private final Status errorCode;

    private MultiviewerPower2(int id, String displayName, Status errorCode) {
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
     * Same linear lookup as the other multiviewer enums: unmatched ids throw
     * UnsupportedOperationException, so callers must pass 0 or 1.
     */
    public static MultiviewerPower2 getValue(int id) {
        for (MultiviewerPower2 p2 : values()) {
            if (p2.getId() == id) {
                return p2;
            }
        }
        throw new UnsupportedOperationException();
    }
}
