package de.welberen.draco.components;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.documents.CharsetValidationDocument;
import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class TextField extends JTextField implements InputComponent {

    /**
     * Optional; when set, setValue converts the object through it before turning it into a string.
     */
    private ObjectTransformer objectTransformer;
    /**
     * When non-null, used in place of the shared FieldTouchedDocumentListener for every document
     * swap.
     */
    private FieldTouchedListener fieldTouchedListener;
    
    private final boolean charsetValidation;

    public TextField() {
        this(0, true);
    }
    
    public TextField(final int columns) {
        this(columns, true);
    }
    
    public TextField(final boolean charsetValidation) {
        this(0, charsetValidation);
    }
    
    /**
     * As in TextArea, the superclass constructor already called the overridden setDocument while
     * charsetValidation was false. The validating document is installed here through setDocument.
     */
    public TextField(final int columns, final boolean charsetValidation) {
        super(columns);
        this.charsetValidation = charsetValidation;
        // Only the focus listener is registered; unlike the text area, no key listener is added
        // here.
        addFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
        if (charsetValidation) {
            setDocument(new PlainDocument());
        }
    }

    @Override
    public final void setDocument(final Document doc) {
        // Whichever listener is currently in use is detached from the old document. While the
        // superclass constructor runs, this field is still null, so the shared listener path is
        // taken.
        if (fieldTouchedListener != null) {
            fieldTouchedListener.remove(this);
        } else {
            InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
        }
        if (charsetValidation) {
            super.setDocument(new CharsetValidationDocument(doc));
        } else {
            super.setDocument(doc);
        }
        if (fieldTouchedListener != null) {
            fieldTouchedListener.add(this);
        } else {
            InputComponentFunctionality.FieldTouchedDocumentListener.add(this);
        }
    }
    
    /**
     * A non-null listener immediately replaces the shared one on the current document. Passing
     * null only clears the field, and later setDocument calls go back to the shared listener.
     */
    public void setFieldTouchedListener(final FieldTouchedListener l) {
        fieldTouchedListener = l;
        
        if (fieldTouchedListener != null) {
            InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
            fieldTouchedListener.add(this);
        }
    }
    
    /**
     * A document listener that manages its own attachment to a text component's document through
     * add and remove.
     */
    public interface FieldTouchedListener extends DocumentListener {
        public void add(JTextComponent component);
        public void remove(JTextComponent component);
    }
    
    @Override
    public void setValue(final Object obj) {
        // The transformer runs before String.valueOf. With no transformer, a null argument becomes
        // the text "null".
        final String value = String.valueOf(null == objectTransformer ? obj : objectTransformer.transform(obj));
        if (!value.equals(getText()) && !hasFocus()) {
            putClientProperty(PROPERTY_VALUE, value);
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
    }

    @Override
    public Object getValue() {
        return getText();
    }
    
    /**
     * Affects only later setValue calls; the text already shown is left as it is.
     */
    public final void setTransformer(final ObjectTransformer transformer) {
        objectTransformer = transformer;
    }
}
