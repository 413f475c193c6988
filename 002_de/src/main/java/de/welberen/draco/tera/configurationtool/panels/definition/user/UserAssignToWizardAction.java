/*
 * Defines an action that copies chosen settings of one user onto other users through a two-page
 * wizard. Before the wizard opens, the action looks up the configuration model and, for a switch
 * model older than V0308, asks for confirmation. It is enabled only while other eligible users
 * exist. The wizard's first page offers setting names that depend on the model version, and the
 * second page offers target users. The source user comes from the object reference that the action
 * passes to the iterator, and instantiate copies each selected setting from it onto every selected
 * target.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard action bound to one source user. The lookup and the reference are kept so that the
 * iterator and the enablement check read the same model and source user that the action was built
 * with.
 */
final class UserAssignToWizardAction extends AbstractDefinitionWizardAction<UserData> {

    private final LookupModifiable lm;
    private final ObjectReference<UserData> objectReference;

    UserAssignToWizardAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
        super(parent, NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignToWizardAction.assignto.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    /**
     * Builds a fresh iterator on each call, handing it the same lookup and source reference, so
     * every wizard run reads the current selection.
     */
    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    /**
     * The confirmation appears only when the model is a switch model and its configuration version
     * is below V0308. Any other model opens the wizard directly.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

        if ((model instanceof TeraSwitchDataModel) && (model.getConfigMetaData().getVersion() < Version.V0308)) {
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignToWizardAction.info.text"),
                    NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignToWizardAction.assignto.text"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

            // With a yes/no dialog, OK_OPTION has the same value (0) as YES_OPTION, so only the
            // yes answer continues and no or closing the dialog does nothing.
            if (state == JOptionPane.OK_OPTION) {
                super.actionPerformed(e);
            }
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Both online and offline, the action needs the base enablement and at least one other
     * non-admin active user. Online mode, detected by a SwitchDataModel being present in the
     * lookup, also requires online configuration mode.
     */
    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<UserData> availables = getAvailables();

        if (model != null) { //online modus
            return super.isEnabled() && model.isOnlineConfigModeEnabled() && !availables.isEmpty();
        } else { //offline modus
            return super.isEnabled() && !availables.isEmpty();
        }
    }

    /**
     * Returns the active users minus the source user and any user named exactly "admin". With no
     * source user it starts from an empty list and so returns empty, which disables the action.
     */
    private Collection<UserData> getAvailables() {

        Collection<UserData> activeUsers = Collections.emptyList();

        if (objectReference.getObject() != null) {
            activeUsers = objectReference.getObject().getConfigDataManager().getActiveUsers();
            activeUsers.remove(objectReference.getObject());
        }

        // Removal goes through the iterator so that the collection can be changed while it is
        // being walked.
        for (Iterator<UserData> iter = activeUsers.iterator(); iter.hasNext();) {
            final UserData userData = iter.next();
            if ("admin".equals(userData.getName())) {
                iter.remove();
            }
        }
        return activeUsers;
    }

    /**
     * Iterator for the two-page wizard. Page one stores a list of setting names and page two
     * stores a collection of users, each under its panel class name in the wizard properties, and
     * instantiate reads both back from there.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<UserData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        /**
         * Panel order matters: settings are chosen first, then target users.
         */
        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final List<String> settings = new ArrayList<String>();

                    // For example, a model below V0305 yields Super, Power, FTP, KVM assignment,
                    // favorites and macros, six entries. A V0401 model whose source user is
                    // AD-synced yields Priority, Super, Power, SNMP, Connect, AdLock, KVM
                    // assignment, favorites, macros and login lock, ten entries.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Priority"));
                    }

                    settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"));
                    settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"));

                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.SNMP"));
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.CONNECT"));

                        // The AdLock entry is offered only when the source user itself is
                        // AD-synced.
                        final UserData userData = objectReference.getObject();

                        if (userData != null && userData.isStatusAdSync()) {
                            settings.add(NbBundle.getMessage(UserData.class, "UserData.Status.AdLock"));
                        }
                    } else {
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"));
                    }

                    // These localized labels also act as keys, because instantiate looks up the
                    // same bundle messages to decide what to copy, so the keys here and there must
                    // stay the same.
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.kvmassignment.text"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.favorites.text"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.macros.text"));

                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0401)) {
                        settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.loginlock.text"));
                    }

                    return settings;
                }
            });

            panels.add(new AbstractAssignToWizardPanel<UserData>(lm, objectReference, UserData.class) {

                @Override
                protected Collection<UserData> getAvailables() {
                    final Collection<UserData> activeUsers = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveUsers();
                    activeUsers.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    for (final Iterator<UserData> iter = activeUsers.iterator(); iter.hasNext();) {
                        final UserData userData = iter.next();
                        if ("admin".equals(userData.getName())) {
                            iter.remove();
                        } else if (userData.hasRightLDAP()) {
                            iter.remove();
                        }
                    }
                    return activeUsers;
                }

            });
        }

        /**
         * Runs only when wizard data exists. It always returns an empty set, so the wizard opens
         * nothing afterward.
         */
        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            if (getData() != null) {
                handle.start();

                try {
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<UserData> selectedUsers = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final UserData userData = objectReference.getObject();

                    // Each target is switched to the local-UI-changes threshold while its fields
                    // are set. Its earlier threshold is then restored before commit with the
                    // model's UI threshold.
                    for (final UserData udApply : selectedUsers) {
                        final Threshold oldThreshold = udApply.getThreshold();
                        udApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                        if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Priority"))) {
                            udApply.setPriority(userData.getPriority());
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"))) {
                            udApply.setRightSuper(userData.hasRightSuper());
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"))) {
                            udApply.setRightPower(userData.hasRightPower());
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.SNMP"))) {
                            udApply.setRightSNMP(userData.hasRightSNMP());
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.CONNECT"))) {
                            udApply.setRightConnect(userData.hasRightConnect());
                        }

                        // AdLock is copied only for a V0305 or newer model, and only onto targets
                        // that are themselves AD-synced. Other targets keep their lock state.
                        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                            if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Status.AdLock"))) {
                                if (udApply.isStatusAdSync()) {
                                    udApply.setStatusAdLock(userData.isStatusAdLock());
                                }
                            }
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"))) {
                            udApply.setRightFTP(userData.hasRightFTP());
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.kvmassignment.text"))) {
                            final Collection<CpuData> videoAccessCpuData = userData.getVideoAccessCpuDatas();
                            final Collection<CpuData> noAccessCpuData = userData.getNoAccessCpuDatas();
                            // Init mode is on only around the two CPU access setters, so both
                            // lists are replaced together.
                            udApply.setInitMode(true);
                            udApply.setVideoAccessCpus(videoAccessCpuData);
                            udApply.setNoAccessCpus(noAccessCpuData);
                            udApply.setInitMode(false);
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.favorites.text"))) {
                            // Copies favorite slots by index up to the model's favorites count.
                            // With a count of 3, slots 0, 1 and 2 are overwritten from the source.
                            for (int i = 0; i < model.getConfigMetaData().getFavoritesCount(); i++) {
                                udApply.setFavorite(i, userData.getFavorite(i));
                            }
                        }

                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.loginlock.text"))) {
                            final Collection<ConsoleData> loginLockConsoleDatas = userData.getLoginLockConsoleDatas();
                            udApply.setLoginLockConsoles(loginLockConsoleDatas);
                        }

                        udApply.setThreshold(oldThreshold);

                        udApply.commit(model.getUIThreshold());

                    }

                    // User data for all targets is sent in one call after every target has been
                    // committed, and before any macro work.
                    if (model instanceof TeraSwitchDataModel) {
                        ((TeraSwitchDataModel) model).sendUserData(selectedUsers);
                    }

                    if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.macros.text"))) {
                        final MacroKeyTableModel macroModel = lm.getLookup().lookup(MacroKeyTableModel.class);
                        // The macro copy is taken once, from the table model's current console
                        // before the loop, so every target receives the same macros.
                        final MacroKeyTableModel.ConsoleCopy consoleCopy = macroModel.copyConsole();

                        // The current id is saved here and restored after the paste loop, leaving
                        // the macro table on its previous entry.
                        final int currentId = macroModel.getCurrentId();

                        for (final UserData udApply : selectedUsers) {
                            // Each paste needs the table pointed at the target, which is done by
                            // setting the current id to the target's OId plus one.
                            macroModel.setCurrentId(udApply.getOId()+1);
                            macroModel.pasteConsole(null, consoleCopy);
                        }

                        final List<FunctionKeyData> functionKeyChangedList = new ArrayList<FunctionKeyData>();

                        for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }

                        // The whole model is committed after pasting, so the macro changes are
                        // applied before any function key data is sent.
                        model.commit(model.getUIThreshold());

                        if (model instanceof TeraSwitchDataModel && !functionKeyChangedList.isEmpty()) {
                            ((TeraSwitchDataModel) model).sendFunctionKeyData(functionKeyChangedList);
                        }

                        macroModel.setCurrentId(currentId);
                    }

                } catch (BusyException ex) {
                    // A busy model shows the busy dialog instead of failing. The progress handle
                    // is still finished below because the exception is not rethrown.
                    BusyDialog.showDialog();
                }
                handle.finish();
            }
            return Collections.EMPTY_SET;
        }
    }
}
