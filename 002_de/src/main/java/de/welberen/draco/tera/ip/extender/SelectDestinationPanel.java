/*
 * Swing panel showing the candidate destination channels in a fixed-width, sortable table and
 * turning the user's choice into configuration changes. reload stores the extender configuration
 * and asks the table model to rebuild its rows; whenever the model fires a change, the listener
 * selects the row matching the configuration's destination IP 1 and port 1. saveSelection then
 * posts a task that points the extender at the selected row and moves the channel assignment from
 * the previously used channel to the newly chosen one.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.ip.Ports;
import de.welberen.draco.tera.ip.gateway.PortsTransformer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SelectDestinationPanel extends JPanel {

    private final static System.Logger LOG = System.getLogger(SelectDestinationPanel.class.getName());

    private final LookupModifiable lm;
    private final ExtTable table;
    private final SelectDestinationTableModel tableModel;

    /**
     * Last configuration passed to reload; getTableRow matches rows against it, and null means no
     * row is preselected.
     */
    private IpExtenderConfigData ipExtenderConfigData;

    public SelectDestinationPanel(final LookupModifiable lm) {
        super(new BorderLayout());

        this.lm = lm;
        
        tableModel = new SelectDestinationTableModel(lm);
        // Fires after each row swap, so the preselection reflects the freshly loaded rows rather
        // than whatever was selected before.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                    final int tableRow = getTableRow();
                    if (tableRow >= 0) {
                        table.changeSelection(tableRow, tableRow, false, false);
                    } else {
                        table.clearSelection();
                    }
            }
        });

        // Columns are added in the order of the model's column ids, which getTableRow relies on
        // when it reads cells through the table by those ids.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        
        TableColumn tcSlot = CommonTableUtility.createColumnText(tableModel, SelectDestinationTableModel.Column.SLOT.getId(), 16);
        tcSlot.setMinWidth(100);
        tcSlot.setMaxWidth(100);
        columnModel.addColumn(tcSlot);

        TableColumn tcDestIp = CommonTableUtility.createColumnText(tableModel, SelectDestinationTableModel.Column.DESTIP.getId(), 16);
        tcDestIp.setMinWidth(160);
        tcDestIp.setMaxWidth(160);
        columnModel.addColumn(tcDestIp);
        
        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        // Port cells hold Ports objects, so they are rendered through the transformer instead of
        // as plain text.
        portRenderer.setObjectTransformer(PortsTransformer.INSTANCE);
        TableColumn tcDestPort = CommonTableUtility.createColumnText(tableModel, SelectDestinationTableModel.Column.DESTPORTS.getId(), portRenderer);
        tcDestPort.setMinWidth(120);
        tcDestPort.setMaxWidth(120);
        columnModel.addColumn(tcDestPort);

        TableColumn tcDestMac = CommonTableUtility.createColumnText(tableModel, SelectDestinationTableModel.Column.DESTMAC.getId(), 16);
        tcDestMac.setMinWidth(170);
        tcDestMac.setMaxWidth(170);
        columnModel.addColumn(tcDestMac);
        
        table = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new Dimension(590, 350));
        
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        table.setRowSorter(sorter);
        
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Returns the view index of the first row whose IP string equals the configuration's
     * destination IP 1 and whose video port equals destination port 1, or -1. It walks the table
     * rather than the model so the index suits changeSelection after sorting; if model row 2 is
     * shown as view row 0, 0 is returned.
     */
    private int getTableRow() {
        if (null == ipExtenderConfigData) {
            return -1;
        }
        final int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            final String ipAddress = (String) table.getValueAt(row, SelectDestinationTableModel.Column.DESTIP.getId());
            final int port = ((Ports) table.getValueAt(row, SelectDestinationTableModel.Column.DESTPORTS.getId())).getVideoPort();
            
            if (IpUtil.getAddressString(ipExtenderConfigData.getDestIpAddress1()).equals(ipAddress)
                    && ipExtenderConfigData.getDestPort1() == port) {
                return row;
            }
        }
        return -1;
    }
    
    public void reload(IpExtenderConfigData ipExtenderConfigData) {
        this.ipExtenderConfigData = ipExtenderConfigData;
        tableModel.reload(ipExtenderConfigData);
    }
    
    public void saveSelection(IpExtenderConfigData ipExtenderConfigData) {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            // Each data object is changed between setting the UI-local-changes threshold and
            // restoring its previous threshold, the same pattern used for every object below.
            Threshold oldThreshold = ipExtenderConfigData.getThreshold();
            ipExtenderConfigData.setThreshold(IpExtenderConfigData.THRESHOLD_UI_LOCAL_CHANGES);
            // The selected view row is mapped to its model row because the sorter may show rows in
            // a different order than the model list.
            SelectDestinationTableModel.DestinationData data = tableModel.getData(table.convertRowIndexToModel(table.getSelectedRow()));
            ipExtenderConfigData.setDestIpAddress1(data.getIpAddress());
            // The extender now targets the chosen module port's IP and the row's port, for example
            // 52003 for channel id 3.
            ipExtenderConfigData.setDestPort1(data.getPort());
            ipExtenderConfigData.setThreshold(oldThreshold);
            
            // The channel that pointed at the extender at the last reload is released first with a
            // zeroed address, port 0 and empty MAC. Clearing before assigning matters when the
            // user keeps the same row: that channel is cleared and then assigned again instead of
            // ending up empty.
            IpModuleChannelData lastIpModuleChannelData = tableModel.getLastSelectedIpModuleChannelData();
            if (lastIpModuleChannelData != null) {
                oldThreshold = lastIpModuleChannelData.getThreshold();
                lastIpModuleChannelData.setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
                lastIpModuleChannelData.setAddress(new byte[4]);
                lastIpModuleChannelData.setPort(0);
                lastIpModuleChannelData.setMacAddress("");
                lastIpModuleChannelData.setThreshold(oldThreshold);
            }

            IpModuleChannelData ipModuleChannelData = data.getIpModuleChannelData();
            oldThreshold = ipModuleChannelData.getThreshold();
            ipModuleChannelData.setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
            ipModuleChannelData.setAddress(ipExtenderConfigData.getIpAddress1());
            // The channel gets the extender's IP 1 and MAC 1 and a port 100 below port 1; a port 1
            // of 52100 gives 52000.
            ipModuleChannelData.setPort(ipExtenderConfigData.getPort1() - 100);
            ipModuleChannelData.setMacAddress(ipExtenderConfigData.getMacAddress1());
            ipModuleChannelData.setThreshold(oldThreshold);            
        });
    }
    
}
