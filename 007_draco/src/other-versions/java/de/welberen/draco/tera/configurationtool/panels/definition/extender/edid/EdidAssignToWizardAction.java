/*
 * Offers an action that copies the current extender's EDID data to other CPU extenders through a
 * three-step wizard: pick the targets, confirm, then run the update. The action keeps the lookup
 * and object reference taken from its parent assignment and hands them to
 * AssignmentWizardIterator, which builds the panels. The selection panel stores the chosen
 * extenders as a list in the WizardDescriptor, and instantiate itself creates nothing. The action
 * is enabled only while a switch model is in the lookup, the chosen EDID slot is valid and online
 * configuration mode is on.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.ConfirmWizardPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

/**
 * Wizard to assign the current EDID data to other Extenders.
 * 
 */
public class EdidAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {
   
    /**
     * Lookup of the parent assignment, queried for the SwitchDataModel and passed to the wizard
     * panels.
     */
    private final LookupModifiable lm;
    
    private final ObjectReference<ExtenderData> objectReference;
    
    /**
     * The EDID slot whose validity decides isEnabled.
     */
    private final int edidLevel;

    public EdidAssignToWizardAction(final AbstractDefinitionAssignment parent, final int edidLevel) {
        super(parent, Bundle.EdidAssignToWizardAction_assignto_name(), parent.getObjectReference());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_assign.png", false));
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        this.edidLevel = edidLevel;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // A new iterator is built each time the wizard is requested, and it shares this action's
        // lookup and object reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {

        boolean enabled = false;

        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        // Without a SwitchDataModel in the lookup, the action stays disabled and the extender is
        // never examined.
        if (model != null) {
            final ExtenderData extenderData = objectReference.getObject();
            // Short-circuit order matters: the EDID slot is read only once the superclass enables
            // the action, and online mode is checked last.
            enabled = super.isEnabled() && extenderData.getEdidData(edidLevel).isStatusValid() && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    /**
     * The {@link AssignmentWizardIterator} iterates over all steps for
     * assigning the EDID data to one or more CPU Extenders.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {
        
        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        public AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The first panel lets the user pick target extenders from the candidates returned by
            // getAvailables.
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                public String getName() {
                    return Bundle.EdidAssignToWizardAction_assignto_description();
                }

                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // Candidates start as the configuration's active extenders, and the next line
                    // removes the source extender so it is never offered as its own target.
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    for (Iterator<ExtenderData> iter = activeExtenders.iterator(); iter.hasNext();) {
                        final ExtenderData extenderData = iter.next();
                        // Keeps only CPU extenders whose EDID support state is SUPPORTED. For
                        // example, from {source, supported CPU B, non-CPU C, unsupported CPU D},
                        // only B remains.
                        if (!(extenderData.isCpuType() && (EdidUtilities.getSupportState(AssignmentWizardIterator.this.lm, extenderData) == EdidUtilities.Support.SUPPORTED))) {
                            iter.remove();
                        }
                    }
                    return activeExtenders;
                }

                @Override
                public void storeSettings(final WizardDescriptor data) {
                    // Copies the assigned extenders into a new ArrayList, stored under the
                    // AbstractAssignToWizardPanel class name as the property key.
                    final List<ExtenderData> list = new ArrayList<ExtenderData>();
                    for (ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
            });
            // Panel order is selection, then confirmation, then the update panel.
            panels.add(new ConfirmWizardPanel(Bundle.EdidAssignToWizardAction_type_name()));
            // The update panel receives the extender object that is current when the panels are
            // created, not the reference itself.
            panels.add(new UpdateEdidWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Returns an empty set, so finishing the wizard yields no created objects.
            return Collections.emptySet();
        }
    };

}
