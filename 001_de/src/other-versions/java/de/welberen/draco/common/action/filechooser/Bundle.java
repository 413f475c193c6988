/*
 * Static accessors that look up the chooser texts through NbBundle.getMessage, which reads the key
 * from this package's resource bundle. The overwrite question takes the file name as its message
 * argument.
 */
package de.welberen.draco.common.action.filechooser;

import org.openide.util.NbBundle;

class Bundle {

    static String DirectoryPanel_btnselect_text() {
        return NbBundle.getMessage(Bundle.class, "DirectoryPanel.btnselect.text");
    }

    static String DirectoryPanel_btnbrowse_text() {
        return NbBundle.getMessage(Bundle.class, "DirectoryPanel.btnbrowse.text");
    }

    static String Utils_query_overwrite_file_text(Object fileName) {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.text", fileName);
    }

    static String Utils_query_overwrite_file_title() {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.title");
    }

    private Bundle() {
    }

}
