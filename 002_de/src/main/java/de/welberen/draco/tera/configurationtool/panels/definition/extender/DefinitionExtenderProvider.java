/*
 * Offers the extender definition panel as a panel service for full configuration. It builds the
 * panel from the given lookup only when that lookup holds a config data model that is not a
 * firmware status model, and the user is an admin or no rights feature is present.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.definition.DefinitionProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraFirmwareStatusDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface DefinitionExtenderProvider {

    @ServiceProvider(service = PanelProvider.class)
    public static final class ExtenderPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ExtenderPanelProvider() {
            // The title text comes from the resource bundle beside DefinitionProvider.
            super(NbBundle.getMessage(DefinitionProvider.class, "TaskPane.Definition.Extender"), "TaskPane.Definition", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts as full rights, so every user then gets the
            // panel.
            if (null != model && !(model instanceof TeraFirmwareStatusDataModel) && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                // The id mapping is put before each panel is built, so repeated calls store the
                // same pair again.
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_EXTENDER", JPanelExtender.class);
                return new JPanelExtender(lookupModifiable);
            }
            // Null means no panel is offered for this lookup.
            return null;
        }
    }
}
