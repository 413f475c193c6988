/*
 * Supplies localized action labels: each static method looks up one key in this package's Bundle
 * properties through NbBundle.getMessage, and the private constructor keeps the class from being
 * instantiated.
 */
package de.welberen.draco.tera.firmware.action;

import org.openide.util.NbBundle;

class Bundle {

    static String DeselectAllAction_deselectAll() {
        return NbBundle.getMessage(Bundle.class,
                "DeselectAllAction.deselectAll");
    }

    static String OpenExtUnitsViewAction_action_text() {
        return NbBundle.getMessage(Bundle.class,
                "OpenExtUnitsViewAction.action.text");
    }

    static String OpenMatrixViewAction_action_text() {
        return NbBundle.getMessage(Bundle.class,
                "OpenMatrixViewAction.action.text");
    }

    static String SelectAllAction_selectAll() {
        return NbBundle.getMessage(Bundle.class,
                "SelectAllAction.selectAll");
    }

    private Bundle() {
    }
}
