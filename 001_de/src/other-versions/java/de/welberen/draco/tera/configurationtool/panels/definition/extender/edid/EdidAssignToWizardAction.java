/*
 * An action that assigns the EDID of one extender to other CPU extenders through a three-step
 * wizard. getWizardIterator builds an iterator whose panels run in order: a selection page listing
 * eligible targets, a confirmation page, then an update page bound to the source extender. The
 * selection page stores the chosen targets in the WizardDescriptor under the
 * AbstractAssignToWizardPanel class name, and instantiate itself creates no objects. isEnabled
 * makes the action available only when there is a non-demo switch model in online configuration
 * mode and a valid EDID at the chosen level.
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
import org.openide.util.ImageUtilities;

public class EdidAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private final int edidLevel;

    public EdidAssignToWizardAction(AbstractDefinitionAssignment<ExtenderData> parent, int edidLevel) {
        super(parent, Bundle.EdidAssignToWizardAction_assignto_name(), parent.getObjectReference());
        // The false argument asks ImageUtilities for the plain, non-localized icon resource.
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/extender-assign.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/extender-assign.png", false));
        this.lm = parent.getLookupModifiable();
        this.objectReference = parent.getObjectReference();
        this.edidLevel = edidLevel;
    }

    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        public AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                public String getName() {
                    return Bundle.EdidAssignToWizardAction_assignto_description();
                }

                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // Candidates start from the active extenders of the source extender's
                    // configuration. The source is removed first so it never appears among its own
                    // targets.
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    final TeraSwitchDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraSwitchDataModel.class);
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());

                    // keep only CPU extenders that support EDID uploads
                    final Iterator<ExtenderData> iter = activeExtenders.iterator();
                    ExtenderData extenderData;
                    while (iter.hasNext()) {
                        extenderData = iter.next();
                        // Filtering uses the iterator's remove, which avoids the
                        // ConcurrentModificationException a direct remove inside the loop would
                        // raise. Example: a non-CPU extender is dropped, and so is a CPU extender
                        // whose support state is anything other than SUPPORTED.
                        if (!extenderData.isCpuType() || EdidUtilities.getSupportState(model, extenderData) != EdidUtilities.Support.SUPPORTED) {
                            iter.remove();
                        }
                    }

                    return activeExtenders;
                }

                @Override
                public void storeSettings(WizardDescriptor data) {
                    // Copies the assigned items into an ArrayList so the property holds a List
                    // whatever type getAssigned returns.
                    List<ExtenderData> list = new ArrayList<>();
                    for (ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    // The key is the panel base class name, so any reader must use
                    // AbstractAssignToWizardPanel.class.getName() to fetch the list.
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
            });
            panels.add(new ConfirmWizardPanel(Bundle.EdidAssignToWizardAction_type_name()));
            panels.add(new UpdateEdidWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Finishing the wizard creates no objects, so an empty set is returned.
            return Collections.EMPTY_SET;
        }
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        boolean enabled = false;
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        // A missing model or the demo model disables the action outright. Under
        // DemoSwitchDataModel, for instance, it stays false even with a valid EDID.
        if (model != null && !(model instanceof DemoSwitchDataModel)) {
            final ExtenderData extenderData = objectReference.getObject();
            // The && chain short-circuits left to right, so the EDID status is checked only once
            // the base action reports enabled.
            enabled = super.isEnabled() && extenderData.getEdidData(edidLevel).isStatusValid() && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

}
