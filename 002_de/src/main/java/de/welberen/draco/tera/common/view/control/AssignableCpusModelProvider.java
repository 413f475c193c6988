/*
 * Builds the combo box model of CPUs that one console may choose from, filtered by the current
 * user's rights and by the switch settings. getModel starts from all active CPUs and may drop
 * those already held by other consoles. It then sorts the rest by name and keeps those that the
 * extended switching checks allow, each wrapped with the requested access. The CPU the console
 * currently uses is preselected when it survives the filter. The lookup and the transformer are
 * kept until destroy clears them.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.ComboBoxModel;

final class AssignableCpusModelProvider {

    private LookupModifiable lm;
    private ObjectTransformer transformer;
 
    AssignableCpusModelProvider(LookupModifiable lm, ObjectTransformer transformer) {
        this.lm = lm;
        this.transformer = transformer;
    }

    /**
     * Drops both references. getModel dereferences lm, so it must not be called after this.
     */
    public void destroy() {
        lm = null;
        transformer = null;
    }
    
    /**
     * Returns null when the console is null.
     */
    public ComboBoxModel getModel(ConsoleData consoleData, CpuDataStateWrapper.Access access) {
        if (consoleData != null) {
            
            List<CpuData> cpuDatas = new ArrayList<>();
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            // The current CPU is the primary one, or the redundant one when no primary is set. It
            // may still be null.
            CpuData selectedItem = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
            cpuDatas.addAll(model.getConfigDataManager().getActiveCpus());
            UserData userData = null;
            PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
            if (null != propertyFeature) {
                // The user comes from the PropertyFeature under "userObject" and stays null when
                // no such feature is in the lookup.
                userData = propertyFeature.getValue("userObject", UserData.class);
            }
            // A missing user, or one without admin and super rights, may pick only free CPUs,
            // unless the switch allows CPU watch, CPU connect or console disconnect. For example,
            // with console A on CPU 1 and console B on CPU 2, A's list keeps CPU 1 but loses CPU
            // 2.
            if ((userData == null || (!userData.hasRightAdmin() && !userData.hasRightSuper())) && !(systemConfigData.getSwitchData().isCpuWatch() || systemConfigData.getSwitchData().isCpuConnect() || systemConfigData.getSwitchData().isConDisconnect())) {
                Collection<CpuData> connectedCPUs = new HashSet<>();
                for (ConsoleData conData : model.getConfigDataManager().getActiveConsoles()) {
                    connectedCPUs.add(conData.getCpuData());
                }
                // Consoles without a CPU add null, and the console's own CPU must stay selectable,
                // so both are taken out of the removal set.
                connectedCPUs.remove(null);
                connectedCPUs.remove(selectedItem);
                cpuDatas.removeAll(connectedCPUs);
            }
            List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<>();
            // A wrapper around null with full access goes in first. Only cpuDatas is sorted
            // afterwards, so this entry stays at index 0.
            wrappedCpuDatas.add(new CpuDataStateWrapper(null, CpuDataStateWrapper.Access.FULL));
            Collections.sort(cpuDatas, new Comparator<Nameable>() {
                @Override
                public int compare(final Nameable c1, final Nameable c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });
            CpuDataStateWrapper wrappedselectedItem = null;
            for (CpuData cpuData : cpuDatas) {
                CpuDataStateWrapper cdsw;
                // A CPU is offered when any of the full, private or video checks passes. A private
                // CPU that is the console's current one is also offered, so it stays visible.
                if (ExtendedSwitchingUtility.isFullAccessAllowed(model, consoleData, cpuData, userData) 
                        || ExtendedSwitchingUtility.isPrivateModeAllowed(model, consoleData, cpuData, userData) 
                        || (ExtendedSwitchingUtility.isVideoAccessAllowed(model, consoleData, cpuData, userData, selectedItem)) 
                        || (cpuData.isStatusPrivate() && cpuData.equals(selectedItem))) {
                    wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
                    if (cpuData.equals(selectedItem)) {
                        // The current CPU is preselected only if this console owns it or is not
                        // video only. Otherwise the combo box opens with no selection.
                        if (consoleData.equals(cpuData.getConsoleData()) || !consoleData.isStatusVideoOnly()) {
                            wrappedselectedItem = cdsw;
                        }
                    }
                }
            }
            FilterComboBoxModel comboBoxModel = new FilterComboBoxModel (wrappedCpuDatas, transformer);
            // The index is below zero when the current CPU was filtered out or was never found,
            // and the selection is then left unset.
            if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
                comboBoxModel.setSelectedItem(wrappedselectedItem);
            }
            // Stores the console in the model under the ConsoleData class name, so users of the
            // model can tell which console it serves.
            comboBoxModel.putValue(ConsoleData.class.getName(), consoleData);
            return comboBoxModel;
        }
        return null;
    }
    
}
