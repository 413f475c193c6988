package de.welberen.draco.common.panel.provider;

import de.welberen.draco.common.ui.panel.provider.PanelProvider;

import de.welberen.draco.common.feature.Displayable;
import de.welberen.draco.common.feature.Groupable;

/**
 * Abstract base class for {@link PanelProvider} that provide an identifier for
 * the group they belong to.
 */
public abstract class AbstractGroupablePanelProvider implements PanelProvider, Groupable, Displayable {
    
    private final String displayName;
    private final String groupID;
    
    /**
     * Both values are fixed here. A null groupID puts this provider under the null key when
     * PanelProviderUtility groups providers.
     */
    public AbstractGroupablePanelProvider(String displayName, String groupID) {
        this.displayName = displayName;
        this.groupID = groupID;
    }
    
    public final String getGroupID() {
        return groupID;
    }

    public final String getDisplayName() {
        return displayName;
    }
}
