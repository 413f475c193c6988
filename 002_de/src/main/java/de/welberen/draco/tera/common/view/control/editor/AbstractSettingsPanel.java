/*
 * Builds a single-column, single-selection table of items with a filter field above it. A subclass
 * supplies the table model and the drag transfer handler, and one lazily created object
 * transformer turns each row value into the text used for rendering, sorting and filtering. The
 * constructor calls createTableModel, createTransferHandler and createObjectTransformer, so
 * subclass overrides run before the subclass's own fields are initialised and must not rely on
 * them. Callers read and set the selection by the item value in column 0.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.TableFilterTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

public abstract class AbstractSettingsPanel extends JPanel {

    private final LookupModifiable lm;

    private ExtTable table;

    private TableFilterTextField tableFilterTextField;

    /**
     * Cached by getObjectTransformer; null until first use, which happens inside the constructor.
     */
    private ObjectTransformer objectTransformer;

    public AbstractSettingsPanel(final LookupModifiable lm) {
         super(new BorderLayout());
        this.lm = lm;

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // The name column shows each value through the panel's transformer rather than through its
        // toString.
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(getObjectTransformer());
        final TableModel tableModel = createTableModel();
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, nameRenderer));

        table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setRowHeight(25);
        // Keeps the single column built here; with auto-creation on, a model structure change
        // would let the table regenerate its columns and drop the custom renderer.
        table.setAutoCreateColumnsFromModel(false);

        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        // Only a DefaultTableCellRenderer header renderer can be left-aligned this way; any other
        // header renderer keeps its own alignment.
        if (renderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
        }
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);
        
        table.setRowSorter(createRowSorter(tableModel));
        
        table.setDragEnabled(true);
        table.setTransferHandler(createTransferHandler());
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // re-apply the active filter so updated rows are filtered again
                if (e.getType() == TableModelEvent.UPDATE && tableFilterTextField.isActive()) {
                    // Deferred until the current model event has been handled. Setting the same
                    // filter again makes the sorter re-evaluate every row, so a row whose updated
                    // value no longer matches the filter is hidden.
                    SwingUtilities.invokeLater(() -> {
                        TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                        sorter.setRowFilter(sorter.getRowFilter());
                    });
                }
            }
        });

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(275, 400));
        pane.setBorder(BorderFactory.createEmptyBorder());

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        panel.add(pane, BorderLayout.CENTER);
        
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tableFilterTextField, BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);
    }

    protected abstract TableModel createTableModel();
    
    /**
     * Sorting starts with no sort keys, so rows appear in model order until the user sorts. Column
     * 0 is compared through the shared transformer, and the string converter supplies the text
     * that row filters match against.
     */
    protected TableRowSorter createRowSorter(TableModel tableModel) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        sorter.setStringConverter(createTableStringConverter());
        sorter.setModel(tableModel);
        sorter.setSortKeys(null);
        sorter.setComparator(0, new TransformerComparator<>(String.class, getObjectTransformer()));
        return sorter;
    }
    
    private TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {

            @Override
            public String toString(TableModel model, int row, int column) {
                // Lowercases with a fixed locale so that case-insensitive matching does not vary
                // with the default locale. A null transformed value becomes the text "null".
                return String.valueOf(getObjectTransformer().transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    /**
     * Returns the column-0 value of the selected row, or null when getSelectedRow reports -1 for
     * no selection.
     */
    public Object getSelectedItem() {
        final int selectedRow = table.getSelectedRow();
        Object obj = null;
        if (selectedRow > -1) {
            obj = table.getValueAt(selectedRow, 0);
        }        
        return obj;
    }
    
    /**
     * Selects and scrolls to the first row whose column-0 value equals the given item. A null
     * item, or one not found in the table, leaves the selection unchanged.
     */
    public void setSelectedItem(Object selectedItem) {
        for (int i = 0; i < table.getRowCount(); i++) {
            final Object object = table.getValueAt(i, 0);
            if (selectedItem != null && selectedItem.equals(object)) {
                table.getSelectionModel().setSelectionInterval(i, i);
                final Rectangle rect = table.getCellRect(i, 0, true);
                if (rect != null) {
                    table.scrollRectToVisible(rect);
                }
                break;
            }
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    /**
     * Created on the first call and then reused, so the renderer, the sort comparator and the
     * filter converter all share one transformer.
     */
    private ObjectTransformer getObjectTransformer() {
        if (objectTransformer == null) {
            objectTransformer = createObjectTransformer();
        }
        return objectTransformer;
    }
    
    /**
     * Subclasses override this to change how items are shown, sorted and filtered all at once. It
     * is called only once, from the constructor.
     */
    protected ObjectTransformer createObjectTransformer() {
        return  Nameable.TRANSFORMER_NAME_LOWERCASE;
    }
    
    protected abstract TransferHandler createTransferHandler();
}
