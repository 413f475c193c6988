/*
 * Shows one CPU board network port as a fixed-size tile with a network icon. The tile is colored
 * orange when this CPU is passive, and otherwise by the switch model's connection state. A tooltip
 * lists the port's network settings. The constructor registers a listener on two switch-model
 * properties; each change posts a tooltip rebuild to the request processor and then repaints.
 * createCpuToolTip reloads network data off the event dispatch thread, caches it in networkData
 * and hands the tooltip text to the event dispatch thread. The getters read that cache. destroy
 * undoes the constructor's registrations.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.RestartCpuBoardAction;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class CpuPortPanel extends PortPanel {
    
    private static final Logger LOG = Logger.getLogger(CpuPortPanel.class.getName());
    private static final Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);
    private static final ImageIcon NETWORK_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_network.png", false);
    /**
     * Written by createCpuToolTip and read by the getters and the tooltip lambda; stays null until
     * a reload yields data, and destroy sets it back to null.
     */
    private NetworkData networkData;

    private final JLabel iconlabel = new JLabel();
    private final Color connectedColor = UIManager.getColor("MatrixFullAccessColor");
    private final Color disconnectedColor = UIManager.getColor("MatrixErrorColor");

    private final LookupModifiable lm;
    /**
     * Kept so destroy can remove the same listener instance it registered.
     */
    private PropertyChangeListener connectionChangeListener;
    private final TeraConstants.CpuType cpuType;
    /**
     * When false and the data reports a dual interface, every getter and the DHCP check use the
     * second-interface values instead of the first.
     */
    private final boolean isInterface1;
    /**
     * Replaced by a mutable list only when a switch model is found, and the context menu is built
     * from that list.
     */
    private List<Action> defaultActions = Collections.EMPTY_LIST;
    private ContextMenuAdapter rcma;
    /**
     * Lets the very first createCpuToolTip call run although the panel is not yet showing.
     */
    private boolean first = true;
    private boolean isPassive = false;

    public CpuPortPanel(final LookupModifiable lm, TeraConstants.CpuType cpuType, boolean isInterface1) {
        super();
        setLayout(new BorderLayout());
        this.lm = lm;
        this.cpuType = cpuType;
        this.isInterface1 = isInterface1;
        
        // Without a switch model the panel gets no listener, no context menu and no restart
        // action, rcma stays null and isPassive stays false.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList("SwitchDataModel.connected", "SystemConfigData.NetworkData.NetworkBits.Dual"), connectionChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Posted to the request processor because createCpuToolTip returns at once
                    // when called on the event dispatch thread, where property events may arrive.
                    TeraRequestProcessor.getDefault(lm).post(() -> {
                        createCpuToolTip();
                        repaint();
                    });
                }
            });
            
            final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
            defaultActions = new ArrayList<>();
            // The restart action is added only for an admin user and a config version of at least
            // 196611.
            if (userRightsFeature != null && userRightsFeature.isAdmin() && model.getConfigMetaData().getVersion() >= 196611) {
                defaultActions.add(new RestartCpuBoardAction(model, userRightsFeature));
            }
            // Passive means this panel's CPU role differs from the role the system reports for
            // itself: if the system says it is the secondary CPU, every non-SECONDARY panel is
            // passive; if it is not, only a SECONDARY panel is passive.
            isPassive = (model.getConfigData().getSystemConfigData().isSecondaryCpu() && cpuType != TeraConstants.CpuType.SECONDARY) ||
                    (!model.getConfigData().getSystemConfigData().isSecondaryCpu() && cpuType == TeraConstants.CpuType.SECONDARY);
            rcma = new ContextMenuAdapter(defaultActions);
            addMouseListener(rcma);
        }

        // Fills the selection border with a 1-pixel outer line in the card background color and a
        // 2-pixel gray inner line.
        getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                BorderFactory.createMatteBorder(2, 2, 2, 2, DEFAULT_BORDER_COLOR)));
        setBackground(DEFAULT_BACKGROUND_COLOR);

        iconlabel.setIcon(NETWORK_ICON);
        iconlabel.setHorizontalAlignment(JLabel.CENTER);
        add(iconlabel, BorderLayout.CENTER);
        
        // Builds the first tooltip in the background; the first flag lets this call through before
        // the panel is shown.
        TeraRequestProcessor.getDefault(lm).post(() -> createCpuToolTip());
    }
    
    public boolean isPassive() {
        return isPassive;
    }

    /**
     * After this the getters return empty strings and isDhcp returns false, because networkData is
     * null again.
     */
    public void destroy() {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.removePropertyChangeListener(connectionChangeListener);
        }
        connectionChangeListener = null;
        networkData = null;
        removeMouseListener(rcma);
        defaultActions.clear();
    }

    /**
     * super.paintComponent fills with the current background first, and the color chosen here is
     * set afterwards; setBackground repaints when the color changes, so a new state appears on
     * that repaint. Passive wins over the connection state.
     */
    @Override
    protected void paintComponent(Graphics g) {
       super.paintComponent(g);
        if (isBackgroundColorEnabled()) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (isPassive) {
                setBackground(Color.ORANGE);
            } else {
                setBackground(model.isConnected() ? connectedColor : disconnectedColor);
            }
        } else {
            setBackground(DEFAULT_BACKGROUND_COLOR);
        }
    }
    
    /**
     * Must run off the event dispatch thread, because it reloads network data and sleeps. After
     * the first call it is skipped while the panel is not showing. Every call makes at least one
     * attempt and rebuilds the tooltip, and once networkData is set no further attempt is made.
     */
    private void createCpuToolTip() {
        if ((!isShowing() && !first) || SwingUtilities.isEventDispatchThread()) {
            return;
        }
        first = false;
        int count = 0;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        // For example, if the first two reloads throw BusyException and the third succeeds, count
        // ends at 3; if all fail, the loop stops after five attempts.
        while ((networkData == null || count == 0) && count < 5) {
            try {
                count++;
                
                model.reloadNetworkData();

                // SLAVE and SECONDARY panels take the second current network data set, and every
                // other CPU type takes the first.
                if (cpuType == TeraConstants.CpuType.SLAVE || cpuType == TeraConstants.CpuType.SECONDARY) {
                    networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent2();
                } else {
                    networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1();
                }
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "matrix system is busy", ex);
            }
            if (networkData != null) {
                // The lambda reads networkData and the connection state when it runs on the event
                // dispatch thread, not when it is posted.
                SwingUtilities.invokeLater(() -> {
                    // A passive panel whose chosen interface uses DHCP gets the short tooltip with
                    // only the standby status. Any other panel gets IP, subnet, gateway, MAC and a
                    // status: standby if passive, else connected or disconnected.
                    if (isPassive && 
                            ((!isInterface1 && networkData.isDualInterface()) ? networkData.isDhcp2() : networkData.isDhcp())) {
                        setToolTipText(Bundle.CpuPortPanel_tooltip2(Bundle.CpuPortPanel_tooltip_standby()));
                    } else {
                        String status = isPassive ? Bundle.CpuPortPanel_tooltip_standby()
                                : model.isConnected() ? Bundle.CpuPortPanel_tooltip_connected()
                                        : Bundle.CpuPortPanel_tooltip_disconnected();
                        setToolTipText(Bundle.CpuPortPanel_tooltip(getIpAddressString(), getSubnetString(), getGatewayString(), getMacAddressString(), status));
                    }
                    
                    
                });
            }
            try {
                // Runs after every attempt, the successful ones included, so each attempt takes at
                // least 200 ms; an interrupt only ends the pause early.
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
        }
    }
    
    /**
     * Formats the chosen interface's address, or returns an empty string while networkData is
     * null.
     */
    public String getIpAddressString() {
        if (networkData == null) {
            return "";
        }
        return IpUtil.getAddressString((!isInterface1 && networkData.isDualInterface()) ? networkData.getAddress2() : networkData.getAddress1());
    }
    
    public String getSubnetString() {
        if (networkData == null) {
            return "";
        }
        return IpUtil.getAddressString((!isInterface1 && networkData.isDualInterface()) ? networkData.getNetmask2() : networkData.getNetmask1());
    }
    
    public String getGatewayString() {
        if (networkData == null) {
            return "";
        }
        return IpUtil.getAddressString((!isInterface1 && networkData.isDualInterface()) ? networkData.getGateway2() : networkData.getGateway1());
    }
    
    public String getMacAddressString() {
        if (networkData == null) {
            return "";
        }
        // A missing MAC address on the chosen interface becomes an empty string, like the
        // null-data case.
        return (!isInterface1 && networkData.isDualInterface()) 
                ? (networkData.getMacAddress2() != null ? networkData.getMacAddress2() : "")
                : (networkData.getMacAddress1() != null ? networkData.getMacAddress1() : "");
    }
    
    public boolean isDhcp() {
        if (networkData == null) {
            return false;
        }
        // Uses the same interface choice as the tooltip's standby check.
        return (!isInterface1 && networkData.isDualInterface()) ? networkData.isDhcp2() : networkData.isDhcp();
    }

}
