/*
 * Builds a wizard page that, each time the wizard shows it, collects a multiviewer's status into
 * one zip file on a request-processor thread. readSettings rebuilds four numbered progress steps
 * and starts the job, which runs reload, misc, firmware and config in that order. Each part writes
 * its files into a temporary directory next to the zip, and zipFile copies each file into the
 * shared ZipOutputStream and deletes it. The parts share isValid, errCode and failedConfigs: the
 * job starts valid, and any failing part marks it invalid and records its code. The wizard then
 * shows a success or numbered error message.
 */
package de.welberen.draco.multiviewer.common.savestatus;

import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.file.extension.TxtExtension;
import de.welberen.draco.common.file.extension.ZipExtension;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.Step;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerExtension;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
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

public class SaveStatusWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * The ordinal is the number shown in the failure message (MKDIR 0 through OTHER 4), so
     * reordering these constants changes the reported codes.
     */
    private enum ErrorCode {
        MKDIR,
        CONFIG,
        FIRMWARE,
        MISC,
        OTHER
    }
    /**
     * Keys of the step map; the order matches both the order the steps run in and the 1 to 4
     * numbering given in readSettings.
     */
    private enum Steps {
        INIT,
        MISC,
        FIRMWARE,
        CONFIG
    }

    private static final Logger LOG = Logger.getLogger(SaveStatusWizardPanel.class.getName());
    /**
     * Atomic because the save job writes it on the request-processor thread while the wizard reads
     * it through isValid(); it stays false until a job has started.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    private final Map<Steps, Step> steps = new HashMap<>();

    private final LookupModifiable lm;
    /**
     * Open only while saveMultiviewer runs; zipFile writes to it, so it must not be called at
     * other times.
     */
    private ZipOutputStream zos;
    private String fileName;
    private WizardDescriptor wizardDescriptor;
    private boolean saveGrid = false;
    private boolean anonymize = false;
    private JLabel lblMultiviewerInfo;

    private final SaveInfo saveInfo;

    private final List<String> failedConfigs = new ArrayList<>();

    /**
     * Meaningful only when isValid is false; it keeps the code set by the last part that failed.
     */
    private ErrorCode errCode;
    private JPanel selectionPanel;

    /**
     * The lookup supplies the data models, the request processor and the optional PropertyFeature
     * used by the save steps.
     */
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
        // Kept in a field so readSettings can clear and refill it with fresh steps on every visit;
        // the grid-bag wrapper centres it.
        selectionPanel = new JPanel(new VerticalLayout(5));
        final JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setName(SaveStatusWizardPanel.class.getCanonicalName());
        innerPanel.add(selectionPanel);
        return innerPanel;
    }

    private void save() {
        // Runs the whole save off the calling thread; isValid stays as it was until doSave starts.
        MultiviewerRequestProcessor.getDefault(lm).post(() -> doSave());
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        this.wizardDescriptor = data;

        // Either a zip file path or a directory, set by an earlier page under this class's name;
        // saveMultiviewer tells the two apart.
        fileName = (String) data.getProperty(SaveStatusWizardPanel.class.getName());
        Object anonymizeProperty = data.getProperty(AnonymousWizardPanel.class.getName());
        if (anonymizeProperty != null) {
            anonymize = (boolean) anonymizeProperty;
        }

        final MultiviewerConfigDataModel model = lm.getLookup().lookup(MultiviewerConfigDataModel.class);
        // Steps are rebuilt only when a config model is present in the lookup; otherwise the ones
        // from the previous visit stay in place.
        if (model != null) {
            selectionPanel.removeAll();
            steps.clear();

            lblMultiviewerInfo = new JLabel("");
            selectionPanel.add(lblMultiviewerInfo);

            int index = 1;
            Step step = new Step(index++, Bundle.SaveStatusWizardPanel_init());
            selectionPanel.add(step);
            steps.put(Steps.INIT, step);
            step = new Step(index++, Bundle.SaveStatusWizardPanel_misc());
            selectionPanel.add(step);
            steps.put(Steps.MISC, step);
            step = new Step(index++, Bundle.SaveStatusWizardPanel_firmware());
            selectionPanel.add(step);
            steps.put(Steps.FIRMWARE, step);
            // No post-increment here because this is the last step: numbers run 1 to 4.
            step = new Step(index, Bundle.SaveStatusWizardPanel_config());
            selectionPanel.add(step);
            steps.put(Steps.CONFIG, step);
            selectionPanel.add(new JLabel(" "));
        }

        lblMultiviewerInfo.setVisible(saveGrid);
        lblMultiviewerInfo.setText("");

        save();
    }

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    /**
     * Clears the state of every step from a previous run before a new run marks them again.
     */
    private void resetSteps() {
        for (Step step : steps.values()) {
            step.reset();
        }
    }

    /**
     * Validity is set true before the work so the parts can only lower it; any exception that
     * escapes them becomes ErrorCode.OTHER.
     */
    private void doSave() {
        try {
            try {
                failedConfigs.clear();
                isValid.set(true);
                saveImpl();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, null, ex);
                errCode = ErrorCode.OTHER;
                isValid.set(false);
            }
        } finally {
            // The change event lets the wizard re-read isValid(); the message is then chosen from
            // the final validity, with errCode's ordinal as the shown number.
            super.fireChangeEvent();
            if (isValid.get()) {
                wizardDescriptor.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, Bundle.SaveStatusWizardPanel_successful());
            } else {
                wizardDescriptor.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, Bundle.SaveStatusWizardPanel_failed(errCode.ordinal()));
            }
        }
    }

    /**
     * Passes a null host address, so saveBackupConfig reads from the hostname in the
     * PropertyFeature.
     */
    private void saveImpl() {
        final MultiviewerSwitchDataModel switchDataModel = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        final ConfigData configData = switchDataModel.getConfigData();
        saveMultiviewer(null, switchDataModel, configData.getSystemConfigData().getSystemData().getDevice());
    }

    /**
     * Backslashes become slashes so the lastIndexOf('/') below works on Windows paths too.
     */
    private void saveMultiviewer(String hostAddress, final MultiviewerSwitchDataModel switchDataModel, String deviceName) {
        File file = null;
        FileOutputStream os = null;
        resetSteps();
        try {
            String zipFile = fileName.replace('\\', '/');
            File f = new File(zipFile);
            if (f.isDirectory()) {
                // A directory target gets a generated name, so "/out" becomes "/out/" +
                // getFileName(deviceName) + ".zip".
                zipFile += '/' + SaveStatusFileChooserWizardPanel.getFileName(deviceName) + "." + ZipExtension.ZIP.getExtension();
            }

            lblMultiviewerInfo.setText(Bundle.SaveStatusWizardPanel_multiviewer(deviceName));

            os = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            int lastindex = zipFile.lastIndexOf('/');
            // The temp directory is a sibling of the zip named by the current time: "/out/a.zip"
            // gives "/out/<millis>/"; with no slash, lastindex is -1 and the directory is
            // relative, made absolute below.
            String directory = zipFile.substring(0, lastindex + 1) + System.currentTimeMillis() + "/";
            file = new File(directory).getAbsoluteFile();
            boolean success = file.mkdir();
            // If mkdir fails nothing is collected, but the empty zip stream is still closed in
            // finally.
            if (success) {
                reload(switchDataModel);
                // Makes the device name usable in file names: "MV 1/A" becomes "MV_1_A".
                String fileName = deviceName.replaceAll("[^a-zA-Z0-9.-]", "_");

                // Order matters: reload refreshes the config data first, then misc, firmware and
                // config each mark their own step and record their own error code.
                saveMisc(directory, fileName, switchDataModel);
                saveFirmware(directory, fileName, switchDataModel);
                saveConfig(hostAddress, directory, switchDataModel);
            } else {
                isValid.getAndSet(false);
                errCode = ErrorCode.MKDIR;
            }
        } catch (FileNotFoundException | ConfigException | BusyException ce) {
            LOG.log(Level.SEVERE, null, ce);
            isValid.set(false);
            errCode = ErrorCode.OTHER;
        } finally {
            // File.delete removes only an empty directory; it is empty because zipFile deletes
            // each file after copying it.
            if (file != null) {
                file.delete();
            }

            try {
                if (zos != null) {
                    // Closing the zip stream writes the zip's central directory, which makes the
                    // file a readable archive.
                    zos.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Marks the INIT step failed when reloadConfigData throws; the exception still reaches
     * saveMultiviewer, so the other steps are skipped.
     */
    private void reload(MultiviewerSwitchDataModel model) throws ConfigException, BusyException {
        boolean successful = false;
        Step step = steps.get(Steps.INIT);
        step.progress();
        try {
            model.reloadConfigData();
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
     * Writes every backup config from the server first, then the current config as "config" plus
     * the DMC extension, all through one MessageFormat pattern.
     */
    private void saveConfig(String hostAddress, String directory, MultiviewerSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.CONFIG);
        step.progress();
        try {
            final String configFilePattern = directory + "{0}." + MultiviewerExtension.DMC.getExtension();
            successful = saveBackupConfig(hostAddress, configFilePattern);

            String configFile = MessageFormat.format(configFilePattern, "config");
            try {
                // Anonymizing is turned on only for this write and then turned back off, so later
                // uses of the shared model write real data.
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
                // List.toString gives "[a.dmc, b.dmc]", which becomes "[a.dmc,<br> b.dmc]" so the
                // step shows one name per line.
                String message = failedConfigs.toString();
                message = message.replace(",", ",<br>");
                step.setErrorMessage(Bundle.SaveStatusWizardPanel_config_failed(message));

                // The wizard window is resized to its preferred size so the longer error text of
                // the step fits.
                final Component root = SwingUtilities.getRoot(getComponent());
                final Dimension dim = root.getPreferredSize();
                root.setSize(dim);
                root.validate();
                root.repaint();

                isValid.set(false);
                errCode = ErrorCode.CONFIG;
            }
        }
    }

    private void saveFirmware(String directory, String filename, MultiviewerSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.FIRMWARE);
        step.progress();
        try {
            // For example directory "/out/<millis>/" and name "MV_1" give "/out/<millis>/MV_1."
            // plus the DMF extension.
            String firmwareFile = String.format("%s%s.%s", directory, filename, MultiviewerExtension.DMF.getExtension());
            // saveInfo receives progress text during the save, which shows as the wizard's info
            // message.
            switchDataModel.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
            zipFile(firmwareFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "saveFirmware", ex);
            successful = false;
            isValid.set(false);
            errCode = ErrorCode.FIRMWARE;
        } finally {
            // Clears the progress text whether or not the save worked.
            saveInfo.info("");
            if (successful) {
                step.successful();
            } else {
                step.failed();
            }
        }
    }

    /**
     * Failures here are only logged and never fail the MISC step.
     */
    private void saveAppLog(String directory) {
        saveInfo.info(Bundle.SaveStatusWizardPanel_applog());
        // The pattern is used as written; no placeholders in it are expanded before the rotated
        // files ".0" and ".1" are looked for.
        String appLogLocation = LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern");
        if (appLogLocation != null && !appLogLocation.isEmpty()) {
            for (int i = 0; i <= 1; i++) {
                File file = new File(appLogLocation + "." + i);
                if (file.exists()) {
                    try {
                        byte[] fileContent = Files.readAllBytes(file.toPath());
                        StringBuilder sbAppLogFile = new StringBuilder(directory);
                        // Only the part from the first slash onward is appended, so a pattern with
                        // no slash such as "app.log" yields directory + "app.log.0".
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

                        // The zip entry takes only the last name component, so the directory part
                        // of the copy's path is not kept in the archive.
                        zipFile(appLogFile);
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Reads the log named "trace" from board 0 and stores it as "module0_trace"; errors are logged
     * and do not fail the step.
     */
    private void saveLinuxTraceLog(String directory, MultiviewerSwitchDataModel switchDataModel) {
        final String traceFileName = "trace";
        try {
            saveInfo.info(Bundle.SaveStatusWizardPanel_tracelog(0));
            byte[] bytes = switchDataModel.getLinuxBoardLog(0, traceFileName);
            String outputFileName = String.format("%smodule%d_%s", directory, 0, traceFileName);
            try (FileOutputStream os = new FileOutputStream(outputFileName)) {
                os.write(bytes);
            }
            zipFile(outputFileName);
        } catch (ConfigException | BusyException | IOException ex) {
            LOG.log(Level.SEVERE, "Cannot read trace", ex);
        }
    }

    /**
     * The app log and trace are saved before the settings file; only exceptions from the settings
     * part mark MISC as failed.
     */
    private void saveMisc(String directory, String filename, MultiviewerSwitchDataModel switchDataModel) {
        boolean successful = true;
        Step step = steps.get(Steps.MISC);
        step.progress();
        try {
            saveAppLog(directory);
            saveLinuxTraceLog(directory, switchDataModel);
            String toolversionFile = directory + "settings." + TxtExtension.TXT.getExtension();
            // keys() returns the keys sorted, so any caller that walks the table through keys()
            // sees them in order.
            Properties prop = new Properties() {
                @Override
                public synchronized Enumeration<Object> keys() {
                    Enumeration<Object> keysEnum = super.keys();
                    List keyList = new ArrayList();
                    while(keysEnum.hasMoreElements()){
                        keyList.add(keysEnum.nextElement());
                    }
                    Collections.sort(keyList);
                    return Collections.enumeration(keyList);
                }
            };
            saveSerial(prop, switchDataModel);
            // Network data and device status are reloaded just before they are read, so the file
            // shows their current values.
            switchDataModel.reloadNetworkData();
            String macAddress = switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getMacAddress();
            // A missing MAC address is stored as "<null>" because Properties does not accept null
            // values.
            prop.setProperty("mac.address", macAddress != null ? macAddress : "<null>");
            switchDataModel.reloadDeviceStatus();
            prop.setProperty("device.status1", Integer.toString(switchDataModel.getDeviceStatusData().getStatus1()));
            prop.setProperty("device.status2", Integer.toString(switchDataModel.getDeviceStatusData().getStatus2()));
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
     * A ConfigException only leaves "serial.number" out, while a BusyException goes up and fails
     * the MISC step.
     */
    private void saveSerial(Properties prop, final MultiviewerSwitchDataModel model) throws BusyException {
        int serial = -1;
        try {
            serial = model.getSerial(0, 0, 0);
            prop.setProperty("serial.number", String.valueOf(serial));
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false if any named config could not be read or written, and adds each such name to
     * failedConfigs; without a PropertyFeature it writes nothing and returns true.
     */
    private boolean saveBackupConfig(String hostAddress, final String configFilePattern) {

        boolean successful = true;

        final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
        if (propertyFeature != null) {

            String hostname = propertyFeature.getValue("hostname", String.class);
            // An explicit host address takes precedence over the configured hostname.
            if (hostAddress != null) {
                hostname = hostAddress;
            }
            for (String configName : MultiviewerConstants.CONFIG_NAMES) {
                // A new model for each config, so a failed read does not leave its data in the
                // next one.
                MultiviewerConfigDataModel cfgModel = new MultiviewerConfigDataModel();
                boolean error = false;
                int tryCounter = 0;
                String file = configName + ".dmc";
                do {
                    try {
                        tryCounter++;
                        error = false;
                        cfgModel.setVerbose(false);
                        cfgModel.readServerFile(hostname, "config/", file, true);
                        cfgModel.setVerbose(true);
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, null, e);
                        error = true;
                    }
                } while (error && tryCounter < 5);

                if (!error) {
                    try {
                        // Fills {0} in the pattern, so name "c1" gives directory + "c1." plus the
                        // DMC extension.
                        String configFile = MessageFormat.format(configFilePattern, configName);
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

        return successful;
    }

    /**
     * The source file is deleted in finally even when copying fails, so no temp file stays behind
     * to block deleting the directory.
     */
    protected void zipFile(String fileName) throws FileNotFoundException, IOException {
        LOG.log(Level.INFO, "zipFile: {0}", fileName);
        File file = new File(fileName);
        try (FileInputStream in = new FileInputStream(file)) {
            // The entry name is only the file's last path component, so every file lies flat at
            // the zip's root.
            zos.putNextEntry(new ZipEntry(file.getName()));
            int bytesRead;
            final byte[] ioBuffer = new byte[4096];
            // Copies in blocks of 4096 bytes until read returns -1 at end of file.
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            file.delete();
        }
    }

    /**
     * Sends progress text from the firmware save and the log steps to the wizard's info message.
     */
    private final class SaveInfo implements InfoFeature {

        @Override
        public void info(final String text) {
            // The descriptor is set in readSettings; text that arrives before that is dropped.
            if (wizardDescriptor != null) {
                wizardDescriptor.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, text);
            }
        }

    }

}
