/*
 * Collects every PanelProvider registered in the default NetBeans Lookup and can sort them into
 * lists keyed by group ID. One lazily created instance is shared, and each call queries the lookup
 * again, so results reflect what is registered at that moment.
 */
package de.welberen.draco.common.ui.panel.provider;

import de.welberen.draco.common.feature.Groupable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

public final class PanelProviderUtility {

    private static PanelProviderUtility instance = null;

    private PanelProviderUtility() {
    }

    /**
     * Both the null check and the creation happen under the class lock, so concurrent first calls
     * still end up with one instance.
     */
    public static PanelProviderUtility getInstance() {
        synchronized (PanelProviderUtility.class) {
            if (null == instance) {
                instance = new PanelProviderUtility();
            }
            return instance;
        }
    }

    public List<PanelProvider> getPanelProviders() {
        return new ArrayList<PanelProvider>(Lookup.getDefault().lookupAll(PanelProvider.class));
    }

    /**
     * Providers that are not Groupable go under the null key, which HashMap permits: A in group
     * "x", B ungrouped and C in "x" give {"x": [A, C], null: [B]}. Order inside a group follows
     * lookup order; with no providers the immutable empty map is returned instead of a new
     * HashMap.
     */
    public Map<String, List<PanelProvider>> getPanelProvidersGrouped() {
        List<PanelProvider> panelProviders = getPanelProviders();
        if (panelProviders.isEmpty()) {
            return Collections.emptyMap();
        }
        String groupID;
        Map<String, List<PanelProvider>> panelProviderMap = new HashMap<String, List<PanelProvider>>();
        List<PanelProvider> groupedPanelProviders;
        for (PanelProvider panelProvider : panelProviders) {
            if (panelProvider instanceof Groupable) {
                groupID = Groupable.class.cast(panelProvider).getGroupID();
            } else {
                groupID = null;
            }
            if (panelProviderMap.containsKey(groupID)) {
                groupedPanelProviders = panelProviderMap.get(groupID);
            } else {
                groupedPanelProviders = new ArrayList<PanelProvider>();
                panelProviderMap.put(groupID, groupedPanelProviders);
            }
            groupedPanelProviders.add(panelProvider);
        }
        return panelProviderMap;
    }

}
