/*
 * Toolbar action that toggles the configuration mode for the active switch tab. It listens to the
 * window manager's lookup for config-mode, enable/disable, user-rights and service-mode features.
 * resultChanged recomputes whether the action is enabled and re-attaches the action as a property
 * listener on every config-mode feature; both it and propertyChange call refresh to swap icon and
 * label. actionPerformed flips each config-mode feature, first letting validateChanges block
 * leaving the mode when the model has changes that are unsaved or fail to save.
 */
package de.welberen.draco.tera.configurationtool.actions;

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
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class ConfigModeAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener {

    private final static System.Logger LOG =
            System.getLogger(ConfigModeAction.class.getName());

    public static final String ID = "action.configmode";

    private static final ImageIcon EDIT_MODE_SMALL = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/edit-mode.png", "de/welberen/draco/common/ui/resources/darkui/18x18/edit-mode.png");
    private static final ImageIcon EDIT_MODE_LARGE = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/edit-mode.png", "de/welberen/draco/common/ui/resources/darkui/24x24/edit-mode.png");

    private static final ImageIcon EDIT_MODE_ENABLED_SMALL = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/edit-mode-enabled.png", "de/welberen/draco/common/ui/resources/darkui/18x18/edit-mode-enabled.png");
    private static final ImageIcon EDIT_MODE_ENABLED_LARGE = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/edit-mode-enabled.png", "de/welberen/draco/common/ui/resources/darkui/24x24/edit-mode-enabled.png");

    /**
     * The lookup results are kept as fields so their listeners stay registered for as long as the
     * action exists.
     */
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ConfigModeAction() {
        super(NbBundle.getMessage(ConfigModeAction.class, ID));
        setActionCommand(ID);
        setSmallIcon(EDIT_MODE_SMALL);
        setLargeIcon(EDIT_MODE_LARGE);
        setShortDescription(NbBundle.getMessage(ConfigModeAction.class, "action.configmode.tooltip"));
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);

        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);

        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        // Service mode is handled by a separate DisableInServiceMode listener rather than by
        // resultChanged.
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        // Computes the initial enabled state, icon and label, and attaches the property listener,
        // before any lookup event arrives.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        // Only a tab whose model is a TeraSwitchDataModel is supported; otherwise the click does
        // nothing.
        boolean supported = false;
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel)
            supported = true;

        if (supported) {
            for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
                boolean hasChanged = false;
                // Validation runs only when leaving config mode; entering it is never blocked.
                if (configModeFeature.isEnabled())
                    hasChanged = validateChanges(tabPanel);

                // A true result from validateChanges means leaving is blocked, so the mode stays
                // on.
                if (!hasChanged)
                    configModeFeature.setEnabled(!configModeFeature.isEnabled());
            }
        }
    }

    /**
     * Returns true to keep config mode on in two cases. One is when the model has local changes,
     * and the user is told about them. The other is when a confirmed save throws ConfigException
     * or BusyException. Declining the save prompt, or a successful save, returns false.
     */
    private boolean validateChanges(TabPanel tabPanel) {
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            if (model.hasLocalChanges()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConfigModeAction.class, "action.configmode.modification.message"), NbBundle.getMessage(ConfigModeAction.class, "action.configmode.modification.title"), OptionPane.INFORMATION_MESSAGE);
                return true;
            } else if (model.requiresSave()) {
                // The prompt text depends on whether the configuration metadata reports an SNMP
                // version.
                boolean isSnmpVersion = model.getConfigMetaData().isSnmpVersion();
                int state = OptionPane.YES_OPTION;
                state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), isSnmpVersion ? NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.snmp.message") : NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.matrix.message"), NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.title"), OptionPane.YES_NO_OPTION);
                if (state == OptionPane.YES_OPTION && tabPanel.getModel() instanceof TeraSwitchDataModel) {
                    try {
                        ((TeraSwitchDataModel) tabPanel.getModel()).save();
                    } catch (ConfigException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), ex.getLocalizedMessage(), NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.title"), OptionPane.ERROR_MESSAGE);
                        return true;
                    } catch (BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                        BusyDialog.showDialog();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param le the LookupEvent
     */
    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Enabled only if three things hold. The active tab holds a switch model, every
        // enable/disable feature allows all three firmware and activation panel providers, and
        // every user-rights feature reports admin. When there are no instances of a feature type,
        // that condition holds trivially.
        boolean enabled = null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) &&
                    enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) &&
                    enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled)
                break;
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled)
                break;
        }

        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            // Removing before adding keeps a single registration, because this method runs again
            // on every lookup change.
            configModeFeature.removePropertyChangeListener(this);
            configModeFeature.addPropertyChangeListener(this);
        }

        setEnabled(enabled);
        refresh();
    }

    private void refresh() {
        boolean configMode = false;
        // With several features the last one's state decides; with none the mode counts as off.
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            configMode = configModeFeature.isEnabled();
        }

        setSmallIcon(configMode ? EDIT_MODE_ENABLED_SMALL : EDIT_MODE_SMALL);
        setLargeIcon(configMode ? EDIT_MODE_ENABLED_LARGE : EDIT_MODE_LARGE);
        setName(configMode ? NbBundle.getMessage(ConfigModeAction.class, "action.configmode.deactivate") : NbBundle.getMessage(ConfigModeAction.class, "action.configmode.activate"));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only this property triggers a refresh; other property changes are ignored.
        if (evt.getPropertyName().equals("ConfigMode.OnlineConfigMode")) {
            refresh();
        }
    }

}
