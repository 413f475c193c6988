/*
 * Lets the user choose a firmware file of the TFW type and update the firmware of the local matrix
 * or, when grid update is selected, of every active matrix in the grid, and then restart and
 * verify the devices. initComponent builds the controls and two listeners, and addNotify registers
 * those listeners on the model. Choosing a file copies its path to partner CPUs and grid matrices
 * and then enables the update button. The button runs an Updater on a new thread, and
 * startUpdateProcess does the whole run: initUpdate (matrixLookup, collectUpdateItems, the
 * conflict check, calculateUpdateDuration), one task per matrix CPU, restart and verify. The runs
 * share the fields matrixDefinitionDatas, updateItemsMap, updateTimes, globalAvailableModules and
 * updateError, and initUpdate clears most of them at the start of each run.
 */
package de.welberen.draco.tera.firmware.matrix.standard;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.common.provider.RestartVisitor;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.MatrixUpdateDurationCalculator;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.common.extender.Updateable;
import de.welberen.draco.tera.firmware.extender.Updater;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;
import org.joda.time.LocalDate;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * Swing panel that implements Updateable: getLookupModifiable exposes the lookup holder, and
 * startUpdateProcess holds the update run that the update button starts through an Updater on its
 * own thread. initComponent must be called after construction, because the constructor only sets
 * the size and the model reference.
 */
public class StandardMatrixUpdatePanel extends JPanel implements Updateable {

    private static final Logger LOG = Logger.getLogger(StandardMatrixUpdatePanel.class.getName());
    // intern
    private final static int PROGRESSBAR_INIT = 1000;
    /**
     * Maximum of the progress bar for one run; PROGRESSBAR_INIT (1000) is the value shown once the
     * device check is done, which is 1 % of this total.
     */
    private final static int PROGRESSBAR_TOTAL = 100_000;
    private final static int PROGRESSBAR_UPDATE = 95_000;
    /**
     * Value initUpdate returns instead of a duration when the check aborts; startUpdateProcess
     * tests for it before it tests for a positive duration.
     */
    private final static int UPDATE_CANCELLED = -1;
    /**
     * Number of polling rounds restart waits for modules to come back; with LOOP_SLEEP of 20 000
     * ms per round this gives at most 90 × 20 s = 30 minutes.
     */
    private final static int LOOP_COUNTDOWN = 30 * 3;
    /**
     * Pause in milliseconds between two module polls in restart, passed to Thread.sleep.
     */
    private final static int LOOP_SLEEP = 20_000;
    /**
     * Level1 address passed to updateFirmware in place of the board's own id when the matrix
     * firmware date is after SINGLE_IO_UPDATE_DATE, so one call reaches all IO boards.
     */
    private final static int IO_UPDATE_BROADCAST = 0xFF; // for all IO-Boards
    
    /**
     * DEFAULT queues an item only when the file holds newer firmware; any other mode queues every
     * item the file has firmware for, and OVERWRITE also sends level3 = 1 for items whose level2
     * is not 9. The choice is offered only when the developerAccess system property is set.
     */
    public static enum UpdateMode { DEFAULT, FORCE, OVERWRITE };
    
    /**
     * Source of the switch model, the reload feature, the SaveStatusFeature instances and the
     * matrix definition used during the update.
     */
    private final LookupModifiable lm;
    /**
     * Weak reference to the switch model; addNotify replaces it, removeNotify clears it, so get()
     * returns null between removal and the next addNotify.
     */
    private WeakReference<TeraSwitchDataModel> refModel;
    /**
     * Holds the message panel, progress bar, file chooser and update button that every step of the
     * run writes to.
     */
    private AbstractSimpleUpdatePanel updatePanel;
    /**
     * Created in initComponent; addNotify registers it only when it is not null, so listeners
     * exist only when initComponent ran before the panel was shown.
     */
    private PropertyChangeListener progressListener = null;
    private PropertyChangeListener directoryChangeListener = null;
    /**
     * Progress bar value taken when progressListener sees a negative progress value; later
     * non-negative values are added on top of it. initUpdate resets it to 0.
     */
    private int baseValue = 0;
    
    // Enthält alle anstehenden updates für jede Matrix
    private final Map<String, Collection<UpdateItem>> updateItemsMap = new HashMap<>();
    
    // Geschätze Update-Dauer für jede Matrix
    private final Map<String, Integer> updateTimes = new HashMap<>();
    
    /**
     * One entry per CPU to update, built by matrixLookup; a 576-port matrix gives two entries, one
     * for the master half and one for the slave half.
     */
    private final List<MatrixDefinitionData> matrixDefinitionDatas = new ArrayList<>();
    
    /**
     * Always created, but shown and selected only in grid mode; when it is not shown it stays
     * unselected, so every grid check in this class takes the local-device-only branch.
     */
    private ComponentPanel<CheckBox> cpGridUpdate;
    private ComponentPanel<CheckBox> cpSaveStatus;
    /**
     * Stays null unless developerAccess is set; verifyAndAddToUpdateList and the update task test
     * for null before reading it.
     */
    private ComponentPanel<? extends ComboBox> cpUpdateMode;
    
    /**
     * Passed to RestartProvider.restart so that restart progress shows up in the update panel's
     * messages.
     */
    private CustomRestartVisitor restartVisitor;
    
    /**
     * For the matrix definition being processed, the highest current firmware version seen per IO
     * board type (level2 0) or per name (level2 9); it is filled by verifyAndAddToUpdateList and
     * cleared for each definition.
     */
    private final Map<String, String> matrixIoVersions = new HashMap<>();
    /**
     * Module ids that block the update: modules in the invalid state and modules older than
     * another module of the same kind; if the list is not empty, initUpdate cancels.
     */
    private final List<Integer> parallelUpdateConflictList = new ArrayList<>();
    
    /**
     * Every update candidate of the current matrix definition without removing duplicates, used
     * for the version conflict check; globalAvailableModules collects them over all definitions
     * for verify.
     */
    private final List<UpdateItem> localAvailableModules = new ArrayList<>();
    private final List<UpdateItem> globalAvailableModules = new ArrayList<>();
    
    /**
     * Number of available modules in the local model before the update; restart waits until at
     * least this many are available again.
     */
    private int availableModulesBeforeUpdate;
    /**
     * Set by restart: true when RestartProvider accepted the restart, false when it refused;
     * startUpdateProcess runs verify only when it is true.
     */
    private boolean restartExecuted = false;
    
    // Flag, falls das Update eines Geräts fehlgeschlagen ist
    private final AtomicBoolean updateError = new AtomicBoolean(false);
    
    /**
     * Keeps the lookup holder and a weak reference to the model found in it; components are built
     * later by initComponent.
     */
    public StandardMatrixUpdatePanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        this.refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        setMinimumSize(new Dimension(700, 310));
        setPreferredSize(new Dimension(700, 310));
    }
    
    /**
     * Builds the option checkboxes, the optional mode combo box and the update panel, then creates
     * the listeners that addNotify registers. It reads the model directly, so the lookup must hold
     * a TeraSwitchDataModel at this point.
     */
    public void initComponent() {
        // Panel für das anpassen der update-option
        JPanel mainPanel = new JPanel(new VerticalLayout());
        
        // Grid mode decides whether the grid checkbox appears at all.
        boolean isGridEnabled = refModel.get()
                .getConfigData()
                .getSystemConfigData()
                .getMatrixGridData()
                .isMatrixGridEnabled();
        
        // Wenn gridmodus aktiv ist, alle geräte udpaten. Sonst nur
        // das Gerät, an dem man sich gerade befindet.
        cpGridUpdate = ComponentFactory.createCkbComponent(getBundle(), "StandardMatrixUpdatePanel.grid.option", 120);
        // The checkbox is added and selected only here; without grid mode it is never selected, so
        // matrixLookup and initUpdate deal with the local device only.
        if (isGridEnabled) {
            mainPanel.add(cpGridUpdate);
            cpGridUpdate.getComponent().setSelected(isGridEnabled);
        }

        // Status speichern
        cpSaveStatus = ComponentFactory.createCkbComponent(getBundle(), "StandardMatrixUpdatePanel.savestatus", 120);
        // Saving the switch status before the update is preselected; startUpdateProcess calls
        // saveMatrixStatus only while this box is ticked.
        cpSaveStatus.getComponent().setSelected(true);
        cpSaveStatus.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 0));
        mainPanel.add(cpSaveStatus);
        
        // Updatemode
        if (System.getProperty("developerAccess") != null) {
            // The update mode chooser exists only when the JVM runs with the developerAccess
            // system property.
            cpUpdateMode = ComponentFactory.createComboBoxComponent(getBundle(), "StandardMatrixUpdatePanel.updatemode", 120, 160);
            cpUpdateMode.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 0));
            List<UpdateMode> updateModes = new ArrayList<>(Arrays.asList(UpdateMode.values()));
            // A DefaultComboBoxModel built from an array selects its first element, so DEFAULT is
            // preselected and an untouched chooser means no forced update.
            cpUpdateMode.getComponent().setModel(new DefaultComboBoxModel<>(updateModes.toArray(new UpdateMode[updateModes.size()])));
            mainPanel.add(cpUpdateMode);
        }

        // (Generic)MessagePanel, ProgessBar, FileSelect
        updatePanel = new AbstractSimpleUpdatePanel(true, true, true, true) {
            @Override
            public String getChooserLabel() {
                return Bundle.StandardMatrixUpdatePanel_file();
            }

            @Override
            public JPanel createDirectoyPanel() {
                return ButtonPanelUtils.createDirectoryBottomPanel(StandardMatrixUpdatePanel.this.getLookupModifiable(), TeraExtension.TFW, false, 489);
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }
        };
        updatePanel.getMessagePanel().setPreferredSize(new Dimension(100, 350));
        // The button stays disabled until a TFW file has been chosen and the grid matrices have
        // the new path, which directoryChangeListener handles.
        updatePanel.getUpdateButton().setEnabled(false);
        
        // Layout
        mainPanel.add(updatePanel);
        
        JScrollPane pane = new JScrollPane(mainPanel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);
        
        // Handles every model property whose name starts with the ReadWriteableFirmwareData
        // extension prefix: a negative value stores the current bar value as the new base, and a
        // non-negative value sets the bar relative to that base.
        progressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_")) {
                    int d = 200;
                    Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                    if (intValue >= 0) {
                        updatePanel.getProgressBar().setValue(baseValue + (intValue * (d / PROGRESSBAR_INIT)));
                    } else {
                        baseValue = updatePanel.getProgressBar().getValue();
                    }
                }
            }
        };
        // Runs when the model reports a new TFW directory; while the panel is showing it disables
        // the button and clears the messages. The file extension is checked in lower case; a
        // non-TFW choice leaves the button disabled.
        directoryChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (updatePanel.isShowing()) {
                    updatePanel.getUpdateButton().setEnabled(false);
                    updatePanel.getMessagePanel().clear();
                    File file = refModel.get().getFirmwareData().getUpdatePath(TeraExtension.TFW);
                    if (file.getName().toLowerCase().endsWith(TeraExtension.TFW.getExtension())) {
                        updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_file_selected(file.getName()));
                        
                        try {
                            // Gives the partner CPU of the local device the same update path.
                            initUpdatePathFor576(refModel.get());
                        } catch (BusyException | ConfigException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                        
                        // Reading the grid matrices contacts each remote device, so it runs on the
                        // request processor, and the button is enabled only after it has finished.
                        TeraRequestProcessor.getDefault().post(new Runnable() {
                            @Override
                            public void run() {
                                initUpdatePathForGridMatrices();
                                updatePanel.getUpdateButton().setEnabled(true);
                            }
                        });
                    }
                }
            }
        };
        
        // Each click clears the messages and starts a new thread running an Updater for this
        // panel; when it finishes, the finisher reloads through DefaulReloadFeature if the feature
        // reports that it can.
        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePanel.getMessagePanel().clear();
                Thread th = new Thread(new SpecialRunnable<StandardMatrixUpdatePanel>(StandardMatrixUpdatePanel.this, null) {
                    @Override
                    public boolean isSynchronized() {
                        return false;
                    }
                }
                        .setFinisher(new Runnable() {
                            @Override
                            public void run() {
                                DefaulReloadFeature reloadFeature = lm.getLookup().lookup(DefaulReloadFeature.class);
                                if (reloadFeature.canReload()) {
                                    reloadFeature.reload();
                                }
                            }
                        }
                        )
                        .setRunnables(new Updater<>(StandardMatrixUpdatePanel.this))
                );
                th.start();
            }
        });
        
        // Created last because it needs the message panel of the updatePanel built above.
        restartVisitor = new CustomRestartVisitor(updatePanel.getMessagePanel());
    }
    
    /**
     * Wraps the NetBeans bundle for this class in a new SaveResourceBundle on each call; the
     * ComponentFactory labels use its keys.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(StandardMatrixUpdatePanel.class));
    }
    
    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }
    
    /**
     * Fetches the model again because removeNotify cleared the reference. progressListener listens
     * to all properties, directoryChangeListener only to the FirmwareAnalyzer.DirectoryTfw
     * property.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        this.refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        if (progressListener != null) {
            refModel.get().addPropertyChangeListener(progressListener);
        }
        
        if (directoryChangeListener != null) {
            refModel.get().addPropertyChangeListener("FirmwareAnalyzer.DirectoryTfw", directoryChangeListener);
        }
    }
    
    /**
     * Unregisters both listeners and clears the weak reference if the model is still present; code
     * that calls refModel.get() after this sees null until addNotify runs again.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (refModel.get() != null) {
            refModel.get().removePropertyChangeListener(progressListener);
            refModel.get().removePropertyChangeListener(directoryChangeListener);
            refModel.clear();
        }
    }
    
    /**
     * Shows the MATXCPU version and date held in the chosen file, then reports each active matrix
     * as available or not. For each remote matrix whose host is not deactivated it reloads the
     * system data, copies the local update path and passes it on to that matrix's partner CPU; the
     * local device is only reported. Busy or config errors are logged and the loop goes on with
     * the next matrix.
     */
    private void initUpdatePathForGridMatrices() {
        FirmwareData.FirmwareInformation fi;
        fi = refModel.get().getFirmwareData().getFirmwareInformation(UpdType.MATXCPU);
        if (fi != null) {
            updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_fileversion(fi.getVersion(), fi.getDate().toString()));
        }
        
        if (cpGridUpdate.getComponent().isSelected()) {
            updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_availibility());
        }
        for (MatrixData md : refModel.get().getConfigData().getConfigDataManager().getActiveMatrices()) {
            String host = IpUtil.getAddressString(md.getHostAddress());
            // A matrix counts as local when its device name equals the device in the local system
            // data.
            if (!md.getDevice().equals(refModel.get().getConfigData().getSystemConfigData().getSystemData().getDevice())) {
                
                try {
                    if (!IpUtil.isDeactivated(host)) {
                        TeraSwitchDataModel model = Utilities.getExternalModel(refModel.get(), host);
                        if (model != null) {
                            updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_available(md.getDevice(), host));
                            model.reloadSystemData();
                            // The remote model gets the local model's TFW path, so every matrix
                            // loads the same file.
                            model.getFirmwareData().setUpdatePath(refModel.get().getFirmwareData().getUpdatePath(TeraExtension.TFW), TeraExtension.TFW);
                            initUpdatePathFor576(model);
                        }
                    } else {
                        updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_before_notavailable(md.getDevice(), host));
                        LOG.log(Level.SEVERE, "Model not reachable {0}", host);
                    }
                } catch (BusyException | ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            } else {
                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_available(md.getDevice(), host));
            }
        }
    }
    
    /**
     * Copies the local TFW path to the other CPU of a dual-CPU device: a master finds its partner
     * at the address of NetworkDataCurrent2, a slave at NetworkDataCurrent1. A model that is
     * neither master nor slave, or whose partner model is null, is left unchanged.
     */
    private void initUpdatePathFor576(TeraSwitchDataModel model) throws BusyException, ConfigException {
        if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
            String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
            TeraSwitchDataModel externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(model, slaveAddress);
            if (externalModel != null) {
                externalModel.getFirmwareData().setUpdatePath(refModel.get().getFirmwareData().getUpdatePath(TeraExtension.TFW), TeraExtension.TFW);
            }
        } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
            String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
            TeraSwitchDataModel externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(model, masterAddress);
            if (externalModel != null) {
                externalModel.getFirmwareData().setUpdatePath(refModel.get().getFirmwareData().getUpdatePath(TeraExtension.TFW), TeraExtension.TFW);
            }
        }
    }
    
    /**
     * Fills matrixDefinitionDatas from the active matrices and skips other devices unless grid
     * update is selected. It only appends; initUpdate clears the list first. Matrices with the
     * 576-port count are split by CPU, and all others are added as they are.
     */
    private void matrixLookup() {
        for (MatrixDefinitionData md : de.welberen.draco.tera.datamodel.utils.Utilities.getActiveMatrices(refModel.get())) {
            SystemData systemData = refModel.get().getConfigData().getSystemConfigData().getSystemData();
            
            if (!cpGridUpdate.getComponent().isSelected() && !md.getDevice().equals(systemData.getDevice())) {
                continue;
            }
            
            // für 576er matrices muss eine 2. MatrixDefinitionData nach FW-Level:2 erzeugt werden
            if (md.getPorts() == TeraConstants.TeraVersion.MATX576M.getPorts()) {
                try {
                    // Busy or config errors while reaching the external model are logged, and no
                    // definition is added for that matrix.
                    TeraSwitchDataModel externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(refModel.get(), md.getAddress());
                    if (externalModel != null) {
                        // Master half: address from NetworkDataCurrent1, module range cut 36 short
                        // at the top. A definition covering modules 1 to 72 becomes 1 to 36 here
                        // and 37 to 72 for the slave below.
                        MatrixDefinitionData newMd = new MatrixDefinitionData(md.getId(), md.getDevice(), IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress()), md.getPorts(), md.getFirstModule(), md.getLastModule() - 36);
                        newMd.setCpuType(TeraConstants.CpuType.MASTER);
                        matrixDefinitionDatas.add(newMd);
                        
                        // Slave half: address from NetworkDataCurrent2, module range starting 36
                        // above the first module.
                        newMd = new MatrixDefinitionData(md.getId(), md.getDevice(), IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress()), md.getPorts(), md.getFirstModule() + 36, md.getLastModule());
                        newMd.setCpuType(TeraConstants.CpuType.SLAVE);
                        matrixDefinitionDatas.add(newMd);
                    } else {
                        // With no external model the whole range is kept as a single definition
                        // marked SLAVE, and the null model is logged.
                        MatrixDefinitionData newMd = new MatrixDefinitionData(md.getId(), md.getDevice(), md.getAddress(), md.getPorts(), md.getFirstModule(), md.getLastModule());
                        newMd.setCpuType(TeraConstants.CpuType.SLAVE);
                        matrixDefinitionDatas.add(newMd);
                        LOG.log(Level.SEVERE, "Model is null: {0}", md.getAddress());
                    }
                } catch (BusyException | ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            } else {
                matrixDefinitionDatas.add(md);
            }
        }
    }
    
    /**
     * For each matrix definition, builds the sorted list of update items under createKey and
     * gathers the ids of conflicting modules. Module states and versions come from the local model
     * for every definition; only the module range and CPU type change between definitions. At the
     * start it counts the modules available before the update for restart.
     */
    private void collectUpdateItems() {
        parallelUpdateConflictList.clear();
        globalAvailableModules.clear();
        
        // Counted once over all modules of the local model, not per definition.
        availableModulesBeforeUpdate = 0;
        for (ModuleData md : refModel.get().getSwitchModuleData().getModuleDatas()) {
            if (md.isStatusAvailable()) {
                availableModulesBeforeUpdate++;
            }
        }
        
        for (MatrixDefinitionData mdd : matrixDefinitionDatas) {
            boolean isSNMP = refModel.get().getConfigMetaData().isSnmpVersion();
            
            // Per-definition state: localUpdateItemsMap removes duplicate candidates, while
            // matrixIoVersions and localAvailableModules are shared with verifyAndAddToUpdateList
            // and are reset here.
            Map<String, UpdateItem> localUpdateItemsMap = new HashMap<>();
            matrixIoVersions.clear();
            localAvailableModules.clear();
            
            for (ModuleData moduleData : refModel.get().getSwitchModuleData().getModuleDatas()) {
                // bei SNMP nur die Matrix selbst, bei Modulen noch deren Nummernbereich prüfen
                if ((isSNMP && moduleData.getOId() > 0)
                        || ((moduleData.getOId() > 0)
                        && ((moduleData.getOId() < mdd.getFirstModule())
                        || (moduleData.getOId() > mdd.getLastModule())))) {
                    // OId 0 is the matrix itself and is never skipped. With SNMP every module
                    // above 0 is skipped; without it, a module is skipped when its OId lies
                    // outside firstModule to lastModule of this definition.
                    continue;
                }
                
                // es kommen nur OnLine und OnHold in Frage
                if (moduleData.isStatusAvailable() || moduleData.isStatusOnHold()) {
                    // Only the matrix itself (OId 0) gets the definition id as level3; modules
                    // query with level3 0.
                    int level3 = moduleData.getOId() == 0 ? mdd.getId() : 0;
                    
                    // A demo model queries no versions, so it gets no update items, although
                    // invalid modules still count as conflicts.
                    if (!(refModel.get() instanceof DemoSwitchDataModel)) {
                        // Firmware-Version ermitveln und Update prüfen
                        String name = verifyAndAddToUpdateList(moduleData.getOId(), 0, level3, localUpdateItemsMap, mdd.getCpuType());
                        if (moduleData.getOId() == 0) {
                            // TeraVersion.valueOf throws IllegalArgumentException when the name is
                            // not a constant, and that exception reaches the catch in
                            // startUpdateProcess.
                            TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(name);
                            // Matrices that have DVI/HID also get their level2 1 and 2 firmware
                            // checked.
                            if (teraVersion.hasDviHid()) {
                                verifyAndAddToUpdateList(moduleData.getOId(), 1, level3, localUpdateItemsMap, mdd.getCpuType());
                                verifyAndAddToUpdateList(moduleData.getOId(), 2, level3, localUpdateItemsMap, mdd.getCpuType());
                            }
                        } else {
                            // I/O-Board nachschauen, wenn das Modul weder ungültig noch OnHold
                            // und kein MATXUNI ist
                            if (!moduleData.isStatusInvalid()
                                    && !moduleData.isStatusOnHold()
                                    && !"MATXUNI".equals(name)) {
                                // Level2 9 is the IO board firmware; modules that are on hold
                                // reach only the level2 0 check above.
                                verifyAndAddToUpdateList(moduleData.getOId(), 9, level3, localUpdateItemsMap, mdd.getCpuType());
                            }
                        }
                    }
                } else if (moduleData.isStatusInvalid()) {
                    // A module that is neither available nor on hold but is invalid blocks the
                    // whole update.
                    parallelUpdateConflictList.add(moduleData.getOId());
                }
            }
            
            // Inhalt von localUpdateItemsMap aufbauen und sortieren
            List<UpdateItem> updateItems = new ArrayList<>();
            for (UpdateItem updateItem : localUpdateItemsMap.values()) {
                updateItems.add(updateItem);
            }
            // Sorts by level1, then level2; level3 is ignored. Matrix items (level1 0) come first,
            // for example level2 0, 1, 2, followed by the modules in rising id order, and the
            // update task processes them in this order.
            Collections.sort(updateItems, new Comparator<UpdateItem>() {
                @Override
                public int compare(UpdateItem o1, UpdateItem o2) {
                    if (o1.getLevel1() < o2.getLevel1()) {
                        return -1;
                    } else if (o1.getLevel1() > o2.getLevel1()) {
                        return 1;
                    } else {
                        // bei DVI und HID ist Level1 0, also Level2 betrachten
                        if (o1.getLevel2() < o2.getLevel2()) {
                            return -1;
                        } else if (o1.getLevel2() > o2.getLevel2()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
            
            // The key joins the definition id and CPU type, so the two halves of a 576 matrix keep
            // separate lists.
            updateItemsMap.put(createKey(mdd), updateItems);
            
            // Flags a candidate whose current version, compared from the second character on, is
            // below the highest version recorded for the same type or name. With a recorded "A03"
            // and an item at "A02", "03" is greater than "02", so the item's level1 goes into the
            // conflict list.
            for (UpdateItem item : localAvailableModules) {
                String firmwareVersion = null;
                // The low four bits of level2 pick the key: 0 means main firmware, matched by
                // type, and 9 means IO board firmware, matched by name.
                if ((item.getLevel2() & 0x000F) == 0) {
                    firmwareVersion = matrixIoVersions.get(item.getType());
                } else if ((item.getLevel2() & 0x000F) == 9) {
                    firmwareVersion = matrixIoVersions.get(item.getName());
                }
                if (firmwareVersion != null) {
                    if (firmwareVersion.substring(1).compareTo(item.getCurrentVersion().substring(1)) > 0) {
                        parallelUpdateConflictList.add(item.getLevel1());
                    }
                }
            }
            globalAvailableModules.addAll(localAvailableModules);
        }
    }
    
    /**
     * Checks every definition's address and reports each one as available or not; it does not stop
     * at the first failure, so every unreachable matrix is listed.
     */
    private boolean allMatricesAvailable() {
        boolean available = true;
        for (MatrixDefinitionData md : matrixDefinitionDatas) {
            if (IpUtil.isDeactivated(md.getAddress())) {
                updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_before_notavailable(md.getDevice(), md.getAddress()));
                available = false;
            } else {
                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_available(md.getDevice(), md.getAddress()));
            }
        }
        return available;
    }
    
    /**
     * Reads the cached version of one firmware part, adds it to updateItems when the file holds
     * newer firmware (or any mode other than DEFAULT is chosen) and records the highest version
     * per IO type or name. Returns the version name, or the empty string when the read throws
     * BusyException.
     */
    private String verifyAndAddToUpdateList(int level1, int level2, int level3, Map<String, UpdateItem> updateItems, TeraConstants.CpuType cpuType) {
        String name = "";
        try {
            int reqLevel2 = level2;
            // The slave CPU of a matrix is addressed by ORing the SLAVE value into level2; modules
            // and master CPUs use level2 unchanged.
            if ((level1 == 0) && (cpuType == TeraConstants.CpuType.SLAVE)) {
                reqLevel2 = TeraConstants.CpuType.SLAVE.getValue() | level2;
            }
            // Only cached versions are read here, so the cache must hold current values from
            // earlier loads.
            String versionString = refModel.get().getFirmwareData().getMVersion(level1, (byte) reqLevel2, (byte) level3, FirmwareData.CacheRule.ONLY_CACHE);
            name = ModuleData.getVersionName(versionString);
            String type = ModuleData.getVersionType(versionString);
            String currentVersion = ModuleData.getVersionVersion(versionString);
            LocalDate currentDate = ModuleData.getVersionDate(versionString);
            // The level3 used for the UpdType and for the stored item comes from
            // Utilities.getUpdateLevel and can differ from the queried one.
            int newLevel3 = Utilities.getUpdateLevel(name, level3);
            
            UpdType updType = UpdType.valueOf(level1, level2, newLevel3, name);
            FirmwareData.FirmwareInformation fi = refModel.get().getFirmwareData().getFirmwareInformation(updType);
            boolean isForceUpdate = false;
            
            // Any choice other than DEFAULT queues the item even when the installed version is not
            // older.
            if (cpUpdateMode != null) {
                isForceUpdate = !cpUpdateMode.getComponent().getSelectedItem().equals(UpdateMode.DEFAULT);
            }
            // fi is null when the file has no firmware for this UpdType; such parts are never
            // queued.
            if (fi != null && (Utilities.hasNewerFirmware(currentVersion, currentDate, fi.getVersion(), fi.getDate()) || isForceUpdate)) {
                // IO board main firmware is keyed by type, so a matrix gets at most one such item
                // per board type; every other part is keyed by name, and the first candidate found
                // wins.
                if ((level1 > 0) && (level2 == 0)) {
                    // falls bereits ein Updatekandiat in der Liste enthalten ist, nicht noch einen aufnehmen
                    if (!updateItems.containsKey(type)) {
                        updateItems.put(type, new UpdateItem(level1, level2, newLevel3, name, type, currentVersion, currentDate, fi.getVersion(), fi.getDate()));
                    }
                } else {
                    if (!updateItems.containsKey(name)) {
                        updateItems.put(name, new UpdateItem(level1, level2, newLevel3, name, type, currentVersion, currentDate, fi.getVersion(), fi.getDate()));
                    }
                }
                // Added without the duplicate check, so every board with an update appears here
                // for the conflict check and later for verify.
                localAvailableModules.add(new UpdateItem(level1, level2, newLevel3, name, type, currentVersion, currentDate, fi.getVersion(), fi.getDate()));
            }
            // Only modules (level1 > 0) feed matrixIoVersions; a plain string compareTo keeps the
            // largest version seen per key.
            if (level1 > 0) {
                if (level2 == 0) {
                    String value = matrixIoVersions.get(type);
                    if ((value == null) || (value != null && value.compareTo(currentVersion) < 0)) {
                        matrixIoVersions.put(type, currentVersion);
                    }
                } else if (level2 == 9) {
                    String value = matrixIoVersions.get(name);
                    if ((value == null) || (value != null && value.compareTo(currentVersion) < 0)) {
                        matrixIoVersions.put(name, currentVersion);
                    }
                }
            }
        } catch (BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // An empty name after BusyException makes the TeraVersion lookup in collectUpdateItems
        // fail for OId 0.
        return name;
    }
    
    /**
     * Counts each item's UpdType in the calculator per key and stores the calculator's estimate
     * under that key. The reset after each key keeps counts from carrying over to the next matrix.
     */
    private void calculateUpdateDuration() {
        MatrixUpdateDurationCalculator updateDurationCalculator = new MatrixUpdateDurationCalculator(lm);
        for (Map.Entry<String, Collection<UpdateItem>> entry : updateItemsMap.entrySet()) {
            for (Iterator<UpdateItem> it = entry.getValue().iterator(); it.hasNext();) {
                UpdateItem updateItem = it.next();
                UpdType updType = UpdType.valueOf(updateItem.getLevel1(), updateItem.getLevel2(), updateItem.getLevel3(), updateItem.getName());
                updateDurationCalculator.itemCounter(updType);
            }
            updateTimes.put(entry.getKey(), updateDurationCalculator.calculateEstimatedTime());
            updateDurationCalculator.reset();
        }
    }
    
    /**
     * Speichert den Befehlsstatus vor dem Update ab
     * @return <b>true</b> bei erfolgreicher Ausführung, <b>false</b> sonst
     */
    private boolean saveMatrixStatus() {
        // Every SaveStatusFeature in the lookup is set to BASIC mode and run; the first one that
        // returns false ends the loop with false. Any exception is logged and shown as a warning
        // dialog titled with the current.hostname system property.
        Lookup.Result<SaveStatusFeature> saveLookupResult = getLookupModifiable().getLookup().lookupResult(SaveStatusFeature.class);
        try {
            for (Iterator it = saveLookupResult.allInstances().iterator(); it.hasNext();) {
                SaveStatusFeature saveFeature = (SaveStatusFeature) it.next();
                saveFeature.setMode(SaveStatusFeature.Mode.BASIC);
                boolean executed = saveFeature.save(SaveStatusFeature.DispatchMode.RUN);
                if (executed == false) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            String host = System.getProperty("current.hostname");
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.StandardMatrixUpdatePanel_saveStatus_failed(), Bundle.StandardMatrixUpdatePanel_saveStatus_title(host), JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }
    
    /**
     * Prepares a run: reloads the firmware file, builds the matrix definitions, checks
     * availability in grid mode, collects update items and conflicts, and estimates durations.
     * Returns the largest per-matrix estimate, or UPDATE_CANCELLED when a matrix is unreachable or
     * a conflict exists.
     */
    private int initUpdate() {
        /* Geräte checken
         * - welche matrices sind verfügbar?
         * - welche I/Os sind wo eingesteckt?
         */
        updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_check());
        // All per-run state is reset here, so a second click does not reuse results from the last
        // run.
        baseValue = 0;
        updateError.set(false);
        updateTimes.clear();
        matrixDefinitionDatas.clear();
        updateItemsMap.clear();
        
        // aktuelle Files in der TFW-Datei
        try {
            // NO_CACHE rereads the matrix entries of the chosen file; a busy model is only logged
            // and the old data stays.
            refModel.get().getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX, FirmwareData.CacheRule.NO_CACHE);
        } catch (BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        
        matrixLookup();
        
        // Unreachable matrices stop the run only in grid mode; the local device alone is not
        // checked here.
        if (cpGridUpdate.getComponent().isSelected() && !allMatricesAvailable()) {
            updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_before_available_final());
            return UPDATE_CANCELLED;
        }
        
        collectUpdateItems();

        // auf Abhängigkeits-Verstöße prüfen: degrade darf nicht auftreten
        if (!parallelUpdateConflictList.isEmpty()) {
            // Prints the general abort text, then names each conflicting module with the device
            // and address of every definition whose range holds its id.
            updatePanel.getMessagePanel().warning(Bundle.StandardMatrixUpdatePanel_update_aborted1());
            updatePanel.getMessagePanel().custom("", Bundle.StandardMatrixUpdatePanel_update_aborted2(), Constants.Severity.WARNING);
            updatePanel.getMessagePanel().custom("", Bundle.StandardMatrixUpdatePanel_update_aborted3(), Constants.Severity.WARNING);
            updatePanel.getMessagePanel().custom("", Bundle.StandardMatrixUpdatePanel_update_aborted4(), Constants.Severity.WARNING);
            for (Iterator<Integer> it = parallelUpdateConflictList.iterator(); it.hasNext();) {
                int moduleId = it.next();
                for (MatrixDefinitionData mdd : matrixDefinitionDatas) {
                    if ((moduleId >= mdd.getFirstModule()) && (moduleId <= mdd.getLastModule())) {
                        updatePanel.getMessagePanel().custom("", Bundle.StandardMatrixUpdatePanel_update_aborted5(mdd.getDevice(), mdd.getAddress(), moduleId), Constants.Severity.WARNING);
                    }
                }
            }
            return UPDATE_CANCELLED;
        } else {
            // Estimates are made only when no conflict exists.
            calculateUpdateDuration();
        }
        updatePanel.getProgressBar().setValue(PROGRESSBAR_INIT);
        updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_before_checked());
        
        // Matrices update in parallel, so the longest estimate is the expected duration of the
        // run.
        return Collections.max(updateTimes.values());
    }
    
    /**
     * Runs a full update: check, optional status save, one parallel task per matrix CPU with items
     * left, polling until all finish, restart, then verify. Any exception ends in the generic
     * error message, and the bar is not set to full in that case.
     */
    @Override
    public void startUpdateProcess() {
        updatePanel.getMessagePanel().clear();
        // The bar runs from 0 to PROGRESSBAR_TOTAL, and the per-device listeners feed it through
        // the ProgressBarManager.
        updatePanel.getProgressBar().setMaximum(PROGRESSBAR_TOTAL);
        updatePanel.getProgressBar().setValue(0);
        
        try {
            int maxDuration = initUpdate();
            if (maxDuration == UPDATE_CANCELLED) {
                return;
            }
            
            // An estimate that is not positive leads to the noupdate message, with no status save,
            // update or restart.
            if (maxDuration > 0) {
                if (cpSaveStatus.getComponent().isSelected()) {
                    saveMatrixStatus();
                }
                
                // Dividing by 60 000 gives whole minutes, rounded down: an estimate of 150 000 is
                // shown as 2.
                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_update_time(maxDuration / (60 * 1000)));
                
                // The ProgressBarManager runs on its own request processor starting at
                // PROGRESSBAR_INIT and is stopped after all update tasks finish.
                RequestProcessor pbmRp = new RequestProcessor(StandardMatrixUpdatePanel.class);
                ProgressBarManager pbm = new ProgressBarManager(updatePanel.getProgressBar(), PROGRESSBAR_INIT);
                pbmRp.post(pbm);
                
                // starte je Gerät in einem Thread ein Update
                List<RequestProcessor.Task> tasks = new ArrayList<>();
                // Each definition gets a fresh model for its address with modules and config
                // reloaded; definitions whose list is empty get no task, no listener and no
                // progress key.
                for (final MatrixDefinitionData md : matrixDefinitionDatas) {
                    try {
                        final TeraSwitchDataModel model = Utilities.getExternalModel(refModel.get(), md.getAddress());
                        model.getSwitchModuleData().reloadModules();
                        model.reloadConfigData();
                        final String key = createKey(md);
                        if (updateItemsMap.get(key).isEmpty()) {
                            continue;
                        }
                        // Turns this model's progress events into ProgressEvents for this key; the
                        // key is added to the manager before the task starts and removed when the
                        // task ends.
                        final PropertyChangeListener listener = new CustomPropertyChangeListener(key, pbm);
                        model.addPropertyChangeListener(listener);
                        pbm.addKey(key);
                        // A separate request processor per address lets the devices update at the
                        // same time.
                        RequestProcessor rpUpdate = new RequestProcessor("StandardUpdate_" + md.getAddress());
                        RequestProcessor.Task task1 = rpUpdate.post(new Runnable() {
                            @Override
                            public void run() {
                                // Works through the sorted items of this key; after an item fails
                                // twice, the remaining items of this device are skipped.
                                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_startinfo(md.getDevice()));
                                Collection<UpdateItem> updateItems = updateItemsMap.get(key);
                                boolean localUpdateError = false;
                                
                                try {
                                    // Its id selects which matrix firmware version is read below
                                    // to decide on the IO broadcast.
                                    MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                                    
                                    for (Iterator<UpdateItem> it = updateItems.iterator(); it.hasNext();) {
                                        UpdateItem updateItem = it.next();
                                        if (localUpdateError) {
                                            break;
                                        }
                                        
                                        boolean successful = false;
                                        int retry = 0;
                                        
                                        // Each item gets at most two attempts: retry 0 and retry
                                        // 1.
                                        while (!successful && (retry <= 1)) {
                                            try {
                                                String name = updateItem.getName();
                                                // IO board main firmware is shown under a generic
                                                // board name instead of the item's own name.
                                                if ((updateItem.getLevel1() > 0) && (updateItem.getLevel2() != 9)) {
                                                    name = Bundle.StandardMatrixUpdatePanel_ioboard_name();
                                                }
                                                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_update_start(md.getDevice(), updateItem.getType(), name));
                                                
                                                String version = model.getFirmwareData().getMVersion(0, (byte) 0, (byte) mnd.getId(), FirmwareData.CacheRule.PREFER_CACHE);
                                                LocalDate versionDate = ModuleData.getVersionDate(version);
                                                int level1 = updateItem.getLevel1();
                                                
                                                // When the matrix firmware date is after
                                                // SINGLE_IO_UPDATE_DATE, an IO board item goes to
                                                // the broadcast address, so one item updates all
                                                // boards of that type.
                                                if ((updateItem.getLevel1() > 0)
                                                        && versionDate.isAfter(ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE)) {
                                                    level1 = IO_UPDATE_BROADCAST;
                                                }
                                                int level3 = updateItem.getLevel3();
                                                // OVERWRITE sends level3 = 1 for every item except
                                                // IO board firmware (level2 9).
                                                if (updateItem.getLevel2() != 9
                                                        && cpUpdateMode != null
                                                        && cpUpdateMode.getComponent().getSelectedItem().equals(UpdateMode.OVERWRITE)) {
                                                    level3 = 1;
                                                }
                                                FirmwareUpdateException.UpdateState state = model.getFirmwareData().updateFirmware(level1, (byte) updateItem.getLevel2(), (byte) level3, updateItem.getName());
                                                
                                                if (state == FirmwareUpdateException.UpdateState.OK) {
                                                    updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_update_finished(md.getDevice(), updateItem.getType(), name));
                                                    successful = true;
                                                } else {
                                                    // A first failure is reported and retried; a second
                                                    // one sets the shared and local error flags, which
                                                    // stops this device's item loop.
                                                    if (retry == 0) {
                                                        updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_update_failed_retry(md.getDevice(), updateItem.getType(), name));
                                                    } else {
                                                        updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_update_failed(md.getDevice(), updateItem.getType(), name));
                                                        updateError.getAndSet(true);
                                                        localUpdateError = true;
                                                    }
                                                    retry++;
                                                }
                                            } catch (BusyException ex) {
                                                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_error_unknown());
                                                LOG.log(Level.SEVERE, null, ex);
                                                // A busy device counts as a failed attempt.
                                                if (retry == 1) {
                                                    updateError.getAndSet(true);
                                                    localUpdateError = true;
                                                }
                                                // BusyException uses up an attempt in the same way
                                                // as a failed state.
                                                retry++;
                                            }
                                        }
                                    }
                                } catch (ConfigException | BusyException ex) {
                                    // Errors from getMatrixDefinition, or exceptions thrown
                                    // outside the retry handler, end this device's run with the
                                    // generic message.
                                    updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_error_unknown());
                                    LOG.log(Level.SEVERE, null, ex);
                                }
                                // The listener is removed whatever the outcome, so later runs do
                                // not report into this run's manager.
                                model.removePropertyChangeListener(listener);
                                
                                // updateError is shared, so after any device fails, devices that
                                // finish later no longer print their completed message.
                                if (!updateError.get()) {
                                    updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_update_completed(md.getDevice()));
                                }
                                
                                // aus dem ProgressBarManager entfernen
                                pbm.removeKey(key);
                            }
                        });
                        // Kept so the loop below can poll until every task has finished.
                        tasks.add(task1);
                        
                    } catch (BusyException | ConfigException ex) {
                        // If the model cannot be reached or reloaded, this definition gets no task
                        // and the run goes on with the others.
                        updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_error_unknown());
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
                
                // auf Task warten
                boolean taskFinished;
                // Polls every 10 s; with no tasks the flag stays true and the loop ends after one
                // sleep.
                do {
                    taskFinished = true;
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException ex) {
                        // nothing to do here
                    }
                    for (RequestProcessor.Task task1 : tasks) {
                        taskFinished &= task1.isFinished();
                    }
                } while (!taskFinished);
                
                pbm.stop();
                if (updateError.get()) {
                    updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_update_failed_final());
                }

                // Restart aller Matrices
                restart(cpGridUpdate.getComponent().isSelected());
                // Restart runs even after a failed item; verify runs only if RestartProvider
                // accepted the restart.
                if (restartExecuted) {
                    
                    // zur Kontrolle alle Geräte noch einmal prüfen
                    if (verify()) {
                        updatePanel.getMessagePanel().success(Bundle.StandardMatrixUpdatePanel_successful());
                    } else {
                        updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_incomplete());
                    }
                } else {
                    updatePanel.getMessagePanel().warning(Bundle.StandardMatrixUpdatePanel_norestart());
                }
            } else {
                updatePanel.getMessagePanel().success(Bundle.StandardMatrixUpdatePanel_noupdate());
            }
            
            // The bar reaches full after both the update path and the nothing-to-update path; a
            // cancelled check returns before this line.
            updatePanel.getProgressBar().setValue(PROGRESSBAR_TOTAL);
        } catch (Exception ex) {
            // Catches everything thrown during the run, including runtime exceptions from the
            // check, so the worker thread ends with an error message instead of an exception.
            LOG.log(Level.SEVERE, ex.getMessage());
            updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_error_unknown());
        }
    }
    
    /**
     * Führt Restart für alle Geräte in dieser Updateaktion durch. Sollte nur
     * nach einem vollständig abgeschlossenen Update der Firmware durchgeführt
     * werden.
     *
     * @param gridRestart <b>true</b> für Restart im MatrixGridMode,
     * <b>false</b> sonst
     */
    private void restart(boolean gridRestart) {
        // Chooses the model that performs the restart, waits for modules to come back, then checks
        // each matrix for connectivity and reports the result. Interruption during the waits
        // leaves restartExecuted unchanged.
        try {
            // Defaults to the local model; in grid mode the first definition whose model reports
            // grid master status takes over, and errors while reaching a model only skip that
            // model.
            TeraSwitchDataModel executionModel = refModel.get();
            if (gridRestart) {
                for (MatrixDefinitionData md : matrixDefinitionDatas) {
                    try {
                        TeraSwitchDataModel model = Utilities.getExternalModel(refModel.get(), md.getAddress());
                        model.reloadConfigData();
                        if (model.getConfigData().getGridData().isStatusMaster()) {
                            executionModel = model;
                            break;
                        }
                    } catch (BusyException | ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
            
            // When RestartProvider refuses, no waiting takes place and restartExecuted becomes
            // false.
            if (RestartProvider.restart(lm, executionModel, RestartProvider.Type.DEFAULT, restartVisitor)) {
                // Reloads the modules every LOOP_SLEEP ms until at least
                // availableModulesBeforeUpdate are available or 90 rounds have passed. The sleep
                // follows each count, so the loop always waits at least one round of 20 s.
                int loopCountDown = LOOP_COUNTDOWN;
                int moduleActiveCount;
                do {
                    moduleActiveCount = 0;
                    try {
                        executionModel.getSwitchModuleData().reloadModules();

                        // alle verfügbaren Module zählen
                        for (ModuleData md : executionModel.getSwitchModuleData().getModuleDatas()) {
                            if (md.isStatusAvailable()) {
                                moduleActiveCount++;
                            }
                        }
                    } catch (BusyException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    Thread.sleep(LOOP_SLEEP);
                    loopCountDown--;
                } while ((moduleActiveCount < availableModulesBeforeUpdate) && (loopCountDown > 0));
                
                // prüfen, ob die Geräte wieder online sind
                int counter = 10;
                // Up to 10 rounds of 10 s each; every round checks all definitions again and keeps
                // only that round's failures. A definition whose model is null is not counted as
                // failed.
                List<MatrixDefinitionData> failedRestarts = new ArrayList<>();
                boolean restartFinished;
                do {
                    failedRestarts.clear();
                    restartFinished = true;
                    for (MatrixDefinitionData md : matrixDefinitionDatas) {
                        try {
                            TeraSwitchDataModel model = Utilities.getExternalModel(refModel.get(), md.getAddress());
                            if (model != null) {
                                model.checkConnectivity();
                                boolean restartOfMatrixFinished = (model.isConnected() && model.isIOCapable());
                                if (!restartOfMatrixFinished) {
                                    failedRestarts.add(md);
                                }
                                restartFinished &= restartOfMatrixFinished;
                            }
                        } catch (BusyException | ConfigException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                            failedRestarts.add(md);
                            restartFinished &= false;
                        }
                    }
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException ex) {
                        // it's ok here
                    }
                    counter--;
                } while ((restartFinished == false) && (counter > 0));
                
                // The first failure ends the progress display as an error and later ones are added
                // as plain errors; without failures the progress ends with the success text.
                // restartExecuted becomes true in both cases.
                if (!failedRestarts.isEmpty()) {
                    boolean progressStopped = false;
                    for (MatrixDefinitionData md : failedRestarts) {
                        if (progressStopped) {
                            updatePanel.getMessagePanel().error(Bundle.StandardMatrixUpdatePanel_restart_failed(md.getDevice()));
                        } else {
                            updatePanel.getMessagePanel().stopProgress(Bundle.StandardMatrixUpdatePanel_restart_failed(md.getDevice()), Constants.Severity.ERROR);
                            progressStopped = true;
                        }
                    }
                } else {
                    updatePanel.getMessagePanel().stopProgress(Bundle.StandardMatrixUpdatePanel_restart_successful(), Constants.Severity.INFO);
                }

                // Alles Geräte haben ihre neue Firmware, oder ein Timeout wurde erreicht
                restartExecuted = true;
            } else {
                restartExecuted = false;
            }
        } catch (InterruptedException ex) {
            // it's ok here
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Rereads the firmware file and compares the version and date of each updated part with the
     * file's version from the update. Each mismatch is logged and warned about under the owning
     * device, and any mismatch makes the result false; busy errors are only logged.
     */
    private boolean verify() {
        boolean valid = true;
        updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_verify());
        
        // aktuelle Files in der TFW-Datei
        try {
            refModel.get().getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX, FirmwareData.CacheRule.NO_CACHE);
        } catch (BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        
        for (UpdateItem updateItem : globalAvailableModules) {
            // Stays empty when no definition matches: matrix items match by definition id in
            // level3, module items by module range.
            String device = "";
            for (MatrixDefinitionData mdd : matrixDefinitionDatas) {
                if (updateItem.getLevel1() == 0) {
                    if (updateItem.getLevel3() != mdd.getId()) {
                        continue;
                    }
                    device = mdd.getDevice();
                } else {
                    if ((updateItem.getLevel1() < mdd.getFirstModule()) || (updateItem.getLevel1() > mdd.getLastModule())) {
                        continue;
                    }
                    device = mdd.getDevice();
                }
                break;
            }
            try {
                int newLevel3 = updateItem.getLevel3();
                // IO board firmware (level2 9) is read back with level3 0 instead of its stored
                // level.
                if (updateItem.getLevel2() == 9) {
                    newLevel3 = 0;
                }
                String versionString = refModel.get().getFirmwareData().getMVersion(updateItem.getLevel1(), (byte) updateItem.getLevel2(), (byte) newLevel3, FirmwareData.CacheRule.ONLY_CACHE);
                String afterUpdateVersion = ModuleData.getVersionVersion(versionString);
                LocalDate afterUpdateDate = ModuleData.getVersionDate(versionString);
                // A part counts as updated when its date matches and its version matches from the
                // second character on.
                if (updateItem.getUpdateDate().equals(afterUpdateDate)
                        && (updateItem.getUpdateVersion().substring(1).equals(afterUpdateVersion.substring(1)))) {
                    continue;
                }
                
                // ansonsten warnung anzeigen
                String message = MessageFormat.format("{0} {1}, {2} {3}", updateItem.getUpdateDate().toString(), afterUpdateDate.toString(), updateItem.getUpdateVersion().substring(1), afterUpdateVersion.substring(1));
                LOG.log(Level.WARNING, message);
                updatePanel.getMessagePanel().warning(Bundle.StandardMatrixUpdatePanel_verify_error(device, updateItem.getLevel1(), updateItem.getType(), updateItem.getName()));
                valid = false;
            } catch (BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        return valid;
    }
    
    /**
     * Joins the definition id and CPU type value with an underscore, so the master and slave
     * halves of one matrix get different keys for updateItemsMap, updateTimes and the progress
     * manager.
     */
    private static String createKey(MatrixDefinitionData mdd) {
        return String.format("%s_%s", mdd.getId(), mdd.getCpuType().getValue());
    }
    
    /**
     * Reports the restart stages: startingRestart writes a grid or single-device text to the
     * update panel, and startWaitingForReconnect starts the progress display on the given message
     * panel.
     */
    private class CustomRestartVisitor implements RestartVisitor {

        private final MessagePanel messagePanel;
        
        public CustomRestartVisitor(MessagePanel messagePanel) {
            this.messagePanel = messagePanel;
        }
        
        @Override
        public void startingRestart() {
            // The grid checkbox decides which restart text is shown.
            if (cpGridUpdate.getComponent().isSelected()) {
                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_restart_grid());
            } else {
                updatePanel.getMessagePanel().info(Bundle.StandardMatrixUpdatePanel_restart_device());
            }
        }

        @Override
        public void startWaitingForReconnect() {
            messagePanel.startProgress("Waiting for reconnect");
        }

        /**
         * The completed restart is reported by restart itself through stopProgress.
         */
        @Override
        public void restartfinished() { }
    }
    
    /**
     * Turns one device's progress events into progress values for its key. Each part's share is
     * its duration from MatrixUpdateDurationCalculator.Duration over the key's total estimate,
     * scaled to 95 units.
     */
    private class CustomPropertyChangeListener implements PropertyChangeListener {
        /**
         * Separate from the panel's baseValue: it holds this device's progress at the start of the
         * current part.
         */
        private int baseValue = 0;
        private final String key;
        private int value = 0;
        private final ProgressBarManager pbm;
        
        public CustomPropertyChangeListener(String key, ProgressBarManager pbm) {
            this.key = key;
            this.pbm = pbm;
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if (propertyName != null && propertyName.endsWith("Progress")) {
                // The part name lies between the last dot and "Progress": from a name such as
                // "Data.MatrixProgress" it takes "Matrix".
                int startIndex = propertyName.lastIndexOf('.');
                int stopIndex = propertyName.indexOf("Progress");
                String updTypeName = propertyName.substring(startIndex + 1, stopIndex);
                
                double d = 0;
                // Each key got its estimate in calculateUpdateDuration, so the total is that
                // device's estimated duration.
                double totalUpdateDuration = updateTimes.get(key);
                // Looks through the items of all devices for an UpdType whose display name
                // matches, ignoring case; with no match d stays 0.
                for (Collection<UpdateItem> updateItems : updateItemsMap.values()) {
                    for (UpdateItem updateItem : updateItems) {
                        UpdType updType = UpdType.valueOf(updateItem.getLevel1(), updateItem.getLevel2(), updateItem.getLevel3(), updateItem.getName());
                        if (updTypeName.toLowerCase().equals(updType.getDisplayName().toLowerCase())) {
                            d = MatrixUpdateDurationCalculator.Duration.getDuration(updType);
                            break;
                        }
                    }
                }
                Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                // factor = 95 × d / total. With a total of 400 and d of 100 the factor is 23.75,
                // so a reported 100 adds 2375 to the base. With d of 0, total/d is infinite and
                // the factor is 0.
                double factor = 95.0 / (totalUpdateDuration / d);
                // A negative value marks the end of a part: the value reached so far becomes the
                // base for the next part.
                if (intValue >= 0) {
                    value = baseValue + (int) (intValue * factor);
                } else {
                    baseValue = value;
                }
                // The manager gets the current value for this key on every event, including
                // negative ones, which repeat the last value.
                pbm.progressChanged(new ProgressEvent(key, value));
            }
        }
    }
}
