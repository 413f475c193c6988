/*
 * Models one screen as a rectangle on a grid of SIZE-pixel cells, built from an MscScreenData
 * record, and paints it with Java2D. setData stores the record and calls update, which maps the
 * record's 1-based row and column and its size factors onto screenRect and derives the enabled,
 * assigned, activated and controller flags. paint reads those flags to pick a fill colour, a
 * cross, selection handles and the centred label. setRect moves the rectangle and rebuilds
 * resizePositionsMap, the nine hit zones that getPosition searches. The single-value setters such
 * as setX and setWidth change screenRect without rebuilding those zones.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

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
     * Fill colours chosen by paint: one for an enabled, activated controller screen, one for an
     * enabled, activated non-controller screen, and grey for every other case.
     */
    private static final Color CONTROLLER_SCREEN_COLOR = new Color(84, 123, 177);
    private static final Color ACTIVATED_SCREEN_COLOR = new Color(156, 179, 209);
    private static final Color DISABLED_SCREEN_COLOR = new Color(210, 210, 210);
    /**
     * Side length in pixels of each square handle drawn by drawSelection.
     */
    private static final int BORDER_RECT_SIZE = 5;
    /**
     * Pixel size of one grid cell; update multiplies the row, the column and the size factors by
     * it.
     */
    public static final int SIZE = 24;
    // rectangle of the screen
    private final Rectangle2D.Double screenRect;
    // rectangles for the resizing areas
    private final Map<Integer, Rectangle2D.Double> resizePositionsMap;
    // selected, if the screen rectangle is selected
    private boolean selected;
    // dragable, if the screen rectangle is allowed to drag
    private boolean dragable = true;
    // the screen id
    private final int id;
    // the text to display
    private String text;
    /**
     * State flags written by update from mscScreenData (enabled also by setEnabled) and read by
     * paint; reset clears all of them.
     */
    private boolean enabled = false;
    private boolean assigned = false;
    private boolean activated = false;
    private boolean controller = false;
    /**
     * Source record; it is null after reset until setData is called again.
     */
    private MscScreenData mscScreenData;
    
    public Screen(int id, String text) {
        this.id = id;
        this.text = text;

        resizePositionsMap = new HashMap<Integer, Rectangle2D.Double>();
        // Starts as one cell at (SIZE, SIZE), the same fallback update uses when no status is
        // available. resizePositionsMap stays empty until the first setRect, so getPosition
        // returns -1 before then.
        screenRect = new Rectangle2D.Double(SIZE, SIZE, SIZE, SIZE);
    }
    
    public MscScreenData getMscScreenData() {
        return mscScreenData;
    }
    
    /**
     * Recomputes geometry and flags at once, so the record passed in must be non-null, because
     * update reads it without a null check.
     */
    public void setData(final MscScreenData mscScreenData) {
        this.mscScreenData = mscScreenData;

        update();
    }
    
    /**
     * Clears flags, selection and data and makes the screen draggable again, but keeps screenRect
     * and the resize zones. setData must run again before update, since update dereferences
     * mscScreenData.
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
    
    /**
     * Example: row 2, col 3, width 2, height 0 gives height 1, so x = 48, y = 24, width = 48 and
     * height = 24. A row or column of 0 or less leaves the rectangle where it was and marks the
     * screen unassigned. Activated, controller and enabled all stay false when the record has no
     * display.
     */
    public void update() {
        if (mscScreenData.isStatusAvailable()) {
            int row = mscScreenData.getRow();
            int col = mscScreenData.getCol();
            int widthFactor = mscScreenData.getWidth();
            int heightFactor = mscScreenData.getHeight();

            // A zero size factor counts as one cell, so the rectangle never collapses to zero
            // width or height.
            if (widthFactor == 0) {
                widthFactor = 1;
            }

            if (heightFactor == 0) {
                heightFactor = 1;
            }

            if (row > 0 && col > 0) {
                screenRect.x = (col - 1) * SIZE;
                screenRect.y = (row - 1) * SIZE;
                screenRect.width = widthFactor * SIZE;
                screenRect.height = heightFactor * SIZE;
                // Assigned is true when the display's first MSC value has any bit set in its high
                // nibble, or a low nibble other than 2. Without a display it is false.
                assigned = mscScreenData.getDisplay() != null ? (((mscScreenData.getDisplay().getMSC(0) & 0xf0) > 0) || ((mscScreenData.getDisplay().getMSC(0) & 0xf) != 2)) : false;
            } else {
                assigned = false;
            }

            activated = mscScreenData.getDisplay() != null ? mscScreenData.isEnabled() : false;
            controller = mscScreenData.getDisplay() != null ? mscScreenData.isControl() : false;
            enabled = mscScreenData.getDisplay() != null;

        } else {
            // With no status, the screen falls back to one cell at (SIZE, SIZE) with every flag
            // false, so paint fills it grey.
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

    public void setEnabled(final boolean enabled) {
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
     * The only mutator that refreshes the resize zones. Use it rather than the single-value
     * setters when getPosition must follow the new bounds.
     */
    public void setRect(final double x, final double y, final double width, final double height) {
        screenRect.setRect(x, y, width, height);

        updatePositions();
    }

    /**
     * Get the rectangle of the screen.
     */
    public Rectangle2D.Double getRect() {
        // Returns the field itself, so a caller that changes it moves the screen directly without
        // refreshing the resize zones.
        return screenRect;
    }

    /**
     * Get the screen id.
     */
    public int getId() {
        return id;
    }

    /**
     * Get the x start position of the screen.
     */
    public double getX() {
        return screenRect.getX();
    }

    /**
     * Set the x start position of the screen.
     */
    public void setX(double x) {
        screenRect.x = x;
    }

    /**
     * Get the y start position of the screen.
     */
    public double getY() {
        return screenRect.getY();
    }

    /**
     * Set the y start position of the screen.
     */
    public void setY(double y) {
        screenRect.y = y;
    }

    /**
     * Get the height of the screen.
     */
    public double getHeight() {
        return screenRect.getHeight();
    }

    /**
     * Set the height of the screen.
     */
    public void setHeight(final double height) {
        screenRect.height = height;
    }

    /**
     * Get the width of the screen.
     */
    public double getWidth() {
        return screenRect.getWidth();
    }

    /**
     * Set the width of the screen.
     */
    public void setWidth(final double width) {
        screenRect.width = width;
    }

    /**
     * Get if the given point is contained in the rect of the screen.
     */
    public boolean contains(final double x, final double y) {
        return screenRect.getBounds2D().contains(x, y);
    }

    /**
     * Get if the rectangle is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set if the screen rect is selected.
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Get if you can drag the screen rect.
     */
    public boolean isDragable() {
        return dragable;
    }

    /**
     * Set if you can drag the screen rect or not.
     */
    public void setDragable(final boolean dragable) {
        this.dragable = dragable;
    }

    /**
     * Get the text to display.
     */
    public String getText() {
        return text;
    }

    /**
     * Set the text to display.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the SwingConstants key of the first zone that contains the point, or -1 if none
     * does. The order comes from the HashMap's iteration.
     */
    public int getPosition(final int x, final int y) {
        for (Map.Entry<Integer, Rectangle2D.Double> entry : resizePositionsMap.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                return entry.getKey();
            }
        }

        return -1;
    }

    /**
     * Splits the rectangle into a 3x3 grid with a 4-pixel band: four 4x4 corners, four edge strips
     * and the centre. Example for (24,24,48,24): NORTH is (28,24) 40x4, EAST is (68,28) 4x16 and
     * CENTER is (28,28) 40x16. Each call puts a new rectangle under all nine keys.
     */
    private void updatePositions() {
        int size = 4;
        Rectangle2D.Double changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.NORTH_WEST, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = screenRect.width - 2 * size;
        resizePositionsMap.put(SwingConstants.NORTH, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.NORTH_EAST, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - 2 * size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.EAST, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.SOUTH_EAST, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = screenRect.width - 2 * size;
        resizePositionsMap.put(SwingConstants.SOUTH, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.SOUTH_WEST, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - 2 * size;
        changeRect.width = size;
        resizePositionsMap.put(SwingConstants.WEST, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - 2 * size;
        changeRect.width = screenRect.width - 2 * size;
        resizePositionsMap.put(SwingConstants.CENTER, changeRect);
    }

    /**
     * Draws on a copy from g.create() that is disposed at the end, so the rendering hints and
     * colour changes do not reach the caller's Graphics. The order is fill, outline, cross,
     * handles and then text, so the label stays on top.
     */
    public void paint(final Graphics g) {
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        if (isEnabled()) {
            if (isActivated()) {
                if (isController()) {
                    g2d.setColor(CONTROLLER_SCREEN_COLOR);
                } else {
                    g2d.setColor(ACTIVATED_SCREEN_COLOR);
                }
            } else {
                g2d.setColor(DISABLED_SCREEN_COLOR);
            }
        } else {
            g2d.setColor(DISABLED_SCREEN_COLOR);
        }

        g2d.fill(screenRect);
        
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect((int)screenRect.x, (int)screenRect.y, (int)screenRect.width, (int)screenRect.height);
        
        // A screen that is assigned but not activated gets a grey diagonal cross. The colour is
        // set back to dark grey because the handles use the current colour.
        if (!isActivated() && isAssigned()) {
            g2d.setColor(Color.GRAY);
            g2d.drawLine((int)screenRect.x, (int)screenRect.y, (int)(screenRect.x + screenRect.width), (int)(screenRect.y + screenRect.height));
            g2d.drawLine((int)screenRect.x, (int)(screenRect.y + screenRect.height), (int)(screenRect.x + screenRect.width), (int)screenRect.y);
            g2d.setColor(Color.DARK_GRAY);
        }
        
        if (isSelected()) {
            drawSelection(g2d);
        }

        drawText(g2d);
        
        g2d.dispose();
    }

    /**
     * Fills 5-pixel squares at the four corners, plus the four edge midpoints when the screen is
     * draggable, using the colour already set on g2d. For x = 24 and width = 48: the left handles
     * start at 23, the right handles at 69 (reaching 74), and the top midpoint at 24 + 21.5 + 1 =
     * 46.5.
     */
    public void drawSelection(final Graphics2D g2d) {
        double diff = 1;
        Rectangle2D.Double rect;
        double x = screenRect.x - diff;
        double y = screenRect.y - diff;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        if (isDragable()) {
            x = (screenRect.x + (screenRect.width - BORDER_RECT_SIZE) / 2.0) + 1;
            y = screenRect.y - diff;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
        x = (screenRect.x + screenRect.width - BORDER_RECT_SIZE) + diff + 1;
        y = screenRect.y - diff;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        if (isDragable()) {
            x = (screenRect.x + screenRect.width - BORDER_RECT_SIZE) + diff + 1;
            y = (screenRect.y + ((screenRect.height - BORDER_RECT_SIZE) / 2)) + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
        x = (screenRect.x + screenRect.width - BORDER_RECT_SIZE) + diff + 1;
        y = (screenRect.y + screenRect.height - BORDER_RECT_SIZE) + diff + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        if (isDragable()) {
            x = (screenRect.x + ((screenRect.width - BORDER_RECT_SIZE) / 2)) + 1;
            y = (screenRect.y + screenRect.height - BORDER_RECT_SIZE) + diff + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
        x = screenRect.x - diff;
        y = (screenRect.y + screenRect.height - BORDER_RECT_SIZE) + diff + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);
        if (isDragable()) {
            x = screenRect.x - diff;
            y = (screenRect.y + ((screenRect.height - BORDER_RECT_SIZE) / 2)) + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
    }
    
    /**
     * Uses a 14-point copy of the current font. x subtracts half the string width from the centre.
     * y puts the baseline at top + ascent + half the spare height; for example, height 24, ascent
     * 13 and descent 4 give a baseline 16.5 below the top.
     */
    private void drawText(final Graphics2D g2d) {
        g2d.setFont(g2d.getFont().deriveFont(14f));
        int stringWidth = g2d.getFontMetrics().stringWidth(text);
        int stringHeight = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent();

        double x = screenRect.x + (screenRect.width / 2.0) - (stringWidth / 2);
        double y = (screenRect.y + g2d.getFontMetrics().getAscent() + ((screenRect.height - stringHeight) / 2.0));
        g2d.drawString(text, (float)x, (float)y);
    }
}
