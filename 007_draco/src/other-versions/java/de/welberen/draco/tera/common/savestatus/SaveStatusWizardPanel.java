/*
 * Gathers a diagnostic snapshot of a connected switch into one zip archive, whose path is taken
 * from the wizard settings. createComponent shows five progress steps and a save button. The
 * button posts doSave to a background request processor, which opens the zip stream in zos, runs
 * saveImpl and reports the result through the wizard descriptor. saveImpl makes a timestamped
 * scratch directory next to the zip and reloads live data. It then writes the misc, firmware,
 * part-number, port-status and config files there, each passed to zipFile, which adds it as an
 * entry and deletes it. isValid is set true before writing, any failing step sets it false, and
 * the wizard reads it back through isValid().
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.InfoFeature;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.util.ServerUtilities;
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
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.WizardDescriptor;

/**
 * Wizard panel whose validity depends on a finished save: it stays invalid until doSave has run
 * without any step clearing isValid.
 */
public class SaveStatusWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Each constant's ordinal indexes the steps list, and ordinal + 1 is the number shown on the
     * step. createComponent must add steps in this same order, or setProgress and setFailed would
     * mark the wrong row.
     */
    private static enum Steps {
        INIT, MISC, FIRMWARE, PORT, CONFIG;
    }

    private static final Logger LOG = Logger.getLogger(SaveStatusWizardPanel.class.getName());
    /**
     * Written on the background save thread and read by the wizard on its own thread, hence
     * atomic. It starts false so the wizard cannot move on before a save.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Filled only when createComponent finds a TeraConfigDataModel in the lookup. The save methods
     * fetch entries by Steps ordinal.
     */
    private final List<Step> steps = new ArrayList<Step>();
    private final LookupModifiable lm;
    /**
     * Opened in doSave and shared by every zipFile call, so the writers may only run inside
     * doSave, after it is assigned.
     */
    private ZipOutputStream zos;
    /**
     * Target zip path, read from the wizard property keyed by this class's name.
     */
    private String fileName;
    private WizardDescriptor wizardDescriptor;
    /**
     * Progress sink handed to the firmware save; it forwards text to the wizard's info message.
     */
    private SaveInfo saveInfo;

    public SaveStatusWizardPanel(LookupModifiable lm) {
        super();
        this.lm = lm;
        saveInfo = new SaveInfo();
    }

    @Override
    public String getName() {
        return Bundle.SaveStatusWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        // One column with any number of rows, 5 pixel gaps, so the five steps and the button stack
        // vertically.
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        // Without a config model no steps and no button are added, leaving an empty panel with no
        // way to start a save.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {

            // Number shown is ordinal + 1, so INIT displays 1 and CONFIG displays 5.
            final Step step1 = new Step(Steps.INIT.ordinal() + 1, Bundle.SaveStatusWizardPanel_init());
            selectionPanel.add(step1);
            steps.add(step1);

            final Step step2 = new Step(Steps.MISC.ordinal() + 1, Bundle.SaveStatusWizardPanel_misc());
            selectionPanel.add(step2);
            steps.add(step2);

            final Step step3 = new Step(Steps.FIRMWARE.ordinal() + 1, Bundle.SaveStatusWizardPanel_firmware());
            selectionPanel.add(step3);
            steps.add(step3);

            final Step step4 = new Step(Steps.PORT.ordinal() + 1, Bundle.SaveStatusWizardPanel_portstatus());
            selectionPanel.add(step4);
            steps.add(step4);

            final Step step5 = new Step(Steps.CONFIG.ordinal() + 1, Bundle.SaveStatusWizardPanel_config());
            selectionPanel.add(step5);
            steps.add(step5);

            final JButton btnSaveStatus = new JButton(Bundle.SaveStatusWizardPanel_btn_save());
            btnSaveStatus.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Disabled before the save starts so one click yields one archive. Nothing in
                    // this class enables the button again.
                    btnSaveStatus.setEnabled(false);
                    save();
                }
            });
            selectionPanel.add(btnSaveStatus);
        }

        // A GridBagLayout with default constraints keeps the selection panel at its preferred
        // size, centred in the available area.
        final JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.add(selectionPanel);


        return innerPanel;
    }

    private void save() {
        // Runs off the event thread, because the save reloads modules and reads over the network,
        // which would freeze the UI.
        TeraRequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                doSave();
            }
        });
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        wizardDescriptor = data;
        // The wizard must have stored the zip path under this key. If it is null, doSave fails on
        // the replace call and reports failure.
        fileName = (String) data.getProperty(SaveStatusWizardPanel.class.getName());
    }

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    private void doSave() {
        try {
            // Backslashes become forward slashes so the path matches the '/'-based parsing in
            // saveImpl.
            final String zipFile = fileName.replace('\\', '/');
            final FileOutputStream os = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            // Set true first, so each step can only clear it; the final value is true only if no
            // step failed.
            isValid.set(true);
            saveImpl();
            // Closing the zip stream writes the archive's central directory; the archive is
            // incomplete until this point.
            zos.close();
            os.close();
        } catch (Exception ex) {
            // Catches everything, including runtime errors from a missing path or model, so the
            // wizard always gets a result message.
            LOG.log(Level.SEVERE, null, ex);
            isValid.set(false);
        } finally {
            // Tells the wizard to query isValid again, which enables or disables navigation to
            // match the outcome.
            fireChangeEvent();
            if (isValid.get()) {
                // Success goes out as an info message; any failure replaces it with an error
                // message.
                wizardDescriptor.putProperty("WizardPanel_infoMessage", Bundle.SaveStatusWizardPanel_successful());
            } else {
                wizardDescriptor.putProperty("WizardPanel_errorMessage", Bundle.SaveStatusWizardPanel_failed());
            }
        }

    }

    /**
     * Runs the steps in a fixed order: reload, misc, firmware, part numbers, port status, config.
     * The step methods catch their own errors and mark their step failed, so one failing step does
     * not stop the rest.
     */
    private void saveImpl() {
        File file = null;
        try {
            final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final String deviceName = switchDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            final String zipFile = fileName.replace('\\', '/');

            // Example: "C:/out/status.zip" gives lastindex 6, so directory is "C:/out/" plus the
            // current millis plus "/". With no slash, lastindex is -1 and the millis directory is
            // relative.
            int lastindex = zipFile.lastIndexOf('/');
            String directory = zipFile.substring(0, lastindex + 1) + System.currentTimeMillis() + "/";

            // The millisecond name makes a clash with an earlier save's scratch directory
            // unlikely.
            file = new File(directory).getAbsoluteFile();
            file.mkdir();

            //reload all modules
            reload(switchDataModel);

            //misc
            saveMisc(directory, deviceName);

            //write firmware file
            saveFirmware(directory, deviceName);

            //write part number file
            savePartNo(directory, deviceName);

            //write port_status file
            savePortStatus(directory, deviceName);

            //write config files
            saveConfig(directory);

        } catch (BusyException ex) {
            // Only reload lets BusyException and ConfigException escape here. Either one skips all
            // later steps, shows the matching dialog and marks the save failed.
            BusyDialog.showDialog();
            isValid.set(false);
            return;
        } catch (ConfigException ce) {
            CfgError.showError(fileName, ce);
            isValid.set(false);
            return;
        } finally {
            if (file != null) {
                // File.delete removes a directory only when it is empty. That holds here because
                // zipFile deletes each file after adding it.
                file.delete();
            }
        }
    }

    /**
     * Reloads modules, then ports, then config data, so the later steps read current values. An
     * exception propagates to saveImpl, and the finally still marks INIT failed.
     */
    private void reload(final TeraSwitchDataModel model) throws ConfigException, BusyException {
        boolean successful = false;
        final Step step = steps.get(Steps.INIT.ordinal());
        step.setProgress();
        try {
            model.getSwitchModuleData().reloadModules();
            model.getSwitchModuleData().requestPorts();
            model.reloadConfigData();
            successful = true;
        } finally {
            if (successful) {
                step.setSuccessful();
            } else {
                step.setFailed();
            }
        }
    }

    /**
     * Writes every named config fetched over FTP, then the live model as "config". Each file ends
     * in the zip under its base name.
     */
    private void saveConfig(final String directory) {
        boolean successful = true;
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final Step step = steps.get(Steps.CONFIG.ordinal());
        step.setProgress();
        try {
            // Example: directory "/tmp/123/" gives "/tmp/123/{0}.<ext>", and MessageFormat puts
            // the config name in place of {0}.
            final String configFilePattern = directory + "{0}." + TeraExtension.DTC.getExtension();

            //save all available configs and zip them
            saveAvailableConfig(configFilePattern);

            String configFile = MessageFormat.format(configFilePattern, "config");
            switchDataModel.writeFile(configFile);
            zipFile(configFile);

        } catch (IOException | ConfigException ex) {
            LOG.log(Level.WARNING, "saveConfig", ex);
            successful = false;
            isValid.set(false);
        } finally {
            if (successful) {
                step.setSuccessful();
            } else {
                step.setFailed();
            }
        }
    }

    /**
     * Writes the firmware file under the device name. In a grid it asks each reachable active
     * matrix; otherwise it asks only the local switch.
     */
    private void saveFirmware(final String directory, final String deviceName) {
        boolean successful = true;
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final Step step = steps.get(Steps.FIRMWARE.ordinal());
        step.setProgress();
        try {
            final ConfigData configData = switchDataModel.getConfigData();
            final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
            final String firmwareFile = String.format("%s%s.%s", directory, deviceName, TeraExtension.DTF.getExtension());
            // The per-matrix path is taken only when the config version is at least 196608 and the
            // matrix grid is enabled.
            if (switchDataModel.getConfigData().getConfigMetaData().getVersion() >= 196608 && isGridEnabled) {
                TeraSwitchDataModel model;
                final String[] address = new String[1];
                for (final MatrixData md : configData.getConfigDataManager().getActiveMatrices()) {
                    address[0] = IpUtil.getAddressString(md.getHost());
                    if (address[0].equals("0.0.0.0")) {
                        continue;
                    }

                    // A null result means the matrix could not be reached. It is logged and the
                    // loop moves on, so one offline matrix does not fail the step.
                    model = Utilities.getExternalModel(switchDataModel, md.getDevice(), address[0]);
                    if (model != null) {
                        model.reloadConfigData();
                        model.getSwitchModuleData().reloadModules();
                        model.getSwitchModuleData().requestPorts();
                        // All matrices write through the same firmwareFile path, which is zipped
                        // once after the loop.
                        model.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
                    } else {
                        LOG.log(Level.WARNING, "model not reachable {0}", address[0]);
                    }
                }
            } else {
                switchDataModel.getFirmwareData().saveFirmware(firmwareFile, saveInfo);
            }

            zipFile(firmwareFile);

        } catch (Exception ex) {
            LOG.log(Level.WARNING, "saveFirmware", ex);
            successful = false;
            isValid.set(false);
        } finally {
            // Clears the progress text saveFirmware may have left in the wizard's info line,
            // whether or not the step worked.
            saveInfo.info("");
            if (successful) {
                step.setSuccessful();
            } else {
                step.setFailed();
            }
        }
    }

    private void savePartNo(final String directory, final String deviceName) {
        boolean successful = true;
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Reuses the FIRMWARE step row, so that row goes back into progress and ends showing the
        // part-number result.
        final Step step = steps.get(Steps.FIRMWARE.ordinal());
        step.setProgress();
        try {
            final ConfigData configData = switchDataModel.getConfigData();
            final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
            final String partNoFile = String.format("%s%s.%s", directory, deviceName, TeraExtension.DPN.getExtension());
            if (switchDataModel.getConfigData().getConfigMetaData().getVersion() >= 196608 && isGridEnabled) {
                TeraSwitchDataModel model;
                String[] addr = new String[1];
                for (final MatrixData md : configData.getConfigDataManager().getActiveMatrices()) {
                    addr[0] = IpUtil.getAddressString(md.getHost());
                    if (addr[0].equals("0.0.0.0")) {
                        continue;
                    }

                    model = Utilities.getExternalModel(switchDataModel, md.getDevice(), addr[0]);
                    if (model == null) {
                        LOG.log(Level.WARNING, "model not reachable {0}", addr[0]);
                        continue;
                    }
                    model.getSwitchModuleData().reloadModules();
                    model.reloadConfigData();
                    // The overload opens the file in append mode, so each matrix adds its records
                    // to the one shared file.
                    savePartNo(partNoFile, model);
                }
            } else {
                savePartNo(partNoFile, switchDataModel);
            }
            zipFile(partNoFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.WARNING, "saveFirmware", ex);
            successful = false;
            isValid.set(false);
        } finally {

            if (successful) {
                step.setSuccessful();
            } else {
                step.setFailed();
            }
        }
    }

    /**
     * Writes every port's data record into one file named after the device, then zips it.
     */
    private void savePortStatus(final String directory, final String deviceName) {
        boolean successful = true;
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final Step step = steps.get(Steps.PORT.ordinal());
        step.setProgress();
        try {
            OutputStream os = null;
            final String portStatusFileName = directory + deviceName + "." + TeraExtension.TPS.getExtension();
            final File portStatusFile = new File(portStatusFileName);
            try {
                // os is assigned inside the constructor argument so the finally block can close
                // the stream even if writing fails part way.
                final CfgWriter writer = new CfgWriter(os = new FileOutputStream(portStatusFile));
                for (final PortData portData : switchDataModel.getConfigData().getPortDatas()) {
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
        } finally {
            if (successful) {
                step.setSuccessful();
            } else {
                step.setFailed();
            }
        }
    }

    /**
     * The license is serialised into a memory buffer, passed through CfgWriter.encrypt, and the
     * result is written to the file. Errors here are logged but neither fail the MISC step nor
     * clear isValid.
     */
    private void saveLicense(final String directory, final String deviceName) throws BusyException {
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        try {
            final String licenseFileName = directory + deviceName + "." + TeraExtension.TLI.getExtension();
            final File licenseFile = new File(licenseFileName);
            ByteArrayOutputStream bos = null;
            OutputStream os = null;
            try {
                final CfgWriter writer = new CfgWriter(bos = new ByteArrayOutputStream(1024));

                //write license to array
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
     * Builds a settings properties file with the MAC address, backplane and module serial numbers,
     * the grid master in grid mode, and JVM and OS details.
     */
    private void saveMisc(final String directory, final String deviceName) {
        boolean successful = true;
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final Step step = steps.get(Steps.MISC.ordinal());
        step.setProgress();
        try {
            saveLicense(directory, deviceName);
            final String macAddress = switchDataModel.getCurrentNetworkData().getMacAddress();

            final String toolversionFile = directory + "settings." + TxtExtension.TXT.getExtension();

            // keys() is overridden to return the keys sorted. The raw list sorts safely because
            // every key set here is a String.
            final Properties prop = new Properties() {
                @Override
                public synchronized Enumeration<Object> keys() {
                    final Enumeration<Object> keysEnum = super.keys();
                    final List keyList = new ArrayList();
                    while (keysEnum.hasMoreElements()) {
                        keyList.add(keysEnum.nextElement());
                    }
                    Collections.sort(keyList);
                    return Collections.enumeration(keyList);

                }
            };
            final ConfigData configData = switchDataModel.getConfigData();
            final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();

            // In grid mode each reachable active matrix adds serials under its own OId suffix,
            // then the master device is resolved. Otherwise only the local switch is read, with
            // modules 1 through the configured module count.
            if (switchDataModel.getConfigMetaData().getVersion() >= 196608 && isGridEnabled) {
                TeraSwitchDataModel model;
                final String[] address = new String[1];
                for (final MatrixData md : configData.getConfigDataManager().getActiveMatrices()) {
                    address[0] = IpUtil.getAddressString(md.getHost());
                    if (address[0].equals("0.0.0.0")) {
                        continue;
                    }

                    model = Utilities.getExternalModel(switchDataModel, md.getDevice(), address[0]);
                    if (model == null) {
                        LOG.log(Level.WARNING, "model not reachable {0}", address[0]);
                        continue;
                    }
                    model.getSwitchModuleData().reloadModules();
                    saveSerial(prop, model, md.getOId(), md.getFirstModule(), md.getLastModule());

                }
                saveMasterDevice(prop);

            } else {
                saveSerial(prop, switchDataModel, 0, 1, switchDataModel.getConfigMetaData().getModuleCount());
            }

            prop.setProperty("mac.address", macAddress);
            prop.setProperty("tool.verion", System.getProperty("toolversion"));
            prop.setProperty("java.class.path", System.getProperty("java.class.path"));
            prop.setProperty("java.home", System.getProperty("java.home"));
            prop.setProperty("java.vendor", System.getProperty("java.vendor"));
            prop.setProperty("java.vendor.url", System.getProperty("java.vendor.url"));
            prop.setProperty("java.version", System.getProperty("java.version"));
            prop.setProperty("os.arch", System.getProperty("os.arch"));
            prop.setProperty("os.name", System.getProperty("os.name"));
            prop.setProperty("os.version", System.getProperty("os.version"));
            final FileOutputStream out = new FileOutputStream(toolversionFile);
            // A null comment means store writes only its date comment line before the sorted-key
            // entries.
            prop.store(out, null);
            out.close();
            zipFile(toolversionFile);
        } catch (BusyException | ConfigException | IOException ex) {
            LOG.log(Level.SEVERE, "saveMisc", ex);
            successful = false;
            isValid.set(false);
        } finally {
            if (successful) {
                step.setSuccessful();
            } else {
                step.setFailed();
            }
        }
    }

    /**
     * Waits up to 10 passes of about 1000 ms for a grid master event whose grid name equals this
     * system's name, and records that event's device as "master". It gives up after roughly 10
     * seconds.
     */
    private void saveMasterDevice(final Properties prop) {
        final TeraSwitchDataModel switchDataModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        int count = 0;
        // Atomic because the listener may set it on the event handler's thread while this loop
        // polls it.
        final AtomicBoolean saved = new AtomicBoolean(false);
        while (!saved.get() && count < 10) {
            final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
            if (gmeHandler != null) {
                gmeHandler.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        final String gridname = ((GridData) evt.getNewValue()).getGridname();
                        if (switchDataModel.getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)) {
                            prop.setProperty("master", ((GridData) evt.getNewValue()).getDevicename());
                            // The listener removes itself once it has matched, so later grid
                            // events no longer change the property.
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
        // Fallback after the timeout: the local device is recorded as master only if its own grid
        // data reports master status. Otherwise no "master" key is written.
        if (!saved.get()) {
            final MatrixData gridData = switchDataModel.getConfigData().getGridData();
            if (gridData.isStatusMaster()) {
                prop.setProperty("master", gridData.getDevice());
            }
        }

    }

    /**
     * Records the backplane serial and the serial of each available module in range. Keys get "_"
     * plus gridId when gridId is positive, so gridId 3 yields "serial.number.backplane_3" and
     * gridId 0 adds no suffix.
     */
    private void saveSerial(final Properties prop, final TeraSwitchDataModel model, final int gridId, final int firstModule, final int lastModule) throws BusyException {
        int serial = -1;
        try {
            serial = model.getSerial((byte) 0, (byte) 1, (byte) 0);
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // A failed read leaves serial at -1, and any value not above zero is written as
        // "FFFFFFFF".
        final String serialBackplane = (serial > 0) ? String.valueOf(serial) : "FFFFFFFF";

        String suffix = "";
        if (gridId > 0) {
            suffix = "_" + gridId;
        }
        prop.setProperty("serial.number.backplane" + suffix, serialBackplane);
        for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // Module 0 always qualifies. Others must fall within firstModule..lastModule, so first
            // 1 and last 8 admit modules 0 through 8.
            if (moduleData.isStatusAvailable() && (moduleData.getOId() == 0 || (moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule))) {
                try {
                    serial = model.getSerial((byte) moduleData.getOId(), (byte) 0, (byte) 0);
                    prop.setProperty("serial.number." + moduleData.getOId() + suffix, String.valueOf(serial));
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * For each name in CONFIG_NAMES it reads url + name + ".dtc" over FTP, trying at most five
     * loop passes. A config is written and zipped only when a pass ends with error false. One
     * TeraConfigDataModel is reused for every name.
     */
    private void saveAvailableConfig(final String configFilePattern) throws IOException, ConfigException {
        //read config over ftp
        final String url = lm.getLookup().lookup(PropertyFeature.class).getValue("url", String.class);
        final TeraConfigDataModel cfgModel = new TeraConfigDataModel();
        for (final String configName : TeraConstants.CONFIG_NAMES) {
            boolean error = false;
            int tryCounter = 0;
            final String path = url + configName + ".dtc";
            do {
                try {
                    tryCounter++;
                    error = false;
                    // Verbose output is switched off for the duration of the FTP read.
                    cfgModel.setVerbose(false);
                    cfgModel.readFTP(path);
                    cfgModel.setVerbose(true);
                } catch (ConfigException e) {
                    error = true;
                    try {
                        cfgModel.readFTP(path);
                    } catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            } while (error && tryCounter < 5);
            //save config
            if (!error) {
                String configFile = MessageFormat.format(configFilePattern, configName);
                cfgModel.writeFile(configFile);
                zipFile(configFile);
            }
        }
    }

    /**
     * Appends one record per eligible port of each available IO module. A record is three address
     * bytes followed by the part number string, written with length 30 and fill byte 0.
     */
    private void savePartNo(final String fileName, final TeraSwitchDataModel model) {
        OutputStream os = null;
        try {
            final CfgWriter writer = new CfgWriter(os = new FileOutputStream(fileName, true));
            for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                //read part numbers on all available IOs
                if (moduleData.isStatusAvailable() && moduleData.getOId() > 0) {
                    if (model instanceof TeraSwitchDataModel) {
                        byte localPort = 0;
                        final int PORTS_PER_IO = model.getConfigData().getConfigMetaData().getPortsPerIO();
                        // Example: module OId 2 with 8 ports per IO covers global ports 8 to 15,
                        // while localPort counts 1 to 8 within the module.
                        for (int i = (moduleData.getOId() - 1) * PORTS_PER_IO; i < moduleData.getOId() * PORTS_PER_IO; i++) {
                            localPort++;
                            final PortData portData = model.getConfigData().getPortData(i);
                            boolean isKCC = true;
                            final ExtenderData extenderData = portData.getExtenderData();
                            if (extenderData == null) {
                                isKCC = false;
                            }
                            int port = 0;
                            if (extenderData != null) {
                                // The read port is the default, replaced by the extender's port
                                // when that is non-zero.
                                port = extenderData.getRdPort();
                                if (extenderData.getPort() != 0) {
                                    port = extenderData.getPort();
                                }
                            }

                            // A port is read only when it has an extender with a non-zero port
                            // that is neither a fixed port nor uni type.
                            isKCC = isKCC && port != 0 && !extenderData.isStatusFixPort() && !extenderData.isUniType();

                            if (isKCC) {

                                final byte level1 = (byte) moduleData.getOId();
                                final byte level2 = localPort;
                                final byte level3 = (byte) 1;
                                try {

                                    final String partNo = model.getPartNo(level1, level2, level3);

                                    if (partNo != null) {
                                        writer.writeByte(level1);
                                        writer.writeByte(level2);
                                        writer.writeByte(level3);
                                        writer.writeString(partNo, 30, (byte) 0);
                                    } else {
                                        // A null part number writes no record, so the file keeps
                                        // only the successful reads.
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
        } catch (final FileNotFoundException ex) {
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
     * Adds the file under its base name only, then deletes the source even if copying fails. Two
     * files with the same base name in one archive make ZipOutputStream throw a ZipException for
     * the duplicate entry.
     */
    protected void zipFile(final String fileName) throws FileNotFoundException, IOException {
        LOG.log(Level.INFO, "zipFile: {0}", fileName);
        final File file = new File(fileName);
        final FileInputStream in = new FileInputStream(file);
        try {
            zos.putNextEntry(new ZipEntry(file.getName()));
            final byte[] ioBuffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is copied as read.
            while ((bytesRead = in.read(ioBuffer)) > 0) {
                zos.write(ioBuffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            in.close();
            file.delete();
        }
    }

    /**
     * Forwards progress text to the wizard's info message, and ignores it while readSettings has
     * not yet supplied a descriptor.
     */
    private final class SaveInfo implements InfoFeature {

        @Override
        public void info(final String text) {
            if (wizardDescriptor != null) {
                wizardDescriptor.putProperty("WizardPanel_infoMessage", text);
            }
        }

    }

}
