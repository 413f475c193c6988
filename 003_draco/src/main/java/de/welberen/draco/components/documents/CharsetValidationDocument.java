/*
 * Filters text inserted into a wrapped Swing document, keeping only strings that the charset named
 * by the default.charset system property can encode; without that property every insert passes
 * through. The property is reread and a fresh encoder built on each insertString call, and
 * canEncode adds a byte scan for GB2312 on top of the encoder's own check. A rejected string is
 * dropped silently, without an exception.
 */
package de.welberen.draco.components.documents;

import de.welberen.draco.common.ui.text.document.DelegateDocument;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * <code>CharsetValidationDocument</code> is a character string validator depending
 * on the value of the <b>default.charset</b> system property.
 *
 */
public class CharsetValidationDocument extends DelegateDocument {

    private static final Logger LOG = Logger.getLogger(CharsetValidationDocument.class.getName());
    
    /**
     * Both fields are overwritten on every insert, so they only describe the charset of the
     * current call.
     */
    private CharsetEncoder encoder;
    private String charset;

    public CharsetValidationDocument() {
        this(new PlainDocument());
    }

    public CharsetValidationDocument(Document document) {
        super(document);
    }

    @Override
    public void insertString(int offs, String s, AttributeSet attributes) throws BadLocationException {
        // An unknown charset name makes Charset.forName throw an unchecked exception out of
        // insertString.
        charset = System.getProperty("default.charset");
        if (charset != null) {
            encoder = Charset.forName(charset).newEncoder();
        } else {
            encoder = null;
        }
        if (encoder != null) {
            if (canEncode(s)) {
                super.insertString(offs, s, attributes);
            }
        } else {
            super.insertString(offs, s, attributes);
        }
    }

    private boolean canEncode(String s) {
        boolean canEncode = encoder.canEncode(s);
        if (charset.equals("GB2312")) {
            try {
                byte[] bytes = s.getBytes(charset);
                // For GB2312 each byte from 0xa1 upward is a lead byte, and i++ below skips its
                // trail byte; bytes b0 a1 pass, while a1 a2 fail because a1 is below 0xb0.
                for (int i=0; i<bytes.length; i++) {
                    byte b = bytes[i];
                    // double-byte characters with a lead byte in 0xa1..0xaf are rejected
                    if ((b & 0xff) >= 0xa1) {
                        if ((b & 0xff) < 0xb0) {
                            canEncode = false;
                        }
                        i++;
                    }
                }
            } catch (UnsupportedEncodingException ex) {
                // If the charset cannot be used here, the encoder's answer is returned unchanged.
                LOG.log(Level.WARNING, null, ex);
            }
        }
        return canEncode;
    }
}
