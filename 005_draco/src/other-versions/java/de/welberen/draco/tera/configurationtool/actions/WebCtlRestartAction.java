/*
 * Restarts the web control of the switch shown in the current tab panel, after the user confirms
 * their password again. The constructor subscribes to four lookup results from the window manager,
 * and each change recomputes whether the action is enabled. `actionPerformed` runs its work
 * through a `LockingRunnable` locked on the tab panel. Before the restart it adds an
 * `EnableDisablePlugin` to the blocking component's lookup, and a finally block always removes it
 * again.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.AuthenticationFeature;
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
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Used both as the menu action and as the listener for its own lookup results. The enabled state
 * is rebuilt from scratch on every lookup change.
 */
public class WebCtlRestartAction extends AbstractConvenienceAction implements LookupListener {
    
    private static final System.Logger LOG = System.getLogger(WebCtlRestartAction.class.getName());

    /**
     * The action can be enabled only while at least one DisconnectFeature is in the window manager
     * lookup.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public static final String ID = "action.webctlrestart";

    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * Only listened to: resultChanged never reads it, so license changes simply trigger a
     * recomputation.
     */
    private final Lookup.Result<LicenseFeatureProvider> licenseFeatureLookupResult;
    /**
     * A single instance that is added to and removed from the blocking component's lookup on every
     * run.
     */
    private final WebCtlRestartAction.EnableDisablePlugin edp;

    public WebCtlRestartAction() {
        super(NbBundle.getMessage(WebCtlRestartAction.class, ID));

        setActionCommand(ID);
        edp = new WebCtlRestartAction.EnableDisablePlugin();

        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        this.enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        this.userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        this.licenseFeatureLookupResult = WindowManager.getInstance().getLookup().lookupResult(LicenseFeatureProvider.class);
        licenseFeatureLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(WebCtlRestartAction.class, ID + ".tooltip"));
        // Sets the initial enabled state. resultChanged is final, so this constructor call can't
        // reach a subclass override.
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Looked up when the action fires rather than cached, so the action acts on whichever tab
        // panel is current at that moment.
        TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            public boolean isSynchronized() {
                // Returning false means the runnable does not synchronize on the lock target while
                // it runs.
                return false;
            }

            @Override
            protected void runImpl() {
                RestartProvider.RestartResult result = RestartProvider.RestartResult.CANCELED;

                try {
                    // Both values are cast to String, so anything else stored under these keys
                    // throws a ClassCastException here.
                    final String user = (String) tabPanel.getValue("username");
                    final String hostname = (String) tabPanel.getValue("hostname");
                    final TeraSwitchDataModel model = tabPanel.getModel();

                    // With no model there is nothing to restart; the finally block still runs and
                    // removes edp.
                    if (model == null) {
                        return;
                    }
                    AuthenticationFeature authenticationFeature = new AuthenticationFeature() {
                        @Override
                        public boolean doAuthenticate(char[] pwd) {
                            try {
                                // Only a positive value from login counts as success. A
                                // ConfigException is logged and treated as a failed login.
                                return model.login(user, pwd) > 0;
                            } catch (ConfigException ex) {
                                LOG.log(System.Logger.Level.ERROR, "Authentication failed ", ex);
                            }
                            return false;
                        }
                    };
                    // The restart starts only when the confirmation dialog returns true. Otherwise
                    // nothing is changed on the switch.
                    if (AuthenticationConfirmDialog.authenticate(hostname, user, authenticationFeature)) {
                        // Registers the plugin that reports every provider as disabled, just
                        // before the restart call. The finally below removes it on success, on a
                        // caught exception and on the early return.
                        getBlockingComponent().replaceLookupItem(edp);
                        model.restartWebCtl();
                    }
                } catch (ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } catch (BusyException ex) {
                    // A BusyException from the model is not logged; the user sees the busy dialog
                    // instead.
                    BusyDialog.showDialog();
                } finally {
                    getBlockingComponent().removeLookupItem(edp);

                    if (result == RestartProvider.RestartResult.SUCCESSFUL
                            || result == RestartProvider.RestartResult.INCOMPLETE) {
                        // enable all components
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                        Reloadable reloadable = tabPanel.getLookup().lookup(Reloadable.class);
                        if (reloadable != null) {
                            reloadable.reload();
                        }
                    } else if (result == RestartProvider.RestartResult.AUTH_TIMEOUT) {
                        // re-enable the components without reloading
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                    }
                }
            }
        }.run();
    }
    
    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tp = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (tp != null && tp.getModel() instanceof TeraSwitchDataModel) {
            // Starts from two conditions: a DisconnectFeature is present and the model supports
            // web control. The two false arguments are passed through unchanged.
            boolean enabled = !lookupResult.allInstances().isEmpty() && Utilities.isWebCtlSupported((TeraSwitchDataModel) tp.getModel(), false, false);
            // Every enable/disable provider must enable all three panel providers: firmware
            // update, configuration activation and extender firmware update. The loop stops at the
            // first one that doesn't, because `&=` can't turn the value back to true.
            for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
                enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                        && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                        && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);

                if (!enabled) {
                    break;
                }
            }
            // Every UserRightsFeature must report admin rights. If there are none, this check adds
            // no restriction.
            for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
                enabled &= feature.isAdmin();

                if (!enabled) {
                    break;
                }
            }
            
            setEnabled(enabled);
        } else {
            // No tab panel, or a model that isn't a TeraSwitchDataModel, always leaves the action
            // disabled.
            setEnabled(false);
        }
    }

    /**
     * Reports every provider as disabled while the restart is running.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {
        @Override
        public boolean isEnabled(Class providerClass) {
            // Returns false for any provider class, including null.
            return false;
        }
    }
}
