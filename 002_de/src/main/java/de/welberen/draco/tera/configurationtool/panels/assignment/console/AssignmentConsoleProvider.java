/*
 * Registers a panel provider in the "TaskPane.Assignment" group, guarded by the full configuration
 * token, that builds the console assignment panel. createPanel pulls the config data model and the
 * user rights from the given lookup and returns no panel if either check fails.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.console;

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

public interface AssignmentConsoleProvider {

    @ServiceProvider(service = PanelProvider.class)
    public static final class ConsolePanelProvider extends AbstractGroupableTokenPanelProvider {

        public ConsolePanelProvider() {
            super(NbBundle.getMessage(AssignmentProvider.class, "TaskPane.Assignment.Console"),
                    "TaskPane.Assignment", // NOI18N
                    ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // no panel without a model or without admin, super user or power user rights
            if ((null == model) || (((userRightsFeature != null) && (!userRightsFeature.isAdmin() && !userRightsFeature.isSuperUser() && !userRightsFeature.isPowerUser())))) {
                return null;
            }
            return new JPanelConsoleAssignment(lookupModifiable);
        }

    }

}
