/*
 * Restarts the extender attached to the port of the IOPortPanel stored under the action value
 * "Component". The restart is posted to the TeraRequestProcessor found through the lookup, so it
 * runs off the calling thread. It is skipped when the port has no extender or the extender has
 * fix-port status. isEnabled applies the same extender test and also requires admin rights.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class RestartExtenderAction extends AbstractAction {
    private static final Logger LOG = Logger.getLogger(RestartExtenderAction.class.getName());
    private static final String ID = "RestartExtenderAction.name";

    private final LookupModifiable lm;
    private final UserRightsFeature userRightsFeature;

    /**
     * Creates a new instance of RestartExtenderAction
     */
    public RestartExtenderAction(final LookupModifiable lm, final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super(Bundle.RestartExtenderAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);

        this.lm = lm;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The panel is read when the action fires and is captured by the lambda; if the value is
        // not an IOPortPanel, nothing is posted.
        final Object o = getValue("Component");
        if (o instanceof IOPortPanel) {
            final TeraRequestProcessor processor = TeraRequestProcessor.getDefault(lm);
            processor.post(() -> {
                // The port and extender are read inside the background task, so the extender and
                // fix-port checks are made again when the task runs. An extender that has gone by
                // then is skipped.
                final PortData portData = ((IOPortPanel) o).getPortData();
                final ExtenderData extData = portData.getExtenderData();
                if (null != extData && !extData.isStatusFixPort()) {
                    ExtenderRestartProvider.restart(lm, extData, false);
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        // Without an IOPortPanel, an extender, or with a fix-port extender, the action is disabled
        // whatever the user's rights. Only when a restartable extender is present does the admin
        // right decide.
        final Object o = getValue("Component");
        if (o instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) o).getPortData();
            final ExtenderData extData = portData.getExtenderData();
            if (null != extData && !extData.isStatusFixPort()) {
                return userRightsFeature.isAdmin();
            }
        }
        return false;
    }
}
