/*
 * Restarts the CPU board through the switch data model, but only when the action's "Component"
 * value is a CPU port panel or card panel. The restart is queued onto the Swing event thread,
 * config or busy failures are only logged, and the action is enabled only while the user rights
 * feature reports admin.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle.Messages;

/**
 * Restart cpu board action.
 */
@Messages(RestartCpuBoardAction.ID)
public class RestartCpuBoardAction extends AbstractConvenienceAction {
    private static final Logger LOG = Logger.getLogger(RestartCpuBoardAction.class.getName());
    static final String ID = "RestartCpuBoardAction.name";

    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    public RestartCpuBoardAction(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
       super(Bundle.RestartCpuBoardAction_name());
        // Events from this action carry the bundle key as their command string.
        putValue("ActionCommandKey", ID);
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
            // Whoever attaches the action must set "Component"; if it is absent or another type,
            // nothing happens.
            Object obj = getValue("Component");
            // CpuPortPanel und CardPanel
            if (obj instanceof CpuPortPanel || obj instanceof CardPanel) {
                try {
                    model.restartCpuBoard();
                } catch (ConfigException | BusyException ex) {
                    // No message and no user feedback; the exception alone is logged.
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // Checked on every query, so the enabled state follows the current rights.
        return userRightsFeature.isAdmin();
    }

}
