/*
 * Supplies the localized labels of the user-assignment panel by looking up fixed keys in the
 * resource bundle bound to this class through NbBundle.
 */
package de.welberen.draco.tera.control.web.userassignment;

import org.openide.util.NbBundle;

class Bundle {

    static String UserAssignmentPanel_assigned() {
        return NbBundle.getMessage(Bundle.class, "UserAssignmentPanel.assigned");
    }
    static String UserAssignmentPanel_available() {
        return NbBundle.getMessage(Bundle.class, "UserAssignmentPanel.available");
    }

    private Bundle() {
    }
}
