/*
 * Enumerates the five connection modes that parseMessage reads from an integer binding, each with
 * a localized name and the SnmpData status it contributes. Every mode contributes INFO, so this
 * binding never raises a trap's status.
 */
package de.welberen.draco.snmp.parser;

import de.welberen.draco.snmp.data.SnmpData;

public enum ConnectedMode {

    STANDARD(0, Bundle.ConnectedMode_standard(), SnmpData.Status.INFO),
    VIDEOONLY(1, Bundle.ConnectedMode_videoonly(), SnmpData.Status.INFO),
    PRIVATE(2, Bundle.ConnectedMode_private(), SnmpData.Status.INFO),
    CONTROLONLY(3, Bundle.ConnectedMode_controlonly(), SnmpData.Status.INFO),
    REFRESH(4, Bundle.ConnectedMode_refresh(), SnmpData.Status.INFO);

    private ConnectedMode(int id, String displayName, SnmpData.Status ec) {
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
     * Linear search over values() by id; anything outside 0 to 4 throws
     * UnsupportedOperationException, which the parser lets propagate.
     */
    public static ConnectedMode getValue(int id) {
        for (ConnectedMode cm : ConnectedMode.values()) {
            if (cm.getId() == id) {
                return cm;
            }
        }
        throw new UnsupportedOperationException();
    }
}
