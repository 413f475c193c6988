/*
 * A static factory for digit-only documents. Each call wraps the shared DIGITS array in a new
 * CharacterRestrictedDocument.Required.
 */
package de.welberen.draco.common.ui.text.document;

import javax.swing.text.Document;

/**
 * Makes documents for number fields.
 */
public final class NumberDocumentGenerator {

    /**
     * Shared by every document made here, and never changed by this class.
     */
    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private NumberDocumentGenerator() {
    }

    /**
     * Returns a new document that takes only the digits 0 to 9; other typed or pasted characters
     * are dropped. Each call gives its own document, so it can be set on one field only.
     *
     * @return a new digits-only document
     */
    public static Document generateDocument() {
        return new CharacterRestrictedDocument.Required(DIGITS);
    }

}
