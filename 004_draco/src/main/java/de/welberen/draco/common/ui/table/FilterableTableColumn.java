/*
 * Gives a Swing table column its own header cell editor for filtering. A new column builds its own
 * editor, and copyValues takes over an existing column's settings so this column can stand in for
 * it.
 */
package de.welberen.draco.common.ui.table;

import de.welberen.draco.common.table.editor.FilterTableHeaderEditor;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Table column that carries an editor for its header cell. FilterableTableHeader opens this
 * editor over the header to edit the column's filter.
 */
public class FilterableTableColumn extends TableColumn {

    /**
     * Each column has its own editor, so each keeps its own filter text.
     */
    private TableCellEditor headerEditor;

    public FilterableTableColumn() {
        super();
        headerEditor = new FilterTableHeaderEditor();
    }

    public TableCellEditor getHeaderEditor() {
        return headerEditor;
    }

    /**
     * Takes over all settings of the given column, so this column can replace it in a column
     * model. The header editor is taken over too if the source has one.
     *
     * @param base the column to copy from
     */
    public void copyValues(final TableColumn base) {
        // The limits are copied before the widths, so the widths are checked against the copied
        // limits and not against the defaults of this new column.
        modelIndex = base.getModelIndex();
        identifier = base.getIdentifier();
        headerValue = base.getHeaderValue();
        headerRenderer = base.getHeaderRenderer();
        cellRenderer = base.getCellRenderer();
        cellEditor = base.getCellEditor();
        minWidth = base.getMinWidth();
        maxWidth = base.getMaxWidth();
        // Goes through the setter, which clamps the value to the limits just copied. For example,
        // min 50, max 200 and preferred 300 gives 200.
        setPreferredWidth(base.getPreferredWidth());
        // Set directly, so the current width is taken as it is, with no clamping and no property
        // change event.
        width = base.getWidth();
        isResizable = base.getResizable();
        if (base instanceof FilterableTableColumn) {
            // The same editor instance is then shared, so both columns see one filter text. For a
            // plain TableColumn, the editor made in the constructor stays.
            headerEditor = ((FilterableTableColumn) base).getHeaderEditor();
        }
    }

}
