/*
 * Adds a wizard action that copies chosen settings from another active user onto the user held by
 * the object reference. The action is enabled only when at least one other active user exists,
 * online config mode is on (checked only if a SwitchDataModel is in the lookup), and the target is
 * not named "admin". The wizard has two panels: one lists the setting names that can be copied,
 * which depend on the config version, and one picks the source user. instantiate reads both
 * choices back from the wizard properties and applies each chosen setting under a local-changes
 * threshold. It then commits and sends the user to the switch, and copies macros as a last,
 * separate step. Settings are matched by their localized display strings, so the list in
 * getSettings and the checks in instantiate must use the same bundle keys.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractCopyFromWizardPanel;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class UserCopyFromWizardAction extends AbstractDefinitionWizardAction<UserData> {
    /**
     * Lookup used to find the data models and the macro table model; the wizard iterator gets the
     * same instance.
     */
    private final LookupModifiable lm;
    /**
     * Holds the user being edited, which is the target of the copy; it is also passed to the
     * superclass.
     */
    private final ObjectReference<UserData> objectReference;

    public UserCopyFromWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<UserData> objectReference) {
        super(parent, NbBundle.getMessage(UserCopyFromWizardAction.class, "UserCopyFromWizardAction.copyfrom.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Builds a fresh iterator on each call, sharing this action's lookup and reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<UserData> availables = getAvailables();
        // There must be at least one other active user to copy from, besides whatever the
        // superclass requires.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null)
            enabled = enabled && model.isOnlineConfigModeEnabled();
        final UserData userData = objectReference.getObject();
        // A user named exactly "admin" can never be a copy target, whatever the other conditions
        // say.
        if (userData != null && "admin".equals(userData.getName())) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Returns an empty list when no user is referenced; otherwise it returns the active users
     * minus the target itself, so a user cannot copy from itself.
     */
    private Collection<UserData> getAvailables() {
        Collection<UserData> activeUsers = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeUsers = objectReference.getObject().getConfigDataManager().getActiveUsers();
            activeUsers.remove(objectReference.getObject());
        }
        return activeUsers;
    }

    private final static class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<UserData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // First panel: the setting names offered for selection, built fresh each time it is
            // asked.
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final List<String> settings = new ArrayList<>();
                    // Version gating: from V0305 on, Priority, SNMP and CONNECT are offered; below
                    // that, or with no model, FTP is offered instead. For example, with no model
                    // the list is SUPER, POWER, FTP and then the three tab entries.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Priority"));
                    }
                    settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"));
                    settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"));
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.SNMP"));
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.CONNECT"));
                        final UserData userData = objectReference.getObject();
                        // AD lock status is offered only when the target user is AD-synced.
                        if (userData != null && userData.isStatusAdSync())
                            settings.add(NbBundle.getMessage(UserData.class, "UserData.Status.AdLock"));
                    } else {
                        settings.add(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"));
                    }
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.kvmassignment.text"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.favorites.text"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.macros.text"));
                    // The login-lock entry appears only from V0401 on.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0401)) {
                        settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.loginlock.text"));
                    }
                    return settings;
                }
            });
            // Second panel: choosing the source user among the other active users.
            panels.add(new AbstractCopyFromWizardPanel<UserData>(5, UserData.class) {

                @Override
                protected Collection<UserData> getAvailables() {
                    final Collection<UserData> activeUsers = objectReference.getObject().getConfigDataManager().getActiveUsers();
                    activeUsers.remove(objectReference.getObject());
                    return activeUsers;
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // With no wizard data nothing is changed and the progress handle is never started; the
            // empty set is returned either way.
            if (getData() != null) {
                handle.start();
                // Each panel's choice is stored in the properties under that panel class's name.
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                final UserData selectedUser = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), UserData.class);
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                final UserData userData = objectReference.getObject();
                // Setters below run under the UI-local-changes threshold; the previous threshold
                // is put back before the commit.
                final Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                // An entry that was not offered for this version is never in the selection, so its
                // setter is skipped.
                if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Priority"))) {
                    userData.setPriority(selectedUser.getPriority());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"))) {
                    userData.setRightSuper(selectedUser.hasRightSuper());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"))) {
                    userData.setRightPower(selectedUser.hasRightPower());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.SNMP"))) {
                    userData.setRightSNMP(selectedUser.hasRightSNMP());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.CONNECT"))) {
                    userData.setRightConnect(selectedUser.hasRightConnect());
                }
                // The AD lock copy is considered only from V0305 on, matching where getSettings
                // offers it.
                if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                    if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Status.AdLock")))
                        userData.setStatusAdLock(selectedUser.isStatusAdLock());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"))) {
                    userData.setRightFTP(selectedUser.hasRightFTP());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.kvmassignment.text"))) {
                    // A KVM assignment copies both the video-access and the no-access CPU lists of
                    // the source.
                    final Collection<CpuData> videoAccessCpuData = selectedUser.getVideoAccessCpuDatas();
                    final Collection<CpuData> noAccessCpuData = selectedUser.getNoAccessCpuDatas();
                    userData.setVideoAccessCpus(videoAccessCpuData);
                    userData.setNoAccessCpus(noAccessCpuData);
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.favorites.text"))) {
                    // Copies favorites slot by slot, for as many slots as the config metadata's
                    // favorites count.
                    for (int i = 0; i < model.getConfigMetaData().getFavoritesCount(); i++) {
                        userData.setFavorite(i, selectedUser.getFavorite(i));
                    }
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.loginlock.text"))) {
                    final Collection<ConsoleData> loginLockConsoleDatas = selectedUser.getLoginLockConsoleDatas();
                    userData.setLoginLockConsoles(loginLockConsoleDatas);
                }
                // The old threshold is restored first, and then the changes are committed with the
                // model's UI threshold.
                userData.setThreshold(oldThreshold);
                userData.commit(model.getUIThreshold());
                // Only a switch model receives the user. If the switch is busy, a dialog is shown,
                // but the local commit above stays in place.
                if (model instanceof TeraSwitchDataModel) {
                    try {
                        ((TeraSwitchDataModel) model).sendUserData(Arrays.asList(userData));
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
                // Macros are handled after the user has been committed and sent, and they end with
                // a commit of the whole model.
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.macros.text"))) {
                    final MacroKeyTableModel macroModel = lm.getLookup().lookup(MacroKeyTableModel.class);
                    // The macro table's current id is moved to the source user's OId plus one,
                    // copied, and then restored. For example, a source OId of 4 copies id 5, and
                    // the paste then goes into the original id.
                    final int currentId = macroModel.getCurrentId();
                    final int copyId = selectedUser.getOId() + 1;
                    macroModel.setCurrentId(copyId);
                    final MacroKeyTableModel.ConsoleCopy consoleCopy = macroModel.copyConsole();
                    macroModel.setCurrentId(currentId);
                    macroModel.pasteConsole(null, consoleCopy);
                    if (model instanceof TeraSwitchDataModel) {
                        final List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                        // Collects the function keys that pass this check and sends them in one
                        // batch, and only if at least one was found.
                        for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }
                        if (!functionKeyChangedList.isEmpty()) {
                            try {
                                ((TeraSwitchDataModel) model).sendFunctionKeyData(functionKeyChangedList);
                            } catch (BusyException ex) {
                                BusyDialog.showDialog();
                            }
                        }
                    }
                    model.commit(model.getUIThreshold());
                }

                handle.finish();
            }
            // Always returns the empty set; the results are applied through the models, not
            // returned.
            return Collections.EMPTY_SET;
        }
    }
}
