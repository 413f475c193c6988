/*
 * Lets the user save a device's status through a two-step wizard: a file chooser limited to zip
 * files, then a SaveStatusWizardPanel built over the same lookup. save builds the wizard from the
 * lookup and device name, sets its icons and title, and shows it as a dialog. The chooser step
 * suggests a generated file name and reopens the last used directory through the system property
 * current.dfw.dir, which storeSettings writes and readSettings reads. The chosen path leaves that
 * step inside the wizard descriptor, keyed by SaveStatusWizardPanel's class name.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.action.filechooser.ZipExtension;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.common.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class SaveStatusPlugin implements SaveStatusFeature {
    
    private static final Logger LOG = Logger.getLogger(SaveStatusPlugin.class.getName());
    
    /**
     * The wizard iterator reads TeraConfigDataModel and TeraSwitchDataModel from this lookup when
     * it builds panels and file names.
     */
    private final LookupModifiable lm;
    private String fileName;
    private String deviceName;
    private Mode mode;
       
    public SaveStatusPlugin(final LookupModifiable lm, String deviceName) {
        this.lm = lm;
        this.deviceName = deviceName;
    }
    
    @Override
    public boolean save(final DispatchMode mode) {
        final WizardDescriptor wd = new WizardDescriptor(new SaveStatusWizardIterator(lm, deviceName));
        // change header icon
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        // The icon is optional in the look and feel; when it is absent, the wizard keeps its
        // default header image.
        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }

        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        // In WizardDescriptor's title format, {1} is the wizard title, so the dialog shows only
        // the title set next and not the current step's name.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(Bundle.SaveStatusPlugin_wizard_title());

        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // change application icon
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        // The result is true on every path, including a wizard the user cancels.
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
     * Supplies the two wizard steps and computes the suggested file name. Its instantiate step
     * creates nothing.
     */
    private static final class SaveStatusWizardIterator extends ProgressInstantiatingWizardIterator {

        private FileChooserWizardPanel fcwd;
        private LookupModifiable lm;
        private String deviceName;
        /**
         * The pattern yyyyMMddHHmmss yields fourteen digits, year through seconds run together,
         * and forms the first part of the fallback file name.
         */
        private DateFormat df;

        public SaveStatusWizardIterator(final LookupModifiable lm, final String deviceName) {
            this.lm = lm;
            this.deviceName = deviceName;
            this.df = new SimpleDateFormat("yyyyMMddHHmmss");
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // Looked up once, when the panels are built; a null model only means that no file name
            // is preselected.
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            // The anonymous subclass refers to the outer field fcwd rather than to itself. This
            // works because the wizard calls readSettings and storeSettings only after the
            // assignment has completed.
            fcwd = new FileChooserWizardPanel("SaveStatusWizardPanel.file", 0, null, false, false, 1) {
                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);                    
                    if (model != null) {
                        // In production mode, createFileName prompts for a prefix, so the prompt
                        // appears each time this step is shown.
                        fcwd.getFileChooser().setSelectedFile(new File(createFileName()));
                    }
                    // use path for already exported file
                    String currentDir = System.getProperty("current.dfw.dir");
                    // The directory last used in this JVM wins, then default.dfw.dir; if neither
                    // is set, the chooser keeps its own starting directory.
                    final String dir = (currentDir != null ? currentDir : System.getProperty("default.dfw.dir"));
                    if (null != dir) {
                        fcwd.getFileChooser().setCurrentDirectory(new File(dir));
                    }
                }

                @Override
                public void storeSettings(WizardDescriptor data) {
                    super.storeSettings(data);
                    // Writing the directory back here is what lets the next readSettings reopen
                    // it.
                    System.setProperty("current.dfw.dir", fcwd.getFileChooser().getCurrentDirectory().getAbsolutePath());
                    // The absolute path is stored in the descriptor under SaveStatusWizardPanel's
                    // class name, which is how the chosen file is handed on to code reading the
                    // descriptor later.
                    data.putProperty(SaveStatusWizardPanel.class.getName(), fcwd.getFileChooser().getSelectedFile().getAbsolutePath());
                }
            };
            fcwd.getFileChooser().setPreferredSize(new Dimension(550, 250));
            // With the all-files filter turned off, the zip filter added next is the only choice
            // offered.
            fcwd.getFileChooser().setAcceptAllFileFilterUsed(false);
            fcwd.addFileFilter(ZipExtension.ZIP.createFileFilter());
            fcwd.getComponent().setName(Bundle.SaveStatusWizardIterator_name());
            
            // The order of adding is the step order: the file choice first, then the status panel.
            panels.add(fcwd);
            panels.add(new SaveStatusWizardPanel(lm));
        }
        
        /**
         * Production naming runs only when Boolean.getBoolean finds the system property
         * productionAccess equal to "true", ignoring case. A ConfigException, BusyException or
         * IllegalArgumentException along the way is logged, and control falls through to the
         * timestamp name at the end.
         */
        public String createFileName() {
            // production builds name the file after prefix, serial, MAC suffix and model
            boolean productionAccess = Boolean.getBoolean("productionAccess");
            if (productionAccess == true) {
                final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
                try {
                    String prefix = JOptionPane.showInputDialog(WindowManager.getInstance().getMainFrame(), "Firma und Auftragsnummer (z.B. EXAMPLECO_2014234)", "Prefix", JOptionPane.PLAIN_MESSAGE);
                    int serial = switchDataModel.getSerial((byte) 0, (byte) 1, (byte) 0);
                    String mac = switchDataModel.getCurrentNetworkData().getMacAddress();
                    int index = mac.lastIndexOf(":");
                    // Keeps only the text after the last colon, so "aa:bb:cc" becomes "cc".
                    // Without a colon, lastIndexOf gives -1 and substring(0) keeps the whole
                    // string.
                    mac = mac.substring(index + 1);
                    String version = switchDataModel.getFirmwareData().getMVersion(0, (byte)0, (byte)0, FirmwareData.CacheRule.PREFER_CACHE);
                    String name = ModuleData.getVersionName(version);
                    // valueOf throws IllegalArgumentException when the name matches no constant;
                    // the catch below then leads to the fallback name.
                    final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                    int moduleCounter = 0;
                    switch (teraVersion) {
                        case MATX048C:
                        case MATX080C:
                            // Only active modules count, and each adds 8 to the size: six active
                            // modules give 48, formatted as "048c".
                            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                                if (moduleData.isStatusActive()) {
                                    moduleCounter++;
                                }
                            }
                            name = String.format("%03dc", moduleCounter*8);
                            break;
                        default:
                            // Other models keep the name minus its first four characters; an
                            // eight-character name keeps its last four.
                            name = name.substring(4);
                            break;
                    }
                    // The serial is passed as a String so that MessageFormat applies no locale
                    // digit grouping; an int 12345 would otherwise print as "12,345" under an
                    // English locale.
                    return MessageFormat.format("{0}_{1}_{2}_{3}", prefix, String.valueOf(serial), mac, name);
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
            
            // The fallback is the fourteen timestamp digits, an underscore and the device name.
            return MessageFormat.format("{0}_{1}", df.format(new Date()), deviceName);
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Finishing the wizard yields no objects, so the shared empty set is returned.
            return Collections.EMPTY_SET;
        }
    }
}
