/*
 * Registers through the NetBeans service lookup a panel provider for the console definition page,
 * in the "TaskPane.Definition" group and tied to the full-configuration token. createPanel returns
 * a JPanelConsole only when the lookup has a TeraConfigDataModel, the user may edit, and the
 * config is not an SNMP version; in every other case it returns null. Before returning the panel,
 * it registers the panel class under JPanelConsole.NAME with the PanelIdManager.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.definition.DefinitionProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface DefinitionConsoleProvider {

    @ServiceProvider(service = PanelProvider.class)
    public final static class ConsolePanelProvider extends AbstractGroupableTokenPanelProvider {

        public ConsolePanelProvider() {
            super(NbBundle.getMessage(DefinitionProvider.class, "TaskPane.Definition.Console"), "TaskPane.Definition", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature is treated like an admin, so the panel is shown when no
            // rights feature is in the lookup.
            if (null != model && (null == userRightsFeature || userRightsFeature.isAdmin())) {
                if (!model.getConfigMetaData().isSnmpVersion()) {
                    // The mapping is put again each time a panel is created.
                    ObjectToPanelProvider.PanelIdManager.put(JPanelConsole.NAME, JPanelConsole.class);
                    return new JPanelConsole(lookupModifiable);
                }
            }

            // Reached for a missing model, a non-admin user, or an SNMP-version config.
            return null;
        }
    }
}
