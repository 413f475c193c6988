/*
 * Swing table view for one side of an assignment panel, built on AssignmentTableView. It wraps an
 * AssignmentDataTableModel in an ExtTable with a filterable header, auto-adjusting columns, an
 * item count display and a DefaultTableRowSorter. Without a supplied column model it creates an ID
 * column and a name column. getTableModel is the path through which the superclass loads a new
 * item list: it replaces the model data, clears the selection and resets the sort order.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.panel.assign.AssignmentTableView;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.FilterableTableHeader;
import de.welberen.draco.common.table.filter.CombineRowFilter;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.components.listener.ItemCountDisplayer;

import java.awt.Dimension;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public final class AssignmentPanelView<T> extends AssignmentTableView<T> {

    private final AssignmentDataTableModel<T> tableModel;
    /**
     * Created in the constructor but configured only in createComponent, where it is attached to
     * the table.
     */
    private final DefaultTableRowSorter<AssignmentDataTableModel<T>> sorter;
    /**
     * Not final because createComponent fills it with the default columns when none was given.
     */
    private TableColumnModel columnModel;

    public AssignmentPanelView(final Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel) {
        this(clazz, tableModel, null);
    }

    public AssignmentPanelView(final Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel, TableColumnModel columnModel) {
        super(clazz);
        this.tableModel = tableModel;
        this.columnModel = columnModel;
        sorter = new DefaultTableRowSorter<>();

        // Default preferred viewport size of 200 by 200 pixels.
        getComponent().setPreferredScrollableViewportSize(new Dimension(200, 200));
    }

    @Override
    protected JTable createComponent() {
        // The default columns render model column 0 through its ID and model column 1 through its
        // name.
        if (columnModel == null) {
            columnModel = new DefaultTableColumnModel();

            final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
            idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));

            final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
            nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
        }

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel, true);
        // With automatic column creation off, model structure changes keep the column model built
        // above.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));

        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);

        ItemCountDisplayer.register(table);

        // Filtering and sorting use the ID in the ID column and the name elsewhere, lower-cased with
        // English rules, so matching ignores case regardless of the default locale. A null name
        // becomes the text "null".
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                return String.valueOf((column == 0 ? IDable.TRANSFORMER_ID : Nameable.TRANSFORMER_NAME).transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // Null sort keys leave rows in model order until the user sorts.
        sorter.setSortKeys(null);
        // Column 0 compares transformed IDs as Integer and column 1 compares names as String, so
        // IDs sort numerically (2 before 10) rather than as text.
        sorter.setComparator(0, new TransformerComparator<>(Integer.class, IDable.TRANSFORMER_ID));
        sorter.setComparator(1, new TransformerComparator<>(String.class, Nameable.TRANSFORMER_NAME));
        sorter.setRowFilter(new CombineRowFilter<>());

        table.setRowSorter(sorter);

        return table;
    }

    @Override
    protected TableModel getTableModel(final List<T> indexList) {
        // The selection is cleared because old row indices no longer point to the same items in
        // the new list. JTable treats a null event as a change of the whole table, and because
        // autoCreateColumnsFromModel is off the columns stay as built.
        tableModel.setDataCollection(indexList);
        getComponent().clearSelection();
        getComponent().tableChanged(null);

        // Sort keys are reset so a new list first shows in its given order.
        sorter.setSortKeys(null);
        return tableModel;
    }

}
