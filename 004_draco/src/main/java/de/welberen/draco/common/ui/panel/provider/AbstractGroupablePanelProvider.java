package de.welberen.draco.common.ui.panel.provider;

import de.welberen.draco.common.feature.Displayable;
import de.welberen.draco.common.feature.Groupable;
import de.welberen.draco.common.lookup.LookupModifiable;

/**
 * Base for panel providers with a display name and group ID. getGroupID is final, so subclasses
 * cannot change the grouping.
 */
public abstract class AbstractGroupablePanelProvider implements PanelProvider, Groupable, Displayable {

    private final String displayName;
    private final String groupID;

    public AbstractGroupablePanelProvider(String displayName, String groupID) {
        this.displayName = displayName;
        this.groupID = groupID;
    }

    @Override
    public final String getGroupID() {
        return groupID;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * The name shown for the panel in the given lookup. This base ignores the lookup and returns
     * getDisplayName(); providers whose label depends on the configuration override it.
     */
    public String getDisplayName(LookupModifiable lookupModifiable) {
        return getDisplayName();
    }

}
