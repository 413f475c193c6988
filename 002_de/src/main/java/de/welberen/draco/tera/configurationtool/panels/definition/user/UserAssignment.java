/*
 * Swing panel for editing the user records of a switch configuration. It combines a user form,
 * tabs for CPU access, favorites, macros and login lock, and button panels for new, delete, apply
 * and cancel. A property listener on user status and rights refreshes the view when the event's
 * index matches the shown user. A lookup listener publishes or withdraws the delete listener
 * depending on whether JPanelUserData instances are present. Create, delete and apply run as jobs
 * on TeraRequestProcessor, edit records under THRESHOLD_UI_LOCAL_CHANGES before restoring the
 * previous threshold, and report their outcome through status bar items added to the lookup. The
 * shared updateAllowed flag blocks refreshes while a deletion is in progress.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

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
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.macro.MacroDeleteActionListener;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.DefinitionOptionHelper;
import de.welberen.draco.tera.configurationtool.panels.assignment.ConLoginLockPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.CpuAccessPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.FavoritesPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroButtonPanelDelegate;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroKeyPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Assignment view for UserData whose overrides supply the form, the tabbed view and the button
 * panels. Which tabs and buttons exist depends on the SNMP flags and the version in the config
 * meta data, and updateComponent enables the tabs according to the shown user's rights and the
 * model's online config mode.
 */
final class UserAssignment extends AbstractDefinitionAssignment<UserData> {

    private static final System.Logger LOG = System.getLogger(UserAssignment.class.getName());
    /**
     * Created lazily by getFormObjectView and shared by the definition button panel and the cancel
     * listener, so all of them work on one form instance.
     */
    private UserFormPanel formPanel;
    /**
     * Tab panel fields are assigned only inside createTabbedView; a tab that was never created
     * leaves its field null, and updateComponent passes that null on as it stands.
     */
    private CpuAccessPanel<UserData> kvmPanel;
    /**
     * Template chooser shown in the New dialog. It is reused across clicks by swapping its
     * collection, and it is null when no user qualifies as a template, which also sends the
     * creation job down its plain branch.
     */
    private OptionExtensionPanel<UserData> customPanel = null;
    private FavoritesPanel<UserData> favoritesPanel;
    private MacroKeyPanel<UserData> macrosPanel;
    private ConLoginLockPanel loginLockPanel;
    private TabbedObjectView<UserData> tabbedObjectView;
    /**
     * Cleared at the start of a deletion and set again in that deletion's finally block, so
     * updateComponent does nothing while users are being deleted and their status is changing.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    /**
     * Assigned only when createButtonPanels builds New/Delete buttons, that is, for configs that
     * are neither SNMP Linux nor SNMP PIC; the lookup listener adds this same instance to the
     * lookup or removes it.
     */
    private DeleteActionListener deleteActionListener;
    /**
     * Kept in a field so removeNotify can unregister exactly the instance that the constructor
     * registered.
     */
    private PropertyChangeListener statusPropertyChangeListener;
    /**
     * Lookup result for JPanelUserData in this panel's lookup; its listener keeps the presence of
     * the delete listener in step with whether any such instance exists.
     */
    private Lookup.Result<JPanelUserData> userDataResult;

    /**
     * Registers two listeners: one on the model for the "UserData.Status" and "UserData.Rights"
     * properties, and one on the lookup result. The property listener is assigned to its field
     * inside the call so removeNotify can later pass the same list and instance to
     * removePropertyChangeListener.
     */
    UserAssignment(LookupModifiable lookupModifiable, TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        configDataModel.addPropertyChangeListener(
                Arrays.asList(
                "UserData.Status",
                "UserData.Rights"),
                statusPropertyChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Events are ignored while no user is shown, because the index comparison below
                // needs the shown user's OId.
                if (null != getObject() && null != evt) {
                    if (evt instanceof IndexedPropertyChangeEvent) {
                        // The event's index is compared with the shown user's OId. For example, a
                        // status change with index 3 refreshes the view only while the user with
                        // OId 3 is displayed. Plain, non-indexed events are logged as warnings and
                        // otherwise dropped.
                        if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                            // Swing components must be changed on the event dispatch thread, so
                            // events that arrive from other threads are passed on with
                            // invokeLater.
                            if (SwingUtilities.isEventDispatchThread()) {
                                updateComponent();
                            } else {
                                SwingUtilities.invokeLater(() -> updateComponent());
                            }
                        }
                    } else {
                        LOG.log(System.Logger.Level.WARNING, "UserAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                    }
                }
            }
        });
        userDataResult = getLookupModifiable().getLookup().lookupResult(JPanelUserData.class);
        userDataResult.addLookupListener(new LookupListener() {

            @Override
            public void resultChanged(final LookupEvent le) {
                // The event source is the JPanelUserData lookup result; an empty instance
                // collection means no such panel is currently registered.
                Lookup.Result r = (Lookup.Result) le.getSource();
                Collection c = r.allInstances();

                if (c.isEmpty()) {
                    getLookupModifiable().removeLookupItem(deleteActionListener);
                } else {
                    getLookupModifiable().replaceLookupItem(deleteActionListener);
                }
            }
        });

        // Minimum and preferred size are both fixed at 565 by 200 pixels.
        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    public void removeNotify() {
        kvmPanel = null;
        favoritesPanel = null;
        macrosPanel = null;
        loginLockPanel = null;
        // The tabbed view exists only after createTabbedView has run; its children are removed and
        // removeNotify is called on its component before the reference is dropped.
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }

        customPanel = null;
        formPanel = null;
        if (getConfigDataModel() != null) {
            getConfigDataModel().removePropertyChangeListener(Arrays.asList(
                    "UserData.Status",
                    "UserData.Rights"),
                    statusPropertyChangeListener);
            statusPropertyChangeListener = null;
        }
        super.removeNotify();
    }

    @Override
    protected UserFormPanel getFormObjectView() {
        if (null == formPanel) {
            formPanel = new UserFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ObjectView<UserData> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        //SNMP support tabs:
        if (!getConfigDataModel().getConfigMetaData().isSnmpVersion()) {
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.kvmassignment.text"), kvmPanel
                                           = new CpuAccessPanel<>(getLookupModifiable(), getConfigDataModel(), getObjectReference()));
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.favorites.text"), favoritesPanel
                                           = new FavoritesPanel<>(getConfigDataModel(), getObjectReference()));
            tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.macros.text"), macrosPanel
                                           = new MacroKeyPanel<>(getLookupModifiable(), getObjectReference()));

            // The login lock tab is added only when the config version is V0401 or later; it is
            // built for ConsoleData.
            if (Version.greaterOrEquals(getConfigDataModel().getConfigMetaData().getVersion(), Version.V0401)) {
                tabbedObjectView.addObjectView(NbBundle.getMessage(UserAssignment.class, "UserAssignment.tab.loginlock.text"), loginLockPanel
                                           = new ConLoginLockPanel(getConfigDataModel(), getObjectReference(), ConsoleData.class));
            }
        }
        return tabbedObjectView;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Collection<ButtonPanel> createButtonPanels() {
        List<ButtonPanel> buttonPanels = new ArrayList<>();

        if (!getConfigDataModel().getConfigMetaData().isSnmpLinuxVersion() && !getConfigDataModel().getConfigMetaData().isSnmpPicVersion()) {
            DefaultButtonPanel cadButtonPanel = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(), 2);
            cadButtonPanel.addAction(new UserAssignToWizardAction(this, getLookupModifiable(), getObjectReference()));
            cadButtonPanel.addAction(new UserCopyFromWizardAction(this, getLookupModifiable(), getObjectReference()));
            buttonPanels.add(cadButtonPanel);
        }

        // ALL is chosen when neither SNMP flag is set, and APPLY_CANCEL otherwise.
        DefinitionButtonPanel.ButtonType buttonType = !(getConfigDataModel().getConfigMetaData().isSnmpLinuxVersion() || getConfigDataModel().getConfigMetaData().isSnmpPicVersion())
                ? DefinitionButtonPanel.ButtonType.ALL : DefinitionButtonPanel.ButtonType.APPLY_CANCEL;
        DefinitionButtonPanel<UserData> buttonPanel = new UserDefinitionButtonPanel(getLookupModifiable(), getObjectReference(), getFormObjectView(), buttonType);

        if (!getConfigDataModel().getConfigMetaData().isSnmpLinuxVersion() && !getConfigDataModel().getConfigMetaData().isSnmpPicVersion()) {
            buttonPanel.setNewButtonText(NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.text"));
            buttonPanel.setDeleteButtonText(NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.text"));
            buttonPanel.addNewButtonActionListener(new NewActionListener());
            buttonPanel.addDeleteButtonActionListener(deleteActionListener
                                                      = new UserDeleteActionListener(getLookupModifiable(), NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.message"), NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.message.title")));
        }
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // The cancel listener treats a user as active through its active status flag, and after
        // cancelling it refreshes the view on the event dispatch thread.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<UserData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(final UserData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(() -> updateComponent());
                }
            }
        });
        //replace older buttonpanel => disable old panel, enable new panel
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        // When the lookup holds no AbstractDefinitionPanel, no replacement takes place and the new
        // button panel is only returned.
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }
        // The validator receives the config model, the history component and the new button panel.
        // The component history feature from the lookup and the localized title and message are
        // set on it afterwards.
        DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message"));

        buttonPanels.add(buttonPanel);

        return buttonPanels;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateComponent() {
        if (!updateAllowed.get() || !isShowing()) {
            return;
        }
        super.updateComponent();
        if (getObject() == null) {
            ComponentUtility.enableComponentsRecursive(kvmPanel, false);
            ComponentUtility.enableComponentsRecursive(favoritesPanel, false);
            ComponentUtility.enableComponentsRecursive(macrosPanel, false);
            ComponentUtility.enableComponentsRecursive(loginLockPanel, false);
        } else {
            // Admin and super users have their CPU access and login lock fields locked, so these
            // tabs stay disabled for them whatever the config mode.
            boolean adminOrSuperUser = getObject().hasRightAdmin() || getObject().hasRightSuper();
            // enable Video Access, Favorites and Macros and Loginlock
            if (getConfigDataModel() instanceof SwitchDataModel) {
                boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                isConfigModeEnabled = isConfigModeEnabled && !adminOrSuperUser;
                ComponentUtility.enableComponentsRecursive(kvmPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(loginLockPanel, isConfigModeEnabled);
            } else {
                ComponentUtility.enableComponentsRecursive(kvmPanel, !adminOrSuperUser);
                ComponentUtility.enableComponentsRecursive(loginLockPanel, !adminOrSuperUser);
            }
            // On a non-switch model favorites and macros are always enabled; on a switch model
            // they follow online config mode and the forced-disable flag.
            if (getConfigDataModel() instanceof SwitchDataModel) {
                boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(favoritesPanel, isConfigModeEnabled);
                ComponentUtility.enableComponentsRecursive(macrosPanel, isConfigModeEnabled);
            } else {
                ComponentUtility.enableComponentsRecursive(favoritesPanel, true);
                ComponentUtility.enableComponentsRecursive(macrosPanel, true);
            }
        }
    }

    /**
     * Handles the New button. It takes a free user slot, offers the active users as templates,
     * asks which kind of user to create, and then fills the slot in a background job.
     */
    private final class NewActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent ae) {
            final UserData userData = getConfigDataModel().getConfigDataManager().getFreeUser();
            // When no free user slot exists, an error dialog is shown and nothing is created.
            if (null == userData) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.text"),
                        NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.title"),
                        OptionPane.ERROR_MESSAGE);
            } else {
                final Collection<UserData> users = getConfigDataModel().getConfigData().getConfigDataManager().getActiveUsers();
                Iterator<UserData> iter = users.iterator();
                while (iter.hasNext()) {
                    final UserData user = iter.next();
                    // Users whose name is "admin" in any letter case, and users with the SNMP
                    // right, are removed through the iterator so they are never offered as
                    // templates.
                    if ("admin".equals(user.getName().toLowerCase()) || user.hasRightSNMP()) {
                        iter.remove();
                    }
                }

                if (!users.isEmpty()) {
                    // The chooser is created on first use and later only receives the new
                    // candidate collection.
                    if (customPanel == null) {
                        ObjectTransformer objectTransformer = new DataObject.IdNameObjectTransformer(5, "   ");
                        customPanel = new OptionExtensionPanel<>(users, objectTransformer);
                    } else {
                        customPanel.setCollection(users);
                    }
                } else if (users.isEmpty()) {
                    // With no candidates the chooser is cleared, so the dialog shows no template
                    // choice and the job below takes the plain creation branch.
                    customPanel = null;
                }
                final String messageDefault = NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.typeDefault.text");
                final String messageLdap = NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.typeLdap.text");
                final String messageSnmp = NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.typeSnmp.text");

                List<String> options = new ArrayList<>();
                options.add(messageDefault);
                // The LDAP option is offered only for versions up to V0401 or exactly V0500. For
                // example, V0500 offers Default, LDAP and SNMP, and versions above V0401 other
                // than V0500 offer only Default and SNMP.
                if (getConfigDataModel().getConfigMetaData().getVersion() <= Version.V0401
                        || getConfigDataModel().getConfigMetaData().getVersion() == Version.V0500) {
                    options.add(messageLdap);
                }
                options.add(messageSnmp);
                //ask for which type to create
                final String option = DefinitionOptionHelper.getOption(
                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.message.title"), 
                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.message"), 
                    options.toArray(String[]::new), 
                    messageDefault, 
                    customPanel);
                
                // The edits in this job run under THRESHOLD_UI_LOCAL_CHANGES with init mode on.
                // Both are restored at the end of the job and on the cancel path.
                TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setInitMode(true);
                    // On cancel the user's init mode and threshold are restored and nothing about
                    // the user is changed.
                    if (null == option) {
                        //cancel dialog
                        userData.setInitMode(false);
                        userData.setThreshold(oldThreshold);
                        return;
                    } else if (messageLdap.equals(option)) {
                        userData.setRightLDAP(true);
                    } else if (messageSnmp.equals(option)) {
                        // Only one user may hold the SNMP right. If any user already has it, an
                        // error dialog is shown, the new user is rolled back and the job ends.
                        boolean hasSnmp = false;
                        for (UserData userData1 : getConfigDataModel().getConfigData().getUserDatas()) {
                            if (userData1.hasRightSNMP()) {
                                hasSnmp = true;
                                break;
                            }
                        }
                        if (hasSnmp) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.snmp.text"),
                                    NbBundle.getMessage(UserAssignment.class, "UserAssignment.new.impossible.snmp.title"),
                                    OptionPane.ERROR_MESSAGE);
                            userData.rollback();
                            return;
                        }
                        userData.setRightSNMP(true);
                    }

                    // Both branches first name the user USER_ followed by the id zero-padded to
                    // five digits; for example, id 7 gives USER_00007. In template mode the
                    // template's name then replaces it, and the template's rights, its no-access
                    // and video-access CPUs, and its favorites for getFavoritesCount slots are
                    // copied.
                    if (null != customPanel) {
                        userData.setName(String.format("USER_%05d", userData.getId()));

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

                            // copy over values from existing template user to new created user
                            for (int i = 0; i < getConfigDataModel().getConfigMetaData().getFavoritesCount(); i++) {
                                userData.setFavoriteData(i, templateUserData.getFavoriteData(i));
                            }
                        }

                        SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                        // With user access enabled in the system access data, both flags are
                        // cleared for every active CPU and group, which also clears flags that
                        // were just copied from a template. Otherwise the user is set to no access
                        // for all CPUs and groups.
                        if (systemConfigData.getAccessData().isUserAccess()) {
                            for (final CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                                userData.setNoAccess(cpuData, false);
                                userData.setVideoAccess(cpuData, false);
                            }
                        } else {
                            userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpusAndGroups());
                        }
                        // The user is marked new and displayed; ApplyActionListener later turns
                        // the new status into active.
                        userData.setStatusNew(true);
                        setObjects(Arrays.asList(userData));
                    } else {
                        // Plain creation without templates: the same default naming and CPU access
                        // rules apply, but no template values are copied.
                        userData.setName(String.format("USER_%05d", userData.getId()));
                        SystemConfigData systemConfigData = getConfigDataModel().getConfigData().getSystemConfigData();
                        if (systemConfigData.getAccessData().isUserAccess()) {
                            for (final CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                                userData.setNoAccess(cpuData, false);
                                userData.setVideoAccess(cpuData, false);
                            }
                        } else {
                            userData.setNoAccessCpus(getConfigDataModel().getConfigDataManager().getCpusAndGroups());
                        }
                        userData.setStatusNew(true);
                        setObjects(Arrays.asList(userData));
                    }
                    // Init mode is ended and the previous threshold is restored after all edits.
                    userData.setInitMode(false);
                    userData.setThreshold(oldThreshold);
                });
            }
        }
    }

    /**
     * Definition button panel whose apply and cancel buttons follow the macro button delegate.
     * Both stay disabled while the panel is force-disabled.
     */
    private static final class UserDefinitionButtonPanel extends DefinitionButtonPanel<UserData> {

        private final MacroButtonPanelDelegate<UserData> delegate;

        UserDefinitionButtonPanel(LookupModifiable lm, ObjectReference<UserData> objectReference, FormPanel formPanel, ButtonType buttonType) {
            super(lm, objectReference, formPanel, buttonType);

            delegate = new MacroButtonPanelDelegate<>(lm, objectReference, this);
        }

        @Override
        protected boolean applyShouldBeEnabled() {
            // The delegate is null until the constructor body runs after super(...), so any call
            // before that point yields false.
            return delegate != null ? (delegate.shouldBeEnabled() && !isForceDisabled()) : false;
        }

        @Override
        protected boolean cancelShouldBeEnabled() {
            return delegate != null ? (delegate.shouldBeEnabled() && !isForceDisabled()) : false;
        }
    }

    /**
     * Delete handler for the users currently referenced. It disables the assignment, deletes the
     * users and their macro keys, sends the changes in online mode, commits them, and reports the
     * result in the status bar.
     */
    private final class UserDeleteActionListener extends DeleteActionListener {

        UserDeleteActionListener(LookupModifiable lm, String deleteMessage, String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }

        @Override
        protected void delete() {
            // disable the assignment panel while deleting
            setForceDisabled(true);

            // The locking runnable is built around the TabPanel found in the window manager's
            // lookup and the request processor, and runImpl holds the whole deletion.
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {
                @Override
                protected void runImpl() {
                    // An indeterminate status item stays in the lookup for the duration of the
                    // deletion and is removed in the outer finally block.
                    final StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete"));

                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);

                        // Blocks updateComponent until the outer finally block sets the flag
                        // again, so the view does not redraw from half-deleted data.
                        updateAllowed.getAndSet(false);
                        final MacroDeleteActionListener delete = new MacroDeleteActionListener<>(getLookupModifiable(), getConfigDataModel());

                        boolean deleted = false;

                        List<UserData> userDataChangeList = new ArrayList<>();

                        for (final UserData userData : getObjectReference().getObjects()) {
                            // The user with OId 0 is never deleted; an information dialog naming
                            // that user is shown instead, and the loop moves on.
                            if (userData.getOId() == 0) {
                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                        NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.admin.message", userData.getName()),
                                        NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.admin.message.title"),
                                        OptionPane.INFORMATION_MESSAGE);
                            } else {
                                Threshold oldThreshold = userData.getThreshold();
                                userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                //delete macro keys of the user
                                delete.setCurrentId(userData.getOId() + 1);
                                delete.actionPerformed(null);
                                // Each deleted user is collected for sending and committing. The
                                // flag records that at least one user was deleted, because
                                // otherwise nothing below is sent or committed.
                                userData.delete();
                                userDataChangeList.add(userData);
                                deleted = true;
                                userData.setThreshold(oldThreshold);
                            }
                        }

                        if (deleted) {
                            List<FunctionKeyData> functionKeyChangeList = new ArrayList<>();
                            // Function keys comparing equal to THRESHOLD_UI_LOCAL_CHANGES are
                            // gathered so they can be sent and committed together with the deleted
                            // users.
                            for (FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                                if (functionKeyData.equals(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                    functionKeyChangeList.add(functionKeyData);
                                }
                            }
                            boolean successful = true;
                            try {
                                // Data is sent only to a TeraSwitchDataModel that is not a
                                // DemoSwitchDataModel and has online config mode enabled. Here the
                                // users are sent before the function keys.
                                boolean onlineConfigModeEnabled = getConfigDataModel() instanceof TeraSwitchDataModel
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
                            } catch (DeviceConnectionException ex1) {
                                // On a connection failure the delete is marked unsuccessful, and
                                // collected entries comparing equal to the local-changes threshold
                                // are rolled back before the finally block commits.
                                successful = false;
                                for (final UserData userData : userDataChangeList) {
                                    if (userData.equals(UserData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        userData.rollback();
                                    }
                                }
                                for (FunctionKeyData functionKeyData : functionKeyChangeList) {
                                    if (functionKeyData.equals(UserData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        functionKeyData.rollback();
                                    }
                                }
                            } finally {
                                // Status 0 is set only after a successful send, again under the
                                // local-changes threshold, and each user is then committed with
                                // the UI threshold whether or not sending succeeded. A temporary
                                // status message reports success or failure.
                                for (final UserData userData : userDataChangeList) {
                                    Threshold oldThreshold = userData.getThreshold();
                                    userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                                    if (successful) {
                                        userData.setStatus(0);
                                    }
                                    userData.setThreshold(oldThreshold);
                                    userData.commit(getUIThreshold());
                                }
                                for (FunctionKeyData functionKeyData : functionKeyChangeList) {
                                    if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        functionKeyData.commit(getUIThreshold());
                                    }
                                }
                                if (successful) {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.successful"), getLookupModifiable()));
                                } else {
                                    getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.delete.failed"), getLookupModifiable()));
                                }
                            }
                            // Clears the object reference so the panel no longer shows a deleted
                            // user.
                            getObjectReference().setObjects(null);
                        }
                    } catch (BusyException ex) {
                        // A BusyException from the model is answered with the busy dialog instead
                        // of a status message.
                        BusyDialog.showDialog();
                    } finally {
                        // Runs in every case: refreshes are allowed again, the progress item is
                        // removed, the forced disable is lifted, and the view is refreshed on the
                        // event dispatch thread.
                        updateAllowed.getAndSet(true);

                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                        if (SwingUtilities.isEventDispatchThread()) {
                            updateComponent();
                        } else {
                            SwingUtilities.invokeLater(() -> updateComponent());
                        }
                    }
                }
            }.run();
        }
    }

    /**
     * Handles the Apply button. In a background job a new user becomes active, and an SNMP user
     * whose password changed on an SNMP Linux or PIC config triggers a restart request. The
     * changed function keys are collected, and the model is committed and, in online mode, sent.
     */
    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    // The new flag is replaced by the active flag before committing, which
                    // completes the creation started by NewActionListener.
                    if (getObject().isStatusNew()) {
                        getObject().setStatusActive(true);
                        getObject().setStatusNew(false);
                    } else if ((getConfigDataModel().getConfigMetaData().isSnmpLinuxVersion() || getConfigDataModel().getConfigMetaData().isSnmpPicVersion())
                            && getObject().hasRightSNMP()
                            && getObject().isPropertyChanged("UserData.Password")) {
                        // restart matrix
                        restartMatrix();
                    }

                    List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                    // Function keys comparing equal to THRESHOLD_UI_LOCAL_CHANGES are the ones
                    // sent along with the user in online mode.
                    for (FunctionKeyData functionKeyData : getConfigDataModel().getConfigData().getFunctionKeyDatas()) {
                        if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            functionKeyChangedList.add(functionKeyData);
                        }
                    }
                    // Data is sent only to a real TeraSwitchDataModel in online config mode. The
                    // local commit happens before sending, so after a connection failure the
                    // committed local data remains and only a status message and a log entry
                    // report the failure. Function keys are sent before the user data.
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
                        } catch (DeviceConnectionException ex) {
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.failed"), getLookupModifiable()));
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        }
                    } else {
                        // Offline, demo and non-Tera models only commit locally and always report
                        // success.
                        getConfigDataModel().commit(getUIThreshold());
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(UserAssignment.class, "UserAssignment.apply.successful"), getLookupModifiable()));
                    }
                } catch (BusyException ex) {
                    // A BusyException during the commit is answered with the busy dialog, and no
                    // status message is added.
                    BusyDialog.showDialog();
                }
            });
        }

        /**
         * Posts the restart as its own job on the request processor, with a localized message. An
         * interruption or ConfigException is only logged as an error and is not shown to the user.
         */
        private void restartMatrix() {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    RestartProvider.restart(getLookupModifiable(),
                            NbBundle.getMessage(UserAssignment.class, "UserAssignment.restart.snmp.message"));
                } catch (InterruptedException | ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            });
        }
    }
}
