/*
 * Action that, after a yes/no confirmation, restarts the I/O module holding the port of the
 * IOPortPanel stored under "Component". The module number comes from the port's object id. In
 * matrix grid mode the restart goes to the read-write external model that Utilities returns for
 * that module; otherwise it goes to the local model. It runs directly inside actionPerformed, logs
 * configuration or busy errors, and is enabled for any admin without further checks.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public final class RestartIOBoardAction extends AbstractAction {
    private static final System.Logger LOG = System.getLogger(RestartIOBoardAction.class.getName());

    private static final String ID = "RestartIOBoard.name";

    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;

    public RestartIOBoardAction(TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
        super(Bundle.RestartIOBoard_name());
        putValue(AbstractAction.ACTION_COMMAND_KEY, ID);
        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = getValue("Component");
        if (obj instanceof IOPortPanel && showRestartConfirmDialog() == JOptionPane.YES_OPTION) {
            PortData portData = ((IOPortPanel)obj).getPortData();
            // Same numbering as the factory reset: the object id divided by 8 (integer division),
            // plus 1, so id 9 gives module 2.
            int module = (portData.getOId()/ 8)+1;
            try {
                // Grid mode requires both the grid flag and a non-empty list of active matrices.
                boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() && !model.getConfigDataManager().getActiveMatrices().isEmpty();
                if (isGridEnabled) {
                    // Unlike the factory reset, only one external model is addressed, chosen by
                    // Utilities from the module number.
                    TeraSwitchDataModel extModel = Utilities.getExternalRWModel(model, module, 0, 0, TeraConstants.CpuType.DEFAULT, false);
                    extModel.restartIOBoard(module);
                } else {
                    model.restartIOBoard(module);
                }
            } catch (ConfigException | BusyException ex) {
                // Errors are logged with an empty message, and nothing is reported to the user
                // here.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Availability depends only on admin rights, not on the selected component or the model.
        return userRightsFeature.isAdmin();
    }

    private int showRestartConfirmDialog() {
        return OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.RestartIOBoard_message(), Bundle.RestartIOBoard_name(), JOptionPane.YES_NO_OPTION);
    }
}
