/*
 * Offers a CSV import for a configuration data model when the lookup holds a TeraConfigDataModel
 * that is not a SwitchDataModel and at least one registered TeraCsvImport accepts it.
 * performImport opens a two-step wizard: the user first picks an importer from radio buttons, then
 * picks a CSV file. The chosen importer passes from the first panel to the second panel and to
 * instantiate through a wizard property keyed by the TeraCsvImport class name. instantiate runs
 * the importer on the file and stores the file's folder in the system property csvImpexpDirectory,
 * so later imports in the same JVM start there.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.feature.ImportFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.CsvExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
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

/**
 * Registered as a FeatureProvider service and tied to the SYSTEM_CONFIGURATION token.
 */
@ServiceProvider(service = FeatureProvider.class)
public final class ImportFeatureProvider implements FeatureProvider, TokenProvider {
  @Override
  public Object getFeature(final LookupModifiable lookupModifiable) {
    // Each call makes a new Import that keeps only the lookup, so the model is looked up again on
    // every canImport or performImport call.
    return new Import(lookupModifiable);
  }

  @Override
  public Token getToken() {
    return ConfigurationToolToken.SYSTEM_CONFIGURATION;
  }

  private static class Import implements ImportFeature {
    private final LookupModifiable lookupModifiable;

    Import(final LookupModifiable lookupModifiable) {
      this.lookupModifiable = lookupModifiable;
    }

    @Override
    public boolean canImport() {
      // The model is looked up afresh here; a missing model gives false.
      final TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
      // Switch models are excluded, and the loop returns true at the first registered importer
      // that accepts the model, so the result is false when none accepts it.
      if (cdm != null && !(cdm instanceof SwitchDataModel)) {
        for (final TeraCsvImport teraCsvImport : Lookup.getDefault().lookupAll(TeraCsvImport.class)) {
          if (teraCsvImport.canImport(cdm)) {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public void performImport() {
      final TeraConfigDataModel cdm = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
      // The iterator captures the model as it is in the lookup at this moment, and this model is
      // the one the import writes into.
      final WizardDescriptor wd = new CustomWizardDescriptor(new TeraCsvImportWizardIterator(cdm));
      wd.setTitle(Bundle.ImportFeatureProvider_wizard_title());

      final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
      // DOCUMENT_MODAL blocks input only to windows of the same document while the wizard is open.
      dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
      dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
      dialog.setVisible(true);
      dialog.toFront();
    }
  }

  /**
   * Builds the panel order (importer selection, then file chooser) and keeps the file panel in a
   * field because instantiate reads the selected file from it.
   */
  private static class TeraCsvImportWizardIterator extends ProgressInstantiatingWizardIterator {
    private final TeraConfigDataModel cdm;
    private FileChooserWizardPanel fcwd;

    TeraCsvImportWizardIterator(final TeraConfigDataModel cdm) {
      super();
      this.cdm = cdm;
    }

    @Override
    protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
      panels.add(new TeraCsvImportWizardPanel(cdm));

      // The anonymous subclass refers to the fcwd field. This is sound because the wizard calls
      // readSettings only after this method has assigned the field.
      fcwd = new FileChooserWizardPanel("TeraCsvImportWizardPanel.file", 0, null, true, false, 0) {

        @Override
        public void readSettings(WizardDescriptor data) {
          super.readSettings(data);

          // Reads the importer that TeraCsvImportWizardPanel.storeSettings put under the same key,
          // so the first panel must have stored its settings before this panel shows.
          final TeraCsvImport tci = (TeraCsvImport) data.getProperty(TeraCsvImport.class.getName());
          tci.getName();
          // Presets the file name to the importer's name in angle brackets, so the user sees which
          // import the file is for.
          fcwd.getFileChooser().setSelectedFile(new File("<" + tci.getName() + ">"));
          fcwd.getComponent().setName(Bundle.TeraCsvImportWizardIterator_filechooser_name(tci.getName()));
        }
      };
      // When both properties are set, csvImpexpDirectory wins because it is applied second. An
      // empty csvImpexpDirectory is ignored, while default.impexp.dir is only checked for null.
      String fileName = System.getProperty("default.impexp.dir");
      if (null != fileName) {
        fcwd.getFileChooser().setCurrentDirectory(new File(fileName));
      }
      final String csvDir = System.getProperty("csvImpexpDirectory");
      if (csvDir != null && !csvDir.isEmpty()) {
        fcwd.getFileChooser().setCurrentDirectory(new File(csvDir));
      }
      // With the accept-all filter off, the CSV filter is the only choice offered.
      fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
      fcwd.addFileFilter(CsvExtension.CSV.createFileFilter());
      // The initial name uses an empty importer name; readSettings replaces it once an importer is
      // known.
      fcwd.getComponent().setName(Bundle.TeraCsvImportWizardIterator_filechooser_name(""));
      panels.add(fcwd);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set instantiate(ProgressHandle handle) throws IOException {
      handle.start();

      // Without wizard data nothing is imported, and the progress handle is still started and
      // finished.
      if (getData() != null) {
        final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
        final TeraCsvImport teraCsvImport = propertyFeature.getValue(TeraCsvImport.class.getName(), TeraCsvImport.class);
        final File importFile = fcwd.getFileChooser().getSelectedFile();
        // Parameters.notNull throws NullPointerException with the given name when no importer was
        // stored or no file was chosen.
        Parameters.notNull("teraCsvImport", teraCsvImport);
        Parameters.notNull("importFile", importFile);
        // Remembers the folder of the imported file for the next import; the value read back in
        // createWizardPanels comes from here.
        System.setProperty("csvImpexpDirectory", importFile.getParentFile().getPath());
        teraCsvImport.performImport(cdm, importFile);
      }

      handle.finish();
      // Always returns an empty set, because the import changes the model rather than creating new
      // objects.
      return Collections.EMPTY_SET;
    }
  }

  /**
   * First wizard panel; importMap links each radio button's model to its importer so the group's
   * current selection can be turned back into an importer.
   */
  private static class TeraCsvImportWizardPanel extends AbstractWizardPanel.Active<Component> {
    private final TeraConfigDataModel cdm;
    private final Map<ButtonModel, TeraCsvImport> importMap = new HashMap<>();
    private final ButtonGroup bg = new ButtonGroup();

    TeraCsvImportWizardPanel(TeraConfigDataModel cdm) {
      super();
      this.cdm = cdm;
    }

    @Override
    public String getName() {
      return Bundle.TeraCsvImportWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
      // A single column with any number of rows and 5-pixel gaps.
      final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
      final ItemListener listener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          fireChangeEvent();
        }
      };
      // The buttons follow the order of lookupAll. The first accepted importer is preselected, and
      // the listener is added after setSelected, so the preselection fires no change event.
      for (final TeraCsvImport teraCsvImport : Lookup.getDefault().lookupAll(TeraCsvImport.class)) {
        if (teraCsvImport.canImport(cdm)) {
          final JRadioButton jrb = new JRadioButton(teraCsvImport.getName());
          importMap.put(jrb.getModel(), teraCsvImport);
          bg.add(jrb);
          selectionPanel.add(jrb);
          // select first importer.
          if (null == bg.getSelection()) {
            jrb.setSelected(true);
          }
          jrb.addItemListener(listener);
        }
      }

      final JPanel jp = new JPanel(new GridBagLayout());
      jp.setName(TeraCsvImportWizardPanel.class.getCanonicalName());
      jp.add(selectionPanel);
      return jp;
    }

    @Override
    public boolean isValid() {
      // With no accepted importer, the selection is null, the map lookup gives null, and the panel
      // stays invalid, which blocks the wizard from going on.
      return null != importMap.get(bg.getSelection());
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
      // The key must match the one read in the file panel's readSettings and in instantiate.
      data.putProperty(TeraCsvImport.class.getName(), importMap.get(bg.getSelection()));
    }
  }
}
