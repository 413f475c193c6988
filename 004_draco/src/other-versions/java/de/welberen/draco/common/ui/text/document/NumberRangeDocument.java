package de.welberen.draco.common.ui.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Accepts an insert only if the resulting text is an int that is or can still grow into min..max,
 * or a lone minus while a negative value is being typed.
 */
public class NumberRangeDocument extends DelegateDocument {
    
    private static final String MINUS = "-"; // NOI18N

    private int min;
    private int max;

    public NumberRangeDocument(final Document delegate, int min, int max) {
        super(delegate);
        this.min = min;
        this.max = max;
    }
    
    public NumberRangeDocument(int min, int max) {
        this(new PlainDocument(), min, max);
    }
    
    /**
     * min defaults to 0, so negative input is refused.
     */
    public NumberRangeDocument(int max) {
        this(0, max);
    }


    @Override
    public final void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        int num = 0;
        boolean numberOcc = false;
        try {
            num = Integer.parseInt(str);
            numberOcc = true;
        } catch (Exception ex) {
            numberOcc = false;
        }

        // check if minus sign is in string (only once)
        if (numberOcc && num < 0 && this.getText(0, getLength()).contains(MINUS)) {
            return;
        }

        // check if whitespace sign is in overgiven string
        if (!numberOcc && str.trim().isEmpty() && this.getText(0, getLength()).trim().isEmpty()) {
            return;
        }

        // check if a non digit is in overgiven string except a minus sign
        if (!numberOcc && !str.equals(MINUS)) {
            return;
        }

        // check if minus sign is inserted even if min >= 0
        if (!numberOcc && str.equals(MINUS) && min >= 0) {
            return;
        }

        // check if minus sign is inserted at the beginning of a string (only once)
        if (!numberOcc && str.equals(MINUS) && (offset != 0 || this.getText(0, getLength()).contains(MINUS))) {
            return;
        }

        // check if minus sign is inserted before a number
        if (numberOcc && offset == 0 && this.getText(0, getLength()).contains(MINUS)) {
            return;
        }

        // check if the range is not exceeded
        StringBuilder sb;
        sb = new StringBuilder(this.getText(0, getLength()));
        sb.insert(offset, str);
        // A lone "-" cannot be parsed, so it skips the range check. With min -10, typing "-" and
        // then "5" gives -5.
        if (sb.toString().equals(MINUS)) {
            super.insertString(offset, str, a);
        } else {
            // The range check uses the resulting text, not the insert. With max 100 and text "12",
            // inserting "3" would give 123, so it is dropped.
            try {
                num = Integer.valueOf(sb.toString());
            } catch (NumberFormatException ex) {
                return;
            }
            if ((min <= num || num > 0) && (max >= num || num < 0)) {
                super.insertString(offset, str, a);
            }
        }

    }
}
