/*
 * Edits a table cell with a JSpinner whose model comes from getModel for each cell; getModel
 * returns null here, so a subclass overriding it supplies the model. Each setModel replaces the
 * spinner's editor, and ModelChangedPCL then installs the document from getDocument. For an
 * IntegerModel that document admits only digits, plus a minus sign when the range allows
 * negatives. Stopping commits the typed text, notifies listeners and then reselects the table's
 * selected row and column. With updateOnChange, every value change is written straight into the
 * table at the edited row and column.
 */
package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.table.editor.util.EditorUtility;
import de.welberen.draco.common.ui.text.document.CharacterRestrictedDocument;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

public class SpinnerTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 872641527484289L;
    /**
     * One spinner serves all cells; getTableCellEditorComponent reconfigures it for each edit.
     */
    private final transient JSpinner spinner = new JSpinner();
    private transient JTable table;
    /**
     * row and col locate the cell being edited; only the updateOnChange listener reads them.
     */
    private int row;
    private int col;

    public SpinnerTableCellEditor() {
        this(false);
    }

    /**
     * Creates a cell editor with an editable spinner with option to update the
     * table model on the fly.
     * <p>
     * @param updateOnChange {@code true} if the table model is supposed to
     *                       be updated with every change otherwise {@code false}
     */
    public SpinnerTableCellEditor(boolean updateOnChange) {
        EditorUtility.install(this, spinner,
                EditorUtility.Handler.ACTION_PERFORMED,
                EditorUtility.Handler.FOCUS_LOST
        );
        // "editor" fires when the spinner's editor is replaced, as JSpinner.setModel does for a
        // default editor, so each new model also gets a fresh restricted document.
        spinner.addPropertyChangeListener("editor", new ModelChangedPCL(this));
        if (updateOnChange) {
            spinner.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Before the first edit no table is known, so changes are not written.
                    if (table != null) {
                        // Writes on every change, arrow steps included, without waiting for
                        // editing to stop.
                        table.setValueAt(spinner.getValue(), row, col);
                    }
                }
            });
        }
    }

    public final JSpinner getComponent() {
        return spinner;
    }

    @Override
    public Object getCellEditorValue() {
        return spinner.getValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        this.row = row;
        this.col = column;
        // value is not set on the spinner directly; the returned model must carry the cell's
        // current value.
        spinner.setModel(getModel(table, value, row, column));
        return spinner;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        boolean editable;

        // for MouseEvents: not editable for dragged events, only double clicks with the first button
        if (anEvent instanceof MouseEvent) {

            final MouseEvent mouseEvent = MouseEvent.class.cast(anEvent);
            // Only an undragged double click with the first button starts editing;
            // AbstractCellEditor accepts every other event.
            editable = MouseEvent.MOUSE_DRAGGED != mouseEvent.getID() && 2 == mouseEvent.getClickCount()
                    && MouseEvent.BUTTON1 == mouseEvent.getButton();
        // all other events: let the superclass decide
        } else {
            editable = super.isCellEditable(anEvent);
        }
        return editable;
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Commits text typed in the spinner's field to the model before listeners read
            // getCellEditorValue.
            spinner.commitEdit();
        } catch (ParseException pe) {
            // invalid input: the spinner keeps its last valid value
        }
        // AbstractCellEditor fires editingStopped, which runs resetSelection here, and returns
        // true.
        return super.stopCellEditing();
    }

    protected SpinnerModel getModel(JTable table, Object value, int row, int column) {
        // Whatever this returns is handed to spinner.setModel for each edited cell.
        return null;
    }

    protected Document getDocument() {
        Document document;

        // For any other model this returns null, and ModelChangedPCL keeps the editor's default
        // document.
        if (spinner.getModel() instanceof IntegerModel) {
            final IntegerModel integerModel = IntegerModel.class.cast(spinner.getModel());
            final StringBuilder sb = new StringBuilder("0123456789");

            // if minimum or maximum are smaller than 0, allow an additional "-" character (sign)
            if (integerModel.getMinimum() < 0 || integerModel.getMaximum() < 0) {
                // Example: range -10..10 allows "0123456789-"; range 0..100 allows the digits
                // only.
                sb.append('-');
            }
            final char[] allowedChars = new char[sb.length()];

            sb.getChars(0, sb.length(), allowedChars, 0);
            document = new CharacterRestrictedDocument.Required(allowedChars);
        } else {
            document = null;
        }
        return document;
    }

    /**
     * Notifies the listeners and restores the selection thereafter.
     *
     * @see #resetSelection()
     */
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
        resetSelection();
    }

    /**
     * When restoring the selection, WE ARE ONLY INTERESTED IN ONE SELECTION
     * AT A TIME.
     *
     * @see #fireEditingStopped()
     */
    private void resetSelection() {
        // Runs synchronously right after listeners are notified, so it reads the selection as it
        // stands at that moment.
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();

        // The selection is cleared only when both a row and a column are selected, and then
        // exactly that cell is reselected; with only a row selected, the row is added to whatever
        // selection remains.
        if (-1 != row && -1 != column) {
            table.clearSelection();
        }
        if (-1 != row) {
            table.addRowSelectionInterval(row, row);
        }
        if (-1 != column) {
            table.addColumnSelectionInterval(column, column);
        }
    }

    /**
     * <code>SpinnerNumberModel</code> extension, whose methods
     * <code>getValue()</code>, <code>getNextValue()</code> and
     * <code>getPreviousValue()</code> return <code>Number</code>
     * values or <code>null</code>.
     */
    public static class NumberModel extends SpinnerNumberModel {

        public NumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize) {
            super(value, minimum, maximum, stepSize);
        }

        @Override
        public Number getValue() {
            Object defaultValue = super.getValue();
            return (defaultValue instanceof Number)
                    ? Number.class.cast(defaultValue)
                    : null;
        }

        @Override
        public Number getNextValue() {
            Object defaultNext = super.getNextValue();
            return (defaultNext instanceof Number)
                    ? Number.class.cast(defaultNext)
                    : null;
        }

        @Override
        public Number getPreviousValue() {
            Object defaultPrevious = super.getPreviousValue();
            return (defaultPrevious instanceof Number)
                    ? Number.class.cast(defaultPrevious)
                    : null;
        }
    }

    /**
     * <code>NumberModel</code> for <code>Integer</code> values, whose next
     * and previous values are aligned to multiples of the step size.
     */
    public static class IntegerModel extends NumberModel {

        private static final long serialVersionUID = 875128745L;

        /**
         * The ints are boxed to Integer, so getMinimum and getMaximum can cast their bounds to
         * Integer.
         */
        public IntegerModel(int value, int minimum, int maximum, int stepSize) {
            super(value, minimum, maximum, stepSize);
        }

        private int getStepSizeInt() {
            return getStepSize().intValue();
        }

        private Integer alignInRange(Number value) {
            // SpinnerNumberModel returns null when a step would pass a bound, and that null is
            // passed on.
            if (null == value) {
                return null;
            }
            // Integer division truncates toward zero. Example with step 5 and value 7: next is 12,
            // which aligns to 10; previous is 2, which aligns to 0; a previous value of -7 aligns
            // to -5.
            int aligned = (value.intValue() / getStepSizeInt()) * getStepSizeInt();
            Integer minimum = getMinimum();
            Integer maximum = getMaximum();
            // If the aligned value leaves the range, the unaligned step result is used instead;
            // with minimum 1, a previous value of 2 aligns to 0, so 2 is returned.
            return ((null != minimum && aligned < minimum) || (null != maximum && aligned > maximum))
                    ? value.intValue()
                    : aligned;
        }

        @Override
        public Integer getValue() {
            Object defaultValue = super.getValue();
            // The cast holds only while the values set on the model are Integers.
            return (null == defaultValue)
                    ? null
                    : Integer.class.cast(defaultValue);
        }

        @Override
        public Integer getNextValue() {
            Number defaultNext = super.getNextValue();
            return alignInRange(defaultNext);
        }

        @Override
        public Integer getPreviousValue() {
            Number defaultPrevious = super.getPreviousValue();
            return alignInRange(defaultPrevious);
        }

        @Override
        public Integer getMaximum() {
            return Integer.class.cast(super.getMaximum());
        }

        @Override
        public Integer getMinimum() {
            return Integer.class.cast(super.getMinimum());
        }
    }
    
    private class ModelChangedPCL implements PropertyChangeListener {
        private final SpinnerTableCellEditor editor;
        
        public ModelChangedPCL(SpinnerTableCellEditor editor) {
            this.editor = editor;
        }

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            Object newValue = pce.getNewValue();
            // Only a DefaultEditor has a text field that can take the document.
            if (newValue instanceof JSpinner.DefaultEditor) {
                Document document = editor.getDocument();
                // A null document leaves the editor's own document in place.
                if (null == document) {
                    return;
                }
                JSpinner.DefaultEditor.class.cast(newValue).getTextField().setDocument(document);
            }
        }
    }
}
