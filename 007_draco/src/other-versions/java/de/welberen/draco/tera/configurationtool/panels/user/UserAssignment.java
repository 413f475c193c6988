/*
 * Swing assignment panel for editing user definitions: a lazily built form view, tabs for KVM
 * access, favorites and macros (none for SNMP configurations), and button panels for copy, assign,
 * new, delete, apply and cancel. The new, delete and apply listeners post their work to
 * TeraRequestProcessor, where they change UserData under the UI local-changes threshold. They then
 * commit with the UI threshold and, only for a non-demo TeraSwitchDataModel in online config mode,
 * send the changed user and function key data to the device. A listener on "UserData.Status" and
 * the updateComponent override keep the enabled state of the tab panels in step with the selection
 * and the config mode.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.object.view.TabbedObjectView;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionCopyAssignButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.assignment.FavoritesPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.KVMAccessAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroButtonPanelDelegate;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroDeleteActionListener;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroKeyPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IndexedPropertyChangeEvent;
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

final class UserAssignment extends AbstractDefinitionAssignment<UserData> {

    /**
     * Used only by the apply listener, to log a DeviceConnectionException at WARNING level after
     * the device send fails.
     */
    private static final Logger LOG = Logger.getLogger(UserAssignment.class.getName());

    /**
     * Built on first use in getFormObjectView; the same instance is passed to the definition
     * button panel and to the cancel listener, so all of them work on one form.
     */
    private UserFormPanel formPanel;
    /**
     * The three tab panels are assigned only inside createTabbedView and stay null when the
     * configuration is an SNMP version, because no tabs are built then.
     */
    private KVMAccessAssignmentPanel<UserData> kvmPanel;
    /**
     * Option dialog content for the new-user action; built once, refreshed with the current user
     * list on later clicks, and set back to null when no non-admin active users exist, which
     * switches the new action to its no-dialog path.
     */
    private UserOptionPanel customPanel = null;
    private FavoritesPanel<UserData> favoritesPanel;
    private MacroKeyPanel<UserData> macrosPanel;

    /**
     * Assignment panel which holds the various components for the definition management of users.
     *
     * @param lookupModifiable The lookup of the panel
     * @param configDataModel The underlying configuration data model
     * @param objectReference The headline list containing the objects
     * @param historyComponent Any component may be passed to handle the history feature
     */
    public UserAssignment(LookupModifiable lookupModifiable,
                          TeraConfigDataModel configDataModel,
                          ObjectReference<UserData> objectReference,
                          JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        // Any status change of user data refreshes the panel. For an indexed event with a selected
        // object, the refresh happens only when the event index equals the selected object's OId.
        // For example, with OId 3 selected, an event with index 3 refreshes and one with index 5
        // is ignored. Non-indexed events, or any event while nothing is selected, always refresh.
        configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{"UserData.Status"}), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // indexed events: only refresh if the change belongs to the currently selected element
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        UserAssignment.this.updateComponent();
                    }
                } else {
                    UserAssignment.this.updateComponent();
                }
            }
        });

        // Minimum and preferred size are fixed to the same 565 x 200 so the layout cannot shrink
        // the panel below its preferred size.
        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    protected UserFormPanel getFormObjectView() {
        // Lazy creation means the form view is built with the model, reference and lookup
        // available at first call and reused afterwards.
        if (null == formPanel) {
            formPanel = new UserFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<UserData> createTabbedView() {
        final TabbedObjectView<UserData> tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        // keine Tabs für SNMP
        if (!getConfigDataModel().getConfigMetaData().isSnmpVersion()) {
            // Each tab panel is created inline and stored in its field at the same time, so
            // updateComponent can later enable or disable exactly the instances shown in the tabs.
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.kvmassignment.text"),
                    kvmPanel = new KVMAccessAssignmentPanel<>(getConfigDataModel(), getObjectReference()));
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.favorites.text"),
                    favoritesPanel = new FavoritesPanel<>(getConfigDataModel(), getObjectReference()));
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.macros.text"),
                    macrosPanel = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference()));
        }
        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();

        // The copy and assign wizard actions receive this assignment, its lookup and the object
        // reference so they act on the users currently selected here.
        final DefinitionCopyAssignButtonPanel cadButtonPanel = new DefinitionCopyAssignButtonPanel<UserData>(getObjectReference());
        cadButtonPanel.setAssignAction(new UserAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.setCopyAction(new UserCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));
        buttonPanels.add(cadButtonPanel);

        // Apply and cancel enabling for this panel is decided by the macro delegate inside
        // UserDefinitionButtonPanel rather than by the base class alone.
        final DefinitionButtonPanel<UserData> buttonPanel = new UserDefinitionButtonPanel(getLookupModifiable(), getObjectReference(), getFormObjectView());
        buttonPanel.setNewButtonText(NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.text"));
        buttonPanel.setDeleteButtonText(NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.text"));
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        buttonPanel.addDeleteButtonActionListener(new DeleteActionListener(getLookupModifiable()));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // The cancel listener needs to know whether a record is already active; that is decided
        // here from the user's active status flag.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<UserData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(final UserData dataObject) {
                return dataObject.isStatusActive();
            }
        });

        // When a definition panel is present in the lookup, the button panel is handed to it as a
        // replacement lookup item, so the definition panel works with this button panel.
        AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // The validator is built from the config model, the history component and the button
        // panel, then given the lookup's history feature and a bundle title and message.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(
                getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(
                getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle
                .getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle
                .getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message"));

        // The copy/assign panel is added first and the definition button panel second; the
        // returned collection keeps that order.
        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // The superclass update runs first so the base state is settled before the tab panels are
        // enabled or disabled.
        super.updateComponent();

        // Without a selected user the KVM, favorites and macro panels are all disabled.
        if(getObject() == null) {
            ComponentUtility.enableComponentsRecursive(kvmPanel, false);
            ComponentUtility.enableComponentsRecursive(favoritesPanel, false);
            ComponentUtility.enableComponentsRecursive(macrosPanel, false);
        } else {
            // On a switch data model the KVM tab is editable only when online config mode is
            // enabled and the panel is not force-disabled; any other model always enables it.
            if (getConfigDataModel() instanceof SwitchDataModel) {
                final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(kvmPanel, isConfigModeEnabled);
            } else {
                ComponentUtility.enableComponentsRecursive(kvmPanel, true);
            }
            // The same rule is applied to the favorites and macro tabs, computed again from the
            // model.
            if (getConfigDataModel() instanceof SwitchDataModel) {
                final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(favoritesPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(macrosPanel, isConfigModeEnabled);
            } else {
                ComponentUtility.enableComponentsRecursive(favoritesPanel, true);
                ComponentUtility.enableComponentsRecursive(macrosPanel, true);
            }
        }
    }

    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // A null free user means no unused user slot is left; an error dialog is shown and
            // nothing else happens.
            final UserData userData = getConfigDataModel().getConfigDataManager().getFreeUser();
            if (null == userData) {
                // The shared DialogQueue lock is held while the modal dialog is open so that
                // dialogs queued elsewhere are shown one at a time, and it is released in finally
                // even if the dialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.text"),
                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.title"),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }
                return;
            }

            // The admin user, matched by name case-insensitively, is removed from the list of
            // users offered as templates.
            final Collection<UserData> users = getConfigDataModel().getConfigData().getConfigDataManager().getActiveUsers();
            for (final UserData user : users) {
                if ("admin".equals(user.getName().toLowerCase())) {
                    users.remove(user);
                    // Leaving the loop right after the removal avoids continuing an iteration over
                    // a collection that was just changed.
                    break;
                }
            }
            // With candidates left, the option panel is created once and afterwards only receives
            // the new collection.
            if (users.size() > 0) {
                if (customPanel == null) {
                    final ObjectTransformer objectTransformer =
                            new DataObject.IdNameObjectTransformer(5, "   ");
                    customPanel = new UserOptionPanel(users, objectTransformer);
                } else {
                    customPanel.setCollection(users);
                }
            } else if (users.isEmpty()) {
                customPanel = null;
            }

            // The setup runs on the request processor rather than the event thread.
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // The threshold is switched to local UI changes and init mode is turned on
                    // while fields are filled; both are restored at the end of the task.
                    final Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setInitMode(true);

                    final Lock lock = DialogQueue.getInstance().getLock();
                    // When the option panel exists the user is asked first; if the dialog is not
                    // confirmed with OK, the free user is left unchanged and nothing is selected.
                    if (null != customPanel) {
                        int response;
                        lock.lock();
                        try {
                            response = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                    customPanel,
                                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.message.title"),
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                        } finally {
                            lock.unlock();
                        }
                        if (JOptionPane.OK_OPTION == response) {
                            // Default name is "New User" plus the id; id 7 gives "New User 7". In
                            // template mode it is immediately replaced by the template's name.
                            userData.setName(String.format("New User %d", userData.getId()));
                            // Template mode copies the selected user's name, rights, no-access
                            // CPUs, video-access CPUs and favorites into the new user.
                            if (customPanel.isTemplateMode()) {
                                UserData templateUserData = (UserData) customPanel.getSelectedItem();
                                userData.setName(templateUserData.getName());
                                userData.setRights(templateUserData.getRights());
                                for(CpuData cpuData:templateUserData.getNoAccessCpuDatas()) {
                                    userData.setNoAccess(cpuData, true);
                                }
                                for(CpuData cpuData:templateUserData.getVideoAccessCpuDatas()) {
                                    userData.setVideoAccess(cpuData, true);
                                }
                                // copy favorites from selected user
                                for(int i = 0; i < 16; i++) {
                                    userData.setFavoriteData(i, templateUserData.getFavoriteData(i));
                                }
                            }
                            // With user access enabled in the system access data, the no-access
                            // and video-access flags are cleared for every active CPU, which also
                            // overrides flags copied from a template. Otherwise every CPU is set
                            // to no access, so the new user starts without any access.
                            SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                            if (systemConfigData.getAccessData().isUserAccess()) {
                                for(CpuData cpuData:getConfigDataModel().getConfigDataManager().getActiveCpus()) {
                                    userData.setNoAccess(cpuData, false);
                                    userData.setVideoAccess(cpuData, false);
                                }
                            } else {
                                // there must be no access allowed to start
                                userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpus());
                            }
                            // Marking the user as new and making it the current object lets apply
                            // later switch it to active.
                            userData.setStatusNew(true);
                            setObjects(Arrays.asList(userData));
                        }
                    } else {
                        // Path without a dialog: the same default name, access setup, new status
                        // and selection as the confirmed path, but never template data.
                        userData.setName(String.format("New User %d", userData.getId()));
                        SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                        if (systemConfigData.getAccessData().isUserAccess()) {
                            for(CpuData cpuData:getConfigDataModel().getConfigDataManager().getActiveCpus()) {
                                userData.setNoAccess(cpuData, false);
                                userData.setVideoAccess(cpuData, false);
                            }
                        } else {
                            // there must be no access allowed to start
                            userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpus());
                        }
                        userData.setStatusNew(true);
                        setObjects(Arrays.asList(userData));
                    }
                    // Init mode and the saved threshold are restored after either path.
                    userData.setInitMode(false);
                    userData.setThreshold(oldThreshold);
                }
            });
        }
    }

    private final class DeleteActionListener implements ActionListener {

        private LookupModifiable lookupModifiable;

        public DeleteActionListener(LookupModifiable lm) {
            this.lookupModifiable = lm;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Confirmation, deletion and device sending run on the request processor, not on the
            // event thread.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // One macro delete listener is created per run and reused for each
                        // selected user by changing its current id.
                        final MacroDeleteActionListener delete = new MacroDeleteActionListener(lookupModifiable, getConfigDataModel());
                        final int state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.message"),
                                NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.message.title"),
                                JOptionPane.YES_NO_OPTION);
                        // Only a YES answer deletes; any other answer skips all further steps.
                        if (JOptionPane.YES_OPTION == state) {
                            // An indeterminate status bar entry is shown while the users are
                            // processed and removed once the confirmed branch finishes.
                            final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate("Deleting ...");
                            lookupModifiable.addLookupItem(provider);
                            boolean deleted = false;
                            final List<UserData> userDataChangeList = new ArrayList<>();
                            for (final UserData userData : getObjectReference().getObjects()) {
                                // The user with OId 0 is never deleted; an information dialog
                                // names it and the loop moves on to the next selected user.
                                if(userData.getOId() == 0) {
                                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                            NbBundle
                                            .getMessage(UserAssignment.class, "UserAssignment.delete.admin.message", userData.getName()),
                                            NbBundle
                                            .getMessage(UserAssignment.class, "UserAssignment.delete.admin.message.title"),
                                            JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    // Under the local-changes threshold the user's macros are
                                    // deleted first, then the user itself, and the user is
                                    // recorded for sending and committing. The macro listener gets
                                    // OId plus one, so OId 4 gives current id 5.
                                    final Threshold oldThreshold = userData.getThreshold();
                                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                    delete.setCurrentId(userData.getOId() + 1);
                                    delete.actionPerformed(null);
                                    userData.delete();
                                    userDataChangeList.add(userData);
                                    deleted = true;
                                    userData.setThreshold(oldThreshold);
                                }
                            }

                            // Sending, commit and status messages happen only when at least one
                            // user was deleted; if only OId 0 was selected, nothing is committed
                            // and the selection stays.
                            if (deleted) {
                                final List<FunctionKeyData> functionKeyChangeList = new ArrayList<>();
                                // Function keys that compare equal to the local-changes threshold
                                // are gathered so they can be sent and committed together with the
                                // deleted users.
                                for (FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                                    if (functionKeyData.equals(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        functionKeyChangeList.add(functionKeyData);
                                    }
                                }

                                boolean successful = true;
                                try {
                                    // Device sending happens only for a TeraSwitchDataModel that
                                    // is not a DemoSwitchDataModel and has online config mode
                                    // enabled; otherwise the data is only committed locally in
                                    // finally.
                                    final boolean onlineConfigModeEnabled = getConfigDataModel() instanceof TeraSwitchDataModel
                                            && !(getConfigDataModel() instanceof DemoSwitchDataModel)
                                            && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled();
                                    if (onlineConfigModeEnabled) {
                                        // Users are sent before function keys, and each list is
                                        // sent only when it is not empty.
                                        if (!userDataChangeList.isEmpty()) {
                                            ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(userDataChangeList);
                                        }
                                        if (!functionKeyChangeList.isEmpty()) {
                                            ((TeraSwitchDataModel) getConfigDataModel()).sendFunctionKeyData(functionKeyChangeList);
                                        }
                                    }
                                } catch (DeviceConnectionException ex) {
                                    // A connection failure marks the run unsuccessful, and the
                                    // gathered users and function keys that compare equal to the
                                    // local-changes threshold are rolled back.
                                    successful = false;
                                    for (UserData userData : userDataChangeList) {
                                        if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                            userData.rollback();
                                        }
                                    }
                                    for (FunctionKeyData functionKeyData : functionKeyChangeList) {
                                        if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                            functionKeyData.rollback();
                                        }
                                    }
                                } finally {
                                    // commit user and function key data
                                    for (final UserData userData : userDataChangeList) {
                                        // For each deleted user the status is reset to 0 under the
                                        // local threshold only when the send succeeded; the user
                                        // is committed with the UI threshold in both cases.
                                        final Threshold oldThreshold = userData.getThreshold();
                                        userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                        if (successful) {
                                            userData.setStatus(0);
                                        }
                                        userData.setThreshold(oldThreshold);
                                        userData.commit(getUIThreshold());
                                    }

                                    for (final FunctionKeyData functionKeyData : functionKeyChangeList) {
                                        if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                            functionKeyData.commit(getUIThreshold());
                                        }
                                    }

                                    // A temporary status bar message reports success or failure of
                                    // the deletion.
                                    if (successful) {
                                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                                NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.successful"),
                                                getLookupModifiable()));
                                    } else {
                                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.failed"),
                                            getLookupModifiable()));
                                    }
                                }
                                // Clearing the reference's objects removes the deleted users from
                                // the selection.
                                getObjectReference().setObjects(null);
                            }
                            lookupModifiable.removeLookupItem(provider);
                        }
                    } catch (BusyException be) {
                        // A BusyException anywhere in the run is shown through the busy dialog.
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }

    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {

                    try {
                        // A new record is switched to active and loses its new status before the
                        // commit, so the committed data already holds the final status.
                        if (getObject().isStatusNew()) {
                            // neue Datensätze werden gleich auf AKTIV gesetzt
                            getObject().setStatusActive(true);
                            getObject().setStatusNew(false);
                        }

                        // Function keys that compare equal to the local-changes threshold are
                        // gathered before committing, so they can be sent to the device
                        // afterwards.
                        final List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                        for (FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }

                        // Online path (non-demo TeraSwitchDataModel in online config mode): the
                        // model is committed first, then changed function keys, if any, and the
                        // current user are sent.
                        if (getConfigDataModel() instanceof TeraSwitchDataModel
                                && !(getConfigDataModel() instanceof DemoSwitchDataModel)
                                && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled()) {
                            getConfigDataModel().commit(getUIThreshold());
                            try {
                                if (!functionKeyChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendFunctionKeyData(functionKeyChangedList);
                                }

                                ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(Arrays.asList(getObject()));
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                        NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.successful"),
                                        getLookupModifiable()));
                            } catch (DeviceConnectionException ex) {
                                // After a failed send the local commit stays in place; only a
                                // failure message is shown and the exception is logged.
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                        NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.failed"),
                                        getLookupModifiable()));
                                LOG.log(Level.WARNING, null, ex);
                            }
                        } else {
                            // commit data but don't send
                            getConfigDataModel().commit(getUIThreshold());
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.successful"),
                                    getLookupModifiable()));
                        }
                    } catch (BusyException be) {
                        // A BusyException from committing or sending is shown through the busy
                        // dialog.
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }

    /**
     * Definition button panel whose apply and cancel buttons follow the macro button delegate,
     * created with the same lookup and object reference.
     */
    private static final class UserDefinitionButtonPanel extends DefinitionButtonPanel<UserData> {

        private MacroButtonPanelDelegate<UserData> delegate;

        public UserDefinitionButtonPanel(LookupModifiable lm, ObjectReference<UserData> objectReference, FormPanel formPanel) {
            super(objectReference, formPanel);
            delegate = new MacroButtonPanelDelegate<>(lm, objectReference, this);
        }

        @Override
        protected boolean applyShouldBeEnabled() {
            // Returns false while delegate is still null, which holds for any call made before the
            // constructor's assignment has run.
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }

        @Override
        protected boolean cancelShouldBeEnabled() {
            // Cancel follows the same delegate rule as apply, so both buttons are enabled or
            // disabled together.
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }
    }
}
