/*
 * Offers a Swing action that asks the switch model to restart its CPU board, enabled only for
 * administrators. The restart runs only when the action's "Component" value holds a CPU port panel
 * or card panel. Config and busy failures are logged at SEVERE and not passed on.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diese Klasse dient dem Neustart einer CPU Karte.
 */
public class RestartCpuBoardAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(RestartCpuBoardAction.class.getName());

    /**
     * Serves as the action command key that identifies this action.
     */
    private static final String ID = "RestartCpuBoardAction.name";
    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    public RestartCpuBoardAction(TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
        super(Bundle.RestartCpuBoardAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reads the component stored under the "Component" key of this action; with no value or
        // any other type the action does nothing.
        final Object obj = getValue("Component");
        if (obj instanceof CpuPortPanel || obj instanceof CardPanel) {
            try {
                model.restartCpuBoard();
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Enablement is asked of the user rights feature on each call rather than stored, so it
        // follows the current user's admin status.
        return userRightsFeature.isAdmin();
    }
}
