/*
 * Localized select-all and deselect-all labels, each read by NbBundle from this class's resource
 * bundle under the key in its method name.
 */
package de.welberen.draco.firmware.action;

import org.openide.util.NbBundle;

class Bundle {

    static String DeselectAllAction_deselectAll() {
        return NbBundle.getMessage(Bundle.class, "DeselectAllAction.deselectAll");
    }

    static String SelectAllAction_selectAll() {
        return NbBundle.getMessage(Bundle.class, "SelectAllAction.selectAll");
    }

    private Bundle() {
    }
}
