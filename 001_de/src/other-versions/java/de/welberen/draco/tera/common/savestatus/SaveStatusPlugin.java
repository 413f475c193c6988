/*
 * Provides the save-status feature by opening a modal wizard whose steps depend on the switch data
 * model and the mode. The nested iterator orders the steps: an optional grid-or-matrix choice,
 * then the file chooser, then the checkbox steps in Mode.ALL, and last SaveStatusWizardPanel.
 * Steps pass their results through WizardDescriptor properties keyed by class names, so the grid
 * step must come before the chooser that reads its value.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.action.filechooser.ZipExtension;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class SaveStatusPlugin implements SaveStatusFeature {

    private static final Logger LOG = Logger.getLogger(SaveStatusPlugin.class.getName());

    private final LookupModifiable lm;
    private String fileName;
    private final String deviceName;
    /**
     * Set through setMode before save; it is read only when the wizard is built, so a change takes
     * effect on the next save.
     */
    private Mode mode;

    public SaveStatusPlugin(final LookupModifiable lm, final String deviceName) {
        this.lm = lm;
        this.deviceName = deviceName;
    }

    @Override
    public boolean save(DispatchMode dispatchMode) {
        final WizardDescriptor wd = new WizardDescriptor(new SaveStatusWizardIterator(lm, deviceName, mode));
        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        // {1} will be replaced by WizardDescriptor.Iterator.name()
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }
        // Do not show the 'Help' button
        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        // Only the wizard title set next is shown; the current panel's name is left out of the
        // window title.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(Bundle.SaveStatusPlugin_wizard_title());

        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // DOCUMENT_MODAL blocks input to the owning window and makes setVisible wait until the
        // wizard closes; true is returned however the wizard ended.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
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
     * Decides the step list once per wizard from the model in lm's lookup; instantiate does no
     * work and returns an empty set.
     */
    private static final class SaveStatusWizardIterator extends ProgressInstantiatingWizardIterator {

        private FileChooserWizardPanel fcwd;
        private final LookupModifiable lm;
        private final String deviceName;
        private final Mode mode;

        public SaveStatusWizardIterator(final LookupModifiable lm, final String deviceName, final Mode mode) {
            this.lm = lm;
            this.deviceName = deviceName;
            this.mode = mode;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final ConfigData configData = model.getConfigData();
            // The grid step is added only when grid mode is on in the system config and at least
            // one matrix is active.
            final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && model.getConfigDataManager().getActiveMatrices().size() > 0;
            if (isGridEnabled) {
                panels.add(new SaveGridStatusWizardPanel(lm));
            }

            fcwd = new SaveStatusFileChooserWizardPanel(lm, deviceName);

            fcwd.getFileChooser().setPreferredSize(new Dimension(550, 250));
            // With the accept-all filter off and only the ZIP filter added, the chooser lists
            // folders and the files that filter accepts.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(ZipExtension.ZIP.createFileFilter());
            // Names the component, which the wizard uses as this step's title as the format note
            // in save describes.
            fcwd.getComponent().setName(Bundle.SaveStatusWizardIterator_name());
            panels.add(fcwd);
           
            // A null or any other mode skips both checkbox steps; the extender step also needs the
            // company check to pass.
            if (mode == Mode.ALL) {
                panels.add(new AnonymousWizardPanel());
                if (isIhse()) {
                    panels.add(new ExtenderSettingsWizardPanel());
                }
            }

            panels.add(new SaveStatusWizardPanel(lm));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
        
        /**
         * Returns true only when the Company entry of the named resource bundle starts with a
         * fixed prefix; a missing bundle or key throws MissingResourceException.
         */
        private boolean isIhse() {
            boolean isIhse = false;

            ResourceBundle bundle = ResourceBundle.getBundle("de.welberen.draco.tera.configurationtool.resources.info");
            if (bundle != null) {
                String company = bundle.getString("Company");
                if (company.startsWith("IHSE")) {
                    isIhse = true;
                }
            }
            return isIhse;
        }
    }
}
