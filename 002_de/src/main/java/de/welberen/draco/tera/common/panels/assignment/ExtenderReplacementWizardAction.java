/*
 * Offers an action and a two-step wizard that swap the extenders of a CPU or console device. In
 * the first step the user picks extenders to take off the device. In the second step the user
 * picks exactly that many active extenders that are not yet on it. The action is enabled only if
 * such extenders exist and, when a SwitchDataModel is present, online config mode is on. Switch
 * models older than V0308 ask the user to confirm first. On finish, instantiate reads both picks,
 * copies settings pair by pair, moves each replacement into the slot its partner held, then
 * commits and, for switch models, sends the changes. A replacement is first detached from any
 * other device of the same kind, and that device is deleted when it has no extenders left.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.console.ConsoleUtils;
import de.welberen.draco.tera.common.cpu.CpuUtils;
import de.welberen.draco.tera.common.extender.Utils;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.wizard.AbstractDefinitionWizardAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.feature.BasicFeature;
import de.welberen.draco.tera.datamodel.datacontainer.feature.ExtenderFeature;
import de.welberen.draco.tera.datamodel.datacontainer.feature.PortFeature;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class ExtenderReplacementWizardAction<T extends DataObject & OIDable & CommitRollback & Serializable & ExtenderFeature & PortFeature & BasicFeature> extends AbstractDefinitionWizardAction<T> {

    /**
     * Supplies the data models through its lookup; it is shared with the wizard iterator.
     */
    private final LookupModifiable lm;
    /**
     * Holds the CPU or console device whose extenders are replaced.
     */
    private final ObjectReference<T> objectReference;

    public ExtenderReplacementWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<T> objectReference) {
        super(parent, NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                "ExtenderReplacementWizardAction.title"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new ExtenderReplacementWizardIterator<>(lm, objectReference);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Only a TeraSwitchDataModel with a version below V0308 shows the confirmation. Any answer
        // other than Yes, including closing the dialog, cancels the wizard.
        if (model instanceof TeraSwitchDataModel && model.getConfigMetaData().getVersion() < Version.V0308) {

            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.info.text"),
                    NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

            if (state == JOptionPane.YES_OPTION) {
                super.actionPerformed(e);
            }

        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public boolean isEnabled() {
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        Collection<ExtenderData> availables = getAvailables();
        // Enabled only when at least one extender could serve as a replacement.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        }

        return enabled;
    }

    /**
     * Returns an empty list when no device is referenced. Otherwise it returns the active
     * extenders minus those on the device. For example, with active {A, B, C} and device {A}, the
     * result is {B, C}, and the action is enabled.
     */
    private Collection<ExtenderData> getAvailables() {
        Collection<ExtenderData> availableExtenders = Collections.emptyList();
        if (objectReference.getObject() != null) {
            availableExtenders = objectReference.getObject().getConfigDataManager().getActiveExtenders();
            // extenders already assigned to this device are not available
            for (ExtenderData extenderData : objectReference.getObject().getExtenderDatas()) {
                availableExtenders.remove(extenderData);
            }
        }
        return availableExtenders;
    }

    /**
     * Builds the two steps and carries out the swap. The second step reads removedSize, which the
     * first step's stored selection sets. modifiedDevices collects every device that must be
     * committed and sent.
     */
    public static class ExtenderReplacementWizardIterator<T extends DataObject & OIDable & CommitRollback & Serializable & ExtenderFeature & PortFeature & BasicFeature> extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<T> objectReference;
        /**
         * The number of extenders picked for removal. The second step's readSettings sets it and
         * its isValid checks against it.
         */
        private int removedSize = 0;
        /**
         * The edited device plus any device a replacement extender was taken from. instantiate
         * commits each of them and, for switch models, sends them.
         */
        private final List<T> modifiedDevices = new ArrayList<T>();

        ExtenderReplacementWizardIterator(final LookupModifiable lm, ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // First step: the pool and the initial assignment are both the device's current
            // extenders, so the user only picks which ones come off.
            panels.add(new AbstractAssignmentWizardPanel<T, ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public JPanel createInfoPanel() {
                    JPanel infoPanel = new JPanel(new VerticalLayout(4));
                    JLabel lblUnassign = new JLabel(NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.extender.unassign.info"));
                    lblUnassign.setName("ExtenderReplacementWizardAction.extender.unassign.info");
                    infoPanel.add(lblUnassign);
                    infoPanel.add(new JLabel(" "));
                    return infoPanel;
                }

                @Override
                public String getName() {
                    return NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.extender.unassign");
                }

                @Override
                protected Collection<ExtenderData> getAll() {
                    return objectReference.getObject().getExtenderDatas();
                }

                @Override
                protected Collection<ExtenderData> getAssigned() {
                    return objectReference.getObject().getExtenderDatas();
                }

                @Override
                public boolean isValid() {
                    // Next is allowed only while the panel model reports at least one available
                    // object, that is, something the user has moved off the assigned side.
                    return !getAssignmentPanel().getModel().getAvailableObjects().isEmpty();
                }
            });
            // Second step: the pool is the active extenders not yet on the device, and the user
            // must assign exactly as many as were removed.
            panels.add(new AbstractAssignmentWizardPanel<T, ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public JPanel createInfoPanel() {
                    JPanel infoPanel = new JPanel(new VerticalLayout(4));
                    JLabel lblAssign = new JLabel(NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.extender.assign.info"));
                    lblAssign.setName("ExtenderReplacementWizardAction.extender.assign.info");
                    infoPanel.add(lblAssign);
                    infoPanel.add(new JLabel(" "));
                    return infoPanel;
                }

                @Override
                public String getName() {
                    return NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.extender.assign");
                }

                @Override
                public Collection<ExtenderData> getAll() {
                    Collection<ExtenderData> availableExtenders = new ArrayList<ExtenderData>();
                    for (ExtenderData extenderData : objectReference.getObject().getConfigDataManager().getActiveExtenders()) {
                        if (!objectReference.getObject().getExtenderDatas().contains(extenderData)) {
                            // only extenders not yet assigned to this device are offered
                            availableExtenders.add(extenderData);
                        }
                    }

                    return availableExtenders;
                }

                @Override
                protected Collection<ExtenderData> getAssigned() {
                    return objectReference.getObject().getExtenderDatas();
                }

                @Override
                public boolean isValid() {
                    // Requires a one-to-one count. For example, with two extenders removed,
                    // exactly two replacements must be assigned.
                    return getAssignmentPanel().getModel().getAssignedObjects().size() == removedSize;
                }

                @Override
                public void readSettings(final WizardDescriptor data) {
                    super.readSettings(data);
                    // The collection stored under AbstractAssignmentWizardPanel's class name is
                    // the set of extenders removed in the first step.
                    Collection<ExtenderData> removedExtenders = (Collection<ExtenderData>) data.getProperty(AbstractAssignmentWizardPanel.class.getName());
                    removedSize = removedExtenders.size();
                }

                @Override
                public void storeSettings(final WizardDescriptor data) {
                    // The "2" suffix keeps this key separate from the first step's key, so
                    // instantiate can read both selections.
                    data.putProperty(AbstractAssignmentWizardPanel.class.getName() + "2", getAssignmentPanel().getModel().getAssignedObjects());
                }
            });

        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {

            if (getData() != null) {
                handle.start();
                try {
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                    final T deviceData = objectReference.getObject();
                    // Wraps the wizard properties so both selections can be read with a typed
                    // lookup.
                    final PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                    final Collection<ExtenderData> removedExtenders = propertyFeature.getValue(
                            AbstractAssignmentWizardPanel.class.getName(),
                            Collection.class);
                    final Collection<ExtenderData> assignedExtenders = propertyFeature.getValue(AbstractAssignmentWizardPanel.class.getName() + "2",
                            Collection.class);

                    // The device's threshold is saved and set to the local-changes level while the
                    // swap edits it, then restored before the commits.
                    Threshold oldThreshold = objectReference.getObject().getThreshold();
                    deviceData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Removed and assigned extenders are paired by iteration order, so their
                    // counts must match. A mismatch aborts before any extender is changed.
                    if (removedExtenders.size() != assignedExtenders.size()) {
                        throw new IOException(NbBundle.getMessage(ExtenderReplacementWizardIterator.class,
                                "ExtenderReplacementWizardAction.error.mismatch"));
                    }

                    // Settings are copied before the slots are changed, and each removed extender
                    // gives its settings to the replacement in the same position.
                    copySettings(removedExtenders, assignedExtenders);
                    replace(removedExtenders, assignedExtenders);

                    modifiedDevices.add(deviceData);

                    deviceData.setThreshold(oldThreshold);

                    // Modified devices are committed first, then the removed extenders, then the
                    // assigned ones, all at the model's UI threshold.
                    for (T modifiedConsole : modifiedDevices) {
                        modifiedConsole.isChanged(model.getUIThreshold());
                        modifiedConsole.commit(model.getUIThreshold());
                    }
                    for (ExtenderData removedExtender : removedExtenders) {
                        removedExtender.commit(model.getUIThreshold());
                    }
                    for (ExtenderData assignedExtender : assignedExtenders) {
                        assignedExtender.commit(model.getUIThreshold());
                    }
                    
                    // Only switch models send anything. The kind of the edited device decides
                    // whether the CPU or the console list is sent, and the raw Iterable cast
                    // passes the list of T to either method. Both extender lists are sent
                    // afterwards.
                    if (model instanceof TeraSwitchDataModel) {
                        if (objectReference.getObject() instanceof CpuData) {
                            ((TeraSwitchDataModel) model).sendCpuData((Iterable) modifiedDevices);
                        } else if (objectReference.getObject() instanceof ConsoleData) {
                            ((TeraSwitchDataModel) model).sendConsoleData((Iterable) modifiedDevices);
                        }

                        ((TeraSwitchDataModel) model).sendExtenderData(removedExtenders);
                        ((TeraSwitchDataModel) model).sendExtenderData(assignedExtenders);
                    }
                } catch (BusyException e) {
                    // A busy switch shows the busy dialog instead of failing, and the progress
                    // handle is still finished.
                    BusyDialog.showDialog();
                }
                handle.finish();
            }

            return Collections.EMPTY_SET;

        }

        /**
         * Walks both lists side by side and stops at the shorter one. For example, removed [A, B]
         * and assigned [X, Y] copy all settings A to X and B to Y.
         */
        private void copySettings(Collection<ExtenderData> removedExtenders, Collection<ExtenderData> assignedExtenders) {
            Iterator<ExtenderData> iterRemoved = removedExtenders.iterator();
            Iterator<ExtenderData> iterAssigned = assignedExtenders.iterator();
            while (iterRemoved.hasNext() && iterAssigned.hasNext()) {
                Utils.copySettings(iterRemoved.next(), iterAssigned.next(),
                        Arrays.asList(Utils.SettingType.ALL));
            }
        }

        /**
         * For each pair, the removed extender is cleared from the device and its slot is noted.
         * The replacement is taken off its previous device of the same kind and placed into that
         * slot. For example, if A sits in slot 3 and X sits on console K, then A leaves slot 3, X
         * leaves K, and X fills slot 3.
         */
        private void replace(Collection<ExtenderData> removedExtenders, Collection<ExtenderData> assignedExtenders) throws IOException {
            Iterator<ExtenderData> iterRemoved = removedExtenders.iterator();
            Iterator<ExtenderData> iterAssigned = assignedExtenders.iterator();
            while (iterRemoved.hasNext() && iterAssigned.hasNext()) {
                final int index = removeExtender(iterRemoved.next(), objectReference.getObject());
                ExtenderData assignedExtender = iterAssigned.next();
                T previousAssignedDevice = null;
                // Only a previous owner of the same kind as the edited device is looked at, since
                // the cast to T depends on it.
                if (objectReference.getObject() instanceof ConsoleData) {
                    previousAssignedDevice = (T) assignedExtender.getConsoleData();
                } else if (objectReference.getObject() instanceof CpuData) {
                    previousAssignedDevice = (T) assignedExtender.getCpuData();
                }
                // The previous owner is recorded so it is committed and sent along with the edited
                // device.
                if (previousAssignedDevice != null) {
                    removeExtender(assignedExtender, previousAssignedDevice);
                    modifiedDevices.add(previousAssignedDevice);
                }
                addExtender(assignedExtender, index);
                
                // if there are no more extenders assigned to the previously assigned cpu / console
                // remove it
                if (previousAssignedDevice != null && previousAssignedDevice.getExtenderDatas().isEmpty()) {
                    try {
                        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                        // Consoles are deleted through ConsoleUtils, which also needs the lookup,
                        // and CPUs through CpuUtils.
                        if (previousAssignedDevice instanceof ConsoleData) {
                            ConsoleUtils.deleteConsole(lm, model, Arrays.asList((ConsoleData) previousAssignedDevice));
                        } else if (previousAssignedDevice instanceof CpuData) {
                            CpuUtils.deleteCpu(model, Arrays.asList((CpuData) previousAssignedDevice));
                        }
                    } catch (BusyException ex) {
                        // A busy switch during deletion shows the busy dialog, and the loop goes
                        // on with the next pair.
                        BusyDialog.showDialog();
                    }
                }
                
            }
        }

        /**
         * add the given extender to the referenced device at the given index
         *
         * @param extenderData the extender to add
         */
        private void addExtender(final ExtenderData extenderData, final int index) throws IOException {
            // A null extender does nothing. An occupied target slot throws IOException. Otherwise
            // the extender's cpuCon becomes the device OId plus one (for example, OId 4 gives 5)
            // under the local-changes threshold, the slot is filled and the port count rises by
            // one.
            T consoleData = objectReference.getObject();
            if (extenderData != null) {
                if (consoleData.getExtenderData(index) == null) {
                    Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setCpuCon(((OIDable) consoleData).getOId() + 1);
                    extenderData.setThreshold(extenderOldThreshold);
                    consoleData.setExtenderData(index, extenderData);
                    consoleData.setPorts(consoleData.getPorts() + 1);
                } else {
                    throw new IOException(NbBundle.getMessage(ExtenderReplacementWizardAction.class,
                            "ExtenderReplacementWizardAction.error.notassigned"));
                }
            }
        }

        /**
         * remove the given extender from the given device by looking up the extender
         *
         * @param extenderData the extender to remove
         * @return the index the extender was assigned at, or -1 if not found
         */
        private int removeExtender(final ExtenderData extenderData, T deviceData) {
            // Searches slots 0 to 7 by identity, not equals. At the first match it sets cpuCon to
            // 0 under the local-changes threshold, empties the slot, lowers the port count by one
            // and returns the slot. A null extender or one that is not found returns -1 and
            // changes nothing.
            if (extenderData != null) {
                for (int i = 0; i < 8; i++) {
                    if (deviceData.getExtenderData(i) == extenderData) {
                        Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        extenderData.setCpuCon(0);
                        extenderData.setThreshold(extenderOldThreshold);
                        deviceData.setExtenderData(i, null);
                        deviceData.setPorts(deviceData.getPorts() - 1);
                        return i;
                    }
                }
            }
            return -1;
        }
    }
}
