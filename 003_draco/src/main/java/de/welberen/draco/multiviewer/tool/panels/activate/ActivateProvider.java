/*
 * Registers the Administration panel for activating a configuration on a connected switch. The
 * nested provider is found through PanelProvider lookup. Its createPanel builds a
 * DefaultActivateConfigOnSwitchModel over the caller's lookup and wraps it in a
 * JPanelActivateConfig, whose activation permission is re-checked against the lookup on each call.
 */
package de.welberen.draco.multiviewer.tool.panels.activate;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface ActivateProvider {
    
    @ServiceProvider(service = PanelProvider.class)
    public static final class ActivateConfigPanelProvider extends AbstractGroupableTokenPanelProvider {
        
        public ActivateConfigPanelProvider() {
            // Passes the localized title, the group key "TaskPane.Administration" and the
            // SWITCH_CONNECTED token to the base provider.
            super(NbBundle.getMessage(ActivateProvider.class, "TaskPane.Administration.ActivateConfig"), 
                  "TaskPane.Administration", 
                  ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            // No panel is built when the lookup holds no MultiviewerSwitchDataModel; the caller
            // then receives null.
            if(null == (lookupModifiable.getLookup().lookup(MultiviewerSwitchDataModel.class))) {
                return null;
            }
            final ActivateConfigOnSwitchModel model = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
            return new JPanelActivateConfig(model, lookupModifiable) {
                @Override
                public boolean isActivateAllowed() {
                    // Looks the model up again at call time, so replacing it in the lookup changes
                    // the answer; a demo model or a missing model never permits activation.
                    MultiviewerSwitchDataModel model = lookupModifiable.getLookup().lookup(MultiviewerSwitchDataModel.class);
                    return (null != model && !(model instanceof DemoSwitchDataModel));
                }
            };
        }

    }
    
}
