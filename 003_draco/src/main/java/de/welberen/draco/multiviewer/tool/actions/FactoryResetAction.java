/*
 * Resets the connected switch to factory defaults after the user re-authenticates and confirms,
 * then reloads the tab's configuration. The work runs off the event thread through a
 * LockingRunnable on the active tab. During the reset, an EnableDisablePlugin is placed in the
 * blocking component's lookup, so consumers of EnableDisableProviderFeature see every provider as
 * disabled. Enablement is recomputed from three lookup results: a DisconnectFeature must exist,
 * every enable/disable feature must allow firmware update and config activation, and every
 * user-rights feature must report admin.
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
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.devicefinder.provider.FactoryResetProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle.Messages;

@SuppressWarnings("ucd")
@Messages({"FactoryResetAction.title=Reset to factory defaults",
		"FactoryResetAction.tooltip=Reset the system to it´s factory defaults, this will reset the switch to it´s factory condition.",
		"FactoryResetAction.reset.title=Reset to factory defaults",
		"FactoryResetAction.reset.message=Are you sure you want to reset the switch to it´s factory default state? "
		+ "Any custom configuration will be lost."})
public class FactoryResetAction extends AbstractConvenienceAction implements LookupListener {

   private final Lookup.Result<DisconnectFeature> lookupResult;
   public static final String ID = "action.factoryreset";
   private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
   private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

   // This plugin answers false for every provider class, so any check against it, such as the one
   // in resultChanged, reports disabled.
   private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

      @Override
		public boolean isEnabled(Class providerClass) {
         return false;
      }
   }

   private final EnableDisablePlugin edp;

	public FactoryResetAction() {
      super(Bundle.FactoryResetAction_title());
      setActionCommand(ID);
      // A single instance is reused so the same object can be added and then removed around each
      // reset.
      edp = new EnableDisablePlugin();

		lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
		lookupResult.addLookupListener(this);

      enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
      enableDisableLookupResult.addLookupListener(this);

      userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
      userRightsLookupResult.addLookupListener(this);

      setShortDescription(Bundle.FactoryResetAction_tooltip());

      // Sets the initial enabled state before any lookup event arrives.
      resultChanged(null);

   }

	@Override
	public void actionPerformed(ActionEvent e) {
		final TabPanel<MultiviewerSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

      // OFF_EDT runs runImpl away from the event thread, and run() is invoked immediately on the
      // new runnable.
      new LockingRunnable<TabPanel<MultiviewerSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

         @Override
         public boolean isSynchronized() {
            return false;
         }

         @Override
         protected void runImpl() {

            // The password to confirm is taken from the loaded user list, and the last user whose
            // name matches wins. Without a model or a match it stays empty; for example, a
            // username missing from the list is authenticated against an empty string.
            final String currentUser = (String) tabPanel.getValue("username");
            String currentPassword = "";
            final MultiviewerConfigDataModel mcm = (MultiviewerConfigDataModel) tabPanel.getModel();
            if (mcm != null) {
               final Iterable<UserData> activeUserList = mcm.getConfigData().getUserDatas();
               for (final UserData user : activeUserList) {
                  if (user.getName().equals(currentUser)) {
                     currentPassword = user.getPassword();
                  }
               }
            }
            // A failed authentication ends the task silently, before the confirm dialog appears.
            if (!AuthenticationConfirmDialog.authenticate(currentUser, currentPassword)) {
               return;
            }
            // Open confirm dialog
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.FactoryResetAction_reset_message(),
                    Bundle.FactoryResetAction_reset_title(),
                    JOptionPane.YES_NO_OPTION);

            // Only YES proceeds; NO or closing the dialog leaves the switch untouched.
            if (state == JOptionPane.YES_OPTION) {
               try {
                  // The disabling plugin stays in the lookup for the duration of the reset. The
                  // finally block removes it whether the reset succeeds or throws.
                  getBlockingComponent().replaceLookupItem(edp);
                  FactoryResetProvider.reset(getBlockingComponent());
                  if (tabPanel != null && tabPanel.getModel() != null) {
                     // After a successful reset, the config is reloaded so the tab reflects the
                     // factory state.
                     tabPanel.getModel().reloadConfigData();
                  }
               } catch (final BusyException ex) {
                  // A busy switch shows the busy dialog instead of an error message.
                  BusyDialog.showDialog();
               } catch (final InterruptedException | ConfigException ex) {
                  OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), ex.getLocalizedMessage(), Bundle.FactoryResetAction_reset_title(), JOptionPane.ERROR_MESSAGE);
                  // The interrupt flag is restored so code further up this thread can still see
                  // it.
                  if (ex instanceof InterruptedException) {
                     Thread.currentThread().interrupt();
                  }
               } finally {
                  getBlockingComponent().removeLookupItem(edp);
               }
            }
         }
      }.run();
	}

   @Override
   public final void resultChanged(final LookupEvent le) {
      final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
      // The base condition matches DisconnectAction: a DisconnectFeature exists and the active tab
      // holds a multiviewer model.
      boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel;

      Collection<? extends EnableDisableProviderFeature> enableDisableFeatureInstances = enableDisableLookupResult.allInstances();
      // Every enable/disable feature must allow both the firmware update and activation panel
      // providers, and the loop stops at the first refusal. With no such features, the base
      // condition stands.
      for (EnableDisableProviderFeature enableDisableFeature : enableDisableFeatureInstances) {
         enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
         if (!enabled) {
            break;
         }
      }

      final Collection<? extends UserRightsFeature> userRightsFeatures = userRightsLookupResult.allInstances();
      // Likewise, every user-rights feature must report admin, and with none present, rights do
      // not restrict the action. For example, a tab whose UserRightsPlugin wraps a non-admin user
      // disables the action.
      for (final UserRightsFeature feature : userRightsFeatures) {
			enabled &= feature.isAdmin();
         if (!enabled) {
            break;
         }
      }
		setEnabled(enabled);
   }

}
