/*
 * Represents one monitor rectangle on the designer canvas as a DrawObject. It keeps its geometry,
 * device id, ratio, orientation and title position in a ScreenData, and reads the matching
 * ExtenderData from the TeraConfigDataModel found in the lookup. The setters for position, size,
 * ratio, orientation, title position and device write through to ScreenData and then call
 * updateData, which rebuilds the hit areas used by getPosition. draw paints the screen image, the
 * extender and console labels, the border and, when flagged, a collision tint, while drawSelection
 * adds corner handles. ScreenBuilder assembles a ScreenData with defaults and derives a size from
 * the aspect ratio when no rectangle is given.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.customview.ScreenConstants;
import de.welberen.draco.tera.common.customview.Utilities;
import de.welberen.draco.tera.common.customview.data.ScreenData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPopupMenu;

public class Screen implements DrawObject, ScreenConstants {

    /**
     * Offset added by setDrawIndex, so an index of 3 is stored and reported as 10003.
     */
    private static final int START_DRAW_INDEX = 10000;
    private final static boolean DEBUG = false;
    /**
     * Side length in pixels of the black corner handles painted by drawSelection; unrelated to the
     * 10-pixel hit areas built by updatePositions.
     */
    private final static int SELECTION_RECT_SIZE = 7;
    /**
     * Fixed minimum width and height returned by getMinWidth and getMinHeight; the matching
     * setters throw instead of changing it.
     */
    public final static int SIZE = 50;
    private int drawIndex = 0;
    private final LookupModifiable lm;
    private final ScreenData data;
    /**
     * Hit areas keyed by the code getPosition returns: 8, 2, 4 and 6 for the 10-pixel corner
     * squares marked NW, NE, SE and SW, and 0 for the interior between them. Rebuilt in place on
     * every updateData call, so it follows the current ScreenData geometry.
     */
    private final Map<Integer, Rectangle> resizePositionsMap;
    private boolean selected;
    private boolean collision;
    /**
     * Device record resolved from the screen's con id; when it is null, draw skips both text
     * labels.
     */
    private ExtenderData extenderData;
    /**
     * Created once in the constructor and returned by every getPopupMenu call.
     */
    private final JPopupMenu popupMenu;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public Screen(final LookupModifiable lm, final ScreenData screenData) {
        this.lm = lm;
        this.data = screenData;
        resizePositionsMap = new HashMap<>();
        // Must run before the menu is built, and the lookup must hold a TeraConfigDataModel,
        // because the full update fetches it to resolve the extender.
        updateData(true);
        popupMenu = createScreenPopupMenu();
    }

    /**
     * Called from the constructor, so an override runs before any field initialisers of a subclass
     * have executed.
     */
    protected JPopupMenu createScreenPopupMenu() {
        return new ScreenPopupMenu(this);
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * Hit areas are recomputed on every call; the extender is re-read only on a full update, which
     * the constructor and setDeviceId request while the geometry and display setters pass false.
     */
    protected void updateData(boolean fullUpdate) {
        updatePositions();
        if (fullUpdate) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(data.getConId());
        }
    }

    protected ExtenderData getExtenderData() {
        return extenderData;
    }

    public ScreenData getScreenData() {
        return data;
    }

    @Override
    public void setX(int x) {
        data.setX(x);
        updateData(false);
    }

    @Override
    public int getX() {
        return data.getX();
    }

    @Override
    public void setY(int y) {
        data.setY(y);
        updateData(false);
    }

    @Override
    public int getY() {
        return data.getY();
    }

    @Override
    public void setWidth(int width) {
        data.setWidth(width);
        updateData(false);
    }

    @Override
    public int getWidth() {
        return data.getWidth();
    }

    @Override
    public void setHeight(int height) {
        data.setHeight(height);
        updateData(false);
    }

    @Override
    public int getHeight() {
        return data.getHeight();
    }

    @Override
    public Rectangle getRect() {
        return data.getRect();
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        int newWidth = width;
        int newHeight = height;
        data.setRect(x, y, width, height);
        updateData(false);
        data.setRect(x, y, newWidth, newHeight);
        updateData(false);
    }

    public int getDeviceId() {
        return data.getConId();
    }

    /**
     * A new id needs a full update so the drawn extender and console names follow the newly chosen
     * device.
     */
    public void setDeviceId(final int conId) {
        data.setConId(conId);
        updateData(true);
    }

    public ScreenData.TitlePosition getTitlePosition() {
        return data.getTitlePosition();
    }

    public void setTitlePosition(final ScreenData.TitlePosition position) {
        data.setTitlePosition(position);
        updateData(false);
    }

    public ScreenData.Ratio getRatio() {
        return data.getRatio();
    }

    public void setRatio(final ScreenData.Ratio ratio) {
        data.setRatio(ratio);
        updateData(false);
    }

    @Override
    public Orientation getOrientation() {
        return data.getOrientation();
    }

    @Override
    public void setOrientation(final Orientation orientation) {
        data.setOrientation(orientation);
        updateData(false);
    }

    @Override
    public int getDrawIndex() {
        return drawIndex;
    }

    @Override
    public void setDrawIndex(final int drawIndex) {
        this.drawIndex = START_DRAW_INDEX + drawIndex;
    }

    /**
     * Each corner square is anchored inside the screen: with x=100 and width=200, the NE square
     * starts at 100+200-10=290 and ends at the right edge. The interior area starts 10 pixels in
     * on both axes and is 20 pixels narrower and shorter than the screen.
     */
    private void updatePositions() {
        int size = 10;

        // NW
        Rectangle changeRect = new Rectangle();
        changeRect.x = data.getX();
        changeRect.y = data.getY();
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(8, changeRect);

        // NE
        changeRect = new Rectangle();
        changeRect.x = data.getX() + data.getWidth() - size;
        changeRect.y = data.getY();
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(2, changeRect);

        // SE
        changeRect = new Rectangle();
        changeRect.x = data.getX() + data.getWidth() - size;
        changeRect.y = data.getY() + data.getHeight() - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(4, changeRect);

        // SW
        changeRect = new Rectangle();
        changeRect.x = data.getX();
        changeRect.y = data.getY() + data.getHeight() - size;
        changeRect.height = size;
        changeRect.width = size;
        resizePositionsMap.put(6, changeRect);

        // Rectangle
        changeRect = new Rectangle();
        // For a screen narrower or shorter than 20 pixels this area gets a negative width or
        // height, and java.awt.Rectangle.contains then returns false, so only the corners can
        // match.
        changeRect.x = data.getX() + size;
        changeRect.y = data.getY() + size;
        changeRect.height = data.getHeight() - size * 2;
        changeRect.width = data.getWidth() - size * 2;
        resizePositionsMap.put(0, changeRect);
    }

    /**
     * Tests against the full screen rectangle, corner areas included, rather than the hit-area
     * map.
     */
    @Override
    public boolean contains(int x, int y) {
        return data.getRect().getBounds2D().contains(x, y);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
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
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Returns the key of the first hit area containing the point, or -1 when it lies in none.
     * Corners and interior are disjoint once width and height are at least 20, so the HashMap's
     * iteration order only matters for smaller screens.
     */
    @Override
    public int getPosition(final int x, final int y) {
        for (final Map.Entry<Integer, Rectangle> entry : resizePositionsMap.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Paint order matters: the image first, then the labels over it, then the border, and the
     * translucent collision fill last so it tints everything beneath.
     */
    @Override
    public void draw(final Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintScreen(g2d);
        if (extenderData != null) {
            drawExtenderData(g2d, data.getRect(), extenderData);
            if (extenderData.getConsoleData() != null) {
                drawDeviceData(g2d, data.getRect(), extenderData.getConsoleData().getName());
            }
        }
        paintBorder(g2d);
        if (hasCollision()) {
            paintCollision(g2d);
        }
    }

    private void paintBorder(Graphics2D g2d) {
        Stroke stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }

    private void paintScreen(Graphics2D g2d) {
        g2d.drawImage(SCREEN_DEFAULT.getImage(), data.getX(), data.getY(), data.getWidth(), data.getHeight(), null);
    }

    protected void paintCollision(Graphics2D g2d) {
        Color oldColor = g2d.getColor();
        // Alpha 50 of 255 keeps the screen content visible under the red tint; the previous colour
        // is restored afterwards so later painting is unaffected.
        Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColor);
    }

    /**
     * Each 7-pixel handle is shifted one pixel outward so it covers the border line and one pixel
     * beyond. With x=100 and width=200, drawRect puts the right border at column 300 and the NE
     * handle spans columns 295 to 301.
     */
    @Override
    public void drawSelection(final Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;
        double overlap = 1.0;

        g2d.setColor(Color.BLACK);

        // NW Rectangle
        double x = data.getX() - overlap;
        double y = data.getY() - overlap;
        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
        g2d.fill(rect);

        // NE Rectangle
        x = data.getX() + data.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
        y = data.getY() - overlap;
        rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
        g2d.fill(rect);

        // SE Rectangle
        x = data.getX() + data.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
        y = data.getY() + data.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
        rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
        g2d.fill(rect);

        // SW Rectangle
        x = data.getX() - overlap;
        y = data.getY() + data.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
        rect = new Rectangle2D.Double(x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE);
        g2d.fill(rect);
    }

    /**
     * Draws a dark 20-pixel bar from 6 pixels inside the left and top edges to 5 pixels inside the
     * right edge, then a white icon and the extender name on it.
     */
    private void drawExtenderData(final Graphics2D g2, final Rectangle r, final ExtenderData extenderData) {
        int x = r.x + 6;
        int y = r.y + 6;
        int w = r.width - 12 + 1;
        // Vertical offset that centres an icon of PRIVATE_IMAGE's height within the 20-pixel bar;
        // a 16-pixel icon gives (20 - 16) / 2 = 2.
        final int imageInset = (20 - PRIVATE_IMAGE.getIconHeight()) / 2;
        final Font oldFont = g2.getFont();
        g2.setColor(Color.DARK_GRAY);
        g2.fillRect(x, y, w, 20);
        g2.setColor(Color.WHITE);
        // Measured before Utilities.setFont runs, so the baseline comes from the font active on
        // entry, not the one chosen for the name.
        final int height = g2.getFontMetrics().getHeight() - 2;
        g2.drawImage(EXT_IMAGE.getImage(), x + 6, y + imageInset, null);
        // Given the name and a width of r.width - 56; the name itself starts 20 pixels right of
        // the bar start, past the icon drawn at offset 6.
        Utilities.setFont(g2, extenderData.getName(), r.width - 28 * 2);
        g2.drawString(extenderData.getName(), x + 4 + 16, y + height);
        // Only the font is restored; the colour stays white.
        g2.setFont(oldFont);
    }

    /**
     * Draws the console name on a second line directly below the extender bar (y offset 6 + 20)
     * with the white console icon, 4 pixels further right than the bar; nothing is drawn when the
     * name is null.
     */
    private void drawDeviceData(final Graphics2D g2, final Rectangle r, final String name) {
        final Font oldFont = g2.getFont();
        g2.setColor(Color.WHITE);
        int x = r.x + 6 + 4;
        int y = r.y + 6 + 20;
        // As in the extender label, the line height comes from the font active before
        // Utilities.setFont, reduced by 5 to place the baseline.
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;
        if (name != null) {
            Utilities.setFont(g2, name, r.width - 28 * 2);
            g2.drawImage(CON_IMAGE_WHITE.getImage(), x, y + 1, null);
            g2.drawString(name, x + 16, y + fontHeight);
            g2.setFont(oldFont);
        }
    }

    @Override
    public void setMinWidth(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getMinWidth() {
        return SIZE;
    }

    @Override
    public void setMinHeight(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getMinHeight() {
        return SIZE;
    }

    /**
     * The screen always keeps its aspect ratio; getXRatio and getYRatio supply its two parts from
     * the current Ratio.
     */
    @Override
    public boolean hasFixRatio() {
        return true;
    }

    @Override
    public void setHasFixRatio(boolean bln) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getXRatio() {
        return data.getRatio().getXRatio();
    }

    @Override
    public int getYRatio() {
        return data.getRatio().getYRatio();
    }

    /**
     * Collects optional settings for a new Screen; anything not set keeps the defaults R16_9, TOP
     * and HORIZONTAL.
     */
    public static final class ScreenBuilder {

        private final LookupModifiable lm;
        private final int deviceId;
        private ScreenData.Ratio ratio = ScreenData.Ratio.R16_9;
        private ScreenData.TitlePosition titlePosition = ScreenData.TitlePosition.TOP;
        private Orientation orientation = Orientation.HORIZONTAL;
        private Rectangle rect = null;

        public ScreenBuilder(final LookupModifiable lm, final int deviceId) {
            this.lm = lm;
            this.deviceId = deviceId;
        }

        public ScreenBuilder rect(Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public ScreenBuilder ratio(ScreenData.Ratio ratio) {
            this.ratio = ratio;
            return this;
        }

        public ScreenBuilder titlePosition(ScreenData.TitlePosition titlePosition) {
            this.titlePosition = titlePosition;
            return this;
        }

        public ScreenBuilder orientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Device id, ratio, title position and orientation are written before the Screen exists,
         * so its constructor's full update already sees the device id.
         */
        public Screen build() {
            ScreenData screenData = new ScreenData();
            screenData.setConId(deviceId);
            screenData.setRatio(ratio);
            screenData.setTitlePosition(titlePosition);
            screenData.setOrientation(orientation);
            // optionale Maße
            if (rect != null) {
                screenData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            Screen s = new Screen(lm, screenData);
            // Maße erst nach dem Erzeugen setzen wenn nicht schon initial mitgegeben
            // Hierbei wird aus der Ratio automatisch w|h ermittelt
            if (rect == null) {
                // Without a rectangle the width is whatever the fresh ScreenData carries, and the
                // height follows from the ratio with truncation: width 160 and a ratio value of
                // 1.6 give height 100, swapped to 100 by 160 when vertical.
                int width = s.getWidth();
                int height = (int) (s.getWidth() / ratio.getValue());
                // Dreh die Maße bei vertikaler Orientierung
                if (orientation == Orientation.VERTICAL) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                // Each setter rebuilds the hit areas, so the last call leaves them matching the
                // final position and size.
                s.setX(10);
                s.setY(10);
                s.setWidth(width);
                s.setHeight(height);
            }
            return s;
        }
    }

}
