/*
 * A multi-line text input component. It can wrap every document it receives in a
 * CharsetValidationDocument, and it moves the shared field-touched document listener to each new
 * document. setValue pushes text from a model, but only while the user is not editing the area;
 * getValue returns the current text.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.documents.CharsetValidationDocument;
import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class TextArea extends JTextArea implements InputComponent {

    /**
     * The JTextArea constructor already calls the overridden setDocument while this field is still
     * false. That is why the constructor installs the validating document again afterwards.
     */
    private final boolean charsetValidation;

    public TextArea() {
        this(0, 0, true);
    }
    
    public TextArea(final int rows, final int columns) {
        this(rows, columns, true);
    }
    
    public TextArea(final int rows, final int columns, final boolean charsetValidation) {
        super(rows, columns);
        this.charsetValidation = charsetValidation;
        addFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
        addKeyListener(InputComponentFunctionality.FocusTransferKeyListener.getInstance());
        if (charsetValidation) {
            setDocument(new PlainDocument());
        }
    }

    @Override
    public final void setDocument(final Document doc) {
        // The listener is detached from the old document before the swap and attached to the new
        // one afterwards, so only the current document reports edits.
        InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
        if (charsetValidation) {
            super.setDocument(new CharsetValidationDocument(doc));
        } else {
            super.setDocument(doc);
        }
        InputComponentFunctionality.FieldTouchedDocumentListener.add(this);
    }

    @Override
    public void setValue(final Object obj) {
        // A null argument becomes the text "null".
        final String value = String.valueOf(obj);
        // Nothing happens while the area has focus, so a value pushed in does not overwrite text
        // the user is typing. PROPERTY_VALUE is stored only when the text actually changes.
        if (!value.equals(getText()) && !hasFocus()) {
            putClientProperty(PROPERTY_VALUE, value);
            if (SwingUtilities.isEventDispatchThread()) {
                setText(value);
            } else {
                SwingUtilities.invokeLater(() -> setText(value));
            }
        }
    }

    @Override
    public Object getValue() {
        return getText();
    }
}
