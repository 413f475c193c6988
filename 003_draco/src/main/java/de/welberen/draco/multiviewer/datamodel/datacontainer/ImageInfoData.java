/*
 * Holds five integer settings (status, horizontal start and width, vertical start and width) as a
 * bound bean whose setters each report a property change under a key starting with
 * "ImageInfoData.". readData and writeData move the five values through the config reader and
 * writer as consecutive integers in one fixed order, and the two methods must keep that order
 * identical. rollbackImplImpl restores a single value by its property key through the same
 * setters, so a rollback is itself published as a change. initDefaults applies the superclass
 * defaults and then sets all five values to 0.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageInfoData extends AbstractData implements Communicatable {

    /**
     * Shared by readData and writeData, where FINER messages trace each field as it passes through
     * the reader or writer.
     */
    private static final Logger LOG = Logger.getLogger(ImageInfoData.class.getName());

    /**
     * Prefix of every PROPERTY_ key, so these events can be told apart from other containers'
     * keys; for example, PROPERTY_STATUS is "ImageInfoData.Status".
     */
    public static final String PROPERTY_BASE = "ImageInfoData.";

    /**
     * Each FIELD_ name appears in log messages and is also the suffix of the matching PROPERTY_
     * key. The PROPERTY_ keys are what change events, rollback and the UI-change check use.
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

    public ImageInfoData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Superclass defaults come first. Each field is then reset through its setter, so a change
        // event is fired for it instead of the field being written silently.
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
        // The previous value is captured before the assignment so the change event can carry both
        // the old and the new value.
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public int getHorizontalStart() {
        return horizontalStart;
    }

    public void setHorizontalStart(int horizontalStart) {
        int oldValue = this.horizontalStart;
        this.horizontalStart = horizontalStart;
        firePropertyChange(PROPERTY_HORIZONTAL_START, oldValue, this.horizontalStart);
    }

    public int getHorizontalWidth() {
        return horizontalWidth;
    }

    public void setHorizontalWidth(int horizontalWidth) {
        int oldValue = this.horizontalWidth;
        this.horizontalWidth = horizontalWidth;
        firePropertyChange(PROPERTY_HORIZONTAL_WIDTH, oldValue, this.horizontalWidth);
    }

    public int getVerticalStart() {
        return verticalStart;
    }

    public void setVerticalStart(int verticalStart) {
        int oldValue = this.verticalStart;
        this.verticalStart = verticalStart;
        firePropertyChange(PROPERTY_VERTICAL_START, oldValue, this.verticalStart);
    }

    public int getVerticalWidth() {
        return verticalWidth;
    }

    public void setVerticalWidth(int verticalWidth) {
        int oldValue = this.verticalWidth;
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
        // The level is checked once, so the Object[] argument arrays are built only when FINER
        // output is enabled.
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The integer is always consumed, even when the property is flagged, so the reader moves
        // on to the next field; only the assignment is skipped.
        final int status = reader.readInteger();
        // A property for which isPropertyChangedByUI returns true keeps its current value instead
        // of the one just read.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_START});
        }
        // The remaining four fields follow the same pattern: read unconditionally, apply only when
        // not flagged. The order status, horizontal start, horizontal width, vertical start,
        // vertical width must match writeData.
        final int horizontalStart = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_HORIZONTAL_START)) {
            setHorizontalStart(horizontalStart);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HORIZONTAL_WIDTH});
        }
        final int horizontalWidth = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_HORIZONTAL_WIDTH)) {
            setHorizontalWidth(horizontalWidth);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_START});
        }
        final int verticalStart = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_VERTICAL_START)) {
            setVerticalStart(verticalStart);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERTICAL_WIDTH});
        }
        final int verticalWidth = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_VERTICAL_WIDTH)) {
            setVerticalWidth(verticalWidth);
        }
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        // Writes the five current values with no UI check, in the same order readData consumes
        // them, so a written block can be read back field by field.
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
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
