package de.welberen.draco.multiviewer.tool.panels.configuration.network;

import org.openide.util.NbBundle;

/**
 * Static lookups for this package's localized strings. Each method reads one key from the
 * package's Bundle properties through NbBundle; a key missing from that file throws
 * MissingResourceException when the method is called.
 */
@SuppressWarnings("ClassWithoutLogger")
class Bundle {

    /**
     * @return the message
     */
    static String GeneralPanel_Group1(Object number) {
        // The argument fills the first placeholder of the message. GeneralPanel passes a 1-based
        // interface number, so interface index 0 shows as 1.
        return NbBundle.getMessage(Bundle.class, "GeneralPanel.Group1", number);
    }

    /**
     * @return the localized message
     */
    static String GeneralPanel_Group2() {
        // Key names match the method names with underscores turned into dots. Renaming a key in
        // the properties file means changing the string here as well.
        return NbBundle.getMessage(Bundle.class, "GeneralPanel.Group2");
    }

    /**
     * @return the localized message
     */
    static String GeneralPanel_Group6() {
        return NbBundle.getMessage(Bundle.class, "GeneralPanel.Group6");
    }

    /**
     * @return the localized message
     */
    static String GeneralPanel_Group8() {
        return NbBundle.getMessage(Bundle.class, "GeneralPanel.Group8");
    }

    /**
     * @return the localized message
     */
    static String JPanelNetwork_Tab_Common() {
        return NbBundle.getMessage(Bundle.class, "JPanelNetwork.Tab.Common");
    }

    /**
     * @return the localized message
     */
    static String JPanelNetwork_Tab_Ldap() {
        return NbBundle.getMessage(Bundle.class, "JPanelNetwork.Tab.Ldap");
    }

    /**
     * @return the localized message
     */
    static String JPanelNetwork_Tab_Snmp() {
        return NbBundle.getMessage(Bundle.class, "JPanelNetwork.Tab.Snmp");
    }

    /**
     * @return the localized message
     */
    static String JPanelNetwork_Tab_Syslog() {
        return NbBundle.getMessage(Bundle.class, "JPanelNetwork.Tab.Syslog");
    }

    /**
     * @return the localized message
     */
    static String JPanelNetwork_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelNetwork.Title");
    }

    /**
     * @return the localized message
     */
    static String LdapPanel_Group7() {
        return NbBundle.getMessage(Bundle.class, "LdapPanel.Group7");
    }

    /**
     * @return the localized message
     */
    static String LdapPanel_Ldap() {
        return NbBundle.getMessage(Bundle.class, "LdapPanel.Ldap");
    }

    /**
     * @return the localized message
     */
    static String LdapPanel_Ldap_Message() {
        return NbBundle.getMessage(Bundle.class, "LdapPanel.Ldap.Message");
    }

    /**
     * @return the localized message
     */
    static String LdapPanel_Ldap_Title() {
        return NbBundle.getMessage(Bundle.class, "LdapPanel.Ldap.Title");
    }

    /**
     * @return the localized message
     */
    static String LdapPanel_Ldap_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "LdapPanel.Ldap.Tooltip");
    }

    /**
     * @return the localized message
     */
    static String LdapPanel_notconfigured() {
        return NbBundle.getMessage(Bundle.class, "LdapPanel.notconfigured");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_Group4() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.Group4");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_Group5() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.Group5");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_Snmpv3() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.Snmpv3");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_Snmpv3_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.Snmpv3.Tooltip");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_Tab_SnmpServer1() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.Tab.SnmpServer1");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_Tab_SnmpServer2() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.Tab.SnmpServer2");
    }

    /**
     * @return the localized message
     */
    static String SnmpPanel_notconfigured() {
        return NbBundle.getMessage(Bundle.class, "SnmpPanel.notconfigured");
    }

    /**
     * @return the localized message
     */
    static String SyslogPanel_Debug_message() {
        return NbBundle.getMessage(Bundle.class, "SyslogPanel.Debug.message");
    }

    /**
     * @return the localized message
     */
    static String SyslogPanel_Debug_title() {
        return NbBundle.getMessage(Bundle.class, "SyslogPanel.Debug.title");
    }

    /**
     * @return the localized message
     */
    static String SyslogPanel_Group3(Object number) {
        // Takes one argument for the message placeholder, like GeneralPanel_Group1.
        return NbBundle.getMessage(Bundle.class, "SyslogPanel.Group3", number);
    }

    /**
     * Private so the class is never instantiated and only serves its static lookups.
     */
    private Bundle() {
    }
}
