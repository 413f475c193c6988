/*
 * Draws one screen tile of a monitor layout and keeps its pixel rectangle in step with the grid
 * fields of a shared ScreenData. One ScreenData can back two tiles: a subId of 0 reads and writes
 * the *1 fields, and any other subId uses the *2 fields. Pixel values are grid cells times SIZE on
 * the way in and are divided by SIZE on the way out. setRect also rebuilds the nine hit zones that
 * getPosition searches, so the zones stay empty until setRect is first called. paint fills the
 * tile, draws its border, draws its handles when selected, then draws its centred label.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public final class Screen {

    /**
     * Fill colour for every tile; the border and selection handles use dark gray instead.
     */
    private static final Color SCREEN_COLOR = new Color(239, 125, 0);

    /**
     * Edge length in pixels of each square selection handle drawn by drawSelection.
     */
    private static final int BORDER_RECT_SIZE = 5;

    /**
     * Pixels per grid cell, used to convert between ScreenData grid units and on-screen
     * coordinates.
     */
    public static final int SIZE = 35;

    /**
     * Pixel bounds of the tile; the setters change this object in place rather than replacing it.
     */
    private final Rectangle2D.Double screenRect;
    /**
     * Hit zones keyed 0 for the centre, 1 to 7 clockwise from the top edge, and 8 for the top-left
     * corner; filled only by updatePositions.
     */
    private final Map<Integer, Rectangle2D.Double> resizePositionsMap;
    private boolean selected;
    private boolean dragable;

    private final ScreenData screenData;
    private final int subId;

    private String text;

    /**
     * Scales the stored grid values to pixels, so grid x1=2, y1=1, col1=3, row1=2 gives a
     * rectangle at (70, 35) sized 105 by 70.
     */
    public Screen(final ScreenData screenData, final int subId, final String text) {
        this.screenData = screenData;
        this.subId = subId;
        this.text = text;
        resizePositionsMap = new HashMap<>();
        if (subId == 0) {
            screenRect = new Rectangle2D.Double(screenData.getX1() * SIZE, screenData.getY1() * SIZE, screenData.getCol1() * SIZE, screenData.getRow1() * SIZE);
        } else {
            screenRect = new Rectangle2D.Double(screenData.getX2() * SIZE, screenData.getY2() * SIZE, screenData.getCol2() * SIZE, screenData.getRow2() * SIZE);
        }
    }

    /**
     * With isDockPosition set, the ScreenData fields are reset through initDefaults1 or
     * initDefaults2 and the given pixels are not converted back; the drawn rectangle still takes
     * the given pixels. Otherwise each value is cast to int and then divided by SIZE, so x=80.7
     * becomes 80 and then grid 2. Only this method rebuilds the hit zones, so callers that move
     * the tile through setX and the other setters must call it to keep getPosition in step.
     */
    public void setRect(final double x, final double y, final double width, final double height, boolean isDockPosition) {
        if (isDockPosition) {
            if (subId == 0) {
                screenData.initDefaults1();
            } else {
                screenData.initDefaults2();
            }
        } else {
            if (subId == 0) {
                screenData.setX1((int) x / SIZE);
                screenData.setY1((int) y / SIZE);
                screenData.setCol1((int) width / SIZE);
                screenData.setRow1((int) height / SIZE);
            } else {
                screenData.setX2((int) x / SIZE);
                screenData.setY2((int) y / SIZE);
                screenData.setCol2((int) width / SIZE);
                screenData.setRow2((int) height / SIZE);
            }
        }
        screenRect.setRect(x, y, width, height);
        updatePositions();
    }

    public Rectangle2D.Double getRect() {
        return screenRect;
    }

    public int getId() {
        return screenData.getId();
    }

    public int getSubId() {
        return subId;
    }

    public double getX() {
        return screenRect.getX();
    }

    /**
     * Updates only x and its grid field; the hit zones keep their old place until the next
     * setRect.
     */
    public void setX(final double x) {
        screenRect.x = x;
        if (subId == 0) {
            // The cast comes before the integer division, so the grid value is truncated toward
            // zero; for example 69 gives 1.
            screenData.setX1((int) x / SIZE);
        } else {
            screenData.setX2((int) x / SIZE);
        }
    }

    public double getY() {
        return screenRect.getY();
    }

    /**
     * Same truncating conversion as setX, applied to the y grid field.
     */
    public void setY(final double y) {
        screenRect.y = y;
        if (subId == 0) {
            screenData.setY1((int) y / SIZE);
        } else {
            screenData.setY2((int) y / SIZE);
        }
    }

    public double getHeight() {
        return screenRect.getHeight();
    }

    /**
     * Height maps to the row count: 70 pixels gives 2 rows, 69 gives 1.
     */
    public void setHeight(final double height) {
        screenRect.height = height;
        if (subId == 0) {
            screenData.setRow1((int) height / SIZE);
        } else {
            screenData.setRow2((int) height / SIZE);
        }
    }

    public double getWidth() {
        return screenRect.getWidth();
    }

    /**
     * Width maps to the column count with the same truncation as setHeight.
     */
    public void setWidth(final double width) {
        screenRect.width = width;
        if (subId == 0) {
            screenData.setCol1((int) width / SIZE);
        } else {
            screenData.setCol2((int) width / SIZE);
        }
    }

    public boolean contains(final double x, final double y) {
        return screenRect.getBounds2D().contains(x, y);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isDragable() {
        return dragable;
    }

    public void setDragable(final boolean dragable) {
        this.dragable = dragable;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Returns the key of the first zone that holds the point, in HashMap iteration order, or -1
     * when none holds it or setRect has not yet been called.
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
     * Rebuilds the zones as a 3-pixel frame around the rectangle plus the inner area; a fresh
     * Rectangle2D is stored for each key, so earlier zones are replaced, not mutated.
     */
    private void updatePositions() {

        final int size = 3;
        Rectangle2D.Double changeRect = new Rectangle2D.Double();
//8 TL
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y;

        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(8, changeRect);
//1 top
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y;

        changeRect.height = size;
        // The top strip leaves out the two 3-pixel corners, so a 105-pixel tile gives a strip 99
        // pixels wide.
        changeRect.width = screenRect.width - size * 2;
        resizePositionsMap.put(1, changeRect);
//2 TR
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;

        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(2, changeRect);
//3 right
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y;

        changeRect.height = screenRect.height - size * 2;
        changeRect.width = size;
        resizePositionsMap.put(3, changeRect);
//4 BR
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + screenRect.width - size;
        changeRect.y = screenRect.y + screenRect.height - size;

        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(4, changeRect);
//5 bottom
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + screenRect.height - size;

        changeRect.height = size;
        changeRect.width = screenRect.width - size * 2;
        resizePositionsMap.put(5, changeRect);
//6 BL
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + screenRect.height - size;

        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(6, changeRect);
//7 left
        changeRect = new Rectangle2D.Double();
        changeRect.x = screenRect.x;
        changeRect.y = screenRect.y + size;

        changeRect.height = screenRect.height - size * 2;
        changeRect.width = size;
        resizePositionsMap.put(7, changeRect);
//0 center
        changeRect = new Rectangle2D.Double();
        // The centre zone is the rectangle inset by 3 pixels on every side, for example 99 by 64
        // for a 105 by 70 tile.
        changeRect.x = screenRect.x + size;
        changeRect.y = screenRect.y + size;

        changeRect.height = screenRect.height - size * 2;
        changeRect.width = screenRect.width - size * 2;
        resizePositionsMap.put(0, changeRect);
    }

    public void paint(final Graphics g) {

        // Works on a copy of the context so the hints, colour and font set here do not leak to the
        // caller; the copy is disposed at the end.
        final Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2d.setColor(SCREEN_COLOR);
        g2d.fill(screenRect);
        g2d.setColor(Color.DARK_GRAY);
        // The border is drawn after the fill and in integer pixels, so fractional bounds are
        // truncated.
        g2d.drawRect((int) screenRect.x, (int) screenRect.y, (int) screenRect.width, (int) screenRect.height);

        if (isSelected()) {
            drawSelection(g2d);
        }

        // Text is drawn last so it stays visible above the fill and the handles.
        drawText(g2d);

        g2d.dispose();
    }

    /**
     * Handles use the colour already set on the context, which is dark gray when called from
     * paint. The four corner handles are always drawn, and the four mid-edge handles only when the
     * tile is dragable; each handle is shifted by about 1 pixel so that it straddles the border
     * line.
     */
    public void drawSelection(final Graphics2D g2d) {
        double x, y;
        Rectangle2D.Double rect;

        double overlap = 1.0d;

        //TL
        x = screenRect.x - overlap;
        y = screenRect.y - overlap;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            //TC
            x = screenRect.x + ((screenRect.width - BORDER_RECT_SIZE) / 2) + overlap;
            y = screenRect.y - overlap;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        //TR
        x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + overlap + 1;
        y = screenRect.y - overlap;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);

        g2d.fill(rect);

        if (isDragable()) {
            //CR
            x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + overlap + 1;
            y = screenRect.y + ((screenRect.height - BORDER_RECT_SIZE) / 2) + overlap;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        //BR
        x = screenRect.x + screenRect.width - BORDER_RECT_SIZE + overlap + 1;
        y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + overlap + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            //BC
            x = screenRect.x + ((screenRect.width - BORDER_RECT_SIZE) / 2) + overlap;
            y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + overlap + 1;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }

        //BL
        x = screenRect.x - overlap;
        y = screenRect.y + screenRect.height - BORDER_RECT_SIZE + overlap + 1;
        rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
        g2d.fill(rect);

        if (isDragable()) {
            //CL
            x = screenRect.x - overlap;
            y = screenRect.y + ((screenRect.height - BORDER_RECT_SIZE) / 2) + overlap;
            rect = new Rectangle2D.Double(x, y, BORDER_RECT_SIZE, BORDER_RECT_SIZE);
            g2d.fill(rect);
        }
    }

    /**
     * Uses the current font at 20 points and centres the text in both directions. The baseline is
     * the top plus the ascent plus half of the spare height; with a height of 70, an ascent of 19
     * and a descent of 5, that is top + 19 + 23 = top + 42.
     */
    private void drawText(final Graphics2D g2d) {

        final Font font = g2d.getFont().deriveFont(20f);

        g2d.setFont(font);
        final int stringWidth = g2d.getFontMetrics().stringWidth(text);
        final int stringHeight = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent();

        final double x = screenRect.x + screenRect.width / 2.0 - stringWidth / 2.0;
        final double y = screenRect.y + (g2d.getFontMetrics().getAscent() + (screenRect.height - stringHeight) / 2.0);

        g2d.drawString(text, (float) x, (float) y);
    }

}
