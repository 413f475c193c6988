/*
 * Multi-line text input that reports focus loss, touched state and focus-transfer keys through
 * shared InputComponentFunctionality listeners, and skips programmatic value updates while the
 * user is editing.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * A simple JTextArea subclass with {@link InputComponent} support and FocusTransfer/FieldChanged/FieldTouched support.
 */
public class TextArea extends JTextArea implements InputComponent {

    public TextArea() {
        this(0, 0);
    }

    public TextArea(final int rows, final int columns) {
        super(rows, columns);
        addFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
        addKeyListener(InputComponentFunctionality.FocusTransferKeyListener.getInstance());
    }

    /**
     * Moves the shared touched listener from the old document to the new one; the JTextArea
     * constructor already calls this override, so the listener is attached before the constructor
     * body runs.
     */
    @Override
    public final void setDocument(Document doc) {
        InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
        super.setDocument(doc);
        InputComponentFunctionality.FieldTouchedDocumentListener.add(this);
    }

    @Override
    public void setValue(Object obj) {
        // A null argument becomes the text "null".
        final String value = String.valueOf(obj);

        // Returns early when the text is unchanged or the area has focus, so the user's typing is
        // never overwritten.
        if (value.equals(getText()) || hasFocus()) {
            return;
        }

        putClientProperty(PROPERTY_VALUE, value);
        // Off the event thread the client property is stored at once, while setText is posted to
        // the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            setText(value);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setText(value);
                }
            });
        }
    }

    @Override
    public Object getValue() {
        return getText();
    }
}
