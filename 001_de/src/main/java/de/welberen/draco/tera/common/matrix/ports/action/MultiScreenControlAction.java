/*
 * Opens the multi-screen control assignment panel for the control group a port belongs to. The
 * port comes from the IOPortPanel stored under the action's "Component" value; any other value is
 * ignored. The action is always enabled.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class MultiScreenControlAction extends AbstractAction {

    private static final String ID = "MultiScreenControlAction.name";

    public MultiScreenControlAction() {
        super(Bundle.MultiScreenControlAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            // Four ports share one control group, so object id 9 gives index 9 / 4 = 2.
            final int cgdIdx = portData.getOId() / 4;
            final ControlGroupData cgd = portData.getConfigDataManager().getControlGroupData(cgdIdx);
            ObjectToPanelProvider.showPanel("ASSIGNMENT_MULTISCREENCONTROL", cgd);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
