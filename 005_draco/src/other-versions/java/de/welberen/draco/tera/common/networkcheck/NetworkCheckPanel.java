/*
 * Builds a small Swing form where the user enters a host address and runs a network check whose
 * results appear as progress entries in a MessagePanel. Pressing the check button validates the
 * field, disables the button and posts one background RequestProcessor task that runs the steps in
 * order: platform detection with configuration and API port tests, then a GRID broadcast round
 * trip if a platform was found, then a local syslog port test, after which the button is enabled
 * again. Each step opens an entry with startProgress and closes it with stopProgress before the
 * next step begins. The GRID test attaches a listener to the broadcast servers' event handler,
 * fires broadcast requests from every IPv4 interface, and polls the listener for a reply from the
 * entered host.
 */
package de.welberen.draco.tera.common.networkcheck;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.syslog.server.SyslogServerManager;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;
import de.welberen.draco.tera.datamodel.communication.classic.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.classic.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.nextgen.SystemController;
import de.welberen.draco.tera.datamodel.datacontainer.SystemInfoData;
import de.welberen.draco.tera.datamodel.switchmodel.PlatformDetector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class NetworkCheckPanel extends JPanel {

    private final static System.Logger LOG = System.getLogger(NetworkCheckPanel.class.getName());
    /**
     * Limited broadcast address used as the datagram target. In classic requests it is also
     * encoded as the destination bytes inside the payload.
     */
    private final static String DEFAULT_BROADCAST = "255.255.255.255";

    private ComponentPanel<TextField> cpHostname;

    private MessagePanel messagePanel;
    private Button btnCheck;


    public NetworkCheckPanel() {
        super(new BorderLayout());
        initComponent();
    }

    private void initComponent() {
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));

        // Created from the package bundle under the key NetworkCheckPanel.hostname. The field's
        // text is read again by every check step rather than captured once, so editing it while a
        // check runs changes what the later steps test.
        selectionPanel.add(cpHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.hostname", 150, 180));
        cpHostname.setToolTipEnabled(false);
        cpHostname.setInfoVisible(false);

        // Fixes the width at 180 pixels and keeps the height the look and feel asks for. Returning
        // the same size as the minimum stops the layout from shrinking the button below that
        // width.
        btnCheck = new Button(Bundle.NetworkCheckPanel_btn_check()) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(180, dim.height);
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        // Validation runs on the event thread before anything is posted. Only a non-empty host
        // disables the button, and the background task re-enables it after the last step, so no
        // second check can start meanwhile. Text made only of spaces passes this test.
        btnCheck.addActionListener(e -> {
            // Clearing first means each run starts with an empty log, including a run that ends
            // with just the validation warning.
            messagePanel.clear();
            if (cpHostname.getComponent().getText().isEmpty()) {
                messagePanel.warning(Bundle.NetworkCheckPanel_btn_check_validate());
            } else {
                btnCheck.setEnabled(false);
                check();
            }
        });

        // Wrapping the button in a ComponentPanel under the key NetworkCheckPanel.cpbtn gives it a
        // label column, so it lines up with the hostname row in the one-column grid.
        final ComponentPanel<Button> cpBtn = new ComponentPanel<>(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.cpbtn", btnCheck, 150, 0);
        cpBtn.setToolTipEnabled(false);
        cpBtn.setInfoVisible(false);
        selectionPanel.add(cpBtn);

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(600, 200));

        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        final JPanel innerPanel = new JPanel(new BorderLayout(0, 5));
        innerPanel.add(selectionPanel, BorderLayout.NORTH);
        innerPanel.add(messagePanel, BorderLayout.CENTER);

        this.add(innerPanel, BorderLayout.CENTER);
    }

    /**
     * The button is returned rather than added, so the hosting window decides where it goes. Each
     * call creates a new button whose listener is bound to this panel and its message panel.
     */
    public JButton createSaveButton() {
        final JButton btnSave = new JButton(Bundle.NetworkCheckPanel_btn_Save());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        return btnSave;
    }

    /**
     * Makes Enter in the window trigger the check button; a null root pane is silently ignored.
     */
    public void setDefaultButton(final JRootPane rootPane) {
        if (rootPane != null) {
            rootPane.setDefaultButton(btnCheck);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Check GRID">
    private void check() {
        // The whole sequence runs off the event thread on the shared RequestProcessor, so the
        // sleeps and the GRID wait of up to ten seconds do not freeze the UI. The message panel
        // and the button are updated from this background thread.
        RequestProcessor.getDefault().post(() -> {
            // check API-port and cfg-port
            final PlatformDetector.Platform platform = checkAPIAndCfg();
            // UNKNOWN means no platform was detected, so there is no port family to choose for the
            // GRID test. The syslog test still runs because it concerns only the local machine.
            if (platform != PlatformDetector.Platform.UNKNOWN) {
                // check GRID-communication
                checkGrid(platform);
            }
            // check syslog
            checkSyslog();
            // finish
            btnCheck.setEnabled(true);
        });
    }

    /**
     * Detects the host's platform and reports the configuration port result. For the four newer
     * platforms it then tests a separate API port: for example, NEXTGEN_SSL logs configuration
     * success on platform.getPort() and then checks port 5665. Any other detected platform, such
     * as CLASSIC_OLD, logs the API success text with platform.getPort() and runs no second test.
     * The platform is returned so check() can pick the GRID ports.
     */
    private PlatformDetector.Platform checkAPIAndCfg() {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_apicfg());
        try {
            // Fixed 1.5 second pause before detection. An interrupt only prints the stack trace,
            // and the check carries on.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        final String host = cpHostname.getComponent().getText();
        // The current time in milliseconds is the identifier passed to PlatformDetector, so
        // consecutive runs normally pass different values.
        final long indentifier = System.currentTimeMillis();
        final PlatformDetector.Platform platform = PlatformDetector.getPlatform(indentifier, host);
        if (platform == PlatformDetector.Platform.UNKNOWN) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_apicfg_failed(), Constants.Severity.ERROR);
        } else {
            final String sPort = String.valueOf(platform.getPort());
            switch (platform) {
                case NEXTGEN:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_cfg_success(sPort), Constants.Severity.SUCCESS);
                    checkAPI(platform, 5655);
                    break;
                case NEXTGEN_SSL:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_cfg_success(sPort), Constants.Severity.SUCCESS);
                    checkAPI(platform, 5665);
                    break;
                case CLASSIC_NEW:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_cfg_success(sPort), Constants.Severity.SUCCESS);
                    checkAPI(platform, 5555);
                    break;
                case CLASSIC_SSL_NEW:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_cfg_success(sPort), Constants.Severity.SUCCESS);
                    checkAPI(platform, 5565);
                    break;
                default:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_api_success(sPort), Constants.Severity.SUCCESS);
                    break;
            }
        }
        return platform;
    }

    /**
     * Opens its own progress entry after the caller has closed the configuration entry, so the log
     * shows two lines. The result comes only from PlatformDetector.checkPort for the given
     * platform and port.
     */
    private void checkAPI(final PlatformDetector.Platform platform, final int port) {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_api(String.valueOf(port)));
        final String hostname = cpHostname.getComponent().getText();
        final boolean available = PlatformDetector.checkPort(platform, hostname, port);
        if (available) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_api_success(String.valueOf(port)), Constants.Severity.SUCCESS);
        } else {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_api_failed(String.valueOf(port)), Constants.Severity.ERROR);
        }
    }

    /**
     * Runs the broadcast round trip and reports the GRID port of the platform family: 5656 for
     * both NextGen variants, 5556 for CLASSIC_NEW and CLASSIC_SSL_NEW, and 5566 for CLASSIC_OLD
     * and CLASSIC_SSL_OLD.
     */
    private void checkGrid(final PlatformDetector.Platform platform) {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_GRID());
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        // sendTestRequest blocks this background thread for up to about ten seconds while it waits
        // for a reply.
        if (sendTestRequest(platform)) {
            switch (platform) {
                case NEXTGEN:
                case NEXTGEN_SSL:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_success(String.valueOf(5656)), Constants.Severity.SUCCESS);
                    break;
                case CLASSIC_NEW:
                case CLASSIC_SSL_NEW:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_success(String.valueOf(5556)), Constants.Severity.SUCCESS);
                    break;
                case CLASSIC_OLD:
                case CLASSIC_SSL_OLD:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_success(String.valueOf(5566)), Constants.Severity.SUCCESS);
                    break;
            }
        } else {
            switch (platform) {
                case NEXTGEN:
                case NEXTGEN_SSL:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed(String.valueOf(5656)), Constants.Severity.ERROR);
                    break;
                case CLASSIC_NEW:
                case CLASSIC_SSL_NEW:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed(String.valueOf(5556)), Constants.Severity.ERROR);
                    break;
                case CLASSIC_OLD:
                case CLASSIC_SSL_OLD:
                    messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed(String.valueOf(5566)), Constants.Severity.ERROR);
                    break;
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Check Syslog">
    private void checkSyslog() {
        // The port comes from the default.syslog.port system property and falls back to 514 when
        // the property is unset or empty.
        String port = System.getProperty("default.syslog.port");
        if (port == null || port.isEmpty()) {
            port = String.valueOf(514);
        }

        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_SYSLOG(port));
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            // When the syslog server is already running, the bind test is skipped and success is
            // reported directly. Otherwise a UDP socket is bound to the port and closed again at
            // once. A port already taken by another process, or one the process may not bind,
            // fails with a SocketException whose message is shown.
            if (!SyslogServerManager.isRunning()) {
                final DatagramSocket datagramSocket = new DatagramSocket(Integer.parseInt(port));
                datagramSocket.close();
            }
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_success(port), Constants.Severity.SUCCESS);
        } catch (SocketException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_failed(port, ex.getMessage()), Constants.Severity.ERROR);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Send Request">
    private boolean sendTestRequest(final PlatformDetector.Platform platform) {
        // Shuts down every running broadcast server and then fetches its threaded instance again.
        // This happens before the event handler is attached in the next loop.
        for (final Server server : BroadcastServerManager.getServerList()) {
            if (BroadcastServerManager.getThreadedInstance(server).isRunning()) {
                BroadcastServerManager.getThreadedInstance(server).shutdown();
            }
            BroadcastServerManager.getThreadedInstance(server);
        }
        // One new GridInfoEventHandler is shared by all server configs, so a reply arriving
        // through any server reaches the single listener. Each run adds another handler to every
        // config.
        final GridInfoEventHandler eventHandler = new GridInfoEventHandler();
        for (final Server server : BroadcastServerManager.getServerList()) {
            final ServerConfig serverConfig = server.getConfig();
            serverConfig.addEventHandler(eventHandler);
        }
        // The listener compares against the hostname text as it is at this moment.
        final GridCommunicationAvailibiltyListener listener = new GridCommunicationAvailibiltyListener(cpHostname.getComponent().getText());
        eventHandler.addPropertyChangeListener(listener);
        // Requests are sent asynchronously, and the listener is attached beforehand so fast
        // replies are not missed.
        sendRequest(platform);

        // Polls once per second for at most ten rounds. For example, a reply arriving 3.2 seconds
        // after the request is seen on the fourth poll, at about 4 seconds; with no reply the
        // method returns false after about 10 seconds. The listener is removed only on success,
        // and an interrupted sleep is ignored so polling continues.
        int countdown = 10;
        boolean isAvailable = false;
        while (countdown > 0 && !isAvailable) {
            countdown--;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (listener.isAvailable()) {
                isAvailable = true;
                eventHandler.removePropertyChangeListener(listener);
            }
        }
        return isAvailable;
    }

    /**
     * Sets an availability flag once a SystemInfoData event carries the entered host as either of
     * its two addresses.
     */
    private static final class GridCommunicationAvailibiltyListener implements PropertyChangeListener {

        private final String hostname;
        private boolean available = false;

        GridCommunicationAvailibiltyListener(final String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events with any other new value are ignored. The comparison is exact string
            // equality, so the field text must equal the string IpUtil.getAddressString produces
            // for address or address2. Once set, the flag is never reset.
            if (evt.getNewValue() instanceof final SystemInfoData systemInfoData) {
                final String address1 = IpUtil.getAddressString(systemInfoData.getAddress());
                final String address2 = IpUtil.getAddressString(systemInfoData.getAddress2());
                if (hostname.equals(address1) || hostname.equals(address2)) {
                    this.available = true;
                }
            }
        }

        public boolean isAvailable() {
            return available;
        }
    }

    /**
     * Posts the sending to a separate background task and returns at once. One request round is
     * sent for each IPv4 address of every non-loopback interface.
     */
    private void sendRequest(final PlatformDetector.Platform platform) {
        RequestProcessor.getDefault().post(() -> {
            try {
                final Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    final NetworkInterface ni = eni.nextElement();
                    final List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    if (ni.isLoopback()) {
                        continue;
                    }
                    for (final InterfaceAddress interfaceAddress : inetAddresses) {
                        final InetAddress inetAddress = interfaceAddress.getAddress();
                        // Only IPv4 addresses are used, since the target DEFAULT_BROADCAST is an
                        // IPv4 broadcast address.
                        if (inetAddress instanceof Inet4Address) {
                            // NextGen platforms send one system info request on port 5656. The
                            // broadcast controller is created, opened, used and closed for each
                            // port in the list.
                            if (platform == PlatformDetector.Platform.NEXTGEN ||
                                    platform == PlatformDetector.Platform.NEXTGEN_SSL) {
                                final List<Integer> nextGenPorts = Arrays.asList(
                                        5656);
                                for (final int nextGenPort : nextGenPorts) {
                                    // create broadcast controller
                                    final TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(interfaceAddress, nextGenPort, InetAddress.getByName(DEFAULT_BROADCAST));

                                    // open broadcast controller
                                    bc.open();

                                    // build and transmit request packet
                                    de.welberen.draco.tera.datamodel.communication.nextgen.CommunicationBuilder.newRequestBuilder()
                                            .setRequest(SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_INFO)
                                            .transmit(bc);

                                    // close broadcast controller
                                    bc.close();
                                }
                            } else {
                                // create broadcast controller
                                TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(interfaceAddress, 5556, InetAddress.getByName(DEFAULT_BROADCAST));
                                // open broadcast controller
                                bc.open();
                                // build and transmit request packet
                                byte[] src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                                // Classic payloads carry the source interface address bytes
                                // followed by the broadcast destination bytes. The same
                                // GET_GRIDINFO request goes to 5556 and then to 5566 for both old
                                // and new classic platforms.
                                byte[] dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                                CommunicationBuilder.newRequestBuilder()
                                        .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                        .add(src)
                                        .add(dest)
                                        .transmit(bc);
                                // close broadcast controller
                                bc.close();

                                // create broadcast controller
                                bc = TeraIOController.createBroadcast(interfaceAddress, 5566, InetAddress.getByName(DEFAULT_BROADCAST));

                                // open broadcast controller
                                bc.open();

                                // build and transmit request packet
                                src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                                // The second send repeats the same payload on port 5566 through a
                                // freshly created controller.
                                dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                                CommunicationBuilder.newRequestBuilder()
                                        .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                        .add(src)
                                        .add(dest)
                                        .transmit(bc);

                                // close broadcast controller
                                bc.close();
                            }
                        }
                    }
                }
            } catch (final IOException ex) {
                // An IOException on any interface ends the whole pass, so the remaining interfaces
                // get no request. It is logged with an empty message, and the polling loop then
                // times out unless a reply has already arrived.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        });
    }
    // </editor-fold>

}
