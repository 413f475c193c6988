/*
 * Gives typed access to this package's localized texts. Each method looks up the key spelled in
 * its name, with dots for underscores, in the resource bundle that NbBundle associates with this
 * class, and NbBundle.getMessage throws MissingResourceException for an absent key.
 */
package de.welberen.draco.firmware;

import org.openide.util.NbBundle;

class Bundle {

    static String AbstractFirmwarePanel_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractFirmwarePanel.buttonReload.text");
    }

    static String FirmwarerUpdater_bundleupdate_failed_message() {
        return NbBundle.getMessage(Bundle.class, "FirmwarerUpdater.bundleupdate.failed.message");
    }

    static String FirmwarerUpdater_bundleupdate_failed_title() {
        return NbBundle.getMessage(Bundle.class, "FirmwarerUpdater.bundleupdate.failed.title");
    }

    static String FirmwarerUpdater_bundleupdate_message() {
        return NbBundle.getMessage(Bundle.class, "FirmwarerUpdater.bundleupdate.message");
    }

    static String FirmwarerUpdater_bundleupdate_notexecuted_message() {
        return NbBundle.getMessage(Bundle.class, "FirmwarerUpdater.bundleupdate.notexecuted.message");
    }

    static String FirmwarerUpdater_bundleupdate_notexecuted_title() {
        return NbBundle.getMessage(Bundle.class, "FirmwarerUpdater.bundleupdate.notexecuted.title");
    }

    static String FirmwarerUpdater_bundleupdate_title() {
        return NbBundle.getMessage(Bundle.class, "FirmwarerUpdater.bundleupdate.title");
    }

    /**
     * Private, so the class only serves as a holder of static lookups.
     */
    private Bundle() {
    }
}
