/*
 * Offers a wizard that copies OSD settings from the referenced extender to other extenders the
 * user picks. The action is enabled only for an extender that passes the type checks and has at
 * least one matching peer. The wizard then asks which settings groups to copy and which target
 * extenders to apply them to. When it finishes, instantiate reads both answers from the wizard
 * properties, writes the chosen fields into each target, commits the targets and, on a switch
 * model, sends them to the switch.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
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
import org.openide.util.NbBundle;

public class ExtenderAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    /**
     * Both fields are handed to the wizard iterator; lm supplies the data models from its lookup.
     */
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ExtenderAssignToWizardAction(final AbstractDefinitionAssignment parent, final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(parent, NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignToWizardAction.assignto.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new AssignmentWizardIterator(lm, objectReference);
    }

    /**
     * Requires the base class to be enabled, the referenced extender to have isConType true and
     * isUsbConType false, and at least one other extender of that kind. When a SwitchDataModel is
     * in the lookup, online config mode must also be on; without one, the other checks decide
     * alone.
     */
    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);

        final Collection<ExtenderData> availables = getAvailables();
        final ExtenderData extenderData = objectReference.getObject();
        final boolean enabled = super.isEnabled()
                && extenderData.isConType()
                && !extenderData.isUsbConType()
                && !availables.isEmpty();

        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    /**
     * Returns the active extenders with the referenced one removed, keeping only those with
     * isConType true and isUsbConType false. With no referenced extender it returns an empty list.
     */
    private Collection<ExtenderData> getAvailables() {
        Collection<ExtenderData> activeExtenders = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeExtenders = objectReference.getObject().getConfigDataManager().getActiveExtenders();
            activeExtenders.remove(objectReference.getObject());

            final Iterator<ExtenderData> iter = activeExtenders.iterator();
            while (iter.hasNext()) {
                final ExtenderData extenderData = iter.next();
                if (!(extenderData.isConType() && !extenderData.isUsbConType())) {
                    iter.remove();
                }
            }
        }
        return activeExtenders;
    }

    /**
     * Builds a two-step wizard, settings groups first and then target extenders, and applies the
     * answers in instantiate.
     */
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private LookupModifiable lm;
        private ObjectReference<ExtenderData> objectReference;

        public AssignmentWizardIterator(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final List<String> settings = new ArrayList<>();
                    settings.add(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.generaldata.text"));
                    settings.add(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.extenderdata.text"));
                    return settings;
                }
            });
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                protected Collection<ExtenderData> getAvailables() {
                    final Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    final Iterator<ExtenderData> iter = activeExtenders.iterator();
                    while (iter.hasNext()) {
                        final ExtenderData extenderData = iter.next();
                        if (!(extenderData.isConType() && !extenderData.isUsbConType())) {
                            iter.remove();
                        }
                    }
                    return activeExtenders;
                }
            });
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Without wizard data nothing is applied and the progress handle is never started.
            if (getData() != null) {
                handle.start();
                try {
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // Each wizard panel stores its answer under its class name: the chosen
                    // settings labels as a List and the chosen targets as a Collection.
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<ExtenderData> selectedExtenders = (Collection<ExtenderData>) propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                    final ExtenderData extenderData = objectReference.getObject();
                    // Each target is changed under THRESHOLD_UI_LOCAL_CHANGES. Its own threshold
                    // is then restored before commit is called with the model's UI threshold.
                    for (final ExtenderData extApply : selectedExtenders) {
                        final Threshold oldThreshold = extApply.getThreshold();
                        extApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        
                        // The extender-data group copies the column, row, status and timeout of
                        // the source's extender OSD data.
                        if (selectedContent.contains(NbBundle.getMessage(ExtenderAssignToWizardAction.class,
                                "ExtenderAssignment.tab.extenderdata.text"))) {
                            extApply.getExtenderOsdData().setCol(extenderData.getExtenderOsdData().getCol());
                            extApply.getExtenderOsdData().setRow(extenderData.getExtenderOsdData().getRow());
                            extApply.getExtenderOsdData().setStatus(extenderData.getExtenderOsdData().getStatus());
                            extApply.getExtenderOsdData().setTimeout(extenderData.getExtenderOsdData().getTimeout());
                        }

                        // The general-data group copies the CSpeed, HSpeed and VSpeed values, the
                        // keyboard and the video mode of the source's general OSD data. With both
                        // groups selected, both blocks run.
                        if (selectedContent.contains(NbBundle.getMessage(ExtenderAssignToWizardAction.class,
                                "ExtenderAssignment.tab.generaldata.text"))) {
                            extApply.getGeneralOsdData().setCSpeed(extenderData.getGeneralOsdData().getCSpeed());
                            extApply.getGeneralOsdData().setHSpeed(extenderData.getGeneralOsdData().getHSpeed());
                            extApply.getGeneralOsdData().setVSpeed(extenderData.getGeneralOsdData().getVSpeed());
                            extApply.getGeneralOsdData().setKeyboard(extenderData.getGeneralOsdData().getKeyboard());
                            extApply.getGeneralOsdData().setVideoMode(extenderData.getGeneralOsdData().getVideoMode());
                        }
                        
                        extApply.setThreshold(oldThreshold);
                        extApply.commit(model.getUIThreshold());
                    }
                    // Only a TeraSwitchDataModel sends the updated extenders to the switch, in one
                    // call; other models skip the send.
                    if (model instanceof TeraSwitchDataModel) {
                        ((TeraSwitchDataModel) model).sendExtenderData(selectedExtenders);
                    }
                } catch (BusyException e) {
                    BusyDialog.showDialog();
                }
                handle.finish();
            }
            // An empty set is returned in every case, whether or not data was applied.
            return Collections.EMPTY_SET;
        }
    }
}
