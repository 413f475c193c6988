/*
 * Edits a table cell with a JTextField and keeps the superclass's selection restoring and text
 * field handlers. A positive maxLength caps input through a LengthLimitationDocument; 0, the
 * default, or a negative value leaves the field's own document in place.
 */
package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;

import javax.swing.JTextField;

public class TextFieldTableCellEditor extends SelectionResistantCellEditor {

    public TextFieldTableCellEditor() {
        this(0);
    }
    
    public TextFieldTableCellEditor(int maxLength) {
        super(new JTextField());
        if (maxLength > 0) {
            getComponent().setDocument(new LengthLimitationDocument(maxLength));
        }
        
        // enable the "cut copy paste focus feature" for this field
        getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
    }

    @Override
    public final JTextField getComponent() {
        return JTextField.class.cast(super.getComponent());
    }

}
