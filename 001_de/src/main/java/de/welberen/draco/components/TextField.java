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

/**
 * A simple JTextField subclass with {@link InputComponent} support and FocusTransfer/FieldChanged/FieldTouched support.
 */
public class TextField extends JTextField implements InputComponent {

    /**
     * add and remove let the listener attach itself to, or detach itself from, the component's
     * current document.
     */
    public static interface FieldTouchedListener extends DocumentListener {

        /**
         * Perform the addition of this listener to the component's document.
         * @param component the document's component
         */
        public void add(JTextComponent component);

        /**
         * Perform the removal of this listener from the component's document.
         * @param component the document's component
         */
        public void remove(JTextComponent component);
    }

    private ObjectTransformer objectTransformer;
    private FieldTouchedListener fieldTouchedListener;

    private final boolean charsetValidation;

    public TextField() {
        this(0);
    }

    public TextField(final int columns) {
        this(columns, false);
    }

    public TextField(final boolean charsetValidation) {
        this(0, charsetValidation);
    }

    /**
     * With charsetValidation, the text is checked against the <b>default.charset</b> system property
     * (see {@link CharsetValidationDocument}). The superclass constructor already called the
     * overridden setDocument while charsetValidation was still false, so setDocument is called
     * again here to install the validating document.
     */
    public TextField(final int columns, final boolean charsetValidation) {
        super(columns);
        this.charsetValidation = charsetValidation;
        addFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
        if (charsetValidation) {
            setDocument(new PlainDocument());
        }
    }

    @Override
    public final void setDocument(Document doc) {
        // The JTextField constructor calls this before the fields exist; fieldTouchedListener is
        // still null then, so the default listener is attached.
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
     * Optionally set an external field touched listener. This will suppress the adding of the default 
     * {@link InputComponentFunctionality.FieldTouchedDocumentListener}.
     * @param listener an external field touched listener.
     */
    public void setFieldTouchedListener(FieldTouchedListener listener) {
        // Passing null only clears the field; no listener is removed or added here.
        this.fieldTouchedListener = listener;
        if (fieldTouchedListener != null) {
            // The default listener is removed first, so only the external one stays attached.
            InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
            fieldTouchedListener.add(this);
        }
    }

    @Override
    public void setValue(Object obj) {
        // The transformer is applied before the String conversion; without one, null becomes
        // "null".
        final String value = String.valueOf(null == objectTransformer ? obj : objectTransformer.transform(obj));

        // Unchanged text and a focused field are skipped, so user typing is never overwritten.
        if (value.equals(getText()) || hasFocus()) {
            return;
        }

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

    @Override
    public Object getValue() {
        return getText();
    }

    /**
     * Affects only setValue; getValue still returns the raw text.
     */
    public final void setTransformer(final ObjectTransformer transformer) {
        this.objectTransformer = transformer;
    }
}
