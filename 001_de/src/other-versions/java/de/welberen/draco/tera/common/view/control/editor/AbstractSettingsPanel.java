/*
 * Base panel that shows one column of objects in a sortable, filterable, draggable table, with a
 * filter text field above it. Subclasses supply the table model and the transfer handler; all of
 * these run inside this constructor, before the subclass's own fields are initialized. The object
 * transformer, created lazily and overridable, drives the name renderer, the sort comparator and
 * the lowercase text used for filtering, so display, order and filter all agree. getSelectedItem
 * and setSelectedItem read and set the single selected row.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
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
    
    /**
     * Only stored and handed out through getLookupModifiable; this class does not use it itself.
     */
    private final LookupModifiable lm;
    
    private ExtTable table;
    private TableFilterTextField tableFilterTextField;
    
    private ObjectTransformer objectTransformer;
    
    public AbstractSettingsPanel(final LookupModifiable lm) {
        super(new BorderLayout());
        
        this.lm = lm;
        
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        // Calling getObjectTransformer here creates the transformer during construction, so an
        // overriding createObjectTransformer must not rely on subclass fields.
        nameRenderer.setObjectTransformer(getObjectTransformer());
        
        final TableModel tableModel = createTableModel();
        
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, nameRenderer));
        
        table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setRowHeight(25);
        
        // Keeps the single column built above when the model signals a structure change, instead
        // of rebuilding columns from the model.
        table.setAutoCreateColumnsFromModel(false);
        
        // overwrite header alignment
        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        // The alignment is changed only when the look and feel supplies a
        // DefaultTableCellRenderer; any other header renderer keeps its own.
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
                // When a row's values change while a filter is active, setting the same filter
                // again makes the sorter test every row anew, so an edited row shows up or
                // disappears to match the filter.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (tableFilterTextField.isActive()) {
                        final TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                        sorter.setRowFilter(sorter.getRowFilter());
                    }
                }
            }
        });
        
        final JScrollPane scrollPane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        scrollPane.setPreferredSize(new Dimension(275, 400));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        tableFilterTextField = new TableFilterTextField(table);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(tableFilterTextField, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        add(panel, BorderLayout.CENTER);
        
    }
    
    abstract protected TableModel createTableModel();
    
    protected TableRowSorter createRowSorter(final TableModel tableModel) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setStringConverter(createTableStringConverter());
        sorter.setModel(tableModel);
        // Passing null clears the sort keys, so the table first shows model order until the user
        // sorts.
        sorter.setSortKeys(null);
        
        // Column 0 is ordered by the transformed text, the same text the renderer shows, rather
        // than by the objects themselves.
        sorter.setComparator(0, new TransformerComparator<>(String.class, getObjectTransformer()));
        
        return sorter;
    }
    
    private TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {
            @Override
            public String toString(TableModel model, final int row, final int column) {
                // Filtering compares this lowercase text; Locale.ENGLISH keeps lowercasing the
                // same whatever the default locale is, and a null transform result becomes "null".
                return String.valueOf((Object) getObjectTransformer().transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }
    
    protected abstract TransferHandler createTransferHandler();
    
    public Object getSelectedItem() {
        // Both the row and getValueAt use view indexes, so the right object comes back under
        // sorting and filtering; with no selection the row is -1 and null is returned.
        final int row = table.getSelectedRow();
        Object obj = null;
        if (row > -1) {
            obj = table.getValueAt(row, 0);
        }
        return obj;
    }
    
    public void setSelectedItem(final Object selectedItem) {
        for (int i = 0; i < table.getRowCount(); i++) {
            final Object object = table.getValueAt(i, 0);
            // A null argument matches no row, so the selection is left unchanged.
            if (selectedItem == null) {
                continue;
            }
            // Selects only the first row that is equal to the argument and scrolls it into view;
            // with no match the previous selection stays.
            if (selectedItem.equals(object)) {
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
    
    private ObjectTransformer getObjectTransformer() {
        // Created on first use and reused afterwards, so renderer, sorter and converter share one
        // instance.
        if (objectTransformer == null) {
            objectTransformer = createObjectTransformer();
        }
        return objectTransformer;
    }
    
    protected ObjectTransformer createObjectTransformer() {
        // By default rows are shown, sorted and filtered by their Nameable name.
        return Nameable.TRANSFORMER_NAME;
    }
    
}
