/*
 * Shuts down the managed configuration system from the tab panel menu, with several checks before
 * the shutdown command is sent. The action runs off the event thread through a LockingRunnable. It
 * first checks the stored password for the tab panel's user in an authentication dialog, then asks
 * for yes/no confirmation, and only then calls ShutdownProvider. While the shutdown call is
 * running, an EnableDisablePlugin that refuses every provider is placed in the blocking
 * component's lookup, and it is removed afterwards. resultChanged enables the action only for a
 * connected switch model with every provider allowed and admin rights.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.Window;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.devicefinder.provider.ShutdownProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "ShutdownAction.action.shutdown=Herunterfahren",
    "ShutdownAction.action.shutdown.tooltip=Das aktuell verwaltete Konfigurationssystem herunterfahren.",
    "ShutdownAction.action.shutdown.message=Wollen Sie das Konfigurationssystem wirklich herunterfahren ?",
    "ShutdownAction.action.shutdown.title=Konfigurationssystem herunterfahren ?"
})
@ActionRegistration(
        displayName = "#ShutdownAction.action.shutdown",
        lazy = true)
@ActionReferences(value = {
    @ActionReference(path = Window.TABPANEL_MENU, position = 10),
})
public class ShutdownAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(ShutdownAction.class.getName());

    public static final String ID = "action.shutdown";

    // DisconnectFeature instances; at least one is required for the action to be enabled.
    private final Lookup.Result<DisconnectFeature> lookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

    // One shared instance is created per action, so replaceLookupItem and removeLookupItem both
    // act on the same object.
    private final EnableDisablePlugin edp;

    public ShutdownAction() {
        super(Bundle.ShutdownAction_action_shutdown());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/power.png", "de/welberen/draco/common/ui/resources/darkui/18x18/power.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/power.png", "de/welberen/draco/common/ui/resources/darkui/24x24/power.png"));
        edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        setShortDescription(Bundle.ShutdownAction_action_shutdown_tooltip());
        // Sets the initial enabled state and name before any lookup event arrives.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<MultiviewerSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // OFF_EDT runs the work away from the Swing event thread, and isSynchronized returns
        // false.
        new LockingRunnable<TabPanel<MultiviewerSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                // The user name comes from the tab panel's "username" value. The password starts
                // empty and is replaced only when a matching user is found in the config data.
                final String user = (String) tabPanel.getValue("username");
                String pwd = "";
                // With a null model the password stays empty, and authentication is still
                // attempted with it.
                final MultiviewerConfigDataModel model = (MultiviewerConfigDataModel) tabPanel.getModel();
                if (model != null) {
                    // Every user entry is checked without breaking out of the loop, so with
                    // duplicate names the last match supplies the password.
                    for (final UserData userData : model.getConfigData().getUserDatas()) {
                        if (userData.getName().equals(user)) {
                            pwd = userData.getPassword();
                        }
                    }
                }
                final boolean auth = AuthenticationConfirmDialog.authenticate(user, pwd);
                // A failed or cancelled authentication ends the task silently, before any
                // confirmation dialog is shown.
                if (!auth) {
                    return;
                }
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.ShutdownAction_action_shutdown_message(),
                        Bundle.ShutdownAction_action_shutdown_title(),
                        JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION) {
                    try {
                        // While the provider refuses every provider class, any
                        // EnableDisableProviderFeature check that sees it in the same lookup
                        // evaluates to false.
                        getBlockingComponent().replaceLookupItem(edp);
                        final int TYPE_SHUTDOWN = 1;
                        // The constant is passed unchanged to ShutdownProvider.shutdown together
                        // with the tab panel.
                        ShutdownProvider.shutdown(tabPanel, TYPE_SHUTDOWN);
                    } catch (ConfigException | InterruptedException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    } finally {
                        // Runs on success and on every caught or uncaught exception, so the
                        // refusing provider never stays in the lookup after the attempt.
                        getBlockingComponent().removeLookupItem(edp);
                    }
                }
            }
        }.run();
    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Without a tab panel, or with a model that is not a switch model, the action is disabled
        // at once and the feature loops are skipped.
        if (null == tabPanel || !(tabPanel.getModel() instanceof MultiviewerSwitchDataModel)) {
            setEnabled(false);
            return;
        }
        boolean enabled = !lookupResult.allInstances().isEmpty();
        for (final EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        // Admin rights are required from every UserRightsFeature, and the loop stops at the first
        // one that lacks them; with no rights features, no admin check applies.
        for (final UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        setEnabled(enabled);
        // Resets the display name to the shutdown label on every lookup change.
        setName(Bundle.ShutdownAction_action_shutdown());
    }

    /**
     * Disables all providers while the shutdown is running.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        /**
         * Returns false for every class, including null.
         */
        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }
}
