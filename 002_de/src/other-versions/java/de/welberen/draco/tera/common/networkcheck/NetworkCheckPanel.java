/*
 * A Swing panel that checks network reachability for an entered host name and writes the results
 * to a message panel. Pressing the check button clears old messages and, if a host is given,
 * disables the button and runs three checks one after another on a background request processor: a
 * controller API connection, a grid broadcast round trip and a syslog UDP port check. Each check
 * starts a progress entry, waits 1.5 seconds, and ends it with a success or error message. The
 * button is enabled again once all three have finished. A separate save button can export the
 * message panel's contents.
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
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.syslog.server.SyslogServerManager;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.BasicTeraController;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;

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
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class NetworkCheckPanel extends JPanel {

    private final static System.Logger LOG = System.getLogger(NetworkCheckPanel.class.getName());

    /**
     * Limited broadcast address used as the destination for the grid-info requests.
     */
    private final static String DEFAULT_BROADCAST = "255.255.255.255";

    
    /**
     * These three components are created in initComponent and shared by the button handler and the
     * check methods.
     */
    private ComponentPanel<TextField> cpHostname;

    private MessagePanel messagePanel;

    private Button btnCheck;

    public NetworkCheckPanel() {
        super(new BorderLayout());
        initComponent();
    }

    private void initComponent() {
        // One column with as many rows as components are added.
        JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 3));
        selectionPanel.add(cpHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(NetworkCheckPanel.class),
                    "NetworkCheckPanel.hostname", 150, 180));
        cpHostname.setToolTipEnabled(false);
        cpHostname.setInfoVisible(false);


        // Fixed width of 180 with the natural height; the minimum size returns the preferred size
        // so the layout cannot shrink the button.
        btnCheck = new Button(Bundle.NetworkCheckPanel_btn_check()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(180, dim.height);

            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        
        // An empty host name only produces a warning and runs no checks; text made only of spaces
        // is not empty and goes on to the checks.
        btnCheck.addActionListener(e -> {
            messagePanel.clear();
            if (cpHostname.getComponent().getText().isEmpty()){
                messagePanel.warning(Bundle.NetworkCheckPanel_btn_check_validate());
            }
            else{
                btnCheck.setEnabled(false);
                check();
            }
        });
        
        ComponentPanel<Button> cpBtn = new ComponentPanel<>(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.cpbtn", btnCheck, 150, 0);
        cpBtn.setToolTipEnabled(false);
        cpBtn.setInfoVisible(false);
        selectionPanel.add(cpBtn);

        // MessagePanel
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        // Marks the message panel with this client property so it is set apart from the other
        // components.
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        messagePanel.setPreferredSize(new Dimension(600, 200));

        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(selectionPanel, BorderLayout.NORTH);
        innerPanel.add(messagePanel, BorderLayout.CENTER);

        add(innerPanel, BorderLayout.CENTER);
    }

    /**
     * Creates a button that can be used for saving the contents of the
     * message panel.
     *
     * @return a SAVE button
     */
    public JButton createSaveButton() {
        // Each call creates a new button, all writing out the same message panel.
        JButton btnSave = new JButton(Bundle.NetworkCheckPanel_btn_Save());

        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        return btnSave;
    }

    public void setDefaultButton(JRootPane rootPane) {
        // A null root pane is ignored, leaving any existing default button in place.
        if (rootPane != null) {
            rootPane.setDefaultButton(btnCheck);
        }
    }
    
        private void check() {
        // The three checks run in sequence on one background task, so each waits for the one
        // before it, and the button is enabled only after the syslog check.
        RequestProcessor.getDefault().post(() -> {
            checkAPI();
            checkGrid();
            checkSyslog();
            btnCheck.setEnabled(true);
        });
    }

    private void checkAPI() {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_API());

        try {
            // An interrupt during this pause is only printed; the check still continues.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        String host = cpHostname.getComponent().getText();

        try {
            BasicTeraController controller = new BasicTeraController();
            // The current time serves as the connection identifier, and the same value is passed
            // to every later call so they all address this one connection.
            long indentifier = System.currentTimeMillis();
            controller.setConnection(indentifier, host);
            controller.ensureConnection(indentifier);
            controller.setLevel(12);
            controller.disconnect(indentifier);
            // Success is reported only when connecting, setting the level and disconnecting all
            // complete without an IOException, ConfigException or BusyException; those exceptions'
            // messages go into the error entry.
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_API_success(), Constants.Severity.SUCCESS);
        } catch (IOException | ConfigException | BusyException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_API_failed(ex.getMessage()), Constants.Severity.ERROR);
        }

    }

    private void checkGrid() {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_GRID());

        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        // The result depends only on whether any grid response arrives within sendTestRequest's
        // wait.
        if (sendTestRequest()) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_success(), Constants.Severity.SUCCESS);
        } else {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed("Check firewall settings"), Constants.Severity.ERROR);
        }

    }

    private void checkSyslog() {
        // The port comes from a system property, falling back to 514, the standard syslog UDP
        // port, when it is missing or empty.
        String port = System.getProperty("default.syslog.port"); //NOI18N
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
            // If the syslog server is already running, the port counts as available without a
            // test. Otherwise a UDP socket is bound to the port and closed at once, and a
            // SocketException, for example when the port is taken, is reported as an error.
            if (!SyslogServerManager.isRunning()) {
                DatagramSocket datagramSocket = new DatagramSocket(Integer.parseInt(port));
                datagramSocket.close();
            }
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_success(port), Constants.Severity.SUCCESS);
        } catch (SocketException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_failed(port, ex.getMessage()), Constants.Severity.ERROR);
        }


    }
    
    /**
     * Restarts the broadcast servers, attaches one grid-info handler to all of them, sends the
     * broadcasts and polls for a response.
     */
    private boolean sendTestRequest() {
        // send a test network request and see if the control responds in time.
        // if not, something is wrong.
        // shut down all running servers.
        for (Server server : BroadcastServerManager.getServerList()) {
            // Running servers are shut down before the handler is attached.
            if (BroadcastServerManager.getThreadedInstance(server).isRunning()) {
                BroadcastServerManager.getThreadedInstance(server).shutdown();
            }
            // obtain the threaded instance again after the shutdown
            BroadcastServerManager.getThreadedInstance(server);
        }
        // One handler instance is shared by every server config, so a reply on any server marks
        // the grid as reachable.
        GridInfoEventHandler eventHandler = new GridInfoEventHandler();
        for (Server server : BroadcastServerManager.getServerList()) {
            ServerConfig serverConfig = server.getConfig();
            serverConfig.addEventHandler(eventHandler);
        }
        // now, we have to catch the first incoming message from any control.
        GridCommunicationAvailibiltyListener listener = new GridCommunicationAvailibiltyListener();
        eventHandler.addPropertyChangeListener(listener);

        // The broadcast is posted asynchronously, so polling starts at once.
        sendRequest();

        // The loop decrements and then sleeps one second per pass. A reply seen on the third pass
        // ends it with true after about three seconds; with no reply it runs all ten passes, about
        // ten seconds, and returns false.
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
                // The listener is detached once a reply has been seen.
                eventHandler.removePropertyChangeListener(listener);
            }
        }

        return isAvailable;
    }

    /**
     * This listener reacts on grid responses to set a notification that
     * a valid response was received.
     */
    private static final class GridCommunicationAvailibiltyListener implements PropertyChangeListener {

        /**
         * Set on the first property change of any kind and never reset, so each test run creates a
         * fresh listener.
         */
        private boolean available = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            available = true;
        }

        public boolean isAvailable() {
            return available;
        }
    }
    
     /**
     * Sends a broadcast request.
     */
    private void sendRequest() {
        // For each non-loopback interface, every IPv4 address sends a GET_GRIDINFO request with
        // the source address bytes followed by the broadcast address bytes, first on port 5556 and
        // then on port 5566. An IOException at any point ends the remaining sends and is logged.
        RequestProcessor.getDefault().post(() -> {
            try {
                TeraIOController.BroadcastController bc;
                final Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while(eni.hasMoreElements()) {
                    final NetworkInterface ni = eni.nextElement();

                    final List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();

                    // The address list is read before this check, but loopback interfaces send
                    // nothing.
                    if(ni.isLoopback()) {
                        continue;
                    }

                    for(final InterfaceAddress interfaceAddress : inetAddresses) {
                        final InetAddress inetAddress = interfaceAddress.getAddress();
                        // IPv6 addresses are skipped; only IPv4 addresses take part in the
                        // broadcast.
                        if(inetAddress instanceof Inet4Address) {
                            bc = TeraIOController.createBroadcast(interfaceAddress, 5556,
                                InetAddress.getByName(DEFAULT_BROADCAST));
                            bc.open();
            
                            byte[] src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            byte[] dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
            
                            CommunicationBuilder.newRequestBuilder()
                                .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                .add(src)
                                .add(dest)
                                .transmit(bc);
                            // Each channel is closed before the next one is opened for the second
                            // port.
                            bc.close();
            
                            // send the same request on port 5566
                            bc = TeraIOController.createBroadcast(interfaceAddress, 5566, InetAddress.getByName("255.255.255.255"));
                            bc.open();
            
                            src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            dest = IpUtil.getAddressByte("255.255.255.255");
            
                            CommunicationBuilder.newRequestBuilder()
                                .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                .add(src)
                                .add(dest)
                                .transmit(bc);
                            bc.close();
                        }
                    }
                }


            } catch(IOException ex) {
                // Logged with an empty message, so the exception alone describes the failure.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        });
    }

}
