/*
 * Lets a user switch a connected device to one of its stored configurations, then waits for the
 * device and tells the user the outcome. getFeature hands out an ActivateConfig bound to the
 * caller's lookup. The one-argument form returns null when the lookup has no ConnectionModel,
 * while the two-argument form skips that check. ActivateConfig.activate chooses which model to
 * read and compares the requested address with the device's current one. It refuses configurations
 * newer than the device supports, issues the activation and waits for reinitialization only when
 * the address stays the same. Last, it shows a closing dialog on the Swing event thread.
 */
package de.welberen.draco.multiviewer.tool.panels.activate;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.devicefinder.provider.RestartProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConnectionModel;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = FeatureProvider.class),
    @ServiceProvider(service = ActivateConfigFeatureProvider.class)
})
public class ActivateConfigFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        // Without a ConnectionModel in the lookup no feature is offered, and the caller receives
        // null instead of an ActivateConfig.
        final ConnectionModel model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        if (null == model) {
            return null;
        }
        return new ActivateConfig(lookupModifiable, false);
    }
    
    // Does no lookup check, so the lookup must already hold the model that activate will read for
    // the chosen flag.
    public Object getFeature(final LookupModifiable lookupModifiable, final boolean lookupTeraConnectionModel) {
        return new ActivateConfig(lookupModifiable, lookupTeraConnectionModel);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

    private static final class ActivateConfig implements ActivateConfigFeature {

        private final LookupModifiable lookupModifiable;
        /**
         * When true, activate reads both the current address and the config version from
         * MultiviewerConnectionModel; when false, it reads the version from ConnectionModel and
         * the address from MultiviewerConfigDataModel.
         */
        private final boolean lookupTeraConnectionModel;

        ActivateConfig(final LookupModifiable lookupModifiable, final boolean lookupTeraConnectionModel) {
            this.lookupModifiable = lookupModifiable;
            this.lookupTeraConnectionModel = lookupTeraConnectionModel;
        }

        @Override
        public void activate(final int id, final String ipAddress, final int version) throws ConfigException, BusyException {
            // Held in an AtomicBoolean because the flag is read again inside the invokeLater
            // lambda, which may only capture effectively final variables.
            final AtomicBoolean hasDifferentIp = new AtomicBoolean(false);
            final ConnectionModel model;
            if (lookupTeraConnectionModel) {
                final MultiviewerConnectionModel tcModel = lookupModifiable.getLookup().lookup(MultiviewerConnectionModel.class);
                final String currIp = IpUtil.getAddressString(tcModel.getCurrentAddress1());
                // Compares the requested address string with the current address rendered by
                // IpUtil, so any textual difference counts as an address change.
                hasDifferentIp.getAndSet(!ipAddress.equals(currIp));
                model = tcModel;
            } else {
                model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
                final MultiviewerConfigDataModel configDataModel = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
                // In this branch the current address comes from the first current network entry of
                // the loaded configuration data rather than from the connection model.
                final String currIp = IpUtil.getAddressString(configDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                hasDifferentIp.getAndSet(!ipAddress.equals(currIp));
            }

            final int deviceFirmwareVersion = model.getConfigVersion();
            // Rejects a configuration newer than the device's own config version: a device at
            // version 3 asked for version 4 gets a warning naming both versions and nothing is
            // activated, while equal versions pass.
            if (deviceFirmwareVersion < version) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.versionconflict", Version.getName(version), Version.getName(deviceFirmwareVersion)), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.versionconflict.title"), OptionPane.WARNING_MESSAGE);
                return;
            }

            // Activation is issued before any waiting; a ConfigException or BusyException thrown
            // here propagates to the caller, and no dialog is shown.
            model.activateConfig(id);
            // The wait for reinitialization happens only when the address is unchanged; with a new
            // address the code goes straight to the dialog.
            if (!hasDifferentIp.get()) {
                StatusBar.ComponentProvider provider = null;
                try {
                    // The provider is assigned inside the call so the finally block can remove the
                    // same status bar indicator; if creation throws, provider is still null when
                    // removeLookupItem runs.
                    lookupModifiable.replaceLookupItem(provider = StatusBar.createIndeterminate(NbBundle.getMessage(ActivateConfig.class, "TaskPane.Administration.ActivateConfig")));
                    RestartProvider.awaitInitialization(lookupModifiable, provider, model);
                } catch (InterruptedException ex) {
                    // An interrupted wait ends activate without selecting the tab or showing a
                    // dialog, though the finally block still removes the indicator.
                    return;
                } finally {
                    lookupModifiable.removeLookupItem(provider);
                }
            }

            // The tab selection and the dialog are queued onto the Swing event thread, so activate
            // itself may be called from a background thread.
            SwingUtilities.invokeLater(() -> {
                WindowManager.getInstance().selectComponent(lookupModifiable.getLookup().lookup(TabPanel.class));
                if (hasDifferentIp.get()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.ipchange", ipAddress), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.ipchange.title"), OptionPane.INFORMATION_MESSAGE);
                } else {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.close"), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.close.title"), OptionPane.INFORMATION_MESSAGE);
                }
            });

        }

        @Override
        public String getMessage(final Object param) {
            // Fills the bundle's message pattern with the given parameter.
            return NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.message", param);
        }

    }
}
