/*
 * Provides a Swing panel that updates the matrix design firmware for the items listed in a
 * DesignUpdateModel. The constructor takes the switch data model from the lookup and registers
 * three listeners on it. Two listeners turn progress events into progress bar values, and the
 * third re-enables the update button when the FFW directory changes. The update button starts a
 * thread running a DesignUpdater for this panel. startUpdateProcess sums the expected durations,
 * checks module firmware dates, runs executeUpdate with retries and finally offers a shutdown.
 * removeNotify detaches the listeners and releases the model reference.
 */
package de.welberen.draco.tera.firmware.design;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.runnable.SpecialRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.provider.ShutdownProvider;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.MatrixUpdateDurationCalculator;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.joda.time.LocalDate;

/**
 * This panel allows to update the design firmware.
 *
 */
public class JPanelUpdateDesign extends JPanel {

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(JPanelUpdateDesign.class.getName());
    public static final String NAME = "UPDATE_DESIGN"; // NOI18N
    /**
     * Any available module of this matrix whose firmware version date falls before this day blocks
     * the design update.
     */
    private static final String REFERENCE_DATE = "2015-04-24";
    /**
     * Upper bound on full passes over the update items in executeUpdate, counting the first pass.
     */
    private static final int MAXIMUM_RETRY = 10;

    private PropertyChangeListener extenderProgressListener = null;
    private PropertyChangeListener progressListener = null;
    private PropertyChangeListener directoryChangeListener = null;

    
    private final WeakReference<TeraSwitchDataModel> refModel;
    /**
     * Progress bar value at which the current item's progress starts. A negative progress event
     * sets it, and initUpdate resets it to 0.
     */
    private int baseValue = 0;
    /**
     * Sum of the expected item durations, used as the progress bar maximum. The finally block of
     * startUpdateProcess sets it to 100 when the maximum stays 0.
     */
    private int maxDuration = 0;
    private DesignUpdateModel updateModel;
    private final LookupModifiable lm;
    private AbstractSimpleUpdatePanel updatePanel;

    /**
     * Creates the panel for the design update.
     */
    public JPanelUpdateDesign(final LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;        
        // Held weakly, so every use through refModel.get() depends on the model still being
        // reachable. removeNotify clears the reference.
        this.refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        initComponent();
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    private void initComponent() {
        updateModel = new DesignUpdateModel(getLookupModifiable());
        updatePanel = new AbstractSimpleUpdatePanel(Bundle.JPanelUpdateDesign_file()) {
            @Override
            protected JPanel createDirectoyPanel() {
                return ButtonPanelUtils.createDirectoryBottomPanel(JPanelUpdateDesign.this.getLookupModifiable(), TeraExtension.FFW, false, 489);
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }
        };
        JScrollPane pane = new JScrollPane(updatePanel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);
       
        // Registered without a property name, so it receives every model event and filters them by
        // the EXT_ prefix.
        refModel.get().addPropertyChangeListener(extenderProgressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_")) {
                    final int d = 200;

                    // The new value is parsed from its string form, so a value that is not an
                    // integer text throws NumberFormatException in the listener.
                    final Integer intValue = Integer.valueOf(evt.getNewValue().toString());

                    // Non-negative values are progress added onto baseValue. A negative value
                    // records the current bar position as the base for the next step. The factor d
                    // / 1000 uses integer division, so with d = 200 it is 0.
                    if (intValue.intValue() >= 0) {
                        updatePanel.getProgressBar().setValue(baseValue + intValue.intValue() * (d / 1000));
                    } else {
                        baseValue = updatePanel.getProgressBar().getValue();
                    }
                }
            }
        });
        // Fires only for the FFW directory property: a new directory re-enables the button and
        // makes the model reload its items.
        refModel.get().addPropertyChangeListener("FirmwareAnalyzer.DirectoryFfw", directoryChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updatePanel.getUpdateButton().setEnabled(true);
                updateModel.fireDataChanged();
            }
        });

        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        // Dropped files go to a manager bound to the FFW extension and the same lookup as the
        // directory panel.
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.FFW));
        addAncestorListener(drapAndDropPane);

        refModel.get().addPropertyChangeListener(progressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Design progress events. The scaling duration comes from the first item whose
                // update type display name occurs in the property name, compared
                // case-insensitively.
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.Dsgn")) {
                    int d = 0;
                    for (final BaseNodeData baseData : updateModel.getItems()) {
                        final FirmwareData.UpdType updType = FirmwareData.UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());

                        if (evt.getPropertyName().toLowerCase().contains(updType.getDisplayName().toLowerCase())) {
                            // If no item matches, d stays 0 and each positive value leaves the bar
                            // at baseValue. A duration of 5000 gives a factor of 5, so a value of
                            // 10 moves the bar to baseValue + 50.
                            d = MatrixUpdateDurationCalculator.Duration.getDuration(updType);
                            break;
                        }
                    }

                    final Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                    if (intValue.intValue() >= 0) {
                        updatePanel.getProgressBar().setValue(baseValue + intValue.intValue() * (d / 1000));
                    } else {
                        baseValue = updatePanel.getProgressBar().getValue();
                    }
                }
            }
        });
        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Messages from an earlier run are cleared before the new thread starts.
                updatePanel.getMessagePanel().clear();
                final Thread th = new Thread(new SpecialRunnable<JPanelUpdateDesign>(JPanelUpdateDesign.this, null) {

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
        // updateModel is set to null after destroy, so a second removeNotify call skips it. The
        // listeners are removed only while the model is still reachable.
        super.removeNotify();
        if (updateModel != null) {
            updateModel.destroy();
            updateModel = null;
        }
        if (refModel.get() != null) {
            refModel.get().removePropertyChangeListener(extenderProgressListener);
            refModel.get().removePropertyChangeListener(progressListener);
            refModel.get().removePropertyChangeListener(directoryChangeListener);
            refModel.clear();
        }
    }

    protected void startUpdateProcess() {
        // The feature sits in the lookup only while the update runs, and the finally block removes
        // it on every exit path.
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        
        try {
            maxDuration = initUpdate();
            updatePanel.getProgressBar().setMaximum(maxDuration);
            // A total of 0 means no selected item has a duration. Only a positive total goes on to
            // the version check, and a negative one falls through to the finally block.
            if (maxDuration == 0) {
                updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_noupdate());
            } else if (maxDuration > 0) {
                updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_before_check());
                boolean isDesignUpdateSupported = true;

                MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());

                // every available module of this matrix needs a firmware not older than the reference date
                for (ModuleData moduleData : refModel.get().getSwitchModuleData().getModuleDatas()) {
                    // A module counts if it is available and its OId is 0 or lies in the matrix
                    // definition's first to last module range, both ends inclusive. For example,
                    // with range 1 to 4, OId 3 is checked and OId 6 is skipped.
                    if (moduleData.isStatusAvailable() && (moduleData.getOId() == 0 || (moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule()))) {
                         // The version is read preferring cached data, and its date is taken from
                         // the version text by ModuleData.getVersionDate.
                         String version = refModel.get().getFirmwareData().getMVersion(moduleData.getId(), (byte) 0, (byte) 0, FirmwareData.CacheRule.PREFER_CACHE);
                         LocalDate date = ModuleData.getVersionDate(version);
                        
                         if ( date.isBefore(LocalDate.parse(REFERENCE_DATE)) ) {
                            isDesignUpdateSupported = false;
                            break;
                        }
                    }
                }
                
                if (isDesignUpdateSupported) {
                    executeUpdate(maxDuration);
                }  else {
                     updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_version());
                }
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_incomplete());
        } finally {
            // When the maximum stayed 0, it is raised to 100 before the value is set. Setting the
            // value to maxDuration always leaves the bar full at the end, whatever the result.
            if (updatePanel.getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                updatePanel.getProgressBar().setMaximum(maxDuration);
            }
            updatePanel.getProgressBar().setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
        }
    }

    /**
     * Resets baseValue and adds the calculator's duration for each item's update type. For
     * example, items of 3000 and 2000 give a maximum of 5000.
     */
    private int initUpdate() {
        int duration = 0;

        baseValue = 0;
        for (final BaseNodeData baseData : updateModel.getItems()) {
            final FirmwareData.UpdType updType = FirmwareData.UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
            duration += MatrixUpdateDurationCalculator.Duration.getDuration(updType);
        }

        return duration;
    }

    protected void executeUpdate(int maxDuration) throws ConfigException, BusyException {

        updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_time());
        updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_start());
        int counter = 0;
        boolean isSuccesful = true;
        // Each pass restarts the bar at 0 and updates the items in list order. After the first
        // item that does not return OK, the rest of that pass is skipped. A pass that always fails
        // repeats MAXIMUM_RETRY times before the error message.
        do {
            isSuccesful = true;

            updatePanel.getProgressBar().setValue(0);

            for (BaseNodeData baseData : updateModel.getItems()) {
                if (isSuccesful) {
                    String name = baseData.getName();

                    // Exceptions thrown here leave the retry loop and reach the catch block in
                    // startUpdateProcess.
                    FirmwareUpdateException.UpdateState errorType = refModel.get().getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), name);
                        
                    if (errorType != FirmwareUpdateException.UpdateState.OK) {
                        isSuccesful = false;
                    }
                }
            }
            if (!isSuccesful) {
                updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_update_failed());
            }
            counter ++;
        } while ( !isSuccesful && counter < MAXIMUM_RETRY);

        if (isSuccesful) {
            updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_completed());
            // A shutdown is offered only after a pass in which every item returned OK.
            shutdown();
        } else {
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_incomplete());
        }
    }

    private void shutdown() {
        int state = -1;
        // The shared dialog queue lock keeps this confirm dialog serialized with other queued
        // dialogs. It is released in finally even if showing the dialog throws.
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelUpdateDesign_shutdown_message(), Bundle.JPanelUpdateDesign_shutdown_title(), JOptionPane.YES_NO_OPTION);
        } finally {
            lock.unlock();
        }

        if (state == JOptionPane.YES_OPTION) {
            try {
                // 1: shutdown of this matrix only, 0: shutdown of the whole grid (active grid master)
                int type = 1;
                final MatrixData gridData = refModel.get().getConfigData().getGridData();
                // Only an active grid master shuts down the whole grid, and every other case shuts
                // down this matrix alone.
                if (gridData.isStatusActive() && gridData.isStatusMaster()) {
                    type = 0;
                }
                updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_progress());
                ShutdownProvider.shutdown(refModel.get(), type);
                updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_successful());
            } catch (ConfigException | InterruptedException ex) {
                updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_shutdown_failed());
            } catch (BusyException ex) {
                // A busy switch shows the busy dialog instead of an error message.
                BusyDialog.showDialog();
            }
        }
        else {
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_shutdown_failed());
        }
    }
}
