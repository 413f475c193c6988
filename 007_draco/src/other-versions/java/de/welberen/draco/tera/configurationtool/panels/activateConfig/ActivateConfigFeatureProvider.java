/*
 * Supplies the feature that activates a stored configuration on the connected device and then
 * tells the user what follows. getFeature builds an ActivateConfig bound to the lookup. activate
 * compares the requested IP address with the current one from the configuration data, triggers
 * activation on the connection model, and waits for the device to initialize only when the address
 * stays the same. Finally it selects the tab and shows a message on the Swing event thread.
 */
package de.welberen.draco.tera.configurationtool.panels.activateConfig;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConnectionModel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class ActivateConfigFeatureProvider implements FeatureProvider, TokenProvider {

    public static final String PROPERTY_ACTIVATE_CONFIG = "ActivateConfig.ActivateConfig";

    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final ConnectionModel model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        // Without a ConnectionModel in the lookup no feature is offered; the two-argument overload
        // skips this check.
        if (null == model) {
            return null;
        }
        return new ActivateConfig(lookupModifiable, false);
    }

    /**
     * With lookupTeraConnectionModel true, activate uses the lookup's TeraConnectionModel instead
     * of the plain ConnectionModel.
     */
    public Object getFeature(final LookupModifiable lookupModifiable,
            final boolean lookupTeraConnectionModel) {
        return new ActivateConfig(lookupModifiable, lookupTeraConnectionModel);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.FULL_CONFIGURATION;
    }

    private final static class ActivateConfig implements ActivateConfigFeature {

        private boolean lookupTeraConnectionModel = false;
        private LookupModifiable lookupModifiable = null;

        public ActivateConfig(final LookupModifiable lookupModifiable, final boolean lookupTeraConnectionModel) {
            super();

            this.lookupModifiable = lookupModifiable;
            this.lookupTeraConnectionModel = lookupTeraConnectionModel;
        }

        @Override
        public void activate(final int id, final String ipAddress) throws ConfigException, BusyException {
            // An AtomicBoolean lets the Runnable posted below read a value that is set after this
            // declaration.
            final AtomicBoolean hasDifferentIp = new AtomicBoolean(false);
            final ConnectionModel model;
            if (lookupTeraConnectionModel) {
                final TeraConnectionModel tcModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);
                TeraConfigDataModel configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
                // Both branches derive the address the same way: the current network address from
                // the system configuration, formatted by IpUtil, is compared as a string with
                // ipAddress, so any difference in the text counts as a changed address.
                String currIp = IpUtil.getAddressString(configDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress());
                hasDifferentIp.getAndSet(!ipAddress.equals(currIp));
                model = tcModel;
            } else {
                model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
                TeraConfigDataModel configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
                String currIp = IpUtil.getAddressString(configDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress());
                hasDifferentIp.getAndSet(!ipAddress.equals(currIp));
            }
            // Activation happens before any dialog; a ConfigException or BusyException from it
            // propagates and no message is shown.
            model.activateConfig(id);

            // Initialization is awaited only when the address is unchanged; with a new address the
            // code goes straight to the IP-change message.
            if (!hasDifferentIp.get()) {
                try {
                    RestartProvider.awaitInitialization(lookupModifiable, null, model);
                } catch (InterruptedException ex) {
                    return;
                }
            }

            // Tab selection and dialog run later on the event dispatch thread, so activate returns
            // without waiting for the user.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WindowManager.getInstance().selectComponent(lookupModifiable.getLookup().lookup(TabPanel.class));

                    // The DialogQueue lock keeps this message from overlapping other dialogs that
                    // take the same lock.
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        if (hasDifferentIp.get()) {
                            // The IP-change message gets the requested address as its parameter.
                            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(ActivateConfigFeatureProvider.ActivateConfig.class, "ActivateConfig.ipchange", ipAddress),
                                    NbBundle.getMessage(ActivateConfigFeatureProvider.ActivateConfig.class, "ActivateConfig.ipchange.title"),
                                    JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(ActivateConfigFeatureProvider.ActivateConfig.class, "ActivateConfig.close"),
                                    NbBundle.getMessage(ActivateConfigFeatureProvider.ActivateConfig.class, "ActivateConfig.close.title"),
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            });
        }

        @Override
        public String getMessage(final Object param) {
            // param is inserted into the ActivateConfig.message text.
            return NbBundle.getMessage(ActivateConfigFeatureProvider.ActivateConfig.class, "ActivateConfig.message", param);
        }
    }
}
