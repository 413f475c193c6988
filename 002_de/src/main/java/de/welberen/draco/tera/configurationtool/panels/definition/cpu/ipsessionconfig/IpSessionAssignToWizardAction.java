/*
 * Provides a wizard action that copies chosen settings from one RemoteData entry onto other active
 * remotes. The action is enabled only when at least one other active remote exists. When a switch
 * data model is in the lookup, online configuration mode must also be on. For a switch model below
 * firmware version V0308, a confirmation dialog comes before the wizard. The nested iterator
 * builds a settings panel and a target panel. Its instantiate method reads both selections from
 * the wizard properties, applies them to each target, commits each one, and for a switch model
 * sends the targets.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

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
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

public class IpSessionAssignToWizardAction extends AbstractDefinitionWizardAction<RemoteData> {
  /**
   * Lookup source for the data models. The wizard iterator gets it too.
   */
  private final LookupModifiable lm;
  /**
   * Holds the source remote whose values are copied. It is read at the time of each call, so the
   * source can change between enabling and running.
   */
  private final ObjectReference<RemoteData> objectReference;

  public IpSessionAssignToWizardAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<RemoteData> objectReference) {
    super(parent, Bundle.IpSessionAssignToWizardAction_assignto_text(), objectReference);

    this.lm = lm;
    this.objectReference = objectReference;
  }

  @Override
  protected ProgressInstantiatingWizardIterator getWizardIterator() {
    // A fresh iterator is built for each wizard run, and it shares the same lookup and reference
    // as this action.
    return new AssignmentWizardIterator(lm, objectReference);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
      // If no TeraConfigDataModel is in the lookup, model is null. The instanceof test then fails
      // and the wizard opens without a prompt.
      TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
      // older switch firmware versions get a confirmation first
      if (model instanceof TeraSwitchDataModel && model.getConfigMetaData().getVersion() < Version.V0308) {
          // The keys are resolved against this class rather than through Bundle. Since both sit in
          // the same package, the same bundle answers.
          int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                  org.openide.util.NbBundle.getMessage(IpSessionAssignToWizardAction.class, "IpSessionAssignToWizardAction.info.text"),
                  org.openide.util.NbBundle.getMessage(IpSessionAssignToWizardAction.class, "IpSessionAssignToWizardAction.assignto.text"), OptionPane.YES_NO_OPTION, OptionPane.INFORMATION_MESSAGE);
          // Only YES opens the wizard. NO or closing the dialog does nothing.
          if (state == OptionPane.YES_OPTION) {
              super.actionPerformed(e);
          }
      } else {
          super.actionPerformed(e);
      }
  }

  @Override
  public boolean isEnabled() {
      // This looks up SwitchDataModel rather than TeraConfigDataModel, so the online-mode check
      // applies only when a switch data model is present.
      SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
      final Collection<RemoteData> availables = getAvailables();
      // Example: if the source is the only active remote, removing it leaves an empty collection,
      // so the action is disabled.
      boolean enabled = super.isEnabled() && !availables.isEmpty();
      if (model != null) {
          return enabled && model.isOnlineConfigModeEnabled();
      }
      return enabled;
  }

  /**
   * Returns the active remotes of the source's config manager without the source itself. If there
   * is no source object, it returns an immutable empty list, which makes isEnabled false.
   */
  private Collection<RemoteData> getAvailables() {
    Collection<RemoteData> activeRemotes = Collections.<RemoteData>emptyList();
    if (objectReference.getObject() != null) {
      activeRemotes = objectReference.getObject().getConfigDataManager().getActiveRemotes();
      activeRemotes.remove(objectReference.getObject());
    }
    return activeRemotes;
  }

  /**
   * A static nested class, so it keeps its own references to the lookup and the source and none to
   * the action.
   */
  private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {
    private final LookupModifiable lm;
    private final ObjectReference<RemoteData> objectReference;

    AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<RemoteData> objectReference) {
      this.lm = lm;
      this.objectReference = objectReference;
    }

    @Override
    protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
      // The labels are localized strings from RemoteData's bundle. instantiate recognizes a
      // selected setting by comparing against the same lookups, so both lists must use identical
      // keys.
      panels.add(new AbstractSelectSettingsWizardPanel() {
        @Override
        protected Collection<String> getSettings() {
          final List<String> settings = new ArrayList<>();
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Type"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Password"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Hostname"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Url"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"));
          settings.add(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"));
          return settings;
        }
      });
      // Uses the same filter as the action's getAvailables but has no null check. It relies on
      // isEnabled having ensured that a source exists.
      panels.add(new AbstractAssignToWizardPanel<RemoteData>(lm, objectReference, RemoteData.class) {
        @Override
        protected Collection<RemoteData> getAvailables() {
          final Collection<RemoteData> activeRemotes = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveRemotes();
          activeRemotes.remove(AssignmentWizardIterator.this.objectReference.getObject());
          return activeRemotes;
        }
      });
    }

    @Override
    public Set instantiate(ProgressHandle handle) throws IOException {
      // With no wizard data, nothing is applied or sent.
      if (getData() != null) {
        handle.start();
        try {
          // Each panel's result is read from the wizard properties under that panel's class name:
          // a list of labels and a collection of target remotes.
          final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
          final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
          final Collection<RemoteData> selectedRemotes = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);

          final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
          final RemoteData remoteData = objectReference.getObject();
          for (final RemoteData remApply : selectedRemotes) {
            // Setters run under THRESHOLD_UI_LOCAL_CHANGES. The remote's own threshold is restored
            // before the commit at the model's UI threshold.
            final Threshold oldThreshold = remApply.getThreshold();
            remApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Type"))) {
              remApply.setType(remoteData.getType());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"))) {
              remApply.setFullName(remoteData.getFullName());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Password"))) {
              remApply.setPassword(remoteData.getPassword());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"))) {
              remApply.setDomain(remoteData.getDomain());
            }
            // Selecting Hostname copies address, host name and port together.
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Hostname"))) {
              remApply.setAddress(remoteData.getAddress());
              remApply.setHostName(remoteData.getHostName());
              remApply.setPort(remoteData.getPort());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Url"))) {
              remApply.setUrl(remoteData.getUrl());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"))) {
              remApply.setResolution(remoteData.getResolution());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"))) {
              remApply.setTimeout(remoteData.getTimeout());
            }
            if (selectedContent.contains(org.openide.util.NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"))) {
              remApply.setSoundEnabled(remoteData.isSoundEnabled());
            }
            remApply.setThreshold(oldThreshold);
            // Each target is committed inside the loop, so a failure partway leaves the earlier
            // targets committed.
            remApply.commit(model.getUIThreshold());
          }

          // Only a switch model sends anything: the whole selected collection at once, after all
          // commits.
          if (model instanceof TeraSwitchDataModel) {
            ((TeraSwitchDataModel) model).sendRemoteData(selectedRemotes);
          }
        } catch (BusyException e) {
          // A BusyException stops the remaining targets and the send, and a busy dialog is shown
          // instead. handle.finish still runs afterwards.
          BusyDialog.showDialog();
        }
        handle.finish();
      }
      // The wizard produces no new objects, so the returned set is always empty.
      return Collections.emptySet();
    }
  }
}
