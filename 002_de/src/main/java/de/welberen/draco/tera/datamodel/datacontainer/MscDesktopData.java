/*
 * Holds a desktop's size and bounds (width, height, x and y minimum and maximum) as observable,
 * roll-back-able properties. readData and writeData move them through a CfgReader and CfgWriter in
 * one fixed order of six integers, dividing by the multiplier on read and multiplying on write.
 * Values changed in the UI are kept during readData, though the stored integer is still consumed.
 * initDefaults zeroes the bounds and resets the multiplier to 1.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.lang.System.Logger.Level;

public class MscDesktopData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(MscDesktopData.class.getName());

    public final static int MULTIPLIER_FACTOR_1 = 1;
    public final static int MULTIPLIER_FACTOR_2 = 2;
    public final static int MULTIPLIER_FACTOR_4 = 4;

    public static final String PROPERTY_BASE = "MscDesktopData.";
    public static final String FIELD_WIDTH = "Width";
    public static final String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH;
    public static final String FIELD_HEIGHT = "Height";
    public static final String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT;
    public static final String FIELD_XMIN = "XMin";
    public static final String PROPERTY_XMIN = PROPERTY_BASE + FIELD_XMIN;
    public static final String FIELD_XMAX = "XMax";
    public static final String PROPERTY_XMAX = PROPERTY_BASE + FIELD_XMAX;
    public static final String FIELD_YMIN = "YMin";
    public static final String PROPERTY_YMIN = PROPERTY_BASE + FIELD_YMIN;
    public static final String FIELD_YMAX = "YMax";
    public static final String PROPERTY_YMAX = PROPERTY_BASE + FIELD_YMAX;

    private int width;
    private int height;
    private int xMin;
    private int yMin;
    private int xMax;
    private int yMax;
    /**
     * Scale between stored and stored-in-config values; it must not be 0, because readData divides
     * by it.
     */
    private int multiplier;

    public MscDesktopData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Set before initCommitRollback so the object is usable at once, even before initDefaults
        // runs.
        multiplier = MULTIPLIER_FACTOR_1;
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setWidth(0);
        setHeight(0);
        setXMin(0);
        setXMax(0);
        setYMin(0);
        setYMax(0);
        // The multiplier is reset directly and fires no property change, unlike the six bounds set
        // above.
        setMultiplier(MULTIPLIER_FACTOR_1);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        int oldValue = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, oldValue, this.width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        int oldValue = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, oldValue, this.height);
    }

    public int getXMin() {
        return xMin;
    }

    public void setXMin(int xMin) {
        int oldValue = this.xMin;
        this.xMin = xMin;
        firePropertyChange(PROPERTY_XMIN, oldValue, this.xMin);
    }

    public int getYMin() {
        return yMin;
    }

    public void setYMin(int yMin) {
        int oldValue = this.yMin;
        this.yMin = yMin;
        firePropertyChange(PROPERTY_YMIN, oldValue, this.yMin);
    }

    public int getXMax() {
        return xMax;
    }

    public void setXMax(int xMax) {
        int oldValue = this.xMax;
        this.xMax = xMax;
        firePropertyChange(PROPERTY_XMAX, oldValue, this.xMax);
    }

    public int getYMax() {
        return yMax;
    }

    public void setYMax(int yMax) {
        int oldValue = this.yMax;
        this.yMax = yMax;
        firePropertyChange(PROPERTY_YMAX, oldValue, this.yMax);
    }

    public int getMultiplier() {
        return multiplier;
    }

    /**
     * Fires no property change and is not handled by rollbackImplImpl, so a rollback leaves the
     * multiplier as it is.
     */
    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_WIDTH.equals(propertyName)) {
            setWidth(Integer.class.cast(value));
        } else if (PROPERTY_HEIGHT.equals(propertyName)) {
            setHeight(Integer.class.cast(value));
        } else if (PROPERTY_XMIN.equals(propertyName)) {
            setXMin(Integer.class.cast(value));
        } else if (PROPERTY_XMAX.equals(propertyName)) {
            setXMax(Integer.class.cast(value));
        } else if (PROPERTY_YMIN.equals(propertyName)) {
            setYMin(Integer.class.cast(value));
        } else if (PROPERTY_YMAX.equals(propertyName)) {
            setYMax(Integer.class.cast(value));
        }
    }

    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        Level logLevel = Level.DEBUG;
        // Checked once so that the six debug messages cost nothing when DEBUG is off.
        boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_WIDTH);
        }
        // Order is width, height, xMin, yMin, xMax, yMax, which readData must match; with width
        // 960 and multiplier 2 the stored integer is 1920.
        cfgWriter.writeInteger(getWidth() * multiplier);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_HEIGHT);
        }
        cfgWriter.writeInteger(getHeight() * multiplier);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_XMIN);
        }
        cfgWriter.writeInteger(getXMin() * multiplier);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_YMIN);
        }
        cfgWriter.writeInteger(getYMin() * multiplier);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_XMAX);
        }
        cfgWriter.writeInteger(getXMax() * multiplier);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_YMAX);
        }
        cfgWriter.writeInteger(getYMax() * multiplier);
    }

    public void readData(CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.DEBUG;
        boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_WIDTH);
        }
        // The integer is read even when the UI changed width, so the reader stays aligned for the
        // following five fields.
        int width = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_WIDTH)) {
            // Integer division truncates: with multiplier 2 a stored 1921 becomes 960, so a read
            // followed by a write can change odd stored values.
            setWidth(width / multiplier);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_HEIGHT);
        }
        int height = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_HEIGHT)) {
            setHeight(height / multiplier);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_XMIN);
        }
        int xmin = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_XMIN)) {
            setXMin(xmin / multiplier);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_YMIN);
        }
        int ymin = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_YMIN)) {
            setYMin(ymin / multiplier);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_XMAX);
        }
        int xmax = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_XMAX)) {
            setXMax(xmax / multiplier);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_YMAX);
        }
        int ymax = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_YMAX)) {
            setYMax(ymax / multiplier);
        }
    }

}
