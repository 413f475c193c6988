/*
 * Draws one screen tile of the custom view and supplies its right-click menu. initData uses the
 * TeraSwitchDataModel in the lookup to find the extender with the tile's extender id, its console,
 * the extender's position in that console and the console's current CPU. It also registers a
 * listener that updates that CPU and asks the switch module for fresh port data when the console's
 * CPU changes. draw paints a gradient tile whose border color reflects the switch type, with a
 * console row at the top, a CPU row at the bottom, and status or connection-lost icons.
 * detailsVisible, set through setDetailsVisible, adds dark extender name bars and pushes the
 * device rows inward; getCpuBounds repeats the CPU row geometry.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.action.SeparatorAction;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility.SwitchType;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.action.OpenDeviceAction;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class ScreenPanel extends AbstractDrawObject<ScreenData> implements Constants {

    public static final boolean DEBUG = false;

    private static final Logger LOG = Logger.getLogger(ScreenPanel.class.getName());
    /**
     * Both colors are read from the UIManager once, when the class loads. FULL marks full,
     * full-shared and private switching, and VIDEO marks shared and plain video access.
     */
    private static final Color FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor");
    private static final Color VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor");
    private final LookupModifiable lm;
    private ScreenData data;
    private ExtenderData extenderData;
    private int conExtIdx;
    private ConsoleData consoleData;
    private CpuData cpuData;
    private boolean detailsVisible = false;
    private final List<Action> defaultActions = new ArrayList<>();

    /**
     * lm must be assigned before initData runs, because initData reads it through
     * getLookupModifiable. initData must also run before the admin action is built, since
     * OpenDeviceAction receives the consoleData that initData sets.
     */
    public ScreenPanel(LookupModifiable lm, ScreenData screenData) {
        super(screenData);
        this.lm = lm;
        initData(screenData);
        setResizeMode(AbstractDrawObject.ResizeMode.FIXEDRATIO);
        if (lm != null) {
            // Only administrators get OpenDeviceAction in the right-click menu; without a
            // UserRightsFeature in the lookup the menu stays empty.
            UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
            // create the edit actions
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                // default actions (right click only)
                defaultActions.add(new OpenDeviceAction(consoleData));
            }
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public ConsoleData getConsoleData() {
        return consoleData;
    }

    public void setDetailsVisible(boolean visible) {
        detailsVisible = visible;
    }

    public void initData(ScreenData data) {
        this.data = data;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // If no extender has this id, extenderData becomes null and consoleData is left unchanged.
        extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(data.getExtenderId());
        if (extenderData != null) {
            consoleData = extenderData.getConsoleData();
        }
        if (consoleData != null) {
            // Finds which of the console's extenders this tile shows, so that draw can pick the
            // matching CPU slot. If no entry equals the extender, index 0 is used.
            conExtIdx = 0;
            for (int i = 0; i < consoleData.getExtenderDatas().size(); i++) {
                final ExtenderData conExtData = consoleData.getExtenderData(i);
                if (conExtData != null && conExtData.equals(extenderData)) {
                    conExtIdx = i;
                    break;
                }
            }
            consoleData.addChangedListener(new ChangedListener() {
                @Override
                public void handleChanged(ChangedEvent ce) {
                    // Acts only when the console reports a change and its CPU differs from the
                    // cached one; getCpuData is preferred over getRdCpuData.
                    if (consoleData.isChanged()) {
                        CpuData newCpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                        if ((cpuData != null && !cpuData.equals(newCpuData)) || (cpuData == null && newCpuData != null)) {
                            cpuData = newCpuData;
                            // refresh relevant (cpu) ports
                            final List<Integer> portsToRequest = new ArrayList<>();
                            for (ExtenderData ext : consoleData.getExtenderDatas()) {
                                // Port numbers are 1-based while requestPorts takes 0-based
                                // indices, and ports of 0 or less are skipped: ports 5 and 0 yield
                                // the single index 4.
                                if (ext.getPort() > 0) {
                                    portsToRequest.add(ext.getPort() - 1);
                                }
                                if (ext.getRdPort() > 0) {
                                    portsToRequest.add(ext.getRdPort() - 1);
                                }
                            }
                            if (!portsToRequest.isEmpty()) {
                                try {
                                    // Unboxes the list into the int array that requestPorts
                                    // expects. A ConfigException or BusyException is only logged,
                                    // and cpuData is already updated, so no further request is
                                    // made until the CPU changes again.
                                    final int[] portIdx = new int[portsToRequest.size()];
                                    int idx = 0;
                                    for (Integer integer : portsToRequest) {
                                        portIdx[idx++] = integer;
                                    }
                                    model.getSwitchModuleData().requestPorts(portIdx);
                                } catch (ConfigException | BusyException ex) {
                                    LOG.log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }
                }
            });
            // Seeds the cache with getCpuData only, so a console that starts with just an RD CPU
            // has that CPU set by its first change event.
            cpuData = consoleData.getCpuData();
        }
    }

    @Override
    public int getZIndex() {
        return getData().getZIndex();
    }

    @Override
    public void setZIndex(int zIndex) {
        getData().setZIndex(zIndex);
    }

    @Override
    public void draw(Graphics2D g2) {
        boolean isMscEnabled = false;
        boolean isMscControl = false;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        ExtenderData cpuExtenderData = null;
        if (consoleData != null) {
            // Values above 0 are 1-based, so an index of 3 reads config extender entry 2.
            // Otherwise the CPU's own extender at conExtIdx is used below.
            if (consoleData.getCpuIndex(conExtIdx) > 0) {
                int cpuExtenderIdx = consoleData.getCpuIndex(conExtIdx);
                cpuExtenderData = model.getConfigData().getConfigDataManager().getExtenderData(cpuExtenderIdx - 1);
            }
            isMscEnabled = consoleData.isStatusMultiControlActive();
            isMscControl = consoleData.isStatusMultiControlMaster();
        }
        if (cpuData != null && cpuExtenderData == null) {
            cpuExtenderData = cpuData.getExtenderData(conExtIdx);
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color switchingStateColor = Color.LIGHT_GRAY;
        final Rectangle r = data.getRect();
        SwitchType sw = null;
        if (extenderData != null) {
            sw = ExtendedSwitchUtility.getSwitchType(extenderData, model);
            if (sw == SwitchType.NOT_SWITCHED && cpuExtenderData != null) {
                // not switched, but a cpu extender is assigned => show as video access
                sw = SwitchType.VIDEO;
            }
            if (sw == SwitchType.FULL || sw == SwitchType.FULL_SHARED || sw == SwitchType.PRIVATE) {
                switchingStateColor = FULL_ACCESS_COLOR;
            } else if (sw == SwitchType.SHARED) {
                switchingStateColor = VIDEO_ACCESS_COLOR;
            } else if (!extenderData.isUsbConType() && !extenderData.isUsbCpuType() && sw == SwitchType.VIDEO) {
                switchingStateColor = VIDEO_ACCESS_COLOR;
            }
        }

        // draw the interior
        Color color2 = new Color(223, 223, 223);
        Color color1 = Color.WHITE;

        // The gradient runs diagonally, from white at the top-left corner to light gray at the
        // bottom-right.
        GradientPaint gp = new GradientPaint(r.x, r.y, color1, r.x + r.width, r.y + r.height, color2);
        g2.setPaint(gp);
        
        // The fill is inset by 1 pixel so that the 1-pixel outline drawn last stays visible.
        g2.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);

        g2.setColor(switchingStateColor);

        // The 5-pixel stroke is centered on a rectangle inset by 3, so it covers roughly pixels 1
        // to 5 from each edge. Rows and icons start at an inset of 6 to stay inside it.
        Stroke stroke = new BasicStroke(5, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);
        g2.drawRect(r.x + 3, r.y + 3, r.width - 6, r.height - 6);

        // The console extender row goes at the top with its status flags. The CPU extender row
        // goes at the bottom with all flags false.
        drawExtenderData(g2, r, true, extenderData, isMscEnabled, isMscControl,
                (sw == SwitchType.SHARED || sw == SwitchType.FULL_SHARED), sw == SwitchType.PRIVATE);
        if (cpuExtenderData != null) {
            drawExtenderData(g2, r, false, cpuExtenderData, false, false, false, false);
        }
        drawDeviceData(g2, r, consoleData);
        drawDeviceData(g2, r, cpuData);

        stroke = new BasicStroke(4, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);
        // Antialiasing is turned off so that the final 1-pixel outline stays crisp.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);
        g2.setColor(Color.DARK_GRAY);
        g2.drawRect(r.x, r.y, r.width, r.height);
    }

    private void drawExtenderData(Graphics2D g2, Rectangle r, boolean isCon, ExtenderData extenderData, boolean isMscEnabled, boolean isMscControl, boolean isSharing, boolean isPrivate) {
        int x = r.x + 6;
        // For a tile at r.y 0 with height 100, the console bar starts at 6 and the CPU bar at 75.
        // Both 20-pixel bars therefore end just inside the border, at 26 and 95.
        int y = isCon ? r.y + 6 : r.y + r.height - 20 - 6 + 1;
        int w = r.width - 12 + 1;
        int imageX = r.x + r.width;
        // Centers an icon vertically in the 20-pixel bar; for example, a 16-pixel icon gets an
        // inset of 2.
        int imageInset = (20 - PRIVATE_IMAGE.getIconHeight()) / 2;
        final Font oldFont = g2.getFont();
        // The name bar appears only when details are visible or the extender is missing; a missing
        // extender shows the not-exist text.
        if (extenderData == null || detailsVisible) {
            g2.setColor(Color.DARK_GRAY);
            g2.fillRect(x, y, w, 20);
            g2.setColor(Color.WHITE);
            int height = g2.getFontMetrics().getHeight() - 2;
            g2.drawImage(EXT_IMAGE.getImage(), x + 4, y + imageInset, null);
            String name = Bundle.ScreenPanel_extender_notexist();
            if (extenderData != null) {
                name = extenderData.getName();
            }
            Utilities.setFont(g2, name, r.width - 56);
            g2.drawString(name, x + 4 + 16, y + height);
        }
        // Status icons are placed right to left, starting 22 pixels inside the right edge and
        // moving 16 pixels further left for each icon. iconY is measured from the top edge.
        int iconY = r.y + imageInset + 6;
        int statusIconInset = 22;
        if (extenderData != null && extenderData.isStatusOnline()) {

            // status icons: private/sharing and multi screen control
            if (isPrivate) {
                g2.drawImage(PRIVATE_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
                statusIconInset += 16;
            } else if (isSharing) {
                g2.drawImage(SHARING_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
                statusIconInset += 16;
            }

            if (isMscEnabled) {
                if (isMscControl) {
                    g2.drawImage(MSCC_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
                } else {
                    g2.drawImage(MSC_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
                }
            }

        } else {
            // extender missing or offline, so draw the connection lost symbol
            g2.drawImage(ERR_IMAGE.getImage(), imageX - 6 - ERR_IMAGE.getIconWidth() + (!isCon && !detailsVisible ? -20 : 0), isCon ? y : y - ERR_IMAGE.getIconHeight() + 20, null);
        }
        g2.setFont(oldFont);
    }

    private void drawDeviceData(Graphics2D g2, Rectangle r, ConsoleData consoleData) {
        final Font oldFont = g2.getFont();
        g2.setColor(Color.DARK_GRAY);
        int x = r.x + 6 + 4;
        // The console name sits below the name bar when details are visible (offset 20), or 2
        // pixels under the border otherwise.
        int y = r.y + 6 + ((detailsVisible) ? 20 : 2);
        int fontHeight = g2.getFontMetrics().getHeight() - 5;
        if (consoleData != null) {
            Utilities.setFont(g2, consoleData.getName(), r.width - 56);
            g2.drawImage(CON_IMAGE_GRAY.getImage(), x, y + 1, null);
            g2.drawString(consoleData.getName(), x + 16, y + fontHeight);
        }
        g2.setFont(oldFont);
    }

    private void drawDeviceData(Graphics2D g2, Rectangle r, CpuData cpuData) {
        final Font oldFont = g2.getFont();
        g2.setColor(Color.DARK_GRAY);
        int x = r.x + 6 + 4;
        // The CPU row is measured up from the bottom. For r.y 0 and height 100, y is 100 - 2 - 14
        // - 6 = 78 with details hidden, or 60 with details shown.
        int y = r.y + r.height - ((detailsVisible) ? 20 : 2) - 14 - 6;
        int fontHeight = g2.getFontMetrics().getHeight() - 5;
        int imageInset = (16 - PRIVATE_IMAGE.getIconHeight()) / 2;
        if (cpuData != null) {
            Stroke stroke;
            Utilities.setFont(g2, cpuData.getName(), r.width - 56);
            g2.drawImage(CPU_IMAGE.getImage(), x, y + imageInset - 1, null);
            g2.drawString(cpuData.getName(), x + 16, y + fontHeight);
            stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2.setStroke(stroke);
            if (cpuData.isStatusFixFrame()) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.setColor(Color.RED);
                // A fix-frame CPU gets a red outline around its row, drawn without antialiasing,
                // which is then turned back on.
                g2.drawRect(x - 4 + 1, y - 1, r.width - 12 - 1, 17);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        // xStart works out to r.x + r.width - 22. The arrow is drawn even when cpuData is null.
        int xStart = x + r.width - 12 - 20;

        // draw a small down arrow
        Path2D path = new Path2D.Float();
        path.moveTo(xStart, y + 4);
        path.lineTo(xStart + 2, y + 3);
        path.lineTo(xStart + 5, y + 6);
        path.lineTo(xStart + 8, y + 3);
        path.lineTo(xStart + 10, y + 4);
        path.lineTo(xStart + 5, y + 8);
        path.moveTo(xStart, y + 5);
        path.closePath();
        g2.fill(path);

        g2.setFont(oldFont);
    }

    public Rectangle getCpuBounds() {
        final Rectangle r = data.getRect();
        int x = r.x + 6 + 4;
        // Uses the same y as the CPU row in drawDeviceData, so the two formulas must change
        // together. For the tile above with details hidden, this returns (r.x + 5, 75, r.width -
        // 9, 21).
        int y = r.y + r.height - ((detailsVisible) ? 20 : 2) - 14 - 6;
        return new Rectangle(x - 4 - 1, y - 3, r.width - 12 + 3, 21);
    }

    @Override
    public JPopupMenu createPopupMenu() {
        final JPopupMenu popupMenu = new JPopupMenu();
        if (defaultActions != null) {
            for (Action action : defaultActions) {
                // SeparatorAction entries become JSeparator lines, and every other action becomes
                // a menu item.
                if (action instanceof SeparatorAction) {
                    popupMenu.add(new JSeparator());
                } else {
                    popupMenu.add(action);
                }
            }
        }
        return popupMenu;
    }

}
