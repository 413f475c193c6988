/*
 * Provides the assign-to action for a user, which copies chosen settings of the current user onto
 * other active users through a two-page wizard. The action enables itself only when other
 * assignable users exist and, when a SwitchDataModel is in the lookup, online configuration mode
 * is on. The first wizard page asks which settings to copy and the second asks which users receive
 * them. Instantiate reads both choices from the wizard properties, writes and commits the settings
 * per target, and sends the users to a switch model. It can also copy macros by pasting one
 * console copy into each target.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractWizardAction;
import de.welberen.draco.tera.configurationtool.panels.definition.macro.MacroKeyTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

final class UserAssignToWizardAction extends AbstractWizardAction<UserData> {

    /**
     * The lookup and the reference are kept so that each wizard run gets a fresh iterator and so
     * that the candidate targets can be computed.
     */
    private LookupModifiable lm;
    private ObjectReference<UserData> objectReference;

    public UserAssignToWizardAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
        super(parent, NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignToWizardAction.assignto.text"), objectReference);
        
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<UserData> availables = getAvailables();
        // The model may be absent; in that case the online-mode check is skipped and the base
        // state plus the candidate list decide.
        if (model != null) {
            return super.isEnabled() && model.isOnlineConfigModeEnabled() && !availables.isEmpty();
        } else {
            return super.isEnabled() && !availables.isEmpty(); 
        }   
        
    }

    /**
     * Candidates are the active users of the referenced user's config manager, minus that user and
     * minus any user named admin. Example: with active users admin, alice and bob and alice
     * referenced, only bob remains.
     */
    private Collection<UserData> getAvailables() {
        // The empty list is kept only when there is no referenced object; its iterator yields
        // nothing, so the loop below does not run.
        Collection<UserData> activeUsers = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeUsers = objectReference.getObject().getConfigDataManager().getActiveUsers();
            // The user being copied from cannot be its own target.
            activeUsers.remove(objectReference.getObject());
        }
        // the admin user is never offered as an assignment target
        Iterator<UserData> iter = activeUsers.iterator();
        while (iter.hasNext()) {
            final UserData userData = iter.next();
            if ("admin".equals(userData.getName())) {
                iter.remove();
            }
        }
        return activeUsers;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A new iterator is created for each wizard run and shares this action's lookup and object
        // reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    /**
     * Builds the two wizard pages and performs the assignment once the wizard finishes.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private LookupModifiable lm;
        private ObjectReference<UserData> objectReference;

        public AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // This first page offers the settings to copy as localized labels. Instantiate later
            // matches the selection against the same bundle texts, so the labels here and the
            // checks there must use identical keys.
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final List<String> settings = new ArrayList<>();
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserData.Rights.SUPER"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserData.Rights.POWER"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserData.Rights.FTP"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.kvmassignment.text"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.favorites.text"));
                    settings.add(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.macros.text"));
                    return settings;
                }
            });
            // This second page offers target users filtered by the same rule as the action's
            // candidate list, without the null check, so it expects the referenced user to be set.
            panels.add(new AbstractAssignToWizardPanel<UserData>(lm, objectReference, UserData.class) {
                @Override
                protected Collection<UserData> getAvailables() {
                    Collection<UserData> activeUsers = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveUsers();
                    activeUsers.remove(AssignmentWizardIterator.this.objectReference.getObject());

                    Iterator<UserData> iter = activeUsers.iterator();
                    while (iter.hasNext()) {
                        final UserData userData = iter.next();
                        if ("admin".equals(userData.getName())) {
                            iter.remove();
                        }
                    }
                    return activeUsers;
                }
            });
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Without wizard data nothing happens, and the progress handle is neither started nor
            // finished.
            if (getData() != null) {
                handle.start();
                try {
                    // Each wizard page stores its result in the wizard properties under its page
                    // class name; these reads pick both results up.
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<UserData> selectedUsers = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final UserData userData = objectReference.getObject();
                    for (UserData udApply : selectedUsers) {
                        // Each target's threshold is switched to the local-changes level while its
                        // fields are written, then restored before the commit at the model's UI
                        // threshold.
                        final Threshold oldThreshold = udApply.getThreshold();
                        udApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Each copy runs only if its label was selected. Example: selecting only
                        // POWER and FTP copies those two rights and leaves super rights, CPU
                        // access and favorites unchanged.
                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserData.Rights.SUPER"))) {
                            udApply.setRightSuper(userData.hasRightSuper());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserData.Rights.POWER"))) {
                            udApply.setRightPower(userData.hasRightPower());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserData.Rights.FTP"))) {
                            udApply.setRightFTP(userData.hasRightFTP());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.kvmassignment.text"))) {
                            // Both CPU access lists, video access and no access, are copied
                            // together as a single setting.
                            final Collection<CpuData> videoAccessCpuData = userData.getVideoAccessCpuDatas();
                            final Collection<CpuData> noAccessCpuData = userData.getNoAccessCpuDatas();
                            udApply.setVideoAccessCpus(videoAccessCpuData);
                            udApply.setNoAccessCpus(noAccessCpuData);
                        }
                        if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.favorites.text"))) {
                            // All 16 favorite slots, indexes 0 through 15, are copied one by one.
                            for (int i = 0; i < 16; i++) {
                                udApply.setFavorite(i, userData.getFavorite(i));
                            }
                        }
                        udApply.setThreshold(oldThreshold);
                        udApply.commit(model.getUIThreshold());
                    }
                    // All targets are sent in one call, and only for a switch-backed model; other
                    // models only get the per-user commits.
                    if (model instanceof TeraSwitchDataModel) {
                        ((TeraSwitchDataModel) model).sendUserData(selectedUsers);
                    }

                    // Macros are handled after the users are sent, through the macro table model
                    // found in the lookup.
                    if (selectedContent.contains(NbBundle.getMessage(UserAssignToWizardAction.class, "UserAssignment.tab.macros.text"))) {
                        final MacroKeyTableModel macroModel = lm.getLookup().lookup(MacroKeyTableModel.class);
                        // The console at the macro model's current id is captured once and pasted
                        // into every target.
                        final MacroKeyTableModel.ConsoleCopy consoleCopy = macroModel.copyConsole();
                        // The current id is saved so the macro model can be set back to it after
                        // pasting.
                        final int currentId = macroModel.getCurrentId();
                        for (UserData udApply : selectedUsers) {
                            // The macro model addresses a user by its OId plus one; for example, a
                            // user with OId 4 is set as id 5.
                            macroModel.setCurrentId(udApply.getOId() + 1);
                            macroModel.pasteConsole(null, consoleCopy);
                        }
                        final List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                        // Function keys selected by the check below are collected before the model
                        // commit, so they can be sent to the switch afterwards.
                        for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }
                        model.commit(model.getUIThreshold());
                        // Function keys are sent only to a switch model and only when at least one
                        // was collected.
                        if (model instanceof TeraSwitchDataModel && !functionKeyChangedList.isEmpty()) {
                            ((TeraSwitchDataModel) model).sendFunctionKeyData(functionKeyChangedList);
                        }
                        // Restores the saved id; if a BusyException is thrown earlier, this
                        // restore does not run.
                        macroModel.setCurrentId(currentId);
                    }

                } catch (BusyException e) {
                    // A busy switch skips the remaining steps and shows the busy dialog, and
                    // execution then still reaches finish below.
                    BusyDialog.showDialog();

                }
                handle.finish();
            }
            // The wizard always receives an empty result set.
            return Collections.EMPTY_SET;
        }
    }
}
