/*
 * Toolbar action that, after a yes/no confirmation, saves the current tab panel's
 * MultiviewerSwitchDataModel in the background and reports the outcome in the status bar. The
 * constructor subscribes to four lookup results and calls resultChanged once. resultChanged
 * recomputes the enabled state each time one of those results changes. The action is enabled only
 * when a DisconnectFeature exists, the tab panel's model is a MultiviewerSwitchDataModel, every
 * EnableDisableProviderFeature allows both the firmware and activation providers, and every
 * UserRightsFeature reports admin rights.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.Window;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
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
    "SaveOnlineChangesAction.action.saveonlinechanges=Einstellungen &übernehmen",
    "SaveOnlineChangesAction.action.saveonlinechanges.tooltip=Übernimmt alle Änderungen im Multiviewer und im Client. Es findet keine Firmware-Aktuallisierung statt.",
    "SaveOnlineChangesAction.action.saveonlinechanges.save.multiviewer.message=Sollen alle vorgenommenen Änderungen jetzt im Gerät übernommen werden?",
    "SaveOnlineChangesAction.action.saveonlinechanges.save.title=Änderungen jetzt übernehmen",
    "SaveOnlineChangesAction.action.saveonlinechanges.status.successful=Die Änderungen wurden erfolgreich übernommen.",
    "SaveOnlineChangesAction.action.saveonlinechanges.status.failed=Fehler beim Übernehmen der Änderungen. Bitte prüfen Sie die Log-Datei.",
})
@ActionRegistration(
        displayName = "#SaveOnlineChangesAction.action.saveonlinechanges",
        lazy = true)
@ActionReferences(value = {
    @ActionReference(path = Window.TOOLBAR, position = 101),
})
public class SaveOnlineChangesAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(SaveOnlineChangesAction.class.getName());
    // DisconnectFeature instances; the action is enabled only while at least one is present.
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public static final String ID = "action.saveonlinechanges";

    // Not read in resultChanged; it is registered only so that its changes trigger a
    // re-evaluation.
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

    public SaveOnlineChangesAction() {
        super(Bundle.SaveOnlineChangesAction_action_saveonlinechanges());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/save-remote.png", "de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/save-remote.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/multiviewer/tool/actions/resources/defaultui/28x28/save-remote.png", "de/welberen/draco/multiviewer/tool/actions/resources/darkui/24x24/save-remote.png"));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        setShortDescription(Bundle.SaveOnlineChangesAction_action_saveonlinechanges_tooltip());
        // Runs the enablement check once, so the action starts with a state that matches the
        // current lookup.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The tab panel is looked up when the action fires, and the background task captures this
        // reference rather than looking it up again.
        final TabPanel<MultiviewerSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.SaveOnlineChangesAction_action_saveonlinechanges_save_multiviewer_message(),
                Bundle.SaveOnlineChangesAction_action_saveonlinechanges_save_title(),
                JOptionPane.YES_NO_OPTION);
        // Any answer other than YES, including closing the dialog, leaves the device untouched.
        if (state == JOptionPane.YES_OPTION) {
            // Only the save runs on the processor obtained for this tab panel; the confirmation
            // dialog above has already been shown on the calling thread.
            MultiviewerRequestProcessor.getDefault(tabPanel).post(() -> {
                boolean successful = false;
                try {
                    // The flag is set only when save() returns normally, so any exception leaves
                    // it false.
                    tabPanel.getModel().save();
                    successful = true;
                } catch (ConfigException ex) {
                    // A ConfigException is logged as severe and a BusyException as a warning; in
                    // both cases the user sees the failure message.
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } finally {
                    // The finally block always shows a status message, even when a runtime
                    // exception escapes save(). In that case the failure text is shown before the
                    // exception propagates.
                    String message;
                    if (successful) {
                        message = Bundle.SaveOnlineChangesAction_action_saveonlinechanges_status_successful();
                    } else {
                        message = Bundle.SaveOnlineChangesAction_action_saveonlinechanges_status_failed();
                    }
                    // The message is added as a temporary status bar item to the lookup of the tab
                    // panel that was saved.
                    tabPanel.addLookupItem(StatusBar.createTemporary(message, tabPanel));
                }
            });
        }
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        // Reads the current tab panel on every call, since the panel itself is not one of the
        // observed lookup results.
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Base condition: a connection-related feature exists and a tab panel with a switch model
        // is showing. The loops below can only turn this true into false, never back.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel;
        // Each provider feature must allow both panel providers, and the loop stops at the first
        // refusal. With no provider features the base condition stands unchanged.
        for (final EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        // Example: two UserRightsFeature instances, the first admin and the second not, give
        // enabled = true, then false, and the loop breaks. If there are no instances, no admin
        // check applies.
        for (final UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        setEnabled(enabled);
    }
}
