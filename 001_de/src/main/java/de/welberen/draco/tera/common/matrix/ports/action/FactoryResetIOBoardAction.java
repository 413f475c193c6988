/*
 * Sends a factory reset to the I/O board that holds the port shown by the panel this action is
 * attached to. actionPerformed reads the panel from the action's "Component" value and turns the
 * port's object id into a 1-based module number. When a matrix grid is active, it forwards the
 * reset to the model of every active matrix whose module range covers that number. Otherwise it
 * resets through the local model. Configuration and busy errors are only logged, and the action is
 * enabled only for admin users.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public class FactoryResetIOBoardAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(FactoryResetIOBoardAction.class.getName());
    private static final String ID = "FactoryResetIOBoardAction.name";

    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    //<editor-fold defaultstate="collapsed" desc="Init">
    public FactoryResetIOBoardAction(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        // The display name is localized, while the fixed ID is stored as the action command, so
        // the command stays the same in every locale.
        super(Bundle.FactoryResetIOBoardAction_name());
        putValue(ACTION_COMMAND_KEY, ID);
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    } //</editor-fold>

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only an IOPortPanel stored under "Component" leads to a reset; any other value, or none,
        // makes the action do nothing.
        final Object obj = getValue("Component");

        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            // 8 ports per I/O board, modules are 1-based
            final int module = portData.getOId() / 8 + 1;

            // Example for the module number computed above: object id 17 gives 17 / 8 + 1 = 3, so
            // the reset targets module 3.
            try {
                // Grid mode needs both the grid flag and at least one active matrix; with the flag
                // set but no active matrices, the reset goes to the local model.
                final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() &&
                        model.getConfigDataManager().getActiveMatrices().size() > 0;

                if (isGridEnabled) {
                    for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                        // The range test is inclusive at both ends, and the loop does not stop at
                        // the first match, so each matching matrix receives its own reset.
                        if ((module >= matrixData.getFirstModule()) &&
                            (module <= matrixData.getLastModule())) {
                            final String host = IpUtil.getAddressString(matrixData.getHostAddress());
                            // The external model is resolved from the matrix's host address,
                            // turned into a string first.
                            final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, host, false);
                            externalModel.factoryReset(module);
                        }
                    }
                } else {
                    model.factoryReset(module);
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
