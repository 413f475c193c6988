/*
 * Registers a panel provider for the CPU group entry of the assignment task pane. The
 * ServiceProvider annotation puts the nested class into the global lookup as a PanelProvider,
 * grouped under the "TaskPane.Assignment" key and tied to the full-configuration token.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface AssignmentCpuGroupProvider {

    @ServiceProvider(service = PanelProvider.class)
    public static final class CpuGroupPanelProvider extends AbstractGroupableTokenPanelProvider {

        public CpuGroupPanelProvider() {
            // The display title is read from the assignment package's bundle through
            // AssignmentProvider, not from this package's Bundle class.
            super(NbBundle.getMessage(AssignmentProvider.class, "TaskPane.Assignment.CPUGROUP"), "TaskPane.Assignment", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            return null;
        }
    }
}
