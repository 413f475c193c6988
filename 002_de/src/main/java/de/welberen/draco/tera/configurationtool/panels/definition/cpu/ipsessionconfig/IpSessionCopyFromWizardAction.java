/*
 * Offers a "Copy From" wizard that copies chosen settings from another active remote onto the
 * remote currently being edited. The action is enabled only when at least one other active remote
 * exists and, if a switch model is in the lookup, online config mode is on. The wizard iterator
 * adds a settings-selection panel and then a source-selection panel. Its instantiate method reads
 * both choices from the wizard properties and applies them with setters under a temporary
 * threshold. It then commits the change and, for a switch model, sends the updated remote to the
 * switch.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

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
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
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
import org.openide.util.NbBundle.Messages;

@Messages({"IpSessionCopyFromWizardAction.copyfrom.text=Copy From"})
public class IpSessionCopyFromWizardAction extends AbstractDefinitionWizardAction<RemoteData> {

    // Lookup used to find the switch model and the config model when the action is enabled and
    // when the wizard finishes.
    private final LookupModifiable lm;
    // Holds the remote being edited, which is both the target of the copy and excluded from the
    // sources.
    private final ObjectReference<RemoteData> objectReference;

    public IpSessionCopyFromWizardAction(final AbstractDefinitionAssignment parent,
            final LookupModifiable lm,
            final ObjectReference<RemoteData> objectReference) {
        super(parent, Bundle.IpSessionCopyFromWizardAction_copyfrom_text(), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    /**
     * Defines whether this action is enabled depending on the current GUI
     * state. <br/>The action is enabled if other active remotes are available
     * to copy from and, when a switch model is present, the online config mode
     * is enabled.
     *
     * @return {@code true} if this action is enabled, otherwise {@code false}
     */
    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<RemoteData> availables = getAvailables();
        final boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    // Returns an empty list when nothing is selected; otherwise the active remotes minus the
    // edited one, so a remote is never offered as its own source.
    private Collection<RemoteData> getAvailables() {
        Collection<RemoteData> activeRemotes = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeRemotes = objectReference.getObject().getConfigDataManager().getActiveRemotes();
            activeRemotes.remove(objectReference.getObject());
        }

        return activeRemotes;
    }

    // Builds the two wizard steps and applies the copy when the wizard finishes; it shares the
    // lookup and the edited-remote reference with the outer action.
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<RemoteData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<RemoteData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {

            // The settings are offered by their localized labels, and instantiate compares the
            // selection against the same bundle messages, so a key changed here must also be
            // changed there.
            panels.add(new AbstractSelectSettingsWizardPanel() {

                @Override
                protected Collection<String> getSettings() {
                    final List<String> settings = new ArrayList<>();
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Type"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Password"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Hostname"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"));
                    settings.add(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"));

                    return settings;
                }
                
            });
            panels.add(new AbstractCopyFromWizardPanel<RemoteData>(5, RemoteData.class) {
                @Override
                protected Collection<RemoteData> getAvailables() {
                    // No null check here: the wizard can only be started while the action is
                    // enabled, and that requires the reference to hold a remote.
                    Collection<RemoteData> activeRemotes = objectReference.getObject().getConfigDataManager().getActiveRemotes();
                    activeRemotes.remove(objectReference.getObject());

                    return activeRemotes;
                }
            });
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {

            // Without wizard data nothing is copied and the progress handle is never started.
            if (getData() != null) {

                handle.start();
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());

                // Each panel stores its result under its own class name; the settings panel stores
                // a list of labels and the source panel stores the chosen remote.
                List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                RemoteData selectedRemote = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), RemoteData.class);
                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
          
                RemoteData remoteData = objectReference.getObject();
                                
                // The setters run under the local-changes threshold; the previous threshold is
                // restored before the commit, which then uses the model's UI threshold.
                final Threshold oldThreshold = remoteData.getThreshold();   
                remoteData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Type"))) {
                    remoteData.setType(selectedRemote.getType());
                } 
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"))) {
                    remoteData.setFullName(selectedRemote.getFullName());
                } 
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Password"))) {
                    remoteData.setPassword(selectedRemote.getPassword());
                } 
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"))) {
                    remoteData.setDomain(selectedRemote.getDomain());
                }
                // The host name label copies address, host name and port together, so these three
                // values always move as a group.
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Hostname"))) {
                    remoteData.setAddress(selectedRemote.getAddress());
                    remoteData.setHostName(selectedRemote.getHostName());
                    remoteData.setPort(selectedRemote.getPort());
                }
               
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Url"))) {
                    remoteData.setUrl(selectedRemote.getUrl());
                }
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"))) {
                    remoteData.setResolution(selectedRemote.getResolution());
                } 
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"))) {
                    remoteData.setTimeout(selectedRemote.getTimeout());
                } 
                if (selectedContent.contains(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"))) {
                    remoteData.setSoundEnabled(selectedRemote.isSoundEnabled());
                } 
                
                remoteData.setThreshold(oldThreshold);
                
                remoteData.commit(model.getUIThreshold());    
                
                // Only a switch model pushes the change to the device; if the switch is busy, a
                // busy dialog is shown and no error is raised.
                if (model instanceof TeraSwitchDataModel) {
                    try {
                        ((TeraSwitchDataModel) model).sendRemoteData(Arrays.asList(new RemoteData[]{remoteData}));
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }

                handle.finish();
            }

            // The wizard creates no new objects, so the result is always an empty set.
            return Collections.EMPTY_SET;
        }

    }

}
