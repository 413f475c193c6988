/*
 * Document wrapper that drops inserted text the charset named in the "default.charset" system
 * property cannot encode; for GB2312 it also checks the encoded bytes.
 */
package de.welberen.draco.components.documents;

import de.welberen.draco.common.ui.text.document.DelegateDocument;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class CharsetValidationDocument extends DelegateDocument {

  private static final System.Logger LOG = System.getLogger(CharsetValidationDocument.class.getName());
  
  public CharsetValidationDocument() {
    this(new PlainDocument());
  }

  public CharsetValidationDocument(Document doc) {
    super(doc);
  }

  @Override
  public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
    final String charset = System.getProperty("default.charset");
    // With no charset set, every insert goes through. Rejected text is silently dropped, with no
    // exception and no change to the document.
    if (charset == null || canEncode(charset, text)) {
      super.insertString(offs, text, attributes);
    }
  }

  
  private static boolean canEncode(String charset, String text) {
    // For GB2312 the encoder's result can only be narrowed: the byte loop may set it to false but
    // never to true.
    boolean canEncode = Charset.forName(charset).newEncoder().canEncode(text);
    if (charset.equals("GB2312")) {
      try {
        byte byteval[] = text.getBytes(charset);
        for (int i = 0; i < byteval.length; i++) {
          byte b = byteval[i];
          // A byte at or above 0xA1 is taken as the first of two bytes. Below 0xB0 it rejects the
          // text, and i++ skips the second byte; for example, a first byte of 0xB5 passes and 0xA3
          // fails.
          if ((0x00FF & b) >= 0xA1) {
            if ((0x00FF & b) < 0xB0) {
              canEncode = false;
            }
            // 2 bytes store non-ASCII chars
            i++;
          }
        }
      } catch (UnsupportedEncodingException ex) {
        // If getBytes fails, the warning is logged and the encoder's result is returned unchanged.
        LOG.log(System.Logger.Level.WARNING, "", ex);
      }
    }
    return canEncode;
  }
}
