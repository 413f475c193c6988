/*
 * Edits multiviewer user records (UserData) in a panel that combines a tabbed view, a lazily built
 * form and one definition button panel whose New, Delete, Apply and Cancel actions act on the
 * shown users. Heavy work runs on the model's MultiviewerRequestProcessor, and every view refresh
 * goes through updateComponent on the event dispatch thread. New fills a free user slot,
 * optionally copying name and rights from an existing user chosen as a template. Delete and Apply
 * commit changes at the UI threshold and, for a real switch in online config mode, send the
 * changed users to the device. The updateAllowed flag, shared between delete and updateComponent,
 * holds back refreshes while a deletion is running.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.multiviewer.common.panels.DefinitionButtonPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.DefinitionOptionHelper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Assignment panel for UserData; its New and Delete buttons exist only when the config version is
 * at least Version.V0107.
 */
final class UserAssignment extends AbstractDefinitionAssignment<UserData> {
    
    private static final Logger LOG = Logger.getLogger(UserAssignment.class.getName());
    
    /**
     * Built by createTabbedView and released in removeNotify.
     */
    private TabbedObjectView<UserData> tabbedObjectView;
    
    /**
     * Created on first use by getFormObjectView, so the button panel and the cancel listener share
     * one form instance.
     */
    private UserFormPanel formPanel;
    
    /**
     * Template chooser shown in the New dialog and kept across clicks; it is null when no
     * selectable user exists, and New then creates a plain user.
     */
    private OptionExtensionPanel<UserData> customPanel = null;
    
    UserAssignment(LookupModifiable lookupModifiable, MultiviewerConfigDataModel configDataModel, ObjectReference<UserData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        
        // Only indexed events whose index equals the shown user's OId refresh the view; a
        // non-indexed event or a missing object is logged, and events for other users are ignored.
        listenToStatus("UserData.Status", new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (null == getObject() || !(evt instanceof IndexedPropertyChangeEvent)) {
                            LOG.log(Level.WARNING, "UserAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                        } else if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                            // Status events can arrive on background threads, so the refresh is
                            // moved onto the event dispatch thread when needed.
                            if (SwingUtilities.isEventDispatchThread()) {
                                UserAssignment.this.updateComponent();
                            } else {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserAssignment.this.updateComponent();
                                    }
                                });
                            }
                        }
                    }
                });
        
        // Kept in a field so the result stays registered; when no JPanelUser is left in the lookup
        // the delete listener is removed, otherwise it is put back, so Delete is offered only
        // while a user panel is present.
        userResult = getLookupModifiable().getLookup().lookupResult(JPanelUser.class);
        userResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // The raw Lookup.Result from the event source is used only to test whether any
                // instance remains.
                Lookup.Result lookupResult = (Lookup.Result) le.getSource();
                Collection instances = lookupResult.allInstances();
                if (instances.isEmpty()) {
                    getLookupModifiable().removeLookupItem(deleteActionListener);
                } else {
                    getLookupModifiable().replaceLookupItem(deleteActionListener);
                }
            }
        });
        
        // Minimum and preferred size are the same, fixing the starting size at 565 by 200.
        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    public void removeNotify() {
        // Clears the tab view's children and drops both views; a later getFormObjectView call
        // builds a fresh form.
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        formPanel = null;
        super.removeNotify();
    }
    
    @Override
    protected ObjectView<UserData> createTabbedView() {
        // Keeps the created view so removeNotify can release it.
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        
        return tabbedObjectView;
    }
    
    @Override
    protected UserFormPanel getFormObjectView() {
        // Built once and then reused until removeNotify clears it.
        if (null == formPanel) {
            formPanel = new UserFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        
        return formPanel;
    }
    
    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();
        
        // ButtonType.ALL adds New and Delete for versions at or above Version.V0107; older configs
        // get only Apply and Cancel, and the same test below decides whether New and Delete get
        // listeners.
        final DefinitionButtonPanel<UserData> buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(),
                getFormObjectView(),
                (getConfigDataModel().getConfigMetaData().getVersion() >= Version.V0107) ? DefinitionButtonPanel.ButtonType.ALL : DefinitionButtonPanel.ButtonType.APPLY_CANCEL);
        if (getConfigDataModel().getConfigMetaData().getVersion() >= Version.V0107) {
            buttonPanel.setNewButtonText(Bundle.UserAssignment_new_text());
            buttonPanel.setDeleteButtonText(Bundle.UserAssignment_delete_text());
            buttonPanel.addNewButtonActionListener(new NewActionListener());
            // The delete listener is also kept in a field so the constructor's lookup listener can
            // add or remove it; on older versions it stays null.
            buttonPanel.addDeleteButtonActionListener(deleteActionListener = new UserDeleteActionListener(getLookupModifiable(),
                    Bundle.UserAssignment_delete_message(), Bundle.UserAssignment_delete_message_title()));
        }
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel reverts the form through the shared form view; a user counts as active by its
        // status flag, and after reverting the view is refreshed on the event dispatch thread.
        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<UserData>(getObjectReference(),
                getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(final UserData dataObject) {
                return dataObject.isStatusActive();
            }
            
            @Override
            protected void finish() {
                if (SwingUtilities.isEventDispatchThread()) {
                    UserAssignment.this.updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            UserAssignment.this.updateComponent();
                        }
                    });
                }
            }
        });
        
        // replace the button panel in the lookup of the definition panel
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        // The definition panel may be missing from the lookup, in which case the button panel is
        // not published.
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }
        
        // The validator is bound to the button panel and history component; the history feature
        // comes from the lookup and is null when none is registered.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.JPanelUser_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.JPanelUser_applycancelvalidator_message());
        
        buttonPanels.add(buttonPanel);
        
        return buttonPanels;
    }
    
    /**
     * Set to false while a deletion runs so the status events it triggers do not refresh a
     * half-updated view; the delete code resets it in finally and then does one refresh.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    
    /**
     * Does nothing while a deletion has refreshes held back.
     */
    @Override
    public void updateComponent() {
        if (!updateAllowed.get()) {
            return;
        }
        
        super.updateComponent();
    }
    
    /**
     * Filled by createButtonPanels only for versions at or above Version.V0107.
     */
    private DeleteActionListener deleteActionListener;
    private Lookup.Result<JPanelUser> userResult;
    
    /**
     * Creates a new user in a free slot after asking whether to start from defaults or from an
     * existing user as a template.
     */
    private final class NewActionListener implements ActionListener {
        
        @Override
        public void actionPerformed(final ActionEvent ae) {
            final UserData userData = UserAssignment.this.getConfigDataModel().getConfigDataManager().getFreeUser();
            // With no free user slot the user sees an error dialog and nothing else changes.
            if (null == userData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.UserAssignment_new_impossible_text(), Bundle.UserAssignment_new_impossible_title(), OptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Candidate templates are the active users minus those named "admin" or "snmp",
            // compared in lower case, so "Admin" is removed too.
            final Collection<UserData> users = UserAssignment.this.getConfigDataModel().getConfigData().getConfigDataManager().getActiveUsers();
            for (final Iterator<UserData> iter = users.iterator(); iter.hasNext();) {
                final UserData user = iter.next();
                if ("admin".equals(user.getName().toLowerCase()) || "snmp".equals(user.getName().toLowerCase())) {
                    iter.remove();
                }
            }
            
            // Reuses the chooser with the new list, or clears it when no candidates remain; for
            // example, if only admin and snmp are active, the dialog shows no chooser.
            if (users.size() > 0) {
                if (customPanel == null) {
                    final ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
                    customPanel = new OptionExtensionPanel<>(users, objectTransformer);
                } else {
                    customPanel.setCollection(users);
                }
            } else if (users.isEmpty()) {
                customPanel = null;
            }
            final String messageDefault = Bundle.UserAssignment_new_typeDefault_text();
            // The chosen option is used only for a null check in the background task: null
            // cancels, any other value creates the user.
            final String option = DefinitionOptionHelper.getOption(Bundle.UserAssignment_new_message_title(), Bundle.UserAssignment_new_message(), new String[] { messageDefault }, messageDefault, customPanel);
            // The record is edited on the request processor under the local-changes threshold with
            // init mode on; both are restored on every path, including cancel.
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    final Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setInitMode(true);
                    
                    // On cancel the free record is restored without any change.
                    if (null == option) {
                        userData.setInitMode(false);
                        userData.setThreshold(oldThreshold);
                        return;
                    }
                    
                    if (null != customPanel) {
                        // Default name from the id, zero-padded to five digits, so id 7 gives
                        // "USER_00007"; in template mode this name is replaced by the template's
                        // name, and its rights are copied.
                        userData.setName(String.format("USER_%05d", userData.getId()));
                        
                        if (customPanel.isTemplateMode()) {
                            final UserData templateUserData = (UserData)customPanel.getSelectedItem();
                            userData.setName(templateUserData.getName());
                            userData.setRights(templateUserData.getRights());
                        }
                        
                        // A new user is only marked new here; Apply later makes it active.
                        userData.setStatusNew(true);
                        
                        setObjects(Arrays.asList(userData));
                    } else {
                        // Without a chooser the user always gets the default name and default
                        // rights.
                        userData.setName(String.format("USER_%05d", userData.getId()));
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
     * Deletes the shown users except OIds 0 and 1, syncs an online switch and reports the result
     * in the status bar.
     */
    private final class UserDeleteActionListener extends DeleteActionListener {
        
        UserDeleteActionListener(final LookupModifiable lm, final String deleteMessage, final String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }
        
        @Override
        protected void delete() {
            // The delete action stays disabled until the finally block below re-enables it.
            setForceDisabled(true);
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            
            // The LockingRunnable is built around the TabPanel from the window lookup and the
            // request processor, and its run is called at once.
            new LockingRunnable<TabPanel>(tabPanel, MultiviewerRequestProcessor.getDefault(getLookupModifiable()), true) {
                @Override
                protected void runImpl() {
                    // An indeterminate status item is shown during the deletion and removed in
                    // finally.
                    StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(Bundle.UserAssignment_delete());
                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);
                        updateAllowed.getAndSet(false);
                        
                        // deleted becomes true if at least one user is removed; userDataChangeList
                        // collects those users for sending, status reset and commit.
                        boolean deleted = false;
                        List<UserData> userDataChangeList = new ArrayList<>();
                        for (final UserData userData : getObjectReference().getObjects()) {
                            // the users with the OIds 0 and 1 cannot be deleted
                            if (userData.getOId() != 0 && userData.getOId() != 1) {
                                // Each delete is recorded under the local-changes threshold, and
                                // the user's previous threshold is restored right after.
                                final Threshold oldThreshold = userData.getThreshold();
                                userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);                                                            
                                userData.delete();
                                userDataChangeList.add(userData);
                                deleted = true;
                                userData.setThreshold(oldThreshold);
                            } else {
                                // Each protected user gets its own information dialog; the loop
                                // then goes on with the remaining users.
                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.UserAssignment_delete_admin_message(userData.getName()), Bundle.UserAssignment_delete_admin_message_title(), OptionPane.INFORMATION_MESSAGE);
                            }
                        }
                        
                        // If nothing was deleted, for example only OId 0 was selected, no send,
                        // commit or status message happens and the selection stays.
                        if (deleted) {
                            boolean successful = true;
                            try {
                                // Deleted users are sent only to a real switch (not the demo
                                // model) in online config mode; otherwise the deletion stays
                                // local.
                                boolean onlineConfigModeEnabled = getConfigDataModel() instanceof MultiviewerSwitchDataModel && !(getConfigDataModel() instanceof DemoSwitchDataModel) && ((MultiviewerSwitchDataModel)getConfigDataModel()).isOnlineConfigModeEnabled(); 
                                if (onlineConfigModeEnabled) {
                                    if (!userDataChangeList.isEmpty()) {
                                        ((MultiviewerSwitchDataModel)getConfigDataModel()).sendUserData(userDataChangeList);
                                    }
                                }
                            } catch (DeviceConnectionException ex) {
                                // A connection error marks the deletion as failed, so statuses are
                                // not reset and the failure message is shown.
                                successful = false;
                                for (final UserData userData : userDataChangeList) {
                                    if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        userData.rollback();
                                    }
                                }
                            } finally {
                                // Runs even after a connection error: on success each user's
                                // status is set to 0 under the local-changes threshold, and each
                                // user is committed at the UI threshold.
                                for (final UserData userData : userDataChangeList) {
                                    final Threshold oldThreshold = userData.getThreshold();
                                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                    if (successful) {
                                        userData.setStatus(0);
                                    }
                                    userData.setThreshold(oldThreshold);
                                    userData.commit(getUIThreshold());
                                }
                                
                                if (successful) {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.UserAssignment_delete_successful(), getLookupModifiable()));
                                } else {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.UserAssignment_delete_failed(), getLookupModifiable()));
                                }
                            }

                            // Clears the selection so no deleted user stays shown.
                            getObjectReference().setObjects(null);
                        }
                    } catch (BusyException e) {
                        // A busy device only shows the busy dialog; the finally block still
                        // restores the panel.
                        BusyDialog.showDialog();
                    } finally {
                        // Refreshes are allowed again, the status item is removed, the action is
                        // re-enabled and one refresh runs on the event dispatch thread.
                        updateAllowed.getAndSet(true);
                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                        if (SwingUtilities.isEventDispatchThread()) {
                            UserAssignment.this.updateComponent();
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    UserAssignment.this.updateComponent();
                                }
                            });
                        }
                    }
                }
            }.run();
        }
    }
    
    /**
     * Commits the shown user's edits on the request processor and shows success or failure in the
     * status bar.
     */
    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    // A user created by New becomes active on its first Apply.
                    if (getObject().isStatusNew()) {
                        getObject().setStatusActive(true);
                        getObject().setStatusNew(false);
                    }
                    // For a switch model, the changes are committed first and then only the shown
                    // user is sent, to a real switch in online config mode only, as in delete. A
                    // busy device is only logged and still reports success. A connection error
                    // reports failure.
                    if (getConfigDataModel() instanceof MultiviewerSwitchDataModel) {
                        
                        List<UserData> userChangedList = new ArrayList<>();
                        final Collection<UserData> users = getConfigDataModel().getConfigDataManager().getActiveUsers();
                        for (final UserData userData : users) {
                            if (userData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                userChangedList.add(userData);
                            }
                        }
                        
                        // Commits at the UI threshold before anything is sent to the device.
                        getConfigDataModel().commit(getUIThreshold());
                        try {
                            try {
                                if (!(getConfigDataModel() instanceof DemoSwitchDataModel) && ((MultiviewerSwitchDataModel)getConfigDataModel()).isOnlineConfigModeEnabled()) {
                                    ((MultiviewerSwitchDataModel)getConfigDataModel()).sendUserData(Arrays.asList(getObject()));
                                }
                            } catch (BusyException ex) {
                                // A busy device is logged here, and the success message below is
                                // still shown.
                                LOG.log(Level.WARNING, null, ex);
                            }
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.UserAssignment_apply_successful(), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            // A connection error comes after the local commit, so the change stays
                            // local and only the failure is reported.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.UserAssignment_apply_failed(), getLookupModifiable()));
                            LOG.log(Level.WARNING, null, ex);
                        }
                    } else {
                        // A non-switch model is committed at the UI threshold and then with the
                        // no-argument commit, and success is always reported.
                        getConfigDataModel().commit(getUIThreshold());
                        getConfigDataModel().commit();
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.UserAssignment_apply_successful(), getLookupModifiable()));
                    }
                }
            });
        }
    }
    
}
