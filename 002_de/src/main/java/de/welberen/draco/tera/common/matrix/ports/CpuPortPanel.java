/*
 * Shows one network (CPU) port of the matrix switch as an icon tile. Its tooltip lists the port's
 * IP settings and status, and its background color reflects the connection state. On construction
 * it subscribes to connection and dual-interface changes of the switch model. Each change posts a
 * background task that reloads network data and then sets the tooltip on the Swing thread. It also
 * derives whether this port is the passive CPU and offers a restart action to administrators.
 * destroy() undoes the listener and mouse registration and must be called when the panel is
 * discarded.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.action.RestartCpuBoardAction;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class CpuPortPanel extends PortPanel {
    
    private static final System.Logger LOG = System.getLogger(CpuPortPanel.class.getName());

    private static final Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);
    private static final ImageIcon NETWORK_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/network.png", false);
    
    /**
     * Null until a reload succeeds; until then every getter below returns an empty string or
     * false.
     */
    private NetworkData networkData;
    private final JLabel iconlabel = new JLabel();
    private final Color connectedColor = UIManager.getColor("MatrixFullAccessColor");
    private final Color disconnectedColor = UIManager.getColor("MatrixErrorColor");
    private final LookupModifiable lm;
    private PropertyChangeListener connectionChangeListener;
    private final CpuType cpuType;
    /**
     * Selects which address set the getters read: true always means interface 1, while false means
     * interface 2 only when the data reports a dual interface.
     */
    private final boolean isInterface1;
    private List<Action> defaultActions = Collections.EMPTY_LIST;
    private ContextMenuAdapter rcma;
    /**
     * Lets the constructor's first tooltip build run even though the panel is not yet on screen.
     */
    private boolean first = true;
    private boolean isPassive = false;

    public CpuPortPanel(LookupModifiable lm, CpuType cpuType, boolean isInterface1) {
        super();
        setLayout(new BorderLayout());
        this.lm = lm;
        this.cpuType = cpuType;
        this.isInterface1 = isInterface1;

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        if (model != null) {
            // The listener reference is kept so destroy() can remove exactly this instance from
            // the model.
            model.addPropertyChangeListener(Arrays.asList("SwitchDataModel.connected", "SystemConfigData.NetworkData.NetworkBits.Dual"), connectionChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Reloading blocks and sleeps, and createCpuToolTip returns at once on the
                    // event thread, so the work goes to the request processor.
                    TeraRequestProcessor.getDefault(lm).post(() -> {
                        createCpuToolTip();
                        repaint();
                    });
                }
            });

            UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
            defaultActions = new ArrayList<>();

            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                defaultActions.add(new RestartCpuBoardAction(lm, cpuType, userRightsFeature));
            }

            // Passive means the active-CPU setting and this panel's type disagree. For example, if
            // isSecondaryCpu() is true and cpuType is not SECONDARY, the result is true; if it is
            // false and cpuType is SECONDARY, the result is also true; the other two combinations
            // give false.
            isPassive = model.getConfigData().getSystemConfigData().isSecondaryCpu() && cpuType != CpuType.SECONDARY || !model.getConfigData().getSystemConfigData().isSecondaryCpu() && cpuType == CpuType.SECONDARY;

            rcma = new ContextMenuAdapter(defaultActions);
            addMouseListener(rcma);
        }

        getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")), BorderFactory.createMatteBorder(1, 1, 1, 1, DEFAULT_BORDER_COLOR)));
        setBackground(DEFAULT_BACKGROUND_COLOR);

        iconlabel.setIcon(NETWORK_ICON);
        iconlabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(iconlabel, BorderLayout.CENTER);


        // Builds the first tooltip in the background; first is still true here, so the not-showing
        // check does not stop it.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            createCpuToolTip();
        });
    }

    public boolean isPassive() {
        return isPassive;
    }

    /**
     * Listener and mouse listener are removed first, then references are dropped so the panel no
     * longer holds model data.
     */
    public void destroy() {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.removePropertyChangeListener(connectionChangeListener);
        }
        connectionChangeListener = null;
        networkData = null;

        removeMouseListener(rcma);
        defaultActions.clear();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The color is chosen on every paint: orange for a passive port, otherwise the full-access
        // or error color by the model's connected flag.
        if (isBackgroundColorEnabled()) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (isPassive) {
                setBackground(Color.ORANGE);
            } else {
                setBackground(model.isConnected() ? connectedColor : disconnectedColor);
            }
        } else {
            setBackground(DEFAULT_BACKGROUND_COLOR);
        }
    }

    private void createCpuToolTip() {
        // Returns on the event thread because the method blocks. Apart from the first call, it
        // also returns when the panel is not visible, so hidden panels skip reloads triggered by
        // model events.
        if (!isShowing() && !first || java.awt.EventQueue.isDispatchThread()) {
            return;
        }

        first = false;

        int count = 0;

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        // There are at most 5 reload attempts. Each is followed by a 200 ms sleep, so the sleeps
        // alone total up to 1 s. A busy or config failure only logs and tries again. Every call
        // makes at least one attempt, and once networkData is set no further attempt is made.
        while ((networkData == null || count == 0) && count < 5) {
            try {
                count++;

                model.reloadNetworkData();

                // SLAVE and SECONDARY ports read the second current network record; all other
                // types read the first.
                if (cpuType == CpuType.SLAVE || cpuType == CpuType.SECONDARY) {
                    networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent2();
                } else {
                    networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1();
                }
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy", ex);
            }

            if (networkData != null) {
                // The tooltip is set on the Swing thread, and the getters read networkData when
                // the task runs, not when it was posted.
                SwingUtilities.invokeLater(() -> {
                    // A passive port on DHCP shows only the standby text. Otherwise the full
                    // tooltip gets standby for a passive port, or connected or disconnected by the
                    // model state.
                    if (isPassive && ((!isInterface1 && networkData.isDualInterface()) ? networkData.isDhcp2() : networkData.isDhcp())) {
                        setToolTipText(Bundle.CpuPortPanel_tooltip2(Bundle.CpuPortPanel_tooltip_standby()));
                    } else {
                        String status = isPassive ? Bundle.CpuPortPanel_tooltip_standby() : model.isConnected() ? Bundle.CpuPortPanel_tooltip_connected() : Bundle.CpuPortPanel_tooltip_disconnected();
                        setToolTipText(Bundle.CpuPortPanel_tooltip(getIpAddressString(), getSubnetString(), getGatewayString(), getMacAddressString(), status));
                    }
                });
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }

    public String getIpAddressString() {
        if (networkData == null) {
            return ""; // not initialized yet
        }
        // IpUtil formats the raw address of the selected interface; the same interface choice
        // applies to the netmask and gateway getters below.
        return IpUtil.getAddressString((!isInterface1 && networkData.isDualInterface()) ? networkData.getAddress2() : networkData.getAddress1());
    }

    public String getSubnetString() {
        if (networkData == null) {
            return ""; // not initialized yet
        }
        return IpUtil.getAddressString((!isInterface1 && networkData.isDualInterface()) ? networkData.getNetmask2() : networkData.getNetmask1());
    }

    public String getGatewayString() {
        if (networkData == null) {
            return ""; // not initialized yet
        }
        return IpUtil.getAddressString((!isInterface1 && networkData.isDualInterface()) ? networkData.getGateway2() : networkData.getGateway1());
    }

    public String getMacAddressString() {
        if (networkData == null) {
            return ""; // not initialized yet
        }
        // A null MAC on the selected interface becomes an empty string, so callers never get null.
        return (!isInterface1 && networkData.isDualInterface()) ? networkData.getMacAddress2() != null ? networkData.getMacAddress2() : "" : networkData.getMacAddress1() != null ? networkData.getMacAddress1() : "";
    }

    public boolean isDhcp() {
        if (networkData == null) {
            return false; // not initialized yet
        }
        // Interface 2 uses its own DHCP flag; interface 1 and single-interface data use the
        // general flag.
        return (!isInterface1 && networkData.isDualInterface()) ? networkData.isDhcp2() : networkData.isDhcp();
    }

}
