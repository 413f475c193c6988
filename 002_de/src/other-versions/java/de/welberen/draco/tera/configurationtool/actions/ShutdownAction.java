/*
 * Shuts down the connected switch, or the grid when the switch is its active master, after
 * credential confirmation and a yes/no prompt. The constructor sets the name, tooltip and themed
 * icons, listens to three lookup results and computes the initial state. resultChanged enables the
 * action only for a TeraSwitchDataModel with a disconnect feature, the firmware and activation
 * providers enabled, and admin rights. It also names the action according to whether the
 * configuration is an SNMP version. actionPerformed runs off the event dispatch thread: it
 * authenticates, chooses grid or device texts, asks for confirmation and calls ShutdownProvider
 * while an always-disabled plugin sits in the blocking component's lookup.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.ShutdownProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class ShutdownAction extends AbstractConvenienceAction implements LookupListener {
    
    private static final System.Logger LOG = System.getLogger(ShutdownAction.class.getName());

    public static final String ID = "action.shutdown";

    private final Lookup.Result<DisconnectFeature> lookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    private final EnableDisablePlugin edp;

    public ShutdownAction() {
        super(NbBundle.getMessage(ShutdownAction.class, ID));
        setActionCommand(ID);
        // Each icon call passes the default-theme path first and the dark-theme path second, at
        // 16/18 and 28/24 pixel sizes.
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/power.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/power.png"));
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/power.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/power.png"));

        edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(ShutdownAction.class, ID + ".tooltip"));

        // Computes enablement and name immediately, because the listeners fire only on later
        // changes.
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
                    // The password is matched against the configuration's user entries by name,
                    // and the last match wins. With no model the loop is skipped and pwd keeps its
                    // initial value.
                    String user = (String) tabPanel.getValue("username");
                    String pwd = "";

                    final TeraConfigDataModel model = tabPanel.getModel();

                    if (model != null) {
                        for (UserData userData : model.getConfigData().getUserDatas()) {
                            if (userData.getName().equals(user)) {
                                pwd = userData.getPassword();
                            }
                        }
                    }

                    // A false result from authentication ends the run before any prompt is shown.
                    if(!AuthenticationConfirmDialog.authenticate(user, pwd)){
                        return;
                    }
                    final MatrixData gridData = tabPanel.getModel().getConfigData().getGridData();
                    final String title;
                    final String message;

                    // An active master grid gets the grid texts. Otherwise the SNMP flag chooses
                    // between the SNMP and plain shutdown texts, for example ID + ".snmp.title"
                    // versus ID + ".title".
                    if (gridData.isStatusActive() && gridData.isStatusMaster()) {
                        title = NbBundle.getMessage(ShutdownAction.class, ID + ".grid.title");
                        message = NbBundle.getMessage(ShutdownAction.class, ID + ".grid.message");
                    } else {
                        title = NbBundle.getMessage(ShutdownAction.class, tabPanel.getModel().getConfigMetaData().isSnmpVersion() ? ID + ".snmp.title" : ID + ".title");
                        message = NbBundle.getMessage(ShutdownAction.class, tabPanel.getModel().getConfigMetaData().isSnmpVersion() ? ID + ".snmp.message" : ID + ".message");
                    }

                    // option type 0: yes/no
                    final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), message, title, 0);

                    // Only a dialog state of 0 goes on to the shutdown; any other answer leaves
                    // the device untouched.
                    if (state == 0) {
                        try {
                            getBlockingComponent().replaceLookupItem(edp);
                            // The shutdown type is 0 for an active master grid and 1 otherwise,
                            // using the same test as the text choice above.
                            int type = 1;
                            if (gridData.isStatusActive() && gridData.isStatusMaster()) {
                                type = 0;
                            }
                            ShutdownProvider.shutdown(tabPanel, type);
                        } catch (ConfigException | InterruptedException ex) {
                            // Configuration errors and interruption are logged, while a busy model
                            // shows the busy dialog.
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        } catch(BusyException ex){
                            BusyDialog.showDialog();
                        } finally {
                            // This runs on success and failure alike, so the disabling plugin is
                            // present only during the shutdown call.
                            getBlockingComponent().removeLookupItem(edp);
                        }
                    }
            }
        }.run();
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (tabPanel != null && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            // Enabling starts from whether any disconnect feature is registered.
            boolean enabled = !lookupResult.allInstances().isEmpty();
            // Every EnableDisableProviderFeature must report the update-firmware, activate-config
            // and extender-firmware providers as enabled, and every UserRightsFeature must report
            // admin; each loop stops at the first false.
            for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
                enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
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
            final TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            // The name is refreshed on each lookup change: an SNMP configuration gets the ID +
            // ".snmp" text and any other gets the plain ID text. With no switch model the name
            // keeps its last value.
            setName(NbBundle.getMessage(ShutdownAction.class, model.getConfigMetaData().isSnmpVersion() ? ID + ".snmp" : ID));
        } else {
            setEnabled(false);
        }

    }

    /**
     * Returns false for every provider class, so while it is placed in the blocking component's
     * lookup it reports all providers as disabled to anything reading that lookup.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }

}
