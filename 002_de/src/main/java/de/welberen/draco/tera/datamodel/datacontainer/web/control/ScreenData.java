package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

/**
 * Representation of a screen of a layout.
 *
 */
public class ScreenData extends AbstractData {

    public final static String NAME = "ScreenData";

    /**
     * base for the screen data properties
     */
    public final static String PROPERTY_BASE = NAME + ".";

    /**
     * x-position of the screen within a layout
     */
    public final static String FIELD_X = "x";

    /**
     * property for x-position of the screen within a layout
     */
    public final static String PROPERTY_X = PROPERTY_BASE + FIELD_X;

    /**
     * y-position of the screen within a layout
     */
    public final static String FIELD_Y = "y";

    /**
     * property for y-position of the screen within a layout
     */
    public final static String PROPERTY_Y = PROPERTY_BASE + FIELD_Y;

    /**
     * width of the screen within a layout
     */
    public final static String FIELD_WIDTH = "Width";

    /**
     * property for width of the screen within a layout
     */
    public final static String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH;

    /**
     * height of the screen within a layout
     */
    public final static String FIELD_HEIGHT = "Height";

    /**
     * property for height of the screen within a layout
     */
    public final static String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT;

    /**
     * ratio of the screen within a layout
     */
    public final static String FIELD_RATIO = "Ratio";

    /**
     * screen ratio property
     */
    public final static String PROPERTY_RATIO = PROPERTY_BASE + FIELD_RATIO;

    /**
     * orientation of the screen within a layout
     */
    public final static String FIELD_ORIENTATION = "Orientation";

    /**
     * screen orientation property
     */
    public final static String PROPERTY_ORIENTATION = PROPERTY_BASE + FIELD_ORIENTATION;

    /**
     * device id of the screen within a layout
     */
    public final static String FIELD_DEVICEID = "Id";

    /**
     * screen deviceId property
     */
    public final static String PROPERTY_DEVICEID = PROPERTY_BASE + FIELD_DEVICEID;

    /**
     * name of the internal change field
     */
    public final static String FIELD_INTERNALCHANGE = "InternalChange";

    /**
     * internal indicator property for a internal ScreenData change
     */
    public final static String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    /**
     * Default width and height, in the same units as x and y, for a screen not yet sized.
     */
    private static final int DEFAULT_SIZE = 220;

    private int x;

    private int y;

    private int width;

    private int height;

    private Constants.Ratio ratio;

    private Constants.Orientation orientation;

    private int deviceId;

    private boolean internalChange = false;

    public ScreenData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Position -1 until set. LayoutsSerializer uses x and y when computing the layout minimum
        // and right edge, so an unplaced screen counts as lying at -1.
        this.x = -1;
        this.y = -1;
        this.width = DEFAULT_SIZE;
        this.height = DEFAULT_SIZE;
        // Defaults also cover a screen read from JSON without "ratio" or "orientation".
        this.ratio = Constants.Ratio.R16_9;
        this.orientation = Constants.Orientation.HORIZONTAL;
    }

    /**
     * Getter for x-axis-position of the screen within the layout.
     *
     * @return x-axis-position of the screen within the layout.
     */
    public int getX() {
        return x;
    }

    /**
     * Setter for x-axis-position of the screen within the layout.
     *
     * @param x x-axis-position of the screen within the layout.
     */
    public void setX(int x) {
        final int oldValue = this.x;
        this.x = x;
        // The old value goes with the event so a rollback can restore it through rollbackImplImpl.
        firePropertyChange(PROPERTY_X, oldValue, x);
    }

    /**
     * Getter for y-axis-position of the screen within the layout.
     *
     * @return y-axis-position of the screen within the layout.
     */
    public int getY() {
        return y;
    }

    /**
     * Setter for y-axis-position of the screen within the layout.
     *
     * @param y y-axis-position of the screen within the layout.
     */
    public void setY(int y) {
        final int oldValue = this.y;
        this.y = y;
        firePropertyChange(PROPERTY_Y, oldValue, y);
    }

    /**
     * Getter for width of the screen.
     *
     * @return width of the screen.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Setter for width of the screen.
     *
     * @param width width of the screen.
     */
    public void setWidth(int width) {
        final int oldValue = this.width;
        this.width = width;
        firePropertyChange(PROPERTY_WIDTH, oldValue, width);
    }

    /**
     * Getter for height of the screen.
     *
     * @return height of the screen.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Setter for height of the screen.
     *
     * @param height height of the screen.
     */
    public void setHeight(int height) {
        final int oldValue = this.height;
        this.height = height;
        firePropertyChange(PROPERTY_HEIGHT, oldValue, height);
    }

    /**
     * Getter for screen format (ratio)
     *
     * @return format (ratio) of the screen (for example 16:9)
     */
    public Constants.Ratio getRatio() {
        return ratio;
    }

    /**
     * Setter for screen format (ratio)
     *
     * @param ratio format (ratio) of the screen (for example 16:9)
     */
    public void setRatio(Constants.Ratio ratio) {
        final Object oldValue = this.ratio;
        this.ratio = ratio;
        firePropertyChange(PROPERTY_RATIO, oldValue, ratio);
    }

    /**
     * Getter for screen orientation (horizontal or vertical).
     *
     * @return Screen orientation
     */
    public Constants.Orientation getOrientation() {
        return orientation;
    }

    /**
     * Setter for screen orientation (horizontal or vertical).
     *
     * @param orientation Screen orientation
     */
    public void setOrientation(Constants.Orientation orientation) {
        final Object oldValue = this.orientation;
        this.orientation = orientation;
        firePropertyChange(PROPERTY_ORIENTATION, oldValue, orientation);
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        final int oldValue = this.deviceId;
        this.deviceId = deviceId;
        firePropertyChange(PROPERTY_DEVICEID, oldValue, deviceId);
    }

    /**
     * getter for the internal change flag
     *
     * @return true if screen setup is in internal change status
     */
    public boolean isInternalChange() {
        return internalChange;
    }

    /**
     * indicates that a change is related to a internal change process
     * 
     * @param internalChange true if the change is related to a internal changed process
     */
    public void setInternalChange(boolean internalChange) {
        // The event is fired with the field value after assignment, which equals the argument.
        final boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // x, y, width, height, ratio, orientation, deviceId and the internal-change flag are restored.
        if (PROPERTY_X.equals(propertyName)) {
            setX(Integer.class.cast(value).intValue());
        } else if (PROPERTY_Y.equals(propertyName)) {
            setY(Integer.class.cast(value).intValue());
        } else if (PROPERTY_WIDTH.equals(propertyName)) {
            setWidth(Integer.class.cast(value).intValue());
        } else if (PROPERTY_HEIGHT.equals(propertyName)) {
            setHeight(Integer.class.cast(value).intValue());
        } else if (PROPERTY_RATIO.equals(propertyName)) {
            setRatio(Constants.Ratio.class.cast(value));
        } else if (PROPERTY_ORIENTATION.equals(propertyName)) {
            setOrientation(Constants.Orientation.class.cast(value));
        } else if (PROPERTY_DEVICEID.equals(propertyName)) {
            setDeviceId(Integer.class.cast(value).intValue());
        } else if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        }
    }

    @Override
    public String toString() {
        // Device id and the internal-change flag are not included in this text.
        return String.format("x=%d, y=%d, width=%d, height=%d, ratio=%s, orientation=%s", x, y, width, height, ratio, orientation);
    }
}
