/*
 * Provides a CSV export feature for configuration models. Exporters are registered under
 * "TERA/Csv/Export", and the feature is available when the model is not an SNMP-version model and
 * at least one exporter accepts it. performExport runs a two-step wizard. The first panel offers
 * one radio button per accepting exporter and stores the chosen one under the TeraCsvExport class
 * name. The file chooser panel reads that choice to name its suggested file. instantiate then
 * writes the file in the "default.charset" encoding and remembers its directory for the next
 * export.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.action.filechooser.CsvExtension;
import de.welberen.draco.common.feature.ExportFeature;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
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
import org.openide.util.lookup.Lookups;

@ServiceProvider(service = FeatureProvider.class)
public final class ExportFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        // A new Export is made per call; it keeps only the lookup, and each operation reads the
        // config model from it again.
        return new Export(lookupModifiable);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    private static class Export implements ExportFeature {

        private final LookupModifiable lookupModifiable;

        public Export(LookupModifiable lookupModifiable) {
            this.lookupModifiable = lookupModifiable;
        }

        @Override
        public boolean canExport() {
            TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // SNMP-version models are never exportable, whatever exporters are registered.
            if (cdm != null && !cdm.getConfigMetaData().isSnmpVersion()) {
                // Returns on the first exporter that accepts the model; the wizard panel repeats
                // this scan to build its choices.
                for (TeraCsvExport teraCsvExport : Lookups.forPath("TERA/Csv/Export").lookupAll(TeraCsvExport.class)) {
                    if (teraCsvExport.canExport(cdm)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void performExport() {
            // The model is read at the moment the export starts and handed to the wizard, which
            // uses that same instance for listing exporters and writing.
            final TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);

            WizardDescriptor wd = new WizardDescriptor(new TeraCsvExportWizardIterator(lookupModifiable, cdm));
            Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
            if (null != wizardIcon) {
                wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon)); // NOI18N
            }
            wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE); // NOI18N
            wd.setTitleFormat(new MessageFormat("{1}")); // NOI18N
            wd.setTitle(Bundle.ExportFeatureProvider_wizard_title());

            Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
            dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
            dialog.setVisible(true);
            dialog.toFront();
        }
    }

    private static class TeraCsvExportWizardIterator extends ProgressInstantiatingWizardIterator {

        private final TeraConfigDataModel cdm;
        private final LookupModifiable lookupModifiable;
        /**
         * Kept as a field because instantiate reads the selected file from it after the panels
         * have closed.
         */
        private FileChooserWizardPanel fcwd;

        public TeraCsvExportWizardIterator(LookupModifiable lookupModifiable, TeraConfigDataModel cdm) {
            this.cdm = cdm;
            this.lookupModifiable = lookupModifiable;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new TeraCsvExportWizardPanel(cdm));
            fcwd = new FileChooserWizardPanel("TeraCsvExportWizardPanel.file", JFileChooser.FILES_ONLY, null, false, false, 1) {
                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);
                    TeraCsvExport tce = (TeraCsvExport) data.getProperty(TeraCsvExport.class.getName());
                    // This relies on the first panel having stored an exporter, which its isValid
                    // demands. An exporter named "Ports" yields the suggested name "<Ports>".
                    fcwd.getFileChooser().setSelectedFile(new File("<" + tce.getName() + ">"));
                    ((JFileChooser) fcwd.getComponent()).setName(Bundle.TeraCsvExportWizardIterator_filechooser_name(tce.getName()));
                }
            };
            final String fileName = System.getProperty("default.impexp.dir");
            if (null != fileName) {
                fcwd.getFileChooser().setCurrentDirectory(new File(fileName));
            }
            
            // Applied after "default.impexp.dir", so a directory remembered from an earlier export
            // takes precedence. An empty value is ignored.
            final String csvDir = System.getProperty("csvImpexpDirectory");
            if (csvDir != null && !csvDir.isEmpty()) {
                fcwd.getFileChooser().setCurrentDirectory(new File(csvDir)); // Legt aktuellen Ordner fest
            }
            
            // With the accept-all filter off, only the CSV filter remains selectable.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(CsvExtension.CSV.createFileFilter());
            fcwd.getComponent().setName(Bundle.TeraCsvExportWizardIterator_filechooser_name(""));
            panels.add(fcwd);
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            handle.start();

            // Without wizard data nothing is written, but the progress handle is still finished
            // and an empty set is returned.
            if (getData() != null) {
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                final TeraCsvExport teraCsvExport = propertyFeature.getValue(TeraCsvExport.class.getName(), TeraCsvExport.class);
                final File exportFile = fcwd.getFileChooser().getSelectedFile();
                Parameters.notNull("teraCsvExport", teraCsvExport);
                Parameters.notNull("exportFile", exportFile);

                // Remembering the parent directory in a system property makes the next wizard open
                // there, as read above.
                System.setProperty("csvImpexpDirectory", exportFile.getParentFile().getPath());

                // Opening the FileOutputStream creates or truncates the file before the existence
                // check below, so an existing file is overwritten.
                final Writer w = new OutputStreamWriter(new FileOutputStream(exportFile), System.getProperty("default.charset"));

                try {
                    if (!exportFile.exists()) {
                        throw new IOException("File could not be created.");
                    }

                    teraCsvExport.performExport(cdm, w);
                    // Flushed inside try so buffered text reaches the file before close runs in
                    // finally, including when the exporter throws.
                    w.flush();
                } finally {
                    if (null != w) {
                        w.close();
                    }
                }
            }

            handle.finish();

            // The wizard produces no objects, so an empty set is returned.
            return Collections.EMPTY_SET;
        }

    }

    private static class TeraCsvExportWizardPanel extends AbstractWizardPanel.Active<Component> {

        private final TeraConfigDataModel cdm;
        /**
         * Maps each radio button's model to its exporter, so the ButtonGroup selection can be
         * turned back into the chosen exporter.
         */
        private final Map<ButtonModel, TeraCsvExport> exportMap = new HashMap<ButtonModel, TeraCsvExport>();
        private final ButtonGroup bg = new ButtonGroup();

        public TeraCsvExportWizardPanel(TeraConfigDataModel cdm) {
            this.cdm = cdm;
        }

        @Override
        public String getName() {
            return Bundle.TeraCsvExportWizardPanel_name();
        }

        @Override
        protected Component createComponent() {
            JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));

            ItemListener listener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fireChangeEvent();
                }
            };

            // Same lookup path and canExport test as Export.canExport, so the buttons match the
            // check that enabled the feature.
            for (TeraCsvExport teraCsvExport : Lookups.forPath("TERA/Csv/Export").lookupAll(TeraCsvExport.class)) {
                if (teraCsvExport.canExport(cdm)) {
                    JRadioButton jrb = new JRadioButton(teraCsvExport.getName());
                    exportMap.put(jrb.getModel(), teraCsvExport);
                    bg.add(jrb);
                    selectionPanel.add(jrb);
                    if (null == bg.getSelection()) {
                        // The first accepted exporter is preselected, so the panel is valid
                        // without any click.
                        jrb.setSelected(true);
                    }
                    // The listener is added after the preselection, so that first selection fires
                    // no change event; later clicks revalidate the wizard.
                    jrb.addItemListener(listener);
                }
            }

            JPanel jp = new JPanel(new GridBagLayout());
            jp.add(selectionPanel);

            return jp;
        }

        @Override
        public boolean isValid() {
            // With no accepting exporter there are no buttons, the selection is null, and HashMap
            // returns null for it, so the panel stays invalid.
            return null != exportMap.get(bg.getSelection());
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Stored under the class name, the key that the file chooser's readSettings and
            // instantiate both read.
            data.putProperty(TeraCsvExport.class.getName(), exportMap.get(bg.getSelection()));
        }

    }

}
