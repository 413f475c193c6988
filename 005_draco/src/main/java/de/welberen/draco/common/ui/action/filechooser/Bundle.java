package de.welberen.draco.common.ui.action.filechooser;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    static String DirectoryPanel_btnbrowse_text() {
        return NbBundle.getMessage(Bundle.class, "DirectoryPanel.btnbrowse.text");
    }

    static String DirectoryPanel_btnselect_text() {
        return NbBundle.getMessage(Bundle.class, "DirectoryPanel.btnselect.text");
    }

    static String Utils_query_overwrite_file_text(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.text", arg0);
    }

    static String Utils_query_overwrite_file_title() {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.title");
    }

    private Bundle() {
    }
}
