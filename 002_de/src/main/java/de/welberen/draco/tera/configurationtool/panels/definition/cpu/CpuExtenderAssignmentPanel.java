/*
 * Lets a user assign extenders to the eight extender slots of one CPU, moving them between an
 * "available" table and an "assigned" table with buttons, drag-and-drop and row reordering. Both
 * table models read the CPU through the shared ObjectReference and rebuild their rows when the
 * config data model fires matching property changes. The available rows are CPU-type extenders not
 * bound to any CPU, and the assigned rows are the eight slots in order, with null for empty slots.
 * Each mutating action sets the CPU's threshold to THRESHOLD_UI_LOCAL_CHANGES, applies its
 * changes, then restores the old threshold. Listeners on the models and selections recompute which
 * buttons are enabled from how many slots are occupied.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.common.transformer.PortTransformer;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.configurationtool.actions.OpenViewAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

/**
 * Assignment panel specialised for a CPU as owner and extenders as assignable items; the assigned
 * side is a fixed grid of eight slots rather than a free list.
 */
final class CpuExtenderAssignmentPanel extends AbstractAssignmentPanel<CpuData, ExtenderData> {
    /**
     * Created lazily by getAvailableTableModel; the assigned listener also reads its row count.
     */
    private ExtenderAvailableTableModel availableTableModel;
    /**
     * Created lazily by getAssignedTableModel.
     */
    private ExtenderAssignedTableModel assignedTableModel;

    public CpuExtenderAssignmentPanel(final TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference) {
        super(configDataModel, objectReference, ExtenderData.class, false);
        // Eight visible rows match the eight slots, so every slot shows without scrolling.
        setVisibleRowCount((JTable) getViewAssigned().getComponent(), 8);

        if(getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAvailable().getComponent();

            RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            // Right-clicking a row offers an action that opens the view for that row's extender.
            rcma.addAction(new OpenViewAction<>(NbBundle.getMessage(CpuExtenderAssignmentPanel.class, "CpuExtenderAssignmentPanel.open.extender"), table, objectReference));

            // Cells hold whole ExtenderData objects, so the port and rport columns need
            // comparators that sort by the transformed integer rather than by the object itself.
            if (table.getRowSorter() instanceof DefaultTableRowSorter) {
                ((DefaultTableRowSorter) table.getRowSorter()).setComparator(2, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
                ((DefaultTableRowSorter) table.getRowSorter()).setComparator(3, new TransformerComparator<>(Integer.class, RPortTransformer.INSTANCE));
            }
            // Config data below version 196609 hides column 3, the rport column, from this view;
            // only the view column is removed, and the model still reports four columns.
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                table.removeColumn(table.getColumnModel().getColumn(3));
            }

            // Dropping rows onto the available table unassigns them from this CPU.
            table.setTransferHandler(new AvailableTransferHandler());
        }
        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            JTable table = ((JTable) getViewAssigned().getComponent());
            RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenViewAction<>(NbBundle.getMessage(CpuExtenderAssignmentPanel.class, "CpuExtenderAssignmentPanel.open.extender"), table, objectReference));
            // Same version rule as for the available table, so both tables show the same columns.
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                table.removeColumn(table.getColumnModel().getColumn(3));
            }

            // Dropping rows onto the assigned table assigns them, or moves them to the first free
            // slot.
            table.setTransferHandler(new AssignTransferHandler());
        }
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
     * The remaining overrides fix the layout: a row header on the assigned table, single-cell grid
     * heights, and no horizontal scroll bar on the assigned view.
     */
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
        return JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
    }

    /**
     * Puts the extender into the lowest-numbered empty slot and raises the CPU's port count by
     * one. If all eight slots are occupied nothing changes. Example: slots 0 and 1 filled and
     * ports 2 gives slot 2 and ports 3. The extender's own threshold is swapped around setCpuData
     * so that its back-reference to the CPU is recorded as a local UI change, like the CPU-side
     * writes made by the callers.
     */
    private void addExtender(final ExtenderData extenderData) {
        if (extenderData == null) {
            return;
        }
        for (int i = 0, max = 8; i < max; i++) {
            if (getObject().getExtenderData(i) == null) {
                Threshold extenderOldThreshold = extenderData.getThreshold();
                extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                extenderData.setCpuData(getObject());
                extenderData.setThreshold(extenderOldThreshold);
                getObject().setExtenderData(i, extenderData);
                getObject().setPorts(getObject().getPorts() + 1);
                break;
            }
        }
    }

    /**
     * Finds the extender by identity (==), clears the first slot that holds it, unlinks it from
     * the CPU and lowers the port count by one. An extender that is in no slot, or null, leaves
     * everything unchanged, so callers may pass rows that are not assigned here.
     */
    private void removeExtender(final ExtenderData extenderData) {
        if (extenderData == null) {
            return;
        }
        for (int i = 0, max = 8; i < max; i++) {
            if (getObject().getExtenderData(i) == extenderData) {
                Threshold extenderOldThreshold = extenderData.getThreshold();
                extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                extenderData.setCpuData(null);
                extenderData.setThreshold(extenderOldThreshold);
                getObject().setExtenderData(i, null);
                getObject().setPorts(getObject().getPorts() - 1);
                break;
            }
        }
    }

    @Override
    protected void performActionAddAll(ActionEvent ae) {
        // Column -1 is passed because the table models here ignore the column index and return the
        // row's ExtenderData.
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        // Rows are copied into a list before anything changes, so the loop works on a fixed list
        // even if the available model rebuilds while extenders are assigned.
        final List<ExtenderData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            newAssigned.add((ExtenderData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ExtenderData extenderData : newAssigned) {
            // Once all eight slots are full, addExtender ignores further items, so extra available
            // extenders stay unassigned.
            addExtender(extenderData);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(ActionEvent ae) {
        final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Rows that stand for empty slots yield null, which removeExtender ignores.
        for (int row = 0; row < rows; row++) {
            final ExtenderData extenderData = ((ExtenderData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
            removeExtender(extenderData);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Selected items are added in selection order, each into the next free slot, until the
        // slots run out.
        for (ExtenderData extenderData : getViewAvailable().getSelectedItems()) {
            addExtender(extenderData);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Selected empty slots come back as null and are skipped by removeExtender.
        for (ExtenderData extenderData : getViewAssigned().getSelectedItems()) {
            removeExtender(extenderData);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<ExtenderData> getAvailableTableModel() {
        // Built once and cached so that the listener below is registered only a single time.
        if (null == availableTableModel) {
            availableTableModel = new ExtenderAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() == null) {
                        return;
                    }
                    // maximumReached stays true only if none of the eight slots is null.
                    boolean maximumReached = true;
                    for (int i = 0, max = 8; i < max; i++) {
                        if (getObject().getExtenderData(i) == null) {
                            maximumReached = false;
                            break;
                        }
                    }
                    // The add-selected button is forced off only when nothing is available and
                    // every slot is full; in other cases its state is left to the available
                    // selection listener.
                    if (availableTableModel.getRowCount() <= 0 && maximumReached) {
                        getAllowSelectedAllButton().setEnabled(false);
                    }
                    // Add-all needs both at least one available row and a free slot.
                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);
                }
            });
        }
        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<ExtenderData> getAssignedTableModel() {
        // Built once and cached so that the listener below is registered only a single time.
        if (null == assignedTableModel) {
            assignedTableModel = new ExtenderAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() == null) {
                        return;
                    }
                    // Unlike the available listener this loop does not stop at the first empty
                    // slot, but the result is the same: true only when all eight slots are
                    // occupied.
                    boolean maximumReached = true;
                    for (int i = 0, max = 8; i < max; i++) {
                        if (getObject().getExtenderData(i) == null) {
                            maximumReached = false;
                        }
                    }
                    // A full CPU can take no more, so add-selected is disabled whatever is
                    // selected.
                    if (maximumReached) {
                        getAllowSelectedAllButton().setEnabled(false);
                    }
                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);

                    // if no extender is assigned, disable the selection-dependent buttons
                    if (getObject().getExtenderDatas().isEmpty()) {
                        getDenySelectedAllButton().setEnabled(false);
                        getUpButton().setEnabled(false);
                        getUpFirstButton().setEnabled(false);
                        getDownButton().setEnabled(false);
                        getDownLastButton().setEnabled(false);
                    }
                    // Remove-all is enabled whenever the CPU has at least one extender.
                    getDenyAllButton().setEnabled(!getObject().getExtenderDatas().isEmpty());
                }
            });
        }
        return assignedTableModel;
    }

    /**
     * Four columns: ID, name, port, rport. Every cell value is the whole ExtenderData, so each
     * column's renderer transformer picks the field that is shown.
     */
    @Override
    protected TableColumnModel getAvailableColumnModel() {
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        // The second argument of createColumn is the model column index, which matches the
        // COLUMN_NAMES order in the table models.
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 0, idRenderer));

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, nameRenderer));

        AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, portRenderer));

        AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 3, rPortRenderer));

        return columnModel;
    }

    /**
     * Same four-column layout and transformers as the available table, so both sides line up
     * column for column.
     */
    @Override
    protected TableColumnModel getAssignedColumnModel() {
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 0, idRenderer));

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, nameRenderer));

        AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, portRenderer));

        AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 3, rPortRenderer));

        return columnModel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to a row-move event from the assigned table. Other property changes are
        // ignored here.
        if (evt.getPropertyName().equals("MoveRowAction.rowmoved")) {
            final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
            // Reads the assigned rows in their new visual order, empty slots included as null.
            List<ExtenderData> newSorted = new ArrayList<>();
            for (int row = 0; row < rows; row++) {
                newSorted.add((ExtenderData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
            }

            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            // Writes row i back into slot i, so the slots take the order the user dragged.
            // Example: moving the row in slot 3 to the top gives rows [e3, e0, e1, e2, ...], and
            // slot 0 then holds e3. The loop expects eight rows, as the assigned model provides.
            // The port count is not touched because the set of extenders is unchanged.
            for (int row = 0; row < 8; row++) {
                ExtenderData extenderData = newSorted.get(row);
                getObject().setExtenderData(row, extenderData);
            }
            getObject().setThreshold(oldThreshold);
        }
    }

    /**
     * Enables remove-selected and the four move buttons only while the selection includes a row
     * whose slot is occupied; selecting only empty slots keeps them disabled.
     */
    private final class AssignedSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        public AssignedSelectionEnabledListener() {
            // The selection model is captured once, when the listener is created.
            selectionModel = getViewAssigned().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            boolean indexNotEmpty = false;
            // Selected indices 0 to 7 are compared directly with slot numbers, because assigned
            // rows correspond to slots in order.
            for (int i = 0, max = 8; i < max; i++) {
                if (selectionModel.isSelectedIndex(i) && getObject().getExtenderData(i) != null) {
                    indexNotEmpty = true;
                }
            }
            boolean enabled = !selectionModel.isSelectionEmpty() && !getObject().getExtenderDatas().isEmpty() && indexNotEmpty;
            getDenySelectedAllButton().setEnabled(enabled);
            getUpButton().setEnabled(enabled);
            getUpFirstButton().setEnabled(enabled);
            getDownButton().setEnabled(enabled);
            getDownLastButton().setEnabled(enabled);
        }
    }

    /**
     * Enables add-selected only while something is selected and at least one slot is free.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        public AvailableSelectionEnabledListener() {
            selectionModel = getViewAvailable().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            boolean maximumReached = true;
            for (int i = 0, max = 8; i < max; i++) {
                if (getObject().getExtenderData(i) == null) {
                    maximumReached = false;
                }
            }
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty() && !maximumReached);
        }
    }

    /**
     * Accepts drops onto the assigned table. Removing every dropped extender before adding them
     * again keeps an extender that is already assigned from taking a second slot. Such an extender
     * moves to the lowest free slot: slots [A, B, empty] with A dropped become [empty, B, empty]
     * and then [A, B, empty].
     */
    private final class AssignTransferHandler extends DataTransferHandler {

        @Override
        public boolean canImport(final TransferHandler.TransferSupport support) {
            boolean canImport = super.canImport(support);
            boolean maximumReached = true;
            for (int i = 0, max = 8; i < max; i++) {
                if (getObject().getExtenderData(i) == null) {
                    maximumReached = false;
                }
            }
            // Adds a slot check to the base test: with all eight slots full, every drop is
            // refused, including a drop of already-assigned rows.
            return canImport && !maximumReached;
        }

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }

            final Transferable tansferable = support.getTransferable();
            final int[] oids;
            try {
                // The transfer data is an array of object IDs. If it cannot be read, the drop
                // fails before the threshold or any slot changes.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            for (int oid : oids) {
                // Each ID is looked up in the config data manager; a null result is skipped by
                // both helpers.
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                removeExtender(extenderData);
            }
            // Extenders dragged from the available table are not in any slot, so the removal pass
            // leaves them untouched and this pass assigns them.
            for (int oid : oids) {
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                addExtender(extenderData);
            }
            getObject().setThreshold(oldThreshold);
            return true;
        }
    }

    /**
     * Accepts drops onto the available table and unassigns each dropped extender from this CPU.
     * IDs of extenders not in any slot of this CPU change nothing.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

        public AvailableTransferHandler() {
        }

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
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
            // Only the removal pass runs here; nothing is assigned.
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            for (int oid : oids) {
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                removeExtender(extenderData);
            }
            getObject().setThreshold(oldThreshold);
            return true;

        }
    }

    /**
     * Rows are the extenders that could still be assigned, rebuilt from the config data manager
     * when relevant properties change.
     */
    private static final class ExtenderAvailableTableModel extends AssignmentDataTableModel<ExtenderData> {

        /**
         * Bundle keys for the column headers; their order defines the model column indices 0 to 3
         * used by the column models.
         */
        private static final String[] COLUMN_NAMES = new String[]{
            "ExtenderAvailableTableModel.column.id.text",
            "ExtenderAvailableTableModel.column.name.text",
            "ExtenderAvailableTableModel.column.port.text",
            "ExtenderAvailableTableModel.column.rport.text"
        };
        private ConfigData configData;
        private final ObjectReference<CpuData> objectReference;

        public ExtenderAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            // This model also listens for ExtenderData.CpuCon, which the assigned model does not.
            configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{
                        "CpuData.Extender",
                        "ExtenderData.ID",
                        "ExtenderData.Name",
                        "ExtenderData.Status",
                        "ExtenderData.CpuCon",}), new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // Without a current CPU there is nothing to compare with, so the event is
                    // ignored.
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if ("CpuData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                        // For indexed CpuData.Extender events the index is compared with the
                        // current CPU's OId, so changes to other CPUs do not trigger a rebuild;
                        // every other listened property always rebuilds.
                        if (ipce.getIndex() == getSelectedItem().getOId()) {
                            setDataCollection(getDataCollection());
                        }
                    } else {
                        setDataCollection(getDataCollection());
                    }
                }
            });
        }

        @Override
        public void destroy() {
            super.destroy();
            configData = null;
        }

        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Keeps extenders of any of the four CPU types that are not bound to a CPU. Among those,
         * extenders with fix-port status are kept only if port or rdPort is above zero. Example: a
         * fix-port extender with port 0 and rdPort 0 is left out, and with port 5 it is listed.
         * With no current CPU an empty immutable list is returned.
         */
        private List<ExtenderData> getDataCollection() {
            List<ExtenderData> availableExtenders = new ArrayList<>();
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            for (ExtenderData extender : configData.getConfigDataManager().getActiveExtenders()) {
                if (!(extender.isCpuType() || extender.isUsbCpuType() || extender.isCustCpuType() || extender.isUniCpuType())
                        || extender.getCpuData() != null) {
                    continue;
                }
                if (!extender.isStatusFixPort() || extender.getPort() > 0 || extender.getRdPort() > 0) {
                    availableExtenders.add(extender);
                }
            }
            return availableExtenders;
        }

        @Override
        public String getColumnName(int columnIDX) {
            // Looks up the header text in the bundle; an index above 3 throws
            // ArrayIndexOutOfBoundsException from the array access.
            return NbBundle.getMessage(ExtenderAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<ExtenderData> dataCollection, final int rowIDX, final int columnIDX) {
            // The column index is ignored: each column gets the whole ExtenderData, and a row past
            // the end gives null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {

            // Rebuilds the rows from the current config data.
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Rows mirror the current CPU's eight extender slots in slot order.
     */
    private static final class ExtenderAssignedTableModel extends AssignmentDataTableModel<ExtenderData> {

        private static final String[] COLUMN_NAMES = new String[]{
            "ExtenderAssignedTableModel.column.id.text",
            "ExtenderAssignedTableModel.column.name.text",
            "ExtenderAssignedTableModel.column.port.text",
            "ExtenderAssignedTableModel.column.rport.text"
        };

        private final ObjectReference<CpuData> objectReference;

        public ExtenderAssignedTableModel(final TeraConfigDataModel configDataModel,
                final ObjectReference<CpuData> objectReference) {
            this.objectReference = objectReference;
            // Same listener logic as the available model, minus ExtenderData.CpuCon.
            configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{
                        "CpuData.Extender",
                        "ExtenderData.ID",
                        "ExtenderData.Name",
                        "ExtenderData.Status", }), new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if ("CpuData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {
                        final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                        if (ipce.getIndex() == getSelectedItem().getOId()) {
                            setDataCollection(getDataCollection());
                        }
                    } else {
                        setDataCollection(getDataCollection());
                    }
                }
            });
        }

        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * With a CPU present the list has exactly eight entries, null for empty slots, so row i is
         * slot i. The move and selection code depends on this; with no CPU the table is empty.
         */
        private List<ExtenderData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            List<ExtenderData> assignedExtenders = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                assignedExtenders.add(getSelectedItem().getExtenderData(i));
            }
            return assignedExtenders;
        }

        @Override
        public String getColumnName(int columnIDX) {
            return NbBundle.getMessage(ExtenderAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<ExtenderData> dataCollection, final int rowIDX, final int columnIDX) {
            // As in the available model, every column receives the row's whole ExtenderData,
            // possibly null for an empty slot.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Re-reads all eight slots from the current CPU.
            setDataCollection(getDataCollection());
        }
    }
}
