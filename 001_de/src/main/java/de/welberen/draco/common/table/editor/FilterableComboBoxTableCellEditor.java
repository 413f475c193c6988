/*
 * Edits a table cell with a caller-supplied FilterableComboBox and keeps its own
 * CellEditorListener list. Caret movement in the combobox's text field opens the popup. Closing
 * the popup stops editing, or cancels it if the popup was canceled. Enter and Escape set keyMode
 * on press so that the popup closing does not also stop editing; on release they stop or cancel
 * editing themselves. getCellEditorValue returns the selected item and rewrites the text with the
 * transformer's form of it.
 */
package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

/**
 * <code>TableCellEditor</code>, which uses a <code>FilterableComboBox</code>
 * to edit.
 */
public class FilterableComboBoxTableCellEditor implements TableCellEditor, CaretListener {
    
    /**
     * Holds the CellEditorListeners registered by the table; both fire methods walk it.
     */
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * One event, sourced from this editor, is reused for every notification.
     */
    private final ChangeEvent changeEvent = new ChangeEvent(this);
    private transient ComboBoxTableCellEditor.ModelProvider modelProvider = null;
   
    private final FilterableComboBox combobox;

    private JTextField tf;
    private final ObjectTransformer transformer;
    /**
     * True between press and release of Enter or Escape; while it is set, the popup closing does
     * not fire editingStopped, so the release handler alone ends editing.
     */
    private boolean keyMode = false;

    public FilterableComboBoxTableCellEditor(FilterableComboBox combobox, ObjectTransformer transformer) {
        this.combobox = combobox;
        this.transformer = transformer;
        
        // Must be editable so that the editor component is the field the user types in; the cast
        // requires that field to be a JTextField.
        combobox.setEditable(true);
        tf = (JTextField) combobox.getEditor().getEditorComponent();
        tf.addCaretListener(this);
        tf.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    keyMode = true;
                } else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    keyMode = true;
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Moves focus off the field and closes the popup before notifying; Enter stops
                    // editing, so the table takes getCellEditorValue.
                    tf.transferFocus();
                    combobox.hidePopup();
                    fireEditingStopped();
                    keyMode = false;
                } else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    tf.transferFocus();
                    combobox.hidePopup();
                    // Escape cancels, so the table discards the edit.
                    fireEditingCanceled();
                    keyMode = false;
                }
            }
        });
        
        combobox.addPopupMenuListener(new PopupMenuListener() {
            // Set by popupMenuCanceled and reset each time the popup opens, so only a cancel since
            // the latest opening turns the close into a cancel.
            private boolean hasCanceled = false;

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                hasCanceled = false;
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if(hasCanceled) {
                    fireEditingCanceled();
                } else {
                    // do not stop editing while the popup is being updated
                    final Object prop = combobox.getClientProperty("FilterComboBoxEditor.PopupUpdate");
                    // Boolean.valueOf gives true only for the string "true" in any case; then the
                    // close is taken as a popup refresh and editing continues.
                    if(!keyMode && (prop == null || !Boolean.valueOf(prop.toString()))) {
                        fireEditingStopped();
                    }
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                hasCanceled = true;
            }
        });
    }

    public void setModelProvider(ComboBoxTableCellEditor.ModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }
    
    @Override
    public void addCellEditorListener(CellEditorListener listener) {
        listenerList.add(CellEditorListener.class, listener);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener listener) {
        listenerList.remove(CellEditorListener.class, listener);
    }
    
    protected void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();
        // Entries alternate listener class and listener, so the listener sits at i+1; listeners
        // are notified in the order they were added.
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
            }
        }
    }

    protected void fireEditingCanceled() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
            }
        }
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    @Override
    public boolean stopCellEditing() {
        fireEditingStopped();
        // Always reports success; no input is rejected.
        return true;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // Any event, including a single click, starts editing.
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject event) {
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        // Side effect: the field shows the transformer's output for the selected item, or nothing
        // when that output is null, while the untransformed item is what gets returned.
        Object transformedObject = transformer.transform(combobox.getSelectedItem());
        tf.setText((transformedObject == null) ? "" : transformedObject.toString());
        return combobox.getSelectedItem();
    }

    public final JComboBox getComponent() {
        return combobox;
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The value argument is not loaded into the combobox; with a provider the model is
        // replaced per cell, otherwise the last model stays.
        if(null != modelProvider) {
            getComponent().setModel(modelProvider.getModel(table, value, row, column));
        }
        return combobox;
    }
    
    @Override
    public void caretUpdate(CaretEvent e) {
        // Any caret change while the field is showing and focused opens the closed popup, so
        // typing or moving the cursor shows the list.
        if(!combobox.isPopupVisible() && tf.isShowing() && tf.hasFocus()) {
            combobox.showPopup();
        }
    }
}
