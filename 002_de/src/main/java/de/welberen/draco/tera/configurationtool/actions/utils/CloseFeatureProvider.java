/*
 * Service-registered provider that, for any lookup holding a TeraConfigDataModel, hands out a
 * close handle bound to the TabPanel from the same lookup. Closing asks the WindowManager
 * singleton to close that panel, and the provider is tied to the system configuration token.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.CloseFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import org.openide.util.lookup.ServiceProvider;

/**
 * This provider is responsible for closing the tab page and the <tt>TabPanel</tt> for a given <tt>TeraConfigDataModel</tt>.
 */
@ServiceProvider(service = FeatureProvider.class)
public final class CloseFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * Creates a new instance of this provider.
     */
    public CloseFeatureProvider() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        TeraConfigDataModel model = lookupModifiable.getLookup().lookup( TeraConfigDataModel.class );
        // Without a configuration model in the lookup no close feature is offered, and callers get
        // null.
        if (null == model) {
            return null;
        }
        // The TabPanel is resolved once, when the feature is created, not when close runs.
        return new Close(lookupModifiable.getLookup().lookup(TabPanel.class));
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    private static final class Close implements CloseFeature {

        private final TabPanel tabPanel;

        private Close(TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            WindowManager.getInstance().closeComponent(tabPanel);
        }
    }
}
