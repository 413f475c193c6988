/*
 * Saves the active tab panel's model after a Yes/No confirmation and posts the outcome as a
 * temporary status bar message on that panel. The confirmation text depends on whether the model's
 * metadata marks an SNMP version. The dialog is shown while holding the DialogQueue lock, and the
 * save itself runs in a LockingRunnable with the OFF_EDT dispatch mode. resultChanged enables the
 * action only when a DisconnectFeature is present, the tab panel holds a TeraSwitchDataModel,
 * every EnableDisableProviderFeature enables the firmware and activate-config providers, and every
 * UserRightsFeature reports admin.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;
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
    public final static String ID = "action.saveonlinechanges";
    /**
     * Only used to trigger resultChanged on config mode changes; its instances are never read.
     */
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

    public SaveOnlineChangesAction() {
        super(NbBundle.getMessage(SaveOnlineChangesAction.class, ID));
        setActionCommand(ID);

        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_save_device.png", false));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(SaveOnlineChangesAction.class, "action.saveonlinechanges.tooltip"));
        // inital update of enable state
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No null check: a missing TabPanel fails at the getModel call below. The enable check in
        // resultChanged is what normally prevents that.
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        // -1 never equals YES_OPTION, so the save only runs if the dialog actually returned Yes.
        int state = -1;
        // Holding the shared DialogQueue lock keeps this confirmation from overlapping other
        // dialogs that take the same lock. It is released in finally even if showing the dialog
        // throws.
        Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            boolean isSnmpVersion = tabPanel.getModel().getConfigMetaData().isSnmpVersion();
            // Message keys are resolved through ConfigModeAction.class, which names the bundle of
            // this same package.
            state = JOptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    isSnmpVersion ? NbBundle.getMessage(ConfigModeAction.class, "action.saveonlinechanges.save.snmp.message") : NbBundle.getMessage(ConfigModeAction.class, "action.saveonlinechanges.save.matrix.message"),
                    NbBundle.getMessage(ConfigModeAction.class, "action.saveonlinechanges.save.title"),
                    JOptionPane.YES_NO_OPTION);
        } finally {
            lock.unlock();
        }
        // No, or closing the dialog, skips the save entirely and posts no status message.
        if (state == JOptionPane.YES_OPTION) {
            new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
                @Override
                public boolean isSynchronized() {
                    return false;
                }

                @Override
                protected void runImpl() {
                    boolean successful = false;
                    try {
                        tabPanel.getModel().save();
                        // Reached only when save returned normally; any exception leaves
                        // successful false.
                        successful = true;
                    } catch (ConfigException ex) {
                        // Both checked exceptions are only logged, at SEVERE and WARNING. The user
                        // is told of the outcome through the status message alone.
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
                        // Posted in finally, so every outcome of runImpl, including unchecked
                        // exceptions, produces either the successful or the failed message.
                        tabPanel.addLookupItem(StatusBar.createTemporary(message, tabPanel));
                    }
                }
            }.run();
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        // Example: with a DisconnectFeature present but no TabPanel, this starts false and the
        // loops cannot turn it back on.
        boolean enabled = !lookupResult.allInstances().isEmpty() && (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            // Every feature must enable all three provider classes; the first that does not ends
            // the loop.
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if(!enabled) {
                break;
            }
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            // With no UserRightsFeature registered, the admin requirement is not applied.
            enabled &= feature.isAdmin();
            if(!enabled) {
                break;
            }
        }
        setEnabled(enabled);

    }

}
