/*
 * Admin-only action that restarts a CPU board after the user confirms with their password. The
 * handler shows the confirmation dialog in a request-processor task. It then returns to the Swing
 * event thread to call restartCpuBoard, either on the local switch model or, for a SLAVE board, on
 * an external model found by network address. isEnabled combines the admin flag with the unit's
 * secondary-CPU flag.
 */
package de.welberen.draco.tera.common.matrix.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class RestartCpuBoardAction extends AbstractConvenienceAction {

    private final static System.Logger LOG = System.getLogger(RestartCpuBoardAction.class.getName());

    private final static String ID = "RestartCpuBoardAction.name"; // NOI18N

    private final LookupModifiable lm;
    private final TeraConstants.CpuType cpuType;
    /**
     * This flag is read once in the constructor, so later changes to the user's rights do not
     * affect this action.
     */
    private final boolean isAdmin;

    public RestartCpuBoardAction(final LookupModifiable lm, final TeraConstants.CpuType cpuType, final UserRightsFeature userRightsFeature) {
        super(Bundle.RestartCpuBoardAction_name());

        putValue(Action.ACTION_COMMAND_KEY, ID);

        this.lm = lm;
        this.cpuType = cpuType;

        this.isAdmin = userRightsFeature.isAdmin();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The dialog runs inside the processor task, not directly in the event handler. Only a
        // confirmed dialog leads on to the restart.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            if (showRestartAuthenticationialog()) {
                SwingUtilities.invokeLater(() -> {
                    // The restart happens only when the value stored under "Component" is a
                    // CpuPortPanel or a CardPanel. Any other value, or none, skips it silently.
                    Object c = getValue("Component");
                    if (c instanceof CpuPortPanel || c instanceof CardPanel) {
                        final TeraSwitchDataModel sdm = lm.getLookup().lookup(TeraSwitchDataModel.class);
                        if (sdm != null) {
                            try {
                                if (cpuType == TeraConstants.CpuType.SLAVE) {
                                    SystemConfigData systemConfigData = sdm.getConfigData().getSystemConfigData();
                                    // For a SLAVE board, the restart goes to the external model
                                    // reached at this address. If no model is found, nothing is
                                    // restarted.
                                    String slaveAddress = Utilities.getApiNetworkAddress(
                                            systemConfigData,
                                            systemConfigData.getNetworkDataCurrent2());
                                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(sdm, slaveAddress, false);
                                    if (externalModel != null) {
                                        externalModel.restartCpuBoard();
                                    }
                                } else {
                                    sdm.restartCpuBoard();
                                }
                            } catch (ConfigException | BusyException ex) {
                                // Config and busy failures are only logged, and the user sees no
                                // message.
                                LOG.log(System.Logger.Level.ERROR, "", ex);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean isEnabled() {
        final TeraSwitchDataModel sdm = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (sdm != null) {
            // The action counts as passive when it targets the role the unit lacks. Example: a
            // secondary unit with a SLAVE action is passive, and so is a non-secondary unit with a
            // SECONDARY action. A secondary unit with a SECONDARY action is not passive.
            boolean isPassiveAction = sdm.getConfigData().getSystemConfigData().isSecondaryCpu() && cpuType != TeraConstants.CpuType.SECONDARY
                    || !sdm.getConfigData().getSystemConfigData().isSecondaryCpu() && cpuType == TeraConstants.CpuType.SECONDARY;
            return isAdmin && !isPassiveAction;
        }
        return false;
    }

    /**
     * Looks up the stored password of the tab's current user and lets the dialog check the entry
     * against it. The loop continues after a match, so with duplicate names the last user wins.
     * With no config model or no match, the expected password stays empty.
     */
    private boolean showRestartAuthenticationialog() {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        String user = (String) tabPanel.getValue("username");
        String pwd = "";
        final TeraConfigDataModel confModel = tabPanel.getModel();
        if (confModel != null) {
            for (final UserData userData : confModel.getConfigData().getUserDatas()) {
                if (userData.getName().equals(user)) {
                    pwd = userData.getPassword();
                }
            }
        }
        return AuthenticationConfirmDialog.authenticate(user, pwd);
    }
}
