/*
 * Filters text inserted into a wrapped Swing document one character at a time. A character passes
 * on only when its membership in a fixed set matches a mode flag. The nested Denied type drops the
 * listed characters and the nested Required type keeps only them. Each can wrap a given document
 * or a new PlainDocument.
 */
package de.welberen.draco.common.ui.text.document;

import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class CharacterRestrictedDocument extends DelegateDocument {

    /**
     * Filled once by the constructor; a null or empty array leaves it empty, so Denied then keeps
     * every character and Required keeps none.
     */
    private final Set<Character> chars = new HashSet<>();
    /**
     * True keeps characters found in the set, false keeps characters not in it.
     */
    private boolean contains = true;

    private CharacterRestrictedDocument(final Document delegate, boolean contains, char... chars) {
        super(delegate);
        this.contains = contains;
        if (chars != null) {
            for (char c : chars) {
                this.chars.add(Character.valueOf(c));
            }
        }
    }

    private CharacterRestrictedDocument(boolean contains, char... chars) {
        this(new PlainDocument(), contains, chars);
    }

    @Override
    public final void insertString(int pos, String text, AttributeSet attrs) throws BadLocationException {
        // Counts the characters dropped so far, so that each kept character lands right after the
        // previous kept one. Example: inserting "a1b" at 5 with Required('a','b') puts 'a' at 5,
        // drops '1' (pointer 1), then puts 'b' at 5+2-1=6.
        int pointer = 0;
        for (int i = 0; i < text.length(); i++) {
            if (contains == chars.contains(Character.valueOf(text.charAt(i)))) {
                // Each kept character is a separate insert, so the wrapped document fires one
                // change per character.
                super.insertString(pos + i - pointer, text.substring(i, i+1), attrs);
            } else {
                pointer++;
            }
        }
    }

    public static final class Denied extends CharacterRestrictedDocument {

        public Denied(char... deniedChars) {
            super(false, deniedChars);
        }

        public Denied(Document document, char... deniedChars) {
            super(document, false, deniedChars);
        }

    }

    public static final class Required extends CharacterRestrictedDocument {

        public Required(char... allowedChars) {
            super(true, allowedChars);
        }

        public Required(Document document, char... allowedChars) {
            super(document, true, allowedChars);
        }

    }

}
