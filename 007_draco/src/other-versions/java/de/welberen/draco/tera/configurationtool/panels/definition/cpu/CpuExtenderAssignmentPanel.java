/*
 * A Swing panel that edits which extenders belong to one CPU, using two tables: extenders that can
 * still be assigned, and the CPU's eight extender slots. The add and remove buttons, drag and drop
 * between the tables, and row moves in the assigned table all change the CPU through getObject().
 * Each change to the CPU happens while its threshold is switched to the UI-local value, and the
 * saved threshold is put back afterwards. Each slot that is filled or cleared also moves the CPU's
 * port count up or down by one. Both table models rebuild their rows when the config model reports
 * extender or assignment changes, and listeners on the models and the selections enable or disable
 * the buttons.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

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

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;

/**
 * CpuData is the object being edited, and ExtenderData is the type of the items moved between the
 * two tables.
 */
final class CpuExtenderAssignmentPanel extends AbstractAssignmentPanel<CpuData, ExtenderData> {

    /**
     * Created lazily by getAvailableTableModel, so the listener that updates the buttons is
     * attached only once; the assigned model's listener reads this field directly.
     */
    private ExtenderAvailableTableModel availableTableModel;
    private ExtenderAssignedTableModel assignedTableModel;

    public CpuExtenderAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
        super(configDataModel, objectReference, ExtenderData.class, false);

        // Shows eight rows in the assigned table, one per slot. This cast has no null or type
        // check, unlike the guarded blocks below.
        setVisibleRowCount((JTable) getViewAssigned().getComponent(), 8);

        //init Available Table
        if (getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            // The available table gets a transfer handler that only unassigns, so dropping an
            // assigned extender here removes it from the CPU.
            final JTable table = (JTable) getViewAvailable().getComponent();

            //setup Mouselistener and OpenAction
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            // The adapter shows a row context menu. After the action is added, the port and RPort
            // columns (model indices 2 and 3) get comparators that sort by the Integer the
            // transformers produce rather than by the shown text.
            table.addMouseListener(rcma);
            // Adds a menu action that opens the view of the extender in the clicked row.
            rcma.addAction(new OpenViewAction<ExtenderData>(NbBundle.getMessage(CpuExtenderAssignmentPanel.class, "CpuExtenderAssignmentPanel.open.extender"), table, objectReference));//NOI18N

            //set Comparators
            if (table.getRowSorter() instanceof DefaultTableRowSorter) {
                ((DefaultTableRowSorter) table.getRowSorter()).setComparator(2, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
                ((DefaultTableRowSorter) table.getRowSorter()).setComparator(3, new TransformerComparator<>(Integer.class, RPortTransformer.INSTANCE));
            }

            //hide Column RPort for older configuration versions
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                // removeColumn changes only the view's column model, so the table model keeps four
                // columns and the comparators set by model index stay valid. The RPort column is
                // hidden when the config version is below 196609.
                table.removeColumn(table.getColumnModel().getColumn(3));
            }

            //setup Drag and Drop handler
            table.setTransferHandler(new AvailableTransferHandler());
        }

        //init Assigned Table
        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            // No comparators are set on the assigned table; its rows stay in slot order, which the
            // row-move handling and the selection listener depend on.
            final JTable table = (JTable) getViewAssigned().getComponent();

            //setup Mouselistener and OpenAction
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            // Same open-extender context action as on the available table, bound to this table.
            rcma.addAction(new OpenViewAction<ExtenderData>(NbBundle.getMessage(CpuExtenderAssignmentPanel.class, "CpuExtenderAssignmentPanel.open.extender"), table, objectReference));//NOI18N

            //hide Column RPort for older configuration versions
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                // The RPort column is hidden here under the same version check as in the available
                // table.
                table.removeColumn(table.getColumnModel().getColumn(3));
            }

            //setup Drag and Drop handler
            table.setTransferHandler(new AssignTransferHandler());
        }
    }

    /**
     * The assigned table's listener enables the remove and move buttons only when a selected row
     * holds an extender.
     */
    @Override
    protected ListSelectionListener createAssignedSelectionEnabledListener() {
        return new AssignedSelectionEnabledListener();
    }

    /**
     * The available table's listener enables add-selected while a free slot remains.
     */
    @Override
    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        return new AvailableSelectionEnabledListener();
    }

    /**
     * Shows a row header beside the assigned table, which has one row per slot.
     */
    @Override
    protected boolean isAssignedRowHeaderVisible() {
        return true;
    }

    /**
     * Layout cell heights for the button panel and the assigned view used by the base class grid.
     */
    @Override
    protected int getButtonPanelGridHeight() {
        return 1;
    }

    @Override
    protected int getViewAssignedGridHeight() {
        return 1;
    }

    /**
     * The assigned table never scrolls sideways; its four columns must fit the view width.
     */
    @Override
    protected int getAssignedViewHorizontalScrollBarPolicy() {
        return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    }

    /**
     * Every row of the available table is added, in view order, into the first free slots. JTable
     * passes column -1 to the model unchanged, and getValueAtImpl ignores the column and returns
     * the whole ExtenderData.
     */
    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        // The list is filled before any change is made, so edits made in the loop do not change
        // which rows are read.
        final List<ExtenderData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; ++row) {
            newAssigned.add((ExtenderData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }

        //Transaction auf
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (ExtenderData extenderData : newAssigned) {
            // The lowest free slot wins. Example: slots 0 and 1 are taken and three extenders are
            // listed, so they go to slots 2, 3 and 4 and the port count rises by 3. Once all eight
            // slots are full, the remaining extenders are skipped without a message.
            for (int i = 0; i < 8; i++) {
                if (extenderData != null && getObject().getExtenderData(i) == null) {

                    //Transaction auf
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                    // Sets the extender's back-reference to this CPU while the extender's own
                    // threshold is switched, then restores that threshold.
                    extenderData.setCpuData(getObject());

                    //Transaction zu
                    extenderData.setThreshold(extenderOldThreshold);

                    // Filling the slot and adding one to the port count go together, so the count
                    // matches the number of filled slots that these actions change.
                    getObject().setExtenderData(i, extenderData);
                    getObject().setPorts(getObject().getPorts() + 1);
                    break;
                }
            }
        }

        //Transaction zu
        getObject().setThreshold(oldThreshold);

    }

    /**
     * Clears every assigned row. The assigned model lists all eight slots, so empty slots show up
     * as null rows, and the null check skips them.
     */
    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();

        //Transaction auf
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (int row = 0; row < rows; ++row) {
            ExtenderData extenderData = (ExtenderData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
            for (int i = 0; i < 8; ++i) {
                // A slot is matched by identity, so only the exact ExtenderData instance held in
                // the slot is cleared.
                if (null != extenderData && getObject().getExtenderData(i) == extenderData) {

                    //Transaction auf
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                    // The extender's back-reference is dropped under its own switched threshold,
                    // as when assigning.
                    extenderData.setCpuData(null);

                    //Transaction zu
                    extenderData.setThreshold(extenderOldThreshold);

                    // Clearing the slot and subtracting one from the port count go together,
                    // mirroring the add actions.
                    getObject().setExtenderData(i, null);
                    getObject().setPorts(getObject().getPorts() - 1);
                    break;
                }
            }
        }

        //Transaction zu
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Same first-free-slot placement as add-all, but only for the rows selected in the available
     * view.
     */
    @Override
    protected void performActionAddSelected(final ActionEvent ae) {

        //Transaction auf
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // Selected extenders are placed in order; once the slots are full, the rest are left
        // unassigned.
        for (ExtenderData extenderData : getViewAvailable().getSelectedItems()) {
            for (int i = 0; i < 8; ++i) {
                if (extenderData != null && getObject().getExtenderData(i) == null) {

                    //Transaction auf
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                    extenderData.setCpuData(getObject());

                    //Transaction zu
                    extenderData.setThreshold(extenderOldThreshold);

                    getObject().setExtenderData(i, extenderData);
                    getObject().setPorts(getObject().getPorts() + 1);
                    break;
                }
            }
        }

        //Transaction zu
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Unassigns only the selected assigned rows. Selected empty slots come back as null and are
     * skipped.
     */
    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {

        //Transaction auf
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (ExtenderData extenderData : getViewAssigned().getSelectedItems()) {
            for (int i = 0; i < 8; ++i) {
                if (extenderData != null && getObject().getExtenderData(i) == extenderData) {

                    //Transaction auf
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                    extenderData.setCpuData(null);

                    //Transaction zu
                    extenderData.setThreshold(extenderOldThreshold);

                    getObject().setExtenderData(i, null);
                    getObject().setPorts(getObject().getPorts() - 1);
                    break;
                }
            }
        }

        //Transaction zu
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Builds the model on first call. Its listener counts the CPU as full when none of the eight
     * slots is null. Add-selected is forced off only when there are no available rows and the CPU
     * is full, and add-all is enabled exactly when rows exist and a slot is free. Example: 3
     * available rows and all slots taken disables add-all but leaves add-selected as it was.
     */
    @Override
    protected AssignmentDataTableModel<ExtenderData> getAvailableTableModel() {
        if (null == availableTableModel) {
            availableTableModel = new ExtenderAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    // Nothing is updated while no CPU is referenced, because the slot checks need
                    // getObject().
                    if (getObject() != null) {
                        boolean maximumReached = true;
                        for (int i = 0; i < 8; ++i) {
                            if (getObject().getExtenderData(i) == null) {
                                maximumReached = false;
                                break;
                            }
                        }
                        if (availableTableModel.getRowCount() <= 0 && maximumReached) {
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
    protected AssignmentDataTableModel<ExtenderData> getAssignedTableModel() {
        // Built on first call. Its listener disables add-selected when the slots are full and sets
        // add-all from the available model's row count. When the CPU has no extenders, it also
        // disables remove-selected and the four move buttons. Remove-all follows whether any
        // extender is assigned.
        if (null == assignedTableModel) {
            assignedTableModel = new ExtenderAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        boolean maximumReached = true;
                        // This loop has no break, so it checks all eight slots; the result equals
                        // the early-exit version in the available listener.
                        for (int i = 0; i < 8; ++i) {
                            if (getObject().getExtenderData(i) == null) {
                                maximumReached = false;
                            }
                        }
                        if (maximumReached) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        // Reads the availableTableModel field directly, so this listener relies on
                        // the available model having been created before it fires.
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);
                        // Only disables here. Enabling these buttons again is left to the
                        // selection listener, which checks the actual selection.
                        if (getObject().getExtenderDatas().isEmpty()) {
                            getDenySelectedAllButton().setEnabled(false);
                            getUpButton().setEnabled(false);
                            getUpFirstButton().setEnabled(false);
                            getDownButton().setEnabled(false);
                            getDownLastButton().setEnabled(false);
                        }
                        getDenyAllButton().setEnabled(!getObject().getExtenderDatas().isEmpty());
                    }
                }
            });
        }
        return assignedTableModel;
    }

    /**
     * Four columns over model indices 0 to 3. Each cell value is the row's ExtenderData, and each
     * renderer's transformer picks what is shown: ID, name, port or RPort.
     */
    @Override
    protected TableColumnModel getAvailableColumnModel() {
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 0, idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, nameRenderer));

        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, portRenderer));

        final AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 3, rPortRenderer));

        return columnModel;
    }

    /**
     * Same four-column layout and transformers as the available table, so both tables show an
     * extender the same way.
     */
    @Override
    protected TableColumnModel getAssignedColumnModel() {
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 0, idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, nameRenderer));

        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, portRenderer));

        final AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 3, rPortRenderer));

        return columnModel;
    }

    /**
     * Handles the row-moved event by copying the assigned table's current row order back into the
     * slots, so slot i receives the extender now shown in row i. Example: moving the row in slot 3
     * to the top puts it in slot 0 and shifts the previous slots 0 to 2 down by one. The port
     * count is not touched because only the order changes.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("MoveRowAction.rowmoved")) {//NOI18N
            final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
            final List<ExtenderData> newSorted = new ArrayList<>();
            for (int row = 0; row < rows; ++row) {
                // Empty slots come back as null rows and are written back as null, which keeps the
                // gaps where the user moved them.
                newSorted.add((ExtenderData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
            }

            //Transaction auf
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // Writes exactly eight slots, relying on the assigned model giving one row per slot.
            for (int row = 0; row < 8; ++row) {
                final ExtenderData extenderData = newSorted.get(row);
                getObject().setExtenderData(row, extenderData);
            }

            //Transaction zu
            getObject().setThreshold(oldThreshold);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Table Model">
    private static final class ExtenderAvailableTableModel extends AssignmentDataTableModel<ExtenderData> {

        /**
         * Resource bundle keys looked up in getColumnName; the array length also sets the column
         * count.
         */
        private static final String[] COLUMN_NAMES = new String[]{
            "ExtenderAvailableTableModel.column.id.text", //NOI18N
            "ExtenderAvailableTableModel.column.name.text", //NOI18N
            "ExtenderAvailableTableModel.column.port.text", //NOI18N
            "ExtenderAvailableTableModel.column.rport.text" //NOI18N
        };
        /**
         * Set to null in destroy, after which getDataCollection can no longer be used.
         */
        private ConfigData configData;
        private final ObjectReference<CpuData> objectReference;

        public ExtenderAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;

            // The model listens to extender list changes on CPUs, to the ID, name and status of
            // extenders, and to extender CPU connection changes. Any of these can change whether
            // an extender counts as available.
            configDataModel.addPropertyChangeListener(
                    Arrays.asList(
                            "CpuData.Extender", //NOI18N
                            "ExtenderData.ID", //NOI18N
                            "ExtenderData.Name", //NOI18N
                            "ExtenderData.Status", //NOI18N
                            "ExtenderData.CpuCon"), //NOI18N
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            // Without a referenced CPU the event is ignored, and the rows are left
                            // as they were.
                            if (null == getSelectedItem()) {
                                return;
                            }

                            // An indexed extender-list event causes a rebuild only when its index
                            // equals the referenced CPU's OId. Every other listened property
                            // rebuilds the rows unconditionally.
                            if ("CpuData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {//NOI18N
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

        @Override
        public void destroy() {
            super.destroy();
            configData = null;
        }

        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Lists the active extenders of a CPU-like type (CPU, USB CPU, custom CPU or uni CPU) that
         * no CPU holds yet. It returns an immutable empty list when no CPU is referenced.
         */
        private List<ExtenderData> getDataCollection() {
            final List<ExtenderData> availableExtenders = new ArrayList<>();
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            for (ExtenderData extender : configData.getConfigDataManager().getActiveExtenders()) {
                if ((extender.isCpuType() || extender.isUsbCpuType() || extender.isCustCpuType() || extender.isUniCpuType())
                        && extender.getCpuData() == null) {
                    // Extenders with fix-port status are dropped when both port and rdPort are 0
                    // or less. Example: fix-port, port 0, rdPort 0 is skipped, while fix-port with
                    // port 5 is listed.
                    if (extender.isStatusFixPort() && extender.getPort() <= 0 && extender.getRdPort() <= 0) {
                        continue;
                    }
                    availableExtenders.add(extender);
                }
            }

            return availableExtenders;
        }

        @Override
        public String getColumnName(final int columnIDX) {
            return NbBundle.getMessage(ExtenderAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<ExtenderData> dataCollection, int rowIDX, int columnIDX) {
            // Every column returns the whole ExtenderData, and the column renderers pick the shown
            // field. A row index past the end of the list yields null.
            return (rowIDX < dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        /**
         * Rebuilds the rows from the current config data.
         */
        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }

    }

    /**
     * Lists the referenced CPU's slots in slot order, so each table row index is a slot index.
     */
    private static final class ExtenderAssignedTableModel extends AssignmentDataTableModel<ExtenderData> {

        private static final String[] COLUMN_NAMES = new String[]{
            "ExtenderAssignedTableModel.column.id.text", //NOI18N
            "ExtenderAssignedTableModel.column.name.text", //NOI18N
            "ExtenderAssignedTableModel.column.port.text", //NOI18N
            "ExtenderAssignedTableModel.column.rport.text" //NOI18N
        };
        private final ObjectReference<CpuData> objectReference;

        public ExtenderAssignedTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
            this.objectReference = objectReference;

            // Unlike the available model, this model does not listen to CPU connection changes.
            // Its rows depend only on the CPU's slots and on extender fields shown in the columns.
            configDataModel.addPropertyChangeListener(Arrays.asList(
                    "CpuData.Extender", //NOI18N
                    "ExtenderData.ID", //NOI18N
                    "ExtenderData.Name", //NOI18N
                    "ExtenderData.Status"), //NOI18N
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            if (null == getSelectedItem()) {
                                return;
                            }

                            // Uses the same OId filter for indexed extender-list events as the
                            // available model.
                            if ("CpuData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {//NOI18N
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
         * Always returns eight entries when a CPU is referenced, with null for each empty slot,
         * and an immutable empty list otherwise.
         */
        private List<ExtenderData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            final List<ExtenderData> assignedExtenders = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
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
        protected Object getValueAtImpl(List<ExtenderData> dataCollection, int rowIDX, int columnIDX) {
            // Returns the slot's ExtenderData, which may be null, for any column.
            return (rowIDX < dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Rebuilds the eight slot rows from the referenced CPU.
            setDataCollection(getDataCollection());
        }

    }

    //</editor-fold>
    // enabling of buttons is handled here
    //<editor-fold defaultstate="collapsed" desc="ListSelectionListener">
    private final class AssignedSelectionEnabledListener implements ListSelectionListener {

        /**
         * Captured once in the constructor, so this listener can only be created after the
         * assigned view exists.
         */
        private final ListSelectionModel selectionModel;

        public AssignedSelectionEnabledListener() {
            this.selectionModel = getViewAssigned().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // Becomes true when any selected row among the first eight maps to a filled slot. This
            // relies on view row i being slot i. Example: rows 2 and 5 are selected, slot 2 is
            // empty and slot 5 is filled, so the buttons are enabled.
            boolean indexNotEmpty = false;

            for (int i = 0; i < 8; i++) {
                if (selectionModel.isSelectedIndex(i) && (getObject().getExtenderData(i) != null)) {
                    indexNotEmpty = true;
                }
            }

            // Remove-selected and all four move buttons share one flag, so moving is never offered
            // for a selection of only empty slots.
            final boolean enabled = !(selectionModel.isSelectionEmpty() || getObject().getExtenderDatas().isEmpty()) && indexNotEmpty;
            getDenySelectedAllButton().setEnabled(enabled);
            getUpButton().setEnabled(enabled);
            getUpFirstButton().setEnabled(enabled);
            getDownButton().setEnabled(enabled);
            getDownLastButton().setEnabled(enabled);
        }
    }

    /**
     * Enables add-selected when something is selected in the available table and at least one of
     * the eight slots is free.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        public AvailableSelectionEnabledListener() {
            // The selection model is read once here, so the listener keeps using the available
            // view that existed when it was created.
            this.selectionModel = getViewAvailable().getSelectionModel();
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
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Drag&Drop">
    private final class AssignTransferHandler extends DataTransferHandler {

        @Override
        public boolean canImport(final TransferHandler.TransferSupport support) {
            // The parent's flavor check must pass, and a free slot must exist. A full CPU refuses
            // every drop, even one that only reorders extenders inside this table.
            final boolean canImport = super.canImport(support);
            //only accept extenders, if the maximum isn't reached
            boolean maximumReached = true;
            for (int i = 0; i < 8; ++i) {
                if (getObject().getExtenderData(i) == null) {
                    maximumReached = false;
                }
            }
            return canImport && !maximumReached;
        }

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            // Checks the drop again before changing anything, since importData can be called on
            // its own.
            if (!canImport(support)) {
                return false;
            }

            final Transferable tansferable = support.getTransferable();

            final int[] oids;

            try {
                // The transfer carries extender OIds. If they cannot be read, the method returns
                // false before any threshold or slot is changed.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }

            final JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
            // The drop row is where the search for a free slot starts in the second loop.
            final int row = dl.getRow();

            //Transaction auf
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // The first pass clears the slot of any dropped extender this CPU already holds, so a
            // drag inside the assigned table frees the old position before placement.
            for (int oid : oids) {
                ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                for (int i = 0; i < 8; ++i) {
                    if (null != extenderData && getObject().getExtenderData(i) == extenderData) {

                        //Transaction auf
                        final Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

                        extenderData.setCpuData(null);

                        //Transaction zu
                        extenderData.setThreshold(extenderOldThreshold);

                        getObject().setExtenderData(i, null);
                        getObject().setPorts(getObject().getPorts() - 1);
                        break;
                    }
                }
            }

            for (int oid : oids) {
                ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                // The second pass places each extender in the first free slot at or after the drop
                // row; slots above the drop row are never used. Example: dropping on row 5 with
                // slot 5 taken and slot 6 free fills slot 6. If no slot from the drop row onward
                // is free, the extender stays unassigned.
                for (int i = row; i < 8; ++i) {
                    if (null != extenderData && getObject().getExtenderData(i) == null) {

                        //Transaction auf
                        final Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                        extenderData.setCpuData(getObject());

                        //Transaction zu
                        extenderData.setThreshold(extenderOldThreshold);

                        getObject().setExtenderData(i, extenderData);
                        getObject().setPorts(getObject().getPorts() + 1);
                        break;
                    }
                }
            }

            //Transaction zu
            getObject().setThreshold(oldThreshold);

            // Returns true once the transfer was read, even if some extenders found no free slot.
            return true;
        }
    }

    /**
     * Dropping onto the available table only unassigns. The parent's canImport decides what may be
     * dropped, and there is no free-slot check because nothing is added.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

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

            //Transaction auf
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

            // Each dropped OId whose extender sits in one of this CPU's slots is cleared, and its
            // port is subtracted. OIds that are not assigned to this CPU change nothing.
            for (int oid : oids) {
                ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                for (int i = 0; i < 8; ++i) {
                    if (null != extenderData && getObject().getExtenderData(i) == extenderData) {

                        //Transaction auf
                        final Threshold extenderOldThreshold = extenderData.getThreshold();
                        extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);

                        extenderData.setCpuData(null);

                        //Transaction zu
                        extenderData.setThreshold(extenderOldThreshold);

                        getObject().setExtenderData(i, null);
                        getObject().setPorts(getObject().getPorts() - 1);
                        break;
                    }
                }
            }

            //Transaction zu
            getObject().setThreshold(oldThreshold);

            // Returns true after a successful read, whether or not any slot was actually cleared.
            return true;
        }
    }
    //</editor-fold>
}
