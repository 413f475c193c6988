package de.welberen.draco.common.ui.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Accepts an edit only if the resulting text parses as an integer that is or can still grow into
 * min..max, or is a lone minus sign typed to start a negative number. More digits only move a
 * value away from zero, so with min 10, "1" is accepted.
 */
public class NumberRangeDocument extends DelegateDocument {
    private static final String MINUS = "-";

    private int min;
    private int max;
    
    public NumberRangeDocument(final Document document, final int min, final int max) {
        super(document);
        this.min = min;
        this.max = max;
    }
    
    public NumberRangeDocument(final int min, final int max) {
        this(new PlainDocument(), min, max);
    }
    
    public NumberRangeDocument(final int max) {
        this(0, max);
    }

    @Override
    public final void insertString(final int offs, final String text, final AttributeSet attributes) throws BadLocationException {
        boolean isNumeric = false;
        int value = 0;

        try {
            // Anything Integer.parseInt accepts counts as numeric, including a signed chunk such
            // as "-5" pasted in one go.
            value = Integer.parseInt(text);
            isNumeric = true;
        } catch (Exception ex) {
            // Ignore, isNumeric still false
        }
        
        // A negative chunk carries its own minus, so it is refused when the content already has
        // one.
        if (isNumeric && value < 0 && (getText(0, getLength()).contains(MINUS))) {
            // Second minus sign inserted. Ignore.
            return;
        }

        if (!isNumeric && text.trim().isEmpty() && (getText(0, getLength()).trim().isEmpty())) {
            // Space inserted. Ignore.
            return;
        }
        
        if (!isNumeric && !text.equals(MINUS)) {
            // Not numeric and not MINUS? Ignore.
            return;
        }
        
        if (!isNumeric && text.equals(MINUS) && min >= 0) {
            // Minus sign not allowed if range is positive. Ignore.
            return;
        }

        if (!isNumeric && text.equals(MINUS) && (offs != 0 || getText(0, getLength()).contains(MINUS))) {
            // MINUS not inserted at 0 index or already present. Ignore.
            return;
        }
               
        // A digit placed before an existing leading minus would give text like "5-3", which cannot
        // parse.
        if (isNumeric && offs == 0 && (getText(0, getLength()).contains(MINUS))) {
            // Numeric and cursor at 0 and MINUS available at 0 index? Ignore.
            return;
        }
        
        // Now manual check against range
        final StringBuilder sb = new StringBuilder(getText(0, getLength()));
        // The range is checked on the content as it would look after the insert. Example: with
        // "12" present and max 100, typing "3" gives 123 and is refused.
        sb.insert(offs, text);
        
        // A lone MINUS is accepted as the start of a negative number.
        if (sb.toString().equals(MINUS)) {
            super.insertString(offs, text, attributes);
        } else {
            // Currently leading zero can be inserted. Keep this in mind
            try {
                value = Integer.parseInt(sb.toString());
            } catch (NumberFormatException ex) {
                // Combined text is not a valid integer. Ignore.
                return;
            }

            if ((min <= value || value > 0) && (max >= value || value < 0)) {
                // value is between min and max. Insert.
                super.insertString(offs, text, attributes);
            }
            // Else: value is invalid. Ignore.
        }

    }
}
