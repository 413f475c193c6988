/*
 * Wizard action that assigns the HID data of the referenced extender to other extenders. Its
 * iterator builds three steps in order: a selection step listing eligible target extenders, a
 * confirm step, and an UpdateHidWizardPanel for the source extender. The selection step stores the
 * chosen targets in the wizard descriptor. The action is enabled only when a SwitchDataModel is in
 * the lookup, the base action is enabled, the HID status is valid and online configuration mode is
 * on. instantiate returns an empty set and does no further work.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.ConfirmWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.edid.EdidUtilities;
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

public class HidAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public HidAssignToWizardAction(AbstractDefinitionAssignment parent) {
        super(parent, Bundle.HidAssignToWizardAction_assignto_name(), parent.getObjectReference());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_assign.png", false));
        setShortDescription(Bundle.HidAssignToWizardAction_assignto_description());

        // Both fields come from the parent assignment, so the wizard works on the same lookup and
        // extender reference as the parent.
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }
    
    @Override
    public boolean isEnabled() {
        boolean enabled = false;
        // Without a SwitchDataModel in the lookup the action stays disabled. With one, the
        // reference must hold an extender, because getHidData is called on it with no null check.
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null) {
            ExtenderData extenderData = objectReference.getObject();
            // The conjunction stops early, so the HID status and the online mode are read only
            // when the base action is enabled.
            enabled = super.isEnabled() && extenderData.getHidData().isStatusValid() && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    /**
     * The static nested class holds its own copies of the lookup and reference instead of reaching
     * into the outer action.
     */
    private final static class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        public AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {            
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public String getName() {                    
                    return Bundle.HidAssignToWizardAction_assignto_description();
                }

                @Override
                protected Collection<ExtenderData> getAvailables() {                    
                    // The collection returned by getActiveExtenders is edited in place. The source
                    // extender is removed, then every extender that is not a CPU type or whose
                    // EDID support state is not SUPPORTED. For example, source A plus B (CPU,
                    // SUPPORTED) and C (not a CPU type) leave only B.
                    final Collection<ExtenderData> activeExtenders = objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    //keep only other CPU extenders with supported state
                    activeExtenders.remove(objectReference.getObject());
                    // Removal goes through the iterator so that the collection can be filtered
                    // while it is being traversed.
                    Iterator<ExtenderData> iter = activeExtenders.iterator();
                    while(iter.hasNext()){
                        final ExtenderData extenderData = iter.next();
                        if(!extenderData.isCpuType() || EdidUtilities.getSupportState(lm, extenderData) != EdidUtilities.Support.SUPPORTED)
                            iter.remove();
                    }                    
                    return activeExtenders;
                }

                @Override
                public void storeSettings(WizardDescriptor data) {
                    // The assigned extenders are copied into a new ArrayList, so the property
                    // always holds a List, empty when none are chosen.
                    List<ExtenderData> list = new ArrayList<>();
                    for (ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    // The key is the AbstractAssignToWizardPanel class name, and any reader of the
                    // chosen targets must use that same key.
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }     
            });
            
            panels.add(new ConfirmWizardPanel(Bundle.HidAssignWizardAction_type_name()));
            // The source extender is read from the reference once, when the panels are created,
            // and is passed to the update step.
            panels.add(new UpdateHidWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            return Collections.emptySet();
        }
    
    }
    
}
