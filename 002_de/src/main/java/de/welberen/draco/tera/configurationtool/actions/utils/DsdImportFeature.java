package de.welberen.draco.tera.configurationtool.actions.utils;

/**
 * An action capable of importing the switch configuration to the data model of the tab.
 */
public interface DsdImportFeature {

    /**
     * Tells whether performImport can be offered for the current tab's data model.
     */
    public boolean canImport();

    public void performImport();
    
}
