/*
 * Builds the combo box model of CPUs that a given console may be switched to. It takes the active
 * CPUs from the configuration model in the lookup. Where neither user rights nor switch settings
 * allow a takeover, it drops CPUs held by other consoles, and for older configurations it drops
 * real CPUs behind virtual ones. It keeps only CPUs with an allowed access mode, sorts them by
 * name behind an empty first entry, and preselects the console's current CPU when it is still
 * listed.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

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

  public AssignableCpusModelProvider(LookupModifiable lm, ObjectTransformer transformer) {
    this.lm = lm;
    this.transformer = transformer;
  }

  /**
   * After destroy, a call to getModel with a non-null console fails on the cleared lookup, so the
   * provider must not be reused.
   */
  public void destroy() {
    this.lm = null;
    this.transformer = null;
  }

  /**
   * Returns null when consoleData is null; otherwise the lookup must hold a TeraConfigDataModel.
   * The access argument is stored in every CPU wrapper built below, not only in the selected one.
   */
  @SuppressWarnings({"CollectionWithoutInitialCapacity", "ComparatorAllocation"})
  public ComboBoxModel getModel(ConsoleData consoleData, CpuDataStateWrapper.Access access) {
    FilterComboBoxModel comboBoxModel = null;
    if (consoleData != null) {
      List<CpuData> cpuDatas = new ArrayList<CpuData>();
      TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
      SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

      CpuData selectedItem = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();

      // all active cpus
      cpuDatas.addAll(model.getConfigDataManager().getActiveCpus());
      UserData userData = null;

      PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
      if (null != propertyFeature) {
        userData = propertyFeature.getValue("userObject", UserData.class);
      }
      // Users without admin or super rights, and sessions with no user object, lose CPUs already
      // held by other consoles, unless the switch allows CPU watch, CPU connect or console
      // disconnect.
      if (userData == null || !(userData.hasRightAdmin() || userData.hasRightSuper())) {
        if (!systemConfigData.getSwitchData().isCpuWatch() && !systemConfigData.getSwitchData().isCpuConnect() && !systemConfigData.getSwitchData().isConDisconnect()) {
          Collection<CpuData> connectedCPUs = new HashSet<CpuData>();
          for (ConsoleData conData : model.getConfigDataManager().getActiveConsoles()) {
            connectedCPUs.add(conData.getCpuData());
          }
          // Consoles with no CPU put null into the set, and the edited console's own CPU must stay
          // in the list. Example: A is on cpu1, B on cpu2, C on none, and A is being edited. The
          // set {cpu1, cpu2, null} shrinks to {cpu2}, so only cpu2 is dropped.
          connectedCPUs.remove(null);
          connectedCPUs.remove(selectedItem);
          cpuDatas.removeAll(connectedCPUs);
        }
      }
      // for older configuration versions the real cpus behind virtual cpus are dropped from the list
      if (model.getConfigMetaData().getVersion() < 0x30003) {
        Collection<CpuData> virtualCpus = model.getConfigDataManager().getCpus(65536);
        for (CpuData virtualCpuData : virtualCpus) {
          cpuDatas.remove(virtualCpuData.getRealCpuData());
        }
      }
      List<CpuDataStateWrapper> wrappedCpuDatas = new ArrayList<CpuDataStateWrapper>();
      // add nameless spacer in first line
      wrappedCpuDatas.add(new CpuDataStateWrapper(null, CpuDataStateWrapper.Access.FULL));

      // Only cpuDatas is sorted, so the spacer already in the wrapper list stays at index 0. Names
      // are compared with String.compareTo, which makes the order case-sensitive.
      Collections.sort(cpuDatas, new Comparator<Nameable>() {
        public int compare(final Nameable c1, final Nameable c2) {
          return c1.getName().compareTo(c2.getName());
        }
      });
      CpuDataStateWrapper wrappedselectedItem = null;
      for (CpuData cpuData : cpuDatas) {
        // A CPU is kept if full, private or video access is allowed for this console and user. It
        // is also kept if it is the current CPU and is in private state, so a privately held
        // current connection still shows.
        if (ExtendedSwitchUtility.isFullAccessAllowed(model, consoleData, cpuData, userData) || ExtendedSwitchUtility.isPrivateModeAllowed(model, consoleData, cpuData, userData) || (ExtendedSwitchUtility.isVideoAccessAllowed(model, consoleData, cpuData, userData, selectedItem)) || (cpuData.isStatusPrivate() && cpuData.equals(selectedItem))) {
          final CpuDataStateWrapper cdsw;
          wrappedCpuDatas.add(cdsw = new CpuDataStateWrapper(cpuData, access));
          if (cpuData.equals(selectedItem)) {
            // The current CPU is preselected only if this console owns it or this console is not
            // in video-only state.
            if (consoleData.equals(cpuData.getConsoleData()) || !consoleData.isStatusVideoOnly()) {
              wrappedselectedItem = cdsw;
            }
          }
        }
      }
      comboBoxModel = new FilterComboBoxModel(wrappedCpuDatas, transformer);
      if (comboBoxModel.getIndexOf(wrappedselectedItem) >= 0) {
        comboBoxModel.setSelectedItem(wrappedselectedItem);
      }
      comboBoxModel.putValue(ConsoleData.class.getName(), consoleData);
    }
    return comboBoxModel;
  }

}
