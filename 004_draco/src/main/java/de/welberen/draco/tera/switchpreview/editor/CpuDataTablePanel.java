/*
 * Builds a scrollable two-column table of CPU rows from a supplied TableModel, with the id in
 * column 0 and the name in column 1. One id transformer drives the id column's renderer, its sort
 * comparator and the string converter used by row filters. Because of that, what is shown, sorted
 * and matched stays consistent. The column model is built by hand, and automatic column creation
 * is switched off, so the table keeps exactly these two columns.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

public final class CpuDataTablePanel extends JPanel {

  private final ExtTable table;

  public CpuDataTablePanel(final TableModel tableModel) {
    super(new BorderLayout());

    // This single transformer instance is shared by the renderer, the comparator and the string
    // converter below.
    final ObjectTransformer idTransformer = new IDable.IdObjectTransformer(5);
    final TableColumnModel columnModel = createTableColumnModel(tableModel, idTransformer);
    table = CommonTableUtility.createTable(tableModel, columnModel);
    // With this left on, a structure change in the model would replace the hand-built columns with
    // default ones.
    table.setAutoCreateColumnsFromModel(false);
    TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
    // Only a DefaultTableCellRenderer header can be realigned here; any other header renderer
    // keeps its alignment.
    if (renderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
    }
    table.setAdjustColumnsEnabled(true);
    table.setAutoAdjustColumnsEnabled(true);
    table.activateAutoTableUpdate(500);
    table.setRowSorter(createRowSorter(tableModel, idTransformer));

    final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
    // 250 by 200 is only the preferred starting size, because BorderLayout.CENTER stretches the
    // pane with the panel.
    pane.setPreferredSize(new Dimension(250, 200));
    add(pane, BorderLayout.CENTER);
  }

  protected TableColumnModel createTableColumnModel(final TableModel tableModel, final ObjectTransformer idTransformer) {
    final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
    idRenderer.setObjectTransformer(idTransformer);
    final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
    nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);

    final TableColumnModel columnModel = new DefaultTableColumnModel();
    // Model column 0 is shown through idRenderer and model column 1 through nameRenderer, so the
    // model must supply at least two columns.
    columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
    columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, nameRenderer));
    return columnModel;
  }

  protected TableRowSorter createRowSorter(final TableModel tableModel, final ObjectTransformer idTransformer) {
    final TableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
    sorter.setStringConverter(createTableStringConverter(idTransformer));
    sorter.setModel(tableModel);
    // With no sort keys, rows start in model order until the user chooses a sort column.
    sorter.setSortKeys(null);
    // Column comparators are keyed by model index and match the two renderers: the id transformer
    // for column 0 and the name transformer for column 1.
    sorter.setComparator(0, new TransformerComparator<>(String.class, idTransformer));
    sorter.setComparator(1, new TransformerComparator<>(String.class, Nameable.TRANSFORMER_NAME));
    sorter.addRowSorterListener(new RowSorterListener() {
      @Override
      public void sorterChanged(final RowSorterEvent e) {
      }
    });
    return sorter;
  }

  protected TableStringConverter createTableStringConverter(final ObjectTransformer idTransformer) {
    return new TableStringConverter() {
      @Override
      public String toString(final TableModel model, final int row, final int column) {
        if (column == 0) {
          // Text is lower-cased so filter text in lower case matches, for example 'CPU-A' becomes
          // 'cpu-a'. Locale.ENGLISH keeps this mapping the same whatever the default locale is.
          return String.valueOf(idTransformer.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
        } else {
          // Every column other than 0 is converted through the name transformer.
          return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
        }
      }
    };
  }

}
