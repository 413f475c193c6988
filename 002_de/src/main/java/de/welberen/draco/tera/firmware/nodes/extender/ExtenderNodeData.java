/*
 * Bean for one extender slot, addressed by four levels and optionally tied to `ExtenderData`. When
 * no extender data is attached, the accessors return "" for names and devices and -1 for id and
 * port.
 */
package de.welberen.draco.tera.firmware.nodes.extender;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

public class ExtenderNodeData extends BaseNodeData {

    private ExtenderData extenderData;
    private final int portsPerIO;
    private final boolean snmpRemoteSupported;

    public ExtenderNodeData(int level1, int level2, int level3, int level4, int portsPerIO, boolean snmpRemoteSupported) {
        super(level1, level2, level3, level4);
        this.portsPerIO = portsPerIO;
        this.snmpRemoteSupported = snmpRemoteSupported;
    }

    public String getExtenderName() {
        return extenderData != null ? extenderData.getName() : "";
    }

    public void setExtenderData(ExtenderData extenderData) {
        this.extenderData = extenderData;
    }

    public ExtenderData getExtenderData() {
        return extenderData;
    }

    public int getId() {
        return extenderData != null ? extenderData.getId() : -1;
    }

    /**
     * Computes the port expected for this slot and returns it only if it matches the extender's
     * main port or its rd port, checking the main port first; otherwise it returns -1.
     */
    public int getPort() {
        if (extenderData != null) {
            final int referencePort;
            if (snmpRemoteSupported) {
                // With SNMP remote support, a level2 of 0 adds 1, a level2 of 1 adds 0, and higher
                // values subtract 1. For example, with portsPerIO 8 and level1 2, level2 values 0,
                // 1 and 2 all give 9, and level2 3 gives 10.
                referencePort = (getLevel1() - 1) * portsPerIO + getLevel2() + (getLevel2() == 0 ? 1 : getLevel2() == 1 ? 0 : -1);
            } else {
                referencePort = (getLevel1() - 1) * portsPerIO + getLevel2();
            }
            if (referencePort == extenderData.getPort()) {
                return extenderData.getPort();
            }
            if (referencePort == extenderData.getRdPort()) {
                return extenderData.getRdPort();
            }
        }
        return -1;
    }

    /**
     * Prefers the console's name over the CPU's name, and returns "" when neither is set.
     */
    public String getDevice() {
        if (extenderData != null) {
            if (extenderData.getConsoleData() != null) {
                return extenderData.getConsoleData().getName();
            } else if (extenderData.getCpuData() != null) {
                return extenderData.getCpuData().getName();
            }
        }
        return "";
    }

}
