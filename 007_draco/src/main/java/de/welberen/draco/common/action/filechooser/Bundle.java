/*
 * Returns localized texts for the file chooser helpers: the browse and select button labels of
 * DirectoryPanel, and the title and message of the overwrite query. The message receives the file
 * name as its {0} parameter through NbBundle.getMessage.
 */
package de.welberen.draco.common.action.filechooser;

import org.openide.util.NbBundle;

class Bundle {


    static String DirectoryPanel_btnbrowse_text() {
        return NbBundle.getMessage(Bundle.class, "DirectoryPanel.btnbrowse.text");
    }

    static String DirectoryPanel_btnselect_text() {
        return NbBundle.getMessage(Bundle.class, "DirectoryPanel.btnselect.text");
    }

    static String Utils_query_overwrite_file_text(Object fileName) {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.text", fileName);
    }

    static String Utils_query_overwrite_file_title() {
        return NbBundle.getMessage(Bundle.class, "Utils.query.overwrite.file.title");
    }

    private void Bundle() {
    }
}
