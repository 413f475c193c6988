/*
 * Provides the editing panel for remote session configurations (RemoteData). It has a lazily built
 * form, a tab for assigning sessions, and button panels whose listeners create, delete, apply and
 * cancel entries. Each listener that changes data posts its work to the TeraRequestProcessor. Data
 * objects are edited after switching their threshold to THRESHOLD_UI_LOCAL_CHANGES, and the
 * previous threshold is restored afterwards, so the edits later commit at the UI threshold.
 * Deletion also detaches the deleted configuration from active session CPUs and sends both changed
 * lists to a live switch in online config mode, while updateAllowed stops updateComponent from
 * refreshing mid-deletion.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * CpuSession IP config data.
 */
public class IpSessionConfigAssignment extends AbstractDefinitionAssignment<RemoteData> {

    /**
     * Receives the warning logged when sending applied changes to the switch fails.
     */
    private static final Logger LOG = Logger.getLogger(IpSessionConfigAssignment.class.getName());

    /**
     * Created on the first call to getFormObjectView and reused afterwards, so the definition
     * button panel and the assignment share one form instance.
     */
    private IpSessionConfigFormPanel formPanel = null;

    /**
     * Template chooser offered when a new entry is created; it is built once, refilled with the
     * current active remotes on later uses, and set back to null when there are none, which skips
     * the dialog.
     */
    private DefinitionOptionPanel<RemoteData> customPanel = null;

    /**
     * False for the length of a deletion so updateComponent returns at once; atomic because the
     * deletion runs on a request-processor thread while refreshes are also triggered on the Swing
     * event thread.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    /**
     * Assigned in createTabbedView; updateComponent enables or disables its whole component tree
     * depending on selection and config mode.
     */
    private SessionAssignmentPanel sessionAssignmentPanel;

    private TabbedObjectView<RemoteData> tabbedObjectView;

    /**
     * Create a new instance of IpSessionConfigAssignment.
     *
     * @param lookupModifiable The refrence to the owner
     * @param configDataModel The data model
     * @param objectReference The object reference component
     * @param historyComponent The history feature
     */
    public IpSessionConfigAssignment(LookupModifiable lookupModifiable, TeraConfigDataModel configDataModel, ObjectReference<RemoteData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
    }

    @Override
    protected AbstractDefinitionFormPanel<RemoteData> getFormObjectView() {
        // Lazy creation; createButtonPanels also calls this method, so repeated calls must return
        // the same panel rather than build a new one.
        if (null == formPanel) {
            formPanel = new IpSessionConfigFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<RemoteData> createTabbedView() {
        // Each call builds a fresh tabbed view and session assignment panel, and keeps the panel
        // in a field so updateComponent can enable or disable it later.
        tabbedObjectView = new TabbedObjectView<RemoteData>(getObjectReference());
        final SessionAssignmentPanel panelSessionAssignment = sessionAssignmentPanel = new SessionAssignmentPanel(getConfigDataModel(), getObjectReference());
        tabbedObjectView.addObjectView(Bundle.IpSessionConfigAssignment_tab_sessionassignment_text(), panelSessionAssignment);
        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // The returned list holds two panels in order: first the wizard actions, then the
        // definition buttons for new, delete, apply and cancel.
        List<ButtonPanel> buttonPanels = new ArrayList<>();
        DefaultButtonPanel cadButtonPanel = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(),2);
        // Both wizard actions receive this assignment together with the lookup and object
        // reference they act on.
        cadButtonPanel.addAction(new IpSessionAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.addAction(new IpSessionCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));
        buttonPanels.add(cadButtonPanel);
        DefinitionButtonPanel<RemoteData> buttonPanel = new DefinitionButtonPanel<RemoteData>(getLookupModifiable(), getObjectReference(), getFormObjectView());
        buttonPanel.setNewButtonText(Bundle.IpSessionConfigAssignment_new_text());
        buttonPanel.setDeleteButtonText(Bundle.IpSessionConfigAssignment_delete_text());
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        // The confirmation texts go to the base DeleteActionListener; the removal itself happens
        // in ConfigDeleteActionListener.delete.
        buttonPanel.addDeleteButtonActionListener(new ConfigDeleteActionListener(getLookupModifiable(), Bundle.IpSessionConfigAssignment_delete_message(), Bundle.IpSessionConfigAssignment_delete_message_title()));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel decides whether an entry is active from its status flag, and refreshes the view
        // once it has finished.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<RemoteData>(getObjectReference(), getLookupModifiable(), getFormObjectView()){
            @Override
            protected boolean isActive(RemoteData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                // handle UI changes
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }
            }
        });
        // When an enclosing definition panel is found in the lookup, the new button panel replaces
        // the matching item registered there, so lookups resolve to this panel.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
             defPanel.replaceLookupItem(buttonPanel);
        }
        DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        // The validator is tied to the history component and this button panel and gets the
        // component history feature from the lookup, which may be null if none is registered.
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.IpSessionConfigAssignment_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.JPanelIpSessionConfig_applycancelvalidator_message());
        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // Skips the refresh while a deletion runs and while the panel is not on screen.
        if (!updateAllowed.get() || !isShowing()) {
            return;
        }
        super.updateComponent();
        // Without a selected object the session assignment panel is disabled. With a switch model
        // it is enabled only in online config mode and while not force-disabled; for example,
        // online mode on during a running deletion (force-disabled true) gives false. Any other
        // model enables it.
        if (getObject() == null) {
            ComponentUtility.enableComponentsRecursive(sessionAssignmentPanel, false);
        } else if (getConfigDataModel() instanceof SwitchDataModel) {
            final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
            ComponentUtility.enableComponentsRecursive(sessionAssignmentPanel, isConfigModeEnabled);
        } else {
            ComponentUtility.enableComponentsRecursive(sessionAssignmentPanel, true);
        }
    }

    /**
     * Creates a new entry from a free RemoteData slot, filled with defaults or copied from a
     * template chosen in a dialog.
     */
    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            final RemoteData remoteData = getConfigDataModel().getConfigDataManager().getFreeRemote();
            // When the data manager has no free RemoteData, an error dialog is shown and nothing
            // else changes.
            if (null == remoteData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.IpSessionConfigAssignment_new_impossible_text(), Bundle.IpSessionConfigAssignment_new_impossible_title(), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // add template panel
            final Collection<RemoteData> remotes = getConfigDataModel().getConfigData().getConfigDataManager().getActiveRemotes();
            // The template chooser is offered only when active remotes exist; an empty list clears
            // it so the plain defaults branch below runs instead.
            if (remotes.size() > 0) {
                if (customPanel == null) {
                    ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
                    customPanel = new DefinitionOptionPanel<RemoteData>(remotes, objectTransformer);
                } else {
                    customPanel.setCollection(remotes);
                }
            } else if (remotes.isEmpty()){
                customPanel = null;
            }
            // The rest runs on the request processor: the free entry is put under the
            // local-changes threshold and selected into the view before any dialog opens, so its
            // edits belong to that level.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                final Threshold oldThreshold = remoteData.getThreshold();
                remoteData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                setObjects(Arrays.asList(remoteData));
                if (null != customPanel) {
                    int response = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), customPanel, Bundle.IpSessionConfigAssignment_new_message_title(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (JOptionPane.OK_OPTION == response) {
                        // Defaults first: the name is the id zero-padded to five digits (id 7
                        // gives CFG_00007), with RDP type, that type's port and full-screen
                        // resolution. Template mode then overwrites name, type, port and
                        // resolution and copies the other connection fields from the chosen entry.
                        remoteData.setName(String.format("CFG_%05d", remoteData.getId()));
                        remoteData.setType(TeraConstants.Remote.Type.RDP);
                        remoteData.setPort(TeraConstants.Remote.Type.RDP.getPort());
                        remoteData.setResolution(TeraConstants.VideoMode2.FULLSCREEN);
                        remoteData.setFullScreen(true);
                        if (customPanel.isTemplateMode()) {
                            // The cast holds because the chooser was filled with the active
                            // RemoteData collection.
                            final RemoteData tmplRemtoteData = (RemoteData) customPanel.getSelectedItem();
                            remoteData.setName(tmplRemtoteData.getName());
                            remoteData.setType(tmplRemtoteData.getType());
                            remoteData.setFullName(tmplRemtoteData.getFullName());
                            remoteData.setPassword(tmplRemtoteData.getPassword());
                            remoteData.setAddress(tmplRemtoteData.getAddress());
                            remoteData.setHostName(tmplRemtoteData.getHostName());
                            remoteData.setUrl(tmplRemtoteData.getUrl());
                            remoteData.setPort(tmplRemtoteData.getPort());
                            remoteData.setResolution(tmplRemtoteData.getResolution());
                            remoteData.setTime(tmplRemtoteData.getTime());
                            remoteData.setOption(tmplRemtoteData.getOption());
                            remoteData.setReserved(tmplRemtoteData.getReserved());
                        }
                        // Marked new so Apply later promotes it to active; then the threshold
                        // saved before editing is restored.
                        remoteData.setStatusNew(true);
                        remoteData.setThreshold(oldThreshold);
                    }
                } else {
                    // Without templates the same defaults are applied directly and no dialog is
                    // shown.
                    remoteData.setName(String.format("CFG_%05d", remoteData.getId()));
                    remoteData.setType(TeraConstants.Remote.Type.RDP);
                    remoteData.setPort(TeraConstants.Remote.Type.RDP.getPort());
                    remoteData.setResolution(TeraConstants.VideoMode2.FULLSCREEN);
                    remoteData.setFullScreen(true);
                    remoteData.setStatusNew(true);
                    remoteData.setThreshold(oldThreshold);
                }
            });
        }
    }

    /**
     * Deletes every selected entry, clears references to it from CPUs, and pushes the changes to
     * the switch when online.
     */
    private final class ConfigDeleteActionListener extends DeleteActionListener {

        public ConfigDeleteActionListener(LookupModifiable lm, String deleteMessage, String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }

        @Override
        protected void delete() {
            // Force-disabling makes updateComponent disable the session assignment panel until the
            // outer finally clears it again.
            setForceDisabled(true);

            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

            // The work is wrapped in a LockingRunnable over the tab panel with the request
            // processor, and run() is called directly here.
            new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {

                @Override
                protected void runImpl() {
                    // An indeterminate status bar item stays in the lookup until the outer finally
                    // removes it.
                    StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(Bundle.IpSessionConfigAssignment_delete());
                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);
                        // Blocks updateComponent while objects are only partly deleted.
                        updateAllowed.getAndSet(false);
                        boolean deleted = false;
                        List<RemoteData> remoteDataChangedList = new ArrayList<>();
                        List<CpuData> cpuDataChangedList = new ArrayList<>();
                        // For each selected entry, each active session CPU whose session
                        // configuration equals it has that reference cleared under its own
                        // temporary threshold. Each changed CPU and remote is listed only once,
                        // even when several selected entries touch the same CPU.
                        for (RemoteData remoteData : getObjectReference().getObjects()) {
                            final Threshold oldThreshold = remoteData.getThreshold();
                            remoteData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                            for (CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpus()) {
                                if (cpuData.isSession() && remoteData.equals(cpuData.getSessionConfigData())) {
                                    final Threshold sessOldThreshold = cpuData.getThreshold();
                                    cpuData.setThreshold(RemoteData.THRESHOLD_UI_LOCAL_CHANGES);
                                    cpuData.setSessionConfigData(null);
                                    cpuData.setThreshold(sessOldThreshold);
                                    if (!cpuDataChangedList.contains(cpuData)) {
                                        cpuDataChangedList.add(cpuData);
                                    }
                                }
                            }
                            // After delete(), the finally block below clears the status to 0 only
                            // when sending succeeded and isStatusDelete is set.
                            remoteData.delete();
                            if (!remoteDataChangedList.contains(remoteData)) {
                                remoteDataChangedList.add(remoteData);
                            }
                            // deleted becomes true only if at least one object was selected; with
                            // an empty selection nothing is sent, committed or reported.
                            deleted = true;
                            remoteData.setThreshold(oldThreshold);
                        }
                        if (deleted) {
                            boolean successful = true;
                            try {
                                // Sending happens only for a real switch model, not the demo
                                // model, with online config mode on; otherwise the deletion stays
                                // local and counts as successful.
                                boolean onlineConfigModeEnabled = (getConfigDataModel() instanceof TeraSwitchDataModel) && !(getConfigDataModel() instanceof DemoSwitchDataModel) && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled();
                                if (onlineConfigModeEnabled) {
                                    if (!remoteDataChangedList.isEmpty()) {
                                        ((TeraSwitchDataModel)getConfigDataModel()).sendRemoteData(remoteDataChangedList);
                                    }
                                    if (!cpuDataChangedList.isEmpty()) {
                                        ((TeraSwitchDataModel)getConfigDataModel()).sendCpuData(cpuDataChangedList);
                                    }
                                }
                            } catch (DeviceConnectionException ex) {
                                // A connection failure marks the deletion as failed, which selects
                                // the failure message below and keeps the delete status of the
                                // remotes.
                                successful = false;
                                for(RemoteData remoteData:remoteDataChangedList) {
                                    if (remoteData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        remoteData.rollback();
                                    }
                                }
                                for(CpuData cpuData:cpuDataChangedList) {
                                    if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        cpuData.rollback();
                                    }
                                }
                            }
                            finally {
                                // Runs after success and failure alike: each changed remote has
                                // its status adjusted under the local threshold, gets its previous
                                // threshold back, and is then committed at the UI threshold.
                                for (RemoteData remoteData : remoteDataChangedList) {
                                    Threshold oldThreshold = remoteData.getThreshold();
                                    remoteData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                                    if (successful && remoteData.isStatusDelete()) {
                                        remoteData.setStatus(0);
                                    }
                                    remoteData.setThreshold(oldThreshold);
                                    remoteData.commit(getUIThreshold());
                                }
                                for (CpuData cpuData : cpuDataChangedList) {
                                    if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        cpuData.commit(getUIThreshold());
                                    }
                                }
                                // A temporary status bar message reports the outcome to the user.
                                if (successful) {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpSessionConfigAssignment_delete_successful(), getLookupModifiable()));
                                } else {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpSessionConfigAssignment_delete_failed(), getLookupModifiable()));
                                }
                                // Clears the selection so the view no longer shows the deleted
                                // entries.
                                getObjectReference().setObjects(null);
                            }
                        }
                    } catch (BusyException e) {
                        // A busy data model shows the busy dialog; the deletion stops at the point
                        // where the exception was raised.
                        BusyDialog.showDialog();
                    } finally {
                        // Always re-enables updates and refreshes on the event thread, then
                        // removes the progress item and lifts the forced disable, whether the
                        // deletion succeeded, failed or met a busy model.
                        updateAllowed.getAndSet(true);
                        if (SwingUtilities.isEventDispatchThread()) {
                            updateComponent();
                        } else {
                            SwingUtilities.invokeLater(() -> updateComponent());
                        }
                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                    }
                }
            }.run();
        }

    }

    /**
     * Makes the edited entry permanent, commits the model and sends the changes to the switch.
     */
    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    // A newly created entry becomes active here; this is where the new flag set by
                    // NewActionListener is cleared, under the local-changes threshold.
                    if (getObject().isStatusNew()){
                        final Threshold oldThreshold = getObject().getThreshold();
                        getObject().setThreshold(RemoteData.THRESHOLD_UI_LOCAL_CHANGES);
                        getObject().setStatusActive(true);
                        getObject().setStatusNew(false);
                        getObject().setThreshold(oldThreshold);
                    }
                    getObject().setInternalChange(false);
                    List<RemoteData> remoteDataChangedList = new ArrayList<>();
                    final Collection<RemoteData> remotes = getConfigDataModel().getConfigDataManager().getActiveRemotes();
                    for (RemoteData remoteData : remotes) {
                        if (remoteData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            remoteDataChangedList.add(remoteData);
                        }
                    }
                    List<CpuData> cpuDataList = new ArrayList<>();
                    for (CpuData cpuData:getConfigDataModel().getConfigDataManager().getActiveCpus()) {
                        if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            cpuDataList.add(cpuData);
                        }
                    }
                    // Commits all pending changes at the UI threshold. For a TeraSwitchDataModel
                    // it then sends the collected CPUs, if any, followed by the remotes, to the
                    // device.
                    getConfigDataModel().commit(getUIThreshold());
                    if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                        try {
                            if (!cpuDataList.isEmpty()) {
                                ((TeraSwitchDataModel)getConfigDataModel()).sendCpuData(cpuDataList);
                            }
                            ((TeraSwitchDataModel)getConfigDataModel()).sendRemoteData(remoteDataChangedList);
                            // The success message is posted only after both sends have returned.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpSessionConfigAssignment_apply_successful(), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            // A connection failure is reported in the status bar and logged; the
                            // local commit made above is not undone.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpSessionConfigAssignment_apply_failed(), getLookupModifiable()));
                            LOG.log(Level.WARNING, null, ex);
                        }
                    } else {
                        getConfigDataModel().commit(getUIThreshold());
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpSessionConfigAssignment_apply_successful(), getLookupModifiable()));
                    }
                } catch (BusyException e1) {
                    // A busy data model shows the busy dialog instead of applying.
                    BusyDialog.showDialog();
                }
            });
        }
    }

}
