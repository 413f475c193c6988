/*
 * Copies firmware for a HID switch onto the switch's mounted drive. The user picks an HFW file,
 * and the Update button is enabled once the analyzer reports that file. Pressing the button starts
 * a worker thread. The thread first calls initUpdate, which copies the model's entries out of the
 * archive into memory. It then calls executeUpdate, which writes the entries one by one through
 * FirmwareUpdateManager and pauses after each one. Progress events from the manager arrive through
 * the shared PropertyChangeSupport and move the bar forward by step. readSettings needs
 * createComponent to have run first, because it uses the message panel and progress bar built
 * there.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.manual.FirmwareUpdateManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class UpdateWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final Logger LOG = Logger.getLogger(UpdateWizardPanel.class.getName());

    /**
     * Scale of the progress bar. initUpdate gives 500 units to reading the archive and spreads
     * 8500 over the written bytes; the rest is filled when a run ends.
     */
    private static final int PROGRESSBAR_MAXIMUM = 10000;

    public static final String PROPERTY_VALIDATIONSTRING = "UpdateWizardPanel.validationstrings";

    private MessagePanel messagePanel;

    private ProgressBar progressBar;

    private JButton btnUpdate;

    /**
     * Shared event channel: the analyzer and the update manager both publish on it, and
     * createUpdateAndProgress listens on it for write progress.
     */
    private final PropertyChangeSupport pcs;

    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;

    private final List<FirmwareData.UpdType> updateItems = new ArrayList<>();

    /**
     * Drive root taken from the wizard data. Written files go directly under it, and executeUpdate
     * waits on it after a power cycle.
     */
    private String drive;

    /**
     * Maps a logical switch file name (a key of the file mappers) to the bytes of the archive
     * entry found for it. initUpdate fills it, and its key set decides which names executeUpdate
     * writes.
     */
    private final Map<String, byte[]> itemsMap = new HashMap<>();

    private FirmwareUpdateManager fum;

    /**
     * Bar units added per progress event, computed in initUpdate from the total byte count.
     */
    private double step = 0.0;

    /**
     * True only after a run has finished without error. readSettings resets it each time the step
     * is entered.
     */
    private boolean isValid = false;

    /**
     * Static tables, refilled with the same values by each constructor call, that map each logical
     * file name to the archive entry names that may supply it. The 8-port table adds HID-CPU5 to
     * HID-CPU8 and has its own HID-CON file.
     */
    private static final Map<String, String[]> uswitch4FileMapper = new HashMap<>();

    private static final Map<String, String[]> uswitch8FileMapper = new HashMap<>();

    /**
     * Port count from the identification step. The value 4 selects the 4-port tables; any other
     * value selects the 8-port ones.
     */
    private int uswitchSize = 0;

    private List<String> files;

    private Map<String, String[]> uswitchFileMapper;

    /**
     * Maps a logical file name to the archive entry name actually matched. executeUpdate uses it
     * to name the file on the drive and to decide whether to wait for a power cycle.
     */
    private final Map<String, String> updateFileMapper = new HashMap<>();

    public UpdateWizardPanel() {
        pcs = new PropertyChangeSupport(this);
        firmwareAnalyzer = new EnhancedFirmwareAnalyzer(pcs);
        uswitch4FileMapper.put("FPGA-FW", FirmwareData.UpdType.U_FPGA_FW.getFileNames());
        uswitch4FileMapper.put("FW", FirmwareData.UpdType.U_HID_MINOR.getFileNames());
        // HID-CON is the only key given a literal entry name rather than names from FirmwareData.
        uswitch4FileMapper.put("HID-CON", new String[]{"HID4CON.pfw"});
        uswitch4FileMapper.put("HID-CPU1", FirmwareData.UpdType.U_HID_CPU_1.getFileNames());
        uswitch4FileMapper.put("HID-CPU2", FirmwareData.UpdType.U_HID_CPU_2.getFileNames());
        uswitch4FileMapper.put("HID-CPU3", FirmwareData.UpdType.U_HID_CPU_3.getFileNames());
        uswitch4FileMapper.put("HID-CPU4", FirmwareData.UpdType.U_HID_CPU_4.getFileNames());
        uswitch8FileMapper.put("FPGA-FW", FirmwareData.UpdType.U_FPGA_FW.getFileNames());
        uswitch8FileMapper.put("FW", FirmwareData.UpdType.U_HID_MINOR.getFileNames());
        uswitch8FileMapper.put("HID-CON", new String[]{"HID8CON.pfw"});
        uswitch8FileMapper.put("HID-CPU1", FirmwareData.UpdType.U_HID_CPU_1.getFileNames());
        uswitch8FileMapper.put("HID-CPU2", FirmwareData.UpdType.U_HID_CPU_2.getFileNames());
        uswitch8FileMapper.put("HID-CPU3", FirmwareData.UpdType.U_HID_CPU_3.getFileNames());
        uswitch8FileMapper.put("HID-CPU4", FirmwareData.UpdType.U_HID_CPU_4.getFileNames());
        uswitch8FileMapper.put("HID-CPU5", FirmwareData.UpdType.U_HID_CPU_5.getFileNames());
        uswitch8FileMapper.put("HID-CPU6", FirmwareData.UpdType.U_HID_CPU_6.getFileNames());
        uswitch8FileMapper.put("HID-CPU7", FirmwareData.UpdType.U_HID_CPU_7.getFileNames());
        uswitch8FileMapper.put("HID-CPU8", FirmwareData.UpdType.U_HID_CPU_8.getFileNames());
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(UpdateWizardPanel.class, "UpdateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel updatePanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        updatePanel.add(new OrderedListLabel("1", Bundle.UpdateWizardPanel_info_step1()), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 1);
        updatePanel.add(new OrderedListLabel("2", Bundle.UpdateWizardPanel_info_step2()), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 2);
        updatePanel.add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 3);
        updatePanel.add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 4);
        updatePanel.add(new JLabel(Bundle.UpdateWizardPanel_messages()), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 295));
        messagePanel.setMinimumSize(new Dimension(100, 295));
        messagePanel.setMaximumSize(new Dimension(100, 295));
        gbcb = new GridBagConstraintsBuilder(0, 5);
        updatePanel.add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 6);
        updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());

        updatePanel.setMinimumSize(new Dimension(700, 450));
        updatePanel.setMaximumSize(new Dimension(700, 450));
        updatePanel.setPreferredSize(new Dimension(700, 450));

        firmwareAnalyzer.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only the HFW directory event is handled. The message and the button change are
                // posted to RequestProcessor rather than run inside the listener.
                if ("FirmwareAnalyzer.DirectoryHfw".equals(evt.getPropertyName())) {
                    RequestProcessor.getDefault().post(new Runnable() {

                        @Override
                        public void run() {
                            messagePanel.info(Bundle.UpdateWizardPanel_analyze());
                            btnUpdate.setEnabled(true);
                        }
                    });
                }
            }
        });

        // Built on the same pcs, so its update_progress events reach the listener that
        // createUpdateAndProgress registered above.
        fum = new FirmwareUpdateManager(pcs);

        // Files dropped on the panel reach the analyzer as HFW paths, the same way a file picked
        // in the selector does.
        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(updatePanel);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(firmwareAnalyzer, TeraExtension.HFW));
        updatePanel.addAncestorListener(drapAndDropPane);
        return updatePanel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        messagePanel.clear();
        progressBar.setValue(0);
        isValid = false;

        // Both properties come from earlier wizard steps. The size is unboxed to int, so that
        // property must be present.
        drive = (String) data.getProperty("SearchWizardPanel.drive");
        uswitchSize = (Integer) data.getProperty("IdentificationWizardPanel.size");
        // Hands a file picked on an earlier visit back to the analyzer, so it is processed again
        // when the step is re-entered.
        File file = firmwareAnalyzer.getUpdatePath(TeraExtension.HFW);
        if (file != null && file.isFile()) {
            firmwareAnalyzer.setUpdatePath(file, TeraExtension.HFW);
        }
    }

    private JPanel createFileSelection() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        JLabel label = new JLabel(Bundle.UpdateWizardPanel_file());
        label.setPreferredSize(new Dimension(130, 27));
        panel.add(label);

        JPanel directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(firmwareAnalyzer, TeraExtension.HFW, false, 489);
        panel.add(directoryPanel);
        return panel;
    }

    private JPanel createUpdateAndProgress() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JLabel label = new JLabel(Bundle.UpdateWizardPanel_progress());
        label.setPreferredSize(new Dimension(130, 20));
        panel.add(label);

        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));

        panel.add(progressBar);

        pcs.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Each progress event adds step to the current value, and the int cast drops the
                // fraction. Example: with step 16.6 and the bar at 500, the bar moves to 516, and
                // the next event starts from 516.
                if ("FirmwareUpdateManager.update_progress".equals(evt.getPropertyName())) {
                    double value = progressBar.getValue();
                    value += step;
                    progressBar.setValue((int) value);
                }
            }
        });
        btnUpdate = new JButton(Bundle.UpdateWizardPanel_update());
        // Stays disabled until the analyzer reports an HFW selection, and again while a run is in
        // progress.
        btnUpdate.setEnabled(false);
        btnUpdate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                messagePanel.clear();
                btnUpdate.setEnabled(false);
                // The update runs off the event thread because it blocks on file writes, drive
                // waits and ten-second pauses.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccessful = false;
                        btnUpdate.setEnabled(false);
                        try {
                            if (initUpdate()) {
                                executeUpdate();
                                isSuccessful = true;
                            }
                        } catch (IOException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        } finally {
                            // Failure covers both initUpdate finding no entries and an
                            // IOException. In either case the bar is filled and the button
                            // re-enabled so the user can try again.
                            if (isSuccessful) {
                                messagePanel.success(Bundle.UpdateWizardPanel_success());
                                isValid = true;
                                // Tells the wizard to query isValid again, which now allows moving
                                // on.
                                fireChangeEvent();
                            } else {
                                messagePanel.error(Bundle.UpdateWizardPanel_failed());
                            }
                            progressBar.setValue(PROGRESSBAR_MAXIMUM);
                            btnUpdate.setEnabled(true);
                        }
                    }
                });
                th.start();
            }
        });
        panel.add(btnUpdate);
        return panel;
    }

    /**
     * Clears all per-run state, then reads from the selected archive each entry the switch model
     * needs. Returns false when nothing matched, and the caller reports that as a failure.
     */
    private boolean initUpdate() throws FileNotFoundException, IOException {
        updateFileMapper.clear();
        fum.reset();
        updateItems.clear();
        itemsMap.clear();
        progressBar.setMaximum(PROGRESSBAR_MAXIMUM);
        progressBar.setValue(0);

        // The file list gives the logical names and their order; the mapper gives each name's
        // candidate entry names.
        if (uswitchSize == 4) {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH_4_FILES;
            uswitchFileMapper = uswitch4FileMapper;
        } else {
            files = de.welberen.draco.tera.common.hidswitch.Constants.USWITCH_8_FILES;
            uswitchFileMapper = uswitch8FileMapper;
        }

        // The archive is reopened for each logical name and scanned from the start until the first
        // entry whose name is one of that name's candidates. Names with no match are left out of
        // itemsMap.
        for (String fileName : files) {
            String[] updateFileNames = uswitchFileMapper.get(fileName);
            InputStream is = null;
            FileInputStream fis = null;
            BufferedInputStream bis = null;

            try {
                // Only a non-directory path is read, as a ZIP archive; a directory path adds no
                // entries.
                if (!firmwareAnalyzer.getUpdatePath().isDirectory()) {
                    fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                    bis = new java.io.BufferedInputStream(fis);
                    java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(bis);
                    java.util.zip.ZipEntry entry;
                    boolean found = false;
                    while ((entry = zis.getNextEntry()) != null) {
                        for (String updateFileName : updateFileNames) {
                            if (updateFileName.equals(entry.getName())) {
                                updateFileMapper.put(fileName, updateFileName);
                                is = zis;
                                found = true;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (is == null) {
                        zis.close();
                    } else {
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        byte[] data = new byte[16384];
                        int nRead;
                        // Once getNextEntry has positioned the stream, reading it returns only the
                        // current entry's bytes and gives -1 at the end of that entry.
                        while ((nRead = is.read(data, 0, data.length)) != -1) {
                            baos.write(data, 0, nRead);
                        }
                        baos.flush();
                        itemsMap.put(fileName, baos.toByteArray());
                    }
                }
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (final IOException ioe) {
                        // ignore
                    }
                }
                if (fis != null) {
                    fis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
        }
        // Marks the read phase as done (500 of 10000) before any writing starts.
        progressBar.setValue(500);
        if (itemsMap.isEmpty()) {
            return false;
        }
        int totalBytesLength = 0;
        for (final byte[] data : itemsMap.values()) {
            totalBytesLength += data.length;
        }
        // The remaining 8500 units are spread over the data in 2048-byte units. Example: 1,048,576
        // bytes in total is 512 units, so step = 8500 / 512 ≈ 16.6.
        step = PROGRESSBAR_MAXIMUM - 1500;
        step = step / (totalBytesLength / 2048.0);
        return !itemsMap.isEmpty();
    }

    /**
     * Writes the extracted entries in the order of files, so the order of that list is the order
     * in which the switch receives them.
     */
    private void executeUpdate() throws IOException {
        String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        boolean waitPowerCycle = false;
        for (String fileName : files) {
            if (itemsMap.containsKey(fileName)) {
                String updateFileName = updateFileMapper.get(fileName);
                // Writing one of the U_HID_MINOR entry names, or any write on a system whose name
                // lacks "win", is followed by waiting for the drive to come back instead of the
                // fixed pause.
                if (Arrays.asList(FirmwareData.UpdType.U_HID_MINOR.getFileNames()).contains(updateFileName) || !osName.contains("win")) {
                    waitPowerCycle = true;
                }
                final byte[] byteArray = itemsMap.get(fileName);
                write(fileName, updateFileName, byteArray);
            }

            // After each name, either waits through the update manager until the drive path is
            // available again and then clears the flag, or pauses for ten seconds.
            if (waitPowerCycle) {
                Path path = Paths.get(drive);
                messagePanel.startProgress(Bundle.UpdateWizardPanel_restart_start());
                fum.waitForDriveAvailable(path, true);
                messagePanel.stopProgress(Bundle.UpdateWizardPanel_restart_finished(), Constants.Severity.INFO);
                waitPowerCycle = false;
            } else {
                messagePanel.startProgress(Bundle.UpdateWizardPanel_wait_start());
                try {
                    TimeUnit.SECONDS.sleep(10L);
                } catch (InterruptedException ex) {
                    // An interrupt only prints the stack trace, and the loop goes on to the next
                    // name.
                    Exceptions.printStackTrace(ex);
                }
                messagePanel.stopProgress(Bundle.UpdateWizardPanel_wait_stop(), Constants.Severity.INFO);
            }
        }
    }

    private void write(final String uswitchFileName, final String updateFileName, byte[] bytes) throws IOException {
        // The file on the drive gets the matched archive entry's name and sits at the drive root.
        Path path = Paths.get(drive, updateFileName);
        messagePanel.info(Bundle.UpdateWizardPanel_update_start(uswitchFileName));
        fum.write(path, bytes);
        messagePanel.info(Bundle.UpdateWizardPanel_update_finished(uswitchFileName));
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

}
