/*
 * Supplies the child nodes listing the extenders on the I/O ports of one matrix, one
 * ExtenderNodeData key per qualifying port. While the children are attached, property changes from
 * the switch data model and refresh events from the refresh service both lead to updateKeys.
 * updateKeys rescans the ports under a lock, reuses keys whose levels match, drops keys not seen
 * in the pass, and sorts the rest by port. removeNotify detaches both listeners and empties all
 * state; clear does the same after clearing any clearable grandchildren.
 */
package de.welberen.draco.tera.firmware.nodes.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class ExtenderChildren extends AbstractChildren.Clearable<ExtenderNodeData> implements LookupListener {

  private static final Logger LOG = Logger.getLogger(ExtenderChildren.class.getName());

  private static final String CON_UNIT = "CON UNIT";
  private static final String CPU_UNIT = "CPU UNIT";

  /**
   * updateKeys scans module ports only when both levels are -1; the setters take effect on its
   * next run.
   */
  private int level1;
  private int level2;
  /**
   * Kept so removeNotify can unregister the same instance, using the same list of property names.
   */
  private PropertyChangeListener listener;
  /**
   * Taken with tryLock, so a call that arrives while an update is running is dropped rather than
   * queued.
   */
  private final Lock lock = new ReentrantLock();
  /**
   * objs holds the keys currently shown; changedObjs collects the keys found in the current pass
   * so stale ones can be removed.
   */
  private final List<ExtenderNodeData> objs = new ArrayList<>();
  private final List<ExtenderNodeData> changedObjs = new ArrayList<>();
  private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
  private ExtenderItemSelectionManager selectionManager;
  private final MatrixNodeData mnd;
  private TeraSwitchDataModel model = null;

  public ExtenderChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd, int level1, int level2) {
    super(lm, rns);
    this.level1 = level1;
    this.level2 = level2;
    this.mnd = mnd;
    // One selection manager is shared by every children instance using this lookup; the first one
    // creates and registers it.
    selectionManager = getLookupModifiable().getLookup().lookup(ExtenderItemSelectionManager.class);
    if (selectionManager == null) {
      selectionManager = new ExtenderItemSelectionManager(getLookupModifiable());
      getLookupModifiable().addLookupItem(selectionManager);
    }
  }

  @Override
  public void addNotify() {
    if (getLookupModifiable() == null) {
      return;
    }
    model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    if (model != null) {
      model.addPropertyChangeListener(Arrays.asList(
              "SwitchDataModel.ModuleData.Ports",
              "SwitchDataModel.ModuleData.Status",
              "SwitchDataModel.ModuleData.Type",
              "Port",
              "FirmwareAnalyzer.DirectoryUpd",
              "FirmwareAnalyzer.DirectoryEfw"
      ), listener = (final PropertyChangeEvent evt) -> {
        // While sequential update mode is on, model changes trigger no rebuild.
        if (model.isSeqentialUpdateModeEnabled()) {
          return;
        }
        if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
          int oldStatus = (Integer) evt.getOldValue();
          int newStatus = (Integer) evt.getNewValue();
          // ignore changes that only toggle status bit 16
          if ((oldStatus ^ newStatus) != 16) {
            // The rebuild is posted to a request processor instead of running on the thread that
            // fired the event.
            RequestProcessor.getDefault().post(() -> updateKeys());
          }
        } else {
          RequestProcessor.getDefault().post(() -> updateKeys());
        }
      });
    }
    lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
    lookupResult.addLookupListener(this);
    // Fills the keys once right away rather than waiting for the first event.
    updateKeys();
  }

  @Override
  protected void removeNotify() {
    if (model != null) {
      model.removePropertyChangeListener(Arrays.asList(
              "SwitchDataModel.ModuleData.Ports",
              "SwitchDataModel.ModuleData.Status",
              "SwitchDataModel.ModuleData.Type",
              "Port",
              "FirmwareAnalyzer.DirectoryUpd",
              "FirmwareAnalyzer.DirectoryEfw"
      ), listener);
    }
    if (lookupResult != null) {
      lookupResult.removeLookupListener(this);
      lookupResult = null;
    }
    changedObjs.clear();
    objs.clear();
    selectionManager.clear();
    // Detaching leaves no keys, so a later addNotify starts from an empty list and rebuilds it.
    setKeys(Collections.EMPTY_SET);
    model = null;
    super.removeNotify();
  }

  @Override
  protected void destroyNodes(Node[] arr) {
    // Each removed node is also destroyed; an IOException from one node is reported and the loop
    // goes on to the next.
    super.destroyNodes(arr);
    for (Node node : arr) {
      try {
        node.destroy();
      }
      catch (IOException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  public void setLevel1(int level1) {
    this.level1 = level1;
  }

  public void setLevel2(int level2) {
    this.level2 = level2;
  }

  @Override
  protected Node[] createNodes(ExtenderNodeData key) {
    Node node = null;
    try {
      node = new ExtenderNode(getLookupModifiable(), getRefreshService(), key, mnd);
    }
    catch (final IntrospectionException ex) {
      LOG.log(Level.SEVERE, null, ex);
    }
    return new Node[]{node};
  }

  public void updateKeys() {
    if (lock.tryLock()) {
      try {
        if (model != null && model.isConnected()) {
          changedObjs.clear();

          // If the levels are known, nothing is collected, changedObjs stays empty, and the retain
          // step below removes every key.
          if (level1 == -1 && level2 == -1) { // Falls die Levels unbekannt sind
            int po = model.getConfigMetaData().getPortsPerIO();
            for (final ModuleData md : model.getSwitchModuleData().getModuleDatas()) {
              if (Utilities.ioModuleIsInRangeAndValid(md, mnd.getFirstModule(), mnd.getLastModule())) {
                int localLevel2 = 0;
                // Ports of module OId m are indices (m-1)*po to m*po-1, and localLevel2 counts
                // them from 1. With po = 8 and OId 3, i runs from 16 to 23 and localLevel2 from 1
                // to 8.
                for (int i = (md.getOId() - 1) * po; i < md.getOId() * po; i++) {
                  localLevel2++;
                  final PortData portData = model.getConfigData().getPortData(i);
                  final ExtenderData ed = portData.getExtenderData();
                  if (ed != null && !ed.isStatusFixPort() && !ed.isUniType()) {
                    int localPort = 0;
                    // Extender port numbers are 1-based while port OIds are 0-based, so the
                    // extender is taken here only on the port it names.
                    if (isCurrentMatrix(ed.getPort(), po) && portData.getOId() + 1 == ed.getPort()) {
                      localPort = ed.getPort();
                    } else if (isCurrentMatrix(ed.getRdPort(), po) && !isCurrentMatrix(ed.getPort(), po)) {
                      if (getRefreshService().isMode() == RefreshNodeService.Mode.STATUS) {
                        localPort = ed.getRdPort();
                      } else if (getRefreshService().isMode() == RefreshNodeService.Mode.UPDATE) {
                        if (ed.getPort() == 0) {
                          localPort = ed.getRdPort();
                        }
                      }
                    }
                    if (localPort != 0) {
                      createKeys(md.getOId(), localLevel2, ed, po);
                    }
                  }
                }
              }
            }
          }
          // Keys not confirmed in this pass are dropped. Reused and new keys keep their object
          // identity, so their nodes are not recreated.
          objs.retainAll(changedObjs);
          // Orders the keys by ascending extender port before they are handed to setKeys.
          Collections.sort(objs, new Comparator<ExtenderNodeData>() {
            @Override
            public int compare(ExtenderNodeData e1, ExtenderNodeData e2) {
              if (e1.getPort() < e2.getPort()) {
                return -1;
              } else {
                return 1;
              }
            }
          });
          setKeys(objs);
          fireStateChanged();
        }
      }
      finally {
        lock.unlock();
      }
    }
  }

  private boolean isCurrentMatrix(int port, int portsPerIO) {
    // With first module 2, last module 3 and 8 ports per I/O, the valid ports are 9 to 24
    // inclusive.
    int minPort = (mnd.getFirstModule() - 1) * portsPerIO + 1;
    int maxPort = mnd.getLastModule() * portsPerIO;
    return port >= minPort && port <= maxPort;
  }

  private void createKeys(int level1, int level2, final ExtenderData extenderData, int portsPerIO) {
    boolean exists = false;
    ExtenderNodeData data = null;
    // An entry at the same level1/level2 is reused and marked as seen, and the loop stops there.
    for (ExtenderNodeData obj : objs) {
      if (obj.getLevel1() == level1 && obj.getLevel2() == level2) {
        data = obj;
        exists = true;
        changedObjs.add(data);
        break;
      } else if (obj.getExtenderData().equals(extenderData)) {
        return;
      }
    }
    if (!exists) {
      // The fourth constructor argument is 1 when level1 is greater than firstModule + 35. For
      // example, with first module 1, OId 37 and above get 1.
      final boolean mux = mnd.getFirstModule() - 1 + 36 < level1;
      data = new ExtenderNodeData(level1, level2, 0, mux ? 1 : 0, portsPerIO, false);
      changedObjs.add(data);
      objs.add(data);
    }
    data.setName(extenderData.getName());
    data.setType(extenderData.isConType() ? CON_UNIT : CPU_UNIT);
    // Version and date are reset to null on every pass, for reused keys as well as new ones.
    data.setCurrentVersion(null);
    data.setCurrentDate(null);
    data.setExtenderData(extenderData);
  }

  @Override
  public void resultChanged(LookupEvent le) {
    Lookup.Result r = (Lookup.Result) le.getSource();
    Collection c = r.allInstances();
    // updateKeys runs once for each RefreshEvent instance in the result; the lock makes
    // overlapping calls return at once.
    for (Object object : c) {
      if (object instanceof RefreshNodeService.RefreshEvent) {
        updateKeys();
      }
    }
  }

  @Override
  public void clear() {
    for (Node node : getNodes()) {
      final Children children = node.getChildren();
      if (children instanceof Clearable) {
        ((Clearable) children).clear();
      }
    }
    // After the grandchildren are cleared, this node's own listeners, lists and keys are released
    // through removeNotify.
    removeNotify();
  }

}
