/*
 * Runs a wizard that swaps extenders on one console or CPU device. The first panel selects which
 * of the device's extenders to release. The second panel chooses the same number of replacements
 * from the active extenders not on the device, and learns that count through removedSize. On
 * finish, instantiate pairs both selections in iteration order and copies every setting from each
 * released extender to its replacement. It then puts the replacement into the freed slot after
 * detaching it from any previous owner, commits all touched objects and, for a
 * TeraSwitchDataModel, sends them to the switch.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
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
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Extender Replacement tritt auf, wenn ein Konsolen- oder Cpu-Device über die GUI in den Modus
 * der Extenderzuordnung gesetzt wurde und nun ein oder mehrere (maximal 8) Extender variabel zugeordnet werden sollen.
 * @param <T> Typ des Konsolen- oder Cpu-Device
 */
public class ExtenderReplacementWizardAction<T extends DataObject & OIDable & CommitRollback & Serializable & ExtenderFeature & PortFeature & BasicFeature> extends AbstractDefinitionWizardAction<T> {

    /**
     * Supplies the TeraConfigDataModel and SwitchDataModel lookups used by the version check, the
     * enabled state and the wizard iterator.
     */
    private final LookupModifiable lm;
    /**
     * Refers to the device being edited; getAvailables reads its current object on each call.
     */
    private final ObjectReference<T> objectReference;

    public ExtenderReplacementWizardAction(AbstractDefinitionAssignment parent, LookupModifiable lm, ObjectReference<T> objectReference) {
        super(parent, NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.title"), objectReference);
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        // Each call builds a new iterator with its own removedSize and modifiedDevices, sharing
        // the action's lookup and device reference.
        return new ExtenderReplacementWizardIterator<>(lm, objectReference);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Only a TeraSwitchDataModel whose config version fails the greaterOrEquals check against
        // the listed classic and next-gen versions gets the confirmation dialog. Other models and
        // configurations that pass open the wizard directly.
        if (model instanceof TeraSwitchDataModel && !Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0308, Version.ClassicConfigSnmp.V0308, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
            int state = OptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.info.text"),
                    NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.title"),
                    0,
                    1);
            // A result of 0 continues into the wizard; any other answer leaves without changes.
            if (state == 0) {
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
        // Needs at least one active extender not already on the device, otherwise the second panel
        // would offer nothing. When a SwitchDataModel is in the lookup, online configuration mode
        // must also be enabled.
        boolean enabled = super.isEnabled() && !availables.isEmpty();
        if (model != null) {
            return enabled && model.isOnlineConfigModeEnabled();
        } else {
            return enabled;
        }
    }

    private Collection<ExtenderData> getAvailables() {
        // Returns an empty list when the reference holds no object. Otherwise it removes the
        // device's own extenders from the collection returned by getActiveExtenders; for example,
        // six active extenders with two on the device leave four.
        Collection<ExtenderData> availableExtenders = Collections.emptyList();
        if (objectReference.getObject() != null) {
            availableExtenders = ((BasicFeature) objectReference.getObject()).getConfigDataManager().getActiveExtenders();
            for (ExtenderData extenderData : ((ExtenderFeature) objectReference.getObject()).getExtenderDatas()) {
                availableExtenders.remove(extenderData);
            }
        }

        return availableExtenders;
    }

    /**
     * Builds the two assignment panels and applies their result. Per-run state is kept in
     * removedSize, set by the second panel, and in modifiedDevices, filled during instantiate.
     */
    public static class ExtenderReplacementWizardIterator<T extends DataObject & OIDable & CommitRollback & Serializable & ExtenderFeature & PortFeature & BasicFeature> extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;
        private final ObjectReference<T> objectReference;
        /**
         * Number of extenders released on the first panel; read in the second panel's readSettings
         * and checked by its isValid.
         */
        private int removedSize = 0;
        /**
         * Devices whose extender slots change: the edited device and each previous owner of a
         * replacement. All of them are committed and sent to the switch.
         */
        private final List<T> modifiedDevices = new ArrayList<>();

        ExtenderReplacementWizardIterator(LookupModifiable lm, ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            // First panel: both the full list and the assigned list are the device's own
            // extenders, so only extenders the device already has can be released.
            panels.add(new AbstractAssignmentWizardPanel<T, ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public JPanel createInfoPanel() {
                    JPanel infoPanel = new JPanel(new VerticalLayout(4));
                    JLabel lblUnassign = new JLabel(NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.extender.unassign.info"));
                    lblUnassign.setName("ExtenderReplacementWizardAction.extender.unassign.info");
                    infoPanel.add(lblUnassign);
                    infoPanel.add(new JLabel(" "));
                    return infoPanel;
                }

                @Override
                public String getName() {
                    return NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.extender.unassign");
                }

                @Override
                protected Collection<ExtenderData> getAll() {
                    return ((ExtenderFeature) objectReference.getObject()).getExtenderDatas();
                }

                @Override
                protected Collection<ExtenderData> getAssigned() {
                    return ((ExtenderFeature) objectReference.getObject()).getExtenderDatas();
                }

                @Override
                public boolean isValid() {
                    // Valid once the panel model's available side holds at least one extender, so
                    // the wizard cannot advance with nothing to replace.
                    return !getAssignmentPanel().getModel().getAvailableObjects().isEmpty();
                }

            });

            // Second panel: offers the active extenders not on the device and requires exactly as
            // many picks as were released.
            panels.add(new AbstractAssignmentWizardPanel<T, ExtenderData>(lm, objectReference, ExtenderData.class) {

                @Override
                public JPanel createInfoPanel() {
                    JPanel infoPanel = new JPanel(new VerticalLayout(4));
                    JLabel lblAssign = new JLabel(NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.extender.assign.info"));
                    lblAssign.setName("ExtenderReplacementWizardAction.extender.assign.info");
                    infoPanel.add(lblAssign);
                    infoPanel.add(new JLabel(" "));
                    return infoPanel;
                }

                @Override
                public String getName() {
                    return NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.extender.assign");
                }

                @Override
                public Collection<ExtenderData> getAll() {
                    // Builds a new list, keeping each active extender that the device's extender
                    // list does not contain.
                    List<ExtenderData> availableExtenders = new ArrayList<>();
                    for (ExtenderData extenderData : ((BasicFeature) objectReference.getObject()).getConfigDataManager().getActiveExtenders()) {
                        if (!((ExtenderFeature) objectReference.getObject()).getExtenderDatas().contains(extenderData)) {
                            availableExtenders.add(extenderData);
                        }
                    }
                    return availableExtenders;
                }

                @Override  
                protected Collection<ExtenderData> getAssigned() {
                    return ((ExtenderFeature) objectReference.getObject()).getExtenderDatas();
                }

                @Override
                public boolean isValid() {
                    // Example: releasing two extenders on the first panel sets removedSize to 2,
                    // so this panel is valid only with exactly two assigned objects.
                    return getAssignmentPanel().getModel().getAssignedObjects().size() == removedSize;
                }

                @Override
                public void readSettings(WizardDescriptor data) {
                    super.readSettings(data);
                    // Reads the first panel's selection from the descriptor property keyed by the
                    // AbstractAssignmentWizardPanel class name, the same key instantiate reads as
                    // the released extenders.
                    Collection<ExtenderData> removedExtenders = (Collection<ExtenderData>) data.getProperty(AbstractAssignmentWizardPanel.class.getName());
                    removedSize = removedExtenders.size();
                }
                
                @Override
                public void storeSettings(WizardDescriptor data) {
                    // Stores this panel's choice under that key plus the suffix 2, keeping it
                    // apart from the first panel's property; instantiate reads it as the assigned
                    // extenders.
                    data.putProperty(AbstractAssignmentWizardPanel.class.getName() + "2", getAssignmentPanel().getModel().getAssignedObjects());
                }

            });
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Without wizard data there is nothing to apply, and the progress handle is never
            // started.
            if (getData() == null) {
                return Collections.EMPTY_SET;
            }

            handle.start();

            try {
                TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                T deviceData = objectReference.getObject();

                // receive removed and assigned extender datas
                PropertyFeature propertyFeature = new PropertyFeature.MapDelegate(getData().getProperties());
                // Both collections come from the descriptor properties stored by the two panels.
                // Their iteration order decides which released extender is paired with which
                // replacement.
                Collection<ExtenderData> removedExtenders = propertyFeature.getValue(AbstractAssignmentWizardPanel.class.getName(), Collection.class);
                Collection<ExtenderData> assignedExtenders = propertyFeature.getValue(AbstractAssignmentWizardPanel.class.getName() + "2", Collection.class);

                // now change data locally
                Threshold oldThreshold = ((BasicFeature) objectReference.getObject()).getThreshold();
                ((BasicFeature) deviceData).setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                // The device threshold is switched to local UI changes for the edit and restored
                // after replace. Unequal counts end the run with an IOException before any
                // extender is touched, because the pairing needs one replacement per released
                // extender.
                if (removedExtenders.size() != assignedExtenders.size()) {
                    throw new IOException(NbBundle.getMessage(ExtenderReplacementWizardIterator.class, "ExtenderReplacementWizardAction.error.mismatch"));
                }

                // Settings are copied before replace moves the extenders, so each replacement
                // already carries its predecessor's configuration when it enters the slot.
                copySettings(removedExtenders, assignedExtenders);
                replace(removedExtenders, assignedExtenders);

                // The edited device is added after replace, so any previous owners recorded there
                // come first in the list.
                modifiedDevices.add(deviceData);

                ((BasicFeature) deviceData).setThreshold(oldThreshold);

                // Each modified device is committed at the model's UI threshold; the isChanged
                // result is not used.
                for (T modifiedConsole : modifiedDevices) {
                    ((CommitRollback) modifiedConsole).isChanged(model.getUIThreshold());
                    ((CommitRollback) modifiedConsole).commit(model.getUIThreshold());
                }
                // Both extender groups are committed too, since copySettings changed the
                // replacements and removeExtender and addExtender rewrote cpuCon.
                for (ExtenderData removedExtender : removedExtenders) {
                    removedExtender.commit(model.getUIThreshold());
                }
                for (ExtenderData assignedExtender : assignedExtenders) {
                    assignedExtender.commit(model.getUIThreshold());
                }

                // Only a TeraSwitchDataModel sends to the switch. Device data goes through
                // sendCpuData or sendConsoleData depending on the edited device's type, followed
                // by both extender groups.
                if (model instanceof TeraSwitchDataModel) {
                    if (objectReference.getObject() instanceof CpuData) {
                        ((TeraSwitchDataModel) model).sendCpuData((Iterable) modifiedDevices);
                    } else if (objectReference.getObject() instanceof ConsoleData) {
                        ((TeraSwitchDataModel) model).sendConsoleData((Iterable) modifiedDevices);
                    }
                    ((TeraSwitchDataModel) model).sendExtenderData(removedExtenders);
                    ((TeraSwitchDataModel) model).sendExtenderData(assignedExtenders);
                }
            } catch (BusyException ex) {
                // A busy switch shows the busy dialog instead of failing the wizard, and the
                // handle is still finished below.
                BusyDialog.showDialog();
            }

            handle.finish();

            return Collections.EMPTY_SET;
        }

        private void copySettings(Collection<ExtenderData> removedExtenders, Collection<ExtenderData> assignedExtenders) {
            // Pairs both collections in iteration order and stops at the shorter one, copying
            // every setting type from each released extender onto its replacement.
            Iterator<ExtenderData> iterRemoved = removedExtenders.iterator();
            Iterator<ExtenderData> iterAssigned = assignedExtenders.iterator();
            while (iterRemoved.hasNext() && iterAssigned.hasNext()) {
                Utils.copySettings(iterRemoved.next(), iterAssigned.next(), Arrays.asList(Utils.SettingType.ALL));
            }
        }

        private void replace(Collection<ExtenderData> removedExtenders, Collection<ExtenderData> assignedExtenders) throws IOException {
            Iterator<ExtenderData> iterRemoved = removedExtenders.iterator();
            Iterator<ExtenderData> iterAssigned = assignedExtenders.iterator();
            while (iterRemoved.hasNext() && iterAssigned.hasNext()) {
                // The released extender's slot index is captured first, because the replacement
                // must go into exactly that slot.
                int index = removeExtender(iterRemoved.next(), objectReference.getObject());
                ExtenderData assignedExtender = iterAssigned.next();
                // The previous owner is looked up by the edited device's kind: getConsoleData for
                // consoles, getCpuData for CPUs.
                T previousAssignedDevice = null;
                if (objectReference.getObject() instanceof ConsoleData) {
                    previousAssignedDevice = (T) assignedExtender.getConsoleData();
                } else if (objectReference.getObject() instanceof CpuData) {
                    previousAssignedDevice = (T) assignedExtender.getCpuData();
                }

                // Detaching from the previous owner before adding keeps one extender from sitting
                // on two devices, and records that owner for commit and sending.
                if (previousAssignedDevice != null) {
                    removeExtender(assignedExtender, previousAssignedDevice);
                    modifiedDevices.add(previousAssignedDevice);
                }

                addExtender(assignedExtender, index);

                // An owner left with no extenders is deleted through ConsoleUtils or CpuUtils; a
                // busy switch only shows the busy dialog.
                if (previousAssignedDevice != null && ((ExtenderFeature) previousAssignedDevice).getExtenderDatas().isEmpty()) {
                    try {
                        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                        if (previousAssignedDevice instanceof ConsoleData) {
                            ConsoleUtils.deleteConsole(lm, model, Arrays.asList(previousAssignedDevice));
                        } else if (previousAssignedDevice instanceof CpuData) {
                            CpuUtils.deleteCpu(model, Arrays.asList(previousAssignedDevice));
                        }
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    }
                }
            }
        }

        private void addExtender(ExtenderData extenderData, int index) throws IOException {
            // Places the extender into the given slot of the edited device, links the extender to
            // that device and raises its port count by one. A null extender changes nothing.
            T consoleData = objectReference.getObject();
            final int extenderPortStep = 1;
            if (extenderData != null) {
                // An occupied slot raises an IOException instead of overwriting the extender
                // there.
                if (((ExtenderFeature) consoleData).getExtenderData(index) != null) {
                    throw new IOException(NbBundle.getMessage(ExtenderReplacementWizardAction.class, "ExtenderReplacementWizardAction.error.notassigned"));
                }

                Threshold extenderOldThreshold = extenderData.getThreshold();
                extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                // cpuCon becomes the device OID plus one, so a device with OID 5 gives 6. It is
                // written under the local-change threshold, which is then reset.
                extenderData.setCpuCon(((OIDable) consoleData).getOId() + extenderPortStep);
                extenderData.setThreshold(extenderOldThreshold);

                ((ExtenderFeature) consoleData).setExtenderData(index, extenderData);
                ((PortFeature) consoleData).setPorts(((PortFeature) consoleData).getPorts() + 1);
            }
        }

        private int removeExtender(ExtenderData extenderData, T deviceData) {
            if (extenderData != null) {
                // Scans the eight slots 0 to 7, matching by identity rather than equals.
                for (int i = 0; i < 8; i++) {
                    if (((ExtenderFeature) deviceData).getExtenderData(i) == extenderData) {
                        Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        // The released extender's cpuCon is reset to 0 under the local-change
                        // threshold. The slot is then cleared and the port count lowered by one
                        // before the index is returned.
                        extenderData.setCpuCon(0);
                        extenderData.setThreshold(extenderOldThreshold);

                        ((ExtenderFeature) deviceData).setExtenderData(i, null);
                        ((PortFeature) deviceData).setPorts(((PortFeature) deviceData).getPorts() - 1);
                        return i;
                    }
                }
            }

            // A null extender, or one not found in any slot, yields -1.
            return -1;
        }

    }

}
