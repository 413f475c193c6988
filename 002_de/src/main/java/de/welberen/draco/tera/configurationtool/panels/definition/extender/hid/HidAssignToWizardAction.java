/*
 * Wizard action whose first page offers the other active extenders that are CPU types with
 * supported EDID handling, and stores the user's picks in the wizard descriptor. A confirmation
 * page and an HID update page for the referenced extender follow. The action and its iterator
 * share one lookup and one extender reference, both taken from the parent assignment. isEnabled
 * allows the wizard only on a non-demo switch model with online configuration mode and a valid HID
 * status. Finishing the wizard creates nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.ConfirmWizardPanel;
import de.welberen.draco.tera.datamodel.communication.extender.EdidUtilities;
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

public class HidAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    /**
     * The lookup and reference come from the parent, so the action, the wizard pages and the
     * parent all see the same extender.
     */
    public HidAssignToWizardAction(AbstractDefinitionAssignment<ExtenderData> parent) {
        super(parent, Bundle.HidAssignToWizardAction_assignto_name(), parent.getObjectReference());

        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-assign.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/extender-assign.png"));
        setShortDescription(Bundle.HidAssignToWizardAction_assignto_description());
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Each call builds a new iterator over the shared lookup and reference.
        return new AssignmentWizardIterator(lm, objectReference);        
    }
    
    @Override
    public boolean isEnabled() {
        // The action starts disabled. It becomes enabled only when a switch model is in the
        // lookup, that model is not the demo model, the parent allows it, the HID status is valid
        // and online configuration mode is on. For example, a DemoSwitchDataModel gives false
        // without reading the extender at all.
        boolean enabled = false;
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null && !(model instanceof DemoSwitchDataModel)) {
            final var extenderData = objectReference.getObject();
            enabled = super.isEnabled() && extenderData.getHidData().isStatusValid() && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }
    
    private final static class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {
        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // The pages are added in order: selection, then confirmation, then the update for the
            // referenced extender.
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                public String getName() {
                    return Bundle.HidAssignToWizardAction_assignto_description();
                }

                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // The active extenders from the config manager are fetched and the referenced
                    // extender is removed, so it is not offered as a target for itself.
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    // Lookup returns null when no TeraSwitchDataModel is registered. The value is
                    // passed to EdidUtilities as it is.
                    final TeraSwitchDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraSwitchDataModel.class);
                    // keep only CPU extenders whose EDID handling is supported
                    Iterator<ExtenderData> iter = activeExtenders.iterator();
                    // Entries are removed through the iterator, so the collection can shrink while
                    // it is traversed without a ConcurrentModificationException.
                    while (iter.hasNext()) {
                        final var extenderData = iter.next();
                        // An extender that is not a CPU type is dropped even if its EDID is
                        // supported, and so is a CPU extender whose support state is anything
                        // other than SUPPORTED.
                        if (!(extenderData.isCpuType() && EdidUtilities.getSupportState(model, extenderData) == EdidUtilities.Support.SUPPORTED)) {
                            iter.remove();
                        }
                    }
                    return activeExtenders;
                }
                
                @Override
                public void storeSettings(WizardDescriptor data) {
                    // The assigned extenders are copied into a new list, which is stored under the
                    // AbstractAssignToWizardPanel class name. Any code reading the descriptor must
                    // use that same key.
                    List<ExtenderData> list = new ArrayList<>();
                    for (ExtenderData extenderData : getAssigned()) {
                       list.add(extenderData);
                    }
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
            });
            
            panels.add(new ConfirmWizardPanel(Bundle.HidAssignWizardAction_type_name()));
            // The update panel is bound to the extender held by the reference at the time the
            // pages are created.
            panels.add(new UpdateHidWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Returns an empty set, so finishing the wizard yields no created objects from this
            // method.
            return Collections.EMPTY_SET;
        }
        
    }
    
}
