/*
 * Builds the panel that assigns extenders to one console, which has eight extender slots numbered
 * 0 to 7. The available table lists unassigned extenders of the console kinds. The assigned table
 * always shows all eight slots, with empty ones as null rows, so a row there lines up with a slot.
 * Buttons, row moves and drag and drop all edit the console returned by getObject(): each edit
 * sets the console's threshold to THRESHOLD_UI_LOCAL_CHANGES, changes slots, the ports count and
 * each extender's console link, then restores the previous threshold. Both table models rebuild
 * their rows on matching property changes, and table-model and selection listeners then switch the
 * buttons by whether a slot is still free.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.comparator.TransformerComparator;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.tera.common.transformer.PortTransformer;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.configurationtool.actions.OpenViewAction;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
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
 * Assignment panel with ConsoleData as owner and ExtenderData as item; it supplies the table
 * models, column models, selection listeners and button actions that the base class declares, and
 * it calls the base constructor with ExtenderData.class and false.
 */
final class ConsoleExtenderAssignmentPanel extends AbstractAssignmentPanel<ConsoleData, ExtenderData> {

    /**
     * Created on the first call to getAvailableTableModel and reused after that, so its
     * table-model listener is attached only once.
     */
    private ExtenderAvailableTableModel availableTableModel;
    /**
     * Created on the first call to getAssignedTableModel and reused after that, so its table-model
     * listener is attached only once.
     */
    private ExtenderAssignedTableModel assignedTableModel;

    public ConsoleExtenderAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<ConsoleData> objectReference) {
        super(configDataModel, objectReference, ExtenderData.class, false);

        // Eight rows, matching the eight slots the assigned model always returns.
        final int visibleRows = 8;
        setVisibleRowCount((JTable)getViewAssigned().getComponent(), visibleRows);

        // Only a JTable view gets the context menu, port comparators, rport column removal and
        // drop handler; any other component is left as the base class built it.
        if (getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            final JTable table = (JTable) getViewAvailable().getComponent();
            // The context menu carries one OpenViewAction bound to this table and the console
            // reference, labelled from the bundle key
            // ConsoleExtenderAssignmentPanel.open.extender.
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenViewAction<>(NbBundle.getMessage(ConsoleExtenderAssignmentPanel.class, "ConsoleExtenderAssignmentPanel.open.extender"),
                table,
                objectReference));
            // Both port columns are sorted by the integer that PortTransformer or RPortTransformer
            // derives from the extender, not by the cell object itself.
            if (table.getRowSorter() instanceof DefaultTableRowSorter) {
                ((DefaultTableRowSorter) table.getRowSorter()).setComparator(2, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
                ((DefaultTableRowSorter) table.getRowSorter()).setComparator(3, new TransformerComparator<>(Integer.class, RPortTransformer.INSTANCE));
            }

            // Configurations whose version is below 196609 lose view column 3; removeColumn acts
            // only on the column model, so the table model keeps its four columns.
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                // older configurations have no rport column
                table.removeColumn(table.getColumnModel().getColumn(3));
            }

            // A drop onto the available table releases the dropped extenders from this console.
            table.setTransferHandler(new AvailableTransferHandler());
        }

        // Same setup for the assigned table, except that no port comparators are set on it.
        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            final JTable table = (JTable) getViewAssigned().getComponent();
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenViewAction<>(NbBundle.getMessage(ConsoleExtenderAssignmentPanel.class, "ConsoleExtenderAssignmentPanel.open.extender"),
                table,
                objectReference));

            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                // older configurations have no rport column
                table.removeColumn(table.getColumnModel().getColumn(3));
            }

            // A drop onto the assigned table puts extenders into free slots from the drop row
            // onwards.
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

    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        // All rows are read into a list before any slot changes. JTable.getValueAt maps the view
        // row to the model row, and getValueAtImpl ignores the column, so column -1 still returns
        // the row's ExtenderData in view order.
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        final List<ExtenderData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; ++row) {
            newAssigned.add((ExtenderData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }

        // The console threshold is switched once for the whole batch and restored after the last
        // extender, so every slot change in this action is made under THRESHOLD_UI_LOCAL_CHANGES.
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

        for (final ExtenderData extenderData : newAssigned) {
            // Each extender takes the first empty slot. For example, with slots 0 and 1 filled,
            // three extenders land in 2, 3 and 4. Once all eight slots are full, the remaining
            // extenders are skipped without notice.
            for (int i = 0; i < 8; ++i) {
                if (extenderData != null && getObject().getExtenderData(i) == null) {
                    // The extender's own threshold is switched only around setting its back link
                    // to the console and is put back before the console's slot is written.
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setConsoleData(getObject());
                    extenderData.setThreshold(extenderOldThreshold);
                    getObject().setExtenderData(i, extenderData);
                    // ports moves in step with the slots: plus one for each extender placed and
                    // minus one for each extender released, here and in the other actions.
                    getObject().setPorts(getObject().getPorts() + 1);
                    break;
                }
            }
        }

        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        // The assigned rows include null entries for empty slots; the null check below skips them.
        final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

        for (int row = 0; row < rows; ++row) {
            final ExtenderData extenderData = (ExtenderData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
            // The slot is found by identity (==), and the break stops at the first match, so each
            // extender is released once.
            for (int i = 0; i < 8; ++i) {
                if (null != extenderData && getObject().getExtenderData(i) == extenderData) {
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setConsoleData(null);
                    extenderData.setThreshold(extenderOldThreshold);
                    getObject().setExtenderData(i, null);
                    getObject().setPorts(getObject().getPorts() - 1);
                    break;
                }
            }
        }

        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

        // Each selected available extender goes into the first empty slot, as in
        // performActionAddAll, and is skipped when all eight slots are filled.
        for (final ExtenderData extenderData : getViewAvailable().getSelectedItems()) {
            for (int i = 0; i < 8; ++i) {
                if (extenderData != null && getObject().getExtenderData(i) == null) {
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setConsoleData(getObject());
                    extenderData.setThreshold(extenderOldThreshold);
                    getObject().setExtenderData(i, extenderData);
                    getObject().setPorts(getObject().getPorts() + 1);
                    break;
                }
            }
        }

        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

        // Only a slot that holds exactly the selected extender is cleared; a null item is ignored.
        for (final ExtenderData extenderData : getViewAssigned().getSelectedItems()) {
            for (int i = 0; i < 8; ++i) {
                if (extenderData != null && getObject().getExtenderData(i) == extenderData) {
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setConsoleData(null);
                    extenderData.setThreshold(extenderOldThreshold);
                    getObject().setExtenderData(i, null);
                    getObject().setPorts(getObject().getPorts() - 1);
                    break;
                }
            }
        }

        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<ExtenderData> getAvailableTableModel() {
        // The listener below runs after every change to the available model and updates the two
        // add buttons from the row count and the slot state.
        if (null == availableTableModel) {
            availableTableModel = new ExtenderAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() == null) {
                        return;
                    }

                    // maximumReached starts true and turns false at the first empty slot, so it
                    // stays true only when all eight slots hold an extender.
                    boolean maximumReached = true;
                    for (int i = 0; i < 8; ++i) {
                        if (getObject().getExtenderData(i) == null) {
                            maximumReached = false;
                            break;
                        }
                    }

                    // This listener only disables add-selected, and only when the table is empty
                    // and every slot is full; AvailableSelectionEnabledListener enables it.
                    // Add-all needs at least one row and a free slot: 3 rows with 7 slots filled
                    // enables it, while 3 rows with 8 filled disables it.
                    if (availableTableModel.getRowCount() <= 0 && maximumReached)
                        getAllowSelectedAllButton().setEnabled(false);
                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);
                }
            });
        }
        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<ExtenderData> getAssignedTableModel() {
        if (null == assignedTableModel) {
            assignedTableModel = new ExtenderAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() == null) {
                        return;
                    }

                    // Same full-console test as in the available listener: maximumReached ends
                    // true only if none of slots 0 to 7 is null.
                    boolean maximumReached = true;
                    for (int i = 0; i < 8; ++i) {
                        if (getObject().getExtenderData(i) == null) {
                            maximumReached = false;
                        }
                    }

                    if (maximumReached)
                        getAllowSelectedAllButton().setEnabled(false);
                    // Reads the availableTableModel field directly, so getAvailableTableModel must
                    // have created it before the assigned model fires a change.
                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);

                    // With no extender left, every button that acts on assigned rows is turned
                    // off; AssignedSelectionEnabledListener turns them back on once a filled slot
                    // is selected.
                    if (getObject().getExtenderDatas().isEmpty()) {
                        getDenySelectedAllButton().setEnabled(false);
                        getUpButton().setEnabled(false);
                        getUpFirstButton().setEnabled(false);
                        getDownButton().setEnabled(false);
                        getDownLastButton().setEnabled(false);
                    }
                    // Remove-all is enabled exactly when the console holds at least one extender.
                    getDenyAllButton().setEnabled(!getObject().getExtenderDatas().isEmpty());
                }
            });
        }
        return assignedTableModel;
    }

    @Override
    protected TableColumnModel getAvailableColumnModel() {
        // Each cell holds the whole ExtenderData, so each renderer carries a transformer that
        // picks out what its column shows: ID, name, port or rport. Columns are added in model
        // order 0 to 3, which is what the constructor's removal of column 3 expects.
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAvailableTableModel.ID_COLUMN_IDX,
                idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAvailableTableModel.NAME_COLUMN_IDX,
                nameRenderer));

        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAvailableTableModel.PORT_COLUMN_IDX,
                portRenderer));

        final AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAvailableTableModel.RPORT_COLUMN_IDX,
                rPortRenderer));

        return columnModel;
    }

    @Override
    protected TableColumnModel getAssignedColumnModel() {
        // Same four renderers and transformers as the available view, keyed by the assigned
        // model's column constants, which also run from 0 to 3.
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAssignedTableModel.ID_COLUMN_IDX,
                idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAssignedTableModel.NAME_COLUMN_IDX,
                nameRenderer));

        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAssignedTableModel.PORT_COLUMN_IDX,
                portRenderer));

        final AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(),
                ExtenderAssignedTableModel.RPORT_COLUMN_IDX,
                rPortRenderer));

        return columnModel;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // After a row move in the assigned table, the new view order is written back into the
        // slots, so the extender shown in row n ends up in slot n.
        if (evt.getPropertyName().equals("MoveRowAction.rowmoved")) {
            final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
            final List<ExtenderData> newSorted = new ArrayList<>();
            for (int row = 0; row < rows; ++row) {
                newSorted.add((ExtenderData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
            }

            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // Eight entries are read, which matches the assigned model returning one row per slot
            // with null for an empty one. ports is left unchanged because a move changes positions
            // but not the number of assigned extenders.
            for (int row = 0; row < 8; ++row) {
                final ExtenderData extenderData = newSorted.get(row);
                getObject().setExtenderData(row, extenderData);
            }

            getObject().setThreshold(oldThreshold);
        }
    }

    /**
     * Lists the extenders that can still be assigned. The list is rebuilt from the configuration
     * on update and on the property changes this model subscribes to.
     */
    private static final class ExtenderAvailableTableModel extends AssignmentDataTableModel<ExtenderData> {

        /**
         * Bundle keys of the four column headers; the array length gives getColumnCount, and the
         * index constants below point into it.
         */
        private static final String[] COLUMN_NAMES = {
            "ExtenderAvailableTableModel.column.id.text",
            "ExtenderAvailableTableModel.column.name.text",
            "ExtenderAvailableTableModel.column.port.text",
            "ExtenderAvailableTableModel.column.rport.text"
        };
        private static final int ID_COLUMN_IDX = 0;
        private static final int NAME_COLUMN_IDX = 1;
        private static final int PORT_COLUMN_IDX = 2;
        private static final int RPORT_COLUMN_IDX = 3;

        /**
         * Cleared by destroy. getDataCollection dereferences it whenever a console is selected, so
         * the model must not be rebuilt after destroy.
         */
        private ConfigData configData;

        private final ObjectReference<ConsoleData> objectReference;

        public ExtenderAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<ConsoleData> objectReference) {
            configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            // Besides extender slot changes and extender ID, name and status changes, this model
            // also listens to ExtenderData.CpuCon, which the assigned model does not.
            configDataModel.addPropertyChangeListener(
                    Arrays.asList("ConsoleData.Extender",
                    "ExtenderData.ID",
                    "ExtenderData.Name",
                    "ExtenderData.Status",
                    "ExtenderData.CpuCon"),
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            // With no console selected, the event is ignored and the rows stay as
                            // they are.
                            if (null == getSelectedItem()) {
                                return;
                            }
                            // An indexed ConsoleData.Extender event rebuilds the list only when
                            // its index equals the selected console's OId; every other subscribed
                            // event always rebuilds it.
                            if ("ConsoleData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {
                                final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                                if (ipce.getIndex() == getSelectedItem().getOId()) {
                                    setDataCollection(getDataCollection());
                                }
                            } else {
                                setDataCollection(getDataCollection());
                            }
                        }
                    }
            );

        }

        @Override
        public void destroy() {
            super.destroy();
            configData = null;
        }

        /**
         * Returns the console currently held by the shared reference, which may be null.
         */
        protected final ConsoleData getSelectedItem() {
            return objectReference.getObject();
        }

        protected List<ExtenderData> getDataCollection() {
            final List<ExtenderData> availableExtenders = new ArrayList<>();

            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            // Keeps an active extender only if it is one of the four con kinds tested, is not
            // linked to any console, and is not a fixed-port extender with neither port nor rdPort
            // above zero. For example, a fixed-port extender with port 0 and rdPort 5 is kept.
            for (final ExtenderData extender : configData.getConfigDataManager().getActiveExtenders()) {
                if (!(extender.isConType() || extender.isUsbConType() || extender.isCustConType() || extender.isUniConType())) {
                    continue;
                }
                if (extender.getConsoleData() != null) {
                    continue;
                }

                if (extender.isStatusFixPort()
                        && extender.getPort() <= 0
                        && extender.getRdPort() <= 0) {
                    // fixed port without any connection
                    continue;
                }
                availableExtenders.add(extender);
            }
            return availableExtenders;
        }

        @Override
        public String getColumnName(final int columnIDX) {
            // columnIDX must lie in 0 to 3; a larger index throws from the array access.
            return NbBundle.getMessage(ExtenderAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<ExtenderData> dataCollection, final int rowIDX, final int columnIDX) {
            // The column is ignored, so every cell of a row holds the same ExtenderData; a row
            // past the end of the list yields null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Replaces the rows with a freshly built list from the current configuration and
            // console.
            setDataCollection(getDataCollection());
        }

    }

    /**
     * Shows the selected console's eight slots in slot order, with empty slots as null rows.
     */
    private static final class ExtenderAssignedTableModel extends AssignmentDataTableModel<ExtenderData> {

        private static final String[] COLUMN_NAMES = {
            "ExtenderAssignedTableModel.column.id.text",
            "ExtenderAssignedTableModel.column.name.text",
            "ExtenderAssignedTableModel.column.port.text",
            "ExtenderAssignedTableModel.column.rport.text"
        };
        private static final int ID_COLUMN_IDX = 0;
        private static final int NAME_COLUMN_IDX = 1;
        private static final int PORT_COLUMN_IDX = 2;
        private static final int RPORT_COLUMN_IDX = 3;

        private final ObjectReference<ConsoleData> objectReference;

        public ExtenderAssignedTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<ConsoleData> objectReference) {
            this.objectReference = objectReference;
            // Subscribes to the same property names as the available model except
            // ExtenderData.CpuCon.
            configDataModel.addPropertyChangeListener(
                    Arrays.asList("ConsoleData.Extender",
                    "ExtenderData.ID",
                    "ExtenderData.Name",
                    "ExtenderData.Status"),
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            if (null == getSelectedItem()) {
                                return;
                            }
                            // Same filter as the available model: an indexed slot event counts
                            // only when its index equals the console's OId.
                            if ("ConsoleData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {
                                final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                                if (ipce.getIndex() == getSelectedItem().getOId()) {
                                    setDataCollection(getDataCollection());
                                }
                            } else {
                                setDataCollection(getDataCollection());
                            }
                        }
                    }
            );
        }

        protected final ConsoleData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Returns exactly eight entries, one per slot with null where a slot is empty, or an empty
         * list when no console is selected; the slot-indexed code in the panel relies on that
         * length.
         */
        protected List<ExtenderData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            final List<ExtenderData> assignedExtenders = new ArrayList<>();
            for (int i = 0; i < 8; ++i) {
                assignedExtenders.add(getSelectedItem().getExtenderData(i));
            }
            return assignedExtenders;
        }

        @Override
        public String getColumnName(final int columnIDX) {
            return NbBundle.getMessage(ExtenderAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<ExtenderData> dataCollection, final int rowIDX, final int columnIDX) {
            // The column is ignored: each row yields its slot's ExtenderData or null, and a row
            // past the end also yields null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Enables the buttons that act on assigned rows: remove-selected and the four move buttons.
     */
    private final class AssignedSelectionEnabledListener implements ListSelectionListener {
        private final ListSelectionModel selectionModel;

        public AssignedSelectionEnabledListener() {
            selectionModel = getViewAssigned().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            boolean indexNotEmpty = false;
            // Selected indices are compared with slot numbers directly, since assigned rows follow
            // the slots. For example, selecting rows 2 and 5 with only slot 5 filled enables the
            // buttons, while selecting row 2 alone disables them.
            for (int i = 0; i < 8; ++i) {
                if (selectionModel.isSelectedIndex(i) && getObject().getExtenderData(i) != null) {
                    indexNotEmpty = true;
                }
            }
            final boolean enabled = !selectionModel.isSelectionEmpty() && !getObject().getExtenderDatas().isEmpty() && indexNotEmpty;
            getDenySelectedAllButton().setEnabled(enabled);
            getUpButton().setEnabled(enabled);
            getUpFirstButton().setEnabled(enabled);
            getDownButton().setEnabled(enabled);
            getDownLastButton().setEnabled(enabled);
        }
    }

    /**
     * Enables add-selected when at least one available row is selected and at least one slot is
     * still empty.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {
        private final ListSelectionModel selectionModel;

        public AvailableSelectionEnabledListener() {
            selectionModel = getViewAvailable().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            boolean maximumReached = true;
            for (int i = 0; i < 8; ++i) {
                if (getObject().getExtenderData(i) == null) {
                    maximumReached = false;
                }
            }
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty() && !maximumReached);
        }
    }

    /**
     * Drop handler for the assigned table: it moves or adds extenders into free slots starting at
     * the drop row.
     */
    private final class AssignTransferHandler extends DataTransferHandler {
        @Override
        public boolean canImport(final TransferHandler.TransferSupport support) {
            final boolean canImport = super.canImport(support);
            boolean maximumReached = true;
            for (int i = 0; i < 8; ++i) {
                if (getObject().getExtenderData(i) == null) {
                    maximumReached = false;
                }
            }
            // A drop is accepted only when the base handler accepts it and a slot is free; with
            // all eight filled, even a drop that would only move an assigned extender is refused.
            return canImport && !maximumReached;
        }

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            // importData repeats the canImport test, so a refused transfer leaves the console
            // untouched.
            if (!canImport(support)) {
                return false;
            }

            final Transferable tansferable = support.getTransferable();

            int[] oids;

            try {
                // The transfer carries an int array of object ids; if it cannot be read, the drop
                // is rejected before anything changes.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (final Exception e) {
                return false;
            }

            // The drop row is the first slot checked when placing the extenders.
            final JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
            final int row = dl.getRow();

            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // first release the dropped extenders from their current slots
            for (final int oid : oids) {
                // Each oid is resolved through the config data manager; an id with no extender
                // gives null and is skipped by the null checks.
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                for (int i = 0; i < 8; ++i) {
                    if (null != extenderData && getObject().getExtenderData(i) == extenderData) {
                        final Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                        extenderData.setConsoleData(null);
                        extenderData.setThreshold(extenderOldThreshold);
                        getObject().setExtenderData(i, null);
                        getObject().setPorts(getObject().getPorts() - 1);
                        break;
                    }
                }
            }

            // then place them into the next free slots starting at the drop row
            for (final int oid : oids) {
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                // The search starts at the drop row, not at slot 0. For example, dropping two
                // extenders on row 3 with slot 3 filled and slots 4 and 5 free fills 4 and 5. If
                // no slot at or after the row is free, that extender is not placed; one released
                // by the first pass then stays unassigned.
                for (int i = row; i < 8; ++i) {
                    if (extenderData != null && getObject().getExtenderData(i) == null) {
                        final Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        extenderData.setConsoleData(getObject());
                        extenderData.setThreshold(extenderOldThreshold);
                        getObject().setExtenderData(i, extenderData);
                        getObject().setPorts(getObject().getPorts() + 1);
                        break;
                    }
                }
            }
            // The console threshold is restored only after both passes, so the release and the
            // placement happen under the same UI-local threshold.
            getObject().setThreshold(oldThreshold);

            return true;
        }
    }

    /**
     * Drop handler for the available table: it releases the dropped extenders that sit in one of
     * this console's slots, leaves the others as they are, and still reports the drop as accepted.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {
        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            // Uses the base handler's canImport as is, with no test for free slots.
            if (!canImport(support)) {
                return false;
            }

            final Transferable tansferable = support.getTransferable();

            int[] oids;

            try {
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (final Exception e) {
                return false;
            }

            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // Each dropped extender is looked up by oid, and the slot holding that exact object is
            // cleared, with ports lowered by one.
            for (final int oid : oids) {
                final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                for (int i = 0; i < 8; ++i) {
                    if (extenderData != null && getObject().getExtenderData(i) == extenderData) {
                        final Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        extenderData.setConsoleData(null);
                        extenderData.setThreshold(extenderOldThreshold);
                        getObject().setExtenderData(i, null);
                        getObject().setPorts(getObject().getPorts() - 1);
                        break;
                    }
                }
            }

            getObject().setThreshold(oldThreshold);

            return true;
        }
    }
}
