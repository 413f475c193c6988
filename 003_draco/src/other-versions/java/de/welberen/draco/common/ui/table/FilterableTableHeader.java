/*
 * A table header that lets each column carry a filter editor, opened from a right-click popup. The
 * constructor first replaces every column in the column model with a FilterableTableColumn copy. A
 * right-click records the column under the pointer in editingColumn, and the popup actions then
 * act on that column. "Set Filter" lays the column's header editor component over its header cell.
 * When editing stops, the editor value decides whether the header text gets a filter marker.
 * removeEditor removes the overlay and, on an ExtTable, turns automatic column adjustment back on
 * if starting the edit had turned it off.
 */
package de.welberen.draco.common.ui.table;

import de.welberen.draco.common.ui.table.editor.FilterTableHeaderEditor;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class FilterableTableHeader<T extends FilterableTableColumn> extends JTableHeader implements CellEditorListener {

    /**
     * Added to a column's header text while that column has a non-empty filter value, and removed
     * when the filter is cleared.
     */
    private static final String FILTER_MARKER = " *";

    public static final int HEADER_ROW = -10;

    private transient int editingColumn;
    private transient TableCellEditor cellEditor;
    private transient Component editorComp;
    /**
     * Set only when editCellAt found both adjust flags on; removeEditor reads it to restore
     * auto-adjust and then resets it.
     */
    private boolean autoAdjustRestoreNeeded = false;

    private final JPopupMenu popupMenu;

    public FilterableTableHeader(TableModel tableModel, TableColumnModel columnModel) {
        super(columnModel);
        this.setReorderingAllowed(false);

        cellEditor = null;

        recreateTableColumn(columnModel);

        // cancel running header edits whenever the table model changes
        tableModel.addTableModelListener(e -> {
            // Cancelling fires editingCanceled on the editor's listeners. For the active header
            // editor this header is one of them, so the overlay is removed.
            Enumeration<TableColumn> columns = columnModel.getColumns();
            while (columns.hasMoreElements()) {
                TableColumn tableColumn = columns.nextElement();
                if (null != tableColumn && null != tableColumn.getCellEditor()) {
                    tableColumn.getCellEditor().cancelCellEditing();
                }
            }
        });

        popupMenu = new JPopupMenu();
        popupMenu.add(new AbstractAction("Set Filter") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action event is passed on so the column's editor can decide, through
                // isCellEditable, whether to start.
                editCellAt(getEditingColumn(), e);
            }
        });
        popupMenu.add(new AbstractAction("Clear Filter") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((FilterTableHeaderEditor) getCellEditor(getEditingColumn())).clear();
                if (table instanceof ExtTable) {
                    ExtTable exttable = (ExtTable) table;
                    if (exttable.isAdjustColumnsEnabled()) {
                        exttable.adjustColumns();
                    }
                }
                // An empty value takes the else branch of markEditable, so " *" is stripped from
                // the header of the column being cleared.
                markEditable("");
            }
        });
        add(popupMenu);

        final HeaderMouseListener hml = new HeaderMouseListener(this);
        addMouseListener(hml);
        addMouseMotionListener(hml);
    }

    private void recreateTableColumn(final TableColumnModel columnModel) {
        int columns = columnModel.getColumnCount();
        final List<FilterableTableColumn> newCols = new ArrayList<>(columns);
        final List<TableColumn> oldCols = new ArrayList<>(columns);
        // Each new column is filled from its old counterpart before any removal. All old columns
        // are removed before the new ones are appended, so the model ends with the same count and
        // order.
        for (int i = 0; i < columns; i++) {
            oldCols.add(columnModel.getColumn(i));
            newCols.add(createTableColumn());
            newCols.get(i).copyValues(oldCols.get(i));
        }
        for (int i = 0; i < columns; i++) {
            columnModel.removeColumn(oldCols.get(i));
        }
        for (int i = 0; i < columns; i++) {
            columnModel.addColumn(newCols.get(i));
        }
    }

    protected FilterableTableColumn createTableColumn() {
        return new FilterableTableColumn();
    }

    public boolean editCellAt(int index, EventObject e) {
        // An edit already in progress must stop first; if its editor refuses, for example because
        // of invalid input, no new edit starts.
        if( cellEditor != null && !cellEditor.stopCellEditing() ){
            return false;
        }

        if (!isCellEditable(index)) {
            return false;
        }

        TableCellEditor editor = getCellEditor(index);
        if (table instanceof ExtTable) {
            ExtTable exttable = (ExtTable) table;
            // Restoring is remembered only if adjusting and auto-adjusting were both on.
            // Auto-adjust is then switched off for the whole edit, even when the editor below ends
            // up not starting.
            if (exttable.isAdjustColumnsEnabled() && exttable.isAutoAdjustColumnsEnabled()) {
                autoAdjustRestoreNeeded = true;
            }
            exttable.setAutoAdjustColumnsEnabled(false);
        }
        if (editor != null && editor.isCellEditable(e)) {
            editorComp = prepareEditor(editor, index);
            // The editor component covers exactly the header cell of this column.
            editorComp.setBounds(getHeaderRect(index));
            add(editorComp);
            editorComp.validate();
            setCellEditor(editor);
            setEditingColumn(index);
            editor.addCellEditorListener(this);

            return true;
        }
        return false;
    }

    public boolean isCellEditable(int index) {
        return true;
    }

    public TableCellEditor getCellEditor(int index) {
        // The view index is turned into a model index, and that model index is then used as a
        // position in the column model to pick the column.
        final int columnIndex = columnModel.getColumn(index).getModelIndex();
        TableColumn tc = columnModel.getColumn(columnIndex);
        if (tc instanceof FilterableTableColumn) {
            return ((FilterableTableColumn) tc).getHeaderEditor();
        }
        return null;
    }

    public void setCellEditor(final TableCellEditor newEditor) {
        TableCellEditor oldEditor = cellEditor;
        cellEditor = newEditor;

        if (null != oldEditor) {
            oldEditor.removeCellEditorListener(this);
        }
        if (null != newEditor) {
            newEditor.addCellEditorListener(this);
        }
    }

    public Component prepareEditor(TableCellEditor editor, int index) {
        // No value is passed. HEADER_ROW is a negative row that no body row can have, so the
        // editor can tell a header edit apart from a cell edit.
        return editor.getTableCellEditorComponent(getTable(), null, true, HEADER_ROW, index);
    }

    public TableCellEditor getCellEditor() {
        return cellEditor;
    }

    public Component getEditorComponent() {
        return editorComp;
    }

    public void setEditingColumn(int aColumn) {
        editingColumn = aColumn;
    }

    public int getEditingColumn() {
        return editingColumn;
    }

    public void removeEditor() {
        TableCellEditor editor = getCellEditor();
        if (null != editor) {
            editor.removeCellEditorListener(this);
            remove(editorComp);
            // The header rectangle is taken before editingColumn is reset to -1, so the repaint
            // covers the area the editor occupied.
            Rectangle cellRect = getHeaderRect(getEditingColumn());
            setCellEditor(null);
            setEditingColumn(-1);
            editorComp = null;
            repaint(cellRect);
        }
        // This runs even when no editor was active, so a drag or a failed edit start still puts
        // auto-adjust back.
        if (table instanceof ExtTable) {
            ExtTable exttable = (ExtTable) table;
            if (autoAdjustRestoreNeeded) {
                exttable.setAutoAdjustColumnsEnabled(true);
                exttable.adjustColumns();
                autoAdjustRestoreNeeded = false;
            }
        }
    }

    public boolean isEditing() {
        return null != cellEditor;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            // The editor value decides the marker. For example, header "Name" with value "abc"
            // becomes "Name *"; a second non-empty value leaves it unchanged.
            markEditable(editor.getCellEditorValue());
            removeEditor();
            revalidate();
        }
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        removeEditor();
    }

    private void markEditable(final Object value) {
        int index = getEditingColumn();
        // A null value, or one whose String.valueOf is empty, counts as no filter.
        if (null != value && !String.valueOf(value).isEmpty()) {
            String headerValue = String.valueOf(columnModel.getColumn(index).getHeaderValue());
            if (!headerValue.endsWith(FILTER_MARKER)) {
                columnModel.getColumn(index).setHeaderValue(headerValue + FILTER_MARKER);

            }
        } else {
            String headerValue = String.valueOf(columnModel.getColumn(index).getHeaderValue());
            if (headerValue.endsWith(FILTER_MARKER)) {
                columnModel.getColumn(index).setHeaderValue(headerValue.substring(0, headerValue.length() - FILTER_MARKER.length()));
                // Only removing the marker triggers updateUI; adding it relies on the revalidate
                // in editingStopped.
                updateUI();
            }
        }
    }

    private static class HeaderMouseListener extends MouseAdapter {

        private final FilterableTableHeader fth;

        HeaderMouseListener(FilterableTableHeader fth) {
            this.fth = fth;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The popup is offered only when the table has a row sorter. An open edit is committed
            // first, so its marker is updated before the target column changes.
            if (SwingUtilities.isRightMouseButton(e) && fth.getTable().getRowSorter() != null) {
                if (fth.isEditing()) {
                    fth.editingStopped(null);
                }
                // No popup opens if no column is under the pointer.
                final int column = fth.columnAtPoint(e.getPoint());
                if (column < 0) {
                    return;
                }
                // editingColumn doubles as the popup's target column; both popup actions read it
                // back.
                fth.setEditingColumn(column);
                fth.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Any drag drops the overlay without calling stop or cancel on the editor, so the
            // header marker is left as it was.
            fth.removeEditor();
        }

    }
}
