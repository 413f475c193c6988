/*
 * Builds a Swing panel for choosing I/O extender firmware files, checking module storage,
 * uploading the ticked files to the matrix and showing progress and messages. initComponent lays
 * out the file chooser, firmware table, progress bar and message area, and registers progress and
 * directory listeners on the switch data model. startUpdateProcess runs verifyDiscSpace, then
 * initUpload, then executeUpload, which ends with updateIOBoardExtenderFileVersion after a fully
 * successful run. updateItems, baseValue and the hasMatxIo/hasMatlIo flags are set by initUpload
 * and then read by the upload tasks and the progress listener. removeNotify detaches the listeners
 * and clears the model reference, so later calls that use the model get null from it.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.tera.common.provider.IOBoardFactoryResetProvider;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.RequestProcessor;

/**
 * Upload panel for I/O extender firmware; the data model is held only through a weak reference and
 * is released in removeNotify.
 */
public final class UploadIOExtenderFirmwareInnerPanel extends UpdateIOPanel {

    @SuppressWarnings("unused")
    private static final System.Logger LOG = System.getLogger(UploadIOExtenderFirmwareInnerPanel.class.getName());

    public static final String PROPERTY_VIEW_UPDATE = "UploadIOExtenderFirmwareInnerPanel.viewupdate"; // NOI18N

    /**
     * Weak handle on the switch data model, looked up once in the constructor; every model access
     * goes through get(), which returns null after removeNotify clears it.
     */
    private final WeakReference<TeraSwitchDataModel> refModel;
    /**
     * Rows of selectable firmware files; created in initComponent and destroyed and nulled in
     * removeNotify.
     */
    private IOFirmwareTableModel tableModel;
    private ProgressBar progressBar;
    private MessagePanel messagePanel;
    /**
     * Update types chosen for the current run, in table order; filled by initUpload, iterated by
     * executeUpload, and matched against event names by the progress listener.
     */
    private final List<UpdType> updateItems = new ArrayList<>();
    /**
     * Sum of the chosen items' estimated durations; used as the progress bar maximum.
     */
    private int maxDuration = 0;
    /**
     * Progress bar offset to which the listener adds the running item's progress; reset to 0 in
     * initUpload and restored in executeUpload when an attempt fails.
     */
    private int baseValue = 0;
    /**
     * Kept so removeNotify can unregister the same listener instance.
     */
    private PropertyChangeListener progressListener = null;
    private PropertyChangeListener directoryListener = null;

    /**
     * Set by initUpload when a present module reports no Linux firmware; the upload tasks then
     * send with the value 2 in the sixth argument.
     */
    private boolean hasMatxIo = false;
    /**
     * Set by initUpload when a present module reports Linux firmware; the upload tasks then send
     * with the value 4 in the sixth argument.
     */
    private boolean hasMatlIo = false;

    /**
     * Compared against upper-cased file names, so directory entries match whatever their case.
     */
    private static final String UPD_FILE_SUFFIX = ".UPD";
    /**
     * Model property names whose changes make the table reload its rows.
     */
    private static final Collection<String> DIRECTORY_PROPERTIES = Arrays.asList(new String[]{
        "FirmwareAnalyzer.DirectoryUpd",
        "FirmwareAnalyzer.DirectoryEfw"});

    /**
     * Looks up the switch data model once from the lookup; initComponent calls get() on it, so the
     * model must be in the lookup when this panel is built.
     */
    public UploadIOExtenderFirmwareInnerPanel(LookupModifiable lm) {
        super(lm);
        this.refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
    }

    /**
     * Builds the grid rows top to bottom (file chooser, table label, table, progress, message
     * label, messages, save button, glue), then hooks listeners on the model and enables drag and
     * drop.
     */
    @Override
    public void initComponent() {
        setLayout(new BorderLayout());
        JPanel updatePanel = new JPanel(new GridBagLayout());
        updatePanel.setMinimumSize(new Dimension(700, 580));

        // create file selection panel
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        updatePanel.add(createFileSelection(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(1, 0);
        // The filler in column 1 takes all spare width (weightx 1), which keeps the file chooser
        // in column 0 at its preferred size.
        updatePanel.add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1).insets(new Insets(10, 0, 2, 0)).build());
        // ---------------------------

        // create firmware table
        gbcb = new GridBagConstraintsBuilder(0, 1);
        JLabel lblFiles = new JLabel(Bundle.UploadIOExtenderFirmwareInnerPanel_files());
        lblFiles.setName("UploadIOExtenderFirmwareInnerPanel.files");
        updatePanel.add(lblFiles, gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(10, 10, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 2);
        tableModel = new IOFirmwareTableModel(getLookupModifiable());

        TableColumnModel columnModel = new DefaultTableColumnModel();
        // Columns 0 to 2 are text columns; column 3 holds the boolean tick box.
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, 16));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 1, 16));
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 2, 16));
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 3, 50));

        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(230, 200));
        JPopupMenu popupMenu = new JPopupMenu();
        // The deselect action is bound to column 3 by its header name; the same popup goes on
        // header, table and scroll pane, so right-clicking anywhere over the table shows it.
        popupMenu.add(new DeselectAllAction(table, tableModel.getColumnName(3)));
        table.getTableHeader().setComponentPopupMenu(popupMenu);
        table.setComponentPopupMenu(popupMenu);
        pane.setComponentPopupMenu(popupMenu);
        updatePanel.add(pane, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 2, 0)).build());
        // ---------------------------

        // create update button and progress bar
        gbcb = new GridBagConstraintsBuilder(0, 3);
        updatePanel.add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(20, 10, 2, 0)).build());
        // ---------------------------

        // create save button and message special components
        gbcb = new GridBagConstraintsBuilder(0, 4);

        JLabel lblMessage = new JLabel(Bundle.UploadIOExtenderFirmwareInnerPanel_messages());
        lblMessage.setName("UploadIOExtenderFirmwareInnerPanel.messages");
        updatePanel.add(lblMessage, gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(10, 10, 2, 0)).build());

        // The message panel collects info, warning and error lines from every upload step; the
        // save button below writes them out.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new Dimension(100, 200));

        gbcb = new GridBagConstraintsBuilder(0, 5);
        updatePanel.add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 2, 0)).build());

        JButton btnSave = new JButton(Bundle.UploadIOExtenderFirmwareInnerPanel_save());
        gbcb = new GridBagConstraintsBuilder(0, 6);
        updatePanel.add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(2, 10, 2, 0)).build());

        btnSave.addActionListener(new MessagePanel.SaveActionListener(this, messagePanel));
        // ---------------------------
        // create glue
        gbcb = new GridBagConstraintsBuilder(0, 7);
        // The last row takes all spare height (weighty 1), which keeps the rows above pushed to
        // the top.
        updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1).build());

        JScrollPane pane2 = new JScrollPane(updatePanel);
        pane2.setBorder(BorderFactory.createEmptyBorder());
        add(pane2, "Center");

        // add property listener for the progress bar
        refModel.get().addPropertyChangeListener(progressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Only firmware upload events are handled; the item's duration d is looked up with
                // both calculator flags false, so it can differ from the duration that initUpload
                // added to maxDuration.
                if (pce.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_")) {
                    int d = 0;
                    try {
                        for (UpdType updateItem : updateItems) {
                            // The first item whose display name ends the property name wins; when
                            // none matches, d stays 0 and the bar simply sits at baseValue.
                            if (pce.getPropertyName().endsWith(updateItem.getDisplayName())) {
                                d = IOUploadDurationCalculator.getDuration(updateItem, refModel.get().getConfigVersion(), false, false);
                                break;
                            }
                        }
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }

                    // The new value is parsed from its string form; a non-numeric value throws
                    // NumberFormatException out of this listener.
                    Integer intValue = Integer.valueOf(pce.getNewValue().toString());

                    // A non-negative value moves the bar to baseValue + value * (d / 1000), with
                    // integer division. For example, d = 120000 and value 50 give baseValue + 50 *
                    // 120 = baseValue + 6000. A negative value instead stores the current bar
                    // position as the new base, so the next item's progress is added on top of it.
                    if (intValue >= 0) {
                        progressBar.setValue(baseValue + (intValue * (d / 1000)));
                    } else {
                        baseValue = progressBar.getValue();
                    }
                }
            }
        });

        // Any change to the upload or EFW directory properties refreshes the whole table.
        refModel.get().addPropertyChangeListener(DIRECTORY_PROPERTIES, directoryListener = evt -> tableModel.fireTableDataChanged());

        // add drag and drop support
        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        // Files dropped on the panel go to the drag and drop manager, restricted to the EFW
        // extension; the support object follows the panel's ancestor events.
        drapAndDropPane.addDropTargetListener(
                new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.EFW));

        addAncestorListener(drapAndDropPane);
    }

    /**
     * Builds the right-aligned row that holds the file label and the directory chooser for EFW
     * files.
     */
    private JPanel createFileSelection() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        JLabel label = new JLabel(Bundle.UploadIOExtenderFirmwareInnerPanel_file());
        label.setName("Bundle.UploadIOExtenderFirmwareInnerPanel.file");
        int labelWidth = 115;
        // The label is widened from 115 to 150 pixels for the Japanese locale; the chooser panel
        // gets a fixed width argument of 489.
        if (Locale.JAPAN == getLocale()) {
            labelWidth = 150;
        }

        label.setPreferredSize(new Dimension(labelWidth, 27));
        panel.add(label);

        JPanel directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(getLookupModifiable(), Arrays.asList(TeraExtension.EFW), true, 489);
        panel.add(directoryPanel);

        return panel;
    }

    /**
     * Extra label width for locales with longer text: 70 for French, 30 for Japanese, otherwise 0.
     */
    private int getGap() {
        int gap = 0;
        if (getLocale() == Locale.FRENCH) {
            gap = 70;
        } else if (getLocale() == Locale.JAPAN) {
            gap = 30;
        }
        return gap;
    }

    /**
     * The gap widens the label and narrows the bar by the same amount, so the row width stays
     * fixed: (115 + 70) + (500 - 70) = 615 for French, the same as 115 + 500.
     */
    private JPanel createUpdateAndProgress() {
        int gap = getGap();

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(Bundle.UploadIOExtenderFirmwareInnerPanel_progress());
        label.setName("UploadIOExtenderFirmwareInnerPanel.progress");
        label.setPreferredSize(new Dimension(115 + gap, 20));
        panel.add(label);

        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500 - gap, 25));
        panel.add(progressBar);

        JButton button = new JButton(Bundle.UploadIOExtenderFirmwareInnerPanel_upload());
        button.setName("UploadIOExtenderFirmwareInnerPanel.upload");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Messages from any earlier run are cleared before the new upload starts.
                messagePanel.clear();
                // Runs the uploader on a new thread rather than on the event thread that called
                // this listener, because an upload blocks for at least 10 seconds per attempt.
                // isSynchronized returns false for this runnable.
                final Thread th = new Thread(new SpecialRunnable<UploadIOExtenderFirmwareInnerPanel>(UploadIOExtenderFirmwareInnerPanel.this, null) {
                    @Override
                    public boolean isSynchronized() {
                        return false;
                    }
                }.setRunnables(
                        new IOFirmwareUploader(UploadIOExtenderFirmwareInnerPanel.this)
                ));
                th.start();
            }
        });
        panel.add(button);
        return panel;
    }

    /**
     * Makes the table re-read its rows, for example after the firmware directory changed outside
     * this panel.
     */
    public void reload() {
        tableModel.fireTableDataChanged();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // After removal, the listeners are detached and the model reference is cleared.
        // Later calls that go through refModel.get() get null.
        updateItems.clear();
        // The table model is destroyed first and nulled, so later use of tableModel throws
        // NullPointerException instead of touching a destroyed model.
        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }
        // Listeners are removed while the model is still reachable; refModel.clear() then makes
        // every later refModel.get() return null.
        if (refModel.get() != null) {
            refModel.get().removePropertyChangeListener(progressListener);
            refModel.get().removePropertyChangeListener(DIRECTORY_PROPERTIES, directoryListener);
            refModel.clear();
        }
    }

    /**
     * Sums the model's calculated file size for each ticked row's update type; with nothing ticked
     * the result is 0.
     */
    private long calculateUpdateFileSize() {
        long totalFileSize = 0;
        for (FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                UpdType updType = UpdType.getType(ftd.getName());
                totalFileSize += refModel.get().getFirmwareData().calculateFileSize(updType);
            }
        }
        return totalFileSize;
    }

    /**
     * Runs one upload: resets the bar, checks storage, marks the model busy by putting an
     * UpdateFirmwareFeature into the lookup, computes the duration and uploads, then always shows
     * the bar as finished and removes the feature. Nothing happens after a failed storage check.
     */
    @Override
    public void startUpdateProcess() {
        progressBar.setValue(0);
        if (verifyDiscSpace()) {
        // mark DataModel as busy
        UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);

        try {
            maxDuration = initUpload();
            progressBar.setMaximum(maxDuration);
            // A total of 0 means nothing could be uploaded, either because nothing was ticked or
            // because initUpload rejected an unsupported type, so only a warning is shown. A
            // positive total is handed to executeUpload.
            if (maxDuration == 0) {
                messagePanel.warning(Bundle.UploadIOExtenderFirmwareInnerPanel_noupdate());
            } else if (maxDuration > 0) {
                executeUpload(maxDuration);
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            messagePanel.error(Bundle.UploadIOExtenderFirmwareInnerPanel_incomplete());
        } finally {
            // A maximum of 0 would leave the finished bar empty, so it is set to 100 and the bar
            // is then filled to that value.
            if (progressBar.getMaximum() == 0) {
                maxDuration = 100;
                progressBar.setMaximum(maxDuration);
            }
            progressBar.setValue(maxDuration);
            progressBar.setString(Bundle.UploadIOExtenderFirmwareInnerPanel_finished());
            // unlock DataModel
            getLookupModifiable().removeLookupItem(uff);
        }
        }
    }

    /**
     * Checks whether every present I/O module can hold the ticked files and offers a factory reset
     * when only free space is short; returns false when the upload must not start.
     */
    private boolean verifyDiscSpace() {

        boolean valid = true;
        messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_memory_analyze());
        try {

            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

            // Configurations older than V0306 skip the memory checks: the user is offered a
            // factory reset and the method returns true either way.
            if (model.getConfigMetaData().getVersion() < Version.V0306) {
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.UploadIOExtenderFirmwareInnerPanel_reset_message(),
                        Bundle.UploadIOExtenderFirmwareInnerPanel_reset_title(), JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION) {
                    messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_reset());
                    IOBoardFactoryResetProvider.reset(getLookupModifiable());
                }
                return valid;
            }

            // One total for all ticked files is compared with each module, so every module must be
            // able to hold all of them.
            long totalFileSize = calculateUpdateFileSize();
            List<Integer> hasNotEnoughMemoryList = new ArrayList<>();
            boolean hasNotEnoughFreeMemory = false;
            boolean hasNotEnoughMemory = false;

            TeraSwitchDataModel externalModel = model;
            MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());

            // Walks the module indexes of the matrix definition, first to last inclusive; only
            // modules that exist, have status available and have an OId above 0 are checked.
            for (int idx = mnd.getFirstModule(); idx <= mnd.getLastModule(); idx++) {
                ModuleData moduleData = model.getSwitchModuleData().getModuleData(idx);
                if (moduleData != null && moduleData.isStatusAvailable()) {
                    if (moduleData.getOId() > 0) {

                        // On a 576 system, modules with an id past the first 36 are read through
                        // the slave CPU's model. With first module 1, ids 37 and higher use it.
                        if (is576MS(mnd) && (mnd.getFirstModule() - 1 + 36) < moduleData.getId()) {
                            externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(model, moduleData.getId(), 0, 0, TeraConstants.CpuType.SLAVE, false);
                        }
                        DirInfoData dirInfoData = externalModel.getDirInfo(idx);
                        // A module reporting total storage of 0 stops the check at once with an
                        // error dialog naming the module id.
                        if (dirInfoData.getTotal() == 0) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.UploadIOExtenderFirmwareInnerPanel_memory_message3(String.valueOf(moduleData.getId())),
                                Bundle.UploadIOExtenderFirmwareInnerPanel_memory_title(), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        // Too little free space only sets the soft flag; a file total larger than
                        // the module's whole storage also lists the module id. For example, with
                        // total 8, free 3 and files of 5, only the soft flag is set; with files of
                        // 10, the module is listed.
                        if (totalFileSize > dirInfoData.getFree()) {
                            hasNotEnoughFreeMemory = true;
                            if (totalFileSize > dirInfoData.getTotal()) {
                                hasNotEnoughMemory = true;
                                hasNotEnoughMemoryList.add(moduleData.getId());
                            }
                        }
                    }
                }
            }

            // Too little total storage wins over too little free space: the listed ids are joined
            // as "1, 5" into a warning and the upload is refused.
            if (hasNotEnoughMemory) {
                String slots = hasNotEnoughMemoryList.stream().
                        map(String::valueOf).
                        collect(Collectors.joining(", "));
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UploadIOExtenderFirmwareInnerPanel_memory_message1(slots),
                        Bundle.UploadIOExtenderFirmwareInnerPanel_memory_title(),
                        JOptionPane.WARNING_MESSAGE);
                messagePanel.warning(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_aborted());

                valid = false;
            } else if (hasNotEnoughFreeMemory) {

                // When only free space is short, the user can allow a factory reset of the I/O
                // boards and continue; declining refuses the upload.
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.UploadIOExtenderFirmwareInnerPanel_memory_message2(),
                        Bundle.UploadIOExtenderFirmwareInnerPanel_reset_title(), JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION) {
                    messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_reset());
                    IOBoardFactoryResetProvider.reset(getLookupModifiable());
                } else {
                    messagePanel.warning(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_aborted());
                    valid = false;
                }
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            messagePanel.warning(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_aborted());
            valid = false;
        }

        return valid;
    }

    /**
     * Prepares a run: clears the state of the last run, detects which module kinds are present and
     * the 576 case, and fills updateItems with the ticked types. Returns their summed duration, or
     * 0 when a ticked type is not supported.
     */
    private int initUpload() {
        int duration = 0;
        boolean is576MS = false;
        baseValue = 0;
        updateItems.clear();
        hasMatxIo = false;
        hasMatlIo = false;

        // checks if matx and matl modules exist
        for (ModuleData moduleData : refModel.get().getSwitchModuleData().getModuleDatas()) {
            if (moduleData.getId() > 0 && moduleData.isStatusAvailable() && moduleData.getFirmwareString() != null) {
                if (moduleData.isLinux()) {
                    hasMatlIo = true;
                } else {
                    hasMatxIo = true;
                }
            }
        }

        try {
            MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
            // If the matrix definition cannot be read, the error is only logged and the run goes
            // on as if this is not a 576 system.
            if (is576MS(mnd)) {
                is576MS = true;
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }

        // check each item of the FirmwareTableModel
        for (FirmwareTableData ftd : tableModel.getRows()) {
            // select only checked items
            if (ftd.isSelected()) {
                UpdType updType = UpdType.getType(ftd.getName());
                // Any ticked IPCPU or IDCPU system or application type cancels the whole run with
                // an error. updateItems may keep the entries added before it, but a 0 result stops
                // startUpdateProcess from uploading.
                if (UpdType.EXT_IPCPU_SYS.equals(updType)
                        || UpdType.EXT_IPCPU_APP.equals(updType)
                        || UpdType.EXT_IDCPU_SYS.equals(updType)
                        || UpdType.EXT_IDCPU_APP.equals(updType)) {
                    messagePanel.error(Bundle.UploadIOExtenderFirmwareInnerPanel_notsupported());
                    return 0;
                }

                try {
                    // The calculator is told whether both module kinds exist and whether this is a
                    // 576 system. For example, two items of 60000 and 90000 give 150000, which
                    // becomes the bar maximum.
                    duration += IOUploadDurationCalculator.getDuration(updType, refModel.get().getConfigVersion(), hasMatxIo && hasMatlIo, is576MS);
                    updateItems.add(updType);
                } catch (BusyException | ConfigException | IllegalArgumentException e) {
                    messagePanel.error(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_notsupported(updType.getDisplayName()));
                }
            }
        }
        return duration;
    }

    /**
     * Uploads each item in updateItems, retrying a failed item, then refreshes the boards' file
     * information and asks about the next view if every item succeeded.
     */
    protected void executeUpload(final int maxDuration) throws ConfigException, BusyException {
        final int maxErrorLoop = 5;
        boolean valid = true;

        // generate content
        if (maxDuration < 60_000) {
            messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_time("< 1")); // NOI18N
        } else {
            messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_time((maxDuration / 60_000 + 1))); // NOI18N
        }

        for (final UpdType updateItem : updateItems) {
            // Slot 0 holds the result of the first upload task and slot 1 the result of the slave
            // CPU task; an array is used because the task lambdas can only capture effectively
            // final variables.
            final FirmwareUpdateException.UpdateState[] errorType = new FirmwareUpdateException.UpdateState[]{
                FirmwareUpdateException.UpdateState.OK, FirmwareUpdateException.UpdateState.OK};
            // loopCounter counts failed attempts. A failure is retried until the attempt made with
            // loopCounter 5 fails, so an item gets at most 6 attempts; oldBaseValue lets each
            // retry restart progress from the same point.
            int loopCounter = 0;
            int oldBaseValue = baseValue;
            messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_start(updateItem.getDisplayName())); // NOI18N
            // Both slots are reset to OK at the start of every attempt, so only this attempt's
            // results decide whether to retry.
            do {
                errorType[0] = FirmwareUpdateException.UpdateState.OK;
                errorType[1] = FirmwareUpdateException.UpdateState.OK;

                List<RequestProcessor.Task> tasks = new ArrayList<>();

                // create task 1
                RequestProcessor rpUpload = new RequestProcessor("IOUpload1");
                // Task 1 uploads to CPU value 0: with code 2 when hasMatxIo is set and with code 4
                // when hasMatlIo is set. When both run, the first failure is kept in slot 0 and a
                // later result does not overwrite it.
                RequestProcessor.Task task = rpUpload.post(()-> {
                    if (hasMatxIo) {
                        errorType[0] = refModel.get().getFirmwareData().uploadFirmware(255,
                        1, updateItem.getLevel3(), 0, updateItem.getDisplayName(),
                        2, false);
                        LOG.log(System.Logger.Level.INFO, "Upload: {0}", errorType[0]);
                    }
                    if (hasMatlIo) {
                        FirmwareUpdateException.UpdateState stateEx = refModel.get().getFirmwareData().uploadFirmware(255,
                        1, updateItem.getLevel3(), 0, updateItem.getDisplayName(),
                                4, false);
                        if (errorType[0] == FirmwareUpdateException.UpdateState.OK) {
                            errorType[0] = stateEx;
                        }
                        LOG.log(System.Logger.Level.INFO, "Upload (EX): {0}", stateEx);
                    }
                });
                tasks.add(task);

                MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                // Only on a 576 system does a second task upload the same item to the slave CPU at
                // the same time, and slot 1 is filled the same way as slot 0.
                if (is576MS(mnd)) {
                    // create task 2
                    RequestProcessor rpUpload2 = new RequestProcessor("IOUpload2");
                    RequestProcessor.Task task2 = rpUpload2.post(()->{
                        if (hasMatxIo) {
                            errorType[1] = refModel.get().getFirmwareData().uploadFirmware(255,
                            1, updateItem.getLevel3(), TeraConstants.CpuType.SLAVE.getValue(), updateItem.getDisplayName(),
                            2, false);
                            LOG.log(System.Logger.Level.INFO, "Upload Model 2: {0}", errorType[1]);
                        }
                        if (hasMatlIo) {
                            FirmwareUpdateException.UpdateState stateEx2 = refModel.get().getFirmwareData().uploadFirmware(255,
                            1, updateItem.getLevel3(), TeraConstants.CpuType.SLAVE.getValue(), updateItem.getDisplayName(),
                                    4, false);
                            if (errorType[1] == FirmwareUpdateException.UpdateState.OK) {
                                errorType[1] = stateEx2;
                            }
                            LOG.log(System.Logger.Level.INFO, "Upload Model 2 (EX): {0}", stateEx2);
                        }
                    });
                    tasks.add(task2);
                }

                boolean taskFinished;
                // busy waiting
                do {
                    taskFinished = true;
                    try {
                        TimeUnit.SECONDS.sleep(10L);
                    } catch (InterruptedException e1) {
                    }
                    // all task should be finished
                    for (RequestProcessor.Task t : tasks) {
                        taskFinished &= t.isFinished();
                    }
                } while (!taskFinished);

                // After both uploads succeed, the I/O flash update is sent to 255. A busy model is
                // only logged and still counts as success, while a configuration error marks slot
                // 0 as CLOSE_ERROR so the item is retried.
                if (errorType[0] == FirmwareUpdateException.UpdateState.OK && errorType[1] == FirmwareUpdateException.UpdateState.OK) {
                    messagePanel.info(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_completed(updateItem.getDisplayName())); // NOI18N
                    try {
                        refModel.get().sendUpdateIoFlash(255);
                    } catch (BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                    } catch (ConfigException ex) {
                        errorType[0] = FirmwareUpdateException.UpdateState.CLOSE_ERROR;
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                }
                if (errorType[0] != FirmwareUpdateException.UpdateState.OK || errorType[1] != FirmwareUpdateException.UpdateState.OK) {
                    // Only the attempt made with loopCounter 5 marks the run as failed; earlier
                    // failures post a retry warning. Either way the bar base goes back to where
                    // this item started.
                    if (loopCounter == maxErrorLoop) {
                        valid = false;
                        LOG.log(System.Logger.Level.ERROR, String.format("Upload of %s failed.", updateItem.getDisplayName()));
                        messagePanel.error(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_failed(updateItem.getDisplayName()));
                    } else {
                        LOG.log(System.Logger.Level.WARNING, String.format("Upload of %s failed, try again", updateItem.getDisplayName()));
                        messagePanel.warning(Bundle.UploadIOExtenderFirmwareInnerPanel_upload_file_retry(updateItem.getDisplayName()));
                    }
                    baseValue = oldBaseValue;
                    loopCounter++;
                }
            } while ((errorType[0] != FirmwareUpdateException.UpdateState.OK || errorType[1] != FirmwareUpdateException.UpdateState.OK) && loopCounter <= maxErrorLoop);
        }
        // The success path runs only if no item used up its retries; items that were retried and
        // then succeeded still count as success.
        if (valid) {
            updateIOBoardExtenderFileVersion();
            String host = System.getProperty("current.hostname");
            // The dialog title uses the current.hostname system property; answering yes fires
            // PROPERTY_VIEW_UPDATE from false to true for listeners on this panel.
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.UploadIOExtenderFirmwareInnerPanel_successful_message(),
                    Bundle.UploadIOExtenderFirmwareInnerPanel_successful_title(host),
                    JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION == state) {
                firePropertyChange(PROPERTY_VIEW_UPDATE, false, true);
            }
        } else {
            messagePanel.error(Bundle.UploadIOExtenderFirmwareInnerPanel_incomplete());
        }
    }

    /**
     * update file cache on all io-extenders after upload firmware files
     */
    private void updateIOBoardExtenderFileVersion() throws BusyException, ConfigException {
        // The progress shown in the message panel is stopped in finally, so it also ends when an
        // exception leaves this method.
        messagePanel.startProgress(Bundle.UploadIOExtenderFirmwareInnerPanel_refreshFileInformation_info());
        try {
            LOG.log(System.Logger.Level.INFO, "Update all firmware file information saved on the i/o boards");

            MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());

            // Modules with OId 0 or below, or with OId within the matrix definition's first and
            // last module, are refreshed. On a 576 system, ids past the first 36 are read through
            // the slave CPU's model, as in verifyDiscSpace.
            for (ModuleData moduleData : refModel.get().getSwitchModuleData().getModuleDatas()) {
                if (moduleData.getOId() <= 0 || (moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule())) {
                    TeraSwitchDataModel externalModel = refModel.get();
                    if (is576MS(mnd) && (mnd.getFirstModule() - 1 + 36) < moduleData.getId()) {
                        externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(refModel.get(), moduleData.getId(), 0, 0, TeraConstants.CpuType.SLAVE, false);
                    }
                    if (moduleData.isStatusAvailable()) {
                        try {
                            List<String> files = new ArrayList<>();
                            int level1 = moduleData.getOId();
                            // Reads the module's directory, keyed by its OId.
                            Collection<FileData> ioBoardFiles = externalModel.getDirectory(level1);
                            for (FileData fileData : ioBoardFiles) {
                                // Names are upper-cased before matching the suffix and before the
                                // duplicate check, so "a.upd" and "A.UPD" count as one file.
                                String name = fileData.getName().toUpperCase();
                                if (name.endsWith(UPD_FILE_SUFFIX) && !files.contains(name)) {
                                    files.add(name);
                                }
                            }
                            for (String updFileName : files) {
                                // Each .UPD file's firmware data is fetched again with NO_CACHE,
                                // so the stored file information comes from the board and not from
                                // an earlier read.
                                refModel.get().getFirmwareData().getIOBoardExtenderFileFirmware(level1, updFileName, FirmwareData.CacheRule.NO_CACHE);
                            }
                        } catch (Exception ex) {
                            LOG.log(System.Logger.Level.ERROR, "Module ID " + moduleData.getOId(), ex);
                        }
                    }
                }
            }
        } finally {
            messagePanel.stopProgress(Bundle.UploadIOExtenderFirmwareInnerPanel_refreshFileInformation_successful(), Constants.Severity.INFO);
        }
    }

    /**
     * A 576 system has the port count of MATL576M and is either the master or the slave CPU; this
     * decides whether a second upload task and slave model reads are used.
     */
    private boolean is576MS(MatrixNodeData mnd) {
        return (mnd.getPorts() == TeraConstants.TeraVersion.MATL576M.getPorts()
                && (refModel.get().getConfigData().getSystemConfigData().isMasterCpu() || refModel.get().getConfigData().getSystemConfigData().isSlaveCpu()));
    }
}
