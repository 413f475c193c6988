/*
 * Checks network reachability for a host typed into a form and writes each result to a message
 * panel. Pressing Check clears old messages, requires a non-empty host and disables the button. It
 * then runs three checks in order on a RequestProcessor task: an API connection to the host, a
 * grid broadcast reply and whether the syslog UDP port can be bound. Each check starts a progress
 * entry, waits 1.5 s and then closes the entry with success or error. The button is enabled again
 * after the third check. The grid check sends its broadcasts on a second background task while
 * this task polls a listener for a reply.
 */
package de.welberen.draco.tera.common.networkcheck;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.components.Button;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.syslog.server.SyslogServerManager;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.BasicTeraController;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

@SuppressWarnings("serial")
public class NetworkCheckPanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(NetworkCheckPanel.class.getName());
    /**
     * Used both as the broadcast target address and, as bytes, as the destination field inside
     * each request.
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
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 3));

        cpHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.hostname", 150, 180);
        cpHostname.setToolTipEnabled(false);
        cpHostname.setInfoVisible(false);
        selectionPanel.add(cpHostname);
        // The width is fixed at 180 while the height comes from the look and feel; the minimum
        // size equals the preferred size, so the layout cannot shrink the button.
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

        btnCheck.addActionListener(e -> {
            messagePanel.clear();

            // Only an empty string is rejected; text made only of spaces passes and goes on to the
            // checks.
            if (cpHostname.getComponent().getText().isEmpty()) {
                messagePanel.warning(Bundle.NetworkCheckPanel_btn_check_validate());
            } else {
                // Stays disabled until the background task finishes all three checks, so two runs
                // cannot overlap.
                btnCheck.setEnabled(false);
                check();
            }

        });

        final ComponentPanel<Button> cpBtn = new ComponentPanel<>(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.cpbtn", btnCheck, 150, 0);
        cpBtn.setToolTipEnabled(false);
        cpBtn.setInfoVisible(false);
        selectionPanel.add(cpBtn);

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(600, 200));

        final JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(selectionPanel, BorderLayout.NORTH);
        innerPanel.add(messagePanel, BorderLayout.CENTER);

        add(innerPanel, BorderLayout.CENTER);

    }
    
    /**
     * The button is placed in the dialog's button bar but is built here, so that its listener can
     * reach this panel's messagePanel.
     */
    public JButton createSaveButton() {

        final JButton btnSave = new JButton(Bundle.NetworkCheckPanel_btn_Save());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        return btnSave;

    }
    
    /**
     * A null root pane is ignored and no default button is set.
     */
    public void setDefaultButton(final JRootPane rootPane) {

        if (rootPane != null) {
            rootPane.setDefaultButton(btnCheck);
        }

    }
    
    private void check() {

        // The checks run strictly one after another on this one task. The API and syslog checks
        // catch their checked exceptions and report them as errors, so a failed check does not
        // stop the later ones.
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
            // The actual test starts only after this pause; an interrupt is only logged and the
            // check goes on.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        // The host is read when this check starts, not when the button was pressed.
        final String host = cpHostname.getComponent().getText();

        BasicTeraController controller;
        try {
            controller = new BasicTeraController();
            // The current time serves as the connection identifier, and disconnect is given the
            // same value to close that connection. Success is reported only if connect, setLevel
            // and disconnect all return without throwing.
            final long indentifier = System.currentTimeMillis();
            controller.setConnection(indentifier, host);
            controller.setLevel(10);
            controller.disconnect(indentifier);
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

        if (sendTestRequest()) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_success(), Constants.Severity.SUCCESS);
        } else {
            // The failure text always carries the fixed hint string, because no exception reaches
            // this point; a missing reply only shows up as false from sendTestRequest.
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed("Check firewall settings"), Constants.Severity.ERROR);
        }

    }

    private void checkSyslog() {

        // The system property overrides the port; if it is null or empty, the port falls back to
        // TeraConstants.SYSLOG_PORT. For example, with the property set to "1514", the check tries
        // to bind UDP port 1514.
        String port = System.getProperty("default.syslog.port");
        if (port == null || port.isEmpty()) {
            port = String.valueOf(TeraConstants.SYSLOG_PORT);
        }

        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_SYSLOG(port));

        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {

            // If the syslog server is already running, no socket is opened and the check reports
            // success at once. Otherwise a UDP socket is bound to the port and closed again right
            // away; if the bind fails, a SocketException is thrown and reported as an error that
            // includes its message.
            if (!SyslogServerManager.isRunning()) {
                final DatagramSocket datagramSocket = new DatagramSocket(Integer.parseInt(port));
                datagramSocket.close();
            }

            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_success(port), Constants.Severity.SUCCESS);
        } catch (SocketException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_failed(port, ex.getMessage()), Constants.Severity.ERROR);
        }

    }

    private boolean sendTestRequest() {

        // Every running threaded instance is shut down first, and then getThreadedInstance is
        // called again for each server; the instance it returns is not kept here.
        for (final Server server : BroadcastServerManager.getServerList()) {

            if (BroadcastServerManager.getThreadedInstance(server).isRunning()) {
                BroadcastServerManager.getThreadedInstance(server).shutdown();
            }
            BroadcastServerManager.getThreadedInstance(server);

        }

        // One handler is shared by all servers. Each run creates a new handler and adds it to
        // every server's config.
        final GridInfoEventHandler eventHandler = new GridInfoEventHandler();
        for (final Server server : BroadcastServerManager.getServerList()) {
            final ServerConfig serverConfig = server.getConfig();
            serverConfig.addEventHandler(eventHandler);
        }

        // The listener is attached before sendRequest, so a reply that arrives quickly is not
        // missed.
        final GridCommunicationAvailibiltyListener listener = new GridCommunicationAvailibiltyListener();
        eventHandler.addPropertyChangeListener(listener);
        // Returns at once because the sending runs on its own task; the loop below overlaps with
        // it.
        sendRequest();
        
        // The loop polls once a second at most 10 times, about 10 s in total. For example, a reply
        // after 2.3 s is seen on the third poll, at about 3 s. The listener is removed only when a
        // reply is seen; after a timeout it stays on the handler.
        int countdown = 10;
        boolean isAvailable = false;
        while ((countdown > 0) && (!isAvailable)) {
            countdown--;
            
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // do nothing
            }
            
            if (listener.isAvailable()) {
                isAvailable = true;
                eventHandler.removePropertyChangeListener(listener);
            }
        }

        return isAvailable;

    }
    
    /**
     * Any property-change event from the handler counts as a grid reply; the contents of the event
     * are not looked at.
     */
    private static final class GridCommunicationAvailibiltyListener implements PropertyChangeListener {

        /**
         * Starts false for each new listener and is never set back to false once true.
         */
        private boolean available = false;
        
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            available = true;
        }
        
        public boolean isAvailable() {
            return available;
        }

    }
    
    /**
     * sendet einen Request auf allen Netzwerkadressen, mit denen man eine GRID bekommen kann
     */
    private void sendRequest() {
        
        // Runs on a separate RequestProcessor task, so sending the broadcasts does not block the
        // polling in sendTestRequest.
        RequestProcessor.getDefault().post(() -> {
            
            try {
                final Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    final NetworkInterface ni = eni.nextElement();
                    final List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    // Loopback interfaces are skipped, and of the remaining addresses only IPv4
                    // ones get a request.
                    if (ni.isLoopback()) {
                        continue;
                    }
                    for (final InterfaceAddress interfaceAddress : inetAddresses) {
                        final InetAddress inetAddress = interfaceAddress.getAddress();
                        if (inetAddress instanceof Inet4Address) {
                            
                            // Each IPv4 address sends two GET_GRIDINFO broadcasts, first to
                            // GRID_PORT and then to GRID_PORT_SSL. Each request carries the local
                            // address bytes followed by the broadcast address bytes, and each
                            // controller is opened and closed around its single transmit.
                            TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(interfaceAddress, TeraConstants.GRID_PORT, InetAddress.getByName(DEFAULT_BROADCAST));
                            bc.open();
                            byte[] src  = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            byte[] dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            bc.close();
                            
                            bc = TeraIOController.createBroadcast(interfaceAddress, TeraConstants.GRID_PORT_SSL, InetAddress.getByName(DEFAULT_BROADCAST));
                            bc.open();
                            src  = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            bc.close();
                            
                        }
                    }
                }
                
            } catch (IOException ex) {
                // The catch sits outside both loops, so one IOException stops all remaining
                // interfaces; the grid check then simply times out.
                LOG.log(Level.SEVERE, null, ex);
            }
        });

    }
    
}
