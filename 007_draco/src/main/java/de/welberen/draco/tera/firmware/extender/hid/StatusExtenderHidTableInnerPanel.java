/*
 * Shows a filterable, sortable table of extender HID ghost status inside a task pane.
 * initComponent builds a HidDataTableModel in EXTENDER_STATUS mode, six fixed columns without the
 * UPDATE checkbox, and a filter field above the table. On non-SNMP systems it also adds a row
 * context menu. update reloads the model, a model listener then reapplies any active filter, and
 * removeNotify empties and releases the model.
 */
package de.welberen.draco.tera.firmware.extender.hid;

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
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;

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

/**
 * Panel which displays the HID firmware status of the extenders in a filterable table.
 */
public class StatusExtenderHidTableInnerPanel extends AbstractFirmwarePanel { 

    /**
     * The task pane that holds this panel, whose bottom area updateButtonPanel clears.
     */
    private final AbstractTaskPanePanel parent;
    private TableFilterTextField tableFilterTextField;
    private HidDataTableModel tableModel;

    public StatusExtenderHidTableInnerPanel(final AbstractTaskPanePanel parent) {
        super(parent.getLookupModifiable());
        setLayout(new BorderLayout());        
        this.parent = parent;
    }

    @Override
    public void initComponent() {
        // EXTENDER_STATUS loads no matrix definition, so every available module with a positive id
        // is scanned.
        tableModel = new HidDataTableModel(getLookupModifiable(), MatrixNode.Mode.EXTENDER_STATUS);

        // Columns are added by hand so that the model's UPDATE checkbox column stays hidden here.
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, HidDataTableModel.ColumnDescriptor.EXTID.ordinal()));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, HidDataTableModel.ColumnDescriptor.EXTNAME.ordinal()));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, HidDataTableModel.ColumnDescriptor.EXTPORT.ordinal()));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, HidDataTableModel.ColumnDescriptor.EXTTYPE.ordinal()));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, HidDataTableModel.ColumnDescriptor.GHOST.ordinal()));
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, HidDataTableModel.ColumnDescriptor.TYPE.ordinal()));        

        final ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Keeps the hand-built column model, since auto-creation would rebuild all model columns
        // after a structure change.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSorter(createRowSorter(tableModel));

        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        // automatic table update every 500 ms
        table.activateAutoTableUpdate(500);

        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        pane.setBorder(BorderFactory.createEmptyBorder());

        JPanel panel = new JPanel(new BorderLayout());
        // The field is stored so that the model listener below can ask whether a filter is active.
        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);
        // having a normalized filter on update
        // will apply the filter automatically after table reload
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // fireTableDataChanged sends an UPDATE event that covers all rows, so this
                // listener runs after every reload, while inserts and deletes are ignored.
                if (e.getType() != TableModelEvent.UPDATE) {
                    return;
                }
                if (tableFilterTextField.isActive()) {
                    // reactivate normalized filter
                    final TableRowSorter sorter = ((TableRowSorter) table.getRowSorter());
                    // Setting the same filter again makes the sorter re-run it over the reloaded
                    // rows.
                    sorter.setRowFilter(sorter.getRowFilter());
                }
            }
        });

        // The lookup must hold a TeraSwitchDataModel here, because its config metadata is read
        // without a null check.
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // The context menu is added only for non-SNMP systems, and the ext units action also
        // requires an admin user.
        if (!model.getConfigMetaData().isSnmpVersion()) {
            RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);

            rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), table));
            final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), table));
            }
        }

        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void removeNotify() {
        // Empties the row snapshot when the panel leaves its container and drops the model
        // reference.
        super.removeNotify();
        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
    }

    protected TableRowSorter createRowSorter(final TableModel tableModel) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        // The converter supplies the text that string-based row filters match against.
        sorter.setStringConverter(createTableStringConverter());
        sorter.setModel(tableModel);
        // With no sort keys, rows first appear in model order.
        sorter.setSortKeys(null);
        return sorter;
    }

    protected TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                // Lower-cases with a fixed English locale so that matching does not depend on the
                // default locale. Null values become the text "null".
                return String.valueOf(model.getValueAt(row, column)).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    @Override
    public void update() {
        // Each call rebuilds the rows, scheduled onto the event dispatch thread when needed.
        tableModel.fireTableDataChanged();
    }

    public void updateButtonPanel() {                
        parent.clearBottomContent();        
    }       

}
