/*
 * Looks up localized messages by key from this package's NetBeans resource bundle; the page label
 * substitutes its argument into the message pattern.
 */
package de.welberen.draco.common.report.pdf;

import org.openide.util.NbBundle;

class Bundle {
    static String DefaultHeaderFooter_page(Object page_number) {
        return NbBundle.getMessage(Bundle.class, "DefaultHeaderFooter.page", page_number); // NOI18N
    }
    static String PdfUtils_contents() {
        return NbBundle.getMessage(Bundle.class, "PdfUtils.contents"); // NOI18N
    }
    private Bundle() {
    }
}
