/*
 * Builds the editing panel for CPU groups: a form, three tabs (CPU assignment, console access,
 * user access) and a button panel whose New, Delete, Apply and Cancel actions create, remove, save
 * or discard groups. New, Delete and Apply do their work on a TeraRequestProcessor task. Each
 * change is made by raising the object's threshold to the UI local-changes level, editing, then
 * restoring the old threshold, so the edits can later be committed at the UI threshold or rolled
 * back. Changed consoles, users and CPUs are sent to the device through a TeraSwitchDataModel when
 * one is in use. The updateAllowed flag blocks updateComponent while a delete is running, and
 * delete re-enables it in its finally block.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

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
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.ConAccessPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.UserAccessPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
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

import org.openide.util.NbBundle;

final class CpuGroupsAssignment extends AbstractDefinitionAssignment<CpuData> {

    /**
     * Written to only in the Apply path, when sending the data to the device fails.
     */
    private static final Logger LOG = Logger.getLogger(CpuGroupsAssignment.class.getName());
    private UserAccessPanel userAccessPanel;
    private ConAccessPanel conAccessPanel;
    private TabbedObjectView<CpuData> tabbedObjectView;
    private CpuGroupsFormPanel formPanel;
    private CpuAssignmentPanel cpuPanel;
    /**
     * Template-selection panel for New, reused across clicks with its collection refreshed; it is
     * set back to null whenever there are no active groups, which makes New skip the dialog.
     */
    private DefinitionOptionPanel<CpuData> customPanel = null;
    /**
     * Starts true; the delete task clears it so updateComponent returns early, and always sets it
     * back in its finally block.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    /**
     * Minimum and preferred size are both fixed at 595 by 200 pixels.
     */
    public CpuGroupsAssignment(LookupModifiable lookupModifiable, TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    public void removeNotify() {
        // Drops every panel reference so a later display builds fresh ones through
        // createTabbedView and getFormObjectView.
        cpuPanel = null;
        userAccessPanel = null;
        conAccessPanel = null;
        if (tabbedObjectView != null) {
            // The tab component is emptied before releasing it so the old child panels are
            // detached from it.
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        customPanel = null;
        formPanel = null;
        super.removeNotify();
    }

    @Override
    protected CpuGroupsFormPanel getFormObjectView() {
        // Created lazily on first use and cached; removeNotify clears the cache, so the next call
        // after removal builds a new form.
        if (null == formPanel) {
            formPanel = new CpuGroupsFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }

        return formPanel;
    }

    @Override
    protected ObjectView<CpuData> createTabbedView() {
        // The tabs are added in this order, so the CPU assignment panel is tab index 0, the index
        // that updateComponent enables or disables for virtual objects.
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        tabbedObjectView.addObjectView(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.tab.cpuassignment.text"), cpuPanel = new CpuAssignmentPanel(getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.tab.conaccess.text"), conAccessPanel = new ConAccessPanel(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.tab.useraccess.text"), userAccessPanel = new UserAccessPanel(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();

        // The same cached form panel is given to the button panel and to the cancel listener, so
        // both act on the form shown to the user.
        final DefinitionButtonPanel<CpuData> buttonPanel = new CpuGroupsDefinitionButtonPanel(getLookupModifiable(), getObjectReference(), getFormObjectView());
        buttonPanel.setNewButtonText(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.new.text"));
        buttonPanel.setDeleteButtonText(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.delete.text"));
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        buttonPanel.addDeleteButtonActionListener(new GroupDeleteActionListener(getLookupModifiable(), NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.delete.message"), NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.delete.message.title")));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel treats an object as already existing when its active status is set; finish
        // refreshes the component after the cancel.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<CpuData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {

            @Override
            protected boolean isActive(CpuData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                // finish may be called off the event dispatch thread, so the Swing refresh is run
                // directly only on that thread and queued with invokeLater otherwise.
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

        // If the CPU groups definition panel is in the lookup, it is handed this button panel in
        // place of its current lookup item.
        AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(JPanelCpuGroups.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // The validator gets the data model, the history component and this button panel, plus the
        // history feature from the lookup and a localized title and message.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.applycancelvalidator.message"));

        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // Returns at once while a delete task is running, so the tabs are not refreshed against
        // data that is only partly changed.
        if (!updateAllowed.get()) {
            return;
        }

        if (!isShowing()) {
            return;
        }

        // The base refresh runs first; the tab enabling below then overrides what it set for the
        // three tab panels.
        super.updateComponent();

        // With no selected object, all three tab panels are disabled.
        if (getObject() == null) {
            ComponentUtility.enableComponentsRecursive(cpuPanel, false);
            ComponentUtility.enableComponentsRecursive(conAccessPanel, false);
            ComponentUtility.enableComponentsRecursive(userAccessPanel, false);
        } else {
            // Tab 0, the CPU assignment tab, is enabled only for objects that are not virtual.
            tabbedObjectView.getComponent().setEnabledAt(0, !getObject().isVirtual());
            if (getConfigDataModel() instanceof SwitchDataModel) {
                // On a switch model, editing is allowed only if online config mode is on, no
                // delete has forced the panel off, and the object is a group; for example, a plain
                // CPU in online mode gets all three panels disabled. Any other model always
                // enables them.
                final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled() && getObject().isGroup();
                ComponentUtility.enableComponentsRecursive(cpuPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(conAccessPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(userAccessPanel, isConfigModeEnabled);
            } else {
                ComponentUtility.enableComponentsRecursive(cpuPanel, true);
                ComponentUtility.enableComponentsRecursive(conAccessPanel, true);
                ComponentUtility.enableComponentsRecursive(userAccessPanel, true);
            }
        }
    }

    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // get the next free cpu data
            final CpuData cpuData = getConfigDataModel().getConfigDataManager().getFreeCpu();
            // With no free CPU record left, an error dialog is shown and no task is posted, so
            // nothing is changed.
            if (null == cpuData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.new.impossible.text"),
                        NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.new.impossible.title"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // create selection dialog for template selection
            final Collection<CpuData> cpus;
            cpus = getConfigDataModel().getConfigData().getConfigDataManager().getActiveCpuGroups();
            // With at least one active group the template panel is created once and then only
            // refreshed with the current groups; with none it is dropped, which sends the task
            // below down the branch with no dialog.
            if (cpus.size() > 0) { // only if there are groups which may be used as template.
                if (customPanel == null) {
                    ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
                    customPanel = new DefinitionOptionPanel<>(cpus, objectTransformer);
                } else {
                    customPanel.setCollection(cpus);
                }
            } else if (cpus.isEmpty()) {
                customPanel = null;
            }

            // The dialog and all changes to the new record run on the request processor task, not
            // in the action callback.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    // The old threshold is restored at the end of run on every path, including
                    // when the dialog is cancelled and the record is left unchanged.
                    final Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                    if (null != customPanel) {
                        final int response = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), customPanel, NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.new.message.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // Any response other than OK leaves the record untouched apart from the
                        // threshold swap.
                        if (JOptionPane.OK_OPTION == response) {
                            // set the auto generated ID and name
                            cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCpu());
                            // The name is the new virtual ID padded to five digits, e.g. ID 3
                            // gives "GROUP_00003".
                            cpuData.setName(String.format("GROUP_%05d", cpuData.getId()));

                            // In template mode only the template's name is copied, overwriting the
                            // generated one; the ID stays the newly generated one.
                            if (customPanel.isTemplateMode()) {
                                CpuData templateCpuData = (CpuData) customPanel.getSelectedItem();
                                cpuData.setName(templateCpuData.getName());
                            }

                            // switch panels
                            cpuData.setStatusGroup(true);
                            cpuData.setStatusNewData(true);
                            // Making the one-element list the current objects switches the panels
                            // to the new group; it is still marked new data until Apply makes it
                            // active.
                            setObjects(Arrays.asList(new CpuData[]{cpuData}));
                        }
                    } else {
                        // Without templates the group is created directly, with the same ID, name
                        // and status steps as the OK path.
                        cpuData.setId(getConfigDataModel().getConfigDataManager().getAutoIDVirtualCpu());
                        cpuData.setName(String.format("GROUP_%05d", cpuData.getId()));
                        cpuData.setStatusGroup(true);
                        cpuData.setStatusNewData(true);
                        setObjects(Arrays.asList(new CpuData[]{cpuData}));
                    }
                    cpuData.setThreshold(oldThreshold);
                }
            });
        }
    }

    private final class GroupDeleteActionListener extends DeleteActionListener {

        public GroupDeleteActionListener(LookupModifiable lm, String deleteMessage, String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }

        @Override
        protected void delete() {
            // Forcing the panel off makes updateComponent disable the tab panels on a switch model
            // until the finally block clears it.
            setForceDisabled(true);
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            final Runnable runnable = new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {
                @Override
                protected void runImpl() {
                    // show the status bar with activity
                    final StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.delete"));
                    try {
                        // The indeterminate status item stays in the lookup for the whole delete
                        // and is removed in the outer finally block.
                        getLookupModifiable().addLookupItem((statusDeleting));
                        updateAllowed.getAndSet(false);
                        boolean deleted = false;
                        final List<CpuData> groupDataChangedList = new ArrayList<>();
                        final List<ConsoleData> consolesChangeList = new ArrayList<>();
                        final List<UserData> usersChangeList = new ArrayList<>();
                        // Each selected object is processed in turn; deleted ends up true only if
                        // the reference held at least one object.
                        for (CpuData group : getObjectReference().getObjects()) {
                            Threshold oldThreshold = group.getThreshold();
                            group.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                            //remove groupData from connected CPUS...
                            for (CpuData cpusAndGroups : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                                // Every active CPU or group that points at the group being deleted
                                // loses that link, under the local-changes threshold, and is
                                // queued for sending and commit.
                                if (group.equals(cpusAndGroups.getGroupData())) {
                                    Threshold uagOldThreshold = cpusAndGroups.getThreshold();
                                    cpusAndGroups.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                    cpusAndGroups.setGroupData(null);
                                    cpusAndGroups.setThreshold(uagOldThreshold);
                                    // The contains checks keep one entry per object when several
                                    // selected groups touch the same CPU, or when a group is
                                    // itself linked to another deleted group.
                                    if (!groupDataChangedList.contains(cpusAndGroups)) {
                                        groupDataChangedList.add(cpusAndGroups);
                                    }
                                }
                            }
                            // The deleted group itself is added to the changed list so it is sent
                            // and committed with the unlinked CPUs.
                            group.delete();
                            if (!groupDataChangedList.contains(group)) {
                                groupDataChangedList.add(group);
                            }
                            // add all changed console data to list...
                            for (ConsoleData consoleData : getConfigDataModel().getConfigDataManager().getActiveConsoles()) {
                                // Consoles and users are collected by an equals test against the
                                // local-changes threshold, once for each deleted group.
                                if (consoleData.equals(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                    consolesChangeList.add(consoleData);
                                }
                            }
                            // add all changed user/group data to list...
                            for (UserData userData : getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups()) {
                                if (userData.equals(UserData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                    usersChangeList.add(userData);
                                }
                            }
                            deleted = true;
                            group.setThreshold(oldThreshold);
                        }
                        if (deleted) {
                            // send data (only if ONLINE)
                            boolean successful = true;
                            try {
                                // Data is sent only in online config mode on a real switch model;
                                // a demo model or offline mode skips straight to the commit in
                                // finally.
                                final boolean onlineConfigModeEnabled = getConfigDataModel() instanceof TeraSwitchDataModel && !(getConfigDataModel() instanceof DemoSwitchDataModel) && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled();
                                if (onlineConfigModeEnabled) { // online
                                    // send all changed console data to device
                                    if (!consolesChangeList.isEmpty()) {
                                        ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(consolesChangeList);
                                    }
                                    // send all changed user data to device
                                    if (!usersChangeList.isEmpty()) {
                                        ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(usersChangeList);
                                    }
                                    // Consoles are sent first, then users, then CPUs and groups,
                                    // each only when its list is not empty.
                                    if (!groupDataChangedList.isEmpty()) {
                                        ((TeraSwitchDataModel) getConfigDataModel()).sendCpuData(groupDataChangedList);
                                    }
                                }
                            } catch (DeviceConnectionException ex) {
                                // A failed send marks the delete unsuccessful and rolls back the
                                // collected objects; the finally block below still commits and
                                // clears the selection.
                                successful = false;
                                // rollback all changed data objects
                                for (ConsoleData consoleData : consolesChangeList) {
                                    if (consoleData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        consoleData.rollback();
                                    }
                                }
                                for (UserData userData : usersChangeList) {
                                    if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        userData.rollback();
                                    }
                                }
                                for (CpuData cpuData : groupDataChangedList) {
                                    if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        cpuData.rollback();
                                    }
                                }
                            } finally {
                                // commit all changed data objects
                                for (CpuData cpuData : groupDataChangedList) {
                                    Threshold oldThreshold = cpuData.getThreshold();
                                    cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                                    // Only after a successful send is the status of objects
                                    // flagged for deletion reset to 0 before they are committed at
                                    // the UI threshold.
                                    if (successful && cpuData.isStatusDelete()) {
                                        cpuData.setStatus(0);
                                    }
                                    cpuData.setThreshold(oldThreshold);
                                    cpuData.commit(getUIThreshold());
                                }
                                for (ConsoleData consoleData : consolesChangeList) {
                                    if (consoleData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        consoleData.commit(getUIThreshold());
                                    }
                                }
                                for (UserData userData : usersChangeList) {
                                    if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        userData.commit(getUIThreshold());
                                    }
                                }
                                // A temporary status bar message reports success or failure of the
                                // delete.
                                if (successful) {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.delete.successful"), getLookupModifiable()));
                                } else {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.delete.failed"), getLookupModifiable()));
                                }
                                // Clearing the selected objects leaves the panel with no object,
                                // so the next refresh disables the tab panels.
                                getObjectReference().setObjects(null);
                            }
                        }
                    } catch (BusyException e) {
                        // A busy data model skips the rest of the delete and shows the busy
                        // dialog; the finally block still restores the panel state.
                        BusyDialog.showDialog();
                    } finally {
                        // Updates are allowed again before the refresh, otherwise updateComponent
                        // would return at once; the refresh is queued to the event dispatch thread
                        // when needed.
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
                        // Clearing the force-disable flag last lets the following refresh enable
                        // the tab panels again.
                        setForceDisabled(false);
                    }
                }
            };

            // The locking runnable is built around the tab panel and the request processor and is
            // then started by calling run directly.
            runnable.run();
        }
    }

    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The whole apply runs as a request processor task rather than in the action callback.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // set status to active
                        if (getObject().isStatusNewData()) {
                            final Threshold oldThreshold = getObject().getThreshold();
                            getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                            getObject().setStatusActive(true);
                            getObject().setStatusNewData(false);
                            getObject().setThreshold(oldThreshold);
                        }
                        // The internal-change flag is cleared on every apply, new object or not.
                        getObject().setInternalChange(false);

                        // create list of changed console data objects
                        final List<ConsoleData> consoleDataChangedList = new ArrayList<>();
                        // The three change lists are built before the model commit below, and the
                        // sends use these lists.
                        final Collection<ConsoleData> consoles = getConfigDataModel().getConfigDataManager().getActiveConsoles();
                        for (ConsoleData consoleData : consoles) {
                            if (consoleData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                consoleDataChangedList.add(consoleData);
                            }
                        }
                        // create list of changed user data objects
                        final List<UserData> userDataChangedList = new ArrayList<>();
                        final Collection<UserData> users = getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups();
                        for (UserData userData : users) {
                            if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                userDataChangedList.add(userData);
                            }
                        }
                        // create list of changed cpu and group data objects
                        final List<CpuData> cpuDataList = new ArrayList<>();
                        for (CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                            if (cpuData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                cpuDataList.add(cpuData);
                            }
                        }
                        // commit all changes to config data model
                        getConfigDataModel().commit(getUIThreshold());
                        // if connected to a switch
                        if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                            try {
                                // send all changed console data to device
                                if (!consoleDataChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendConsoleData(consoleDataChangedList);
                                }
                                // Consoles and users are sent only when their lists are not empty,
                                // but the CPU list is always sent, even when empty.
                                if (!userDataChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(userDataChangedList);
                                }
                                ((TeraSwitchDataModel) getConfigDataModel()).sendCpuData(cpuDataList);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.apply.successful"), getLookupModifiable()));
                            } catch (DeviceConnectionException ex) {
                                // A failed send is reported in the status bar and logged; the
                                // model commit above is not undone.
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.apply.failed"), getLookupModifiable()));
                                LOG.log(Level.WARNING, null, ex);
                            }
                        } else {
                            // Without a switch model the changes are only committed locally and
                            // success is reported.
                            getConfigDataModel().commit(getUIThreshold());
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(CpuGroupsAssignment.class, "CpuGroupsAssignment.apply.successful"), getLookupModifiable()));
                        }
                    } catch (BusyException ex) {
                        // A busy data model at any step aborts the apply and shows the busy
                        // dialog.
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }

    /**
     * Overrides only when Delete is enabled for CPU groups.
     */
    private static final class CpuGroupsDefinitionButtonPanel extends DefinitionButtonPanel<CpuData> {

        public CpuGroupsDefinitionButtonPanel(LookupModifiable lm, ObjectReference<CpuData> objectReference, FormPanel formPanel) {
            super(lm, objectReference, formPanel);
        }

        @Override
        protected boolean deleteShouldBeEnabled() {
            // Delete is enabled only when a reference exists, it holds an object, and that object
            // is a group, so plain CPUs cannot be deleted here.
            return getObjectReference() != null && getObjectReference().getObject() != null && getObjectReference().getObject().isGroup();
        }

    }
}
