/*
 * Copies chosen settings from another active user onto the user held in the object reference,
 * through a two-page wizard. isEnabled offers the action only when there is another active user to
 * copy from, when online configuration mode is on (if a switch model is in the lookup), and when
 * the target is not the user named "admin". The wizard's first page lists six settings by their
 * bundle texts, and the second page picks the source user. instantiate reads both choices back
 * from the wizard data's properties and applies them under the local-changes threshold. It then
 * commits, sends the result to the switch when there is one, and finally copies macros through the
 * MacroKeyTableModel. Because each setting is matched by its bundle text, a label and its check in
 * instantiate must use the same bundle key.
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
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractCopyFromWizardPanel;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class UserCopyFromWizardAction extends AbstractWizardAction<UserData> {
    
    /**
     * Lookup that supplies the SwitchDataModel, TeraConfigDataModel and MacroKeyTableModel used
     * here and in the wizard.
     */
    private LookupModifiable lm;
    
    /**
     * Reference to the target user, read anew on each call, so the action follows whichever user
     * the reference currently holds.
     */
    private ObjectReference<UserData> objectReference;

    public UserCopyFromWizardAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
        super(parent, NbBundle.getMessage(UserCopyFromWizardAction.class, "UserCopyFromWizardAction.copyfrom.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A fresh iterator is built for each run, but it shares lm and objectReference with this
        // action.
        return new AssignmentWizardIterator(lm, objectReference);
    }
    
    @Override
    public boolean isEnabled() {
        // The model may be absent; in that case the online-mode condition is skipped and only the
        // other checks decide.
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<UserData> availables = getAvailables();
        // If the target is the only active user, getAvailables yields an empty collection and the
        // action is disabled.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            enabled = enabled && model.isOnlineConfigModeEnabled();
        }
        UserData userData = objectReference.getObject();
        // The user named "admin" can never be a copy target, whatever the other conditions say.
        if (userData != null && "admin".equals(userData.getName())) {
            enabled = false;
        }
        return enabled;
    }
    
    /**
     * Returns the active users minus the target, so a user is never offered as its own source;
     * with no target it returns an empty list.
     */
    private Collection<UserData> getAvailables() {
        Collection<UserData> activeUsers = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeUsers = objectReference.getObject().getConfigDataManager().getActiveUsers();
            activeUsers.remove(objectReference.getObject());
        }
        return activeUsers;
    }
    
    /**
     * Builds the wizard pages and applies the copy when the wizard finishes.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {
        
        private LookupModifiable lm;
        
        private ObjectReference<UserData> objectReference;
        
        public AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            super();
            this.lm = lm;
            this.objectReference = objectReference;
        }
        
        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The six strings become the checkable settings; instantiate tests membership with the
            // same bundle messages, so changing a key here without changing it there silently
            // disables that setting.
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final List<String> settings = new ArrayList<>();
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserData.Rights.SUPER"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserData.Rights.POWER"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserData.Rights.FTP"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.kvmassignment.text"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.favorites.text"));
                    settings.add(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.macros.text"));
                    return settings;
                }
            });
            
            // The source chooser offers the same set as the outer getAvailables: active users
            // except the target.
            panels.add(new AbstractCopyFromWizardPanel<UserData>(5, UserData.class) {
                @Override
                protected Collection<UserData> getAvailables() {
                    final Collection<UserData> activeUsers = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveUsers();
                    activeUsers.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    return activeUsers;
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set instantiate(ProgressHandle handle) throws IOException {
            
            // Without wizard data nothing is copied and the progress handle is never started; an
            // empty set is still returned.
            if (getData() != null) {
                handle.start();
                // Each page stores its result in the property map under its own class name, which
                // is the key used to read it back here.
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                final UserData selectedUser = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), UserData.class);
                
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                final UserData userData = objectReference.getObject();
                // The target's threshold is switched to local changes while the setters run and
                // restored afterwards, so these edits are recorded at that level before the commit
                // at the model's UI threshold.
                final Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserData.Rights.SUPER"))) {
                    userData.setRightSuper(selectedUser.hasRightSuper());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserData.Rights.POWER"))) {
                    userData.setRightPower(selectedUser.hasRightPower());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserData.Rights.FTP"))) {
                    userData.setRightFTP(selectedUser.hasRightFTP());
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.kvmassignment.text"))) {
                    // Both the video-access and the no-access CPU lists are taken from the source
                    // together, so the target ends up with the source's full KVM assignment.
                    final Collection<CpuData> videoAccessCpuData = selectedUser.getVideoAccessCpuDatas();
                    final Collection<CpuData> noAccessCpuData = selectedUser.getNoAccessCpuDatas();
                    userData.setVideoAccessCpus(videoAccessCpuData);
                    userData.setNoAccessCpus(noAccessCpuData);
                }
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.favorites.text"))) {
                    // Favorites are copied slot by slot over indices 0 to 15.
                    for (int i = 0; i < 16; i++) {
                        userData.setFavorite(i, selectedUser.getFavorite(i));
                    }
                }
                userData.setThreshold(oldThreshold);
                userData.commit(model.getUIThreshold());
                // Only a TeraSwitchDataModel is sent the user. A BusyException just shows the busy
                // dialog and is not rethrown, so the macro step below still runs.
                if (model instanceof TeraSwitchDataModel) {
                    try {
                        ((TeraSwitchDataModel)model).sendUserData(Arrays.asList(userData));
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
                // Macros are copied after the user has been committed and sent.
                if (selectedContent.contains(NbBundle.getMessage(UserCopyFromWizardAction.class, "UserAssignment.tab.macros.text"))) {
                    final MacroKeyTableModel macroModel = lm.getLookup().lookup(MacroKeyTableModel.class);
                    // The current id is saved, then the table is pointed at the source. For
                    // example, a source OId of 3 selects id 4, which is copied. The saved id is
                    // restored before pasting; if the order were reversed, the paste would land on
                    // the source.
                    int currentId = macroModel.getCurrentId();
                    int copyId = selectedUser.getOId() + 1;
                    macroModel.setCurrentId(copyId);
                    final MacroKeyTableModel.ConsoleCopy consoleCopy = macroModel.copyConsole();
                    macroModel.setCurrentId(currentId);
                    macroModel.pasteConsole(null, consoleCopy);
                    
                    // On a switch model the collected function keys go out in one batch, only when
                    // the list is not empty; a busy switch shows the dialog instead.
                    if (model instanceof TeraSwitchDataModel) {
                        List<FunctionKeyData> functionKeyChangedList = new ArrayList<>();
                        for (FunctionKeyData functionKeyData : model.getConfigData().getFunctionKeyDatas()) {
                            if (functionKeyData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                functionKeyChangedList.add(functionKeyData);
                            }
                        }
                        if (!functionKeyChangedList.isEmpty()) {
                            try {
                                ((TeraSwitchDataModel)model).sendFunctionKeyData(functionKeyChangedList);
                            } catch (BusyException ex) {
                                BusyDialog.showDialog();
                            }
                        }
                    }
                    // The model-wide commit at the UI threshold makes the pasted macro changes
                    // part of the configuration.
                    model.commit(model.getUIThreshold());
                }
                handle.finish();
            }
            // The wizard creates no new objects, so the result is always an empty set.
            return Collections.EMPTY_SET;
            
        }
    }
}
