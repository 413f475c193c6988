/*
 * Provides a CSV export wizard for configuration tabs. canExport allows the feature only for a
 * non-SNMP model and at least one registered TeraCsvExport that accepts it. performExport opens a
 * two-step wizard: the first panel picks an exporter and stores it in the wizard properties under
 * the TeraCsvExport class name, and the file chooser panel reads that choice to suggest a name.
 * instantiate then writes a BOM-prefixed UTF-8 file through the chosen exporter.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.ExportFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.CsvExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.Parameters;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public final class ExportFeatureProvider implements FeatureProvider, TokenProvider {

    public ExportFeatureProvider() {
    }

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // A feature object is always returned; whether exporting is possible is decided later by
        // canExport.
        return new Export(lookupModifiable);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    private static class Export implements ExportFeature {

        private final LookupModifiable lookupModifiable;

        Export(LookupModifiable lookupModifiable) {
            this.lookupModifiable = lookupModifiable;
        }

        @Override
        public boolean canExport() {
            final TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            if ((null != cdm) && (!cdm.getConfigMetaData().isSnmpVersion())) {
                // Every TeraCsvExport in the default lookup is asked, and the first one that
                // accepts the model is enough.
                for (TeraCsvExport teraCsvExport : Lookup.getDefault().lookupAll(TeraCsvExport.class)) {
                    if (teraCsvExport.canExport(cdm)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void performExport() {
            final TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // The wizard gathers the exporter choice and the target file; the write happens in the
            // iterator's instantiate.
            final WizardDescriptor wd = new CustomWizardDescriptor(new TeraCsvExportWizardIterator(cdm));
            wd.setTitle(Bundle.ExportFeatureProvider_wizard_title());
            Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
            // Document modality blocks only windows of the same document hierarchy, not the whole
            // application.
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
            dialog.setVisible(true);
            dialog.toFront();
        }
    }

    private static class TeraCsvExportWizardIterator extends ProgressInstantiatingWizardIterator {

        private final TeraConfigDataModel cdm;

        /**
         * Assigned in createWizardPanels and read later by readSettings and instantiate, which
         * therefore rely on the panels having been created first.
         */
        private FileChooserWizardPanel fcwd;

        TeraCsvExportWizardIterator(TeraConfigDataModel cdm) {
            this.cdm = cdm;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new TeraCsvExportWizardPanel(cdm));
            fcwd = new FileChooserWizardPanel("TeraCsvExportWizardPanel.file", JFileChooser.FILES_ONLY, null, false, false, JFileChooser.SAVE_DIALOG) {

                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);
                    final TeraCsvExport tce = (TeraCsvExport) data.getProperty(TeraCsvExport.class.getName());
                    fcwd.getFileChooser().setSelectedFile(new File("<" + tce.getName() + ">"));
                    fcwd.getComponent().setName(Bundle.TeraCsvExportWizardIterator_filechooser_name(tce.getName()));
                }

            };
            // Start directory: default.impexp.dir if set, then overridden by a non-empty
            // csvImpexpDirectory, which instantiate updates after each export; with /a in the
            // first and /b in the second, the chooser opens in /b.
            final String fileName = System.getProperty("default.impexp.dir");
            if (null != fileName) {
                fcwd.getFileChooser().setCurrentDirectory(new File(fileName));
            }
            String csvDir = System.getProperty("csvImpexpDirectory");
            if (null != csvDir && !csvDir.isEmpty()) {
                fcwd.getFileChooser().setCurrentDirectory(new File(csvDir));
            }

            // Only the CSV filter is offered, because the all-files filter is removed.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(CsvExtension.CSV.createFileFilter());
            fcwd.getComponent().setName(Bundle.TeraCsvExportWizardIterator_filechooser_name(""));
            panels.add(fcwd);
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            handle.start();
            // With no wizard data nothing is written, but the handle is still finished and an
            // empty set returned.
            if (getData() != null) {
                // read the (mandatory) PropertyFeature
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate((Map) getData().getProperties());
                final TeraCsvExport teraCsvExport = propertyFeature.getValue(TeraCsvExport.class.getName(), TeraCsvExport.class);
                final File exportFile = fcwd.getFileChooser().getSelectedFile();
                Parameters.notNull("teraCsvExport", teraCsvExport);
                Parameters.notNull("exportFile", exportFile);
                // Remembers the target folder so the next export wizard starts there.
                System.setProperty("csvImpexpDirectory", exportFile.getParentFile().getPath());
                // open a new output stream for writing the CSV data, starting with the UTF-8 BOM
                final OutputStream out = Files.newOutputStream(exportFile.toPath());
                // These three bytes are the UTF-8 byte order mark EF BB BF, written raw before the
                // UTF-8 writer wraps the stream.
                out.write(239);
                out.write(187);
                out.write(191);
                final Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8.newEncoder());
                // The writer is closed in all cases, which also closes the file stream beneath it;
                // it is flushed only after a successful export.
                try {
                    if (!exportFile.exists()) {
                        throw new IOException(Bundle.TeraCsvExportWizardIterator_exception_create_file());
                    } else {
                        // perform the export
                        teraCsvExport.performExport(cdm, w);
                        w.flush();
                    }
                } finally {
                    w.close();
                }
            }
            handle.finish();
            return Collections.EMPTY_SET;
        }
    }

    /**
     * First wizard step: one radio button per registered exporter that accepts the model, with a
     * map from each button model to its exporter.
     */
    private static class TeraCsvExportWizardPanel extends AbstractWizardPanel.Active<Component> {

        private final TeraConfigDataModel cdm;

        private final Map<ButtonModel, TeraCsvExport> exportMap = new HashMap<>();

        private final ButtonGroup bg = new ButtonGroup();

        TeraCsvExportWizardPanel(TeraConfigDataModel cdm) {
            this.cdm = cdm;
        }

        @Override
        public String getName() {
            return Bundle.TeraCsvExportWizardPanel_name();
        }

        @Override
        protected Component createComponent() {
            final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
            final ItemListener listener = new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Each selection change fires a change event so the wizard checks isValid
                    // again.
                    fireChangeEvent();
                }

            };
            for (TeraCsvExport teraCsvExport : Lookup.getDefault().lookupAll(TeraCsvExport.class)) {
                if (teraCsvExport.canExport(cdm)) {
                    final JRadioButton jrb = new JRadioButton(teraCsvExport.getName());
                    exportMap.put(jrb.getModel(), teraCsvExport);
                    bg.add(jrb);
                    selectionPanel.add(jrb);
                    // The first applicable exporter is preselected, because the group has no
                    // selection yet when its button is added.
                    if (null == bg.getSelection()) {
                        jrb.setSelected(true);
                    }
                    // The listener is attached after preselection, so the initial selection fires
                    // no change event.
                    jrb.addItemListener(listener);
                }
            }
            final JPanel jp = new JPanel(new GridBagLayout());
            jp.setName(TeraCsvExportWizardPanel.class.getCanonicalName());
            jp.add(selectionPanel);
            return jp;
        }

        @Override
        public boolean isValid() {
            // Valid only while a selected button maps to an exporter; with no applicable exporters
            // the group has no selection and the step stays invalid.
            return (null != exportMap.get(bg.getSelection()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void storeSettings(WizardDescriptor data) {
            // The chosen exporter is stored under the TeraCsvExport class name, the key read by
            // the file panel's readSettings and by instantiate.
            data.putProperty(TeraCsvExport.class.getName(), exportMap.get(bg.getSelection()));
        }
    }

}
