/*
 * Shows a list of assignable items as a sortable, filterable two-column table of ID and name. The
 * constructor stores the data model and an optional column model, then getComponent() builds the
 * table through createComponent. When no column model is given, createComponent builds one whose
 * renderers use the same transformers as the sorter's comparators and string converter.
 * getTableModel is the refresh path: it swaps the data, clears selection, repaints and drops the
 * sort order. destroy releases the data model.
 */
package de.welberen.draco.multiviewer.common.panels.assignment;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.panel.assign.AssignmentTableView;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.FilterableTableHeader;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.listener.ItemCountDisplayer;
import de.welberen.draco.multiviewer.common.transformer.NameParentTransformer;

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
  private TableColumnModel columnModel;
  private ExtTable table;

  public AssignmentPanelView(final Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel) {
    this(clazz, tableModel, null);
  }

  public AssignmentPanelView(final Class<? extends T> clazz, final AssignmentDataTableModel<T> tableModel, final TableColumnModel columnModel) {
    super(clazz);

    this.tableModel = tableModel;
    this.columnModel = columnModel;
    sorter = new DefaultTableRowSorter<>();
    // Keep the field assignments above this call, because createComponent reads tableModel,
    // columnModel and sorter.
    getComponent().setPreferredScrollableViewportSize(new Dimension(200, 200));
  }

  @Override
  protected JTable createComponent() {
    // A caller-supplied column model is used as is. Otherwise column 0 shows the ID via
    // IDable.TRANSFORMER_ID and column 1 shows the name via getNameTransformer().
    if (columnModel == null) {
      columnModel = new DefaultTableColumnModel();
      AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
      idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
      columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, idRenderer));
      AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
      nameRenderer.setObjectTransformer(getNameTransformer());
      columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 1, nameRenderer));
    }
    
    table = CommonTableUtility.createTable(tableModel, columnModel, true);
    // With auto-creation off, the structure-change refresh in getTableModel (tableChanged(null))
    // keeps these columns and their renderers instead of rebuilding default columns from the
    // model.
    table.setAutoCreateColumnsFromModel(false);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setTableHeader(new FilterableTableHeader<>(tableModel, columnModel));
    table.setAdjustColumnsEnabled(true);
    table.setDragEnabled(true);
    table.setAutoAdjustColumnsEnabled(true);
    table.setFillsViewportHeight(true);
    table.activateAutoTableUpdate(500);
    ItemCountDisplayer.register(table);

    sorter.setStringConverter(new TableStringConverter() {
      @Override
      public String toString(final TableModel model, final int row, final int column) {
        // Applies the ID transformer to the ID column and the name transformer to the others, then
        // lowercases with Locale.ENGLISH so string matching ignores case and does not depend on
        // the user's locale.
        final ObjectTransformer transformer = column == 0 ? IDable.TRANSFORMER_ID : getNameTransformer();
        return String.valueOf(transformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
      }
    });
    sorter.setModel(tableModel);
    // Starts unsorted, so rows appear in model order until the user sorts.
    sorter.setSortKeys(null);
    // The comparator indices match the model columns 0 and 1, so sorting compares the same
    // transformed values the renderers display.
    sorter.setComparator(0, new TransformerComparator<Integer>(Integer.class, IDable.TRANSFORMER_ID));
    sorter.setComparator(1, new TransformerComparator<String>(String.class, getNameTransformer()));
    sorter.setRowFilter(new CombineRowFilter<AssignmentDataTableModel<T>>());
    table.setRowSorter(sorter);

    return table;
  }

  /**
   * One transformer serves the name column's renderer, string converter and comparator, so
   * display, filtering and sorting stay consistent.
   */
  protected ObjectTransformer getNameTransformer() {
    return NameParentTransformer.INSTANCE;
  }

  @Override
  protected TableModel getTableModel(final List<T> indexList) {
    // The data model is replaced in place, and the same instance is returned.
    tableModel.setDataCollection(indexList);
    // The selection is cleared first, because selected view indices would otherwise point at rows
    // of the previous data.
    getComponent().clearSelection();
    getComponent().tableChanged(null);
    // Sort keys are reset, so new data is shown unsorted.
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
