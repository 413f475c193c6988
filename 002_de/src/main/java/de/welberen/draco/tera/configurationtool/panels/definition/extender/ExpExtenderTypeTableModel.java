/*
 * Shows an extender's type value as a fixed grid of 8 rows of read-only Boolean cells. It has two
 * groups side by side, each a label column followed by two flag columns. Every flag cell tests one
 * bit of ExtenderData.getType(), picked by column and row through COLUMN_DATA_BITS. The shown
 * extender is set by the ObjectReference listener. The table also redraws when the config model
 * reports an ExtenderData.Type change. destroy drops the extender, so every flag then reads false.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.NbBundle;

final class ExpExtenderTypeTableModel extends DefaultCellEnabledTableModel {
        
    /**
     * Columns 0 and 3 are label columns and share the same header key; columns 1, 2, 4 and 5 hold
     * flags.
     */
    private static final String[] COLUMN_NAMES = {
        "ExpExtenderTypeTableModel.column.name.text", //NOI18N
        "ExpExtenderTypeTableModel.column.is1.text", //NOI18N
        "ExpExtenderTypeTableModel.column.is2.text", //NOI18N
        "ExpExtenderTypeTableModel.column.name.text", //NOI18N
        "ExpExtenderTypeTableModel.column.os1.text", //NOI18N
        "ExpExtenderTypeTableModel.column.os2.text", //NOI18N
    };

    private static final String[] IS_ROW_NAMES = {
        "ExpExtenderTypeTableModel.row0.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row1.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row2.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row3.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row4.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row5.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row6.is.name.text", //NOI18N
        "ExpExtenderTypeTableModel.row7.is.name.text", //NOI18N
    };
    
    private static final String[] OS_ROW_NAMES = {
        "ExpExtenderTypeTableModel.row0.os.name.text", //NOI18N - row 0
        "ExpExtenderTypeTableModel.row1.os.name.text", //NOI18N - row 1
        "ExpExtenderTypeTableModel.row2.os.name.text", //NOI18N - row 2
        "ExpExtenderTypeTableModel.row3.os.name.text", //NOI18N - row 3
        "ExpExtenderTypeTableModel.row4.os.name.text", //NOI18N - row 4
        "ExpExtenderTypeTableModel.row5.os.name.text", //NOI18N - row 5
        "ExpExtenderTypeTableModel.row6.os.name.text", //NOI18N - row 6
        "ExpExtenderTypeTableModel.row7.os.name.text", //NOI18N - row 7
    };

    /**
     * One sub-array per flag column, each holding eight single-bit masks, one per row: entry
     * [i][r] is bit 8*i + r, so flag column i covers byte i of the type value.
     */
    private final static int[][] COLUMN_DATA_BITS = {
        {0x00000001, 0x00000002, 0x00000004, 0x00000008, 0x00000010, 0x00000020, 0x00000040, 0x00000080},
        {0x00000100, 0x00000200, 0x00000400, 0x00000800, 0x00001000, 0x00002000, 0x00004000, 0x00008000},
        {0x00010000, 0x00020000, 0x00040000, 0x00080000, 0x00100000, 0x00200000, 0x00400000, 0x00800000},
        {0x01000000, 0x02000000, 0x04000000, 0x08000000, 0x10000000, 0x20000000, 0x40000000, 0x80000000}
    };
    
    private ExtenderData extenderData;

    public ExpExtenderTypeTableModel(TeraConfigDataModel configDataModel, ObjectReference<ExtenderData> objectReference) {
        // Row and column counts are fixed, and getRowCount and getColumnCount return the same
        // array lengths.
        super(IS_ROW_NAMES.length, COLUMN_NAMES.length);

        // Stores the new extender and refreshes the whole table.
        objectReference.addObjectListener(new ObjectListener<ExtenderData>() {
            @Override
            public void objectChanged(ExtenderData oldValue, ExtenderData newValue) {
                extenderData = newValue;
                fireTableDataChanged();
            }
        });

        configDataModel.addPropertyChangeListener("ExtenderData.Type", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireTableDataChanged();
            }
        });
    }

    public void destroy() {
        // After this every flag cell reads false until the reference reports a new extender.
        extenderData = null;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(ExpExtenderTypeTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
                return (0 == columnIDX)?String.class:Boolean.class;
    }

    @Override
    public int getRowCount() {
        return IS_ROW_NAMES.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return NbBundle.getMessage(ExpExtenderTypeTableModel.class, IS_ROW_NAMES[row]);
        } else if (column == 3) {
            return NbBundle.getMessage(ExpExtenderTypeTableModel.class, OS_ROW_NAMES[row]);
        } else if (null == extenderData) {
            return Boolean.FALSE;
        } else {
            // Maps flag columns 1, 2, 4 and 5 to mask groups 0, 1, 2 and 3. For example column 5,
            // row 2 picks COLUMN_DATA_BITS[3][2] = 0x04000000, and column 1, row 0 picks
            // 0x00000001.
            final int index = (column > 3)?column-2:column-1;
            // The cell shows what Utilities.areBitsSet reports for the type value and this
            // single-bit mask.
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[index][row]);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editing and enabling are both refused for every cell, so the grid only changes when the
        // type value does.
        return false;
    }
    
    @Override
    public boolean isCellEnabled(int row, int column) {
        return false;
    }
}
