/*
 * Draws a screen tile in the layout editor and edits the ScreenData it wraps. Setters write into
 * the data and then call updateData. Only a full update, run on construction or when the extender
 * id changes, re-resolves the ExtenderData from the TeraConfigDataModel in the lookup. draw uses
 * that cached ExtenderData to label the tile with the extender and console names. The tile keeps a
 * fixed aspect ratio taken from its ratio type, and Builder assembles a new ScreenData, sizing the
 * tile from the ratio when no rectangle is given.
 */
package de.welberen.draco.tera.common.view.control.editor.screen;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.Constants;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class Screen extends AbstractDrawObject<ScreenData> implements Constants {

    private static final boolean DEBUG = false;

    /**
     * Offset added in setZIndex: setZIndex(5) stores 10005, and getZIndex then returns the stored
     * 10005 rather than 5.
     */
    private static final int START_Z_INDEX = 10000;
    public static final int SIZE = 50;

    private final LookupModifiable lm;
    /**
     * Extender resolved from the data's extender id. While it is null, draw skips both text
     * labels.
     */
    private ExtenderData extenderData;

    public Screen(final LookupModifiable lm, final ScreenData screenData) {
        super(screenData);
        this.lm = lm;

        // Runs a full update so that a non-negative extender id is resolved before the first
        // paint.
        updateData(true);

        setResizeMode(ResizeMode.FIXEDRATIO);

        createPopupMenu();
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    protected void updateData(boolean fullUpdate) {
        super.updateData(fullUpdate);

        // A negative extender id skips the lookup and leaves extenderData as it was, which is null
        // on a new tile.
        if (fullUpdate && getData().getExtenderId() >= 0) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(getData().getExtenderId());
        }
    }

    protected ExtenderData getExtenderData() {
        return extenderData;
    }

    public int getExtenderId() {
        return getData().getExtenderId();
    }

    public void setExtenderId(final int extenderId) {
        getData().setExtenderId(extenderId);
        // Runs a full update because only a changed extender needs a new lookup; the title, ratio
        // and orientation setters use a partial update.
        updateData(true);
    }

    public ScreenData.TitlePosition getTitlePosition() {
        return getData().getTitlePosition();
    }

    public void setTitlePosition(final ScreenData.TitlePosition position) {
        getData().setTitlePosition(position);
        updateData(false);
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(final int zIndex) {
        getData().setZIndex(START_Z_INDEX + zIndex);
    }

    public ScreenData.Ratio getRatioType() {
        return getData().getRatio();
    }

    public void setRatioType(ScreenData.Ratio ratio) {
        getData().setRatio(ratio);
        updateData(false);
    }

    @Override
    public Orientation getOrientation() {
        return getData().getOrientation();
    }

    @Override
    public void setOrientation(final Orientation orientation) {
        getData().setOrientation(orientation);
        updateData(false);
    }

    @Override
    public void draw(final Graphics2D g2d) {
        final ScreenData data = getData();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint order matters: the background image goes first, then the labels, then the border
        // over them, and the translucent collision fill last so that it tints everything.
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

    private void paintBorder(final Graphics2D g2d) {
        final ScreenData data = getData();

        // Draws a one-pixel, square-capped line. The stroke and colour stay set on g2d afterwards.
        final Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);

        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }

    private void paintScreen(final Graphics2D g2d) {
        final ScreenData data = getData();

        g2d.drawImage(SCREEN_DEFAULT.getImage(), data.getX(), data.getY(), data.getWidth(), data.getHeight(), null);
    }

    protected void paintCollision(Graphics2D g2d) {
        final ScreenData data = getData();
        final Color oldColor = g2d.getColor();
        // Red at alpha 50 of 255, so the screen stays visible beneath it. The previous colour is
        // restored afterwards.
        final Color collisionColour = new Color(255, 0, 0, 50);

        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColor);
    }

    private void drawExtenderData(final Graphics2D g2, final Rectangle r, final ExtenderData extenderData) {
        // The title bar sits 6 px inside the tile and is 20 px high. For a 200 px wide tile, w is
        // 189. With a 16 px icon, imageInset is 2, which centres the icon vertically.
        final int x = r.x + 6;
        final int y = r.y + 6;
        final int w = (r.width - 12) + 1;
        final int imageInset = (20 - PRIVATE_IMAGE.getIconHeight()) / 2;

        Font oldFont = g2.getFont();

        g2.setColor(Color.DARK_GRAY);
        g2.fillRect(x, y, w, 20);

        g2.setColor(Color.WHITE);
        // Baseline offset is the font height minus 2, measured with the font in effect before
        // Utilities.setFont changes it.
        final int height = g2.getFontMetrics().getHeight() - 2;

        g2.drawImage(EXT_IMAGE.getImage(), x + 6, y + imageInset, null);

        // Passes the tile width minus 56 px as the space for the text. The original font is
        // restored after drawing.
        Utilities.setFont(g2, extenderData.getName(), r.width - 56);

        g2.drawString(extenderData.getName(), x + 4 + 16, y + height);

        g2.setFont(oldFont);
    }

    private void drawDeviceData(final Graphics2D g2, final Rectangle r, final String name) {
        final Font oldFont = g2.getFont();

        g2.setColor(Color.WHITE);
        // The console line starts 26 px below the tile top, directly under the 20 px title bar,
        // and is indented 4 px more than the bar.
        final int x = r.x + 6 + 4;
        final int y = r.y + 6 + 20;
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;

        // With a null name nothing is drawn, although the colour has already been set to white.
        if (name != null) {
            Utilities.setFont(g2, name, r.width - 56);

            g2.drawImage(CON_IMAGE_WHITE.getImage(), x, y + 1, null);

            g2.drawString(name, x + 16, y + fontHeight);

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

    @Override
    public boolean hasFixRatio() {
        return true;
    }

    @Override
    public double getRatio() {
        // The ratio comes only from the ratio type, so it changes through setRatioType.
        return getData().getRatio().getValue();
    }

    /**
     * Does nothing; the ratio is taken from the ratio type.
     *
     * @param ratio
     */
    @Override
    public void setRatio(double ratio) {
    }

    @Override
    public JPopupMenu createPopupMenu() {
        // Adds a separator and the screen settings entry to the inherited menu.
        JPopupMenu menu = super.createPopupMenu();

        menu.add(new JSeparator(SwingConstants.HORIZONTAL));

        menu.add(new ScreenSettingsAction(this));

        return menu;
    }

    public static final class Builder {

        private final LookupModifiable lm;

        private final int extenderId;
        /**
         * Defaults used when the caller sets nothing: R16_9 ratio, title on top and horizontal
         * orientation.
         */
        private ScreenData.Ratio ratio = ScreenData.Ratio.R16_9;
        private ScreenData.TitlePosition titlePosition = ScreenData.TitlePosition.TOP;
        private Orientation orientation = Orientation.HORIZONTAL;

        private Rectangle rect = null;

        public Builder(final LookupModifiable lm, final int extenderId) {
            this.lm = lm;
            this.extenderId = extenderId;
        }

        public Builder rect(final Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public Builder ratio(final ScreenData.Ratio ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder titlePosition(final ScreenData.TitlePosition titlePosition) {
            this.titlePosition = titlePosition;
            return this;
        }

        public Builder orientation(final Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Screen build() {
            final ScreenData screenData = new ScreenData();
            screenData.setExtenderId(extenderId);
            screenData.setRatio(ratio);
            screenData.setTitlePosition(titlePosition);
            screenData.setOrientation(orientation);
            if (rect != null) {
                screenData.setRect(rect.x, rect.y, rect.width, rect.height);
            }

            final Screen screen = new Screen(lm, screenData);
            // Without a rectangle, the size comes from the default width and the ratio value.
            // Width 160 with ratio value 1.6 gives height 100, and VERTICAL swaps them to 100 by
            // 160. x and y are set to -1.
            if (rect == null) {
                int width = screen.getWidth();
                int height = (int) (screen.getWidth() / ratio.getValue());
                if (orientation == Orientation.VERTICAL) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                screen.setX(-1);
                screen.setY(-1);
                screen.setWidth(width);
                screen.setHeight(height);
            }
            // Flags the built screen with status new.
            screen.setStatusNew(true);

            return screen;
        }

    }
}
