/*
 * Supplies the localized texts of the configuration panels: each method returns
 * NbBundle.getMessage for one fixed key in this package's resource bundle, and its name is that
 * key with dots turned into underscores. The class and its methods are package-private, so only
 * classes of this package read these texts. A key missing from the bundle makes NbBundle throw
 * MissingResourceException at call time rather than at compile time.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Status-bar and dialog texts used by AbstractConfigPanel: the apply result messages, the
     * apply/cancel validator's message and title, and the reload notice.
     */
    static String AbstractConfigPanel_apply_failed() {
        return NbBundle.getMessage(Bundle.class, "AbstractConfigPanel.apply.failed");
    }
    static String AbstractConfigPanel_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "AbstractConfigPanel.apply.successful");
    }
    static String AbstractConfigPanel_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "AbstractConfigPanel.applycancelvalidator.message");
    }
    static String AbstractConfigPanel_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "AbstractConfigPanel.applycancelvalidator.message.title");
    }
    static String AbstractConfigPanel_status_reloaded() {
        return NbBundle.getMessage(Bundle.class, "AbstractConfigPanel.status.reloaded");
    }
    /**
     * Date and time panel texts: group captions, the title, and the label and tooltip of the
     * real-time-clock system-time update.
     */
    static String JPanelDateAndTime_Group1() {
        return NbBundle.getMessage(Bundle.class, "JPanelDateAndTime.Group1");
    }
    static String JPanelDateAndTime_Group2() {
        return NbBundle.getMessage(Bundle.class, "JPanelDateAndTime.Group2");
    }
    static String JPanelDateAndTime_RealTimeClock_UpdateSystemTime() {
        return NbBundle.getMessage(Bundle.class, "JPanelDateAndTime.RealTimeClock.UpdateSystemTime");
    }
    static String JPanelDateAndTime_RealTimeClock_UpdateSystemTime_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "JPanelDateAndTime.RealTimeClock.UpdateSystemTime.Tooltip");
    }
    static String JPanelDateAndTime_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelDateAndTime.Title");
    }
    /**
     * Display options panel texts: four group captions and the title.
     */
    static String JPanelDisplayOptions_Group1() {
        return NbBundle.getMessage(Bundle.class, "JPanelDisplayOptions.Group1");
    }
    static String JPanelDisplayOptions_Group2() {
        return NbBundle.getMessage(Bundle.class, "JPanelDisplayOptions.Group2");
    }
    static String JPanelDisplayOptions_Group3() {
        return NbBundle.getMessage(Bundle.class, "JPanelDisplayOptions.Group3");
    }
    static String JPanelDisplayOptions_Group4() {
        return NbBundle.getMessage(Bundle.class, "JPanelDisplayOptions.Group4");
    }
    static String JPanelDisplayOptions_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelDisplayOptions.Title");
    }
    /**
     * Six device error texts of the system data panel, one key per numbered message.
     */
    static String JPanelSystemData_Device_Error1() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Device.Error1");
    }
    static String JPanelSystemData_Device_Error2() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Device.Error2");
    }
    static String JPanelSystemData_Device_Error3() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Device.Error3");
    }
    static String JPanelSystemData_Device_Error4() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Device.Error4");
    }
    static String JPanelSystemData_Device_Error5() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Device.Error5");
    }
    static String JPanelSystemData_Device_Error6() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Device.Error6");
    }
    /**
     * The one method with an argument: custom_key_code fills the message's first placeholder,
     * since NbBundle formats the text with the given argument.
     */
    static String JPanelSystemData_FastKey_Custom(Object custom_key_code) {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.FastKey.Custom", custom_key_code);
    }
    static String JPanelSystemData_Group1() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Group1");
    }
    static String JPanelSystemData_Group2() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Group2");
    }
    static String JPanelSystemData_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelSystemData.Title");
    }
    /**
     * Captions for the system entry and its data, date-and-time, network and options sub-entries.
     */
    static String SystemProvider_System() {
        return NbBundle.getMessage(Bundle.class, "SystemProvider.System");
    }
    static String SystemProvider_System_Data() {
        return NbBundle.getMessage(Bundle.class, "SystemProvider.System.Data");
    }
    static String SystemProvider_System_DateAndTime() {
        return NbBundle.getMessage(Bundle.class, "SystemProvider.System.DateAndTime");
    }
    static String SystemProvider_System_Network() {
        return NbBundle.getMessage(Bundle.class, "SystemProvider.System.Network");
    }
    static String SystemProvider_System_Options() {
        return NbBundle.getMessage(Bundle.class, "SystemProvider.System.Options");
    }
    /**
     * Private constructor keeps this holder of static methods from being instantiated.
     */
    private Bundle() {
    }
}
