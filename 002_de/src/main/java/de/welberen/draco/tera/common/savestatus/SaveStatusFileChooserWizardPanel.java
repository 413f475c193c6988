/*
 * Lets the user pick where status output is written: a directory when an earlier wizard step
 * flagged grid saving, otherwise a single file with a proposed name. readSettings reads that flag,
 * switches the chooser mode, presets or clears the file name and restores the last used directory.
 * storeSettings saves that directory to a system property and writes the chosen path under
 * SaveStatusWizardPanel's binary name. createFileName builds the proposed name; with
 * productionAccess set it asks for company and order number and combines them with device data.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.panel.FileChooserWizardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.WizardDescriptor;

public class SaveStatusFileChooserWizardPanel extends FileChooserWizardPanel {

    private final static System.Logger LOG = System.getLogger(SaveStatusFileChooserWizardPanel.class.getName());
    
    private static final DateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss");
    
    private final LookupModifiable lm;
    /**
     * Not reset in readSettings, so when the wizard data carries no flag the value from an earlier
     * read, initially false, stays in force.
     */
    private boolean saveGrid = false;
    
    private final String deviceName;
    
    public SaveStatusFileChooserWizardPanel(final LookupModifiable lm, String deviceName) {
        super("SaveStatusWizardPanel.file", 0, null, false, false, JFileChooser.DIRECTORIES_ONLY);
        this.lm         = lm;
        this.deviceName = deviceName;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        super.readSettings(data);
        
        Object saveGridObject = data.getProperty(SaveGridStatusWizardPanel.class.getName());
        if (saveGridObject != null) {
            // Unboxes the stored Boolean; a value of another type would throw ClassCastException
            // here.
            saveGrid = (boolean)saveGridObject;
        }
        
        if(saveGrid){
            this.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // In grid mode the file name is emptied and its text field disabled, since
            // storeSettings then uses only the current directory.
            getFileChooser().setSelectedFile(new File(""));
            setTextFieldEnabled(getFileChooser().getComponents(),false);
            
        }else{
            this.setSelectionMode(JFileChooser.FILES_ONLY);
            getFileChooser().setSelectedFile(new File(createFileName()));
            setTextFieldEnabled(getFileChooser().getComponents(),true);
        }
        
        // A directory remembered by storeSettings wins over default.dfw.dir; with neither property
        // set, the chooser keeps its directory.
        final String currentDir = System.getProperty("current.dfw.dir");
        final String dir = currentDir != null ? currentDir : System.getProperty("default.dfw.dir");
        if (null != dir)
            getFileChooser().setCurrentDirectory(new File(dir));
    }
    
    /**
     * recursively enables or disables the first text field found (the file name field)
     * @param component for inspection
     * @param enabled false for disabled, true for enabled
     */
    private void setTextFieldEnabled(Component[] component,boolean enabled){
        // Depth-first walk, so nested JPanels are searched before later siblings. The break ends
        // only the loop of the container holding the text field; enclosing levels continue with
        // their remaining children.
        for (Component comp : component) {
            if(comp instanceof JPanel){
                setTextFieldEnabled(((JPanel)comp).getComponents(), enabled);
            }else if(comp instanceof JTextField){
                ((JTextField)comp).setEnabled(enabled);
                break;
            }
        }
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        super.storeSettings(data);
        System.setProperty("current.dfw.dir", getFileChooser().getCurrentDirectory().getAbsolutePath());
        if(saveGrid){
            data.putProperty(SaveStatusWizardPanel.class.getName(), getFileChooser().getCurrentDirectory().getAbsolutePath());
        }else{
            data.putProperty(SaveStatusWizardPanel.class.getName(), getFileChooser().getSelectedFile().getAbsolutePath());
        }
    }

    public String createFileName(){
        // Boolean.getBoolean is true only when the system property equals true, ignoring case;
        // otherwise the timestamped default name is returned.
        if (Boolean.getBoolean("productionAccess")) {
            final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
            try {
                String[] possibilities = {
                    "Acme",
                    "Globex",
                    "Initech",
                    "Umbrella"
                    };
                JComboBox<String> cbPosibilities = new JComboBox<>(possibilities);
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(new JLabel("Firma auswählen(z.B. Acme)"), BorderLayout.NORTH);
                panel.add(cbPosibilities);
                // The dialog blocks until closed; the company is then read from the combo box,
                // which preselects its first entry if left untouched.
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), panel, "Firma", JOptionPane.PLAIN_MESSAGE, null);
                final String company = (String) cbPosibilities.getSelectedItem();
                String prefix;
                while(true){
                    JTextField tfOrderNo = new JTextField();
                    Object[] message = new Object[] {
                        "Auftragsnummer eingeben (z.B. 2014234)", tfOrderNo
                    };
                    JOptionPane pane =new  JOptionPane(message, JOptionPane.PLAIN_MESSAGE);
                    pane.createDialog(WindowManager.getInstance().getMainFrame(), "Auftragsnummer").setVisible(true);
                    prefix = tfOrderNo.getText();
                    // Repeats the prompt until the text is not blank after trimming; the untrimmed
                    // text becomes the prefix.
                    if(prefix != null && !prefix.trim().isEmpty()){
                        break;
                    }
                }
                
                // serial
                switchDataModel.clearSerialCache();
                
                // With SNMP config metadata the serial part is -1; otherwise it is read after the
                // serial cache was cleared above.
                final int serial = switchDataModel.getConfigMetaData().isSnmpVersion() ? -1 : switchDataModel.getSerial(0, 1, 0);

                // mac
                String mac = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress1();
                if(mac == null){
                    mac = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getMacAddress1();
                }
                if(mac != null){
                    // Keeps only the part after the last colon, so 00:11:22:33:44:55 gives 55.
                    // Without a colon, lastIndexOf is -1 and the whole string stays.
                    int index = mac.lastIndexOf(":");
                    mac = mac.substring(index + 1);
                } else {
                    mac = "";
                }

                // mod-cnt
                String name = switchDataModel.getSwitchModuleData().getModuleData(0).getName();
                // An unknown name makes valueOf throw IllegalArgumentException, which is caught
                // below, so the timestamp name is returned instead.
                TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                switch(teraVersion){
                    case MATX048C:
                    case MATX080C:
                    case MATL040C:
                    case MATL080C:
                        int moduleCounter = 0;
                        for(ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()){
                            if(moduleData.getId() > 0 && moduleData.isStatusAvailable()){
                                moduleCounter++;
                            }
                        }
                        // Counts modules with a positive ID and available status, multiplies by
                        // eight and formats the result as three digits plus c: five such modules
                        // give 040c.
                        name = String.format("%03dc", moduleCounter*8);
                        break;
                    default: // drop the four-character prefix
                        name = name.substring(4);
                        break;
                }
                
                // serial is passed as a String, so MessageFormat adds no digit grouping: 1234567
                // stays 1234567 instead of 1,234,567.
                return MessageFormat.format("{0}_{1}_{2}_{3}_{4}", company, prefix, String.valueOf(serial), mac, name);
                
            } catch (ConfigException | IllegalArgumentException ex) {
                // Config and enum-lookup failures are logged as errors and busy states as
                // warnings; both fall through to the timestamp name.
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        return getFileName(deviceName);
    }
    
    public static String getFileName(String deviceName) {
        // Fourteen-digit local timestamp, an underscore, then the device name; a null device name
        // appears as null.
        return MessageFormat.format("{0}_{1}", DF.format(new Date()), deviceName);
    }
}
