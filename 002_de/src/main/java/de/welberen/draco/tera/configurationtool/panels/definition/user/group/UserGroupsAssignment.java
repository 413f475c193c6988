/*
 * Provides the editor for user groups: a form panel plus, outside SNMP configurations, tabs for
 * assigning users and CPU access, with New, Delete, Apply and Cancel buttons. Button handlers run
 * their model work on the TeraRequestProcessor and then refresh the view through updateComponent
 * on the Swing event thread. New claims a free UserData slot and marks it as a new group. Delete
 * runs the macro delete, unlinks members, marks the group deleted and commits it, sending the
 * changes when online config mode is on. Apply commits the model and, for a switch model, sends
 * the user data to the device. Edits are made under THRESHOLD_UI_LOCAL_CHANGES, and each threshold
 * is restored afterwards.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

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
import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionHelper;
import de.welberen.draco.tera.configurationtool.panels.assignment.CpuAccessPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroButtonPanelDelegate;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroDeleteActionListener;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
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

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Works on UserData entries whose group status decides whether the assignment tabs are editable.
 * The panels below are built lazily and released in removeNotify, so they can be null between
 * those points.
 */
public final class UserGroupsAssignment extends AbstractDefinitionAssignment<UserData> {

    private static final Logger LOG = Logger.getLogger(UserGroupsAssignment.class.getName());

    private UserGroupsFormPanel formPanel;
    private UserAssignmentPanel userPanel;
    private CpuAccessPanel<UserData> kvmPanel;
    /**
     * Reused by the New dialog to list existing active groups, so a new group can be based on one
     * of them. It is rebuilt only when no panel exists yet and is nulled when no groups are
     * active.
     */
    private OptionExtensionPanel<UserData> customPanel = null;
    private TabbedObjectView<UserData> tabbedObjectView;

    /**
     * Gates updateComponent; the delete job sets it to true in its finally block before
     * refreshing.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    /**
     * Assigned in createButtonPanels; the lookup listener below publishes or withdraws this same
     * instance.
     */
    private DeleteActionListener deleteActionListener;
    /**
     * Kept as a field so the lookup result, and the listener attached to it, stay referenced for
     * the life of this component.
     */
    private Lookup.Result<JPanelUserGroups> masterPanel;

    public UserGroupsAssignment(
            final LookupModifiable lookupModifiable,
            final TeraConfigDataModel dataModel,
            final ObjectReference<UserData> reference,
            final JComponent historyComponent) {
        super(dataModel, reference, lookupModifiable, historyComponent);
        // Listening to the JPanelUserGroups result keeps the delete action in the shared lookup
        // only while a groups panel is registered there.
        masterPanel = getLookupModifiable().getLookup().lookupResult(JPanelUserGroups.class);
        masterPanel.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                Lookup.Result r = (Lookup.Result) le.getSource();
                Collection c = r.allInstances();
                // offer the delete action only while the groups panel is in the lookup
                if (c.isEmpty()) {
                    getLookupModifiable().removeLookupItem(deleteActionListener);
                } else {
                    getLookupModifiable().replaceLookupItem(deleteActionListener);
                }
            }
        });

        // Minimum and preferred size are the same, so layouts cannot shrink this editor below 565
        // by 200.
        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    public void removeNotify() {
        // Drops every panel reference when the component leaves its parent, so the next display
        // rebuilds them: getFormObjectView recreates formPanel on demand, and createTabbedView
        // recreates the tabs.
        userPanel = null;
        kvmPanel = null;
        if (null != tabbedObjectView) {
            // Empties the tabbed view and calls its removeNotify so its child components are
            // detached before the view is released.
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        customPanel = null;
        formPanel = null;
        super.removeNotify();
    }

    @Override
    protected UserGroupsFormPanel getFormObjectView() {
        // Lazy creation returns one form panel per display cycle; createButtonPanels relies on
        // getting that same instance.
        if (null == formPanel) {
            formPanel = new UserGroupsFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<UserData> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());

        // In an SNMP-version configuration no tabs are added, so userPanel and kvmPanel stay null
        // and only the form is shown.
        if (!getConfigDataModel().getConfigMetaData().isSnmpVersion()) {
            // The assignment in the argument stores the panel in its field, which updateComponent
            // later enables or disables.
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.tab.userassignment.text"), userPanel = new UserAssignmentPanel(getConfigDataModel(), getObjectReference()));
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.tab.kvmassignment.text"), kvmPanel = new CpuAccessPanel<>(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        }

        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();

        final DefinitionButtonPanel<UserData> buttonPanel = new UserGroupsDefinitionButtonPanel(getLookupModifiable(), getObjectReference(),
                getFormObjectView());
        buttonPanel.setNewButtonText(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.text"));
        buttonPanel.setDeleteButtonText(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.delete.text"));

        buttonPanel.addNewButtonActionListener(new NewActionListener());
        // The delete listener is also stored in deleteActionListener, which the lookup listener
        // from the constructor adds to or removes from the lookup.
        buttonPanel.addDeleteButtonActionListener(deleteActionListener = new GroupDeleteActionListener(getLookupModifiable(),
                NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.delete.message"),
                NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.delete.message.title")));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel counts an entry as active by its active status. After cancelling it refreshes the
        // view on the event thread, calling updateComponent directly if already on it.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<UserData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(UserData data) {
                return data.isStatusActive();
            }

            @Override
            protected void finish() {
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }
            }
        });

        // When a groups definition panel is in the lookup, this button panel is placed in that
        // panel's lookup too.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(JPanelUserGroups.class);

        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // The validator is built from the config model, history component and button panel. Its
        // feature, title and message are then taken from the lookup and the bundle.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.applycancelvalidator.message"));

        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // Nothing is refreshed while updates are disallowed or while the component is not on
        // screen.
        if (!updateAllowed.get() || !isShowing()) {
            return;
        }

        super.updateComponent();

        // With nothing selected, or with a selected entry that is not a group, both assignment
        // tabs are disabled.
        if (getObject() == null || !getObject().isStatusGroup()) {
            ComponentUtility.enableComponentsRecursive(userPanel, false);
            ComponentUtility.enableComponentsRecursive(kvmPanel, false);
        } else {
            // The user tab is editable on configurations older than V0307, or on newer ones only
            // when the group is not AD-synced. Example: a V0307 group with AD sync gets false
            // here, so its user tab stays disabled while the CPU tab may be enabled.
            final boolean userKvmEnabled = getConfigDataModel().getConfigMetaData().getVersion() < Version.V0307 || !(getObject().isStatusAdSync());
            if (getConfigDataModel() instanceof SwitchDataModel) {
                // On a switch model, both tabs also need online config mode to be on and this
                // editor not force-disabled; the delete job force-disables it while it runs.
                final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(userPanel, isConfigModeEnabled && userKvmEnabled);
                ComponentUtility.enableComponentsRecursive(kvmPanel, isConfigModeEnabled);
            } else {
                // Without a switch model, the CPU access tab is always enabled for a group and the
                // user tab follows userKvmEnabled alone.
                ComponentUtility.enableComponentsRecursive(userPanel, userKvmEnabled);
                ComponentUtility.enableComponentsRecursive(kvmPanel, true);
            }
        }
    }

    /**
     * Creates a group in three steps. It reserves a free slot, asks for the type and an optional
     * template on the calling thread, then fills the slot on the request processor.
     */
    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ae) {
            final UserData userData = getConfigDataModel().getConfigDataManager().getFreeUser();
            // No free UserData slot is left, so an error dialog is shown and nothing is created.
            if (null == userData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.impossible.text"),
                        NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.impossible.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            Collection<UserData> groups = getConfigDataModel().getConfigData().getConfigDataManager().getActiveUserGroups();
            // With active groups, the dialog gets an extension panel listing them, reused and
            // refilled on later calls. With none, no extension panel is shown.
            if (groups.size() > 0) {
                if (null == customPanel) {
                    final ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
                    customPanel = new OptionExtensionPanel<>(groups, objectTransformer);
                } else {
                    customPanel.setCollection(groups);
                }
            } else if (groups.isEmpty()) {
                customPanel = null;
            }

            final String messageDefault = NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.typeDefault.text");
            final String messageLdap = NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.typeLdap.text");
            // Offers the default and LDAP types with default preselected; the result is the chosen
            // label, or null when the dialog is dismissed.
            final String option = DefinitionOptionHelper.getOption(
                    NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.message.title"),
                    NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.new.message"),
                    new String[]{messageDefault, messageLdap}, messageDefault, customPanel);

            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    // Edits happen under the local-changes threshold with init mode on. Both are
                    // undone at the end and on the early cancel return, so the slot is left as it
                    // was.
                    final Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setInitMode(true);
                    if (null == option) {
                        userData.setInitMode(false);
                        userData.setThreshold(oldThreshold);
                        return;
                    }

                    // Comparing with the LDAP label marks the group as having LDAP rights; the
                    // default type sets nothing extra.
                    if (messageLdap.equals(option)) {
                        userData.setRightLDAP(true);
                    }

                    if (null != customPanel) {
                        // The default name pads the id to five digits: id 42 gives "GROUP_00042".
                        // In template mode it is then replaced by the template's name.
                        userData.setName(String.format("GROUP_%05d", userData.getId()));
                        // Template mode copies the name, rights and no-access and video-access
                        // CPUs from the group chosen in the extension panel. The access step below
                        // runs afterwards, so its settings win for the CPUs it touches.
                        if (customPanel.isTemplateMode()) {
                            final UserData templateUserData = (UserData) customPanel.getSelectedItem();
                            userData.setName(templateUserData.getName());
                            userData.setRights(templateUserData.getRights());
                            for (final CpuData cpuData : templateUserData.getNoAccessCpuDatas()) {
                                userData.setNoAccess(cpuData, true);
                            }
                            for (final CpuData cpuData : templateUserData.getVideoAccessCpuDatas()) {
                                userData.setVideoAccess(cpuData, true);
                            }

                        }

                        final SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                        // With user access enabled in the system access data, access flags are
                        // cleared for every active CPU and CPU group. Otherwise the whole CPU and
                        // group list is set as no-access.
                        if (systemConfigData.getAccessData().isUserAccess()) {
                            for (CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                                userData.setNoAccess(cpuData, false);
                                userData.setVideoAccess(cpuData, false);
                            }
                        } else {
                            userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpusAndGroups());
                        }
                        // Marking the slot as a new group makes Apply turn it active, and
                        // setObjects selects it in the editor.
                        userData.setStatusGroup(true);
                        userData.setStatusNew(true);
                        setObjects(Arrays.asList(userData));
                    } else {
                        // This branch is the no-extension-panel path: the same default name and
                        // access setup, but no template.
                        userData.setName(String.format("GROUP_%05d", userData.getId()));
                        final SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                        if (systemConfigData.getAccessData().isUserAccess()) {
                            for (CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                                userData.setNoAccess(cpuData, false);
                                userData.setVideoAccess(cpuData, false);
                            }
                        } else {
                            userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpusAndGroups());
                        }
                        userData.setStatusGroup(true);
                        userData.setStatusNew(true);
                        setObjects(Arrays.asList(userData));
                    }
                    userData.setInitMode(false);
                    userData.setThreshold(oldThreshold);
                }
            });
        }
    }

    /**
     * Button panel whose Apply and Cancel enablement comes from a MacroButtonPanelDelegate created
     * for this panel. Delete is enabled only when the selected object is a group.
     */
    private static final class UserGroupsDefinitionButtonPanel extends DefinitionButtonPanel<UserData> {

        private final MacroButtonPanelDelegate<UserData> delegate;

        @SuppressWarnings("LeakingThisInConstructor")
        public UserGroupsDefinitionButtonPanel(final LookupModifiable lm, final ObjectReference<UserData> objectReference, final FormPanel formPanel) {
            super(lm, objectReference, formPanel);
            // The delegate receives this panel before construction finishes, which is the leak the
            // annotation suppresses.
            delegate = new MacroButtonPanelDelegate<>(lm, objectReference, this);

        }

        @Override
        protected boolean applyShouldBeEnabled() {
            // A Java field is still null while the superclass constructor runs, so this check
            // returns false if the method is called during construction.
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }

        @Override
        protected boolean cancelShouldBeEnabled() {
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }

        @Override
        protected boolean deleteShouldBeEnabled() {
            // Delete is disabled when there is no reference or no selected object, and when the
            // selected entry is a plain user rather than a group.
            return (getObjectReference() != null && getObjectReference().getObject() != null) ? getObjectReference().getObject().isStatusGroup() : false;
        }
    }

    /**
     * Deletes every selected group on the request processor while the main TabPanel is locked. The
     * editor stays force-disabled until the job ends.
     */
    private final class GroupDeleteActionListener extends DeleteActionListener {

        public GroupDeleteActionListener(final LookupModifiable lookupModifiable, final String message, final String title) {
            super(lookupModifiable, message, title);
        }

        @Override
        protected void delete() {
            setForceDisabled(true);
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {

                @Override
                protected void runImpl() {
                    // An indeterminate status-bar entry shows the deletion in progress and is
                    // removed in the outer finally.
                    final StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.delete"));
                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);
                        final MacroDeleteActionListener<UserData> delete = new MacroDeleteActionListener<>(getLookupModifiable(), getConfigDataModel());
                        boolean deleted = false;
                        final List<UserData> groupDataChangedList = new ArrayList<>();
                        // Each selected group is handled under the local-changes threshold, and
                        // its old threshold is restored once it is marked deleted.
                        for (final UserData group : getObjectReference().getObjects()) {
                            final Threshold oldThreshold = group.getThreshold();
                            group.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                            // The macro delete is aimed at the group's OId plus one and triggered
                            // with a null event.
                            delete.setCurrentId(group.getOId() + 1);
                            delete.actionPerformed(null);
                            // Every active user or group that belongs to this group has its group
                            // link cleared under its own temporary threshold. It is then recorded
                            // once in the changed list, so the list can be sent and committed.
                            for (final UserData userAndGroups : getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups()) {
                                if (group.equals(userAndGroups.getGroupData())) {
                                    final Threshold uagOldThreshold = userAndGroups.getThreshold();
                                    userAndGroups.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                    userAndGroups.setGroupData(null);
                                    userAndGroups.setThreshold(uagOldThreshold);
                                    if (!groupDataChangedList.contains(userAndGroups)) {
                                        groupDataChangedList.add(userAndGroups);
                                    }
                                }
                            }
                            // The group itself is marked deleted and added to the changed list, so
                            // it is sent and committed together with its former members.
                            group.delete();
                            if (!groupDataChangedList.contains(group)) {
                                groupDataChangedList.add(group);
                            }

                            deleted = true;
                            group.setThreshold(oldThreshold);
                        }

                        if (deleted) {
                            boolean successful = true;
                            try {
                                // Changes go to the device only for a real, non-demo
                                // TeraSwitchDataModel in online config mode, and only when
                                // something changed.
                                final boolean onlineConfigModeEnabled = getConfigDataModel() instanceof TeraSwitchDataModel
                                        && !(getConfigDataModel() instanceof DemoSwitchDataModel) && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled();
                                if (onlineConfigModeEnabled && !groupDataChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(groupDataChangedList);
                                }
                            } catch (DeviceConnectionException ex) {
                                // A connection failure marks the delete unsuccessful: deleted
                                // entries then keep their delete status, and the failure message
                                // is shown.
                                successful = false;
                                for (final UserData userData : groupDataChangedList) {
                                    if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        userData.rollback();
                                    }
                                }
                            } finally {
                                // Runs whether or not sending succeeded. On success each entry
                                // marked deleted has its status reset to 0. Each changed entry is
                                // then committed at the UI threshold, and one status message
                                // reports success or failure.
                                for (final UserData userData : groupDataChangedList) {
                                    final Threshold oldThreshold = userData.getThreshold();
                                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                    if (successful && userData.isStatusDelete()) {
                                        userData.setStatus(0);
                                    }
                                    userData.setThreshold(oldThreshold);
                                    userData.commit(getUIThreshold());
                                }
                                if (successful) {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.delete.successful"), getLookupModifiable()));
                                } else {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.delete.failed"), getLookupModifiable()));
                                }
                            }
                            // Clears the selection, since the selected groups no longer exist.
                            getObjectReference().setObjects(null);
                        }
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                        return;
                    } finally {
                        // Cleanup for every outcome: allow updates again, refresh on the event
                        // thread, remove the progress entry and lift the force-disable.
                        updateAllowed.getAndSet(true);
                        if (SwingUtilities.isEventDispatchThread()) {
                            updateComponent();
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    updateComponent();
                                }
                            });
                        }
                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                    }
                }
            }.run();
        }
    }

    /**
     * Applies the current edits on the request processor and reports the outcome in the status
     * bar; a busy model shows the busy dialog instead.
     */
    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A group created by New becomes active here and loses its new flag, so
                        // Cancel and later edits treat it as an existing entry.
                        if (getObject().isStatusNew()) {
                            getObject().setStatusActive(true);
                            getObject().setStatusNew(false);
                        }
                        getObject().setInternalChange(false);

                        final List<UserData> userDataList = new ArrayList<>();
                        for (final UserData userData : getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups()) {
                            if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                userDataList.add(userData);
                            }
                        }

                        // On a switch model the local commit happens first, so a failed send
                        // leaves it in place. The failure message is shown and the exception
                        // logged at warning level. Any other model is only committed locally and
                        // always reports success.
                        if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                            getConfigDataModel().commit(getUIThreshold());
                            try {
                                if (!userDataList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(userDataList);
                                }
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.apply.successful"), getLookupModifiable()));
                            } catch (DeviceConnectionException ex) {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.apply.failed"), getLookupModifiable()));
                                LOG.log(Level.WARNING, null, ex);
                            }
                        } else {
                            getConfigDataModel().commit(getUIThreshold());
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.apply.successful"), getLookupModifiable()));
                        }
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }
}
