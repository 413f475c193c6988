/*
 * Edits a column filter in a table header with one text field and applies it live to the table's
 * row sorter. Each edit records the column and the text last applied to it. Key events, focus loss
 * and stopping all call updateFilter, which stores the text for that column and adds or removes
 * the column's entry in the sorter's CombineRowFilter. Escape restores the text the column had
 * when editing began and cancels. Only the first table passed to getTableCellEditorComponent is
 * ever filtered.
 */
package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.table.editor.util.EditorUtility;
import de.welberen.draco.common.ui.table.filter.CombineRowFilter;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

/**
 * <code>TableCellEditor</code> for table headers, which uses a textfield
 * to edit a column filter.
 */
public class FilterTableHeaderEditor extends AbstractCellEditor implements TableCellEditor {
    
    
    private final JTextField editor;
    private int clickCountToStart = 2;
    private JTable table;
    /**
     * Column being edited, -1 until the first edit; updateFilter and clear act on this column.
     */
    private int columnIdx = -1;
    private String oldValue;
    /**
     * Filter text last applied per column index.
     */
    private final Map<Integer, String> filterTexts = new HashMap<Integer, String>();
    

    /**
     * Default constructor. Initializes its superclass
     * and sets the alignment of the textfield to
     * <code>JTextField.LEFT</code>.
     */
    public FilterTableHeaderEditor() {
        editor = new JTextField() {

            @Override
            protected void processKeyEvent(KeyEvent e) {
                // Default key handling runs first, so the text already reflects the key before the
                // filter is rebuilt.
                super.processKeyEvent(e);
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Puts back the column's text from when editing began; updateFilter below then
                    // reapplies it, undoing any filtering done while typing.
                    editor.setText(oldValue);
                    cancelCellEditing();
                }
                // Runs on every key event, so the rows narrow as the user types.
                updateFilter();
            }
        };
        EditorUtility.install(this, editor, EditorUtility.Handler.ACTION_PERFORMED);
        editor.setBorder(new EmptyBorder(1, 2, 1, 2));
        editor.setHorizontalAlignment(JTextField.LEFT);
        editor.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }
        });
        
    }

    @Override
    public boolean stopCellEditing() {
        // Applies the final text before super notifies listeners; AbstractCellEditor's
        // stopCellEditing returns true.
        updateFilter();
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return editor.getText();
    }
    
    public void clear() {
        // Clears only the column edited last; filters on other columns remain.
        editor.setText("");
        updateFilter();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // keep the first table this editor is used with
        if (null == this.table) {
            this.table = table;
        }
        
        columnIdx = column;        
        // The value argument is ignored. This column's last filter text is saved so that Escape
        // can restore it.
        oldValue = filterTexts.get(column);
        if (null == oldValue) {
            oldValue = "";
        }
        // Selecting all makes the first keystroke replace the shown text.
        editor.selectAll();
        return editor;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if(anEvent instanceof MouseEvent) {
            // With the default of 2, a single click on the header does not open the editor;
            // non-mouse events always do.
            return ((MouseEvent)anEvent).getClickCount() >= getClickCountToStart();
        }
        return true;
    }

    /**
     * Specifies the number of clicks needed to start editing.
     * 
     * @return the number of clicks needed to start editing
     */
    public int getClickCountToStart() {
        return clickCountToStart;
    }

    public void setClickCountToStart(int clickCountToStart) {
        this.clickCountToStart = clickCountToStart;
    }

    /**
     * Handing the same CombineRowFilter back to setRowFilter at the end makes the sorter filter
     * its rows again.
     */
    private void updateFilter() {
        if (null != table && table.getRowSorter() instanceof TableRowSorter) {
            final CombineRowFilter rf = (CombineRowFilter) ((TableRowSorter) table.getRowSorter()).getRowFilter();
            filterTexts.put(columnIdx, editor.getText());
            // Empty text drops the column's filter instead of matching everything.
            if (editor.getText().isEmpty()) {
                rf.removeFilter(columnIdx);
            } else {
                String inputString = editor.getText().toLowerCase(Locale.ENGLISH);
                // Pattern.quote makes the text literal and (?i) ignores case; regexFilter matches
                // by find, so this is a substring test on that column only. Example: "A.b" becomes
                // "(?i)\Qa.b\E", which keeps "xA.Bx" but not "aXb".
                rf.addFilter(columnIdx, RowFilter.regexFilter("(?i)" + Pattern.quote(inputString), columnIdx));
            }
            ((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
        }
    }
}
