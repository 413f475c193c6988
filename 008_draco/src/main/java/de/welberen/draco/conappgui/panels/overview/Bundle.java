/*
 * Supplies localized texts for the overview panel and its session components, each method looking
 * up one fixed key with NbBundle.getMessage on every call. Methods that take an argument pass it
 * to the lookup, which formats it into the message pattern, so a session name or an application
 * key appears inside the text. The overlapping, fullscreen, HID input and mouse mode entries each
 * come as a plain label plus a formatted value.
 */
package de.welberen.draco.conappgui.panels.overview;

class Bundle {

    static String JPanelOverview_btn_start() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.btn.start");
    }

    static String JPanelOverview_btn_stop() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.btn.stop");
    }

    static String JPanelOverview_session_assignment_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.session.assignment.title");
    }

    /**
     * Takes no arguments, so the text is returned as stored under its key.
     */
    static String JPanelOverview_session_connect_info() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.session.connect.info");
    }

    /**
     * The session name fills the pattern's argument; this variant uses its own key for the
     * free-ports failure.
     */
    static String JPanelOverview_session_execute_failed_freeports_message(Object session_name_s_) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.session.execute.failed.freeports.message", session_name_s_);
    }

    /**
     * Text for the general execution failure; the session name is formatted into the pattern in
     * the same way.
     */
    static String JPanelOverview_session_execute_failed_message(Object session_name_s_) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.session.execute.failed.message", session_name_s_);
    }

    static String JPanelOverview_session_execute_failed_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.session.execute.failed.title");
    }

    static String JPanelOverview_session_starting() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.session.starting");
    }

    static String JPanelOverview_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOverview.title");
    }

    static String SessionComponent_application() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.application");
    }

    static String SessionComponent_dynamic() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.dynamic");
    }

    static String SessionComponent_general() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.general");
    }

    static String SessionComponent_open_session_config() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.open.session.config");
    }

    static String SessionComponent_overlapping_key() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.overlapping.key");
    }

    /**
     * The application key is the only formatting argument; this value pairs with the label from
     * SessionComponent_overlapping_key.
     */
    static String SessionComponent_overlapping_value(Object application_key) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.overlapping.value", application_key);
    }

    static String SessionComponent_toggle_fullscreen_key() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.toggle.fullscreen.key");
    }

    /**
     * Value half of the fullscreen pair, with the application key formatted into it.
     */
    static String SessionComponent_toggle_fullscreen_value(Object application_key) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.toggle.fullscreen.value", application_key);
    }

    static String SessionComponent_toggle_hid_input_key() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.toggle.hid.input.key");
    }

    /**
     * Same pattern, for toggling HID input.
     */
    static String SessionComponent_toggle_hid_input_value(Object application_key) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.toggle.hid.input.value", application_key);
    }

    static String SessionComponent_toggle_mouse_mode_key() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.toggle.mouse.mode.key");
    }

    /**
     * Same pattern, for toggling mouse mode.
     */
    static String SessionComponent_toggle_mouse_mode_value(Object application_key) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SessionComponent.toggle.mouse.mode.value", application_key);
    }

    /**
     * Private, so the class is used only through its static lookups.
     */
    private Bundle() {
    }
}
