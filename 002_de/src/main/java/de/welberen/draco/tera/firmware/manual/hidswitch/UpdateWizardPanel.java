/*
 * Reads a firmware archive chosen by the user and writes the images that fit the identified device
 * to that device's drive, one after another. A progress bar and a message panel show how the run
 * is going, and the names that were written are passed on to later wizard steps. readSettings
 * takes the drive, the detected files and the device type from earlier steps. The Update button
 * then runs initUpdate and executeUpdate on a new thread. Write progress reaches the bar as
 * FirmwareUpdateManager events on the shared PropertyChangeSupport, and the panel becomes valid
 * only after a run that succeeds.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.lookup.AccessibleProxyLookup;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.manual.FirmwareUpdateManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

@NbBundle.Messages({
        "UpdateWizardPanel.name=Update Firmware",
        "UpdateWizardPanel.info.step1=Choose code to be updated.",
        "UpdateWizardPanel.info.step2=Execute the update process and wait until it is finished. After finish, replugged the device again.",
        "UpdateWizardPanel.file=File",
        "UpdateWizardPanel.progress=Progress",
        "UpdateWizardPanel.update=Update",
        "UpdateWizardPanel_analyze=File available. Update possible.",
        "UpdateWizardPanel_success=Update finished successfully. Device will restart and maybe appear with a new drive letter. If a module was updated a power supply needs to be reconnected. Disconnect device before replugging it again!",
        "UpdateWizardPanel_failed=Update failed!",
        "UpdateWizardPanel_wait_start=Wait for device",
        "UpdateWizardPanel_wait_stop=Device ready",
        "UpdateWizardPanel_restart_start=Restart device, just a moment.",
        "UpdateWizardPanel_restart_finished=Restart finished.",
        "UpdateWizardPanel_update_start={0} started, wait for update to finish. This may take a while.",
        "UpdateWizardPanel_update_finished={0} finished."
})
public class UpdateWizardPanel extends AbstractWizardPanel.Active<Component> implements LookupModifiable {

    // Key under which storeSettings passes the list of device file names that were written in the
    // last run.
    public static final String PROPERTY_EXTENDER_UPDATED_FILES = "UpdateWizardPanel.updatedFiles"; // NOI18N

    private static final System.Logger LOG = System.getLogger(UpdateWizardPanel.class.getName());

    // Progress scale: reading the archive takes the bar to one twentieth (500), the write events
    // together add about 8500, and the finally block of the update thread sets the full 10000.
    private static final int PROGRESSBAR_MAXIMUM = 10000;
    private MessagePanel messagePanel;
    private ProgressBar progressBar;
    private JButton btnUpdate;
    // Shared by the analyzer, the update manager and the progress listener, so events fired by
    // either object reach the listeners added here.
    private final PropertyChangeSupport pcs;
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;
    // Files found on the device drive by the identification step; isAvailableFile only accepts
    // names that match one of these.
    private List<File> detectedFiles;

    private final List<UpdType> updateItems = new ArrayList<>();
    private String drive;
    // Maps a device file name to the bytes of the archive entry read for it; an empty map after
    // initUpdate means there is nothing to update.
    private final Map<String, byte[]> itemsMap = new HashMap<>();

    private FirmwareUpdateManager fum;
    // Amount added to the progress bar for each update_progress event, computed in initUpdate from
    // the total image size.
    private double step = 0;
    private boolean isValid = false;
    // Static tables keyed by the device-side names from the per-type file lists, each giving the
    // archive entry names accepted for that name; every constructor call puts the same values
    // again, overwriting the earlier ones.
    private final static Map<String, String[]> USWITCH10_4_FILE_MAPPER = new HashMap<>();
    private final static Map<String, String[]> USWITCH10_8_FILE_MAPPER = new HashMap<>();
    private final static Map<String, String[]> USWITCH20_4_FILE_MAPPER = new HashMap<>();
    private final static Map<String, String[]> USWITCH20_4_MODGPIO_FILE_MAPPER = new HashMap<>();
    private final static Map<String, String[]> USWITCH20_4_MORGPIO_FILE_MAPPER = new HashMap<>();

    private DeviceType deviceType = DeviceType.UNKNOWN;
    private List<String> files;
    private List<String> updatedFiles = new ArrayList<>();
    // Table chosen by initUpdate to match deviceType.
    private Map<String, String[]> uswitchFileMapper;

    // Device name to the archive entry name that matched it; write uses that entry name as the
    // file name on the drive.
    private final Map<String, String> updateFileMapper = new HashMap<>();
    private final InstanceContent instanceContent = new InstanceContent();
    private final AccessibleProxyLookup tokenLookup = new AccessibleProxyLookup();
    // Merges this panel's own instance content, which holds the analyzer, with tokenLookup;
    // getLookup returns this merged view.
    private final ProxyLookup lookup = new ProxyLookup(new AbstractLookup(instanceContent), tokenLookup);

    // Drive file prefix also accepted for the EXT_MOD_GPIO display name in isAvailableFile.
    private final static String MODGPIFW_FILENAME = "MODGPIFW";

    public UpdateWizardPanel() {
        pcs = new PropertyChangeSupport(this);
        firmwareAnalyzer = new EnhancedFirmwareAnalyzer(pcs);
        // Puts the analyzer into the instance content so that it can be found through getLookup.
        addLookupItem(firmwareAnalyzer);

        // The two 10-series tables differ only in the connector file name and in the number of CPU
        // entries: four here and eight in the next table.
        USWITCH10_4_FILE_MAPPER.put("FPGA-FW", UpdType.U_FPGA_FW.getFileNames());
        USWITCH10_4_FILE_MAPPER.put("FW", UpdType.U_HID_MINOR.getFileNames());
        USWITCH10_4_FILE_MAPPER.put("HID-CON", new String[]{"HID4CON.pfw"});
        USWITCH10_4_FILE_MAPPER.put("HID-CPU1", UpdType.U_HID_CPU_1.getFileNames());
        USWITCH10_4_FILE_MAPPER.put("HID-CPU2", UpdType.U_HID_CPU_2.getFileNames());
        USWITCH10_4_FILE_MAPPER.put("HID-CPU3", UpdType.U_HID_CPU_3.getFileNames());
        USWITCH10_4_FILE_MAPPER.put("HID-CPU4", UpdType.U_HID_CPU_4.getFileNames());

        USWITCH10_8_FILE_MAPPER.put("FPGA-FW", UpdType.U_FPGA_FW.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("FW", UpdType.U_HID_MINOR.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CON", new String[]{"HID8CON.pfw"});
        USWITCH10_8_FILE_MAPPER.put("HID-CPU1", UpdType.U_HID_CPU_1.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU2", UpdType.U_HID_CPU_2.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU3", UpdType.U_HID_CPU_3.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU4", UpdType.U_HID_CPU_4.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU5", UpdType.U_HID_CPU_5.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU6", UpdType.U_HID_CPU_6.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU7", UpdType.U_HID_CPU_7.getFileNames());
        USWITCH10_8_FILE_MAPPER.put("HID-CPU8", UpdType.U_HID_CPU_8.getFileNames());

        USWITCH20_4_FILE_MAPPER.put("HUSWITCH", UpdType.HUSWITCH.getFileNames());
        USWITCH20_4_FILE_MAPPER.put("HUSWMSD", UpdType.HUSWMSD.getFileNames());
        USWITCH20_4_FILE_MAPPER.put("HID4CON", UpdType.HID4CON.getFileNames());
        USWITCH20_4_FILE_MAPPER.put("HIDCPU1", UpdType.HIDCPU1.getFileNames());
        USWITCH20_4_FILE_MAPPER.put("HIDCPU2", UpdType.HIDCPU2.getFileNames());
        USWITCH20_4_FILE_MAPPER.put("HIDCPU3", UpdType.HIDCPU3.getFileNames());
        USWITCH20_4_FILE_MAPPER.put("HIDCPU4", UpdType.HIDCPU4.getFileNames());

        // The two GPIO variants of the 20-series take the base 20-series set and each add one
        // module entry.
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HUSWITCH", UpdType.HUSWITCH.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HUSWMSD", UpdType.HUSWMSD.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HID4CON", UpdType.HID4CON.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HIDCPU1", UpdType.HIDCPU1.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HIDCPU2", UpdType.HIDCPU2.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HIDCPU3", UpdType.HIDCPU3.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("HIDCPU4", UpdType.HIDCPU4.getFileNames());
        USWITCH20_4_MODGPIO_FILE_MAPPER.put("MODGPIO", UpdType.EXT_MOD_GPIO.getFileNames());

        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HUSWITCH", UpdType.HUSWITCH.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HUSWMSD", UpdType.HUSWMSD.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HID4CON", UpdType.HID4CON.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HIDCPU1", UpdType.HIDCPU1.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HIDCPU2", UpdType.HIDCPU2.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HIDCPU3", UpdType.HIDCPU3.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("HIDCPU4", UpdType.HIDCPU4.getFileNames());
        USWITCH20_4_MORGPIO_FILE_MAPPER.put("MORGPIO", UpdType.EXT_MOR_GPIO.getFileNames());
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(UpdateWizardPanel.class, "UpdateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel updatePanel = new JPanel(new BorderLayout());
        updatePanel.setName(UpdateWizardPanel.class.getCanonicalName());
        JPanel innerPanel = new JPanel(new VerticalLayout(4));
        OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.UpdateWizardPanel_info_step1());
        lblStep1.setName("UpdateWizardPanel.info.step1");
        innerPanel.add(lblStep1);
        OrderedListLabel lblStep2 = new OrderedListLabel("2", Bundle.UpdateWizardPanel_info_step2());
        lblStep2.setName("UpdateWizardPanel.info.step2");
        innerPanel.add(lblStep2);
        innerPanel.add(createFileSelection(updatePanel));
        innerPanel.add(createUpdateAndProgress());
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 295));
        messagePanel.setMinimumSize(new Dimension(100, 295));
        messagePanel.setMaximumSize(new Dimension(100, 295));
        innerPanel.add(messagePanel);
        innerPanel.add(new JLabel(""));

        updatePanel.add(innerPanel, BorderLayout.NORTH);

        updatePanel.setMinimumSize(new Dimension(700, 440));
        updatePanel.setMaximumSize(new Dimension(700, 440));
        updatePanel.setPreferredSize(new Dimension(700, 440));

        // When the analyzer reports an archive through the DirectoryHfw property, a posted task
        // shows that an update is possible and enables the Update button.
        firmwareAnalyzer.addPropertyChangeListener(evt -> {
            if ("FirmwareAnalyzer.DirectoryHfw".equals(evt.getPropertyName())) {
                RequestProcessor.getDefault().post(() -> {
                    messagePanel.info(Bundle.UpdateWizardPanel_analyze());
                    btnUpdate.setEnabled(true);
                });
            }
        });
        
        // The manager gets the shared pcs, so its update_progress events reach the listener added
        // in createUpdateAndProgress.
        fum = new FirmwareUpdateManager(pcs);
        
        // Files dropped onto the panel go to the analyzer through a manager restricted to the HFW
        // extension.
        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(updatePanel);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(firmwareAnalyzer, TeraExtension.HFW));
        updatePanel.addAncestorListener(drapAndDropPane);
        return updatePanel;
    }

    /**
     * Adds another token to the lookup.
     *
     * @param obj the token to be added to the lookup.
     */
    @Override
    public final void addLookupItem(final Object obj) {
        // A null token is ignored, both here and in the remove and replace methods.
        if (null != obj) {
            instanceContent.add(obj);
        }
    }

    /**
     * Removes a token from the lookup.
     *
     * @param obj the token to be removed from the lookup.
     */
    @Override
    public final void removeLookupItem(final Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }

    /**
     * Removes a token from the lookup and adds another one in the same step.
     *
     * @param obj the token to be replaced.
     */
    @Override
    public final void replaceLookupItem(Object obj) {
        // Removes the same object and adds it back, so it is registered again instead of being
        // swapped for a different one.
        if (null != obj) {
            removeLookupItem(obj);
            addLookupItem(obj);
        }
    }

    /**
     * @return the lookup which contains the wizards token.
     */
    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // Each visit to the step clears the messages and the bar and sets isValid to false, so
        // Next stays blocked until a new update succeeds.
        messagePanel.clear();
        progressBar.setValue(0);
        isValid = false;
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        detectedFiles = (List<File>) data.getProperty("IdentificationWizardPanel.files");
        deviceType = (DeviceType) data.getProperty("IdentificationWizardPanel.deviceType");
        // If the analyzer still holds a path that is a regular file, it is handed back through
        // setUpdatePath.
        File file = firmwareAnalyzer.getUpdatePath(TeraExtension.HFW);
        if (file != null && file.isFile()) {
            firmwareAnalyzer.setUpdatePath(file, TeraExtension.HFW, true);
        }
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(PROPERTY_EXTENDER_UPDATED_FILES, updatedFiles);
    }

    private JPanel createFileSelection(JPanel parentPanel) {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(Bundle.UpdateWizardPanel_file());
        label.setName("UpdateWizardPanel.file");
        label.setPreferredSize(new Dimension(130, 27));
        panel.add(label, BorderLayout.WEST);
        // File chooser panel limited to the HFW extension; this panel is passed in as well.
        JPanel directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(parentPanel, this, Arrays.asList(TeraExtension.HFW), false, 489);
        panel.add(directoryPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(Bundle.UpdateWizardPanel_progress());
        label.setName("UpdateWizardPanel.progress");
        label.setPreferredSize(new Dimension(130, 20));
        panel.add(label, BorderLayout.WEST);

        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar, BorderLayout.CENTER);
        // Each progress event adds step to the current bar value; the int cast drops the fraction
        // each time, so with a step of 4.25 a bar at 500 moves to 504 and then to 508.
        pcs.addPropertyChangeListener(evt -> {
            if ("FirmwareUpdateManager.update_progress".equals(evt.getPropertyName())) {
                double value = progressBar.getValue();
                value = value + step;
                progressBar.setValue((int) value);
            }
        });

        btnUpdate = new JButton(Bundle.UpdateWizardPanel_update());
        btnUpdate.setEnabled(false);
        // The update runs on its own thread, because the drive waits and ten-second pauses in
        // executeUpdate would otherwise block the UI for the whole run.
        btnUpdate.addActionListener(e -> {
            messagePanel.clear();
            btnUpdate.setEnabled(false);
            Thread th = new Thread(() -> {
                boolean isSuccessful = false;
                btnUpdate.setEnabled(false);
                try {
                    // The run counts as a success only if initUpdate read at least one image and
                    // executeUpdate returned without throwing.
                    if (initUpdate()) {
                        executeUpdate();
                        isSuccessful = true;
                    }
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                    return;
                } finally {
                    if (isSuccessful) {
                        messagePanel.success(Bundle.UpdateWizardPanel_success());
                        isValid = true;
                        fireChangeEvent();
                    } else {
                        messagePanel.error(Bundle.UpdateWizardPanel_failed());
                    }
                    // The bar is filled and the button enabled again whether the run succeeded or
                    // failed.
                    progressBar.setValue(PROGRESSBAR_MAXIMUM);
                    btnUpdate.setEnabled(true);
                }
            });           
            th.start();          
        });

        panel.add(btnUpdate, BorderLayout.EAST);

        return panel;
    }

    // Clears all state of a previous run so a second click starts fresh. Returns false when no
    // image was read from the archive; a read failure surfaces as an IOException.
    private boolean initUpdate() throws FileNotFoundException, IOException {
        updateFileMapper.clear();
        fum.reset();
        updateItems.clear();
        itemsMap.clear();
        updatedFiles.clear();
        progressBar.setMaximum(PROGRESSBAR_MAXIMUM);
        progressBar.setValue(0);
        // Any device type not listed here leaves files and uswitchFileMapper as an earlier run set
        // them.
        if (deviceType == DeviceType.USWITCH10_4) {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_4_FILES;
            uswitchFileMapper = USWITCH10_4_FILE_MAPPER;
        } else if (deviceType == DeviceType.USWITCH10_8) {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH10_8_FILES;
            uswitchFileMapper = USWITCH10_8_FILE_MAPPER;
        } else if (deviceType == DeviceType.USWITCH20_4) {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_FILES;
            uswitchFileMapper = USWITCH20_4_FILE_MAPPER;
        } else if (deviceType == DeviceType.USWITCH20_4_MODGPIO) {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MODGPIO_FILES;
            uswitchFileMapper = USWITCH20_4_MODGPIO_FILE_MAPPER;
        } else if (deviceType == DeviceType.USWITCH20_4_MORGPIO) {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH20_4_MORGPIO_FILES;
            uswitchFileMapper = USWITCH20_4_MORGPIO_FILE_MAPPER;
        }

        // For each device file the type expects that is also present on the drive, the archive is
        // opened again from its start and searched for an entry with one of the allowed names.
        for (String fileName : files) {
            if (isAvailableFile(fileName)) {
                String[] updateFileNames = uswitchFileMapper.get(fileName);
                InputStream is = null;
                FileInputStream fis = null;
                BufferedInputStream bis = null;
                try {
                    // A directory as update path is skipped for every name, so itemsMap stays
                    // empty and initUpdate returns false.
                    if (firmwareAnalyzer.getUpdatePath().isDirectory()) {
                        continue;
                    }
                    fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                    bis = new BufferedInputStream(fis);
                    try (ZipInputStream zis = new ZipInputStream(bis)) {
                        ZipEntry entry;
                        boolean found = false;
                        while ((entry = zis.getNextEntry()) != null) {
                            for (String updateFileName : updateFileNames) {
                                // Case is ignored: an entry named hid4con.PFW matches the allowed
                                // name HID4CON.pfw.
                                if (updateFileName.toUpperCase().equals(entry.getName().toUpperCase())) {
                                    updateFileMapper.put(fileName, updateFileName);
                                    is = zis;
                                    found = true;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        if (is != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int nRead;
                            // Copies the entry in 16 KiB chunks until read returns -1 at the end
                            // of the entry.
                            byte[] data = new byte[16384];
                            while ((nRead = is.read(data, 0, data.length)) != -1) {
                                baos.write(data, 0, nRead);
                            }
                            baos.flush();
                            itemsMap.put(fileName, baos.toByteArray());
                            is = null;
                        }
                    }
                } finally {
                    // The zip stream is already closed by try-with-resources, which closes the
                    // streams under it; these calls cover a failure before that block is reached.
                    if (fis != null) {
                        fis.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                }
            }
        }

        // 10000 / 20 = 500, which marks the reading phase as finished.
        progressBar.setValue(PROGRESSBAR_MAXIMUM / 20);

        int totalBytesLength = 0;
        for (byte[] data : itemsMap.values()) {
            totalBytesLength += data.length;
        }
        // Spreads 8500 bar units over one event per 2048 bytes of image data: 204800 bytes give
        // 100 such blocks and a step of 85. With no images the divisor is 0 and step becomes
        // infinite, but then false is returned and no write runs.
        step = 8500.0 / (totalBytesLength / 2048.0);
        return !itemsMap.isEmpty();
    }

    // Matches by prefix: a drive file named HIDCPU1 plus any suffix counts for the name HIDCPU1.
    // The && binds tighter than the ||, so a file starting with MODGPIFW counts only for the
    // EXT_MOD_GPIO display name.
    private boolean isAvailableFile(String fileName) {
        for (File file : detectedFiles) {
            if (file.getName().startsWith(fileName)
                    || fileName.equals(UpdType.EXT_MOD_GPIO.getDisplayName()) && file.getName().startsWith(MODGPIFW_FILENAME)) {
                return true;
            }
        }
        return false;
    }

    private void executeUpdate() throws IOException {
        String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        boolean waitPowerCycle = false;
        // Goes through the device's own file list instead of the map, so images are written in the
        // order that list gives.
        for (String fileName : files) {
            if (itemsMap.containsKey(fileName)) {
                String updateFileName = updateFileMapper.get(fileName);
                // A power-cycle wait is needed after the U_HID_MINOR or HUSWMSD image, and after
                // every image when the OS name does not contain "win".
                if (Arrays.asList(UpdType.U_HID_MINOR.getFileNames()).contains(updateFileName)
                        || (!osName.contains("win"))
                        || Arrays.asList(UpdType.HUSWMSD.getFileNames()).contains(updateFileName)) {
                    waitPowerCycle = true;
                }
                byte[] byteArray = itemsMap.get(fileName);
                write(fileName, updateFileName, byteArray);
                updatedFiles.add(fileName);
            }
            // This block runs once for every listed name, including names without an image; those
            // get the ten-second pause, because waitPowerCycle is false for them.
            if (waitPowerCycle) {
                Path path = Paths.get(drive);
                messagePanel.startProgress(Bundle.UpdateWizardPanel_restart_start());
                // Blocks until the update manager reports the drive path available again, after
                // the device has restarted.
                fum.waitForDriveAvailable(path, true);
                messagePanel.stopProgress(Bundle.UpdateWizardPanel_restart_finished(), Constants.Severity.INFO);
                waitPowerCycle = false;
            } else {
                messagePanel.startProgress(Bundle.UpdateWizardPanel_wait_start());
                try {
                    TimeUnit.SECONDS.sleep(10);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                messagePanel.stopProgress(Bundle.UpdateWizardPanel_wait_stop(), Constants.Severity.INFO);
            }
        }
    }

    private void write(final String uswitchFileName, final String updateFileName, final byte[] bytes) throws IOException {
        // The target file sits at the drive root and takes the archive entry's name, so the entry
        // name chosen in initUpdate decides the file name on the device.
        Path path = Paths.get(drive, updateFileName);
        messagePanel.info(Bundle.UpdateWizardPanel_update_start(uswitchFileName));
        fum.write(path, bytes, false);
        messagePanel.info(Bundle.UpdateWizardPanel_update_finished(uswitchFileName));
    }

    @Override
    public boolean isValid() {
        // Becomes true only in the update thread after a successful run, followed by
        // fireChangeEvent; readSettings sets it back to false.
        return isValid;
    }

}
