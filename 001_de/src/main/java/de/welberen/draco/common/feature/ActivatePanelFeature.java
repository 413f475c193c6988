package de.welberen.draco.common.feature;

/**
 * Feature that can activate subpanels in a panel
 */
public interface ActivatePanelFeature {

    /**
     * Sets a given group as the active one of the item this feature is bound to.
     * @param panelID the id of the panel to activate
     * @param groupID the id of the group to activate, may not change
     */
    void setActivePanel(String panelID, String groupID);

}
