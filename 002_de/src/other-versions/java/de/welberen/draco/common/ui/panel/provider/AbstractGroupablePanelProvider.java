package de.welberen.draco.common.ui.panel.provider;

import de.welberen.draco.common.feature.Displayable;
import de.welberen.draco.common.feature.Groupable;
import de.welberen.draco.common.lookup.LookupModifiable;

/**
 * An abstract implementation of {@link Groupable} and {@link PanelProvider}.
 */
public abstract class AbstractGroupablePanelProvider implements PanelProvider, Groupable, Displayable {

    private final String displayName;
    private final String groupID;

    /**
     * Constructs a new {@code AbstractGroupablePanelProvider} instance with given {@code displayName} and the
     * given group id.
     *
     * @param displayName the display name of the instances created by this provider
     * @param groupID     the group id
     */
    public AbstractGroupablePanelProvider(String displayName, String groupID) {

        this.displayName = displayName;
        this.groupID = groupID;

    }

    /**
     * Final, so subclasses cannot change the grouping; the value is returned exactly as passed to
     * the constructor.
     */
    @Override
    final public String getGroupID() {
        return groupID;
    }

    /**
     * The lookup argument is ignored; the constructor's name is always returned.
     */
    @Override
    public String getDisplayName(LookupModifiable lookupModifiable) {
        return displayName;
    }

}
