/*
 * Runs a sequence of network checks and reports each result in a MessagePanel, taking a host, user
 * name and password from three input fields. Pressing the check button validates the fields,
 * disables the button and hands the work to a background RequestProcessor thread. That thread runs
 * the checks in order: FTP login on port 21, TCP connect to port 5555, a grid broadcast round trip
 * on UDP port 5556, then a syslog UDP port check. The FTP result, kept in isFtpValid, gates the
 * rest: if it fails, only an abort message follows. The button is re-enabled once the sequence
 * ends.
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
import de.welberen.draco.components.PasswordField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.syslog.server.SyslogServerManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.GridInfoEventHandler;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.apache.commons.net.ftp.FTPClient;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class NetworkCheckPanel extends JPanel {

    private ComponentPanel<TextField> cpHostname;
    private ComponentPanel<TextField> cpName;
    private ComponentPanel<PasswordField> cpPwd;
    private MessagePanel messagePanel;
    private Button btnCheck;
    /**
     * Written by checkFTP and read by check right after it, both on the same worker thread;
     * checkFTP resets it first so an earlier success never lets a new run skip the gate.
     */
    private boolean isFtpValid = false;

    public NetworkCheckPanel() {
        super(new BorderLayout());

        initComponent();
    }

    private void initComponent() {

        JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 3));

        selectionPanel.add(cpHostname = ComponentFactory.createTfComponent(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.hostname", 150, 180));
        cpHostname.setToolTipEnabled(false);
        cpHostname.setInfoVisible(false);

        selectionPanel.add(cpName = ComponentFactory.createTfComponent(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.name", 150, 180));
        cpName.setToolTipEnabled(false);
        cpName.setInfoVisible(false);

        selectionPanel.add(cpPwd = ComponentFactory.createPfComponent(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.pwd", false, 150, 180));
        cpPwd.setToolTipEnabled(false);
        cpPwd.setInfoVisible(false);

        // The button forces a width of 180 while keeping its natural height, and its minimum
        // equals its preferred size so the layout cannot shrink it.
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

        btnCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                messagePanel.clear();
                // All three fields must be non-empty before any network work starts; for example
                // host "h", name "" and password "p" gives only the warning. The password is
                // turned into a String just to test its length.
                if (cpHostname.getComponent().getText().isEmpty() || cpName.getComponent().getText().isEmpty() || new String(cpPwd.getComponent().getPassword()).isEmpty()) {
                    messagePanel.warning(Bundle.NetworkCheckPanel_btn_check_validate());
                } else {
                    // Disabled here on the event thread before the background run is posted, so
                    // repeated clicks cannot start overlapping runs; check re-enables it when its
                    // runnable finishes.
                    btnCheck.setEnabled(false);
                    check();
                }
            }
        });

        final ComponentPanel<Button> cpBtn = new ComponentPanel<Button>(NbBundle.getBundle(NetworkCheckPanel.class), "NetworkCheckPanel.cpbtn", btnCheck, 150, 0);
        cpBtn.setToolTipEnabled(false);
        cpBtn.setInfoVisible(false);

        selectionPanel.add(cpBtn);

        // --- MessagePanel part ---
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(600, 200));

        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(selectionPanel, BorderLayout.NORTH);
        innerPanel.add(messagePanel, BorderLayout.CENTER);

        add(innerPanel, BorderLayout.CENTER);
    }

    /**
     * Create a {@code JButton} that saves the messages of this panel.
     *
     * @return the save button
     */
    public JButton createSaveButton() {
        JButton btnSave = new JButton(Bundle.NetworkCheckPanel_btn_Save());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        return btnSave;
    }

    /**
     * A null root pane is ignored. Otherwise pressing Enter in that window fires btnCheck and goes
     * through the same field validation as a click.
     */
    public void setDefaultButton(JRootPane rootPane) {
        if (rootPane != null) {
            rootPane.setDefaultButton(btnCheck);
        }
    }

    /**
     * Posting to the default RequestProcessor keeps the sleeps and blocking network calls off the
     * Swing event thread. The MessagePanel is updated from that worker thread.
     */
    private void check() {
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {

                checkFTP();
                if (!isFtpValid) {
                    messagePanel.error(Bundle.NetworkCheckPanel_check_aborted());
                } else {
                    checkAPI();
                    checkGrid();
                    checkSyslog();
                }
                btnCheck.setEnabled(true);
            }
        });
    }

    /**
     * Each check follows the same pattern: startProgress, a 1.5 second pause, the probe itself,
     * then stopProgress with SUCCESS or ERROR severity. Here a rejected login and an IOException
     * from connect (such as an unknown host or a refused connection) both end in ERROR and leave
     * isFtpValid false.
     */
    private void checkFTP() {
        isFtpValid = false;
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_FTP());
        try {
            // If the pause is interrupted, the stack trace is printed and the check still goes on.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        final String host = cpHostname.getComponent().getText();
        final String user = cpName.getComponent().getText();
        final String pwd = new String(cpPwd.getComponent().getPassword());
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(host, 21);
            boolean successful = true;
            if (!ftpClient.login(user, pwd)) {
                successful = false;
                messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_FTP_failed_user(), Constants.Severity.ERROR);
            }
            if (successful) {
                // Logs out only after a successful login; isFtpValid becomes true only on this
                // path.
                ftpClient.logout();
                isFtpValid = true;
                messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_FTP_success(), Constants.Severity.SUCCESS);
            }
        } catch (IOException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_FTP_failed(ex.getMessage()), Constants.Severity.ERROR);
        }
    }

    /**
     * Success only means that something on the host accepted a TCP connection on port 5555; the
     * socket is closed right away without any data being sent. UnknownHostException is a subclass
     * of IOException and is reported the same way.
     */
    private void checkAPI() {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_API());
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        final String host = cpHostname.getComponent().getText();
        try {
            final Socket socket = new Socket(host, 5555);
            socket.close();
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_API_success(), Constants.Severity.SUCCESS);
        } catch (UnknownHostException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_API_failed(ex.getMessage()), Constants.Severity.ERROR);
        } catch (IOException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_API_failed(ex.getMessage()), Constants.Severity.ERROR);
        }
    }

    /**
     * When the broadcast server is not running, briefly binding UDP port 5556 shows that the port
     * is free on this machine; a SocketException from that bind is reported as the failure. When
     * the server is already running, it holds the port, so the bind is skipped.
     */
    private void checkGrid() {
        messagePanel.startProgress(Bundle.NetworkCheckPanel_check_GRID());
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            if (!BroadcastServerManager.isRunning()) {
                DatagramSocket datagramSocket = new DatagramSocket(5556);
                datagramSocket.close();
            }
            // A false result means no grid reply came within the polling window, and it is
            // reported with a fixed hint instead of an exception message.
            if (sendTestRequest()) {
                messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_success(), Constants.Severity.SUCCESS);
            } else {
                messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed("Check firewall settings"), Constants.Severity.ERROR);
            }
        } catch (SocketException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_GRID_failed(ex.getMessage()), Constants.Severity.ERROR);
        }
    }

    private void checkSyslog() {
        // The port comes from the default.syslog.port system property; when that is missing or
        // empty it falls back to 514, so an unset property yields "514" in every message.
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
            // If the syslog server is not running, the port is proven free by binding and closing
            // it. If it is running, the port is already taken by that server, so success is
            // reported without a bind.
            if (!SyslogServerManager.isRunning()) {
                DatagramSocket datagramSocket = new DatagramSocket(Integer.valueOf(port));
                datagramSocket.close();
                messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_success(port), Constants.Severity.SUCCESS);
            } else {
                messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_success(port), Constants.Severity.SUCCESS);
            }
        } catch (SocketException ex) {
            messagePanel.stopProgress(Bundle.NetworkCheckPanel_check_SYSLOG_failed(port, ex.getMessage()), Constants.Severity.ERROR);
        }
    }

    /**
     * Attaches a fresh GridInfoEventHandler to the broadcast server's config and a fresh listener
     * to that handler, fires the broadcast, then polls the listener. The result is true as soon as
     * any property change reaches the listener.
     */
    private boolean sendTestRequest() {
        final Server server = BroadcastServerManager.getInstance();
        final ServerConfig serverConfig = server.getConfig();
        final GridInfoEventHandler eventHandler = new GridInfoEventHandler();
        serverConfig.addEventHandler(eventHandler);
        BroadcastServerManager.getThreadedInstance();
        final GridCommunicationAvailibiltyListener listener = new GridCommunicationAvailibiltyListener();
        eventHandler.addPropertyChangeListener(listener);
        sendRequest();
        // Polls at most 10 times with 1 second sleeps, about 10 seconds in all. For example, a
        // reply arriving after 2.3 seconds is seen on the third poll, and the method returns true
        // after about 3 seconds.
        int countdown = 10;
        boolean available = false;
        while (countdown > 0 && !available) {
            countdown--;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (listener.isAvailable()) {
                available = true;
                // The listener is detached only once it has reported availability.
                eventHandler.removePropertyChangeListener(listener);
            }
        }
        return available;
    }

    /**
     * Any property change event, whatever its name or value, flips the flag to true, and nothing
     * resets it. Each test creates a new instance, so events from an earlier run are not counted.
     */
    private static final class GridCommunicationAvailibiltyListener implements PropertyChangeListener {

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
     * Runs on TeraRequestProcessor, so sendTestRequest's polling starts while the broadcasts are
     * still being sent. For each address of each non-loopback interface, it opens a broadcast
     * controller on port 5556 toward that address's broadcast address and transmits a GET_GRIDINFO
     * request, then closes the controller.
     */
    private void sendRequest() {
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                    while (eni.hasMoreElements()) {
                        final NetworkInterface ni = eni.nextElement();
                        final List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                        // Loopback interfaces are skipped because they cannot reach other hosts.
                        // Note that the address list has already been fetched before this test.
                        if (ni.isLoopback()) {
                            continue;
                        }

                        for (InterfaceAddress interfaceAddress : inetAddresses) {
                            final IOController.BroadcastController bc = IOController.createBroadcast(5556, interfaceAddress.getBroadcast());
                            bc.open();
                            // The payload carries the sending interface's own IP as the source
                            // bytes, and the limited broadcast address as the destination bytes.
                            byte[] src = IpUtil.getAddressByte(interfaceAddress.getAddress().getHostAddress());
                            byte[] dest = IpUtil.getAddressByte("255.255.255.255");

                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src).add(dest)
                                    .transmit(bc);
                            bc.close();
                        }
                    }
                } catch (IOException ex) {
                }
            }
        });
    }
}
