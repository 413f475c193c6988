/*
 * Writes the open switch model's configuration back after a yes/no confirmation. The save runs on
 * a background request processor, and success or failure is reported as a temporary status-bar
 * item on the tab panel. Four lookup results feed resultChanged. The action is enabled only when a
 * disconnect feature is present, a tab panel holds a TeraSwitchDataModel, no enable/disable
 * feature blocks the firmware or activation providers, and every rights feature reports admin.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class SaveOnlineChangesAction extends AbstractConvenienceAction implements LookupListener {

    private final static Logger LOG = Logger.getLogger(SaveOnlineChangesAction.class.getName());

    private final Lookup.Result<DisconnectFeature> lookupResult;
    public static final String ID = "action.saveonlinechanges";
    /**
     * Not read in resultChanged; registering it only makes changes to config-mode features
     * re-evaluate the enabled state.
     */
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

    public SaveOnlineChangesAction() {
        super(NbBundle.getMessage(SaveOnlineChangesAction.class, ID));
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/save-remote.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/save-remote.png", false));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);

        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);

        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(SaveOnlineChangesAction.class, ID + ".tooltip"));

        // Sets the initial enabled state before any lookup change arrives.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // The SNMP flag only selects which confirmation text is shown. The message keys are
        // resolved from ConfigModeAction's bundle, not from this class's.
        final boolean isSnmpVersion = tabPanel.getModel().getConfigMetaData().isSnmpVersion();
        int state = OptionPane.showConfirmDialog(
                WindowManager.getInstance().getMainFrame(),
                isSnmpVersion ? NbBundle.getMessage(ConfigModeAction.class, ID + ".save.snmp.message") : NbBundle.getMessage(ConfigModeAction.class, ID + ".save.matrix.message"),
                NbBundle.getMessage(ConfigModeAction.class, ID + ".save.title"),
                JOptionPane.YES_NO_OPTION);
        // Any answer other than yes cancels without saving.
        if (state != JOptionPane.YES_OPTION) {
            return;
        }

        // The save is posted to the request processor so the calling thread returns at once; the
        // model is fetched from the captured panel when the task runs.
        TeraRequestProcessor.getDefault().post(() -> {
            boolean successful = false;
            try {
                tabPanel.getModel().save();
                // Set only after save returns normally, so either caught exception leads to the
                // failed message.
                successful = true;
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            } finally {
                // Built in finally so that a status message appears for both outcomes, including
                // when an unchecked exception escapes the try.
                String message;
                if (successful) {
                    message = NbBundle.getMessage(SaveOnlineChangesAction.class, ID + ".status.successful");
                } else {
                    message = NbBundle.getMessage(SaveOnlineChangesAction.class, ID + ".status.failed");
                }
                tabPanel.addLookupItem(StatusBar.createTemporary(message, tabPanel));
            }
        });
    }

    @Override
    public void resultChanged(LookupEvent le) {

        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // The null check comes before getModel, so a missing panel disables the action instead of
        // failing.
        boolean enabled = !lookupResult.allInstances().isEmpty()
                && null != tabPanel
                && tabPanel.getModel() instanceof TeraSwitchDataModel;
        // Each enable/disable feature must allow all three providers. The first refusal clears the
        // flag and ends the loop; for example, one feature blocking the extender firmware update
        // disables the action even if the others allow it.
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        // Every rights feature must report admin. With no rights feature present, the flag keeps
        // the value computed above.
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }

        setEnabled(enabled);
    }

}
