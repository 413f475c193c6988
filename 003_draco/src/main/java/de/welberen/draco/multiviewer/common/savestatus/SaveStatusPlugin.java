/*
 * Implements the save-status feature by showing a wizard. save builds a wizard descriptor around a
 * private iterator, then shows it as a document-modal dialog. The iterator's panels are the file
 * chooser restricted to zip files, then the anonymize step only when the mode is ALL, then
 * SaveStatusWizardPanel. The mode is read when save is called, so setMode must come before save to
 * take effect.
 */
package de.welberen.draco.multiviewer.common.savestatus;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class SaveStatusPlugin implements SaveStatusFeature {

  private final static Logger LOG = Logger.getLogger(SaveStatusPlugin.class.getName());
  private final LookupModifiable lm;
  private String fileName;
  private final String deviceName;
  private Mode mode;

  public SaveStatusPlugin(final LookupModifiable lm, final String deviceName) {
    this.lm = lm;
    this.deviceName = deviceName;
  }

  @Override
  public boolean save(DispatchMode dispatchMode) {
    // A new iterator is created on each call and captures the current mode and device name.
    final WizardDescriptor wd = new CustomWizardDescriptor(new SaveStatusWizardIterator(lm, deviceName, mode));
    wd.setTitle(Bundle.SaveStatusPlugin_wizard_title());
    final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
    // Document modality blocks input to the owner's windows, and setVisible on a modal dialog
    // blocks until the dialog is closed.
    dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
    dialog.setVisible(true);
    // Returns true whether the wizard was finished or cancelled.
    return true;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  @Override
  public void save() {
    // Delegates with OFF_EDT as the dispatch mode.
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

  /**
   * Supplies the wizard's panels in order, and the order decides the step sequence.
   */
  private final static class SaveStatusWizardIterator extends ProgressInstantiatingWizardIterator {

    private FileChooserWizardPanel fcwd;
    private final LookupModifiable lm;
    private final String deviceName;
    private final Mode mode;

    SaveStatusWizardIterator(LookupModifiable lm, String deviceName, Mode mode) {
      this.lm = lm;
      this.deviceName = deviceName;
      this.mode = mode;
    }

    @Override
    protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
      fcwd = new SaveStatusFileChooserWizardPanel(lm, deviceName);
      fcwd.getFileChooser().setPreferredSize(new Dimension(550, 250));
      // Removes the accept-all filter, so the zip filter added next is the only choice.
      fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
      fcwd.addFileFilter(ZipExtension.ZIP.createFileFilter());
      fcwd.getComponent().setName(Bundle.SaveStatusWizardIterator_name());
      panels.add(fcwd);
      // The anonymize step appears only in ALL mode. In other modes the wizard goes straight from
      // file choice to the save panel.
      if (mode == SaveStatusFeature.Mode.ALL) {
        panels.add(new AnonymousWizardPanel());
      }
      panels.add(new SaveStatusWizardPanel(lm));
    }

    @Override
    public Set instantiate(ProgressHandle handle) throws IOException {
      // Finishing the wizard yields no created objects.
      return Collections.EMPTY_SET;
    }

  }

}
