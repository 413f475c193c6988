/*
 * Copies chosen settings from another active CPU onto the CPU held by the reference, through a
 * two-step wizard. isEnabled allows the action only when at least one other active CPU exists and,
 * if a switch model is present, when online config mode is on. The iterator's first panel offers a
 * list of setting labels that depends on the configuration version and on whether the target is
 * remote. The second panel picks the source CPU from the non-session active CPUs other than the
 * target. instantiate reads both choices back from the wizard properties, applies each ticked
 * setting, commits, and pushes the CPU to the device when the model is a switch model.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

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
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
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

/**
 * Wizard action on the CPU definition view; its label comes from the bundle key passed to the
 * superclass, and the same reference is handed to the superclass and kept here for the iterator.
 */
public class CpuCopyFromWizardAction extends AbstractDefinitionWizardAction<CpuData> {

    /**
     * The data models are looked up from this on each use instead of being stored, so each call
     * sees whatever model the lookup holds at that moment.
     */
    private final LookupModifiable lm;

    /**
     * The target CPU; it is shared with the iterator so the panels and instantiate act on the
     * object the reference holds when the wizard runs.
     */
    private final ObjectReference<CpuData> objectReference;

    CpuCopyFromWizardAction(final AbstractDefinitionAssignment parent,
            final LookupModifiable lm,
            final ObjectReference<CpuData> objectReference) {
        super(parent, NbBundle.getMessage(CpuCopyFromWizardAction.class, "CpuCopyFromWizardAction.copyfrom.text"), objectReference); //NOI18N
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A new iterator is built for each run, carrying the same lookup and reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        // With no SwitchDataModel in the lookup, only the base check and the existence of another
        // CPU decide; with one, online config mode must also be enabled.
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        Collection<CpuData> availables = getAvailables();
        // Example: if the target is the only active CPU, getAvailables removes it, leaves an empty
        // collection, and the action is disabled.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    /**
     * Returns the active CPUs minus the target, or an empty list when the reference holds no
     * object; unlike the picker panel's list, session CPUs are not filtered out here.
     */
    private Collection<CpuData> getAvailables() {
        Collection<CpuData> activeCpus = Collections.<CpuData>emptyList();
        if (objectReference.getObject() != null) {
            activeCpus = objectReference.getObject().getConfigDataManager().getActiveCpus();
            activeCpus.remove(objectReference.getObject());
        }
        return activeCpus;
    }

    /**
     * Builds the settings and source panels and applies the result; it needs the reference to hold
     * a CPU, since both panels and instantiate dereference it.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<CpuData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm,
                final ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // Each entry is a localized label, and instantiate matches ticked entries by the same
            // bundle keys, so a key added here needs a matching branch there.
            panels.add(new AbstractSelectSettingsWizardPanel() {

                @Override
                protected Collection<String> getSettings() {
                    List<String> settings = new ArrayList<>();
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate")); //NOI18N
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate")); //NOI18N
                    // With no model only the four ungated labels appear: AllowPrivate,
                    // ForcePrivate, FixFrame and Reference. Example at V0305: FixFrame is kept,
                    // 2Step and CpuColor are added, and the list has six entries.
                    TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    // From V0306 on, FixColor takes the place of FixFrame, so both are never
                    // offered together.
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.FixColor"));
                    } else {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.FixFrame")); //NOI18N
                    }

                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.Reference")); //NOI18N
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.2Step"));  //NOI18N
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0306)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.Exclusive")); //NOI18N
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0305)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.CpuColor")); //NOI18N
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0308)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.MscDisable")); //NOI18N
                    }
                    if (model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.AccessDialog"));
                    }
                    // SessionFollow is offered only for a remote target on V0400 or later.
                    if (objectReference.getObject().isRemote() && model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400)) {
                        settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.SessionFollow")); //NOI18N
                    }   
                    return settings;
                }
            });
            // Source picker; it receives the candidate CPUs from getAvailables below.
            panels.add(new AbstractCopyFromWizardPanel<CpuData>(5, CpuData.class) {

                @Override
                protected Collection<CpuData> getAvailables() {
                    List<CpuData> activeCpus = new ArrayList<>();
                    for (CpuData cpuData : objectReference.getObject().getConfigDataManager().getActiveCpus()) {
                        // Session CPUs and the target itself cannot be chosen as the source.
                        if (!cpuData.isSession() && !cpuData.equals(objectReference.getObject())) {
                            activeCpus.add(cpuData);
                        }
                    }
                    return activeCpus;
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Without wizard data nothing is applied and the progress handle is never started.
            if (getData() != null) {
                handle.start();
                // Both panels store their results in the wizard properties under their class
                // names: the ticked labels as a List and the chosen source as a CpuData.
                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                final CpuData selectedCpu = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), CpuData.class);
                TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                CpuData cpuData = objectReference.getObject();
                // The setters run under THRESHOLD_UI_LOCAL_CHANGES. The old threshold is restored
                // before the commit so the commit at the model's UI threshold (the local changes
                // threshold when there is no model) covers them all.
                Threshold oldThreshold = cpuData.getThreshold();
                cpuData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                // Each value is copied only when its label was ticked; labels not offered for the
                // version are never in the list, so their setters are skipped.
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate"))) { //NOI18N
                    cpuData.setStatusAllowPrivate(selectedCpu.isStatusAllowPrivate());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"))) { //NOI18N
                    cpuData.setStatusForcePrivate(selectedCpu.isStatusForcePrivate());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.FixFrame"))) { //NOI18N
                    cpuData.setStatusFixFrame(selectedCpu.isStatusFixFrame());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.FixColor"))) { //NOI18N
                    cpuData.setFixColor(selectedCpu.getFixColor());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.Reference"))) { //NOI18N
                    cpuData.setStatusReference(selectedCpu.isStatusReference());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.2Step"))) { //NOI18N
                    cpuData.setStatus2Step(selectedCpu.isStatus2Step());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.Exclusive"))) { //NOI18N
                    cpuData.setStatusExclusive(selectedCpu.isStatusExclusive());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.CpuColor"))) { //NOI18N
                    cpuData.setCpuColor(selectedCpu.getCpuColor());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.MscDisable"))) { //NOI18N
                    cpuData.setStatusMscDisable(selectedCpu.isStatusMscDisable());
                }
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.AccessDialog"))) { //NOI18N
                    // Access dialog settings travel together: the flag, the dialog response and
                    // the delay are copied as one unit.
                    cpuData.setStatusAccessDialog(selectedCpu.isStatusAccessDialog());
                    cpuData.setDlgResponse(selectedCpu.getDlgResponse());
                    cpuData.setDlgDelay(selectedCpu.getDlgDelay());
                }
                // Remoteness is checked on both sides here because the source CPU may not be
                // remote even when the target is.
                if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.SessionFollow")) //NOI18N
                        && cpuData.isRemote() && selectedCpu.isRemote()) {
                    cpuData.setStatusSessionFollow(selectedCpu.isStatusSessionFollow());
                }
                cpuData.setThreshold(oldThreshold);
                cpuData.commit(model != null ? model.getUIThreshold() : AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                // Only a switch model sends the committed CPU to the device; a plain configuration
                // model keeps the change local. If the device is busy, a busy dialog is shown, the
                // local commit stays, and the handle is still finished.
                if (model instanceof TeraSwitchDataModel) {
                    try {
                        ((TeraSwitchDataModel) model).sendCpuData(Arrays.asList(cpuData));
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
                handle.finish();
            }
            // Always an empty set, because the wizard changes an existing CPU rather than creating
            // objects.
            return Collections.EMPTY_SET;
        }
    }
}
