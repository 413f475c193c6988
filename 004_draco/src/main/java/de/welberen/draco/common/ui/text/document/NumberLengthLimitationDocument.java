/*
 * Wraps a document and drops any insert that would push its length past a limit or put a minus
 * sign in the wrong place. An accepted string reaches the wrapped document whole. Text that is
 * neither a parsable int nor a lone minus is checked only against the length limit.
 */
package de.welberen.draco.common.ui.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumberLengthLimitationDocument extends DelegateDocument {

    private static final String MINUS = "-"; // NOI18N
            
    /**
     * Maximum total length in characters, counting a minus sign.
     */
    private int limit;
    /**
     * When false, both a lone minus and a negative number are refused.
     */
    private boolean allowNegative;

    public NumberLengthLimitationDocument(final Document delegate, int limit, boolean allowNegative) {
        super(delegate);
        this.limit = limit;
        this.allowNegative = allowNegative;
    }
    
    public NumberLengthLimitationDocument(int limit) {
        this(new PlainDocument(), limit, false);
    }
    
    public NumberLengthLimitationDocument(int limit, boolean allowNegative) {
        this(new PlainDocument(), limit, allowNegative);
    }

    @Override
    public final void insertString(int offset, final String str, AttributeSet a) throws BadLocationException {
        
        boolean numberOcc = false;
        int num = 0;
        try {
            // Tells whether the whole string is an int: "-5" parses as negative, while "5a" and ""
            // do not.
            num = Integer.parseInt(str);
            numberOcc = true;
        } catch (Exception e) {
            numberOcc = false;
        }
        
        // The insert is dropped whole rather than cut short. Example: limit 3, text "12",
        // inserting "34" gives 4 > 3, so nothing is inserted.
        if (getLength() + str.length() > limit) {
            return;
        }
        // check if minus sign is in string (only once)
        if (numberOcc && num < 0 && (this.getText(0, getLength()).contains(MINUS) || !allowNegative)) {
            return;
        }
        // check if minus sign is inserted at the beginning of a string (only once)
        if (!numberOcc && str.equals(MINUS) && (offset != 0 || this.getText(0, getLength()).contains(MINUS) || !allowNegative)) {
            return;
        }
        
        // check if minus sign is inserted before a number
        if (numberOcc && offset == 0 && this.getText(0, getLength()).contains(MINUS)) {
            return;
        }
        
        super.insertString(offset, str, a);
    }
}
