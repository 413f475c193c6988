/*
 * Builds the panel that assigns extenders to one console: one table lists extenders that are still
 * free, and the other shows the console's eight extender slots. Buttons, drag and drop and row
 * moves transfer extenders between the two tables. Both table models are created lazily. They
 * rebuild their rows on property-change events from the configuration data model and read the
 * current console through the shared ObjectReference. Every edit goes through addExtender or
 * removeExtender, which keep the slot array, each extender's console link and the console's port
 * count in step. Callers switch the console to THRESHOLD_UI_LOCAL_CHANGES around those calls and
 * then restore its previous threshold, while listeners set the button states from how many slots
 * are free.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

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
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
 * Binds AbstractAssignmentPanel to ConsoleData as the edited object and ExtenderData as the
 * assigned items; the two model fields below are filled on first use, so each getter returns the
 * same instance on later calls.
 */
final class ConsoleExtenderAssignmentPanel extends AbstractAssignmentPanel<ConsoleData, ExtenderData>{

    private static final Logger LOG = Logger.getLogger(ConsoleExtenderAssignmentPanel.class.getName());
      
    private ExtenderAvailableTableModel availableTableModel;
    private ExtenderAssignedTableModel assignedTableModel;

    /**
     * After the superclass has built both views, each view that is a JTable gets a row context
     * menu with an open-extender action, column hiding for older configurations and its own
     * transfer handler.
     */
    public ConsoleExtenderAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<ConsoleData> objectReference) {
        super(configDataModel, objectReference, ExtenderData.class, false);
        
        // Eight visible rows match the eight slots the assigned model always lists, one row per
        // slot.
        setVisibleRowCount((JTable)getViewAssigned().getComponent(), 8);

        if (getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            final JTable table = (JTable) getViewAvailable().getComponent();
            // A right-click on a row offers an OpenViewAction bound to this table and the console
            // reference, labelled from this panel's resource bundle.
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenViewAction<>(NbBundle.getMessage(ConsoleExtenderAssignmentPanel.class, "ConsoleExtenderAssignmentPanel.open.extender"), table, objectReference));
            // Model columns 2 and 3 are sorted as Integer values obtained through PortTransformer
            // and RPortTransformer.
            if (table.getRowSorter() instanceof DefaultTableRowSorter) {
                ((DefaultTableRowSorter)table.getRowSorter()).setComparator(2, new TransformerComparator<>(Integer.class, PortTransformer.INSTANCE));
                ((DefaultTableRowSorter)table.getRowSorter()).setComparator(3, new TransformerComparator<>(Integer.class, RPortTransformer.INSTANCE));
            }
            // For configurations whose meta-data version is below 196609, view column 3 is
            // removed: the column built from COLUMN_RPORT_IDX. The model still has four columns;
            // only the view drops one.
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                table.removeColumn(table.getColumnModel().getColumn(3));
            }
            // A drop onto the available table unassigns the dragged extenders, see
            // AvailableTransferHandler.
            table.setTransferHandler(new AvailableTransferHandler());
        }
        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            final JTable table = (JTable) getViewAssigned().getComponent();
            // The assigned table gets the same context menu as the available one, so an extender
            // can be opened from either side.
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            table.addMouseListener(rcma);
            rcma.addAction(new OpenViewAction<>(NbBundle.getMessage(ConsoleExtenderAssignmentPanel.class, "ConsoleExtenderAssignmentPanel.open.extender"), table, objectReference));
            // The same version rule hides view column 3 here, so both tables show the same
            // columns.
            if (configDataModel.getConfigMetaData().getVersion() < 196609) {
                table.removeColumn(table.getColumnModel().getColumn(3));
            }
            // A drop onto the assigned table places the dragged extenders in free slots, see
            // AssignTransferHandler.
            table.setTransferHandler(new AssignTransferHandler());
        }
        
    }

    /**
     * The base class obtains its selection listeners from these two factories; the listeners also
     * weigh which slots are filled, not only whether rows are selected.
     */
    @Override
    protected ListSelectionListener createAssignedSelectionEnabledListener() {
        return new AssignedSelectionEnabledListener();
    }

    @Override
    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        return new AvailableSelectionEnabledListener();
    }

    /**
     * Layout hooks read by the superclass: the assigned table shows a row header, the button panel
     * and the assigned view each span one grid row, and the assigned scroll pane never scrolls
     * horizontally.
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
        return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    }
    
    /**
     * Puts the extender into the first empty slot among indexes 0 to 7 and increments the
     * console's port count by one. If the argument is null or all eight slots are filled, nothing
     * changes. Example: with slots 0 and 1 filled and slot 2 empty, the extender lands in slot 2
     * and the port count goes from 2 to 3.
     */
    private void addExtender(final ExtenderData extenderData) {
        if (extenderData != null) {
            for (int i = 0; i < 8; ++i) {
                if (getObject().getExtenderData(i) == null) {
                    // The extender's own threshold is switched only around setConsoleData and
                    // restored right after it, so the console link is written under
                    // THRESHOLD_UI_LOCAL_CHANGES. The console's threshold is left to the callers.
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    extenderData.setConsoleData(getObject());
                    extenderData.setThreshold(extenderOldThreshold);
                    getObject().setExtenderData(i, extenderData);

                    // The port count changes in the same step as the slot, and the return right
                    // after keeps one extender from filling several empty slots.
                    getObject().setPorts(getObject().getPorts() + 1);

                    return;
                }
            }
        }
    }
    
    /**
     * Finds the slot holding this exact instance by identity, not equals, then clears the slot and
     * the extender's console link and decrements the port count. For null, or for an extender in
     * none of the slots, nothing changes.
     */
    private void removeExtender(final ExtenderData extenderData) {
        if (extenderData != null) {
            for (int i = 0; i < 8; ++i) {
                if (getObject().getExtenderData(i) == extenderData) {
                    final Threshold extenderOldThreshold = extenderData.getThreshold();
                    extenderData.setThreshold(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Clearing the console link is what lets the extender reappear in the
                    // available list, whose filter skips extenders that are linked to a console.
                    extenderData.setConsoleData(null);
                    extenderData.setThreshold(extenderOldThreshold);
                    getObject().setExtenderData(i, null);
                    
                    getObject().setPorts(getObject().getPorts() - 1);

                    return;
                }
            }
        }
    }

    /**
     * Collects every row of the available table before assigning anything, because each assignment
     * can fire events that rebuild the available list. Rows are read in view order, so with three
     * free slots and five listed extenders, the first three shown are assigned and addExtender
     * skips the rest.
     */
    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        final int rows = ((JTable)getViewAvailable().getComponent()).getRowCount();
        final List<ExtenderData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; ++row) {
            // Column -1 is passed; getValueAtImpl ignores the column index and returns the whole
            // ExtenderData of the row.
            newAssigned.add((ExtenderData)((JTable)getViewAvailable().getComponent()).getValueAt(row, -1));
        }

        // The console's threshold is set once for the whole batch and restored after it.
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ExtenderData extenderData : newAssigned) {
            addExtender(extenderData);
        }
        
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Walks the assigned table row by row. The row count stays eight while slots are cleared,
     * because the assigned model always lists eight entries. Rows of empty slots yield null, which
     * removeExtender ignores.
     */
    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        final int rows = ((JTable)getViewAssigned().getComponent()).getRowCount();
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
        for (int row = 0; row < rows; ++row) {
            final ExtenderData extenderData = (ExtenderData)((JTable)getViewAssigned().getComponent()).getValueAt(row, -1);
            removeExtender(extenderData);
        }
        
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Assigns the selected extenders of the available view in order until no slot is free; further
     * selections are skipped by addExtender.
     */
    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ExtenderData extenderData : getViewAvailable().getSelectedItems()) {
            addExtender(extenderData);
        }
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Unassigns each selected extender of the assigned view while the console's threshold is
     * temporarily set.
     */
    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ExtenderData extenderData : getViewAssigned().getSelectedItems()) {
            removeExtender(extenderData);
        }
        getObject().setThreshold(oldThreshold);
    }
    
    /**
     * Creates the model on the first call; its listener sets the add buttons each time the
     * available list changes.
     */
    @Override
    protected AssignmentDataTableModel<ExtenderData> getAvailableTableModel() {
        if (null == availableTableModel) {
            availableTableModel = new ExtenderAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        // The console counts as full only when none of its eight slots is null;
                        // the loop stops at the first free slot.
                        boolean maximumReached = true;
                        for (int i = 0; i < 8; ++i) {
                            if (getObject().getExtenderData(i) == null) {
                                maximumReached = false;
                                break;
                            }
                        }
                        // Add-selected is forced off only when the list is empty and the console
                        // is full; otherwise AvailableSelectionEnabledListener controls it.
                        if (availableTableModel.getRowCount() <= 0 && maximumReached) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        // Example: four listed extenders and one free slot enable add-all; four
                        // listed extenders and no free slot disable it.
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);
                    }
                }
            });
        }
        return availableTableModel;
    }
    
    /**
     * Creates the model on the first call; its listener sets the add-all, remove and move buttons
     * whenever the assigned slots change.
     */
    @Override
    protected AssignmentDataTableModel<ExtenderData> getAssignedTableModel() {
        if (null == assignedTableModel) {
            assignedTableModel = new ExtenderAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        boolean maximumReached = true;
                        for (int i = 0; i < 8; ++i) {
                            if (getObject().getExtenderData(i) == null) {
                                maximumReached = false;
                            }
                        }
                        if (maximumReached) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        // Reads availableTableModel, so getAvailableTableModel must have run
                        // before this listener fires.
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !maximumReached);
                        
                        // With no extender assigned, remove-selected and the move buttons have
                        // nothing to act on and are turned off; otherwise
                        // AssignedSelectionEnabledListener sets them.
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
     * Builds four columns in model order: id, name, port and rport. Every model cell holds the
     * whole ExtenderData, so each renderer gets its shown value through a transformer.
     */
    @Override
    protected TableColumnModel getAvailableColumnModel() {
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_ID_IDX, idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_NAME_IDX, nameRenderer));

        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        // Columns 2 and 3 render through the same transformers that the constructor uses for
        // sorting, so the shown values and the sort order agree.
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_PORT_IDX, portRenderer));

                final AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_RPORT_IDX, rPortRenderer));

        return columnModel;
    }
    
    /**
     * Gives the assigned table the same four columns as the available table. It reuses the
     * ExtenderAvailableTableModel index constants because both models lay out id, name, port and
     * rport at indexes 0 to 3.
     */
    @Override
    protected TableColumnModel getAssignedColumnModel() {
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(IDable.TRANSFORMER_ID);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_ID_IDX, idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_NAME_IDX, nameRenderer));

        final AlternatingRowTableCellRenderer portRenderer = new AlternatingRowTableCellRenderer();
        portRenderer.setObjectTransformer(PortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_PORT_IDX, portRenderer));

        final AlternatingRowTableCellRenderer rPortRenderer = new AlternatingRowTableCellRenderer();
        rPortRenderer.setObjectTransformer(RPortTransformer.INSTANCE);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), ExtenderAvailableTableModel.COLUMN_RPORT_IDX, rPortRenderer));

        return columnModel;
    }

    /**
     * Reacts only to the row-moved event. It reads the assigned table's rows in their new visible
     * order and writes them back into slots 0 to 7, so the console's slot order follows the order
     * the user moved rows into. Empty slots come back as null and stay empty at their new
     * position.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("MoveRowAction.rowmoved")) {
            final int rows = ((JTable)getViewAssigned().getComponent()).getRowCount();
            final List<ExtenderData> newSorted = new ArrayList<>();
            for (int row = 0; row < rows; ++row) {
                newSorted.add((ExtenderData)((JTable)getViewAssigned().getComponent()).getValueAt(row, -1));
            }

            final Threshold oldThreshold = getObject().getThreshold();
            // The console's threshold is set for all eight writes and then restored. The port
            // count is untouched because reordering does not change how many slots are filled.
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (int row = 0; row < 8; ++row) {
                final ExtenderData extenderData = newSorted.get(row);
                getObject().setExtenderData(row, extenderData);
            }
            getObject().setThreshold(oldThreshold);
        }
    }

    /**
     * Lists extenders that may still be assigned to a console. Every cell of a row holds the same
     * ExtenderData; the index constants below tell the column models which value each column
     * draws.
     */
    private static final class ExtenderAvailableTableModel extends AssignmentDataTableModel<ExtenderData> {
        private final static int COLUMN_ID_IDX = 0;
        private final static int COLUMN_NAME_IDX = 1;
        private final static int COLUMN_PORT_IDX = 2;
        private final static int COLUMN_RPORT_IDX = 3;
        /**
         * Resource bundle keys for the column headers, looked up by getColumnName in the order of
         * the index constants above.
         */
        private final static String[] COLUMN_NAMES = new String[] {
            "ExtenderAvailableTableModel.column.id.text",
            "ExtenderAvailableTableModel.column.name.text",
            "ExtenderAvailableTableModel.column.port.text",
            "ExtenderAvailableTableModel.column.rport.text"
        };
        
        /**
         * Not final because destroy clears it, so getDataCollection must not be called after
         * destroy.
         */
        private ConfigData configData;
        private final ObjectReference<ConsoleData> objectReference;
        
        @SuppressWarnings("LeakingThisInConstructor")
        public ExtenderAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<ConsoleData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            
            // Rebuilds the list when a console's slots change or when an extender's ID, name,
            // status or CpuCon property changes.
            configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.Extender", "ExtenderData.ID", "ExtenderData.Name", "ExtenderData.Status", "ExtenderData.CpuCon"), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // With no console selected there is nothing to list, so events are ignored.
                    if (null == getSelectedItem()) {
                        return;
                    }
                    // For an indexed slot event, the list is rebuilt only when the event index
                    // equals the selected console's OId; every other listened property always
                    // triggers a rebuild.
                    if ("ConsoleData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {
                        IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent)evt;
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

        /**
         * Reads the console through the shared reference at each call, so the model follows
         * whichever console the reference currently holds.
         */
        protected final ConsoleData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Returns an empty list when no console is selected. Otherwise it keeps active extenders
         * for which isConType, isUsbConType, isCustConType or isUniConType is true and that are
         * not linked to any console. An extender with isStatusFixPort is kept only if its port or
         * rd port is above zero. Example: a fixed-port extender with port 0 and rd port 5 is
         * listed; one with both at 0 is not.
         */
        protected List<ExtenderData> getDataCollection() {
            final List<ExtenderData> availableExtenders = new ArrayList<>();
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            for (ExtenderData extender : configData.getConfigDataManager().getActiveExtenders()) {
                if (!(extender.isConType() || extender.isUsbConType() || extender.isCustConType() || extender.isUniConType())) {
                    continue;
                }
                if (extender.getConsoleData() != null) {
                    continue;
                }
                if (!extender.isStatusFixPort()) {
                    availableExtenders.add(extender);
                } else if (extender.getPort() > 0 || extender.getRdPort() > 0) {
                    availableExtenders.add(extender);
                }
            }

            return availableExtenders;
        }
    
        @Override
        public String getColumnName(final int columnIDX) {
            return NbBundle.getMessage(ConsoleExtenderAssignmentPanel.ExtenderAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        /**
         * The column index is ignored: each cell of a row is the ExtenderData itself, and rows
         * past the end of the list return null.
         */
        @Override
        protected Object getValueAtImpl(final List<ExtenderData> dataCollection, final int rowIDX, final int columnIDX) {
            return (rowIDX < dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        /**
         * Recomputes the list from the current configuration and console.
         */
        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }

    }

    /**
     * Lists the console's eight slots in slot order, empty ones as null, so a row index equals a
     * slot index and row moves map straight onto slots.
     */
    private static final class ExtenderAssignedTableModel extends AssignmentDataTableModel<ExtenderData> {
        
        private final static String[] COLUMN_NAMES = new String[] {
            "ExtenderAssignedTableModel.column.id.text",
            "ExtenderAssignedTableModel.column.name.text",
            "ExtenderAssignedTableModel.column.port.text",
            "ExtenderAssignedTableModel.column.rport.text"
        };
        
        private final ObjectReference<ConsoleData> objectReference;
        
        @SuppressWarnings("LeakingThisInConstructor")
        public ExtenderAssignedTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<ConsoleData> objectReference) {
            this.objectReference = objectReference;
            // Listens to the same events as the available list except ExtenderData.CpuCon.
            configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.Extender", "ExtenderData.ID", "ExtenderData.Name", "ExtenderData.Status"), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if ("ConsoleData.Extender".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent) {
                        IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent)evt;
                        if (ipce.getIndex() == getSelectedItem().getOId()) {
                            setDataCollection(getDataCollection());
                        }
                    } else {
                        setDataCollection(getDataCollection());
                    }
                }
            });
        }
        
        protected final ConsoleData getSelectedItem() {
            return objectReference.getObject();
        }
        
        /**
         * Gives exactly eight entries whenever a console is selected, with slot i as row i, null
         * slots included.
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
            return NbBundle.getMessage(ConsoleExtenderAssignmentPanel.ExtenderAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<ExtenderData> dataCollection, final int rowIDX, final int columnIDX) {
            return (rowIDX < dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Enables remove-selected and the four move buttons only when the selection includes at least
     * one filled slot. Example: selecting rows 2 and 5, where slot 2 is empty and slot 5 holds an
     * extender, enables all five buttons; selecting row 2 alone disables them.
     */
    private final class AssignedSelectionEnabledListener implements ListSelectionListener {
        private final ListSelectionModel selectionModel;
        
        public AssignedSelectionEnabledListener() {
            // The selection model is captured once, so the assigned view must exist when the base
            // class calls the factory.
            this.selectionModel = getViewAssigned().getSelectionModel();
        }
        
        @Override
        public void valueChanged(final ListSelectionEvent e) {
            boolean indexNotEmpty = false;
            // Checks only rows 0 to 7, the eight rows the assigned model provides.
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
     * Enables add-selected when something is selected in the available table and at least one of
     * the eight slots is empty.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {
        private final ListSelectionModel selectionModel;
        
        public AvailableSelectionEnabledListener() {
            // The selection model is captured once, so the available view must exist when the base
            // class calls the factory.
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
    
    /**
     * Accepts a drop on the assigned table only if the base handler accepts it and the console
     * still has a free slot.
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
            return canImport && !maximumReached;
        }

        /**
         * Looks up each dragged object ID, unassigns all the extenders and then assigns them
         * again. An extender dragged within the assigned table therefore moves to the first free
         * slot instead of taking a second one, and one dragged from the available list is simply
         * assigned. cancelDnD runs on every path.
         */
        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                cancelDnD(support);

                return false;
            }

            final Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
                // The OID flavor yields the dragged extenders' object IDs as an int array.
                final int[] oids = (int[])tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
                final Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                for (final int oid : oids) {
                    final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                    removeExtender(extenderData);
                }

                for (final int oid : oids) {
                    final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                    addExtender(extenderData);
                }
                
                getObject().setThreshold(oldThreshold);

                success = true;
            } catch (final UnsupportedFlavorException | IOException e) {
                LOG.log(Level.WARNING, null, e);
            } finally {
                cancelDnD(support);
            }

            return success;
        }
    }
    
    /**
     * Handles drops onto the available table: each dragged extender is removed from this console's
     * slots, and extenders in none of the slots are left as they are. It keeps the base canImport,
     * because a drop here frees slots rather than needing one.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                cancelDnD(support);

                return false;
            }

            final Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
                final int[] oids = (int[])tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
                final Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                // Each extender found in a slot frees that slot and lowers the port count by one.
                for (final int oid : oids) {
                    final ExtenderData extenderData = getConfigDataModel().getConfigDataManager().getExtenderData(oid);
                    removeExtender(extenderData);
                }

                getObject().setThreshold(oldThreshold);

                success = true;
            } catch (final UnsupportedFlavorException | IOException e) {
                // As in AssignTransferHandler, the exception can only come before the threshold
                // change, so logging and returning false is enough.
                LOG.log(Level.WARNING, null, e);
            } finally {
                cancelDnD(support);
            }

            return success;
        }
    }
}
