/*
 * Registers, through the NetBeans service lookup, a task pane panel provider that builds the
 * multi-screen control assignment panel under the full configuration token. createPanel looks up
 * the config data model and the user-rights feature from the supplied lookup. It builds the panel
 * only for a switch data model and an admin user, and otherwise returns null. Before building, it
 * records the panel's id-to-class mapping so the panel can later be found by its id.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface AssignmentMultScreenControlProvider {

    @ServiceProvider(service = PanelProvider.class)
    public static final class MultiScreenControlPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MultiScreenControlPanelProvider() {
            super(NbBundle.getMessage(AssignmentProvider.class, "TaskPane.Assignment.MultiScreenControl"), "TaskPane.Assignment",
                    ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // A missing user-rights feature counts as allowed, so without one any user gets the
            // panel; with one, only an admin does.
            if (null != model && model instanceof TeraSwitchDataModel && (userRightsFeature == null ? true : userRightsFeature.isAdmin())) {

                // The key equals JPanelMultiScreenControl.NAME, which the panel also passes to its
                // superclass as its own name.
                ObjectToPanelProvider.PanelIdManager.put("ASSIGNMENT_MULTISCREENCONTROL", JPanelMultiScreenControl.class);

                return new JPanelMultiScreenControl(lookupModifiable);
            }

            return null;
        }

    }
}
