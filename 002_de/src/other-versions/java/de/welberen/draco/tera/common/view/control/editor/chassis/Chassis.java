/*
 * Models a chassis with numbered slots as a fixed-ratio drawing object that hosts Extender objects
 * docked into those slots. While an object is dragged over it, contains(x, y) records which slot
 * holds the point. isDockingAllowed and dockObject(DrawObject) then rely on that recorded slot, so
 * the hit test must run before docking. Each docked extender is kept both in a local list and in
 * the ChassisUIData, and its own data gets the chassis id and slot. setRect moves docked extenders
 * along with the chassis, and Builder creates new chassis with ids above the highest id seen so
 * far.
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

public class Chassis extends AbstractDrawObject<ChassisUIData> implements Constants {

    private static final boolean DEBUG = false;
    /**
     * setZIndex adds this offset before storing, and getZIndex returns the stored value, so
     * setZIndex(3) is read back as 8003.
     */
    private static final int START_Z_INDEX = 8000;
    /**
     * Fill colour for the slot under the pointer while an object is dragged over the chassis.
     */
    private static final Color SELECTION_COLOR = new Color(168, 191, 223);

    // =========================================================================
    // UID
    // =========================================================================
    private static int lastUsedId = 0;
    /**
     * Only when true does createPopupMenu return a menu; Builder always creates chassis with this
     * set.
     */
    private final boolean editorMode;
    //extenders
    private final List<Extender> extenders;
    /**
     * Slot under the last point tested during a drag, or -1 for none; drives both the highlight
     * fill and whether docking is allowed.
     */
    private int highlightedSlot;

    /**
     * Raises the shared id counter to this chassis' id if it is higher, so Builder never reuses a
     * loaded id: loading id 7 while the counter is 3 sets it to 7, and the next built chassis gets
     * 8. A lower id leaves the counter unchanged.
     */
    public Chassis(final ChassisUIData chassisUIData, final boolean editorMode) {
        super(chassisUIData);
        this.editorMode = editorMode;
        this.extenders = new ArrayList<>();
        this.highlightedSlot = -1;
        if (chassisUIData.getId() > Chassis.lastUsedId) {
            setLastUsedId(chassisUIData.getId());
        }
        setResizeMode(ResizeMode.FIXEDRATIO);
        
    }

    private synchronized static void setLastUsedId(int lastUsedId) {
        Chassis.lastUsedId = lastUsedId;
    }

    @Override
    public void setRect(final int x, final int y, final int width, final int height) {
        // After the base call, each docked extender is resized to the rectangle of its recorded
        // slot, so extenders follow the chassis when it moves.
        super.setRect(x, y, width, height);
        for (Extender extender : extenders) {
            final Rectangle slotRect = getData().getSlotRect(extender.getData().getSlot());
            extender.setRect(slotRect.x, slotRect.y, slotRect.width, slotRect.height);
        }
    }

    @Override
    public boolean contains(final int x, final int y) {
        // Slot tracking only happens while something is dragged over and the point lies inside the
        // chassis; otherwise highlightedSlot keeps its value. Slots are scanned from 0 and the
        // first containing rectangle wins. A point inside the chassis but in no slot, such as the
        // power supply area, leaves -1. The return value is never changed by the scan.
        final boolean contains = super.contains(x, y);
        if (contains && isDraggingOver()) {
            highlightedSlot = -1;
            for (int s = 0; s < getData().getType().getSlots(); s++) {
                if (getData().getSlotRect(s).contains(x, y)) {
                    highlightedSlot = s;
                    return contains;
                }
            }
            return contains;
        } else {
            return contains;
        }

    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public void setDraggingOver(final boolean dragging) {
        super.setDraggingOver(dragging);
        // Clearing on drag end removes the highlight fill and makes isDockingAllowed refuse
        // extenders until the next hit test.
        if (!dragging) {
            highlightedSlot = -1;
        }
    }

    @Override
    public boolean isDockingAllowed(DrawObject drawObject) {
        // Only extenders may dock, and only while a slot is highlighted.
        if (drawObject instanceof Extender) {
            return highlightedSlot >= 0;
        } else {
            return false;
        }
    }

    @Override
    public void dockObject(DrawObject childObject) {
        if (childObject instanceof Extender) {
            Extender extender = (Extender) childObject;
            // Uses the slot found by the most recent contains(x, y) during the drag.
            dockObject(highlightedSlot, extender);
        }
    }

    /**
     * A negative slot makes this a no-op. The 21-slot type lays extenders out vertically and all
     * other types horizontally. Docking an extender that is already docked only moves it and
     * updates its slot, so neither the list nor the data gets a duplicate.
     */
    public void dockObject(final int slot, final Extender extender) {
        if (slot >= 0) {
            if (getData().getType() == ChassisUIData.Type.SLOT21) {
                extender.setOrientation(Orientation.VERTICAL);
            } else {
                extender.setOrientation(Orientation.HORIZONTAL);
            }
            final Rectangle slotRect = getData().getSlotRect(slot);
            extender.setRect(slotRect.x, slotRect.y, slotRect.width, slotRect.height);
            extender.setParent(this);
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
            // Clears the chassis id and slot to -1 in the extender's data and calls removeExtender
            // on the chassis data even if the extender was not in the local list.
            final Extender extender = (Extender) childObject;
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
    public void setZIndex(int zIndex) {
        getData().setZIndex(START_Z_INDEX + zIndex);
    }


    @Override
    public Collection<DrawObject> getChildren() {
        // Read-only view over the live list, so it reflects later docking and undocking.
        return Collections.unmodifiableCollection(extenders);
    }

    @Override
    public boolean contains(final DrawObject drawObject) {
        boolean valid = false;
        if (drawObject instanceof Extender) {
            valid = extenders.contains((Extender) drawObject);
        }
        return valid;
    }
    
    @Override
    public void draw(final Graphics2D g2) {
        // Works on a copy so colour, font and stroke changes stay local, and disposes it at the
        // end. Background goes first, then the highlight, then the type's dividers and labels, and
        // the border last so it sits on top.
        final Graphics2D g2d = (Graphics2D) g2.create();
        final ChassisUIData data = getData();

        g2d.setColor(data.getBackground());
        g2d.fillRect(data.getX(), data.getY(), data.getWidth() , data.getHeight() );
        if (highlightedSlot >= 0) {
            final Rectangle rect = getData().getSlotRect(highlightedSlot);
            g2d.setColor(SELECTION_COLOR);
            g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
        g2d.setColor(Color.DARK_GRAY);
        g2d.setFont(g2d.getFont().deriveFont(9.0f));
        // A type without a case here gets only its background, highlight and border.
        switch (data.getType()) {
            case SLOT2: {
                draw2Slot(g2d, data);
                break;
            }
            case SLOT4: {
                draw4Slot(g2d, data);
                break;
            }
            case SLOT6: {
                draw6Slot(g2d, data);
                break;
            }
            case SLOT21: {
                draw21Slot(g2d, data);
                break;
            }
        }

        paintBorder(g2d);
        g2d.dispose();
    }

    private void draw2Slot(final Graphics2D g2d, final ChassisUIData data) {
        // Splits the area left of the power supply with one horizontal line and closes it with a
        // vertical line at its right edge. Slot 1 is labelled in the bottom half and slot 2 in the
        // top. With width 200 and power supply width 40, xStep is 160, the divider sits at x + 160
        // and both labels at x + 80.
        final int y = data.getY() + data.getHeight() / 2;
        final int xStep = (data.getWidth() - data.getType().getPowerSupplyWidth());
        final int x2 = data.getX() + xStep;
        g2d.drawLine(data.getX(), y, x2, y);
        g2d.drawLine(x2, data.getY(), x2, data.getY() + data.getHeight());

        g2d.setColor(Color.GRAY);
        g2d.drawString("2", data.getX() + xStep / 2, y - 1);
        g2d.drawString("1", data.getX() + xStep / 2, data.getY() + data.getHeight() - 1);
    }

    private void draw4Slot(final Graphics2D g2d, final ChassisUIData data) {
        final int y = data.getY() + data.getHeight() / 2;
        final int x2 = data.getX() + data.getWidth() - data.getType().getPowerSupplyWidth();
        g2d.drawLine(data.getX(), y, x2, y);

        // Two columns: lines are drawn at xStep and 2 * xStep, the second being the power supply
        // edge. Each column is labelled with an odd number at the bottom and the next even number
        // at the top. With width 200 and power supply width 40, xStep is 80, lines fall at 80 and
        // 160, and labels 1/2 and 3/4 sit at 40 and 120.
        final int xStep = (data.getWidth() - data.getType().getPowerSupplyWidth()) / 2;
        for (int i = xStep; i <= data.getWidth() - data.getType().getPowerSupplyWidth(); i += xStep) {
            g2d.drawLine(data.getX() + i, data.getY(), data.getX() + i, data.getY() + data.getHeight());
        }

        g2d.setColor(Color.GRAY);
        int slotNumber = 1;
        for (int i = xStep; i <= data.getWidth() - data.getType().getPowerSupplyWidth(); i += xStep) {
            g2d.drawString(String.valueOf(slotNumber++), data.getX() + i - xStep / 2, data.getY() + data.getHeight() - 1);
            g2d.drawString(String.valueOf(slotNumber++), data.getX() + i - xStep / 2, y - 1);
        }
    }

    private void draw6Slot(final Graphics2D g2d, final ChassisUIData data) {
        final int y = data.getY() + data.getHeight() / 2;
        final int x2 = data.getX() + data.getWidth() - data.getType().getPowerSupplyWidth();
        g2d.drawLine(data.getX(), y, x2, y);

        // The same layout as draw4Slot with three columns labelled 1 to 6. With width 340 and
        // power supply width 40, xStep is 100, lines fall at 100, 200 and 300, and label pairs are
        // centred at 50, 150 and 250.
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
    }

    private void draw21Slot(final Graphics2D g2d, final ChassisUIData data) {
        final int y = data.getY();
        // This type has no power supply area. Bands 10 pixels deep run along the top and bottom,
        // and the full width is split into 21 columns. Labels sit just above the bottom band, with
        // single-digit numbers shifted 4 pixels right. With width 420, xStep is 20 and label k
        // starts at x + 20k - 20, or 4 pixels further right when k is below 10.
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
            int inset = 0;
            if (slotNumber.length() == 1) {
                inset = 4;
            }
            g2d.drawString(slotNumber, data.getX() + i + inset - xStep, data.getY() + data.getHeight() - 12);
            idx++;
        }
    }

    private void paintBorder(final Graphics2D g2d) {
        final ChassisUIData data = getData();
        // With a 1-pixel stroke, drawRect covers width + 1 by height + 1 pixels, so the outline
        // runs along the right and bottom edges just outside the filled area.
        final Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }
    
    @Override
    public JPopupMenu createPopupMenu() {
        // Returns null outside editor mode.
        JPopupMenu popupMenu = null;
        if (editorMode) {
            popupMenu = super.createPopupMenu();
        }
        return popupMenu;
    }
    
    // =========================================================================
    // Builder
    // =========================================================================
    public static final class Builder {

        /**
         * The type is required; the rectangle is optional and set by rect().
         */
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
            // Takes the next id by pre-incrementing the shared counter. Without a rectangle, the
            // data keeps the bounds the ChassisUIData constructor gives it. The chassis is built
            // in editor mode and marked as new.
            final ChassisUIData chassisUIData = new ChassisUIData(++Chassis.lastUsedId, type);
            if (rect != null) {
                chassisUIData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            final Chassis chassis = new Chassis(chassisUIData, true);
            chassis.setStatusNew(true);
            return chassis;
        }

    }
}
