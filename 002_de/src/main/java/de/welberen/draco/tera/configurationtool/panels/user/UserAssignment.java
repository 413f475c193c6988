/*
 * Builds the user editing view of the configuration tool: a user form, three tabs for KVM access,
 * favorites and macros, and button panels whose listeners create, delete and apply users. New,
 * Delete and Apply post their main work to TeraRequestProcessor, so dialogs and device traffic run
 * off the event thread. New and Delete raise a user's threshold to UI-local-changes while editing
 * it and restore it afterwards, and changes are committed at the UI threshold. On a non-demo
 * TeraSwitchDataModel in online config mode, applied or deleted users and the matching function
 * keys are also sent to the device. A status-change listener and updateComponent keep the tab
 * panels enabled to match the shown user and the config mode.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionCopyAssignButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionPanel;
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

/**
 * Editor for UserData objects that combines the form, the tabbed assignment panels and the
 * user-specific button actions.
 */
final class UserAssignment extends AbstractDefinitionAssignment<UserData> {

    private static final Logger LOG = Logger.getLogger(UserAssignment.class.getName());
    /**
     * Kept with its ConfigDataModel type so updateComponent can test it against SwitchDataModel;
     * it is the same object handed to super.
     */
    private final ConfigDataModel configDataModel;
    /**
     * Created lazily by getFormObjectView, so the button panel and the cancel listener built in
     * createButtonPanels share one form instance.
     */
    private UserFormPanel formPanel;
    /**
     * The three tab panels are assigned only in createTabbedView; updateComponent enables or
     * disables them together.
     */
    private KVMAccessAssignmentPanel<UserData> kvmPanel;
    /**
     * Template chooser for new users: built on the first New that finds other active users,
     * refilled on later clicks, and reset to null when none remain. Its null state decides whether
     * the confirm dialog is shown.
     */
    private DefinitionOptionPanel<UserData> customPanel = null;
    private FavoritesPanel<UserData> favoritesPanel;
    private MacroKeyPanel<UserData> macrosPanel;

    public UserAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel,
                          final ObjectReference<UserData> objectReference, final JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        this.configDataModel = configDataModel;
        // Refreshes the view on UserData.Status changes. An indexed event updates only when its
        // index equals the shown user's OId (index 3 with OId 3 updates, index 4 does not). A
        // plain event always updates, and so does any event while no user is shown.
        configDataModel.addPropertyChangeListener(Arrays.asList("UserData.Status"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        updateComponent();
                    }
                } else {
                    updateComponent();
                }
            }
        });
        // Width 565 and height 200 are used as both minimum and preferred size.
        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    protected UserFormPanel getFormObjectView() {
        // Built on the first call with the bundle, model, object reference and lookup; every later
        // call returns the same instance.
        if (null == formPanel) {
            formPanel = new UserFormPanel(NbBundle.getBundle(UserAssignment.class), getConfigDataModel(),
                    getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<UserData> createTabbedView() {
        // Each panel is stored in its field as it is added, in the order KVM assignment,
        // favorites, macros. All three share the object reference with the form, so they follow
        // the same selection.
        final TabbedObjectView<UserData> tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.kvmassignment.text"), kvmPanel = new KVMAccessAssignmentPanel<>(getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.favorites.text"), favoritesPanel = new FavoritesPanel<>(getConfigDataModel(), getObjectReference()));
        tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.macros.text"), macrosPanel = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference(), getConfigDataModel()));
        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // Returns two panels in order: the copy/assign wizard panel first, then the
        // new/delete/apply/cancel panel.
        final List<ButtonPanel> buttonPanels = new ArrayList<>();

        final DefinitionCopyAssignButtonPanel cadButtonPanel = new DefinitionCopyAssignButtonPanel<>(getObjectReference());
        cadButtonPanel.setAssignAction(new UserAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
        cadButtonPanel.setCopyAction(new UserCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));
        buttonPanels.add(cadButtonPanel);

        // The macro-aware button panel is built on the shared form, so its apply/cancel state
        // follows the form and the macro delegate.
        final DefinitionButtonPanel<UserData> buttonPanel = new UserDefinitionButtonPanel(getConfigDataModel(), getObjectReference(), getFormObjectView());
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        buttonPanel.addDeleteButtonActionListener(new DeleteActionListener(getLookupModifiable()));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel treats a user as active by its status flag; the rest of the cancel handling comes
        // from CancelActionListener.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<UserData>(getObjectReference(), getConfigDataModel(), getFormObjectView()) {
            @Override
            protected boolean isActive(final UserData dataObject) {
                return dataObject.isStatusActive();
            }
        });

        // When an AbstractDefinitionPanel is present in the lookup, the new button panel is passed
        // to its replaceLookupItem.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // The validator wraps the button panel and the history component. It also gets the history
        // feature from the lookup and a localized title and message.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message"));

        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // The base update runs first; the three tab panels are then enabled or disabled after it.
        super.updateComponent();
        // With no user shown all three tabs are disabled.
        if (getObject() == null) {
            ComponentUtility.enableComponentsRecursive(this.kvmPanel, false);
            ComponentUtility.enableComponentsRecursive(this.favoritesPanel, false);
            ComponentUtility.enableComponentsRecursive(this.macrosPanel, false);
        } else {
            // On a SwitchDataModel the tabs are editable only while online config mode is on and
            // the view is not force-disabled. Any other model leaves them enabled.
            if (configDataModel instanceof SwitchDataModel) {
                boolean isConfigModeEnabled = ((SwitchDataModel) configDataModel).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(this.kvmPanel, isConfigModeEnabled);
            } else {
                // always leave enabled
                ComponentUtility.enableComponentsRecursive(this.kvmPanel, true);
            }
            if (configDataModel instanceof SwitchDataModel) {
                boolean isConfigModeEnabled = ((SwitchDataModel) configDataModel).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(this.favoritesPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(this.macrosPanel, isConfigModeEnabled);
            } else {
                // always leave enabled
                ComponentUtility.enableComponentsRecursive(this.favoritesPanel, true);
                ComponentUtility.enableComponentsRecursive(this.macrosPanel, true);
            }
        }
    }

    /**
     * Button panel whose apply and cancel enabling is decided by a MacroButtonPanelDelegate
     * instead of the default rules.
     */
    private static final class UserDefinitionButtonPanel extends DefinitionButtonPanel<UserData>{

        private MacroButtonPanelDelegate<UserData> delegate;
        public UserDefinitionButtonPanel(final TeraConfigDataModel configDataModel, final ObjectReference<UserData> objectReference, final FormPanel formPanel) {
            super(objectReference, formPanel);
            // The delegate is assigned only after super(...) returns, so any call to the enable
            // checks made before that point sees null.
            this.delegate = new MacroButtonPanelDelegate<>(configDataModel, objectReference, this);
        }

        @Override
        protected boolean applyShouldBeEnabled() {
            // The null check returns false while the delegate is not yet set, so apply stays
            // disabled during construction.
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }

        @Override
        protected boolean cancelShouldBeEnabled() {
            return delegate != null ? delegate.shouldBeEnabled() : false;
        }
    }

    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // getFreeUser supplies an unused user slot. Null means none is left, so an error
            // dialog is shown and nothing is created.
            final UserData userData = getConfigDataModel().getConfigDataManager().getFreeUser();
            if (null == userData) {
                // The DialogQueue lock is held while the dialog is open and is released in
                // finally, even if showing the dialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.text"),
                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.title"),
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    lock.unlock();
                }
                return;
            }
            // Template candidates are the active users minus the first one whose lower-cased name
            // is admin. The loop stops right after that single removal.
            final Collection<UserData> users = getConfigDataModel().getConfigData().getConfigDataManager().getActiveUsers();
            for (final UserData user : users) {
                if ("admin".equals(user.getName().toLowerCase())) {
                    users.remove(user);
                    break;
                }
            }
            // With candidates the panel is created once with an id/name transformer (5 and three
            // spaces) and refilled on later clicks. With none it is dropped, so the user is
            // created without asking.
            if (users.size() > 0) {
                if (customPanel == null) {
                    final ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
                    customPanel = new DefinitionOptionPanel<>(users, objectTransformer);
                } else {
                    customPanel.setCollection(users);
                }
            } else if (users.isEmpty()) {
                customPanel = null;
            }
            // The rest runs on the request processor. It uses the userData slot and the
            // customPanel value at the time the task runs.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    // Edits are recorded under THRESHOLD_UI_LOCAL_CHANGES in init mode. The old
                    // threshold and init mode false are restored at the end, whatever the dialog
                    // answer.
                    final Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setInitMode(true);

                    final Lock lock = DialogQueue.getInstance().getLock();
                    // With a template panel the user confirms first. Cancel leaves the slot
                    // unnamed and not shown; only init mode and threshold are reset.
                    if (null != customPanel) {
                        lock.lock();
                        final int response;
                        try {
                            response = JOptionPane.showConfirmDialog(
                                    WindowManager.getInstance().getMainFrame(),
                                    customPanel,
                                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.message.title"),
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                        } finally {
                            lock.unlock();
                        }
                        if (JOptionPane.OK_OPTION == response) {
                            // The default name uses the id, so id 7 gives New User 7. In template
                            // mode it is overwritten by the template's name.
                            userData.setName(String.format("New User %d", userData.getId()));
                            if (customPanel.isTemplateMode()) {
                                // The selected item is cast to UserData; name, rights, no-access
                                // CPUs, video-access CPUs and favorites are copied from it.
                                final UserData templateUserData = (UserData) customPanel.getSelectedItem();
                                userData.setName(templateUserData.getName());
                                userData.setRights(templateUserData.getRights());
                                for (final CpuData cpuData : templateUserData.getNoAccessCpuDatas()) {
                                    userData.setNoAccess(cpuData, true);
                                }
                                for (final CpuData cpuData : templateUserData.getVideoAccessCpuDatas()) {
                                    userData.setVideoAccess(cpuData, true);
                                }
                                // Favorite slots 0 through 15 are copied one by one, sixteen in
                                // total.
                                for (int i = 0; i < 16; i++) {
                                    userData.setFavoriteData(i, templateUserData.getFavoriteData(i));
                                }
                            }
                            // This step runs after the template copy. With user access on,
                            // no-access and video-access are cleared for every active CPU, which
                            // also overrides copied flags for those CPUs. With it off, all CPUs
                            // are put in the no-access set.
                            final SystemConfigData systemConfigData = UserAssignment.this.getConfigDataModel().getConfigData().getSystemConfigData();
                            if (systemConfigData.getAccessData().isUserAccess()) {
                                for (final CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpus()) {
                                    userData.setNoAccess(cpuData, false);
                                    userData.setVideoAccess(cpuData, false);
                                }
                            } else {
                                userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpus());
                            }
                            // The user is marked new and shown in this view; Apply later turns new
                            // into active.
                            userData.setStatusNew(true);
                            setObjects(Arrays.asList(userData));
                        }
                    } else {
                        // Same default naming and CPU access setup as the confirmed path, without
                        // any template data.
                        userData.setName(String.format("New User %d", userData.getId()));
                        final SystemConfigData systemConfigData = UserAssignment.this.getConfigDataModel().getConfigData().getSystemConfigData();
                        if (systemConfigData.getAccessData().isUserAccess()) {
                            for (final CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpus()) {
                                userData.setNoAccess(cpuData, false);
                                userData.setVideoAccess(cpuData, false);
                            }
                        } else {
                            userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpus());
                        }
                        userData.setStatusNew(true);
                        setObjects(Arrays.asList(userData));
                    }

                    // Restored in reverse order of setup: init mode off first, then the saved
                    // threshold.
                    userData.setInitMode(false);
                    userData.setThreshold(oldThreshold);
                }
            });
        }
    }

    private final class DeleteActionListener implements ActionListener {

        /**
         * Lookup used for the status bar entries shown while deleting.
         */
        private LookupModifiable lookupModifiable;
        private final MacroDeleteActionListener delete;
        
        public DeleteActionListener(LookupModifiable lm) {
            this.lookupModifiable = lm;
            // One MacroDeleteActionListener is reused for every user this listener deletes.
            this.delete = new MacroDeleteActionListener<UserData>(lookupModifiable, getConfigDataModel());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Confirmation, deletion and sending run on the request processor. A BusyException
            // anywhere in it shows the busy dialog instead.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        final int state = JOptionPane.showConfirmDialog(
                                WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.message"),
                                NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.message.title"),
                                JOptionPane.YES_NO_OPTION);
                        if (JOptionPane.YES_OPTION == state) {

                            // An indeterminate status entry is shown during the delete. It is
                            // removed after the loop and the send step, on the yes path only.
                            final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate("Deleting ...");
                            lookupModifiable.addLookupItem(provider);

                            boolean deleted = false;

                            final List<UserData> userDataChangeList = new ArrayList<UserData>();
                            // Every selected user is handled. One named exactly admin gets an
                            // information dialog and is skipped, so it is never deleted or sent.
                            for (final UserData userData : getObjectReference().getObjects()) {
                                if ("admin".equals(userData.getName())) {
                                    JOptionPane.showMessageDialog(
                                            WindowManager.getInstance().getMainFrame(),
                                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.admin.message"),
                                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.admin.message.title"),
                                            JOptionPane.INFORMATION_MESSAGE);
                                    continue;
                                }
                                // The user's changes are recorded under the UI-local-changes
                                // threshold, and its own threshold is restored after delete.
                                final Threshold oldThreshold = userData.getThreshold();
                                userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                
                                // The macro listener gets the user's OId plus one, so OId 4 gives
                                // 5. It is run with a null event before userData.delete().
                                delete.setCurrentId(userData.getOId()+1);
                                delete.actionPerformed(null);
                                
                                userData.delete();
                                userDataChangeList.add(userData);
                                deleted = true;
                                userData.setThreshold(oldThreshold);
                            }

                            // Function keys are collected, sent and committed only when at least
                            // one user was actually deleted.
                            if (deleted) {
                                final List<FunctionKeyData> functionKeyChangeList = new ArrayList<FunctionKeyData>();
                                // Collects the function keys for which equals against
                                // THRESHOLD_UI_LOCAL_CHANGES is true. The same test later picks
                                // which of them to roll back and commit.
                                for (final FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                                    if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        functionKeyChangeList.add(functionKeyData);
                                    }
                                }

                                boolean successful = true;
                                try {
                                    // Sending happens only on a non-demo TeraSwitchDataModel in
                                    // online config mode. In every other case successful stays
                                    // true and the delete is just committed locally.
                                    final boolean onlineConfigModeEnabled = getConfigDataModel() instanceof TeraSwitchDataModel
                                            && !(getConfigDataModel() instanceof DemoSwitchDataModel)
                                            && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled();
                                    if (onlineConfigModeEnabled) {
                                        if (!userDataChangeList.isEmpty()) {
                                            ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(userDataChangeList);
                                        }
                                        if (!functionKeyChangeList.isEmpty()) {
                                            ((TeraSwitchDataModel) getConfigDataModel()).sendFunctionKeyData(functionKeyChangeList);
                                        }
                                    }
                                } catch (final DeviceConnectionException ex) {
                                    // On a connection failure each changed user and function key
                                    // passing the threshold test is rolled back before the commit
                                    // in finally.
                                    successful = false;
                                    for(final UserData userData:userDataChangeList) {
                                        if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                            userData.rollback();
                                        }
                                    }
                                    for(final FunctionKeyData functionKeyData:functionKeyChangeList) {
                                        if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                            functionKeyData.rollback();
                                        }
                                    }
                                } finally {
                                    // Every deleted user is committed at the UI threshold whatever
                                    // the outcome. Its status is set to 0 under the UI-local
                                    // threshold only when sending did not fail.
                                    for(final UserData userData:userDataChangeList) {
                                        final Threshold oldThreshold = userData.getThreshold();
                                        userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                        if (successful) {
                                            userData.setStatus(0);
                                        }
                                        userData.setThreshold(oldThreshold);
                                        userData.commit(getUIThreshold());
                                    }
                                    // Function keys still passing the threshold test are committed
                                    // the same way. A temporary status message then reports
                                    // success or failure.
                                    for(final FunctionKeyData functionKeyData:functionKeyChangeList) {
                                        if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                            functionKeyData.commit(getUIThreshold());
                                        }
                                    }
                                    if (successful) {
                                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                                NbBundle.getMessage(UserAssignment.class,
                                                "UserAssignment.delete.successful"),
                                                getLookupModifiable()));
                                    } else {
                                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(
                                                NbBundle.getMessage(UserAssignment.class,
                                                "UserAssignment.delete.failed"),
                                                getLookupModifiable()));
                                    }
                                }
                                // Empties the object reference after any delete, including one
                                // that failed to send.
                                getObjectReference().setObjects(null);
                            }

                            lookupModifiable.removeLookupItem(provider);
                        }
                    } catch (final BusyException ex) {
                        // BusyException is caught for the whole task and shown as the busy dialog.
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
                        // A new user becomes active on apply; an already active user keeps its
                        // status.
                        if (getObject().isStatusNew()) {
                            getObject().setStatusActive(true);
                            getObject().setStatusNew(false);
                        }

                        // Function keys passing the UI-local-changes equals test are gathered
                        // before the commit, so they can be sent with the user.
                        final List<FunctionKeyData> functionKeyChangedList = new ArrayList<FunctionKeyData>();
                        for (final FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }

                        // On a real TeraSwitchDataModel in online config mode the commit happens
                        // first, then function keys are sent before the user. A connection failure
                        // keeps the local commit and only reports and logs the failure.
                        if (getConfigDataModel() instanceof TeraSwitchDataModel
                                && !(getConfigDataModel() instanceof DemoSwitchDataModel)
                                && ((TeraSwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled()) {
                            getConfigDataModel().commit(getUIThreshold());
                            try {
                                if (!functionKeyChangedList.isEmpty()) {
                                    ((TeraSwitchDataModel) getConfigDataModel()).sendFunctionKeyData(functionKeyChangedList);
                                }
                                ((TeraSwitchDataModel) getConfigDataModel()).sendUserData(Arrays.asList(getObject()));
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.successful"), getLookupModifiable()));
                            } catch (final DeviceConnectionException ex) {
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.failed"), getLookupModifiable()));
                                LOG.log(Level.WARNING, null, ex);
                            }
                        } else {
                            // Other models only commit locally and always report success in the
                            // status bar.
                            getConfigDataModel().commit(getUIThreshold());
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.successful"), getLookupModifiable()));
                        }
                    } catch (final BusyException ex) {
                        // BusyException from the commit or the sends shows the busy dialog; no
                        // status message is added.
                        BusyDialog.showDialog();
                    }
                }
            });
        }
    }
}
