/*
 * Wraps a ScreenData as a rectangle the designer can move and resize. Its bounds are copied from
 * the data's x, y, width and height once, at construction. Each geometry setter delegates to the
 * base class and then fires a property change. Ratio and orientation are read from and written
 * straight into the wrapped ScreenData, and each write also fires an event. Listeners tell the
 * events apart by the PROPERTY_ constants.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.components.designer.ObjectRect;
import de.welberen.draco.tera.common.view.control.data.AbstractUIData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Ratio;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

public class ScreenUIData extends AbstractUIData implements ObjectRect {

    /**
     * Event names are this prefix plus the field name. For example, PROPERTY_X is "ScreenUIData.X"
     * and PROPERTY_RATIO is "ScreenUIData.Ratio".
     */
    public static final String PROPERTY_BASE = "ScreenUIData."; // NOI18N

    public static final String FIELD_X = "X"; // NOI18N
    public static final String PROPERTY_X = PROPERTY_BASE + FIELD_X; // NOI18N
    public static final String FIELD_Y = "Y"; // NOI18N
    public static final String PROPERTY_Y = PROPERTY_BASE + FIELD_Y; // NOI18N
    public static final String FIELD_HEIGHT = "Height"; // NOI18N
    public static final String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT; // NOI18N
    public static final String FIELD_WIDTH = "Width"; // NOI18N
    public static final String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH; // NOI18N

    public static final String FIELD_RATIO = "Ratio"; // NOI18N
    public static final String PROPERTY_RATIO = PROPERTY_BASE + FIELD_RATIO; // NOI18N
    public static final String FIELD_ORIENTATION = "Orientation"; // NOI18N
    public static final String PROPERTY_ORIENTATION = PROPERTY_BASE + FIELD_ORIENTATION; // NOI18N

    private final ScreenData screenData;
    private final CustomPropertyChangeSupport pcs;

    public ScreenUIData(ScreenData screenData) {
        // screenData must not be null, because its coordinates are read before the field is even
        // assigned.
        super(new Rectangle(screenData.getX(), screenData.getY(), screenData.getWidth(), screenData.getHeight()));
        // The change support names this object as the source of every event it fires.
        this.pcs = new CustomPropertyChangeSupport(this);
        this.screenData = screenData;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public ScreenData getData() {
        return screenData;
    }

    public int getDeviceId() {
        return screenData.getDeviceId();
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        // A clone is taken before super changes the bounds, so the old values survive even if
        // getRect returns the live rectangle.
        final Rectangle oldValue = (Rectangle) getRect().clone();
        super.setRect(x, y, width, height);
        // Four separate events fire in the order X, Y, width, height. By the time the first
        // listener runs, the rectangle already holds all four new values.
        pcs.firePropertyChange(PROPERTY_X, oldValue.x, x);
        pcs.firePropertyChange(PROPERTY_Y, oldValue.y, y);
        pcs.firePropertyChange(PROPERTY_WIDTH, oldValue.width, width);
        pcs.firePropertyChange(PROPERTY_HEIGHT, oldValue.height, height);
    }

    @Override
    public void setX(int x) {
        // The old value is read before super changes it, so the event carries both the old and the
        // new value.
        final int oldValue = getX();
        super.setX(x);
        pcs.firePropertyChange(PROPERTY_X, oldValue, x);
    }

    @Override
    public void setY(int y) {
        final int oldValue = getY();
        super.setY(y);
        pcs.firePropertyChange(PROPERTY_Y, oldValue, y);
    }

    @Override
    public void setHeight(int height) {
        final int oldValue = getHeight();
        super.setHeight(height);
        pcs.firePropertyChange(PROPERTY_HEIGHT, oldValue, height);
    }

    @Override
    public void setWidth(int width) {
        final int oldValue = getWidth();
        super.setWidth(width);
        pcs.firePropertyChange(PROPERTY_WIDTH, oldValue, width);
    }

    public Ratio getRatio() {
        return screenData.getRatio();
    }

    /**
     * The ratio is written into the shared ScreenData, so every holder of that object sees the
     * change before the event fires.
     */
    public void setRatio(Ratio ratio) {
        final Ratio oldValue = getRatio();
        screenData.setRatio(ratio);
        pcs.firePropertyChange(PROPERTY_RATIO, oldValue, ratio);
    }

    public Orientation getOrientation() {
        return screenData.getOrientation();
    }

    public void setOrientation(Orientation orientation) {
        final Orientation oldValue = getOrientation();
        screenData.setOrientation(orientation);
        pcs.firePropertyChange(PROPERTY_ORIENTATION, oldValue, orientation);
    }
}
