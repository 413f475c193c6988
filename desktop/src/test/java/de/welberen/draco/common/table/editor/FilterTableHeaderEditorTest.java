/*
 * Drives two FilterTableHeaderEditor instances on one sorted JTable through the type helper and
 * reads the visible row count after each step. Matching is by containment, since "3.1" matches
 * "cpu 3.1".
 */
package de.welberen.draco.common.table.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welberen.draco.common.ui.table.filter.CombineRowFilter;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;

/**
 * The column filters typed into a table header: each column keeps its own filter, all of them
 * must match, and an emptied field drops its column's filter.
 */
class FilterTableHeaderEditorTest {

    @Test
    void columnFiltersCombineAndClear() {
        final JTable table = new JTable(new DefaultTableModel(new Object[][]{
            {"cpu 1", "rack a"}, {"cpu 2", "rack b"}, {"con 1", "rack a"}, {"cpu 3.1", "rack a"}},
            new Object[]{"Name", "Location"}));
        final TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        sorter.setRowFilter(new CombineRowFilter<TableModel>());
        table.setRowSorter(sorter);

        final FilterTableHeaderEditor nameFilter = new FilterTableHeaderEditor();
        type(nameFilter, table, 0, "cpu");
        assertEquals(3, table.getRowCount());

        final FilterTableHeaderEditor locationFilter = new FilterTableHeaderEditor();
        // Only cpu 1 and cpu 3.1 match both filters.
        type(locationFilter, table, 1, "rack a");
        assertEquals(2, table.getRowCount());

        // the text is matched literally, not as a pattern
        type(nameFilter, table, 0, "3.1");
        assertEquals(1, table.getRowCount());
        // Read as a pattern, 3?1 would also match cpu 1; taken literally it matches nothing.
        type(nameFilter, table, 0, "3?1");
        assertEquals(0, table.getRowCount());

        nameFilter.clear();
        // The location filter alone leaves cpu 1, con 1 and cpu 3.1.
        assertEquals(3, table.getRowCount());
        locationFilter.clear();
        assertEquals(4, table.getRowCount());
    }

    /**
     * Edits the header cell of the column through the editor's text field (row -1), and
     * stopCellEditing then applies the text as that column's filter.
     */
    private static void type(FilterTableHeaderEditor editor, JTable table, int column, String text) {
        ((JTextField) editor.getTableCellEditorComponent(table, null, false, -1, column)).setText(text);
        editor.stopCellEditing();
    }
}
