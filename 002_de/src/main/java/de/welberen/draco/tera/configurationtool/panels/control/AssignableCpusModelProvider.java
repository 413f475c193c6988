/*
 * Builds the combo box model for choosing a CPU for the console in one row of a switch table.
 * getModel reads the console from column 0 of the edited row and starts from the active CPUs. It
 * then removes CPUs barred by user rights and switch settings, the real CPUs behind virtual ones,
 * and those caught by the two hide flags. The remaining CPUs are wrapped in CpuDataStateWrapper
 * for the access mode given at construction, after a leading wrapper with no CPU. The setters
 * change the hide flags for later getModel calls, and getModel needs the panel, so it must not be
 * called after destroy.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

/**
 * Keeps no model of its own; each call builds a fresh model from the current config data.
 */
final class AssignableCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private AbstractSwitchPanel panel;
    private ObjectTransformer transformer;
    private boolean hideDeviceWithoutExtender;
    private boolean hideInactiveDevice;
    /**
     * Access mode that decides which permission check filters the CPUs and which mode each wrapper
     * carries; the code handles FULL, PRIVATE and VIDEO.
     */
    private CpuDataStateWrapper.Access access;

    public AssignableCpusModelProvider(final AbstractSwitchPanel panel, ObjectTransformer objectTransformer, CpuDataStateWrapper.Access access) {
        this.panel = panel;
        this.transformer = objectTransformer;
        // Both hide filters start off, so every active CPU is a candidate until a setter turns one
        // on.
        this.hideDeviceWithoutExtender = false;
        this.hideInactiveDevice = false;
        this.access = access;
    }

    /**
     * Drops the references to the panel and the transformer once the owning panel is removed.
     */
    public void destroy() {
        panel = null;
        transformer = null;
    }

    @Override
    public ComboBoxModel getModel(JTable table, Object value, int row, int column) {
        List<CpuData> cpuDatas = new ArrayList<>();
        // Column 0 is expected to hold the row's ConsoleData; for any other value this method
        // returns null.
        Object object = table.getValueAt(row, 0);
        SystemConfigData systemConfigData = panel.getConfigDataModel().getConfigData().getSystemConfigData();
        CpuData selectedItem = null;
        if (object instanceof ConsoleData) {
            ConsoleData consoleData = ConsoleData.class.cast(object);
            selectedItem = consoleData.getCpuData();
            cpuDatas.addAll(panel.getConfigDataModel().getConfigDataManager().getActiveCpus());
            UserData userData = null;
            PropertyFeature propertyFeature = panel.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
            if (null != propertyFeature) {
                userData = propertyFeature.getValue("userObject", UserData.class);
            }
            // The restrictions apply when no user object is found or the user has neither admin
            // nor super rights.
            if (userData == null || (!userData.hasRightAdmin() && !userData.hasRightSuper())) {
                // With console lock on, a virtual console's no-access list is used in place of the
                // console's own list.
                if (systemConfigData.getAccessData().isConLock()) {
                    if (consoleData.getConsoleDataVirtual() != null) {
                        cpuDatas.removeAll(consoleData.getConsoleDataVirtual().getNoAccessCpuDatas());
                    } else {
                        cpuDatas.removeAll(consoleData.getNoAccessCpuDatas());
                    }
                }
                // When watching, connecting and disconnecting are all off, CPUs held by other
                // active consoles are dropped, but this console's current CPU stays selectable;
                // with A on cpu1 and B on cpu2, editing A keeps cpu1 and removes cpu2.
                if (!systemConfigData.getSwitchData().isCpuWatch() && !systemConfigData.getSwitchData().isCpuConnect() && !systemConfigData.getSwitchData().isConDisconnect()) {
                    Collection<CpuData> connectedCPUs
                            = new HashSet<>();
                    for (ConsoleData conData : panel.getConfigDataModel().getConfigDataManager().getActiveConsoles()) {
                        connectedCPUs.add(conData.getCpuData());
                    }
                    // Consoles without a CPU add null to the set, and that entry is removed here.
                    connectedCPUs.remove(null);
                    connectedCPUs.remove(selectedItem);
                    cpuDatas.removeAll(connectedCPUs);
                }
            }
            Collection<CpuData> virtualCpus = panel.getConfigDataModel().getConfigDataManager().getCpus(TeraConstants.Cpu.Status.VIRTUAL);
            // The real CPU behind each virtual CPU is removed, so only the virtual entry is
            // offered.
            for (CpuData virtualCpuData : virtualCpus) {
                cpuDatas.remove(virtualCpuData.getRealCpuData());
            }

            Collection<CpuData> activeCpus = panel.getConfigDataModel().getConfigDataManager().getCpus(TeraConstants.Cpu.Status.ACTIVE);
            for (CpuData activeCpuData : activeCpus) {
                if (hideDeviceWithoutExtender && activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    cpuDatas.remove(activeCpuData);
                }

                // Drops a non-virtual CPU whose extenders all have port 0 or below; a CPU with one
                // extender on port 3 stays.
                if (hideInactiveDevice && !activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    boolean isValid = false;
                    for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                        if (extenderData.getPort() > 0) {
                            isValid = true;
                        }
                    }
                    if (!isValid) {
                        cpuDatas.remove(activeCpuData);
                    }
                }
            }
            List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
            // First entry wraps a null CPU as the no-CPU choice;
            // ExtendedSwitchTableModel.setValueAt treats such a wrapper as a disconnect request.
            wrappedCpuDatas.add(new CpuDataStateWrapper(null, CpuDataStateWrapper.Access.FULL));
            CpuDataStateWrapper wrappedselectedItem = null;
            for (CpuData cpuData : cpuDatas) {
                // In FULL or PRIVATE mode a CPU is kept when the utility allows it; in PRIVATE
                // mode the current CPU is also kept when it is already private, so an existing
                // private assignment stays visible.
                if ((access == CpuDataStateWrapper.Access.FULL
                        && ExtendedSwitchingUtility.isFullAccessAllowed(panel.getConfigDataModel(), consoleData, cpuData, userData))
                        || (access == CpuDataStateWrapper.Access.PRIVATE
                        && (ExtendedSwitchingUtility.isPrivateModeAllowed(panel.getConfigDataModel(), consoleData, cpuData, userData) || (cpuData.isStatusPrivate() && cpuData.equals(selectedItem))))) {
                    CpuDataStateWrapper cdsw;
                    wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    // The current CPU is selected here unless the console is video-only and the
                    // CPU belongs to another console; that case is left to the video column.
                    if (cpuData.equals(selectedItem) && (consoleData.equals(cpuData.getConsoleData()) || !consoleData.isStatusVideoOnly())) {
                        wrappedselectedItem = cdsw;
                    }
                }
                if (access == CpuDataStateWrapper.Access.VIDEO && ExtendedSwitchingUtility.isVideoAccessAllowed(panel.getConfigDataModel(), consoleData, cpuData, userData, selectedItem)) {
                    CpuDataStateWrapper cdsw;
                    wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    // In VIDEO mode the current CPU is selected only for a video-only console and
                    // only if nothing was selected above.
                    if (wrappedselectedItem == null && cpuData.equals(selectedItem) && consoleData.isStatusVideoOnly()) {
                        wrappedselectedItem = cdsw;
                    }
                }
            }
            FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
            // The selection is set only when the current CPU's wrapper is in the list.
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }
            // The row's console is stored in the model under the ConsoleData class name, so users
            // of the model can tell which console it was built for.
            comboBoxModel.putValue(ConsoleData.class.getName(), object);
            return comboBoxModel;
        }
        return null;
    }

    /**
     * Takes effect on the next getModel call; nothing is refreshed here.
     */
    public void setHideDeviceWithoutExtender(boolean hide) {
        this.hideDeviceWithoutExtender = hide;
    }

    public void setHideInactiveDevice(boolean hide) {
        this.hideInactiveDevice = hide;
    }
}
