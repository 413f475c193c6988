/*
 * Registers the configuration activation panel in the administration task pane group, available
 * with the SWITCH_CONNECTED token. createPanel builds the panel only when a TeraSwitchDataModel is
 * in the lookup, and the panel refuses activation while a DemoSwitchDataModel is present.
 */
package de.welberen.draco.tera.configurationtool.panels.activateConfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public interface ActivateProvider {

    public static final class ActivateConfigPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ActivateConfigPanelProvider() {
            super(
                    NbBundle.getMessage(ActivateProvider.class,
                            "TaskPane.Administration.ActivateConfig"),
                    "TaskPane.Administration",
                    ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            // Returning null means no panel is created when the lookup holds no
            // TeraSwitchDataModel.
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class)) {
                return null;
            }
            final ActivateConfigOnSwitchModel model = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
            return new JPanelActivateConfig(model, lookupModifiable) {
                @Override
                public boolean isActivateAllowed() {
                    // The check runs on each call to isActivateAllowed, so it follows the lookup's
                    // current contents rather than those at creation.
                    if (null != lookupModifiable.getLookup().lookup(DemoSwitchDataModel.class)) {
                        return false;
                    }
                    return true;
                }
            };
        }

    }
}
