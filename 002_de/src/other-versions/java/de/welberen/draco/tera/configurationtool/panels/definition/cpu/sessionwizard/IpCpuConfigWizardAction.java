/*
 * A definition wizard action over CpuData that is enabled only when its superclass allows it, when
 * at least one active CPU reports isRemote(), and, if a SwitchDataModel is in the lookup, when
 * online config mode is on. Opening it builds a ConfigureWizardIterator. That iterator puts a
 * fresh CustomPropertyChangeSupport into the shared lookup, then adds the CPU selection panel
 * followed by the session management panel, and both panels share that lookup. Finishing the
 * wizard performs no model change of its own.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.sessionwizard;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

public class IpCpuConfigWizardAction extends AbstractDefinitionWizardAction<CpuData> {

    /**
     * Shared lookup, handed on to the iterator and to every panel it creates.
     */
    private final LookupModifiable lm;
    /**
     * The CPU the action was created for; it goes both to the superclass and to the selection
     * panel, which preselects it.
     */
    private final ObjectReference<CpuData> objectReference;

    public IpCpuConfigWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<CpuData> objectReference) {
        super(parent, Bundle.IpCpuConfigWizardAction_title_text(), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Each call builds a new iterator, so its panels are new objects too.
        return new ConfigureWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        final Collection<CpuData> availables = getAvailables();
        // With no remote active CPUs the action stays disabled, whatever the superclass reports.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        // Without a SwitchDataModel in the lookup, the online-mode condition is skipped rather
        // than treated as off.
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }

        return enabled;

    }

    /**
     * Applies the same isRemote() filter over active CPUs as SelectIpCpuWizardPanel; the result is
     * empty when no TeraConfigDataModel is in the lookup.
     */
    private Collection<CpuData> getAvailables() {
        final Collection<CpuData> remoteCpus = new ArrayList<>();
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (null != model) {
            for (CpuData cpuData : model.getConfigDataManager().getActiveCpus())
                if (cpuData.isRemote()) {
                    remoteCpus.add(cpuData);
                }
        }
        return remoteCpus;
    }


    private static final class ConfigureWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<CpuData> objectReference;

        ConfigureWizardIterator(LookupModifiable lm, ObjectReference<CpuData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
            // Goes into the lookup before the panels are built; every call to this method adds
            // another instance.
            lm.addLookupItem(pcs);

            panels.add(new SelectIpCpuWizardPanel(lm, objectReference));
            panels.add(new SessionManagementWizardPanel(lm));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Only drives the progress handle through start and finish and returns an empty raw
            // set, so finishing creates no objects.
            handle.start();
            handle.finish();
            return Collections.EMPTY_SET;
        }
    }
}
