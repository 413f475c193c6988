/*
 * Wraps a MatrixDefinitionData record as node data with property-change support. Id, CPU type,
 * address, port count and module range are read from the record and written back to it, and the
 * name comes from its device field. Serial and type are held only in this object.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.firmware.nodes.PropertyChangeNodeData;

public class MatrixNodeData extends PropertyChangeNodeData {
    /**
     * Kept by reference, so each setter below changes this shared record directly and any other
     * holder of the same record sees the change.
     */
    private final MatrixDefinitionData mdd;
    /**
     * Serial and type start as null, since no constructor sets them, and they are not copied into
     * the record.
     */
    private String serial;
    private String type;

    public MatrixNodeData(MatrixDefinitionData mdd) {
        this.mdd = mdd;
    }
    
    public int getId() {
        return mdd.getId();
    }
    
    public void setId(int id) {
        mdd.setId(id);
    }
    
    public String getSerial() {
        return serial;
    }
    
    public void setSerial(String serial) {
        this.serial = serial;
    }
    
    public TeraConstants.CpuType getCpuType() {
        return mdd.getCpuType();
    }
    
    public void setCpuType(TeraConstants.CpuType cpuType) {
        mdd.setCpuType(cpuType);
    }

    /**
     * Read-only here: the node name is the record's device field and has no setter in this class.
     */
    public String getName() {
        return mdd.getDevice();
    }

    public String getAddress() {
        return mdd.getAddress();
    }

    public void setAddress(String address) {
        mdd.setAddress(address);
    }

    public int getPorts() {
        return mdd.getPorts();
    }

    public void setPorts(int ports) {
        mdd.setPorts(ports);
    }

    public int getFirstModule() {
        return mdd.getFirstModule();
    }

    public void setFirstModule(int firstModule) {
        mdd.setFirstModule(firstModule);
    }

    public int getLastModule() {
        return mdd.getLastModule();
    }

    public void setLastModule(int lastModule) {
        mdd.setLastModule(lastModule);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
