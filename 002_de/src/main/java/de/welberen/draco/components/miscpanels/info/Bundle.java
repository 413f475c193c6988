/*
 * Supplies the localized title shown when no library licenses are available, fetched by key
 * through NetBeans NbBundle for this package.
 */
package de.welberen.draco.components.miscpanels.info;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * @return the value for the key "JPanelExternalLibrariesPanel.nolicenses.title"
     */
    static String JPanelExternalLibrariesPanel_nolicenses_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExternalLibrariesPanel.nolicenses.title");
    }

    private Bundle() {
    }

}
