/*
 * Runs a wizard that copies chosen status settings (allow private, force private, fix frame) from
 * the referenced CPU to other active CPUs. The action is enabled only when the base action allows
 * it and other active CPUs exist. If a SwitchDataModel is in the lookup, its online config mode
 * must also be on. The wizard has two panels: one picks the settings and one picks the target
 * CPUs. instantiate reads both choices back from the wizard properties, applies and commits the
 * flags on each target, and sends the targets through a TeraSwitchDataModel when the model is one.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class CpuAssignToWizardAction extends AbstractDefinitionWizardAction<CpuData> {
    
    private LookupModifiable lm;
    private ObjectReference<CpuData> objectReference;

    public CpuAssignToWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<CpuData> objectReference) {
        // The action label comes from the resource bundle key next to this class.
        super(parent, NbBundle.getMessage(CpuAssignToWizardAction.class, "CpuAssignToWizardAction.assignto.text"), objectReference); // NOI18N
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A fresh iterator is built for each run, sharing this action's lookup and CPU reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }
    
    @Override
    public boolean isEnabled() {
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        Collection<CpuData> availables = getAvailables();
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        // Without a switch model in the lookup, the online mode check is skipped and only the base
        // and availability conditions apply.
        if (model != null) {
            return (enabled && model.isOnlineConfigModeEnabled());
        } else {
            return enabled;
        }
    }
    
    private Collection<CpuData> getAvailables() {
        // With no CPU referenced, the empty list keeps the action disabled.
        Collection<CpuData> activeCpus = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeCpus = objectReference.getObject().getConfigDataManager().getActiveCpus();
            // The source CPU is removed, so the action needs at least one other active CPU.
            activeCpus.remove(objectReference.getObject());
        }
        return activeCpus;      
    }
    
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {
        
        private LookupModifiable lm;
        private ObjectReference<CpuData> objectReference;
        
        public AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The three labels offered here are the same bundle strings that instantiate later
            // looks for, so both places must use identical keys.
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    List<String> settings = new ArrayList<String>();
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate")); // NOI18N
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"));   // NOI18N
                    settings.add(NbBundle.getMessage(CpuData.class, "CpuData.Status.FixFrame"));   // NOI18N
                    return settings;
                }
            });
            panels.add(new AbstractAssignToWizardPanel<CpuData>(lm, objectReference, CpuData.class) {

                @Override
                protected Collection<CpuData> getAvailables() {
                    // Target choices exclude the source CPU, as the action's own availability
                    // check does. This assumes the reference holds a CPU.
                    Collection<CpuData> activeCpus = (AssignmentWizardIterator.this.objectReference.getObject()).getConfigDataManager().getActiveCpus();
                    activeCpus.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    return activeCpus;
                }
            });
        }
        
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // If the wizard has no data, nothing is applied and the empty set is still returned.
            if (getData() != null) {
                handle.start();
                try {
                    @SuppressWarnings("unchecked")
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // Each panel's result is stored in the wizard properties under that panel's
                    // class name. This gives the chosen labels and the chosen target CPUs.
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<CpuData> selectedCpus = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);

                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final CpuData cpuData = objectReference.getObject();
                    
                    for (CpuData cpApply : selectedCpus) {
                        // Each target is edited under THRESHOLD_UI_LOCAL_CHANGES and then gets its
                        // previous threshold back. It is then committed with the model's UI
                        // threshold.
                        final Threshold oldThreshold = cpApply.getThreshold();
                        cpApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        
                        // Only the chosen settings are copied. For example, choosing AllowPrivate
                        // and FixFrame copies those two values from the source, and the target's
                        // ForcePrivate stays unchanged.
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate"))) {    // NOI18N
                            cpApply.setStatusAllowPrivate(cpuData.isStatusAllowPrivate());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"))) {   // NOI18N
                            cpApply.setStatusForcePrivate(cpuData.isStatusForcePrivate());
                        }
                        if (selectedContent.contains(NbBundle.getMessage(CpuData.class, "CpuData.Status.FixFrame"))) {   // NOI18N
                            cpApply.setStatusFixFrame(cpuData.isStatusFixFrame());
                        }
                        
                        cpApply.setThreshold(oldThreshold);
                        cpApply.commit(model.getUIThreshold());
                    }
                    
                    // Only a TeraSwitchDataModel receives the changed CPUs through sendCpuData.
                    // Other models keep just the committed local change.
                    if (model instanceof TeraSwitchDataModel) {
                        ((TeraSwitchDataModel)model).sendCpuData(selectedCpus);
                    }
                    
                } catch (BusyException e) {
                    // On a BusyException the busy dialog is shown. Targets committed before the
                    // exception are not rolled back here.
                    BusyDialog.showDialog();
                }
        
                // The progress handle is finished after both the normal path and the busy path.
                handle.finish();
            }
            
            // The wizard returns no created objects.
            return Collections.EMPTY_SET;
        }
    }
}
