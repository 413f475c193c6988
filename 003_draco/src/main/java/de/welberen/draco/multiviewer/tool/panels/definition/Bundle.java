package de.welberen.draco.multiviewer.tool.panels.definition;

import org.openide.util.NbBundle;

/**
 * Each method name is its properties key with dots turned into underscores.
 */
class Bundle {
    /**
     * @return The value for the properties key "DefinitionProvider.Definition"
     */
    static String DefinitionProvider_Definition() {
        return NbBundle.getMessage(Bundle.class, "DefinitionProvider.Definition");
    }

    private Bundle() {
    }
}
