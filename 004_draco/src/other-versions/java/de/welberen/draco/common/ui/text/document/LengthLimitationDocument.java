package de.welberen.draco.common.ui.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class LengthLimitationDocument extends DelegateDocument {

    private final int maxLength;

    public LengthLimitationDocument(final Document delegate, int maxLength) {
        super(delegate);
        this.maxLength = maxLength;
    }

    public LengthLimitationDocument(int maxLength) {
        this(new PlainDocument(), maxLength);
    }

    @Override
    public void insertString(int pos, String text, AttributeSet attrs) throws BadLocationException {
        // Example: max 5, length 3, pasting "abcd" at 0 inserts "a" and "b", then stops.
        for (int i = 0; i < text.length() && getLength() < maxLength; i++) {
            super.insertString(pos + i, text.substring(i, i+1), attrs);
        }
    }

}
