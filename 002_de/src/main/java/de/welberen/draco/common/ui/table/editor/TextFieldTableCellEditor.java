/*
 * Builds a table cell editor around a JTextField, with all constructors leading to the
 * three-argument one. A maximum length of 0 means no limit and the default alignment is LEFT. The
 * type parameter T only narrows getComponent by an unchecked cast.
 */
package de.welberen.draco.common.ui.table.editor;

import de.welberen.draco.common.table.editor.SelectionResistantCellEditor;

import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TextFieldTableCellEditor<T extends JTextField> extends SelectionResistantCellEditor {
    
    public TextFieldTableCellEditor() {
        this (0);
    }
    
    public TextFieldTableCellEditor(final JTextField component) {
        this (0, component);
    }
    
    public TextFieldTableCellEditor(final int maxLength) {
        this (maxLength, new JTextField());
    }
    
    public TextFieldTableCellEditor(final int maxLength, final int align) {
        this (maxLength, new JTextField(), align);
    }
    
    public TextFieldTableCellEditor(final int maxLength, final JTextField comp) {
        this (maxLength, comp, SwingConstants.LEFT);
    }
    
    public TextFieldTableCellEditor(final int maxLength, final JTextField comp, final int align) {
        super (comp);
        comp.setHorizontalAlignment(align);
        // Only a positive maximum length installs a LengthLimitationDocument, which replaces the
        // component's current document.
        if (maxLength > 0) {
            getComponent().setDocument(new LengthLimitationDocument(maxLength));
        }
        // Sets a client property flag for code elsewhere to read.
        getComponent().putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
    }
    
    @Override
    @SuppressWarnings (value = "unchecked")
    public final T getComponent() {
        // The cast is unchecked, so a component that is not a T fails only where the caller uses
        // the result as a T.
        return (T)super.getComponent();
    }
    
}
