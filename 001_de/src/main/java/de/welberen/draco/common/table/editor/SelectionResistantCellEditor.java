package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.table.editor.util.EditorUtility;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Wrapper for <code>DefaultCellEditor</code>, which restores the selected
 * row and column of the table after editing has been stopped or canceled.
 */
public class SelectionResistantCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 4396785128394123L;
    /**
     * The table of the most recent edit. It stays null until the first edit, and selection restore
     * is skipped until then.
     */
    private transient JTable table;

    /**
     * Initializes the <code>DefaultCellEditor</code> with
     * the given <code>JComboBox</code>.
     *
     * @param comboBox the combobox to use for editing
     */
    protected SelectionResistantCellEditor(JComboBox comboBox) {
        super(comboBox);
        EditorUtility.install(this, getComponent(),
                EditorUtility.Handler.COMBO_POPUP,
                EditorUtility.Handler.FOCUS_LOST
        );
    }

    /**
     * Initializes the <code>DefaultCellEditor</code> with
     * the given <code>JCheckBox</code>.
     *
     * @param checkBox the checkbox to use for editing
     */
    protected SelectionResistantCellEditor(JCheckBox checkBox) {
        super(checkBox);
    }

    /**
     * Initializes the <code>DefaultCellEditor</code> with
     * the given <code>JTextField</code>.
     *
     * @param textField the textfield to use for editing
     */
    protected SelectionResistantCellEditor(JTextField textField) {
        super(textField);
        EditorUtility.install(this, getComponent(),
                EditorUtility.Handler.ACTION_PERFORMED,
                EditorUtility.Handler.FOCUS_LOST
        );
    }

    /**
     * Implements the
     * <code>TableCellEditor</code> interface.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Notifies the listeners and restores the selection thereafter.
     *
     * @see #resetSelection()
     */
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
        // Runs after the listeners, so the table has already finished its own editing before the
        // restore is queued.
        resetSelection();
    }

    /**
     * Notifies the listeners and restores the selection thereafter.
     *
     * @see #resetSelection()
     */
    @Override
    protected void fireEditingCanceled() {
        super.fireEditingCanceled();
        resetSelection();
    }

    /**
     * When restoring the selection, WE ARE ONLY INTERESTED IN ONE SELECTION
     * at a time. The action is deferred through using
     * <code>SwingUtilities.invokeLater()</code> to be sure that the selection
     * has been changed before we start restoring.
     *
     * @see #fireEditingStopped()
     * @see #fireEditingCanceled()
     */
    private void resetSelection() {
        if (null != table) {
            // Read now and reapplied later. getSelectedRow returns the lowest selected index, so
            // selecting rows 2 to 5 leaves only row 2 selected.
            final int row = table.getSelectedRow();
            final int column = table.getSelectedColumn();

            // Nothing is queued when neither a row nor a column is selected.
            if (-1 != row || -1 != column) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Deferred so it runs after the selection changes caused by ending the
                        // edit, replacing them with the single row and column captured above.
                        table.clearSelection();
                        if (-1 != row) {
                            table.addRowSelectionInterval(row, row);
                        }
                        if (-1 != column) {
                            table.addColumnSelectionInterval(column, column);
                        }
                    }
                });
            }
        }
    }

    /**
     * @param anEvent the event that may start editing
     *
     * @return <code>true</code>, if editing may be started.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        boolean editable;
        
        // for KeyEvents: not editable for escape keys and undefined key codes
        if(anEvent instanceof KeyEvent) {
            final KeyEvent keyEvent = KeyEvent.class.cast(anEvent);

            // Only key presses start editing. Escape and key codes without a value are excluded.
            editable = KeyEvent.KEY_PRESSED == keyEvent.getID() && KeyEvent.VK_ESCAPE != keyEvent.getKeyCode()
                       && KeyEvent.VK_UNDEFINED != keyEvent.getKeyCode();
        }

        // for MouseEvents: not editable for dragged events, only double clicks with the first button;
        // checkboxes are left to the superclass.
        else if(anEvent instanceof MouseEvent && (! (getComponent() instanceof Checkbox) && ! (getComponent() instanceof JCheckBox))) {

            final MouseEvent mouseEvent = MouseEvent.class.cast(anEvent);
            // Exactly two clicks are required, so a triple click does not start editing.
            editable = MouseEvent.MOUSE_DRAGGED != mouseEvent.getID() && 2 == mouseEvent.getClickCount()
                       && MouseEvent.BUTTON1 == mouseEvent.getButton();
        }

        // all other events: let the superclass decide
        else{
            editable = super.isCellEditable(anEvent);
        }
        return editable;
    }
}
