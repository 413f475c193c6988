/*
 * Runs a two-step wizard in which the user picks report sections and a PDF target file, then
 * writes the report. createReport wraps ReportWizardIterator in a dialog. The iterator adds a
 * section-selection panel and a file-chooser panel. instantiate reads the chosen section list from
 * the wizard properties and hands it, with the shared lookup, to ReportGenerator through
 * PdfUtils.createPdf.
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

    public ReportPlugin(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public void createReport() {
        WizardDescriptor wd = new WizardDescriptor(new ReportWizardIterator(lm));

        // The small product logo is optional; without it the wizard shows no side image.
        Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }
        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);

        // In a WizardDescriptor title format, {1} is the current panel's name, so the dialog title
        // shows only the active step's name.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(Bundle.ReportPlugin_wizard_title());
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);

        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
    }

    private static final class ReportWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Kept as a field because instantiate reads the selected file from it after the wizard
         * finishes. It is assigned only in createWizardPanels, which must have run first.
         */
        private FileChooserWizardPanel fcwd;
        private LookupModifiable lm;

        public ReportWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new CreateReportWizardPanel(lm));
            // The model may be absent from the lookup; then no default file name is proposed.
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            fcwd = new FileChooserWizardPanel("TeraReportWizardPanel.file", JFileChooser.FILES_ONLY, null, false, false, JFileChooser.SAVE_DIALOG) {

                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);
                    if (model != null) {
                        String fileName = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                        fcwd.getFileChooser().setSelectedFile(new File(fileName));
                    }
                    // reset to default directory
                    String dir = System.getProperty("default.dfw.dir");
                    if (null != dir) {
                        fcwd.getFileChooser().setCurrentDirectory(new File(dir));
                    }
                }
            };
            // With the accept-all filter off, the PDF filter is the only one offered.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(PdfExtension.PDF.createFileFilter());
            fcwd.getComponent().setName(Bundle.ReportWizardIterator_name());
            panels.add(fcwd);
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // With no wizard data, nothing is written and the empty set is still returned.
            if (getData() != null) {
                try {
                    handle.start();

                    PropertyFeature pf = new PropertyFeature.MapDelegate(getData().getProperties());
                    // The selection panel must store its chosen contents under its own class name
                    // for this lookup to find them.
                    List<ReportConstants.Content> list = pf.getValue(CreateReportWizardPanel.class.getName(), List.class);
                    PdfUtils.createPdf(fcwd.getFileChooser().getSelectedFile().getAbsolutePath(), new ReportGenerator(lm, list));
                    handle.finish();
                } catch (DocumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }

            // The wizard creates no objects to open afterwards, so an empty set is returned.
            return Collections.EMPTY_SET;
        }
    }
}
