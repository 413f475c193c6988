/*
 * Resolves localized task pane titles for the status package by key through NetBeans NbBundle,
 * relative to this class.
 */
package de.welberen.draco.tera.configurationtool.panels.status;

class Bundle {

    static String TaskPane_Status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TaskPane.Status");
    }
    static String TaskPane_Status_Matrixview() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TaskPane.Status.Matrixview");
    }

    private void Bundle() {
    }
}
