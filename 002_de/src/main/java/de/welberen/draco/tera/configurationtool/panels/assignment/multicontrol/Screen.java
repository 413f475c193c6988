/*
 * Models one screen tile of a multi-screen control group as a mutable rectangle on a grid of
 * SIZE-pixel cells, with state flags, and draws it. setData stores an MscScreenData. update then
 * derives the rectangle and the enabled, assigned, activated and controller flags from the desktop
 * entry at index subId. setRect moves the tile and rebuilds the map of resize hit zones that
 * getPosition searches. paint, drawSelection and drawText render the tile on a Graphics copy. The
 * rectangle instance is shared: getRect returns it, and the setters and update write into it
 * directly.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

public final class Screen {

    /**
     * getColor picks the _RIGHT variants only in fixed arrangements and only for screens whose id
     * is above 3. Free and MSC20 arrangements always use the plain colours.
     */
    public final static Color CONTROLLER_SCREEN_COLOR_RIGHT = new Color(94, 177, 84);
    private final static Color ACTIVATED_SCREEN_COLOR_RIGHT = new Color(156, 209, 177);
    public final static Color CONTROLLER_SCREEN_COLOR = new Color(84, 123, 177);
    private final static Color ACTIVATED_SCREEN_COLOR = new Color(156, 179, 209);
    private final static Color DISABLED_SCREEN_COLOR = new Color(210, 210, 210);
    /**
     * Edge length in pixels of one grid cell. update multiplies desktop rows, columns and size
     * factors by it, and it is also the default position and size of a tile.
     */
    public final static int SIZE = 24;
    /**
     * Side length of each square selection handle drawn by drawSelection. The resize hit zones in
     * updatePositions use a separate thickness of 4.
     */
    private final static int BORDER_RECT_SIZE = 5;
    private final Rectangle2D.Double screenRect;
    /**
     * Maps SwingConstants direction keys to hit rectangles. It stays empty until setRect is first
     * called, so getPosition returns -1 before that.
     */
    private final Map<Integer, Rectangle2D.Double> resizePositionsMap;
    private boolean enabled = false;
    private boolean assigned = false;
    private boolean activated = false;
    private boolean controller = false;
    private boolean selected;
    private boolean dragable = true;
    private final int id;
    /**
     * subId indexes the desktops array of the MscScreenData in update, so it must be a valid index
     * into that array whenever status is available.
     */
    private final int subId;
    private String text;
    private MscScreenData mscScreenData;

    public Screen(int id, int subId, String text) {
        this.id = id;
        this.subId = subId;
        this.text = text;
        this.resizePositionsMap = new HashMap<>();
        // Starts one cell in from the origin with a one-cell size, the same rectangle update falls
        // back to when no status is available.
        screenRect = new Rectangle2D.Double(SIZE, SIZE, SIZE, SIZE);

    }

    public MscScreenData getMscScreenData() {
        return this.mscScreenData;
    }

    /**
     * Storing data immediately recomputes geometry and flags. Passing null resets the tile to the
     * default rectangle with every flag false.
     */
    public void setData(MscScreenData data) {
        this.mscScreenData = data;
        update();
    }

    /**
     * Clears the flags and drops the data but leaves the rectangle, the text and the hit zones
     * untouched, and does not call update.
     */
    public void reset() {
        enabled = false;
        assigned = false;
        activated = false;
        controller = false;
        selected = false;
        dragable = true;
        mscScreenData = null;
    }

    public void update() {
        // Both a data object and available status are required; otherwise the else branch restores
        // the default one-cell rectangle at (SIZE, SIZE).
        if (mscScreenData != null && mscScreenData.isStatusAvailable()) {
            int row = mscScreenData.getDesktops()[subId].getRow();
            int col = mscScreenData.getDesktops()[subId].getCol();
            int widthFactor = mscScreenData.getDesktops()[subId].getWidth();
            int heightFactor = mscScreenData.getDesktops()[subId].getHeight();
            // A zero size factor is treated as one cell so the tile never collapses. Example: row
            // 2, col 3, width 0 and height 2 give x 48, y 24, width 24 and height 48.
            if (widthFactor == 0) {
                widthFactor = 1;
            }
            if (heightFactor == 0) {
                heightFactor = 1;
            }
            // Only positive row and column values place the tile. Otherwise the rectangle keeps
            // its previous value and the screen counts as unassigned.
            if (row > 0 && col > 0) {
                // row and col are base 1 here
                screenRect.x = (double) ((col - 1) * SIZE);
                screenRect.y = (double) ((row - 1) * SIZE);
                screenRect.width = (double) (widthFactor * SIZE);
                screenRect.height = (double) (heightFactor * SIZE);
                // Assigned when a display exists and the low byte of MSC word 0 has either a
                // nonzero upper nibble or a lower nibble other than 2.
                // ScreenTableModel.updateArrangement writes that lower nibble.
                assigned = mscScreenData.getDisplay() != null ? (((mscScreenData.getDisplay().getMSC(0) & 0xF0) > 0) || ((mscScreenData.getDisplay().getMSC(0) & 0x0F) != 2)) : false;
            } else {
                assigned = false;
            }
            // Without a display, activated and controller are forced false whatever the data says,
            // and enabled simply records whether a display exists.
            activated = mscScreenData.getDisplay() != null ? mscScreenData.isEnabled() : false;
            controller = mscScreenData.getDisplay() != null ? mscScreenData.isControl() : false;
            enabled = mscScreenData.getDisplay() != null;
        } else {
            screenRect.x = SIZE;
            screenRect.y = SIZE;
            screenRect.width = SIZE;
            screenRect.height = SIZE;
            assigned = false;
            activated = false;
            controller = false;
            enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isController() {
        return controller;
    }
    
    /**
     * This is the only path that rebuilds the resize hit zones. update and the single-field
     * setters move the rectangle without refreshing them, so getPosition keeps reporting the old
     * zones until setRect runs.
     */
    public void setRect(double x, double y, double width, double height) {
        screenRect.setRect(x, y, width, height);
        updatePositions();
    }

    /**
     * Returns the live rectangle, so changes made by a caller move the tile without refreshing the
     * hit zones.
     */
    public Rectangle2D.Double getRect() {
        return screenRect;
    }

    public int getId() {
        return id;
    }

    public int getSubId() {
        return subId;
    }

    public double getX() {
        return screenRect.getX();
    }
    
    public void setX(final double x) {
        screenRect.x = x;
    }

    public double getY() {
        return screenRect.getY();
    }
    
    public void setY(final double y) {
        screenRect.y= y;
    }

    public double getHeight() {
        return screenRect.getHeight();
    }

    public void setHeight(final double height) {
        screenRect.height = height;
    }
    
    public double getWidth() {
        return screenRect.getWidth();
    }
    
    public void setWidth(final double width) {
        screenRect.width = width;
    }
    

    public boolean contains(double x, double y) {
        // Hit test against the whole tile, independent of the resize zones.
        return screenRect.getBounds2D().contains(x, y);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Markiert bzw. demarkiert das aktuelle Element
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDragable() {
        return dragable;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }
    
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the SwingConstants key of the first zone that contains the point, checking zones in
     * HashMap iteration order, or -1 if no zone does.
     */
    public int getPosition(int x, int y) {
        for (Map.Entry<Integer, Rectangle2D.Double> entry : resizePositionsMap.entrySet()) {
            Integer position = entry.getKey();
            Rectangle2D.Double rect = entry.getValue();
            if (rect.contains(x, y)) {
                return position;
            }
        }
        return -1;
    }

    private void updatePositions() {
        Rectangle2D.Double changeRect;
        // Zones are 4 pixels thick: corners are 4x4 squares, edge strips run between the corners
        // and CENTER fills the rest. Example: a tile at (48, 24) sized 24x48 gives NORTH at (52,
        // 24) sized 16x4 and CENTER at (52, 28) sized 16x40.
        final int size = 4;
        //TopLeft
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.NORTH_WEST, changeRect);
        //Front
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = screenRect.width - size * 2;
        resizePositionsMap.put(SwingConstants.NORTH, changeRect);
        //TopRight
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.NORTH_EAST, changeRect);
        //Right
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;
        changeRect.height = screenRect.height - size * 2;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.EAST, changeRect);
        //BottomRight
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.SOUTH_EAST, changeRect);
        //Back
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = screenRect.width - size * 2;
        resizePositionsMap.put(SwingConstants.SOUTH, changeRect);
        //Bottom Left
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.SOUTH_WEST, changeRect);
        //Left
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - size * 2;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.WEST, changeRect);
        //Screen
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - size * 2;
        changeRect.width = screenRect.width - size * 2;
        resizePositionsMap.put(SwingConstants.CENTER, changeRect);
    }

    public void paint(Graphics g, TeraConstants.ControlGroup.Arrangement type) {
        // Paints on a copy of the Graphics so that the hints and colours set here do not leak to
        // the caller; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Both FREE and MSC20 count as free mode, which makes getColor ignore the screen id.
        boolean isFreeMode = type == TeraConstants.ControlGroup.Arrangement.FREE || type == TeraConstants.ControlGroup.Arrangement.MSC20;
        // The fill is gray unless the screen is both enabled and activated. In that case it uses
        // the controller colour if this screen is the controller and the activated colour
        // otherwise, each switching to its right-hand variant for ids above 3 in fixed
        // arrangements.
        if (isEnabled()) {
            if (isActivated()) {
                if (isController()) {
                    g2d.setColor(getColor(isFreeMode, id, CONTROLLER_SCREEN_COLOR, CONTROLLER_SCREEN_COLOR_RIGHT));
                } else {
                    g2d.setColor(getColor(isFreeMode, id, ACTIVATED_SCREEN_COLOR, ACTIVATED_SCREEN_COLOR_RIGHT));
                }
            } else {
                g2d.setColor(DISABLED_SCREEN_COLOR);
            }
        } else {
            g2d.setColor(DISABLED_SCREEN_COLOR);
        }
        g2d.fill(screenRect);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect((int) screenRect.x, (int) screenRect.y, (int) screenRect.width, (int) screenRect.height);
        // An inactive screen gets a gray X across its rectangle. The colour is then reset to dark
        // gray so that the selection handles and the text use it.
        if (!isActivated()) {
            g2d.setColor(Color.GRAY);
            g2d.drawLine((int) screenRect.x, (int) screenRect.y, (int) (screenRect.x + screenRect.width), (int) (screenRect.y + screenRect.height));
            g2d.drawLine((int) screenRect.x, (int) (screenRect.y + screenRect.height), (int) (screenRect.x + screenRect.width), (int) screenRect.y);
            g2d.setColor(Color.DARK_GRAY);
        }
        if (isSelected()) {
            drawSelection(g2d);
        }
        drawText(g2d);
        g2d.dispose();
    }
    
    private Color getColor(final boolean isFreeMode, final int screenId, final Color defaultColor, final Color rightColor) {
        // The condition reduces to isFreeMode || screenId <= 3.
        if (isFreeMode || (!isFreeMode && screenId <= 3)) {
            return defaultColor;
        }
        
        return rightColor;
    }

    /**
     * Fills 5x5 handles around the tile edge in the current colour, shifted about one pixel
     * outward. The four corners are always drawn, and the four edge midpoints only when the tile
     * is dragable. Example: with x 48 and width 24, the top-left handle starts at 47 and the
     * top-right one at 48 + 24 - 5 + 1 + 1 = 69.
     */
    public void drawSelection(Graphics2D g2d) {
        Rectangle2D.Double rect;
        double x, y;
        double border = 1;
        x = screenRect.x - border;
        y = screenRect.y - border;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        // Front
        if (isDragable()) {
            x = screenRect.x + (screenRect.width - BORDER_RECT_SIZE) / 2 + border;
            y = screenRect.y - border;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        // Top Right
        x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + border + 1;
        y = screenRect.y - border;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        // Right
        if (isDragable()) {
            x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + border + 1;
            y = screenRect.y + (screenRect.height - BORDER_RECT_SIZE) / 2 + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        // Bottom right
        x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + border + 1;
        y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + border + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        // Back
        if (isDragable()) {
            x = screenRect.x + (screenRect.width - BORDER_RECT_SIZE) / 2 + 1;
            y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + border + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        // Bottom left
        x = screenRect.x - border;
        y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + border + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        // Left
        if (isDragable()) {
            x = screenRect.x - border;
            y = screenRect.y + (screenRect.height - BORDER_RECT_SIZE) / 2 + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
    }
    
    private void drawText(Graphics2D g2d) {
        // Uses 14-point text; the font change affects only the Graphics copy made in paint.
        g2d.setFont(g2d.getFont().deriveFont(14f));
        final int textWidth = g2d.getFontMetrics().stringWidth(text);
        final int textHeight = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent(); 
        
        //
        // center the text in the area
        //
        final double x = screenRect.x + screenRect.width / 2 - textWidth / 2;
        // The baseline sits one ascent below the top of a vertically centered text box. For
        // example, height 24, ascent 13 and descent 4 give y + 13 + 3.5.
        final double y = screenRect.y + (g2d.getFontMetrics().getAscent()  + (screenRect.height - textHeight) / 2);
        
        g2d.drawString(text, (float)x, (float)y);
    }
}
