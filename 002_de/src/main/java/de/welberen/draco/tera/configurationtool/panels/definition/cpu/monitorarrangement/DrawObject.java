package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.ui.panel.DistributedPanel;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

import javax.swing.JPopupMenu;

/**
 * Contract for shapes placed in the editor panel. Geometry is in editor units, not pixels;
 * MonitorArrangementEditor maps one unit to 15 pixels when reading and writing desktop bounds.
 */
public interface DrawObject<T extends ObjectRect> {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Events fired through this support should carry the object itself as source:
     * MonitorArrangementEditor.popupMenuPropertyChange casts the event source to DrawObject.
     */
    PropertyChangeSupport getPropertyChangeSupport();

    /**
     * MonitorArrangementEditor reads position and size from this data, not from getX or getWidth,
     * when it writes desktop bounds back.
     */
    T getData();

    /**
     * Setzt die X-Koordinate des Objektes.
     * @param x X-Koordinate des Objektes.
     */
    void setX(double x);

    double getX();

    /**
     * Setzt die Y-Koordinate des Objektes.
     * @param y Y-Koordinate des Objektes.
     */
    void setY(double y);

    double getY();

    /**
     * Setzt die Breite des Objektes.
     * @param width Breite des Objektes.
     */
    void setWidth(double width);

    double getWidth();

    /**
     * Setzt die Höhe des Objektes.
     * @param height Höhe des Objektes.
     */
    void setHeight(double height);

    double getHeight();

    /**
     * Gibt die minimale Breite des Objektes wieder.
     * @return Minimale Breite des Objektes.
     */
    double getMinWidth();

    /**
     * Gibt die minmale Höhe des Objektes wieder.
     * @return Minimale Höhe des Objektes.
     */
    double getMinHeight();

    Rectangle2D.Double getRect();

    void setRect(double x, double y, double width, double height);

    /**
     * Returns the center position of the object
     * @return      center position
     */
    Point2D.Double getCenterPosition();

    /**
     * Set new X- and Y-Position of the object
     *
     */
    void setPosition(int x, int y);

    /**
     * Gibt den Index des Objektes wieder.
     * Der Index wird für die Bestimmung der Reihenfolge des Zeichnens und der Auswahl des Objektes benötigt.
     * @return Index des Objektes.
     */
    int getZIndex();

    void setZIndex(int zindex);

    /**
     * Überprüft ob der Punkt (x, y) im Objekt liegt.
     * @param x X-Koordinate des Punktes
     * @param y Y-Koordinate des Punktes
     * @return <code>true</code> wenn der Punkt (x, y) im Objekt liegt, <code>false</code> sonst.
     */
    boolean contains(double x, double y);

    /**
     * Gibt zurück ob das Objekt selektiert ist.
     * @return <code>true</code> wenn das Objekt selektiert ist, <code>false</code> sonst..
     */
    boolean isSelected();

    /**
     * Selektiert oder degeseltiert das Objekt
     * @param selected - <code>true</code> Selektiert das Objekt, <code>false</code> deselektiert das Objekt.
     */
    void setSelected(boolean selected);

    boolean hasCollision();

    void setHasCollision(boolean setCollition);

    boolean hasFixRatio();

    double getRatio();

    void setRatio(double ratio);

    boolean isResizable();

    void setResizeable(boolean isResizeable);

    /**
     * Prüft ob der Punkt im Objekt liegt und gibt dabei zurück auf welchem Rand oder welcher Ecke der Punkt liegt.
     * Die Ecken oder Ränder werden über int-Konstanten beschrieben {@link #DrawRect.NONE}
     * @param x X-Koordinate des Punktes
     * @param y Y-Koordinate des Punktes
     * @return Wenn der Punkt nicht im Objekt liegt, wird NONE zurückgegeben ansonsten wird die Ecke oder der Rand zurückgegeben auf/in der/dem der Punkt liegt.
     */
    int getPosition(double x, double y);

    DistributedPanel.Orientation getOrientation();

    /**
     * MonitorArrangementEditor calls this when the popup menu reports a DesktopData.Orientation
     * change, then fires a change that rewrites the desktop bounds.
     */
    void setOrientation(DistributedPanel.Orientation orientation);

    JPopupMenu getPopupMenu();

    void setPopupMenu(JPopupMenu myMenu);

    JPopupMenu createPopupMenu();

    /**
     * Zeichnet das Objekt. Es muss auf eine beliebige Weise eine Darstellung des Objektes über das Graphics2D Objekt zeichnen.
     * @param g Grafik auf die gezeichnet werden soll.
     */
    void draw(Graphics2D g);

    /**
     * Stellt das Objekt in der selektierten Form dar. Dies kann erfolgen indem ein Rahmen/Rechteck um die Ausdehnung des Objektes gezeichnet wird oder indem auf die Ecken und Ränder kleine Rechtecke, in unterschiedlichem Farbton gezeichnet werden.
     * @param g Grafik auf die gezeichnet werden soll.
     */
    void drawSelection(Graphics2D g);

    /**
     * Check if there is dragging
     */
    boolean isDraggingOver();

    void setDraggingOver(boolean isDraggingOver);

    boolean isMovingOver();

    void setMovingOver(boolean isMovingOver);

    boolean isDockingAllowed(DrawObject doc);

    void dockObject(DrawObject doc);

    void undockObject(DrawObject doc);

    Collection<DrawObject> getChildren();

    boolean contains(DrawObject doc);

    DrawObject getParent();

    void setParent(DrawObject parent);

    boolean isStatusNew();

    void setStatusNew(boolean isNew);

}
