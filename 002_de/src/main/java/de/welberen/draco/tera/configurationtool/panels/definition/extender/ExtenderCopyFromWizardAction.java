/*
 * Offers a wizard that copies selected groups of settings from another console extender onto the
 * extender held by the object reference. isEnabled allows it only when the target is a non-USB
 * console extender, at least one other non-USB console extender is active and, if a switch model
 * is in the lookup, online config mode is on. The wizard has two pages: the first picks which
 * setting groups to copy, the second picks the source extender. instantiate then reads both
 * choices from the wizard properties, copies the chosen setting types, commits the target, sends
 * it to the switch when one is connected, and restarts it.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.assignment.AbstractCopyFromWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractSelectSettingsWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class ExtenderCopyFromWizardAction extends AbstractDefinitionWizardAction<ExtenderData> {

    /**
     * Kept so that every iterator built by getWizardIterator gets the same lookup and target
     * reference.
     */
    private LookupModifiable lm;
    private ObjectReference<ExtenderData> objectReference;

    public ExtenderCopyFromWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        super(parent, NbBundle.getMessage(ExtenderCopyFromWizardAction.class, "ExtenderCopyFromWizardAction.copyfrom.text"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Returns a new iterator on every call, bound to the same lookup and target reference.
        return new AssignmentWizardIterator(lm, objectReference);
    }

    @Override
    public boolean isEnabled() {
        // Null when no switch model is registered in the lookup; in that case online config mode
        // is not checked at all.
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        // get all available non-usb console extenders except for the current one
        final Collection<ExtenderData> availables = getAvailables();
        final ExtenderData extenderData = objectReference.getObject();
        // The target itself must pass the same console and non-USB test that the candidates pass,
        // and there must be at least one candidate to copy from.
        boolean enabled = super.isEnabled() && extenderData.isConType() && !extenderData.isUsbConType() && !availables.isEmpty();
        // additionally disable when switch is not in online config mode
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }
        return enabled;
    }

    private Collection<ExtenderData> getAvailables() {
        // Without a target the result stays an empty list, so isEnabled turns false.
        Collection<ExtenderData> activeExtenders = Collections.emptyList();
        if (objectReference.getObject() != null) {
            activeExtenders = objectReference.getObject().getConfigDataManager().getActiveExtenders();
            // Removes the target from the collection returned by getActiveExtenders, so an
            // extender is never offered as its own source.
            activeExtenders.remove(objectReference.getObject());
        }
        // keep only console extenders that are not usb extenders
        final Iterator<ExtenderData> iter = activeExtenders.iterator();
        while (iter.hasNext()) {
            final ExtenderData extenderData = iter.next();
            // Example: a CPU extender fails isConType and is removed; a USB console extender
            // passes isConType but is removed because isUsbConType is true; a plain console
            // extender stays.
            if (extenderData.isConType() && !extenderData.isUsbConType()) {
                continue;
            }
            iter.remove();
        }
        return activeExtenders;
    }

    private static final class AssignmentWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        AssignmentWizardIterator(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // First page: its selection is a list of the two label strings offered here, which
            // instantiate later matches against the same bundle texts.
            panels.add(new AbstractSelectSettingsWizardPanel() {

                @Override
                protected Collection<String> getSettings() {
                    final List<String> settings = new ArrayList<>();
                    // Both labels are read under ExtenderAssignToWizardAction's bundle keys, and
                    // instantiate uses the same keys; if they differ, a selected group is silently
                    // not copied.
                    settings.add(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.generaldata.text"));
                    settings.add(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.extenderdata.text"));
                    return settings;
                }
            });
            // Second page: lists the source candidates, filtered the same way as the outer
            // getAvailables.
            panels.add(new AbstractCopyFromWizardPanel<ExtenderData>(9, ExtenderData.class) {

                @Override
                protected Collection<ExtenderData> getAvailables() {
                    // Assumes the reference holds an extender, which isEnabled already requires
                    // before the wizard can open.
                    Collection<ExtenderData> activeExtenders = objectReference.getObject().getConfigDataManager().getActiveExtenders();
                    activeExtenders.remove(objectReference.getObject());
                    // keep only console extenders that are not usb extenders
                    final Iterator<ExtenderData> iter = activeExtenders.iterator();
                    while (iter.hasNext()) {
                        final ExtenderData extenderData = iter.next();
                        if (extenderData.isConType() && !extenderData.isUsbConType()) {
                            continue;
                        }
                        iter.remove();
                    }
                    return activeExtenders;
                }
            });
        }

        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            // Without wizard data nothing is copied or sent, and the progress handle is never
            // started.
            if (getData() != null) {
                handle.start();

                final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                // Each page stores its result under its own class name, so both values are fetched
                // by those names as keys.
                final List<String> selectedContent = propertyFeature.getValue(AbstractSelectSettingsWizardPanel.class.getName(), List.class);

                final ExtenderData selectedExtender = propertyFeature.getValue(AbstractCopyFromWizardPanel.class.getName(), ExtenderData.class);

                final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                final ExtenderData extenderData = objectReference.getObject();

                // Example: if only the extender data label was selected, the list becomes
                // [EXTENDEROSD]; with both labels it becomes [EXTENDEROSD, GENERALOSD]; with none
                // it stays empty and is passed on as is.
                List<Utils.SettingType> settingTypes = new ArrayList<>();
                if (selectedContent.contains(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.extenderdata.text"))) {
                    settingTypes.add(Utils.SettingType.EXTENDEROSD);
                }
                if (selectedContent.contains(NbBundle.getMessage(ExtenderAssignToWizardAction.class, "ExtenderAssignment.tab.generaldata.text"))) {
                    settingTypes.add(Utils.SettingType.GENERALOSD);
                }
                Utils.copySettings(selectedExtender, extenderData, settingTypes);

                // Commits the copied values on the target using the model's UI threshold; this
                // happens whether or not a switch is connected.
                extenderData.commit(model.getUIThreshold());
                // Only a live switch model receives the data; with a plain config model the change
                // is only committed locally.
                if(model instanceof TeraSwitchDataModel){
                    try {
                        ((TeraSwitchDataModel) model).sendExtenderData(Arrays.asList(extenderData));
                    } catch (BusyException ex) {
                        // A busy switch only shows a dialog; execution continues to the restart
                        // below.
                        BusyDialog.showDialog();
                    }
                }
                // Runs even when sending ended in a BusyException.
                Utils.restartExtender(lm, Arrays.asList(extenderData), true);

                handle.finish();
            }
            // The wizard creates no new objects, so an empty set is returned in every case.
            return Collections.EMPTY_SET;
        }

    }
}
