/*
 * Implements a firmware update wizard step for extender devices. The user picks an EFW update
 * source through the directory selector or by drag and drop. The analyzer compares that source
 * with the files found by an earlier step and fills a table of current and update versions.
 * Pressing the update button converts each selected update to PFW bytes and writes it to the drive
 * chosen earlier: MSD types first, then the rest, waiting for restarts in between. The analyzer
 * and the update manager share one PropertyChangeSupport, and progress events on it advance the
 * bar. createComponent must run before readSettings, which uses the panels it builds.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.FirmwareInformation;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.action.DeselectAllAction;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class UpdateWizardPanel extends AbstractWizardPanel.Active<Component> {
    private static final Logger LOG = Logger.getLogger(UpdateWizardPanel.class.getName());
    /**
     * Column indices of the current and update version and date columns, handed to the status
     * renderer so it can compare each pair.
     */
    private static final int CURRENT_VERSION_COL = 2;
    private static final int UPDATE_VERSION_COL = 3;
    private static final int CURRENT_DATE_COL = 4;
    private static final int UPDATE_DATE_COL = 5;
    /**
     * The bar scale used by initUpdate: 500 after conversion, about 9000 spread over write
     * progress events, and the full value is set once the update thread ends.
     */
    private static final int PROGRESSBAR_MAXIMUM = 10000;
    /**
     * Key under which storeSettings publishes the verification strings for later wizard steps.
     */
    public static final String PROPERTY_VERIFICATIONSTRING = "UpdateWizardPanel.verificationstrings";

    private MessagePanel messagePanel;
    private ProgressBar progressBar;
    private JButton btnUpdate;
    /**
     * The same instance is passed to the analyzer and to the update manager; the listener added in
     * createUpdateAndProgress reacts to the manager's progress events on it.
     */
    private final PropertyChangeSupport pcs;
    private FirmwareTableModel tableModel;
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;
    /**
     * Files found by the identification step; they are analyzed against the update source and some
     * of them are deleted before USB updates.
     */
    private List<File> detectedFiles;
    /**
     * Update types of the selected rows, rebuilt by each initUpdate call.
     */
    private final List<UpdType> updateItems = new ArrayList<>();
    /**
     * Drive root from the search step; every write target and restart wait is resolved against it.
     */
    private String drive;
    /**
     * Converted PFW bytes per update type. A HashMap has no fixed iteration order, so
     * executeUpdate makes two passes to put MSD writes first instead of relying on order.
     */
    private final Map<UpdType, byte[]> itemsMap = new HashMap<>();
    /**
     * Created in createFirmwarePreview, so it is null until the component exists.
     */
    private FirmwareUpdateManager fum;
    /**
     * Progress bar units added per progress event, computed at the end of initUpdate.
     */
    private double step = 0;
    /**
     * Becomes true only after a successful update and is reset on every readSettings.
     */
    private boolean isValid = false;
    private final List<String> verificationsStrings = new ArrayList<>();
    private ExtTable table;

    public UpdateWizardPanel() {
        // The analyzer gets the same support object, so listeners on pcs also hear whatever it
        // fires there.
        this.pcs = new PropertyChangeSupport(this);
        firmwareAnalyzer = new EnhancedFirmwareAnalyzer(pcs);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(UpdateWizardPanel.class, "UpdateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        // The panel is a single grid column: step labels in rows 0 and 1, file selection, table,
        // progress row, message caption, and the message panel in rows 2 to 6.
        final JPanel updatePanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        updatePanel.add(new OrderedListLabel("1", Bundle.UpdateWizardPanel_info_step1()), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 1);
        updatePanel.add(new OrderedListLabel("2", Bundle.UpdateWizardPanel_info_step2()), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 2);
        updatePanel.add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 3);
        updatePanel.add(createFirmwarePreview(), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 4);
        updatePanel.add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 5);
        updatePanel.add(new JLabel(Bundle.UpdateWizardPanel_messages()), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(5, 0, 2, 0)).build());
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 150));
        messagePanel.setMinimumSize(new Dimension(100, 150));
        messagePanel.setMaximumSize(new Dimension(100, 150));
        gbcb = new GridBagConstraintsBuilder(0, 6);
        updatePanel.add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 0, 2, 0)).build());
        gbcb = new GridBagConstraintsBuilder(0, 7);
        // An empty label with weighty 1 takes up the spare height, so the rows above stay packed
        // at the top.
        updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1d).build());

        updatePanel.setMinimumSize(new Dimension(700, 450));
        updatePanel.setMaximumSize(new Dimension(700, 450));
        updatePanel.setPreferredSize(new Dimension(700, 450));

        // Drops on the panel are routed to the analyzer as EFW sources, the same way the directory
        // selector sets them.
        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(updatePanel);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(firmwareAnalyzer, TeraExtension.EFW));
        updatePanel.addAncestorListener(drapAndDropPane);
        return updatePanel;
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        // Each time the step is shown, messages, progress, table rows and the valid flag are
        // reset, so a revisit starts over.
        messagePanel.clear();
        progressBar.setValue(0);
        tableModel.clear();
        isValid = false;

        drive = (String) data.getProperty("SearchWizardPanel.drive");
        // Unchecked cast; the identification step is expected to store a List of File here.
        detectedFiles = (List<File>) data.getProperty("IdentificationWizardPanel.files");

        // Only a previously chosen file is re-set, which makes the DirectoryEfw listener analyze
        // it against the newly read detectedFiles. A previously chosen directory is not re-set.
        File file = firmwareAnalyzer.getUpdatePath(TeraExtension.EFW);
        if (file != null && file.isFile()) {
            // wert uebergeben, damit selection event ausgelöst wird.
            firmwareAnalyzer.setUpdatePath(file, TeraExtension.EFW);
        }
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Cleared first so repeated calls do not pile up strings from earlier visits.
        verificationsStrings.clear();
        for (FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                final DateTimeFormatter df = DateTimeFormat.forPattern("dd.MM.yyyy");
                // Each selected row gives name, type, the literal 1, update version and the update
                // date as zero-padded day.month.four-digit year. For example, name N, type T and
                // version 2.1 give "N T 1 2.1" followed by the date.
                verificationsStrings.add(String.format("%s %s 1 %s %s", ftd.getName(), ftd.getType(), ftd.getUpdateVersion(), ftd.getUpdateDate().toString(df)));
            }
        }
        data.putProperty(PROPERTY_VERIFICATIONSTRING, verificationsStrings);
    }

    private JPanel createFileSelection() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        JLabel label = new JLabel(Bundle.UpdateWizardPanel_file());
        label.setPreferredSize(new Dimension(130, 27));
        panel.add(label);

        // The selector is bound to the analyzer for EFW, so picking a path goes through the same
        // change event as a drop.
        JPanel directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(firmwareAnalyzer, TeraExtension.EFW, false, 489);
        panel.add(directoryPanel);

        return panel;
    }

    private JScrollPane createFirmwarePreview() {
        tableModel = new FirmwareTableModel(firmwareAnalyzer);
        // One renderer instance serves all four version and date columns, because it needs both
        // sides of each pair.
        final StatusColoredCellRenderer renderer = new StatusColoredCellRenderer(CURRENT_VERSION_COL, CURRENT_DATE_COL, UPDATE_VERSION_COL, UPDATE_DATE_COL);
        TableColumn tc;
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, 16));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, 16));
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 3, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 4, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 5, 16));
        tc.setCellRenderer(renderer);
        // Column 6 is the boolean column; the deselect-all popup below targets it by its name.
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 6, 50));

        table = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(700, 145));
        pane.setMinimumSize(new Dimension(700, 145));
        pane.setMaximumSize(new Dimension(700, 145));

        // Every table change reports the analysis outcome: no rows means an error and a disabled
        // update button, otherwise an info message and an enabled button. The work is posted to
        // the default RequestProcessor instead of running in the caller's thread.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        if (tableModel.getRowCount() == 0) {
                            messagePanel.stopProgress(Bundle.UpdateWizardPanel_analyze_failed(), Constants.Severity.ERROR);
                            btnUpdate.setEnabled(false);
                        } else {
                            messagePanel.stopProgress(Bundle.UpdateWizardPanel_analyze_stop(), Constants.Severity.INFO);
                            btnUpdate.setEnabled(true);
                        }
                    }
                });
            }
        });

        firmwareAnalyzer.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Reacts only to a change of the EFW update path. Analysis runs only when the
                // earlier step found files. The table is refreshed either way, so the listener
                // above always stops the progress and sets the button.
                if ("FirmwareAnalyzer.DirectoryEfw".equals(evt.getPropertyName())) {
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            if (detectedFiles != null && !detectedFiles.isEmpty()) {
                                messagePanel.clear();
                                messagePanel.startProgress(Bundle.UpdateWizardPanel_analyze_start());
                                firmwareAnalyzer.analyzeExtenderFiles(detectedFiles);
                            }
                            tableModel.fireTableDataChanged();
                        }
                    });
                }
            }
        });

        JPopupMenu popupMenu = new JPopupMenu();
        // The same popup serves the header, the body and the scroll pane, so a right-click
        // anywhere on the table offers deselect-all.
        popupMenu.add(new DeselectAllAction(table, tableModel.getColumnName(6)));
        table.getTableHeader().setComponentPopupMenu(popupMenu);
        table.setComponentPopupMenu(popupMenu);
        pane.setComponentPopupMenu(popupMenu);

        // The manager shares pcs, so its progress events reach the bar listener in
        // createUpdateAndProgress.
        fum = new FirmwareUpdateManager(pcs);

        return pane;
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
            public void propertyChange(PropertyChangeEvent evt) {
                // Each progress event adds step to the current value, which is truncated to int
                // every time. With step 17.58 the bar goes from 500 to 517, then to 534, so each
                // event adds 17.
                if ("FirmwareUpdateManager.update_progress".equals(evt.getPropertyName())) {
                    double value = progressBar.getValue();
                    value = value + step;
                    progressBar.setValue((int) value);
                }
            }
        });

        btnUpdate = new JButton(Bundle.UpdateWizardPanel_update());
        btnUpdate.setEnabled(false);
        btnUpdate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The update runs on its own thread so the wizard stays responsive through the
                // writes and the restart waits.
                messagePanel.clear();
                btnUpdate.setEnabled(false);
                final Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccessful = false;
                        try {
                            if (initUpdate()) {
                                executeUpdate();
                                isSuccessful = true;
                            }
                        } catch (IOException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        } finally {
                            // Any exception that is not an IOException also reaches this block
                            // with isSuccessful still false, so the error message is shown before
                            // it propagates.
                            if (isSuccessful) {
                                messagePanel.success(Bundle.UpdateWizardPanel_success());
                                isValid = true;
                                // Announces the new isValid value so the wizard can enable moving
                                // on.
                                fireChangeEvent();
                            } else {
                                messagePanel.error(Bundle.UpdateWizardPanel_failed());
                            }
                            // Always runs, filling the bar and re-enabling the table that
                            // initUpdate disabled and the button that the click disabled.
                            progressBar.setValue(PROGRESSBAR_MAXIMUM);
                            table.setEnabled(true);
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
     * Prepares an update and returns false after showing an error when a selected type has no
     * analyzed firmware information or its file cannot be read. On success itemsMap holds the
     * converted bytes per type and step is set.
     */
    private boolean initUpdate() throws FileNotFoundException, IOException {
        // Alle Aktionen beim Starten des Updateprozesses
        table.setEnabled(false);
        fum.reset();
        updateItems.clear();
        itemsMap.clear();
        progressBar.setMaximum(PROGRESSBAR_MAXIMUM);
        progressBar.setValue(0);

        // Alle anzuwendenden Updates finden
        for (FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                // Rows are mapped to types by name. Two rows of the same type give duplicate
                // entries, and the later conversion overwrites the earlier one in itemsMap.
                final UpdType updType = UpdType.getExtenderType(ftd.getName());
                updateItems.add(updType);
            }
        }

        Upd2PwfConverter u2p = new Upd2PwfConverter();
        byte[] data;

        for (UpdType updType : updateItems) {
            FirmwareInformation firmwareInformation = (FirmwareInformation) firmwareAnalyzer.getFirmwareInformations().get(updType);
            if (firmwareInformation == null) {
                messagePanel.error(Bundle.UpdateWizardPanel_init_error());
                return false;
            }

            InputStream is = null;
            FileInputStream fis = null;
            BufferedInputStream bis = null;

            try {
                // A non-directory update path is read as a ZIP archive and scanned for the entry
                // whose name equals the firmware file name. The ZipInputStream is then positioned
                // at that entry's data.
                if (!firmwareAnalyzer.getUpdatePath().isDirectory()) {
                    fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                    bis = new BufferedInputStream(fis);
                    ZipEntry entry;
                    final ZipInputStream zis = new ZipInputStream(bis);
                    while ((entry = zis.getNextEntry()) != null) {
                        if (firmwareInformation.getFileName().equals(entry.getName())) {
                            is = zis;
                            break;
                        }
                    }
                    // When no entry matches, the archive stream is closed here because is stays
                    // null and the finally block would not close it.
                    if (is == null) {
                        zis.close();
                    }
                } else {
                    // In a directory source, the firmware file is looked up by its file name
                    // inside the update directory.
                    File file = new File(firmwareAnalyzer.getUpdatePath(null), firmwareInformation.getFileName());
                    if (!file.canRead()) {
                        messagePanel.error(Bundle.UpdateWizardPanel_file_error(file.getName()));
                        return false;
                    }
                    is = new FileInputStream(file);
                }

                data = u2p.convertUpd2Pfw(is, updType);
                itemsMap.put(updType, data);
            } finally {
                // Errors on closing the converter's input are ignored, while closing the file
                // streams can still throw IOException out of this method.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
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

        // Conversion is shown as the first 500 of 10000 units.
        progressBar.setValue(500);
        int totalBytesLength = 0;
        for (byte[] data1 : itemsMap.values()) {
            totalBytesLength = totalBytesLength + data1.length;
        }
        // Spreads 9000 units over the data counted in 2048-byte blocks, assuming one progress
        // event per block. For 1048576 bytes in total that is 512 blocks and a step of about
        // 17.58.
        step = 9000.0 / (totalBytesLength / 2048.0);
        return true;
    }

    /**
     * Writes the converted updates to the drive in a fixed order. This runs on the update thread
     * and blocks during restart waits and the final pause.
     */
    private void executeUpdate() throws IOException {
        boolean msdUpdated = false;
        boolean configTxtBackuped = false;
        // MSD Controller
        for (Map.Entry<UpdType, byte[]> entry : itemsMap.entrySet()) {
            UpdType updType = entry.getKey();
            // config.txt is backed up before each MSD write; configTxtBackuped keeps the result of
            // the last backup.
            if (updType.getName().contains("MSD")) {
                configTxtBackuped = fum.backupConfigTxt(drive);
                write(updType, entry.getValue());
                msdUpdated = true;
            }
        }
        // Warten bis der msd Controller neugestartet wurde
        if (msdUpdated) {
            final Path path = Paths.get(drive);
            messagePanel.startProgress(Bundle.UpdateWizardPanel_restart_start());
            fum.waitForDriveAvailable(path, true);
            messagePanel.stopProgress(Bundle.UpdateWizardPanel_restart_finished(), Constants.Severity.INFO);
        }
        // Restliche Komponenten
        for (Map.Entry<UpdType, byte[]> entry : itemsMap.entrySet()) {
            UpdType updType = entry.getKey();
            if (!updType.getName().contains("MSD")) {
                // Die alten Versionen werden gelöscht und anschließend die neuen geschrieben
                if (updType == UpdType.EXT_USB_EFS_4 || updType == UpdType.EXT_USB_EFS_5
                        || updType == UpdType.EXT_USB_EHS_4 || updType == UpdType.EXT_USB_EHS_5) {
                    for (File file : detectedFiles) {
                        if (file.getName().contains(updType.getDisplayName())) {
                            messagePanel.startProgress(Bundle.UpdateWizardPanel_delete_start(updType.getDisplayName()));
                            file.delete();
                            messagePanel.stopProgress(Bundle.UpdateWizardPanel_delete_stop(updType.getDisplayName()), Constants.Severity.INFO);
                        }
                    }
                }
                write(updType, entry.getValue());
                final Path path = Paths.get(drive);
                // Warten bis Komponente neugestartet wurde
                fum.waitForDriveAvailable(path, false);
            }
        }
        // Finish
        messagePanel.startProgress(Bundle.UpdateWizardPanel_finish_start());
        // config.txt is restored only when an MSD write happened and its backup succeeded. A
        // failed restore gives a warning, not a failure.
        if (msdUpdated && configTxtBackuped && !fum.restoreConfigTxt(drive)) {
            messagePanel.warning(Bundle.UpdateWizardPanel_configtxt_reset());
        }
        try {
            // 15 Sekunden warten
            TimeUnit.SECONDS.sleep(15);
        } catch (InterruptedException ex) {
            // An interrupt cuts the pause short, but the update still ends normally.
            Exceptions.printStackTrace(ex);
        }
        messagePanel.stopProgress(Bundle.UpdateWizardPanel_finish_stop(), Constants.Severity.INFO);
    }

    private void write(final UpdType updType, final byte[] bytes) throws IOException {
        // The target is the drive root plus the display name with the PFW extension appended. For
        // example, display name D on drive root R gives R/D followed by that extension.
        final Path path = Paths.get(drive, updType.getDisplayName() + TeraExtension.PFW.getExtension());
        // Schreibe UPDTYPE auf das Laufwerk
        messagePanel.info(Bundle.UpdateWizardPanel_update_start(updType.getDisplayName()));
        fum.write(path, bytes);
        messagePanel.info(Bundle.UpdateWizardPanel_update_finished(updType.getDisplayName()));
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

}
