/*
 * Shows an assignment list as a sortable, filterable table over an AssignmentDataTableModel.
 * createComponent builds the table from the given column model or, when none is given, from a
 * default model with an ID column and a name column. It also sets up a row sorter whose
 * comparators, filter and text conversion match those two columns. Each time getTableModel
 * receives a new list, it puts the list into the shared model, clears the selection, refreshes the
 * table and resets the sort order. The view owns the model and destroys it in destroy.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.panel.assign.AssignmentTableView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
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
    private final DefaultTableRowSorter<AssignmentDataTableModel<T>> sorter;
    /**
     * This stays null until createComponent, unless a column model is given; createComponent then
     * fills in the default.
     */
    private TableColumnModel columnModel;
    private ExtTable table;
    
    public AssignmentPanelView(Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel) {
        this(clazz, tableModel, null);
    }
    
    public AssignmentPanelView(Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel, final TableColumnModel columnModel) {
        super(clazz);
        this.tableModel = tableModel;
        this.columnModel = columnModel;
        sorter = new DefaultTableRowSorter<AssignmentDataTableModel<T>>();
        getComponent().setPreferredScrollableViewportSize(new Dimension(200, 200));
    }
    
    @Override
    protected JTable createComponent() {
        
        // By default, model column 0 is rendered as the object's ID and column 1 as its name. The
        // model returns the whole row object for every column, so the transformers extract the
        // shown value.
        if (columnModel == null) {
            columnModel = new DefaultTableColumnModel();

            final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
            idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));

            final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
            nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
        }

        table = CommonTableUtility.createTable(tableModel, columnModel, true);
        // Columns are not recreated from the model, so the custom column model survives
        // structure-change events such as tableChanged(null).
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableHeader(new FilterableTableHeader(tableModel, columnModel));
        table.setAdjustColumnsEnabled(true);
        table.setDragEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.setFillsViewportHeight(true);
        table.activateAutoTableUpdate(500);
        ItemCountDisplayer.register(table);
        
        // Text seen by row filters: the ID cell is reduced to its ID, every other cell to its name,
        // and lower-cased with a fixed locale. Filtering therefore ignores case and does not
        // depend on the default locale.
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                return String.valueOf((column == 0 ? IDable.TRANSFORMER_ID : Nameable.TRANSFORMER_NAME).transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
            
        });
        sorter.setModel(tableModel);
        // Null sort keys mean the rows start unsorted, in model order.
        sorter.setSortKeys(null);
        // Column 0 is compared on the extracted ID as an Integer, so 10 sorts after 9; column 1 is
        // compared on the extracted name as a String.
        sorter.setComparator(0, new TransformerComparator(Integer.class, IDable.TRANSFORMER_ID));
        sorter.setComparator(1, new TransformerComparator(String.class, Nameable.TRANSFORMER_NAME));
        // The row filter is a CombineRowFilter, and the row filter reads cell text through the
        // converter set above.
        sorter.setRowFilter(new CombineRowFilter<AssignmentDataTableModel<T>>());
        
        table.setRowSorter(sorter);
        
        return table;
    }
    
    @Override
    protected TableModel getTableModel(final List<T> indexList) {
        // The new list replaces the model's data. Clearing the selection stops old row indexes
        // from pointing at different objects.
        tableModel.setDataCollection(indexList);
        getComponent().clearSelection();
        // JTable treats a null event as a full change and redraws all rows; column setup is kept
        // because auto-creation is off.
        getComponent().tableChanged(null);
        // Each new list starts unsorted, whatever the user sorted before.
        sorter.setSortKeys(null);
        return tableModel;
    }
    
    @Override
    public void destroy() {
        // The view owns the model, so destroying the view also destroys the model.
        if (tableModel != null) {
            tableModel.destroy();
        }
    }
    
}
