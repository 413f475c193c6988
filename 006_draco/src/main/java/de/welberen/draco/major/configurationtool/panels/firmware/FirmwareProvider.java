/*
 * Registers two PanelProvider services that create firmware panels for the configuration tool. One
 * adds a status panel to the "TaskPane.Status" group under the FIRMWARE token. The other adds an
 * update panel to "TaskPane.Administration" under SWITCH_CONFIGURATION. Both return null when the
 * lookup holds no MajorSwitchDataModel, so other switch kinds get no firmware panel.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface FirmwareProvider {

    @ServiceProvider(service = PanelProvider.class)
    public static final class StatusPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
        public StatusPanelProvider() {
            super(NbBundle.getMessage(FirmwareProvider.class, "TaskPane.Status.Firmware"), "TaskPane.Status", ConfigurationToolToken.FIRMWARE);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // A null return means no panel is created for this lookup.
            if (null == lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }
            return new JPanelStatusFirmware(lookupModifiable);
        }

        @Override
        public int getDefaultPosition() {
            // Default position of the status panel within its group.
            return 2000;
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class UpdatePanelProvider extends AbstractGroupableTokenPanelProvider {
        public UpdatePanelProvider() {
            super(NbBundle.getMessage(FirmwareProvider.class, "TaskPane.Administration.UpdateFirmware"), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            if (null == lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class)) {
                return null;
            }
            return new JPanelUpdateFirmware(lookupModifiable);
        }
    }

}
