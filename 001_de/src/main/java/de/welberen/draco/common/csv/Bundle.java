/*
 * Supplies the localized texts of the CSV export package: each static accessor asks NbBundle for
 * the message stored under a fixed key in the resource bundle located beside this class.
 */
package de.welberen.draco.common.csv;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Hides the default constructor to prevent direct instantiation.
     */
    private Bundle() {
        super();
    }

    static String DEFAULT_EXPORT_TITLE() {
        return NbBundle.getMessage(Bundle.class, "DEFAULT_EXPORT_TITLE");
    }
    static String EXPORT_FAILED() {
        return NbBundle.getMessage(Bundle.class, "EXPORT_FAILED");
    }
    /**
     * The key is looked up exactly as written, so it must match the entry in the resource bundle
     * character for character.
     */
    static String EXPORT_SUCCESSFULL() {
        return NbBundle.getMessage(Bundle.class, "EXPORT_SUCCESSFULL");
    }
    static String FILE_FILTER_CSV_DISPLAY_NAME() {
        return NbBundle.getMessage(Bundle.class, "FILE_FILTER_CSV_DISPLAY_NAME");
    }
    static String FILE_FILTER_CSV_EXTENSION() {
        return NbBundle.getMessage(Bundle.class, "FILE_FILTER_CSV_EXTENSION");
    }
}
