/*
 * Wizard step that picks where a device status is saved: a single file, or a directory when an
 * earlier step has set the grid flag in the wizard settings. readSettings switches the file
 * chooser between these modes and restores the last used directory from a system property.
 * storeSettings writes that directory back and puts the chosen path into the settings under the
 * SaveStatusWizardPanel key. The suggested file name is a timestamp plus the device name, or, with
 * production access, a name built from a user prefix and switch details.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.WizardDescriptor;

public class SaveStatusFileChooserWizardPanel extends FileChooserWizardPanel {

    private static final Logger LOG = Logger.getLogger(SaveStatusFileChooserWizardPanel.class.getName());

    /**
     * The pattern yields fourteen digits, from year down to second with no separators, so
     * generated names sort by creation time.
     */
    private static final DateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss");
    private final LookupModifiable lm;
    /**
     * Kept between calls: when the settings hold no grid flag, the value from the previous
     * readSettings stays in effect.
     */
    private boolean saveGrid = false;
    private final String deviceName;

    public SaveStatusFileChooserWizardPanel(LookupModifiable lm, String deviceName) {
        super("SaveStatusWizardPanel.file", 0, null, false, false, 1);
        this.lm = lm;
        this.deviceName = deviceName;
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        super.readSettings(settings);

        Object saveGridObject = settings.getProperty(SaveGridStatusWizardPanel.class.getName());
        if (saveGridObject != null) {
            // The property must hold a Boolean, because any other type throws ClassCastException
            // here.
            saveGrid = (Boolean) saveGridObject;
        }

        if (saveGrid) {
            // In grid mode a directory is chosen and no file name is typed, so the selection is
            // cleared and the name field is disabled.
            setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            getFileChooser().setSelectedFile(new File(""));
            setTextFieldEnabled(getFileChooser().getComponents(), false);
        } else {
            setSelectionMode(JFileChooser.FILES_ONLY);
            // Single-file mode proposes a generated name and leaves the name field editable.
            getFileChooser().setSelectedFile(new File(createFileName()));
            setTextFieldEnabled(getFileChooser().getComponents(), true);
        }

        // The directory last stored by storeSettings takes precedence over the default. If neither
        // property is set, the chooser keeps its own current directory.
        String currentDir = System.getProperty("current.dfw.dir");
        String dir = currentDir != null ? currentDir : System.getProperty("default.dfw.dir");
        if (null != dir) {
            getFileChooser().setCurrentDirectory(new File(dir));
        }
    }

    /**
     * Walks the component tree depth-first, descending into JPanels, and sets the enabled state of
     * the first JTextField found in each container it scans. The return ends only the current
     * level, so enclosing calls go on with their remaining children.
     */
    private void setTextFieldEnabled(Component[] component, boolean enabled) {
        for (Component comp : component) {
            if (comp instanceof JPanel) {
                setTextFieldEnabled(((JPanel) comp).getComponents(), enabled);
            } else if (comp instanceof JTextField) {
                ((JTextField) comp).setEnabled(enabled);
                return;
            }
        }
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        super.storeSettings(settings);
        // Stored process-wide, so the next readSettings, even in a new wizard, opens in this
        // directory.
        System.setProperty("current.dfw.dir", getFileChooser().getCurrentDirectory().getAbsolutePath());

        // Grid mode stores the current directory, while single-file mode stores the absolute path
        // of the selected file.
        if (saveGrid) {
            settings.putProperty(SaveStatusWizardPanel.class.getName(), getFileChooser().getCurrentDirectory().getAbsolutePath());
        } else {
            settings.putProperty(SaveStatusWizardPanel.class.getName(), getFileChooser().getSelectedFile().getAbsolutePath());
        }
    }

    public String createFileName() {
        // Boolean.getBoolean is true only when the system property productionAccess equals "true",
        // ignoring case. Otherwise the timestamp name is used.
        if (Boolean.getBoolean("productionAccess")) {
            TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
            try {
                String prefix = JOptionPane.showInputDialog(WindowManager.getInstance().getMainFrame(),
                        "Firma und Auftragsnummer (z.B. ACME_2014234)", "Prefix", JOptionPane.PLAIN_MESSAGE);
                int serial = switchDataModel.getSerial(0, (byte) 1, (byte) 0);
                String mac = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress();
                // Keeps only the text after the last colon, so "aa:bb:cc" gives "cc". With no
                // colon, lastIndexOf returns -1 and the whole string is kept.
                int index = mac.lastIndexOf(":");
                mac = mac.substring(index + 1);
                String version = switchDataModel.getFirmwareData().getMVersion(0, (byte) 0, (byte) 0, FirmwareData.CacheRule.PREFER_CACHE);
                String name = ModuleData.getVersionName(version);
                // An unknown version name makes valueOf throw IllegalArgumentException, which is
                // caught below, and the timestamp name is used instead.
                TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                switch (teraVersion) {
                    case MATX048C:
                    case MATX080C:
                    case MATL048C:
                    case MATL080C:
                        // modular matrices: name by the number of ports of the active modules
                        int moduleCounter = 0;
                        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                            if (moduleData.isStatusActive()) {
                                moduleCounter++;
                            }
                        }
                        // Eight ports per active module, zero-padded to three digits: six active
                        // modules give 48, written as "048c".
                        name = String.format("%03dc", moduleCounter * 8);
                        break;
                    default:
                        // Other versions drop the first four characters of the version name.
                        name = name.substring(4);
                }
                // The serial is passed as a string because MessageFormat would otherwise format
                // the int with locale grouping, for example 12345 as "12,345".
                return MessageFormat.format("{0}_{1}_{2}_{3}", prefix, String.valueOf(serial), mac, name);

            } catch (ConfigException | IllegalArgumentException ex) {
                // Configuration errors are logged as severe and busy states as warnings. Both fall
                // through to the timestamp name.
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }

        }
        return getFileName(deviceName);
    }

    /**
     * Static so it can be used without a panel. For example, device name "sw1" gives the
     * fourteen-digit timestamp, an underscore and "sw1".
     */
    public static String getFileName(String deviceName) {
        return MessageFormat.format("{0}_{1}", DF.format(new Date()), deviceName);
    }
}
