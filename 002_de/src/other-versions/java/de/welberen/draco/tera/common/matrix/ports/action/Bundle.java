package de.welberen.draco.tera.common.matrix.ports.action;

import org.openide.util.NbBundle;

/**
 * Static accessors for this package's localized strings, read by key through NbBundle. If a key is
 * missing from the package bundle, NbBundle throws MissingResourceException. The action ID
 * constants reuse the name keys as their action commands.
 */
class Bundle {

    /**
     * @return the value for FactoryResetIOBoardAction.message
     * @see #FactoryResetIOBoardAction_message()
     */
    static String FactoryResetIOBoardAction_message() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetIOBoardAction.message");
    }
    /**
     * @return the value for FactoryResetIOBoardAction.name
     * @see #FactoryResetIOBoardAction_name()
     */
    static String FactoryResetIOBoardAction_name() {
        return NbBundle.getMessage(Bundle.class, "FactoryResetIOBoardAction.name");
    }
    /**
     * @return the value for LocateExtenderAction.name
     * @see #LocateExtenderAction_name()
     */
    static String LocateExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderAction.name");
    }
    /**
     * @return the value for LocateExtenderAction.name2
     * @see #LocateExtenderAction_name2()
     */
    static String LocateExtenderAction_name2() {
        return NbBundle.getMessage(Bundle.class, "LocateExtenderAction.name2");
    }
    /**
     * @return the value for MultiScreenControlAction.name
     * @see #MultiScreenControlAction_name()
     */
    static String MultiScreenControlAction_name() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAction.name");
    }
    /**
     * @return the value for RestartExtenderAction.message
     * @see #RestartExtenderAction_message()
     */
    static String RestartExtenderAction_message() {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.message");
    }
    /**
     * @return the value for RestartExtenderAction.name
     * @see #RestartExtenderAction_name()
     */
    static String RestartExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "RestartExtenderAction.name");
    }
    /**
     * @return the value for RestartIOBoard.message
     * @see #RestartIOBoard_message()
     */
    static String RestartIOBoard_message() {
        return NbBundle.getMessage(Bundle.class, "RestartIOBoard.message");
    }
    /**
     * @return the value for RestartIOBoard.name
     * @see #RestartIOBoard_name()
     */
    static String RestartIOBoard_name() {
        return NbBundle.getMessage(Bundle.class, "RestartIOBoard.name");
    }
    /**
     * Holds only static accessors, so it is never instantiated.
     */
    private Bundle() {
    }
}
