/*
 * Renders one screen of a custom view as a fixed-ratio rectangle showing its console, the
 * connected CPU and the switching state, and offers a popup menu. initData resolves the screen's
 * extender through the TeraSwitchDataModel in the lookup, takes that extender's console, and finds
 * the extender's position in the console's extender list. That position, conExtIdx, then picks the
 * CPU index and CPU extender that draw uses. A listener on the console tracks CPU changes and asks
 * the switch module for the ports of the console's extenders. draw paints a gradient, a border
 * colored by connection status, extender bars, status icons and device names, and
 * setDetailsVisible shifts the layout that both draw and getCpuBounds use.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.action.SeparatorAction;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.Utilities;
import de.welberen.draco.tera.common.view.control.action.OpenDeviceAction;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility.ConnectionStatus;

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

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Draw object showing a screen with its console, CPU and extender data.
 */
public class ScreenPanel extends AbstractDrawObject<ScreenData> implements Constants {

  public static final boolean DEBUG = false;

  private static final System.Logger LOG = System.getLogger(ScreenPanel.class.getName());

  /**
   * Looked up from UIManager once at class load, so these are null when the look and feel defines
   * no such key.
   */
  private static final Color FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor");
  private static final Color VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor");

  private final LookupModifiable lm;

  private ScreenData data;
  private ExtenderData extenderData;
  /**
   * Position of this screen's extender in the console's extender list, 0 when not found; it
   * indexes both the console's CPU indexes and the CPU's extenders.
   */
  private int conExtIdx;
  private ConsoleData consoleData;
  private CpuData cpuData;

  /**
   * When true, the extender name bars are drawn and the console and CPU name lines move 20 pixels
   * inward instead of 2.
   */
  private boolean detailsVisible = false;

  private final List<Action> defaultActions = new ArrayList<>();

  public ScreenPanel(LookupModifiable lm, ScreenData screenData) {
    super(screenData);
    this.lm = lm;
    // Must come after lm is assigned, since initData reads the lookup through getLookupModifiable.
    this.initData(screenData);
    this.setResizeMode(AbstractDrawObject.ResizeMode.FIXEDRATIO);
    // The open-device action is added only for admins; without a lookup or a user-rights feature
    // the popup menu stays empty.
    if (lm != null) {
      UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
      if (userRightsFeature != null) {
        if (userRightsFeature.isAdmin()) {
          defaultActions.add(new OpenDeviceAction(consoleData));
        }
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

  public void initData(final ScreenData screenData) {
    this.data = screenData;

    // Requires a TeraSwitchDataModel in the lookup; the extender is found by the screen's extender
    // id and may be null, leaving consoleData unset.
    final TeraSwitchDataModel teraSwitchDataModel = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    this.extenderData = teraSwitchDataModel.getConfigData().getConfigDataManager().getExtenderDataById(screenData.getExtenderId());

    if (extenderData != null) {
      this.consoleData = extenderData.getConsoleData();
    }
    if (consoleData != null) {
      // determine the index of the extender, which is shown above the others
      conExtIdx = 0;
      for (int i=0; i<consoleData.getExtenderDatas().size(); i++) {
        ExtenderData conExtData = consoleData.getExtenderData(i);
        // Matching uses equals, so if the extender is absent from the list conExtIdx keeps its
        // default of 0.
        if (conExtData != null && conExtData.equals(extenderData)) {
          conExtIdx = i;
          break;
        }
      }

      consoleData.addChangedListener(new ChangedListener() {

        @Override
        public void handleChanged(ChangedEvent ce) {
          // Acts only while the console reports a change; getCpuData is preferred and getRdCpuData
          // is used only when it is null.
          if (consoleData.isChanged()) {
            CpuData newCpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();

            // Skips the work when the new CPU equals the stored one or both are null; any other
            // change, including a CPU going away, is stored.
            if ((cpuData != null && !cpuData.equals(newCpuData)) || (cpuData == null && newCpuData != null)) {
              cpuData = newCpuData;

              // initially load the port data of the connected bcs
              final List<Integer> portsToRequest = new ArrayList<>();
              for (ExtenderData ext : consoleData.getExtenderDatas()) {
                // Port values of 0 or less are skipped; the others are converted to zero-based
                // indexes, so port 5 becomes index 4.
                if (ext.getPort() > 0) {
                  portsToRequest.add(ext.getPort() - 1);
                }
                if (ext.getRdPort() > 0) {
                  portsToRequest.add(ext.getRdPort() - 1);
                }
              }
              if (!portsToRequest.isEmpty()) {
                // The port request runs later on the request processor; ConfigException and
                // BusyException are logged there, not rethrown.
                TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                  try {
                    int[] portIdx = new int[portsToRequest.size()];
                    int idx = 0;
                    for (int portNumber : portsToRequest) {
                      portIdx[idx++] = portNumber;
                    }
                    teraSwitchDataModel.getSwitchModuleData().requestPorts(portIdx);
                  } catch (ConfigException | BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                  }
                });
              }
            }
          }
        }
      });

      // Seeds cpuData from getCpuData only; the listener applies the fallback to getRdCpuData on
      // later changes.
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
  public void draw(final Graphics2D g2) {
    boolean isMscEnabled = false;
    boolean isMscControl = false;

    final TeraSwitchDataModel teraSwitchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
    ExtenderData cpuExtenderData = null;

    if (consoleData != null) {
      // CPU indexes are one-based with 0 meaning none, so an index of 3 resolves to config
      // extender 2.
      if (consoleData.getCpuIndex(conExtIdx) > 0) {
        int cpuExtenderIdx = consoleData.getCpuIndex(conExtIdx);
        cpuExtenderData = teraSwitchDataModel.getConfigData().getConfigDataManager().getExtenderData(cpuExtenderIdx - 1);
      }
      isMscEnabled = consoleData.isStatusMscActive();
      isMscControl = consoleData.isStatusMscMaster();
    }

    // Falls back to the CPU's own extender at the same position when the console gives no CPU
    // index.
    if (cpuData != null && cpuExtenderData == null) {
      cpuExtenderData = cpuData.getExtenderData(conExtIdx);
    }

    g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

    Color switchingStateColor = Color.LIGHT_GRAY;

    Rectangle r = data.getRect();

    ConnectionStatus connectionStatus;
    if (extenderData != null) {
      connectionStatus = ConnectionStatusUtility.getConnectionStatus(extenderData, teraSwitchDataModel);
      // An unswitched extender that still has a known CPU extender is shown as video access.
      if (connectionStatus == ConnectionStatus.NOT_SWITCHED && cpuExtenderData != null) {
        connectionStatus = ConnectionStatus.VIDEO;
      }
      // Full, full-shared and private use the full-access color and shared uses the video color;
      // plain video gets the video color only for extenders that are neither USB console nor USB
      // CPU type, otherwise the border stays light gray.
      if (connectionStatus == ConnectionStatus.FULL || connectionStatus == ConnectionStatus.FULL_SHARED || connectionStatus == ConnectionStatus.PRIVATE) {
        switchingStateColor = FULL_ACCESS_COLOR;
      } else if (connectionStatus == ConnectionStatus.SHARED) {
        switchingStateColor = VIDEO_ACCESS_COLOR;
      } else if (!extenderData.isUsbConType() && !extenderData.isUsbCpuType()) {
        if (connectionStatus == ConnectionStatus.VIDEO) {
          switchingStateColor = VIDEO_ACCESS_COLOR;
        }
      }
    }
    else {
      connectionStatus = null;
    }

    Color color2 = new Color(223, 223, 223);
    Color color1 = Color.WHITE;
    // The gradient runs diagonally from white at the top-left corner to light gray at the
    // bottom-right.
    GradientPaint gp = new GradientPaint(r.x, r.y, color1, r.x + r.width, r.y + r.height, color2);

    g2.setPaint(gp);

    // fill panel gradient
    g2.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);

    // colored border
    g2.setColor(switchingStateColor);
    Stroke stroke = new BasicStroke(5, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    g2.setStroke(stroke);
    // The 5-pixel stroke centered at an inset of 3 covers about 0.5 to 5.5 pixels inside each
    // edge, which is why the content below starts at an inset of 6.
    g2.drawRect(r.x + 3, r.y + 3, r.width - 6, r.height - 6);

    // Only the console side gets the MSC state and the sharing or private flags from the
    // connection status; the CPU side gets all flags false.
    drawExtenderData(g2, r, true, extenderData, isMscEnabled, isMscControl, 
                     (connectionStatus == ConnectionStatus.SHARED || connectionStatus == ConnectionStatus.FULL_SHARED),
                     (connectionStatus == ConnectionStatus.PRIVATE));

    if (cpuExtenderData != null) {
      drawExtenderData(g2, r, false, cpuExtenderData, false, false, false, false);
    }

    // print device names
    drawDeviceData(g2, r, consoleData);
    drawDeviceData(g2, r, cpuData);

    // plain border
    stroke = new BasicStroke(4, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    g2.setStroke(stroke);
    // Antialiasing is turned off so the 1-pixel dark outline lands on whole pixels.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2.setStroke(new BasicStroke(1F));
    g2.setColor(Color.DARK_GRAY);
    g2.drawRect(r.x, r.y, r.width, r.height);
  }

  private void drawExtenderData(final Graphics2D g2, final Rectangle r, final boolean isCon, final ExtenderData extenderData, final boolean isMscEnabled, final boolean isMscControl, final boolean isSharing, final boolean isPrivate) {
    // small rectangle on top or bottom for extender-name
    final int x = r.x + 6;
    // The bar is 20 pixels high inside the 6-pixel inset: for r=(0,0,200,100) the console bar
    // starts at y=6 and the CPU bar at y=75.
    final int y = isCon ? r.y + 6 : r.y + r.height - 20 - 6 + 1;
    final int w = r.width - 12 + 1;
    final int h = 20;

    final int imageX = r.x + r.width;
    // Offset that centers a status icon vertically within the 20-pixel bar.
    final int imageInset = (h - PRIVATE_IMAGE.getIconHeight()) / 2;

    final Font oldFont = g2.getFont();

    // The name bar appears only with details on, or to flag a missing extender with the not-exist
    // text even when details are off.
    if (extenderData == null || detailsVisible) {
      g2.setColor(Color.DARK_GRAY);
      g2.fillRect(x, y, w, h);

      g2.setColor(Color.WHITE);
      int height = g2.getFontMetrics().getHeight() - 2;
      g2.drawImage(EXT_IMAGE.getImage(), x + 4, y + imageInset, null);

      String name = Bundle.ScreenPanel_extender_notexist();
      if (extenderData != null) {
        name = extenderData.getName();
      }
      // Shrinks the font until the name fits the width left beside the icons; the caller's font is
      // restored at the end.
      Utilities.setFont(g2, name, r.width - 56);

      g2.drawString(name, x + 4 + 16, y + height);
    }

    // Status icons are placed from the panel's top edge for both the console and the CPU side.
    final int iconY = r.y + imageInset + 6;
    int statusIconInset = 22;

    // Icons fill leftwards from the right edge, the first 22 pixels in and each next one 16 pixels
    // further; private takes precedence over sharing.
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
        } else {
          g2.drawImage(MSC_IMAGE.getImage(), imageX - statusIconInset, iconY, null);
        }
      }
    }
    else {
      // Offline or missing extenders get an error icon at the right, level with the console bar or
      // bottom-aligned with the CPU bar, moved 20 pixels left on the CPU side when details are
      // off.
      g2.drawImage(ERR_IMAGE.getImage(), imageX - 6 - ERR_IMAGE.getIconWidth() + ((!isCon && !detailsVisible) ? -20 : 0), isCon ? y : y - ERR_IMAGE.getIconHeight() + 20 , null);
    }

    g2.setFont(oldFont);
  }

  private void drawDeviceData(final Graphics2D g2, final Rectangle r, final ConsoleData consoleData) {
    final Font oldFont = g2.getFont();

    g2.setColor(Color.DARK_GRAY);

    int x = r.x + 6 + 4;
    // The console line sits below the name bar when details are on, or just inside the border
    // otherwise.
    int y = r.y + 6 + (detailsVisible ? 20 : 2);

    final int fontHeight = g2.getFontMetrics().getHeight() - 5;

    if (consoleData != null) {
      Utilities.setFont(g2, consoleData.getName(), r.width - 56);
      g2.drawImage(CON_IMAGE_GRAY.getImage(), x, y + 1, null);
      g2.drawString(consoleData.getName(), x + 16, y + fontHeight);  // +16 is icon
    }

    g2.setFont(oldFont);
  }

  private void drawDeviceData(final Graphics2D g2, final Rectangle r, final CpuData cpuData)
  {
    final Font oldFont = g2.getFont();

    g2.setColor(Color.DARK_GRAY);

    final int x = r.x + 6 + 4;
    // Mirrors the console line from the bottom: for a panel 100 high at y=0 the CPU line starts at
    // 78, or 60 with details.
    final int y = r.y + r.height - (detailsVisible ? 20 : 2) - 14 - 6;
    final int fontHeight = g2.getFontMetrics().getHeight() - 5;
    final int imageInset = (16 - PRIVATE_IMAGE.getIconHeight()) / 2;

    if (cpuData != null) {
      Utilities.setFont(g2, cpuData.getName(), r.width - 56);
      g2.drawImage(CPU_IMAGE.getImage(), x, y + imageInset - 1, null);
      g2.drawString(cpuData.getName(), x + 16, y + fontHeight);  // +16 is icon

      final Stroke stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
      g2.setStroke(stroke);
      // A CPU with fixed-frame status gets a red 2-pixel frame around its name line, drawn without
      // antialiasing, which is then switched back on.
      if (cpuData.isStatusFixFrame()) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setColor(Color.RED);
        g2.drawRect(x - 4 + 1, y - 1, r.width - 12 - 1 , 17);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      }
    }

    // finally draw RDC status
    final int xStart = (x + r.width - 12 - 20);
    Path2D path = new Path2D.Float();

    // side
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

  /**
   * Returns the CPU bounds of the panel.
   *
   * <p>
   * Note, that borders are also added.
   *
   * @return the rectangle of the CPU
   */
  public Rectangle getCpuBounds() {
    final Rectangle r = data.getRect();

    final int x = r.x + 6 + 4;
    // Uses the same y as the CPU line in drawDeviceData; for r=(0,0,200,100) without details the
    // result is (5,75,191,21).
    final int y = r.y + r.height - (detailsVisible ? 20 : 2) - 14 - 6;

    return new Rectangle(x - 4 - 1, y - 3, r.width - 12 + 3, 21);
  }

  @Override
  public JPopupMenu createPopupMenu() {
    final JPopupMenu popupMenu = new JPopupMenu();
    // Each SeparatorAction becomes a JSeparator, and every other action becomes a menu item in
    // list order.
    if (defaultActions != null) {
      for (Action action : defaultActions) {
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
