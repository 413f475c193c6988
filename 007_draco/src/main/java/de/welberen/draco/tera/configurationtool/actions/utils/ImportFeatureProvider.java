/*
 * Offers a CSV import on configuration data models through a two-step wizard: the user picks an
 * importer, then a file, and the chosen importer is run on the model. Importers are the
 * TeraCsvImport services registered under the lookup path "TERA/Csv/Import", and only those whose
 * canImport accepts the model are offered. SwitchDataModel instances are never offered the import.
 * The first panel stores the chosen importer as a wizard property keyed by the TeraCsvImport class
 * name, and both the file panel and instantiate read it back from there. The folder of the last
 * imported file is kept in the system property csvImpexpDirectory and preselected the next time.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.action.filechooser.CsvExtension;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.ImportFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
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
import java.text.MessageFormat;
import java.util.ArrayList;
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

/**
 * This is the feature provider for the ImportFeature that can be used on TeraConfigDataModel instances.
 */
@ServiceProvider(service = FeatureProvider.class)
public final class ImportFeatureProvider implements FeatureProvider, TokenProvider {

    /**
     * Creates a new Import on each request; it keeps only the lookup and reads the model from it
     * on every call.
     */
    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        return new Import(lookupModifiable);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SYSTEM_CONFIGURATION;
    }

    /**
     * The import feature handed out for one lookup; canImport decides whether the action is
     * offered and performImport opens the wizard.
     */
    private static class Import implements ImportFeature {

        private LookupModifiable lookupModifiable;

        public Import(LookupModifiable lookupModifiable) {
            this.lookupModifiable = lookupModifiable;
        }

        @Override
        public boolean canImport() {
            TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // If the model is missing or is a SwitchDataModel, this returns false whatever
            // importers are registered.
            if (cdm == null || cdm instanceof SwitchDataModel) {
                return false;
            }
            // Returns true at the first registered importer that accepts the model; with no
            // importers registered the loop is skipped and the result is false.
            for (TeraCsvImport teraCsvImport : Lookups.forPath("TERA/Csv/Import").lookupAll(TeraCsvImport.class)) {
                if (teraCsvImport.canImport(cdm)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void performImport() {
            // performImport does not check the model for null itself, so it relies on being called
            // only after canImport returned true.
            TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            WizardDescriptor wd = new WizardDescriptor(new TeraCsvImportWizardIterator(cdm));
            // The small product logo is optional; if the look and feel provides none, the wizard
            // simply shows no side image.
            Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
            if (null != wizardIcon) {
                wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
            }
            wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
            // In the wizard's title format, {1} is the current panel's name, so the dialog title
            // shows the step name rather than the wizard title set on the next line.
            wd.setTitleFormat(new MessageFormat("{1}"));
            wd.setTitle(Bundle.ImportFeatureProvider_wizard_title());
            final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
            dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
            dialog.setVisible(true);
            dialog.toFront();
        }
    }

    /**
     * Orders the wizard steps as importer choice first, then file choice; the model passed in is
     * the one the chosen importer writes into when the wizard finishes.
     */
    private static class TeraCsvImportWizardIterator extends ProgressInstantiatingWizardIterator {

        private final TeraConfigDataModel cdm;
        /**
         * Kept as a field because instantiate reads the selected file from this panel after the
         * wizard has finished.
         */
        private FileChooserWizardPanel fcwd;

        public TeraCsvImportWizardIterator(TeraConfigDataModel cdm) {
            this.cdm = cdm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The selection panel must come first, because its storeSettings puts the importer
            // where the file panel's readSettings looks for it.
            panels.add(new TeraCsvImportWizardPanel(cdm));
            fcwd = new FileChooserWizardPanel("TeraCsvImportWizardPanel.file", JFileChooser.FILES_ONLY,
                    null, true, false, JFileChooser.OPEN_DIALOG) {

                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);
                    // for the title of the file-wizard panel and the filechooser name property
                    TeraCsvImport tci = (TeraCsvImport) data.getProperty(TeraCsvImport.class.getName());
                    String name = tci.getName();
                    // Fills the file field with the importer name in angle brackets; for example,
                    // an importer named Users shows <Users> until the user picks a real file.
                    fcwd.getFileChooser().setSelectedFile(new File("<" + name + ">"));
                    ((JFileChooser) fcwd.getComponent()).setName(Bundle.TeraCsvImportWizardIterator_filechooser_name(name));
                }

            };
            // default.impexp.dir is applied first and csvImpexpDirectory second, so a remembered
            // CSV folder wins; an empty csvImpexpDirectory is skipped, while default.impexp.dir is
            // used whenever it is set.
            String fileName = System.getProperty("default.impexp.dir");
            if (null != fileName) {
                fcwd.getFileChooser().setCurrentDirectory(new File(fileName));
            }
            fileName = System.getProperty("csvImpexpDirectory");
            if (fileName != null && !fileName.isEmpty()) {
                fcwd.getFileChooser().setCurrentDirectory(new File(fileName));
            }
            // Removing the all-files filter leaves only the CSV filter added next, so only CSV
            // files can be chosen.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(CsvExtension.CSV.createFileFilter());
            // Starts with an empty importer name; readSettings replaces it once the importer is
            // known.
            fcwd.getComponent().setName(Bundle.TeraCsvImportWizardIterator_filechooser_name(""));
            panels.add(fcwd);
        }

        /**
         * Runs the chosen importer on the model after Finish. If there is no wizard data, nothing
         * is imported, but the progress handle is still started and finished and an empty set is
         * returned.
         */
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            handle.start();
            if (getData() != null) {
                // Reads the importer from the wizard properties under the same key that
                // TeraCsvImportWizardPanel.storeSettings wrote.
                PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                final TeraCsvImport teraCsvImport = propertyFeature.getValue(TeraCsvImport.class.getName(), TeraCsvImport.class);
                File importFile = fcwd.getFileChooser().getSelectedFile();
                // Parameters.notNull throws a NullPointerException for a missing importer or file
                // before anything is imported.
                Parameters.notNull("teraCsvImport", teraCsvImport);
                Parameters.notNull("importFile", importFile);
                // The file's folder is remembered before the import runs, so the next wizard opens
                // there even if performImport then throws.
                System.setProperty("csvImpexpDirectory", importFile.getParentFile().getPath());
                teraCsvImport.performImport(cdm, importFile);
            }
            handle.finish();
            return Collections.EMPTY_SET;
        }

    }

    /**
     * First wizard step: shows one radio button per accepting importer; the shared ButtonGroup
     * lets at most one be selected.
     */
    private static class TeraCsvImportWizardPanel extends AbstractWizardPanel.Active<Component> {

        private final TeraConfigDataModel cdm;
        /**
         * Needed because ButtonGroup.getSelection returns a ButtonModel, not the button, so the
         * importer is looked up by its model.
         */
        private final Map<ButtonModel, TeraCsvImport> importMap = new HashMap<>();
        private final ButtonGroup bg = new ButtonGroup();

        public TeraCsvImportWizardPanel(TeraConfigDataModel cdm) {
            super();
            this.cdm = cdm;
        }

        @Override
        public String getName() {
            return Bundle.TeraCsvImportWizardPanel_name();
        }

        @Override
        protected Component createComponent() {
            JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));

            // Firing a change event makes the wizard call isValid again and update its Next and
            // Finish buttons.
            ItemListener listener = new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // inform listeners that state changed
                    fireChangeEvent();
                }
            };
            // Uses the same path and canImport test as Import.canImport, so the panel lists
            // exactly the importers that made the action available.
            List<TeraCsvImport> availableCsvImporters = new ArrayList<>();
            for (TeraCsvImport teraCsvImport : Lookups.forPath("TERA/Csv/Import").lookupAll(TeraCsvImport.class)) {
                if (teraCsvImport.canImport(cdm)) {
                    availableCsvImporters.add(teraCsvImport);
                }
            }
            for (TeraCsvImport teraCsvImport : availableCsvImporters) {
                JRadioButton jrb = new JRadioButton(teraCsvImport.getName());
                importMap.put(jrb.getModel(), teraCsvImport);
                bg.add(jrb);
                selectionPanel.add(jrb);
                // The first button added is preselected, so with at least one importer the step
                // starts valid; with none, no button exists and isValid stays false.
                if (null == bg.getSelection()) {
                    jrb.setSelected(true);
                }
                // The listener is attached after the preselection, so that first setSelected fires
                // no change event.
                jrb.addItemListener(listener);
            }

            // A GridBagLayout with default constraints keeps the button grid at its preferred size
            // and centers it, instead of stretching it.
            JPanel jp = new JPanel(new GridBagLayout());
            jp.add(selectionPanel);
            return jp;
        }

        /**
         * With nothing selected, getSelection returns null, HashMap.get(null) finds no entry, and
         * the result is false.
         */
        @Override
        public boolean isValid() {
            // test if one radio button is selected
            return null != importMap.get(bg.getSelection());
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            // Stores the selected importer, or null if none is selected, under the key that the
            // file panel and instantiate read.
            data.putProperty(TeraCsvImport.class.getName(), importMap.get(bg.getSelection()));
        }

    }
}
