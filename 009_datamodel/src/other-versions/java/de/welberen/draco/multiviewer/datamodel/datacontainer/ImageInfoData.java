/*
 * Holds a status word plus horizontal and vertical start and width values for one data object, and
 * moves them to and from a configuration stream as five integers. Each setter stores the new value
 * and fires a change event named from PROPERTY_BASE plus the field name. initDefaults,
 * rollbackImplImpl and readData all go through those setters, so every change they make is
 * announced the same way. readData and writeData handle the five values in one fixed order, and
 * that order is the stream layout.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageInfoData extends AbstractData implements Communicatable {

    private static final Logger LOG = Logger.getLogger(ImageInfoData.class.getName());

    /**
     * Prefix for every property name below; the full names are what firePropertyChange,
     * rollbackImplImpl and isPropertyChangedByUI compare, so changing it renames all five events
     * at once.
     */
    public static final String PROPERTY_BASE = "InputInfoData.";

    /**
     * Each FIELD_ constant is both the suffix of its PROPERTY_ name and the label printed in the
     * read and write log messages.
     */
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_HORIZONTAL_START = "HorizontalStart";
    public static final String PROPERTY_HORIZONTAL_START = PROPERTY_BASE + FIELD_HORIZONTAL_START;
    public static final String FIELD_HORIZONTAL_WIDTH = "HorizontalWidth";
    public static final String PROPERTY_HORIZONTAL_WIDTH = PROPERTY_BASE + FIELD_HORIZONTAL_WIDTH;
    public static final String FIELD_VERTICAL_START = "VerticalStart";
    public static final String PROPERTY_VERTICAL_START = PROPERTY_BASE + FIELD_VERTICAL_START;
    public static final String FIELD_VERTICAL_WIDTH = "VerticalWidth";
    public static final String PROPERTY_VERTICAL_WIDTH = PROPERTY_BASE + FIELD_VERTICAL_WIDTH;

    private int status;
    private int horizontalStart;
    private int horizontalWidth;
    private int verticalStart;
    private int verticalWidth;

    /**
     * Maps a property name to its read-only set of named bit entries; only the status property is
     * listed, and its set is empty, so no status bit has a name here.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<BitFieldEntry>();

        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<String, Collection<BitFieldEntry>>();
        // Both the inner collection and the outer map are unmodifiable views built once at class
        // load, so callers cannot add bit entries later.
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    public ImageInfoData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Superclass defaults run first, then each field is zeroed through its setter, so every
        // reset goes through the same change-event path as a normal edit.
        super.initDefaults();
        setStatus(0);
        setHorizontalStart(0);
        setHorizontalWidth(0);
        setVerticalStart(0);
        setVerticalWidth(0);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // The old value is captured before the overwrite so the change event can carry both the
        // previous and the new value.
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public int getHorizontalStart() {
        return horizontalStart;
    }

    public void setHorizontalStart(int horizontalStart) {
        final int oldValue = this.horizontalStart;
        this.horizontalStart = horizontalStart;
        firePropertyChange(PROPERTY_HORIZONTAL_START, oldValue, this.horizontalStart);
    }

    public int getHorizontalWidth() {
        return horizontalWidth;
    }

    public void setHorizontalWidth(int horizontalWidth) {
        final int oldValue = this.horizontalWidth;
        this.horizontalWidth = horizontalWidth;
        firePropertyChange(PROPERTY_HORIZONTAL_WIDTH, oldValue, this.horizontalWidth);
    }

    public int getVerticalStart() {
        return verticalStart;
    }

    public void setVerticalStart(int verticalStart) {
        final int oldValue = this.verticalStart;
        this.verticalStart = verticalStart;
        firePropertyChange(PROPERTY_VERTICAL_START, oldValue, this.verticalStart);
    }

    public int getVerticalWidth() {
        return verticalWidth;
    }

    public void setVerticalWidth(int verticalWidth) {
        final int oldValue = this.verticalWidth;
        this.verticalWidth = verticalWidth;
        firePropertyChange(PROPERTY_VERTICAL_WIDTH, oldValue, this.verticalWidth);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_HORIZONTAL_START.equals(propertyName)) {
            setHorizontalStart(Integer.class.cast(value));
        } else if (PROPERTY_HORIZONTAL_WIDTH.equals(propertyName)) {
            setHorizontalWidth(Integer.class.cast(value));
        } else if (PROPERTY_VERTICAL_START.equals(propertyName)) {
            setVerticalStart(Integer.class.cast(value));
        } else if (PROPERTY_VERTICAL_WIDTH.equals(propertyName)) {
            setVerticalWidth(Integer.class.cast(value));
        }
    }

    @Override
    public void readData(CfgReader reader) throws ConfigException {
        final Level logLevel = Level.FINER;
        // Checked once so the Object arrays for the log messages are built only when FINER logging
        // is enabled.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        int value;

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }

        // The integer is always read, even when the UI has changed the property, so the reader
        // stays positioned at the next field; only the assignment is skipped, which keeps an
        // unsaved UI edit from being overwritten by the loaded value.
        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(value);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_START});
        }

        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_HORIZONTAL_START)) {
            setHorizontalStart(value);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_WIDTH});
        }

        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_HORIZONTAL_WIDTH)) {
            setHorizontalWidth(value);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_START});
        }

        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_VERTICAL_START)) {
            setVerticalStart(value);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_WIDTH});
        }

        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_VERTICAL_WIDTH)) {
            setVerticalWidth(value);
        }
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        // Writes in the same order readData reads: status, horizontal start, horizontal width,
        // vertical start, vertical width. Reordering either method alone would shift every later
        // value by one integer.
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }

        writer.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_START});
        }

        writer.writeInteger(getHorizontalStart());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_WIDTH});
        }

        writer.writeInteger(getHorizontalWidth());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_START});
        }

        writer.writeInteger(getVerticalStart());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_WIDTH});
        }

        writer.writeInteger(getVerticalWidth());
    }

}
