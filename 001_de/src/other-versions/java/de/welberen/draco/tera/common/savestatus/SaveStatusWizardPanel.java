/*
 * Collects diagnostic data from a switch, or from each active matrix of a grid, into a zip archive
 * while a wizard page shows progress. readSettings reads the options chosen on earlier wizard
 * panels, builds one Step row per phase, and posts doSave to the TeraRequestProcessor. saveMatrix
 * opens the archive, creates a scratch directory next to it, and runs the phases in a fixed order:
 * reload, misc, firmware (with part numbers and memory usage), port status, optional extender
 * settings, and config. Each phase writes a scratch file and hands it to zipFile, which copies it
 * into the shared zos stream and deletes it. A failing phase clears isValid and sets errCode, and
 * doSave reports both through the WizardDescriptor.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.action.filechooser.ZipExtension;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.ftp.FtpSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.server.util.ServerUtilities;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.Step;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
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
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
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
 * Wizard page that starts the save as soon as its settings are read. isValid() reports the outcome
 * of the most recent run, so the wizard can only move on after a run has ended without a failure
 * that clears the flag.
 */
public class SaveStatusWizardPanel extends AbstractWizardPanel.Active<Component> {
    
    /**
     * doSave shows errCode.ordinal() in the failure message, so the order of these constants fixes
     * the number the user sees. MKDIR is 0, CONFIG 1, FIRMWARE 2, PARTNO 3, MEMUSAGE 4, PORTSTATUS
     * 5, MISC 6, OTHER 7 and EXTENDERSETTINGS 8. Inserting or reordering constants changes the
     * numbers that are reported.
     */
    private enum ErrorCode {
        MKDIR,
        CONFIG,
        FIRMWARE,
        PARTNO,
        MEMUSAGE,
        PORTSTATUS,
        MISC,
        OTHER,
        EXTENDERSETTINGS;
    }
    
    /**
     * Keys of the steps map. EXTENDERSETTINGS only gets an entry when the extender settings option
     * is set, which is also the only case in which saveMatrix calls saveExtenderSettings.
     */
    private enum Steps {
        INIT, MISC, FIRMWARE, PORT, EXTENDERSETTINGS, CONFIG;
    }

    private static final Logger LOG = Logger.getLogger(SaveStatusWizardPanel.class.getName());
    /**
     * Set to true at the start of each doSave and cleared by any phase that fails. It is atomic
     * because the posted task writes it while the wizard reads it through isValid().
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Rebuilt on every readSettings call, so it always matches the rows that selectionPanel
     * currently shows.
     */
    private final Map<Steps, Step> steps = new HashMap<>();
    private final LookupModifiable lm;
    /**
     * Shared archive stream that every zipFile call writes into. saveMatrix must assign it before
     * any phase runs, and in grid mode it is replaced for each matrix.
     */
    private ZipOutputStream zos;
    /**
     * Target path taken from the wizard property. It may name a directory, in which case
     * saveMatrix appends a file name generated from the device name.
     */
    private String fileName;
    private WizardDescriptor wizardDescriptor;
    /**
     * Options written by earlier wizard panels. Each one keeps its previous value when the
     * matching property is absent.
     */
    private boolean saveGrid = false;
    private boolean anonymize = false;
    private boolean extenderSettings = false;
    private JLabel lblMatrixInfo;
    /**
     * Forwards progress text to the wizard's info line. It is also passed to the firmware save so
     * that the save can report its own progress.
     */
    private final SaveInfo saveInfo;
    /**
     * File names of configurations that could not be read or written during the current run.
     * doSave clears it, and saveConfig lists it in the config step's error message.
     */
    private final List<String> failedConfigs = new ArrayList<>();
    /**
     * Holds the code of the last phase that failed. doSave only reads it when isValid is false.
     */
    private ErrorCode errCode;
    private JPanel selectionPanel;

    /**
     * The lookup supplies everything the save needs: the switch and config data models, the
     * PropertyFeature holding the server URL, and the request processor.
     */
    public SaveStatusWizardPanel(LookupModifiable lm) {
        this.lm = lm;
        saveInfo = new SaveInfo();
    }

    @Override
    public String getName() {
        return Bundle.SaveStatusWizardPanel_name();
    }

    /**
     * The step list sits inside a GridBagLayout panel with default constraints. That panel keeps
     * the list at its preferred size and centres it.
     */
    @Override
    protected Component createComponent() {
        selectionPanel = new JPanel(new VerticalLayout(5));
        JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setName(SaveStatusWizardPanel.class.getCanonicalName());
        innerPanel.add(selectionPanel);
        return innerPanel;
    }

    /**
     * Runs the whole save as a task on the TeraRequestProcessor for this lookup, so readSettings
     * returns without waiting for the network reads.
     */
    private void save() {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            doSave();
        });
    }

    /**
     * Reads the options, rebuilds the step rows and starts a save each time the wizard shows this
     * page.
     */
    @Override
    public void readSettings(WizardDescriptor data) {
        wizardDescriptor = data;
        // Earlier panels store their values under their own class names as property keys. The
        // boolean casts assume those panels stored Boolean values.
        fileName = (String) data.getProperty(SaveStatusWizardPanel.class.getName());
        Object saveGridProperty = data.getProperty(SaveGridStatusWizardPanel.class.getName());
        if (saveGridProperty != null) {
            saveGrid = (boolean) saveGridProperty;
        }
        Object anonymizeProperty = data.getProperty(AnonymousWizardPanel.class.getName());
        if (anonymizeProperty != null) {
            anonymize = (boolean) anonymizeProperty;
        }

        Object extenderSettingsProperty = data.getProperty(ExtenderSettingsWizardPanel.class.getName());
        if (extenderSettingsProperty != null) {
            extenderSettings = (boolean) extenderSettingsProperty;
        }
        
        // The rows are only rebuilt when a TeraConfigDataModel is present in the lookup. Clearing
        // both the panel and the map first means a repeated visit does not keep the rows from the
        // previous visit.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            selectionPanel.removeAll();
            steps.clear();
            
            lblMatrixInfo = new JLabel("");
            selectionPanel.add(lblMatrixInfo);
            // Step numbers are consecutive. With extender settings the config row is number 6;
            // without them it is number 5, because the last row uses index without incrementing
            // it.
            int index = 1;
            Step step1 = new Step(index++, Bundle.SaveStatusWizardPanel_init());
            selectionPanel.add(step1);
            steps.put(Steps.INIT, step1);
            Step step2 = new Step(index++, Bundle.SaveStatusWizardPanel_misc());
            selectionPanel.add(step2);
            steps.put(Steps.MISC, step2);
            Step step3 = new Step(index++, Bundle.SaveStatusWizardPanel_firmware());
            selectionPanel.add(step3);
            steps.put(Steps.FIRMWARE, step3);
            Step step4 = new Step(index++, Bundle.SaveStatusWizardPanel_portstatus());
            selectionPanel.add(step4);
            steps.put(Steps.PORT, step4);
            if (extenderSettings) {
                Step step5 = new Step(index++, Bundle.SaveStatusWizardPanel_extendersettings());
                selectionPanel.add(step5);
                steps.put(Steps.EXTENDERSETTINGS, step5);
            }
            Step step6 = new Step(index, Bundle.SaveStatusWizardPanel_config());
            selectionPanel.add(step6);
            steps.put(Steps.CONFIG, step6);
            // Empty label that adds spacing below the last step row.
            selectionPanel.add(new JLabel(" "));
        }
        // The matrix label is only visible in grid mode, where saveMatrix sets it to the name of
        // the matrix currently being saved.
        lblMatrixInfo.setVisible(saveGrid);
        lblMatrixInfo.setText("");
        save();
    }
    
    @Override
    public boolean isValid() {
        return isValid.get();
    }

    /**
     * Called at the start of every saveMatrix, so in grid mode each matrix starts its run with
     * fresh step states.
     */
    private void resetSteps() {
        for (Step step : steps.values()) {
            step.reset();
        }
    }
    
    /**
     * Starts from valid and relies on each phase to clear the flag when it fails. Any exception
     * that escapes saveImpl is logged and reported as OTHER. The finally block fires a change
     * event so the wizard re-reads isValid(), then shows either the success text or the failure
     * text with the error code. For example, a port status failure shows code 5.
     */
    private void doSave() {
        try {
            failedConfigs.clear();
            isValid.set(true);
            saveImpl();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            errCode = ErrorCode.OTHER;
            isValid.set(false);
        } finally {
            fireChangeEvent();
            if (isValid.get()) {
                wizardDescriptor.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.SaveStatusWizardPanel_successful());
            } else {
                wizardDescriptor.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.SaveStatusWizardPanel_failed(errCode.ordinal()));
            }
        }
    }
    
    /**
     * Grid mode requires the grid to be enabled, at least one active matrix, and the grid option
     * from the earlier panel. In grid mode, each matrix whose host address is not deactivated gets
     * its own saveMatrix run on an external model; if that model cannot be obtained, the matrix is
     * logged and skipped. Otherwise one run saves the local model with a null host, which makes
     * saveBackupConfig use the configured URL.
     */
    private void saveImpl() {
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        ConfigData configData = switchDataModel.getConfigData();
        
        boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && configData.getConfigDataManager().getActiveMatrices().size() > 0;
        if (isGridEnabled && saveGrid) {
            for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
                try {
                    String host = IpUtil.getAddressString(matrixData.getHostAddress());
                    if (!IpUtil.isDeactivated(host)) {
                        TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, host, false);
                        saveMatrix(host, model, matrixData.getDevice());
                    }
                } catch (BusyException | ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        } else {
            saveMatrix(null, switchDataModel, configData.getSystemConfigData().getSystemData().getDevice());
        }
    }

    /**
     * Saves one matrix into one archive. The phases run in a fixed order because reload must
     * refresh the model before anything is read, and part numbers and memory usage depend on the
     * firmware phase.
     */
    private void saveMatrix(String hostAddress, TeraSwitchDataModel switchDataModel, String deviceName) {
        File file = null;
        FileOutputStream os = null;
        resetSteps();
        try {
            // Backslashes become forward slashes so the lastIndexOf('/') below also finds the
            // parent on Windows paths. When the path is a directory, each matrix's archive is
            // named from its own device name.
            String zipFile = fileName.replace('\\', '/');
            final File f = new File(zipFile);
            if (f.isDirectory()) {
                zipFile = zipFile + '/' + SaveStatusFileChooserWizardPanel.getFileName(deviceName) + '.' + ZipExtension.ZIP.getExtension();
            }

            lblMatrixInfo.setText(Bundle.SaveStatusWizardPanel_matrix(deviceName));
            os = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            // The scratch directory sits beside the archive and is named after the current time in
            // milliseconds. For example, "C:/out/status.zip" gives "C:/out/<millis>/". A path
            // without a slash gives lastindex -1, an empty prefix, and a directory resolved
            // against the working directory.
            int lastindex = zipFile.lastIndexOf('/');
            String directory = zipFile.substring(0, lastindex + 1) + System.currentTimeMillis() + '/';
            file = new File(directory).getAbsoluteFile();
            // mkdir returns false when the directory already exists or cannot be created. In that
            // case no phase runs, the error is MKDIR, and the archive is closed empty.
            if (file.mkdir()) {
                reload(switchDataModel);
                // Shadows the fileName field inside this block. Every character other than a
                // letter, digit, dot or hyphen becomes an underscore, so "Matrix #1" becomes
                // "Matrix__1".
                final String fileName = deviceName.replaceAll("[^a-zA-Z0-9.-]", "_");
                saveMisc(directory, fileName, switchDataModel);
                // saveFirmware only sets the firmware row to in progress. Its final state is set
                // here on failure, or on success by saveMemoryUsage, which runs last in the
                // firmware group.
                if (saveFirmware(directory, fileName, switchDataModel)) {
                    savePartNo(directory, fileName, switchDataModel);
                    saveMemoryUsage(directory, deviceName, switchDataModel);
                } else {
                    Step step = steps.get(Steps.FIRMWARE);
                    step.failed();
                }
                savePortStatus(directory, fileName, switchDataModel);
                if (extenderSettings) {
                    saveExtenderSettings(directory, switchDataModel);
                }
                saveConfig(hostAddress, directory, switchDataModel);
            } else {
                isValid.getAndSet(false);
                errCode = ErrorCode.MKDIR;
            }
        } catch (BusyException ex) {
            BusyDialog.showDialog();
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } catch (ConfigException ce) {
            CfgError.showError(fileName, ce);
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } catch (FileNotFoundException ce) {
            LOG.log(Level.SEVERE, null, ce);
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } finally {
            if (file != null) {
                file.delete();
            }
            try {
                // Closing zos finishes the archive, writing the central directory and flushing the
                // buffer, before the underlying file stream is closed.
                zos.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Refreshes the configuration, module list and port data that the later phases read. The flag
     * set at the end of the try block lets the step show failure while the exception still
     * propagates to saveMatrix's catch blocks.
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
        } finally {
            if (successful) {
                step.successful();
            } else {
                step.failed();
            }
        }
    }

    /**
     * Archives the server's backup configurations first, then the live model as "config" with the
     * DTC extension. The result of saveBackupConfig is kept, so a failed backup marks the step
     * failed even when the live write works.
     */
    private void saveConfig(String hostAddress, String directory, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.CONFIG);
        step.progress();
        try {
            // The "{0}" placeholder is filled by MessageFormat, so the pattern
            // "/out/<millis>/{0}.<ext>" gives "/out/<millis>/config.<ext>".
            String configFilePattern = directory + "{0}." + TeraExtension.DTC.getExtension();
            successful = saveBackupConfig(hostAddress, switchDataModel, configFilePattern);
            String configFile = java.text.MessageFormat.format(configFilePattern, "config");

            try {
                // Anonymization is switched on only for this write and switched off again before
                // archiving.
                switchDataModel.getConfigDataManager().setAnonymized(anonymize);
                switchDataModel.writeFile(configFile);
                switchDataModel.getConfigDataManager().setAnonymized(false);
                zipFile(configFile);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "saveConfig", e);
                successful = false;
                failedConfigs.add(configFile);
            }
        } finally {
            if (successful) {
                step.successful();
            } else {
                step.failed();
                // The list text is turned into HTML line breaks, so "[a.dtc, b.dtc]" becomes
                // "[a.dtc,<br> b.dtc]". The window is then resized to its preferred size so that
                // the longer error text fits.
                String message = failedConfigs.toString();
                message = message.replace(",", ",<br>");
                step.setErrorMessage(Bundle.SaveStatusWizardPanel_config_failed(message));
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

    /**
     * In grid mode, each reachable matrix's firmware data is saved under the same firmware file
     * name, and only that one file is archived afterwards. Unreachable models are logged and
     * skipped without failing the step.
     */
    private boolean saveFirmware(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.FIRMWARE);
        step.progress();
        try {
            ConfigData configData = switchDataModel.getConfigData();
            boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && configData.getConfigDataManager().getActiveMatrices().size() > 0;

            String firmwareFile = String.format("%s%s.%s", directory, filename, TeraExtension.DTF.getExtension());

            if (isGridEnabled) {
                for (MatrixData md : configData.getConfigDataManager().getActiveMatrices()) {
                    String host = IpUtil.getAddressString(md.getHostAddress());
                    if (IpUtil.isDeactivated(host)) {
                        continue;
                    }
                    TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, host, false);
                    if (model != null) {
                        model.reloadConfigData();
                        model.getSwitchModuleData().reloadModules();
                        model.getSwitchModuleData().requestPorts();
                        model.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
                    } else {
                        LOG.log(Level.WARNING, "model not reachable {0}", host);
                    }
                }
            } else {
                switchDataModel.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
            }

            zipFile(firmwareFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "saveFirmware", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.FIRMWARE;
        } finally {
            // Clears the progress text left by the firmware save. Because the result is returned
            // from finally, only the three caught exception types turn it false; any other
            // exception is dropped.
            saveInfo.info("");
            return successful;
        }
    }

    /**
     * Collects part numbers for every active matrix into one file, because the helper opens the
     * file in append mode. On a master CPU, the master handles firstModule to lastModule-36 and
     * the slave handles firstModule+36 to lastModule. For example, modules 1 to 72 split into 1–36
     * and 37–72. A slave CPU splits the range the same way with the roles reversed.
     */
    private void savePartNo(String directory, String deviceName, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.FIRMWARE);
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
                    // For versions above 196614, the partner CPU is skipped when the switch model
                    // reports it inactive. The partner is reached through the second network
                    // address when coming from the master, and through the first address when
                    // coming from the slave.
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                        continue;
                    }
                    String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                    if (externalModel != null) {
                        externalModel.reloadConfigData();
                        savePartNo(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    savePartNo(partNoFile, model, md.getFirstModule() + 36, md.getLastModule());
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                        continue;
                    }
                    String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                    if (externalModel != null) {
                        externalModel.reloadConfigData();
                        savePartNo(partNoFile, externalModel, md.getFirstModule(), md.getLastModule() - 36);
                    }
                } else {
                    // A matrix whose CPU is neither master nor slave covers its whole module range
                    // from one model.
                    savePartNo(partNoFile, model, md.getFirstModule(), md.getLastModule());
                }
            }
            zipFile(partNoFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "savePartNo", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.PARTNO;
        } finally {
            // Only failure is recorded here. On success the firmware row stays in progress until
            // saveMemoryUsage finishes.
            if (!successful) {
                step.failed();
            }
        }
    }

    /**
     * Uses the same master/slave split as savePartNo, but writes directory usage per module to a
     * file with the DIM extension. Being the last call in the firmware group, it sets the row's
     * final state, and a failure reports MEMUSAGE.
     */
    private void saveMemoryUsage(String directory, String deviceName, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.FIRMWARE);
        try {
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
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                        continue;
                    }
                    String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                    if (externalModel != null) {
                        externalModel.getSwitchModuleData().reloadModules();
                        saveMemoryUsage(partNoFile, externalModel, md.getFirstModule() + 36, md.getLastModule());
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    saveMemoryUsage(partNoFile, model, md.getFirstModule() + 36, md.getLastModule());
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                        continue;
                    }
                    String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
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
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "savePartNo", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.MEMUSAGE;
        } finally {
            if (successful) {
                step.successful();
            } else {
                step.failed();
            }
        }
    }

    /**
     * Writes every PortData of the configuration to a file with the TPS extension and archives it.
     * If the file cannot be created, the inner catch only logs the error, and the following
     * zipFile call throws FileNotFoundException, which fails the step with PORTSTATUS. A
     * ConfigException in the middle of writing leaves a partial file that is still archived, and
     * the step still succeeds.
     */
    private void savePortStatus(String directory, String filename, TeraSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.PORT);
        step.progress();
        try {
            OutputStream os = null;
            String portStatusFileName = directory + filename + '.' + TeraExtension.TPS.getExtension();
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
            } else {
                step.failed();
            }
        }
    }

    /**
     * Copies up to two rotated application logs, the logging FileHandler pattern with ".0" and
     * ".1" appended, into the scratch directory. The copy's name starts at the pattern's first
     * '/'; for example, "logs/app.log" gives "<dir>/app.log.0". A missing pattern or missing files
     * are skipped, and I/O errors are only logged.
     */
    private void saveAppLog(String directory) {
        saveInfo.info(Bundle.SaveStatusWizardPanel_applog());
        String appLogLocation = LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern");
        if (appLogLocation != null && !appLogLocation.isEmpty()) {
            for (int i = 0; i <= 1; i++) {
                File file = new File(appLogLocation + "." + i);
                if (file.exists()) {
                    try {
                        byte[] fileContent = Files.readAllBytes(file.toPath());
                        StringBuilder sbAppLogFile = new StringBuilder(directory);
                        int index = appLogLocation.indexOf('/');
                        if (index > -1) {
                            sbAppLogFile.append(appLogLocation.substring(index));
                        } else {
                            sbAppLogFile.append(appLogLocation);
                        }
                        sbAppLogFile.append(".");
                        sbAppLogFile.append(i);
                        String appLogFile = sbAppLogFile.toString();
                        try (FileOutputStream os = new FileOutputStream(appLogFile)) {
                            os.write(fileContent);
                        }
                        zipFile(appLogFile);
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Available from version 196609 onwards. The method stops at the first module with id 0 and
     * fetches its "trace" log only when the module's name starts with "MATL". The output is
     * "<dir>module00_trace", and read errors are only logged.
     */
    private void saveLinuxTraceLog(String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().getVersion() >= 196609) {
            final String traceFileName = "trace";
            for (ModuleData moduleData : switchDataModel.getSwitchModuleData().getModuleDatas()) {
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
                        } catch (ConfigException | BusyException | IOException ex) {
                            LOG.log(Level.SEVERE, "Cannot read trace", ex);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Fetches "update.log" for each available module with a positive id inside the grid's module
     * range. The output for module 5 is "<dir>module05_update.log". Errors are logged without
     * failing the misc step.
     */
    private void saveModuleUpdateLog(String directory, TeraSwitchDataModel switchDataModel) {
        if (switchDataModel.getConfigMetaData().getVersion() >= 196609) {
            final String updateLogName = "update.log";
            final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
            MatrixData gridData = switchDataModel.getConfigData().getGridData();
            TeraSwitchDataModel model = switchDataModel;
            boolean is576 = false;
            // On a master CPU, modules above firstModule-1+36 are read from the partner at the
            // second network address. With firstModule 1, that means module 37 onwards. Once model
            // is replaced, it stays on the partner for the remaining modules. The module list
            // being iterated was fetched once, before the loop started.
            if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                is576 = true;
            }
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (moduleData.getId() > 0 && moduleData.getId() >= gridData.getFirstModule() && moduleData.getId() <= gridData.getLastModule() && moduleData.isStatusAvailable()) {
                    try {
                        saveInfo.info(Bundle.SaveStatusWizardPanel_updatelog(moduleData.getId()));
                        if (is576 && moduleData.getId() > gridData.getFirstModule() - 1 + 36) {
                            try {
                                String address = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                                TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                                if (externalModel != null) {
                                    model = externalModel;
                                }
                            } catch (BusyException | ConfigException ex) {
                                LOG.log(Level.SEVERE, null, ex);
                            }
                        }
                        Collection<FirmwareUpdateIoBoardLogData> logs = model.getIOBoardLog(moduleData.getId(), updateLogName);
                        String outputFileName = String.format("%smodule%02d_%s", directory, moduleData.getId(), updateLogName);
                        try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                            for (FirmwareUpdateIoBoardLogData log : logs) {
                                // Log types 0 to 4 map to DEBUG, INFO, NOTICE, WARNING and ERROR.
                                // Any other type keeps the INFO default.
                                Constants.Severity severity = Constants.Severity.INFO;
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
                                }

                                // Each line is the entry date with millisecond precision, then the
                                // severity, then the message, written with the platform's default
                                // charset.
                                String rowData = String.format("%s %s %s%n", log.getDate().format(df), severity.toString(), log.getMessage());
                                os.write(rowData.getBytes());
                            }
                        }
                        zipFile(outputFileName);
                    } catch (ConfigException | BusyException | IOException ex) {
                        LOG.log(Level.SEVERE, "Cannot read update.log " + moduleData.getId());
                    }
                }
            }
        }
    }

    /**
     * Always reads the license from the model in the lookup, even when a grid run passes in an
     * external model elsewhere. The data is serialized into a memory buffer, CfgWriter.encrypt
     * turns it into the bytes written to a file with the TLI extension, and every failure is only
     * logged.
     */
    private void saveLicense(String directory, String filename) throws BusyException {
        TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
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
                if (bos != null) {
                    bos.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            zipFile(licenseFileName);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "saveLicense", ex);
        }
    }

    /**
     * Runs the log, trace, update-log and license exports, then writes "settings.txt" with serial
     * numbers, the grid master, MAC addresses, matrix status, and tool, Java and OS properties.
     * Only BusyException, ConfigException and IOException mark the misc row failed with MISC.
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
            // keys() returns the keys sorted in natural order. Every key set below is a String, so
            // the sort does not meet mixed types.
            Properties prop = new Properties() {
                @Override
                public synchronized Enumeration<Object> keys() {
                    Enumeration<Object> keysEnum = super.keys();
                    List keyList = new ArrayList<>();
                    while (keysEnum.hasMoreElements()) {
                        keyList.add(keysEnum.nextElement());
                    }
                    Collections.sort(keyList);
                    return Collections.enumeration(keyList);
                }
            };

            // Gathers serial numbers with the same master/slave module split used for part
            // numbers. All entries go into the one Properties object, kept apart by the grid id
            // inside each key.
            for (MatrixDefinitionData md : Utilities.getActiveMatrices(switchDataModel)) {
                if (IpUtil.isDeactivated(md.getAddress())) {
                    continue;
                }
                TeraSwitchDataModel model = Utilities.getExternalModel(switchDataModel, md.getAddress(), false);
                model.getSwitchModuleData().reloadModules();
                model.reloadConfigData();
                if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
                    saveSerial(prop, model, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isSlaveActive()) {
                        continue;
                    }
                    String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, slaveAddress, false);
                    if (externalModel != null) {
                        saveSerial(prop, externalModel, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                    }
                } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    saveSerial(prop, model, md.getId(), md.getFirstModule() + 36, md.getLastModule());
                    if (switchDataModel.getConfigMetaData().getVersion() > 196614 && !switchDataModel.getConfigData().getSystemConfigData().isMasterActive()) {
                        continue;
                    }
                    String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, masterAddress, false);
                    if (externalModel != null) {
                        saveSerial(prop, externalModel, md.getId(), md.getFirstModule(), md.getLastModule() - 36);
                    }
                } else {
                    saveSerial(prop, model, md.getId(), md.getFirstModule(), md.getLastModule());
                }
            }

            ConfigData configData = switchDataModel.getConfigData();
            boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0;
            if (isGridEnabled) {
                saveMasterDevice(switchDataModel, prop);
            }

            switchDataModel.reloadNetworkData();
            String macAddress = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress();
            // "<null>" is stored instead of a missing MAC address because Properties rejects null
            // values.
            prop.setProperty("mac.address", (macAddress != null ? macAddress : "<null>"));

            // The second MAC address is only recorded from version 196610 onwards, and only when
            // the second network address is not deactivated.
            if (switchDataModel.getConfigMetaData().getVersion() >= 196610) {
                String slaveAddress = IpUtil.getAddressString(switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                if (!IpUtil.isDeactivated(slaveAddress)) {
                    String macAddress2 = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getMacAddress();
                    if (macAddress2 != null) {
                        prop.setProperty("mac.address2", macAddress2);
                    }
                }
            }
            
            if (switchDataModel.getConfigMetaData().getVersion() >= 196612) {
                switchDataModel.reloadMatrixStatus();
                prop.setProperty("matrix.status1", Integer.toString(switchDataModel.getMatrixStatusData().getStatus1()));
                prop.setProperty("matrix.status2", Integer.toString(switchDataModel.getMatrixStatusData().getStatus2()));
            }

            // Properties rejects null values, so an unset system property raises
            // NullPointerException. This escapes the catch below and ends up as ErrorCode.OTHER in
            // doSave.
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
                prop.store(out, null);
            }
            zipFile(toolversionFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.SEVERE, "saveMisc", ex);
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
     * Waits up to ten one-second rounds for a grid event whose grid name equals this system's
     * name, then stores that event's device name as "master". A listener is registered on every
     * round until one has fired; the one that matches removes itself. If no event arrives in time,
     * the local device is stored only when the grid data marks it as master.
     */
    private void saveMasterDevice(TeraSwitchDataModel switchDataModel, Properties prop) {
        // Atomic so that the listener, which may run on another thread, can signal the waiting
        // loop through a variable the anonymous class is allowed to capture.
        AtomicBoolean saved = new AtomicBoolean(false);
        int count = 0;
        while (!saved.get() && count < 10) {
            final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
            if (gmeHandler != null) {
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
                ServerUtilities.sleep(1000);
                count++;
            }
        }
        if (!saved.get()) {
            MatrixData gridData = switchDataModel.getConfigData().getGridData();
            if (gridData.isStatusMaster()) {
                prop.setProperty("master", gridData.getDevice());
            }
        }
    }

    /**
     * A non-slave CPU also records the backplane serial from getSerial(0, 1, 0), stored as
     * "FFFFFFFF" unless it is positive. With gridId 2, the key is "serial.number.backplane_2".
     * Each available module with OId 0 or inside the range gets
     * "serial.number.<oid>_<x>_<gridId>". Here x is the CPU type value for OId 0 and 0 otherwise,
     * so module 5 in grid 1 gives "serial.number.5_0_1".
     */
    private void saveSerial(Properties prop, TeraSwitchDataModel model, int gridId, int firstModule, int lastModule) throws BusyException {
        int serial = -1;
        TeraConstants.CpuType cpuType = model.getConfigData().getSystemConfigData().isSlaveCpu() ? TeraConstants.CpuType.SLAVE : TeraConstants.CpuType.DEFAULT;
        if (cpuType != TeraConstants.CpuType.SLAVE) {
            try {
                serial = model.getSerial(0, (byte) 1, (byte) 0);
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
            String serialBackplane = (serial > 0) ? String.valueOf(serial) : "FFFFFFFF";
            String backplaneSuffix = String.format("_%s", gridId);
            prop.setProperty("serial.number.backplane" + backplaneSuffix, serialBackplane);
        }
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            if (moduleData.isStatusAvailable() && (moduleData.getOId() == 0 || (moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule))) {
                try {
                    serial = model.getSerial((byte) moduleData.getOId(), (byte) 0, (byte) 0);
                    String serialSuffix = String.format("_%d_%s", moduleData.getOId() == 0 ? cpuType.getValue() : 0, gridId);
                    prop.setProperty("serial.number." + moduleData.getOId() + serialSuffix, String.valueOf(serial));
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * The server is the configured URL, or for a grid matrix an FTP URL built from its host and
     * user 0's name and password. Each name in CONFIG_NAMES is read from "config/<name>.dtc" with
     * up to five attempts, written through the anonymize setting, and archived. Any name that
     * cannot be read or written is added to failedConfigs and makes the result false; the
     * remaining names are still tried.
     */
    private boolean saveBackupConfig(String hostAddress, TeraSwitchDataModel switchDataModel, String configFilePattern) {
        String url = lm.getLookup().lookup(PropertyFeature.class).getValue("url", String.class);
        if (hostAddress != null) {
            UserData userData = switchDataModel.getConfigData().getUserData(0);
            url = FtpSupport.createURL(hostAddress, userData.getName(), userData.getPassword(), "", System.getProperty("default.charset"));
        }
        UrlValidator ulrValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
        boolean successful = true;
        for (String configName : TeraConstants.CONFIG_NAMES) {
            TeraConfigDataModel cfgModel = new TeraConfigDataModel();
            boolean error = false;
            int tryCounter = 0;
            String file = configName + ".dtc";
            // Verbose output is off only during the read. error is reset at the start of each
            // attempt, so the loop ends at the first successful read or after the fifth failure.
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
                    String configFile = java.text.MessageFormat.format(configFilePattern, configName);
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
        return successful;
    }

    /**
     * Appends one record per qualifying port: three level bytes (module OId, local port starting
     * at 1, and 1), then the part number written with length 30. A failed read only logs that
     * port.
     */
    private void savePartNo(String fileName, TeraSwitchDataModel model, int firstModule, int lastModule) {
        OutputStream os = null;
        try {
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));

            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (!moduleData.isStatusAvailable()) {
                    continue;
                } else if (moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule) {
                    if (model instanceof TeraSwitchDataModel) {
                        byte localPort = 0;
                        int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                        // Global port indices for module OId n run from (n-1)*PORTS_PER_IO to
                        // n*PORTS_PER_IO-1. For example, OId 3 with 8 ports per module covers
                        // indices 16 to 23, with localPort 1 to 8.
                        for (int i = ((moduleData.getOId() - 1) * PORTS_PER_IO); i < (moduleData.getOId() * PORTS_PER_IO); i++) {
                            localPort++;
                            PortData portData = model.getConfigData().getPortData(i);
                            ExtenderData extenderData = portData.getExtenderData();

                            // The extender's port is preferred, and its read port is the fallback.
                            // Ports with neither set, fix-port extenders and uni-type extenders
                            // are skipped.
                            int port = 0;
                            if (extenderData != null) {
                                port = extenderData.getRdPort();
                                if (extenderData.getPort() != 0) {
                                    port = extenderData.getPort();
                                }
                            }
                            if (extenderData != null && port != 0) {
                                if (!extenderData.isStatusFixPort() && !extenderData.isUniType()) {
                                    byte level1 = (byte) moduleData.getOId();
                                    byte level2 = localPort;
                                    byte level3 = 1;
                                    try {
                                        String partNo = model.getPartNo(level1, level2, level3);
                                        if (partNo != null) {
                                            writer.writeByte(level1);
                                            writer.writeByte(level2);
                                            writer.writeByte(level3);
                                            writer.writeString(partNo, 30, 0);
                                        } else {
                                            LOG.severe(MessageFormat.format("read version failed {0}_{1}_{2}", level1, level2, level3));
                                        }
                                    } catch (ConfigException | BusyException ex) {
                                        LOG.severe(MessageFormat.format("{0}: read version failed {1}_{2}_{3}", ex.getMessage(), level1, level2, level3));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, "File not found", ex);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }
    }

    /**
     * Appends one record per available module in the range: the OId as an integer, then total and
     * used as longs. A null result or a read failure is only logged.
     */
    private void saveMemoryUsage(String fileName, TeraSwitchDataModel model, int firstModule, int lastModule) {
        OutputStream os = null;
        try {
            CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (!moduleData.isStatusAvailable()) {
                    continue;
                } else if (moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule) {
                    try {
                        DirInfoData dirInfoData = model.getDirInfo(moduleData.getOId());
                        if (dirInfoData != null) {
                            writer.writeInteger(moduleData.getOId());
                            writer.writeLong(dirInfoData.getTotal());
                            writer.writeLong(dirInfoData.getUsed());
                        } else {
                            LOG.severe(MessageFormat.format("read dirInfo failed {0}", moduleData.getOId()));
                        }
                    } catch (ConfigException | BusyException ex) {
                        LOG.severe(MessageFormat.format("{0}: read dirInfo failed {1}", ex.getMessage(), moduleData.getOId()));
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, "File not found", ex);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }
    }
    
    /**
     * First selects the online active extenders whose config or EDID is supported, or that are
     * IP-CPU type, and switches each into service mode. Extenders that cannot enter service mode
     * are dropped. After a two-second pause, it reads and archives each extender's settings. An
     * individual failure sets EXTENDERSETTINGS but the loop continues. Service mode is switched
     * off again for every selected extender, even after a failure.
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
                    if (ConfigUtilities.getSupportState(switchDataModel, extenderData) != ConfigUtilities.Support.SUPPORTED
                     && EdidUtilities.getSupportState(switchDataModel, extenderData) != EdidUtilities.Support.SUPPORTED
                     && !extenderData.isIpCpuType()) {
                        continue;
                    }

                    supportedExtenders.add(extenderData);
                    try {
                        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                        model.setServiceMode(level1, level2, true);
                    } catch (BusyException | ConfigException ex) {
                        supportedExtenders.remove(extenderData);
                        LOG.log(Level.WARNING, "saveExtenderSettings - activate service mode", ex);
                    }
                }
            }

            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
            }

            int idx = 1;
            int extenderCount = supportedExtenders.size();
            for (ExtenderData extenderData : supportedExtenders) {
                int level1 = Utilities.getLevel1(switchDataModel, extenderData);
                int level2 = Utilities.getLevel2(switchDataModel, extenderData);
                saveInfo.info(Bundle.SaveStatusWizardPanel_extendersettings_count(idx++, extenderCount));
                try {
                    // Files are named by extender id. For id 1005 these are "<dir>1005." with the
                    // TXT extension for config, the BIN extension for the EDID from slot 8,
                    // "1005.2." with BIN for the second EDID from slot 9 on dual-link extenders,
                    // and the DHG extension for HID data.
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

                    // HID data is read whenever EDID is supported. IP-CPU extenders also get
                    // "IPCPU_<id>." with the CFG extension.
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
                    errCode = ErrorCode.EXTENDERSETTINGS;
                } finally {
                    try {
                        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 0, TeraConstants.CpuType.DEFAULT, false);
                        model.setServiceMode(level1, level2, false);
                    } catch (BusyException | ConfigException ex) {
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
            } else {
                step.failed();
            }
        }
    }

    /**
     * Copies the file into zos under its base name in 4096-byte blocks, then deletes it even if
     * copying failed. Two files with the same base name in one archive make putNextEntry throw
     * ZipException.
     */
    protected void zipFile(String fileName) throws FileNotFoundException, IOException {
        LOG.log(Level.INFO, "zipFile: {0}", fileName);
        final File file = new File(fileName);
        try (final FileInputStream in = new FileInputStream(file)) {
            zos.putNextEntry(new ZipEntry(file.getName()));
            final byte[] ioBuffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            file.delete();
        }
    }

    /**
     * Routes progress text to the wizard's info line. Text sent before readSettings has stored the
     * descriptor is ignored.
     */
    private final class SaveInfo implements InfoFeature {

        @Override
        public void info(final String text) {
            if (wizardDescriptor != null) {
                wizardDescriptor.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, text);
            }
        }
    }

}
