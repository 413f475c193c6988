/*
 * Chooses where the status is saved: one file normally, or a folder when the grid step asked for
 * the whole grid. readSettings reads that step's Boolean, sets the selection mode and the proposed
 * name, and reopens the last folder kept in a system property. storeSettings updates that property
 * and stores the chosen path under SaveStatusWizardPanel's class name.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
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

    private final static Logger LOG = Logger.getLogger(SaveStatusFileChooserWizardPanel.class.getName());
    /**
     * The pattern gives 14 digits, from year down to second, so names sort by creation time.
     */
    private static final DateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss"); // NOI18N

    private final LookupModifiable lm;
    /**
     * Only assigned when the grid step stored a value; otherwise the last value stays.
     */
    private boolean saveGrid = false;
    private final String deviceName;

    public SaveStatusFileChooserWizardPanel(final LookupModifiable lm, final String deviceName) {
        super("SaveStatusWizardPanel.file", JFileChooser.FILES_ONLY, null, false, false, 1);
        this.lm = lm;
        this.deviceName = deviceName;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        super.readSettings(data);
        final Object saveGridObject = data.getProperty(SaveGridStatusWizardPanel.class.getName());
        if (saveGridObject != null) {
            saveGrid = (Boolean) saveGridObject;
        }
        // Grid mode selects folders, clears the proposed name and disables the name field; file
        // mode proposes a name from createFileName and re-enables typing.
        if (saveGrid) {
            setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            getFileChooser().setSelectedFile(new File(""));
            setTextFieldEnabled(getFileChooser().getComponents(), false);
        } else {
            setSelectionMode(JFileChooser.FILES_ONLY);
            getFileChooser().setSelectedFile(new File(createFileName()));
            setTextFieldEnabled(getFileChooser().getComponents(), true);
        }
        // A folder kept from an earlier run wins over the configured default; with neither
        // property set, the chooser keeps its own start folder.
        String currentDir = System.getProperty("current.dfw.dir");
        String dir = (currentDir != null) ? currentDir : System.getProperty("default.dfw.dir");
        if (null != dir) {
            getFileChooser().setCurrentDirectory(new File(dir));
        }
    }
    
    /**
     * Depth-first walk that descends into each JPanel; the return ends the scan of the current
     * container only, so the calling level goes on with its remaining components.
     */
    private void setTextFieldEnabled(Component[] component, boolean enabled) {
        for (Component comp : component) {
            if (comp instanceof JPanel) {
                setTextFieldEnabled(((JPanel) comp).getComponents(),enabled);
            } else if (comp instanceof JTextField) {
                ((JTextField) comp).setEnabled(enabled);
                return;
            }
        }
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        super.storeSettings(data);
        System.setProperty("current.dfw.dir", getFileChooser().getCurrentDirectory().getAbsolutePath());

        // Grid mode has no selected file, so the current folder is stored as the target.
        if (saveGrid) {
            data.putProperty(SaveStatusWizardPanel.class.getName(),  getFileChooser().getCurrentDirectory().getAbsolutePath());
        } else {
            data.putProperty(SaveStatusWizardPanel.class.getName(),  getFileChooser().getSelectedFile().getAbsolutePath());
        }
        
    }

    public String createFileName() {
        // True only when the system property productionAccess equals "true", ignoring case;
        // otherwise the timestamp name is used.
        boolean access = Boolean.getBoolean("productionAccess");

        if (access) {
            final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
            try {
                // A cancelled dialog yields null, which MessageFormat writes as the text null.
                String prefix = JOptionPane.showInputDialog(WindowManager.getInstance().getMainFrame(), "Firma und Auftragsnummer (z.B. ACME_2014234)", "Prefix", JOptionPane.PLAIN_MESSAGE);

                int serial = switchDataModel.getSerial(0, (byte) 1, (byte) 0);

                // Falls back to the second network setting when the first has no MAC. Below, only
                // the part after the last colon is kept, and a value without a colon stays whole
                // because lastIndexOf returns -1.
                String mac = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress();
                if (mac == null) {
                    mac = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getMacAddress();
                }
                if (mac != null) {
                    int index = mac.lastIndexOf(":");
                    mac = mac.substring(index + 1); //NOI18N
                } else {
                    mac = ""; //NOI18N
                }

                String version = switchDataModel.getSwitchModuleData().getModuleData(0).getName();
                String name = ModuleData.getVersionName(version);

                // Wenn es sich um ein Matrixmodul handelt, wird die Anzahl der Sourceports aus
                // den Modulstatus ausgelesen und nicht der Modulartnummer  
                final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                switch (teraVersion) {
                    case MATX048C:
                    case MATX080C:
                    case MATL048C:
                    case MATL080C:
                        // Counts modules with an id above 0 and an available status, multiplies by
                        // 8 and pads to three digits plus c: 6 such modules give "048c".
                        int moduleCounter = 0;                            
                        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                            if (moduleData.getId() > 0 && moduleData.isStatusAvailable()) {
                                moduleCounter++;
                            }
                        }
                        name = String.format("%03dc", moduleCounter * 8);
                        break;
                    default:
                        // Other versions drop their first four characters.
                        name = name.substring(4);
                }

                // serial is passed as a String so that MessageFormat applies no grouping
                // separators to it.
                return MessageFormat.format("{0}_{1}_{2}_{3}", prefix, String.valueOf(serial), mac, name);

            } catch (ConfigException | IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        return getFileName(deviceName);
    }

    public static String getFileName(final String deviceName) {
        return MessageFormat.format("{0}_{1}", DF.format(new Date()), deviceName); // NOI18N
    }

}
