/*
 * Draws a chassis on the designer canvas from its ChassisUIData and keeps the Extender objects
 * docked in its numbered slots. During a drag, contains() records the slot under the pointer in
 * highlightedSlot. isDockingAllowed() and dockObject(DrawObject) then use that slot, and
 * setDraggingOver(false) clears it. Moving the chassis with setRect re-places every docked
 * extender in its slot rectangle. New chassis come from Builder, which draws ids from a static
 * counter that the constructor raises to the highest id it has seen.
 */
package de.welberen.draco.tera.common.view.control.editor.chassis;

import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.Constants;
import de.welberen.draco.tera.common.view.control.data.ChassisUIData;
import de.welberen.draco.tera.common.view.control.editor.extender.Extender;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Rein grafische Zusammenfassung mehrerer {@link Extender} in einem {@link ChassisUIData}.
 */
public class Chassis extends AbstractDrawObject<ChassisUIData> implements Constants {
    
    private static final boolean DEBUG = false;

    /**
     * Offset added in setZIndex but kept in the stored value, so setZIndex(5) stores 8005 and
     * getZIndex() then returns 8005.
     */
    private static final int START_Z_INDEX = 8000;
    private static final Color SELECTION_COLOR = new Color(168, 191, 223); 
    
    /**
     * Creates a chassis in editor mode, marked as new, with a fresh id and optionally a given
     * rectangle.
     */
    public static final class Builder {

        private final ChassisUIData.Type type;
        private Rectangle rect = null;

        public Builder(final ChassisUIData.Type type) {
            this.type = type;
        }
        
        public Builder rect(final Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public Chassis build() {
            // Pre-increment gives an id one above the highest known; if chassis with ids 3 and 7
            // were constructed, the next build gets 8.
            final ChassisUIData chassisUIData = new ChassisUIData(++lastUsedId, type);
            if (rect != null) {
                // Without a rect the geometry stays as ChassisUIData was constructed.
                chassisUIData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            
            final Chassis chassis = new Chassis(chassisUIData, true);
            chassis.setStatusNew(true);
            
            return chassis;
        }
        
    }
    
    /**
     * Shared by all instances: the constructor raises it and Builder increments it, so built
     * chassis do not reuse a loaded id.
     */
    private static int lastUsedId = 0;
    
    private final boolean editorMode;
    private final List<Extender> extenders = new ArrayList<>();
    /**
     * Slot index under the drag pointer, or -1 for none; read by draw, isDockingAllowed and
     * dockObject.
     */
    private int highlightedSlot = -1;
    
    public Chassis(final ChassisUIData chassisUIData, final boolean editorMode) {
        super(chassisUIData);
        
        this.editorMode = editorMode;
        
        if (chassisUIData.getId() > lastUsedId) {
            lastUsedId = chassisUIData.getId();
        }
        setResizeMode(ResizeMode.FIXEDRATIO);
    }                 

    @Override
    public void setRect(int x, int y, int width, int height) {
        // The chassis bounds are updated first, so the slot rectangles below are taken from the
        // new position.
        super.setRect(x, y, width, height);
        
        for (final Extender extender : extenders) {
            final Rectangle slotRect = getData().getSlotRect(extender.getData().getSlot());
            extender.setRect(slotRect.x, slotRect.y, slotRect.width, slotRect.height);
        }
    }

    @Override
    public boolean contains(final int x, final int y) {
        // Only while dragging over and inside the chassis is the highlight recomputed; the first
        // slot whose rectangle holds the point wins, and a point in no slot leaves -1.
        final boolean contains = super.contains(x, y); 
        if (contains && isDraggingOver()) {
            highlightedSlot = -1;
            for (int s = 0; s < getData().getType().getSlots(); s++) {
                if (getData().getSlotRect(s).contains(x, y)) {
                    highlightedSlot = s;
                    return contains;
                }
            }
        }
        return contains;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public void setDraggingOver(boolean b) {
        super.setDraggingOver(b);
        // Ending the drag clears the highlight, so draw stops painting it and docking is refused.
        if (!b) {
            highlightedSlot = -1;
        }
    }

    @Override
    public boolean isDockingAllowed(final DrawObject drawObject) {
        // Docking needs both an Extender and a slot picked by the last contains() call during the
        // drag.
        return drawObject instanceof Extender && highlightedSlot >= 0;
    }

    @Override
    public void dockObject(final DrawObject childObject) {
        if (childObject instanceof Extender) {
            final Extender extender = (Extender)childObject;
            
            // If highlightedSlot is -1 the overload below does nothing.
            dockObject(highlightedSlot, extender);
        }
    }

    /**
     * Fits the extender to the slot rectangle and links it to this chassis. A negative slot is
     * ignored.
     */
    public void dockObject(final int slot, final Extender extender) {
        if (slot >= 0) {
            // Extenders in the 21-slot chassis stand upright; all other types lay them flat.
            if (getData().getType() == ChassisUIData.Type.SLOT21) {
                extender.setOrientation(Orientation.VERTICAL);
            } else {
                extender.setOrientation(Orientation.HORIZONTAL);
            }
            final Rectangle slotRect = getData().getSlotRect(slot);
            extender.setRect(slotRect.x, slotRect.y, slotRect.width, slotRect.height);
            extender.setParent(this);
            // Guards against duplicates. Re-docking an extender already here only moves it to the
            // new slot via the setSlot call below.
            if (!extenders.contains(extender)) {
                extenders.add(extender);
                extender.getData().setChassisId(getData().getId());
                getData().addExtender(extender.getData());
            }            
            extender.getData().setSlot(slot);
        }        
    }

    @Override
    public void undockObject(final DrawObject childObject) {
        if (childObject instanceof Extender) {
            final Extender extender = (Extender)childObject;
            
            // Chassis id and slot go back to -1, the same "none" marker that highlightedSlot uses.
            extender.setParent(null);
            extenders.remove(extender);
            extender.getData().setChassisId(-1);
            extender.getData().setSlot(-1);
            getData().removeExtender(extender.getData());
        }
    }
    
    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(final int zIndex) {
        getData().setZIndex(START_Z_INDEX + zIndex);
    }

    @Override
    public Collection<DrawObject> getChildren() {
        // Callers get a read-only view, so extenders are added or removed only through dockObject
        // and undockObject.
        return Collections.unmodifiableCollection(extenders);
    }

    @Override
    public boolean contains(final DrawObject drawObject) {
        boolean valid = false;
        if (drawObject instanceof Extender) {
            valid = extenders.contains((Extender)drawObject);
        }
        return valid;
    }

    @Override
    public void draw(final Graphics2D g2) {
        // Works on a copy so color, font and stroke changes don't leak to the caller's Graphics;
        // the copy is disposed at the end.
        final Graphics2D g2d = (Graphics2D) g2.create();
        
        final ChassisUIData data = getData();
        g2d.setColor(data.getBackground());
        g2d.fillRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());

        // The highlight goes after the background fill and before the slot lines, so the lines
        // stay visible on it.
        if (highlightedSlot >= 0) {
            final Rectangle rect = getData().getSlotRect(highlightedSlot);
            g2d.setColor(SELECTION_COLOR);
            g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
        
        g2d.setColor(Color.DARK_GRAY);

        g2d.setFont(g2d.getFont().deriveFont(9.0f));
        switch (data.getType()) {
            case SLOT2: {
                // Two slots are stacked left of the power-supply strip. With x 0, width 200 and a
                // power-supply width of 40, xStep is 160, so the strip border is at x 160 and the
                // labels are at x 80.
                final int y = data.getY() + (data.getHeight() / 2);
                final int xStep = data.getWidth() - data.getType().getPowerSupplyWidth();
                final int x2 = data.getX() + xStep;
                g2d.drawLine(data.getX(), y, x2, y);
                g2d.drawLine(x2, data.getY(), x2, data.getY() + data.getHeight());
                
                g2d.setColor(Color.GRAY);
                // Slot 1 is the lower half, slot 2 the upper.
                g2d.drawString("2", data.getX() + xStep / 2, y - 1);
                g2d.drawString("1", data.getX() + xStep / 2, data.getY() + data.getHeight() - 1);
                break;
            }
            case SLOT4: {
                final int y = data.getY() + (data.getHeight() / 2);
                final int x2 = data.getX() + data.getWidth() - data.getType().getPowerSupplyWidth();
                g2d.drawLine(data.getX(), y, x2, y);
                // Two columns: with width 240 and a power-supply width of 40, xStep is 100, and
                // vertical lines fall at 100 and 200, the last one on the strip border.
                final int xStep = (data.getWidth() - data.getType().getPowerSupplyWidth()) / 2;
                for (int i = xStep; i <= data.getWidth() - data.getType().getPowerSupplyWidth(); i += xStep) {
                    g2d.drawLine(data.getX() + i, data.getY(), data.getX() + i, data.getY() + data.getHeight());
                }
                g2d.setColor(Color.GRAY);
                int slotNumber = 1;
                for (int i = xStep; i <= data.getWidth() - data.getType().getPowerSupplyWidth(); i += xStep) {
                    // Each column numbers its bottom half first, so column 1 gives 1 (bottom) and
                    // 2 (top), and column 2 gives 3 and 4.
                    g2d.drawString(String.valueOf(slotNumber++), data.getX() + i - xStep / 2, data.getY() + data.getHeight() - 1);
                    g2d.drawString(String.valueOf(slotNumber++), data.getX() + i - xStep / 2, y - 1);
                }
                break;
            }
            case SLOT6: {
                final int y = data.getY() + (data.getHeight() / 2);
                final int x2 = data.getX() + data.getWidth() - data.getType().getPowerSupplyWidth();
                g2d.drawLine(data.getX(), y, x2, y);
                // Same layout as SLOT4 with three columns, numbered 1 to 6 bottom-then-top per
                // column.
                final int xStep = (data.getWidth() - data.getType().getPowerSupplyWidth()) / 3;
                for (int i = xStep; i <= data.getWidth() - data.getType().getPowerSupplyWidth(); i += xStep) {
                    g2d.drawLine(data.getX() + i, data.getY(), data.getX() + i, data.getY() + data.getHeight());
                }
                g2d.setColor(Color.GRAY);
                int slotNumber = 1;
                for (int i = xStep; i <= data.getWidth() - data.getType().getPowerSupplyWidth(); i += xStep) {
                    g2d.drawLine(data.getX() + i, data.getY(), data.getX() + i, data.getY() + data.getHeight());

                    g2d.drawString(String.valueOf(slotNumber++), data.getX() + i - xStep / 2, data.getY() + data.getHeight() - 1);
                    g2d.drawString(String.valueOf(slotNumber++), data.getX() + i - xStep / 2, y - 1);
                }
                break;
            }
            case SLOT21: {
                final int y = data.getY();
                g2d.drawLine(data.getX(), y + 10, data.getX() + data.getWidth(), y + 10);
                g2d.drawLine(data.getX(), y + data.getHeight() - 10, data.getX() + data.getWidth(), y + data.getHeight() - 10);
                final int xStep = data.getWidth() / 21;
                for (int i = xStep; i <= data.getWidth(); i += xStep) {
                    g2d.drawLine(data.getX() + i, data.getY() + 10, data.getX() + i, data.getY() + data.getHeight() - 10);
                }
                g2d.setColor(Color.GRAY);
                int idx = 1;
                for (int i = xStep; i <= data.getWidth(); i += xStep) {
                    g2d.drawLine(data.getX() + i, data.getY() + 10, data.getX() + i, data.getY() + data.getHeight() - 10);
                    final String slotNumber = String.valueOf(idx);
                    // single-digit numbers are shifted right to stay centered in the slot
                    int inset = 0;
                    if (slotNumber.length() == 1) {
                        inset = 4;
                    }
                    // i - xStep is the left edge of the column; labels sit 12 px above the bottom
                    // edge, just above the lower line.
                    g2d.drawString(slotNumber, data.getX() + i - xStep + inset, data.getY() + data.getHeight() - 12);
                    idx++;
                }
                break;
            }
            default:
                break;
        }

        // The border is painted last so it lies over the fill and the highlight.
        paintBorder(g2d);
        
        g2d.dispose();
    }

    private  void paintBorder(final Graphics2D g2d) {
        ChassisUIData data = getData();
        
        // A 1 px square-cap, miter-join stroke keeps the outline corners sharp.
        final Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);

        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }
    
    @Override
    public JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = null;
        // Outside editor mode no menu is built and null is returned.
        if (editorMode) {
            popupMenu = super.createPopupMenu();
        }
        return popupMenu;
    }  


}
