/*
 * Implements the report feature with a two-step wizard: first a CreateReportWizardPanel where the
 * content is chosen, then a file chooser limited to PDF files. When the wizard finishes,
 * instantiate reads the chosen content list from the wizard properties. It hands that list and the
 * shared lookup to a ReportGenerator, which PdfUtils writes to the selected file. The lookup also
 * supplies the TeraConfigDataModel used to suggest a file name.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class ReportPlugin implements ReportFeature {

    private static final Logger LOG = Logger.getLogger(ReportPlugin.class.getName());

    /**
     * Passed on to the wizard iterator, and from there to the content panel and the report
     * generator.
     */
    private final LookupModifiable lm;

    public ReportPlugin(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public void createReport() {
        WizardDescriptor wd = new CustomWizardDescriptor(new ReportWizardIterator(lm));
        wd.setTitle(Bundle.ReportPlugin_wizard_title());

        Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // Document-modal blocks input to the owner's document windows while the wizard is open;
        // setVisible returns only after the dialog closes.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // The icon comes from the Swing UIManager entry ProductLogo_Icon; ImageUtilities converts
        // it to the Image the dialog needs.
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
    }


    private static final class ReportWizardIterator extends ProgressInstantiatingWizardIterator {


        /**
         * Set in createWizardPanels and read again in instantiate for the chosen path, so the
         * panels must exist before the wizard finishes.
         */
        private FileChooserWizardPanel fcwd;

        private final LookupModifiable lm;

        public ReportWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new CreateReportWizardPanel(lm));

            // May be null when the lookup holds no model; readSettings then leaves the chooser's
            // selected file as it is.
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            fcwd = new FileChooserWizardPanel("TeraReportWizardPanel.file", JFileChooser.FILES_ONLY, null, false, false, 1) {
                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);
                    if (model != null) {
                        String fileName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                        fcwd.getFileChooser().setSelectedFile(new File(fileName));
                    }
                    String dir = System.getProperty("default.dfw.dir");
                    if (null != dir)
                        fcwd.getFileChooser().setCurrentDirectory(new File(dir));
                }
            };
            // Turning off the accept-all filter leaves the PDF filter added next as the only
            // choice in the chooser.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(PdfExtension.PDF.createFileFilter());
            fcwd.getComponent().setName(Bundle.ReportWizardIterator_name());
            panels.add(fcwd);
        }

        @Override @SuppressWarnings("unchecked")
        public Set instantiate(ProgressHandle handle) throws IOException {

            // Without wizard data nothing is written, and the empty set is still returned.
            if (getData() != null) {
                try {
                    handle.start();

                    // selected content
                    PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // The selection is stored in the wizard properties under
                    // CreateReportWizardPanel's class name. The raw List is used as a list of
                    // Content values without a check.
                    List<ReportConstants.Content> selectedContent = propertyFeature.getValue(CreateReportWizardPanel.class.getName(), List.class);

                    // The chosen file's absolute path is the target; ReportGenerator builds the
                    // content from the selected sections.
                    PdfUtils.createPdf(fcwd.getFileChooser().getSelectedFile().getAbsolutePath(),
                                       new ReportGenerator(lm, selectedContent));
                    handle.finish();
                }
                catch (DocumentException ex) {
                    // A DocumentException is only logged as a warning; an IOException passes to
                    // the caller as declared.
                    LOG.log(Level.WARNING, null, ex);
                }
            }

            // No objects are handed back to the wizard framework.
            return Collections.EMPTY_SET;
        }

    }


}
