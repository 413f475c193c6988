/*
 * Returns localized strings for the actions in this package, each method reading one key through
 * NbBundle.getMessage from the Bundle resource in this class's package. A key missing from that
 * resource makes the call throw MissingResourceException.
 */
package de.welberen.draco.tera.supergrid.action;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package use these accessors.
 */
class Bundle {
    /**
     * Title and tooltip that AddMatrixAction uses for its name, its connect dialog title and its
     * short description.
     */
    static String AddMatrixAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddMatrixAction.title");
    }
    static String AddMatrixAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "AddMatrixAction.tooltip");
    }
    /**
     * These four column keys are the same ones AddPortAction.ADTM passes to NbBundle with
     * AddPortAction.class; that class lives in this package, so both paths read the same resource.
     */
    static String AddPortAction_column_device_text() {
        return NbBundle.getMessage(Bundle.class, "AddPortAction.column.device.text");
    }
    static String AddPortAction_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "AddPortAction.column.name.text");
    }
    static String AddPortAction_column_port_text() {
        return NbBundle.getMessage(Bundle.class, "AddPortAction.column.port.text");
    }
    static String AddPortAction_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "AddPortAction.column.type.text");
    }
    /**
     * Used for AddPortAction's name and for its dialog title.
     */
    static String AddPortAction_title() {
        return NbBundle.getMessage(Bundle.class, "AddPortAction.title");
    }
    /**
     * ChangeAddressAction.address is also read by ComponentFactory through
     * NbBundle.getBundle(ChangeAddressAction.class), the same package resource, when it builds the
     * address field.
     */
    static String ChangeAddressAction_address() {
        return NbBundle.getMessage(Bundle.class, "ChangeAddressAction.address");
    }
    static String ChangeAddressAction_address_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "ChangeAddressAction.address.Tooltip");
    }
    /**
     * ChangeAddressAction uses this key for both its action name and its dialog title.
     */
    static String ChangeAddressAction_title() {
        return NbBundle.getMessage(Bundle.class, "ChangeAddressAction.title");
    }
    static String CleanupGridlinesAction_clean() {
        return NbBundle.getMessage(Bundle.class, "CleanupGridlinesAction.clean");
    }
    static String CleanupGridlinesAction_cleaned() {
        return NbBundle.getMessage(Bundle.class, "CleanupGridlinesAction.cleaned");
    }
    static String CleanupGridlinesAction_title() {
        return NbBundle.getMessage(Bundle.class, "CleanupGridlinesAction.title");
    }
    static String DeleteGridLineAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteGridLineAction.title");
    }
    static String DeleteMatrixAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeleteMatrixAction.title");
    }
    static String DeletePortAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeletePortAction.title");
    }
    static String DeletePortsAction_column_port_text() {
        return NbBundle.getMessage(Bundle.class, "DeletePortsAction.column.port.text");
    }
    static String DeletePortsAction_column_type_text() {
        return NbBundle.getMessage(Bundle.class, "DeletePortsAction.column.type.text");
    }
    static String DeletePortsAction_title() {
        return NbBundle.getMessage(Bundle.class, "DeletePortsAction.title");
    }
    static String DisconnectAction_disconnect() {
        return NbBundle.getMessage(Bundle.class, "DisconnectAction.disconnect");
    }
    static String EditModeAction_closeeditor() {
        return NbBundle.getMessage(Bundle.class, "EditModeAction.closeeditor");
    }
    static String EditModeAction_closeeditor_tooltip() {
        return NbBundle.getMessage(Bundle.class, "EditModeAction.closeeditor.tooltip");
    }
    static String EditModeAction_title() {
        return NbBundle.getMessage(Bundle.class, "EditModeAction.title");
    }
    static String EditModeAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "EditModeAction.tooltip");
    }
    static String ResetConfigAction_title() {
        return NbBundle.getMessage(Bundle.class, "ResetConfigAction.title");
    }
    static String ResetConfigAction_tooltip() {
        return NbBundle.getMessage(Bundle.class, "ResetConfigAction.tooltip");
    }
    static String SwitchGridWidgetAction_connect() {
        return NbBundle.getMessage(Bundle.class, "SwitchGridWidgetAction.connect");
    }
    static String SwitchGridWidgetAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "SwitchGridWidgetAction.dialog.title");
    }
    /**
     * Private constructor; the class holds only static accessors and is never instantiated.
     */
    private Bundle() {}
}
