/*
 * Offers administrators a Swing action that restarts the IO board holding the port shown in an
 * IOPortPanel. The action reads the panel from its value under "Component" and does nothing for
 * any other value. From the port id it computes a one-based module number and sends the restart to
 * the local switch model, or, in matrix grid mode, to the model of each active matrix whose module
 * range covers that module. Only the admin right decides whether the action is enabled.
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

public final class RestartIOBoardAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(RestartIOBoardAction.class.getName());
    private final static String ID = "RestartIOBoard.name";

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
            // This is necessary to call this action on all switches! Because Draco IO boards could be on switches from different matrices
            final PortData portData = ((IOPortPanel) obj).getPortData();
            // Eight ports per board are assumed here: port id 8 gives 8 / 8 + 1 = 2, so the second
            // module, while id 7 still gives module 1.
            final int PORTS_PER_IO = 8;
            final int module = portData.getOId() / PORTS_PER_IO + 1;
            try {
                final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled();
                if (isGridEnabled) {
                    // Matrix bounds are inclusive; each matrix whose range covers the module is
                    // reached through a model resolved from its host address, and with no match
                    // nothing is restarted.
                    for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                        if (module >= matrixData.getFirstModule() && module <= matrixData.getLastModule()) {
                            String host = IpUtil.getAddressString(matrixData.getHostAddress());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, host);
                            externalModel.restartIOBoard(module);
                        }
                    }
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
        return userRightsFeature.isAdmin();
    }
    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;
}
