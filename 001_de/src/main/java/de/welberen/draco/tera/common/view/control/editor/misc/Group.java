/*
 * Draw object for a titled rectangular group on the designer canvas, backed by a GroupData record
 * holding its bounds, colours, title, text attributes, highlight flag and z-index. In editor mode
 * it offers a popup menu with the font, colour, title-highlight and layer-order actions, and
 * paints a red overlay when a collision is reported; outside editor mode it has no menu. The draw
 * method fills the body, outlines it, paints an opaque title strip sized from the current font and
 * records that strip in titleRect. The nested Builder creates new editor-mode groups from optional
 * values.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.editor.action.LayerOrderAction;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class Group extends AbstractDrawObject<GroupData> implements ZIndexSortable {

    private static final boolean DEBUG = false;
    /**
     * Offset added to every z-index given to setZIndex; at zero the stored value equals the one
     * passed in.
     */
    private static final int START_Z_INDEX = 0;

    /**
     * Horizontal gap in pixels between the group's left edge and the title text.
     */
    private static final int TEXT_INSET_X = 4;
    /**
     * WIDTH and HEIGHT are the minimum size handed to the base class by the constructor.
     */
    public static final int WIDTH = 50;
    public static final int HEIGHT = 20;

    private final LookupModifiable lm;

    /**
     * Rewritten by each draw call with the title strip's bounds, one pixel narrower and shorter
     * than the filled strip; it stays empty until the first draw.
     */
    private final Rectangle titleRect;
    private final boolean editorMode;

    public Group(final LookupModifiable lm, final GroupData groupData, boolean editorMode) {
        super(groupData);
        this.lm = lm;
        setMinHeight(HEIGHT);
        setMinWidth(WIDTH);
        titleRect = new Rectangle();
        this.editorMode = editorMode;

        // Outside editor mode the stored position and size are pushed into the base object through
        // setRect at once; in editor mode this call is not made here.
        if (!editorMode) {
            setRect(groupData.getX(), groupData.getY(), groupData.getWidth(), groupData.getHeight());
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public Rectangle getTitleRect() {
        return titleRect;
    }

    @Override
    public JPopupMenu createPopupMenu() {
        // Stays null outside editor mode, so callers then receive null.
        JPopupMenu menu = null;
        if (editorMode) {
            menu = super.createPopupMenu();
            menu.add(new JSeparator(JSeparator.HORIZONTAL));
            menu.add(new FontChooserAction(this));
            menu.add(new ColorChooserAction(this));
            menu.add(new TitleHighlightedAction(this));
            menu.add(new JSeparator(JSeparator.HORIZONTAL));
            final javax.swing.JMenu menuFront = new JMenu(Bundle.Group_popupMenu_front());
            menuFront.add(new LayerOrderAction(LayerOrderAction.Mode.FRONT, this));
            menuFront.add(new LayerOrderAction(LayerOrderAction.Mode.FORWARD, this));
            final javax.swing.JMenu menuBack = new JMenu(Bundle.Group_popupMenu_back());
            menuBack.add(new LayerOrderAction(LayerOrderAction.Mode.BACK, this));
            menuBack.add(new LayerOrderAction(LayerOrderAction.Mode.BACKWARD, this));

            menu.add(menuFront);
            menu.add(menuBack);

        }
        return menu;
    }

    @Override
    public void draw(final Graphics2D g2d) {
        final GroupData data = getData();
        // Text attributes are filled in lazily from the graphics context's font on the first draw,
        // so later draws reuse that map.
        if (data.getTextAttributes() == null) {
            data.setTextAttributes(g2d.getFont().getAttributes());
        }

        double x = data.getX();
        double y = data.getY();

        //saves the settings from the group and its parts
        Font oldFont = g2d.getFont();

        Color titleBackgroundColor = data.getBackground();
        Color backgroundColor = data.getBackground();
        Color borderColor = data.getBackground();
        // A highlighted group gets a translucent body (alpha 100 of 255) and a border in the same
        // colour; otherwise the body stays opaque and the border uses the darker shade. The title
        // strip always uses the unmodified background.
        if (data.isTitleHighlighted()) {
            backgroundColor = new Color(
                    backgroundColor.getRed(),
                    backgroundColor.getGreen(),
                    backgroundColor.getBlue(),
                    100 /* alpha */
            );
        } else {
            borderColor = borderColor.darker();

        }
        // Background.
        g2d.setColor(backgroundColor);
        g2d.fill(new Rectangle2D.Double(x, y, data.getWidth(), data.getHeight()));

        // The draw method sets this antialiasing hint and the colours without resetting them; only
        // the font is restored at the end, so these remain on g2d afterwards.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Border.
        g2d.setColor(borderColor);
        g2d.draw(new Rectangle2D.Double(x, y, data.getWidth(), data.getHeight()));

        // Title.
        if (data.getTextAttributes() != null) {
            g2d.setFont(Font.getFont(data.getTextAttributes()));
        }
        g2d.setColor(titleBackgroundColor);
        // Worked example: a font height of 15 gives titleHeight 20; textInset is (20 - 15) / 2 =
        // 2, and with a descent of 4 the baseline lands at y + 20 - 2 - 4 = y + 14.
        int titleHeight = g2d.getFontMetrics().getHeight() + 5;
        titleRect.setRect(x, y, data.getWidth() - 1, titleHeight - 1);
        // The strip starts one pixel right of and below the corner, so the outline drawn above
        // stays visible at the top and left.
        g2d.fill(new Rectangle2D.Double(x + 1, y + 1, data.getWidth() - 1, titleHeight));
        g2d.setColor(data.getForeground());
        int textInset = (titleHeight - g2d.getFontMetrics().getHeight()) / 2;
        int descent = g2d.getFontMetrics().getDescent();
        g2d.drawString(data.getTitle(), (int) x + TEXT_INSET_X, (int) y + titleHeight - textInset - descent);

        // The collision overlay is painted only in editor mode, on top of everything drawn so far.
        if (editorMode && hasCollision()) {
            paintCollision(g2d);
        }

        //restores the saved font
        g2d.setFont(oldFont);
    }

    /**
     * Fills the stored rectangle with translucent red (alpha 50), then puts back the previous
     * colour so the caller's colour is unchanged.
     */
    private void paintCollision(final Graphics2D g2d) {
        final GroupData data = getData();

        final Color oldColor = g2d.getColor();
        Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);

        g2d.fill(data.getRect());

        g2d.setColor(oldColor);
    }

    @Override
    public boolean hasFixRatio() {
        // not used for groups
        return false;
    }

    /**
     * Groups have no fixed ratio or orientation to change: the getters return constants and both
     * setters throw UnsupportedOperationException.
     */
    @Override
    public void setHasFixRatio(boolean fixRatio) {
        // not used for groups
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Orientation getOrientation() {
        // not used for groups
        return Orientation.HORIZONTAL;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        // not used for groups
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(final int zIndex) {
        getData().setZIndex(START_Z_INDEX + zIndex);
    }

    /**
     * Collects optional settings for a new group; at build time only values that were set override
     * the defaults of a fresh GroupData.
     */
    public final static class Builder {

        private final LookupModifiable lm;

        private Rectangle rect = null;
        private String title = null;
        private Map<TextAttribute, ?> textAttributes;
        private Color foreground = null;
        private Color background = null;

        public Builder(final LookupModifiable lm) {
            this.lm = lm;
        }

        public Builder rect(final Rectangle rect) {
            this.rect = rect;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder textAttributes(final Map<TextAttribute, ?> textAttributes) {
            this.textAttributes = textAttributes;
            return this;
        }

        public Builder foreground(final Color foreground) {
            this.foreground = foreground;
            return this;
        }

        public Builder background(final Color background) {
            this.background = background;
            return this;
        }

        public Group build() {
            final GroupData groupData = new GroupData();

            if (rect != null) {
                groupData.setRect(rect.x, rect.y, rect.width, rect.height);
            }

            if (title != null) {
                groupData.setTitle(title);
            }

            if (textAttributes != null) {
                groupData.setTextAttributes(textAttributes);
            }

            if (foreground != null) {
                groupData.setForeground(foreground);
            }

            if (background != null) {
                groupData.setBackground(background);
            }

            // A group made by the builder is always in editor mode and marked as new.
            final Group group = new Group(lm, groupData, true);
            group.setStatusNew(true);
            return group;
        }
    }

}
