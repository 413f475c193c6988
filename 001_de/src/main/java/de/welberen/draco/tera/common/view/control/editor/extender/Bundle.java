/*
 * Supplies the localized texts used by the extender editor classes. Each method looks up one fixed
 * key in this package's resource bundle through NbBundle. The reset-success text substitutes the
 * extender name as its first argument.
 */
package de.welberen.draco.tera.common.view.control.editor.extender;

import org.openide.util.NbBundle;

class Bundle {
    static String ExtenderDataTableModel_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "ExtenderDataTableModel.column.type.text");
    }

    static String ExtenderSettingsAction_title() {
        return NbBundle.getMessage(Bundle.class, "ExtenderSettingsAction.title");
    }
    
    static String OpenExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "OpenExtenderAction.name");
    }
    
    static String ResetExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "ResetExtenderAction.name");
    }
    
    static String ResetExtenderAction_reset_successful(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "ResetExtenderAction.reset.successful", extender_name);
    }

    
    /**
     * Private, so the class serves only as a holder of these static lookups.
     */
    private Bundle() {
    }
}
