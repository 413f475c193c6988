/*
 * Edits a table cell with a JPasswordField and keeps the superclass's selection restoring and text
 * field handlers. A positive maxLength caps input through a LengthLimitationDocument; 0, the
 * default, or a negative value leaves the field's own document in place.
 */
package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;

import javax.swing.JPasswordField;

public class PasswordFieldTableCellEditor extends SelectionResistantCellEditor {

    public PasswordFieldTableCellEditor() {
        this(0);
    }
    
    public PasswordFieldTableCellEditor(int maxLength) {
        super(new JPasswordField());
        if (maxLength > 0) {
            getComponent().setDocument(new LengthLimitationDocument(maxLength));
        }
        // enable the "cut copy paste focus feature" for this field
        getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);

    }

    @Override
    public final JPasswordField getComponent() {
        return JPasswordField.class.cast(super.getComponent());
    }

}
