/*
 * Holds a rectangle and a z-index and reports every change to the DefaultCommitRollback base
 * through addToRollBack, passing Threshold.ALL, a property name, the old value and the new value.
 * The single-coordinate setters rebuild the whole rectangle through setRect, so each one records a
 * full rectangle change.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.awt.geom.Rectangle2D;

public class AbstractUIData extends DefaultCommitRollback implements ObjectRect{
    
    private static final String PROPERTY_BASE               = "AbstractUIData.";
    public static final String FIELD_RECT                   = "Rect";
    /**
     * Resolves to "AbstractUIData.Rect"; the z-index key follows the same prefix pattern.
     */
    public static final String PROPERTY_RECT                = PROPERTY_BASE + FIELD_RECT;
    public static final String FIELD_ZINDEX                 = "ZIndex"; 
    public static final String PROPERTY_ZINDEX              = PROPERTY_BASE + FIELD_ZINDEX;

    /**
     * Final and changed in place. getRect returns this live instance, so edits made on the
     * returned object do not pass through addToRollBack.
     */
    private final Rectangle2D.Double rect;
    private int zIndex = 0;
    
    public AbstractUIData(final Rectangle2D.Double rect){
        this.rect = rect;
    }
    
    @Override
    public void setRect(final double x, final double y, final double width, final double height) {
        // The clone snapshots the old state before the in-place update. The new value passed to
        // addToRollBack is the live rect itself.
        final Rectangle2D.Double oldValue = (Rectangle2D.Double) rect.clone();
        rect.setRect(x, y, width, height);
        addToRollBack(Threshold.ALL, PROPERTY_RECT, oldValue, rect);
    }
    
    @Override
    public Rectangle2D.Double getRect() {
        return rect;
    }

    @Override
    public double getX() {
        return rect.x;
    }

    @Override
    public void setX(final double x) {
        // Keeps y, width and height and replaces only x. The other three setters work the same
        // way.
        setRect(x, rect.y, rect.width, rect.height);
    }

    @Override
    public double getY() {
        return rect.y;
    }

    @Override
    public void setY(final double y) {
        setRect(rect.x, y, rect.width, rect.height);
    }

    @Override
    public double getHeight() {
        return rect.height;
    }
    
    @Override
    public void setHeight(final double height){
        setRect(rect.x, rect.y, rect.width, height);
    }

    @Override
    public double getWidth() {
        return rect.width;
    }

    @Override
    public void setWidth(final double width) {
        setRect(rect.x, rect.y, width, rect.height);
    }
    
    public int getZIndex(){
        return zIndex;
    }
    
    public void setZIndex(final int zIndex) {
        final int oldValue = this.zIndex;
        this.zIndex = zIndex;
        // Records the change even when the new z-index equals the old one.
        addToRollBack(Threshold.ALL, PROPERTY_ZINDEX, oldValue, zIndex);
    }
}
