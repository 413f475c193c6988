/*
 * Registers a panel provider that puts the input definition panel in the definition group for the
 * configuration token. createPanel reads the config data model and the user rights feature from
 * the lookup. If these allow the panel, it records the panel class under a fixed id with
 * ObjectToPanelProvider's id manager and builds a JPanelInput over the same lookup.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.in;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.multiviewer.common.panels.ObjectToPanelProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.panels.definition.DefinitionProvider;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface DefinitionInputProvider {
    
    @ServiceProvider(service = PanelProvider.class)
    final class InputPanelProvider extends AbstractGroupableTokenPanelProvider {

        public InputPanelProvider() {
            super(Bundle.DefinitionProvider_Definition_Input(), DefinitionProvider.GROUP_ID_ASSIGNMENT, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // A data model is required. When no rights feature is in the lookup every user is
            // admitted, otherwise only admins; in all other cases null is returned.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                // Runs on each successful creation, before the panel is built.
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_INPUT",JPanelInput.class);
                return new JPanelInput(lookupModifiable);
            }

            return null;
        }
    }
}
