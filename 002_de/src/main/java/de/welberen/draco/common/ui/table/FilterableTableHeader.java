/*
 * Gives each column header its own filter editor, opened from a right-click popup, and marks a
 * filtered column by appending FILTER_MARKER to its title. The constructor replaces every column
 * of the column model with a FilterableTableColumn copy. It also cancels the column cell editors
 * when the table model reports a change other than an update. The mouse listener stores the
 * clicked column as the editing column, and both popup actions act on that column. The header
 * listens to its active editor: stopping writes or removes the marker, while cancelling or
 * dragging only removes the editor. While an editor is open, automatic adjustment of an ExtTable
 * is off, and removeEditor turns it back on if both adjust flags were on before.
 */
package de.welberen.draco.common.ui.table;

import de.welberen.draco.common.table.editor.FilterTableHeaderEditor;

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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class FilterableTableHeader<T extends TableModel> extends JTableHeader implements CellEditorListener {

    /**
     * Suffix that marks a filtered column title; markEditable adds it at most once and strips it
     * again on an empty or null value.
     */
    private static final String FILTER_MARKER = " *";
    /**
     * Passed as the row to header editors in prepareEditor; being negative, it matches no data row
     * of the table.
     */
    public static final int HEADER_ROW = -10;

    /**
     * Holds the column being edited and also the column the popup actions target, set by the mouse
     * listener before the popup opens; removeEditor resets it to -1.
     */
    private transient int editingColumn;
    private transient TableCellEditor cellEditor;
    private transient Component editorComp;
    /**
     * Set by editCellAt when the table had both adjust flags on, so that removeEditor switches
     * automatic adjustment back on.
     */
    private boolean autoAdjustRestoreNeeded = false;
    private final JPopupMenu popupMenu;

    public FilterableTableHeader(final TableModel tableModel, final TableColumnModel columnModel) {
        super(columnModel);
        setReorderingAllowed(false);
        cellEditor = null;
        recreateTableColumn(columnModel);
        
        // register an event listener so that editors will become invalid
        // and will be removed when the table model changes
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // The types are INSERT, UPDATE and DELETE, so only row inserts and deletes get
                // past this check and cancel every column's cell editor.
                if (e.getType() == TableModelEvent.UPDATE) {
                    return;
                }
                Enumeration<TableColumn> columns = columnModel.getColumns();
                while (columns.hasMoreElements()) {
                    TableColumn tableColumn = columns.nextElement();

                    if (null != tableColumn && null != tableColumn.getCellEditor()) {
                        tableColumn.getCellEditor().cancelCellEditing();
                    }
                }
            }
        });
        
        popupMenu = new JPopupMenu();
        popupMenu.add(new AbstractAction("Set Filter") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action event is passed on, so the header editor's isCellEditable decides
                // whether it opens.
                editCellAt(getEditingColumn(), e);
            }
        });
        // The target column's header editor is cast to FilterTableHeaderEditor and cleared; the
        // ExtTable is readjusted, and markEditable with an empty string strips the marker.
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
                markEditable("");
            }
        });
        add(popupMenu);

        final HeaderMouseListener hml = new HeaderMouseListener(this);
        addMouseListener(hml);
        addMouseMotionListener(hml);
    }

    /**
     * All old columns and their copies are collected before any is removed, since removing shifts
     * the remaining indices; adding the copies in the same order keeps the column order.
     */
    private void recreateTableColumn(final TableColumnModel columnModel) {
        // buid a clone of all columns and copy all values from the existing ones
        final int columns = columnModel.getColumnCount();
        final List<FilterableTableColumn> newCols = new ArrayList<FilterableTableColumn>(columns);
        final List<TableColumn> oldCols = new ArrayList<TableColumn>(columns);
        for (int i = 0; i < columns; i++) {
            oldCols.add(columnModel.getColumn(i));
            newCols.add(createTableColumn());
            newCols.get(i).copyValues(oldCols.get(i));
        }

        // remove all existing columns from the column model
        for (int i = 0; i < columns; i++) {
            columnModel.removeColumn(oldCols.get(i));
        }

        // add all newly created columns to the columns model
        for (int i = 0; i < columns; i++) {
            columnModel.addColumn(newCols.get(i));
        }
    }

    protected FilterableTableColumn createTableColumn() {
        return new FilterableTableColumn();
    }

    public boolean editCellAt(final int index, final EventObject e){
        // A running edit that refuses to stop blocks opening another editor.
        if (cellEditor != null && !cellEditor.stopCellEditing()){
            return false;
        }

        if (!isCellEditable(index)){
            return false;
        }
        final TableCellEditor editor = getCellEditor(index);
        
        // disable autoAdjusting columns while activating the filter row
        if (table instanceof ExtTable) {
            // Automatic adjustment is switched off even if no editor opens below; it is restored
            // later only if both flags were on here.
            ExtTable exttable = (ExtTable) table;
            if (exttable.isAdjustColumnsEnabled() && exttable.isAutoAdjustColumnsEnabled()) {
                autoAdjustRestoreNeeded = true;
            }
            exttable.setAutoAdjustColumnsEnabled(false);
        }

        if (editor != null && editor.isCellEditable(e)){
            // The editor is laid over the column's header rectangle as a child of the header, and
            // its column is stored so removeEditor can find the area to repaint.
            editorComp = prepareEditor(editor, index);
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

    public boolean isCellEditable(int index){
        return true;
    }

    /**
     * Prepare a editor component for the specified cell
     * @param editor
     * @param index
     * @return
     */
    public Component prepareEditor(final TableCellEditor editor, final int index) {
        // Passes a null value, the selected state and HEADER_ROW in place of a data row.
        return editor.getTableCellEditorComponent(getTable(), null, true, HEADER_ROW, index);
    }

    /**
     * Get the editor for the cell
     * @param index
     * @return
     */
    public TableCellEditor getCellEditor(int index) {
        
        // Get the real column.
        int columnIndex = columnModel.getColumn(index).getModelIndex();
        
        // get the column according to the index
        TableColumn tc = columnModel.getColumn(columnIndex);
        
        // Only a FilterableTableColumn carries a header editor; any other column yields null,
        // which makes editCellAt return false.
        if (tc instanceof FilterableTableColumn) {
            return ((FilterableTableColumn) tc).getHeaderEditor();
        }
        return null;
    }

    /**
     * Sets the CellEditor for the currently active editor
     * @param newEditor
     */
    public void setCellEditor(TableCellEditor newEditor) {
        // The listener moves from the old editor to the new one, so only the active editor reports
        // to this header.
        TableCellEditor oldEditor = cellEditor;
        cellEditor = newEditor;

        // remove existing CellEditorListener
        if (null != oldEditor) {
            oldEditor.removeCellEditorListener(this);
        }

        // set new CellEditorListener
        if (null != newEditor) {
            newEditor.addCellEditorListener(this);
        }
    }

    public TableCellEditor getCellEditor() {
        return cellEditor;
    }
    
    /**
     * Return the component that is used to edit the cell
     * @return
     */
    public Component getEditorComponent() {
        return editorComp;
    }

    /**
     * Set the editing column
     * @param aColumn
     */
    public void setEditingColumn(int aColumn) {
        editingColumn = aColumn;
    }

    /**
     * Get the editing column
     * @return 
     */
    public int getEditingColumn() {
        return editingColumn;
    }


    /**
     * Removes the active header editor and restores the automatic
     * column adjustment of the table if it was disabled for editing.
     */
    public void removeEditor() {
        TableCellEditor editor = getCellEditor();
        if (null != editor) {
            editor.removeCellEditorListener(this);
            remove(editorComp);
            // The rectangle is taken before the editing column is reset to -1, because the repaint
            // comes after the state is cleared.
            Rectangle cellRect = getHeaderRect(getEditingColumn());
            setCellEditor(null);
            setEditingColumn(-1);
            editorComp = null;

            repaint(cellRect);
        }
        // This runs even when no editor was active, so a restore flagged by editCellAt is still
        // carried out.
        if (table instanceof ExtTable) {
            ExtTable exttable = (ExtTable) table;
            if (autoAdjustRestoreNeeded) {
                exttable.setAutoAdjustColumnsEnabled(true);
                exttable.adjustColumns();
                autoAdjustRestoreNeeded = false;
            }
        }
    }


    /**
     * Returns true if a cell is being edited.
     * @return true if the table is editing a cell.
     * @see #editingColumn
     */
    public boolean isEditing() {
        return (null == cellEditor) ? false : true;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // Take in the new value
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            // markEditable must run before removeEditor, which resets the editing column that
            // markEditable reads.
            markEditable(editor.getCellEditorValue());
            removeEditor();
            revalidate();
        }
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        // Cancelling leaves the title and any marker unchanged.
        removeEditor();
    }

    private void markEditable(Object value) {
        final int index = getEditingColumn();

        // For example, title Name with value abc becomes Name *, and a second non-empty value
        // leaves it as is; an empty value turns Name * back into Name and updates the UI.
        if ((null != value) && !String.valueOf(value).isEmpty()) {
            final String headerValue = String.valueOf(columnModel.getColumn(index).getHeaderValue());

            if (!headerValue.endsWith(FILTER_MARKER)) {
                columnModel.getColumn(index).setHeaderValue(headerValue + FILTER_MARKER);
            }
        } else {
            final String headerValue = String.valueOf(columnModel.getColumn(index).getHeaderValue());

            if (headerValue.endsWith(FILTER_MARKER)) {
                columnModel.getColumn(index).setHeaderValue(headerValue.substring(0, headerValue.length() - FILTER_MARKER.length()));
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
            // The popup opens only on a right click and only when the table has a row sorter.
            if (!SwingUtilities.isRightMouseButton(e) || fth.getTable().getRowSorter() == null) {
                return;
            }

            if (fth.isEditing()) {
                // An open editor is committed first, so its value and marker are kept before
                // another column becomes the target.
                fth.editingStopped(null);
            }

            // The column under the pointer becomes the target of the popup actions; no popup
            // opens if no column is there.
            final int column = fth.columnAtPoint(e.getPoint());
            if (column < 0) {
                return;
            }
            fth.setEditingColumn(column);
            fth.popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Any drag over the header discards an open editor through removeEditor, without
            // changing the marker.
            fth.removeEditor();
        }

    }

}
