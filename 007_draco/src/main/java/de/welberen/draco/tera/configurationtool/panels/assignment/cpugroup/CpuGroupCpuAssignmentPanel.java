/*
 * Builds the CPU-group assignment panel by supplying the base assignment panel with two lazily
 * created table models, one for the available list and one for the assigned list. Both models read
 * the selected CPU through the shared object reference. The available model lists the config data
 * manager's active CPUs once a CPU is selected, and is empty otherwise. The add and remove actions
 * read their rows from the table views. Each action switches the selected CPU's threshold to the
 * UI-local-changes level for the batch and restores the previous threshold afterwards.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

public class CpuGroupCpuAssignmentPanel extends AbstractAssignmentPanel<CpuData, CpuData> {

    /**
     * Created on the first call to getAvailableTableModel and reused after that, so its table
     * listener is attached only once.
     */
    private CpuAvailableTableModel availableTableModel;
    private CpuAssignedTableModel assignedTableModel;
    
    public CpuGroupCpuAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference) {
        // CpuData.class is the item type for both sides; the two false flags are passed through as
        // they are and are interpreted by the base panel.
        super(configDataModel, objectReference, CpuData.class, false, false);
    }

    @Override
    protected String getAssignmentLabel() {
        return Bundle.CpuGroupCpuAssignmentPanel_labelAssigned_text();
    }

    @Override
    protected String getAvailableLabel() {
        return Bundle.CpuGroupCpuAssignmentPanel_labelAvailable_text();
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
        // Lazy creation means every later call returns the same instance, so the base panel always
        // works against one model.
        if (null == availableTableModel) {
            availableTableModel = new CpuAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                    }
                }
            });

        }
        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAssignedTableModel() {
        // Same lazy pattern as the available model: one instance per panel, created with the
        // panel's data model and selection reference.
        if (null == assignedTableModel) {
            assignedTableModel = new CpuAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                    }
                }
            });
        }
        return assignedTableModel;
    }
    
    /**
     * Holds both the config data, for the list of active CPUs, and the selection reference, to
     * decide whether any rows are shown at all.
     */
    private final static class CpuAvailableTableModel extends AssignmentDataTableModel<CpuData> {
        private final static String[] COLUMN_NAMES = {
            "CpuAvailableTableModel.column.id.text", //NOI18N
            "CpuAvailableTableModel.column.name.text" //NOI18N
        };

        /**
         * Set to null by destroy, and getDataCollection dereferences it when a CPU is selected, so
         * update must not run after destroy.
         */
        private ConfigData configData;
        private final ObjectReference<CpuData> objectReference;
        
        public CpuAvailableTableModel(TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference) {
            configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            
            // Subscribes to the CPU extender, ID, name and status properties of the shared config
            // data model; the early return skips the rest when nothing is selected.
            configDataModel.addPropertyChangeListener(Arrays.asList(new String[] { "CpuData.Extender", 
                                                                                                                              "CpuData.ID",
                                                                                                                              "CpuData.Name",
                                                                                                                              "CpuData.Status" }), new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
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
         * Reads the reference on every call, so it always reflects the current selection without
         * needing its own notification.
         */
        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * With no selection this returns an immutable empty list. Otherwise it returns a new list
         * holding every active CPU, including the selected one; for example, three active CPUs
         * give three rows.
         */
        private List<CpuData> getDataCollection() {
            List<CpuData> availableExtenders = new ArrayList<>();

            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            for (CpuData cpu : configData.getConfigDataManager().getActiveCpus()) {
                availableExtenders.add(cpu);
            }

            return availableExtenders;
        }

        @Override
        public String getColumnName(final int columnIDX) {
            // The column index picks a bundle key: 0 is the ID column and 1 is the name column,
            // and any other index throws ArrayIndexOutOfBoundsException.
            return NbBundle.getMessage(CpuAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(final List<CpuData> dataCollection, final int rowIDX, final int columnIDX) {
            // Every column of a row yields the whole CpuData object, because the column index is
            // never consulted. A row index past the end yields null instead of throwing.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Rebuilds the rows from the current selection and the current set of active CPUs,
            // then passes them to the base model.
            setDataCollection(getDataCollection());
        }
    }
    
    /**
     * Uses the same two-column layout, selection lookup and property subscriptions as the
     * available model.
     */
    private final static class CpuAssignedTableModel extends AssignmentDataTableModel<CpuData> {

        private final static String[] COLUMN_NAMES = {
            "CpuAssignedTableModel.column.id.text", //NOI18N
            "CpuAssignedTableModel.column.name.text" //NOI18N
        };

        private final ObjectReference<CpuData> objectReference;
        
        public CpuAssignedTableModel(TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference) {
            this.objectReference = objectReference;
            
            configDataModel.addPropertyChangeListener(Arrays.asList(new String[] { "CpuData.Extender", 
                                                                                                                              "CpuData.ID",
                                                                                                                              "CpuData.Name",
                                                                                                                              "CpuData.Status" }), new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                }
            });
        }

        private CpuData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Returns an immutable empty list without a selection and a new mutable list otherwise.
         */
        private List<CpuData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            return new ArrayList<>();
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
            // As in the available model, the whole row object is returned for any column, and null
            // for an out-of-range row.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    @Override
    protected void performActionAddAll(ActionEvent ae) {
        // The row count is read once, and every row object is copied into a list before the
        // threshold changes, so the batch works on a fixed snapshot of the view.
        int rows = ((JTable)getViewAvailable().getComponent()).getRowCount();
        
        List<CpuData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            // Passing -1 as the column still returns the whole CpuData, because the table model
            // ignores the column.
            newAssigned.add((CpuData)((JTable)getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        
        // getObject() must be non-null here, or this line throws NullPointerException. The old
        // threshold is saved so it can be put back once the batch ends.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (CpuData cpuData : newAssigned) {
        }
        
        // Restoring the saved threshold ends the UI-local-changes phase started above.
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(ActionEvent ae) {        
        int rows = ((JTable)getViewAssigned().getComponent()).getRowCount();
        
        // Uses the same threshold bracketing as add-all; the row count is taken before any row is
        // visited.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        
        for (int row = 0; row < rows; row++) {
            CpuData cpuData = (CpuData)((JTable)getViewAssigned().getComponent()).getValueAt(row, -1);
        }
        
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(ActionEvent ae) {
        // Only the rows highlighted in the available view are visited, inside the same threshold
        // switch.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (CpuData cpuData : getViewAvailable().getSelectedItems()) {
        }
        
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        // Mirrors add-selected, but iterates over the rows highlighted in the assigned view.
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        
        for (CpuData cpuData : getViewAssigned().getSelectedItems()) {
        }
        
        getObject().setThreshold(oldThreshold);
    }
}
