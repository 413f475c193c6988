/*
 * Action that, after a yes/no confirmation, factory-resets the I/O module holding the port of the
 * IOPortPanel stored under "Component". The module number is derived from the port's object id.
 * With matrix grid enabled, the reset goes to the external model of each active matrix whose
 * module range contains that number; otherwise it goes to the local model. The work runs directly
 * inside actionPerformed, and configuration or busy errors are only logged. The action is offered
 * to admins only, and not when the configuration is an SNMP version.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class FactoryResetIOBoardAction extends AbstractAction {
    private static final System.Logger LOG = System.getLogger(FactoryResetIOBoardAction.class.getName());

    private static final String ID = "FactoryResetIOBoardAction.name";

    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    public FactoryResetIOBoardAction(TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
        super(Bundle.FactoryResetIOBoardAction_name());
        putValue(AbstractAction.ACTION_COMMAND_KEY, ID);
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = getValue("Component");
        // Because && short-circuits, the confirmation dialog only appears when the component is an
        // IOPortPanel.
        if (obj instanceof IOPortPanel && showRestartConfirmDialog() == JOptionPane.YES_OPTION) {
            PortData portData = ((IOPortPanel)obj).getPortData();
            // The module number is the object id divided by 8 (integer division), plus 1. For
            // example, ids 0 to 7 give module 1, and id 17 gives 17/8+1 = 3.
            int module = (portData.getOId()/8)+1;
            try {
                final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                // Grid mode needs both the grid flag and at least one active matrix. With an empty
                // list, the local model is used even if the flag is set.
                boolean isGridEnabled = systemConfigData.isMatrixGridEnabled() && !model.getConfigDataManager().getActiveMatrices().isEmpty();
                if (isGridEnabled) {
                    for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                        // The loop does not stop at the first hit, so every matrix whose range
                        // includes the module gets the reset, each with the same module number.
                        if (module >= matrixData.getFirstModule() && module <= matrixData.getLastModule()) {
                            // The host string comes from the API network address that Utilities
                            // derives from the system config and this matrix.
                            var host = IpUtil.getAddressString(Utilities.getApiNetworkAddress(systemConfigData, matrixData));
                            TeraSwitchDataModel extModel = Utilities.getExternalModel(model, host, false);
                            extModel.factoryReset(module);
                        }
                    }
                } else {
                    model.factoryReset(module);
                }
            } catch (ConfigException | BusyException ex) {
                // An exception leaves the whole try block, so matrices later in the loop are
                // skipped after a failure.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return !model.getConfigMetaData().isSnmpVersion() && userRightsFeature.isAdmin();
    }

    private int showRestartConfirmDialog() {
        return OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.FactoryResetIOBoardAction_message(), Bundle.FactoryResetIOBoardAction_name(), JOptionPane.YES_NO_OPTION);
    }
}
