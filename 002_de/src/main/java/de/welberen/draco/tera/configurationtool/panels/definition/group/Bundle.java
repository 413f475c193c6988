/*
 * Static accessors that fetch the localized title and tab labels for the groups panel from this
 * package's resource bundle through NbBundle.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group;

class Bundle {

    static String JPanelGroups_Cpu() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelGroups.Cpu");
    }

    static String JPanelGroups_Title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelGroups.Title");
    }

    static String JPanelGroups_User() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelGroups.User");
    }

    private Bundle() {
    }

}
