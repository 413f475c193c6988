/*
 * Copies selected settings from one CPU onto other active CPUs through a two-page wizard.
 * actionPerformed asks for confirmation first when the model is a switch model older than V0308.
 * isEnabled requires at least one other active CPU, plus online config mode when a SwitchDataModel
 * is in the lookup. The first page lists settings gated by config version; the second lists target
 * CPUs, leaving out sessions and the source CPU. instantiate reads both page results from the
 * wizard properties, copies each chosen value, commits each target and, for switch models, passes
 * the targets to sendCpuData.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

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
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class CpuAssignToWizardAction extends AbstractDefinitionWizardAction<CpuData> {

    /**
     * Provides the data models used for version checks, the online-mode check and the commit
     * threshold.
     */
    private final LookupModifiable lm;
    /**
     * Points to the source CPU whose values are copied.
     */
    private final ObjectReference<CpuData> objectReference;
    
    public CpuAssignToWizardAction(AbstractDefinitionAssignment parent,
                                          LookupModifiable lm,
                                          ObjectReference<CpuData> objectReference) {
        super(parent, NbBundle.getMessage(CpuAssignToWizardAction.class, "CpuAssignToWizardAction.assignto.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }
    
    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Each wizard run gets a new iterator that shares this action's lookup and source
        // reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Only switch models older than V0308 get the confirmation; all other models start the
        // wizard at once.
        if (model instanceof TeraSwitchDataModel && model.getConfigMetaData().getVersion() < Version.V0308) {
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    NbBundle.getMessage(CpuAssignToWizardAction.class, "CpuAssignToWizardAction.info.text"), 
                    NbBundle.getMessage(CpuAssignToWizardAction.class, "CpuAssignToWizardAction.assignto.text"), 
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.INFORMATION_MESSAGE);
            // Any answer other than Yes, including closing the dialog, cancels the wizard.
            if (state == JOptionPane.YES_OPTION) {
                super.actionPerformed(e);
            }
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public boolean isEnabled() {
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        
        final Collection <CpuData> availables = getAvailables();
        // Needs at least one active CPU besides the source; with no source CPU, getAvailables is
        // empty and the action is disabled.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        // Without a SwitchDataModel in the lookup, online config mode is not checked.
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        } else {
            return enabled;
        }
    }
    
    /**
     * Returns the collection from getActiveCpus with the source CPU removed from it. Unlike the
     * wizard page, this check does not leave out sessions.
     */
    private Collection<CpuData> getAvailables() {
        Collection<CpuData> activeCpus = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeCpus = objectReference.getObject().getConfigDataManager().getActiveCpus();
            activeCpus.remove(objectReference.getObject());
        }
        return activeCpus;
    }
    
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<CpuData> objectReference;

        AssignmentWizardIterator(LookupModifiable lm, 
                ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        @SuppressWarnings("rawtypes")
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            
            // Setting labels are localized messages, and instantiate matches them with the same
            // message lookups, so the keys used here and there must stay the same.
            panels.add(new AbstractSelectSettingsWizardPanel() {

                @Override
                protected Collection<String> getSettings() {
                    
                    List<String> settings = new ArrayList<>();
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate"));
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"));
                    
                    final TeraConfigDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraConfigDataModel.class);
                    
                    // From V0306 on, FixColor replaces FixFrame. With no model, FixFrame is
                    // offered.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.FixColor"));
                    } else {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.FixFrame"));
                    }
                    
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.Reference"));

                    // Further settings are gated by version: CPU color and 2Step from V0305,
                    // Exclusive from V0306, MscDisable from V0308, and the access dialog from
                    // V0400. With no model, only the four base settings remain.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.CpuColor"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.2Step"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.Exclusive"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0308)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.MscDisable"));
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.AccessDialog"));
                    }
                    // SessionFollow is offered only when the source CPU is remote and the version
                    // is at least V0402.
                    if (AssignmentWizardIterator.this.objectReference.getObject().isRemote() && (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0402))) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.SessionFollow"));
                    }
                        
                    return settings;                    
                }
            });
            
            // The target page builds its own list from the active CPUs, leaving out sessions and
            // the source CPU itself.
            panels.add(new AbstractAssignToWizardPanel<CpuData>(lm, objectReference, CpuData.class) {
                @Override
                protected Collection<CpuData> getAvailables() {
                    List<CpuData> activeCpus = new ArrayList<>();
                    for (CpuData cpuData : AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveCpus()) {
                        // we do not want to assign the settings to a session and to ourself!
                        if (!cpuData.isSession() && !cpuData.equals(AssignmentWizardIterator.this.objectReference.getObject())) {
                            activeCpus.add(cpuData);
                        }
                    }
                    return activeCpus;
                }
            });
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // With no wizard data, nothing is changed and the progress handle is never started.
            if (getData() != null) {
                handle.start();
                try {
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // Each page stores its result under the class name of its base panel type, and
                    // these names are the keys used to read it back.
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<CpuData> selectedCpus = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);

                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                    final CpuData cpuData = objectReference.getObject();
                    // Each target is changed separately, from threshold setup to commit.
                    for (final CpuData cpApply : selectedCpus) {
                        // encapsulate all changes in a threshold to prevent model updates
                        final Threshold oldThreshold = cpApply.getThreshold();
                        // The setters below run under the local-UI-changes threshold, and the
                        // original threshold is restored before the commit.
                        cpApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate"))) {
                            cpApply.setStatusAllowPrivate(cpuData.isStatusAllowPrivate());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"))) {
                            cpApply.setStatusForcePrivate(cpuData.isStatusForcePrivate());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.FixFrame"))) {
                            cpApply.setStatusFixFrame(cpuData.isStatusFixFrame());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.FixColor"))) {
                            cpApply.setFixColor(cpuData.getFixColor());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.Reference"))) {
                            cpApply.setStatusReference(cpuData.isStatusReference());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.2Step"))) {
                            cpApply.setStatus2Step(cpuData.isStatus2Step());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.Exclusive"))) {
                            cpApply.setStatusExclusive(cpuData.isStatusExclusive());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.CpuColor"))) {
                            cpApply.setCpuColor(cpuData.getCpuColor());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.MscDisable"))) {
                            cpApply.setStatusMscDisable(cpuData.isStatusMscDisable());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.AccessDialog"))) {
                            cpApply.setStatusAccessDialog(cpuData.isStatusAccessDialog());
                            // The access dialog setting copies three fields together: the status,
                            // the dialog response and the dialog delay.
                            cpApply.setDlgResponse(cpuData.getDlgResponse());
                            cpApply.setDlgDelay(cpuData.getDlgDelay());
                        }
                        // Even when selected, SessionFollow is copied only if both the source and
                        // the target are remote.
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.SessionFollow"))
                                && (cpApply.isRemote() && cpuData.isRemote())) {
                            cpApply.setStatusSessionFollow(cpuData.isStatusSessionFollow());
                        }
                        cpApply.setThreshold(oldThreshold);
                        // Commits with the model's UI threshold, which requires a
                        // TeraConfigDataModel in the lookup at this point.
                        cpApply.commit(model.getUIThreshold());
                    }
                    // Only switch models pass the changed CPUs on to sendCpuData, in one call
                    // after the loop.
                    if (model instanceof TeraSwitchDataModel) {
                        ((TeraSwitchDataModel)model).sendCpuData(selectedCpus);
                    }
                } catch (final BusyException e) {
                    // A BusyException leaves the try block, so targets after the point of failure
                    // are not changed and sendCpuData is skipped.
                    BusyDialog.showDialog();
                }
                // Runs after a normal finish and also after the busy path.
                handle.finish();
            }
            // The wizard reports no created objects.
            return Collections.EMPTY_SET;
        }
    }

}
