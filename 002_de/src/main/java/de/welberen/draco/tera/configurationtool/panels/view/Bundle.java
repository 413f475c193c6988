/*
 * Static accessors that fetch the localized labels of the view task pane and its view entries from
 * this package's resource bundle through NbBundle, each reading one fixed key. The private
 * constructor keeps the class from being instantiated, and package-private access limits callers
 * to this package, here ViewProvider.
 */
package de.welberen.draco.tera.configurationtool.panels.view;

import org.openide.util.NbBundle;

class Bundle {

    static String TaskPane_View() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View");
    }

    static String TaskPane_View_Customview() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View.Customview");
    }

    static String TaskPane_View_Gridview() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View.Gridview");
    }

    static String TaskPane_View_Matrixview() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View.Matrixview");
    }

    static String TaskPane_View_Portview() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View.Portview");
    }

    static String TaskPane_View_Snmpview() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View.Snmpview");
    }

    static String TaskPane_View_SuperGridview() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.View.SuperGridview");
    }

    private Bundle() {
    }
}
