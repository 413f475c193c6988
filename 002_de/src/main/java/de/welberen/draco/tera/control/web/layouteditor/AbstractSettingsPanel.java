/*
 * A base panel that shows a single-selection, one-column table of items, with a filter text field
 * above it. Subclasses supply the table model and the transfer handler used for dragging rows. The
 * constructor renders, sorts and filters column 0 through one lazily created object transformer,
 * and the sorter's string converter lowercases the transformed values for filtering. Items can be
 * read and selected by value. removeNotify destroys an overview model and clears lm,
 * objectReference and the filter field.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.TableFilterTextField;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;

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

    private LookupModifiable lm;
    private ExtTable table;
    private TableFilterTextField tableFilterTextField;
    private ObjectTransformer objectTransformer;
    private ObjectReference<LayoutData> objectReference;
    private TableModel tableModel;

    /**
     * createTableModel, createTransferHandler and createObjectTransformer are called from this
     * constructor. Subclass overrides therefore run before the subclass's own field initializers
     * and constructor body, and must not depend on them.
     */
    public AbstractSettingsPanel(final LookupModifiable lm, final ObjectReference<LayoutData> objectReference) {
        super(new BorderLayout());
        this.lm = lm;
        this.objectReference = objectReference;

        final TableColumnModel columnModel = new DefaultTableColumnModel();
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(getObjectTransformer());
        
        tableModel = createTableModel();

        // Only column 0 is placed in the column model. Automatic column creation is switched off
        // below, so further model columns stay hidden.
        columnModel.addColumn(CommonTableUtility.createColumn(tableModel, 0, nameRenderer));

        table = CommonTableUtility.createTable(tableModel, columnModel);
        table.setRowHeight(25);
        table.setAutoCreateColumnsFromModel(false);
        // Modify the Column Header Alignment:
        final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.LEFT);
        }
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAdjustColumnsEnabled(true);
        table.setAutoAdjustColumnsEnabled(true);
        table.activateAutoTableUpdate(500);
        table.setRowSorter(createRowSorter(tableModel));
        table.setDragEnabled(true);
        // The table can start drags through the handler the subclass provides.
        table.setTransferHandler(AbstractSettingsPanel.this.createTransferHandler());

        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                // When rows change while a filter is active, setting the same filter again makes
                // the sorter re-test every row. Edited rows then appear or disappear to match the
                // filter. Deferring with invokeLater runs this after the current model event has
                // been handled.
                if (e.getType() == TableModelEvent.UPDATE && tableFilterTextField.isActive()) {
                    SwingUtilities.invokeLater(() -> {
                        final TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
                        sorter.setRowFilter(sorter.getRowFilter());
                    });
                }
            }
        });

        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(275, 400));
        pane.setBorder(BorderFactory.createEmptyBorder());

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tableFilterTextField = new TableFilterTextField(table), BorderLayout.NORTH);
        mainPanel.add(pane, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Only models of the overview type get destroy. Any other model is just kept.
        if (tableModel instanceof AbstractOverViewTableModel) {
            ((AbstractOverViewTableModel) tableModel).destroy();
            tableModel = null;
        }
        lm = null;
        objectReference = null;
        tableFilterTextField = null;
    }

    public ObjectReference<LayoutData> getObjectReference() {
        return objectReference;
    }

    protected TableRowSorter createRowSorter(final TableModel tableModel) {
        final DefaultTableRowSorter<TableModel> sorter = new DefaultTableRowSorter<TableModel>();
        sorter.setStringConverter(createTableStringConverter());
        sorter.setModel(tableModel);
        // With null sort keys the rows start in model order.
        sorter.setSortKeys(null);
        // Column 0 is compared through the same transformer given to the name renderer, so the
        // sort order follows that transformed value rather than the raw object.
        sorter.setComparator(0, new TransformerComparator<>(String.class, getObjectTransformer()));
        return sorter;
    }

    private TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {
            @Override
            public String toString(final TableModel model, final int row, final int column) {
                // A null transform result becomes the text "null". Lowercasing with the English
                // locale keeps the filter matching independent of the default locale.
                return String.valueOf(getObjectTransformer().transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    public Object getSelectedItem() {
        // getSelectedRow gives a view index, or -1 when nothing is selected. table.getValueAt also
        // takes view indices, so the value matches the visible row under any sorting or filtering.
        final int row = table.getSelectedRow();
        Object obj = null;
        if (row > -1) {
            obj = table.getValueAt(row, 0);
        }
        return obj;
    }

    public void setSelectedItem(final Object selectedItem) {
        // Walks the visible rows and selects the first one equal to the item, scrolling it into
        // view. With a null item, or no match, the current selection is left as it is.
        for (int r = 0; r < table.getRowCount();/* increment in body */) {
            final Object object = table.getValueAt(r, 0);
            if (selectedItem != null && selectedItem.equals(object)) {
                table.getSelectionModel().setSelectionInterval(r, r);
                final Rectangle rect = table.getCellRect(r, 0, true);
                if (rect != null) {
                    table.scrollRectToVisible(rect);
                }
                break;
            }
            r++;
        }
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    private ObjectTransformer getObjectTransformer() {
        // Created once on first use, which happens in the constructor, and shared afterwards by
        // the renderer, comparator and string converter.
        if (objectTransformer == null) {
            objectTransformer = createObjectTransformer();
        }
        return objectTransformer;
    }

    protected ObjectTransformer createObjectTransformer() {
        return Nameable.TRANSFORMER_NAME_LOWERCASE;
    }

    /**
     * Erzeugt das Tabellenmodell.
     *
     * @return neues Tabellenmodell
     */
    protected abstract TableModel createTableModel();

    /**
     * Erzeugt den transfer handler.
     *
     * @return neuer transfer handler
     */
    protected abstract TransferHandler createTransferHandler();

}
