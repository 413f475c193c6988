/*
 * Offers a wizard that copies on-screen display settings from one extender to other extenders the
 * user picks. The action is enabled only when the source passes isConType, fails isUsbConType and
 * has at least one other active extender of the same kind. When a switch model is present it must
 * also be in online config mode. The wizard has two panels: one picks which settings groups to
 * copy and one picks the target extenders. instantiate reads both choices from the wizard
 * properties, copies the chosen fields into each target and commits it. For a switch model it then
 * passes all targets to sendExtenderData.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignToWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class ExtenderAssignToWizardAction extends AbstractDefinitionWizardAction<ExtenderData>{

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    public ExtenderAssignToWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(parent, NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignToWizardAction.assignto.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Each call builds a new iterator with its own panels, sharing the action's lookup and
        // extender reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Only switch models whose config version is below Version.V0308 get the confirmation;
        // every other model opens the wizard directly.
        if (model instanceof TeraSwitchDataModel && model.getConfigMetaData().getVersion() < Version.V0308) {
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), 
                NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignToWizardAction.info.text"),
                NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignToWizardAction.assignto.text"),
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // Any answer other than yes ends here without starting the wizard.
            if (state == JOptionPane.YES_OPTION) {
                super.actionPerformed(e);
            }
        } else {
            super.actionPerformed(e);
        }
    }
    
    @Override
    public boolean isEnabled() {
        final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        final Collection<ExtenderData> availables = getAvailables();
        final ExtenderData extenderData = objectReference.getObject();
                
        // The source extender must pass isConType, must fail isUsbConType, and must leave at least
        // one eligible target.
        boolean enabled = super.isEnabled() && extenderData.isConType() && !extenderData.isUsbConType() && !availables.isEmpty();
        // The online-mode check applies only when a SwitchDataModel is in the lookup; without one
        // the other conditions decide alone.
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    private Collection<ExtenderData> getAvailables() {
        // Stays empty when the reference holds no extender, which keeps the action disabled.
        Collection<ExtenderData> activeExtenders = Collections.<ExtenderData>emptyList();
        
        if (objectReference.getObject() != null) {
            activeExtenders = objectReference.getObject().getConfigDataManager().getActiveExtenders();
            // The source itself is never offered as a target.
            activeExtenders.remove(objectReference.getObject());
            final Iterator<ExtenderData> iter = activeExtenders.iterator();
            while (iter.hasNext()) {
                final ExtenderData extenderData = iter.next();
                // Same rule as for the source: a target must pass isConType and fail isUsbConType.
                // The wizard panel repeats this filter, so the two must be changed together.
                if (!extenderData.isConType() || extenderData.isUsbConType()) {
                    iter.remove();
                }
            }
        }
        
        return activeExtenders;
    }
    
    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        public AssignmentWizardIterator(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }
        
        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new AbstractSelectSettingsWizardPanel() {
                @Override
                protected Collection<String> getSettings() {
                    final List<String> settings = new ArrayList<String>();
                    
                    // instantiate decides which groups to copy by comparing against these same
                    // bundle texts, so the keys here and there must stay in step.
                    settings.add(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.generaldata.text"));
                    settings.add(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.extenderdata.text"));

                    return settings;
                }
            });
            panels.add(new AbstractAssignToWizardPanel<ExtenderData>(lm, objectReference, ExtenderData.class) {
                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // Runs only after the action was enabled, which needs a non-null source
                    // extender.
                    Collection<ExtenderData> activeExtenders = AssignmentWizardIterator.this.objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    
                    activeExtenders.remove(AssignmentWizardIterator.this.objectReference.getObject());
                    final Iterator<ExtenderData> iter = activeExtenders.iterator();
                    while (iter.hasNext()) {
                        final ExtenderData extenderData = iter.next();
                        if (!extenderData.isConType() || extenderData.isUsbConType()) {
                            iter.remove();
                        }
                    }

                    return activeExtenders;
                }
            });
        }
        
        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // With no wizard data nothing is copied, the handle is never started and an empty set
            // is returned.
            if (getData() != null) {
                handle.start();
                try {
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    // Both panels store their results under their class names as keys: the chosen
                    // group labels and the chosen target extenders.
                    final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);
                    final Collection<ExtenderData> selectedExtenders = propertyFeature.getValue(AbstractAssignToWizardPanel.class.getName(), Collection.class);

                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    
                    final ExtenderData extenderData = objectReference.getObject();

                    for (final ExtenderData extApply : selectedExtenders) {
                        final Threshold oldThreshold = extApply.getThreshold();
                        // Edits happen under the local-changes threshold. The target's previous
                        // threshold is restored before it is committed with the model's UI
                        // threshold.
                        extApply.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                        // The extender group copies column, row, status and timeout of the
                        // source's extender OSD data.
                        if (selectedContent.contains(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.extenderdata.text"))) {
                            extApply.getExtenderOsdData().setCol(extenderData.getExtenderOsdData().getCol());
                            extApply.getExtenderOsdData().setRow(extenderData.getExtenderOsdData().getRow());
                            extApply.getExtenderOsdData().setStatus(extenderData.getExtenderOsdData().getStatus());
                            extApply.getExtenderOsdData().setTimeout(extenderData.getExtenderOsdData().getTimeout());
                        }

                        // The general group copies CSpeed, HSpeed, VSpeed, keyboard, video mode,
                        // hot key and fast key. If neither group was chosen, the target is only
                        // committed.
                        if (selectedContent.contains(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.generaldata.text"))) {
                            extApply.getGeneralOsdData().setCSpeed(extenderData.getGeneralOsdData().getCSpeed());
                            extApply.getGeneralOsdData().setHSpeed(extenderData.getGeneralOsdData().getHSpeed());
                            extApply.getGeneralOsdData().setVSpeed(extenderData.getGeneralOsdData().getVSpeed());
                            extApply.getGeneralOsdData().setKeyboard(extenderData.getGeneralOsdData().getKeyboard());
                            extApply.getGeneralOsdData().setVideoMode(extenderData.getGeneralOsdData().getVideoMode());
                            extApply.getGeneralOsdData().setHotKey(extenderData.getGeneralOsdData().getHotKey());
                            extApply.getGeneralOsdData().setFastKey(extenderData.getGeneralOsdData().getFastKey());
                        }

                        extApply.setThreshold(oldThreshold);
                        extApply.commit(model.getUIThreshold());
                    }

                    // Only a switch model passes the changed extenders on; for other models the
                    // work ends with the commits.
                    if (model instanceof TeraSwitchDataModel) {
                        ((TeraSwitchDataModel) model).sendExtenderData(selectedExtenders);
                    }
                } catch (BusyException e) {
                    // A BusyException shows the busy dialog. Edits committed before it are not
                    // undone here, and handle.finish still runs after the catch.
                    BusyDialog.showDialog();
                }
                handle.finish();
            }
            
            // The wizard reports no created objects; the returned set is always empty.
            return Collections.emptySet();
        }
    }
    
}
