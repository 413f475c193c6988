/*
 * Holds two raw status words and three grid-line counters read from a configuration stream, and
 * exposes single bits of status1 as boolean getters. read uses the configuration version and the
 * bytes still available to decide whether to consume anything, and how much. Only status1 and
 * status2 go through property-change events. The grid-line values are plain fields with silent
 * setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

public class MatrixStatusData extends AbstractData {
    public static final String PROPERTY_BASE="MatrixStatusData.";
    public static final String FIELD_STATUS1="Status1";
    public static final String FIELD_STATUS2="Status2";
    public static final String PROPERTY_STATUS1=PROPERTY_BASE+FIELD_STATUS1;
    public static final String PROPERTY_STATUS2=PROPERTY_BASE+FIELD_STATUS2;
    
    private int status1;
    private int status2;
    private int gridLineActive;
    private int gridLineBusy;    
    private int gridLineFree;  
    
    public MatrixStatusData(final CustomPropertyChangeSupport support,  final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(support, configDataManager, oid, fqn);
    }
    
    public int getStatus1() {
        return status1;
    }

    public void setStatus1(final int status1) {
        final int oldValue=this.status1;
        this.status1=status1;
        firePropertyChange(PROPERTY_STATUS1, oldValue, this.status1);
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(final int status2) {
        final int oldValue=this.status2;
        this.status2=status2;
        firePropertyChange(PROPERTY_STATUS2, oldValue, this.status2);
    }
        
    /**
     * Each getter passes status1 and one single-bit mask to Utilities.areBitsSet. The masks are
     * 256 and 512, then every power of two from 65536 up to 1073741824, then Integer.MIN_VALUE. No
     * getter inspects status2.
     */
    public boolean isMindspeedActive() {
        return Utilities.areBitsSet(status1, 256);
    }
    public boolean hasTemperatureAlert() {
        return Utilities.areBitsSet(status1, 512);
    }
    public boolean isPower1Available() {
        return Utilities.areBitsSet(status1, 65536);
    }
    public boolean isPower1Ok() {
        return Utilities.areBitsSet(status1, 131072);
    }
    public boolean hasPower1Error() {
        return Utilities.areBitsSet(status1, 262144);
    }
    public boolean isPower2Available() {
        return Utilities.areBitsSet(status1, 524288);
    }
    public boolean isPower2Ok() {
        return Utilities.areBitsSet(status1, 1048576);
    }
    public boolean hasPower2Error() {
        return Utilities.areBitsSet(status1, 2097152);
    }
    public boolean isPower3Available() {
        return Utilities.areBitsSet(status1, 4194304);
    }
    public boolean isPower3Ok() {
        return Utilities.areBitsSet(status1, 8388608);
    }
    public boolean hasPower3Error() {
        return Utilities.areBitsSet(status1, 16777216);
    }
    public boolean isPower4Available() {
        return Utilities.areBitsSet(status1, 33554432);
    }
    public boolean isPower4Ok() {
        return Utilities.areBitsSet(status1, 67108864);
    }
    public boolean hasPower4Error() {
        return Utilities.areBitsSet(status1, 134217728);
    }
    public boolean isFan1Ok() {
        return Utilities.areBitsSet(status1, 268435456);
    }
    public boolean hasFan1Error() {
        return Utilities.areBitsSet(status1, 536870912);
    }
    public boolean isFan2Ok() {
        return Utilities.areBitsSet(status1, 1073741824);
    }
    public boolean hasFan2Error() {
        // Integer.MIN_VALUE is 0x80000000, the top bit, because 2^31 exceeds Integer.MAX_VALUE and
        // cannot be written as a positive int.
        return Utilities.areBitsSet(status1, Integer.MIN_VALUE);
    }

    public int getGridLineActive() {
        return gridLineActive;
    }

    /**
     * Unlike setStatus1 and setStatus2, the grid-line setters fire no property change, so
     * listeners are not notified of these values.
     */
    public void setGridLineActive(int gridLineActive) {
        this.gridLineActive = gridLineActive;
    }

    public int getGridLineBusy() {
        return gridLineBusy;
    }

    public void setGridLineBusy(int gridLineBusy) {
        this.gridLineBusy = gridLineBusy;
    }

    public int getGridLineFree() {
        return gridLineFree;
    }

    public void setGridLineFree(int gridLineFree) {
        this.gridLineFree = gridLineFree;
    }

    /**
     * Below version 262144 the two status words are always read. From 262144 on, they are read
     * only when exactly 20 bytes remain; otherwise nothing is read and every field keeps its
     * value. Example: version 262144 with 8 bytes available reads nothing. With 20 bytes it reads
     * both words, and then also the three grid-line values, because 262144 is at least 196614 and
     * bytes remain.
     */
    public void read(final CfgReader cfgReader) throws ConfigException {
        // Newer versions only carry status data when exactly 20 bytes are available
        if ((getConfigDataManager().getConfigMetaData().getVersion() < 262144) || 
            (getConfigDataManager().getConfigMetaData().getVersion() >= 262144) && cfgReader.available() == 20)  {
            // Read order is fixed: status1, status2, then active, busy and free.
            setStatus1(cfgReader.readInteger());
            setStatus2(cfgReader.readInteger());
            // Grid-line values need version 196614 or later and at least one byte left. For
            // versions from 196614 up to 262144, any remaining byte triggers all three reads.
            if (getConfigDataManager().getConfigMetaData().getVersion() >= 196614 && cfgReader.available() > 0) {
                setGridLineActive(cfgReader.readInteger());
                setGridLineBusy(cfgReader.readInteger());
                setGridLineFree(cfgReader.readInteger());
            }
        }
    }

    public void write(final CfgWriter cfgWriter) {
    }

}
