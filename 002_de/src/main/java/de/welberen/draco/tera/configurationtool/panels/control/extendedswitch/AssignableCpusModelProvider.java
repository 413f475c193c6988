/*
 * Builds the combo-box model a table cell editor shows when a CPU is chosen for a console row.
 * getModel takes the console from column 0 of the edited row and starts from every active CPU. It
 * drops CPUs already used by other active consoles unless user rights or switch settings allow
 * them, applies the two hide options, and keeps only CPUs that this instance's access kind permits
 * for the console and user. The list is sorted by name, led by an empty entry, and preselects the
 * console's current CPU when it survives. destroy clears the panel and transformer, after which
 * getModel must not be called.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.AbstractSwitchPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

final class AssignableCpusModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    /**
     * Supplies the config model and the lookup holding the current user; destroy sets it to null.
     */
    private AbstractSwitchPanel panel;
    private ObjectTransformer transformer;
    /**
     * Both hide flags start false and change only through their setters. getModel reads them on
     * each call.
     */
    private boolean hideDeviceWithoutExtender;
    private boolean hideInactiveDevice;
    /**
     * Fixed per instance; every wrapper built for a listed CPU carries this access kind.
     */
    private final CpuDataStateWrapper.Access access;

    AssignableCpusModelProvider(final AbstractSwitchPanel panel, final ObjectTransformer objectTransformer, final CpuDataStateWrapper.Access access) {
        super();
        this.panel = panel;
        this.transformer = objectTransformer;
        hideDeviceWithoutExtender = false;
        hideInactiveDevice = false;
        this.access = access;
    }

    public void destroy() {
        this.panel = null;
        this.transformer = null;
    }

    @Override
    public ComboBoxModel getModel(JTable table, Object o, int row, int column) {
        List<CpuData> cpuDatas = new ArrayList<>();
        Object object = table.getValueAt(row, 0);
        SystemConfigData systemConfigData = panel.getConfigDataModel().getConfigData().getSystemConfigData();
        if (object instanceof ConsoleData) {
            ConsoleData consoleData = ConsoleData.class.cast(object);
            // The console's current CPU, falling back to the RD CPU. It is exempt from the
            // connected-CPU removal below.
            CpuData selectedItem = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            // all active CPUs from configDataManager
            cpuDatas.addAll(panel.getConfigDataModel().getConfigDataManager().getActiveCpus());

            UserData userData = null;
            PropertyFeature propertyFeature = panel.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
            if (null != propertyFeature) {
                // Reads the user from PropertyFeature under the key userObject. If the feature or
                // value is missing, the user stays null and counts as non-privileged below.
                userData = propertyFeature.getValue("userObject", UserData.class);
            }

            // Connected CPUs are removed only when the user is neither admin nor super and none of
            // the three switch flags (CPU watch, CPU connect, console disconnect) is set.
            if ((null == userData || (!userData.hasRightAdmin() && !userData.hasRightSuper()))
                    && !systemConfigData.getSwitchData().isCpuWatch() && !systemConfigData.getSwitchData().isCpuConnect() && !systemConfigData.getSwitchData().isConDisconnect()) {
                // remove all CPUs which are currently connected except the one from the current console
                Collection<CpuData> connectedCPUs = new HashSet<>();
                for (ConsoleData conData : panel.getConfigDataModel().getConfigDataManager().getActiveConsoles()) {
                    // Consoles without any CPU add null here, which is why null is removed after
                    // the loop.
                    connectedCPUs.add(conData.getCpuData() != null ? conData.getCpuData() : conData.getRdCpuData());
                }
                connectedCPUs.remove(null);
                // Example: consoles A and B use CPUs 1 and 2, and this row is A. The set becomes
                // {2}, so only CPU 2 leaves the list.
                connectedCPUs.remove(selectedItem);
                cpuDatas.removeAll(connectedCPUs);
            }

            // Hide non-virtual devices without extenders or without any extender on a port, if requested
            Collection<CpuData> activeCpus = panel.getConfigDataModel().getConfigDataManager().getActiveCpus();
            // Loops over the active CPUs rather than cpuDatas, so cpuDatas can be changed inside
            // the loop. Virtual CPUs are never hidden by either option.
            for (CpuData activeCpuData : activeCpus) {
                if (hideDeviceWithoutExtender && activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    cpuDatas.remove(activeCpuData);
                } else if (hideInactiveDevice && !activeCpuData.getExtenderDatas().isEmpty() && !activeCpuData.isVirtual()) {
                    boolean isValid = false;
                    for (ExtenderData extenderData : activeCpuData.getExtenderDatas()) {
                        if (extenderData.getPort() > 0 || extenderData.getRdPort() > 0) {
                            isValid = true;
                        }
                    }
                    if (!isValid) {
                        cpuDatas.remove(activeCpuData);
                    }
                }
            }

            List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();

            // first entry is always an empty one
            wrappedCpuDatas.add(new CpuDataStateWrapper(null, CpuDataStateWrapper.Access.FULL));

            // sort by cpu name
            Collections.sort(cpuDatas, (c1, c2) -> c1.getName().compareTo(c2.getName()));

            CpuDataStateWrapper wrappedselectedItem = null;
            for (CpuData cpuData : cpuDatas) {
                // FULL and PRIVATE share this branch. For PRIVATE, the current CPU stays listed
                // when it is already private, even if isPrivateModeAllowed refuses it.
                if ((access == CpuDataStateWrapper.Access.FULL && ExtendedSwitchingUtility.isFullAccessAllowed(panel.getConfigDataModel(), consoleData, cpuData, userData))
                        || (access == CpuDataStateWrapper.Access.PRIVATE && (ExtendedSwitchingUtility.isPrivateModeAllowed(panel.getConfigDataModel(), consoleData, cpuData, userData) || cpuData.isStatusPrivate() && cpuData.equals(selectedItem)))) {
                    CpuDataStateWrapper cdsw = new CpuDataStateWrapper(cpuData, access);
                    wrappedCpuDatas.add(cdsw);
                    // In a full or private column, the current CPU is preselected only if this
                    // console is the CPU's own console or the console is not video-only.
                    if (cpuData.equals(selectedItem) && (consoleData.equals(cpuData.getConsoleData()) || !consoleData.isStatusVideoOnly())) {
                        wrappedselectedItem = cdsw;
                    }
                }
                // Video access is checked with the current CPU passed in. It preselects only when
                // nothing is preselected yet and the console is video-only.
                if (access == CpuDataStateWrapper.Access.VIDEO && ExtendedSwitchingUtility.isVideoAccessAllowed(panel.getConfigDataModel(), consoleData, cpuData, userData, selectedItem)) {
                    CpuDataStateWrapper cdsw = new CpuDataStateWrapper(cpuData, access);
                    wrappedCpuDatas.add(cdsw);
                    if (wrappedselectedItem == null && cpuData.equals(selectedItem) && consoleData.isStatusVideoOnly()) {
                        wrappedselectedItem = cdsw;
                    }
                }
            }

            final FilterComboBoxModel comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
            // Sets the selection only when the matching wrapper is found in the model.
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }

            // Stores the row's console in the model under the ConsoleData class name so readers of
            // the model can get it back.
            comboBoxModel.putValue(ConsoleData.class.getName(), object);
            return comboBoxModel;
        }

        return null;
    }

    /**
     * Takes effect on the next getModel call; models already returned are left unchanged.
     */
    public void setHideDeviceWithoutExtender(final boolean hide) {
        hideDeviceWithoutExtender = hide;
    }

    /**
     * Takes effect on the next getModel call, like the other hide option.
     */
    public void setHideInactiveDevice(final boolean hide) {
        hideInactiveDevice = hide;
    }

}
