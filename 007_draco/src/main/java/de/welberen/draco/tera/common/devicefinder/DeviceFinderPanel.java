/*
 * Builds a Swing panel that finds devices on the local networks and lets the user connect to one
 * of them from a table. The constructor wires a DeviceFinderTableModel into a fixed-width column
 * layout with a button column, then starts a first scan. Each scan clears the model and sends a
 * grid-info broadcast request from each address of each non-loopback interface. Replies are not
 * read here; they reach the table through the model's own listener. Clicking a row's button copies
 * that row's address into a system property and hands the event to the shared connect action.
 */
package de.welberen.draco.tera.common.devicefinder;

import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.editor.ButtonTableCellEditor;
import de.welberen.draco.common.ui.table.renderer.ButtonTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.TeraIOController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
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
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.NbBundle;

public class DeviceFinderPanel extends JPanel {
    private static final Logger LOG = Logger.getLogger(DeviceFinderPanel.class.getName());
    /**
     * Shared with the connect action so that a clicked row's address can be read back, and emptied
     * at the start of every scan.
     */
    private final DeviceFinderTableModel tableModel;
    
    public DeviceFinderPanel() {
        super(new BorderLayout());
        tableModel = new DeviceFinderTableModel();
            
        // COLUMNMODEL
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // Equal min and max widths pin the device and name columns to 160 pixels each. With IP at
        // 120, MAC at 130 and type at 55, the five fixed columns take 625 of the 785-pixel
        // preferred pane width.
        final TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.DEVICE, 16);
        tcDevice.setMinWidth(160);
        tcDevice.setMaxWidth(160);
        columnModel.addColumn(tcDevice);

        final TableColumn tcName = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.NAME, 16);
        tcName.setMinWidth(160);
        tcName.setMaxWidth(160);
        columnModel.addColumn(tcName);

        final TableColumn tcIp = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.ADDRESS, 16);
        columnModel.addColumn(tcIp);
        tcIp.setMinWidth(120);
        tcIp.setMaxWidth(120);

        final TableColumn tcMac = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.MACADDRESS, 16);
        columnModel.addColumn(tcMac);
        tcMac.setMinWidth(130);
        tcMac.setMaxWidth(130);

        final TableColumn tcType = CommonTableUtility.createColumnText(tableModel, DeviceFinderTableModel.TYPE, 16);
        columnModel.addColumn(tcType);
        tcType.setMinWidth(55);
        tcType.setMaxWidth(55);

        final TableColumn connectBtn;
        // One ConnectAction instance backs both the renderer and the editor, so the painted button
        // and the clickable button show the same text and icon. The model marks only this column
        // as editable, which lets the editor receive clicks.
        columnModel.addColumn(connectBtn = CommonTableUtility.createColumn(tableModel, DeviceFinderTableModel.CONNECT));
        final ConnectAction connectAction = new ConnectAction(tableModel);
        connectBtn.setCellRenderer(new ButtonTableCellRenderer(connectAction));
        final ButtonTableCellEditor tce = new ButtonTableCellEditor(connectAction);
        connectBtn.setCellEditor(tce);

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setPreferredSize(new Dimension(785, 350));

        // Swing renders label text that starts with <html> as HTML, so the info text appears bold.
        final JLabel lblInfo = new JLabel("<html><b>" + Bundle.DeviceFinderPanel_info());
        lblInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(lblInfo, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);

        // Scanning starts as soon as the panel is built, and rows appear later as replies arrive.
        reload();
    }
    
    public void reload() {
        sendRequest();
    }

    public JButton createReloadButton() {
        final JButton btnReload = new JButton(Bundle.DeviceFinderPanel_reload());
        btnReload.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reload();
            }
        });

        return btnReload;
    }

    private void sendRequest() {
        // The scan is handed to the request processor rather than run inline in the constructor or
        // the button handler.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            
            @Override
            public void run() {
                try {
                    String broadcastAddress = "255.255.255.255";
                    // Rows from earlier scans are dropped before the new requests go out.
                    tableModel.clear();
                    final Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                    while (eni.hasMoreElements()) {
                        NetworkInterface ni = eni.nextElement();
                        List<InterfaceAddress> interfaceAddresses = ni.getInterfaceAddresses();
                        // Loopback interfaces are skipped. Every other interface sends one request
                        // per assigned address, so an interface with several addresses sends
                        // several requests.
                        if (ni.isLoopback()) {
                            continue;
                        }
                        for (final InterfaceAddress interfaceAddress : interfaceAddresses) {
                            final TeraIOController.BroadcastController bc = TeraIOController.createBroadcast(interfaceAddress, 5556, InetAddress.getByName(broadcastAddress));
                            bc.open();
                            // The request body is the sending address as bytes followed by the
                            // broadcast address as bytes. It is transmitted through the open
                            // controller, which is closed afterwards.
                            final byte[] src = IpUtil.getAddressByte(interfaceAddress.getAddress().getHostAddress());
                            final byte[] dest = IpUtil.getAddressByte("255.255.255.255");
                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(TeraControllerConstants.BroadcastRequest.GET_GRIDINFO)
                                    .add(src)
                                    .add(dest)
                                    .transmit(bc);
                            bc.close();
                        }
                    }
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            } 
        });
    }
    
    /**
     * Adapts the globally registered connect action to a table row. It borrows that action's
     * command and icon for the button, and on a click it passes the event on after recording the
     * row's address.
     */
    private static final class ConnectAction extends AbstractConvenienceAction {
        private AbstractConnectAction connectAction = (AbstractConnectAction)ActionManager.getInstance().get("action.connect");
        private DeviceFinderTableModel tableModel;
        
        public ConnectAction(final DeviceFinderTableModel tableModel) {
            super(NbBundle.getMessage(AbstractConnectAction.class, "action.connect"));
            setActionCommand(connectAction.getActionCommand());
            setSmallIcon(connectAction.getSmallIcon());
            this.tableModel = tableModel;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The event's action command must hold the row index as a decimal string; anything
            // else throws NumberFormatException before the property is set.
            int row = Integer.valueOf(e.getActionCommand());
            System.setProperty("current.hostname", tableModel.getValueAt(row, DeviceFinderTableModel.ADDRESS).toString());
            connectAction.actionPerformed(e);
        }
    }
}
