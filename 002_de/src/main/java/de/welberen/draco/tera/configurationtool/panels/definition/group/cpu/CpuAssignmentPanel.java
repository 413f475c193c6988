/*
 * Builds the panel that assigns CPUs and CPU groups to one selected CPU group and takes them away
 * again. It uses two table models: one lists the entries that are still free, and the other lists
 * the entries whose group is the selected object. Both models rebuild their rows whenever the
 * config data model reports a change to one of the CPU_PROPERTIES. The buttons and the
 * drag-and-drop handlers all change membership the same way: they lower the threshold of the group
 * and of each CPU to THRESHOLD_UI_LOCAL_CHANGES, call setGroupData, then put the old thresholds
 * back. The table models must be destroyed in removeNotify so that their listeners come off the
 * shared data model.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group.cpu;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.IconCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Das Panel zum Zuweisen und Entziehen von CPUs zu einer CPU-Gruppe.
 */
public class CpuAssignmentPanel extends AbstractAssignmentPanel<CpuData, CpuData> {

    /**
     * The property names both table models listen to on the config data model; a change to any of
     * them makes a model rebuild its row list.
     */
    private static final Collection<String> CPU_PROPERTIES = Arrays.asList("CpuData.ID", "CpuData.Name", "CpuData.group", "CpuData.Status");
    /**
     * Created on first call to getAvailableTableModel and destroyed in removeNotify.
     */
    private CpuAvailableTableModel availableTableModel;
    /**
     * Created on first call to getAssignedTableModel and destroyed in removeNotify.
     */
    private CpuAssignedTableModel assignedTableModel;

    /**
     * After the base class has built its views, a drop handler is installed on each view that is a
     * JTable. A drop on the available table takes CPUs out of the group, and a drop on the
     * assigned table puts them in.
     */
    public CpuAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference) {

        super(configDataModel, objectReference, CpuData.class, false, false);

        if (getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAvailable().getComponent();
            table.setTransferHandler(new AvailableTransferHandler());
        }

        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAssigned().getComponent();
            table.setTransferHandler(new AssignTransferHandler());
        }
    }

    @Override
    public void removeNotify() {
        // Unregisters both table models from the config data model once the panel leaves its
        // parent, so that the models stop rebuilding rows for a panel that is no longer shown.
        super.removeNotify();

        assignedTableModel.destroy();
        availableTableModel.destroy();
    }

    @Override
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(CpuAssignmentPanel.class, "CpuAssignmentPanel.labelAssigned.text");
    }

    @Override
    protected String getAvailableLabel() {
        return NbBundle.getMessage(CpuAssignmentPanel.class, "CpuAssignmentPanel.labelAvailable.text");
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

    /**
     * Makes the current object the group of the given CPU, and does nothing for null. The CPU's
     * own threshold is saved, lowered only for this one setGroupData call, then restored, so it
     * keeps its previous level for every later change.
     */
    private void addCpu(final CpuData cpuData) {
        if (cpuData != null) {
            final Threshold cpuOldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setGroupData(getObject());
            cpuData.setThreshold(cpuOldThreshold);
        }
    }

    /**
     * Mirror of addCpu: clears the CPU's group under the same save, lower and restore threshold
     * bracket, and ignores null.
     */
    private void removeCpu(final CpuData cpuData) {
        if (cpuData != null) {
            final Threshold cpuOldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setGroupData(null);
            cpuData.setThreshold(cpuOldThreshold);
        }
    }

    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        // Every row of the available table is read before anything changes. If the table refreshes
        // while CPUs are being assigned, the rows already collected are not affected.
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        final List<CpuData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            // A column index of -1 still yields the whole CpuData, because getValueAtImpl ignores
            // the column and returns the row object.
            newAssigned.add((CpuData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        // The group's threshold is bracketed the same way as each CPU's threshold in addCpu. The
        // change is marked internal before the old threshold comes back.
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        for (final CpuData cpuData : newAssigned) {
            addCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Walks from the last row to the first. If the table shrinks while CPUs leave the group,
        // the rows still to visit keep their indexes.
        for (int row = rows - 1; row >= 0; row--) {
            final CpuData cpuData = (CpuData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
            removeCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Only the rows selected in the available view are assigned, under the same threshold
        // bracket as add-all.
        for (final CpuData cpuData : getViewAvailable().getSelectedItems()) {
            addCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Only the rows selected in the assigned view are released, under the same threshold
        // bracket as remove-all.
        for (final CpuData cpuData : getViewAssigned().getSelectedItems()) {
            removeCpu(cpuData);
        }
        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
        // Created lazily, with one listener that keeps the add buttons in step with the row count.
        if (null == availableTableModel) {
            availableTableModel = new CpuAvailableTableModel(getConfigDataModel(), getObjectReference());

            availableTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() != null) {
                        // An empty table turns off the add-selected button and also the add-all
                        // button. A non-empty table turns add-all on, but add-selected waits for a
                        // selection.
                        if (availableTableModel.getRowCount() <= 0) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);
                    }
                }
            });
        }

        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAssignedTableModel() {
        // Created lazily. Its listener refreshes the add-all button and recomputes whether the
        // group holds any plain CPU.
        if (null == assignedTableModel) {

            assignedTableModel = new CpuAssignedTableModel(getConfigDataModel(), getObjectReference());

            assignedTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() != null) {
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);

                        // Only entries that are not groups count. A group that holds nothing but
                        // subgroups is treated as empty, so the remove-all and remove-selected
                        // buttons are turned off.
                        boolean isEmpty = true;
                        for (final CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                            if (!cpuData.isStatusGroup() && getObject().equals(cpuData.getGroupData())) {
                                isEmpty = false;
                                break;
                            }
                        }

                        if (isEmpty) {
                            getDenySelectedAllButton().setEnabled(false);
                        }
                        getDenyAllButton().setEnabled(!isEmpty);
                    }
                }
            });
        }

        return assignedTableModel;
    }

    @Override
    protected TableColumnModel getAvailableColumnModel() {
        // Three columns: an icon fixed at 40 pixels, the ID and the name. Each cell holds the
        // whole CpuData, and the renderer's transformer turns it into the shown value.
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        final TableColumn iconColumn = CommonTableUtility.
                createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.
                createColumn(getAvailableTableModel(), 1, idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.
                createColumn(getAvailableTableModel(), 2, nameRenderer));

        return columnModel;
    }

    @Override
    protected TableColumnModel getAssignedColumnModel() {
        // Built the same way as the available column model: icon, ID and name columns, all drawing
        // from getAvailableTableModel.
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        final IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        final TableColumn iconColumn = CommonTableUtility.
                createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);

        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.
                createColumn(getAvailableTableModel(), 1, idRenderer));

        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.
                createColumn(getAvailableTableModel(), 2, nameRenderer));

        return columnModel;
    }

    /**
     * Enables the add-selected button while at least one row of the available view is selected. It
     * reads the selection model of the view at construction time, so the view must already exist
     * when the listener is created.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        public AvailableSelectionEnabledListener() {
            selectionModel = getViewAvailable().getSelectionModel();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty());
        }
    }

    /**
     * Lists the CPUs and groups that can still be added to the selected group.
     */
    private static final class CpuAvailableTableModel extends AssignmentDataTableModel<CpuData> {

        private final static String[] COLUMN_NAMES = {
            "CpuAvailableTableModel.column.icon.text",
            "CpuAvailableTableModel.column.id.text",
            "CpuAvailableTableModel.column.name.text"};

        private ConfigData configData;
        private ObjectReference<CpuData> objectReference;
        private final TeraConfigDataModel configDataModel;
        /**
         * Kept so that destroy can remove exactly this listener from the config data model.
         */
        private PropertyChangeListener cpuListener;

        public CpuAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            this.configDataModel = configDataModel;
            configDataModel.addPropertyChangeListener(CPU_PROPERTIES,
                    cpuListener = new PropertyChangeListener() {

                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            // No selected group, including after destroy, leaves the rows
                            // untouched.
                            if (null == getSelectedItem()) {
                                return;
                            }
                            CpuAvailableTableModel.this.setDataCollection(getDataCollection());
                        }
                    });
        }

        /**
         * After destroy the model holds no config data or object reference. getSelectedItem then
         * gives null, so later changes leave the table as it is.
         */
        @Override
        public void destroy() {
            super.destroy();
            configDataModel.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            configData = null;
            objectReference = null;
        }

        private CpuData getSelectedItem() {
            return null == objectReference ? null : objectReference.getObject();
        }

        /**
         * Returns an empty list when no group is selected. Otherwise it returns each active CPU or
         * group that has no group of its own, is not the group of any active group, and is not the
         * selected group itself.
         */
        private List<CpuData> getDataCollection() {
            final List<CpuData> availableCpusAndGroups = new ArrayList<>();
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            // Holds the OID of each active group's parent group, plus one. A candidate is compared
            // with its own OID plus one, so the offset cancels. For example, a group with OID 20
            // that holds an active group gives 21 here, and its own OID 20 plus one also matches
            // 21, so it is left out.
            final List<Integer> cpuGroupOIDs = new ArrayList<>();
            for (final CpuData group : configData.getConfigDataManager().getActiveCpuGroups()) {
                if (group.getGroupData() != null) {
                    cpuGroupOIDs.add(group.getGroupData().getOId() + 1);
                }
            }

            for (final CpuData cpuData : configData.getConfigDataManager().getActiveCpusAndGroups()) {
                // getSelectedItem is read again for each candidate rather than cached before the
                // loop.
                if (cpuData.getGroupData() == null && !cpuGroupOIDs.contains(cpuData.getOId() + 1) && getSelectedItem().getOId() != cpuData.getOId()) {
                    availableCpusAndGroups.add(cpuData);
                }
            }

            return availableCpusAndGroups;
        }

        @Override
        public String getColumnName(final int columnIDX) {
            // Column headers are bundle keys resolved against this model class.
            return NbBundle.getMessage(CpuAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<CpuData> dataCollection, final int rowIDX, final int columnIDX) {
            // Rows past the end of the list give null. The column index is not used, so every
            // column receives the same CpuData.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Rebuilds the rows from the current configuration.
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Lists the CPUs and groups whose group is the selected object.
     */
    private static final class CpuAssignedTableModel extends AssignmentDataTableModel<CpuData> {

        private final static String[] COLUMN_NAMES = {
            "CpuAssignedTableModel.column.icon.text",
            "CpuAssignedTableModel.column.id.text",
            "CpuAssignedTableModel.column.name.text"};

        /**
         * Set to null in destroy; getSelectedItem then returns null, which stops any further
         * rebuild.
         */
        private ObjectReference<CpuData> objectReference;
        private TeraConfigDataModel model;
        private PropertyChangeListener cpuListener;

        public CpuAssignedTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
            this.model = configDataModel;
            this.objectReference = objectReference;
            configDataModel.addPropertyChangeListener(CPU_PROPERTIES,
                    cpuListener = new PropertyChangeListener() {

                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            // No selected group, including after destroy, leaves the rows
                            // untouched.
                            if (null == getSelectedItem()) {
                                return;
                            }
                            CpuAssignedTableModel.this.setDataCollection(getDataCollection());
                        }
                    });
        }

        @Override
        public void destroy() {
            super.destroy();
            // The null check lets destroy run again after the model has already been cleared.
            if (model != null) {
                model.removePropertyChangeListener(CPU_PROPERTIES, cpuListener);
            }
            model = null;
            objectReference = null;
        }

        private CpuData getSelectedItem() {
            return null == objectReference ? null : objectReference.getObject();
        }

        /**
         * Returns an empty list when no group is selected. Otherwise it returns every active CPU
         * and group whose group equals the selected object, plain CPUs and subgroups alike.
         */
        private List<CpuData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            final List<CpuData> assignedCpusAndGroups = new ArrayList<>();
            for (final CpuData cpuData : model.getConfigDataManager().getActiveCpusAndGroups()) {
                if (getSelectedItem().equals(cpuData.getGroupData())) {
                    assignedCpusAndGroups.add(cpuData);
                }
            }
            return assignedCpusAndGroups;
        }

        @Override
        public String getColumnName(final int columnIDX) {
            return NbBundle.getMessage(CpuAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<CpuData> dataCollection, final int rowIDX, final int columnIDX) {
            // Rows past the end give null, and the column index is ignored, the same as in the
            // available model.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Maps a CpuData to a group icon or a CPU icon, depending on isStatusGroup. Any other value
     * passes through unchanged.
     */
    private static final class IconTransformer implements ObjectTransformer {

        /**
         * Both icons load once, when the class is initialised, and are shared by every icon
         * column.
         */
        private static final ImageIcon CPU_ICON = ImageUtilities.
                loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/group/cpu/resources/cpu.png", false);
        private static final ImageIcon GROUP_ICON = ImageUtilities.
                loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/group/cpu/resources/group.png", false);

        public static final IconTransformer INSTANCE = new IconTransformer();

        @Override
        public Object transform(final Object value) {
            if (value instanceof CpuData) {
                if (CpuData.class.cast(value).isStatusGroup()) {
                    return GROUP_ICON;
                } else {
                    return CPU_ICON;
                }
            } else {
                return value;
            }
        }
    }

    /**
     * Handles drops onto the available table: every dropped OID is looked up and released from its
     * group.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
            // Returns false without changing anything when the drop is rejected or its data cannot
            // be read as an int array of OIDs.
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

            for (final int oid : oids) {
                // An OID that has no CpuData yields null, and removeCpu skips null.
                final CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                removeCpu(cpuData);
            }

            getObject().setInternalChange(true);
            getObject().setThreshold(oldThreshold);

            return true;
        }
    }

    /**
     * Handles drops onto the assigned table: every dropped entry is first released from any group,
     * then given the current object as its group.
     */
    private final class AssignTransferHandler extends DataTransferHandler {

        @Override
        public boolean importData(final TransferHandler.TransferSupport support) {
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

            // All entries are cleared in one pass before any is added in a second pass, so that
            // every addCpu call starts from an entry that has no group.
            for (final int oid : oids) {
                final CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                removeCpu(cpuData);
            }

            for (final int oid : oids) {
                final CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                addCpu(cpuData);
            }
            // As with the buttons, the change is marked internal before the group's old threshold
            // is restored.
            getObject().setInternalChange(true);
            getObject().setThreshold(oldThreshold);

            return true;
        }
    }
}
