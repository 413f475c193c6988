/*
 * Maps the integer power-supply state, shared by four binding OIDs, to a localized name and a
 * status: AVAILABLE and POWERED give INFO, while UNKNOWN and FAULTY give ERROR.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum PowerSupply {

    UNKNOWN(0, Bundle.PowerSupply_unknown(), SnmpData.Status.ERROR),
    AVAILABLE(1, Bundle.PowerSupply_available(), SnmpData.Status.INFO),
    /**
     * Ids jump from 1 to 3, so a reported 2 matches no constant.
     */
    POWERED(3, Bundle.PowerSupply_power(), SnmpData.Status.INFO),
    FAULTY(4, Bundle.PowerSupply_faulty(), SnmpData.Status.ERROR);

    private PowerSupply(int id, String displayName, SnmpData.Status ec) {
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
     * Linear search by id; 2, or any id outside 0 to 4, throws UnsupportedOperationException.
     */
    public static PowerSupply getValue(int id) {
        for (PowerSupply ps : PowerSupply.values()) {
            if (ps.getId() == id) {
                return ps;
            }
        }
        throw new UnsupportedOperationException();
    }

}
