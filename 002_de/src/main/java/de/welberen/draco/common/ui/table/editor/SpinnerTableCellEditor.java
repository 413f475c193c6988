/*
 * A Swing table cell editor that edits each cell through one shared JSpinner, whose model a
 * subclass supplies per cell by overriding getModel. getTableCellEditorComponent records the
 * table, row and column; the optional change listener and the selection reset after editing both
 * read them. When the spinner installs a new editor, which JSpinner.setModel normally does,
 * ModelChangedPCL asks getDocument for a text document and puts it into the editor's text field.
 * Editing starts on a left double click, and stopping first commits the typed text. NumberModel
 * and IntegerModel narrow the spinner model's return types, and IntegerModel also rounds stepped
 * values.
 */
package de.welberen.draco.common.ui.table.editor;

import de.welberen.draco.common.ui.table.editor.util.EditorUtility;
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

public class SpinnerTableCellEditor extends AbstractCellEditor implements TableCellEditor{
    private static final long serialVersionUID = 872641527484289L;
    
    /**
     * Only one spinner exists per editor instance, so its model is replaced for every cell that
     * starts editing.
     */
    private final transient JSpinner spinner = new JSpinner();
    /**
     * Stays null until the first call to getTableCellEditorComponent, so resetSelection may run
     * only after editing has begun.
     */
    private transient JTable table;
    private int row;
    private int col;
  
    public SpinnerTableCellEditor() {
        this(false);
    }
    
    public SpinnerTableCellEditor(boolean updateOnChange) {
        super();

        EditorUtility.install(this, spinner, 
                EditorUtility.Handler.ACTION_PERFORMED,
                EditorUtility.Handler.FOCUS_LOST
        );
        // Listening for the "editor" property catches every editor the spinner creates for a new
        // model, so each one gets the restricted document.
        spinner.addPropertyChangeListener("editor", new ModelChangedPCL(this));
        // With updateOnChange, every value change, including arrow clicks, is written into the
        // table at the recorded cell at once instead of only when editing stops.
        if (updateOnChange){
        	spinner.addChangeListener(new ChangeListener (){
				@Override
				public void stateChanged(ChangeEvent e) {
					if (table != null)
						table.setValueAt(spinner.getValue(), row, col);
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
    public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected, final int row, final int column) {

    	this.table = table;
    	this.row = row;
    	this.col = column;
    	
        // The base getModel returns null, and JSpinner.setModel rejects a null model, so
        // subclasses must override it.
        spinner.setModel(getModel(table, value, row, column));

        return spinner;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        boolean editable;
        
        // A single click, a right-button double click or a drag never starts editing. Other
        // events, including keystrokes, go to AbstractCellEditor, which accepts them.
        if (anEvent instanceof MouseEvent) {
            final MouseEvent mouseEvent = MouseEvent.class.cast(anEvent);
            editable = MouseEvent.MOUSE_DRAGGED != mouseEvent.getID()
                    && 2 == mouseEvent.getClickCount()
                    && MouseEvent.BUTTON1 == mouseEvent.getButton();
        } else {
            editable = super.isCellEditable(anEvent);
        }
        
        return editable;
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Parses the text field into the spinner value; on a parse error the spinner keeps its
            // last valid value and editing still stops.
            spinner.commitEdit();
        } catch (ParseException pe) {
            // do nothing
        }
        return super.stopCellEditing();
    }

    protected SpinnerModel getModel(final JTable table, final Object value, final int row, final int column) {
        return null;
    }
    
    protected Document getDocument() {
        final Document document;
        // Only IntegerModel gets a restricted document: min -5 and max 10 allow "0123456789-", min
        // 0 and max 100 allow digits only. Any other model yields null, and the text field keeps
        // its current document.
        if (spinner.getModel() instanceof IntegerModel) {
            final IntegerModel integerModel = IntegerModel.class.cast(spinner.getModel());
            final StringBuilder sb = new StringBuilder("0123456789");
            if (0 > integerModel.getMinimum() || 0 > integerModel.getMaximum()) {
                sb.append('-');
            }
            final char[] allowedChars = new char[ sb.length() ];
            sb.getChars(0, sb.length(), allowedChars, 0);
            document = new CharacterRestrictedDocument.Required(allowedChars);
        } else {
            document = null;
        }
        return document;
    }
    
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
        // Runs after the listeners, including the table removing this editor, have handled the
        // stop event.
        resetSelection();
    }

    /**
     * Re-applies the table's current selection after editing has stopped.
     */
    private void resetSelection() {
        // getSelectedRow and getSelectedColumn return the lowest selected indices, so a selection
        // of rows 2 to 4 shrinks to row 2. The selection is cleared only when both a row and a
        // column are selected.
        final int row = table.getSelectedRow();
        final int column = table.getSelectedColumn();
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

    private static final class ModelChangedPCL implements PropertyChangeListener {
        private final SpinnerTableCellEditor editor;
        ModelChangedPCL(final SpinnerTableCellEditor editor) {
            this.editor = editor;
        }
        
        @Override
        public void propertyChange(final PropertyChangeEvent pce) {
            final Object newValue = pce.getNewValue();
            // Only a DefaultEditor has a text field whose document can be replaced.
            if (newValue instanceof JSpinner.DefaultEditor) {
                final Document document = editor.getDocument();
                if (null == document) {
                    return;
                }
                JSpinner.DefaultEditor.class.cast(newValue).getTextField().setDocument(document);
            }
        }
    }
    
    /**
     * Returns null instead of a value that is not a Number. SpinnerNumberModel itself returns null
     * from getNextValue or getPreviousValue when the step would cross a bound.
     */
    public static class NumberModel extends SpinnerNumberModel {
        public NumberModel(Number value, Comparable minimum, Comparable maximum, Number stepSize) {
            super(value, minimum, maximum, stepSize);
        }
        
        @Override
        public Number getValue() {
            final Object defaultValue = super.getValue();
            return defaultValue instanceof Number ? Number.class.cast(defaultValue) : null;
        }
        
        @Override
        public Number getNextValue() {
            final Object defaultNext = super.getNextValue();
            return defaultNext instanceof Number ? Number.class.cast(defaultNext) : null;
        }
        
        @Override
        public Number getPreviousValue() {
            final Object defaultPrevious = super.getPreviousValue();
            return defaultPrevious instanceof Number ? Number.class.cast(defaultPrevious) : null;
        }
    }
    
    /**
     * Built from ints, so the stored value and bounds are Integer objects, which the Integer casts
     * below depend on.
     */
    public static final class IntegerModel extends NumberModel{
        private static final long serialVersionUID = 875128745L;

        public IntegerModel(int value, int minimum, int maximum, int stepSize) {
            super(value, minimum, maximum, stepSize);
        }
        
        private int getStepSizeInt() {
            return getStepSize().intValue();
        }
        
        @Override
        public Integer getValue() {
            final Object defaultValue = super.getValue();
            // Throws ClassCastException if the stored value is a Number other than Integer.
            return null == defaultValue ? null : Integer.class.cast(defaultValue);
        }
        
        @Override
        public Integer getNextValue() {
            final Number defaultNext = super.getNextValue();
            return snapWithinBounds(defaultNext);
        }
        
        @Override
        public Integer getPreviousValue() {
            final Number defaultPrevious = super.getPreviousValue();
            return snapWithinBounds(defaultPrevious);
        }
        
        /**
         * Integer division rounds toward zero to a multiple of the step. With step 5, a next value
         * of 12 becomes 10, and -7 becomes -5. If the rounded value leaves the bounds, for example
         * 10 with a minimum of 11, the unrounded 12 is returned. A null from the superclass,
         * meaning a bound was crossed, stays null.
         */
        private Integer snapWithinBounds(final Number value) {
            if (null == value) {
                return null;
            }
            final Integer snapped = (value.intValue() / getStepSizeInt()) * getStepSizeInt();
            final Integer minimum = getMinimum();
            final Integer maximum = getMaximum();
            if ((null != minimum && minimum.compareTo(snapped) > 0)
                    || (null != maximum && maximum.compareTo(snapped) < 0)) {
                return value.intValue();
            }
            return snapped;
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
}
