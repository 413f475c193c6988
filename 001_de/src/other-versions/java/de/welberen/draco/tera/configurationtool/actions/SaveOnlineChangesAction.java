/*
 * Writes the active switch model's changes to the device after a yes/no confirmation whose message
 * differs for SNMP and matrix configurations. The save runs on a TeraRequestProcessor background
 * thread, and its outcome is reported as a temporary status-bar item on the tab. Changes in the
 * disconnect, config-mode, enable/disable and user-rights lookup results all re-evaluate whether
 * the action is enabled.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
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
    private static final Logger LOG = Logger.getLogger(SaveOnlineChangesAction.class.getName());
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public final static String ID = "action.saveonlinechanges";
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    
    public SaveOnlineChangesAction() {
        super(NbBundle.getMessage(SaveOnlineChangesAction.class, "action.saveonlinechanges"));
        this.setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/save-remote.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/save-remote.png", false));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(SaveOnlineChangesAction.class, "action.saveonlinechanges.tooltip"));
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Precondition: an active tab exists, which resultChanged requires before enabling the
        // action; the model is read before any dialog is shown.
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean isSnmpVersion = tabPanel.getModel().getConfigMetaData().isSnmpVersion();
        // All three message keys are resolved against ConfigModeAction's bundle, not this class's.
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                isSnmpVersion ?
                NbBundle.getMessage(ConfigModeAction.class, "action.saveonlinechanges.save.snmp.message") :
                NbBundle.getMessage(ConfigModeAction.class, "action.saveonlinechanges.save.matrix.message"),
                NbBundle.getMessage(ConfigModeAction.class, "action.saveonlinechanges.save.title"),
                JOptionPane.YES_NO_OPTION);
        // Any answer other than YES, including closing the dialog, cancels without saving.
        if (state != JOptionPane.YES_OPTION) {
            return;
        }

        // Posting the save to a background thread keeps the event thread free while it runs.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                // This flag turns true only after save returns normally, so every exception path
                // reports failure.
                boolean successful = false;
                try {
                    ((TeraSwitchDataModel) tabPanel.getModel()).save();
                    successful = true;
                    
                } catch (ConfigException ex) {
                    // A ConfigException is logged as SEVERE and a BusyException as WARNING; in
                    // both cases the failure message is shown.
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } finally {
                    final String message;
                    if (successful) {
                        message = NbBundle.getMessage(SaveOnlineChangesAction.class, "action.saveonlinechanges.status.successful");
                    } else {
                        message = NbBundle.getMessage(SaveOnlineChangesAction.class, "action.saveonlinechanges.status.failed");
                    }
                    // Added in finally, so a status message appears on every outcome, including
                    // unchecked exceptions, which still propagate afterwards.
                    tabPanel.addLookupItem(StatusBar.createTemporary(message, tabPanel));
                }
            }
        });
    }         
        
    @Override
    public void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // The instanceof test is false for null, so a missing tab disables the action even without
        // the explicit null check.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            // As with the user-rights loop below, a single false ends the loop, because further
            // AND steps could not re-enable the action.
            if (!enabled) break;
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) break;
        }
        // Unlike the restart action, this one keeps a fixed label and only toggles its enabled
        // state.
        setEnabled(enabled);
    }

}
