/*
 * Offers a two-step wizard for configuring sessions of remote CPUs. isEnabled shows the action
 * only when remote CPUs exist among the active CPUs and, if a switch model is present, online
 * configuration mode is on. The iterator registers a new property change support in the shared
 * lookup and then adds the CPU selection panel followed by the session management panel, both
 * built on that same lookup. Finishing the wizard only starts and finishes the progress handle.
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
    
    private final LookupModifiable lm;
    private final ObjectReference<CpuData> objectReference;

    public IpCpuConfigWizardAction(final AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<CpuData> objectReference) {
        super(parent, Bundle.IpCpuConfigWizardAction_title_text(), objectReference);
        this.lm=lm;
        this.objectReference=objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new ConfigureWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        final Collection<CpuData> availables = getAvailables();
        // Example: with three active CPUs of which none is remote, availables is empty and the
        // action is disabled, whatever the superclass reports.
        boolean enabled = super.isEnabled() && !availables.isEmpty(); 
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        // Without a SwitchDataModel in the lookup, the online mode check is skipped rather than
        // treated as off.
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        } else {
            return enabled;
        }
    }

    /**
     * Collects the active CPUs whose isRemote is true, the same filter the selection panel uses to
     * fill its combo box. Returns an empty list when no TeraConfigDataModel is in the lookup.
     */
    private Collection<CpuData> getAvailables() {
        final Collection<CpuData> remoteCpus = new ArrayList<>();
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            for (CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
                if (cpuData.isRemote()) {
                    remoteCpus.add(cpuData);
                }
            }
        }
        return remoteCpus;
    }

    
    private static final class ConfigureWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<CpuData> objectReference;

        public ConfigureWizardIterator(LookupModifiable lm, ObjectReference<CpuData> objectReference) {
            this.lm=lm;
            this.objectReference=objectReference;            
        }
        
        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // A new change support is added to the shared lookup each time the panels are created,
            // before the panels themselves are built.
            final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);

            lm.addLookupItem(pcs);
            
            // The order sets the wizard steps: the CPU is chosen first, and the selection panel
            // stores it under PROPERTY_IPCPU.
            panels.add(new SelectIpCpuWizardPanel(lm, objectReference));
            panels.add(new SessionManagementWizardPanel(lm));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Starts and finishes the handle with no work between them and returns an empty set,
            // so completing the wizard creates no new objects.
            handle.start();
            
            handle.finish();
            return Collections.EMPTY_SET;
        }
    }

}
