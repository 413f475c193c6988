/*
 * Maps the integer fan state reported in two fan bindings to a localized name and a status: only
 * OKAY gives INFO, while UNKNOWN and FAULTY both give ERROR.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum FanStatus {

    UNKNOWN(0, Bundle.FanStatus_unknown(), SnmpData.Status.ERROR),
    OKAY(1, Bundle.FanStatus_ok(), SnmpData.Status.INFO),
    FAULTY(2, Bundle.FanStatus_faulty(), SnmpData.Status.ERROR);

    private FanStatus(int id, String displayName, SnmpData.Status ec) {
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
     * Linear search by id; values other than 0, 1 or 2 throw UnsupportedOperationException instead
     * of falling back to UNKNOWN.
     */
    public static FanStatus getValue(int id) {
        for (FanStatus fs : FanStatus.values()) {
            if (fs.getId() == id) {
                return fs;
            }
        }
        throw new UnsupportedOperationException();
    }
}
