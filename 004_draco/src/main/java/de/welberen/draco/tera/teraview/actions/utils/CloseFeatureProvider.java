/*
 * Supplies a close feature for views whose lookup holds a Tera configuration model, tied to the
 * connected-switch token. The feature captures the view's tab panel and, when invoked, asks the
 * window manager to close it.
 */
package de.welberen.draco.tera.teraview.actions.utils;

import de.welberen.draco.common.feature.CloseFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.teraview.ConfigurationToolToken;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class CloseFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        // A lookup without the configuration model gets no close feature at all.
        if (null == model) {
            return null;
        }
        // The tab panel is taken from the same lookup when the feature is created, not when close
        // runs.
        return new Close(lookupModifiable.getLookup().lookup(TabPanel.class));
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_CONNECTED;
    }

    private static final class Close implements CloseFeature {

        private final TabPanel tabPanel;

        private Close(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            // The shared window manager closes the exact panel captured at construction.
            WindowManager.getInstance().closeComponent(tabPanel);
        }
    }

}
