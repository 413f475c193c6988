/*
 * Maps the integer matrix state from the 38034.1.4.1.0 binding to a localized name and a status:
 * ACTIVE gives INFO, while UNKNOWN and DISABLED give ERROR.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum MatrixStatus {

    UNKNOWN(0, Bundle.MatrixStatus_unknown(), SnmpData.Status.ERROR),
    ACTIVE(1, Bundle.MatrixStatus_active(), SnmpData.Status.INFO),
    DISABLED(2, Bundle.MatrixStatus_disabled(), SnmpData.Status.ERROR);

    private MatrixStatus(int id, String displayName, SnmpData.Status ec) {
        this.id = id;
        this.displayName = displayName;
        this.ec = ec;
    }

    private final int id;
    private final String displayName;
    private final SnmpData.Status ec;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public SnmpData.Status getErrorCode() {
        return ec;
    }

    /**
     * Linear search by id; any id other than 0, 1 or 2 throws UnsupportedOperationException, which
     * the parser does not catch.
     */
    public static MatrixStatus getValue(int id) {
        for (MatrixStatus ms : MatrixStatus.values()) {
            if (ms.getId() == id) {
                return ms;
            }
        }
        throw new UnsupportedOperationException();
    }
}
