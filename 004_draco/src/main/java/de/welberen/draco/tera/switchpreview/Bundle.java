/*
 * Provides typed accessors for the localized texts of the switch preview package. Each accessor
 * looks up one fixed key through NbBundle, with Bundle.class as the owner, so the text comes from
 * this package's resource bundle. Two accessors take a console name and a CPU name, which are
 * passed on as message arguments.
 */
package de.welberen.draco.tera.switchpreview;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Each call resolves the text again rather than caching it. NbBundle throws
     * MissingResourceException when a key is absent, so a renamed key surfaces as an exception at
     * the call site, not as a null text.
     */
    static String JPanelSwitchPreview_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchPreview.Title");
    }

    static String JPanelSwitchPreview_defaultlayout() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchPreview.defaultlayout");
    }

    static String JPanelSwitchPreview_noLayout1() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchPreview.noLayout1");
    }

    static String JPanelSwitchPreview_noLayout2() {
        return NbBundle.getMessage(Bundle.class, "JPanelSwitchPreview.noLayout2");
    }

    static String LayoutableScreenPanel_conextender_notavailable() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.conextender.notavailable");
    }

    static String LayoutableScreenPanel_cpuextender_notavailable() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.cpuextender.notavailable");
    }

    static String LayoutableScreenPanel_cpumonitor() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.cpumonitor");
    }

    static String LayoutableScreenPanel_enlarge() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.enlarge");
    }

    static String LayoutableScreenPanel_scanner() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.scanner");
    }

    /**
     * The arguments are formatted into the stored pattern with MessageFormat: the console name
     * fills placeholder {0} and the CPU name fills {1}, if the pattern contains them. For example,
     * console "C1" and CPU "P2" appear by those names in the status text.
     */
    static String LayoutableScreenPanel_status_control_failed(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.status.control.failed", console_name, cpu_name);
    }

    /**
     * Takes the same two arguments in the same order as the failure text, so callers can swap one
     * message for the other without reordering.
     */
    static String LayoutableScreenPanel_status_control_successful(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.status.control.successful", console_name, cpu_name);
    }

    static String LayoutableScreenPanel_switchting_invalid_acl() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.switchting.invalid.acl");
    }

    static String LayoutableScreenPanel_window_default_click() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.window.default.click");
    }

    static String LayoutableScreenPanel_window_operatormode_click() {
        return NbBundle.getMessage(Bundle.class, "LayoutableScreenPanel.window.operatormode.click");
    }

    static String OperatorConsolePanel_operatorConsole() {
        return NbBundle.getMessage(Bundle.class, "OperatorConsolePanel.operatorConsole");
    }

    static String PreviewWindowPopupListener_Title() {
        return NbBundle.getMessage(Bundle.class, "PreviewWindowPopupListener.Title");
    }

    static String ScannerData_name() {
        return NbBundle.getMessage(Bundle.class, "ScannerData.name");
    }

    static String ScannerScreenData_name() {
        return NbBundle.getMessage(Bundle.class, "ScannerScreenData.name");
    }

    static String ScreenView_fullscreen() {
        return NbBundle.getMessage(Bundle.class, "ScreenView.fullscreen");
    }

    static String ScreenView_fullscreen_exit() {
        return NbBundle.getMessage(Bundle.class, "ScreenView.fullscreen.exit");
    }

    static String VideoServer_server_down() {
        return NbBundle.getMessage(Bundle.class, "VideoServer.server.down");
    }

    static String VideoServer_server_notsupported() {
        return NbBundle.getMessage(Bundle.class, "VideoServer.server.notsupported");
    }

    static String VideoServer_server_start() {
        return NbBundle.getMessage(Bundle.class, "VideoServer.server.start");
    }

    /**
     * The private constructor keeps the class from being created outside itself; it exists only to
     * hold the static accessors.
     */
    private Bundle() {
    }
}
