/*
 * Registers the switch preview panel in the Control group under the connected-switch token. A
 * preview panel is built only when the lookup holds a Tera configuration model and the user has
 * admin, super user or power user rights. A lookup without a rights feature places no restriction.
 */
package de.welberen.draco.tera.teraview.panels;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.switchpreview.JPanelSwitchPreview;
import de.welberen.draco.tera.teraview.ConfigurationToolToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;

public interface ExtendedSwitchProvider {

    @ServiceProvider(service = PanelProvider.class)
    public final static class PreviewSwitchPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public PreviewSwitchPanelProvider() {
            super(Bundle.TaskPane_Control_PreviewSwitch(), ControlProvider.GROUP_ID_CONTROL, ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // Example: a UserRightsPlugin built with a null UserData answers false to all three
            // checks, so no preview is created and null is returned.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isSuperUser() || userRightsFeature.isPowerUser())) {
                return new JPanelSwitchPreview(lookupModifiable);
            } else {
                return null;
            }
        }

        @Override
        public int getDefaultPosition() {
            return 1000;
        }
    }

}
