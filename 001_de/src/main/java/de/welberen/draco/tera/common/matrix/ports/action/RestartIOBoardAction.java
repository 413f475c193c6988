/*
 * Restarts the I/O board that holds the port shown by the attached IOPortPanel, taking the panel
 * from the action's "Component" value. The port's object id becomes a 1-based module number. With
 * an active matrix grid, the restart goes through one external read-write model chosen by that
 * module. Otherwise it goes through the local model. Errors are logged, and only admin users see
 * the action enabled.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public final class RestartIOBoardAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(RestartIOBoardAction.class.getName());
    private static final String ID = "RestartIOBoard.name";

    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    public RestartIOBoardAction(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super(Bundle.RestartIOBoard_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            // Eight ports per board, 1-based: object id 23 gives 23 / 8 + 1 = 3.
            final int module = portData.getOId() / 8 + 1;

            try {
                // Grid mode needs the grid flag and at least one active matrix; otherwise the
                // local model restarts the board.
                final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() &&
                        model.getConfigDataManager().getActiveMatrices().size() > 0;

                if (isGridEnabled) {
                    // The external model is looked up from the module number alone, with the other
                    // two levels 0, and only that one model receives the restart.
                    final TeraSwitchDataModel externalModel = Utilities.getExternalRWModel(model, module, 0, 0, TeraConstants.CpuType.DEFAULT, false);
                    externalModel.restartIOBoard(module);
                } else {
                    model.restartIOBoard(module);
                }
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return (userRightsFeature.isAdmin());
    }

}
