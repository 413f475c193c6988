/*
 * Swing view for one side of an assignment panel. It builds a sortable, filterable two-column
 * table over an AssignmentDataTableModel and swaps in each new id list that the base view
 * supplies. The sorter is created in the constructor but only wired to the model and table in
 * createComponent. destroy stops the periodic update started there.
 */
package de.welberen.draco.major.configurationtool.panels.assignment;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.panel.assign.AssignmentTableView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;

import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public final class AssignmentPanelView extends AssignmentTableView<Integer> {

    private final AssignmentDataTableModel tableModel;
    private final DefaultTableRowSorter<AssignmentDataTableModel> sorter;

    public AssignmentPanelView(AssignmentDataTableModel tableModel) {
        super(Integer.class);

        this.tableModel = tableModel;
        sorter = new DefaultTableRowSorter<>();
    }

    @Override
    protected JTable createComponent() {
        TableColumnModel columnModel = new DefaultTableColumnModel();

        // Column 0 shows plain text; column 1 renders its values through the Nameable name
        // transformer.
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0));

        final AlternatingRowTableCellRenderer cellRendarer1 = new AlternatingRowTableCellRenderer();
        cellRendarer1.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, cellRendarer1));

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // This stops model changes from recreating columns, which would discard the custom column
        // model and renderer built here.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));

        // Sorting and filtering compare lowercase names under the English locale, so case does not
        // affect order and results do not depend on the default locale.
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys leave rows in model order.
        sorter.setSortKeys(null);
        sorter.setRowFilter(new CombineRowFilter<>());

        table.setRowSorter(sorter);

        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(100);

        return table;
    }

    @Override
    protected TableModel getTableModel(List<Integer> indexList) {
        // The order of these steps matters: the data is replaced first, then the selection is
        // cleared because old row indexes would now point at other ids, the table is forced to
        // refresh, and any user sort is reset so the list shows in the given order.
        tableModel.setDataCollection(indexList.size(), indexList);
        getComponent().clearSelection();
        getComponent().tableChanged(null);
        sorter.setSortKeys(null);
        return tableModel;
    }

    /**
     * Stops the periodic table update started in createComponent.
     */
    @Override
    public void destroy() {
        ExtTable.class.cast(getComponent()).deactivateAutoTableUpdate();
    }
}
