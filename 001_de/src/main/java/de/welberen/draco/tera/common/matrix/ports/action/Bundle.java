/*
 * Looks up localized display names and messages for the port actions through NbBundle, each static
 * method reading one key from the properties bundle that sits beside this class. The private
 * constructor leaves the static methods as the only way to use it.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import org.openide.util.NbBundle;

class Bundle {

    static String FactoryResetIOBoardAction_name() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetIOBoardAction.name");
    }

    static String MultiScreenControlAction_name() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAction.name");
    }

    static String RestartExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.name");
    }

    /**
     * The extender name is passed as the first message argument, so NbBundle's formatting puts it
     * where the pattern under this key has {0}.
     */
    static String RestartExtenderAction_reset_successful(Object extender_name) {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.reset.successful", extender_name);
    }

    static String RestartIOBoard_name() {
        return NbBundle.getMessage(Bundle.class, "RestartIOBoard.name");
    }

    private Bundle() {
    }

    static String LocateExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderAction.name");
    }

    static String LocateExtenderAction_name2() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderAction.name2");
    }
}
