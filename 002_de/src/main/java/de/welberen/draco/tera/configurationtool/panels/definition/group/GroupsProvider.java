/*
 * Registers a panel provider for the groups page through a ServiceProvider annotation, placed
 * under the definition task pane and tied to the full configuration token. It builds the groups
 * panel only when a data model is in the lookup, the user may edit, and the configuration version
 * is at least V0305; otherwise it returns null.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.definition.DefinitionProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface GroupsProvider {
    @ServiceProvider(service = PanelProvider.class)
    public static final class GroupsDataPanelProvider extends AbstractGroupableTokenPanelProvider {
 
        public GroupsDataPanelProvider() {
            super(NbBundle.getMessage(DefinitionProvider.class, "TaskPane.Definition.Groups"),"TaskPane.Definition", ConfigurationToolToken.FULL_CONFIGURATION);
        }
        
        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts as permission, so the admin check applies only
            // when the feature is registered. The null model test comes first, so
            // getConfigMetaData is never called on a null model.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin()) && model.getConfigMetaData().getVersion() >= Version.V0305)
                return new JPanelGroups(lookupModifiable);
            else
                return null;
        }
    
    }
}
