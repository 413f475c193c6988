/*
 * Table model behind the merge step, with one row per GridWizardData entry showing device name,
 * host name and a keep-ID flag. Rows come from setDataCollection. Only the keep-ID checkboxes of
 * new entries below the first row are editable, and edits are written straight into the entry
 * objects. Changes to device name or grid status reported through the shared property change
 * support refresh the whole table.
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

import javax.swing.JCheckBox;

import org.openide.util.NbBundle;

public class GridMergeWizardTableModel extends DefaultCellEnabledTableModel {
    private static final System.Logger LOG = System.getLogger(MatrixGridWizardTableModel.class.getName());
    
    /**
     * Declaration order fixes the column indices: DEVICE is 0, HOST is 1 and KEEP_ID is 2,
     * matching the cases in getValueAt and setValueAt.
     */
    public static enum ColumnDescriptor {
        DEVICE(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.device.text"), String.class), 
        HOST(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.host.text"), String.class), 
        KEEP_ID(NbBundle.getMessage(MatrixGridWizardTableModel.class, "GridMergeWizardTableModel.column.keepid.text"), JCheckBox.class);
        
        private final String name;
        private final Class clazz;
        
        private ColumnDescriptor(final String name, final Class clazz) {
            this.name = name;
            this.clazz = clazz;
        }
        
        public String getName() {
            return name;
        }
        
        public Class getClassType() {
            return clazz;
        }
    };
    
    private List<GridWizardData> list;
    
    public GridMergeWizardTableModel(LookupModifiable lm) {
        // Starts with no rows; when a data model is present, its matrix count gives an initial row
        // count until setDataCollection sets the real one.
        super(0, ColumnDescriptor.values().length);
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null)
            setRowCount(model.getConfigMetaData().getMatrixCount());
        
        // The property change support must be present in the lookup; either of the two named
        // properties triggers a refresh of all rows.
        final CustomPropertyChangeSupport pcs = lm.getLookup().lookup(CustomPropertyChangeSupport.class);
        pcs.addPropertyChangeListener(Arrays.asList(
                "GridWizardData..Devicename", 
                "GridWizardData..Gridstatus"
        ), new PropertyChangeListener() {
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
        // Copies the collection into a new list so row indices stay fixed, then matches the row
        // count to it; an empty collection gives zero rows.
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
                // The first row always shows as kept, whatever its stored flag is.
                if (rowIndex == 0)
                     return Boolean.TRUE;
                return accessData.isKeepID();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        final GridWizardData accessData = list.get(rowIDX);
        switch (columnIDX) {
          // Only the keep-ID column is written, and other columns are ignored. parseBoolean yields
          // true only for the text "true" in any case, so any other value clears the flag.
          case 2: accessData.setKeepID(Boolean.parseBoolean(newValue.toString()));
                  break;
        }
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        final GridWizardData accessData = list.get(row);
        // For example, row 0 is never enabled, and row 2 holding a new entry enables its keep-ID
        // cell. Device and host cells are never enabled.
        if (column == ColumnDescriptor.KEEP_ID.ordinal() && row > 0) {
            return accessData.isStatusNew();
        }
        return false;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // Editability follows enablement, so disabled checkboxes cannot be toggled.
        return isCellEnabled(row, column);
    }
    
    public Collection<GridWizardData> getDataCollection() {
        // Read-only view over the model's list; the entries themselves stay mutable and reflect
        // keep-ID edits.
        return Collections.unmodifiableList(list);
    }
}
