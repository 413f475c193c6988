/*
 * Keeps five integer settings (a status bit field plus row, column, timeout and time) in an
 * AbstractData container, and reports every change as a property event named "OsdData." plus the
 * field name. The status bits are reached through boolean accessors and described for outside use
 * by BIT_FIELD_MAP. writeData and readData move the five values through the config stream in one
 * fixed order, with the timeout scaled by 100 in the stream. rollbackImplImpl maps property names
 * back to the setters, and delete zeroes everything and commits.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.lang.System.Logger.Level;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OsdData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(OsdData.class.getName());

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_BASE = "OsdData.";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_UPDATE = PROPERTY_STATUS + ".Update";
    public static final String PROPERTY_STATUS_SELECT = PROPERTY_STATUS + ".Select";
    public static final String FIELD_ROW = "Row";
    public static final String PROPERTY_ROW = PROPERTY_BASE + FIELD_ROW;
    public static final String FIELD_COL = "Col";
    public static final String PROPERTY_COL = PROPERTY_BASE + FIELD_COL;
    public static final String FIELD_TIMEOUT = "Timeout";
    public static final String PROPERTY_TIMEOUT = PROPERTY_BASE + FIELD_TIMEOUT;
    public static final String FIELD_TIME = "Time";
    public static final String PROPERTY_TIME = PROPERTY_BASE + FIELD_TIME;
    private int status = 0;
    private int row = 0;
    private int col = 0;
    private int timeout = 0;
    private int time = 0;
    /**
     * Maps each bit-field property (only PROPERTY_STATUS here) to the entries naming its
     * single-bit sub-properties; both the map and its collection are wrapped unmodifiable, so the
     * shared static cannot be changed by callers.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // Status bits
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.Extender.Osd.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATE, TeraConstants.Extender.Osd.UPDATE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SELECT, TeraConstants.Extender.Osd.SELECT));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    public OsdData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Sets up the commit/rollback tracking that rollbackImplImpl and the commit in delete work
        // with.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // setStatusActive changes only the ACTIVE bits of whatever status holds after
        // super.initDefaults(); the other status bits keep their value. Column defaults to a
        // negative number, so col is not limited to positive values.
        super.initDefaults();
        setStatusActive(true);
        setRow(3);
        setCol(-2);
        setTimeout(10);
        setTime(0);
    }

    /**
     * Zeroes every field, status flags included; only delete calls it.
     */
    private void reset() {
        setStatus(0);
        setRow(0);
        setCol(0);
        setTimeout(0);
        setTime(0);
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        int oldValue = this.col;
        this.col = col;
        // The event carries the old and new value under PROPERTY_COL, the same name
        // rollbackImplImpl matches to restore it.
        firePropertyChange(PROPERTY_COL, oldValue, this.col);
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        int oldValue = this.row;
        this.row = row;
        firePropertyChange(PROPERTY_ROW, oldValue, this.row);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusActive() {
        // True when the ACTIVE bits are set in the current status word; the UPDATE and SELECT
        // getters work the same way on their own bits.
        return Utilities.areBitsSet(getStatus(), false, TeraConstants.Extender.Osd.ACTIVE);
    }

    public void setStatusActive(boolean enabled) {
        // The bit is set or cleared on a copy of status and written back through setStatus, so
        // listeners get one event on PROPERTY_STATUS rather than on the ACTIVE sub-property.
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Extender.Osd.ACTIVE));
    }

    public boolean isStatusUpdate() {
        return Utilities.areBitsSet(getStatus(), false, TeraConstants.Extender.Osd.UPDATE);
    }

    public void setStatusUpdate(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Extender.Osd.UPDATE));
    }

    public boolean isStatusSelect() {
        return Utilities.areBitsSet(getStatus(), false, TeraConstants.Extender.Osd.SELECT);
    }

    public void setStatusSelect(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Extender.Osd.SELECT));
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        int oldValue = this.time;
        this.time = time;
        firePropertyChange(PROPERTY_TIME, oldValue, this.time);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        int oldValue = this.timeout;
        this.timeout = timeout;
        firePropertyChange(PROPERTY_TIMEOUT, oldValue, this.timeout);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            this.setStatus(Integer.class.cast(value));
        } else if (PROPERTY_COL.equals(propertyName)) {
            this.setCol(Integer.class.cast(value));
        } else if (PROPERTY_ROW.equals(propertyName)) {
            this.setRow(Integer.class.cast(value));
        } else if (PROPERTY_TIME.equals(propertyName)) {
            this.setTime(Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT.equals(propertyName)) {
            this.setTimeout(Integer.class.cast(value));
        }
    }

    /**
     * Writes status, row, col, timeout, time in this order; readData must read the same order,
     * since the stream carries no field names.
     */
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.DEBUG;
        // Checked once so the five debug messages cost nothing when DEBUG is off.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_ROW);
        }
        cfgWriter.writeInteger(getRow());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_COL);
        }
        cfgWriter.writeInteger(getCol());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_TIMEOUT);
        }
        // the config holds the timeout scaled by 100
        cfgWriter.writeInteger(getTimeout() * 100);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_TIME);
        }
        cfgWriter.writeInteger(getTime());
    }

    /**
     * Each value is always read from the stream, even when it is not applied, so the next
     * readInteger stays aligned with the next field.
     */
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
        int status = cfgReader.readInteger();
        // A value the user has changed in the UI and not yet committed is kept; the stored value
        // is then dropped.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_ROW);
        }
        int row = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ROW)) {
            setRow(row);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_COL);
        }
        int col = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_COL)) {
            setCol(col);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_TIMEOUT);
        }
        int timeout = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIMEOUT)) {
            // Integer division undoes the write scaling and drops any remainder: the default 10 is
            // written as 1000 and read back as 10, while a stored 1050 reads back as 10.
            setTimeout(timeout / 100);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_TIME);
        }
        int time = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TIME)) {
            setTime(time);
        }
    }

    /**
     * Zeroes all five values, each firing its own change event, and then commits them at the
     * object's threshold.
     */
    public void delete() {
        reset();
        commit(getThreshold());
    }
}
