/*
 * Offers a wizard that copies the current extender's IP-CPU settings to other IP-CPU extenders. It
 * has three pages: target selection, confirmation, and an update page built around the source
 * extender. The action is enabled only when a non-demo switch model is in the lookup, that model
 * is in online configuration mode, and the source configuration has a valid status. The first page
 * stores the chosen targets in the wizard descriptor for the later pages. The iterator's
 * instantiate step creates nothing itself.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.ConfirmWizardPanel;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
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

public class IpCpuConfigAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    /**
     * Lookup and source reference are taken from the parent assignment, so each iterator built by
     * getWizardIterator sees the same context as the action.
     */
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public IpCpuConfigAssignToWizardAction(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(parent, Bundle.IpCpuConfigAssignToWizardAction_assignto_name(), parent.getObjectReference());
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-assign.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/extender-assign.png"));
        setLongDescription(Bundle.IpCpuConfigAssignToWizardAction_assignto_description());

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
        // The switch model is looked up on every call, so the enabled state follows whatever model
        // is currently in the lookup. With none present, the action stays disabled.
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);

        // A demo model disables the action regardless of the other checks.
        if (model != null && !(model instanceof DemoSwitchDataModel)) {
            final ExtenderData extenderData = objectReference.getObject();

            // All three conditions must hold: the base class allows it, the source extender's
            // IP-CPU configuration has a valid status, and the model is in online configuration
            // mode.
            enabled = super.isEnabled() && extenderData.getIpCpuConfigData().isStatusValid()
                    && model.isOnlineConfigModeEnabled();
        }

        return enabled;
    }

    /**
     * Builds the wizard pages over the same lookup and source reference that the outer action
     * holds.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        AssignmentWizardIterator(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // 1. Page: Assignment Wizard
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                public String getName() {
                    return Bundle.IpCpuConfigAssignToWizardAction_assignto_text();
                }

                // Returns the candidate targets. It starts from every active extender of the
                // source's configuration manager, then drops the source itself and any extender
                // that is not an IP-CPU type or whose support state under the current model is not
                // SUPPORTED.
                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // only extenders other than the currently changed one are assignable
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject()
                            .getConfigDataManager().getActiveExtenders();
                    // This removal and the iterator removals below act directly on the collection
                    // that getActiveExtenders returned.
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    
                    final TeraSwitchDataModel model = AssignmentWizardIterator.this.lm.getLookup()
                            .lookup(TeraSwitchDataModel.class);
                    // An explicit iterator lets entries be dropped during traversal through
                    // iter.remove() instead of modifying the collection inside a for-each loop.
                    for (final Iterator<ExtenderData> iter = activeExtenders.iterator(); iter.hasNext();) {
                        final ExtenderData extenderData = iter.next();
                        // The type check runs first, so the support lookup is skipped for
                        // non-IP-CPU extenders. An IP-CPU extender whose support state is anything
                        // other than SUPPORTED is removed just like a non-IP-CPU one.
                        final boolean remove = !extenderData.isIpCpuType()
                                || (IpCpuConfigUtilities.getSupportState(model, extenderData) != IpCpuConfigUtilities.Support.SUPPORTED);
                        if (remove) {
                            iter.remove();
                        }
                    }
                    
                    return activeExtenders;
                }

                // Copies the assigned extenders into a fresh list and stores it under this panel
                // class's name as the descriptor property key, where later pages can look it up.
                @Override
                public void storeSettings(final WizardDescriptor data) {
                    final List<ExtenderData> list = new ArrayList<>();
                    for (final ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
            });

            // The second page asks for confirmation before the update page runs.
            panels.add(new ConfirmWizardPanel(Bundle.IpCpuConfigAssignToWizardAction_type_name()));
            
            // 3. Page: Extender Update
            panels.add(new IpCpuUpdateConfigWizardPanel(lm, objectReference.getObject()));
        }

        /**
         * Returns an empty set because the wizard produces no objects; the configuration work
         * belongs to the update page.
         */
        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
    }
}
