package de.welberen.draco.major.configurationtool.panels.activateconfig;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = FeatureProvider.class),
    @ServiceProvider(service = ActivateConfigFeatureProvider.class)
})
public class ActivateConfigFeatureProvider implements FeatureProvider, TokenProvider {

    public static final String PROPERTY_ACTIVATE_CONFIG = "ActivateConfig.ActivateConfig"; // NOI18N

    /**
     * Without a ConnectionModel in the lookup there is no feature, and callers get null.
     */
    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final ConnectionModel model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        if (null == model) {
            return null;
        }
        return new ActivateConfig(model);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_CONFIGURATION;
    }

    /**
     * Wraps one connection model for activating a stored configuration by id.
     */
    private static final class ActivateConfig implements ActivateConfigFeature {

        private ConnectionModel model;

        public ActivateConfig(final ConnectionModel model) {
            this.model = model;
        }

        /**
         * The major switch selects the configuration by id alone, so filterUID and module are not
         * used.
         */
        @Override
        public void activate(final int id, final String filterUID, final int module) throws ConfigException, BusyException {
            // Config data is reloaded right after activation so the model reflects the new active
            // configuration. A BusyException is passed on to the caller, and the restart notice
            // below is then not shown.
            model.activateConfig(id);
            model.reloadConfigData();
            // Queued on the Swing event thread, so activate can run off it and returns before the
            // dialog appears.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                @NbBundle.Messages({
                    "ActivateConfig.close=The changes to the new configuration becomes active after the system has been restarted.",
                    "ActivateConfig.close.title=Changed configuration"
                })
                public void run() {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.close"), NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.close.title"), JOptionPane.INFORMATION_MESSAGE);
                }
            });            
        }

        @Override
        @NbBundle.Messages({
            "# {0} - id number",
            "ActivateConfig.message=Do you want to activate configuration {0} ?"
        })
        public String getMessage(Object param) {
            // param fills {0}; for example, 3 gives "Do you want to activate configuration 3 ?".
            return NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.message", param);
        }
    }
}
