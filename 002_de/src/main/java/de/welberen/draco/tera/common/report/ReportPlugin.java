/*
 * Runs a report wizard and writes the chosen sections to a PDF file. createReport builds a wizard
 * from ReportWizardIterator and shows it as a document-modal dialog. The iterator adds a content
 * panel and then a PDF file chooser. On finish, instantiate reads the selected
 * ReportConstants.Content list from the wizard properties and passes it, with the lookup, to a
 * ReportGenerator that PdfUtils renders to the chosen path. The file chooser panel is kept in a
 * field, so createWizardPanels must run before instantiate.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.DocumentException;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.ReportFeature;
import de.welberen.draco.common.file.extension.PdfExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.PdfUtils;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class ReportPlugin implements ReportFeature {

    private static final System.Logger LOG = System.getLogger(ReportPlugin.class.getName());
    /**
     * Lookup source shared with the content panel, the file chooser's preselection and the
     * generator.
     */
    private final LookupModifiable lm;

    public ReportPlugin(final LookupModifiable lm){
        this.lm = lm;
    }

    @Override
    public void createReport() {
        final WizardDescriptor wd = new CustomWizardDescriptor(new ReportWizardIterator(lm));
        wd.setTitle(Bundle.ReportPlugin_wizard_title());
        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // A document-modal dialog blocks input to the other windows of its document while the
        // wizard is open.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
    }

    private static final class ReportWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Set in createWizardPanels and read both by the panel's own readSettings and by
         * instantiate, which takes the output path from it.
         */
        private FileChooserWizardPanel fcwd;
        private final LookupModifiable lm;

        ReportWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new CreateReportWizardPanel(lm));

            // May be null, in which case readSettings preselects no file name.
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

            fcwd = new FileChooserWizardPanel("TeraReportWizardPanel.file", 0, null, false, false, 1) {

                @Override
                public void readSettings(final WizardDescriptor data) {
                    super.readSettings(data);

                    if (model != null) {
                        // Preselects a file named after the system's device name.
                        final String fileName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                        fcwd.getFileChooser().setSelectedFile(new File(fileName));    
                    }

                    // When the "default.dfw.dir" system property is set, the chooser starts in
                    // that directory; otherwise its directory is left unchanged.
                    String dir = System.getProperty("default.dfw.dir");
                    if (null != dir) {
                        fcwd.getFileChooser().setCurrentDirectory(new File(dir));
                    }    
                }

            };
            // Turning off the accept-all filter leaves the PDF filter added next as the only
            // choice.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(PdfExtension.PDF.createFileFilter());
            fcwd.getComponent().setName(Bundle.ReportWizardIterator_name());
            panels.add(fcwd);
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Without wizard data nothing is written, and the empty set is still returned.
            if (getData() != null) {
                try {
                    handle.start();
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // The content panel stores its selection under its own class name; the list is
                    // read unchecked, so its elements are assumed to be Content values.
                    final List<ReportConstants.Content> selectedContent = propertyFeature.getValue(CreateReportWizardPanel.class.getName(), List.class);
                    PdfUtils.createPdf(fcwd.getFileChooser().getSelectedFile().getAbsolutePath(), new ReportGenerator(lm, selectedContent));
                    handle.finish();
                } catch (DocumentException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
            // No created objects are reported back to the wizard.
            return Collections.EMPTY_SET;
        }

    }
}
