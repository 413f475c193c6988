/*
 * Action that, after a yes/no confirmation, restarts the extender attached to the port of the
 * IOPortPanel stored under "Component". The restart call is posted to the request processor, and
 * the port and extender are read again inside that task. It is enabled for admins only, and only
 * when the port has an extender that is not flagged transparent fix port and whose own port data
 * reports connected.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public final class RestartExtenderAction extends AbstractAction {

    private static final String ID = "RestartExtenderAction.name";

    private final LookupModifiable lm;
    private final UserRightsFeature userRightsFeature;

    public RestartExtenderAction(LookupModifiable lm, TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
        super(Bundle.RestartExtenderAction_name());
        putValue(AbstractAction.ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final Object obj = getValue("Component");

        // The dialog is shown only for an IOPortPanel and before anything is posted, so answering
        // no posts nothing.
        if (obj instanceof IOPortPanel && showRestartConfirmDialog() == JOptionPane.YES_OPTION) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();

                // Checked again on the data read inside the task; a null extender or a transparent
                // fix port makes the task do nothing.
                if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                    ExtenderRestartProvider.restart(lm, extenderData, false);
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            final ExtenderData extenderData = portData.getExtenderData();

            // Unlike the check in actionPerformed, this also requires the extender's own port data
            // to be present and connected.
            if(null != extenderData && !extenderData.isStatusTransparentFixPort() && extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()) {
                return userRightsFeature.isAdmin();
            }
        }
        return false;
    }

    private int showRestartConfirmDialog() {
        return OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.RestartExtenderAction_message(), Bundle.RestartExtenderAction_name(), JOptionPane.YES_NO_OPTION);
    }
}
