/*
 * Registers, through the NetBeans service lookup, a panel provider that offers the firmware update
 * panel in the administration task pane group, gated by the switch-connected token. The group key
 * and token go to the base class constructor, and the display name comes from the same bundle text
 * as the title. A panel is built only when the lookup holds a multiviewer switch data model.
 */
package de.welberen.draco.multiviewer.tool.panels.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.firmware.JPanelUpdateFirmware;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface FirmwareProvider {

    @ServiceProvider(service = PanelProvider.class)
    final class UpdateFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

        public UpdateFirmwarePanelProvider() {
            super(Bundle.TaskPane_Administration_UpdateFirmware_multiviewer(),
                    "TaskPane.Administration",
                    ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public String getDisplayName() {
            return Bundle.TaskPane_Administration_UpdateFirmware_multiviewer();
        }

        @Override
        public JPanel createPanel(final LookupModifiable lm) {
            final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
            // With no switch data model in the lookup, the caller receives null instead of a
            // panel.
            if (null == model) {
                return null;
            }
            return new JPanelUpdateFirmware(lm);
        }
    }
}
