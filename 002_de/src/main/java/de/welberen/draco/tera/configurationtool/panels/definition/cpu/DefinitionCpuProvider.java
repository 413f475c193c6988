/*
 * Registers, through ServiceProvider, the panel provider for the CPU entry of the definition task
 * pane. It builds the CPU overview panel only when a configuration model is present, the user is
 * an admin or no rights feature exists, and the configuration is not an SNMP version. Before
 * building the panel it registers the panel ids for the CPU and CPU group panels.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.definition.DefinitionProvider;
import de.welberen.draco.tera.configurationtool.panels.definition.cpu.group.JPanelCpuGroups;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface DefinitionCpuProvider {

    @ServiceProvider(service = PanelProvider.class)
    public final static class CpuPanelProvider extends AbstractGroupableTokenPanelProvider {

        public CpuPanelProvider() {
            // Passes the localized title, the task pane group key and the full-configuration
            // token.
            super(NbBundle.getMessage(DefinitionProvider.class, "TaskPane.Definition.CPU"),
                    "TaskPane.Definition",
                    ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // Returns null when there is no model, when the user is not an admin, or when the
            // configuration is an SNMP version.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin()) && !model.getConfigMetaData().isSnmpVersion()) {
                // The panel ids are registered on each successful call, before the overview panel
                // is built.
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_CPU", JPanelCpu.class);
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_CPU_GROUPS", JPanelCpuGroups.class);
                return new JPanelOverView(lookupModifiable);
            }
            return null;
        }

    }
}
