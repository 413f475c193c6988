/*
 * Wraps an ObjectRect data object as a drawable, selectable item for the monitor arrangement.
 * Every geometry getter and setter goes straight to that data object, and this class holds only
 * view state: selection, collision, drag and move flags, minimum sizes, ratio, parent and popup
 * menu. Listeners register on a shared PropertyChangeSupport that subclasses can reach through
 * getPropertyChangeSupport. Docking, children and orientation have fixed defaults here, and some
 * of these methods throw, so subclasses that use them must override them. drawSelection paints
 * four dark gray corner handles around the data rectangle.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.ui.panel.DistributedPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JPopupMenu;

public abstract class AbstractDrawObject <T extends ObjectRect> implements DrawObject<T>{
    
    /**
     * Default side length of each corner handle square, in the drawing's coordinate units.
     */
    private static final int DEFAULT_SELECTION_RECT_SIZE = 7;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    /**
     * Geometry is stored only here, so any position or size change goes through the data object's
     * own setters and whatever they record.
     */
    private final T objectRect;
    /**
     * Both minimum sizes start at 0 and can only be changed through the protected setters.
     */
    private double minWidth = 0;
    private double minHeight = 0;
    private boolean selected = false;
    private boolean collision = false;
    private boolean fixRatio = false;
    private boolean dragging = false;
    private boolean moving = false;
    private boolean resizable = true;
    private JPopupMenu popupMenu = null;
    private DrawObject parent = null;
    private boolean statusNew = false;
    
    private int selectionRectSize  = DEFAULT_SELECTION_RECT_SIZE;
    
    /**
     * Starts at 0.0 and is independent of fixRatio, so a fixed-ratio object still needs an
     * explicit setRatio call.
     */
    private double ratio = 0.0;

    public AbstractDrawObject(final T objectRect) {
        this.objectRect = objectRect;
    }
    
    
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
    @Override
    public PropertyChangeSupport getPropertyChangeSupport(){
        return pcs;
    }
    
    @Override
    public T getData() {
        return objectRect;
    }
    
    @Override
    public void setX(final double x) {
        objectRect.setX(x);
    }
    
    @Override
    public double getX() {
        return objectRect.getX();
    }
    
    @Override
    public void setY(final double y) {
        objectRect.setY(y);
    }
    
    @Override
    public double getY() {
        return objectRect.getY();
    }

    @Override
    public void setWidth(final double width) {
        objectRect.setWidth(width);
    }

    @Override
    public double getWidth() {
        return objectRect.getWidth();
    }
    
    @Override
    public void setHeight(final double height) {
        objectRect.setHeight(height);
    }
    
    @Override
    public double getHeight() {
        return objectRect.getHeight();
    }
    
    protected void setMinWidth(final double minWidth){
        this.minWidth = minWidth;
    }
    
    @Override
    public double getMinWidth(){
        return minWidth;
    }
    
    protected void setMinHeight(final double minHeight){
        this.minHeight = minHeight;
    }
    
    @Override
    public double getMinHeight(){
        return minHeight;
    }

    @Override
    public Rectangle2D.Double getRect() {
        return objectRect.getRect();
    }
    
    @Override
    public void setRect(double x, double y, double width, double height){
        objectRect.setRect(x, y, width, height);
    }
    
    @Override
    public Point2D.Double getCenterPosition(){
        // Returns half the width and height, which is the center's offset from the top-left
        // corner, not an absolute point: width 100 and height 60 give (50, 30).
        return new Point2D.Double(objectRect.getWidth() / 2.0, objectRect.getHeight() / 2.0);
    }
    
    @Override
    public void setPosition(int centerX, int centerY){
        // Turns a center into a top-left corner: with width 100 and height 60, center (200, 100)
        // gives x = 150 and y = 70. It makes two separate setX/setY calls, so the data object sees
        // two changes.
        Point2D.Double p = getCenterPosition();
        objectRect.setX(centerX - p.x);
        objectRect.setY(centerY - p.y);
    }
    
    public int getSelectionRectSize() {
        return selectionRectSize;
    }

    public void setSelectionRectSize(int selectionRectSize) {
        this.selectionRectSize = selectionRectSize;
    }
    
    @Override
    public boolean contains(double x, double y) {
        // Rectangle2D containment counts the top and left edges as inside and the right and bottom
        // edges as outside.
        return objectRect.getRect().getBounds2D().contains(x, y);
    }
    
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Deselecting also clears the status-new flag. Selecting leaves that flag as it is.
        if (!selected && isStatusNew()){
            setStatusNew(false);
        }
        this.selected = selected;
    }

    @Override
    public boolean hasCollision() {
        return collision;
    }

    @Override
    public void setHasCollision(boolean collision) {
        this.collision = collision;
    }
    
    @Override
    public boolean isDraggingOver() {
        return dragging;
    }

    @Override
    public void setDraggingOver(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isMovingOver() {
        return moving;
    }

    @Override
    public void setMovingOver(boolean moving) {
        this.moving = moving;
    }

    @Override
    public boolean isDockingAllowed(final DrawObject drawObject) {
        // By default no object accepts docking. dockObject and undockObject throw, so a docking
        // subclass must override all three.
        return false;
    }

    @Override
    public void dockObject(final DrawObject drawObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void undockObject(final DrawObject drawObject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<DrawObject> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean contains(final DrawObject drawObject) {
        return false;
    }

    @Override
    public DrawObject getParent() {
        return parent;
    }

    @Override
    public void setParent(final DrawObject parent) {
        this.parent = parent;
    }

    @Override
    public boolean hasFixRatio() {
        return fixRatio;
    }
    
    protected void setHasFixRatio(final boolean fixRatio){
        this.fixRatio = fixRatio;
    }
    
    @Override
    public double getRatio() {
        return ratio;
    }
    
    @Override
    public void setRatio(final double ratio) {
        this.ratio = ratio;
    }

    @Override
    public boolean isResizable() {
        return resizable;
    }

    @Override
    public void setResizeable(final boolean resizeable) {
        this.resizable = resizeable;
    }

    @Override
    public int getPosition(double x, double y) {
        // -1 is the default result for any point.
        return -1;
    }

    @Override
    public DistributedPanel.Orientation getOrientation() {
        // Always horizontal here, and setOrientation throws, so only subclasses can support other
        // orientations.
        return DistributedPanel.Orientation.HORIZONTAL;
    }

    @Override
    public void setOrientation(final DistributedPanel.Orientation orientation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isStatusNew(){
        return statusNew;
    }

    @Override
    public void setStatusNew(boolean statusNew) {
        this.statusNew = statusNew;
    }
    
    @Override
    public JPopupMenu getPopupMenu() {
        // The menu is built on first request. createPopupMenu below also reuses an existing menu,
        // so both methods hand out the same instance. After setPopupMenu(null), the next call
        // builds a new empty menu.
        if (popupMenu == null) {
            popupMenu = createPopupMenu();
        }
        return popupMenu;
    }   
    
    @Override
    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }   
    
    @Override
    public JPopupMenu createPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
        }
        return popupMenu;
    }    
    
    // Fills a small handle square at each corner of the object.
    @Override
    public void drawSelection(Graphics2D g2d) {
        T data = getData();
        // Each handle is pushed overlap + 1 = 2 units outward past the corner. With x = 10, width
        // = 100 and size 7, the left handles start at 8, and the right handles start at 10 + 100 -
        // 7 + 2 = 105 and end at 112, two past the right edge at 110.
        double overlap = 1.0;
        // Read through the getter so that a subclass override of getSelectionRectSize changes the
        // handle size.
        int selectionRectSize = getSelectionRectSize();

        // Sets the graphics color and does not restore it, so later drawing with the same
        // Graphics2D continues in dark gray.
        g2d.setColor(Color.DARK_GRAY);
        // Top-left handle.
        double x = data.getX() - overlap - 1;
        double y = data.getY() - overlap - 1;
        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, selectionRectSize ,selectionRectSize);
        g2d.fill(rect);

        // Top-right handle: shifted left by the handle size so that it stays aligned with the
        // right edge.
        x = data.getX() + data.getWidth() - selectionRectSize + overlap + 1;
        y = data.getY() - overlap - 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize ,selectionRectSize);
        g2d.fill(rect);

        // Bottom-right handle.
        x = data.getX() + data.getWidth() - selectionRectSize + overlap + 1;
        y = data.getY() + data.getHeight() - selectionRectSize + overlap + 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize ,selectionRectSize);
        g2d.fill(rect);

        // Bottom-left handle.
        x = data.getX() - overlap - 1;
        y = data.getY() + data.getHeight() - selectionRectSize + overlap + 1;
        rect = new Rectangle2D.Double(x, y, selectionRectSize ,selectionRectSize);
        g2d.fill(rect);        
    }
}
