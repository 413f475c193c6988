/*
 * Holds a desktop's width, height and x/y bounds as change-tracked properties, and moves them to
 * and from a configuration stream as six integers. Values are held divided by multiplier:
 * writeData multiplies each by it and readData divides by it, so both sides must use the same
 * multiplier. readData always consumes all six integers but leaves untouched any property the UI
 * has changed. rollbackImplImpl restores single properties by name through their setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MscDesktopData extends AbstractData {
    private static final Logger LOG = Logger.getLogger(MscDesktopData.class.getName());

    /**
     * These are the suggested multiplier values, but setMultiplier accepts any int. readData
     * divides by the multiplier, so it must not be 0.
     */
    public static final int MULTIPLIER_FACTOR_1 = 1;
    public static final int MULTIPLIER_FACTOR_2 = 2;
    public static final int MULTIPLIER_FACTOR_4 = 4;
        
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
    private int xMin, yMin, xMax, yMax;
    /**
     * Not a tracked property: setMultiplier fires no event and rollback does not cover it. Because
     * it starts at 1, values pass through reads and writes unscaled until it is changed.
     */
    private int multiplier = MULTIPLIER_FACTOR_1;

    public MscDesktopData(final CustomPropertyChangeSupport support, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(support, configDataManager, oid, fqn);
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
        // Resetting to 1 makes the next read or write unscaled again.
        setMultiplier(MULTIPLIER_FACTOR_1);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        final int old = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, old, this.width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        final int old = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, old, this.height);
    }

    public int getXMin() {
        return xMin;
    }

    public void setXMin(int xMin) {
        final int old = this.xMin;
        this.xMin = xMin;
        firePropertyChange(PROPERTY_XMIN, old, this.xMin);
    }

    public int getYMin() {
        return yMin;
    }

    public void setYMin(int yMin) {
        final int old = this.yMin;
        this.yMin = yMin;
        firePropertyChange(PROPERTY_YMIN, old, this.yMin);
    }

    public int getXMax() {
        return xMax;
    }

    public void setXMax(int xMax) {
        final int old = this.xMax;
        this.xMax = xMax;
        firePropertyChange(PROPERTY_XMAX, old, this.xMax);
    }

    public int getYMax() {
        return yMax;
    }

    public void setYMax(int yMax) {
        final int old = this.yMax;
        this.yMax = yMax;
        firePropertyChange(PROPERTY_YMAX, old, this.yMax);
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }
        
    @Override
    protected void rollbackImplImpl(String property, int[] index, Object value) {
        // Unknown property names fall through with no effect. Each restore goes through the
        // setter, so it fires a property change again. A null value would throw
        // NullPointerException when unboxed.
        if (PROPERTY_WIDTH.equals(property))
            setWidth(Integer.class.cast(value));
        else if (PROPERTY_HEIGHT.equals(property))
            setHeight(Integer.class.cast(value));
        else if (PROPERTY_XMIN.equals(property))
            setXMin(Integer.class.cast(value));
        else if (PROPERTY_XMAX.equals(property))
            setXMax(Integer.class.cast(value));
        else if (PROPERTY_YMIN.equals(property))
            setYMin(Integer.class.cast(value));
        else if (PROPERTY_YMAX.equals(property))
            setYMax(Integer.class.cast(value));
    }
    
    /**
     * Field order in the stream is width, height, xMin, yMin, xMax, yMax, and readData mirrors it.
     * Example: a width of 960 with multiplier 2 is written as 1920. A product beyond
     * Integer.MAX_VALUE wraps without an error.
     */
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level level = Level.FINER;
        // Loggability is checked once, so no log argument arrays are built while FINER is
        // disabled.
        final boolean loggable = LOG.isLoggable(level);        
              
        // Each field is logged at FINER with this object's fqn and the field name before it is
        // written.
        if (loggable)
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_WIDTH});
        cfgWriter.writeInteger(getWidth() * multiplier);
        
        if (loggable)
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HEIGHT});
        cfgWriter.writeInteger(getHeight() * multiplier);
        
        if (loggable)
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_XMIN});
        cfgWriter.writeInteger(getXMin() * multiplier);
        
        if (loggable)
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_YMIN});
        cfgWriter.writeInteger(getYMin() * multiplier);
        
        if (loggable)
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_XMAX});
        cfgWriter.writeInteger(getXMax() * multiplier);
        
        if (loggable)
            LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_YMAX});
        cfgWriter.writeInteger(getYMax() * multiplier);
            
    }

    /**
     * Example: a stream width of 1920 with multiplier 2 gives width 960. Integer division
     * truncates, so 1921 also gives 960, and writeData then writes 1920 rather than 1921.
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {       
        final Level level = Level.FINER;
        final boolean loggable = LOG.isLoggable(level);  
                
        if(loggable) 
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_WIDTH});
        // The integer is read before the UI check, so the reader advances even when the value is
        // discarded, which keeps later fields aligned.
        final int width = cfgReader.readInteger();
        // A property the UI has changed keeps the user's value, and the stream value is dropped.
        if(!isPropertyChangedByUI(PROPERTY_WIDTH))
            setWidth(width / multiplier);
        
        if(loggable)
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HEIGHT});
        final int height = cfgReader.readInteger();
        if(!isPropertyChangedByUI(PROPERTY_HEIGHT))
            setHeight(height / multiplier);
        
        if(loggable)
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_XMIN});
        final int xmin = cfgReader.readInteger();
        if(!isPropertyChangedByUI(PROPERTY_XMIN))
            setXMin(xmin / multiplier);
        
        if(loggable)
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_YMIN});
        final int ymin = cfgReader.readInteger();
        if(!isPropertyChangedByUI(PROPERTY_YMIN))
            setYMin(ymin / multiplier);
        
        if(loggable)
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_XMAX});
        final int xmax = cfgReader.readInteger();
        if(!isPropertyChangedByUI(PROPERTY_XMAX))
            setXMax(xmax / multiplier);
        
        if(loggable)
            LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_YMAX});
        final int ymax = cfgReader.readInteger();
        // This is the last of the six reads; nothing further is consumed from cfgReader.
        if(!isPropertyChangedByUI(PROPERTY_YMAX))
            setYMax(ymax / multiplier);                    
    }  
}
