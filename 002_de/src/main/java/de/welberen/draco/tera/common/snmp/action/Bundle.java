/*
 * Looks up this package's localized action name through NbBundle.
 */
package de.welberen.draco.tera.common.snmp.action;

class Bundle {

    static String RestartExtenderAction_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "RestartExtenderAction.name");
    }

    private Bundle() {
    }
}
