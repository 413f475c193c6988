/*
 * Shows the rows of an AssignmentDataTableModel in a table that can be sorted and filtered, with
 * an ID column and a name column by default. The constructor stores the model, an optional column
 * model and a new row sorter. createComponent then builds the table around these, along with the
 * sorter's comparators and string converter. getTableModel loads a new list into the same model
 * and resets the selection and sorting. destroy passes cleanup on to the model. The same
 * tableModel and sorter instances are used by every method, so a table that has been built always
 * reflects the latest list.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.panel.assign.AssignmentTableView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.tera.common.transformer.NameParentTransformer;

import java.awt.Dimension;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public class AssignmentPanelView<T> extends AssignmentTableView<T> {

    private final AssignmentDataTableModel<T> tableModel;
    private final DefaultTableRowSorter<AssignmentDataTableModel<T>> sorter;
    /**
     * Stays null unless a caller passes one in; in that case createComponent builds the default
     * two-column model.
     */
    private TableColumnModel columnModel;
    private ExtTable table;
    
    public AssignmentPanelView(final Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel) {
        this(clazz, tableModel, null);
    }
    
    public AssignmentPanelView(final Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel, final TableColumnModel columnModel) {
        super(clazz);
        this.tableModel = tableModel;
        this.columnModel = columnModel;
        this.sorter = new DefaultTableRowSorter<AssignmentDataTableModel<T>>();
        // Placed after the fields are assigned, because createComponent, which builds this
        // component, reads tableModel, columnModel and sorter.
        getComponent().setPreferredScrollableViewportSize(new Dimension(200, 200));
    }

    @Override
    protected JTable createComponent() {
        // A column model passed in by the caller is used as given; otherwise model column 0 is
        // shown as IDs and column 1 through the name transformer.
        if (columnModel == null) {
            columnModel = new DefaultTableColumnModel();
            AlternatingRowTableCellRenderer idRenderer = createRowTableCellRenderer();
            idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));
            AlternatingRowTableCellRenderer nameRenderer = createRowTableCellRenderer();
            nameRenderer.setObjectTransformer(getNameTransformer());
            columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
        }
	table = CommonTableUtility.createTable(tableModel, columnModel, true);
        // Without this, a structure change in the model would replace the hand-built columns and
        // their renderers.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableHeader(new FilterableTableHeader<AssignmentDataTableModel<T>>(tableModel, columnModel));
        table.setAdjustColumnsEnabled(true);
        table.setDragEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.setFillsViewportHeight(true);
        table.activateAutoTableUpdate(500);
        ItemCountDisplayer.register(table);
        // Filtering and string sorting use this text: column 0 goes through the ID transformer and
        // any other column through the name transformer. The result is lowercased with
        // Locale.ENGLISH, so matching ignores case without depending on the default locale. For
        // example, a name rendered as "Desk" becomes "desk", and a null result becomes "null".
        sorter.setStringConverter(new TableStringConverter() {

            @Override
            public String toString(TableModel model, int row, int column) {
                ObjectTransformer transformer = column == 0 ? IDable.TRANSFORMER_ID : getNameTransformer();
                return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        });
        sorter.setModel(tableModel);
        // No initial sort keys, so rows first appear in the model's own order.
        sorter.setSortKeys(null);
        // IDs are compared as Integer values, so 10 sorts after 9 rather than between 1 and 2 as
        // text would.
        sorter.setComparator(0,  new TransformerComparator<>(Integer.class,  IDable.TRANSFORMER_ID));
        sorter.setComparator(1, new TransformerComparator<>(String.class,  getNameTransformer()));
        sorter.setRowFilter(new CombineRowFilter<AssignmentDataTableModel<T>>());
        table.setRowSorter(sorter);
        return table;
    }
    
    /**
     * Hook for subclasses; each default column gets its own renderer instance so the two
     * transformers are kept apart.
     */
    protected AlternatingRowTableCellRenderer createRowTableCellRenderer() {
        return new AlternatingRowTableCellRenderer();
    }

    /**
     * Used for the name column's renderer, the string converter and the column-1 comparator, so an
     * override changes all three together.
     */
    protected ObjectTransformer getNameTransformer() {
        return NameParentTransformer.INSTANCE;
    }

    /**
     * Puts a new list into the shared model. The selection is cleared first so that old row
     * indices do not point into the new data. JTable treats a null event as a full change and
     * resizes and repaints. Because automatic column creation is off, the column model survives
     * this. The sort keys are reset so the new list shows unsorted.
     */
    @Override
    protected TableModel getTableModel(final List<T> indexList) {
        tableModel.setDataCollection(indexList);
        getComponent().clearSelection();
        getComponent().tableChanged(null);
        sorter.setSortKeys(null);
        return tableModel;

    }

    @Override
    public void destroy() {
        if (tableModel != null) {
            tableModel.destroy();
        }
    }

}
