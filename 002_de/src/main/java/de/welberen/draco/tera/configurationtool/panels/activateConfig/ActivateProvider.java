/*
 * Registers a panel provider for the activate-configuration panel, listed in the administration
 * group and gated by the switch-connected token. A panel is built only when a TeraSwitchDataModel
 * is in the lookup, and null is returned otherwise. The panel's model is backed by the same
 * lookup. Activation is allowed only for a real switch model that is not running on the slave CPU.
 */
package de.welberen.draco.tera.configurationtool.panels.activateConfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface ActivateProvider {
    
    /**
     * Provider for JPanelActivateConfig.
     */
    @ServiceProvider(service = PanelProvider.class)
    public static final class ActivateConfigPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ActivateConfigPanelProvider() {
            // The title comes from the bundle, and it is followed by the group key and the token
            // that gate the panel.
            super(NbBundle.getMessage(ActivateProvider.class, "TaskPane.Administration.ActivateConfig"), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            TeraSwitchDataModel teraSwitchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            if (null == teraSwitchDataModel) {
                return null;
            } else {
                ActivateConfigOnSwitchModel model = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
                return new JPanelActivateConfig(model, lookupModifiable) {
                    @Override
                    public boolean isActivateAllowed() {
                        // The lookup is read on every call rather than reusing the model captured
                        // at creation, so a model replaced or removed later is taken into account;
                        // demo models and slave CPUs are refused.
                        TeraSwitchDataModel innerClassTeraSwitchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
                        return innerClassTeraSwitchDataModel != null
                                && !(innerClassTeraSwitchDataModel instanceof DemoSwitchDataModel)
                                && !innerClassTeraSwitchDataModel.getConfigData().getSystemConfigData().isSlaveCpu();
                    }
                };
            }
        }
    }
}
