/*
 * Shows a table of multiviewer devices and finds them by sending a grid-info request through each
 * non-loopback IPv4 adapter to the broadcast or multicast address typed in the header field. When
 * the panel is shown, it restores that address from a system property and calls reload. Reload
 * reconfigures the shared broadcast servers if the address changed, then posts the sending to a
 * background RequestProcessor thread. When the panel is hidden, it writes the address back to the
 * property. Each row's button records that row's IP address and then hands over to the
 * application's shared connect action.
 */
package de.welberen.draco.multiviewer.common.devicefinder;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.multiviewer.datamodel.BroadcastServerManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.BroadcastServer;
import de.welberen.draco.multiviewer.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.MultiviewerIOController;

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

import javax.swing.Action;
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

    private static final Logger LOG = Logger.getLogger(DeviceFinderPanel.class.getName());

    /**
     * System property that carries the typed address from one removeNotify to the next addNotify,
     * so a reopened panel shows the last address used.
     */
    private static final String MULTICAST_PROPERTY = "default.multicast";

    /**
     * Limited broadcast address with three roles: the field's initial text, the marker that clears
     * the servers' host, and the replacement for any destination that is not multicast.
     */
    private static final String DEFAULT_BROADCAST="255.255.255.255";

    private final ComponentPanel<IPTextField> cpBroadcast;

    private final DeviceFinderTableModel tableModel = new DeviceFinderTableModel();

    /**
     * Address last applied to the broadcast servers. It starts as null, so the first reload always
     * reconfigures them.
     */
    private String currentIpAddress;

    public DeviceFinderPanel() {
        super(new BorderLayout());

        TableColumnModel columnModel = new DefaultTableColumnModel();

        // The device, name, IP and MAC columns each get equal minimum and maximum widths, which
        // keeps their widths fixed. The button column gets no such limits.
        TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, 0, 16);
        tcDevice.setMinWidth(160);
        tcDevice.setMaxWidth(160);
        // device
        columnModel.addColumn(tcDevice);

        TableColumn tcName = CommonTableUtility.createColumnText(tableModel, 1, 16);
        tcName.setMinWidth(160);
        tcName.setMaxWidth(160);
        // name
        columnModel.addColumn(tcName);

        // IP address
        TableColumn tcIp = CommonTableUtility.createColumnText(tableModel, 2, 16);
        columnModel.addColumn(tcIp);
        tcIp.setMinWidth(120);
        tcIp.setMaxWidth(120);

        // MAC address
        TableColumn tcMac = CommonTableUtility.createColumnText(tableModel, 3, 16);
        columnModel.addColumn(tcMac);
        tcMac.setMinWidth(130);
        tcMac.setMaxWidth(130);

        TableColumn tableColumn;
        // button column
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 4));
        // One action instance backs both the renderer and the editor, so the drawn button and the
        // clicked button trigger the same connect behaviour.
        Action connectAction = createConnectAction(tableModel);
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(connectAction));
        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(connectAction);
        tableColumn.setCellEditor(cellEditor);

        // table
        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1,0,1,0,UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new Dimension(760, 350));

        JPanel headerPanel = new JPanel(new BorderLayout());

        cpBroadcast = ComponentFactory.createIpTfComponent(new SaveResourceBundle(NbBundle.getBundle(DeviceFinderPanel.class)), "DeviceFinderPanel.broadcast", 135);
        // The field starts with the limited broadcast address; addNotify may replace it with the
        // saved one.
        cpBroadcast.getComponent().setText(DEFAULT_BROADCAST);
        headerPanel.add(cpBroadcast, BorderLayout.EAST);

        JLabel lblInfo = new JLabel("<html><b>" + Bundle.DeviceFinderPanel_info());
        lblInfo.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        headerPanel.add(lblInfo, BorderLayout.WEST);

        add(headerPanel, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Runs on the event thread, where the field is read and currentIpAddress is updated. Only
     * after that is the network work posted to a background thread.
     */
    public void reload() {
        SwingUtilities.invokeLater(()->{
            String ipAddress = cpBroadcast.getComponent().getText();
            if (!ipAddress.equals(currentIpAddress)) {
                // shutdown old servers and modify config
                for (BroadcastServer server : BroadcastServerManager.getServerList()) {
                    if (BroadcastServerManager.getThreadedInstance(server).isRunning())
                        BroadcastServerManager.getThreadedInstance(server).shutdown();
                    BroadcastServerManager.getThreadedInstance(server).getConfig().setHost(DEFAULT_BROADCAST.equals(ipAddress) ? null : ipAddress);
                }
                currentIpAddress = ipAddress;
            }
            sendRequest();
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // A saved address replaces the default only when the property is set and not empty.
        String multicast = System.getProperty(MULTICAST_PROPERTY);
        if (multicast != null && !multicast.isEmpty())
            cpBroadcast.getComponent().setText(multicast);

        reload();
    }

    @Override
    public void removeNotify() {
        // Saving the text before super.removeNotify keeps the last typed address for the next
        // addNotify within this JVM.
        System.setProperty(MULTICAST_PROPERTY, cpBroadcast.getComponent().getText());
        super.removeNotify();
    }

    public JButton createReloadButton() {
        JButton btnReload = new JButton(Bundle.DeviceFinderPanel_reload());
        btnReload.addActionListener(e -> reload());
        return btnReload;
    }

    /**
     * Runs on the default RequestProcessor. The table is emptied first, so replies from this round
     * fill a fresh list. An IOException from listing adapters, resolving the typed address or
     * sending ends the whole round and is only logged.
     */
    private void sendRequest() {
        RequestProcessor.getDefault().post(() -> {
            try {
                // send request to all adapters
                String broadcastAddress = cpBroadcast.getComponent().getText();
                tableModel.clear();
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    NetworkInterface ni = eni.nextElement();
                    List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    if (ni.isLoopback())
                        continue;
                    for (InterfaceAddress interfaceAddress : inetAddresses) {
                        // send request only to IPv4 adapters
                        InetAddress inetAddress = interfaceAddress.getAddress();

                        // For each IPv4 address of an adapter, the request is sent twice: first on
                        // the plain grid port, then on the SSL grid port. Each send uses its own
                        // controller, opened just before sending and closed right after.
                        if (inetAddress instanceof Inet4Address) {
                            MultiviewerIOController.BroadcastController bc = MultiviewerIOController.createBroadcast(interfaceAddress, MultiviewerConstants.GRID_PORT, InetAddress.getByName(broadcastAddress));
                            bc.open();

                            // After the GET_GRIDINFO request code, the payload carries the
                            // adapter's own address and then the destination, both as byte arrays.
                            byte[] src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            byte[] dest = IpUtil.getAddressByte(broadcastAddress);
                            // keep multicast addresses, otherwise use the limited broadcast
                            if ((dest[0] & 0xff) < 0xe0 || (dest[0] & 0xff) >= 0xf0) {
                                dest = IpUtil.getAddressByte("255.255.255.255");
                            }

                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(ControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            bc.close();

                            bc = MultiviewerIOController.createBroadcast(interfaceAddress, MultiviewerConstants.GRID_PORT_SSL, InetAddress.getByName(broadcastAddress));
                            bc.open();

                            src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                            dest = IpUtil.getAddressByte(broadcastAddress);
                            if ((dest[0] & 0xff) < 0xe0 || (dest[0] & 0xff) >= 0xf0) {
                                dest = IpUtil.getAddressByte("255.255.255.255");
                            }

                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(ControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            bc.close();

                        }
                    }
                }
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Protected so a subclass can supply a different button action. It is called from the
     * constructor, so an override runs before the subclass's own fields are initialized.
     */
    protected Action createConnectAction(DeviceFinderTableModel tableModel) {
        return new ConnectAction(tableModel);
    }

    /**
     * Button action that takes the host from the clicked row and then delegates to the action
     * registered under action.connect in the ActionManager.
     */
    private static final class ConnectAction extends AbstractConvenienceAction {

        private final AbstractConnectAction connectAction;
        private final DeviceFinderTableModel tableModel;

        ConnectAction(DeviceFinderTableModel tableModel) {
            super(NbBundle.getMessage(AbstractConnectAction.class, "action.connect"));
            // The label comes from AbstractConnectAction's bundle, while the command and small
            // icon are copied from the registered action so the table button matches it. If the
            // registered action is of another type, the cast throws ClassCastException.
            connectAction = (AbstractConnectAction)ActionManager.getInstance().get("action.connect");
            setActionCommand(connectAction.getActionCommand());
            setSmallIcon(connectAction.getSmallIcon());
            this.tableModel = tableModel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The action command must be the row index as decimal text. A non-numeric command
            // throws NumberFormatException before anything is set.
            int row = Integer.parseInt(e.getActionCommand());
            // Column 2 holds the IP address. It is written to the current.hostname property before
            // the shared connect action runs with the same event.
            System.setProperty("current.hostname", tableModel.getValueAt(row, 2).toString());
            connectAction.actionPerformed(e);
        }
    }
}
