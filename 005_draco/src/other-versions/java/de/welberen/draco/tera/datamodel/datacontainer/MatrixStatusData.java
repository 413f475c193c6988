/*
 * Holds two raw matrix status words and three grid-line counters, all filled from a binary config
 * stream. Individual flags of the first word are exposed as boolean tests. The flag accessors pick
 * their bit mask from the platform that the config data manager reports at call time. Status
 * setters fire property changes; the grid-line setters do not.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.Version;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class MatrixStatusData extends AbstractData {

    public static final String PROPERTY_BASE = "MatrixStatusData."; // NOI18N
    public static final String FIELD_STATUS1 = "Status1";  // NOI18N
    public static final String FIELD_STATUS2 = "Status2";  // NOI18N
    public static final String PROPERTY_STATUS1 = PROPERTY_BASE + FIELD_STATUS1;
    public static final String PROPERTY_STATUS2 = PROPERTY_BASE + FIELD_STATUS2;

    // Matrix status flags
    private int status1;
    /**
     * Stored and fired like status1, but no flag accessor here tests it.
     */
    private int status2;
    /**
     * Set by read only when the grid-line fields are present; otherwise these keep their previous
     * values, which are zero on a new object.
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

    public void setStatus1(final int status) {
        final int oldValue = status1;
        status1 = status;
        firePropertyChange(PROPERTY_STATUS1, oldValue, status1);
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(final int status) {
        final int oldValue = status2;
        status2 = status;
        firePropertyChange(PROPERTY_STATUS2, oldValue, status2);
    }

    /**
     * On NextGen the flag is bit 0 (0x1) of status1, otherwise bit 8 (0x100). hasTemperatureAlert
     * follows the same scheme with bit 1 (0x2) and bit 9 (0x200).
     */
    public boolean isMindspeedActive() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00000001 : 0x00000100);
    }

    public boolean hasTemperatureAlert() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00000002 : 0x00000200);
    }

    /**
     * From here on, both branches use the same mask, and the annotation silences the
     * duplicate-branch warning. Power flags take three consecutive bits each (available, ok,
     * error): power1 uses bits 16–18, power2 bits 19–21, power3 bits 22–24 and power4 bits 25–27.
     */
    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower1Available() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00010000 : 0x00010000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower1Ok() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00020000 : 0x00020000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean hasPower1Error() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00040000 : 0x00040000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower2Available() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00080000 : 0x00080000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower2Ok() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00100000 : 0x00100000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean hasPower2Error() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00200000 : 0x00200000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower3Available() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00400000 : 0x00400000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower3Ok() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x00800000 : 0x00800000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean hasPower3Error() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x01000000 : 0x01000000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower4Available() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x02000000 : 0x02000000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isPower4Ok() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x04000000 : 0x04000000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean hasPower4Error() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x08000000 : 0x08000000);
    }

    /**
     * The fan flags take bits 28–31, two per fan (ok, error).
     */
    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isFan1Ok() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x10000000 : 0x10000000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean hasFan1Error() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x20000000 : 0x20000000);
    }

    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean isFan2Ok() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x40000000 : 0x40000000);
    }

    /**
     * The mask is the int sign bit, so this flag lines up with status1 being negative.
     */
    @SuppressFBWarnings(value = "DB_DUPLICATE_BRANCHES")
    public boolean hasFan2Error() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(status1, isNextGen() ? 0x80000000 : 0x80000000);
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

    /**
     * Looked up on every call, so flag results follow the manager's current platform, not the one
     * at construction.
     */
    private boolean isNextGen() {
        return getConfigDataManager().getPlatform().isNextGen();
    }

    /**
     * Always reads two integers, then three more only when the grid-line fields are present.
     */
    public void read(final CfgReader cfgReader) throws ConfigException {
        int status1 = cfgReader.readInteger();
        setStatus1(status1);

        int status2 = cfgReader.readInteger();
        setStatus2(status2);

        boolean hasGridLineFields = false;
        // Versions that pass this first check always carry the grid-line fields.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0306, Version.ClassicConfigSnmp.V0306, Version.NextGenConfigSnmp.V0100)) {
            hasGridLineFields = true;
        } else if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0400, Version.NextGenConfig.V0100)) {
            hasGridLineFields = cfgReader.available() == 20;
        }
        if (hasGridLineFields) {
            int gridLineActive = cfgReader.readInteger();
            setGridLineActive(gridLineActive);

            int gridLineBusy = cfgReader.readInteger();
            setGridLineBusy(gridLineBusy);

            int gridLineFree = cfgReader.readInteger();
            setGridLineFree(gridLineFree);
        }
    }

    public void write(final CfgWriter cfgWriter) {
        // Nur einlesen !!
    }

}
