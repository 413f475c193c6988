package de.welberen.draco.common.panel.provider;

import de.welberen.draco.common.ui.panel.provider.PanelProvider;

import de.welberen.draco.common.feature.Groupable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Utility class to lookup and group {@link PanelProvider} objects. 
 */
public final class PanelProviderUtility {
    
    private static PanelProviderUtility INSTANCE = null;
    
    private PanelProviderUtility() {
    }
    
    /**
     * Creates the single instance on first use. The class lock stops two concurrent first calls
     * from each creating one.
     */
    public static PanelProviderUtility getInstance() {
        synchronized (PanelProviderUtility.class) {
            if (null == INSTANCE) {
                INSTANCE = new PanelProviderUtility();
            }
            return INSTANCE;
        }
    }
    
    public List<PanelProvider> getPanelProviders() {
        // Queries the default Lookup on every call and returns a new modifiable list.
        return new ArrayList<PanelProvider>(Lookup.getDefault().lookupAll(PanelProvider.class)); 
    }

    /**
     * Returns a lookup map grouped by group ID defined in {@link Groupable}. This may return
     * an empty map if no providers are available. Furthermore the map may contain an entry
     * with a <code>null</code> key if a provider does not implement <code>Groupable</code>.
     * 
     * @return a grouped map of providers
     */
    public Map<String, List<PanelProvider>> getPanelProvidersGrouped() {
        List<PanelProvider> panelProviders = getPanelProviders();
        // This empty map is immutable, while the populated result is a modifiable HashMap.
        if (panelProviders.isEmpty()) {
            return Collections.emptyMap();
        }
        
        Map<String, List<PanelProvider>> panelProviderMap = new HashMap<String, List<PanelProvider>>();
        for (PanelProvider panelProvider : panelProviders) {
            String groupID = null;
            if (panelProvider instanceof Groupable) {
                groupID = Groupable.class.cast(panelProvider).getGroupID();
            }
            List<PanelProvider> groupedPanelProviders = null;
            // Within a group, providers keep their lookup order. The order of the groups
            // themselves is not defined.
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
