/*
 * Draws a CPU device as a resizable object on a designer canvas and supplies its context menu. The
 * constructor resolves the device record through the lookup via updateData. In editor mode it then
 * builds the editor menu; otherwise it adds an open-device action for admin users. draw paints in
 * a fixed order so later layers sit on top: first the dotted background, then (outside the editor)
 * two side bars coloured by connection status, then the title with icon and status icon, then the
 * border and a collision overlay. The nested Builder creates editor-mode instances flagged as new.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.common.feature.BackgroundColorFeature;
import de.welberen.draco.common.feature.LookupModifiableFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.SeparatorAction;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.Constants;
import de.welberen.draco.tera.common.view.control.data.CpuUIData;
import de.welberen.draco.tera.common.view.control.editor.action.ColorChooserAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility.ConnectionStatus;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class Cpu extends AbstractDrawObject<CpuUIData> implements Constants, BackgroundColorFeature, LookupModifiableFeature {
    private final static boolean DEBUG = false;

    /**
     * The access colours come from the Swing look-and-feel defaults and are resolved once, when
     * the class loads.
     */
    private final static Color FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor");
    private final static Color VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor");
    /**
     * White at alpha 200, so the dot pattern shows faintly through the title strip.
     */
    private final static Color TITLE_BACKGROUND_COLOR = new Color(255, 255, 255, 200);
    /**
     * setZIndex adds this offset, while getZIndex returns the stored, offset value; for example,
     * setZIndex(3) followed by getZIndex() gives 10003.
     */
    private final static int START_Z_INDEX = 10000;

    private final static int MIN_WIDTH = 30;
    private final static int MIN_HEIGHT = 20;

    private final LookupModifiable lm;
    /**
     * The record resolved from the config model; it stays null until a full update finds a
     * non-negative id and a lookup, and draw skips the status bars and title while it is null.
     */
    private CpuData cpuData;

    private boolean editorMode = false;
    /**
     * Filled only in the constructor, so the view-mode menu content is fixed once the object
     * exists.
     */
    private final List<Action> defaultActions = new ArrayList<>();


    public Cpu(LookupModifiable lm, CpuUIData cpuData, boolean editorMode) {
        super(cpuData);
        this.lm = lm;
        this.editorMode = editorMode;
        // Resolves cpuData at once, so the very first draw can already show the title and status.
        updateData(true);
        if (editorMode) {
            createPopupMenu();
        } else {
            // The admin check needs a lookup; without lm, or for non-admin users, the view-mode
            // menu stays empty.
            if (lm != null) {
                final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
                if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                    this.defaultActions.add(new OpenDeviceAction(this));
                }
            }
        }
    }

    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    protected void updateData(boolean fullUpdate) {
        super.updateData(fullUpdate);

        if (fullUpdate) {
            // Only a full update re-resolves the record; a negative id or a null lm leaves the
            // previously resolved cpuData unchanged.
            if (lm != null && getData().getCpuId() >= 0) {
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                cpuData = model.getConfigData().getConfigDataManager().getCpuData4ID(getData().getCpuId());
            }
        }
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public int getDeviceId() {
        return getData().getCpuId();
    }

    /**
     * The id change is followed by a full update, so the drawn record follows the new id
     * immediately.
     */
    public void setDeviceId(int deviceId) {
        getData().setCpuId(deviceId);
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
    public void draw(Graphics2D g2d) {
        final CpuUIData data = getData();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintServerBackground(g2d);

        if (cpuData != null) {
            ConnectionStatus connectionStatus = null;
            // Outside the editor, 6-px bars are painted over the gray side margins. FULL,
            // FULL_SHARED and PRIVATE use the full-access colour, SHARED and VIDEO use the video
            // colour, and any other status stays light gray. In editor mode connectionStatus stays
            // null, so both flags passed below are false.
            if (!editorMode) {
                final Rectangle r = data.getRect();
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                Color switchingStateColor = Color.LIGHT_GRAY;
                connectionStatus = ConnectionStatusUtility.getConnectionStatus(cpuData, model);
                if (connectionStatus == ConnectionStatus.FULL || connectionStatus == ConnectionStatus.FULL_SHARED || connectionStatus == ConnectionStatus.PRIVATE) {
                    switchingStateColor = FULL_ACCESS_COLOR;
                } else if (connectionStatus == ConnectionStatus.SHARED || connectionStatus == ConnectionStatus.VIDEO) {
                    switchingStateColor = VIDEO_ACCESS_COLOR;
                }
                g2d.setColor(switchingStateColor);
                g2d.fillRect(r.x, r.y, 6, r.height);
                g2d.fillRect(r.x + r.width - 6, r.y, 6, r.height);
            }
            // The sharing flag covers both SHARED and FULL_SHARED, while the private flag is set
            // only for PRIVATE.
            drawDeviceData(g2d,
                    data.getRect(),
                    cpuData,
                    connectionStatus == ConnectionStatus.SHARED || connectionStatus == ConnectionStatus.FULL_SHARED,
                    connectionStatus == ConnectionStatus.PRIVATE);
        }
        // The border and collision tint are painted after the content so they stay visible on top
        // of it.
        paintBorder(g2d);

        if (hasCollision()) {
            paintCollision(g2d);
        }
    }

    private void paintBorder(Graphics2D g2d) {
        final CpuUIData data = getData();
        final Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        // paint the dark outline of the object
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());

    }

    private void paintServerBackground(Graphics2D g2d) {
        final CpuUIData data = getData();
        // paint the gray background
        g2d.setColor(Color.GRAY);
        // The gray fill covers the whole rect; the custom background then fills all but a 6-px
        // strip on each side (width - 12), leaving gray margins where the status bars go.
        g2d.fillRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());

        g2d.setColor(data.getBackground());
        g2d.fillRect(data.getX() + 6, data.getY(), data.getWidth() - 12, data.getHeight());

        // paint the background pattern
        g2d.setColor(Color.DARK_GRAY);
        // Places 6-px dots every 10 px from offset 10. Alternate rows shift right by 4 px and end
        // 4 px sooner so the shifted dots stay inside, and rows stop 8 px above the bottom. For
        // example, a height of 40 gives rows at y = 10, 20 and 30, because 40 - 8 = 32.
        boolean odd = false;
        for (int y = 10; y < data.getHeight() - 8; y = y + 10) {
            for (int x = 10; x < data.getWidth() - (10 + (odd ? 4 : 0)); x = x + 10) {
                g2d.fillOval(data.getX() + x + (odd ? 4 : 0), data.getY() + y, 6, 6);
            }
            odd = !odd;
        }
    }

    protected void paintCollision(Graphics2D g2d) {
        final CpuUIData data = getData();
        final Color oldColour = g2d.getColor();
        // A translucent red wash over the whole rect; the previous colour is restored so later
        // painting is not tinted.
        final Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColour);
    }

    private void drawDeviceData(Graphics2D g2, Rectangle r, CpuData cpuData, boolean isSharing, boolean isPrivate) {
        final Font oldFont = g2.getFont();
        g2.setColor(Color.DARK_GRAY);
        // The text starts 4 px inside the 6-px left margin; the 16-px icon comes first, so the
        // name is drawn at x + 16.
        final int x = r.x + 6 + 4;
        final int y = r.y + 4;
        final int xRect = r.x + 6;
        final int yRect = r.y;
        // Measured before Utilities.setFont changes the font, so this baseline offset comes from
        // the incoming font.
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;
        // Vertically centres the private icon's height within a 16-px slot; the same inset is also
        // applied to the CPU icon.
        final int imageInset = (16 - PRIVATE_IMAGE.getIconHeight()) / 2;
        if (cpuData != null) {
            // The font is fitted to the width minus 32 px, which is kept free for the margins and
            // the status icon.
            Utilities.setFont(g2, cpuData.getName(), r.width - 32);
            final int stringWidth = g2.getFontMetrics().stringWidth(cpuData.getName());
            int maxTitleWidth = r.width - 32;
            // The title is rotated only when it is too wide and the object is taller than wide; a
            // wide object with a long name keeps the horizontal layout at the fitted size.
            if (stringWidth > maxTitleWidth
                    // title too wide and the component is taller than wide: draw it rotated
                    && r.width < r.height) {
                // The rotation is done on a copy, so g2's transform is untouched. Rotating 90
                // degrees about the top-left corner makes the strip offset by 6 - r.width land
                // along the right edge, just inside the 6-px margin, with the title running top to
                // bottom over the full height.
                Graphics2D gg2 = (Graphics2D) g2.create();
                gg2.rotate(Math.PI / 2, r.x, r.y);
                gg2.setColor(TITLE_BACKGROUND_COLOR);
                gg2.fillRect(r.x, r.y + 6 - r.width, r.height, 20);
                // In rotated form the title may use the height minus 28 px.
                maxTitleWidth = r.height - 28;
                Utilities.setFont(gg2, cpuData.getName(), maxTitleWidth);
                gg2.setColor(Color.DARK_GRAY);
                gg2.drawImage(CPU_IMAGE.getImage(), r.x + 6, y - r.width + imageInset + 6 - 1, null);
                gg2.drawString(cpuData.getName(), r.x + 6 + 16, y + fontHeight - r.width + 6 - 1);
                gg2.dispose();
            } else {
                g2.setColor(TITLE_BACKGROUND_COLOR);
                g2.fillRect(xRect, yRect, r.width - 12, 20);
                g2.setColor(Color.DARK_GRAY);
                g2.drawImage(CPU_IMAGE.getImage(), x, y + imageInset - 1, null);
                g2.drawString(cpuData.getName(), x + 16, y + fontHeight);
            }
            final Stroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2.setStroke(stroke);
            // Status icons are drawn only outside the editor, matching the status bars.
            if (!editorMode) {
                showInfoImage(g2, r, isPrivate, isSharing);
            }

        }
        // reset Font
        g2.setFont(oldFont);
    }

    private void showInfoImage(Graphics2D g2, Rectangle r, boolean isPrivate, boolean isSharing) {
        // check the online state
        boolean isOnline = true;
        final int imageX = r.x + r.width;
        final int y = r.y + 4;

        // The device counts as offline as soon as any extender is not online; an empty extender
        // list counts as online.
        for (ExtenderData extenderData : cpuData.getExtenderDatas()) {
            if (!extenderData.isStatusOnline()) {
                isOnline = false;
                break;
            }
        }
        final int iconY = r.y + 6;
        int statusIconInset = 20;
        // Exactly one icon is drawn at most, with an order of precedence: offline beats private,
        // and private beats sharing. The error icon is scaled to 20x19 at the right edge, and the
        // other icons sit 20 px in from the right edge at iconY.
        if (!isOnline) {
            g2.drawImage(ERR_IMAGE.getImage(), imageX - 6 - ERR_IMAGE.getIconWidth(), y - ERR_IMAGE.getIconHeight() + 20, 20, 19, null);
        } else if (isPrivate) {
            g2.drawImage(PRIVATE_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
            statusIconInset += 16;
        } else if (isSharing) {
            g2.drawImage(SHARING_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
            statusIconInset += 16;
        }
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
    public Color getBackground() {
        return getData().getBackground();
    }

    @Override
    public void setBackground(Color color) {
        getData().setBackground(color);
    }

    @Override
    public JPopupMenu createPopupMenu() {
        final JPopupMenu popupMenu;
        // The editor menu extends the base menu with a separator, the settings action and the
        // colour chooser. The view menu is built fresh from defaultActions, with each
        // SeparatorAction turned into a JSeparator.
        if (editorMode) {
            popupMenu = super.createPopupMenu();
            popupMenu.add(new JSeparator(JSeparator.HORIZONTAL));
            popupMenu.add(new CpuSettingsAction(this));
            popupMenu.add(new ColorChooserAction(this));
        } else {
            popupMenu = new JPopupMenu();
            if (defaultActions != null) {
                Iterator<Action> it = defaultActions.iterator();
                while (it.hasNext()) {
                    final Action action = it.next();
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

    public static final class Builder {

        private final LookupModifiable lm;
        private final int cpuId;
        private Rectangle rect = null;

        public Builder(LookupModifiable lm, int cpuId) {
            this.lm = lm;
            this.cpuId = cpuId;
        }

        public Builder rect(Rectangle rect) {
            this.rect = rect;
            return this;
        }

        /**
         * Only the id is set, plus the rect when one was given; otherwise the rect keeps the
         * CpuUIData defaults. The result is always in editor mode and flagged as new.
         */
        public Cpu build() {
            CpuUIData cpuData = new CpuUIData();
            cpuData.setCpuId(cpuId);
            if (rect != null) {
                cpuData.setRect(rect.x, rect.y, rect.width, rect.height);
            }
            final Cpu cpu = new Cpu(lm, cpuData, true);
            cpu.setStatusNew(true);
            return cpu;
        }
    }
}
