/*
 * Registers through the service-provider lookup a close feature, tied to the CONFIGURATION token,
 * for tabs that hold a multiviewer configuration data model. getFeature checks the tab's lookup
 * for that model. Only when it is present does it wrap the tab's TabPanel in a Close object. That
 * object's close() asks the shared window manager to close the panel.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import de.welberen.draco.common.feature.CloseFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class CloseFeatureProvider  implements FeatureProvider, TokenProvider {

    /**
     * Returns null when the lookup has no MultiviewerConfigDataModel, so tabs without a
     * configuration model get no close feature.
     */
    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);

        if (null == model) {
            return null;
        } else {
            return new Close(lookupModifiable.getLookup().lookup(TabPanel.class));
        }
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.CONFIGURATION;
    }

    private static final class Close implements CloseFeature {

        private final TabPanel tabPanel;

        private Close(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            // Closing goes through the WindowManager singleton rather than through the panel
            // itself.
            WindowManager.getInstance().closeComponent(tabPanel);
        }
    }
}
