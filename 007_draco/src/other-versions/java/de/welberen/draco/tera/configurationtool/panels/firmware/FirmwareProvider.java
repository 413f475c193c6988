/*
 * Groups four panel providers for firmware pages: update and status pages for the switch itself,
 * and update and status pages for extenders. Each one passes a display name, a task pane group key
 * and a ConfigurationToolToken to AbstractGroupableTokenPanelProvider. The update pages use
 * SWITCH_CONNECTED and the status pages use SWITCH_FULL_CONFIGURATION. Each createPanel returns
 * null when the lookup holds no TeraSwitchDataModel; otherwise it returns a new panel bound to the
 * same lookup. Labels come from Bundle, and for the switch pages Version.isSnmpVersion picks the
 * snmp or the matrix wording.
 */
package de.welberen.draco.tera.configurationtool.panels.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.JPanelStatusFirmware;
import de.welberen.draco.tera.firmware.JPanelUpdateFirmware;
import de.welberen.draco.tera.firmware.extender.JPanelExtenderStatusFirmware;
import de.welberen.draco.tera.firmware.extender.JPanelExtenderUpdateFirmware;

import javax.swing.JPanel;

public interface FirmwareProvider {

    public final static class UpdateFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

        public UpdateFirmwarePanelProvider() {
            // The label is chosen once here with the same rule that getDisplayName applies again
            // on every call.
            super(Version.isSnmpVersion() ? Bundle.TaskPane_Administration_UpdateFirmware_snmp() : Bundle.TaskPane_Administration_UpdateFirmware_matrix(), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public String getDisplayName() {
            // The snmp check is repeated on each call rather than stored. The extender providers
            // do not override this method.
            return Version.isSnmpVersion() ? Bundle.TaskPane_Administration_UpdateFirmware_snmp() : Bundle.TaskPane_Administration_UpdateFirmware_matrix();
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Null means no panel can be built, because every firmware page here needs the switch
            // data model.
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class))
                return null;
            return new JPanelUpdateFirmware(lookupModifiable);
        }
    }

    public final static class ExtenderUpdateFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

        public ExtenderUpdateFirmwarePanelProvider() {
            // The extender pages have a single label and no snmp or matrix variant.
            super(Bundle.TaskPane_Administration_UpdateExtenderFirmware(), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class))
                return null;
            return new JPanelExtenderUpdateFirmware(lookupModifiable);
        }
    }

    public final static class StatusFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

        public StatusFirmwarePanelProvider() {
            // The status pages are tied to SWITCH_FULL_CONFIGURATION, unlike the update pages,
            // which use SWITCH_CONNECTED.
            super(Version.isSnmpVersion() ? Bundle.TaskPane_Status_Firmware_Snmp() : Bundle.TaskPane_Status_Firmware_Matrix(), "TaskPane.Status", ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public String getDisplayName() {
            return Version.isSnmpVersion() ? Bundle.TaskPane_Status_Firmware_Snmp() : Bundle.TaskPane_Status_Firmware_Matrix();
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class))
                return null;
            return new JPanelStatusFirmware(lookupModifiable);
        }
    }

    public final static class ExtenderStatusFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

        public ExtenderStatusFirmwarePanelProvider() {
            super(Bundle.TaskPane_Status_Firmware_Extender(), "TaskPane.Status", ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            if (null == lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class))
                return null;
            // Of the four providers, only this one registers its panel class with
            // ObjectToPanelProvider, under the id STATUS_EXTENDER. It does so on every call,
            // before the panel is built.
            ObjectToPanelProvider.PanelIdManager.put("STATUS_EXTENDER", JPanelExtenderStatusFirmware.class);
            return new JPanelExtenderStatusFirmware(lookupModifiable);
        }
    }

}
