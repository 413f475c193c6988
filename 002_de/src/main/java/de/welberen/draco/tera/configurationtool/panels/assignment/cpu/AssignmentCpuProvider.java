/*
 * Registers a task-pane panel provider that builds the CPU assignment panel for the
 * full-configuration token. It does so only when the lookup holds a TeraConfigDataModel and the
 * user, if rights are known, is an admin, super user or power user.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpu;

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

public interface AssignmentCpuProvider {
    
    @ServiceProvider(service = PanelProvider.class)
    public static final class CpuPanelProvider extends AbstractGroupableTokenPanelProvider {
        public CpuPanelProvider() {
            // The title comes from AssignmentProvider's bundle, and the panel is grouped under
            // TaskPane.Assignment.
            super(NbBundle.getMessage(AssignmentProvider.class,"TaskPane.Assignment.CPU"), "TaskPane.Assignment", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            
            if (null != model) {
                // A missing UserRightsFeature counts as full rights; a plain user gets null, so no
                // panel is shown.
                if (userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser() || userRightsFeature.isPowerUser()) {
                    return new JPanelCpuAssignment(lookupModifiable);
                }
            }
            return null;
        }
        
    }

}
