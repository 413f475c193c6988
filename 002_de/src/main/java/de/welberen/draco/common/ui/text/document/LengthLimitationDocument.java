/*
 * Trims each insertion so the text stays within a limit in UTF-16 chars and a limit in bytes, with
 * bytes counted in the charset named by the system property "default.charset". insertString keeps
 * the longest prefix of the inserted text that fits both limits and passes only that prefix to the
 * wrapped document. getLengthInBytes measures the text already present.
 */
package de.welberen.draco.common.ui.text.document;

import java.io.UnsupportedEncodingException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A document that limits the input length in characters (UI) and in bytes
 * encoded with the charset from the system property "default.charset" (data).
 */
public class LengthLimitationDocument extends DelegateDocument {

    private static final System.Logger LOG = System.getLogger(LengthLimitationDocument.class.getName());    

    private final int maxLengthUI;
    private final int maxLengthData;

    public LengthLimitationDocument(final int maxLengthUI, final int maxLengthData) {
        this(new PlainDocument(), maxLengthUI, maxLengthData);
    }

    public LengthLimitationDocument(final int maxLength) {
        this(new PlainDocument(), maxLength, maxLength);
    }

    public LengthLimitationDocument(final Document document, final int maxLengthUI, final int maxLengthData) {
        super(document);

        this.maxLengthUI = maxLengthUI;
        this.maxLengthData = maxLengthData;
    }

    @Override
    public void insertString(final int offs, final String text, final AttributeSet attributes) throws BadLocationException {        
        final String charset = System.getProperty("default.charset");
        int idx = 0;
        String newString = "";
        // get string that can be inserted without exceeding max. length
        try {
            // Stops at the first char that breaks either limit, so later chars are dropped even if
            // they would fit. Example with UTF-8, limits 5 chars and 6 bytes, text "abc",
            // inserting "äbc": ä gives 4 chars and 5 bytes, b gives 5 and 6, c would make 6 chars
            // and is dropped.
            while ((idx < text.length()) && (((newString.length() + getLength() + text.substring(idx, idx+1).length()) <= this.maxLengthUI) && ((newString.getBytes(charset).length + getLengthInBytes() + text.substring(idx, idx+1).getBytes(charset).length <= this.maxLengthData)))) {
                newString += text.substring(idx, idx+1);
                ++idx;
            }
        } catch (UnsupportedEncodingException ex) {            
            // The throw comes from the first encoding in the loop condition, so newString is still
            // empty when it is passed on.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        // insert string
        super.insertString(offs, newString, attributes);
    }
    
    /**
     * Re-encodes the whole current text on each call and returns 0 when reading or encoding fails,
     * so the byte limit then counts only the inserted part.
     */
    private int getLengthInBytes(){
        final String charset = System.getProperty("default.charset");
        try {
            return getText(0, getLength()).getBytes(charset).length;
        } catch (BadLocationException | UnsupportedEncodingException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }   
        return 0;
    }
}
