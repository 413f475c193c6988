/*
 * Registers a task pane entry in the definition group that offers the extender definition panel in
 * full-configuration mode, and builds that panel from the lookup when it is asked for.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.definition.DefinitionProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public interface DefinitionExtenderProvider {

    public static final class ExtenderPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ExtenderPanelProvider() {
            super(NbBundle.getMessage(DefinitionProvider.class, "TaskPane.Definition.Extender"), "TaskPane.Definition", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // No panel is created without a config data model, for a non-admin when a user rights
            // feature is present, or when the config metadata reports an SNMP version. Without any
            // rights feature the user is treated as allowed.
            if (null == model || (!(userRightsFeature == null || userRightsFeature.isAdmin()))
                    || model.getConfigMetaData().isSnmpVersion()) {
                return null;
            }
            // The panel class is registered under the DEFINITION_EXTENDER id before the instance
            // is returned.
            ObjectToPanelProvider.PanelIdManager.put("DEFINITION_EXTENDER", JPanelExtender.class);
            return new JPanelExtender(lookupModifiable);
        }
    }
}
