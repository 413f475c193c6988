/*
 * Swing panel for updating a matrix's design firmware from a chosen FFW file, with progress and
 * messages shown on an AbstractSimpleUpdatePanel. When the FFW directory changes, the listed items
 * are refreshed; pressing the update button runs DesignUpdater on a background thread. The update
 * checks each matrix module's firmware version, writes every item twice with up to ten retry
 * rounds, and then offers a shutdown. A second property listener on the TeraSwitchDataModel turns
 * firmware progress events into progress-bar values using the shared baseValue field. removeNotify
 * detaches both listeners and releases the model.
 */
package de.welberen.draco.tera.firmware.design;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.runnable.SpecialRunnable;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.provider.ShutdownProvider;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.MatrixUpdateDurationCalculator;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class JPanelUpdateDesign extends JPanel {

    private static final Logger LOG = Logger.getLogger(JPanelUpdateDesign.class.getName());    
    
    public static final String NAME = "UPDATE_DESIGN";
    
    /**
     * Modules whose firmware version date is earlier than this, or cannot be read, block the
     * design update; later modules go on to the version comparison.
     */
    private static final String REFERENCE_DATE = "2015-04-24";
    /**
     * Caps the number of full update rounds in executeUpdate, so at most ten passes over all items
     * are made.
     */
    private static final int MAXIMUM_RETRY = 10;
    /**
     * Maps the five-character design version to the lowest matrix firmware version it accepts; a
     * design version missing from this map makes the update unsupported.
     */
    private static final Map<String, String> DESGIN_FIRMWARE_MAPPER = new HashMap<>();
    
    static {
        DESGIN_FIRMWARE_MAPPER.put("03.05", "03.04");
    }
    
    /**
     * Both listeners are kept in fields so that removeNotify can unregister exactly these
     * instances from the model.
     */
    private PropertyChangeListener progressListener = null;
    private PropertyChangeListener directoryChangeListener = null;    
    /**
     * Weak reference to the model found in the lookup; removeNotify clears it after detaching the
     * listeners.
     */
    private final WeakReference<TeraSwitchDataModel> refModel;
    
    // dynamic values
    private int baseValue = 0;
    /**
     * Progress-bar maximum computed by initUpdate; startUpdateProcess resets it to 100 when the
     * bar maximum ends up as zero.
     */
    private int maxDuration = 0;
    
    private DesignUpdateModel updateModel;    
    private final LookupModifiable lm;    
    private AbstractSimpleUpdatePanel updatePanel;
    
    public JPanelUpdateDesign(final LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        // The model must already be in the lookup, because initComponent registers listeners on it
        // straight away.
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        initComponent();
    }
    
    public LookupModifiable getLookupModifiable() {
        return lm;
    }
    
    private void initComponent() {
        updateModel = new DesignUpdateModel(getLookupModifiable());
        
        updatePanel = new AbstractSimpleUpdatePanel(true, true, true,false) {
            @Override
            public String getChooserLabel() {
                return Bundle.JPanelUpdateDesign_file();
            }

            @Override
            public JPanel createDirectoyPanel() {
                return ButtonPanelUtils.createDirectoryBottomPanel(JPanelUpdateDesign.this.getLookupModifiable(), TeraExtension.FFW, false, 489);
            }
            
            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }
        };
        
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 4);
        // The empty label takes weighty 1.0 with vertical fill, so it absorbs the spare height and
        // the other components stay packed at the top.
        updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1.0).build());
        
        JScrollPane pane = new JScrollPane(updatePanel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);
        
        // Fires on "FirmwareAnalyzer.DirectoryFfw": enables the update button, refreshes the item
        // model and lists each item's name, version and date in the message panel.
        refModel.get().addPropertyChangeListener("FirmwareAnalyzer.DirectoryFfw", directoryChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updatePanel.getUpdateButton().setEnabled(true);
                updateModel.fireDataChanged();
                updatePanel.getMessagePanel().clear();
                updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_file_selected());
                for (BaseNodeData baseData : updateModel.getItems()) {
                    updatePanel.getMessagePanel().info(String.format("%s  %s  %s", baseData.getName(), baseData.getUpdateVersion(), baseData.getUpdateDate()));
                }
            }
        });

        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.FFW));
        // Registered as an ancestor listener, so the drag-and-drop support receives this panel's
        // ancestor events; drops are handled for FFW files.
        this.addAncestorListener(drapAndDropPane);

        // adjust the actual progress
        // -> use the old progress value and add the new value for each data package
        // --> the progress value itself depends on the installed firmware node level
        refModel.get().addPropertyChangeListener(progressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The model reports every property change to this listener, so only design
                // firmware progress events are let through.
                if (!evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.Dsgn")) {
                    return;
                }               

                // default duration
                int d = 0;
                // Takes the duration of the first item whose UpdType display name appears,
                // ignoring case, in the property name; if no item matches, d stays 0 and the bar
                // does not move.
                for (BaseNodeData baseData : updateModel.getItems()) {
                    UpdType updType = UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
                    if (evt.getPropertyName().toLowerCase().contains(updType.getDisplayName().toLowerCase())) {
                        d = MatrixUpdateDurationCalculator.Duration.getDuration(updType);
                        break;
                    }
                }

                // The new value must be numeric text, or Integer.valueOf throws
                // NumberFormatException.
                Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                if (intValue >= 0) {
                    // d / 1000 is integer division, so a duration under 1000 adds nothing.
                    // Example: baseValue 500, d 4000, value 25 gives 500 + 25 * 4 = 600.
                    updatePanel.getProgressBar().setValue(baseValue + (intValue * (d / 1000)));
                } else {
                    // A negative value stores the current bar position as the base, so the next
                    // item's progress is added on top of what is already shown.
                    baseValue = updatePanel.getProgressBar().getValue();
                }
            }
        });

        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new thread keeps the long-running update off the Swing event thread;
                // isSynchronized is overridden to return false.
                Thread th = new Thread(new SpecialRunnable<JPanelUpdateDesign>(JPanelUpdateDesign.this, null) {
                       @Override
                       public boolean isSynchronized() {
                           return false;
                       }
                }.setRunnables(new DesignUpdater(JPanelUpdateDesign.this)));
                th.start();
            }
        });
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();

        if (updateModel != null) {
            updateModel.destroy();
            updateModel = null;
        }

        final TeraSwitchDataModel model = refModel.get();
        if (model != null) {
            model.removePropertyChangeListener(progressListener);
            model.removePropertyChangeListener(directoryChangeListener);
            refModel.clear();
        }        
    }
    
    /**
     * Reached through DesignUpdater. The UpdateFirmwareFeature added to the lookup signals a
     * running update, and the finally block removes it on every exit path, including exceptions.
     */
    protected void startUpdateProcess() {
        // add an UpdateFirmwareFeature to find out that the software is doing an update
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);

        try {            
            maxDuration = initUpdate();
            updatePanel.getProgressBar().setMaximum(maxDuration);
            
            // A total duration of zero means there is nothing to update, so only a warning is
            // shown.
            if (maxDuration == 0) {
                updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_noupdate());
            } else {
                if (maxDuration > 0) {
                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_before_check());

                    boolean isDesignUpdateSupported = true;
                    boolean isCorrupt = false;
                    
                    MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                    
                    // check matrix version if matrix update is performed
                    // -> not supported for older matrix versions
                    String designUpdateVersion = "";
                    // Picks the lexicographically smallest update version among the items; the
                    // empty string marks that nothing has been picked yet.
                    for (BaseNodeData baseData : updateModel.getItems()) {
                        if (designUpdateVersion.equals("") || designUpdateVersion.compareTo(baseData.getUpdateVersion()) > 0) {
                            designUpdateVersion = baseData.getUpdateVersion();
                        }
                    }
                    // Characters 1 to 5 are kept, dropping the first. For a version made of one
                    // prefix character followed by "03.05" and more, this yields "03.05", the key
                    // used for DESGIN_FIRMWARE_MAPPER.
                    designUpdateVersion = designUpdateVersion.substring(1, 6);
                    
                    for (ModuleData moduleData : refModel.get().getSwitchModuleData().getModuleDatas()) {
                        // Modules without available status are ignored and cannot block the
                        // update.
                        if (!moduleData.isStatusAvailable()) {
                            continue;
                        }
                        
                        // only physical modules and matrices of current grid are taken into account
                        // when all modules have the correct version, the update is possible
                        if (moduleData.getOId() != 0 && (moduleData.getOId() < mnd.getFirstModule() || moduleData.getOId() > mnd.getLastModule())) {
                            continue;
                        }

                        // OId 0 modules are queried with the matrix id as level 3; all other
                        // modules use 0.
                        int level3 = (moduleData.getOId() == 0) ? mnd.getId() : 0;
                        final String version = refModel.get().getFirmwareData().getMVersion(moduleData.getId(), (byte) 0, (byte) level3, mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                        LocalDate date = ModuleData.getVersionDate(version);
                        // The version date must be present and not earlier than the reference date
                        // before the version string is compared.
                        if (date != null && !date.isBefore(LocalDate.parse(REFERENCE_DATE))) {
                            String matrixVersion = ModuleData.getVersionVersion(version);
                            String supportedVersion = DESGIN_FIRMWARE_MAPPER.get(designUpdateVersion);

                            // The matrix version, minus its first character, is compared as a
                            // string with the required version. Example: "03.04" and "03.05" both
                            // pass for design "03.05", while "03.03" fails. A failure here does
                            // not stop the loop.
                            if (matrixVersion == null || supportedVersion == null || matrixVersion.substring(1).compareTo(supportedVersion) < 0) {
                                isDesignUpdateSupported = false;
                            }
                        } else {
                            // A missing date marks the version as corrupt; in both cases the check
                            // stops at the first such module.
                            if (date == null) {
                                isCorrupt = true;
                            }
                            isDesignUpdateSupported = false;
                            break;
                        }
                    }

                    if (isDesignUpdateSupported) {
                        executeUpdate(maxDuration);
                    } else {
                        updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_version());

                        if (isCorrupt) {
                            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_corrupt());
                        }
                    }
                }
            }
        } catch (BusyException | ConfigException ex) {
            // Busy or configuration errors are logged and reported as an incomplete update.
            LOG.log(Level.SEVERE, null, ex);
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_incomplete());
        } finally {
            // A zero maximum is replaced by 100, so that setting the value to the maximum still
            // fills the bar.
            if (updatePanel.getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                updatePanel.getProgressBar().setMaximum(maxDuration);
            }
            // The bar is always shown as full at the end, whatever the outcome.
            updatePanel.getProgressBar().setValue(maxDuration);

            // remove UpdateFirmwareFeature
            getLookupModifiable().removeLookupItem(uff);
        }
    }
    
    /**
     * Resets baseValue, then sums the UpdType duration of every item. Each item is written twice
     * in executeUpdate, and the sum is doubled; for example, items lasting 3000 and 5000 give
     * 16000.
     */
    private int initUpdate() {
        int duration = 0;
        baseValue = 0;

        for (BaseNodeData baseData : updateModel.getItems()) {
            UpdType updType = UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
            duration += MatrixUpdateDurationCalculator.Duration.getDuration(updType);
        }

        return duration * 2;
    }

    /**
     * Runs rounds over all items in order. Within a round, the first failed write stops the
     * remaining items, and the next round starts again from the first item.
     */
    protected void executeUpdate(final int maxDuration) throws ConfigException, BusyException {
        boolean isSuccesful;
        int counter = 0;

        updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_time());
        MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());             

        do {
            isSuccesful = true;

            // reset/initialize progressbar
            updatePanel.getProgressBar().setValue(0);

            for (BaseNodeData baseData : updateModel.getItems()) {
                if (isSuccesful) {
                    String name = baseData.getName();

                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_start(name));
                    // Level 3 is replaced by the matrix id. The same item is sent with last
                    // argument 0, then with 1, and the second call is made only if the first
                    // returns OK.
                    FirmwareUpdateException.UpdateState errorType = refModel.get().getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), (byte) mnd.getId(), baseData.getLevel4(), name, 0);
                    if (errorType == FirmwareUpdateException.UpdateState.OK) {

                        errorType = refModel.get().getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), (byte) mnd.getId(), baseData.getLevel4(), name, 1);
                        if (errorType == FirmwareUpdateException.UpdateState.OK) {
                            updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_completed());
                        } else {
                            updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_update_primary_failed());
                            isSuccesful = false;
                        }
                    } else {
                        updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_update_secondary_failed());
                        isSuccesful = false;
                    }
                }
            }

            // The counter grows once per round, so the update stops after a successful round or
            // after MAXIMUM_RETRY rounds.
            counter++;
        } while (!isSuccesful && counter < MAXIMUM_RETRY);

        if (isSuccesful) {
            // The shutdown step is offered only after a fully successful round.
            shutdown();
        } else {
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_incomplete());
        }        
    }
    
    private void shutdown() {
        // With the grid status active, the user is only told to shut down; no shutdown is
        // performed from here.
        if (refModel.get().getConfigData().getGridData().isStatusActive()) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelUpdateDesign_shutdown_grid_message(), Bundle.JPanelUpdateDesign_shutdown_title(), JOptionPane.INFORMATION_MESSAGE);
            updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_info_grid());
        } else {
            // Otherwise the user must confirm; declining is reported as a failed shutdown.
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelUpdateDesign_shutdown_message(), Bundle.JPanelUpdateDesign_shutdown_title(), JOptionPane.YES_NO_OPTION);
            if (state == JOptionPane.YES_OPTION) {
                try {
                    int type = 1;

                    MatrixData gridData = refModel.get().getConfigData().getGridData();
                    // Shutdown type 0 is used when the grid data is active and master; otherwise
                    // type 1.
                    if (gridData.isStatusActive() && gridData.isStatusMaster()) {
                        type = 0;
                    }

                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_progress());
                    ShutdownProvider.shutdown(refModel.get(), type);
                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_successful());

                } catch (ConfigException | InterruptedException ex) {
                    updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_shutdown_failed());
                } catch (BusyException ex) {
                    // A busy system shows the busy dialog instead of an error message.
                    BusyDialog.showDialog();
                }
            } else {
                updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_shutdown_failed());
            }
        }       
    }
}
