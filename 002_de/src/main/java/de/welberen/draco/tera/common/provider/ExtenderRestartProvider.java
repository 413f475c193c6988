/*
 * Restarts a single extender through the switch data model and reports the outcome on the status
 * bar and, after a failure, in a dialog. restart can ask for confirmation first and then resolves
 * the extender's two addressing levels. It makes up to three attempts. Each attempt switches to an
 * external read-write model, enables service mode, waits one second, sends the reset and then
 * disables service mode again. If no attempt succeeds, the user may retry, which runs the whole
 * cycle again recursively without the first dialog.
 */
package de.welberen.draco.tera.common.provider;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.concurrent.TimeUnit;
import javax.swing.JOptionPane;

public final class ExtenderRestartProvider {

    private static final System.Logger LOG = System.getLogger(ExtenderRestartProvider.class.getName());

    /**
     * NOT_EXECUTED is returned for a declined confirmation, for null extender data and for
     * extenders with a transparent fixed port.
     */
    public static enum RestartResult {
        NOT_EXECUTED,
        SUCCESSFUL,
        FAILED
    }

    /**
     * Milliseconds to wait after enabling service mode before the reset is sent.
     */
    private final static int SERVICE_MODE_START_TIME = 1000;

    private ExtenderRestartProvider() {

    }

    public static RestartResult restart(final LookupModifiable lm, final ExtenderData extenderData, final boolean showConfirmDialog) {
        if (showConfirmDialog && OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.ExtenderRestartProvider_restart_message1(),
                Bundle.ExtenderRestartProvider_restart_title(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return RestartResult.NOT_EXECUTED;
        }
        RestartResult result = RestartResult.NOT_EXECUTED;
        int count = 0;
        if (null != extenderData) {
            // Extenders with a transparent fixed port skip the attempts, so result stays
            // NOT_EXECUTED and the failure status and retry dialog below still appear.
            if (!extenderData.isStatusTransparentFixPort()) {
                TeraSwitchDataModel swModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
                int level1 = Utilities.getLevel1(swModel, extenderData);
                int level2 = Utilities.getLevel2(swModel, extenderData);
                // Runs at most three times (count 1, 2, 3) and stops after the first attempt in
                // which the reset returns without an exception.
                do {
                    count++;
                    try {
                        // swModel is replaced by the external model for these levels, and both the
                        // finally block and any later attempt work on that replacement.
                        swModel = Utilities.getExternalRWModel(swModel, level1, level2,
                                0, TeraConstants.CpuType.DEFAULT, false);
                        swModel.setServiceMode(level1, level2, true);
                        try {
                            // An interrupt only shortens the wait; the reset is still sent
                            // afterwards.
                            TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                        } catch (InterruptedException ie) {
                            // nothing to do
                        }
                        swModel.reset(level1, level2, 3);
                        result = RestartResult.SUCCESSFUL;
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                        result = RestartResult.FAILED;
                    } finally {
                        try {
                            // Service mode is switched off after every attempt, successful or not,
                            // so the extender does not stay in service mode between retries.
                            swModel.setServiceMode(level1, level2, false);
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }
                    }
                } while (result != RestartResult.SUCCESSFUL && count < 3);
            }
            if (result == RestartResult.SUCCESSFUL) {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.RestartExtenderAction_reset_successful(extenderData.getName()), lm));
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.RestartExtenderAction_reset_failed(extenderData.getName()), lm));
                int choice = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.ExtenderRestartProvider_restart_message2(), Bundle.ExtenderRestartProvider_restart_failed_title(),
                        JOptionPane.YES_NO_OPTION);
                if (choice == JOptionPane.YES_OPTION) {
                    // The recursive call's result is discarded, so this call returns its own
                    // non-successful result even if the retry succeeds.
                    restart(lm, extenderData, false);
                }
            }
        }
        return result;
    }

}
