/*
 * Plain text document that drops an entire insertion if it would exceed limit characters or
 * contains any listed invalid character; accepted text goes in unchanged.
 */
package de.welberen.draco.components.documents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RestrictedDocument extends PlainDocument {
    
    private int limit;
    private char[] invalidChars;

    public RestrictedDocument(int limit, char... invalidChars) {
        this.invalidChars = invalidChars;
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (null == str)
            return;

        // The whole string is checked, not truncated: with limit 5 and 3 characters present,
        // inserting a 3-character string is rejected completely.
        if (getLength() + str.length() > limit)
            return;
        
        final char[] charArray = invalidChars;
        for (char c : charArray) {
            if (str.indexOf(c) != -1)
                return;
        }

        super.insertString(offset, str, attr);
    }
    
}
