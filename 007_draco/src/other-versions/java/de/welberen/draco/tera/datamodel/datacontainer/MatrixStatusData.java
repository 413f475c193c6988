/*
 * Holds two 32-bit status words read from a configuration stream and decodes flags from the first
 * one. read takes two integers in order, the first into status1 and the second into status2, and
 * each goes through its setter so listeners on the shared change support see PROPERTY_STATUS1 and
 * then PROPERTY_STATUS2. The boolean queries test masks against status1 only; status2 is stored
 * and published but not decoded here.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class MatrixStatusData extends AbstractData {
    public static final String PROPERTY_BASE = "MatrixStatusData.";
    public static final String FIELD_STATUS1 = "Status1";
    public static final String FIELD_STATUS2 = "Status2";
    public static final String PROPERTY_STATUS1 = "MatrixStatusData.Status1";
    public static final String PROPERTY_STATUS2 = "MatrixStatusData.Status2";
    private int status1;
    private int status2;

    public MatrixStatusData(final CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    public int getStatus1() {
        return status1;
    }
    
    public void setStatus1(int status) {
        int oldValue = this.status1;
        this.status1 = status;
        firePropertyChange(PROPERTY_STATUS1, oldValue, status1);
    }
    
    public int getStatus2() {
        return status2;
    }
    
    public void setStatus2(int status) {
        int oldValue = this.status2;
        this.status2 = status;
        firePropertyChange(PROPERTY_STATUS2, oldValue, status2);
    }
    
    public boolean isMindspeedActive() {
        return Utilities.areBitsSet(this.status1, 0x00000100); //bit8
    }
    
    public boolean hasTemperatureAlert() {
        return Utilities.areBitsSet(this.status1, 0x00000200); //bit9
    }
    
    /**
     * From bit 16 upward each of four power supplies takes three consecutive bits in the order
     * available, ok, error: supply 1 uses 0x00010000, 0x00020000 and 0x00040000 (bits 16 to 18),
     * and supply 4 ends at 0x08000000 (bit 27).
     */
    public boolean isPower1Available() {
        return Utilities.areBitsSet(this.status1, 0x00010000);
    }
    
    public boolean isPower1Ok() {
        return Utilities.areBitsSet(this.status1, 0x00020000);
    }
    
    public boolean hasPower1Error() {
        return Utilities.areBitsSet(this.status1, 0x00040000);
    }
    
    public boolean isPower2Available() {
        return Utilities.areBitsSet(this.status1, 0x00080000);
    }
    
    public boolean isPower2Ok() {
        return Utilities.areBitsSet(this.status1, 0x00100000);
    }
    
    public boolean hasPower2Error() {
        return Utilities.areBitsSet(this.status1, 0x00200000);
    }
    
    public boolean isPower3Available() {
        return Utilities.areBitsSet(this.status1, 0x00400000);
    }
    
    public boolean isPower3Ok() {
        return Utilities.areBitsSet(this.status1, 0x00800000);
    }
    
    public boolean hasPower3Error() {
        return Utilities.areBitsSet(this.status1, 0x01000000);
    }
    
    public boolean isPower4Available() {
        return Utilities.areBitsSet(this.status1, 0x02000000);
    }
    
    public boolean isPower4Ok() {
        return Utilities.areBitsSet(this.status1, 0x04000000);
    }
    
    public boolean hasPower4Error() {
        return Utilities.areBitsSet(this.status1, 0x08000000);
    }
    
    /**
     * Bits 28 to 31 hold two fans with an ok bit and an error bit each; fans have no available
     * bit.
     */
    public boolean isFan1Ok() {
        return Utilities.areBitsSet(this.status1, 0x10000000);
    }
    
    public boolean hasFan1Error() {
        return Utilities.areBitsSet(this.status1, 0x20000000);
    }
    
    public boolean isFan2Ok() {
        return Utilities.areBitsSet(this.status1, 0x40000000);
    }
    
    public boolean hasFan2Error() {
        // 0x80000000 is the sign bit, so this literal is a negative int (Integer.MIN_VALUE) and
        // status1 is negative whenever this bit is set.
        return Utilities.areBitsSet(this.status1, 0x80000000);
    }
    
    /**
     * Each readInteger call consumes the next value from the reader, so the two calls must stay in
     * this order; if the second read throws, status1 has already been replaced and its change
     * event already fired.
     */
    public void read(CfgReader cfgReader) throws ConfigException {
        setStatus1(cfgReader.readInteger());
        setStatus2(cfgReader.readInteger());
    }
    
    public void write(CfgWriter cfgWriter) {
        
    }
}
