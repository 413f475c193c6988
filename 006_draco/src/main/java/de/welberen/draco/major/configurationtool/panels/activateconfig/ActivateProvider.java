package de.welberen.draco.major.configurationtool.panels.activateconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface ActivateProvider {

    /**
     * The panel sits in the Administration group and is tied to the switch configuration token.
     */
    @NbBundle.Messages({
        "TaskPane.Administration.ActivateConfig=Activate Configuration",
        "TaskPane.Administration=Administration"
    })
    @ServiceProvider(service = PanelProvider.class)
    static final class ActivateConfigPanelProvider extends AbstractGroupableTokenPanelProvider {

        public ActivateConfigPanelProvider() {
            super(NbBundle.getMessage(ActivateProvider.class, "TaskPane.Administration.ActivateConfig"), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONFIGURATION); // NOI18N
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Offered only when a MajorSwitchDataModel is in the lookup; otherwise no panel is
            // made.
            if (null == lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }
            final ActivateConfigOnSwitchModel model = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
            return new JPanelActivateConfig(model, lookupModifiable);
        }
    }
}
