/*
 * Supplies the merge step's table, with one row per GridWizardData showing device name, host name
 * and a keep-ID flag. Rows come from setDataCollection, which copies the collection into a list
 * and resizes the model. Before that call, the constructor only presizes the rows from the config
 * model's matrix count. Property changes to device name or grid status trigger a full data-changed
 * event. The only editable cell is keep-ID on a row after the first whose entry has new status,
 * and edits go straight into the shared GridWizardData objects.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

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

    /**
     * This is the column order: each constant's ordinal is the column index used by the switch
     * statements and by getColumnName and getColumnClass, so reordering the constants changes what
     * each column shows.
     */
    public static enum ColumnDescriptor {
        // <editor-fold defaultstate="collapsed" desc="Enum">
        DEVICE(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.device.text"),
        String.class),
        HOST(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.host.text"),
        String.class),
        KEEP_ID(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.keepid.text"),
        JCheckBox.class);
        // </editor-fold>

        private final String name;
        private final Class<?> clazz;

        ColumnDescriptor(String name, Class<?> clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        public String getName() {
            return name;
        }

        public Class<?> getClassType() {
            return clazz;
        }
    }
    private List<GridWizardData> list;

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public GridMergeWizardTableModel(LookupModifiable lm) {
        // The column count follows the enum, giving three columns.
        super(0, ColumnDescriptor.values().length);

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            setRowCount(model.getConfigMetaData().getMatrixCount());
        }
        CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        pcs.addPropertyChangeListener(
                Arrays.asList("GridWizardData..Devicename", "GridWizardData..Gridstatus"),
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        fireTableDataChanged();
                    }
                });


    }
// </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="AccessModel">
    @Override
    public String getColumnName(int columnIndex) {
        // The index is used directly on values(), so an index outside 0 to 2 throws.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    public void setDataCollection(Collection<GridWizardData> collection) {
        // The list is a shallow copy: it is independent of the caller's collection, but the
        // elements are shared.
        this.list = new ArrayList<GridWizardData>(collection);
        setRowCount(list.size());
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getClassType();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final GridWizardData accessData = list.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return accessData.getDevicename();
            case 1:
                return accessData.getHostname();
            case 2:
                // The first row always shows keep ID as checked, whatever its stored value is.
                if (rowIndex == 0) {
                    return Boolean.TRUE;
                }
                return accessData.isKeepID();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        final GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
            case 2:
                // Only the keep-ID column is written. The value goes through toString, so
                // Boolean.TRUE or the string "true" in any case gives true, and anything else
                // gives false.
                accessData.setKeepID(Boolean.parseBoolean(newValue.toString()));
                break;
        }
    }
    // </editor-fold>    

    // <editor-fold defaultstate="collapsed" desc="Enablement">
    @Override
    public boolean isCellEnabled(final int row, final int column) {
        final GridWizardData accessData = list.get(row);
        // Example: row 0 is never enabled, and row 2 is enabled only in column 2 and only while
        // its entry has new status.
        if (column == ColumnDescriptor.KEEP_ID.ordinal() && row > 0) {
            return accessData.isStatusNew();
        }
        return false;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return isCellEnabled(row, column);
    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="access">
    public Collection<GridWizardData> getDataCollection() {
        // The view wraps the current list, so it does not follow a later setDataCollection call,
        // which replaces the list.
        return Collections.unmodifiableList(list);
    }

}
// </editor-fold>
