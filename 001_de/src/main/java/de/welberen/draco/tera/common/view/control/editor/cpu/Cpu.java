/*
 * Draws a CPU device as a resizable object on the designer canvas and attaches its context
 * actions. The object holds a CpuUIData with the id, rectangle and z-index. On every full update
 * it resolves the matching CpuData from the TeraConfigDataModel in the lookup; a full update runs
 * at construction and on each setDeviceId. draw paints a dotted background, then, when a CpuData
 * is resolved, the status bars, title and status icon, and finally the border and any collision
 * overlay. In editor mode the popup offers the settings dialog; outside it, admins get an action
 * that opens the device definition, and Builder creates new editor-mode instances.
 */
package de.welberen.draco.tera.common.view.control.editor.cpu;

import de.welberen.draco.common.action.SeparatorAction;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.Constants;
import de.welberen.draco.tera.common.view.control.data.CpuUIData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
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
import javax.swing.UIManager;

public class Cpu extends AbstractDrawObject<CpuUIData> implements Constants {

    private static final boolean DEBUG = false;
    private static final Color FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor"); // NOI18N
    private static final Color VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor"); // NOI18N
    /**
     * White at alpha 0xc8 (200 of 255), so the dotted background shows faintly through the title
     * strip.
     */
    private static final Color TITLE_BACKGROUND_COLOR = new Color(0xff, 0xff, 0xff, 0xc8);
    private static final int START_Z_INDEX = 10000;
    private static final int MIN_WIDTH = 30;
    private static final int MIN_HEIGHT = 20;
    private final LookupModifiable lm;
    private CpuData cpuData;
    /**
     * Set only by the constructor; it decides the popup contents and whether connection status is
     * painted.
     */
    private boolean editorMode = false;
    /**
     * Popup entries used outside editor mode; the list stays empty unless the lookup's
     * UserRightsFeature reports an admin.
     */
    private final List<Action> defaultActions = new ArrayList<>();

    public Cpu(final LookupModifiable lm, final CpuUIData cpuUIData, final boolean editorMode) {
        super(cpuUIData);

        this.lm = lm;
        this.editorMode = editorMode;

        // Runs after lm is assigned, because the full update reads lm to resolve cpuData.
        updateData(true);
        
        if (editorMode) {
            createPopupMenu();
        } else if (lm != null) {
            final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                defaultActions.add(new OpenDeviceAction(this));
            }
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    /**
     * A full update with a negative id or without a lookup clears the previously resolved cpuData.
     */
    @Override
    protected void updateData(boolean fullUpdate) {
        super.updateData(fullUpdate);

        // A partial update keeps the current cpuData; only a full update resolves it again.
        if (fullUpdate && lm != null && getData().getCpuId() >= 0) {
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            this.cpuData = model.getConfigData().getConfigDataManager().getCpuData4ID(getData().getCpuId());
        } else if (fullUpdate) {
            this.cpuData = null;
        }
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public int getDeviceId() {
        return getData().getCpuId();
    }

    /**
     * A negative id (-1 from an empty settings selection) clears cpuData, as updateData skips the
     * lookup.
     */
    public void setDeviceId(int cpuId) {
        this.getData().setCpuId(cpuId);
        updateData(true);
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(int zIndex) {
        // The stored value includes the 10000 offset and getZIndex returns it unchanged, so
        // setZIndex(5) followed by getZIndex() yields 10005.
        getData().setZIndex(START_Z_INDEX + zIndex);
    }

    @Override
    public void draw(Graphics2D g2d) {
        CpuUIData data = getData();

        // The antialiasing hint is left set on the caller's graphics.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        paintServerBackground(g2d);

        if (cpuData != null) {
            ConnectionStatusUtility.ConnectionStatus sw = null;

            // Connection status is evaluated only outside the editor; in editor mode sw stays
            // null, so no bars are drawn and both icon flags passed below are false.
            if (!editorMode) {
                Rectangle r = data.getRect();
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                // Light gray is kept for any status other than the five listed below.
                Color switchingStateColor = Color.LIGHT_GRAY;
                sw = ConnectionStatusUtility.getConnectionStatus(cpuData, model);
                if (sw == ConnectionStatusUtility.ConnectionStatus.FULL || sw == ConnectionStatusUtility.ConnectionStatus.FULL_SHARED || sw == ConnectionStatusUtility.ConnectionStatus.PRIVATE) {
                    switchingStateColor = FULL_ACCESS_COLOR;
                } else if (sw == ConnectionStatusUtility.ConnectionStatus.SHARED || sw == ConnectionStatusUtility.ConnectionStatus.VIDEO) {
                    switchingStateColor = VIDEO_ACCESS_COLOR;
                }

                g2d.setColor(switchingStateColor);
                // Two 6-pixel bars at the left and right edges; drawDeviceData insets its title by
                // the same 6 pixels.
                g2d.fillRect(r.x, r.y, 6, r.height);
                g2d.fillRect(r.x + r.width - 6, r.y, 6, r.height);

            }
            drawDeviceData(g2d, data.getRect(), cpuData, (sw == ConnectionStatusUtility.ConnectionStatus.SHARED || sw == ConnectionStatusUtility.ConnectionStatus.FULL_SHARED), (sw == ConnectionStatusUtility.ConnectionStatus.PRIVATE));
        }

        // Border and collision overlay are painted last so they lie over the title and icons.
        paintBorder(g2d);

        if (hasCollision()) {
            paintCollision(g2d);
        }
    }

    private void paintBorder(Graphics2D g2d) {
        CpuUIData data = getData();
        // Resets the stroke to 1 pixel, because drawDeviceData leaves a 2-pixel stroke on the
        // graphics.
        Stroke stroke = new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
    }

    private void paintServerBackground(Graphics2D g2d) {
        CpuUIData data = getData();
        g2d.setColor(Color.GRAY);
        g2d.fillRect(data.getX(), data.getY(), data.getWidth(), data.getHeight());
        g2d.setColor(Color.DARK_GRAY);
        boolean odd = false;
        // Dots are 6 pixels wide, spaced 10 pixels apart, and every other row is shifted 4 pixels;
        // for a 40 by 40 box the rows sit at y 10, 20 and 30, with dots at x 10 and 20 in even
        // rows and 14 and 24 in odd rows.
        for (int y = 10; y < data.getHeight() - 8; y += 10) {
            for (int x = 10; x < data.getWidth() - (10 + (odd ? 4 : 0)); x += 10) {
                g2d.fillOval(data.getX() + x + (odd ? 4 : 0), data.getY() + y, 6, 6);
            }
            odd = !odd;
        }
    }

    /**
     * Paints the object area in semi-transparent red to mark a collision.
     *
     * @param g2d
     */
    protected void paintCollision(Graphics2D g2d) {
        CpuUIData data = getData();
        final Color oldColor = g2d.getColor();
        final Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColor);
    }

    private void drawDeviceData(Graphics2D g2, final Rectangle r, final CpuData cpuData, boolean isSharing, boolean isPrivate) {
        final Font oldFont = g2.getFont();

        g2.setColor(Color.DARK_GRAY);

        // The text starts 4 pixels to the right of the 6-pixel status bar.
        final int x = r.x + 6 + 4;
        final int y = r.y + 4;
        final int xRect = r.x + 6;
        final int yRect = r.y;
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;
        // Centers an icon in a 16-pixel row, for example an inset of 2 for a 12-pixel icon; the
        // inset is computed from PRIVATE_IMAGE and reused for CPU_IMAGE.
        final int imageInset = (16 - PRIVATE_IMAGE.getIconHeight()) / 2;

        if (cpuData != null) {

            // The font is fitted to the name with 32 pixels of the box width held back.
            Utilities.setFont(g2, cpuData.getName(), r.width - 32);
            final int stringWidth = g2.getFontMetrics().stringWidth(cpuData.getName());
            int maxTitleWidth = r.width - 32;

            // A name too wide for a box that is taller than wide is drawn rotated; for example,
            // with width 60, height 120 and a name 50 pixels wide, 50 > 28 so it rotates and the
            // limit becomes 92.
            if (stringWidth > maxTitleWidth && r.width < r.height) {
                // The rotation is applied to a copy, so g2 stays unrotated; the copy is disposed
                // afterwards.
                Graphics2D gg2 = (Graphics2D) g2.create();
                // Rotating 90 degrees about the top-left corner maps a local point (r.x + a, r.y +
                // b) to (r.x - b, r.y + a), so local y offsets near -r.width land at the box's
                // right edge.
                gg2.rotate(Math.PI / 2, r.x, r.y);

                gg2.setColor(TITLE_BACKGROUND_COLOR);
                // Local y from 6 - r.width to 26 - r.width becomes a 20-pixel strip just inside
                // the right status bar, running the full height of the box.
                gg2.fillRect(r.x, (r.y + 6 - r.width), (r.height), 20);
                maxTitleWidth = r.height - 28;
                Utilities.setFont(gg2, cpuData.getName(), maxTitleWidth);
                gg2.setColor(Color.DARK_GRAY);
                gg2.drawImage(CPU_IMAGE.getImage(), r.x + 6, y - r.width + imageInset + 6 - 1, null);
                gg2.drawString(cpuData.getName(), r.x + 6 + 16, y + (fontHeight) - r.width + 6 - 1);

                gg2.dispose();
            } else {
                g2.setColor(TITLE_BACKGROUND_COLOR);
                g2.fillRect(xRect, yRect, (r.width - 12), 20);
                g2.setColor(Color.DARK_GRAY);
                g2.drawImage(CPU_IMAGE.getImage(), x, y + imageInset - 1, null);
                g2.drawString(cpuData.getName(), x + 16, y + fontHeight);
            }

            // This stroke stays on g2 after return; paintBorder resets it.
            final Stroke stroke = new BasicStroke(2F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2.setStroke(stroke);
            // The icon flags come from connection status, which is only computed outside the
            // editor.
            if (!editorMode) {
                showInfoImage(g2, r, isPrivate, isSharing);
            }
        }
        // Restores the caller's font, which Utilities.setFont changed.
        g2.setFont(oldFont);
    }

    private void showInfoImage(Graphics2D g2, final Rectangle r, boolean isPrivate, boolean isSharing) {
        boolean isOnline = true;
        int imageX = r.x + r.width;
        int y = r.y + 4;
        // An empty extender list counts as online; the first offline extender ends the scan.
        for (ExtenderData extenderData : cpuData.getExtenderDatas()) {
            if (!extenderData.isStatusOnline()) {
                isOnline = false;
                break;
            }
        }
        int iconY = r.y + 6;
        int statusIconInset = 20;
        // Offline wins over private and private over sharing, so at most one icon is drawn; the
        // error icon is scaled to 20 by 19 pixels and placed 6 pixels inside the right edge, and
        // the others sit 20 pixels left of it.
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
    public JPopupMenu createPopupMenu() {
        final JPopupMenu popupMenu;
        // Editor menu: the base menu, then a separator and the CPU settings action.
        if (editorMode) {
            popupMenu = super.createPopupMenu();
            popupMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
            popupMenu.add(new CpuSettingsAction(this));
        } else {
            popupMenu = new JPopupMenu();
            if (defaultActions != null) {
                for (Action action : defaultActions) {
                    // SeparatorAction entries become plain menu separators instead of items.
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
     * Collects a lookup, a CPU id and optional bounds; build always returns an editor-mode Cpu
     * marked as new.
     */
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

        public Cpu build() {
            CpuUIData cpuUIData = new CpuUIData();
            cpuUIData.setCpuId(cpuId);
            // Without a rectangle, the CpuUIData keeps the bounds it was created with.
            if (rect != null) {
                cpuUIData.setRect(rect.x, rect.y, rect.width, rect.height);
            }

            // The constructor resolves cpuData for cpuId at once through lm.
            final Cpu cpu = new Cpu(lm, cpuUIData, true);
            cpu.setStatusNew(true);
            return cpu;
        }
    }
}
