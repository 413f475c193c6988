/*
 * Collects a status snapshot of the connected switch into a zip archive while this wizard panel is
 * shown. readSettings takes the user's choices from the WizardDescriptor, builds one progress Step
 * per stage and posts doSave to a background processor. saveImpl saves either the local matrix or,
 * in grid mode, every active matrix whose address is not deactivated, each through saveMatrix.
 * saveMatrix opens the archive held in zos, creates a temporary directory and runs the stages in a
 * fixed order; each stage writes files there and hands them to zipFile, which copies them into zos
 * and deletes them. Failing stages clear isValid and set errCode, which doSave turns into the
 * wizard's final message.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.Step;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.HidUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.communication.extender.IpExtenderConfigUtilities;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateIoBoardLogData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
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
import java.time.LocalDate;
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
import java.util.logging.LogManager;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.INFO;
import static java.lang.System.Logger.Level.WARNING;

/**
 * The panel counts as valid only once a save run has ended, whatever its outcome; the outcome is
 * shown through the wizard's info or error message instead.
 */
public class SaveStatusWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * doSave puts the ordinal of the last recorded code into the error message, so the order of
     * these constants is what the user sees: MKDIR reports 0, CONFIG 1 and OTHER 7. Reordering or
     * inserting constants changes the reported numbers.
     */
    private static enum ErrorCode {
        MKDIR, CONFIG, FIRMWARE, PARTNO, MEMUSAGE, PORTSTATUS, MISC, OTHER, EXTENDERSETTINGS, IPEXTENDERSETTINGS
    }

    /**
     * Keys of the steps map. EXTENDERSETTINGS is only present in the map when the user asked for
     * extender settings.
     */
    private static enum Steps {
        INIT, FIRMWARE, PORT, EXTENDERSETTINGS, MISC, CONFIG
    }

    private static final System.Logger LOG = System.getLogger(SaveStatusWizardPanel.class.getName());
    
    /**
     * Outcome of the current run. doSave sets it to true before the stages start, and the stages
     * only ever set it to false, so a single failing stage is enough to report the run as
     * incomplete.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Set at the end of doSave and returned by isValid(), so the wizard cannot move on while the
     * background save is still running.
     */
    private final AtomicBoolean hasFinished = new AtomicBoolean(false);
    
    /**
     * Filled by readSettings in display order and reset for each matrix by resetSteps.
     */
    private final Map<Steps, Step> steps = new HashMap<>();
    
    /**
     * Source of the switch and config models, the request processor and the PropertyFeature used
     * for backup configs.
     */
    private final LookupModifiable lm;
    
    /**
     * Archive of the matrix being saved. It is replaced on every saveMatrix call and closed in
     * that call's finally block, so zipFile only works between those two points.
     */
    private ZipOutputStream zos;
    
    /**
     * Target chosen on the file chooser panel. It can be a zip path or an existing directory;
     * saveMatrix tells the two apart.
     */
    private String fileName;
    /**
     * Kept so that doSave and SaveInfo can post messages to the wizard from the worker thread.
     */
    private WizardDescriptor wizardDescriptor;

    /**
     * These four flags come from the other wizard panels. When a property is absent, the flag
     * keeps the value it had before.
     */
    private boolean saveGrid = false;
    private boolean anonymize = false;
    private boolean extenderSettings = false;
    private boolean logFile = false;
    
    /**
     * Shows which device is currently being saved. It is only visible in grid mode, where several
     * matrices are saved one after another.
     */
    private JLabel lblMatrixInfo;
    
    /**
     * Progress sink. It is handed to the firmware save and used by the log and extender stages to
     * show the current item.
     */
    private final SaveInfo saveInfo;
    /**
     * File names of configs that could not be saved. Cleared at the start of each run and shown by
     * saveConfig through createMessage.
     */
    private final List<String> failedConfigs = new ArrayList<>();
    /**
     * Ids of extenders whose settings failed, shown in the extender settings step.
     */
    private final List<String> failedExtenderSettings = new ArrayList<>();
    /**
     * Ids of IP extenders that failed. saveConfig only shows them when failedConfigs is empty.
     */
    private final List<String> failedIpExtenderSettings = new ArrayList<>();
    
    /**
     * Each failing stage overwrites this, so the code of the last failure is the one reported.
     */
    private ErrorCode errCode;
    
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
        // readSettings fills this panel with the label and the steps. GridBagLayout with default
        // constraints keeps this single child centred in the outer panel.
        selectionPanel = new JPanel(new VerticalLayout(5));
        JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setName(SaveStatusWizardPanel.class.getCanonicalName());
        innerPanel.add(selectionPanel);
        return innerPanel;
    }
    
    private void save() {
        // Posts doSave as a task to the request processor obtained for lm, instead of running it
        // on the caller's thread.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            doSave();
        });
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        wizardDescriptor = data;
        // The choices are stored by the other panels under their own class names, which serve as
        // property keys.
        fileName = (String) data.getProperty(SaveStatusWizardPanel.class.getName());
        Object saveGridProperty = data.getProperty(SaveGridStatusWizardPanel.class.getName());
        if (saveGridProperty != null) {
            saveGrid = (Boolean) saveGridProperty;
        }
        Object anonymizeProperty = data.getProperty(AnonymousWizardPanel.class.getName());
        if (anonymizeProperty != null) {
            anonymize = (Boolean) anonymizeProperty;
        }
        Object extenderSettingsProperty = data.getProperty(ExtenderSettingsWizardPanel.class.getName());
        if (extenderSettingsProperty  != null) {
            extenderSettings = (Boolean) extenderSettingsProperty;
        }
        Object logFileProperty = data.getProperty(LogFileWizardPanel.class.getName());
        if (logFileProperty  != null) {
            logFile = (Boolean) logFileProperty;
        }
        
        TeraConfigDataModel model  = lm.getLookup().lookup(TeraConfigDataModel.class);
        
        if (model!= null) {
            selectionPanel.removeAll();
            // Clears the old steps so that a repeated visit does not keep stale Step widgets in
            // the map.
            steps.clear();
            
            lblMatrixInfo = new JLabel("");
            selectionPanel.add(lblMatrixInfo);
            
            // Steps are numbered in the order they are added. With extender settings chosen, MISC
            // becomes step 5 and CONFIG step 6; without it they are 4 and 5.
            int index = 1;
            Step step  = new Step(index++, Bundle.SaveStatusWizardPanel_init());
            selectionPanel.add(step);
            steps.put(Steps.INIT, step);
            
            step  = new Step(index++, Bundle.SaveStatusWizardPanel_firmware());
            selectionPanel.add(step);
            steps.put(Steps.FIRMWARE, step);
            
            step  = new Step(index++, Bundle.SaveStatusWizardPanel_portstatus());
            selectionPanel.add(step);
            steps.put(Steps.PORT, step);

            if (extenderSettings) {
                step  = new Step(index++, Bundle.SaveStatusWizardPanel_extendersettings());
                selectionPanel.add(step);
                steps.put(Steps.EXTENDERSETTINGS, step);
            }

            step  = new Step(index++, Bundle.SaveStatusWizardPanel_misc());
            selectionPanel.add(step);
            steps.put(Steps.MISC, step);

            // CONFIG is always last, so its number is used without incrementing index.
            step  = new Step(index, Bundle.SaveStatusWizardPanel_config());
            selectionPanel.add(step);
            steps.put(Steps.CONFIG, step);

            selectionPanel.add(new JLabel(" "));
        }
        
        // The label text is cleared here and set by saveMatrix to the device currently being
        // saved.
        lblMatrixInfo.setVisible(saveGrid);
        lblMatrixInfo.setText("");
        
        // Starting the save from readSettings means every visit to the panel writes a new archive.
        save();
    }

    @Override
    public boolean isValid() {
        // Returns whether the run has finished, not whether it succeeded, so the wizard can also
        // go on after a failed save.
        return hasFinished.get();
    }
    
    private void resetSteps() {
        // Called at the start of every saveMatrix, so in grid mode each matrix starts again from
        // untouched steps.
        for (Step step : steps.values()) {
            step.reset();
        }
    }

    private void doSave() {
        // The three failure lists are cleared first, so messages only report entries from this
        // run.
        try {
            failedConfigs.clear();
            failedExtenderSettings.clear();
            failedIpExtenderSettings.clear();

            isValid.set(true);
            saveImpl();
        } catch (Exception ex) {
            LOG.log(ERROR, "", ex);
            errCode = ErrorCode.OTHER;
            isValid.set(false);
        } finally {
            // The finally block posts exactly one of the info or error messages, then marks the
            // run finished and fires a change event so the wizard queries isValid() again.
            if (isValid.get()) {
                wizardDescriptor.putProperty("WizardPanel_infoMessage", Bundle.SaveStatusWizardPanel_successful());
            } else {
                wizardDescriptor.putProperty("WizardPanel_errorMessage", Bundle.SaveStatusWizardPanel_incomplete(errCode.ordinal()));
            }
            hasFinished.set(true);
            fireChangeEvent();
        }
    }
    
    private void saveImpl() {
        // Grid mode needs three things: grid enabled in the system config, a non-empty list of
        // active matrices, and the user's saveGrid choice. Otherwise only the local model is
        // saved, with a null host.
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final ConfigData configData = switchDataModel.getConfigData();
        final SystemConfigData systemConfigData = configData.getSystemConfigData();
        final boolean isGridEnabled = systemConfigData.getMatrixGridData().isMatrixGridEnabled() && !configData.getConfigDataManager().getActiveMatrices().isEmpty();
        
        if (isGridEnabled && saveGrid) {
            String host;
            TeraSwitchDataModel model;
            for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
                try {
                    // Each matrix is reached through its API network address. Matrices with a
                    // deactivated address are skipped.
                    host = IpUtil.getAddressString(Utilities.getApiNetworkAddress(systemConfigData, matrixData));
                    if (IpUtil.isDeactivated(host)) {
                        continue;
                    }
                    model = Utilities.getExternalModel(switchDataModel, host, false);
                    saveMatrix(host, model, matrixData.getDevice());
                } catch (BusyException | ConfigException ex) {
                    LOG.log(ERROR, "", ex);
                }
            }
        } else {
            // The null host makes saveBackupConfig fall back to the hostname property.
            saveMatrix(null, switchDataModel, configData.getSystemConfigData().getSystemData().getDevice());
        }
    }
    
    /**
     * Writes one archive for one matrix. It opens zos on the target file, creates a temporary
     * directory next to it, runs the stages, then removes the directory and closes the streams.
     */
    private void saveMatrix(String hostAddress, TeraSwitchDataModel switchDataModel, String deviceName) {
        File file = null;
        FileOutputStream os = null;
        resetSteps();
        try {
            // Backslashes are turned into slashes so that lastIndexOf('/') below finds the parent
            // folder. For example, "C:\out\status.zip" becomes "C:/out/status.zip".
            String fileName = this.fileName.replace('\\', '/');
            File f = new File(fileName);
            // When the target is a folder, a file name built from the device name is appended. In
            // grid mode this gives each matrix its own archive in that folder.
            if (f.isDirectory()) {
                fileName += "/"+ SaveStatusFileChooserWizardPanel.getFileName(deviceName) + "." + ZipExtension.ZIP.getExtension();
            }
            lblMatrixInfo.setText(Bundle.SaveStatusWizardPanel_matrix(deviceName));
            os = new FileOutputStream(fileName);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            int lastindex = fileName.lastIndexOf('/');
            // The temporary directory is named after the current time in milliseconds, inside the
            // target's folder. For "C:/out/status.zip" it is "C:/out/<millis>/".
            String directory = fileName.substring(0, lastindex + 1) + System.currentTimeMillis() + "/";
            file = new File(directory).getAbsoluteFile();
            // Nothing is saved if the directory cannot be created; the run is then reported with
            // MKDIR.
            if (file.mkdir()) {
                // reload comes first so that all later stages read fresh config, module and port
                // data.
                reload(switchDataModel);
                
                // replace all characters that are not allowed in file names with an underscore
                String fileName2 = deviceName.replaceAll("[^a-zA-Z0-9.-]", "_");
                
                // The FIRMWARE step covers three files. Part numbers and memory usage are only
                // read when the firmware save succeeded, and the step succeeds only if all three
                // succeed.
                if (saveFirmware(directory, fileName2, switchDataModel)) {
                    boolean successful = savePartNo(directory, fileName2, switchDataModel);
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
                // These stages run regardless of the firmware result, in the same order as the
                // steps shown.
                savePortStatus(directory, fileName2, switchDataModel);
                if (extenderSettings) {
                    saveExtenderSettings(directory, switchDataModel);
                }
                saveMisc(directory, fileName2, switchDataModel);
                saveConfig(hostAddress, directory, switchDataModel);
            } else {
                isValid.getAndSet(false);
                errCode = ErrorCode.MKDIR;
            }
        } catch (BusyException ex) {
            BusyDialog.showDialog();
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } catch (de.welberen.draco.datamodel.exception.ConfigException ce) {
            ConfigErrorOptionPane.showError(fileName, ce);
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } catch (FileNotFoundException ce) {
            LOG.log(ERROR, "", ce);
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } finally {
            // File.delete removes a directory only when it is empty. zipFile deletes each file it
            // archives, which is what empties it.
            if (file != null) {
                file.delete();
            }
            try {
                // Closing zos also closes the buffered and file streams it wraps, which writes the
                // zip's central directory.
                zos.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                LOG.log(ERROR, "", ex);
            }
        }
    }
    
    private void reload(TeraSwitchDataModel model) throws ConfigException, BusyException {
        // successful only becomes true after all three reloads have returned, so an exception from
        // any of them marks INIT failed. The exception then propagates to saveMatrix.
        boolean successful = false;
        Step step = steps.get(Steps.INIT);
        step.progress();
        try {
            model.reloadConfigData();
            model.getSwitchModuleData().reloadModules();
            model.getSwitchModuleData().requestPorts();
            successful = true;
        } finally {
            if (successful) {
                step.successful();
            } else {
                step.failed();
            }
        }
    }
    
    private void saveConfig(String hostAddress, String directory, TeraSwitchDataModel switchDataModel) {
        // The result of the backup configs becomes the starting value; each later failure can only
        // turn it false.
        boolean successful = true;
        Step step = steps.get(Steps.CONFIG);
        step.progress();
        try {
            // save the backup config files
            final String configFilePattern = directory + "{0}." + TeraExtension.DTC.getExtension();
            successful = saveBackupConfig(hostAddress, switchDataModel, configFilePattern);
            String configFile = MessageFormat.format(configFilePattern, "config");
            try {
                // Anonymization is switched on only around writeFile and switched off again, so
                // later reads of this model see real names.
                switchDataModel.getConfigDataManager().setAnonymized(anonymize);
                switchDataModel.writeFile(configFile);
                switchDataModel.getConfigDataManager().setAnonymized(false);
                zipFile(configFile);
                
                // save extended config
                if (Version.greaterOrEquals(switchDataModel.getConfigMetaData().getVersion(), Version.V0400)) {
                    String extConfigFile = MessageFormat.format(configFilePattern, "extendedconfig");
                    try {
                        writeExtConfig(switchDataModel, extConfigFile);
                        zipFile(extConfigFile);
                    } catch (ConfigException e) {
                        LOG.log(WARNING, "writeExtConfig", e);
                        successful = false;
                        failedConfigs.add(extConfigFile);
                    }
                }
                successful &= saveIpExtenderSettings(directory, switchDataModel);
            } catch (Exception e) {
                LOG.log(WARNING, "saveConfig", e);
                successful = false;
                failedConfigs.add(configFile);
            }
        } finally {
            if (successful) {
                step.successful();
            } else {
                // A config failure is shown as partial, since the other files may already be in
                // the archive. failedConfigs takes priority over failedIpExtenderSettings for the
                // message.
                step.partiallyFailed();
                if (!failedConfigs.isEmpty()) {
                    step.setErrorMessage(Bundle.SaveStatusWizardPanel_config_failed(createMessage(failedConfigs)));
                } else if (!failedIpExtenderSettings.isEmpty()) {
                    step.setErrorMessage(Bundle.SaveStatusWizardPanel_extendersettings_failed(createMessage(failedIpExtenderSettings)));
                }
                // The window is resized to its preferred size so the longer error message added to
                // the step can be shown.
                Component root = SwingUtilities.getRoot(getComponent());
                Dimension dim = root.getPreferredSize();
                root.setSize(dim);
                root.validate();
                root.repaint();

                isValid.set(false);
                errCode = ErrorCode.CONFIG;
            }
        }
    }
    
    private void writeExtConfig(TeraSwitchDataModel mdl, String fileName) throws ConfigException {
        // A null or empty name is rejected with ConfigException(-3) before any file is opened.
        if (null == fileName || fileName.isEmpty()) {
            throw new ConfigException(-3);
        }
        OutputStream fos = null;
        ByteArrayOutputStream os = null;
        try {
            fos = new FileOutputStream(fileName);
            // The content is gathered in memory first, because it is encrypted as a whole before
            // being written unless the property below disables it. The buffer grows beyond 10240
            // bytes as needed.
            os = new ByteArrayOutputStream(10240);
            CfgWriter writer = new CfgWriter(os, mdl.getCharset());
            // Header of the extended config: the integer 262146 followed by a zero byte, then the
            // LAN, IP module and resource records in that order.
            writer.writeInteger(262146);
            writer.writeByte((byte)0);
            for (LanData lanData : mdl.getConfigData().getLanDatas()) {
                lanData.writeData(writer);
            }
            try {
                // If the device is busy, the reload is only logged and the IP module data already
                // held in the model is written.
                mdl.reloadIpIoModuleData();
            } catch (BusyException ex) {
                LOG.log(ERROR, "", ex);
            }
            for (IpModuleConfigData ipModuleConfigData : mdl.getConfigData().getIpModuleConfigDatas()) {
                ipModuleConfigData.writeData(writer);
            }
            saveResourceInfo(mdl, writer);
            String property = System.getProperty("ConfigFilesUnencrypted");
            // Boolean.parseBoolean accepts "true" in any letter case. A missing property gives
            // false, so the file is encrypted by default.
            if(Boolean.parseBoolean(property)) {
                fos.write(os.toByteArray());
            } else {
                fos.write(CfgWriter.encrypt(os));
            }
        } catch (IOException ioe) {
            // I/O errors are wrapped as ConfigException(-7), which saveConfig catches and records
            // as a failed config.
            throw new ConfigException(-7, ioe);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    LOG.log(ERROR, "", ioe);
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(ERROR, "", ioe);
                }
            }
        }
    }
    
    /**
     * Writes resource info for every active matrix, splitting each matrix's module range between a
     * master and a slave CPU. savePartNo, saveMemoryUsage and saveMisc follow the same pattern.
     */
    private void saveResourceInfo(TeraSwitchDataModel switchDataModel, CfgWriter writer) {
        // A Busy or Config error on one matrix ends the loop for all remaining matrices. Records
        // already written stay in the writer.
        try {
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    // A master CPU covers the lower part of the range. With first 1 and last 72,
                    // the master gets 1..36 and the slave gets 37..72.
                    saveResourceInfo(model, md.getFirstModule(), md.getLastModule() - 36, writer);
                    
                    // This check uses the slave-active flag and version of switchDataModel, not of
                    // the matrix model.
                    if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                        continue;
                    }
                    
                    // The partner CPU is reached through the address derived from
                    // NetworkDataCurrent2. A null model means it is left out.
                    String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                    if (externalModel != null) {
                        externalModel.reloadConfigData();
                        saveResourceInfo(externalModel, md.getFirstModule() + 36, md.getLastModule(), writer);
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    saveResourceInfo(model, md.getFirstModule() + 36, md.getLastModule(), writer);
                    
                    // For a slave, the master's share is only added when switchDataModel reports
                    // an active master; the version does not matter here.
                    if (switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                        String masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                        if (externalModel != null) {
                            externalModel.reloadConfigData();
                            saveResourceInfo(externalModel, md.getFirstModule(), md.getLastModule() - 36, writer);
                        }
                    }
                } else {
                    // A matrix that is neither master nor slave covers its full range.
                    saveResourceInfo(model, md.getFirstModule(), md.getLastModule(), writer);
                }
            }
        } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException ex) {
            LOG.log(WARNING, "saveResourceInfo", ex);
        }
    }

    private void saveResourceInfo(TeraSwitchDataModel model, int firstModule, int lastModule, CfgWriter writer) {
        // Only modules whose id is within [firstModule, lastModule], bounds included, and whose
        // status is non-zero are written.
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.getId() < firstModule || moduleData.getId() > lastModule) {
                continue;
            }
            if (moduleData.getStatus() == 0) {
                continue;
            }
            try {
                ResourceInfoData rid = model.getResourceInfo(moduleData.getId());
                rid.writeData(writer);
            } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException | DeviceConnectionException | UnexpectedResponseException e) {
            }
        }
    }
        
    /**
     * Saves the firmware file for the FIRMWARE step and returns whether it worked. In grid mode it
     * saves every active matrix, whether or not the user chose saveGrid. Every matrix writes to
     * the same file path.
     */
    private boolean saveFirmware(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.FIRMWARE);
        step.progress();
        try {
            final ConfigData configData = switchDataModel.getConfigData();
            final SystemConfigData systemConfigData = configData.getSystemConfigData();
            final boolean isGridEnabled = systemConfigData.getMatrixGridData().isMatrixGridEnabled() && !configData.getConfigDataManager().getActiveMatrices().isEmpty();
            
            // For example, directory "/out/123/" and filename "Matrix__1" give
            // "/out/123/Matrix__1." followed by the DTF extension.
            String firmwareFile = String.format("%s%s.%s", directory, filename, TeraExtension.DTF.getExtension());
            if (isGridEnabled) {
                String host;
                TeraSwitchDataModel model;
                for (MatrixData md : configData.getConfigDataManager().getActiveMatrices()) {
                    host = IpUtil.getAddressString(Utilities.getApiNetworkAddress(systemConfigData, md));
                    if (IpUtil.isDeactivated(host)) {
                        continue;
                    }
                    
                    model = Utilities.getExternalModel(switchDataModel, host, false);
                    // An unreachable matrix is only logged, so its absence does not fail the step.
                    if (model != null) {
                        model.reloadConfigData();
                        model.getSwitchModuleData().reloadModules();
                        model.getSwitchModuleData().requestPorts();
                        try {
                            model.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
                        } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException ex) {
                            LOG.log(WARNING, "saveFirmware", ex);
                            zipFile(firmwareFile);
                        }
                    } else {
                        LOG.log(WARNING, "model not reachable {0}", host);
                    }
                }
            } else {
                try {
                    switchDataModel.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
                } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException ex) {
                    LOG.log(WARNING, "saveFirmware", ex);
                    zipFile(firmwareFile);
                }
            }
            // Any exception reaching the outer catch, including one from zipFile, fails the step
            // with FIRMWARE.
            zipFile(firmwareFile);
        } catch (Exception ex) {
            LOG.log(WARNING, "saveFirmware", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.FIRMWARE;
        } finally {
            // Clears the progress text that the firmware save wrote through saveInfo.
            saveInfo.info("");
        }
        return successful;
    }
    
    /**
     * Collects part numbers of all active matrices into one file. Each call to the four-argument
     * savePartNo appends to it, and the file is archived once at the end.
     */
    private boolean savePartNo(String directory, String deviceName, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        try {
            String partNoFile = String.format("%s%s.%s", directory, deviceName, TeraExtension.DPN.getExtension());
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                
                // The matrix model is reloaded here because only modules and config data of the
                // current state give the right port-to-extender mapping.
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    // Same master/slave range split as in saveResourceInfo. With first 1 and last
                    // 72, the master covers 1..36.
                    savePartNo(partNoFile, model, md.getFirstModule(), md.getLastModule() - 36);
                    
                    if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                        continue;
                    }
                    
                    String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                    if (externalModel != null) {
                        externalModel.reloadConfigData();
                        savePartNo(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    savePartNo(partNoFile, model, md.getFirstModule() + 36, md.getLastModule());
                    
                    // Unlike saveResourceInfo, a slave skips the master here only when the version
                    // is above V0306 and the master is not active.
                    if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306 && !switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                        continue;
                    }
                    
                    String masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                    if (externalModel != null) {
                        externalModel.reloadConfigData();
                        savePartNo(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                    }
                } else {
                    savePartNo(partNoFile, model, md.getFirstModule(), md.getLastModule());
                }
            }
            
            zipFile(partNoFile);
        } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException ex) {
            LOG.log(WARNING, "savePartNo", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.PARTNO;
        }
        return successful;
    }

    private boolean saveMemoryUsage(String directory, String deviceName, TeraSwitchDataModel switchDataModel) {
        // Skipped entirely for these versions; reporting success keeps the FIRMWARE step green.
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return true;
        }
        boolean successful = true;
        try {
            // The variable keeps the name partNoFile but points to the DIM file.
            String partNoFile = String.format("%s%s.%s", directory, deviceName, TeraExtension.DIM.getExtension());
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule(), md.getLastModule() - 36);
                    
                    // Here the slave-active flag is read from the matrix model, not from
                    // switchDataModel.
                    if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306 && !model.getConfigData().getSystemConfigData().isSlaveActive()) {
                        continue;
                    }
                    
                    String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                    if (externalModel != null) {
                        // For the partner CPU only the modules are reloaded, which is all that the
                        // memory readout uses.
                        externalModel.getSwitchModuleData().reloadModules();
                        saveMemoryUsage(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule() + 36, md.getLastModule());
                    
                    if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306 && !model.getConfigData().getSystemConfigData().isMasterActive()) {
                        continue;
                    }
                    
                    String masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                    if (externalModel != null) {
                        externalModel.getSwitchModuleData().reloadModules();
                        saveMemoryUsage(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                    }
                } else {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule(), md.getLastModule());
                }
            }
            
            zipFile(partNoFile);
        } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException ex) {
            LOG.log(WARNING, "savePartNo", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.MEMUSAGE;
        }
        return successful;
    }

    /**
     * Writes every PortData record straight to the port status file, then archives it.
     */
    private void savePortStatus(String directory, String filename, TeraSwitchDataModel model) {
        boolean successful = true;
        Step step = steps.get(Steps.PORT);
        step.progress();
        try {
            OutputStream os = null;
            String portStatusFileName = directory + filename + "." + TeraExtension.TPS.getExtension();
            File portStatusFile = new File(portStatusFileName);
            try {
                // Write errors are only logged and the partial file is still archived. If the file
                // could not be created at all, zipFile throws FileNotFoundException and the step
                // fails with PORTSTATUS.
                CfgWriter writer = new CfgWriter(os = new FileOutputStream(portStatusFile), model.getCharset());
                for(PortData portData : model.getConfigData().getPortDatas()) {
                    portData.writeData(writer);
                }
            } catch (FileNotFoundException | de.welberen.draco.datamodel.exception.ConfigException ex) {
                LOG.log(ERROR, "", ex);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            zipFile(portStatusFileName);
        } catch (Exception ex) {
            LOG.log(WARNING, "savePortStatus", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.PORTSTATUS;
        } finally {
            if (successful) {
                step.successful();
            } else {
                step.failed();
            }
        }
    }

    /**
     * Copies the client's own log files into the archive. It uses the FileHandler pattern from the
     * logging configuration, with generation suffixes 0 and 1.
     */
    private void saveAppLog(String directory) {
        saveInfo.info(Bundle.SaveStatusWizardPanel_applog());
        String appLogLocation = LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern");
        if (appLogLocation != null && !appLogLocation.isEmpty()) {
            // Checks pattern + ".0" and pattern + ".1"; a missing file is skipped.
            for (int i = 0; i <= 1; i++) {
                File file = new File(appLogLocation + "."+i);
                if (file.exists()) {
                    try {
                        byte[] fileContent = Files.readAllBytes(file.toPath());
                        StringBuilder sbAppLogFile = new StringBuilder(directory);
                        // The copy's name is taken from the first '/' onwards. Pattern
                        // "logs/app.log" gives directory + "/app.log.0"; a pattern without '/' is
                        // appended whole.
                        int index = appLogLocation.indexOf('/');
                        if (index > -1) {
                            sbAppLogFile.append(appLogLocation.substring(index));
                        } else {
                            sbAppLogFile.append(appLogLocation);
                        }
                        sbAppLogFile.append(".");
                        sbAppLogFile.append(i);
                        final String appLogFile = sbAppLogFile.toString();
                        try (FileOutputStream os = new FileOutputStream(appLogFile)) {
                            os.write(fileContent);
                        }
                        zipFile(appLogFile);
                    } catch (IOException ex) {
                        LOG.log(ERROR, "", ex);
                    }
                }
            }
        }
    }
        
    /**
     * Fetches the trace file of module 0 if that module runs Linux, and stores it as
     * "module00_trace".
     */
    private void saveLinuxTraceLog(String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return;
        }
        final String traceFileName = "trace";
        for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.getId() != 0) {
                continue;
            }
            if (moduleData.isLinux()) {
                try {
                    saveInfo.info(Bundle.SaveStatusWizardPanel_tracelog(moduleData.getId()));
                    byte[] bytes = switchDataModel.getLinuxBoardLog(moduleData.getId(), traceFileName);
                    String outputFileName = String.format("%smodule%02d_%s", directory, moduleData.getId(), traceFileName);
                    try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                        os.write(bytes);
                    }
                    zipFile(outputFileName);
                } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException | IOException ex) {
                    LOG.log(ERROR, "Cannot read trace", ex);
                }
            }
            // The loop ends at the first module with id 0, whether or not it runs Linux. Other
            // modules are never read.
            break;
        }
    }

    /**
     * Writes the update log of every available IO module in this matrix's range as text, one line
     * per entry, for example "module05_update.log".
     */
    private void saveModuleUpdateLog(String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
            return;
        }
        final String updateLogName = "update.log";
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
        MatrixData gridData = switchDataModel.getConfigData().getGridData();
        TeraSwitchDataModel model = switchDataModel;
        boolean isMasterCpu = false;
        if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
            isMasterCpu = true;
        }
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // Module 0 and ids outside the grid range are skipped, as are modules whose status is
            // not available.
            if (moduleData.getId() <= 0) {
                continue;
            }
            if (moduleData.getId() < gridData.getFirstModule() || moduleData.getId() > gridData.getLastModule()) {
                continue;
            }
            if (!moduleData.isStatusAvailable()) {
                continue;
            }
            try {
                saveInfo.info(Bundle.SaveStatusWizardPanel_updatelog(moduleData.getId()));
                
                // On a master CPU, modules above first − 1 + 36 belong to the slave. With first 1
                // that means ids from 37 on. The slave's model then replaces model for this and
                // all later modules.
                if (isMasterCpu && moduleData.getId() > gridData.getFirstModule() - 1 + 36) {
                    try {
                        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                        String address = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                        if (externalModel == null) {
                            continue;
                        }
                        model = externalModel;
                    } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException ex) {
                        LOG.log(ERROR, "", ex);
                        continue;
                    }
                }
                Collection<FirmwareUpdateIoBoardLogData> logs = model.getIOBoardLog(moduleData.getId(), updateLogName);
                String outputFileName = String.format("%smodule%02d_%s", directory, moduleData.getId(), updateLogName);
                try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                    for (FirmwareUpdateIoBoardLogData log : logs) {
                        Constants.Severity severity;
                        // Type codes 0 to 4 map to DEBUG, INFO, NOTICE, WARNING and ERROR. Any
                        // other code is written as INFO.
                        switch (log.getType()) {
                            case 0:
                                severity = Constants.Severity.DEBUG;
                                break;
                            case 1:
                                severity = Constants.Severity.INFO;
                                break;
                            case 2:
                                severity = Constants.Severity.NOTICE;
                                break;
                            case 3:
                                severity = Constants.Severity.WARNING;
                                break;
                            case 4:
                                severity = Constants.Severity.ERROR;
                                break;
                            default:
                                severity = Constants.Severity.INFO;
                                break;
                        }
                        // Each line is "<timestamp> <severity> <message>" with millisecond time,
                        // encoded in the platform default charset.
                        String rowData = String.format("%s %s %s%n", log.getDate().format(df), severity.toString(), log.getMessage());
                        os.write(rowData.getBytes());
                    }
                }
                zipFile(outputFileName);
            } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException | IOException ex) {
                // A failing module is logged by id, and the loop continues with the next one.
                LOG.log(ERROR, "Cannot read update.log " + moduleData.getId());
            }
        }
    }

    /**
     * Archives the log bundle of every online IP-CPU extender as a nested zip named
     * "<id>_log.zip".
     */
    private void saveIpCpuLog(String directory, TeraSwitchDataModel switchDataModel) {
        final List<ExtenderData> list = new ArrayList<>();
        
        for (ExtenderData extenderData : switchDataModel.getConfigDataManager().getActiveExtenders()) {
            if (extenderData.isStatusOnline() && extenderData.isIpCpuType()) {
                list.add(extenderData);
            }
        }
        
        int idx = 1;
        final int extenderCount = list.size();
        
        for (ExtenderData extenderData : list) {
            // Shows "n of total" progress. The count is taken from the filtered list, so offline
            // extenders are not counted.
            saveInfo.info(Bundle.SaveStatusWizardPanel_ipcpuextenderlogs_count(idx++, extenderCount));
            
            try {
                boolean successful = false;
                int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                // The config is read only when both levels resolve to a non-negative value.
                // Without a successful read there is no IP address to fetch the log from.
                if (level1 > -1 && level2 > -1) {
                    try {
                        successful = IpCpuConfigUtilities.readConfig(switchDataModel, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(ERROR, ex.getMessage(), ex);
                    }
                }
                if (successful) {
                    String ipAddress = IpUtil.getAddressString(extenderData.getIpCpuConfigData().getIpAddress());
                    final File file = new File(directory + extenderData.getId() + "_log.zip");
                    // The log is fetched from the extender's own IP address taken from the config
                    // just read.
                    switchDataModel.saveIpCpuLog(file.getAbsolutePath(), ipAddress, extenderData);
                    zipFile(file.getAbsolutePath());
                } else {
                    LOG.log(ERROR, "Cannot read log file of extender: {0}", extenderData.getName());
                }
            } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException | IOException ex) {
                LOG.log(ERROR, "Cannot read log file of extender: {0}", extenderData.getName());
            }
        }
    }

    
    /**
     * Copies the web controller's current app.log and its daily rotated archives from the device's
     * "log/" folder.
     */
    private void saveWebCtlLog(String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().isSnmpVersion() || !Utilities.isWebCtlSupported(switchDataModel, false, false)) {
            return;
        }
        final String webctlLogName = "app.log";
        try {
            saveInfo.info(Bundle.SaveStatusWizardPanel_webctllog());
            
            boolean exists;
            
            // add app.log
            if (switchDataModel.fileExists(0,  "log/", webctlLogName)) {
                byte[] bytes = switchDataModel.getLinuxBoardLog(0, webctlLogName);
                // The current log is stored as "webctl.log".
                String outputFileName = String.format("%swebctl.log", directory);
                try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                    os.write(bytes);
                }
                zipFile(outputFileName);
            }

            // add old logs
            int daysBeforeNow = 1;
            do {
                String dateString = LocalDate.now().minusDays(daysBeforeNow).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                // Rotated files are named "app.log.<yyyy-MM-dd>.0.gz" on the device and are stored
                // as "webctl_<yyyy-MM-dd>.gz".
                String webctlZippedLogName =  String.format("%s.%s.0.gz", webctlLogName, dateString);
                exists = switchDataModel.fileExists(0,  "log/", webctlZippedLogName);
                if (exists) {
                    byte[] bytes = switchDataModel.getLinuxBoardLog(0, webctlZippedLogName);
                    String outputFileName = String.format("%swebctl_%s.gz", directory, dateString);
                    try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                        os.write(bytes);
                    }
                    zipFile(outputFileName);
                    daysBeforeNow++;
                }
            } while (exists);
        } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException | IOException ex) {
            LOG.log(ERROR, "Cannot read webctl log files", ex);
        }
    }
    
    /**
     * Writes the license data, always encrypted, to a file named after the device. It uses the
     * model from the lookup, not a matrix model, so in grid mode every archive holds the same
     * license.
     */
    private void saveLicense(String directory, String filename) throws BusyException {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        try {
            String licenseFileName = directory + filename + "." + TeraExtension.TLI.getExtension();
            File licenseFile = new File(licenseFileName);
            
            ByteArrayOutputStream bos = null;
            OutputStream os = null;
            try {
                CfgWriter writer = new CfgWriter(bos = new ByteArrayOutputStream(1024), model.getCharset());
                os = new FileOutputStream(licenseFile);
                model.getLicenseData().write(writer);
                
                os.write(CfgWriter.encrypt(bos));
            } catch(Exception ex) {
                LOG.log(ERROR, "", ex);
            } finally {
                if(bos != null) {
                    bos.close();
                }
                if(os != null) {
                    os.close();
                }
            }
            
            zipFile(licenseFileName);
        } catch(Exception ex) {
            LOG.log(WARNING, "saveLicense", ex);
        }
    }

    /**
     * Runs the MISC step. It collects the optional logs and the license, then a sorted
     * settings.txt of device and client properties, the device's default views, and finally the
     * client log files.
     */
    private void saveMisc(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.MISC);
        step.progress();
        try {
            if (logFile) {
                saveLinuxTraceLog(directory, switchDataModel);
                saveModuleUpdateLog(directory, switchDataModel);
                saveIpCpuLog(directory, switchDataModel);
                saveWebCtlLog(directory, switchDataModel);
            }

            saveLicense(directory, filename);
            
        // write Properties (tool.version...)
        String toolversionFile = directory + "settings." + TxtExtension.TXT.getExtension();
        // keys() is overridden to return the keys in sorted order.
        Properties prop = new Properties() {
            @Override
            public synchronized Enumeration<Object> keys() {
                Enumeration<Object> keysEnum = super.keys();
                List keyList = new ArrayList<>();
                while(keysEnum.hasMoreElements()) {
                    keyList.add(keysEnum.nextElement());
                }
                Collections.sort(keyList);
                return Collections.enumeration(keyList);
            }
        };
        
        // Serial numbers of all active matrices are gathered with the same master/slave range
        // split as the other per-matrix stages.
        saveInfo.info(Bundle.SaveStatusWizardPanel_serial());
        for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
            if (IpUtil.isDeactivated(md.getAddress())) {
                continue;
            }
            
            // Unlike the other split loops, the partner CPU models here are not reloaded; only the
            // matrix model is.
            TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
            LOG.log(INFO, "load model {0}", md.getAddress());
            model.getSwitchModuleData().reloadModules();
            model.reloadConfigData();
            SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            if (systemConfigData.isMasterCpu()) {
                saveSerial(prop, model, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                
                if (model.getConfigMetaData().getVersion() > Version.V0306 && !systemConfigData.isSlaveActive()) {
                    continue;
                }
                
                String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                if (externalModel != null) {
                    saveSerial(prop, externalModel, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                }
            } else if (systemConfigData.isSlaveCpu()) {
                saveSerial(prop, model, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                
                if (switchDataModel.getConfigMetaData().getVersion() > Version.V0306 && !systemConfigData.isMasterActive()) {
                    continue;
                }
                
                String masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                if (externalModel != null) {
                    saveSerial(prop, externalModel, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                }
            } else {
                if (!model.getConfigMetaData().isSnmpVersion()) {
                    saveSerial(prop, model, md.getId(), md.getFirstModule(), md.getLastModule());
                } else {
                    // Matrices that are neither master nor slave and use the SNMP variant report
                    // only the module with object id 0, via the range 0..0.
                    saveSerial(prop, model, md.getId(), 0, 0);
                }
            }
        }
        
        final ConfigData configData = switchDataModel.getConfigData();
        final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && !switchDataModel.getConfigDataManager().getActiveMatrices().isEmpty();
        // The master device is only looked up in grid mode, where it may take up to about ten
        // seconds.
        if (isGridEnabled) {
            saveMasterDevice(switchDataModel, prop);
        }
        String macAddress;
        
        // save network info
        try {
            // If the network data cannot be reloaded, the step is marked failed, but the
            // properties are still written from the data already held.
            switchDataModel.reloadNetworkData();
        } catch (de.welberen.draco.datamodel.exception.ConfigException ex) {
            LOG.log(WARNING, ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.MISC;
        }
        SystemConfigData systemConfigData = switchDataModel.getConfigData().getSystemConfigData();
        String hostAddress = IpUtil.getAddressString(systemConfigData.getNetworkDataCurrent1().getHostAddress());
        prop.setProperty("host.address", hostAddress);
        macAddress = systemConfigData.getNetworkDataCurrent1().getMacAddress1();
        // Missing MAC addresses are written as "<null>" so the key is always present.
        prop.setProperty("mac.address", macAddress != null ? macAddress : "<null>");
        boolean isMasterCpu = systemConfigData.isMasterCpu();
        // additionally done for a master CPU or if redundancy is active
        if (isMasterCpu || switchDataModel.getConfigData().getSystemConfigData().isRedactive()) {
            final String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            if (!IpUtil.isDeactivated(slaveAddress)) {
                macAddress = systemConfigData.getNetworkDataCurrent2().getMacAddress1();
                if (macAddress != null) {
                    prop.setProperty("mac.address2", macAddress);
                }
            }
        }
        
        // save dual IP info
        if (Version.greaterOrEquals(switchDataModel.getConfigMetaData().getVersion(), Version.V0400)) {
            if (systemConfigData.getNetworkDataCurrent1().isDualInterface()) {
                final String address2 = IpUtil.getAddressString(systemConfigData.getNetworkDataCurrent1().getAddress2());
                if (!IpUtil.isDeactivated(address2)) {
                    macAddress = systemConfigData.getNetworkDataCurrent1().getMacAddress2();
                    prop.setProperty("mac.address12", macAddress != null ? macAddress : "<null>");
                }
            }
            
            if (systemConfigData.getNetworkDataCurrent2().isDualInterface()) {
                final String address2 = IpUtil.getAddressString(systemConfigData.getNetworkDataCurrent2().getAddress2());
                if (!IpUtil.isDeactivated(address2)) {
                    macAddress = systemConfigData.getNetworkDataCurrent2().getMacAddress2();
                    prop.setProperty("mac.address22", macAddress != null ? macAddress : "<null>");
                }
            }
        }
        
        switchDataModel.reloadMatrixStatus();
        prop.setProperty("matrix.status1", Integer.toString(switchDataModel.getMatrixStatusData().getStatus1()));
        prop.setProperty("matrix.status2", Integer.toString(switchDataModel.getMatrixStatusData().getStatus2()));
        
        // save client side info
        prop.setProperty("tool.verion", System.getProperty("toolversion"));
        prop.setProperty("java.class.path", System.getProperty("java.class.path"));
        prop.setProperty("java.home", System.getProperty("java.home"));
        prop.setProperty("java.vendor", System.getProperty("java.vendor"));
        prop.setProperty("java.vendor.url", System.getProperty("java.vendor.url"));
        prop.setProperty("java.version", System.getProperty("java.version"));
        prop.setProperty("os.arch", System.getProperty("os.arch"));
        prop.setProperty("os.name", System.getProperty("os.name"));
        prop.setProperty("os.version", System.getProperty("os.version"));
        saveMemoryUsage(prop);
        // settings.txt is written only after all properties are set, and archived right after.
        try (FileOutputStream out = new FileOutputStream(toolversionFile)) {
            prop.store(out, null);
        } 
        zipFile(toolversionFile);
        // Default super-grid and web controller views are fetched only for the non-SNMP variant,
        // from the host address of the first network data.
        if (!switchDataModel.getConfigMetaData().isSnmpVersion()) {
            saveSuperGridConfig(switchDataModel, hostAddress);
            saveWebCtlConfig(switchDataModel, hostAddress);
        }
        saveAppLog(directory);
        } catch(BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException ex) {
            LOG.log(ERROR, "saveMisc", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.MISC;
        } finally {
            if (successful) {
                step.successful();
            } else {
                step.failed();
            }
        }
    }

    /**
     * Learns the grid master's device name from GridMasterEventHandler events, polling up to 10
     * times one second apart. If no event names this system's grid, it falls back to the local
     * grid data.
     */
    private void saveMasterDevice(final TeraSwitchDataModel switchDataModel, final Properties prop) {
        int count = 0;
        // AtomicBoolean, because the listener sets it on whichever thread fires the event while
        // this loop polls it.
        final AtomicBoolean saved = new AtomicBoolean(false);
        while (!saved.get() && count < 10) {
            final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
            if (gmeHandler != null) {
                gmeHandler.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only an event whose grid name equals this system's name counts. The
                        // listener then records the device name and removes itself.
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
            // get master info from data model
            final MatrixData gridData = switchDataModel.getConfigData().getGridData();
            // The fallback only writes "master" when the local grid data itself reports master
            // status; otherwise the key is left out.
            if (gridData.isStatusMaster()) {
                prop.setProperty("master", gridData.getDevice());
            }
        }
    }

    /**
     * Writes serial numbers to the properties: the backplane's once, and then one per available
     * module in range. Keys carry the grid id, so several matrices can share one Properties
     * object.
     */
    private void saveSerial(final Properties prop, final TeraSwitchDataModel model, final int gridId, final int firstModule, final int lastModule) throws BusyException {
        int serial = -1;
        TeraConstants.CpuType cpuType = model.getConfigData().getSystemConfigData().isSlaveCpu() ? TeraConstants.CpuType.SLAVE : TeraConstants.CpuType.DEFAULT;
        // The cache is cleared so that every serial is read fresh from the device.
        model.clearSerialCache();
        if (cpuType != TeraConstants.CpuType.SLAVE && !model.getConfigMetaData().isSnmpVersion()) {
            try {
                serial = model.getSerial(0, 1, 0);
            } catch(de.welberen.draco.datamodel.exception.ConfigException ex) {
                LOG.log(ERROR, "", ex);
            }
            // A missing or non-positive backplane serial is written as "FFFFFFFF", under
            // "serial.number.backplane_<gridId>".
            final String serialBackplane = serial > 0 ? String.valueOf(serial) : "FFFFFFFF";
            final String backplaneSuffix = String.format("_%s", gridId);
            prop.setProperty("serial.number.backplane" + backplaneSuffix, serialBackplane);
        }

        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            if (!moduleData.isStatusAvailable()) {
                continue;
            }
            // Module 0 is always included; other modules only when their object id lies within
            // [firstModule, lastModule].
            if (moduleData.getOId() == 0 || moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule) {
                try {
                    LOG.log(INFO, "Read serial of module {0}", moduleData.getOId());
                    serial = model.getSerial(moduleData.getOId(), 0, 0);
                    if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                        cpuType = TeraConstants.CpuType.DEFAULT;
                    }
                    // Only module 0 carries the CPU type value in its key. Module 5 of grid 2, for
                    // example, gives "serial.number.5_0_2".
                    final String serialSuffix = String.format("_%d_%s", moduleData.getOId() == 0 ? cpuType.getValue() : 0, gridId);
                    prop.setProperty("serial.number." + moduleData.getOId() + serialSuffix, String.valueOf(serial));
                } catch(de.welberen.draco.datamodel.exception.ConfigException ex) {
                    LOG.log(ERROR, "", ex);
                }
                // With redundancy active, module 0 is read a second time with second argument 20.
                // That serial is stored under the SECONDARY type value.
                if (moduleData.getOId() == 0 && model.getConfigData().getSystemConfigData().isRedactive()) {
                    try {
                        serial = model.getSerial(moduleData.getOId(),
                                20, 0);

                        cpuType = TeraConstants.CpuType.SECONDARY;
                        final  String serialSuffix = String.format("_%d_%s", cpuType.getValue(), gridId);
                        prop.setProperty("serial.number." + moduleData.getOId() + serialSuffix, String.valueOf(serial));
                    } catch (de.welberen.draco.datamodel.exception.ConfigException ex) {
                        LOG.log(ERROR, "", ex);
                    }
                }
            }
        }
    }
    
    /**
     * Downloads each config named in TeraConstants.CONFIG_NAMES from the device's "config/" folder
     * and archives them as separate files. Returns false if any of them failed, and adds those
     * file names to failedConfigs.
     */
    private boolean saveBackupConfig(final String hostAddress, final TeraSwitchDataModel switchDataModel, final String configFilePattern) {
        boolean successful = true;
        
        // The SNMP Linux and PIC variants have no backup configs; this counts as success.
        if (switchDataModel.getConfigMetaData().isSnmpLinuxVersion()||switchDataModel.getConfigMetaData().isSnmpPicVersion()) {
            return successful;
        }
        
        final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
        if (propertyFeature != null) {
            String hostname = propertyFeature.getValue("hostname", String.class);
            // In grid mode the matrix's own address replaces the hostname property. Without a
            // PropertyFeature, no backup config is saved and the method still returns true.
            if (hostAddress != null) {
                hostname = hostAddress;
            }
            
            for (String configName : TeraConstants.CONFIG_NAMES) {
                // A new model for each name, so anonymization set on one config does not carry
                // over to the next.
                TeraConfigDataModel cfgModel = new TeraConfigDataModel();
                boolean error = false;
                int tryCounter = 0;
                String file = configName + ".dtc";
                // Each config is tried up to five times. Verbose output is turned off during the
                // read to keep retries quiet.
                do {
                    try {
                        tryCounter++;
                        error = false;
                        cfgModel.setVerbose(false);
                        cfgModel.readServerFile(hostname, "config/", file, true);
                        cfgModel.setVerbose(true);
                    } catch (Exception e) {
                        LOG.log(ERROR, "", e);
                        error = true;
                    }
                } while (error && (tryCounter < 5));

                if (!error) {
                    try {
                        String configFile = MessageFormat.format(configFilePattern, configName);
                        cfgModel.getConfigDataManager().setAnonymized(anonymize);
                        cfgModel.writeFile(configFile);
                        zipFile(configFile);
                    } catch (Exception e) {
                        LOG.log(ERROR, "", e);
                        successful = false;
                        failedConfigs.add(file);
                    }
                } else {
                    successful = false;
                    failedConfigs.add(file);
                }
            }
        }
        
        return successful;
    }
    
    /**
     * Appends part number records of one CPU's modules to fileName. Opening in append mode lets
     * several matrices and CPUs accumulate into one file.
     */
    private void savePartNo(String fileName, TeraSwitchDataModel model, int firstModule, int lastModule) {
        OutputStream os = null;
        try {
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true), model.getCharset());
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                    final int portsPerIO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                    // Walks the ports of the module. With 8 ports per IO and object id 3, that is
                    // port indices 16..23.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                        PortData portData = model.getConfigData().getPortData(i);
                        ExtenderData extenderData = portData.getExtenderData();
                        int port = 0;
                        if (extenderData != null) {
                            // getPort wins when non-zero; otherwise getRdPort is used. A port of 0
                            // after that means the port is skipped.
                            port = extenderData.getRdPort();
                            if (extenderData.getPort() != 0) {
                                port = extenderData.getPort();
                            }
                        }
                        
                        if (extenderData == null || port == 0 || extenderData.isStatusTransparentFixPort() || extenderData.isUniType()) {
                            continue;
                        }
                        // Outside the SNMP variant, the extender's own port must also be
                        // connected.
                        if (!model.getConfigMetaData().isSnmpVersion()) {
                            if (extenderData.getPortData() == null || !extenderData.getPortData().isStatusConnected()) {
                                continue;
                            }
                        }
                        int level1 = moduleData.getOId();
                        int level2 = Utilities.getLevel2(model, extenderData);
                        int level3 = 1;
                        try {
                            String partNo = model.getPartNo(level1, level2, level3);
                            if (partNo != null) {
                                // Record layout: level1, level2 and level3 as single bytes (the
                                // cast keeps the low 8 bits), followed by the part number string
                                // written with writeString(partNo, 30, 0).
                                writer.writeByte((byte) level1);
                                writer.writeByte((byte) level2);
                                writer.writeByte((byte) level3);
                                writer.writeString(partNo, 30, 0);
                            } else {
                                LOG.log(ERROR, MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                            }
                        } catch(de.welberen.draco.datamodel.exception.ConfigException | BusyException ex) {
                            // A failed read only costs that port's record; the loop goes on.
                            LOG.log(ERROR, MessageFormat.format("{0}: read version failed {1}_{2}_{3}", ex.getMessage(), level1, level2, level3));
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(ERROR, "File not found", ex);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch(IOException ioe) {
                    LOG.log(WARNING, "", ioe);
                }
            }
        }
    }

    /**
     * Appends one record per valid IO module in range: the module's object id as an integer, then
     * total and used as longs.
     */
    private void saveMemoryUsage(String fileName, TeraSwitchDataModel model, int firstModule, int lastModule) {
        if (model.getConfigMetaData().isSnmpVersion()) {
            return;
        }
        OutputStream os = null;
        try {
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true), model.getCharset());
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (Utilities.ioModuleIsInRangeAndValid(moduleData, firstModule, lastModule)) {
                    try {
                        DirInfoData dirInfoData = model.getDirInfo(moduleData.getOId());
                        if (dirInfoData != null) {
                            writer.writeInteger(moduleData.getOId());
                            writer.writeLong(dirInfoData.getTotal());
                            writer.writeLong(dirInfoData.getUsed());
                        } else {
                            LOG.log(ERROR, MessageFormat.format("read dirInfo failed {0}", moduleData.getOId()));
                        }
                    } catch (de.welberen.draco.datamodel.exception.ConfigException | BusyException ex) {
                        LOG.log(ERROR, MessageFormat.format("{0}: read dirInfo failed {1}", ex.getMessage(), moduleData.getOId()));
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(ERROR, "File not found", ex);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(WARNING, "", ioe);
                }
            }
        }
    }

    /**
     * Saves config, EDID, HID and IP-CPU settings of each supported online extender. Every
     * extender is put into service mode first and taken out of it again afterwards.
     */
    private void saveExtenderSettings(String directory, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.EXTENDERSETTINGS);
        step.progress();
        try {
            final List<ExtenderData> list = new ArrayList<>();
            // set maintenance mode
            for (ExtenderData extenderData : switchDataModel.getConfigDataManager().getActiveExtenders()) {
                if (!extenderData.isStatusOnline()) {
                    continue;
                }
                int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                // An extender is kept only if it supports config or EDID reading, or is an IP-CPU
                // type.
                if (ConfigUtilities.getSupportState(switchDataModel, extenderData) != ConfigUtilities.Support.SUPPORTED &&
                    EdidUtilities.getSupportState(switchDataModel, extenderData) != EdidUtilities.Support.SUPPORTED &&
                    !extenderData.isIpCpuType()) {
                    continue;
                }
                list.add(extenderData);
                try {
                    TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                    model.setServiceMode(level1, level2, true);
                } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException ex) {
                    // An extender that cannot be put into service mode is dropped from the list,
                    // so it is neither read nor reset later.
                    list.remove(extenderData);
                    LOG.log(WARNING, "saveExtenderSettings - activate service mode", ex);
                }
            }
            
            try {
                // Waits two seconds after switching extenders into service mode before any
                // settings are read.
                Thread.sleep(2000);
            } catch (Exception ex) {
            }
            int idx = 1;
            final int extenderCount = list.size();
            
            for (ExtenderData extenderData : list) {
                int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                saveInfo.info(Bundle.SaveStatusWizardPanel_extendersettings_count(idx++, extenderCount));
                try {
                    // Files are named after the extender id: "<id>.<TXT>", "<id>.<BIN>",
                    // "<id>2.<BIN>" for the second EDID of dual-link extenders, "<id>.<DHG>", and
                    // "IPCPU_<id>.<CFG>".
                    final String path = directory + extenderData.getId() + ".";
                    if (ConfigUtilities.getSupportState(switchDataModel, extenderData) == ConfigUtilities.Support.SUPPORTED) {
                        ConfigUtilities.readConfig(switchDataModel, level1, level2, extenderData, false);
                        final File file = new File(path + TeraExtension.TXT.getExtension());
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
                    // HID data is read under the same EDID support condition as the EDID itself.
                    if (EdidUtilities.getSupportState(switchDataModel, extenderData) == EdidUtilities.Support.SUPPORTED) {
                        HidUtilities.readHid(switchDataModel, level1, level2, extenderData, false);
                        File file = new File(path + TeraExtension.DHG.getExtension());
                        HidUtilities.saveHid(file.getAbsolutePath(), extenderData);
                        zipFile(file.getAbsolutePath());
                    }
                    if (extenderData.isIpCpuType()) {
                        IpCpuConfigUtilities.readConfig(switchDataModel, level1, level2, extenderData, false);
                        final File file = new File(directory + "IPCPU_" + extenderData.getId() + "." + TeraExtension.CFG.getExtension());
                        IpCpuConfigUtilities.saveConfig(file.getAbsolutePath(), extenderData);
                        zipFile(file.getAbsolutePath());
                    }
                } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException ex) {
                    LOG.log(WARNING, "saveExtenderSettings", ex);
                    successful = false;
                    isValid.set(false);
                    failedExtenderSettings.add(String.valueOf(extenderData.getId()));
                    errCode = ErrorCode.EXTENDERSETTINGS;
                } finally {
                    // reset maintenance mode
                    try {
                        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                        model.setServiceMode(level1, level2, false);
                    } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException ex) {
                        LOG.log(WARNING, "saveExtenderSettings - deactivate service mode", ex);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.log(WARNING, "saveExtenderSettings", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.EXTENDERSETTINGS;
        } finally {
            saveInfo.info("");
            if (successful) {
                step.successful();
            } else {
                step.setErrorMessage(Bundle.SaveStatusWizardPanel_extendersettings_failed(createMessage(failedExtenderSettings)));
                Component root = SwingUtilities.getRoot(getComponent());
                Dimension dim = root.getPreferredSize();
                root.setSize(dim);
                root.validate();
                root.repaint();
                step.partiallyFailed();
            }
        }
    }
    
    /**
     * Saves the configuration of every online IP extender as "IPEXTCON_<id>.<CFG>". It is called
     * from saveConfig, and returns false if any extender failed.
     */
    private boolean saveIpExtenderSettings(String directory, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        try {
            final List<ExtenderData> list = new ArrayList<>();
            for (ExtenderData extenderData : switchDataModel.getConfigDataManager().getActiveExtenders()) {
                if (extenderData.isStatusOnline() && extenderData.isIpExtConType()) {
                    list.add(extenderData);
                }
            }
            int idx = 1;
            final int extenderCount = list.size();
            
            for (ExtenderData extenderData : list) {
                int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                saveInfo.info(Bundle.SaveStatusWizardPanel_ipextendersettings_count(idx++, extenderCount));
                try {
                    if (extenderData.isIpExtConType()) {
                        IpExtenderConfigUtilities.readConfig(switchDataModel, level1, level2, extenderData);
                        final File file = new File(directory + "IPEXTCON_" + extenderData.getId() + "." + TeraExtension.CFG.getExtension());
                        // enable extended write mode
                        extenderData.getIpExtenderConfigData().setExtendedWriteEnabled(true);
                        IpExtenderConfigUtilities.saveConfig(file.getAbsolutePath(), extenderData);
                        zipFile(file.getAbsolutePath());
                    }
                } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException ex) {
                    LOG.log(WARNING, "saveIpExtenderSettings",  ex);
                    successful = false;
                    isValid.set(false);
                    failedIpExtenderSettings.add(String.valueOf(extenderData.getId()));
                    errCode = ErrorCode.IPEXTENDERSETTINGS;
                } finally {
                    // disable extended write mode
                   extenderData.getIpExtenderConfigData().setExtendedWriteEnabled(false);
                }
            }
        } catch (Exception ex) {
            LOG.log(WARNING, "saveIpExtenderSettings", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.IPEXTENDERSETTINGS;
        } finally {
            saveInfo.info("");
        }
        return successful;
    }
    
    /**
     * Fetches the default super-grid view file when the system property default.view.supergrid is
     * "true". It is written to the working directory under its plain name and removed again by
     * zipFile.
     */
    protected void saveSuperGridConfig(TeraSwitchDataModel switchDataModel, final String hostAddress) {
        try {
            final String superGridViewProperty = System.getProperty("default.view.supergrid");
            boolean superGridViewEnabled = false;
            if (superGridViewProperty != null) {
                superGridViewEnabled = Boolean.parseBoolean(superGridViewProperty);
            }
            if (superGridViewEnabled) {
                final String fileName = "default." + TeraExtension.DTS.getExtension();
                // Versions below V0504 are read without checking that the file exists; from V0504
                // on, only an existing file is fetched.
                if (switchDataModel.getConfigMetaData().getVersion() < Version.V0504 || switchDataModel.fileExists(0,  "config/",  fileName)) {
                    byte[] bytes = FileTransfer.read(hostAddress, "config/", fileName);
                    try (FileOutputStream os = new FileOutputStream(fileName)) {
                        os.write(bytes);
                    }
                    zipFile(fileName);
                }
            }
        } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException e) {
            LOG.log(WARNING, "saveSuperGridConfig", e);
        }
    }

    /**
     * Fetches the web controller's default view file from "config/" if the device supports and
     * holds it. Like the super-grid file, it goes through the working directory.
     */
    protected void saveWebCtlConfig(final TeraSwitchDataModel switchDataModel, final String hostAddress) {
        try {
            if (Utilities.isWebCtlSupported(switchDataModel, false, false)) {
                final String fileName = "default." + TeraExtension.WCL.getExtension();
                if (switchDataModel.fileExists(0, "config/", fileName)) {
                    byte[] bytes = FileTransfer.read(hostAddress, "config/", fileName);
                    try (FileOutputStream os = new FileOutputStream(fileName)) {
                        os.write(bytes);
                    }
                    zipFile(fileName);
                }
            }
        } catch (BusyException | de.welberen.draco.datamodel.exception.ConfigException | IOException e) {
            LOG.log(WARNING, "saveWebCtlConfig", e);
        }
    }

    /**
     * Records client heap usage as "used/total/max" in whole megabytes. Each value is rounded down
     * on its own, so total 256 MB with 100.5 MB free gives used 156.
     */
    private void saveMemoryUsage(final Properties properties) {
        final int mb = 1024 * 1024;
        final Runtime runtime = Runtime.getRuntime();
        final long max = runtime.maxMemory() / mb;
        final long size = runtime.totalMemory() / mb;
        final long used = size - (runtime.freeMemory() / mb);
        final String memUsage = String.format("%s/%s/%s", used, size, max);
        properties.setProperty("mem.usage", memUsage);
    }
    
    /**
     * Joins failure entries for display. More than 29 entries are cut to 29 followed by "...", the
     * list brackets are dropped, and a "<br>" break goes after every third entry.
     */
    private String createMessage(final List<String> messages) {
        String message;
        final int maxVisibleItems = 29;
        if (messages.size() > maxVisibleItems) {
            List<String> list = messages.subList(0, maxVisibleItems);
            list.add("...");
            message = list.toString();
        } else {
            message = messages.toString();
        }
        message = message.replace("[", "").replace("]", "");
        // For "1, 2, 3, 4, 5, 6, 7", the pattern matches ", 2, 3," and then ", 5, 6,", giving "1,
        // 2, 3,<br> 4, 5, 6,<br> 7".
        message = message.replaceAll("(,[^,]*,[^,]*),", "$1,<br>");
        return message;
    }
    
    /**
     * Copies one file into the current archive, then deletes it. It must only be called while
     * saveMatrix has zos open.
     */
    protected void zipFile(String fileName) throws FileNotFoundException, IOException {
        LOG.log(INFO, "zipFile: {0}", fileName);
        byte[] ioBuffer = new byte[4096];
        int bytesRead;
    
        File file = new File(fileName);
        
        try (FileInputStream in = new FileInputStream(file)) {
            // Entries are named by the file's base name only. Two files with the same base name in
            // one archive make putNextEntry throw a ZipException.
            zos.putNextEntry(new ZipEntry(file.getName()));
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            // The source is deleted even when copying failed; this keeps the temporary directory
            // empty enough to be removed.
            file.delete();
        }
    }
    
    /**
     * Forwards progress text to the wizard's info message. It does nothing until readSettings has
     * stored the descriptor, and an empty string clears the message.
     */
    private final class SaveInfo implements InfoFeature {

        @Override
        public void info(String text) {
            if (wizardDescriptor != null) {
                wizardDescriptor.putProperty("WizardPanel_infoMessage", text);
            }
        }
    }
}
