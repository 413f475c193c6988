/*
 * Base model for a designer element's bounds and stacking order, with each change passed to the
 * inherited rollback support. The coordinate setters setX, setY, setWidth and setHeight all funnel
 * into setRect, so a subclass that overrides setRect sees each of those changes. Both setRect and
 * setZIndex capture the old value before assigning, then hand old and new value to addToRollBack
 * with Threshold.ALL and a key starting with "AbstractUIData.".
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.ObjectRect;

import java.awt.Rectangle;

public class AbstractUIData extends DefaultCommitRollback implements ObjectRect {
    
    private static final String PROPERTY_BASE = "AbstractUIData.";
    
    public static final String FIELD_RECT = "Rect";
    public static final String PROPERTY_RECT = PROPERTY_BASE + FIELD_RECT;
    public static final String FIELD_ZINDEX = "ZIndex";
    public static final String PROPERTY_ZINDEX = PROPERTY_BASE + FIELD_ZINDEX;

    /**
     * The caller's rectangle is kept as given and changed in place by setRect; the field itself is
     * never replaced.
     */
    private final Rectangle rect;
    private int zIndex = 0;

    public AbstractUIData(Rectangle rect) {
        this.rect = rect;
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        // A copy is needed because rect is changed in place on the next line; without it the
        // recorded old value would already hold the new bounds.
        final Rectangle oldValue = (Rectangle) rect.clone();
        rect.setRect(x, y, width, height);
        addToRollBack(Threshold.ALL, PROPERTY_RECT, oldValue, rect);
    }

    @Override
    public Rectangle getRect() {
        return rect;
    }
    
    @Override
    public int getX() {
        return rect.x;
    }

    @Override
    public void setX(int x) {
        // For example setX(5) on bounds (-1,-1,60,10) becomes setRect(5,-1,60,10), so the other
        // three values are carried over unchanged.
        setRect(x, rect.y, rect.width, rect.height);
    }

    @Override
    public int getY() {
        return rect.y;
    }

    @Override
    public void setY(int y) {
        setRect(rect.x, y, rect.width, rect.height);
    }

    @Override
    public int getHeight() {
        return rect.height;
    }

    @Override
    public void setHeight(int height) {
        setRect(rect.x, rect.y, rect.width, height);
    }

    @Override
    public int getWidth() {
        return rect.width;
    }

    @Override
    public void setWidth(int width) {
        setRect(rect.x, rect.y, width, rect.height);
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        final int oldValue = this.zIndex;
        this.zIndex = zIndex;
        addToRollBack(Threshold.ALL, PROPERTY_ZINDEX, oldValue, zIndex);
    }
}
