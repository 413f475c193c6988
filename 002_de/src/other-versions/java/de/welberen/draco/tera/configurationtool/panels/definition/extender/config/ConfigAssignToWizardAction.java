/*
 * Offers a wizard for assigning the active extender's configuration to other extenders of the same
 * kind. The action creates an AssignmentWizardIterator whose three panels appear in order. The
 * first picks targets from the active extenders that share the source's CPU and CON flags and
 * report SUPPORTED; the second confirms; the third is an UpdateConfigWizardPanel for the source
 * extender. The chosen targets are stored in the WizardDescriptor as a List, keyed by
 * AbstractAssignToWizardPanel's class name. The action is enabled only for a non-demo switch model
 * in online config mode whose source configuration status is valid.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.ConfirmWizardPanel;
import de.welberen.draco.tera.datamodel.communication.extender.ConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

public class ConfigAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {
    
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    
    /**
     * Assign the config of the active extender to device of the same type.
     * 
     * @param parent the parent
     */
    public ConfigAssignToWizardAction(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(parent, Bundle.ConfigAssignToWizardAction_assignto_name(), parent.getObjectReference());
        // The first icon path is the 16x16 image under defaultui; the second is the 18x18 image
        // under darkui.
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/extender-assign.png", 
                "de/welberen/draco/common/ui/resources/darkui/18x18/extender-assign.png"));
        setShortDescription(Bundle.ConfigAssignToWizardAction_assignto_description());
        // Lookup and reference come from the parent, so the wizard works on the same lookup and
        // extender as the definition panel.
        lm = parent.getLookupModifiable();
        objectReference = parent.getObjectReference();
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }
    
    /**
     * Returns false when the lookup holds no SwitchDataModel or holds a DemoSwitchDataModel.
     * Otherwise super.isEnabled, a valid config status and online config mode must all hold,
     * checked left to right with short-circuiting.
     */
    @Override
    public boolean isEnabled() {
        boolean enabled = false;
                
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null && !(model instanceof DemoSwitchDataModel)) {
            ExtenderData extenderData = objectReference.getObject();
            enabled = super.isEnabled() && extenderData.getConfigData().isStatusValid() && model.isOnlineConfigModeEnabled();
        }
        
        return enabled;
    }
    
    /**
     * Shares the action's lookup and reference, so every panel it creates works on the same source
     * extender.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        AssignmentWizardIterator(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        /**
         * Panels are added in the order they appear: target selection, confirmation, then the
         * update step.
         */
        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                public String getName() {
                    return Bundle.ConfigAssignToWizardAction_assignto_description();
                }

                // Starts from the collection returned by the config data manager's
                // getActiveExtenders and removes the source extender from it. It then drops any
                // entry whose type differs from the source's or whose support state is not
                // SUPPORTED. For example, with a CPU source, a CON extender is dropped for type
                // and a CPU extender with any other support state is dropped too.
                @Override
                protected Collection<ExtenderData> getAvailables() {
                    Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    final TeraSwitchDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraSwitchDataModel.class);
                
                    // Remove not valid config types
                    Iterator<ExtenderData> iter = activeExtenders.iterator();
                    // Iterator.remove lets entries be dropped during traversal without a
                    // ConcurrentModificationException.
                    while (iter.hasNext()) {
                        ExtenderData extenderData = iter.next();
                        if (!equalsType(extenderData, AssignmentWizardIterator.this.objectReference.getObject()) ||
                            ConfigUtilities.getSupportState(model, extenderData) != ConfigUtilities.Support.SUPPORTED) {
                            iter.remove();
                        }
                    }
                    
                    return activeExtenders;
                }

                // Copies the assigned extenders into a new ArrayList and stores it under
                // AbstractAssignToWizardPanel's class name. Any panel that reads the selection
                // must use that same key.
                @Override
                public void storeSettings(WizardDescriptor data) {
                    List<ExtenderData> list = new ArrayList<>();
                    for(final ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
                
                // Two extenders match only when both their CPU flags and both their CON flags
                // agree; CPU against CPU matches, CPU against CON does not.
                private boolean equalsType(ExtenderData ext1, ExtenderData ext2) {
                    return ext1.isCpuType() == ext2.isCpuType() && ext1.isConType() == ext2.isConType();
                }
                
            });
            panels.add(new ConfirmWizardPanel(Bundle.ConfigAssignToWizardAction_type_name()));
            // Receives the source extender as it is when the panels are created.
            panels.add(new UpdateConfigWizardPanel(lm, objectReference.getObject()));
        }

        /**
         * Produces no objects on finish: it returns an empty set and does not touch the progress
         * handle.
         */
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
    }
}
