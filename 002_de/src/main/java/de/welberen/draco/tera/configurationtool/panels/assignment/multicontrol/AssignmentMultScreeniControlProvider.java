/*
 * Builds the multi-screen control assignment panel for the configuration tool under the
 * full-configuration token. createPanel reads the data model and user rights from the given lookup
 * and returns null when the panel must not be shown. Otherwise it registers the panel class under
 * its name, then constructs the panel.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraFirmwareStatusDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public interface AssignmentMultScreeniControlProvider {
        /**
     * Provider for multiscreencontrol assignment panel.
     */
    public final static class MultiScreenControlPanelProvider extends AbstractGroupableTokenPanelProvider {

        public MultiScreenControlPanelProvider() {
            // The title text is loaded from AssignmentProvider's resource bundle, not from this
            // class's.
            super(NbBundle.getMessage(AssignmentProvider.class, "TaskPane.Assignment.MultiScreenControl"), "TaskPane.Assignment", ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature grp = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing model, or a firmware status model, yields no panel before any rights are
            // checked.
            if (null == model || model instanceof TeraFirmwareStatusDataModel) {
                return null;
            } else {
                // A missing rights feature counts as allowed; otherwise only admin, super user or
                // power user rights pass.
                if (grp == null || grp.isAdmin() || grp.isSuperUser() || grp.isPowerUser()) {
                    // The name is registered on every call, before the panel is constructed.
                    ObjectToPanelProvider.PanelIdManager.put(JPanelMultiScreenControl.NAME, JPanelMultiScreenControl.class);
                    return new JPanelMultiScreenControl(lookupModifiable);
                } else {
                    return null;
                }
            }
        }
    }
}
