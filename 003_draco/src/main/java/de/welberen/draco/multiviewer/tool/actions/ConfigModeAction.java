/*
 * Toggles the multiviewer's configuration mode through every ConfigModeFeature in the window
 * manager's lookup, and keeps the button's enabled state, icons and label in step with it. Lookup
 * changes for the config-mode, enable/disable and user-rights features run resultChanged. That
 * method recomputes enablement and re-registers this action as a property listener on each
 * config-mode feature, whose events run refresh. Turning the mode off first goes through
 * validateChanges, which can keep it on when local edits are unapplied or a save fails.
 * Service-mode changes go to a separate DisableInServiceMode listener.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.DisableInServiceMode;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class ConfigModeAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(ConfigModeAction.class.getName());
    public static final String ID = "action.configmode";
    /**
     * Each icon is loaded from two paths, a defaultui and a darkui variant with different pixel
     * sizes. The ENABLED pair marks that config mode is on, and refresh swaps between the pairs.
     */
    private static final ImageIcon EDIT_MODE_SMALL = ImageIconLoader.getImageIcon(
            "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/edit-mode.png",
            "de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/edit-mode.png");    
    private static final ImageIcon EDIT_MODE_LARGE = ImageIconLoader.getImageIcon(
            "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/28x28/edit-mode.png",
            "de/welberen/draco/multiviewer/tool/actions/resources/darkui/24x24/edit-mode.png");    
    private static final ImageIcon EDIT_MODE_ENABLED_SMALL = ImageIconLoader.getImageIcon(
            "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/edit-mode-enabled.png",
            "de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/edit-mode-enabled.png");
    private static final ImageIcon EDIT_MODE_ENABLED_LARGE = ImageIconLoader.getImageIcon(
            "de/welberen/draco/multiviewer/tool/actions/resources/defaultui/28x28/edit-mode-enabled.png",
            "de/welberen/draco/multiviewer/tool/actions/resources/darkui/24x24/edit-mode-enabled.png");    
    /**
     * Held in fields so the results, and the listeners added to them, stay reachable while the
     * action lives.
     */
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ConfigModeAction() {
        super(Bundle.ConfigModeAction_action_configmode());
        setActionCommand(ID);
        setSmallIcon(EDIT_MODE_SMALL);
        setLargeIcon(EDIT_MODE_LARGE);
        setShortDescription(Bundle.ConfigModeAction_action_configmode_tooltip());
        // All four results are created and given listeners before resultChanged(null) runs,
        // because that call reads them. The null event is fine since resultChanged ignores its
        // argument.
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action only works on a tab whose model is a MultiviewerSwitchDataModel; otherwise
        // the click does nothing.
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean supported = false;
        if (null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel) {
            supported = true;
        }
        if (supported) {
            // Each feature is handled on its own. One that is off is always switched on, and one
            // that is on is switched off only if validateChanges returns false.
            for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
                boolean hasChanged = false;
                if (configModeFeature.isEnabled()) {
                    hasChanged = validateChanges(tabPanel);
                }
                // Mode stays on only when validateChanges returns true, i.e. unapplied local
                // changes exist or the save failed. After the save prompt it is switched off
                // whether the user saves or declines.
                if (!hasChanged) {
                    configModeFeature.setEnabled(!configModeFeature.isEnabled());
                }
            }
        }
    }

    /**
     * Returns true to keep config mode on. Unapplied local changes only produce an information
     * message and never reach the save prompt. Otherwise, if the model requires a save, the user
     * is asked yes/no and a yes triggers save; closing the prompt counts as no. When neither check
     * applies, or the model is not a MultiviewerSwitchDataModel, the result is false.
     */
    private boolean validateChanges(TabPanel tabPanel) {
        if (null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel) {
            final MultiviewerSwitchDataModel model = (MultiviewerSwitchDataModel) tabPanel.getModel();
            if (model.hasLocalChanges()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.ConfigModeAction_action_configmode_modification_message(),
                        Bundle.ConfigModeAction_action_configmode_modification_title(),
                        JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
            if (model.requiresSave()) {
                final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.ConfigModeAction_action_configmode_save_multiviewer_message(),
                        Bundle.ConfigModeAction_action_configmode_save_title(),
                        JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION && tabPanel.getModel() instanceof MultiviewerSwitchDataModel) {
                    try {
                        ((MultiviewerSwitchDataModel) tabPanel.getModel()).save();
                    } catch (ConfigException ex) {
                        // A failed save is shown, and validateChanges returns true, so config
                        // mode stays on.
                        LOG.log(Level.SEVERE, null, ex);
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                ex.getLocalizedMessage(),
                                Bundle.ConfigModeAction_action_configmode_save_title(),
                                JOptionPane.ERROR_MESSAGE);
                        return true;
                    } catch (BusyException ex) {
                        LOG.log(Level.WARNING, null, ex);
                        BusyDialog.showDialog();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        // Enablement starts from whether a multiviewer tab is present. It is then ANDed with each
        // enable/disable feature, which must enable both the firmware-update and the
        // config-activation providers, and with each user-rights feature, which must report admin.
        // A feature type with no instances adds no condition; for example, with no user-rights
        // feature non-admins are not blocked.
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean enabled = null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel;
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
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
        // Removing before adding avoids stacking duplicate registrations, since this method runs
        // on every lookup change.
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            configModeFeature.removePropertyChangeListener(this);
            configModeFeature.addPropertyChangeListener(this);
        }
        setEnabled(enabled);
        refresh();
    }

    @Override
    public boolean isEnabled() {
        // Adds a live check on top of the stored flag. With a multiviewer tab open, the action is
        // enabled only while its configuration data reports the current version, and a
        // ConfigException counts as not current. Without such a tab the stored flag is returned
        // unchanged. The check runs on every call, so the result can change without setEnabled
        // being called.
        boolean isEnabled = super.isEnabled();

        if (isEnabled) {
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            if (tabPanel != null && tabPanel.getModel() instanceof MultiviewerSwitchDataModel) {
                MultiviewerSwitchDataModel model = (MultiviewerSwitchDataModel) tabPanel.getModel();
                ConfigData configData = model.getConfigData();
                try {
                    isEnabled = configData.isCurrentVersion();
                } catch (ConfigException ex) {
                    isEnabled = false;
                }
            }
        }

        return isEnabled;
    }

    private void refresh() {
        // When several config-mode features exist the last one listed decides, and with none the
        // mode counts as off. While the mode is on, the label offers to deactivate it, and vice
        // versa.
        boolean configMode = false;
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            configMode = configModeFeature.isEnabled();
        }
        setSmallIcon(configMode ? EDIT_MODE_ENABLED_SMALL : EDIT_MODE_SMALL);
        setLargeIcon(configMode ? EDIT_MODE_ENABLED_LARGE : EDIT_MODE_LARGE);
        setName(configMode ? Bundle.ConfigModeAction_action_configmode_deactivate() : Bundle.ConfigModeAction_action_configmode_activate());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the online config mode property triggers a refresh; other properties from the same
        // features are ignored.
        if (evt.getPropertyName().equals("ConfigMode.OnlineConfigMode")) {
            refresh();
        }
    }
}
