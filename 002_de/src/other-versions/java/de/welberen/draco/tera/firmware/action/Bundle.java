/*
 * Static accessors for the texts of two view-opening actions, each read through NbBundle from this
 * package's Bundle properties.
 */
package de.welberen.draco.tera.firmware.action;

import org.openide.util.NbBundle;

class Bundle {
    static String OpenExtUnitsViewAction_action_text() {
        return NbBundle.getMessage(Bundle.class, "OpenExtUnitsViewAction.action.text");
    }

    static String OpenMatrixViewAction_action_text() {
        return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.action.text");
    }

    private Bundle() {
    }
}
