/*
 * Paints one screen tile of a custom layout onto a caller's Graphics and tracks the console and
 * CPU behind it. setData must run first: it stores the ScreenData whose bounds every getter and
 * draw use, resolves the console extender through the TeraSwitchDataModel, and registers a
 * listener on its console that requests port status when the console's CPU changes. draw fills the
 * tile and frames it in a color picked from the switching state. It then hands the text rows and
 * status icons to drawExtenderData and the two drawDeviceData overloads. getCpuBounds repeats the
 * CPU row geometry of drawDeviceData so callers can hit-test and overlay that row.
 */
package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.customview.data.ScreenData;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class ScreenPanel implements ScreenConstants {

    private static final Logger LOG = Logger.getLogger(ScreenPanel.class.getName());

    /**
     * Read once from the UIManager defaults when the class loads; draw uses these as the frame
     * colors for full and for video-only access.
     */
    private static final Color FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor");
    private static final Color VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor");

    /**
     * Source of the TeraSwitchDataModel that setData and draw look up on each call.
     */
    private final LookupModifiable lm;
    private ScreenData data;
    private ExtenderData extenderData;

    /**
     * Position of extenderData in its console's extender list, 0 when no entry matches; draw uses
     * it to pick the CPU index and the CPU extender.
     */
    private int conExtIdx;
    private ConsoleData consoleData;
    /**
     * CPU the console was connected to when last seen; the change listener compares against it so
     * ports are requested only when the connection actually changes.
     */
    private CpuData cpuData;

    /**
     * When true, extender name bars are drawn even for existing extenders, and the console and CPU
     * rows sit 20 px from the tile edge instead of 2.
     */
    private boolean detailsVisible = false;


    public ScreenPanel(final LookupModifiable lm) {
        this.lm = lm;
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public ScreenData getData() {
        return data;
    }

    public ConsoleData getConsoleData() {
        return consoleData;
    }


    public void setDetailsVisible(boolean visible) {
        detailsVisible = visible;
    }

    /**
     * Fills every derived field from the screen's console id. The index search stops at the first
     * extender equal to the resolved one: for a console whose list holds [a, b] with b resolved,
     * conExtIdx becomes 1.
     */
    public void setData(final ScreenData data) {
        this.data = data;

        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(data.getConId());

        if (extenderData != null) {
            conExtIdx = 0;
            consoleData = extenderData.getConsoleData();
            for (int i = 0; i < consoleData.getExtenderDatas().size(); i++) {
                final ExtenderData conExtData = consoleData.getExtenderData(i);
                if (conExtData != null && conExtData.equals(extenderData)) {
                    conExtIdx = i;
                    break;
                }
            }
        }
        if (consoleData != null) {
            // Runs on every change event of the console but acts only when the console reports
            // itself changed and its CPU differs from cpuData, including a switch from no CPU to
            // some CPU or from some CPU to none.
            consoleData.addChangedListener(new ChangedListener() {
                @Override
                public void handleChanged(ChangedEvent ce) {
                    if (consoleData.isChanged()) {
                        final CpuData newCpuData = consoleData.getCpuData();
                        if (cpuData != null && !cpuData.equals(newCpuData)
                                || (cpuData == null && newCpuData != null)) {
                            cpuData = newCpuData;

                            // Extender ports are 1-based with 0 meaning none, while requestPorts
                            // takes 0-based indices: port 5 becomes index 4, and a port or rdPort
                            // of 0 is left out.
                            final List<Integer> portsToRequest = new ArrayList<>();
                            for (ExtenderData ext: consoleData.getExtenderDatas()) {
                                if (ext.getPort() > 0) {
                                    portsToRequest.add(ext.getPort() - 1);
                                }
                                if (ext.getRdPort() > 0) {
                                    portsToRequest.add(ext.getRdPort() - 1);
                                }
                            }

                            if (!portsToRequest.isEmpty()) {
                                try {
                                    final int[] portIdx = new int[portsToRequest.size()];
                                    int idx = 0;
                                    for (Integer integer : portsToRequest) {
                                        portIdx[idx++] = integer;
                                    }
                                    // Failures from the switch module are logged and otherwise
                                    // dropped, so the listener does not throw into the console's
                                    // notification.
                                    model.getSwitchModuleData().requestPorts(portIdx);
                                } catch (ConfigException | BusyException ex) {
                                    LOG.log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }
                }
            });
            // Seeded after registering the listener so the next change compares against the CPU
            // connected now.
            cpuData = consoleData.getCpuData();
        }
    }

    public int getX() {
        return data.getX();
    }

    public int getWidth() {
        return data.getWidth();
    }

    public int getY() {
        return data.getY();
    }

    public int getHeight() {
        return data.getHeight();
    }

    /**
     * Paints the whole tile from the current field state; the owning view calls it on each
     * repaint.
     */
    public void draw(final Graphics g) {
        boolean isMscEnabled = false;
        boolean isMscControl = false;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        ExtenderData cpuExtenderData = null;

        if (consoleData != null) {
            // The console's CPU index is 1-based with 0 meaning no CPU, so index 3 reads config
            // extender 2; if that yields nothing, the CPU's own extender at conExtIdx is tried
            // below.
            if (consoleData.getCpuIndex(conExtIdx) > 0) {
                final int cpuExtenderIdx = consoleData.getCpuIndex(conExtIdx);
                cpuExtenderData = model.getConfigData().getConfigDataManager().getExtenderData(cpuExtenderIdx - 1);
            }
            isMscEnabled = consoleData.isStatusMultiControlActive();
            isMscControl = consoleData.isStatusMultiControlMaster();
        }

        if (cpuData != null && cpuExtenderData == null) {
            cpuExtenderData = cpuData.getExtenderData(conExtIdx);
        }

        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // get switching state
        Color switchingStateColor = Color.LIGHT_GRAY;
        final Rectangle r = data.getRect();

        // sw stays null without a console extender, which leaves the frame light gray and both the
        // sharing and private flags false in drawExtenderData.
        ExtendedSwitchUtility.SwitchType sw = null;
        if (extenderData != null) {
            sw = ExtendedSwitchUtility.getSwitchType(extenderData, model);
            // An unswitched console that still has a CPU extender is shown as video access.
            if (sw == ExtendedSwitchUtility.SwitchType.NOT_SWITCHED && cpuExtenderData != null) {
                sw = ExtendedSwitchUtility.SwitchType.VIDEO;
            }

            if (sw == ExtendedSwitchUtility.SwitchType.FULL
                    || sw == ExtendedSwitchUtility.SwitchType.FULL_SHARED
                    || sw == ExtendedSwitchUtility.SwitchType.PRIVATE) {
                switchingStateColor = FULL_ACCESS_COLOR;
            } else if (sw == ExtendedSwitchUtility.SwitchType.SHARED) {
                switchingStateColor = VIDEO_ACCESS_COLOR;
            } else if (!(extenderData.isUsbConType()
                    || extenderData.isUsbCpuType())
                    && sw == ExtendedSwitchUtility.SwitchType.VIDEO) {
                // Reached only for VIDEO on an extender with neither USB type flag; other VIDEO
                // extenders and any remaining types keep light gray.
                switchingStateColor = VIDEO_ACCESS_COLOR;
            }
        }

        final Color color2 = new Color(223, 223, 223);
        final Color color1 = Color.WHITE;
        // The gradient runs from white at the top-left corner to light gray at the bottom-right
        // and is filled 1 px inside the tile, so the outline drawn last stays visible.
        final GradientPaint gp = new GradientPaint(r.x, r.y, color1, r.x + r.width, r.y + r.height, color2);
        g2.setPaint(gp);
        g2.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);

        // draw matrix color
        g2.setColor(switchingStateColor);
        // A 5 px square-cornered stroke centred 3 px inside the edge forms the switching-state
        // frame.
        Stroke stroke = new BasicStroke(5, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);
        g2.drawRect(r.x + 3, r.y + 3, r.width - 6, r.height - 6);
        // draw console extender data
        drawExtenderData(g2, r, true, extenderData, isMscEnabled, isMscControl,
                sw == ExtendedSwitchUtility.SwitchType.SHARED || sw == ExtendedSwitchUtility.SwitchType.FULL_SHARED,
                sw == ExtendedSwitchUtility.SwitchType.PRIVATE);
        // draw cpu extender data
        if (cpuExtenderData != null) {
            drawExtenderData(g2, r, false, cpuExtenderData, false, false, false, false);
        }
        // draw device data
        drawDeviceData(g2, r, consoleData);
        // Both overloads draw nothing for null data, so a screen without a console or CPU shows
        // only the frame and rows.
        drawDeviceData(g2, r, cpuData);

        // draw frame-border
        stroke = new BasicStroke(4, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);
        // Antialiasing is switched off so the 1 px dark outline falls on whole pixels; the next
        // draw turns it back on at its start.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);
        g2.setColor(Color.DARK_GRAY);
        g2.drawRect(r.x, r.y, r.width, r.height);
    }

    /**
     * Draws the top (isCon) or bottom 20 px row of the tile. For a 200x100 tile at the origin the
     * row spans x 6 to 195 and starts at y 6 for the console or y 75 for the CPU.
     */
    private void drawExtenderData(final Graphics2D g2, final Rectangle r, final boolean isCon, 
                                  final ExtenderData extenderData, final boolean isMscEnabled, 
                                  final boolean isMscControl, final boolean isSharing,
                                  final boolean isPrivate) {

        final int x = r.x + 6;
        final int y = isCon ? r.y + 6 : r.y + r.height - 20 - 6 + 1; 
        final int w = r.width - 12 + 1;
        final int imageX = r.x + r.width;
        // Centres a status icon vertically in the 20 px row; a 16 px icon gets 2 px above and
        // below.
        final int imageInset = (20 - PRIVATE_IMAGE.getIconHeight()) / 2;
        final Font oldFont = g2.getFont();

        // The name bar appears only when details are on or when there is no extender; in the
        // second case the not-exist text takes the place of the name.
        if (extenderData == null || detailsVisible) {
            g2.setColor(Color.DARK_GRAY);
            g2.fillRect(x, y, w, 20);

            g2.setColor(Color.WHITE);
            final int height = g2.getFontMetrics().getHeight() - 2;

            g2.drawImage(EXT_IMAGE.getImage(), x + 4, y + imageInset, null);
            String name = Bundle.ScreenPanel_extender_notexist();
            if (extenderData != null) {
                name = extenderData.getName();
            }
            Utilities.setFont(g2, name, r.width - 56);
            g2.drawString(name, x + 4 + 16, y + height);
        }
        
        // Status icons are placed on the top row, measured from r.y, for both the console call and
        // the CPU call.
        final int iconY = r.y + imageInset + 6;
        // Icons are laid out right to left: the private or sharing icon takes the slot 22 px from
        // the right edge and pushes the multi-control icon 16 px further left, to 38 px.
        int statusIconInset = 22;
        if (extenderData != null && extenderData.isStatusOnline()) {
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
                }
                else {
                    g2.drawImage(MSC_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
                }
            }
            
        } else {
            // A missing or offline extender gets only the error icon, right-aligned 6 px inside
            // the tile, at the top of the console row or with its bottom edge on the bottom of the
            // CPU row.
            g2.drawImage(ERR_IMAGE.getImage(), imageX - 6 - ERR_IMAGE.getIconWidth(), isCon ? y : y - ERR_IMAGE.getIconHeight() + 20, null);

        }
        g2.setFont(oldFont);
    }

    /**
     * Writes the console name at r.y + 8, or at r.y + 26 when details are visible so that it
     * clears the name bar.
     */
    private void drawDeviceData(final Graphics2D g2, final Rectangle r, final ConsoleData consoleData) {
        final Font oldFont = g2.getFont();

        g2.setColor(Color.DARK_GRAY);

        final int x = r.x + 6 + 4;
        final int y = r.y + 6 + (detailsVisible ? 20 : 2);
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;

        if (consoleData != null) {
            Utilities.setFont(g2, consoleData.getName(), r.width - 56);
            g2.drawImage(CON_IMAGE_GRAY.getImage(), x, y + 1, null);
            g2.drawString(consoleData.getName(), x + 16, y + fontHeight);
        }

        g2.setFont(oldFont);
    }

    /**
     * Writes the CPU name above the bottom row; for a 100 px high tile at y 0 the row starts at y
     * 78, or at 60 with details. A CPU with fix-frame status also gets a red frame around the row.
     */
    private void drawDeviceData(final Graphics2D g2, final Rectangle r, final CpuData cpuData) {
        final Font oldFont = g2.getFont();

        g2.setColor(Color.DARK_GRAY);

        final int x = r.x + 6 + 4;
        final int y = r.y + r.height - (detailsVisible ? 20 : 2) - 14 - 6;
        final int fontHeight = g2.getFontMetrics().getHeight() - 5;
        // Centres an icon in the 16 px text row.
        final int imageInset = (16 - PRIVATE_IMAGE.getIconHeight()) / 2;

        if (cpuData != null) {
            Utilities.setFont(g2, cpuData.getName(), r.width - 56);
            g2.drawImage(CPU_IMAGE.getImage(), x, y + imageInset - 1, null);
            g2.drawString(cpuData.getName(), x + 16, y + fontHeight);

            final Stroke stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g2.setStroke(stroke);
            if (cpuData.isStatusFixFrame()) {
                // The red frame is drawn without antialiasing for sharp edges, and the hint is
                // switched back on afterwards.
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                
                g2.setColor(Color.RED);
                g2.drawRect(x - 4  + 1, y - 1, r.width - 12 - 1, 17);

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        g2.setFont(oldFont);
    }

    /**
     * Must use the same y formula as drawDeviceData(CpuData) so the hit area matches the drawn
     * row. For a 200x100 tile at the origin with details hidden it returns x 5, y 75, width 191,
     * height 21, which ScreenView uses both for double-click tests and as the editor bounds.
     */
    public Rectangle getCpuBounds() {
        final Rectangle r = data.getRect();

        final int x = r.x + 6 + 4;
        final int y = r.y + r.height - (detailsVisible ? 20 : 2) - 14 - 6;

        return new Rectangle(x - 4 - 1, y - 3, r.width - 12 + 3, 21);
    }
}
