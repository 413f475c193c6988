/*
 * Supplies a close feature for any lookup that holds a MajorConfigDataModel. The returned object
 * keeps the TabPanel found in the same lookup and closes it through the WindowManager singleton
 * when close is called.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.feature.CloseFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class CloseFeatureProvider implements FeatureProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // The model is only checked for presence and is not used further, so contexts without it
        // get null instead of a close feature.
        final MajorConfigDataModel model = lookupModifiable.getLookup().lookup(MajorConfigDataModel.class);
        if (null == model) {
            return null;
        }
        return new Close(lookupModifiable.getLookup().lookup(TabPanel.class));
    }

    private static final class Close implements CloseFeature {

        /**
         * Resolved once when the feature is created; if the lookup held no TabPanel, this stays
         * null and is passed as is to closeComponent.
         */
        private final TabPanel tabPanel;

        private Close(final TabPanel tabPanel) {
            this.tabPanel = tabPanel;
        }

        @Override
        public void close() {
            WindowManager.getInstance().closeComponent(tabPanel);
        }
    }
}
