/*
 * Resolves the localized strings of the extended switch package. Each static method returns
 * NbBundle.getMessage for one fixed key from this package's Bundle properties resource, and
 * NbBundle throws MissingResourceException when a key is absent. Several names and keys match the
 * control package's Bundle, but because the lookup is bound to this class, the texts come from
 * this package's resource and can differ. Texts are returned as stored, with no format arguments
 * applied.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in the extendedswitch package use these texts.
 */
class Bundle {

    /**
     * Private so the class serves only as a holder of static accessors.
     */
    private Bundle() {
    }

    /**
     * Table headers: console id and name, then one column each for full access, private mode and
     * video only.
     */
    static String ExtendedSwitchTableModel_column_console_id() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.console.id");
    }

    static String ExtendedSwitchTableModel_column_console_name() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.console.name");
    }

    static String ExtendedSwitchTableModel_column_fullaccess() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.fullaccess");
    }

    static String ExtendedSwitchTableModel_column_privatemode() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.privatemode");
    }

    static String ExtendedSwitchTableModel_column_videoonly() {
        return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.videoonly");
    }

    /**
     * Auto-send option label, with its tooltip under a separate key.
     */
    static String JPanelExtendedSwitch_AutoSend() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.AutoSend");
    }

    static String JPanelExtendedSwitch_AutoSend_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.AutoSend.tooltip");
    }

    static String JPanelExtendedSwitch_HideDevice() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.HideDevice");
    }

    static String JPanelExtendedSwitch_HideDevice_inactive() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.HideDevice.inactive");
    }

    /**
     * These tooltip keys end in .tooltip with a dot, unlike the underscore-joined Switch.Con2Cpu
     * keys in the control package.
     */
    static String JPanelExtendedSwitch_HideDevice_inactive_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.HideDevice.inactive.tooltip");
    }

    static String JPanelExtendedSwitch_HideDevice_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.HideDevice.tooltip");
    }

    /**
     * Tooltips for the private and shared states, under the JPanelExtendedSwitch prefix.
     */
    static String JPanelExtendedSwitch_Private_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.Private.tooltip");
    }

    static String JPanelExtendedSwitch_Shared_tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.Shared.tooltip");
    }

    /**
     * Panel title; the control package's Bundle has no matching key.
     */
    static String JPanelExtendedSwitch_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.Title");
    }

    /**
     * Reload, reset and send button texts; the reset prompt's message and title are separate keys.
     */
    static String JPanelExtendedSwitch_buttonReload_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReload.text");
    }

    static String JPanelExtendedSwitch_buttonReset_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReset.message");
    }

    static String JPanelExtendedSwitch_buttonReset_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReset.text");
    }

    static String JPanelExtendedSwitch_buttonReset_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonReset.title");
    }

    static String JPanelExtendedSwitch_buttonSend_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.buttonSend.text");
    }

    /**
     * Result texts after a send; failure and success each have their own key.
     */
    static String JPanelExtendedSwitch_failed_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.failed.text");
    }

    static String JPanelExtendedSwitch_header_console() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.header.console");
    }

    static String JPanelExtendedSwitch_header_cpu() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.header.cpu");
    }

    /**
     * A message and title pair separate from the buttonReset message and title.
     */
    static String JPanelExtendedSwitch_reset_sub_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.reset.sub.message");
    }

    static String JPanelExtendedSwitch_reset_sub_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.reset.sub.title");
    }

    static String JPanelExtendedSwitch_successful_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelExtendedSwitch.successful.text");
    }
}
