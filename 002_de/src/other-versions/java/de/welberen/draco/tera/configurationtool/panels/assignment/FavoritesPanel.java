/*
 * Edits a fixed number of favorite CPU slots on an access control object through two tables:
 * offered CPUs on one side and one row per slot on the other, with empty slots shown as null rows.
 * Button actions, row moves and drops all write slots through setFavoriteData, switching the
 * object's threshold to the local UI-change threshold around the writes and restoring the previous
 * one afterwards. The two table models rebuild their lists when the config data model fires the
 * listed property changes. Listeners on those models and on the two selection models enable or
 * disable buttons depending on whether a slot is still free.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.common.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.common.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.common.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FavoriteObject;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

/**
 * Assignment panel for the favorite CPUs of an access control object.
 *
 * @param <T>  the type of the object whose favorites are edited
 */
public class FavoritesPanel<T extends AccessControlObject & FavoriteObject & BaseObject & Serializable> extends AbstractAssignmentPanel<T, CpuData> {

    /**
     * Used only by the available view's drop handler, to log a failed transfer.
     */
    private final static System.Logger LOG = System.getLogger(FavoritesPanel.class.getName());

    /**
     * Created lazily by getAvailableTableModel; the assigned model's listener also reads its row
     * count, so this model has to exist before that listener fires.
     */
    private CpuAvailableTableModel<T> availableTableModel;
    private CpuAssignedTableModel<T> assignedTableModel;
    /**
     * Number of favorite slots, read once in the constructor; the button actions and listeners
     * loop over this many slots. It is still 0 while the super constructor runs.
     */
    private int favoritesCount = 0;

    /**
     * Fixes the assigned table's height to one visible row per slot. It also installs two drop
     * handlers: a drop on the assigned table fills slots, and a drop on the available table clears
     * them.
     */
    public FavoritesPanel(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference) {
        super(configDataModel, objectReference, CpuData.class, false);   
        favoritesCount = getConfigDataModel().getConfigMetaData().getFavoritesCount();
        // The assigned model yields one row per slot, so this many visible rows show every slot,
        // empty ones included.
        setVisibleRowCount((JTable) getViewAssigned().getComponent(), favoritesCount);

        ((JTable)getViewAssigned().getComponent()).setTransferHandler(new AssignTransferHandler());
        ((JTable)getViewAvailable().getComponent()).setTransferHandler(new AvailableTransferHandler());

    } 

    /**
     * Factory hook for the base class; the returned listener enables the remove and move buttons
     * from the assigned selection.
     */
    @Override
    protected ListSelectionListener createAssignedSelectionEnabledListener() {
        return new AssignedSelectionEnabledListener();
    }

    /**
     * Factory hook; the returned listener enables the add-selected button from the available
     * selection.
     */
    @Override
    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        return new AvailableSelectionEnabledListener();
    }

    @Override
    protected boolean isAssignedRowHeaderVisible() {
        return true;
    }

    /**
     * Layout hooks for the base class: the button panel and the assigned view each span one grid
     * row.
     */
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
        return JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
    }

    @Override
    protected String getAssignmentLabel() {
        // Labels come from this class's resource bundle by key.
        return org.openide.util.NbBundle.getMessage(FavoritesPanel.class, "FavoritesPanel.cpu.assigned.text");
    }

    @Override
    protected String getAvailableLabel() {
        return org.openide.util.NbBundle.getMessage(FavoritesPanel.class, "FavoritesPanel.cpu.available.text");
    }

    @Override
    protected String getInfoLabel() {
        return org.openide.util.NbBundle.getMessage(FavoritesPanel.class, "FavoritesPanel.cpu.info.text");
    }


    /**
     * Fills free slots with every row of the available table, in row order, first fit. Example
     * with 3 slots [A,null,null] and available rows [B,C,D]: B goes to slot 1, C to slot 2, and D
     * finds no free slot and is not added.
     */
    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        List<CpuData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
           // Rows are copied into a list before any slot is written, so the filling loop below
           // does not depend on the table while slots change. Column -1 is passed; the cast
           // expects the row's CpuData.
           newAssigned.add((CpuData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }

        Threshold oldThreshold = getObject().getThreshold();
        // Every slot write below happens under the local UI-change threshold; the previous
        // threshold is restored at the end.
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

        for (CpuData cpuData : newAssigned) {
            // Breaks on the first empty slot, so each CPU takes at most one slot, and null rows
            // are skipped.
            for (int i = 0; i < favoritesCount; i++) {
                if (cpuData != null && getObject().getFavoriteData(i) == null) {
                    getObject().setFavoriteData(i, cpuData);
                    break;
                }
            }
        }

        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        // Row count of the assigned table, one row per slot, filled or empty.
        int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();

        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

        for (int row = 0; row < rows; row++) {
           CpuData cpuData = (CpuData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
            for (int i = 0; i < favoritesCount; i++) {
                // Compares by identity (==), not equals, and clears only the first slot holding
                // that instance; null rows, meaning empty slots, are skipped.
                if (null != cpuData && getObject().getFavoriteData(i) == cpuData) {
                    getObject().setFavoriteData(i, null);
                    break;
                }
            }
        }

        getObject().setThreshold(oldThreshold);
    }

    /**
     * Fügt alle selektierten verfügbaren Objekte den freien Favoritenplätzen hinzu.
     * 
     * @param ae the {@link ActionEvent} that triggered the method call
     */
    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        // Same first-fit filling as add-all, limited to the items selected in the available view;
        // CPUs left over once every slot is filled are not added.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (CpuData cpuData : getViewAvailable().getSelectedItems()) {
            for (int i = 0; i < favoritesCount; i++) {
                if (cpuData != null && getObject().getFavoriteData(i) == null) {
                    getObject().setFavoriteData(i, cpuData);
                    break;
                }
            }
        }
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Entfernt alle selektierten Objekte aus der Liste der zugewiesenen Objekte.
     * 
     * @param ae the {@link ActionEvent} that triggered the method call
     */
    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        // Clears the slot holding each selected assigned CPU, compared by identity; selected empty
        // rows yield null and change nothing.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (CpuData cpuData : getViewAssigned().getSelectedItems()) {
            for (int i = 0; i < favoritesCount; i++) {
                if (cpuData != null && getObject().getFavoriteData(i) == cpuData) {
                    getObject().setFavoriteData(i, null);
                    break;
                }
            }
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
        // Lazily creates the model and attaches a listener that recomputes the add buttons after
        // each table change.
        if (null == availableTableModel) {
            availableTableModel = new CpuAvailableTableModel<T>(getConfigDataModel(), (ObjectReference<T>) getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        // maximumReached stays true when every slot is filled, and also when
                        // favoritesCount is 0.
                        boolean maximumReached = true;
                        for (int i = 0; i < favoritesCount; i++) {
                            if (getObject().getFavoriteData(i) == null) {
                                maximumReached = false;
                                break;
                            }
                        }
                        // The add-selected button is only switched off here, when nothing is
                        // offered and every slot is full; switching it on is left to
                        // AvailableSelectionEnabledListener.
                        if (availableTableModel.getRowCount() <= 0 && maximumReached) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        // Add-all needs both an offered CPU and a free slot. Example: 4 slots all
                        // filled and 2 offered rows leaves the button disabled.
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
            // Lazily creates the model. Its listener recomputes the add buttons and the remove and
            // move buttons after each change of the slot list.
            assignedTableModel = new CpuAssignedTableModel<T>(getConfigDataModel(), (ObjectReference<T>) getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        // No break here, but the result matches the loop above: false as soon as
                        // any slot is empty.
                        boolean maximumReached = true;
                        for (int i = 0; i < favoritesCount; i++) {
                            if (getObject().getFavoriteData(i) == null) {
                                maximumReached = false;
                            }
                        }

                        if (maximumReached) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        // Reads the available model's row count, so that model must already exist
                        // when this listener fires.
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);

                        // Remove and move buttons are only switched off when there are no
                        // favorites; switching them on again depends on the assigned selection
                        // listener.
                        if (getObject().getFavoriteDatas().isEmpty()) {
                            getDenySelectedAllButton().setEnabled(false);
                            getUpButton().setEnabled(false);
                            getUpFirstButton().setEnabled(false);
                            getDownButton().setEnabled(false);
                            getDownLastButton().setEnabled(false);
                        }
                        getDenyAllButton().setEnabled(!getObject().getFavoriteDatas().isEmpty());
                    }
                }
            });
        }
        return assignedTableModel;
    }

    /**
     * Listens for rowmoved events
     * 
     * @param evt 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Handles the event fired after a row of the assigned table is moved. The table's new row
        // order is written back into the slots.
        if ("MoveRowAction.rowmoved".equals(evt.getPropertyName())) {
            //speichern des neu Sortierten views
            int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
            // Rows are collected in displayed order, nulls included, before any slot is rewritten.
            List<CpuData> newSorted = new ArrayList<>();
            for (int row = 0; row < rows; row++) {
               newSorted.add((CpuData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
            }

            Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // Writes every slot, empty ones too, so empty slots move with their rows. Example:
            // slots [A,B,null]; moving B up shows [B,A,null], giving slot 0 = B, slot 1 = A, slot
            // 2 = null. newSorted must have at least favoritesCount entries; the assigned model
            // supplies one row per slot.
            for (int row = 0; row < favoritesCount; row++) {
                CpuData cpuData = (CpuData) newSorted.get(row);
                getObject().setFavoriteData(row, cpuData);
            }

            getObject().setThreshold(oldThreshold);
        }
    }


    /**
     * Offers active CPUs and groups that are not yet favorites of the edited object, filtered by
     * the console or user lock rules in getDataCollection.
     */
    private final static class CpuAvailableTableModel<T extends AccessControlObject & FavoriteObject & BaseObject> extends AssignmentDataTableModel<CpuData> {

        /**
         * Resource keys for the two column headers.
         */
        private final static String[] COLUMN_NAMES = {
            "CpuAvailableTableModel.column.id.text",                // NOI18N
            "CpuAvailableTableModel.column.name.text",              // NOI18N
        };
        private TeraConfigDataModel model;
        private ConfigData configData;
        private ObjectReference<T> objectReference;
        private PropertyChangeListener listener;

        /**
         * Create a new instance of CpuAvailableTableModel
         * 
         * @param configDataModel the config data model
         */
        CpuAvailableTableModel(final TeraConfigDataModel configDataModel, ObjectReference<T> objectReference) {
            this.model = configDataModel;
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            // The listener is kept in a field so destroy can remove the same instance under the
            // same property names.
            configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.Favorite", "ConsoleData.VideoAccess", "ConsoleData.NoAccess", "UserData.Favorite", "UserData.VideoAccess", "UserData.NoAccess", "CpuData.ID", "CpuData.Name", "CpuData.Status"), listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Without an edited object there is nothing to rebuild.
                    if (null == getSelectedItem()) {
                        return;
                    }
                    // An event is ignored when it is UserData or ConsoleData specific and names a
                    // different class than the edited object. Example: while a ConsoleData is
                    // edited, "UserData.Favorite" is dropped; "CpuData.Name" passes both checks
                    // and rebuilds the list.
                    if (!evt.getPropertyName().startsWith("UserData.") || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName())) {
                        if (!evt.getPropertyName().startsWith("ConsoleData.") || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName())) {
                            setDataCollection(getDataCollection());
                        }
                    }

                }
            });
        }

        @Override
        public void destroy() {
            // The listener is removed before model and listener are nulled, because removal needs
            // both.
            model.removePropertyChangeListener(Arrays.asList("ConsoleData.Favorite", "ConsoleData.VideoAccess", "ConsoleData.NoAccess", "UserData.Favorite", "UserData.VideoAccess", "UserData.NoAccess", "CpuData.ID", "CpuData.Name", "CpuData.Status"), listener);
            model = null;
            objectReference = null;
            listener = null;
            configData = null;
            super.destroy();
        }

        /**
         * The object currently behind the reference; it may be null, and callers check for that.
         */
        protected T getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Without an edited object, an empty list is returned.
         */
        protected List<CpuData> getDataCollection() {
            List<CpuData> availableCpus = new ArrayList<>();
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            // The access data is read again for each CPU; the lock flags decide which rule below
            // applies.
            for (CpuData cpu : configData.getConfigDataManager().getActiveCpusAndGroups()) {
                AccessData accessData = configData.getSystemConfigData().getAccessData();
                // with an active lock only CPUs reachable directly or through their group are offered
                if (accessData.isConLock() && getSelectedItem() instanceof ConsoleData) {
                    // Offered when the object may access the CPU itself, or the CPU has a group
                    // the object may access. Example: with the console lock on, a CPU the console
                    // has no access to is still offered if its group is accessible.
                    if (!getSelectedItem().isNoAccess(cpu) || (!(cpu.getGroupData() == null) && !getSelectedItem().isNoAccess(cpu.getGroupData()))) {
                        addCpuToAvailableList(availableCpus, cpu);
                    }
                } else if (accessData.isUserLock() && getSelectedItem() instanceof UserData) {
                    if (!getSelectedItem().isNoAccess(cpu) || (!(cpu.getGroupData() == null) && !getSelectedItem().isNoAccess(cpu.getGroupData()))) {
                        addCpuToAvailableList(availableCpus, cpu);
                    }
                } else {
                    // With no matching lock, every active CPU and group that is not already a
                    // favorite is offered.
                    addCpuToAvailableList(availableCpus, cpu);
                }
            }
            return availableCpus;
        }

        /**
         * Adds the CPU to the list unless it already is a favorite.
         * 
         * @param availableCpus
         * @param cpu 
         */
        private void addCpuToAvailableList(List<CpuData> availableCpus, CpuData cpu) {
            // Membership is tested with equals, unlike the identity checks the panel uses when
            // clearing slots. The scan is linear over the favorites for each CPU.
            boolean favorite = false;
            for (CpuData cpuData : getSelectedItem().getFavoriteDatas()) {
                if (cpu.equals(cpuData)) {
                    favorite = true;
                    break;
                }
            }
            if (!favorite) {
                availableCpus.add(cpu);
            }
        }

        @Override
        public String getColumnName(int columnIDX) {
            // columnIDX must be 0 or 1; any other value is outside COLUMN_NAMES.
            return NbBundle.getMessage(CpuAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        protected Object getValueAtImpl(List<CpuData> dataCollection, int rowIDX, int columnIDX) {
            // Ignores the column and returns the whole CpuData of the row; a row past the end of
            // the list gives null instead of an exception.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Rebuilds the list from the current object and lock settings.
            setDataCollection(getDataCollection());
        }

    }

    /**
     * Shows the favorite slots in slot order, one row per slot, with empty slots as null rows.
     */
    private final static class CpuAssignedTableModel<T extends AccessControlObject & FavoriteObject & BaseObject> extends AssignmentDataTableModel<CpuData> {

        private final static String[] COLUMN_NAMES = {
            "CpuAssignedTableModel.column.id.text",                         // NOI18N
            "CpuAssignedTableModel.column.name.text",                       // NOI18N
        };
        private ObjectReference<T> objectReference;
        private TeraConfigDataModel model;
        /**
         * Its own copy of the slot count, read from the same config metadata as the panel's.
         */
        private int favoritesCount = 0;
        private PropertyChangeListener listener;

        /**
         * Create a new instance of CpuAssignedTableModel
         * 
         * @param configDataModel the config data model
         */
        CpuAssignedTableModel(final TeraConfigDataModel configDataModel, ObjectReference<T> objectReference) {
            this.model = configDataModel;
            this.objectReference = objectReference;
            favoritesCount = configDataModel.getConfigMetaData().getFavoritesCount();            
            // Unlike the available model, it refreshes on every listed property without filtering
            // by object type.
            configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.Favorite", "ConsoleData.VideoAccess", "ConsoleData.NoAccess", "UserData.Favorite", "UserData.VideoAccess", "UserData.NoAccess", "CpuData.ID", "CpuData.Name", "CpuData.Status"), listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    setDataCollection(getDataCollection());
                }

            });
        }

        @Override
        public void destroy() {
            // Here super.destroy runs first; the listener is still removed while model and
            // listener are set.
            super.destroy();
            model.removePropertyChangeListener(Arrays.asList("ConsoleData.Favorite", "ConsoleData.VideoAccess", "ConsoleData.NoAccess", "UserData.Favorite", "UserData.VideoAccess", "UserData.NoAccess", "CpuData.ID", "CpuData.Name", "CpuData.Status"), listener);
            model = null;
            listener = null;
            objectReference = null;
        }

        protected T getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Row i is slot i. Example: 3 slots with only slot 1 filled gives [null, A, null].
         */
        protected List<CpuData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            List<CpuData> assignedCpus = new ArrayList<>();
            for (int i = 0; i < favoritesCount; i++) {
                assignedCpus.add(getSelectedItem().getFavoriteData(i));
            }

            return assignedCpus;
        }

        @Override
        public String getColumnName(int columnIDX) {
            return NbBundle.getMessage(CpuAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        protected Object getValueAtImpl(List<CpuData> dataCollection, int rowIDX, int columnIDX) {
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Enables the remove-selected and move buttons only when at least one selected row maps to a
     * filled slot.
     */
    private final class AssignedSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        AssignedSelectionEnabledListener() {
            // The selection model is captured once, so the assigned view must exist when this
            // listener is constructed.
            this.selectionModel = getViewAssigned().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            
            boolean indexNotEmpty = false; 
            // Selected row indices are read as slot indices, which holds because the assigned
            // model has one row per slot.
            for (int i = 0; i < favoritesCount; i++) {
                if (selectionModel.isSelectedIndex(i) && getObject().getFavoriteData(i) != null) {
                    indexNotEmpty = true;
                }
            }

            // Example: selecting only the empty row of slots [A,null] leaves every one of these
            // buttons disabled.
            final boolean enabled = !selectionModel.isSelectionEmpty() && !getObject().getFavoriteDatas().isEmpty() && indexNotEmpty;
            getDenySelectedAllButton().setEnabled(enabled);
            getUpButton().setEnabled(enabled);
            getUpFirstButton().setEnabled(enabled);
            getDownButton().setEnabled(enabled);
            getDownLastButton().setEnabled(enabled);
        }

    }

    /**
     * Enables the add-selected button when something is selected and a slot is still free.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        AvailableSelectionEnabledListener() {
            this.selectionModel = getViewAvailable().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // Scans every slot, ending false if any slot is empty.
            boolean maximumReached = true;
            for (int i = 0; i < favoritesCount; i++) {
                if (getObject().getFavoriteData(i) == null) {
                    maximumReached = false;
                }
            }            
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty() && !maximumReached);
        }

    }

    /**
     * Transfer handler of the assigned view; places dropped CPUs on free favorite slots.
     */
    private final class AssignTransferHandler extends DataTransferHandler {

        /**
         * Refuses any drop on the assigned table once every slot is filled, in addition to the
         * base checks.
         */
        @Override
        public boolean canImport(final TransferSupport supp) {
            boolean canImport = super.canImport(supp);
            boolean maximumReached = true;
            for (int i = 0; i < favoritesCount; i++) {
                if (getObject().getFavoriteData(i) == null) {
                    maximumReached = false;
                }
            }            
            return (canImport && !maximumReached);
        }

        @Override
        public boolean importData(final TransferSupport support) {
            // Rechecked here so a full slot list rejects the drop even when import is called
            // directly.
            if (!canImport(support)) {
                return false;
            }
            Transferable tansferable = support.getTransferable();
            int[] oids;
            try {
                // Any failure while reading the oid array, including a wrong payload type, rejects
                // the drop.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }

            // The cast assumes a drop location from a JTable; its row is where placement starts.
            final JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();             
            int row = dl.getRow();

            Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // First pass: each dropped CPU is cleared from its current slot, compared by identity,
            // so a CPU dragged within the list is moved rather than duplicated. Oids without a
            // CpuData give null and are skipped.
            for (int oid : oids) {
                CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                for (int i = 0; i < getConfigDataModel().getConfigMetaData().getFavoritesCount(); i++) {
                    if (null != cpuData && getObject().getFavoriteData(i) == cpuData) {
                        getObject().setFavoriteData(i, null);
                        break;
                    }
                }
            }

            // Second pass places CPUs in oid order; a CPU that finds no free slot stays
            // unassigned, and the drop still reports success.
            for (int oid : oids) {
                CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);

                // Placement starts at the drop row and takes the first empty slot at or after it;
                // slots before the row are filled only when no later slot is free. Example with 4
                // slots [A,B,C,null]: dropping A on row 1 clears slot 0, then slot 3 is the first
                // free one, giving [null,B,C,A].
                boolean placed = false;
                for (int i = row; i < getConfigDataModel().getConfigMetaData().getFavoritesCount(); i++) {
                    if (cpuData != null && getObject().getFavoriteData(i) == null) {
                        getObject().setFavoriteData(i, cpuData);
                        placed = true;
                        break;
                    }
                }
                // Checks the slots before the drop row only when no slot from the drop row onward
                // was free; the placed flag stops the loop after the first fill.
                for (int i = 0; !placed && i < row; i++) {
                    if (cpuData != null && getObject().getFavoriteData(i) == null) {
                        getObject().setFavoriteData(i, cpuData);
                        placed = true;
                    }
                }
            }

            getObject().setThreshold(oldThreshold);

            return true;
        }
    }

    /**
     * Transfer handler of the available view; removes dropped CPUs from the
     * favorites. Works with oid as data flavor.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

        /**
         * Clears the slot of each dropped CPU, compared by identity, so dragging favorites onto
         * the available table removes them.
         */
        @Override
        public boolean importData(final TransferSupport support) {
            if (!canImport(support)) {
                // cancelDnD runs on the rejected path here and, through the finally block, on
                // every other path.
                cancelDnD(support);
                return false;
            }

            final Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
                int[] oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
                Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (int oid : oids) {
                    // Oids that do not resolve to a CpuData give null and clear nothing.
                    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                    for (int i = 0; i < getConfigDataModel().getConfigMetaData().getFavoritesCount(); i++) {
                        if (cpuData != null && getObject().getFavoriteData(i) == cpuData) {
                            getObject().setFavoriteData(i, null);
                            break;
                        }
                    }
                }
                getObject().setThreshold(oldThreshold);
            } catch (final UnsupportedFlavorException | IOException e) {
                // An unreadable transfer is logged with an empty message and leaves every slot as
                // it was.
                LOG.log(System.Logger.Level.WARNING, "", e); // NOI18N
            } finally {
                cancelDnD(support);
            }

            return success;
        }
    }
}
