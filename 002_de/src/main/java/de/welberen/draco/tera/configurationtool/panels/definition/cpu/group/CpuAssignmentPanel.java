/*
 * Lets the user assign CPUs and CPU groups to the group held by the object reference, using an
 * "available" table and an "assigned" table. Assigning sets a CpuData's group data to that group,
 * and unassigning sets it to null. This happens through the four button actions and through drag
 * and drop onto either table. Every change switches the affected objects to the UI local
 * threshold, applies the change and restores the old threshold, then flags the group once with
 * setInternalChange(true). Both table models are created lazily, rebuild their rows from the
 * config data manager when CpuData properties change, and drive the enabled state of the allow and
 * deny buttons through table model listeners.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.IconCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

import org.openide.util.NbBundle;

/**
 * Panel that allows an assignment of VCs to a VC group.
 *
 */
public class CpuAssignmentPanel extends AbstractAssignmentPanel<CpuData, CpuData> {

    /**
     * Only used to log failed drag and drop imports.
     */
    private static final System.Logger LOG = System.getLogger(CpuAssignmentPanel.class.getName());

    /**
     * Created on the first call to getAvailableTableModel and destroyed in removeNotify.
     */
    private CpuAvailableTableModel availableTableModel;
    /**
     * Created on the first call to getAssignedTableModel and destroyed in removeNotify.
     */
    private CpuAssignedTableModel assignedTableModel;

    public CpuAssignmentPanel(TeraConfigDataModel configDataModel,
			      ObjectReference<CpuData> objectReference) {
        super(configDataModel, objectReference, CpuData.class, false, false);

	// Set specific transfer handlers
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
        super.removeNotify();

        // Destroying the models clears their object references, so their property listeners return
        // early once the panel has left the component hierarchy.
        assignedTableModel.destroy();
        availableTableModel.destroy();
    }

    @Override
    protected String getAssignmentLabel() {
        // Heading text comes from the resource bundle key next to this class.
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

    @Override
    protected String getInfoLabel() {
        // No info text is supplied for this panel.
        return null;
    }

    /**
     * A null argument is ignored, so an OId that resolves to no CpuData is skipped. The CPU's own
     * threshold is switched only around the single setGroupData call. Its previous threshold is
     * restored straight after, so later changes to the CPU keep their usual threshold.
     */
    private void addCpu(CpuData cpuData) {
        if (cpuData != null) {
            // setting local ThresHold for UI changes
            Threshold cpuOldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setGroupData(getObject());
            // reset to old Threshold
            cpuData.setThreshold(cpuOldThreshold);
        }
    }

    /**
     * Same threshold handling as addCpu, but it clears the group instead of setting it.
     */
    private void removeCpu(CpuData cpuData) {
        if (cpuData != null) {
            // setting local ThresHold for UI changes
            Threshold cpuOldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setGroupData(null);
            // reset to old Threshold
            cpuData.setThreshold(cpuOldThreshold);
        }
    }

    @Override
    protected void performActionAddAll(ActionEvent ae) {
        // All row objects are copied into a list before any change is made, so the loop never
        // reads the table while assignments may be rebuilding its rows.
        int rows = ((JTable)getViewAvailable().getComponent()).getRowCount();
        List<CpuData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            // A column of -1 is passed through by JTable unchanged, and the models' getValueAtImpl
            // ignore the column, so this returns the whole CpuData of the row.
            newAssigned.add((CpuData) ((JTable)getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        // setting ThresHold for UI changes on the group
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        for (CpuData cpuData : newAssigned) {
            addCpu(cpuData);
        }
        // Mark CpuData as changed after all CPUs are assigned
        getObject().setInternalChange(true);
        // reset to old Threshold
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(ActionEvent ae) {
        // The row count is taken once before any removal.
        int rows = ((JTable)getViewAssigned().getComponent()).getRowCount();
        // setting ThresHold for UI changes on the group
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Rows are read from the last one down to the first. If a removal rebuilds the table, the
        // lower indices that are still to be read keep pointing at valid rows. With 3 rows, the
        // loop reads row 2, then 1, then 0.
        for (int row = rows - 1; row >= 0; row--) {
            CpuData cpuData = (CpuData) ((JTable)getViewAssigned().getComponent()).getValueAt(row, -1);
            removeCpu(cpuData);
        }
        // Mark CpuData as changed after all CPUs are removed
        getObject().setInternalChange(true);
        // reset to old Threshold
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(ActionEvent ae) {
        // setting ThresHold for UI changes on the group
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Works on the items currently selected in the available view. The batch and threshold
        // handling are the same as in add all.
        for (CpuData cpuData : getViewAvailable().getSelectedItems()) {
            addCpu(cpuData);
        }
        // Mark CpuData as changed after all CPUs are assigned
        getObject().setInternalChange(true);
        // reset to old Threshold
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(ActionEvent ae) {
        // setting ThresHold for UI changes on the group
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        // Works on the items currently selected in the assigned view.
        for (CpuData cpuData : getViewAssigned().getSelectedItems()) {
            removeCpu(cpuData);
        }
        // Mark CpuData as changed after all CPUs are removed
        getObject().setInternalChange(true);
        // reset to old Threshold
        getObject().setThreshold(oldThreshold);
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
        // Lazily created so the superclass can ask for the model before this subclass's fields are
        // set.
        if (null == availableTableModel) {
            availableTableModel = new CpuAvailableTableModel(getConfigDataModel(), getObjectReference());
            // After every change to the available rows, the add all button is enabled only while
            // rows exist. When the table becomes empty, the add selected button is also disabled;
            // it is otherwise enabled by AvailableSelectionEnabledListener.
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    // With no group loaded, the buttons are left as they are.
                    if (getObject() != null) {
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
        // Lazily created, like the available model.
        if (null == assignedTableModel) {
            assignedTableModel = new CpuAssignedTableModel(getConfigDataModel(), getObjectReference());
            // After every change to the assigned rows, both the add all state and the deny button
            // states are recomputed.
            assignedTableModel.addTableModelListener(e -> {
                if (getObject() != null) {
                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);

                    boolean isEmpty = true;
                    // used to disable the deny buttons when no CPU is assigned to the group
                    for (CpuData cpuData : getConfigDataModel().getConfigDataManager().getActiveCpusAndGroups()) {
                        if (!cpuData.isGroup() && getObject().equals(cpuData.getGroupData())) {
                            isEmpty = false;
                            break;
                        }
                    }
                    // The remove selected button is only ever disabled here.
                    if (isEmpty) {
                        getDenySelectedAllButton().setEnabled(false);
                    }
                    getDenyAllButton().setEnabled(!isEmpty);
                }
            });
        }
        return assignedTableModel;
    }

    @Override
    protected TableColumnModel getAvailableColumnModel() {
        // create available columns
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        // The icon column is fixed at 40 pixels. Its renderer turns each row's CpuData into a CPU
        // or group icon.
        IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        TableColumn iconColumn = CommonTableUtility.createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        // Column 1 shows the ID through IdObjectTransformer, and column 2 shows the name through
        // Nameable.TRANSFORMER_NAME.
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, idRenderer));

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, nameRenderer));

        return columnModel;
    }

    @Override
    protected TableColumnModel getAssignedColumnModel() {
        // create assigned columns
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        // The assigned table has the same three columns as the available table: icon, ID and name.
        IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        TableColumn iconColumn = CommonTableUtility.createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, idRenderer));

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, nameRenderer));

        return columnModel;
    }

    /**
     * Enables the add selected button exactly while the available view has a selection.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;

        AvailableSelectionEnabledListener() {
            // The selection model is captured once at construction, so this listener must be
            // created after the available view exists.
            this.selectionModel = getViewAvailable().getSelectionModel();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty());
        }

    }

    /**
     * Rows are the active CPUs and groups that have no group of their own. Two kinds are left out:
     * a group that already contains another active group, and the group being edited.
     */
    private static final class CpuAvailableTableModel extends AssignmentDataTableModel<CpuData> {

        private static final String[] COLUMN_NAMES = {
            "CpuAvailableTableModel.column.icon.text",
            "CpuAvailableTableModel.column.id.text",
            "CpuAvailableTableModel.column.name.text"
        };

        private ConfigData configData;
        private ObjectReference<CpuData> objectReference;

        CpuAvailableTableModel(TeraConfigDataModel configDataModel,
			       ObjectReference<CpuData> objectReference) {
            super();
            this.configData = configDataModel.getConfigData();
	    this.objectReference = objectReference;
            // Any change to a CpuData's ID, name, group or status rebuilds the rows. Nothing is
            // rebuilt after destroy, when objectReference is null, or while no group is loaded.
            configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{
                "CpuData.ID",
                "CpuData.Name",
                "CpuData.Group",
                "CpuData.Status"
            }), evt -> {
                if (null == CpuAvailableTableModel.this.objectReference || null == getSelectedItem()) {
                    return;
                }
                setDataCollection(getDataCollection());
            });
        }

        @Override
        public void destroy() {
            super.destroy();
            // Clearing both references stops the property listener from rebuilding rows.
            this.configData = null;
	    this.objectReference = null;
        }

        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Returns an empty list when no group is loaded. First it collects the parent of each
         * active group, then it keeps only the ungrouped entries that are neither such a parent
         * nor the edited group. Example: with G2 inside G1 and CPU C ungrouped, G1 is a parent and
         * G2 has a group, so only C is offered.
         */
        private List<CpuData> getDataCollection() {
            List<CpuData> availableCpusAndGroups = new ArrayList<>();
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            } else {
                List<CpuData> cpuGroups = new ArrayList<>();
                for (CpuData group : configData.getConfigDataManager().getActiveCpuGroups()) {
                    if (group.getGroupData() != null) {
                        cpuGroups.add(group.getGroupData());
                    }
                }
                for (CpuData cpuData : configData.getConfigDataManager().getActiveCpusAndGroups()) {
                    if (cpuData.getGroupData() == null) {
                        if (cpuGroups.contains(cpuData)) {
                            continue;
                        }
                        // Entries are compared by OId, so the edited group is never offered as a
                        // member of itself.
                        if (getSelectedItem().getOId() != cpuData.getOId()) {
                            availableCpusAndGroups.add(cpuData);
                        }
                    }
                }
            }
            return availableCpusAndGroups;
        }

        @Override
        public String getColumnName(int columnIDX) {
            // The column index must be 0, 1 or 2. Names are resolved from the resource bundle.
            return NbBundle.getMessage(CpuAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<CpuData> dataCollection, int rowIDX, int columnIDX) {
            // Every column returns the whole row object, and the renderers pick the part to show.
            // A row index past the end yields null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Rebuilds the rows on request in the same way as the property listener.
            setDataCollection(getDataCollection());
        }

    }

    /**
     * Rows are the active CPUs and groups, including sub-groups, whose group data equals the group
     * being edited.
     */
    private static final class CpuAssignedTableModel extends AssignmentDataTableModel<CpuData> {

        private static final String[] COLUMN_NAMES = {
            "CpuAssignedTableModel.column.icon.text",
            "CpuAssignedTableModel.column.id.text",
            "CpuAssignedTableModel.column.name.text"
        };

        private ObjectReference<CpuData> objectReference;
        private TeraConfigDataModel model;

        CpuAssignedTableModel(TeraConfigDataModel configDataModel,
			      ObjectReference<CpuData> objectReference) {
            super();
            this.model = configDataModel;
	    this.objectReference = objectReference;
	    // Listens to the same four properties as the available model and stops after destroy or
	    // while no group is loaded.
	    configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{
                "CpuData.ID",
                "CpuData.Name",
                "CpuData.Group",
                "CpuData.Status"
            }), evt -> {
                if (null == CpuAssignedTableModel.this.objectReference || null == getSelectedItem()) {
                    return;
                }
                setDataCollection(getDataCollection());
            });
        }

        @Override
        public void destroy() {
            super.destroy();
            // Clearing both references stops the property listener from rebuilding rows.
            this.model = null;
	    this.objectReference = null;
        }

        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Uses equals against each entry's group data, so an entry with no group never matches.
         * Returns an empty list when no group is loaded.
         */
        private List<CpuData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            } else {
                List<CpuData> assignedCpusAndGroups = new ArrayList<>();
                for (CpuData cpuData : model.getConfigDataManager().getActiveCpusAndGroups()) {
                    if (getSelectedItem().equals(cpuData.getGroupData())) {
                        assignedCpusAndGroups.add(cpuData);
                    }
                }
                return assignedCpusAndGroups;
            }
        }

        @Override
        public String getColumnName(int columnIDX) {
            return NbBundle.getMessage(CpuAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<CpuData> dataCollection, int rowIDX, int columnIDX) {
            // Every column returns the whole row object. A row index past the end yields null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }

    }

    /**
     * A shared, stateless transformer that maps a group to the group icon and any other CpuData to
     * the CPU icon. Non-CpuData values are returned unchanged.
     */
    private final static class IconTransformer implements ObjectTransformer {

        /**
         * Both icons are loaded once, when the class is initialized. Each has a default-theme path
         * and a dark-theme path.
         */
        private static final ImageIcon CPU_ICON = ImageIconLoader.getImageIcon(
                "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/cpu.png",
                "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/cpu.png");
        private static final ImageIcon GROUP_ICON = ImageIconLoader.getImageIcon(
                "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/group.png",
                "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/group.png");

        public static final IconTransformer INSTANCE = new IconTransformer();

        private IconTransformer() {
            super();
        }

        @Override
        public Object transform(Object object) {
            if (object instanceof CpuData) {
                if (CpuData.class.cast(object).isGroup()) {
                    return GROUP_ICON;
                } else {
                    return CPU_ICON;
                }
            } else {
                return object;
            }
        }

    }

    /**
     * Handles drops onto the assigned table and assigns the dropped CPUs to the group being
     * edited.
     */
    private final class AssignTransferHandler extends DataTransferHandler {

        /**
         * Import D&D data.
         * Removes all dropped CPUs from their groups first and then assigns them to this group.
         */
        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // A refused drop still ends the drag and drop before returning false.
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }
            Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
          	// The transfer data is an int array of OIds, and each one is resolved through the
          	// config data manager. If reading it fails, the exception is thrown before the group's
          	// threshold is touched, so nothing needs restoring.
          	int oids[] = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
		Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
		for (int oid : oids) {
		    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
		    removeCpu(cpuData);
		}
		// The second pass starts only after every dropped CPU has been detached.
		for (int oid : oids) {
		    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
		    addCpu(cpuData);
		}
		getObject().setInternalChange(true);
		getObject().setThreshold(oldThreshold);

		success = true;
	    } catch (UnsupportedFlavorException | IOException e) {
                // A failed transfer is logged, and the method returns false.
                LOG.log(System.Logger.Level.WARNING, "", e);
	    } finally {
		// Runs on success and on failure alike, so the drag and drop is always ended.
		cancelDnD(support);
            }

	    return success;
        }
    }

    /**
     * Handles drops onto the available table and unassigns the dropped CPUs. Each one's group is
     * set to null, whichever group it was in.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

        /**
         * Import D&D data.
         */
        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }
            Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
          	// The OIds are read before any threshold change, so a failed read leaves the group
          	// untouched.
          	int oids[] = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
		Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
		for (int oid : oids) {
		    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
		    removeCpu(cpuData);
		}
		getObject().setInternalChange(true);
		getObject().setThreshold(oldThreshold);
		success = true;
	    } catch (UnsupportedFlavorException | IOException e) {
                LOG.log(System.Logger.Level.WARNING, "", e);
	    } finally {
		cancelDnD(support);
            }

	    return success;
        }
    }
}
