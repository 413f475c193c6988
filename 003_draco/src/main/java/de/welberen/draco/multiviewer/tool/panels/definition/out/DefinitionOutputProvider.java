/*
 * Registers a panel provider that builds the output-definition panel for the configuration tool.
 * NetBeans finds it as a PanelProvider service. createPanel reads the config data model and the
 * user-rights feature from the given lookup. It returns a JPanelOutput only when a model exists
 * and the user either has no rights feature or is an admin; otherwise it returns null.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.out;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.multiviewer.common.panels.ObjectToPanelProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

/**
 * The interface only acts as a container for the nested provider class.
 */
public interface DefinitionOutputProvider {

    @ServiceProvider(service = PanelProvider.class)
    public final static class OutputPanelProvider extends AbstractGroupableTokenPanelProvider {

        public OutputPanelProvider() {
            // Passes the localized display name, the group string "DefinitionProvider.Definition"
            // and the CONFIGURATION token to the abstract base.
            super(Bundle.DefinitionProvider_Definition_Output(), "DefinitionProvider.Definition", ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing rights feature counts as full access; a missing model always gives null.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                // The key "DEFINITION_OUTPUT" is the same string as JPanelOutput.NAME, and it is
                // recorded before each panel is constructed.
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_OUTPUT", JPanelOutput.class);
                return new JPanelOutput(lookupModifiable);
            }
            return null;
        }

    }
}
