/*
 * Registers four panel providers for the Administration task pane: two firmware update panels and
 * two firmware status panels, for the matrix and for extenders. Each provider is a NetBeans
 * service, is tied to the SWITCH_CONNECTED token and builds its panel from the TeraSwitchDataModel
 * found in the caller's lookup. If that model is absent, createPanel returns null and no panel is
 * shown. Both update providers also return null on a slave CPU, unless the system property
 * default.updsub576 is set to true. The display name of the matrix entries switches to the SNMP
 * wording when the config metadata reports an SNMP version.
 */
package de.welberen.draco.tera.configurationtool.panels.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.taskpane.TaskPaneElement;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.JPanelStatusFirmware;
import de.welberen.draco.tera.firmware.JPanelUpdateFirmware;
import de.welberen.draco.tera.firmware.extender.JPanelExtenderStatusFirmware;
import de.welberen.draco.tera.firmware.extender.JPanelExtenderUpdateFirmware;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

/**
 * NbBundle.Messages generates the Bundle class whose accessors the providers below call, such as
 * Bundle.TaskPane_Status_Firmware_Matrix for the key TaskPane.Status.Firmware.Matrix.
 */
@NbBundle.Messages({
    "TaskPane.Administration.UpdateFirmware.snmp=Full Update",
    "TaskPane.Administration.UpdateFirmware.matrix=Firmware-Update (SPoC)",
    "TaskPane.Status.Firmware.Snmp=Full Update",
    "TaskPane.Status.Firmware.Matrix=Matrix (SPoC)",
    "TaskPane.Status.Firmware.Extender=Extender",
    "TaskPane.Administration.UpdateExtenderFirmware=Extender-Update"
})
/**
 * Panels zur Firmware-Anzeige und -Aktualisierung.
 */
public interface FirmwareProvider {

  // Sits at position 1910 in the Administration pane, after a separator at 1900; the extender
  // update entry follows at 1920.
  @ActionReference(id = @ActionID(category = "Panel", id = "ADMIN_UPDATE_FIRMWARE"),
          path = "TaskPane/Administration", position = 1910, separatorBefore = 1900)
  @TaskPaneElement()
  @ServiceProvider(service = PanelProvider.class)
  public final static class UpdateFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

    public UpdateFirmwarePanelProvider() {
      // The matrix label is the default name; getDisplayName chooses the label per lookup.
      super(Bundle.TaskPane_Administration_UpdateFirmware_matrix(), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
    }

    public String getDisplayName(LookupModifiable p) {
      // For example, when the config metadata reports an SNMP version this returns "Full Update",
      // and otherwise "Firmware-Update (SPoC)".
      return isSnmpVersion(p) ? Bundle.TaskPane_Administration_UpdateFirmware_snmp() : Bundle.TaskPane_Administration_UpdateFirmware_matrix();
    }

    private static boolean isSnmpVersion(LookupModifiable p) {
      final TeraConfigDataModel dataModel = p.getLookup().lookup(TeraConfigDataModel.class);
      // If the lookup holds no TeraConfigDataModel, this returns false, so the non-SNMP label is
      // used.
      return dataModel != null && dataModel.getConfigMetaData().isSnmpVersion();
    }

    @Override
    public javax.swing.JPanel createPanel(LookupModifiable p) {
      final TeraSwitchDataModel tsdm = p.getLookup().lookup(TeraSwitchDataModel.class);

      if (null == tsdm) {
        return null;
      }

      boolean isSlaveCpu = tsdm.getConfigData().getSystemConfigData().isSlaveCpu();
      // Boolean.valueOf is true only for "true" in any letter case; an unset property or any other
      // value leaves the flag false.
      String enablelUpdateOn576SubProperty = System.getProperty("default.updsub576");
      boolean enablelUpdateOn576Sub = false;
      if (enablelUpdateOn576SubProperty != null) {
        enablelUpdateOn576Sub = Boolean.valueOf(enablelUpdateOn576SubProperty);
      }

      // On a slave CPU no update panel is offered unless the property has enabled it.
      if (isSlaveCpu && !enablelUpdateOn576Sub) {
        return null;
      }

      return new JPanelUpdateFirmware(p);
    }
  }

  @ActionReference(id = @ActionID(category = "Panel", id = "EXT_UPDATE_FIRMWARE"),
          path = "TaskPane/Administration", position = 1920, separatorBefore = 1900)
  @TaskPaneElement()
  @ServiceProvider(service = PanelProvider.class)
  public final static class ExtenderUpdateFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

    public ExtenderUpdateFirmwarePanelProvider() {
      super(Bundle.TaskPane_Administration_UpdateExtenderFirmware(), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
    }

    @Override
    public javax.swing.JPanel createPanel(LookupModifiable p) {
      final TeraSwitchDataModel tsdm = p.getLookup().lookup(TeraSwitchDataModel.class);

      if (null == tsdm) {
        return null;
      }

      boolean isSlaveCpu = tsdm.getConfigData().getSystemConfigData().isSlaveCpu();

      // This is the same property gate as in the matrix update provider, so one setting controls
      // both update panels.
      String enablelUpdateOn576SubProperty = System.getProperty("default.updsub576");
      boolean enablelUpdateOn576Sub = false;

      if (enablelUpdateOn576SubProperty != null) {
        enablelUpdateOn576Sub = Boolean.valueOf(enablelUpdateOn576SubProperty);
      }

      if (isSlaveCpu && !enablelUpdateOn576Sub) {
        return null;
      }

      return new JPanelExtenderUpdateFirmware(p);
    }

  }

  @ActionReferences({
    // The status entry sits at position 1400, after a separator at 1300, ahead of the update
    // entries.
    @ActionReference(id = @ActionID(category = "Panel", id = "STATUS_FIRMWARE"),
            path = "TaskPane/Administration", position = 1400, separatorBefore = 1300)
  })
  @TaskPaneElement()
  @ServiceProvider(service = PanelProvider.class)
  public final static class StatusFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

    public StatusFirmwarePanelProvider() {
      super(Bundle.TaskPane_Status_Firmware_Matrix(), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
    }

    public String getDisplayName(LookupModifiable p) {
      return isSnmpVersion(p) ? Bundle.TaskPane_Status_Firmware_Snmp() : Bundle.TaskPane_Status_Firmware_Matrix();
    }

    private static boolean isSnmpVersion(LookupModifiable p) {
      final TeraConfigDataModel dataModel = p.getLookup().lookup(TeraConfigDataModel.class);
      return dataModel != null && dataModel.getConfigMetaData().isSnmpVersion();
    }

    @Override
    public javax.swing.JPanel createPanel(LookupModifiable p) {
      final TeraSwitchDataModel tsdm = p.getLookup().lookup(TeraSwitchDataModel.class);

      // Status display needs only a connected switch model; no CPU or property check applies here.
      if (null == tsdm) {
        return null;
      }

      return new JPanelStatusFirmware(p);
    }
  }

  // Position 1415 places this entry directly after the matrix status entry, with no separator of
  // its own.
  @ActionReference(id = @ActionID(category = "Panel", id = "ADMIN_EXTENDER_FIRMWARE"),
          path = "TaskPane/Administration", position = 1415)
  @TaskPaneElement()
  @ServiceProvider(service = PanelProvider.class)
  public final static class ExtenderStatusFirmwarePanelProvider extends AbstractGroupableTokenPanelProvider {

    public ExtenderStatusFirmwarePanelProvider() {
      super(Bundle.TaskPane_Status_Firmware_Extender(), "TaskPane.Administration", ConfigurationToolToken.SWITCH_CONNECTED);
    }

    @Override
    public javax.swing.JPanel createPanel(LookupModifiable p) {
      final TeraSwitchDataModel tsdm = p.getLookup().lookup(TeraSwitchDataModel.class);

      if (null == tsdm) {
        return null;
      }

      // Maps the id STATUS_EXTENDER to this panel class before each creation, so that
      // ObjectToPanelProvider can resolve that id.
      ObjectToPanelProvider.PanelIdManager.put("STATUS_EXTENDER", JPanelExtenderStatusFirmware.class);
      return new JPanelExtenderStatusFirmware(p);
    }
  }
}
