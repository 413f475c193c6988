/*
 * Two control task-pane panel providers, nested in one interface, each build a panel from the
 * lookup passed to createPanel. Both use the same gate. They return null when the lookup holds no
 * TeraConfigDataModel, when that model is a TeraFirmwareDataModel, or when a UserRightsFeature is
 * present but grants neither admin nor power-user rights. Otherwise they register a panel id with
 * ObjectToPanelProvider.PanelIdManager and then construct the panel.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraFirmwareDataModel;

import javax.swing.JPanel;

public interface SwitchCon2CpuProvider {
    public static final class Console2CpuPanelProvider extends AbstractGroupableTokenPanelProvider {
        public Console2CpuPanelProvider() {
            super(Bundle.TaskPane_Control_ExtendedSwitch(), "TaskPane.Control", 
                ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            
            // A missing UserRightsFeature counts as unrestricted, so only a present feature
            // lacking both admin and power-user rights blocks the panel. Returning null gives no
            // panel for this task-pane entry.
            if (null == model || model instanceof TeraFirmwareDataModel || !(userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isPowerUser())) {
                return null;
            }
            
            // The id is registered on every successful call, and always before the panel is built,
            // so the mapping exists once the panel does.
            ObjectToPanelProvider.PanelIdManager.put("EXTENDED_SWITCH", JPanelConsole2Cpu.class);
            
            return new JPanelConsole2Cpu(lookupModifiable);
        }        
    }
    
    public static final class PresetsPanelProvider extends AbstractGroupableTokenPanelProvider {
        public PresetsPanelProvider() {
            super(Bundle.TaskPane_Control_SwitchMacros(), "TaskPane.Control",
                    ConfigurationToolToken.FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            
            if (null == model || model instanceof TeraFirmwareDataModel || !(userRightsFeature == null || userRightsFeature.isAdmin() || userRightsFeature.isPowerUser())) {
                return null;
            }
            
            // This is the same registration step as in Console2CpuPanelProvider, here under the
            // "SWITCH_MACROS" id.
            ObjectToPanelProvider.PanelIdManager.put("SWITCH_MACROS", JPanelSwitchMacros.class);
            
            return new JPanelSwitchMacros(lookupModifiable);
        }
    }
}
