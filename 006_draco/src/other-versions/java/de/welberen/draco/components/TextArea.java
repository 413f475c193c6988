/*
 * Multi-line text input component. It attaches shared focus and focus-transfer key listeners at
 * construction, keeps the shared field-touched document listener on whichever document is current,
 * and reads and writes its value as a string.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class TextArea extends JTextArea implements InputComponent {

    public TextArea() {
        this(0, 0);
    }

    public TextArea(int rows, int columns) {
        super(rows, columns);
        addFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
        addKeyListener(InputComponentFunctionality.FocusTransferKeyListener.getInstance());
    }

    @Override
    public final void setDocument(Document doc) {
        // Removing the listener before the swap and adding it afterwards moves the field-touched
        // listener from the old document to the new one.
        InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
        super.setDocument(doc);
        InputComponentFunctionality.FieldTouchedDocumentListener.add(this);
    }

    @Override
    public void setValue(Object obj) {
        // String.valueOf turns null into the text "null". When the text is unchanged, nothing
        // happens, so PROPERTY_VALUE keeps its earlier value.
        String value = String.valueOf(obj);
        if (value.equals(getText())) {
            return;
        }
        putClientProperty(PROPERTY_VALUE, value);
        setText(value);
    }

    @Override
    public Object getValue() {
        return getText();
    }

}
