/*
 * Restarts the web control of the connected switch after the user confirms their credentials, and
 * enables itself only when that is allowed. resultChanged runs from the constructor and on each
 * change of the four lookup results. It requires a TeraSwitchDataModel whose configuration
 * supports web control, a disconnect feature, the firmware and activation providers enabled, and
 * admin rights. actionPerformed runs off the event dispatch thread through LockingRunnable: it
 * looks up the stored password for the tab's user name and asks AuthenticationConfirmDialog to
 * confirm it. While restartWebCtl runs, it puts an always-disabled EnableDisablePlugin in the
 * blocking component's lookup and removes it in finally.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class WebCtlRestartAction extends AbstractConvenienceAction implements LookupListener {
    
    private static final System.Logger LOG = System.getLogger(WebCtlRestartAction.class.getName());
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /**
     * Bundle key for the action name and, with a .tooltip suffix, the short description; it also
     * serves as the action command.
     */
    public static final String ID = "action.webctlrestart";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    private final Lookup.Result<LicenseFeatureProvider> licenseFeatureLookupResult;
    /**
     * A single instance is reused on every run, so removeLookupItem in finally targets the same
     * item that replaceLookupItem put in.
     */
    private final EnableDisablePlugin edp;

    public WebCtlRestartAction() {
        super(NbBundle.getMessage(WebCtlRestartAction.class, ID));
        setActionCommand(ID);

        edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        licenseFeatureLookupResult = WindowManager.getInstance().getLookup().lookupResult(LicenseFeatureProvider.class);
        licenseFeatureLookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(WebCtlRestartAction.class, ID + ".tooltip"));

        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {

                RestartProvider.RestartResult result = RestartProvider.RestartResult.CANCELED;

                try {
                    // The user name comes from the tab panel's stored value. The password is taken
                    // from the configuration's user entry with the same name, and the last match
                    // wins if names repeat.
                    String user = (String) tabPanel.getValue("username");
                    String pwd = "";

                    final TeraSwitchDataModel model = tabPanel.getModel();

                    // Without a model there is nothing to restart; the finally block still runs
                    // and removes the plugin item.
                    if (model == null) {
                        return;
                    }
                    for (UserData userData : model.getConfigData().getUserDatas()) {
                        if (userData.getName().equals(user)) {
                            pwd = userData.getPassword();
                        }
                    }

                    // Only a successful confirmation puts the plugin in place and sends the
                    // restart; a rejected dialog skips both.
                    if (AuthenticationConfirmDialog.authenticate(user, pwd)) {
                        getBlockingComponent().replaceLookupItem(edp);
                        model.restartWebCtl();
                    }
                } catch (ConfigException ex) {
                    // Configuration errors are logged; a BusyException shows the busy dialog
                    // instead.
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                } finally {
                    // This runs on every path, including the early return and exceptions, so the
                    // disabling item never outlives the attempt.
                    getBlockingComponent().removeLookupItem(edp);
                    if (result == RestartProvider.RestartResult.SUCCESSFUL
                            || result == RestartProvider.RestartResult.INCOMPLETE) {
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                        final Reloadable reloadable = tabPanel.getLookup().lookup(Reloadable.class);
                        if (reloadable != null) {
                            reloadable.reload();
                        }
                    }
                }
            }
        }.run();
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Without a tab whose model is a TeraSwitchDataModel, the action is disabled outright.
        if (tabPanel != null && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            boolean enabled = !lookupResult.allInstances().isEmpty()
                    && Utilities.isWebCtlSupported((TeraSwitchDataModel) tabPanel.getModel(), false, false);
            for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
                // Any EnableDisableProviderFeature that disables one of the three providers
                // disables this action; the loop stops at the first such feature.
                enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) 
                        && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) 
                        && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
                if (!enabled) {
                    break;
                }
            }
            for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
                enabled &= feature.isAdmin();
                if (!enabled) {
                    break;
                }
            }
            setEnabled(enabled);
        } else {
            setEnabled(false);
        }

    }

    /**
     * Answers false for every provider class, so while it sits in a lookup, any check over the
     * EnableDisableProviderFeature instances there sees all providers as disabled.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }

}
