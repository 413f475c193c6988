/*
 * Package-private accessors that fetch localized strings for the switching actions from this
 * package's NetBeans resource bundle by key. The methods that take arguments pass them to
 * NbBundle.getMessage, which fills the message placeholders in order.
 */
package de.welberen.draco.multiviewer.tool.panels.status.action;

import org.openide.util.NbBundle;

class Bundle {

    static String DisconnectAction_name() {
        return NbBundle.getMessage(Bundle.class, "DisconnectAction.name");
    }

    /**
     * The input name fills the first placeholder and the output name the second; the same order
     * applies to FullScreenAction_switch.
     */
    static String FullScreenAction_failed(Object IN_name, Object OUT_name) {
        return NbBundle.getMessage(Bundle.class, "FullScreenAction.failed", IN_name, OUT_name);
    }

    static String FullScreenAction_name() {
        return NbBundle.getMessage(Bundle.class, "FullScreenAction.name");
    }

    static String FullScreenAction_switch(Object IN_name, Object OUT_name) {
        return NbBundle.getMessage(Bundle.class, "FullScreenAction.switch", IN_name, OUT_name);
    }

    static String SwitchSourceAction_failed(Object IN_name) {
        return NbBundle.getMessage(Bundle.class, "SwitchSourceAction.failed", IN_name);
    }

    static String SwitchSourceAction_name() {
        return NbBundle.getMessage(Bundle.class, "SwitchSourceAction.name");
    }

    static String SwitchSourceAction_switch(Object IN_name) {
        return NbBundle.getMessage(Bundle.class, "SwitchSourceAction.switch", IN_name);
    }

    /**
     * Only static access is possible.
     */
    private Bundle() {
    }
}
