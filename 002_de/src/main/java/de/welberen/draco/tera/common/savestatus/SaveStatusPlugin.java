/*
 * Shows a modal wizard that collects the settings for saving a device status archive, with its
 * panel list built from the device's data model and from a mode chosen beforehand. The plugin
 * keeps the lookup and device name it was created with, plus a mode set through setMode, and hands
 * all three to a fresh wizard iterator on each save. The iterator reads the switch data model from
 * the lookup only when the wizard asks for its panels, so the model must be in the lookup by then.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class SaveStatusPlugin implements SaveStatusFeature {

  private final static System.Logger LOG = System.getLogger(SaveStatusPlugin.class.getName());

  private final LookupModifiable lm;
  private String fileName;
  private final String deviceName;
  private Mode mode;

  public SaveStatusPlugin(final LookupModifiable lm, String deviceName) {
    this.lm = lm;
    this.deviceName = deviceName;
  }

  @Override
  public boolean save(DispatchMode mode) {
    WizardDescriptor wd = new CustomWizardDescriptor(new SaveStatusWizardIterator(lm, deviceName, this.mode));
    wd.setTitle(Bundle.SaveStatusPlugin_wizard_title());
    Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
    dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
    // A document-modal dialog blocks this call until the wizard is closed.
    dialog.setVisible(true);
    return true;
  }

  public void setFileName(final String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  @Override
  public void save() {
    save(DispatchMode.OFF_EDT);
  }

  @Override
  public void setMode(Mode mode) {
    this.mode = mode;
  }

  @Override
  public Mode getMode() {
    return mode;
  }

  private static final class SaveStatusWizardIterator extends ProgressInstantiatingWizardIterator {
    private FileChooserWizardPanel fcwd;

    private final LookupModifiable lm;
    private final String deviceName;
    private final Mode mode;

    SaveStatusWizardIterator(final LookupModifiable lm, final String deviceName, final Mode mode) {
      this.lm = lm;
      this.deviceName = deviceName;
      this.mode = mode;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
      final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
      final ConfigData configData = model.getConfigData();
      // The grid panel needs both conditions: matrix grid enabled and at least one active matrix;
      // either one alone adds nothing.
      final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && !model.getConfigDataManager().getActiveMatrices().isEmpty();

      if (isGridEnabled) {
        panels.add(new SaveGridStatusWizardPanel(lm));
      }

      // choose filename
      fcwd = new SaveStatusFileChooserWizardPanel(lm, deviceName);
      fcwd.getFileChooser().setPreferredSize(new Dimension(550, 250));
      // Dropping the accept-all filter and adding only the zip filter limits the chooser to zip
      // files.
      fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
      fcwd.addFileFilter(ZipExtension.ZIP.createFileFilter());
      fcwd.getComponent().setName(Bundle.SaveStatusWizardIterator_name());
      panels.add(fcwd);

      // An identity comparison, so a null mode adds none of the next three panels.
      if (mode == Mode.ALL) {
        // store user info -> anonymization
        panels.add(new AnonymousWizardPanel());

        // store extender info -> extender and extender settings
        panels.add(new ExtenderSettingsWizardPanel());

        // store log file info -> protocol
        if (!model.getConfigMetaData().isSnmpVersion()) {
          panels.add(new LogFileWizardPanel());
        }
      }

      // The status panel always comes last, after whichever optional panels were added.
      panels.add(new SaveStatusWizardPanel(lm));
    }

    @Override
    public Set instantiate(ProgressHandle handle) throws IOException {
      // Returns an empty set, so finishing the wizard yields no created objects.
      return Collections.emptySet(); // not needed here
    }

  }

}
