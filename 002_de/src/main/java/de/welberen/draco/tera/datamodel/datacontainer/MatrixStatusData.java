/*
 * Holds read-only matrix status read from a CfgReader: two status words, whose bits the is... and
 * has... getters test, and three grid line counters. read takes the words only when the config
 * version and the reader's remaining data match the expected layout; write writes nothing, so
 * these values are never sent back. Status setters fire property changes, while the grid line
 * setters do not.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

public class MatrixStatusData extends AbstractData {

    public static final String PROPERTY_BASE = "MatrixStatusData.";
    public static final String FIELD_STATUS1 = "Status1";
    public static final String FIELD_STATUS2 = "Status2";
    public static final String PROPERTY_STATUS1 = PROPERTY_BASE + FIELD_STATUS1;
    public static final String PROPERTY_STATUS2 = PROPERTY_BASE + FIELD_STATUS2;

    /**
     * Every power, fan and temperature getter below tests a bit of this word; status2 is stored
     * and reported as a property change but no getter here decodes it.
     */
    private int status1;
    private int status2;
    private int gridLineActive;
    private int gridLineBusy;
    private int gridLineFree;

    public MatrixStatusData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    public int getStatus1() {
        return status1;
    }

    /**
     * Fires the change with the old and new word, so listeners can compare single bits of both.
     */
    public void setStatus1(final int status) {
        final int oldValue = this.status1;
        this.status1 = status;
        firePropertyChange(PROPERTY_STATUS1, oldValue, this.status1);
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(final int status) {
        final int oldValue = this.status2;
        this.status2 = status;
        firePropertyChange(PROPERTY_STATUS2, oldValue, this.status2);
    }

    /**
     * Each getter is true only when the bits of its constant are set in status1, as tested by
     * Utilities.areBitsSet; the word is re-read on every call, so the result follows the latest
     * setStatus1.
     */
    public boolean isMindspeedActive() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.MINDSPEEDACTIVE);
    }

    public boolean hasTemperatureAlert() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.MINDSPEEDTEMPALERT);
    }

    public boolean isPower1Available() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER1AVAILABLE);
    }

    public boolean isPower1Ok() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER1OK);
    }

    public boolean hasPower1Error() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER1ERROR);
    }

    public boolean isPower2Available() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER2AVAILABLE);
    }

    public boolean isPower2Ok() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER2OK);
    }

    public boolean hasPower2Error() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER2ERROR);
    }

    public boolean isPower3Available() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER3AVAILABLE);
    }

    public boolean isPower3Ok() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER3OK);
    }

    public boolean hasPower3Error() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER3ERROR);
    }

    public boolean isPower4Available() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER4AVAILABLE);
    }

    public boolean isPower4Ok() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER4OK);
    }

    public boolean hasPower4Error() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.POWER4ERROR);
    }

    public boolean isFan1Ok() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.FAN1OK);
    }

    public boolean hasFan1Error() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.FAN1ERROR);
    }

    public boolean isFan2Ok() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.FAN2OK);
    }

    public boolean hasFan2Error() {
        return Utilities.areBitsSet(status1, TeraConstants.Matrix.SystemStatus.FAN2ERROR);
    }

    /**
     * The grid line values are only filled by read for version V0306 and later; for older versions
     * they keep whatever value they had before, which is 0 for a new object.
     */
    public int getGridLineActive() {
        return gridLineActive;
    }

    /**
     * Unlike the status setters this fires no property change, so listeners are not told of new
     * grid line values.
     */
    public void setGridLineActive(final int gridLineActive) {
        this.gridLineActive = gridLineActive;
    }

    public int getGridLineBusy() {
        return gridLineBusy;
    }

    public void setGridLineBusy(final int gridLineBusy) {
        this.gridLineBusy = gridLineBusy;
    }

    public int getGridLineFree() {
        return gridLineFree;
    }

    public void setGridLineFree(final int gridLineFree) {
        this.gridLineFree = gridLineFree;
    }

    /**
     * Status comes only from the matrix, so nothing is written and the writer's position is left
     * unchanged.
     */
    public void write(final CfgWriter cWriter) {
        // do nothing
    }

    public void read(final CfgReader cReader) throws ConfigException {
        // Versions before V0400 are always read; V0400 and later are read only when the reader
        // reports exactly 20 available, otherwise nothing is consumed and all fields keep their
        // previous values.
        if (getConfigDataManager().getConfigMetaData().getVersion() < Version.V0400
                || (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0400) && cReader.available() == 20)) {
            setStatus1(cReader.readInteger());
            setStatus2(cReader.readInteger());
            // The three grid line values follow the status words only for version V0306 or later
            // and only if data remains after the two status words.
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0306) && cReader.available() > 0) {
                setGridLineActive(cReader.readInteger());
                setGridLineBusy(cReader.readInteger());
                setGridLineFree(cReader.readInteger());
            }
        }
    }

}
