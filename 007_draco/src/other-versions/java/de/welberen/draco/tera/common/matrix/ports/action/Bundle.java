/*
 * Supplies localized names and messages for the port panel actions of this package by passing
 * fixed keys to NbBundle.getMessage, which reads this package's Bundle properties. The
 * one-argument method fills the message's single placeholder.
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
    static String ResetExtenderAction_name() {
        return NbBundle.getMessage(Bundle.class, "ResetExtenderAction.name");
    }
    static String ResetExtenderAction_reset_successful(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ResetExtenderAction.reset.successful", arg0);
    }
    static String RestartIOBoard_name() {
        return NbBundle.getMessage(Bundle.class, "RestartIOBoard.name");
    }
    private void Bundle() {
    }
}
