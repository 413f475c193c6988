/*
 * Context-menu action that opens the definition panel of the console or CPU linked to the extender
 * held by the shared ObjectReference. isEnabled and actionPerformed make the same console-or-CPU
 * choice, so the action is enabled only when the panel it would open has data.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;

/**
 * Opens the definition panel of the console or CPU the extender belongs to.
 */
public class OpenDeviceAction extends AbstractAction {

    /**
     * Shared reference whose current object is read again on every call, so the action follows
     * selection changes without being rebuilt; the reference itself may be null.
     */
    private final ObjectReference<ExtenderData> objectReference;

    public OpenDeviceAction(final ObjectReference<ExtenderData> objectReference) {
        super(NbBundle.getMessage(OpenDeviceAction.class, "OpenDeviceAction.open"));
        this.objectReference = objectReference;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (objectReference == null || objectReference.getObject() == null) {
            return;
        }

        // Console extenders open the console panel with their console data; every other extender
        // is handled as a CPU extender.
        if (objectReference.getObject().isConType()) {
            // Console
            ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", objectReference.getObject().getConsoleData());
        } else {
            // CPU
            ObjectToPanelProvider.showPanel("DEFINITION_CPU", objectReference.getObject().getCpuData());
        }
    }

    @Override
    public boolean isEnabled() {
        if (objectReference == null || objectReference.getObject() == null) {
            return false;
        }

        // Checks the device for the same branch actionPerformed would take, so the entry is
        // disabled instead of opening a panel with no device.
        if (objectReference.getObject().isConType()) {
            return objectReference.getObject().getConsoleData() != null;
        } else {
            return objectReference.getObject().getCpuData() != null;
        }
    }

}
