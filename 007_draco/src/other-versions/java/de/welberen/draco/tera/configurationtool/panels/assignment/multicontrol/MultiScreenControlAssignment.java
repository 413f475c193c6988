package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

/**
 * Detail view for one control group. Apply commits the changes, sends the group's consoles to the
 * switch and may offer to restart the IO board.
 */
public class MultiScreenControlAssignment extends AbstractDefinitionAssignment<ControlGroupData> {

    private static final Logger LOG = Logger.getLogger(MultiScreenControlAssignment.class.getName());

    private MultiScreenControlFormPanel formPanel;

    @SuppressWarnings("unchecked")
    public MultiScreenControlAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel, final ObjectReference<ControlGroupData> objectReference, final JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);

        // add a listener to the console data to update the component if one of the consoles
        // used in this multi screen group might have changed its settings.
        configDataModel.addPropertyChangeListener(
                Arrays.asList(new String[] {"ConsoleData.Status", "ConsoleData.Msc", "ConsoleData.User", "ConsoleData.Reserved"}),
                new PropertyChangeListener() {
                    // Fires for these four console properties on any console, including ones
                    // outside this group, so the view may refresh more often than strictly needed.
                    public void propertyChange(PropertyChangeEvent evt) {
                        updateComponent();
                    }
                });

        setMinimumSize(new Dimension(530, 200));
        setPreferredSize(new Dimension(530, 200));
    }

    @Override
    protected AbstractDefinitionFormPanel<ControlGroupData> getFormObjectView() {
        // Returns null; the form comes from createTabbedView instead. createButtonPanels passes
        // this null on to the cancel listener.
        return null;
    }

    @Override
    protected ObjectView<ControlGroupData> createTabbedView() {
        // Created once and reused, so createButtonPanels and later calls all see the same form
        // panel.
        if (null == formPanel) {
            formPanel = new MultiScreenControlFormPanel(NbBundle.getBundle(MultiScreenControlAssignment.class),
                    getConfigDataModel(),
                    getObjectReference(),
                    getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // formPanel is set only in createTabbedView, so that must have run before this; otherwise
        // the button panel receives null.
        final DefinitionButtonPanel<ControlGroupData> buttonPanel = new DefinitionButtonPanel<ControlGroupData>(getObjectReference(), formPanel, DefinitionButtonPanel.ButtonType.APPLY_CANCEL) {
            @Override
            protected boolean isConfigModeEnabled() {
                return true;
            }
        };
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        buttonPanel.addCancelButtonActionListener(new CancelActionListener(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(DataObject t) {
                return true;
            }
        });
        // When the lookup holds a definition panel, the new button panel replaces the one
        // registered there.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        // lookup the ComponentHistoryFeature for the tab, that opens this definition
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        // Same title and message as the overview's edit-mode texts, so both prompts read alike.
        applyCancelValidator.setTitle(Bundle.MultiScreenControlAssignment_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.MultiScreenControlAssignment_applycancelvalidator_message());

        return Arrays.asList(new ButtonPanel[] {buttonPanel});
    }

    /**
     * Private Listener class for apply-button on right bottom of panel. If
     * clicked, the changes made in GUI will be written to the consoles and a
     * restart of the IO board may be done.
     */
    private final class ApplyActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The apply work runs as a task posted to TeraRequestProcessor, not inside the
            // listener itself.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    // Only a TeraSwitchDataModel is handled; for any other model, Apply does
                    // nothing at all, not even a commit.
                    if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                        // Does the control group has displays?
                        final ConsoleData d1 = getObject().getDisplay1();
                        final ConsoleData d2 = getObject().getDisplay2();
                        final ConsoleData d3 = getObject().getDisplay3();
                        final ConsoleData d4 = getObject().getDisplay4();
                        final List<ConsoleData> consolesChangedList = new ArrayList<ConsoleData>();

                        // Set by a UI change to Manual or Arrangement, or to Enabled/Control of a
                        // slot that has a display. Once set, later slots skip the check but are
                        // still added to the send list.
                        boolean requestForIoRestart = false;

                        // If the 'Manual' state of the control group has changed, a IO restart is needed
                        if (getObject().isPropertyChangedByUI("ControlGroupData.Manual")) {
                            requestForIoRestart = true;
                        }

                        // IO restart is needed because the 'Arrangement' state of the group has changed
                        if (getObject().isPropertyChangedByUI("ControlGroupData.Arrangement")) {
                            requestForIoRestart = true;
                        }

                        if (d1 != null) {
                            // If the 'Control' or 'Enabled' state of the display has changed, a IO restart is needed
                            if (!requestForIoRestart && (getObject().isPropertyChangedByUI("ControlGroupData.Enabled1")
                                    || (getObject().isPropertyChangedByUI("ControlGroupData.Control1")))) {
                                requestForIoRestart = true;
                            }
                            consolesChangedList.add(d1);
                        }

                        if (d2 != null) {
                            // If the 'Control' or 'Enabled' state of the display has changed, a IO restart is needed
                            if (!requestForIoRestart && (getObject().isPropertyChangedByUI("ControlGroupData.Enabled2")
                                    || (getObject().isPropertyChangedByUI("ControlGroupData.Control2")))) {
                                requestForIoRestart = true;
                            }
                            consolesChangedList.add(d2);
                        }

                        if (d3 != null) {
                            // If the 'Control' or 'Enabled' state of the display has changed, a IO restart is needed
                            if (!requestForIoRestart && (getObject().isPropertyChangedByUI("ControlGroupData.Enabled3")
                                    || (getObject().isPropertyChangedByUI("ControlGroupData.Control3")))) {
                                requestForIoRestart = true;
                            }
                            consolesChangedList.add(d3);
                        }

                        if (d4 != null) {
                            // If the 'Control' or 'Enabled' state of the display has changed, a IO restart is needed
                            if (!requestForIoRestart && (getObject().isPropertyChangedByUI("ControlGroupData.Enabled4")
                                    || (getObject().isPropertyChangedByUI("ControlGroupData.Control4")))) {
                                requestForIoRestart = true;
                            }
                            consolesChangedList.add(d4);
                        }

                        // Commit comes before sending so the consoles sent below carry the applied
                        // values.
                        getConfigDataModel().commit(getUIThreshold());

                        updateComponent();

                        // The local data objects for the displays may have changed. No need to send them if
                        // the group has no displays.
                        if (consolesChangedList.isEmpty() == false) {
                            try {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(consolesChangedList);
                            } catch (DeviceConnectionException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            } catch (BusyException ex) {
                                BusyDialog.showDialog();
                            }
                        }

                        if (requestForIoRestart) {
                            // Show a dialog asking whether to restart the IO module
                            restartIOBoard();
                        }
                    }
                }

                /**
                 * Asks the user whether to restart the IO board now.
                 * <p>
                 * If confirmed, performs the restart with
                 * {@link TeraSwitchDataModel#restartIOCard(int)}. If the card is
                 * busy, a message dialog is shown.
                 */
                private void restartIOBoard() {
                    // The DialogQueue lock is held while the question is shown and released in
                    // finally. Closing the dialog returns a value other than YES_OPTION and counts
                    // as no.
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    int state = -1;
                    try {
                        state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.MultiScreenControlAssignment_applycancelvalidator_restart_message(), Bundle.MultiScreenControlAssignment_applycancelvalidator_restart_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    } finally {
                        lock.unlock();
                    }
                    if (state == JOptionPane.YES_OPTION) {
                        // Restart can be performed...
                        int moduleId = (getObject().getId() + 1) / 2;
                        try {
                            ((TeraSwitchDataModel) getConfigDataModel()).restartIOCard(moduleId);
                        } catch (BusyException ex) {
                            // The busy message takes the same dialog lock as the question above.
                            lock.lock();
                            try {
                                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                        Bundle.MultiScreenControlAssignment_applycancelvalidator_busy_message(),
                                        Bundle.MultiScreenControlAssignment_applycancelvalidator_busy_title(), JOptionPane.INFORMATION_MESSAGE);
                            } finally {
                                lock.unlock();
                            }
                        } catch (ConfigException ex) {
                            // A failed restart is only logged; the user sees no message.
                            LOG.log(Level.WARNING, String.format("Restart of Module %s failed.", moduleId), ex);
                        }
                    }
                }
            });
        }
    }

}
