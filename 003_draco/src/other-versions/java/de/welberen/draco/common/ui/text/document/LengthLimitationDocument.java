/*
 * Caps a document's content at maxLength bytes in the charset named by the system property
 * default.charset, measured by getLengthInBytes before each character is inserted.
 */
package de.welberen.draco.common.ui.text.document;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Document-Filter, welcher die Eingabe begrenzt, um die maximale Anzahl an
 * erlaubten Byte nicht zu überschreiten.
 */
public class LengthLimitationDocument
    extends DelegateDocument {

    private static final Logger LOG = Logger.getLogger(LengthLimitationDocument.class.getName());

    private final int maxLength;

    public LengthLimitationDocument(Document delegate, int maxLength) {
        super(delegate);
        this.maxLength = maxLength;
    }

    public LengthLimitationDocument(int maxLength) {
        this(new PlainDocument(), maxLength);
    }

    @Override
    public void insertString(int offs, String insert, AttributeSet attr)
        throws BadLocationException {
        // Inserts one character per superclass call and checks the byte length before each one. A
        // multi-byte character can therefore end past maxLength, and a maxLength of 0 or less
        // inserts nothing.
        for (int idx = 0; idx < insert.length() && getLengthInBytes() < maxLength; ++idx) {
            super.insertString(offs + idx, insert.substring(idx, idx + 1), attr);
        }
    }

    private int getLengthInBytes() {
        final String charset = System.getProperty("default.charset");
        try {
            return getText(0, getLength()).getBytes(charset).length;
        } catch (BadLocationException | UnsupportedEncodingException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // After a logged exception the length counts as 0, so insertString keeps inserting.
        return 0;
    }
}
