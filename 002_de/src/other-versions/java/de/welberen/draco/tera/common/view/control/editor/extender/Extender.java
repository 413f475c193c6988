/*
 * Draws one extender as a labelled box on the designer canvas and supplies its context menu. The
 * UI data passed in holds position, size, orientation, z-index and the extender id. updateData
 * resolves that id through the lookup's config model into the ExtenderData whose name and online
 * status draw uses. In editor mode the menu extends the designer's default menu with a settings
 * entry. In view mode the menu is built from actions the constructor collects, and it adds them
 * only for admin users; Builder creates editor-mode instances for new objects.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.SeparatorAction;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.Constants;
import de.welberen.draco.tera.common.view.control.data.ExtenderUIData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class Extender extends AbstractDrawObject<ExtenderUIData> implements Constants  {
    
    private static final boolean DEBUG = false;
    private static final Color BACKGROUND_COLOR =  new Color(218, 218, 218);
    private static final Color BACKGROUND_ERROR_COLOR =  new Color(255, 0, 0);
    /**
     * setZIndex adds this offset before storing and getZIndex returns the stored value unchanged,
     * so setZIndex(5) makes getZIndex return 20005.
     */
    private static final int START_Z_INDEX = 20000;
    private static final int SELECTION_RECT_SIZE = 4;
    /**
     * Reported by getMinWidth and getMinHeight as the smallest size in pixels.
     */
    private static final int MIN_WIDTH = 10;
    private static final int MIN_HEIGHT = 10;

    private final LookupModifiable lm;
    private final boolean editorMode;
    
    /**
     * Looked up again on every full update while the id is zero or more; with a negative id it is
     * left as it was, and while it is null draw paints only the border and the collision overlay.
     */
    private ExtenderData extenderData;
    
    /**
     * Filled only in view mode and only for admins; createPopupMenu turns these into menu items.
     */
    private final List<Action> defaultActions = new ArrayList<>();

    /**
     * The full update runs first so extenderData is resolved before anything draws; when the
     * extender id is zero or more, lm must not be null because updateData looks up the config
     * model through it.
     */
    public Extender(final LookupModifiable lm, final ExtenderUIData data, final boolean editorMode) {
        super(data);
        this.lm = lm;
        this.editorMode = editorMode;
        updateData(true);
        setResizeMode(ResizeMode.FIXEDRATIO);
        setSelectionRectSize(SELECTION_RECT_SIZE);
        if (editorMode) {
            createPopupMenu();
        } else {
            if (lm != null) {
                UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                // A missing rights feature counts as non-admin and leaves the action list empty.
                if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                    // open settings of the extender
                    defaultActions.add(new OpenExtenderAction(this));
                    // send a reset to the extender
                    defaultActions.add(new ResetExtenderAction(lm, this, model, userRightsFeature));
                }
            }
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }
    
    @Override
    protected void updateData(boolean fullUpdate) {
        super.updateData(fullUpdate);
        
        // A partial update, as from setOrientation, skips the lookup, so only a full update, as
        // from the constructor or setExtenderId, refreshes extenderData.
        if (fullUpdate && getData().getExtenderId() >= 0) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            this.extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(getData().getExtenderId());
        }
    }

    public ExtenderData getExtenderData() {
        return this.extenderData;
    }

    public int getExtenderId() {
        return getData().getExtenderId();
    }

    public void setExtenderId(final int extenderId) {
        getData().setExtenderId(extenderId);
        updateData(true);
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
    public Orientation getOrientation() {
        return getData().getOrientation();
    }
    
    @Override
    public void setOrientation(final Orientation orientation) {
        getData().setOrientation(orientation);
        updateData(false);
    }
    
    @Override
    public boolean isResizable() {
        return false;
    }
    
    @Override
    public void draw(final Graphics2D g2d) {
        ExtenderUIData data = getData();
        Rectangle r = data.getRect();
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        if (this.extenderData != null) {
            // In the editor the box is always grey; in the view it turns red whenever the extender
            // is not online.
            if (this.editorMode || this.extenderData.isStatusOnline()) {
                g2d.setColor(BACKGROUND_COLOR);
            } else {
                g2d.setColor(BACKGROUND_ERROR_COLOR);
            }
            g2d.fillRect(r.x, r.y, r.width, r.height);
            g2d.setColor(Color.DARK_GRAY);
            Font oldFont = g2d.getFont();

            if (data.getOrientation() == Orientation.HORIZONTAL) {
                // The length passed for fitting the name is the width less 4 pixels.
                Utilities.setFont(g2d, extenderData.getName(), r.width - 4);
                // Centres the line box vertically: with height 20, font height 12 and ascent 10
                // the baseline lands at r.y + 14.
                int y = r.y + (r.height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();

                g2d.drawString(this.extenderData.getName(), r.x + 1, y);
            } else {
                // Works on a copy so the quarter-turn rotation does not stay on the caller's
                // graphics; the copy is disposed after drawing.
                Graphics2D gg2 = (Graphics2D) g2d.create();
                // A quarter turn around the top-left corner makes the text run downward along the
                // left edge.
                gg2.rotate(Math.PI / 2, r.x, r.y);

                Utilities.setFont(gg2, this.extenderData.getName(), r.height - 4);
                // In the rotated frame user y points left, so a negative y moves the baseline
                // right: with width 20, font height 12 and ascent 10, y is -6, putting the
                // baseline 6 pixels right of the left edge and the 12-pixel line box between 4 and
                // 16, centred across the width.
                int y = (r.width - gg2.getFontMetrics().getHeight()) / 2 + gg2.getFontMetrics().getAscent() - r.width;
                gg2.drawString(this.extenderData.getName(), r.x + 1, r.y + y);

                gg2.dispose();
            }
            // Only the horizontal branch changes the font of g2d itself, and this restores it.
            g2d.setFont(oldFont);
        }
        
        // Border and collision overlay are drawn even when extenderData is null.
        paintBorder(g2d);
        if (hasCollision()) {
            paintCollision(g2d);
        }
    }
    
    private void paintBorder(Graphics2D g2d) {
        ExtenderUIData data = getData();
        Stroke stroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }
    
    protected void paintCollision(final Graphics2D g2d) {
        ExtenderUIData data = getData();
        Color oldColor = g2d.getColor();
        // Alpha 50 of 255 keeps the box beneath visible through the red tint; the previous colour
        // is put back afterwards.
        Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColor);
    }
    
    @Override
    public int getMinWidth() {
        return MIN_WIDTH;
    }
    
    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public boolean hasFixRatio() {
        return false;
    }
    
    @Override
    public JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu;
        // default behaviour for the editor
        if (editorMode) {
            // Editor menu: the designer's default items, a separator, then the extender settings
            // action.
            popupMenu = super.createPopupMenu();
            popupMenu.add(new JSeparator(JSeparator.HORIZONTAL));
            popupMenu.add(new ExtenderSettingsAction(this));
        } else {
            // own popupmenu for the view, filled with the default actions
            popupMenu = new JPopupMenu();
            
            // The check covers a call made before this class's field initializers have run, when
            // the list is still null.
            if (defaultActions != null) {
                for (Action action : defaultActions) {
                    // SeparatorAction entries become separators instead of menu items.
                    if (action instanceof SeparatorAction) {
                        popupMenu.add(new JSeparator());
                    } else {
                        popupMenu.add(action);
                    }
                }
            }
        }
        return popupMenu;
    }

    /**
     * Builds editor-mode extenders for new objects; orientation defaults to horizontal, and
     * without a rect the UI data's bounds are not set.
     */
    public static final class Builder {
        private final LookupModifiable lm;
        private final int extenderId;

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

        public Builder orientation(final Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Extender build() {
            final ExtenderUIData extenderUIData = new ExtenderUIData();
            extenderUIData.setExtenderId(extenderId);

            if (rect != null) {
                extenderUIData.setRect(rect.x, rect.y, rect.width, rect.height);
            }

            // Always editor mode; setOrientation only does a partial update because the
            // constructor's full update has already resolved extenderData, and setStatusNew marks
            // the object as new.
            final Extender extender = new Extender(lm, extenderUIData, true);
            extender.setOrientation(orientation);
            extender.setStatusNew(true);

            return extender;
        }

    }

}
