/*
 * Table model behind the merge step: each row is one GridWizardData entry, and the columns show
 * device name, host name, keep-id flag and merge flag. setDataCollection supplies the rows, and
 * setValueAt edits them in place while keeping the first row's merge flag in step with the other
 * rows. Only the keep-id and merge cells of rows after the first can be edited, and only while
 * that row's status is new. A device name or grid status change published through the shared
 * property change support refreshes all rows.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.model.DefaultCellEnabledTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

import org.openide.util.NbBundle;

public class GridMergeWizardTableModel extends DefaultCellEnabledTableModel {

    private static final Logger LOG = Logger.getLogger(MatrixGridWizardTableModel.class.getName());
    private List<GridWizardData> list;

    /**
     * The order of the constants defines the column order: each ordinal is its column index and
     * matches the literal cases in getValueAt and setValueAt.
     */
    public enum ColumnDescriptor {

        DEVICE(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.device.text"), String.class),
        HOST(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.host.text"), String.class),
        KEEP_ID(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.keepid.text"), JCheckBox.class),
        MERGE(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.merge.text"), JCheckBox.class);
        private String name;
        private Class clazz;

        ColumnDescriptor(String name, Class clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        public String getName() {
            return name;
        }

        public Class getClassType() {
            return clazz;
        }
    }

    public GridMergeWizardTableModel(LookupModifiable lm) {
        super(16, ColumnDescriptor.values().length);

        // The lookup must hold a CustomPropertyChangeSupport; the listener stays registered for
        // the whole life of the model.
        final CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);

        pcs.addPropertyChangeListener(Arrays.asList(new String[] {
                    "GridWizardData..Devicename",
                    "GridWizardData..Gridstatus"}), new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        fireTableDataChanged();
                    }
                });
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    public void setDataCollection(Collection<GridWizardData> collection) {
        // Copying keeps the row list fixed even if the caller later adds to or removes from its
        // collection; the entry objects themselves are shared.
        this.list = new ArrayList<GridWizardData>(collection);
        setRowCount(list.size());
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getClassType();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        GridWizardData accessData = list.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return accessData.getDevicename();
            case 1:
                return accessData.getHostname();
            case 2: {
                // keep id is always set for the first entry
                if (rowIndex == 0) {
                    return true;
                }
                else {
                    return accessData.isKeepID();
                }
            }
            case 3:
                return accessData.isMerge();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
            case 2:
                // Parses the value's string form, so newValue must not be null and only a
                // case-insensitive "true" sets the flag. Ticking keep-id also ticks merge, but
                // unticking it leaves merge as it was.
                accessData.setKeepID(Boolean.parseBoolean(newValue.toString()));
                if (accessData.isKeepID()) {
                    accessData.setMerge(true);
                    fireTableRowsUpdated(rowIDX, rowIDX);
                }
                break;
            case 3:
                accessData.setMerge(Boolean.parseBoolean(newValue.toString()));
                break;
        }

        // if multiple systems should be updated, we synchronize the merge column for the first entry
        if (list.size() > 1) {
            // Runs after any edit and makes row 0's merge flag the OR of the other rows' flags.
            // Example with three rows: ticking merge on row 2 while row 0 is false sets row 0 to
            // true and refreshes the table; unticking row 2 again while row 1 stays unticked sets
            // row 0 back to false.
            boolean isMergeActive = false;
            for (int i = 1; i < list.size(); i++) {
                GridWizardData data = list.get(i);
                if (data.isMerge()) {
                    isMergeActive = true;
                    break;
                }
            }
            if (list.get(0).isMerge() != isMergeActive) {
                list.get(0).setMerge(isMergeActive);
                fireTableDataChanged();
            }
        }
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        GridWizardData accessData = list.get(row);
        // only enable keep id and merge
        if ((column == ColumnDescriptor.KEEP_ID.ordinal() ||
            column == ColumnDescriptor.MERGE.ordinal()) &&
            row > 0) {
            // Rows after the first are editable in the two flag columns only while their status is
            // new; every other cell, including all of row 0, stays read-only.
            return accessData.isStatusNew();
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editability follows enablement, so a disabled checkbox cannot be toggled.
        return isCellEnabled(row, column);
    }

    public Collection<GridWizardData> getDataCollection() {
        // Callers get a read-only view of the live list, so later table edits remain visible
        // through it.
        return Collections.unmodifiableList(list);
    }
}
