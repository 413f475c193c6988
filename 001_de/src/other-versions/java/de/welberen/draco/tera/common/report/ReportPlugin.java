/*
 * Runs a two-step wizard that writes a PDF report of the current configuration. createReport
 * builds the wizard from ReportWizardIterator and shows it as a document-modal dialog. The
 * iterator adds a panel for choosing report content and a file chooser panel limited to PDF files.
 * When the wizard finishes, instantiate reads the chosen content list from the wizard properties
 * under the content panel's class name and passes it, together with the lookup, to
 * ReportGenerator, which PdfUtils renders into the selected file. The lookup given to the
 * constructor is shared by the content panel, the file panel and the generator.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.DocumentException;

import de.welberen.draco.common.action.filechooser.PdfExtension;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.ReportFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.PdfUtils;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class ReportPlugin implements ReportFeature {
    private static final Logger LOG = Logger.getLogger(ReportPlugin.class.getName());
    
    private LookupModifiable lm;

    public ReportPlugin(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public void createReport() {
        // dialog
        final WizardDescriptor wd = new WizardDescriptor(new ReportWizardIterator(lm));
        // The product logo is optional; the wizard image property is set only when the look and
        // feel provides the icon.
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }
        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        // Only argument {1} of the wizard's title pattern is shown in the dialog title.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(Bundle.ReportPlugin_wizard_title());

        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
    }

    @SuppressWarnings("rawtypes")
    private final static class ReportWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Kept as a field so that instantiate can read the selected file after the wizard steps
         * and the anonymous subclass can reach its own chooser.
         */
        private FileChooserWizardPanel fcwd;
        private LookupModifiable lm;

        public ReportWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // first wizard step
            panels.add(new CreateReportWizardPanel(lm));
            // second wizard step
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class) ;
            fcwd = new FileChooserWizardPanel("TeraReportWizardPanel.file",
                    JFileChooser.FILES_ONLY,
                    null,
                    false,
                    false, 1) {

                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data); 
                    if (model != null) {
                        final String fileName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                        fcwd.getFileChooser().setSelectedFile(new File(fileName));
                    }
                    // use the configured default directory, if any
                    final String dir = System.getProperty("default.dfw.dir");
                    if (null != dir) {
                        fcwd.getFileChooser().setCurrentDirectory(new File(dir));
                    }                 
                }

            };
            // Turning off the all-files filter leaves the PDF filter as the only choice.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(PdfExtension.PDF.createFileFilter());
            fcwd.getComponent().setName(Bundle.ReportWizardIterator_name());
            panels.add(fcwd);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Nothing is written when no wizard data is available; an empty set is returned in
            // every case.
            if (getData() != null) {
                try {
                    handle.start();
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // Reads the list stored under the content panel's class name. The cast is
                    // unchecked, so the elements are taken to be Content values.
                    List<ReportConstants.Content> selectedContent = propertyFeature.getValue(CreateReportWizardPanel.class.getName(), List.class);

                    PdfUtils.createPdf(fcwd.getFileChooser().getSelectedFile().getAbsolutePath(), new ReportGenerator(lm, selectedContent));
                    handle.finish();
                } catch (DocumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            return Collections.EMPTY_SET;
        }
    }
}
