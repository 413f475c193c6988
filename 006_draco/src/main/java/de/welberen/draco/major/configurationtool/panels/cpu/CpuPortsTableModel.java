/*
 * Shows the 32 CPU ports of the system PC data as rows with name, port type and output columns,
 * reading and writing straight through SysPcData. Setting a type keeps multi-port types
 * consistent: QuadHead and TripleHeadUSB fill four rows, two-port types fill a pair, and replacing
 * a type resets the rows it covered to SingleHead. isCellEditable locks the type cell of rows
 * covered by the type stored at their group's first row. Model property events refresh one row or
 * the whole table, and a transfer helper imports names and outputs from CSV while skipping types.
 */
package de.welberen.draco.major.configurationtool.panels.cpu;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.table.transferable.AbstractTableTransferHelper;
import de.welberen.draco.common.table.transferable.TableTransferHelper;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.datacontainer.SysPcData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JTable;

import org.openide.util.NbBundle;

final class CpuPortsTableModel extends DefaultCellEnabledTableModel {
    
    private static final String[] columnNames = new String[]{
        "CpuPortsTableModel.column.name.text",
        "CpuPortsTableModel.column.type.text",
        "CpuPortsTableModel.column.cpu.text"};
    
    private MajorConfigDataModel model;
    private final SysPcData sysPcData;
    
    public CpuPortsTableModel(MajorConfigDataModel configDataModel) {
        // 32 rows, the same bound the multi-port type writes stop at.
        super(32, columnNames.length);
        this.model = configDataModel;
        this.sysPcData = configDataModel.getConfigData().getSysConfigData().getSysPcData();
        configDataModel.addPropertyChangeListener(Arrays.asList("SysConfigData.SysPcData.NAME", "SysConfigData.SysPcData.TYPE", "SysConfigData.SysPcData.OUTPUT"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent)  {
                    // Here the event index is the table row itself.
                    int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
                    CpuPortsTableModel.this.fireTableRowsUpdated(index, index);
                } else {
                    CpuPortsTableModel.this.fireTableDataChanged();
                }
            }
        });
    }
    
    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(CpuPortsTableModel.class, columnNames[columnIDX]);
    }
    
    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        switch (columnIDX) {
            case 0:
                return sysPcData.getName(rowIDX);
            case 1:
                return sysPcData.getType(rowIDX);
            case 2:
                return sysPcData.getOutput(rowIDX);
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        switch (columnIDX) {
            case 0:
                // Blank names become a numbered default, for example row 4 gets CPU_05; other
                // names are stored trimmed.
                final String name = String.class.cast(newValue).trim();
                if (name.isEmpty()) {
                    sysPcData.setName(rowIDX, String.format("CPU_%02d", rowIDX + 1));
                } else {
                    sysPcData.setName(rowIDX, name);
                }
                break;
            case 1:
                final MajorConstants.APType value = MajorConstants.APType.class.cast(newValue);
                // The four-port types also appear in the two-port set, so they must be checked
                // first.
                final Set<MajorConstants.APType> usageMin4 = EnumSet.of(MajorConstants.APType.QuadHead, MajorConstants.APType.TripleHeadUSB);
                final Set<MajorConstants.APType> usageMin2 = EnumSet.of(MajorConstants.APType.QuadHead, MajorConstants.APType.TripleHeadUSB, MajorConstants.APType.DualHead, MajorConstants.APType.SingleHeadUSB);
                if (usageMin4.contains(value)) {
                    // Fills from the edited row onward but stops at row 31; for example QuadHead
                    // on row 30 sets only rows 30 and 31.
                    for (int idx = 0; idx < 4 && rowIDX + idx < 32; idx++) {
                        sysPcData.setType(rowIDX + idx, value);
                    }
                } else if (usageMin2.contains(value)) {
                    sysPcData.setType(rowIDX + 1, value);
                    sysPcData.setType(rowIDX, value);                   
                    // clear four-port types left in the upper half of the group
                    if (rowIDX % 4 == 0) {
                        // For example, DualHead on row 8 turns a QuadHead still stored on rows 10
                        // and 11 into SingleHead.
                        for (int idx = 2; idx < 4 && rowIDX + idx < 32; idx++) {
                            if (usageMin4.contains(sysPcData.getType(rowIDX + idx))) {
                                sysPcData.setType(rowIDX + idx, MajorConstants.APType.SingleHead);
                            }
                        }
                    }
                } else {
                    int length;
                    // The type being replaced decides how many rows are released: 4 for four-port
                    // types, 2 for two-port types, otherwise 1. For example, replacing a QuadHead
                    // on row 8 sets rows 9 to 11 to SingleHead.
                    if (usageMin4.contains(sysPcData.getType(rowIDX))) {
                        length = 4;
                    } else if (usageMin2.contains(sysPcData.getType(rowIDX))) {
                        length = 2;
                    } else {
                        length = 1;
                    }
                    sysPcData.setType(rowIDX, value);                    
                    // release the ports formerly occupied by the previous type
                    for (int idx = 1; idx < length && rowIDX + idx < 32; idx++) {
                        sysPcData.setType(rowIDX + idx, MajorConstants.APType.SingleHead);
                    }
                }
                break;
            case 2:
                sysPcData.setOutput(rowIDX, Integer.class.cast(newValue));
                break;
        } 
    }
    
    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return MajorConstants.APType.class;
            case 2:
                return Integer.class;
            default:
                return Object.class;
        }
    }
    
    @Override
    public boolean isCellEditable(final int rowIDX, final int columnIDX) {
        if (model instanceof SwitchDataModel) {
            // ports can't be changed in switch-data
            return false;
        }
        // if the column for the APType is to be handled, make sure that the current cell is not already occupied by another (larger) type (of dual or quad)
        if (1 == columnIDX) {
            // For each group size the group start is the row rounded down to a multiple of that
            // size, and a row other than the start is locked when the start's type id exceeds the
            // size. For example, row 5 checks row 4 for both sizes, while row 6 starts its own
            // pair and checks row 4 only for size 4.
            for (final int modulo : new int[]{2, 4}) {
                int mod = modulo * (rowIDX / modulo);
                if (mod != rowIDX) {
                    if (MajorConstants.APType.class.cast(getValueAt(mod, columnIDX)).getId() > modulo) {
                        return false;
                    }
                }
            }
        }
        return super.isCellEditable(rowIDX, columnIDX);
    }
    
    /**
     * CSV type cells are skipped by comparing the header with the localized type column name, so
     * an import never writes single rows of a multi-port group.
     */
    private final TableTransferHelper transferHelper = new AbstractTableTransferHelper() {
        @Override
        public void importCellValue(JTable table, int row, String csvColumnName, String csvValue) {
            if (CpuPortsTableModel.this.getColumnName(1).equals(csvColumnName)) {
                // ignore type values as they must be handled on a holistical (i.e. as initialized or as not initalized at all) level
                return;
            } else {
                super.importCellValue(table, row, csvColumnName, csvValue);
            }
        }
        
        @Override
        protected Object getImportValue(JTable table, int column, String stringValue) {
            // Column 2 uses Integer.valueOf, which throws NumberFormatException for text that is
            // not a number.
            switch (column) {
                case 0:
                    return stringValue;
                case 2:
                    return Integer.valueOf(stringValue);
                default:
                    return null;
            }
        }
    };

    public TableTransferHelper getTransferHelper() {
        return transferHelper;
    }
}
