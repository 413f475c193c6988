/*
 * Swing panel for editing an access-control object's favorite CPUs, held as 16 numbered slots. The
 * available table lists CPUs that may still be added, and the assigned table shows slots 0 to 15
 * in order, with empty slots as null rows. Buttons, drag and drop and row moves all write slots
 * through setFavoriteData. Every such batch first saves the object's threshold, then sets
 * THRESHOLD_UI_LOCAL_CHANGES, and afterwards restores the saved one. Both nested table models
 * rebuild their rows on the data-model events they subscribe to, and listeners on the tables and
 * selections enable or disable the buttons from the current slot state.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FavoriteObject;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

public class FavoritesPanel<T extends AccessControlObject & FavoriteObject & BaseObject & Serializable> extends AbstractAssignmentPanel<T, CpuData> {

  /**
   * Created lazily by getAvailableTableModel. The assigned model's listener reads its row count,
   * so the available model must exist before the assigned table fires an event.
   */
  private CpuAvailableTableModel<T> availableTableModel;
  private CpuAssignedTableModel<T> assignedTableModel;

  public FavoritesPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference) {
    super(configDataModel, objectReference, CpuData.class, false);
    // Sixteen visible rows match the slot count, so every slot shows without scrolling. Each table
    // also gets its own drop handler: dropping on the assigned table fills slots, and dropping on
    // the available table clears them.
    setVisibleRowCount((JTable) getViewAssigned().getComponent(), 16);
    ((JTable) getViewAssigned().getComponent()).setTransferHandler(new AssignTransferHandler());
    ((JTable) getViewAvailable().getComponent()).setTransferHandler(new AvailableTransferHandler());
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    // Destroying the available model nulls its configData, and its property listener then returns
    // early instead of rebuilding rows for a panel no longer shown.
    availableTableModel.destroy();
  }

  @Override
  protected ListSelectionListener createAssignedSelectionEnabledListener() {
    return new AssignedSelectionEnabledListener();
  }

  @Override
  protected ListSelectionListener createAvailableSelectionEnabledListener() {
    return new AvailableSelectionEnabledListener();
  }

  /**
   * Turns the remove-selected and move buttons on or off from the assigned table's selection.
   */
  private final class AssignedSelectionEnabledListener implements ListSelectionListener {

    private final ListSelectionModel selectionModel;

    public AssignedSelectionEnabledListener() {
      selectionModel = getViewAssigned().getSelectionModel();
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
      // The assigned model has one row per slot, so a selected row index i is slot i. The buttons
      // stay off unless at least one selected row holds a CPU. For example, if only rows 4 and 9
      // are selected and both slots are empty, indexNotEmpty stays false.
      boolean indexNotEmpty = false;
      for (int i = 0; i < 16; i++) {
        if (selectionModel.isSelectedIndex(i) && ((FavoriteObject)getObject()).getFavoriteData(i) != null) {
          indexNotEmpty = true;
        }
      }
      final boolean enabled = (!selectionModel.isSelectionEmpty() && !((FavoriteObject)getObject()).getFavoriteDatas().isEmpty()) && indexNotEmpty;
      getDenySelectedAllButton().setEnabled(enabled);
      getUpButton().setEnabled(enabled);
      getUpFirstButton().setEnabled(enabled);
      getDownButton().setEnabled(enabled);
      getDownLastButton().setEnabled(enabled);
    }

  }

  /**
   * Turns the add-selected button on or off from the available table's selection.
   */
  private final class AvailableSelectionEnabledListener implements ListSelectionListener {

    private final ListSelectionModel selectionModel;

    public AvailableSelectionEnabledListener() {
      selectionModel = getViewAvailable().getSelectionModel();
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
      // Starts true and becomes false as soon as any slot is empty. Adding is then allowed only
      // when something is selected and at least one slot is free.
      boolean maximumReached = true;
      for (int i = 0; i < 16; i++) {
        if (((FavoriteObject)getObject()).getFavoriteData(i) == null) {
          maximumReached = false;
        }
      }
      getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty() && !maximumReached);
    }

  }

  @Override
  protected boolean isAssignedRowHeaderVisible() {
    return true;
  }

  @Override
  protected int getButtonPanelGridHeight() {
    return 1;
  }

  @Override
  protected int getViewAssignedGridHeight() {
    return 1;
  }

  @Override
  protected int getAssignedViewHorizontalScrollBarPolicy() {
    return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
  }

  @Override
  protected String getAssignmentLabel() {
    return NbBundle.getMessage(FavoritesPanel.class, "FavoritesPanel.cpu.assigned.text");
  }

  @Override
  protected String getAvailableLabel() {
    return NbBundle.getMessage(FavoritesPanel.class, "FavoritesPanel.cpu.available.text");
  }

  @Override
  protected String getInfoLabel() {
    return NbBundle.getMessage(FavoritesPanel.class, "FavoritesPanel.cpu.info.text");
  }

  @Override
  protected void performActionAddAll(final ActionEvent ae) {
    // All rows are copied into a list before any slot is written. The available model rebuilds its
    // rows on favorite events, so reading the table while slots change could skip or repeat rows.
    final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
    final List<CpuData> newAssigned = new ArrayList<>();
    for (int row = 0; row < rows; row++) {
      newAssigned.add((CpuData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
    }

    final Threshold oldThreshold = getObject().getThreshold();
    getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

    // Each CPU takes the lowest empty slot. Once all 16 are filled, the remaining CPUs find no
    // empty slot and are left out. For example, with three available CPUs and only slots 0 and 2
    // empty, the first goes to slot 0, the second to slot 2, and the third is not added.
    for (CpuData cpuData : newAssigned) {
      for (int i = 0; i < 16; i++) {
        if (cpuData != null && ((FavoriteObject)getObject()).getFavoriteData(i) == null) {
          ((FavoriteObject)getObject()).setFavoriteData(i, cpuData);
          break;
        }
      }
    }
    getObject().setThreshold(oldThreshold);
  }

  @Override
  protected void performActionRemoveAll(final ActionEvent ae) {
    final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();

    final Threshold oldThreshold = getObject().getThreshold();
    getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

    // Row count is taken before any change. For each row's CPU, the first slot holding that same
    // instance is cleared. Null rows, which are empty slots, are passed over.
    for (int row = 0; row < rows; row++) {
      final CpuData cpuData = (CpuData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
      for (int i = 0; i < 16; i++) {
        if (null != cpuData && ((FavoriteObject)getObject()).getFavoriteData(i) == cpuData) {
          ((FavoriteObject)getObject()).setFavoriteData(i, null);
          break;
        }
      }
    }
    getObject().setThreshold(oldThreshold);
  }

  @Override
  protected void performActionAddSelected(final ActionEvent ae) {
    final Threshold oldThreshold = getObject().getThreshold();
    getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    // Same lowest-empty-slot placement as add-all, but only for the selected available CPUs. Once
    // all slots are full, further selections are dropped.
    for (final CpuData cpuData : getViewAvailable().getSelectedItems()) {
      for (int i = 0; i < 16; i++) {
        if (cpuData != null && ((FavoriteObject)getObject()).getFavoriteData(i) == null) {
          ((FavoriteObject)getObject()).setFavoriteData(i, cpuData);
          break;
        }
      }
    }
    getObject().setThreshold(oldThreshold);
  }

  @Override
  protected void performActionRemoveSelected(final ActionEvent ae) {
    final Threshold oldThreshold = getObject().getThreshold();
    getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
    // Slots are matched by identity (==), not equals. Only the first slot holding the selected
    // instance is cleared.
    for (final CpuData cpuData : getViewAssigned().getSelectedItems()) {
      for (int i = 0; i < 16; i++) {
        if (cpuData != null && ((FavoriteObject)getObject()).getFavoriteData(i) == cpuData) {
          ((FavoriteObject)getObject()).setFavoriteData(i, null);
          break;
        }
      }
    }
    getObject().setThreshold(oldThreshold);
  }

  @Override
  protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
    // Built once and cached. Its listener re-evaluates the add buttons each time the available
    // rows change.
    if (null == availableTableModel) {
      availableTableModel = new CpuAvailableTableModel<>(getConfigDataModel(), getObjectReference());
      availableTableModel.addTableModelListener(new TableModelListener() {
        @Override
        public void tableChanged(final TableModelEvent e) {
          if (getObject() != null) {
            // Unlike the other full-slot checks, this loop stops at the first empty slot, because
            // one empty slot is enough to decide.
            boolean maximumReached = true;
            for (int i = 0; i < 16; i++) {
              if (((FavoriteObject)getObject()).getFavoriteData(i) == null) {
                maximumReached = false;
                break;
              }
            }
            // Add-selected is forced off only when the list is empty and every slot is taken.
            // Add-all needs both rows to add and a free slot.
            if ((availableTableModel.getRowCount() <= 0) && maximumReached) {
              getAllowSelectedAllButton().setEnabled(false);
            }
            getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);
          }
        }
      });
    }
    return availableTableModel;
  }

  @Override
  protected AssignmentDataTableModel<CpuData> getAssignedTableModel() {
    if (null == assignedTableModel) {
      assignedTableModel = new CpuAssignedTableModel<>(getConfigDataModel(), getObjectReference());
      assignedTableModel.addTableModelListener(new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
          if (getObject() != null) {
            // Runs after every assigned-table change. It uses the current slot fill to turn the
            // add buttons off when all slots are full, and the remove and move buttons off when no
            // favorite remains.
            boolean maximumReached = true;
            for (int i = 0; i < 16; i++) {
              if (((FavoriteObject)getObject()).getFavoriteData(i) == null) {
                maximumReached = false;
              }
            }
            if (maximumReached) {
              getAllowSelectedAllButton().setEnabled(false);
            }
            // Reads availableTableModel directly rather than through the lazy getter.
            getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);

            if (((FavoriteObject)getObject()).getFavoriteDatas().isEmpty()) {
              getDenySelectedAllButton().setEnabled(false);
              getUpButton().setEnabled(false);
              getUpFirstButton().setEnabled(false);
              getDownButton().setEnabled(false);
              getDownLastButton().setEnabled(false);
            }
            // Remove-all stays enabled as long as the favorite list has at least one entry.
            getDenyAllButton().setEnabled(!((FavoriteObject)getObject()).getFavoriteDatas().isEmpty());
          }
        }
      });
    }
    return assignedTableModel;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // Reacts only to row-move events. After a move, the assigned table's row order becomes the new
    // slot order.
    if (evt.getPropertyName().equals("MoveRowAction.rowmoved")) {
      final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
      final List<CpuData> newSorted = new ArrayList<>();
      for (int row = 0; row < rows; row++) {
        newSorted.add((CpuData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
      }

      final Threshold oldThreshold = getObject().getThreshold();
      getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

      // Writes row i into slot i for all 16 slots, nulls included, so empty slots move along with
      // the CPUs. This needs the table to hold at least 16 rows, which CpuAssignedTableModel
      // supplies whenever an object is selected.
      for (int row = 0; row < 16; row++) {
        final CpuData cpuData = newSorted.get(row);
        ((FavoriteObject)getObject()).setFavoriteData(row, cpuData);
      }
      getObject().setThreshold(oldThreshold);
    }
  }

  private final class AssignTransferHandler extends DataTransferHandler {

    @Override
    public boolean canImport(final TransferSupport support) {
      // A drop on the assigned table is accepted only if the base handler accepts it and at least
      // one slot is still empty.
      final boolean canImport = super.canImport(support);
      boolean maximumReached = true;
      for (int i = 0; i < 16; i++) {
        if (((FavoriteObject)getObject()).getFavoriteData(i) == null) {
          maximumReached = false;
        }
      }
      return canImport && !maximumReached;
    }

    @Override
    public boolean importData(final TransferSupport support) {
      if (!canImport(support)) {
        return false;
      }

      final Transferable tansferable = support.getTransferable();

      // If the dropped data cannot be read as an int array of object ids, the drop is refused
      // before any slot is touched.
      final int[] oids;
      try {
        oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
      } catch (Exception e) {
        return false;
      }

      final JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
      // Drop row from the table's drop location; placement starts from this slot index.
      final int row = dl.getRow();

      final Threshold oldThreshold = getObject().getThreshold();
      getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

      // remove the dropped cpus from their current slots, then insert them from the drop row on
      CpuData cpuData;
      for (int oid : oids) {
        cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
        for (int i = 0; i < 16; i++) {
          if (null != cpuData && ((FavoriteObject)getObject()).getFavoriteData(i) == cpuData) {
            ((FavoriteObject)getObject()).setFavoriteData(i, null);
            break;
          }
        }
      }

      for (int oid : oids) {
        cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
        // Dropped CPUs fill empty slots from the drop row downward in drop order. For example,
        // dropping two CPUs on row 3 while slots 3 and 5 are empty puts them in slots 3 and 5. A
        // CPU that finds no empty slot at or after the drop row takes the first empty one before it.
        boolean placed = false;
        for (int i = row; i < 16; i++) {
          if (cpuData != null && ((FavoriteObject)getObject()).getFavoriteData(i) == null) {
            ((FavoriteObject)getObject()).setFavoriteData(i, cpuData);
            placed = true;
            break;
          }
        }
        for (int i = 0; !placed && i < row; i++) {
          if (cpuData != null && ((FavoriteObject)getObject()).getFavoriteData(i) == null) {
            ((FavoriteObject)getObject()).setFavoriteData(i, cpuData);
            placed = true;
          }
        }
      }
      getObject().setThreshold(oldThreshold);

      // Returns true even when some dropped CPUs found no empty slot and were left out.
      return true;
    }
  }

  /**
   * Dropping assigned CPUs back onto the available table removes them from the favorites. It keeps
   * the base class's canImport, so this drop is not limited by how many slots are full.
   */
  private final class AvailableTransferHandler extends DataTransferHandler {

    @Override
    public boolean importData(final TransferSupport support) {
      if (!canImport(support)) {
        return false;
      }

      final Transferable tansferable = support.getTransferable();

      final int[] oids;
      try {
        oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
      } catch (Exception e) {
        return false;
      }

      final Threshold oldThreshold = getObject().getThreshold();
      getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

      CpuData cpuData;
      for (int oid : oids) {
        cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
        // Clears only the first slot holding each dropped CPU instance. Ids that resolve to no CPU
        // are skipped.
        for (int i = 0; i < 16; i++) {
          if (cpuData != null && ((FavoriteObject)getObject()).getFavoriteData(i) == cpuData) {
            ((FavoriteObject)getObject()).setFavoriteData(i, null);
            break;
          }
        }
      }
      getObject().setThreshold(oldThreshold);

      return true;
    }
  }

  /**
   * Lists the active CPUs that can still be made favorites of the referenced object.
   */
  private static final class CpuAvailableTableModel<T extends AccessControlObject & FavoriteObject & BaseObject> extends AssignmentDataTableModel<CpuData> {

    private static final String[] COLUMN_NAMES = new String[]{
      "CpuAvailableTableModel.column.id.text",
      "CpuAvailableTableModel.column.name.text"
    };
    private ConfigData configData;
    private final ObjectReference<T> objectReference;

    public CpuAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference) {
      super();
      this.configData = configDataModel.getConfigData();
      this.objectReference = objectReference;
      // Rebuilds the rows on favorite, access and CPU property events. The listener stays
      // registered, so after destroy the null configData check is what stops further rebuilds.
      configDataModel.addPropertyChangeListener(Arrays.asList(
        "FavoriteObject.Favorite",
        "ConsoleData.VideoAccess",
        "ConsoleData.NoAccess",
        "UserData.VideoAccess",
        "UserData.NoAccess",
        "CpuData.ID",
        "CpuData.Name",
        "CpuData.Status"
       ),
       new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
          if (null == getSelectedItem() || null == configData) {
            return;
          }
          setDataCollection(getDataCollection());
        }
      });
    }

    @Override
    public void destroy() {
      super.destroy();
      // Nulling configData makes the registered listener a no-op. getDataCollection must not be
      // called after this while an object is selected.
      configData = null;
    }

    protected final T getSelectedItem() {
      return objectReference.getObject();
    }

    protected List<CpuData> getDataCollection() {
      final List<CpuData> availableCpus = new ArrayList<>();
      // With no object selected the table is empty.
      if (getSelectedItem() == null) {
        return Collections.emptyList();
      }

      boolean favorite;

      for (CpuData cpu : configData.getConfigDataManager().getActiveCpus()) {

        // Access filtering applies only when the system's console lock is on. Then CPUs the object
        // has no access to are skipped.
        if (configData.getSystemConfigData().getAccessData().isConLock()) {
          if (getSelectedItem().isNoAccess(cpu)) {
            continue;
          }
        }

        favorite = false;
        // Favorites are compared with equals here, so a CPU already in any slot is not offered
        // again.
        for (CpuData cpuData : ((FavoriteObject)getSelectedItem()).getFavoriteDatas()) {
          if (cpu.equals(cpuData)) {
            favorite = true;
            break;
          }
        }

        if (!favorite) {
          // Of the remaining CPUs, only those that are virtual, or real without linked real CPU
          // data, are listed.
          if (cpu.isVirtual() || (cpu.isReal() && cpu.getRealCpuData() == null)) {
            availableCpus.add(cpu);
          }
        }
      }
      return availableCpus;
    }

    @Override
    public String getColumnName(final int columnIDX) {
      // Column headers are resource-bundle keys looked up relative to this class; the index must
      // be 0 or 1.
      return NbBundle.getMessage(CpuAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    protected Object getValueAtImpl(final List<CpuData> dataCollection, final int rowIDX, final int columnIDX) {
      // The column index is ignored: every column yields the row's CpuData, and rows past the
      // list's end yield null.
      return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
    }

    @Override
    public void update() {
      setDataCollection(getDataCollection());
    }

  }

  /**
   * Shows the referenced object's 16 favorite slots, one row per slot.
   */
  private static final class CpuAssignedTableModel<T extends AccessControlObject & FavoriteObject & BaseObject> extends AssignmentDataTableModel<CpuData> {

    private static final String[] COLUMN_NAMES = new String[]{
      "CpuAssignedTableModel.column.id.text",
      "CpuAssignedTableModel.column.name.text"
    };
    private final ObjectReference<T> objectReference;

    public CpuAssignedTableModel(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference) {
      super();
      this.objectReference = objectReference;
      // Subscribes to fewer events than the available model; the user access events are not among
      // them.
      configDataModel.addPropertyChangeListener(Arrays.asList(
        "FavoriteObject.Favorite",
        "ConsoleData.VideoAccess",
        "ConsoleData.NoAccess",
        "CpuData.ID",
        "CpuData.Name",
        "CpuData.Status"
      ),
      new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
          if (null == getSelectedItem()) {
            return;
          }
          setDataCollection(getDataCollection());
        }
      });
    }

    protected final T getSelectedItem() {
      return objectReference.getObject();
    }

    protected List<CpuData> getDataCollection() {
      if (getSelectedItem() == null) {
        return Collections.emptyList();
      }
      final List<CpuData> assignedCpus = new ArrayList<>();

      // Always adds all 16 slots, empty ones as null. This keeps row index and slot index equal,
      // which the selection listener, the remove actions and the row-move handler depend on.
      for (int i = 0; i < 16; i++) {
        assignedCpus.add(((FavoriteObject)getSelectedItem()).getFavoriteData(i));
      }
      return assignedCpus;
    }

    @Override
    public String getColumnName(final int columnIDX) {
      return NbBundle.getMessage(CpuAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    protected Object getValueAtImpl(final List<CpuData> dataCollection, final int rowIDX, final int columnIDX) {
      // The row's CpuData, or null for an empty slot, is returned whatever column is asked for.
      return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
    }

    @Override
    public void update() {
      // Re-reads all slots from the selected object and replaces the table's rows.
      setDataCollection(getDataCollection());
    }

  }

}
