package de.welberen.draco.tera.common.matrix.ports.action;

import org.openide.util.NbBundle;

/**
 * Each accessor looks up its key in this package's resource bundle; NbBundle throws
 * MissingResourceException when a key is absent.
 */
class Bundle {

    /**
     * @return the value of FactoryResetIOBoardAction.name
     */
    static String FactoryResetIOBoardAction_name() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetIOBoardAction.name");
    }

    /**
     * @return the value of MultiScreenControlAction.name
     */
    static String MultiScreenControlAction_name() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAction.name");
    }

    /**
     * @return the value of RestartExtenderAction.name
     */
    static String RestartExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.name");
    }

    /**
     * @return the value of RestartIOBoard.name
     */
    static String RestartIOBoard_name() {
        return NbBundle.getMessage(Bundle.class, "RestartIOBoard.name");
    }

    private Bundle() {
    }
}
