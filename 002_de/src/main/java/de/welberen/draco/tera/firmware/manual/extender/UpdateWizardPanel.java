/*
 * Provides a wizard step that shows the extender firmware found by analysis, lets the user tick
 * entries, converts each ticked entry to bytes and writes them to a drive while a progress bar
 * tracks the work. createComponent must run before readSettings, because readSettings uses the
 * message panel, progress bar and table model that it builds. readSettings resets the step and
 * reads the drive and detected files from the wizard data. When the analyzer reports a new EFW
 * directory, the files are analyzed and the table is refreshed, and a non-empty table enables the
 * update button. The button starts a thread that runs initUpdate and then executeUpdate. A
 * listener on the property support shared with the update manager moves the progress bar, and
 * storeSettings publishes one verification line per ticked row.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.lookup.AccessibleProxyLookup;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.manual.FirmwareUpdateManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

public class UpdateWizardPanel extends AbstractWizardPanel.Active<Component> implements LookupModifiable {
    
    private static final System.Logger LOG = System.getLogger(UpdateWizardPanel.class.getName());
    
    /**
     * Model indices of the version and date columns, passed to the status renderer so it can
     * colour these cells.
     */
    private static final int CURRENT_VERSION_COL = 2;
    private static final int UPDATE_VERSION_COL = 3;
    private static final int CURRENT_DATE_COL = 4;
    private static final int UPDATE_DATE_COL = 5;

    /**
     * Progress-bar budget on a 0–10000 scale. Initialisation ends at 500. Without a delete phase,
     * updates use 90% (9000) and end at 9500. With a delete phase, deleting fills 500–3500 and
     * updates use 60% (6000), again ending at 9500. The finally block in the button thread then
     * sets the bar to the maximum.
     */
    private static final double PROGRESSBAR_UPDATE_USAGE1 = 0.90;
    private static final double PROGRESSBAR_UPDATE_USAGE2 = 0.60;
    private static final double PROGRESSBAR_DELETE_USAGE = 0.30;
    
    private static final int PROGRESSBAR_MAXIMUM = 10000;
    private static final int PROGRESSBAR_AFTER_INIT = 500;
    private static final int PROGRESSBAR_AFTER_DELETE = 3500;
    
    /**
     * Wizard property key under which storeSettings publishes the list of verification strings.
     */
    public static final String PROPERTY_VERIFICATIONSTRING = "UpdateWizardPanel.verificationstrings";
    
    private MessagePanel messagePanel;
    private ProgressBar progressBar;
    private JButton btnUpdate;
    private final PropertyChangeSupport pcs;
    
    private FirmwareTableModel tableModel;
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;
    private List<File> detectedFiles;
    private final List<UpdTypeWrapper> updateItems = new ArrayList<>();
    private String drive;
    /**
     * Converted firmware bytes keyed by wrapper, filled by initUpdate and consumed by
     * executeUpdate. HashMap iteration fixes the write order among non-MSD entries.
     */
    private final Map<UpdTypeWrapper, byte[]> itemsMap = new HashMap<>();
    private FirmwareUpdateManager fum;
    /**
     * Progress-bar increments per event. initUpdate computes them from the total byte count, and
     * the progress listener adds them.
     */
    private double deleteStep = 0.0;
    private double updateStep = 0.0;
    /**
     * Becomes true only after a successful update, so the wizard can move on. readSettings clears
     * it again on each visit.
     */
    private boolean isValid = false;
    private final List<String> verificationsStrings = new ArrayList<>();
    private ExtTable table;
    /**
     * True only while write deletes an old file. Outside that window, waiting events leave the
     * progress bar alone.
     */
    private boolean listenToDeleteProgress = false;
    private final InstanceContent instanceContent = new InstanceContent();
    private final AccessibleProxyLookup tokenLookup = new AccessibleProxyLookup();
    private final ProxyLookup lookup;

    /**
     * The same PropertyChangeSupport goes to the analyzer here and to the update manager in
     * createFirmwarePreview, so one listener can react to both.
     */
    public UpdateWizardPanel() {
        pcs = new PropertyChangeSupport(this);
        firmwareAnalyzer = new EnhancedFirmwareAnalyzer(pcs);   
        // The panel's lookup merges its own instance content with the token lookup, and the
        // analyzer is published so other components can find it.
        this.lookup = new ProxyLookup(new AbstractLookup(instanceContent), tokenLookup);
        addLookupItem(firmwareAnalyzer);
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(UpdateWizardPanel.class, "UpdateWizardPanel.name");
    }
    
    /**
     * Stacks the step labels, file chooser, firmware table, update button with progress bar, and a
     * fixed-height message panel. It also makes the whole panel a drop target that accepts EFW
     * files.
     */
    @Override
    protected Component createComponent() {
        final JPanel updatePanel = new JPanel(new BorderLayout());
        updatePanel.setName(UpdateWizardPanel.class.getCanonicalName());
        final JPanel innerPanel = new JPanel(new VerticalLayout(4));
        
        OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.UpdateWizardPanel_info_step1());
        lblStep1.setName("UpdateWizardPanel.info.step1");
        innerPanel.add(lblStep1);
        OrderedListLabel lblStep2 = new OrderedListLabel("2", Bundle.UpdateWizardPanel_info_step2());
        lblStep2.setName("UpdateWizardPanel.info.step2");
        innerPanel.add(lblStep2);
        innerPanel.add(createFileSelection(updatePanel));
        innerPanel.add(createFirmwarePreview());
        innerPanel.add(createUpdateAndProgress());
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", true);
        messagePanel.setPreferredSize(new Dimension(100, 150));
        messagePanel.setMinimumSize(new Dimension(100, 150));
        messagePanel.setMaximumSize(new Dimension(100, 150));
        innerPanel.add(messagePanel);
        innerPanel.add(new JLabel(""));
        updatePanel.add(innerPanel, BorderLayout.NORTH);
        updatePanel.setMinimumSize(new Dimension(700, 440));
        updatePanel.setMaximumSize(new Dimension(700, 440));
        updatePanel.setPreferredSize(new Dimension(700, 440));
                
        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(updatePanel);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(this, TeraExtension.EFW));
        
        // The drag-and-drop support is added as an ancestor listener, so it follows the panel as
        // the panel is added to or removed from a window.
        updatePanel.addAncestorListener(drapAndDropPane);
        
        return updatePanel;
    }
    
    /**
     * A null argument is ignored by add, remove and replace alike.
     */
    @Override
    public void addLookupItem(final Object obj) {
        if (null != obj) {
            instanceContent.add(obj);
        }
    }
    
    @Override
    public void removeLookupItem(final Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }
    
    /**
     * Removing before adding moves the object to the end of the instance content without leaving a
     * duplicate.
     */
    @Override
    public void replaceLookupItem(final Object obj) {
        if (null != obj) {
            removeLookupItem(obj);
            addLookupItem(obj);
        }
    }
    
    @Override
    public Lookup getLookup() {
        return lookup;
    }
    
    /**
     * Clears the messages, progress and table, then pulls the drive path and detected file list
     * from the earlier wizard data. A previously chosen EFW update path is applied again only if
     * it still points to an existing file.
     */
    @Override
    public void readSettings(final WizardDescriptor data) {
        messagePanel.clear();
        progressBar.setPreciseValue(0.0);
        tableModel.clear();

        isValid = false;
        
        drive = (String)data.getProperty("SearchWizardPanel.drive");
        detectedFiles = (List<File>)data.getProperty("IdentificationWizardPanel.files");
        
        File file = firmwareAnalyzer.getUpdatePath(TeraExtension.EFW);
        if (file != null && file.isFile()) {
            firmwareAnalyzer.setUpdatePath(file, TeraExtension.EFW, true);
        }
    }
    
    /**
     * Builds one line per ticked row. The name is left-justified to eight characters, followed by
     * the type, a literal 1, the version prefix with the first five characters of the update
     * version, and the update date as dd.MM.yy. The update version must have at least five
     * characters, or substring throws.
     */
    @Override
    public void storeSettings(final WizardDescriptor data) {
        verificationsStrings.clear();
        for (FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                final DateTimeFormatter df = DateTimeFormatter.ofPattern("dd.MM.yy");
                verificationsStrings.add(String.format(
                        "%-8s %s 1 %s%s %s", 
                        ftd.getName(), 
                        ftd.getType(), 
                        ftd.getUpdateVersionPrefix(), 
                        ftd.getUpdateVersion().substring(0, 5), 
                        ftd.getUpdateDate().format(df)
                ));
            }
        }
        data.putProperty(UpdateWizardPanel.PROPERTY_VERIFICATIONSTRING, verificationsStrings);
    }
    
    private JPanel createFileSelection(final JPanel parent) {
        JPanel panel = new JPanel(new BorderLayout());
        
        JLabel label = new JLabel(Bundle.UpdateWizardPanel_file());
        label.setName("UpdateWizardPanel.file");
        label.setPreferredSize(new Dimension(130, 27));
        panel.add(label, BorderLayout.WEST);
        
        // The directory panel is bound to this panel and to EFW files only, with a width of 489.
        JPanel directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(parent, this, Arrays.asList(TeraExtension.EFW), false, 489);
        panel.add(directoryPanel, BorderLayout.CENTER);
        
        return panel;
    }
    
    /**
     * Builds the firmware table and its scroll pane, and wires the analyzer and table events. It
     * also creates the update manager on the shared property support.
     */
    private JScrollPane createFirmwarePreview() {
        tableModel = new FirmwareTableModel(firmwareAnalyzer);
        final StatusColoredCellRenderer renderer = new StatusColoredCellRenderer(CURRENT_VERSION_COL, CURRENT_DATE_COL, UPDATE_VERSION_COL, UPDATE_DATE_COL);
        
        // add columns to the table
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        
        // Only the name, type, both version columns and the selection column are added. The date
        // columns stay in the model without being shown.
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, 16));
        
        TableColumn tc;
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tc.setMinWidth(60);
        tc.setMaxWidth(60);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, CURRENT_VERSION_COL, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, UPDATE_VERSION_COL, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, FirmwareTableModel.SELECTION_COLUMN_INDEX, 50));

        table = CommonTableUtility.createTable(tableModel, columnModel);
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(700, 145));
        pane.setMinimumSize(new Dimension(700, 145));
        pane.setMaximumSize(new Dimension(700, 145));
        
        // Every model change, including the one fired after analysis, posts a background task. An
        // empty table reports the analysis as failed and disables the update button, and any rows
        // enable it.
        tableModel.addTableModelListener((TableModelEvent e) -> {
            RequestProcessor.getDefault().post(() -> {
                if (tableModel.getRowCount() == 0) {
                    messagePanel.stopProgress(Bundle.UpdateWizardPanel_analyze_failed(), Constants.Severity.ERROR);
                    btnUpdate.setEnabled(false);
                } else {
                    messagePanel.stopProgress(Bundle.UpdateWizardPanel_analyze_stop(), Constants.Severity.INFO);
                    btnUpdate.setEnabled(true);
                }
            });
        });

        
        // When the analyzer reports a new EFW directory, the detected files are analyzed off the
        // event thread. The table is refreshed even when no files were detected, which then leads
        // to the empty-table error above.
        firmwareAnalyzer.addPropertyChangeListener(evt -> {
            if ("FirmwareAnalyzer.DirectoryEfw".equals(evt.getPropertyName())) {
                RequestProcessor.getDefault().post(() -> {
                    if (detectedFiles != null && !detectedFiles.isEmpty()) {
                        messagePanel.clear();
                        messagePanel.startProgress(Bundle.UpdateWizardPanel_analyze_start());
                        firmwareAnalyzer.analyzeExtenderFiles(detectedFiles);
                    }
                    tableModel.fireTableDataChanged();
                });
            }
        });
        
        // One deselect-all popup serves the header, the table and the surrounding pane, so a
        // right-click anywhere in the preview offers it.
        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new DeselectAllAction(table, tableModel.getColumnName(FirmwareTableModel.SELECTION_COLUMN_INDEX)));
        table.getTableHeader().setComponentPopupMenu(popupMenu);
        table.setComponentPopupMenu(popupMenu);
        pane.setComponentPopupMenu(popupMenu);
        
        fum = new FirmwareUpdateManager(pcs);
        
        return pane;
    }
    
    private JPanel createUpdateAndProgress() {
        JPanel panel = new JPanel(new BorderLayout());
        
        JLabel label = new JLabel(Bundle.UpdateWizardPanel_progress());
        label.setName("UpdateWizardPanel_progress");
        label.setPreferredSize(new Dimension(130, 20));
        panel.add(label, BorderLayout.WEST);
        
        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", true);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar, BorderLayout.CENTER);
        
        // Turns update-manager events into bar movement. Each update_progress event adds
        // updateStep. While a delete runs, each waiting event adds deleteStep, and the
        // waiting.finished event jumps the bar to 3500.
        pcs.addPropertyChangeListener(evt -> {
            if ("FirmwareUpdateManager.update_progress".equals(evt.getPropertyName())) {
                double value = progressBar.getPreciseValue();
                value += updateStep;
                progressBar.setPreciseValue(value);
            } else if (listenToDeleteProgress && "FirmwareUpdateManager.waiting".equals(evt.getPropertyName())) {
                double value = progressBar.getPreciseValue();
                value += deleteStep;
                progressBar.setPreciseValue((int)value);
            } else if (listenToDeleteProgress && "FirmwareUpdateManager.waiting.finished".equals(evt.getPropertyName())) {
                progressBar.setPreciseValue(PROGRESSBAR_AFTER_DELETE);
            }
        });
        
        btnUpdate = new JButton(Bundle.UpdateWizardPanel_update());
        btnUpdate.setEnabled(false);
        // Runs the update on a new thread so the dialog stays responsive. The panel becomes valid
        // and fires a change event only if initUpdate returns true and executeUpdate completes
        // without an IOException. Otherwise a generic failure message follows any specific error.
        // Either way the bar is filled and the button and table are re-enabled.
        btnUpdate.addActionListener(e -> {
            messagePanel.clear();
            btnUpdate.setEnabled(false);
            Thread th = new Thread(() -> {
                boolean isSuccessful = false;
                try {
                    if (initUpdate()) {
                        executeUpdate();
                        isSuccessful = true;
                    }
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                } finally {
                    if (isSuccessful) {
                        messagePanel.success(Bundle.UpdateWizardPanel_success());
                        isValid = true;
                        fireChangeEvent();
                    } else {
                        messagePanel.error(Bundle.UpdateWizardPanel_failed());
                    }
                    progressBar.setPreciseValue(PROGRESSBAR_MAXIMUM);
                    btnUpdate.setEnabled(true);
                    table.setEnabled(true);
                }
            });
            th.start();
        });
        
        panel.add(btnUpdate, BorderLayout.EAST);
        
        return panel;
    }
        
    /**
     * Collects the ticked rows, maps each to an update type and a type byte, and loads and
     * converts each firmware file into itemsMap. It returns false when no firmware information is
     * found, a file is missing, or nothing was selected. The table stays disabled until the
     * caller's finally block re-enables it.
     */
    private boolean initUpdate() throws FileNotFoundException, IOException {
        boolean successful = true;

        //disable
        btnUpdate.setEnabled(false);
        table.setEnabled(false);

        // Clears the manager and the previous run's items, so a repeated update starts fresh.
        fum.reset();
        
        // reset variables
        updateItems.clear();
        itemsMap.clear();
               
        progressBar.setMaximum(PROGRESSBAR_MAXIMUM);
        progressBar.setPreciseValue(0);
        
        boolean deleteBeforeUpdate = false;
        for (final FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                String name = ftd.getName();
                // A suffix after the last underscore is stripped to get the base type name. For
                // example, MODGPI_5 becomes MODGPI, which the next check turns into MODGPIO before
                // the UpdType lookup. A name whose only underscore is its first character keeps
                // its full form.
                final int idx = ftd.getName().lastIndexOf("_");
                if (idx > 0) {
                    name = name.substring(0, idx);
                }
                if ("MODGPI".equals(name)) {
                    name += "O";
                }
                final UpdType updType = UpdType.getType(name);
                byte type = updType.getType();
                // Only names that had a suffix can change their type byte. A trailing 4 or 5 sets
                // the byte to 0xaa or 0xab for the two HID types. For other types it keeps the
                // high nibble and replaces the low nibble with A or B, so a type of 0x31 becomes
                // 0x3A with a 4 suffix.
                if (idx > 0) {
                    if (ftd.getName().endsWith("4")) {
                        if (UpdType.EXT_HID_CON.equals(updType) || UpdType.EXT_HID_CPU.equals(updType)) {
                            type = (byte)0xaa;
                        } else {
                            type = (byte)((updType.getType() & 0xf0) | 0x0A);
                        }
                        LOG.log(System.Logger.Level.INFO, "Type modification 0xAA");
                    } else if (ftd.getName().endsWith("5")) {
                        if (UpdType.EXT_HID_CON.equals(updType) || UpdType.EXT_HID_CPU.equals(updType)) {
                            type = (byte)0xab;
                        } else {
                            type = (byte)((updType.getType() & 0xf0) | 0x0B);
                        }
                        LOG.log(System.Logger.Level.INFO, "Type modification 0xAB");
                    }
                }
                updateItems.add(new UpdTypeWrapper(ftd.getName(), updType, type));
            }
        }
        
        final Upd2PwfConverter u2p = new Upd2PwfConverter();
        // Every selected type must have firmware information from the analyzer, and the first
        // missing one aborts the whole initialisation.
        for (final UpdTypeWrapper utw : updateItems) {
            final FirmwareData.FirmwareInformation firmwareInformation = firmwareAnalyzer.getFirmwareInformations().get(utw.getUpdType());
            if (null == firmwareInformation) {
                messagePanel.error(Bundle.UpdateWizardPanel_init_error());
                return false;
            }
            
            byte[] data;
            InputStream is = null;
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            
            // The flag only turns on and never back off, so one item needing a delete selects the
            // delete progress layout for the whole run.
            if (!deleteBeforeUpdate) {
                deleteBeforeUpdate = requiresDeleteBeforeUpdate(utw.getUpdType());
            }
            
            try {
                // If the update path is a file, it is read as a zip archive and scanned for the
                // entry named in the firmware information. The zip stream is left positioned at
                // that entry and used as the input stream. If the path is a directory, the named
                // file inside it is opened instead.
                if (!firmwareAnalyzer.getUpdatePath().isDirectory()) {
                    fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                    bis = new BufferedInputStream(fis);
                    final ZipInputStream zis = new ZipInputStream(bis);

                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        if (firmwareInformation.getFileName().equals(entry.getName())) {
                            is = zis;
                            break;
                        }
                    }

                    // No matching entry was found, so the zip is closed here because is is still
                    // null. The finally block then closes the file and buffer streams.
                    if (null == is) {
                        zis.close();
                        messagePanel.error(Bundle.UpdateWizardPanel_file_error(firmwareInformation.getFileName()));
                        return false;
                    }
                } else {
                    // open the firmware file directly
                    final File file = new File(firmwareAnalyzer.getUpdatePath(null), firmwareInformation.getFileName());
                    if (!file.canRead()) {
                        messagePanel.error(Bundle.UpdateWizardPanel_file_error(file.getName()));
                        return false;
                    } else {
                        is = new FileInputStream(file);
                    }
                }
                
                data = u2p.convertUpd2Pfw(is, utw.getUpdType(), utw.getType());
                itemsMap.put(utw, data);
            } finally {
                // close opened file
                if (null != is) {
                    try {
                        is.close();
                    } catch (final IOException e) {
                        // ignored
                    }
                }
                // close zip
                if (null != fis) {
                     fis.close();
                }
                if (null != bis) {
                    bis.close();
                }
            }
        }
        
        // The per-event steps come from the total byte count, divided into 2048-byte units. For
        // example, 204800 bytes is 100 units, so updateStep is 0.9 × 10000 / 100 = 90 without a
        // delete phase, or 6000 / 100 = 60 with one.
        progressBar.setPreciseValue(PROGRESSBAR_AFTER_INIT);
        int totalBytesLength = 0;
        for (byte[] data : itemsMap.values()) {
            totalBytesLength += data.length;
        }
        if (deleteBeforeUpdate) {
            deleteStep = 10.714285714285714;
            updateStep = (PROGRESSBAR_UPDATE_USAGE2 * (double)PROGRESSBAR_MAXIMUM) / (totalBytesLength / 2048.0);
        } else {
            deleteStep = 0;
            updateStep = (PROGRESSBAR_UPDATE_USAGE1 * (double)PROGRESSBAR_MAXIMUM) / (totalBytesLength / 2048.0);
        }
        
        // When nothing was ticked, the division above yields an unused infinite step, and the
        // warning plus false return stop the update.
        if (itemsMap.isEmpty()) {
            messagePanel.warning(Bundle.UpdateWizardPanel_init_noselection());
            successful = false;
        }
        
        return successful;
    }
    
    /**
     * Writes MSD images first, backing up config.txt before each one and waiting for the drive to
     * come back afterwards. After a pause, it writes every other image, pausing before each and
     * waiting for the drive after each. Finally it restores config.txt and waits for the device to
     * settle.
     */
    private void executeUpdate() throws IOException {
        boolean msdUpdated = false;
        boolean configTxtBackuped = false;
        for (Map.Entry<UpdTypeWrapper, byte[]> entry : itemsMap.entrySet()) {
            final UpdType updType = entry.getKey().getUpdType();
            if (updType.getName().contains("MSD")) {
                // With more than one MSD entry, only the last backup result is kept and later
                // checked before the restore.
                configTxtBackuped = fum.backupConfigTxt(drive);
                write(entry.getKey().getName(), entry.getValue(), false);
                msdUpdated = true;
            }
        }
        
        if (msdUpdated) {
            final Path path = Paths.get(drive);
            messagePanel.startProgress(Bundle.UpdateWizardPanel_restart_start());
            fum.waitForDriveAvailable(path, true);
            messagePanel.stopProgress(Bundle.UpdateWizardPanel_restart_finished(), Constants.Severity.INFO);
        }

        // TODO: warten erforderlich? es ist ggf. direkt ein neues laufwerk im system verfügbar!?
        try {
            // An interrupted sleep only ends the wait early. The update carries on.
            TimeUnit.SECONDS.sleep(5);
        } catch (InterruptedException e) {}
        
        // write the rest
        for (Map.Entry<UpdTypeWrapper, byte[]> entry : itemsMap.entrySet()) {
            final UpdType updType = entry.getKey().getUpdType();
            if (!updType.getName().contains("MSD")) {
                // wait before writing each firmware
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException e) {}
                // Unlike the MSD pass, this pass passes the per-type delete rule, so EXT_USB_EFS
                // and types whose display name starts with F may first have their old file
                // removed.
                write(entry.getKey().getName(), entry.getValue(), requiresDeleteBeforeUpdate(updType));
                final Path drivePath = Paths.get(drive);
                fum.waitForDriveAvailable(drivePath, false);
            }
        }

        messagePanel.startProgress(Bundle.UpdateWizardPanel_finish_start());
        // The restore is attempted only when an MSD image was written and its backup succeeded. A
        // failed restore produces a warning, not an error.
        if (msdUpdated && configTxtBackuped && !fum.restoreConfigTxt(drive)) {
            messagePanel.warning(Bundle.UpdateWizardPanel_configtxt_reset());
        }

        try {
            TimeUnit.SECONDS.sleep(15);
        } catch (InterruptedException e) {}
        messagePanel.stopProgress(Bundle.UpdateWizardPanel_finish_stop(), Constants.Severity.INFO);
    }
        
    /**
     * Targets the .pfw file on the drive, or the .upd name if no .pfw exists, even when neither
     * file is present. It deletes the old file only when it exists and the delete flag is set,
     * enabling delete progress just for that call. The manager still receives the delete flag with
     * the write.
     */
    private void write(final String filename, final byte[] bytes, final boolean deleteBeforeUpdate) throws IOException {
        //Wurde keine Datei mit der Endung PFW gefunden dann andere Endung probieren
        Path path = Paths.get(drive, filename + "." + TeraExtension.PFW.getExtension());
        if (!Files.exists(path)) {
            path = Paths.get(drive, filename + "." + TeraExtension.UPD.getExtension());
        }
        
        if (Files.exists(path) && deleteBeforeUpdate) {
            listenToDeleteProgress = true;
            messagePanel.startProgress(Bundle.UpdateWizardPanel_delete_start(filename));
            fum.delete(path);
            messagePanel.stopProgress(Bundle.UpdateWizardPanel_delete_stop(filename), Constants.Severity.INFO);
            listenToDeleteProgress = false;
            messagePanel.startProgress(Bundle.UpdateWizardPanel_update_start(filename));
        } else {
            messagePanel.startProgress(Bundle.UpdateWizardPanel_update_start(filename));
        }
        fum.write(path, bytes, deleteBeforeUpdate);
        messagePanel.stopProgress(Bundle.UpdateWizardPanel_update_finished(filename), Constants.Severity.INFO);
    }
    
    /**
     * Holds the entry name, its update type and the type byte after any suffix adjustment. No
     * equals or hashCode is defined, so each instance is a distinct key in itemsMap.
     */
    private static final class UpdTypeWrapper {
        private final String name;
        private final UpdType updType;
        private final byte type;
        
        UpdTypeWrapper(final String name, final UpdType updType, final byte type) {
            this.name = name;
            this.updType = updType;
            this.type = type;
        }
        public String getName() {
            return name;
        }
        public UpdType getUpdType() {
            return updType;
        }
        public byte getType() {
            return type;
        }
    }
    
    @Override
    public boolean isValid() {
        return isValid;
    }
    
    /**
     * Returns true for EXT_USB_EFS and for any other type whose display name starts with F. All
     * other types are written over their old file without deleting it first.
     */
    private boolean requiresDeleteBeforeUpdate(final UpdType updType) {
        // some firmware requires to delete the old file before updating
        
        boolean deleteBeforeUpdate = false;
        
        switch (updType) {
            case EXT_USB_EFS:
                deleteBeforeUpdate = true;
                break;
            default:
                if (updType.getDisplayName().startsWith("F")) {
                    deleteBeforeUpdate = true;
                }
                break;
        }

        return deleteBeforeUpdate;
    }
}
