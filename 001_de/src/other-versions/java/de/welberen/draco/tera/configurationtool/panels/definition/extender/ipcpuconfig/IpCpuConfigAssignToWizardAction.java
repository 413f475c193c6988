/*
 * Opens a three-step wizard for the referenced extender's IP CPU configuration: choosing target
 * extenders, a confirmation, and an update panel built on the source extender. The action is
 * enabled only with a non-demo switch model in online config mode and a valid configuration on the
 * source. The selection step offers active IP CPU extenders whose support state is SUPPORTED and
 * stores the chosen ones in the WizardDescriptor. instantiate returns an empty set, so finishing
 * the wizard yields no objects.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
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
import org.openide.util.ImageUtilities;

public class IpCpuConfigAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    /**
     * Both fields come from the parent assignment and are handed to a new wizard iterator each
     * time one is requested.
     */
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public IpCpuConfigAssignToWizardAction(final AbstractDefinitionAssignment<ExtenderData> parent) {
        super(parent, Bundle.IpCpuConfigAssignToWizardAction_assignto_name(), parent.getObjectReference());
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/extender-assign.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/extender-assign.png", false));
        setLongDescription(Bundle.IpCpuConfigAssignToWizardAction_assignto_description());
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

        // The model is looked up on every call, so the enabled state follows whatever model the
        // lookup currently holds.
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);

        // Without a model, or with a demo model, the action stays disabled. Otherwise three
        // conditions must all hold: the superclass reports enabled, the IP CPU config status is
        // valid, and online config mode is on.
        if (model != null && !(model instanceof DemoSwitchDataModel)) {
            ExtenderData extenderData = objectReference.getObject();
            enabled = super.isEnabled() && extenderData.getIpCpuConfigData().isStatusValid()
                    && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        public AssignmentWizardIterator(LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public String getName() {
                    return Bundle.IpCpuConfigAssignToWizardAction_assignto_text();
                }

                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // Candidates start from the source extender's active extenders with the source
                    // itself removed, so the source is not offered as its own target.
                    Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());

                    TeraSwitchDataModel model = AssignmentWizardIterator.this.lm.getLookup().lookup(TeraSwitchDataModel.class);

                    // keep only IP CPU extenders that support the configuration
                    Iterator<ExtenderData> iter = activeExtenders.iterator();
                    // Iterator.remove drops entries during the loop without a
                    // ConcurrentModificationException. An extender stays only if it is IP CPU type
                    // and its support state is exactly SUPPORTED.
                    while (iter.hasNext()) {
                        ExtenderData extenderData = iter.next();
                        if (!extenderData.isIpCpuType() || IpCpuConfigUtilities.getSupportState(model, extenderData) != IpCpuConfigUtilities.Support.SUPPORTED) {
                            iter.remove();
                        }
                    }

                    return activeExtenders;
                }

                @Override
                public void storeSettings(WizardDescriptor data) {
                    List<ExtenderData> list = new ArrayList<>();

                    for (ExtenderData extenderData : getAssigned()) {
                        list.add(extenderData);
                    }

                    // The chosen extenders are stored as a new list, under the class name of
                    // AbstractAssignToWizardPanel as the property key.
                    data.putProperty(AbstractAssignToWizardPanel.class.getName(), list);
                }
            });

            // Panel order is step order: selection, then confirmation, then the update panel for
            // the source extender. The source extender is fetched once here, when the panels are
            // created.
            panels.add(new ConfirmWizardPanel(Bundle.IpCpuConfigAssignToWizardAction_type_name()));
            panels.add(new IpCpuUpdateConfigWizardPanel(lm, objectReference.getObject()));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            return Collections.EMPTY_SET;
        }
    }
}
