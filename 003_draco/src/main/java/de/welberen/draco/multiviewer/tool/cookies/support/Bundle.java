/*
 * Supplies localized strings for the plugins in this package, each static method returning one
 * message from the package's resource bundle via NbBundle.getMessage with Bundle.class as anchor.
 * Each key is the method name with underscores turned into dots, so a renamed key needs its
 * matching method changed.
 */
package de.welberen.draco.multiviewer.tool.cookies.support;

import org.openide.util.NbBundle;

class Bundle {

    static String DownloadPlugin_status_partial_successful() {
        return NbBundle.getMessage(Bundle.class, "DownloadPlugin.status.partial.successful");
    }

    static String DownloadPlugin_status_successful() {
        return NbBundle.getMessage(Bundle.class, "DownloadPlugin.status.successful");
    }

    static String SavePlugin_reopen_message() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.reopen.message");
    }

    static String SavePlugin_reopen_title() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.reopen.title");
    }

    static String SavePlugin_status_saved() {
        return NbBundle.getMessage(Bundle.class, "SavePlugin.status.saved");
    }

    static String UploadToPlugin_devicename() {
        return NbBundle.getMessage(Bundle.class, "UploadToPlugin.devicename");
    }

    static String UploadToPlugin_status_activateconfigSuccessful_text() {
        return NbBundle.getMessage(Bundle.class, "UploadToPlugin.status.activateconfigSuccessful.text");
    }

    /**
     * Private so the class only serves as a holder of static accessors.
     */
    private Bundle() {
    }
}
