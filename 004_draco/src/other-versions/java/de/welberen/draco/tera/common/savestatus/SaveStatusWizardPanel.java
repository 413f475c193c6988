/*
 * Collects a status snapshot of a switch, or of each active matrix in a grid, into one zip archive
 * per matrix, and shows per-step progress in a wizard panel. readSettings reads the target path
 * and the grid, anonymize and extender-settings options from the wizard descriptor, rebuilds the
 * step list and posts doSave to a background request processor. saveMatrix opens the shared zip
 * stream and a timestamped scratch directory beside it, reloads the model, then runs the firmware,
 * port status, optional extender settings, misc and config parts in that fixed order. Each part
 * writes its file into the scratch directory and passes it to zipFile, which copies it into the
 * open zip stream and deletes it, so zipFile may only run between the opening and closing of that
 * stream in saveMatrix. Failures collect in the shared isValid flag, errCode and failure lists;
 * doSave resets them first and turns them into the wizard's info or error message at the end.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.ftp.FtpSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.Step;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

/**
 * Wizard panel that lists numbered steps and updates each step's state as the background save goes
 * on; the panel reports itself valid at all times, so the outcome reaches the user only through
 * the wizard's info or error message.
 */
public class SaveStatusWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Failure categories; doSave passes errCode.ordinal() into the incomplete message, so the
     * declared order is the number the user sees (MKDIR is 0, CONFIG 1, OTHER 7, EXTENDERSETTINGS
     * 8) and reordering or inserting constants changes those numbers.
     */
    private enum ErrorCode {
        MKDIR, CONFIG, FIRMWARE, PARTNO, MEMUSAGE, PORTSTATUS, MISC, OTHER, EXTENDERSETTINGS
    }
    /**
     * Keys of the step widgets in the steps map; EXTENDERSETTINGS gets an entry only when the
     * extender-settings option is on.
     */
    private enum Steps {
        INIT, FIRMWARE, PORT, EXTENDERSETTINGS, MISC, CONFIG
    }
    private static final Logger LOG = Logger.getLogger(SaveStatusWizardPanel.class.getName());

    /**
     * Overall result of the current run: doSave sets it to true before starting, every failing
     * part sets it to false, and doSave reads it in its finally block; atomic because it is
     * written on the request processor thread.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    
    /**
     * Rebuilt by readSettings for every run; get(Steps.EXTENDERSETTINGS) returns null unless the
     * option was on, which is why saveExtenderSettings is only called under the same flag.
     */
    private final Map<Steps, Step> steps = new HashMap<>();
    
    /**
     * Lookup source for the switch model, the config model and the PropertyFeature that holds the
     * server URL.
     */
    private final LookupModifiable lm;
    
    /**
     * Zip stream of the matrix being saved right now; saveMatrix replaces it for each matrix and
     * closes it in its finally block, and zipFile writes every entry into it.
     */
    private ZipOutputStream zos;
    
    /**
     * Target path from the wizard; when it names an existing directory, saveMatrix appends a
     * generated file name per device, otherwise it is used as the zip file itself.
     */
    private String fileName;
    
    /**
     * Kept so that doSave and SaveInfo can post messages back to the wizard from the background
     * thread.
     */
    private WizardDescriptor wizardDescriptor;
    /**
     * The three options start as false and readSettings overwrites them only when the matching
     * wizard property is present, so a value from an earlier call stays in force if the property
     * is missing later.
     */
    private boolean saveGrid = false;
    private boolean anonymize = false;
    private boolean extenderSettings = false;
    /** Shows which matrix is currently processed. */
    private JLabel lblMatrixInfo;
    
    /**
     * Progress sink handed to the firmware save and used by the other parts; each info call
     * overwrites the wizard's info message, and an empty text clears it.
     */
    private final SaveInfo saveInfo;
    
    /**
     * Names of config files that could not be saved, shown in the CONFIG step's error message;
     * cleared once per run in doSave, not per matrix, so in a grid run it gathers names from every
     * matrix.
     */
    private final List<String> failedConfigs = new ArrayList<>();
    /**
     * Ids of extenders whose settings could not be saved, shown in the EXTENDERSETTINGS step's
     * error message; cleared once per run in doSave.
     */
    private final List<String> failedExtenderSettings = new ArrayList<>();
    /**
     * Category of the most recent failure; a later failure overwrites an earlier one. Every place
     * in this class that sets isValid to false also sets this, which doSave relies on when it
     * calls ordinal().
     */
    private SaveStatusWizardPanel.ErrorCode errCode;
    /**
     * Created in createComponent and filled in readSettings, so the component must exist before
     * readSettings runs.
     */
    private JPanel selectionPanel;

    public SaveStatusWizardPanel(LookupModifiable lm) {
        this.lm = lm;
        this.saveInfo = new SaveInfo();
    }
    
    @Override
    public String getName() {
        return Bundle.SaveStatusWizardPanel_name();
    }
    
    @Override
    protected Component createComponent() {
        // Steps are stacked vertically with a 5 pixel gap; the GridBagLayout parent holds this
        // single child and keeps it at its preferred size.
        selectionPanel = new JPanel(new VerticalLayout(5));
        JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setName(SaveStatusWizardPanel.class.getCanonicalName());
        
        innerPanel.add(selectionPanel);
        return innerPanel;
    }
    
    /**
     * Runs the save on the request processor so readSettings returns at once and the wizard stays
     * responsive while devices are queried.
     */
    private void save() {
        TeraRequestProcessor.getDefault(lm).post(() -> doSave());        
    }
    
    /**
     * Each call starts a fresh save run. Steps are numbered from 1: with extender settings on the
     * order is INIT 1, FIRMWARE 2, PORT 3, EXTENDERSETTINGS 4, MISC 5, CONFIG 6; without it MISC
     * becomes 4 and CONFIG 5.
     */
    @Override
    public void readSettings(WizardDescriptor data) {
        this.wizardDescriptor = data;
        // The property is keyed by this class's name; a missing property leaves fileName null, and
        // a value that is not a String throws a ClassCastException.
        fileName = (String) data.getProperty(SaveStatusWizardPanel.class.getName());
        Object saveGridFeature = data.getProperty(SaveGridStatusWizardPanel.class.getName());
        if (saveGridFeature != null) {
            // The cast unboxes a Boolean; the null check above keeps it from throwing.
            saveGrid = (boolean) saveGridFeature;
        }
        Object anonymizeFeature = data.getProperty(AnonymousWizardPanel.class.getName());
        if (anonymizeFeature != null) {
            anonymize = (boolean) anonymizeFeature;
        }
        Object extenderSettingsFeature = data.getProperty(ExtenderSettingsWizardPanel.class.getName());
        if (extenderSettingsFeature != null) {
            extenderSettings = (boolean) extenderSettingsFeature;
        }
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The step list is rebuilt only while a config model is in the lookup; otherwise the
        // widgets from an earlier call are reused, and the label used below must have been created
        // by this or an earlier call.
        if (model != null) {
            // Clearing both panel and map keeps repeated calls from stacking duplicate steps.
            selectionPanel.removeAll();
            steps.clear();
            lblMatrixInfo = new JLabel("");
            selectionPanel.add(lblMatrixInfo);
            int index = 1;
            Step step = new Step(index++, Bundle.SaveStatusWizardPanel_init());
            selectionPanel.add(step);
            steps.put(Steps.INIT, step);
            step = new Step(index++, Bundle.SaveStatusWizardPanel_firmware());
            selectionPanel.add(step);
            steps.put(SaveStatusWizardPanel.Steps.FIRMWARE, step);
            
            step = new Step(index++, Bundle.SaveStatusWizardPanel_portstatus());
            selectionPanel.add(step);
            steps.put(SaveStatusWizardPanel.Steps.PORT, step);
            if (extenderSettings) {
                step = new Step(index++, Bundle.SaveStatusWizardPanel_extendersettings());
                selectionPanel.add(step);
                steps.put(Steps.EXTENDERSETTINGS, step);
            }
            step = new Step(index++, Bundle.SaveStatusWizardPanel_misc());
            selectionPanel.add(step);
            steps.put(SaveStatusWizardPanel.Steps.MISC, step);
            
            // The last step takes index without incrementing, because no step follows it.
            step = new Step(index, Bundle.SaveStatusWizardPanel_config());
            selectionPanel.add(step);
            steps.put(SaveStatusWizardPanel.Steps.CONFIG, step);
            //Use empty row as buffer
            selectionPanel.add(new JLabel(" "));
           
        }
        // The matrix label matters only in a grid save, where several matrices are named in turn;
        // its text is cleared so a name from an earlier run does not linger.
        lblMatrixInfo.setVisible(saveGrid);
        lblMatrixInfo.setText("");
        // Started last, so the steps map is fully built before the background thread reads it.
        save();
    }
    
    @Override
    public boolean isValid() {
        // Always true, so the wizard may move on even while the save is running or after it has
        // failed.
        return true;
    }
    
    /**
     * Called at the start of each saveMatrix so that every matrix in a grid run starts with fresh
     * step states.
     */
    private void resetSteps() {
        for (Step step : steps.values()) {
            step.reset();
        }
    }
    
    /**
     * Resets the failure lists and sets isValid to true, then runs saveImpl; any exception that
     * escapes becomes ErrorCode.OTHER. The finally block fires the change event and then posts
     * either the success text or the incomplete text with the error number, e.g. a config failure
     * gives errCode CONFIG and passes 1 to the message.
     */
    private void doSave() {
        try {
            failedConfigs.clear();
            failedExtenderSettings.clear();
            isValid.set(true);
            // Everything from here on runs on the request processor thread, including the step
            // widget updates.
            saveImpl();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            errCode = ErrorCode.OTHER;
            isValid.set(false);
        } finally {
           fireChangeEvent();
           // isValid was set to false by whichever part failed, together with errCode, so the
           // message branch below can rely on errCode being set.
           if (isValid.get()) {
               wizardDescriptor.putProperty("WizardPanel_infoMessage", Bundle.SaveStatusWizardPanel_successful());
           }
           else {
               wizardDescriptor.putProperty("WizardPanel_errorMessage", Bundle.SaveStatusWizardPanel_incomplete(errCode.ordinal()));
           } 
        }
    }
    
    private void saveImpl() {
        TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        ConfigData configData = switchDataModel.getConfigData();
        // Grid mode needs both the grid flag in the system config and at least one active matrix;
        // a grid with its flag on but no active matrices is saved like a single switch.
        boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()
                && (configData.getConfigDataManager().getActiveMatrices().size() > 0);
        
        // The per-matrix loop runs only when the user also chose to save the grid; each reachable
        // matrix gets its own zip file, and a Busy or Config error on one matrix is logged and the
        // loop moves on to the next.
        if (isGridEnabled && saveGrid) {
           for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
              try {  
                 String host = IpUtil.getAddressString(Utilities.getApiNetworkAddress(matrixData));
                 // Matrices whose API address is deactivated are skipped without any message.
                 if (!IpUtil.isDeactivated(host)) {
                     TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, host, false);
                     // The host is passed on so that saveBackupConfig builds its FTP URL for that
                     // matrix instead of using the configured URL.
                     saveMatrix(host, model, matrixData.getDevice());
                 }
              }
              catch (BusyException | ConfigException ex) {
                  LOG.log(Level.SEVERE, null, ex);
              }
           }
          
        }
        else {
            // A null host makes saveBackupConfig use the URL from the PropertyFeature; the zip is
            // named after the local system's device.
            saveMatrix(null, switchDataModel, configData.getSystemConfigData().getSystemData().getDevice());
        } 
    }
    
    /**
     * Builds the zip path, opens the zip stream, creates a scratch directory next to it and runs
     * all parts in order. Example: fileName "C:\out" naming an existing directory becomes
     * "C:/out/" plus the name SaveStatusFileChooserWizardPanel derives for the device plus the zip
     * extension; the scratch directory is "C:/out/<current millis>/".
     */
    private void saveMatrix(String hostAddress, TeraSwitchDataModel switchDataModel, final String deviceName) {
        File file = null;
        FileOutputStream os = null;
        // Step states are reset before anything else so a matrix in a grid run does not show the
        // previous matrix's results.
        resetSteps();
        try {
            // Backslashes are turned into slashes so the lastIndexOf('/') below finds the parent
            // directory on any platform.
            String zipFile = fileName.replace('\\', '/');
            File f = new File(zipFile);
            if (f.isDirectory()) {
                zipFile += '/' + SaveStatusFileChooserWizardPanel.getFileName(deviceName) + "." + ZipExtension.ZIP.getExtension();
            }

            // Shows which matrix is being saved; the label is visible only in grid mode.
            lblMatrixInfo.setText(Bundle.SaveStatusWizardPanel_matrix(deviceName));
            // The zip file is created before the scratch directory, so if mkdir fails an empty
            // archive is left behind and the run is marked with MKDIR.
            os = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            // With no slash in the path lastindex is -1, substring(0, 0) is empty and the scratch
            // directory becomes "<millis>/" relative to the working directory.
            int lastindex = zipFile.lastIndexOf('/');
            String directory = zipFile.substring(0, lastindex + 1) + System.currentTimeMillis() + '/';
            file = new File(directory).getAbsoluteFile();
            // mkdir returns false when the directory already exists or its parent is missing; in
            // that case no part runs for this matrix.
            if (file.mkdir()) {
                // Reload comes first so every part reads fresh data; a Busy or Config error from
                // it skips all remaining parts and is handled by the catch blocks below.
                reload(switchDataModel);
                // Characters other than letters, digits, dot and hyphen become underscores, e.g.
                // "Matrix #1" gives "Matrix__1"; this local name is used for file names, while
                // saveMemoryUsage below receives the raw device name.
                String fileName = deviceName.replaceAll("[^a-zA-Z0-9.-]", "_");
                // The FIRMWARE step covers firmware, part numbers and memory usage; &= is not
                // short-circuiting, so memory usage is still saved after a part number failure,
                // and the step succeeds only if both do.
                if (saveFirmware(directory, fileName, switchDataModel)) {
                    boolean successful = savePartNo(directory, fileName, switchDataModel);
                    successful &= saveMemoryUsage(directory, deviceName, switchDataModel);
                    Step step = steps.get(Steps.FIRMWARE);
                    if (successful) {
                        step.successful();
                    } else {
                        step.failed();
                    }
                } else {
                    Step step = steps.get(Steps.FIRMWARE);
                    step.failed();
                }
                
                // The remaining parts run whatever the firmware result, so one failure does not
                // stop the others from landing in the archive.
                savePortStatus(directory, fileName, switchDataModel);
                if (extenderSettings) {
                    saveExtenderSettings(directory, switchDataModel);
                }
                saveMisc(directory, fileName, switchDataModel);
                saveConfig(hostAddress, directory, switchDataModel);
            } else {
                isValid.getAndSet(false);
                errCode = ErrorCode.MKDIR;
            }
        } catch (BusyException ex) {
            // A busy device shows the busy dialog and ends this matrix with OTHER; in a grid run
            // saveImpl then moves on to the next matrix.
            BusyDialog.showDialog();
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } catch (ConfigException ce) {
            // fileName here is the field, the user's target path, because the sanitized local of
            // the same name exists only inside the if block.
            ConfigErrorOptionPane.showError(fileName, ce);
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        }
        catch (FileNotFoundException ce) {
           LOG.log(Level.SEVERE, null, ce);     
           isValid.set(false);
           errCode = ErrorCode.OTHER;
        } finally {
            // File.delete removes a directory only if it is empty, which holds when zipFile has
            // deleted every file written into it; otherwise the delete fails silently and the
            // directory stays.
            if (file != null) {
                file.delete();
            }   
            try {
                // close the zip file of this matrix
                zos.close();
                // The zip stream wraps os, so closing zos already closes it; the second close has
                // no further effect.
                if (os != null) {
                    os.close();
                }            
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
         }
    }
    
    /**
     * Marks INIT as in progress, reloads config, modules and ports, and uses a success flag so the
     * finally block marks the step failed when an exception propagates to the caller without being
     * caught here.
     */
    private void reload(TeraSwitchDataModel model) throws ConfigException, BusyException {
        boolean successful = false;
        Step step = steps.get(Steps.INIT);
        step.progress();
        try {
            model.reloadConfigData();
            model.getSwitchModuleData().reloadModules();
            model.getSwitchModuleData().requestPorts();
            successful = true;
        }
        finally {
           if (successful) {
               step.successful();
           }
           else {
               step.failed();
           }
        }    
    }
    
    /**
     * Saves the backup configs read from the server, then the model's current config as "config"
     * and, for config version 262144 or higher, an "extendedconfig" file. Example: directory
     * "/tmp/123/" gives the pattern "/tmp/123/{0}." plus the DTC extension, and MessageFormat
     * turns it into "/tmp/123/config." plus that extension.
     */
    private void saveConfig(String hostAddress, String directory, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = SaveStatusWizardPanel.this.steps.get(SaveStatusWizardPanel.Steps.CONFIG);
        step.progress();
        try {
            String configFile;
            String configFilePattern = directory + "{0}." + TeraExtension.DTC.getExtension();
            // Starts from the backup result; the later steps can only lower it.
            successful = saveBackupConfig(hostAddress, switchDataModel, configFilePattern);
            configFile = MessageFormat.format(configFilePattern, "config");
            try {
                // The anonymize choice applies only while writing the file and is turned off again
                // right after, so later readers of the model get plain data.
                switchDataModel.getConfigDataManager().setAnonymized(anonymize);
                switchDataModel.writeFile(configFile);
                switchDataModel.getConfigDataManager().setAnonymized(false);
                zipFile(configFile);

                // Only config versions of 262144 or higher get the extended file; its failure
                // records that file name and lowers the result, but config is already in the
                // archive by then.
                if (switchDataModel.getConfigMetaData().getVersion() >= 262144) {
                    String extConfigFile = MessageFormat.format(configFilePattern, "extendedconfig");
                    try {
                        writeExtConfig(switchDataModel, extConfigFile);
                        zipFile(extConfigFile);
                    }
                    catch (ConfigException e) {
                        LOG.log(Level.WARNING, "writeExtConfig", e);
                        successful = false;
                        failedConfigs.add(extConfigFile);
                    }
                }
            }
            catch (Exception e) {
                // Any failure in writing or zipping the main config records its path and leaves
                // the step partly failed rather than failed.
                LOG.log(Level.WARNING, "saveConfig", e);
                successful = false;
                failedConfigs.add(configFile);
            }
        }
        finally {
            if (successful) {
                step.successful();
            }
            else {
                // Partly failed because other configs may still have been saved.
                step.partiallyFailed();
                String message = failedConfigs.toString();
                // Inserts a line break after every third entry: "[a, b, c, d, e, f, g]" becomes
                // "[a, b, c,<br> d, e, f,<br> g]".
                message = message.replaceAll("(,[^,]*,[^,]*),", "$1,<br>");
                step.setErrorMessage(Bundle.SaveStatusWizardPanel_config_failed(message));
                // The window is resized to its preferred size so that the longer error message is
                // fully visible.
                Component root = SwingUtilities.getRoot(SaveStatusWizardPanel.this.getComponent());
                Dimension dim = root.getPreferredSize();
                root.setSize(dim);
                root.validate();
                root.repaint();
                isValid.set(false);
                errCode = ErrorCode.CONFIG;
            }
        }
    }
    
    /**
     * Builds the extended config in memory: the integer 262144, one zero byte, then each LanData
     * in the order getLanDatas returns them, and writes it to fileName. A null or empty name
     * throws ConfigException(-3) before any file is opened.
     */
    private void writeExtConfig(final TeraSwitchDataModel model, final String fileName) throws ConfigException {
        if (null == fileName || fileName.isEmpty()) {
            throw new ConfigException(-3);
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream os = null;
        try {
            fos = new FileOutputStream(fileName);
            // 10240 is only the initial capacity; the buffer grows as the LAN data needs.
            os = new ByteArrayOutputStream(10240);
            CfgWriter writer = new CfgWriter(os);
            writer.writeInteger(262144);
            writer.writeByte((byte) 0);
            for (LanData lanData : model.getConfigData().getLanDatas()) {
                lanData.writeData(writer);
            }

            // Boolean.valueOf is true only for the text "true" in any case, so an absent property
            // (null) means the bytes are encrypted before writing.
            String property = System.getProperty("ConfigFilesUnencrypted");
            if (Boolean.valueOf(property)) {
                fos.write(os.toByteArray());
            } else {
                fos.write(CfgWriter.encrypt(os));
            }
        }
        catch (IOException ioe) {
            throw new ConfigException(-7, ioe); // IO Error
        }
        finally {
            if (null != fos) {
                try {
                    fos.close();
                }
                catch (IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
            if (null != os) {
                try {
                    os.close();
                }
                catch (IOException ioe) {
                    LOG.log(Level.SEVERE, null, ioe);
                }
            }
        }
    }
    
    /**
     * Marks FIRMWARE as in progress and writes the firmware data to one file, named after the
     * device, then zips it; the step's final state is set by saveMatrix. In grid mode every
     * reachable active matrix is reloaded and saves into the same file name; unreachable ones are
     * logged and skipped.
     */
    private boolean saveFirmware(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.FIRMWARE);
        step.progress();
        try {
            ConfigData configData = switchDataModel.getConfigData();
            boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()
                    && (configData.getConfigDataManager().getActiveMatrices().size() > 0);
            // Example: directory "/tmp/123/" and filename "M1" give "/tmp/123/M1." plus the DTF
            // extension.
            String firmwareFile = String.format("%s%s.%s", directory, filename, TeraExtension.DTF.getExtension());
            if (isGridEnabled) {
                for (MatrixData md : configData.getConfigDataManager().getActiveMatrices()) {
                    String host = IpUtil.getAddressString(Utilities.getApiNetworkAddress(md));
                    if (!IpUtil.isDeactivated(host)) {
                        TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, host, false);
                        if (model != null) {
                            model.reloadConfigData();
                            model.getSwitchModuleData().reloadModules();
                            model.getSwitchModuleData().requestPorts();
                            model.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
                        }
                        else {
                            LOG.log(Level.WARNING, "model not reachable {0}", host);
                        }
                   }
                }
            } else {
               switchDataModel.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
            }

            zipFile(firmwareFile);
        }
        catch (Exception ex) {
            LOG.log(Level.WARNING, "saveFirmware", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.FIRMWARE;
        } finally {
            // Clears the progress text left by saveInfo; returning from finally hands back the
            // flag on both the normal and the exception path.
            saveInfo.info("");
            return successful;
        }
    }
    
    /**
     * Appends part numbers for each active matrix to one file, then zips it. A master CPU covers
     * modules first to last-36 itself and reads first+36 to last from its partner at
     * getNetworkDataCurrent2; a slave CPU does the mirror image via getNetworkDataCurrent1.
     * Example: modules 1 to 72 split into 1 to 36 and 37 to 72. Any other CPU saves the full
     * range.
     */
    private boolean savePartNo(String directory, String deviceName, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        try {
            String partNoFile = String.format("%s%s.%s", directory, deviceName, TeraExtension.DPN.getExtension());
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    savePartNo(partNoFile, model, md.getFirstModule(), md.getLastModule() - 36);
                    // For versions above 196614 the partner is asked only when its active flag is
                    // set; older versions always try the partner.
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614) {
                        if (switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                            String slaveAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                            if (externalModel != null) {
                                externalModel.reloadConfigData();
                                savePartNo(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                            }
                        }
                    }
                    else {
                        String slaveAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                        if (externalModel != null) {
                            externalModel.reloadConfigData();
                            savePartNo(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                        }   
                    }
                }
                else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    savePartNo(partNoFile, model, md.getFirstModule() + 36, md.getLastModule());
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614) {
                        if (switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                            String masterAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                            if (externalModel != null) {
                                externalModel.reloadConfigData();
                                savePartNo(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                            }
                        }
                    }
                    else {
                        String masterAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                        if (externalModel != null) {
                            externalModel.reloadConfigData();
                            savePartNo(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                        }
                    }
                }
                else {
                    savePartNo(partNoFile, model, md.getFirstModule(), md.getLastModule());
                }
            }

            // The file exists only if at least one matrix was written; with no active matrices
            // zipFile throws FileNotFoundException, an IOException, which ends this part with
            // PARTNO.
            zipFile(partNoFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "savePartNo", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.PARTNO;
        }
        return successful;
    }
    
    /**
     * Same matrix and partner split as savePartNo, but writes disk usage records to a file with
     * the DIM extension; SNMP versions skip the whole part and count as success. Unlike
     * savePartNo, the partner model reloads its modules rather than its config.
     */
    private boolean saveMemoryUsage(String directory, String deviceName, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return true;
        }
        boolean successful = true;
        try {
            // The variable keeps the name partNoFile but holds the memory usage file path.
            String partNoFile = String.format("%s%s.%s", directory, deviceName, TeraExtension.DIM.getExtension());
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule(), md.getLastModule() - 36);
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614) {
                        if (switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                            String slaveAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                            if (externalModel != null) {
                                externalModel.getSwitchModuleData().reloadModules();
                                saveMemoryUsage(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                            }
                        }
                    }
                    else {
                        String slaveAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                        if (externalModel != null) {
                            externalModel.getSwitchModuleData().reloadModules();
                            saveMemoryUsage(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                        }   
                    }
                }
                else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule() + 36, md.getLastModule());
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614) {
                        if (switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                            String masterAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                            if (externalModel != null) {
                                externalModel.getSwitchModuleData().reloadModules();
                                saveMemoryUsage(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                            }
                        }
                    }
                    else {
                        String masterAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                        if (externalModel != null) {
                            externalModel.getSwitchModuleData().reloadModules();
                            saveMemoryUsage(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                        }
                    }
                }
                else {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule(), md.getLastModule());
                }
            }

            zipFile(partNoFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "savePartNo", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.MEMUSAGE;
        }
        return successful;
    }
    
    /**
     * Writes each PortData in the order getPortDatas returns them to a file named after the
     * device, then zips it. Write errors inside the inner try are only logged, so a partly written
     * file is still zipped; if the file could not be created, zipFile fails and the step ends with
     * PORTSTATUS.
     */
    private void savePortStatus(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.PORT);
        step.progress();
        try {
            OutputStream os = null;
            String portStatusFileName = directory + filename + "." + TeraExtension.TPS.getExtension();
            File portStatusFile = new File(portStatusFileName);
            try {
                CfgWriter writer = new CfgWriter(os = new FileOutputStream(portStatusFile));
                for (PortData portData : switchDataModel.getConfigData().getPortDatas()) {
                    portData.writeData(writer);
                }
            } catch (FileNotFoundException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            zipFile(portStatusFileName);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "savePortStatus", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.PORTSTATUS;
        } finally {
            if (successful) {
                step.successful();
            }
            else {
                step.failed();
            }
        }
    }
    
    /**
     * Copies the application log files into the scratch directory and zips them. The FileHandler
     * pattern from the logging configuration is used verbatim as the base path, with ".0" and ".1"
     * appended, so at most those two files are picked up; a missing or empty pattern skips the
     * part, and I/O errors are logged per file without failing the step.
     */
    private void saveAppLog(final String directory) {
            saveInfo.info(Bundle.SaveStatusWizardPanel_applog());
            String appLogLocation = LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern");
            if (appLogLocation == null || appLogLocation.isEmpty()) {
                return;

            }
            
            for (int i = 0; i <= 1; i++) {
                File file = new File(appLogLocation+"."+i);
                if (file.exists()) {
                    try {
                        byte[] fileContent = Files.readAllBytes(file.toPath());
                        StringBuilder sbAppLogFile = new StringBuilder(directory);
                        // Example: the pattern "logs/app.log" keeps "/app.log" from its first
                        // slash on, giving the scratch directory plus "/app.log.0"; a pattern
                        // without a slash is appended whole.
                        int index = appLogLocation.indexOf('/');
                        if (index > -1) {
                            sbAppLogFile.append(appLogLocation.substring(index));
                        }
                        else {
                            sbAppLogFile.append(appLogLocation);
                        }
                        sbAppLogFile.append(".");
                        sbAppLogFile.append(i);
                        String appLogFile = sbAppLogFile.toString();
                        try (FileOutputStream os = new FileOutputStream(appLogFile)) {
                            os.write(fileContent);
                        }
                        
                        zipFile(appLogFile);
                    }
                    catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
    }    
    
    /**
     * Fetches the "trace" log of the first module with id 0, but only if its name starts with
     * "MATL", for config versions 196609 or higher; SNMP versions skip it. The loop stops at the
     * first id 0 module either way. Output is e.g. "module00_trace" in the scratch directory;
     * errors are only logged.
     */
    private void saveLinuxTraceLog(final String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return;
        }
        if (switchDataModel.getConfigMetaData().getVersion() >= 196609) { 
            String traceFileName = "trace";
            for (de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.getId() == 0) {
                    if (moduleData.getName() != null && moduleData.getName().startsWith("MATL")) {
                        try {
                            saveInfo.info(Bundle.SaveStatusWizardPanel_tracelog(moduleData.getId()));
                            byte[] bytes = switchDataModel.getLinuxBoardLog(moduleData.getId(), traceFileName);
                            String outputFileName = String.format("%smodule%02d_%s", directory, moduleData.getId(), traceFileName);
                            try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                                os.write(bytes);
                            }
                            zipFile(outputFileName);
                        }
                        catch (ConfigException | BusyException | IOException ex) {
                            LOG.log(Level.SEVERE, "Cannot read trace", ex);
                        }
                    }
                    // Reached for the first id 0 module whether or not it matched, so later
                    // modules are never looked at.
                    break;
                }
            }
        }
    }    
    
    /**
     * Writes the update log of each available module with an id above 0 inside the grid data's
     * module range, as "moduleNN_update.log", for config versions 196609 or higher; SNMP versions
     * skip it. Errors per module are logged and the rest carry on.
     */
    private void saveModuleUpdateLog(final String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return;
        }
        if (switchDataModel.getConfigMetaData().getVersion() >= 196609) {
            String updateLogName = "update.log";
            DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
            MatrixData gridData = switchDataModel.getConfigData().getGridData();
            TeraSwitchDataModel model = switchDataModel;
            boolean is576 = false;
            // is576 is set only on a master CPU and decides whether higher modules are read
            // through the partner model.
            if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                is576 = true;
            }            
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.getId() > 0 && moduleData.getId() >= gridData.getFirstModule() && moduleData.getId() <= gridData.getLastModule()) {                    
                    if (moduleData.isStatusAvailable()) {
                        try {
                            saveInfo.info(Bundle.SaveStatusWizardPanel_updatelog(moduleData.getId()));
                            // Example: with first module 1, modules 37 and up are read from the
                            // partner at getNetworkDataCurrent2; model is reassigned, so the
                            // remaining modules are read through the reassigned model.
                            if (is576 && moduleData.getId() > gridData.getFirstModule() - 1 + 36) {
                                try {
                                    String address = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                                    model = Utilities.getExternalModel(model, address, false);
                                }
                                catch (BusyException | ConfigException ex) {
                                   LOG.log(Level.SEVERE, null, ex);
                                }
                            }
                            Collection<FirmwareUpdateIoBoardLogData> logs = model.getIOBoardLog(moduleData.getId(), updateLogName);
                            String outputFileName = String.format("%smodule%02d_%s", directory, moduleData.getId(), updateLogName);
                            try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                                // one row per entry: date, severity, message
                                for (FirmwareUpdateIoBoardLogData log : logs) {
                                    Constants.Severity severity = Constants.Severity.INFO;
                                    // Types 0 to 4 map to DEBUG, INFO, NOTICE, WARNING and ERROR;
                                    // any other type keeps the INFO default.
                                    switch (log.getType()) {
                                        case 0: severity = Constants.Severity.DEBUG;
                                            break;
                                        case 1: severity = Constants.Severity.INFO;
                                            break;
                                        case 2: severity = Constants.Severity.NOTICE;
                                            break;
                                        case 3: severity = Constants.Severity.WARNING;
                                            break;
                                        case 4: severity = Constants.Severity.ERROR;
                                            break;
                                        default:
                                            break;
                                    }
                                    // One row per entry: the timestamp in the pattern above, the
                                    // severity and the message, ended by the platform line
                                    // separator; getBytes uses the default charset.
                                    String rowData = String.format("%s %s %s%n", log.getDate().format(df), severity.toString(), log.getMessage());                    
                                    os.write(rowData.getBytes());
                                }
                            }
                            zipFile(outputFileName);
                        }
                        catch (ConfigException | BusyException | IOException ex) {
                            // Only the module id is logged, not the exception.
                            LOG.log(Level.SEVERE, "Cannot read update.log " + moduleData.getId());
                        }
                    }
                }
            }
        }    
    }

    /**
     * Writes the license data from the lookup's switch model, not the per-matrix model, into a
     * memory buffer, encrypts it and stores it under the device file name with the TLI extension
     * before zipping it. All exceptions are caught and logged here, so a license failure never
     * fails the MISC step.
     */
    private void saveLicense(String directory, String filename) throws BusyException {
        TeraSwitchDataModel switchDataModel =  lm.getLookup().lookup(TeraSwitchDataModel.class);
        try {
            String licenseFileName = directory + filename + "." + TeraExtension.TLI.getExtension();
            File licenseFile = new File(licenseFileName);
            ByteArrayOutputStream bos = null;
            OutputStream os = null;
            try {
                CfgWriter writer = new CfgWriter(bos = new ByteArrayOutputStream(1024));
                os = new FileOutputStream(licenseFile);
                switchDataModel.getLicenseData().write(writer);
                os.write(CfgWriter.encrypt(bos));
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                // Closing a ByteArrayOutputStream has no effect; the file stream is the one that
                // must be closed.
                if (bos != null) {
                    bos.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            zipFile(licenseFileName);
        }
        catch(Exception ex) {
            LOG.log(Level.WARNING, "saveLicense", ex);
        }
    }
    
    /**
     * Marks MISC as in progress, saves the application, trace and update logs and the license,
     * then builds settings.txt from serial numbers, the grid master, MAC addresses, matrix status
     * and JVM and OS properties. Only Busy, Config and I/O exceptions set MISC; the log and
     * license helpers catch their own errors.
     */
    private void saveMisc(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.MISC);
        step.progress();
        try {
            saveAppLog(directory);

            saveLinuxTraceLog(directory, switchDataModel);

            saveModuleUpdateLog(directory, switchDataModel);

            saveLicense(directory, filename);

            String toolversionFile = directory + "settings." + TxtExtension.TXT.getExtension();
            Properties prop = new Properties() {
                // Properties are not sorted, therefore every entry is sorted alphabetically here
                @Override
                public synchronized Enumeration<Object> keys() {
                    Enumeration<Object> keysEnum = super.keys();
                    // All keys put into prop by this class are strings, so the natural-order sort
                    // works on the raw list.
                    List keyList = new ArrayList();
                    while (keysEnum.hasMoreElements())
                        keyList.add(keysEnum.nextElement());
                    Collections.sort(keyList);
                    return Collections.enumeration(keyList);
                }
            };
            saveInfo.info(Bundle.SaveStatusWizardPanel_serial());
            // Same matrix and partner split as savePartNo; for an SNMP model that is neither
            // master nor slave, modules 0 to 0 are passed as the range.
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

                //Save Boardserial
                if (systemConfigData.isMasterCpu()) {
                    saveSerial(prop, model, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                    if (model.getConfigMetaData().getVersion() > 196614) {
                        if (systemConfigData.isSlaveActive()) {
                            String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                            if (externalModel != null) {
                                saveSerial(prop, externalModel, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                            }
                        }
                    }
                    else {
                        String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                        if (externalModel != null) {
                            saveSerial(prop, externalModel, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                        }
                    }
                   
                }
                else if (systemConfigData.isSlaveCpu()) {
                    saveSerial(prop, model, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614) {
                        if (systemConfigData.isMasterActive()) {
                            String masterAddress = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent1());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                            if (externalModel != null) {
                                saveSerial(prop, externalModel, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                            }
                        }
                    }
                    else {
                        String masterAddress = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent1());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                        if (externalModel != null) {
                            saveSerial(prop, externalModel, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                        }
                    }
                } else {
                    if (model.getConfigMetaData().isSnmpVersion()) {
                        saveSerial(prop, model, md.getId(), 0, 0);
                    }
                    else {
                        saveSerial(prop, model, md.getId(), md.getFirstModule(), md.getLastModule());
                    }
                }
            }

            ConfigData configData = switchDataModel.getConfigData();
            boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()
                    && (switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0);
            // The master device is looked up only in grid mode; it may block for up to about ten
            // seconds.
            if (isGridEnabled) {
                // master device name from the grid master event, otherwise from the grid data
                saveMasterDevice(switchDataModel, prop);
            }
            //save MAC address
            switchDataModel.reloadNetworkData();
            SystemConfigData systemConfigData = switchDataModel.getConfigData().getSystemConfigData();
            String macAddress11 = systemConfigData.getNetworkDataCurrent1().getMacAddress1();
            // A missing MAC address is written as the literal text "<null>" so the key is always
            // present.
            prop.setProperty("mac.address", macAddress11 != null ? macAddress11 : "<null>");
            // The second controller's MAC is added only for versions 196610 or higher with
            // redundancy active, only when its address is not deactivated and the MAC is not null.
            if (switchDataModel.getConfigMetaData().getVersion() >= 196610
                    && switchDataModel.getConfigData().getSystemConfigData().isRedactive()) {

                String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());
                if (!IpUtil.isDeactivated(slaveAddress)) {
                    String macAddress21 = systemConfigData.getNetworkDataCurrent2().getMacAddress1();
                    if (macAddress21 != null) {
                        prop.setProperty("mac.address2", macAddress21);
                    }
                }
            }
            // For versions 262144 or higher, each network interface with a second active address
            // also records its second MAC, again with "<null>" as placeholder.
            if (switchDataModel.getConfigMetaData().getVersion() >= 262144) {
                if (systemConfigData.getNetworkDataCurrent1().isDualInterface()) {
                    String address2 = IpUtil.getAddressString(systemConfigData.getNetworkDataCurrent1().getAddress2());
                    if (!IpUtil.isDeactivated(address2)) {
                        String macAddress2 = systemConfigData.getNetworkDataCurrent1().getMacAddress2();
                        prop.setProperty("mac.address12", macAddress2 != null ? macAddress2 : "<null>");
                    }
                }
                if (systemConfigData.getNetworkDataCurrent2().isDualInterface()) {
                    String address2 = IpUtil.getAddressString(systemConfigData.getNetworkDataCurrent2().getAddress2());
                    if (!IpUtil.isDeactivated(address2)) {
                        String macAddress2 = systemConfigData.getNetworkDataCurrent2().getMacAddress2();
                        prop.setProperty("mac.address22", macAddress2 != null ? macAddress2 : "<null>");
                    }
                }
            }
            //save MatrixStatus
            if (switchDataModel.getConfigMetaData().getVersion() >= 196612) {
                // Status is reloaded first so the two values reflect the device now, for versions
                // 196612 or higher.
                switchDataModel.reloadMatrixStatus();
                prop.setProperty("matrix.status1", Integer.toString(switchDataModel.getMatrixStatusData().getStatus1()));
                prop.setProperty("matrix.status2", Integer.toString(switchDataModel.getMatrixStatusData().getStatus2()));
            }
            //Save additional information
            prop.setProperty("tool.verion", System.getProperty("toolversion"));
            prop.setProperty("java.class.path", System.getProperty("java.class.path"));
            prop.setProperty("java.home", System.getProperty("java.home"));
            prop.setProperty("java.vendor", System.getProperty("java.vendor"));
            prop.setProperty("java.vendor.url", System.getProperty("java.vendor.url"));
            prop.setProperty("java.version", System.getProperty("java.version"));
            prop.setProperty("os.arch", System.getProperty("os.arch"));
            prop.setProperty("os.name", System.getProperty("os.name"));
            prop.setProperty("os.version", System.getProperty("os.version"));

            try (FileOutputStream out = new FileOutputStream(toolversionFile)) {
                // store writes a timestamp comment line at the top even when the comment argument
                // is null.
                prop.store(out, null);
            }
            zipFile(toolversionFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.SEVERE, "saveMisc", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.MISC;
        }
        finally {
            if (successful) {
                step.successful();
            }
            else {
                step.failed();
            }
        }
    }
    
    /**
     * Polls up to 10 times, one second apart, for a grid master event whose grid name equals this
     * system's name, and stores that event's device name as "master". The listener removes itself
     * and sets the atomic flag, which the loop checks from this thread. If nothing arrives, the
     * grid data's own device is used, but only when it reports master status.
     */
    private void saveMasterDevice(TeraSwitchDataModel switchDataModel, Properties prop) {
        AtomicBoolean saved = new AtomicBoolean(false);
        int count = 0;
        while (!saved.get() && count < 10) {
            // The handler is looked up again on each attempt, so a handler that appears during the
            // wait is still used; each attempt registers a new listener on it.
            GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
            if (gmeHandler != null) {
                // register a listener to receive the current master device from the grid master event
                gmeHandler.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String gridname = ((GridData) evt.getNewValue()).getGridname();
                        if (switchDataModel.getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)) {
                            prop.setProperty("master", ((GridData) evt.getNewValue()).getDevicename());
                            gmeHandler.removePropertyChangeListener(this);
                            saved.set(true);
                        }
                    }
                });
            }
            if (!saved.get()) {
                ServerUtilities.sleep(1000L);
                count++;
            }
        }
        if (!saved.get()) { 
           MatrixData gridData = switchDataModel.getConfigData().getGridData();
           // if the switch is not the master then the grid master device name is not saved (!)
           if (gridData.isStatusMaster())
               prop.setProperty("master", gridData.getDevice());
       }    
    }
    
    /**
     * Adds the backplane and module serial numbers of one model to prop.
     * serial.number.backplane_<gridId> is written only for non-slave, non-SNMP models: the number
     * when above 0, otherwise the fixed text "FFFFFFFF", which also covers a failed read that
     * leaves it at -1. Module keys are "serial.number.<OId>_<x>_<gridId>", where x is cpuType's
     * value for OId 0 and 0 otherwise; e.g. OId 5 on grid 2 gives "serial.number.5_0_2".
     */
    private void saveSerial(Properties prop, TeraSwitchDataModel model, int gridId, int firstModule, int lastModule) throws BusyException {
        int serial = -1;
        TeraConstants.CpuType cpuType = model.getConfigData().getSystemConfigData().isSlaveCpu()
                ? TeraConstants.CpuType.SLAVE : TeraConstants.CpuType.DEFAULT;
        // The serial cache is cleared so the values come from the device rather than from an
        // earlier read.
        model.clearSerialCache();
        if (cpuType != TeraConstants.CpuType.SLAVE && !model.getConfigMetaData().isSnmpVersion()) {
            try {
                serial = model.getSerial(0, 1, 0);
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
            String serialBackplane = serial > 0 ? String.valueOf(serial) : "FFFFFFFF";
            String backplaneSuffix = String.format("_%s", gridId);
            //backplane
            prop.setProperty("serial.number.backplane" + backplaneSuffix, serialBackplane);
        }
        for (de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // Module 0 is always included when available; other modules only within firstModule to
            // lastModule. A failed read is logged and its key left out.
            if (moduleData.isStatusAvailable() && (moduleData.getOId() == 0
                    || (moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule))) {
                try {
                    serial = model.getSerial(moduleData.getOId(), 0, 0);
                    String serialSuffix = String.format("_%d_%s", moduleData.getOId() == 0 ? cpuType.getValue() : 0, gridId);
                    prop.setProperty("serial.number." + moduleData.getOId() + serialSuffix, String.valueOf(serial));
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    /**
     * Downloads each config listed in TeraConstants.CONFIG_NAMES from the server, writes it under
     * the pattern with its name and zips it. Skipped with success for SNMP2 versions or when no
     * PropertyFeature is in the lookup. Each name gets up to 5 read attempts on a fresh config
     * model; a name that fails is recorded as "<name>.dtc" in failedConfigs and lowers the result.
     */
    private boolean saveBackupConfig(String hostAddress, TeraSwitchDataModel switchDataModel, String configFilePattern) {
        boolean successful = true;
        if (!switchDataModel.getConfigMetaData().isSnmp2Version()) {
            PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
            if (propertyFeature != null) {
                String url = propertyFeature.getValue("url", String.class);
                // For a grid matrix the URL is built from its host and the name and password of
                // user 0 instead of the configured one.
                if (hostAddress != null) {
                    UserData userData = switchDataModel.getConfigData().getUserData(0);
                    url = FtpSupport.createURL(hostAddress, userData.getName(), userData.getPassword(), "", System.getProperty("default.charset"));
                }
                
                // Only the host name of the URL is used below, for the server reads.
                UrlValidator ulrValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);

                for (String configName : TeraConstants.CONFIG_NAMES) {
                    TeraConfigDataModel cfgModel = new TeraConfigDataModel();
                    boolean error = false;
                    int tryCounter = 0;
                    String configFile;
                    String file = configName + ".dtc";
                    do {
                        try {
                            tryCounter++;
                            error = false;
                            cfgModel.setVerbose(false);
                            cfgModel.readServerFile(ulrValidator.getHostname(), "config/", file, true);
                            cfgModel.setVerbose(true);
                        } catch (Exception e) {
                            LOG.log(Level.SEVERE, null, e);
                            error = true;
                        }

                    } while (error && tryCounter < 5);
                    if (!error) {
                        try {
                            configFile = MessageFormat.format(configFilePattern, configName);
                            // The anonymize choice is applied to the downloaded model before
                            // writing, just as for the main config.
                            cfgModel.getConfigDataManager().setAnonymized(anonymize);
                            cfgModel.writeFile(configFile);
                            zipFile(configFile);
                        } catch (Exception e) {
                            LOG.log(Level.SEVERE, null, e);
                            successful = false;
                            failedConfigs.add(file);
                        }
                    } else {
                        successful = false;
                        failedConfigs.add(file);
                    }
                }
            }
        }
        return successful;
    }
    
    /**
     * Appends part number records for the modules of model within the range; append mode lets the
     * master and partner calls add to the same file. Each record is level1 (module OId), level2
     * (port number within the module, counted from 1) and level3 = 1 as single bytes, then the
     * part number in a 30-character string field. Failed or null reads are logged and skipped.
     */
    private void savePartNo(String fileName, TeraSwitchDataModel model, int firstModule, int lastModule) {
        OutputStream os = null;
        try {
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                    if (model instanceof TeraSwitchDataModel) {
                        int localPort = 0;
                        int portsPerIO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                        // Ports are indexed per module: with 8 ports per I/O board, OId 3 covers
                        // ports 16 to 23 and localPort counts 1 to 8.
                        for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                            localPort++;
                            PortData portData = model.getConfigData().getPortData(i);
                            ExtenderData extenderData = portData.getExtenderData();
                            int port = 0;
                            if (extenderData != null) {
                                // The extender's port is used when it is not 0, otherwise its
                                // rdPort.
                                port = extenderData.getRdPort();
                                if (extenderData.getPort() != 0) {
                                    port = extenderData.getPort();
                                }
                            }
                            // Ports without an extender, with port 0, with a fixed port or of uni
                            // type get no record; localPort was already counted, so level2 still
                            // matches the port's position.
                            if (extenderData == null || port == 0 || extenderData.isStatusFixPort() || extenderData.isUniType()) {
                                continue;
                            }
                            int level1 = moduleData.getOId();
                            int level2 = localPort;
                            int level3 = 1;

                             
                            try {
                                String partNo = model.getPartNo(level1, level2, level3);
                                if (partNo != null) {
                                    writer.writeByte((byte                     ) level1);
                                     writer.writeByte((byte) level2);
                                    writer.writeByte((byte) level3);
                                    writer.writeString(partNo, 30, 0);
                                }
                                else {
                                    LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                }
                            }
                            catch (ConfigException | BusyException ex) {
                              LOG.severe(MessageFormat.format("{0}: read version failed {1}_{2}_{3}", ex.getMessage(), level1, level2, level3));  
                            }
                        }
                    }
                }
            }
        }
        catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, "File not found", ex);
        }
        finally {
            if (null != os) {
                try {
                    os.close();
                }
                catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }
    }
    
    
    /**
     * Appends one record per module in range: the OId as an integer, then the total and used
     * values of its directory info as longs. SNMP models write nothing; a failed or null read is
     * logged and the module left out.
     */
    private void saveMemoryUsage(String fileName, TeraSwitchDataModel model, int firstModule, int lastModule) {
        if (model.getConfigMetaData().isSnmpVersion()) {
            return;
        }
        OutputStream os = null;
        try {
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));
            for (de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                    try {
                        DirInfoData dirInfoData = model.getDirInfo(moduleData.getOId());
                        if (dirInfoData != null) {
                            writer.writeInteger(moduleData.getOId());
                            writer.writeLong(dirInfoData.getTotal());
                            writer.writeLong(dirInfoData.getUsed()); 
                        }
                        else {
                            LOG.severe(MessageFormat.format("read dirInfo failed {0}", moduleData.getOId()));
                        }
                    }
                    catch (ConfigException | BusyException ex) {
                        LOG.severe(MessageFormat.format("{0}: read dirInfo failed {1}", ex.getMessage(), moduleData.getOId()));
                    }
                }
            }
        }
        catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, "File not found", ex);
        }
        finally {
            if (null != os) {
                try {
                    os.close();
                }
                catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }
    }
    
    /**
     * Works in two passes. First, every online extender that supports config or EDID reading, or
     * is of IP-CPU type, is put into service mode; one that cannot be switched is dropped. After a
     * 2 second pause, each kept extender's settings are read, saved and zipped, and its service
     * mode is turned off in a finally block. A failure records the extender id and moves on to the
     * next.
     */
    private void saveExtenderSettings(String directory, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.EXTENDERSETTINGS);
        step.progress();
        try {
            List<ExtenderData> supportedExtenders = new ArrayList<>();
            for (ExtenderData extenderData : switchDataModel.getConfigDataManager().getActiveExtenders()) {
                if (extenderData.isStatusOnline()) {
                    int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                    int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                    if (ConfigUtilities.getSupportState(switchDataModel, extenderData) == ConfigUtilities.Support.SUPPORTED 
                            || EdidUtilities.getSupportState(switchDataModel, extenderData) == EdidUtilities.Support.SUPPORTED 
                            || extenderData.isIpCpuType()) {
                        supportedExtenders.add(extenderData);
                        try {
                             TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                             model.setServiceMode(level1, level2, true);
                        }
                        catch (BusyException | ConfigException ex) {
                            supportedExtenders.remove(extenderData);
                            LOG.log(Level.WARNING, "saveExtenderSettings - activate service mode", ex);
                        }
                    }                  
                }
            }
            try {
                // Waits 2 seconds between switching all extenders to service mode and reading from
                // them; an interrupt just ends the pause early.
                Thread.sleep(2000);
            }
            catch (Exception ex)
            {} 
            int idx = 1;
            int extenderCount = supportedExtenders.size();
            for (ExtenderData extenderData : supportedExtenders) {
                int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                // Progress shows position and total, e.g. 3 of 12.
                saveInfo.info(Bundle.SaveStatusWizardPanel_extendersettings_count(idx++, extenderCount));
                try {
                    // Files are named by extender id, e.g. "17.txt" for the config, "17.bin" and,
                    // for dual link, "17.2.bin" for the two EDIDs, then the HID file and
                    // "IPCPU_17" with the CFG extension.
                    String path = directory + extenderData.getId() + ".";
                    if (ConfigUtilities.getSupportState(switchDataModel, extenderData) == ConfigUtilities.Support.SUPPORTED) {
                        ConfigUtilities.readConfig(switchDataModel, level1, level2, extenderData, false);
                        File file = new File(path + TeraExtension.TXT.getExtension());
                        ConfigUtilities.saveConfig(file.getAbsolutePath(), extenderData);
                        zipFile(file.getAbsolutePath());
                    }
                    if (EdidUtilities.getSupportState(switchDataModel, extenderData) == EdidUtilities.Support.SUPPORTED) {
                        EdidUtilities.readEdid(switchDataModel, level1, level2, 8, extenderData, false);
                        File file = new File(path + TeraExtension.BIN.getExtension());
                        EdidUtilities.saveEdid(file.getAbsolutePath(), extenderData, 8);
                        zipFile(file.getAbsolutePath());
                        if (ConfigUtilities.isDualLink(switchDataModel, extenderData)) {
                            EdidUtilities.readEdid(switchDataModel, level1, level2, 9, extenderData, false);
                            File file2 = new File(path + "2." + TeraExtension.BIN.getExtension());
                            EdidUtilities.saveEdid(file2.getAbsolutePath(), extenderData, 9);
                            zipFile(file2.getAbsolutePath());
                        }
                    }
                    // HID data is read under the EDID support check, not under a check of its own.
                    if (EdidUtilities.getSupportState(switchDataModel, extenderData) == EdidUtilities.Support.SUPPORTED) {
                        HidUtilities.readHid(switchDataModel, level1, level2, extenderData, false);
                        File file = new File(path + TeraExtension.DHG.getExtension());
                        HidUtilities.saveHid(file.getAbsolutePath(), extenderData);
                        zipFile(file.getAbsolutePath());
                    }
                    if (extenderData.isIpCpuType()) {
                        IpCpuConfigUtilities.readConfig(switchDataModel, level1, level2, extenderData, false);
                        File file = new File(directory + "IPCPU_" + extenderData.getId() + "." + TeraExtension.CFG.getExtension());
                        IpCpuConfigUtilities.saveConfig(file.getAbsolutePath(), extenderData);
                        zipFile(file.getAbsolutePath());
                    }

                } catch (BusyException | ConfigException | IOException ex) {
                    LOG.log(Level.WARNING, "saveExtenderSettings", ex);
                    successful = false;
                    isValid.set(false);
                    failedExtenderSettings.add(String.valueOf(extenderData.getId()));
                    errCode = ErrorCode.EXTENDERSETTINGS;
                }
                finally {
                    try {
                        // Service mode is turned off even after a failure, so the extender is not
                        // left in it; an error here is only logged.
                        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                        model.setServiceMode(level1, level2, false);
                    }
                    catch (BusyException | ConfigException ex) {
                        LOG.log(Level.WARNING, "saveExtenderSettings - deactivate service mode", ex);
                     }
                }
            }          
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "saveExtenderSettings", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.EXTENDERSETTINGS;
        } finally {
            saveInfo.info("");
            if (successful) {
                step.successful();
            }
            else {
                String message;
                // With more than 29 failures only the first 29 ids are listed, followed by "...";
                // adding to the subList view inserts "..." into failedExtenderSettings itself at
                // index 29. Brackets are removed and a line break follows every third id.
                if (failedExtenderSettings.size() > 29) {
                    List<String> list = failedExtenderSettings.subList(0, 29);
                    list.add("...");
                    message = list.toString();
                }
                else {
                    message = failedExtenderSettings.toString();
                }
                message = message.replace("[", "").replace("]", "");
                message = message.replaceAll("(,[^,]*,[^,]*),", "$1,<br>");
                step.setErrorMessage(Bundle.SaveStatusWizardPanel_extendersettings_failed(message));
                Component root = SwingUtilities.getRoot(SaveStatusWizardPanel.this.getComponent());
                Dimension dim = root.getPreferredSize();
                root.setSize(dim);
                root.validate();
                root.repaint();
                step.partiallyFailed();
            }
        }
    }
    
    /**
     * Copies one file into the open zip stream as an entry named by the file's base name and
     * deletes the file afterwards, in a finally block, even if copying failed. Entry names must be
     * unique within one archive, since ZipOutputStream throws a ZipException for a duplicate
     * entry. Must be called only while saveMatrix holds zos open.
     */
    protected void zipFile(String fileName) throws FileNotFoundException, IOException {
        LOG.log(Level.INFO, "zipFile: {0}", fileName);
        File file = new File(fileName);
        try (FileInputStream in = new FileInputStream(file)) {
            zos.putNextEntry(new ZipEntry(file.getName()));
            final byte[] ioBuffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of file, which ends the loop; 0 cannot occur with a non-empty
            // buffer.
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        }
        finally {
            file.delete();
        }
    }
    
    /**
     * Forwards progress text to the wizard's info message; calls made before readSettings has
     * stored the descriptor are ignored.
     */
    private final class SaveInfo implements InfoFeature {
        
        @Override
        public void info(String text) {
            if (wizardDescriptor != null)
               wizardDescriptor.putProperty("WizardPanel_infoMessage", text);
        }
    }  
}
