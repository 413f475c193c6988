/*
 * Discovers devices on the local network and lists them in three tabs, one per device type. All
 * three tables share one DeviceFinderTableModel and differ only in column widths and in the row
 * filter each tab applies to the type column when it is selected. addNotify restores the last
 * address from a system property and starts reload, and removeNotify saves it back. reload runs on
 * the event thread and points the broadcast servers at the address when it has changed, then
 * sendRequest sends a grid-info request in the background from every non-loopback IPv4 interface
 * address. Each row ends in a button that opens the device in a browser or connects to it.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class DeviceFinderPanel extends JPanel {

    private static final System.Logger LOG = System.getLogger(DeviceFinderPanel.class.getName());
    /**
     * System property key that carries the address field's text across panel instances; it is read
     * in addNotify and written in removeNotify.
     */
    private static final String MULTICAST_PROPERTY = "default.multicast";
    /**
     * The limited broadcast address is the field's initial text and the fallback destination
     * carried in requests; when reload sees it, the servers' host is set to null.
     */
    private static final String DEFAULT_BROADCAST = "255.255.255.255";
    private final ComponentPanel<IPTextField> cpBroadcast;
    /**
     * One model shared by all three tables, so clearing or filling it changes every tab at once.
     */
    private final DeviceFinderTableModel tableModel = new DeviceFinderTableModel();
    private ExtTable tblMatrix;
    private ExtTable tblSnmp;
    private ExtTable tblMv;
    /**
     * Last address pushed to the broadcast servers; it starts null, so the first reload always
     * configures them.
     */
    private String currentIpAddress;

    public DeviceFinderPanel() {
        super(new BorderLayout());

        JTabbedPane tabbedPane = new JTabbedPane();
        // Each sorter gets its filter only here, when its tab becomes selected; adding the first
        // tab selects it and so filters the matrix table. Pattern.quote makes the localized label
        // match literally, and regexFilter matches it anywhere within the type value.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int index = tabbedPane.getSelectedIndex();

                switch(index) {
                    case 0:
                        TableRowSorter sorter = (TableRowSorter) tblMatrix.getRowSorter();
                        // The model is shared, so firing on it refreshes all three tables, not
                        // only the selected one.
                        sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(Bundle.DeviceSearchTableModel_type_matrix()), DeviceFinderTableModel.Column.TYPE.getId()));
                        ((DeviceFinderTableModel)tblMatrix.getModel()).fireTableDataChanged();
                        break;
                    case 1:
                        sorter = (TableRowSorter)tblSnmp.getRowSorter();
                        sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(Bundle.DeviceSearchTableModel_type_snmp()), DeviceFinderTableModel.Column.TYPE.getId()));
                        ((DeviceFinderTableModel)tblSnmp.getModel()).fireTableDataChanged();
                        break;
                    case 2:
                        sorter = (TableRowSorter)tblMv.getRowSorter();
                        sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(Bundle.DeviceSearchTableModel_type_mv()), DeviceFinderTableModel.Column.TYPE.getId()));
                        ((DeviceFinderTableModel)tblMv.getModel()).fireTableDataChanged();
                }
            }
        });

        JPanel headerPanel = new JPanel(new BorderLayout());

        cpBroadcast = ComponentFactory.createIpTfComponent(new SaveResourceBundle(NbBundle.getBundle(DeviceFinderPanel.class)), "DeviceFinderPanel.broadcast", 135);
        cpBroadcast.getComponent().setText(DEFAULT_BROADCAST);
        headerPanel.add(cpBroadcast, BorderLayout.EAST);

        JLabel lblInfo = new JLabel("<html><b>" + Bundle.DeviceFinderPanel_info());
        lblInfo.setName("DeviceFinderPanel.info");
        lblInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        headerPanel.add(lblInfo, BorderLayout.WEST);

        // The order of these adds must match the switch indices 0, 1 and 2 above.
        tabbedPane.add(Bundle.DeviceSearchTableModel_type_matrix(), createMatrixTab());
        tabbedPane.add(Bundle.DeviceSearchTableModel_type_snmp(), createSnmpTab());
        tabbedPane.add(Bundle.DeviceSearchTableModel_type_mv(), createMvTab());

        add(headerPanel, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Builds nine columns over model indexes 0 to 8, fixing each width by setting equal minimum
     * and maximum. The parameters set the widths of columns 4, 5 and 7, so a caller passing 0
     * hides them. Column 6 is always zero wide: invisible, yet still present in the model for the
     * row filter.
     */
    private TableColumnModel createTableColumnModel(int tcIp2Width, int tcMac2Width, int tcMasterWidth) {
        TableColumnModel columnModel = new DefaultTableColumnModel();

        TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, 0, 16);
        tcDevice.setMinWidth(160);
        tcDevice.setMaxWidth(160);
        columnModel.addColumn(tcDevice);

        TableColumn tcName = CommonTableUtility.createColumnText(tableModel, 1,16);
        tcName.setMinWidth(160);
        tcName.setMaxWidth(160);
        columnModel.addColumn(tcName);

        TableColumn tcIp = CommonTableUtility.createColumnText(tableModel, 2,16);
        columnModel .addColumn(tcIp );
        tcIp.setMinWidth(120);
        tcIp.setMaxWidth(120);

        TableColumn tcMac = CommonTableUtility.createColumnText(tableModel, 3,16);
        columnModel .addColumn(tcMac);
        tcMac.setMinWidth(130);
        tcMac.setMaxWidth(130);

        TableColumn tcIp2 = CommonTableUtility.createColumnText(tableModel, 4, 16);
        columnModel .addColumn(tcIp2);
        tcIp2.setMinWidth(tcIp2Width);
        tcIp2.setMaxWidth(tcIp2Width);

        TableColumn tcMac2 = CommonTableUtility.createColumnText(tableModel, 5,16);
        columnModel .addColumn(tcMac2);
        tcMac2.setMinWidth(tcMac2Width);
        tcMac2.setMaxWidth(tcMac2Width);

        TableColumn tcType = CommonTableUtility.createColumnText(tableModel, 6, 16);
        columnModel .addColumn(tcType);
        tcType.setMinWidth(0);
        tcType.setMaxWidth(0);

        TableColumn tcMaster = CommonTableUtility.createColumnBoolean(tableModel, 7, 10);
        columnModel .addColumn(tcMaster);
        tcMaster.setMinWidth(tcMasterWidth);
        tcMaster.setMaxWidth(tcMasterWidth);

        TableColumn tableColumn;
        // The last column shows a button whose renderer and editor share one action; ConnectAction
        // reads the row index from the event's action command.
        columnModel.addColumn(tableColumn = CommonTableUtility.createColumn(tableModel, 8));
        Action connectAction = createConnectAction(tableModel);
        tableColumn.setCellRenderer(new ButtonTableCellRenderer(connectAction));
        ButtonTableCellEditor cellEditor = new ButtonTableCellEditor(connectAction);
        tableColumn.setCellEditor(cellEditor);

        return  columnModel;
    }

    /**
     * The matrix tab is the only one that shows columns 4, 5 and 7. setSortKeys(null) leaves rows
     * in model order until the user sorts.
     */
    private JScrollPane createMatrixTab() {
        TableColumnModel columnModel = createTableColumnModel(120, 130, 70);

        tblMatrix = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(tblMatrix, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new Dimension(1100, 350));

        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        tblMatrix.setRowSorter(sorter);
        return pane;
    }

    /**
     * Same as the matrix tab except that the 0 widths hide columns 4, 5 and 7.
     */
    private JScrollPane createSnmpTab() {
        TableColumnModel columnModel = createTableColumnModel(0, 0, 0);

        tblSnmp = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(tblSnmp, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new Dimension(1100, 350));

        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        tblSnmp.setRowSorter(sorter);

        return pane;
    }

    /**
     * Same layout as the SNMP tab; only the filter set on tab selection tells the two apart.
     */
    private JScrollPane createMvTab() {
        TableColumnModel columnModel = createTableColumnModel(0, 0, 0);

        tblMv = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(tblMv, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new Dimension(1100, 350));

        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        tblMv.setRowSorter(sorter);

        return pane;
    }

    private void reload() {
        // THREAD_AWT
        SwingUtilities.invokeLater(() -> {
            final String ipAddress = cpBroadcast.getComponent().getText();
            if (!ipAddress.equals(currentIpAddress)) {
                for (Server server : BroadcastServerManager.getServerList()) {
                    if (!server.getName().equals("IP_EXT")) {
                        if (BroadcastServerManager.getThreadedInstance(server).isRunning()) {
                            BroadcastServerManager.getThreadedInstance(server).shutdown();
                        }
                        BroadcastServerManager.getThreadedInstance(server).getConfig().setHost(DEFAULT_BROADCAST.equals(ipAddress) ? null : ipAddress);
                    }
                }
                currentIpAddress = ipAddress;
            }
            sendRequest();
        });
    }

    /**
     * Each time the panel joins a displayable hierarchy, a non-empty saved address replaces the
     * field text and a search starts.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        final String multicast = System.getProperty(MULTICAST_PROPERTY);
        if (multicast != null && !multicast.isEmpty()) {
            cpBroadcast.getComponent().setText(multicast);
        }
        reload();
    }

    @Override
    public void removeNotify() {
        // Saved even when it is the default, so the next panel instance starts from whatever was
        // last typed.
        System.setProperty(MULTICAST_PROPERTY, cpBroadcast.getComponent().getText());
        super.removeNotify();
    }

    /**
     * Returns a new button on each call; every click runs reload.
     */
    public JButton createReloadButton() {
        final JButton btnReload = new JButton(Bundle.DeviceFinderPanel_reload());
        btnReload.addActionListener(e -> reload());
        return btnReload;
    }

    /**
     * Posted to the RequestProcessor so network I/O stays off the event thread. The model is
     * cleared first, then each IPv4 address sends once on each of four fixed ports. Any
     * IOException, including a bad address in getByName, ends the whole loop and is logged, so the
     * remaining interfaces and ports are skipped.
     */
    private void sendRequest() {
        RequestProcessor.getDefault().post(() -> {
            try {
                final String broadcastAddress = cpBroadcast.getComponent().getText();
                tableModel.clear();
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni.hasMoreElements()) {
                    final NetworkInterface ni = eni.nextElement();
                    List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                    // Loopback interfaces never get a request; their address list is fetched above
                    // but not used.
                    if (ni.isLoopback()) {
                        continue;
                    }

                    for (InterfaceAddress interfaceAddress : inetAddresses) {
                        final InetAddress inetAddress = interfaceAddress.getAddress();

                        // IPv6 addresses are skipped.
                        if (inetAddress instanceof Inet4Address) {
                            List<Integer> ports = Arrays.asList(5556, 5566, 7056, 7066);

                            for (int port : ports) {
                                // The controller targets the typed address; the fallback below
                                // changes only the destination carried inside the request.
                                final TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(interfaceAddress, port, InetAddress.getByName(broadcastAddress));
                                bc.open();
                                byte[] src = IpUtil.getAddressByte(inetAddress.getHostAddress());
                                byte[] dest = IpUtil.getAddressByte(broadcastAddress);
                                // anything outside the multicast range (224-239) is sent as a limited broadcast
                                if ((dest[0] & 0xff) < 224 || (dest[0] & 0xff) >= 240) {
                                    dest = IpUtil.getAddressByte(DEFAULT_BROADCAST);
                                }
                                // The payload holds the source address bytes followed by the
                                // destination bytes.
                                CommunicationBuilder.newRequestBuilder().setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO).add(src).add(dest).transmit(bc);
                                // If transmit throws, this close is not reached.
                                bc.close();
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        });
    }

    /**
     * Called once per column model, so each of the three tables gets its own action over the
     * shared model; subclasses may return another action.
     */
    protected Action createConnectAction(DeviceFinderTableModel tableModel) {
        return new ConnectAction(tableModel);
    }

    /**
     * Copies the command and icon of the action registered as "action.connect", which the field
     * initializer looks up; the constructor dereferences it, so it must be registered before
     * construction.
     */
    private static final class ConnectAction extends AbstractConvenienceAction {

        private final AbstractConnectAction connectAction = (AbstractConnectAction) ActionManager.getInstance().get("action.connect");
        private final DeviceFinderTableModel tableModel;

        ConnectAction(DeviceFinderTableModel tableModel) {
            super(NbBundle.getMessage(AbstractConnectAction.class, "action.connect"));
            setActionCommand(connectAction.getActionCommand());
            setSmallIcon(connectAction.getSmallIcon());
            this.tableModel = tableModel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The action command is parsed as a row number and used as a model row; a non-numeric
            // command throws NumberFormatException.
            int row = Integer.parseInt(e.getActionCommand());
            TeraConstants.TeraVersion type = tableModel.getType(row);
            if (type == TeraConstants.TeraVersion.DPSWITCH) {
                try {
                    String address = tableModel.getValueAt(row, DeviceFinderTableModel.Column.ADDRESS.getId()).toString();
                    Desktop.getDesktop().browse(new URI("http://" + address));
                } catch (URISyntaxException | IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex.getMessage());
                }
            } else {
                String address = tableModel.getValueAt(row, DeviceFinderTableModel.Column.ADDRESS.getId()).toString();
                // When the first address is deactivated, the second address column is used
                // instead.
                if (IpUtil.isDeactivated(address)) {
                    address = tableModel.getValueAt(row, DeviceFinderTableModel.Column.ADDRESS2.getId()).toString();
                }
                // The chosen address is published before the same event is passed on to the shared
                // connect action.
                System.setProperty("current.hostname", address);
                connectAction.actionPerformed(e);
            }
        }
    }

}
