/*
 * Draws one extender as a labelled rectangle on a designer canvas and supplies its context menu.
 * It wraps an ExtenderUIData holding position, size, orientation, z-index and extender id. It
 * resolves that id to an ExtenderData from the TeraConfigDataModel found in the lookup, caching
 * the result on full updates. In editor mode the popup adds a settings action to the base menu.
 * Otherwise the popup is built from actions collected in the constructor, which depend on admin
 * rights and the switch's config version. Builder creates new editor-mode instances from an id and
 * optional bounds.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import de.welberen.draco.common.action.SeparatorAction;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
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
import javax.swing.SwingConstants;

public class Extender extends AbstractDrawObject<ExtenderUIData> implements Constants {
    
    private static final boolean DEBUG = false;
    private static final Color BACKGROUND_COLOR = new Color(0xda, 0xda, 0xda);
    private static final Color BACKGROUND_ERROR_COLOR = new Color(0xff, 0x00, 0x00);
    /**
     * Offset added by setZIndex to every stored z-index; see setZIndex for the effect on
     * getZIndex.
     */
    private static final int START_Z_INDEX = 20000;

    /**
     * Passed to the base class in the constructor as the size of the selection handles.
     */
    private static final int SELECTION_RECT_SIZE = 4;

    private static final int MIN_WIDTH = 10;
    private static final int MIN_HEIGHT = 10;

    /**
     * Source of the config model, the switch model and the user-rights feature, all looked up by
     * class.
     */
    private final LookupModifiable lm;

    /**
     * Decides the background colour rule in draw and which branch createPopupMenu takes.
     */
    private final boolean editorMode;

    /**
     * Cached lookup result for the UI data's extender id. A full update with a negative id leaves
     * the previous value in place.
     */
    private ExtenderData extenderData;

    /**
     * Filled only in the non-editor branch of the constructor, and read by createPopupMenu in that
     * mode.
     */
    private final List<Action> defaultActions = new ArrayList<>();

    public Extender(LookupModifiable lm, ExtenderUIData data, boolean editorMode) {
        super(data);

        this.lm = lm;
        this.editorMode = editorMode;
        // Resolves extenderData before anything else, so the first paint already has a name and
        // status to show.
        updateData(true);

        // nur vertikal oder horizontal resizable über Ratio
        setResizeMode(ResizeMode.FIXEDRATIO);
        // Selection Kreise
        setSelectionRectSize(SELECTION_RECT_SIZE);

        if (editorMode) {
            createPopupMenu();
        } else if (lm != null) {
            UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            // Both actions are offered only to admins, and the reset action only when the switch
            // model's config version reaches the fixed threshold.
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                defaultActions.add(new OpenExtenderAction(this));
                if (model.getConfigMetaData().getVersion() >= 196610) {
                    defaultActions.add(new ResetExtenderAction(lm, this, model,  userRightsFeature));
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
        // Only full updates with a non-negative id re-resolve the extender. Partial updates, as
        // from setOrientation, keep the cached ExtenderData.
        if (fullUpdate && getData().getExtenderId() >= 0) {
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(getData().getExtenderId());
        }
    }
    
    public ExtenderData getExtenderData() {
        return extenderData;
    }

    public int getExtenderId() {
        return getData().getExtenderId();
    }

    /**
     * Uses a full update so the cached ExtenderData follows the new id; ExtenderSettingsAction
     * relies on this after its dialog closes.
     */
    public void setExtenderId(int extenderId) {
        getData().setExtenderId(extenderId);
        updateData(true);
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(int zIndex) {
        // The offset is applied only when storing, so setZIndex(5) stores 20005 and getZIndex then
        // returns 20005, not 5.
        getData().setZIndex(START_Z_INDEX + zIndex);
    }

    @Override
    public Orientation getOrientation() {
        return getData().getOrientation();
    }

    @Override
    public void setOrientation(Orientation orientation) {
        getData().setOrientation(orientation);
        // Partial update: orientation changes how the name is drawn, not which extender is shown.
        updateData(false);
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public void draw(Graphics2D g2d) {
        // Until extenderData is resolved, only the border and the collision overlay are painted.
        ExtenderUIData data = getData();

        Rectangle r = data.getRect();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (extenderData != null) {
            // Hintergrund zeichnen
            if (editorMode || extenderData.isStatusOnline()) {
                g2d.setColor(BACKGROUND_COLOR);
            } else {
                g2d.setColor(BACKGROUND_ERROR_COLOR);
            }
            g2d.fillRect(r.x, r.y, r.width, r.height);

            g2d.setColor(Color.DARK_GRAY);

            // Utilities.setFont changes the font on the shared graphics, so the old one is
            // restored after the name is drawn.
            Font oldFont = g2d.getFont();

            if (data.getOrientation() == Orientation.HORIZONTAL) {
                // Text setzen
                Utilities.setFont(g2d, extenderData.getName(), r.width - 4);

                // Centres the text vertically: height 20, font height 14 and ascent 11 give a
                // baseline at r.y + 3 + 11 = r.y + 14.
                int y = r.y + (r.height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
                g2d.drawString(extenderData.getName(), r.x + 1, y);
            } else {
                // Draws on a copy, so the rotation does not stay on the caller's graphics; the
                // copy is disposed after drawing.
                Graphics2D gg2 = (Graphics2D) g2d.create();

                // After a quarter turn about the top-left corner, text runs downward. A user-space
                // y offset becomes a device x offset with its sign reversed.
                gg2.rotate(Math.PI / 2, r.x, r.y);

                // Text setzen
                Utilities.setFont(gg2, extenderData.getName(), r.height - 4);

                // Centres across the width: width 20, font height 14 and ascent 11 give y = 3 + 11
                // - 20 = -6. That puts the baseline 6 px right of r.x, with glyphs from r.x+3 to
                // r.x+17.
                int y = (r.width - gg2.getFontMetrics().getHeight()) / 2 + gg2.getFontMetrics().getAscent() - r.width;
                gg2.drawString(extenderData.getName(), r.x + 1, r.y + y);

                gg2.dispose();
            }

            g2d.setFont(oldFont);
        }
        
        paintBorder(g2d);

        // Bei Kollision rot überzeichnen
        if (hasCollision()) {
            paintCollision(g2d);
        }
    }

    /**
     * Leaves the 1 px stroke and the dark grey colour set on the caller's graphics.
     */
    private void paintBorder(Graphics2D g2d) {
        ExtenderUIData data = getData();

        Stroke stroke = new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);

        g2d.setColor(Color.DARK_GRAY);

        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }
    
    protected void paintCollision(Graphics2D g2d) {
        ExtenderUIData data = getData();
        Color oldColor = g2d.getColor();
        // Alpha 50 of 255 makes a translucent red overlay, so the label stays readable. The
        // previous colour is restored afterwards.
        final Color collisionColour = new Color(0xff, 0x00, 0x00, 50);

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

    /**
     * In non-editor mode, each SeparatorAction becomes a JSeparator and the other actions become
     * menu items. An empty action list gives an empty menu.
     */
    @Override
    public JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu;
        if (editorMode) {
            popupMenu = super.createPopupMenu();
            popupMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
            popupMenu.add(new ExtenderSettingsAction(this));
        } else {
            popupMenu = new JPopupMenu();
            if (defaultActions != null) {
                for (Action action : defaultActions) {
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
     * Assembles a new Extender from a lookup and an extender id. Orientation defaults to
     * horizontal.
     */
    public static final class Builder {
        // required parameters
        private final LookupModifiable lm;
        private final int extenderId;

        private Orientation orientation = Orientation.HORIZONTAL;
        /**
         * When left null, build keeps the bounds a fresh ExtenderUIData starts with.
         */
        private Rectangle rect = null;
        

        public Builder(LookupModifiable lm, int extenderId) {
            this.lm = lm;
            this.extenderId = extenderId;
        }
        
        public Builder rect(Rectangle rect) {
            this.rect = rect;
            return this;
        }
        
        public Builder orientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Extender build() {
            ExtenderUIData extenderUIData = new ExtenderUIData();
            extenderUIData.setExtenderId(extenderId);
            
            if (rect != null) {
                extenderUIData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            
            // Builder instances are always editor-mode. Orientation is set after construction, so
            // it causes only a partial update; the id was already resolved by the constructor.
            Extender extender = new Extender(lm, extenderUIData, true);
            extender.setOrientation(orientation);
            extender.setStatusNew(true);

            return extender;
        }
    }
}
