/*
 * Shows a CPU port as a network icon whose tooltip lists the switch's IP address, subnet, gateway,
 * MAC address and connection state. The switch data model comes from the lookup given to the
 * constructor. The tooltip is built on the TeraRequestProcessor because fetching network data may
 * retry with sleeps, and it is rebuilt whenever the model fires its connected property. Network
 * data is fetched once and cached in a field that the public getters read, and destroy unregisters
 * the model listener.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class CpuPortPanel extends PortPanel {

    private static final Logger LOG = Logger.getLogger(CpuPortPanel.class.getName());
    private static final Color DEFAULT_BORDER_COLOR = new Color(0x98, 0x98, 0x98);
    private static final ImageIcon NETWORK_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_network.png", false);
    /**
     * Cached after the first successful fetch. It is null before that and after destroy, and the
     * getters below would throw while it is null.
     */
    private NetworkData networkData;
    private JLabel iconlabel;
    private Color connectedColor;
    private Color disconnectedColor;
    private LookupModifiable lm;
    /**
     * Kept so that destroy can remove the same listener instance.
     */
    private PropertyChangeListener connectionChangeListener;

    public CpuPortPanel(final LookupModifiable lm) {
        iconlabel = new JLabel();
        connectedColor = UIManager.getColor("MatrixFullAccessColor");
        disconnectedColor = UIManager.getColor("MatrixErrorColor");
        super.setLayout(new BorderLayout());
        this.lm = lm;

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Registered only when the lookup holds a model. The rebuild is posted off the event
            // thread because createCpuToolTip can sleep.
            model.addPropertyChangeListener("SwitchDataModel.connected", connectionChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    TeraRequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            CpuPortPanel.this.setToolTipText(createCpuToolTip());
                        }
                    });
                }
            });
        }

        // An outer 1-pixel ring in the card background color around an inner 2-pixel grey ring,
        // set as the selection border's delegate.
        this.getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                BorderFactory.createMatteBorder(2, 2, 2, 2, DEFAULT_BORDER_COLOR)));
        super.setBackground(DEFAULT_BACKGROUND_COLOR);

        iconlabel.setIcon(NETWORK_ICON);
        iconlabel.setHorizontalAlignment(SwingConstants.CENTER);

        super.add(iconlabel, BorderLayout.CENTER);

        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                CpuPortPanel.this.setToolTipText(createCpuToolTip());
            }
        });
    }

    public void destroy() {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.removePropertyChangeListener(connectionChangeListener);
        }

        connectionChangeListener = null;
        networkData = null;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // The color chosen here takes effect from the next paint, since super.paintComponent has
        // already run.
        if (this.isBackgroundColorEnabled()) {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            this.setBackground(model.isConnected() ? connectedColor : disconnectedColor);
        } else {
            this.setBackground(DEFAULT_BACKGROUND_COLOR);
        }
    }

    private String createCpuToolTip() {
        int counter = 0;
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Makes at most five attempts. Each failed attempt sleeps 1000 ms, including the last, so
        // a model that never answers costs about five seconds. Example: busy once then success
        // goes counter 0 fail, sleep, counter 1 succeed, counter 2, and the loop ends. Once data
        // is cached, later calls skip the loop and only refresh the connection text.
        while (networkData == null && counter < 5) {
            try {
                networkData = model.getCurrentNetworkData();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "matrix system is busy", ex);
            } finally {
                //if it fails, try it again after 1000 ms
                if (networkData == null) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                    }
                }
                counter++;
            }
        }
        // Returns an empty tooltip when all attempts failed; a later connected event tries again.
        if (networkData == null) {
            return "";
        }

        // The connection text is fixed English, not a bundle key.
        return Bundle.CpuPortPanel_tooltip(getIpAddressString(), getSubnetString(), getGatewayString(), getMacAddressString(), (model.isConnected() ? "Connected" : "Disconnected"));
    }

    /**
     * Formats the cached raw address through IpUtil; the subnet and gateway getters below work the
     * same way.
     */
    public String getIpAddressString() {
        return IpUtil.getAddressString(networkData.getAddress());
    }

    public String getSubnetString() {
        return IpUtil.getAddressString(networkData.getNetmask());
    }

    public String getGatewayString() {
        return IpUtil.getAddressString(networkData.getGateway());
    }

    public String getMacAddressString() {
        return networkData.getMacAddress();
    }
}
