/*
 * Represents one screen of a web layout as a draggable, fixed-ratio draw object in the layout
 * editor. Geometry and attributes live in a ScreenUIData. A listener on it copies each changed X,
 * Y, width, height, ratio or orientation into the underlying ScreenData on the Tera request
 * processor. A full updateData resolves the assigned console so draw can print its name over the
 * screen image. The Builder creates screens from ScreenData, gives unplaced ones a size from their
 * ratio and orientation, and flags them as new.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.feature.BackgroundColorFeature;
import de.welberen.draco.common.feature.LookupModifiableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class Screen extends AbstractDrawObject<ScreenUIData> implements Constants, BackgroundColorFeature, LookupModifiableFeature {

    private static final boolean DEBUG = false;

    /**
     * Offset added by setZIndex, so stored z indexes start at 10000.
     */
    private static final int START_Z_INDEX = 10000;

    /**
     * Minimum width and height in pixels for resizing.
     */
    public final static int          SIZE                = 50;

    private final LookupModifiable   lm;

    /**
     * Console found through the data's device id, filled by a full updateData; it stays null for a
     * negative id or when no config model is in the lookup.
     */
    private ConsoleData              consoleData;

    public Screen(final LookupModifiable lm, final ScreenUIData screenUIData) {
        super(screenUIData);
        this.lm = lm;

        // A full update at construction resolves the console before the first draw.
        updateData(true);
        setResizeMode(ResizeMode.FIXEDRATIO);
        createPopupMenu();
        screenUIData.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Writes to ScreenData run on the Tera request processor, not the calling thread;
                // each branch switches to the local UI changes threshold, sets one value and
                // restores the previous threshold.
                TeraRequestProcessor.getDefault(lm).post(() -> {
                    if (evt.getPropertyName().equals("ScreenUIData.X")) {
                        final ScreenData screenData = screenUIData.getData();
                        final Threshold oldThreshold = screenData.getThreshold();
                        screenData.setThreshold(ScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                        screenData.setX(Integer.class.cast(evt.getNewValue()));
                        screenData.setThreshold(oldThreshold);
                    } else if (evt.getPropertyName().equals("ScreenUIData.Y")) {
                        final ScreenData screenData = screenUIData.getData();
                        final Threshold oldThreshold = screenData.getThreshold();
                        screenData.setThreshold(ScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                        screenData.setY(Integer.class.cast(evt.getNewValue()));
                        screenData.setThreshold(oldThreshold);
                    } else if (evt.getPropertyName().equals("ScreenUIData.Width")) {
                        final ScreenData screenData = screenUIData.getData();
                        final Threshold oldThreshold = screenData.getThreshold();
                        screenData.setThreshold(ScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                        screenData.setWidth(Integer.class.cast(evt.getNewValue()));
                        screenData.setThreshold(oldThreshold);
                    } else if (evt.getPropertyName().equals("ScreenUIData.Height")) {
                        final ScreenData screenData = screenUIData.getData();
                        final Threshold oldThreshold = screenData.getThreshold();
                        screenData.setThreshold(ScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                        screenData.setHeight(Integer.class.cast(evt.getNewValue()));
                        screenData.setThreshold(oldThreshold);
                    } else if (evt.getPropertyName().equals("ScreenUIData.Ratio")) {
                        final ScreenData screenData = screenUIData.getData();
                        final Threshold oldThreshold = screenData.getThreshold();
                        screenData.setThreshold(ScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Ratio and orientation values are cast to the data model's own Constants
                        // types, so the event's new value must be of those types.
                        screenData.setRatio(de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Ratio.class.cast(evt.getNewValue()));
                        screenData.setThreshold(oldThreshold);
                    } else if (evt.getPropertyName().equals("ScreenUIData.Orientation")) {
                        final ScreenData screenData = screenUIData.getData();
                        final Threshold oldThreshold = screenData.getThreshold();
                        screenData.setThreshold(ScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                        screenData.setOrientation(de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation.class.cast(evt.getNewValue()));
                        screenData.setThreshold(oldThreshold);
                    }
                });
            }
        });
    }

    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    protected void updateData(final boolean fullUpdate) {

        super.updateData(fullUpdate);

        // Partial updates, used by setRatioType and setOrientation, skip the console lookup.
        if (fullUpdate) {
            if (getData().getDeviceId() >= 0) {
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (model != null) {
                    consoleData = model.getConfigData().getConfigDataManager().getConsoleData4ID(getData().getDeviceId());
                }
            }
        }
    }

    public int getDeviceId() {
        return getData().getDeviceId();
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(final int zIndex) {
        // The stored value is offset: setZIndex(5) stores 10005, and getZIndex then returns 10005,
        // not 5.
        getData().setZIndex(START_Z_INDEX + zIndex);
    }
    
    public de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Ratio getRatioType() {
        return getData().getRatio();
    }
    
    public void setRatioType(final de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Ratio ratio) {
        getData().setRatio(ratio);
        updateData(false);
    }

    @Override
    public Orientation getOrientation() {
        // Only HORIZONTAL in the data maps to HORIZONTAL; any other value, null included, is shown
        // as VERTICAL.
        return getData().getOrientation() == de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation.HORIZONTAL ? de.welberen.draco.components.designer.Orientation.HORIZONTAL
                : de.welberen.draco.components.designer.Orientation.VERTICAL;
    }

    @Override
    public void setOrientation(final Orientation orientation) {
        // Converts the designer orientation back to the data model's enum, again treating anything
        // but HORIZONTAL as VERTICAL, then refreshes without a console lookup.
        getData().setOrientation(
                orientation == de.welberen.draco.components.designer.Orientation.HORIZONTAL ? de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation.HORIZONTAL
                        : de.welberen.draco.tera.datamodel.datacontainer.web.control.Constants.Orientation.VERTICAL);
        updateData(false);
    }

    @Override
    public void draw(final Graphics2D g2d) {
        final ScreenUIData data = getData();

        // Antialiasing is set before painting; the order is image, console name, border, then the
        // collision overlay and debug text on top.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // paint
        paintScreen(g2d);

        if (consoleData != null) {
            drawDeviceData(g2d, data.getRect(), consoleData.getName());
        }

        paintBorder(g2d);

        if (hasCollision()) {
            paintCollision(g2d);
        }
        if (DEBUG) {
            final Font oldFont = g2d.getFont();
            g2d.setFont(g2d.getFont().deriveFont(11.0f));
            g2d.setColor(Color.red);

            final String s1 = String.format("x: %4d, y: %d, w: %d, h: %d", data.getX(), data.getY(), data.getWidth(), data.getHeight());
            // The debug ratio is width divided by height as a double, e.g. 160 by 100 prints
            // 1.600000.
            final String s2 = String.format("z: %d ratio: %f", data.getZIndex(), (data.getWidth() / (data.getHeight() * 1.0)));

            g2d.drawString(s1, data.getX() + 10, data.getY() + 30);
            g2d.drawString(s2, data.getX() + 10, data.getY() + 45);
            g2d.setFont(oldFont);
        }
    }

    private void paintBorder(final Graphics2D g2d) {
        final ScreenUIData data = getData();

        final Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }

    private void paintScreen(final Graphics2D g2d) {
        final ScreenUIData data = getData();

        g2d.drawImage(SCREEN_DEFAULT.getImage(), data.getX(), data.getY(), data.getWidth(), data.getHeight(), null);
    }

    protected void paintCollision(final Graphics2D g2d) {
        final ScreenUIData data = getData();

        final Color oldColor = g2d.getColor();
        // Red with alpha 50 of 255 lets the screen show through the collision fill; the previous
        // color is restored afterwards.
        final Color collisionColour = new Color(255, 0, 0, 50);
        {
            g2d.setColor(collisionColour);
            g2d.fill(data.getRect());
            g2d.setColor(oldColor);
        }
    }

    private void drawDeviceData(final Graphics2D g2, final Rectangle r, final String name) {
        final java.awt.Font oldFont = g2.getFont();
        g2.setColor(Color.WHITE);

        final int shiftName = 6;
        final int textYPosition = 6;

        // The name sits 6 pixels right of the left edge, with its baseline 6 pixels plus the font
        // height minus 5 below the top, e.g. a 16-pixel font puts it 17 pixels down; a null name
        // draws nothing.
        final int x = r.x + shiftName;
        final int y = r.y + textYPosition;
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;

        if (name != null) {
            g2.drawString(name, x, y + fontHeight);
            g2.setFont(oldFont);
        }
    }

    @Override
    public int getMinWidth() {
        return SIZE;
    }

    @Override
    public int getMinHeight() {
        return SIZE;
    }

    /**
     * Resizing always keeps the aspect ratio, taken from the data's ratio type value; setRatio
     * ignores its argument, so the ratio changes only through setRatioType.
     */
    @Override
    public boolean hasFixRatio() {
        return true;
    }

    @Override
    public double getRatio() {
        return getData().getRatio().getValue();
    }

    @Override
    public void setRatio(double ratio) {
    }
    
    @Override
    public JPopupMenu createPopupMenu() {
        // Extends the base popup menu with a trailing separator; the constructor calls it once.
        final JPopupMenu menu = super.createPopupMenu();
        menu.add(new JSeparator(JSeparator.HORIZONTAL));
        return menu;
    }

    @Override
    public Color getBackground() {
        // Screens have no background color: the getter returns null and the setter does nothing.
        return null;
    }

    @Override
    public void setBackground(final Color color) {
    }
    
    public static final class Builder {
        private final LookupModifiable lm;
        private final ScreenData screenData;

        public Builder(final LookupModifiable lm, final ScreenData screenData) {
            this.lm = lm;
            this.screenData = screenData;
        }

        public Screen build() {
            final ScreenUIData screenUIData = new ScreenUIData(screenData);
            final Screen screen = new Screen(lm, screenUIData);
            // X and Y both -1 mark a screen with no position yet; it is sized from its current
            // width and ratio, and -1 is kept as its position.
            if (screenData.getX() == -1 && screenData.getY() == -1) {
                int width = screen.getWidth();
                // Height is width divided by the ratio value, e.g. width 160 with a ratio value of
                // 1.6 gives 100; the cast truncates fractions.
                int height = (int) (screen.getWidth() / screen.getRatioType().getValue());

                // Vertical screens swap the two, so the example becomes 100 wide and 160 high.
                if (screen.getOrientation() == Orientation.VERTICAL) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                screen.setX(-1);
                screen.setY(-1);
                screen.setWidth(width);
                screen.setHeight(height);
            }
            // Every built screen is flagged new, whether or not it already had a position.
            screen.setStatusNew(true);
            return screen;
        }
    }
}
