/*
 * Builds a table of matrix devices discovered on the local network and an address field that
 * chooses where discovery requests are sent. Calling reload, on the Swing thread, compares the
 * field with the last applied address and, if it changed, shuts down running broadcast servers and
 * sets their host. It then hands off to sendRequest, which on a background thread clears the table
 * and sends a GET_GRIDINFO request from each non-loopback IPv4 interface address on two ports.
 * Replies fill the rows through the table model's own event listeners, not through this panel. The
 * field's text is kept in a system property between removeNotify and addNotify.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.action.AbstractConnectAction;
import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.BroadcastServer;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class DeviceFinderPanel extends JPanel {

    private final static Logger LOG = Logger.getLogger(DeviceFinderPanel.class.getName());
    /**
     * System property holding the last address typed into the field; removeNotify writes it and
     * addNotify reads it back, so the value survives the panel being closed and reopened within
     * the same JVM.
     */
    private static final String MULTICAST_PROPERTY = "default.multicast";
    /**
     * Limited broadcast address, used in three ways: the field's initial text, the marker that
     * maps to a null server host in reload, and the destination written into requests whenever the
     * field holds no multicast address.
     */
    private static final String DEFAULT_BROADCAST = "255.255.255.255";
    private final ComponentPanel<IPTextField> cpBroadcast;
    private final DeviceFinderTableModel tableModel = new DeviceFinderTableModel();
    /**
     * Last address pushed to the broadcast servers; it starts as null, so the first reload always
     * reconfigures them.
     */
    private String currentIpAddress;

    public DeviceFinderPanel() {
        super(new BorderLayout());

        // Columns are added in model index order, DEVICE through CONNECT, and every column except
        // CONNECT gets equal min and max widths so it cannot be resized.
        final TableColumnModel colModel = new DefaultTableColumnModel();

        TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.DEVICE, 16);
        tcDevice.setMinWidth(160);
        tcDevice.setMaxWidth(160);
        colModel.addColumn(tcDevice);
        TableColumn tcName = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.NAME, 16);
        tcName.setMinWidth(160);
        tcName.setMaxWidth(160);
        colModel.addColumn(tcName);
        TableColumn tcIp = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.ADDRESS, 16);
        colModel.addColumn(tcIp);
        tcIp.setMinWidth(120);
        tcIp.setMaxWidth(120);
        TableColumn tcMac = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.MACADDRESS, 16);
        colModel.addColumn(tcMac);
        tcMac.setMinWidth(130);
        tcMac.setMaxWidth(130);
        TableColumn tcType = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.TYPE, 16);
        colModel.addColumn(tcType);
        tcType.setMinWidth(55);
        tcType.setMaxWidth(55);
        TableColumn tcMaster = CommonTableUtility.createColumnBoolean(tableModel, DeviceFinderTableModel.MASTER, 10);
        colModel.addColumn(tcMaster);
        tcMaster.setMinWidth(70);
        tcMaster.setMaxWidth(70);
        // The tcIp variable is reused here for the CONNECT column. Renderer and editor share one
        // ConnectAction, and the editor is what makes the button clickable, since the model marks
        // only CONNECT editable.
        colModel.addColumn(tcIp = CommonTableUtility.createColumn(tableModel, DeviceFinderTableModel.CONNECT));
        final ConnectAction connectAction = new ConnectAction(tableModel);
        tcIp.setCellRenderer(new ButtonTableCellRenderer(connectAction));
        final ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(connectAction);
        tcIp.setCellEditor(cellEditor);

        ExtTable table = CommonTableUtility.createTable(tableModel, colModel);

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new Dimension(840, 350));

        final JPanel headerPanel = new JPanel(new BorderLayout());
        cpBroadcast = ComponentFactory.createIpTfComponent(
                new SaveResourceBundle(NbBundle.getBundle(DeviceFinderPanel.class)),
                "DeviceFinderPanel.broadcast",
                135);
        // Initial destination; addNotify may replace it with the saved property value before the
        // first search runs.
        cpBroadcast.getComponent().setText(DEFAULT_BROADCAST);

        headerPanel.add(cpBroadcast, BorderLayout.EAST);

        final JLabel lblInfo = new JLabel("<html><b>" + Bundle.DeviceFinderPanel_info());
        lblInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        headerPanel.add(lblInfo, BorderLayout.WEST);

        add(headerPanel, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
    }

    public void reload() {
        // Queued on the event thread so the text field is read there even when reload is called
        // from elsewhere; the request itself is then posted to a background thread by sendRequest.
        SwingUtilities.invokeLater(() -> {
            String ipAddress = cpBroadcast.getComponent().getText();
            if (!ipAddress.equals(currentIpAddress)) {
                for (BroadcastServer curr : BroadcastServerManager.getServerList()) {
                    if (BroadcastServerManager.getThreadedInstance(curr).isRunning()) {
                        BroadcastServerManager.getThreadedInstance(curr).shutdown();
                    }
                    BroadcastServerManager.getThreadedInstance(curr).getConfig().setHost(DEFAULT_BROADCAST.equals(ipAddress) ? null : ipAddress);
                }
                currentIpAddress = ipAddress;
            }
            // Sent on every reload, whether or not the address changed, so the reload button
            // always repeats the search.
            sendRequest();
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();

        final String multicast = System.getProperty(MULTICAST_PROPERTY);
        // A missing or empty property leaves the current text, normally the default broadcast.
        if (multicast != null && !multicast.isEmpty()) {
            cpBroadcast.getComponent().setText(multicast);
        }
        // Showing the panel starts the first search automatically.
        reload();
    }

    @Override
    public void removeNotify() {
        // Saves the current address before the component is torn down, so the next addNotify can
        // restore it.
        System.setProperty(MULTICAST_PROPERTY, cpBroadcast.getComponent().getText());
        super.removeNotify();
    }

    /**
     * The reload button is built separately so the caller can place it, for example in a dialog's
     * button row; each click runs the same path as addNotify.
     */
    public JButton createReloadButton() {
        JButton btnReload = new JButton(Bundle.DeviceFinderPanel_reload());
        btnReload.addActionListener((ActionEvent e) -> {
            reload();
        });
        return btnReload;
    }

    private void sendRequest() {
        // Socket work runs on the RequestProcessor default pool instead of the event thread.
        RequestProcessor.getDefault().post(() -> {
            try {
                String broadcastAddress = cpBroadcast.getComponent().getText();
                // Old rows are dropped before the new requests go out, so the table is rebuilt
                // from the replies that follow.
                tableModel.clear();
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    NetworkInterface ni = eni.nextElement();
                    List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    // Loopback interfaces are skipped, so no request is sent to the local host
                    // itself.
                    if (ni.isLoopback()) {
                        continue;
                    }
                    for (InterfaceAddress interfaceAddress : inetAddresses) {
                        InetAddress inetAddress = interfaceAddress.getAddress();
                        // Only IPv4 interface addresses are used; IPv6 addresses on the same
                        // interface are ignored.
                        if (inetAddress instanceof Inet4Address) {
                            // Opens a broadcast controller bound to this interface address on port
                            // 5556 and aimed at the field's address. If that text cannot be
                            // resolved, getByName throws UnknownHostException, which ends the
                            // whole loop in the catch below.
                            TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(interfaceAddress, 5556, InetAddress.getByName(broadcastAddress));
                            bc.open();
                            byte[] src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            byte[] dest = IpUtil.getAddressByte(broadcastAddress);
                            if ((dest[0] & 0xFF) < 224 || (dest[0] & 0xFF) >= 240) { // not a multicast address (224-239): use the default broadcast
                                dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                            }
                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            // Each controller is closed right after its single transmit, and a new
                            // one is opened for the next port.
                            bc.close();

                            // The same request is repeated on port 5566; apart from the port this
                            // block matches the one above.
                            bc = TeraIOController.createBroadcast(interfaceAddress, 5566, InetAddress.getByName(broadcastAddress));
                            bc.open();
                            src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            dest = IpUtil.getAddressByte(broadcastAddress);
                            if ((dest[0] & 0xFF) < 224 || (dest[0] & 0xFF) >= 240) { // not a multicast address (224-239): use the default broadcast
                                dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                            }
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
                // Any I/O failure stops the requests for every remaining interface in this run;
                // nothing is shown to the user beyond the log entry.
                LOG.log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Button action for the CONNECT column. It takes its text from AbstractConnectAction's bundle,
     * and its command and icon from the globally registered "action.connect" action, then
     * delegates to that action.
     */
    private final static class ConnectAction extends AbstractConvenienceAction {

        private final AbstractConnectAction connectAction;
        private final DeviceFinderTableModel tableModel;

        @SuppressWarnings("OverridableMethodCallInConstructor")
        public ConnectAction(final DeviceFinderTableModel tableModel) {
            super(NbBundle.getMessage(
                    AbstractConnectAction.class,
                    "action.connect"));
            // If no action is registered under that key, the next line fails with a
            // NullPointerException; a registered action of another type fails the cast.
            this.connectAction = (AbstractConnectAction) ActionManager.getInstance().get("action.connect");
            setActionCommand(connectAction.getActionCommand());
            setSmallIcon(connectAction.getSmallIcon());
            this.tableModel = tableModel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int gridRow;
            // The event's action command must be a decimal row index, otherwise parseInt throws
            // NumberFormatException. The index is used directly as a model row.
            gridRow = Integer.parseInt(e.getActionCommand());
            // Column 2 is ADDRESS. The chosen device's IP string is handed to the shared connect
            // action through this system property before that action runs.
            System.setProperty("current.hostname", tableModel.getValueAt(gridRow, 2).toString());
            this.connectAction.actionPerformed(e);
        }

    }

}
