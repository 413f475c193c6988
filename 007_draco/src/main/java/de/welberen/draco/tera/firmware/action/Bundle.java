/*
 * Static accessors, each reading one localized message through NbBundle from the resource bundle
 * that belongs to this class's package. Each method name is its key with the dots turned into
 * underscores, so OpenMatrixViewAction.action.text is read by OpenMatrixViewAction_action_text.
 */
package de.welberen.draco.tera.firmware.action;

import org.openide.util.NbBundle;

class Bundle {
static String DeselectAllAction_deselectAll() {
return NbBundle.getMessage(Bundle.class, "DeselectAllAction.deselectAll");
}
static String OpenExtUnitsViewAction_action_text() {
return NbBundle.getMessage(Bundle.class, "OpenExtUnitsViewAction.action.text");
}
static String OpenMatrixViewAction_action_text() {
return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.action.text");
}
static String SelectAllAction_selectAll() {
return NbBundle.getMessage(Bundle.class, "SelectAllAction.selectAll");
}
private void Bundle() {}

    /**
     * These four selection captions follow the same naming rule; if a key is absent from the
     * bundle, NbBundle throws MissingResourceException when the method is called.
     */
    static String SelectExtConAction_select() {
        return NbBundle.getMessage(Bundle.class, "SelectExtConAction.select");
    }

    static String SelectExtCpuAction_select() {
        return NbBundle.getMessage(Bundle.class, "SelectExtCpuAction.select");
    }

    static String SelectHidConAction_select() {
        return NbBundle.getMessage(Bundle.class, "SelectHidConAction.select");
    }

    static String SelectHidCpuAction_select() {
        return NbBundle.getMessage(Bundle.class, "SelectHidCpuAction.select");
    }
}
