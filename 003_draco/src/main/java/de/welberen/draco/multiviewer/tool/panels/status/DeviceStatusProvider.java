/*
 * Registers, through the NetBeans service lookup, a provider that adds the device status panel to
 * the administration task pane group while the switch-connected token applies. It also implements
 * PanelProvider.Default and reports a fixed default position. Panel creation needs a multiviewer
 * switch data model in the lookup; without one it returns null.
 */
package de.welberen.draco.multiviewer.tool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;

public interface DeviceStatusProvider {

    @ServiceProvider(service = PanelProvider.class)
    final class UpdateFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public UpdateFirmwarePanelProvider() {
            super(Bundle.TaskPane_Administration_DeviceStatus_multiviewer(),
                    "TaskPane.Administration",
                    ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public String getDisplayName() {
            return Bundle.TaskPane_Administration_DeviceStatus_multiviewer();
        }

        @Override
        public JPanel createPanel(final LookupModifiable lm) {
            MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
            if (null == model) {
                // A missing model yields null rather than an empty panel.
                return null;
            }
            return new JPanelDeviceStatus(lm);
        }

		@Override
		public int getDefaultPosition() {
			// Fixed value reported through PanelProvider.Default as this provider's default
			// position.
			return 4100;
		}
    }
}
