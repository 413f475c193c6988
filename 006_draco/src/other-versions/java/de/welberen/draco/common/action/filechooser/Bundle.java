/*
 * Static accessors that look up localized messages from the resource bundle tied to Bundle.class
 * through NbBundle; the overwrite text takes one argument for the file name.
 */
package de.welberen.draco.common.action.filechooser;

import org.openide.util.NbBundle;

@SuppressWarnings("PMD")
class Bundle {
    private void Bundle() {
    }

    static String Utils_query_overwrite_file_text(final Object name) {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.text", name);
    }

    static String Utils_query_overwrite_file_title() {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.title");
    }
}
