/*
 * Single-line text input component with two optional hooks. An ObjectTransformer converts values
 * in setValue before they are shown as text. A FieldTouchedListener, once set, replaces the shared
 * field-touched document listener whenever the document changes. Unlike TextArea, it registers
 * only the shared focus listener.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.interfaces.InputComponent;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TextField extends JTextField implements InputComponent {

    /**
     * When null, setValue shows the raw object's string form.
     */
    private ObjectTransformer objectTransformer;
    private FieldTouchedListener fieldTouchedListener;

    public TextField() {
        this(0);
    }

    public TextField(int columns) {
        super(columns);
        addFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
    }

    @Override
    public final void setDocument(Document doc) {
        // Whichever listener is active, custom or shared, is detached from the old document and
        // attached to the new one.
        if (fieldTouchedListener != null) {
            fieldTouchedListener.remove(this);
        } else {
            InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
        }

        super.setDocument(doc);

        if (fieldTouchedListener != null) {
            fieldTouchedListener.add(this);
        } else {
            InputComponentFunctionality.FieldTouchedDocumentListener.add(this);
        }
    }

    /**
     * A non-null listener takes over immediately on the current document. Null only clears the
     * field, leaving the current document's listeners untouched, so later document swaps fall back
     * to the shared listener.
     */
    public void setFieldTouchedListener(FieldTouchedListener l) {
        fieldTouchedListener = l;
        if (fieldTouchedListener != null) {
            InputComponentFunctionality.FieldTouchedDocumentListener.remove(this);
            fieldTouchedListener.add(this);
        }
    }

    @Override
    public void setValue(Object obj) {
        // The transformer's result is converted to a string; a null result shows as "null". An
        // unchanged text leaves both the text and PROPERTY_VALUE alone.
        String value = String.valueOf(null == objectTransformer ? obj : objectTransformer.transform(obj));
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

    public final void setTransformer(ObjectTransformer t) {
        objectTransformer = t;
    }

    /**
     * Document listener that also attaches itself to, and detaches itself from, a text component's
     * document; setDocument and setFieldTouchedListener rely on these two methods.
     */
    public interface FieldTouchedListener extends DocumentListener {

        public void add(JTextComponent comp);

        public void remove(JTextComponent comp);
    }
}
