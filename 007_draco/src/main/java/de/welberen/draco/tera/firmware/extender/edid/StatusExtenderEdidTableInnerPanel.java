/*
 * Shows EDID data as a table that can be filtered and sorted, with a filter text field above it,
 * all placed in the centre of this panel. initComponent builds the model and a hand-made column
 * model for model columns 0 to 7, then attaches a row sorter and a listener that keeps the filter
 * current. It adds context-menu actions only when the switch configuration is not an SNMP version.
 * The extender-units action also needs an admin user-rights feature. update() and removeNotify
 * both act on the model that initComponent creates, so initComponent must run first.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.tera.firmware.action.OpenExtUnitsViewAction;
import de.welberen.draco.tera.firmware.action.OpenMatrixViewAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

public class StatusExtenderEdidTableInnerPanel extends AbstractFirmwarePanel {
    
    /**
     * Used only by updateButtonPanel to clear the parent's bottom area.
     */
    private final AbstractTaskPanePanel parent;
    private TableFilterTextField tableFilterTextField;
    /**
     * Created in initComponent, then destroyed and set to null in removeNotify.
     */
    private EdidDataTableModel tableModel;

    public StatusExtenderEdidTableInnerPanel(AbstractTaskPanePanel parent) {
        super(parent.getLookupModifiable());
        setLayout(new BorderLayout());

        this.parent = parent;
    }

    @Override
    public void initComponent() {
        tableModel = new EdidDataTableModel(getLookupModifiable());
        TableColumnModel ncm = new DefaultTableColumnModel();

        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 0));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 1));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 2));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 3));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 4));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 5));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 6));
        ncm.addColumn(CommonTableUtility.createColumn(tableModel, 7));

        final ExtTable table = CommonTableUtility.createTable(tableModel, ncm);
        // Stops the table from rebuilding columns from the model on a structure change, which
        // would drop this hand-made column model and any column added later, such as the Update
        // column at model index 8.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSorter(createRowSorter(tableModel));
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);
        
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);

        // Re-apply the active filter when rows are updated
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // TableRowSorter does not re-filter updated rows unless sortsOnUpdates is set.
                // Setting the same filter again makes it re-check every row, so an edited row that
                // no longer matches gets hidden.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (tableFilterTextField.isActive()) {
                        TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                        sorter.setRowFilter(sorter.getRowFilter());
                    }
                }
            }
        });

        // Assumes the lookup always holds a TeraSwitchDataModel, because the result is used
        // without a null check.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (!model.getConfigMetaData().isSnmpVersion()) {
            RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), table));
            UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), table));
            }
        }

        this.add(panel, BorderLayout.CENTER);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (tableModel != null) {
            // The null check makes a second removeNotify call do nothing.
            tableModel.destroy();
            tableModel = null;
        }
    }

    protected TableRowSorter createRowSorter(TableModel tableModel) {
        DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(createTableStringConverter());
        sorter.setModel(tableModel);
        // A null sort-key list makes the table start unsorted, in model order.
        sorter.setSortKeys(null);
        return sorter;
    }

    protected TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                return String.valueOf(model.getValueAt(row, column)).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    @Override
    public void update() {
        tableModel.fireTableDataChanged();
    }

    public void updateButtonPanel() {
        parent.clearBottomContent();
    }

}
