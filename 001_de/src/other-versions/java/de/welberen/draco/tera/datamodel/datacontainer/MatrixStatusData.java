/*
 * Holds the matrix status as two status words read from the configuration stream, plus three
 * grid-line counters. The counters are read only when the format version is 196614 or higher and
 * input remains. The flag methods each test one bit of status1: bits 8 and 9, then three bits per
 * power supply from bit 16, then the fan bits up to bit 31. write is a no-op, so the object is
 * read-only toward the stream.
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
    public static final String PROPERTY_STATUS1 = PROPERTY_BASE + FIELD_STATUS1;
    public static final String PROPERTY_STATUS2 = PROPERTY_BASE + FIELD_STATUS2;

    /**
     * Of this word, only bits 8, 9 and 16 to 31 are queried below, each by one single-bit mask.
     */
    private int status1;
    private int status2;
    /**
     * Unlike the status words, the three grid-line counters fire no property change. They keep
     * their previous values when the stream does not carry them.
     */
    private int gridLineActive;
    private int gridLineBusy;
    private int gridLineFree;

    public MatrixStatusData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    public int getStatus1() {
        return status1;
    }

    public void setStatus1(int status) {
        final int oldValue = status1;
        status1 = status;
        firePropertyChange(PROPERTY_STATUS1, oldValue, status1);
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(int status) {
        final int oldValue = status2;
        status2 = status;
        firePropertyChange(PROPERTY_STATUS2, oldValue, status2);
    }

    public boolean isMindspeedActive() {
        return Utilities.areBitsSet(status1, 256);
    }

    public boolean hasTemperatureAlert() {
        return Utilities.areBitsSet(status1, 512);
    }

    /**
     * Each power supply uses three consecutive bits (available, ok, error). Supply 1 is bits 16 to
     * 18, supply 2 is 19 to 21, supply 3 is 22 to 24 and supply 4 is 25 to 27.
     */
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

    /**
     * The fans use bits 28 to 31, as ok and error pairs.
     */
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
        // Integer.MIN_VALUE is 0x80000000, the sign bit, so this is true exactly when status1 is
        // negative.
        return Utilities.areBitsSet(status1, Integer.MIN_VALUE);
    }

    public int getGridLineActive() {
        return gridLineActive;
    }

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

    public void read(final CfgReader cfgReader) throws ConfigException {
        // The stream order is fixed: status1, then status2, then the optional three counters. Each
        // status setter fires its own property change.
        setStatus1(cfgReader.readInteger());
        setStatus2(cfgReader.readInteger());
        // Both conditions must hold. Older versions, or a stream that ends after the two status
        // words, leave the grid-line fields untouched.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196614 && cfgReader.available() > 0) {
            setGridLineActive(cfgReader.readInteger());
            setGridLineBusy(cfgReader.readInteger());
            setGridLineFree(cfgReader.readInteger());
        }
    }

    /**
     * Output is intentionally empty; this data only flows in from the reader.
     */
    public void write(final CfgWriter writer) {
        // read only, nothing is written
    }

}
