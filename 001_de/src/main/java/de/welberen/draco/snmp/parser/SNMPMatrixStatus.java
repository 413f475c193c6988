/*
 * Maps the integer matrix state from the 38034.2.4.1.0 binding to a localized name and a status.
 * Unlike in MatrixStatus, id 2 is SERVICE and gives WARNING rather than ERROR.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum SNMPMatrixStatus {

    UNKNOWN(0, Bundle.SNMPMatrixStatus_unknown(), SnmpData.Status.ERROR),
    ACTIVE(1, Bundle.SNMPMatrixStatus_active(), SnmpData.Status.INFO),
    SERVICE(2, Bundle.SNMPMatrixStatus_service(), SnmpData.Status.WARNING);

    private SNMPMatrixStatus(int id, String displayName, SnmpData.Status ec) {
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
     * Linear search by id; ids other than 0, 1 or 2 throw UnsupportedOperationException, which
     * propagates out of parse.
     */
    public static SNMPMatrixStatus getValue(int id) {
        for (SNMPMatrixStatus snmpms : SNMPMatrixStatus.values()) {
            if (snmpms.getId() == id) {
                return snmpms;
            }
        }
        throw new UnsupportedOperationException();
    }
}
