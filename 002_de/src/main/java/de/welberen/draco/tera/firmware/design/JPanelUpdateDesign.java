/*
 * A Swing panel that updates design firmware on a matrix switch. The user picks firmware files
 * through a directory panel or by drag and drop. Listeners on the switch data model refresh the
 * file list and move the progress bar as firmware progress events arrive. The update button runs a
 * DesignUpdater on a new thread. startUpdateProcess sizes the progress bar with initUpdate, checks
 * that the modules' firmware supports the chosen design version, writes each item through
 * executeUpdate and then offers a shutdown. removeNotify releases the model and both listeners.
 */
package de.welberen.draco.tera.firmware.design;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.common.provider.ShutdownProvider;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.MatrixUpdateDurationCalculator;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;

@NbBundle.Messages({
    "JPanelUpdateDesign_version=Versions are disparate, please check compatibilities of the matrixswitches.",
    "JPanelUpdateDesign_corrupt=Corrupted firmware.",
    "JPanelUpdateDesign_file_selected=File(s) as follows are selected.",
    "JPanelUpdateDesign_before_check=Check requirements.",
    "JPanelUpdateDesign_noupdate=There is no update available!",
    "JPanelUpdateDesign_update_time=Started the update.",
    "JPanelUpdateDesign_update_start=Update: {0}.",
    "JPanelUpdateDesign_update_completed=Update successfully completed.",
    "JPanelUpdateDesign_update_primary_failed=Update of primary vmemd failed.",
    "JPanelUpdateDesign_update_secondary_failed=Update of secondary vmemd failed.",
    "JPanelUpdateDesign_shutdown_grid_message=Update of firmware is successful.\nPlease, restart or shutdown the matrixswitch.",
    "JPanelUpdateDesign_shutdown_info_grid=Update completed. Shutdown the matrixswitch.",
    "JPanelUpdateDesign_shutdown_message=Update successful, do you want to shutdown the matrixswitch?",
    "JPanelUpdateDesign_shutdown_successful=Shutdown of the matrixswitch successful.",
    "JPanelUpdateDesign_shutdown_failed=Shutdown of the matrixswitch failed.",
    "JPanelUpdateDesign_shutdown_progress=Matrixswitch shutdown has been initiated.",
    "JPanelUpdateDesign_shutdown_title=Shutdown matrixswitch",
    "JPanelUpdateDesign_file=VMEM file",
    "JPanelUpdateDesign_incomplete=Update incomplete",})
public class JPanelUpdateDesign extends JPanel {

    private static final System.Logger LOG = System.getLogger(JPanelUpdateDesign.class.getName());

    public final static String NAME = "UPDATE_DESIGN";

    // Module firmware dated on or after this date has its version checked against
    // DESGIN_FIRMWARE_MAPPER. Firmware dated earlier, or with no date, blocks the design update.
    private final static String REFERENCE_DATE = "2015-04-24";

    // Upper bound on full passes over all items in executeUpdate, counting the first pass.
    private static final int MAXIMUM_RETRY = 10;

    // design version -> minimum module firmware version required for it
    private final static Map<String, String> DESGIN_FIRMWARE_MAPPER = new HashMap<>();

    static {
        // Only entry. A design version missing from the map makes the lookup return null, which
        // startUpdateProcess treats as unsupported.
        DESGIN_FIRMWARE_MAPPER.put("03.05", "03.04");
    }

    private static final ImageIcon IMAGE_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/64x64/warning.png", "de/welberen/draco/common/ui/resources/darkui/48x48/warning.png");

    // Kept in a field so removeNotify can unregister the same instance from the model.
    private PropertyChangeListener progressListener = null;

    private PropertyChangeListener directoryChangeListener = null;

    // Held weakly so this panel does not keep the data model reachable. After removeNotify clears
    // it, get() returns null.
    private final WeakReference<TeraSwitchDataModel> refModel;

    // Progress bar value at the start of the item being written. Positive progress events are
    // added on top of it.
    private int baseValue = 0;

    // Total expected duration, used as the progress bar maximum. startUpdateProcess falls back to
    // 100 when the maximum is 0.
    private int maxDuration = 0;

    // Source of the selected firmware nodes through getItems(). It is destroyed and set to null in
    // removeNotify.
    private DesignUpdateModel updateModel;

    private final LookupModifiable lm;

    private AbstractSimpleUpdatePanel updatePanel;

    // The lookup of lm must hold a TeraSwitchDataModel, because initComponent dereferences
    // refModel.get() straight away to register listeners.
    public JPanelUpdateDesign(final LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        this.refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));

        initComponent();
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    private void initComponent() {
        updateModel = new DesignUpdateModel(getLookupModifiable());
        updatePanel = new AbstractSimpleUpdatePanel(true, true, true, false) {

            @Override
            public String getChooserLabel() {
                return Bundle.JPanelUpdateDesign_file();
            }

            @Override
            public JPanel createDirectoyPanel() {
                return ButtonPanelUtils.createDirectoryBottomPanel(JPanelUpdateDesign.this.getLookupModifiable(), Arrays.asList(TeraExtension.FFW), false, 500);
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }
        };
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0,4);
        // An empty filler label with weighty 1 takes up leftover vertical space, so the real rows
        // of the update panel stay at the top.
        updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.VERTICAL).weighty(1d).build());

        final JScrollPane pane = new JScrollPane(updatePanel);
        pane.setBorder(BorderFactory.createEmptyBorder());

        add(pane, BorderLayout.CENTER);

        // Fires when the firmware directory changes. It enables the update button, reloads the
        // model, then lists each selected item with its update version in a cleared message panel.
        refModel.get().addPropertyChangeListener("FirmwareAnalyzer.DirectoryFfw", directoryChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                updatePanel.getUpdateButton().setEnabled(true);
                updateModel.fireDataChanged();
                updatePanel.getMessagePanel().clear();
                updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_file_selected());
                for (final BaseNodeData baseData : updateModel.getItems()) {
                    updatePanel.getMessagePanel().info(String.format("%s  %s", baseData.getName(), baseData.getUpdateVersionWithPrefix()));
                }
            }
        });

        // adds a drap and drop support to the main panel (uses default drag and drop manger)
        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        // Dropped files go through the default manager, restricted to the FFW extension, the same
        // as the directory chooser.
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.FFW));
        addAncestorListener(drapAndDropPane);

        // Registered for every property, so the prefix test below filters out unrelated events.
        refModel.get().addPropertyChangeListener(progressListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.Dsgn")) {
                    int d = 0;
                    for (final BaseNodeData baseData : updateModel.getItems()) {
                        // Finds the first item whose update type display name occurs in the
                        // property name, ignoring case. If none matches, d stays 0 and positive
                        // events only set the bar to baseValue.
                        final UpdType updType = UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
                        if (evt.getPropertyName().toLowerCase().contains(updType.getDisplayName().toLowerCase())) {
                            d = MatrixUpdateDurationCalculator.Duration.getDuration(updType);
                            break;
                        }
                    }

                    // A non-negative value advances the bar to baseValue + value * (d / 1000),
                    // using integer division. With d = 2500 and value 40: 2500 / 1000 = 2, so the
                    // bar shows baseValue + 80. A negative value records the current bar position
                    // as the new base, so the next item's progress builds on it.
                    final Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                    if (intValue >= 0) {
                        updatePanel.getProgressBar().setValue(baseValue + intValue * (d / 1000));
                    } else {
                        baseValue = updatePanel.getProgressBar().getValue();
                    }
                }
            }
        });

        updatePanel.getUpdateButton().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The update runs on its own thread rather than the Swing event thread, so the UI
                // stays responsive during the long firmware writes.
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

    // Runs when the panel leaves its container. The null checks make a second call harmless,
    // because both the model reference and updateModel are cleared the first time.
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

    protected void startUpdateProcess() {
        // The feature sits in the lookup only while the update runs. The finally block removes it
        // on every exit path, including exceptions.
        UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        try {
            maxDuration = initUpdate();
            updatePanel.getProgressBar().setMaximum(maxDuration);
            // A total of zero means no selected item has any duration, so nothing is written. A
            // positive total implies at least one item exists, which the version scan below relies
            // on.
            if (maxDuration == 0) {
                updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_noupdate());
            } else if (maxDuration > 0) {
                updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_before_check());
                boolean isDesignUpdateSupported = true;
                boolean isCorrupt = false;
                final MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());

                String designUpdateVersion = "";
                // Picks the smallest update version by string comparison. For example, "03.06.01"
                // and "03.05.02" yield "03.05.02".
                for (final BaseNodeData baseData : updateModel.getItems()) {
                    if (designUpdateVersion.isEmpty() || designUpdateVersion.compareTo(baseData.getUpdateVersion()) > 0) {
                        designUpdateVersion = baseData.getUpdateVersion();
                    }
                }
                // Keeps the first five characters, e.g. "03.05" from "03.05.02", to match the keys
                // of DESGIN_FIRMWARE_MAPPER.
                designUpdateVersion = designUpdateVersion.substring(0, 5);
                for (final ModuleData moduleData : refModel.get().getSwitchModuleData().getModuleDatas()) {
                    // Only modules with an available status are checked, and only if their OId is
                    // 0 or lies within the matrix's first to last module range.
                    if (moduleData.isStatusAvailable() &&
                            (moduleData.getOId() == 0 || (moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule()))) {
                        // A module with OId 0 is queried with the matrix id as level 3; every
                        // other module uses 0.
                        final int level3 = moduleData.getOId() == 0 ? mnd.getId() : 0;
                        final ModuleFirmwareData mfd = refModel.get().getFirmwareData().getMFirmware(moduleData.getId(), 0, level3, mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                        // Dated firmware must reach the mapped minimum version by string
                        // comparison. A failure marks the update unsupported, but the loop still
                        // checks the remaining modules.
                        if (mfd.getDate() != null && !mfd.getDate().isBefore(LocalDate.parse(REFERENCE_DATE))) {
                            final String supportedVersion = DESGIN_FIRMWARE_MAPPER.get(designUpdateVersion);
                            if (mfd.getVersion() == null || supportedVersion == null || mfd.getVersion().compareTo(supportedVersion) < 0) {
                                isDesignUpdateSupported = false;
                                continue;
                            }
                        } else {
                            // Firmware dated earlier or not at all stops the scan at once. A
                            // missing date also marks the firmware as corrupt.
                            if (mfd.getDate() == null) {
                                isCorrupt = true;
                            }
                            isDesignUpdateSupported = false;
                            break;
                        }
                    }
                }

                // The update runs only if no checked module failed. Otherwise the version error is
                // shown, followed by the corrupt message if flagged.
                if (isDesignUpdateSupported) {
                    executeUpdate(maxDuration);
                } else {
                    updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_version());
                    if (isCorrupt) {
                        updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_corrupt());
                    }
                }
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_incomplete());
        } finally {
            // A zero maximum would leave the bar undefined, so it is set to 100. The bar is then
            // filled to the maximum whatever the outcome.
            if (updatePanel.getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                updatePanel.getProgressBar().setMaximum(maxDuration);
            }
            updatePanel.getProgressBar().setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
        }
    }

    // Sums each item's duration for its update type and doubles the result, matching the two
    // updateFirmware calls per item in executeUpdate. Two items of 3000 and 2000 give 10000. It
    // also resets baseValue for the new run.
    private int initUpdate() {
        int duration = 0;
        baseValue = 0;

        for (final BaseNodeData baseData : updateModel.getItems()) {
            final UpdType updType = UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
            duration += MatrixUpdateDurationCalculator.Duration.getDuration(updType);
        }
        return duration * 2;
    }

    // Repeats a full pass over all items until one pass succeeds or MAXIMUM_RETRY passes have run.
    // Each pass starts again from the first item.
    protected void executeUpdate(final int maxDuration) throws ConfigException, BusyException {
        int counter = 0;
        updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_time());
        boolean isSuccesful;
        final MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
        do {
            isSuccesful = true;
            // Each pass restarts the bar from zero, so a retry does not add to the progress of the
            // failed pass.
            updatePanel.getProgressBar().setValue(0);
            for (final BaseNodeData baseData : updateModel.getItems()) {
                // Once an item fails, the remaining items of this pass are skipped, and the next
                // pass restarts from the first item.
                if (isSuccesful) {
                    final String name = baseData.getName();

                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_start(name));
                    // Writes with last argument 0, then with 1 only if the first call returned OK.
                    // Level 3 comes from the matrix definition, not from the item.
                    FirmwareUpdateException.UpdateState errorType = refModel.get().getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), mnd.getId(), baseData.getLevel4(), name, 0);
                    if (errorType == FirmwareUpdateException.UpdateState.OK) {
                        errorType = refModel.get().getFirmwareData().updateFirmware(baseData.getLevel1(), baseData.getLevel2(), mnd.getId(), baseData.getLevel4(), name, 1);
                        if (errorType != FirmwareUpdateException.UpdateState.OK) {
                            updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_update_primary_failed());
                            isSuccesful = false;
                            continue;
                        }
                        updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_update_completed());
                        continue;
                    }
                    updatePanel.getMessagePanel().warning(Bundle.JPanelUpdateDesign_update_secondary_failed());
                    isSuccesful = false;
                }
            }
            counter++;
        } while (!isSuccesful && counter < MAXIMUM_RETRY);
        // Only a fully successful pass leads to the shutdown step. Running out of retries reports
        // the update as incomplete.
        if (isSuccesful) {
            shutdown();
        } else {
            updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_incomplete());
        }
    }

    private void shutdown() {
        // With grid status active, the user only gets an information dialog telling them to
        // restart or shut down. No shutdown is requested from here.
        if (refModel.get().getConfigData().getGridData().isStatusActive()) {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.JPanelUpdateDesign_shutdown_grid_message(),
                    Bundle.JPanelUpdateDesign_shutdown_title(),
                    JOptionPane.INFORMATION_MESSAGE,
                    IMAGE_ICON);
            updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_info_grid());
        } else {
            final int state = OptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.JPanelUpdateDesign_shutdown_message(),
                    Bundle.JPanelUpdateDesign_shutdown_title(),
                    JOptionPane.YES_NO_OPTION);
            if (state == JOptionPane.YES_OPTION) {
                try {
                    // The shutdown type defaults to 1. It becomes 0 only when the grid data
                    // reports both active and master status.
                    int type = 1;
                    final MatrixData gridData = refModel.get().getConfigData().getGridData();
                    if (gridData.isStatusActive() && gridData.isStatusMaster()) {
                        type = 0;
                    }
                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_progress());
                    ShutdownProvider.shutdown(refModel.get(), type);
                    updatePanel.getMessagePanel().info(Bundle.JPanelUpdateDesign_shutdown_successful());
                } catch (ConfigException | InterruptedException ex) {
                    updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_shutdown_failed());
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                }
            } else {
                // Declining the confirmation is reported as a failed shutdown in the message
                // panel.
                updatePanel.getMessagePanel().error(Bundle.JPanelUpdateDesign_shutdown_failed());
            }
        }
    }


}
