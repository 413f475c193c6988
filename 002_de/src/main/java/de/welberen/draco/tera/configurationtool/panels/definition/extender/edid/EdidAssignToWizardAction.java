/*
 * Adds an action that starts a wizard for copying this extender's EDID to other CPU extenders. The
 * constructor takes the lookup and object reference from the parent assignment, and
 * getWizardIterator passes both to an AssignmentWizardIterator. That iterator builds three panels
 * in a fixed order: a target selection that stores the chosen extenders in the WizardDescriptor, a
 * confirmation, and an update panel that receives the source extender. isEnabled allows the action
 * only for a live, non-demo switch model in online config mode with a valid EDID at the configured
 * level.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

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

public class EdidAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    private final LookupModifiable                  lm;
    private final ObjectReference<ExtenderData>     objectReference;
    /**
     * Selects which EDID entry of the extender isEnabled checks for a valid status.
     */
    private final int                               edidLevel;

    public EdidAssignToWizardAction(final AbstractDefinitionAssignment<ExtenderData> parent, final int edidLevel) {
        super(parent, Bundle.EdidAssignToWizardAction_assignto_name(), parent.getObjectReference());

        // Passes two icon resources, a 16x16 one from the default UI set and an 18x18 one from the
        // dark UI set, so the loader can pick the image that matches the active theme.
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-assign.png", "de/welberen/draco/common/ui/resources/darkui/18x18/extender-assign.png"));
        setShortDescription(Bundle.EdidAssignToWizardAction_assignto_description());

        lm                  = parent.getLookupModifiable();
        objectReference     = parent.getObjectReference();
        this.edidLevel      = edidLevel;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {

        // Disable function if the SwitchDataModel instance reference is
        // redirected to a DemoSwitchDataModel instance, if the data
        // model contains an invalid EDID or if online config mode is off.
        boolean enabled = false;
        // The lookup returns null when no model is registered, in which case enabled stays false.
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null && !(model instanceof DemoSwitchDataModel)) {
            final ExtenderData extenderData = objectReference.getObject();
            // super.isEnabled() is evaluated first, so the EDID status and the online mode are
            // only checked when the base action already allows the action.
            enabled = super.isEnabled() && (
                    extenderData.getEdidData(edidLevel).isStatusValid() && model.isOnlineConfigModeEnabled());
        }
        return enabled;
    }

    /**
     * As a static nested class it cannot see the action's fields, so it keeps its own references
     * to the lookup and the source extender.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm                 = lm;
            this.objectReference    = objectReference;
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

                    // Take the active extenders of the data model and remove the object
                    // owning this wizard action.
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    // Removes the source extender so it cannot be chosen as a target of its own
                    // EDID.
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());

                    // Keep only CPU extenders that support EDID.
                    final TeraSwitchDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraSwitchDataModel.class);
                    final Iterator<ExtenderData> iter = activeExtenders.iterator();
                    while (iter.hasNext()) {
                        final ExtenderData extenderData = iter.next();
                        // An extender is dropped if it is not a CPU type, whatever its EDID
                        // support. A CPU extender is also dropped when its support state is
                        // anything other than SUPPORTED, for example when EDID is not supported or
                        // the extender is not connected.
                        if (!extenderData.isCpuType() || EdidUtilities.getSupportState(model, extenderData) != EdidUtilities.Support.SUPPORTED) {
                            iter.remove();
                        }
                    }

                    return activeExtenders;
                }

                @Override
                public void storeSettings(final WizardDescriptor data) {
                    // Copies the assigned extenders into a new ArrayList, so the descriptor
                    // property always holds a List.
                    final List<ExtenderData> list = new ArrayList<>();
                    for (final ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    // The key is the panel's class name, so later panels read the selection back
                    // with the same key.
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
            });
            // The confirmation step comes between the selection and the update step.
            panels.add(new ConfirmWizardPanel(Bundle.EdidAssignToWizardAction_type_name()));
            // The update panel gets the source extender, resolved when the panels are built, as
            // the origin of the EDID.
            panels.add(new UpdateEdidWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Declaration of steps is done in createWizardPanels() method already.
            return Collections.EMPTY_SET;
        }
    }
}
