/*
 * Provides a wizard action that hands the selected extender's configuration to other CPU
 * extenders. Its iterator builds three panels in order: choosing targets, confirming, and running
 * UpdateConfigWizardPanel with the selected extender as source. The first panel stores the chosen
 * targets in the WizardDescriptor for later steps. The action is enabled only with a switch model
 * in the lookup, a valid configuration status, and online configuration mode. instantiate creates
 * nothing and returns an empty set.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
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

public class ConfigAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    /**
     * These are the parent's lookup and extender reference, kept so that each new wizard iterator
     * works on the same selection.
     */
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ConfigAssignToWizardAction(final AbstractDefinitionAssignment parent) {
        super(parent, Bundle.ConfigAssignToWizardAction_assignto_name(), parent.getObjectReference());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_assign.png", false));

        lm = parent.getLookupModifiable();
        objectReference = parent.getObjectReference();
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        boolean enabled = false;
        // Without a SwitchDataModel in the lookup, the action stays disabled and the extender is
        // not consulted.
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null) {
            final ExtenderData extenderData = objectReference.getObject();
            // The && operators short-circuit, so the configuration status and online mode are
            // checked only when the base class already allows the action.
            enabled = super.isEnabled() && extenderData.getConfigData().isStatusValid() && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    /**
     * Static nested class, so the state the panels need is passed into its constructor rather than
     * taken from the action.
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
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public String getName() {
                    return Bundle.ConfigAssignToWizardAction_assignto_description();
                }

                @Override
                protected Collection<ExtenderData> getAvailables() {
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    // The source extender is taken out, so it can never be offered as its own
                    // target.
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    final Iterator<ExtenderData> iter = activeExtenders.iterator();

                    // keep only CPU extenders that support the configuration
                    while (iter.hasNext()) {
                        final ExtenderData extenderData = iter.next();
                        // Only CPU extenders whose support state is exactly SUPPORTED remain.
                        // Non-CPU extenders, and any other support state, are dropped.
                        if (!extenderData.isCpuType() || ConfigUtilities.getSupportState(AssignmentWizardIterator.this.lm, extenderData) != ConfigUtilities.Support.SUPPORTED) {
                            iter.remove();
                        }
                    }
                    return activeExtenders;
                }

                @Override
                public void storeSettings(final WizardDescriptor data) {
                    // Copies the assigned extenders into a new ArrayList, so the stored value is a
                    // List.
                    final List<ExtenderData> list = new ArrayList<ExtenderData>();
                    for (ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }
                    // The list is stored under the AbstractAssignToWizardPanel class name as its
                    // key.
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }

            });
            panels.add(new ConfirmWizardPanel(Bundle.ConfigAssignToWizardAction_type_name()));
            // The update panel is built when the panels are created, using the source extender
            // read from the reference at that moment.
            panels.add(new UpdateConfigWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Nothing is instantiated; the wizard yields an empty set.
            return Collections.EMPTY_SET;
        }

    }

}
