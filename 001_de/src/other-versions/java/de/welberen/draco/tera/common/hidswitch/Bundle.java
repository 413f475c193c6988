/*
 * Supplies localized text for the hidswitch package: device type names, search table headers, and
 * the search panel's button, step hints, title and not-found message. Each method reads one fixed
 * key through NbBundle from this package's Bundle resource file at call time.
 */
package de.welberen.draco.tera.common.hidswitch;

import org.openide.util.NbBundle;

class Bundle {

    static String DeviceType_type_uswitch4() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch4");
    }

    static String DeviceType_type_uswitch8() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch8");
    }

    /**
     * SearchResultTableModel looks these three column keys up through NbBundle directly, so they
     * must stay in the resource file even if these methods go unused.
     */
    static String SearchResultTableModel_column_description_text() {
        return NbBundle.getMessage(Bundle.class, "SearchResultTableModel.column.description.text");
    }

    static String SearchResultTableModel_column_drive_text() {
        return NbBundle.getMessage(Bundle.class, "SearchResultTableModel.column.drive.text");
    }

    static String SearchResultTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "SearchResultTableModel.column.name.text");
    }

    static String SearchWizardPanel_btn_search() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.btn.search");
    }

    static String SearchWizardPanel_info_step1() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step1");
    }

    static String SearchWizardPanel_info_step2() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step2");
    }

    static String SearchWizardPanel_info_step3() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step3");
    }

    static String SearchWizardPanel_name() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.name");
    }

    static String SearchWizardPanel_notfound() {
        return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.notfound");
    }

    /**
     * Private so the class is reachable only through its static lookups.
     */
    private Bundle() {
    }
}
