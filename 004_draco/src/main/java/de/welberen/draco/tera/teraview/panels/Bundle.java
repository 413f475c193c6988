package de.welberen.draco.tera.teraview.panels;

import org.openide.util.NbBundle;

/**
 * Package private accessor for the i18n messages of this package.
 */
class Bundle {

    /**
     * The key must exist in this package's Bundle.properties, or NbBundle throws at lookup.
     */
    static String TaskPane_Control() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control");
    }

    static String TaskPane_Control_PreviewSwitch() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.PreviewSwitch");
    }

    private Bundle() {
    }
}
