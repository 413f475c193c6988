/*
 * Factory-resets the I/O module that holds the port of the IOPortPanel stored under the action
 * value "Component". The port's OId is turned into a module number. When the matrix grid is
 * enabled and there are active matrices, the reset goes to every active matrix whose module range
 * covers that number, through an external model built from that matrix's API address. Otherwise
 * the reset goes through the local model. The action is enabled only for admin users on a model
 * that is not the SNMP version.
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
import javax.swing.Action;

public class FactoryResetIOBoardAction extends AbstractAction {
    private static final Logger LOG = Logger.getLogger(FactoryResetIOBoardAction.class.getName());
    private static final String ID = "FactoryResetIOBoardAction.name";

    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    public FactoryResetIOBoardAction(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super(Bundle.FactoryResetIOBoardAction_name());
        putValue(Action.ACTION_COMMAND_KEY, ID);

        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The caller must store the panel under "Component" before firing the action; any other
        // value, including null, makes the action do nothing.
        final Object o = getValue("Component");
        if (o instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) o).getPortData();
            // Integer division groups eight ports per module, and modules are numbered from 1. For
            // example, OId 0 to 7 gives module 1, OId 8 gives 2 and OId 17 gives 3.
            final int moduleId = portData.getOId()/8+1;

            try {
                // Both the system flag and a non-empty list of active matrices are required; if
                // the flag is set but the list is empty, the local reset is used.
                final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() && 
                        model.getConfigDataManager().getActiveMatrices().size() > 0;

                if (isGridEnabled) {
                    for (MatrixData data: model.getConfigDataManager().getActiveMatrices()) {
                        // Both ends of the range are inclusive, and every matrix whose range
                        // matches is reset. A module outside all ranges is not reset at all.
                        if (moduleId >= data.getFirstModule() && moduleId <= data.getLastModule()) {
                            final String host = IpUtil.getAddressString(Utilities.getApiNetworkAddress(data));
                            final TeraSwitchDataModel external = Utilities.getExternalModel(model, host, false);
                            external.factoryReset(moduleId);
                        }
                    }
                } else {
                    model.factoryReset(moduleId);
                }
            } catch (ConfigException | BusyException ex) {
                    // A ConfigException or BusyException from any step ends the loop early. The
                    // exception is only logged at SEVERE, and the user is not told.
                    LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Both conditions must hold: the model must not be the SNMP version, and the current user
        // must have admin rights.
        return !model.getConfigMetaData().isSnmpVersion() && userRightsFeature.isAdmin();
    }
}
