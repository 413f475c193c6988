/*
 * Detail editor for one control group's multi-screen assignment: a lazily built form panel plus an
 * apply/cancel button panel. The view refreshes itself whenever console status, MSC, user or
 * reserved properties, or a screen's dual-head flag, change in the config model. Apply runs in a
 * posted request task. That task collects the consoles and extenders to resend, commits the model,
 * refreshes, sends both lists to the switch, and finally offers an IO board restart when anything
 * relevant changed. The form panel must exist before the button panels are built, since the button
 * panel takes the form panel field.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

public class MultiScreenControlAssignment extends AbstractDefinitionAssignment<ControlGroupData> {
    private static final System.Logger LOG = System.getLogger(MultiScreenControlAssignment.class.getName());

    private MultiScreenControlFormPanel formPanel;

    public MultiScreenControlAssignment(LookupModifiable lookup,
            TeraConfigDataModel configDataModel, ObjectReference<ControlGroupData> mscRef, JComponent historyComponent) {
        super(configDataModel, mscRef, lookup, historyComponent);

        // Any of these five property events refreshes the component, whatever view made the
        // change.
        configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.Status", "ConsoleData.Msc", "ControlGroupData.MscScreenData.Dualhead", "ConsoleData.User", "ConsoleData.Reserved"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateComponent();
            }
        });
        

        setMinimumSize(new Dimension(530, 200));
        setPreferredSize(new Dimension(530, 200));
    }

    /**
     * Returns null; the form comes from createTabbedView, and the cancel listener below is
     * constructed with this null view.
     */
    @Override
    protected AbstractDefinitionFormPanel<ControlGroupData> getFormObjectView() {
        return null;
    }

    @Override
    protected ObjectView<ControlGroupData> createTabbedView() {
        // Built once and reused, so later calls return the same form panel that the button panel
        // holds.
        if (null == formPanel) {
            formPanel = new MultiScreenControlFormPanel(NbBundle.getBundle(MultiScreenControlAssignment.class), getConfigDataModel(),
                    getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // formPanel must already be set by createTabbedView here; otherwise the button panel is
        // given null.
        DefinitionButtonPanel<ControlGroupData> buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(),
                formPanel, DefinitionButtonPanel.ButtonType.APPLY_CANCEL);

        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());

        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<ControlGroupData>(
                getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            // Cancel is treated as always active for a control group, and finish adds no extra
            // step.
            @Override
            protected boolean isActive(ControlGroupData t) {
                return true;
            }

            @Override
            protected void finish() {
            }
        });

        // Puts this button panel into the enclosing definition panel's lookup, replacing any
        // earlier one, so the current buttons are the ones found there.
        AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // Uses the same title and message as the overview's edit mode, so both edit prompts read
        // alike.
        DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.MultiScreenControlAssignment_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.MultiScreenControlAssignment_applycancelvalidator_message());

        List<ButtonPanel> buttonPanels = new ArrayList<>();
        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The apply work runs as a task posted to the request processor instead of inside the
            // listener call.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                // Any other model kind makes apply a no-op; not even the commit happens.
                if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                    List<ConsoleData> consolesChangedList = new ArrayList<>();
                    List<ExtenderData> extenderChangedList = new ArrayList<>();
                    boolean requestForIoRestart = false;
                    // A change to the manual or arrangement setting alone already asks for a
                    // restart and marks every screen's console for sending.
                    if (getObject().isPropertyChangedByUI("ControlGroupData.Manual") || getObject().isPropertyChangedByUI("ControlGroupData.Arrangement")) {
                        requestForIoRestart = true;
                    }

                    for (MscScreenData msc : getObject().getMscScreenDatas()) {
                        if (msc.getDisplay() != null) {
                            ConsoleData consoleData = msc.getDisplay();
                            // Status and the first three MSC slots (indices 0, 1, 2) count as
                            // restart-relevant console changes.
                            if (consoleData.isPropertyChangedByUI("ConsoleData.Status") || consoleData.isPropertyChangedByUI("ConsoleData.Msc", 0) || consoleData.isPropertyChangedByUI("ConsoleData.Msc", 1) || consoleData.isPropertyChangedByUI("ConsoleData.Msc", 2)) {
                                requestForIoRestart = true;
                            }
                            // The flag only grows during the loop, so once set every later console
                            // is added, changed or not. With screens A, B, C and only B changed, B
                            // and C are sent, but A is not.
                            if (requestForIoRestart) {
                                consolesChangedList.add(consoleData);
                            }
                        }
                        // collect changed extenders to send them as well
                        if (msc.getExtenderData() != null && msc.getExtenderData().isChanged()) {
                            requestForIoRestart = true;
                            // Several screens can share one extender; the contains check, which
                            // uses equals, keeps each one in the list once.
                            if(!extenderChangedList.contains(msc.getExtenderData())) {
                                extenderChangedList.add(msc.getExtenderData());                            
                            }
                        }
                    }
                    // Both lists are gathered before this commit; the commit and refresh then
                    // happen before anything is sent to the device.
                    getConfigDataModel().commit(getUIThreshold());
                    updateComponent();
                    // The console and extender sends are tried one after another: a connection
                    // failure is only logged and a busy device shows the busy dialog, so either
                    // way the next step still runs.
                    if (!consolesChangedList.isEmpty()) {
                        try {
                            ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(consolesChangedList);
                        } catch (DeviceConnectionException ex) {
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        } catch (BusyException ex) {
                            BusyDialog.showDialog();
                        }
                    }
                    if (!extenderChangedList.isEmpty()) {
                        try {
                            ((TeraSwitchDataModel) getConfigDataModel()).sendExtenderData(extenderChangedList);
                        } catch (DeviceConnectionException ex) {
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        } catch (BusyException ex) {
                            BusyDialog.showDialog();
                        }
                    }
                    // The restart is offered even if a send above failed.
                    if (requestForIoRestart) {
                        restartIOBoard();
                    }
                }
            });
        }

        /**
         * Asks the user first; answering no, or closing the dialog, skips the restart.
         */
        private void restartIOBoard() {
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.MultiScreenControlAssignment_applycancelvalidator_restart_message(),
                    Bundle.MultiScreenControlAssignment_applycancelvalidator_restart_title(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (state == JOptionPane.YES_OPTION) {
                // Integer division maps two consecutive group ids to one module: ids 1 and 2 give
                // module 1, ids 3 and 4 give module 2.
                int moduleId = (getObject().getId() + 1)/2;
                try {
                    if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                        TeraSwitchDataModel model = (TeraSwitchDataModel) getConfigDataModel();
                        // Grid mode needs both the matrix grid flag and at least one active
                        // matrix; with no active matrices, the restart goes through the local
                        // model.
                        boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled() && !model.getConfigDataManager().getActiveMatrices().isEmpty();
                        if (isGridEnabled) {
                            // In grid mode a read-write model for the module is obtained and the
                            // restart is sent through it rather than the local model.
                            TeraSwitchDataModel externalModel = Utilities.getExternalRWModel(model, moduleId, 0, 0, TeraConstants.CpuType.DEFAULT, false);
                            externalModel.restartIOBoard(moduleId);
                        } else {
                            model.restartIOBoard(moduleId);
                        }
                    }
                } catch (BusyException ex) {
                    // A busy device only yields an information dialog; the restart is not retried.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.MultiScreenControlAssignment_applycancelvalidator_busy_message(),
                            Bundle.MultiScreenControlAssignment_applycancelvalidator_busy_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (ConfigException ex) {
                    // Configuration failures are logged with the module id and not shown to the
                    // user.
                    LOG.log(System.Logger.Level.WARNING, String.format("Restart of Module %s failed.", moduleId), ex);
                }
            }
        }

    }

}
