/*
 * Provides a wizard action that copies the KVM assignment, meaning the video-access and no-access
 * CPU lists, from another active user group onto the user group held by an object reference. The
 * action is enabled only when other active groups exist and, if a switch data model is in the
 * lookup, online config mode is on. The iterator builds two panels: one chooses which settings to
 * copy and the other chooses the source group. On finish, instantiate reads both choices from the
 * wizard properties, writes the CPU lists under a temporary threshold, commits them, and sends the
 * group to the switch when the model is a TeraSwitchDataModel.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractCopyFromWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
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

public class UserGroupsCopyFromWizardAction extends AbstractDefinitionWizardAction<UserData> {

    private final LookupModifiable lm;
    private final ObjectReference<UserData> objectReference;

    public UserGroupsCopyFromWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<UserData> objectReference) {
        super(parent, NbBundle.getMessage(UserGroupsCopyFromWizardAction.class, "UserGroupsCopyFromWizardAction.copyfrom.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<UserData> availables = getAvailables();
        // The parent's enablement and at least one other active group are both required; when no
        // SwitchDataModel is in the lookup, the online-mode check is skipped.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            enabled = enabled && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    private Collection<UserData> getAvailables() {
        // Stays empty when no group is referenced, so isEnabled reports disabled instead of
        // dereferencing null.
        Collection<UserData> activeUserGroups = Collections.emptyList();
        
        if (objectReference.getObject() != null) {
            activeUserGroups = objectReference.getObject().getConfigDataManager().getActiveUserGroups();
            // Taking out the referenced group itself means a group is never offered as its own
            // copy source.
            activeUserGroups.remove(objectReference.getObject());
        }
        
        return activeUserGroups;
    }

    /**
     * Keeps the same lookup and reference as the action, so panels and instantiate read the group
     * current when they run.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<UserData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<UserData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractSelectSettingsWizardPanel() {

                @Override
                protected Collection<String> getSettings() {
                    // Only the KVM assignment label is offered; instantiate matches the selection
                    // against this same bundle key, so the two keys must stay equal.
                    final List<String> settings = new ArrayList<String>();
                    settings.add(NbBundle.getMessage(UserGroupsCopyFromWizardAction.class, "UserGroupsAssignment.tab.kvmassignment.text"));
                    return settings;
                }
            });
            panels.add(new AbstractCopyFromWizardPanel<UserData>(5, UserData.class) {

                @Override
                protected Collection<UserData> getAvailables() {
                    // Offers every active group except the one being edited, mirroring the
                    // action's own list.
                    Collection<UserData> activeUserGroups = objectReference.getObject().getConfigDataManager().getActiveUserGroups();
                    activeUserGroups.remove(objectReference.getObject());
                    
                    return activeUserGroups;
                }
            });

        }
        
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // With no wizard data nothing is changed and the progress handle is never started.
            if (getData() != null) {
                handle.start();
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                // Each panel stores its result under its own class name: the settings panel a list
                // of labels, the copy-from panel the chosen UserData.
                final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                final UserData selectedUserGroups = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), UserData.class);
                
                TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                final UserData userData = objectReference.getObject();
                final Threshold oldThreshold = userData.getThreshold();
                // The CPU edits are made under the UI local changes threshold; the previous
                // threshold is restored before committing at the model's UI threshold.
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                if (selectedContent.contains(NbBundle.getMessage(UserGroupsCopyFromWizardAction.class, "UserGroupsAssignment.tab.kvmassignment.text"))) {
                    Collection<CpuData> videoAccessCpuData = selectedUserGroups.getVideoAccessCpuDatas();
                    Collection<CpuData> noAccessCpuData = selectedUserGroups.getNoAccessCpuDatas();
                    
                    // The target group takes the source group's video-access and no-access CPU
                    // collections as returned by its getters.
                    userData.setVideoAccessCpus(videoAccessCpuData);
                    userData.setNoAccessCpus(noAccessCpuData);
                }

                userData.setThreshold(oldThreshold);
                userData.commit(model.getUIThreshold());
                
                if (model instanceof TeraSwitchDataModel) {
                    // Only a TeraSwitchDataModel pushes the changed group to the switch; on
                    // BusyException the busy dialog is shown and the local commit is kept.
                    try {
                        ((TeraSwitchDataModel) model).sendUserData(Arrays.asList(userData));
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }

                handle.finish();
            }
            // An empty set is returned whether or not data was present.
            return Collections.EMPTY_SET;
        }
    }

}
