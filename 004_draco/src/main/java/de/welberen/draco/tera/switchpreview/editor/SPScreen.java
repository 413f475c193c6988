/*
 * A Screen draw object for the switch preview. It reserves a 20-pixel title bar on one side and
 * shows the default screen image, framed by a 2-pixel black border, in the remaining area.
 * updateData derives the image rectangle from the title position and caches it in four fields
 * before delegating to the base class, and the paint methods read those fields, so drawing
 * reflects the last updateData. The title names the attached console or CPU together with its
 * extender. ScreenBuilder assembles a new screen's data, and when no rectangle is given it sizes
 * the screen from the image height and aspect ratio.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.screen.Screen;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPopupMenu;

public class SPScreen extends Screen {

    private final static boolean DEBUG = false;

    /**
     * Dark fill for the title bar; the title text is drawn in white on it.
     */
    private final static Color TITLE_BACKGROUND = new Color(45, 45, 45);

    /**
     * Offset of the screen image from the data's x/y and its size, written only by the calculate
     * methods.
     */
    private int imageWidth;
    private int imageHeight;
    private int imageX;
    private int imageY;

    public SPScreen(LookupModifiable lm, ScreenData screenData) {
        super(lm, screenData);
    }

    @Override
    public JPopupMenu createPopupMenu() {
        return new ScreenPopupMenu(this);
    }

    /**
     * Chooses the image area from the title position, with any other constant using the top
     * layout, before the base class processes the data.
     */
    @Override
    protected void updateData(boolean fullUpdate) {
        switch (getData().getTitlePosition()) {
            case TOP:
                calculateTopSize();
                break;
            case BOTTOM:
                calculateBottomSize();
                break;
            case RIGHT:
                calculateRightSize();
                break;
            case LEFT:
                calculateLeftSize();
                break;
            default:
                calculateTopSize();
        }
        super.updateData(fullUpdate);
    }

    /**
     * Each side loses 2 pixels of frame, and the top loses 20 more for the bar. Example: 200x150
     * gives the image at (2,22), 196x126.
     */
    private void calculateTopSize() {
        imageX = 2;
        imageY = 22;
        imageWidth = getData().getWidth() - 4;
        imageHeight = getData().getHeight() - 4 - 20;
    }

    /**
     * The bar on the right takes width. Example: 200x150 gives (2,2), 176x146.
     */
    private void calculateRightSize() {
        imageX = 2;
        imageY = 2;
        imageWidth = getData().getWidth() - 4 - 20;
        imageHeight = getData().getHeight() - 4;
    }

    /**
     * Like the right layout, but the image is shifted 22 pixels right to clear the bar and frame.
     */
    private void calculateLeftSize() {
        imageX = 22;
        imageY = 2;
        imageWidth = getData().getWidth() - 4 - 20;
        imageHeight = getData().getHeight() - 4;
    }

    /**
     * The bar below takes height, so the image starts at (2,2). Example: 200x150 gives 196x126.
     */
    private void calculateBottomSize() {
        imageX = 2;
        imageY = 2;
        imageWidth = getData().getWidth() - 4;
        imageHeight = getData().getHeight() - 4 - 20;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageX() {
        return imageX;
    }

    public int getImageY() {
        return imageY;
    }

    /**
     * Stores the rectangle in the data and recomputes the cached image area through updateData;
     * both passes use the given arguments.
     */
    @Override
    public void setRect(int x, int y, int width, int height) {
        // preserve original values
        final int newWidth = width;
        final int newHeight = height;
        // change data model to calculate image size (width, height)
        getData().setRect(x, y, width, height);
        updateData(false);
        // restore original values
        getData().setRect(x, y, newWidth, newHeight);
        updateData(false);
    }

    /**
     * The white fill comes first so the title, image, frame and collision marker paint over it.
     * Antialiasing is switched on in the caller's Graphics and left on.
     */
    @Override
    public void draw(Graphics2D g2d) {
        g2d.setColor(Color.WHITE);
        g2d.fill(getData().getRect());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintTitle(g2d);
        paintScreen(g2d);
        paintBorder(g2d);
        if (hasCollision()) {
            paintCollision(g2d);
        }
    }
    
    /**
     * Default text is the bundle's undefined label. A console extender gives "console (extender)"
     * and a CPU extender gives "cpu (extender)", for example "Desk1 (EXT-3)". With no extender and
     * an extender id of -1, the scanner label is used.
     */
    private void paintTitle(Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        String name = Bundle.SPScreen_console_undefinied();
        ExtenderData extenderData = getExtenderData();
        if (extenderData != null) {
            if (extenderData.isConType()) {
                ConsoleData consoleData = getExtenderData().getConsoleData();
                if (consoleData != null) {
                    name = consoleData.getName();
                }
                // If the console is missing, the default label is still combined with the extender
                // name.
                name = String.format("%s (%s)", name, getExtenderData().getName());
            } else if (extenderData.isCpuType()) {
                CpuData cpuData = getExtenderData().getCpuData();
                if (cpuData != null) {
                    name = cpuData.getName();
                }
                name = String.format("%s (%s)", name, getExtenderData().getName());
            }
        } else if (getData() != null && getData().getExtenderId() == -1 ){
            name = Bundle.SPScreen_console_scanner();
        }

        Color oldColor = g2d.getColor();
        switch (getData().getTitlePosition()) {
            case TOP: {
                g2d.setColor(TITLE_BACKGROUND);
                // The bar spans the full width at the top; the text baseline sits 15 pixels down
                // inside the 20-pixel bar, 4 pixels in.
                Rectangle2D.Double titleRect = new Rectangle2D.Double(getData().getX(), getData().getY(), getWidth(), 20);
                g2d.fill(titleRect);
                g2d.setColor(Color.WHITE);
                g2d.drawString(name, getData().getX() + 4, getData().getY() + 15);
                break;
            }
            case BOTTOM: {
                g2d.setColor(TITLE_BACKGROUND);
                // The same bar drawn in the last 20 pixels of the height.
                Rectangle2D.Double titleRect = new Rectangle2D.Double(getData().getX(), getData().getY() + getHeight() - 20, getWidth(), 20);
                g2d.fill(titleRect);
                g2d.setColor(Color.WHITE);
                g2d.drawString(name, getData().getX() + 4, getData().getY() + getHeight() - 20 + 15);
                break;
            }
            case RIGHT: {
                // Vertical titles are painted into a 20-pixel-wide off-screen strip, rotated
                // there, and then copied onto the screen.
                BufferedImage offImage = new BufferedImage(20, getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = offImage.createGraphics();
                g2.setColor(TITLE_BACKGROUND);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                Rectangle2D.Double titleRect = new Rectangle2D.Double(0, 0, 20, getHeight());
                g2.fill(titleRect);
                // One quadrant turns the text clockwise, mapping (x, y) to (-y, x). The baseline
                // start (4, -5) lands 5 pixels from the strip's left edge and 4 down, and the text
                // reads top to bottom.
                AffineTransform at = AffineTransform.getQuadrantRotateInstance(1);
                g2.setTransform(at);
                g2.setColor(Color.WHITE);
                g2.drawString(name, 4, -5);
                // The strip is placed at the right edge of the screen rectangle.
                g2d.drawImage(offImage, getData().getX() + getWidth() - 20, getData().getY(), null);
                g2.dispose();
                break;
            }
            case LEFT: {
                BufferedImage offImage = new BufferedImage(20, getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = offImage.createGraphics();
                g2.setColor(TITLE_BACKGROUND);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                Rectangle2D.Double titleRect = new Rectangle2D.Double(0, 0, 20, getHeight());
                g2.fill(titleRect);
                // Three quadrants map (x, y) to (y, -x). The start point (-height+4, 15) lands at
                // x 15, 4 pixels above the bottom, and the text reads bottom to top.
                AffineTransform at = AffineTransform.getQuadrantRotateInstance(3);
                g2.setTransform(at);
                g2.setColor(Color.WHITE);
                g2.drawString(name, -getHeight() + 4, 15);
                g2d.drawImage(offImage, getData().getX(), getData().getY(), null);
                g2.dispose();
                break;
            }
        }
        // Restores the caller's colour after the title colours.
        g2d.setColor(oldColor);
    }
    
    private void paintBorder(Graphics2D g2d) {
        Color oldColor = g2d.getColor();
        g2d.setColor(Color.BLACK);
        int size = 4;
        // The outer rectangle is the image grown by 2 on each side. With even-odd winding, filling
        // outer plus inner paints only the 2-pixel ring between them.
        Shape outer = new Rectangle2D.Double(getData().getX() + imageX - 2, getData().getY() + imageY - 2, imageWidth  + 4, imageHeight + 4);
        Shape inner = new Rectangle2D.Double(getData().getX() + imageX, getData().getY() + imageY, imageWidth, imageHeight);
        Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        path.append(outer, false);
        path.append(inner, false);
        g2d.fill(path);
        g2d.setColor(oldColor);
    }
    
    private void paintScreen(Graphics2D g2d) {
        // The base class's default screen image is scaled into the cached image rectangle.
        g2d.drawImage(SCREEN_DEFAULT.getImage(), getData().getX() + imageX, getData().getY() + imageY, imageWidth, imageHeight, null);
    }

    public static final class ScreenBuilder {

        private final LookupModifiable lm;
        private final int deviceId;
        private ScreenData.Ratio ratio = ScreenData.Ratio.R16_9;
        private ScreenData.TitlePosition titlePosition = ScreenData.TitlePosition.TOP;
        private Orientation orientation = Orientation.HORIZONTAL;
        /**
         * Null means build derives the size instead of using a fixed rectangle.
         */
        private Rectangle rect = null;

        public ScreenBuilder(LookupModifiable lm, int deviceId) {
            this.lm = lm;
            this.deviceId = deviceId;
        }

        public ScreenBuilder rect(Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public ScreenBuilder ratio(final ScreenData.Ratio ratio) {
            this.ratio = ratio;
            return this;
        }

        public ScreenBuilder titlePosition(final ScreenData.TitlePosition titlePosition) {
            this.titlePosition = titlePosition;
            return this;
        }

        public ScreenBuilder orientation(final Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Always yields a screen marked as new, bound to the given device id. The ratio, title
         * position and orientation default to 16:9, top and horizontal unless changed.
         */
        public SPScreen build() {
            final ScreenData screenData = new ScreenData();
            screenData.setExtenderId(deviceId);
            screenData.setRatio(ratio);
            screenData.setTitlePosition(titlePosition);
            screenData.setOrientation(orientation);
            if (rect != null) {
                screenData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            final SPScreen screen = new SPScreen(lm, screenData);
            // Sizes from the computed image height. Example with image height 100 and a ratio
            // value of 1.5: horizontal width is 154, plus 20 for a left or right title. Vertical
            // width is 102 and height is 154, plus 20 height for a top or bottom title.
            if (rect == null) {
                int height = 0;
                int width;
                if (orientation == Orientation.HORIZONTAL) {
                    width = (int) (screen.getImageHeight() * ratio.getValue() + 4d);
                } else {
                    width = (screen.getImageHeight()) + 2;
                    height = (int) (screen.getImageHeight() * ratio.getValue() + 4d);
                }
                switch (titlePosition) {
                    case TOP:
                    case BOTTOM:
                        height += 20;
                        break;
                    case RIGHT:
                    case LEFT:
                        width += 20;
                }
                // New auto-sized screens are placed at (10,10).
                screen.setX(10);
                screen.setY(10);
                // Horizontal screens only get a new width; their height stays as in the data.
                if (orientation == Orientation.HORIZONTAL) {
                    screen.setWidth(width);
                } else {
                    screen.setWidth(width);
                    screen.setHeight(height);
                }
            }
            screen.setStatusNew(true);
            return screen;
        }

    }

}
