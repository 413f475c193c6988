/*
 * Keeps the children of an I/O board update node: one BaseNodeData key per module slot, each shown
 * as an UpdateIOBoardNode. updateKeys rebuilds the keys at addNotify, on any of six model property
 * changes and on each RefreshEvent in the refresh service's lookup. It reuses key objects across
 * passes and drops slots whose module has gone. For each slot, refreshUpdateVersion compares the
 * firmware of the extenders on the slot's ports with the files in the module's directory. This
 * marks the slot selectable when a matching file exists and selected when that file is newer.
 * removeNotify detaches both listeners and empties the keys.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDate;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class UpdateIOBoardChildren extends AbstractChildren.Clearable<BaseNodeData> implements LookupListener {

  private final static Logger LOG = Logger.getLogger(UpdateIOBoardChildren.class.getName());
  /**
   * Slot keys kept between passes, so a module seen again keeps the same BaseNodeData object; kept
   * sorted by level1.
   */
  private List<BaseNodeData> objs = new ArrayList<>();
  /**
   * Slots found in the current pass of updateKeys; objs is cut down to these so slots of vanished
   * modules are dropped.
   */
  private List<BaseNodeData> changedObjs = new ArrayList<>();
  /**
   * Stored so removeNotify can remove the same listener instance it added.
   */
  private PropertyChangeListener listener;
  /**
   * Used only with tryLock: a call to updateKeys that arrives while another is running returns at
   * once instead of waiting.
   */
  private Lock lock = new ReentrantLock();
  private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
  /**
   * Supplies the first and last module numbers that bound which modules get slots outside SNMP
   * mode.
   */
  private MatrixNodeData mnd;

  public UpdateIOBoardChildren(
        final LookupModifiable lm,
        final RefreshNodeService rns,
        final MatrixNodeData mnd) {

    super(lm, rns);
    this.mnd = mnd;
  }

  @Override
  public void addNotify() {
    // Without a lookup holder there is no model to watch, so neither listener is attached and no
    // update is posted.
    if (getLookupModifiable() == null) {
      return;
    }

    // init listener
    final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    if (model != null) {
      // The names must match the list in removeNotify exactly, or the listener stays registered
      // there.
      model.addPropertyChangeListener(Arrays.asList(new String[]{
                "SwitchDataModel.ModuleData.Ports",
                "SwitchDataModel.ModuleData.Status",
                "SwitchDataModel.ModuleData.Type",
                "SwitchDataModel.ModuleData.Version",
                "ReadWriteableFirmwareData.FirmwareData.DirectoryUpd",
                "ReadWriteableFirmwareData.FirmwareData.DirectoryEfw",}),
                listener = new PropertyChangeListener() {
                  @Override
                  public void propertyChange(final PropertyChangeEvent evt) {
                    // A status change whose only difference is bit value 16 does not refresh the
                    // keys. For example, 0x11 to 0x01 gives XOR 16 and is ignored, while 0x11 to
                    // 0x00 gives 17 and posts a refresh. Every other property posts a refresh.
                    if (!"SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())
                        || (((Integer) evt.getOldValue()) ^ ((Integer) evt.getNewValue())) != 16) {
                      // The rebuild runs on the default RequestProcessor rather than on the thread
                      // that fired the property change.
                      RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                          updateKeys();
                        }
                      });
                    }
                  }
                });
    }

    // Each change to the set of RefreshEvent instances reaches resultChanged, which triggers
    // updateKeys.
    lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
    lookupResult.addLookupListener(this);
    // The first full update runs in the background. Later property changes post full updates
    // too.
    TeraRequestProcessor.getDefault().post(new Runnable() {
      @Override
      public void run() {
        updateKeys();
      }
    });
  }

  @Override
  protected void removeNotify() {
    if (getLookupModifiable() != null) {
      final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

      if (model != null) {
        model.removePropertyChangeListener(Arrays.asList(new String[]{
                  "SwitchDataModel.ModuleData.Ports",
                  "SwitchDataModel.ModuleData.Status",
                  "SwitchDataModel.ModuleData.Type",
                  "SwitchDataModel.ModuleData.Version",
                  "ReadWriteableFirmwareData.FirmwareData.DirectoryUpd",
                  "ReadWriteableFirmwareData.FirmwareData.DirectoryEfw",}), listener);
      }
    }

    if (lookupResult != null) {
      lookupResult.removeLookupListener(this);
      lookupResult = null;
    }

    // Emptying objs makes the next addNotify create fresh key objects instead of reusing these.
    objs.clear();
    setKeys(Collections.EMPTY_SET);
    super.removeNotify();
  }

  @Override
  protected void destroyNodes(final Node[] arr) {
    super.destroyNodes(arr);
    // Besides the base handling, each node passed in is destroyed; an IOException is printed
    // through Exceptions and the loop goes on with the remaining nodes.
    for (final Node node : arr) {
      try {
        node.destroy();
      } catch (final IOException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  @Override
  protected Node[] createNodes(final BaseNodeData key) {
    UpdateIOBoardNode node = null;

    try {
      // One node per key, built with the same lookup holder, refresh service and matrix data as
      // this object.
      node = new UpdateIOBoardNode(getLookupModifiable(), getRefreshService(), mnd, key);
    } catch (final IntrospectionException ex) {
      LOG.log(Level.WARNING, null, ex);
    }

    return new Node[]{node};
  }

  public void updateKeys() {
    if (lock.tryLock()) {
      try {
        if (getLookupModifiable() == null) {
          return;
        }
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

        // A disconnected or absent model leaves the current keys unchanged.
        if (model == null || !model.isConnected()) {
          return;
        }

        changedObjs.clear();

        // Set only when the loop reaches the module with OId 0 and its version name is MATX21R or
        // MATX6BP. From then on it holds for that module and every later module, while modules
        // handled before it use the range rule.
        boolean isSNMP = false;
        for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
          if (moduleData.getOId() == 0) {
            final String versionString = model.getFirmwareData().getVersion((byte) moduleData.getOId(), (byte) 0,
                    (byte) 0, true);
            final String name = ModuleData.getVersionName(versionString);

            if (TeraConstants.TeraVersion.MATX21R.getName().equals(name) || TeraConstants.TeraVersion.MATX6BP.getName().equals(name)) {
              isSNMP = true;
            }
          }

          // In SNMP mode only module 0 with non-zero status gets a slot. Otherwise a module needs
          // non-zero status and an OId within the inclusive range of mnd; with first 1 and last 4,
          // OIds 1 to 4 qualify.
          if ((isSNMP && moduleData.getOId() == 0 && moduleData.getStatus() != 0)
                    || (!isSNMP && moduleData.getStatus() != 0 && moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule())) {
            final String versionString = model.getFirmwareData().getVersion((byte) moduleData.getOId(), (byte) 0,
                    (byte) 0, true);
            BaseNodeData slot = null;
            boolean exists = false;
            // Matching on level1 reuses the slot made for this module in an earlier pass; only
            // unmatched modules get a new slot appended to objs.
            for (final BaseNodeData data : objs) {
              if (data.getLevel1() == moduleData.getOId()) {
                slot = data;
                changedObjs.add(slot);
                exists = true;
                break;
              }
            }

            if (!exists) {
              slot = new BaseNodeData((byte) moduleData.getOId(), (byte) 0, (byte) 0);
              changedObjs.add(slot);
              objs.add(slot);
            }

            slot.setType(ModuleData.getVersionType(versionString));
            slot.setName(ModuleData.getVersionName(versionString));
            final BaseNodeData newSlot = slot;
            refreshUpdateVersion(newSlot);
          }
        }

        // Removes slots whose module was not seen or did not qualify in this pass.
        objs.retainAll(changedObjs);

        // Orders slots by ascending level1, so node order follows module number whatever order the
        // modules were listed in.
        Collections.sort(objs, new Comparator<BaseNodeData>() {
          @Override
          public int compare(final BaseNodeData o1, final BaseNodeData o2) {
            if (o1.getLevel1() < o2.getLevel1()) {
              return -1;
            } else if (o1.getLevel1() == o2.getLevel1()) {
              return 0;
            }

            return 1;
          }
        });
        setKeys(objs);

        fireStateChanged();
      } catch (final BusyException ex) {
        LOG.log(Level.INFO, "matrix system is busy");
      } finally {
        lock.unlock();
      }
    }
  }

  @Override
  public void resultChanged(final LookupEvent le) {
    Lookup.Result result = (Lookup.Result) le.getSource();
    Collection instances = result.allInstances();
    // updateKeys runs once for each RefreshEvent instance present, one after another on this
    // thread.
    for (Object object : instances) {
      if (object instanceof RefreshNodeService.RefreshEvent) {
        updateKeys();
      }
    }
  }

  @Override
  public void clear() {
    // Clears the children of each child node that are themselves Clearable before detaching this
    // object through removeNotify.
    for (final Node node : getNodes()) {
      Children children = node.getChildren();
      if (children instanceof AbstractChildren.Clearable) {
        ((AbstractChildren.Clearable) children).clear();
      }
    }
    removeNotify();
  }

  @Override
  protected boolean refreshUpdateVersion(final BaseNodeData slot) {
    // Both flags are reset first, so a slot ends up selectable or selected only if this pass finds
    // a matching or newer firmware file.
    slot.setSelectable(false);
    slot.setSelected(false);
    TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

    if (model != null) {
      // If fetching the directory fails, the list stays empty, so no file name matches any module
      // version.
      Collection<FileData> files = Collections.emptyList();
      try {
        files = model.getDirectory(slot.getLevel1());
      } catch (ConfigException ex) {
        LOG.log(Level.SEVERE, "getDirectory", ex);
      } catch (BusyException ex) {
        LOG.log(Level.WARNING, "getDirectory", ex);
      }
      // The choice here comes from the config metadata, not from the version check made in
      // updateKeys.
      boolean isSNMP = model.getConfigMetaData().isSnmpVersion();

      if (isSNMP) {
        updateSnmpBoardSlot(slot, files);
      } else {
        updateIoBoardSlot(slot, files);
      }
    }

    return false;
  }

  /**
   * Joins the string forms of the elements with the delimiter; 3, 7 and 12 with "," give "3,7,12",
   * and no elements give "".
   */
  private String join(Iterable<?> elements, String delimiter) {

    StringBuilder sb = new StringBuilder();
    for (Object e : elements) {
      if (sb.length() > 0) {
        sb.append(delimiter);
      }
      sb.append(e);
    }
    return sb.toString();
  }

  /**
   * In SNMP mode the single slot gathers the ports of every module with available status and OId
   * above 0, using OId minus 1 as the module index; OId 2 gives index 1.
   */
  private void updateSnmpBoardSlot(final BaseNodeData slot, Collection<FileData> files) {
    List<Integer> ports = new ArrayList<>();

    // is snmp board -> no mod0 available
    final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    if (model != null) {
      for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
        if (moduleData.isStatusAvailable() && moduleData.getOId() > 0) {
          int index = moduleData.getOId() - 1;

          updateIoBoardSlot(slot, index, ports, files, true);
        }
      }

      slot.setPorts(join(ports, ","));
    }
  }

  private void updateIoBoardSlot(final BaseNodeData slot, Collection<FileData> files) {
    List<Integer> ports = new ArrayList<>();

    // The module index is the slot's level1 minus 1, so slot 3 reads ports from module index 2.
    int index = slot.getLevel1() - 1;
    updateIoBoardSlot(slot, index, ports, files, false);
    slot.setPorts(join(ports, ","));
  }

  private void updateIoBoardSlot(final BaseNodeData slot, int index, List<Integer> ports, Collection<FileData> files, boolean isSnmp) {

    final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    if (model != null) {
      int portsPerIO = model.getConfigMetaData().getPortsPerIO();
      for (byte i = 1; i <= portsPerIO; i++) {

        // Ports are numbered consecutively per module: with 8 ports per I/O module, index 1 and i
        // of 3 give port data entry 10.
        ExtenderData extenderData = model.getConfigData().getPortData((index * portsPerIO) + i - 1).getExtenderData();
        // Only ports with an extender that is not a fixed port, has a port number above 0 and is
        // not a uni type are listed and checked.
        if (extenderData != null
                  && !extenderData.isStatusFixPort()
                  && extenderData.getPort() > 0
                  && !extenderData.isUniType()) {
          ports.add(extenderData.getPort());

          boolean hasModuleId6 = false;
          boolean hasModuleId7 = false;
          // Level 1 is read first, so the flags for levels 6 and 7 are already known when those
          // levels come up; they are reset for each port.
          for (byte level3 = 1; level3 <= 7; level3++) {

            if ((level3 == 6 && !hasModuleId6) || (level3 == 7 && !hasModuleId7)) {
              // modules 6 and 7 are only queried for the matching CPU types
              continue;
            }

            try {
              String version = null;
              if (isSnmp) {
                version = model.getVersion((byte) (index + 1), i, level3, false);
              } else {
                version = model.getVersion(slot.getLevel1(), i, level3, false);
              }
              String name = ModuleData.getVersionName(version);
              if (name != null) {
                // Underscores are removed before the name is compared with the CPU display names
                // and with file names.
                name = name.replaceAll("_", "");
              }
              if (level3 == 1) {
                // cpu
                hasModuleId6 = FirmwareData.UpdType.EXT_EXT_ICPU.getDisplayName().equals(name);
                hasModuleId7 = FirmwareData.UpdType.EXT_EXT_I8CPU.getDisplayName().equals(name);
              }

              String fileName = null;
              for (final FileData file : files) {
                // The first file in the directory whose name contains the module name, ignoring
                // case, is taken.
                if (name != null && file.getName().toLowerCase().contains(name.toLowerCase())) {
                  fileName = file.getName();
                  break;
                }
              }

              FirmwareData.FirmwareInformation ret = null;
              if (isSnmp) {
                // In SNMP mode the firmware information is looked up under module 0, while the
                // version above was read under index plus 1.
                ret = model.getFirmwareData().getIOFirmwareInformation((byte) 0,
                        fileName);
              } else {
                ret = model.getFirmwareData().getIOFirmwareInformation(slot.getLevel1(), fileName);
              }

              if (null != ret) {
                slot.setSelectable(true);

                final LocalDate currentDate = ModuleData.getVersionDate(version);
                final String currentVersion = ModuleData.getVersionVersion(version);
                boolean newer = Utilities.hasNewerFirmware(currentVersion, currentDate,
                        ret.getVersion(), ret.getDate());

                // Selection is only ever set to true here, so one newer module on any port leaves
                // the whole slot selected.
                if (newer) {
                  slot.setSelected(newer);
                }
              }
            } catch (final ConfigException ex) {
              LOG.log(Level.SEVERE, null, ex);
            } catch (final BusyException ex) {
              LOG.log(Level.INFO, "refreshUpdateVersion -- matrix system is busy");
            }
          }
        }
      }
    }
  }
}
