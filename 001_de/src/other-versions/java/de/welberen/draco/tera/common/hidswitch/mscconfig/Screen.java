/*
 * Models one screen as a rectangle in a layout editor, painting it as an orange box with centred
 * text and, when selected, small handle squares. A caller positions it with setRect, which also
 * rebuilds nine hit areas along the edges, the corners and the inside. getPosition then maps a
 * mouse point to one of those area codes, which lets a caller tell a move from a resize in a given
 * direction. The single-coordinate setters change only the rectangle, so the hit areas stay where
 * the last setRect put them.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * The Screen is represented by this rectangle.
 *
 */
public final class Screen {

    private static final Color SCREEN_COLOR = new Color(239, 125, 0);

    /**
     * Side length, in pixels, of each selection handle drawn by drawSelection.
     */
    private static final int BORDER_RECT_SIZE = 5;

    //Default position and size (48x48 pixels) of a screen.
    public static final int SIZE = 48;

    private final Rectangle2D.Double screenRect;
    /**
     * Hit-area code to rectangle, filled only by updatePositions; it stays empty until setRect is
     * first called.
     */
    private final Map<Integer, Rectangle2D.Double> resizePositionsMap;

    private boolean selected;
    private boolean dragable;

    private final int id;
    private String text;

    public Screen(final int id, final String text) {
        this.id = id;
        this.text = text;
        resizePositionsMap = new HashMap<Integer, Rectangle2D.Double>();
        // Starts at (48, 48) with size 48x48, but with no hit areas, so getPosition returns -1 for
        // every point until setRect runs.
        screenRect = new Rectangle2D.Double(SIZE, SIZE, SIZE, SIZE);
    }

    /**
     * Must be used instead of the single setters whenever getPosition has to follow the new
     * bounds.
     */
    public void setRect(final double x, final double y, final double width, final double height) {
        screenRect.setRect(x, y, width, height);
        updatePositions();
    }

    public Rectangle2D.Double getRect() {
        return screenRect;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return screenRect.getX();
    }

    /**
     * Moves the rectangle without calling updatePositions, so hit testing still uses the old
     * areas; the same holds for setY, setHeight and setWidth.
     */
    public void setX(final double x) {
        screenRect.x = x;
    }

    public double getY() {
        return screenRect.getY();
    }

    public void setY(final double y) {
        screenRect.y = y;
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

    public boolean contains(final double x, final double y) {
        // Rectangle2D containment counts the left and top edges as inside and the right and bottom
        // edges as outside.
        return screenRect.getBounds2D().contains(x, y);
    }

    public boolean isSelected() {
        return selected;
    }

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
     * Returns the code of the first area containing the point, in the map's iteration order, or -1
     * when no area matches or the map is empty. The edge strips share their end corners with the
     * corner areas, so the order decides which code a shared point gets.
     */
    public int getPosition(final int x, final int y) {
        for (Map.Entry<Integer, Rectangle2D.Double> entry : resizePositionsMap.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    // Hit areas: 8 upper left, 1 top, 2 upper right, 3 right, 4 lower right,
    // 5 bottom, 6 lower left, 7 left, 0 inner area
    private void updatePositions() {
        // Each strip is size (4) pixels thick, and the 8 subtracted from spans is two strips.
        // Example: a rectangle at (10, 20) sized 100x60 gives area 8 = (10, 20, 4, 4), area 1 =
        // (14, 20, 92, 4), area 3 = (106, 20, 4, 52), area 4 = (106, 76, 4, 4) and area 0 = (14,
        // 24, 92, 52). Every call replaces all nine entries with new rectangles.
        int size = 4;
        Rectangle2D.Double changeRect = new Rectangle2D.Double();

        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(8, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = screenRect.width - 8;
        resizePositionsMap.put(1, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(2, changeRect);


        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;
        changeRect.height = screenRect.height - 8;
        changeRect.width = size;
        resizePositionsMap.put(3, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(4, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = screenRect.width - 8;
        resizePositionsMap.put(5, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + screenRect.height - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(6, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - 8;
        changeRect.width = size;
        resizePositionsMap.put(7, changeRect);

        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + size;
        changeRect.height = screenRect.height - 8;
        changeRect.width = screenRect.width - 8;
        resizePositionsMap.put(0, changeRect);
    }

    public void paint(final Graphics g) {
        // Works on a copy of the graphics context, so the hints, color and font set here do not
        // leak to the caller; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2d.setColor(SCREEN_COLOR);
        g2d.fill(screenRect);

        g2d.setColor(Color.DARK_GRAY);

        // The outline uses coordinates truncated to integers, while the fill above uses the exact
        // double values.
        g2d.drawRect((int) screenRect.x, (int) screenRect.y, (int) screenRect.width, (int) screenRect.height);

        // Handles and text are painted in the dark gray set above, because neither drawSelection
        // nor drawText changes the color.
        if (isSelected()) {
            drawSelection(g2d);
        }
        drawText(g2d);

        g2d.dispose();
    }

    /**
     * Always fills the four corner squares and adds the four edge-centre squares only when the
     * screen is dragable; it paints with whatever color the graphics context already holds.
     * Example with x = 10 and width 100: the right squares start at 10 + 100 - 5 + 1 + 1 = 107 and
     * reach 112, which is 2 pixels past the right edge at 110. The left squares start at 9, and
     * the centre squares start at 10 + 95 / 2 + 1 = 58.5.
     */
    public void drawSelection(final Graphics2D g2d) {
        double overlap = 1;
        // draw upper left square for resizing
        double x = screenRect.x - overlap;
        double y = screenRect.y - overlap;
        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            // draw upper center square for resizing
            x = screenRect.x + (screenRect.width - BORDER_RECT_SIZE) / 2 + 1;
            y = screenRect.y - overlap;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        // draw upper right square for resizing
        x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + overlap + 1;
        y = screenRect.y - overlap;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            // draw right center square for resizing
            x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + overlap + 1;
            y = screenRect.y + (screenRect.height - BORDER_RECT_SIZE) / 2 + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        // draw lower right square for resizing
        x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + overlap + 1;
        y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + overlap + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            // draw lower center square for resizing
            x = screenRect.x + (screenRect.width - BORDER_RECT_SIZE) / 2 + 1;
            y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + overlap + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        // draw lower left square for resizing
        x = screenRect.x - overlap;
        y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + overlap + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            // draw left center square for resizing
            x = screenRect.x - overlap;
            y = screenRect.y + (screenRect.height - BORDER_RECT_SIZE) / 2 + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
    }

    private void drawText(Graphics2D g2d) {
        // Text is always drawn at 25 points, whatever the rectangle's size, so long text can spill
        // past the box.
        g2d.setFont(g2d.getFont().deriveFont(25f));
        int stringWidth = g2d.getFontMetrics().stringWidth(text);
        int stringHeight = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent();

        double x = screenRect.x + (screenRect.width / 2) - (stringWidth / 2.0);
        // Places the baseline so that the full ascent-plus-descent box sits centred vertically.
        // Example: height 48, ascent 23 and descent 6 give y = top + 23 + (48 - 29) / 2 = top +
        // 32.5. Because height is a double, the halving is not rounded.
        double y = screenRect.y + ((g2d.getFontMetrics().getAscent() + (screenRect.height - stringHeight) / 2));

        g2d.drawString(text, (float) x, (float) y);
    }

}
