/*
 * Serves localized UI text through static methods, each of which looks up one fixed key with
 * NbBundle relative to this class, so the texts come from the resource bundle of this package. The
 * key is the method name with its underscores turned back into dots. DeviceType uses these methods
 * for its display names, and SearchWizardPanel uses them for its column, button, step and message
 * texts. Each call does a fresh lookup, and a missing key fails when it is called, not when the
 * class loads.
 */
package de.welberen.draco.tera.common.hidswitch;

import org.openide.util.NbBundle;

class Bundle {

    static String DeviceType_type_unknown() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.unknown");
    }

    static String DeviceType_type_uswitch10_4() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch10.4");
    }

    static String DeviceType_type_uswitch10_8() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch10.8");
    }

    static String DeviceType_type_uswitch20_4() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch20.4");
    }

    static String DeviceType_type_uswitch20_4_modgpio() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch20.4.modgpio");
    }

    static String DeviceType_type_uswitch20_4_morgpio() {
        return NbBundle.getMessage(Bundle.class, "DeviceType.type.uswitch20.4.morgpio");
    }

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
     * The private constructor keeps the class a pure holder of static accessors.
     */
    private Bundle() {
    }
}
