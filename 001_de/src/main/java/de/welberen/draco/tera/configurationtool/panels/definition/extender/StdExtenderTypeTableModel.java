/*
 * Read-only table of 9 rows and 4 columns showing which interface features an extender's type word
 * provides. Column 0 holds a localized row label and columns 1 to 3 hold Boolean flags derived
 * from bits of ExtenderData.getType(). The model shows the extender pushed in by the
 * ObjectReference listener, and redraws when the reference changes or when the data model reports
 * an "ExtenderData.Type" change. Most flags are true when either bit n or its twin bit n+16 is
 * set, each tested through Utilities.areBitsSet.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.NbBundle;

final class StdExtenderTypeTableModel extends DefaultCellEnabledTableModel {

    /**
     * Bundle keys whose order fixes the column indices: 0 is the label, 1 basic, and 2 and 3 the
     * upgrades.
     */
    private static final String[] COLUMN_NAMES = {
        "StdExtenderTypeTableModel.column.name.text",
        "StdExtenderTypeTableModel.column.basic.text",
        "StdExtenderTypeTableModel.column.upgrade1.text",
        "StdExtenderTypeTableModel.column.upgrade2.text"
    };
    /**
     * Labels for uni-combi extenders; all three label arrays hold nine keys in the same order, so
     * a row index names the same interface in each of them.
     */
    private static final String[] COMB_ROW_NAMES = {
        "StdExtenderTypeTableModel.dvi.comb.name.text",
        "StdExtenderTypeTableModel.hid.comb.name.text",
        "StdExtenderTypeTableModel.ana.comb.name.text",
        "StdExtenderTypeTableModel.dad.comb.name.text",
        "StdExtenderTypeTableModel.rs232.comb.name.text",
        "StdExtenderTypeTableModel.usb.comb.name.text",
        "StdExtenderTypeTableModel.u20.comb.name.text",
        "StdExtenderTypeTableModel.uni.comb.name.text",
        "StdExtenderTypeTableModel.cust.comb.name.text"
    };
    private static final String[] IS_ROW_NAMES = {
        "StdExtenderTypeTableModel.dvi.is.name.text",
        "StdExtenderTypeTableModel.hid.is.name.text",
        "StdExtenderTypeTableModel.ana.is.name.text",
        "StdExtenderTypeTableModel.dad.is.name.text",
        "StdExtenderTypeTableModel.rs232.is.name.text",
        "StdExtenderTypeTableModel.usb.is.name.text",
        "StdExtenderTypeTableModel.u20.is.name.text",
        "StdExtenderTypeTableModel.uni.is.name.text",
        "StdExtenderTypeTableModel.cust.is.name.text"
    };
    private static final String[] OS_ROW_NAMES = {
        "StdExtenderTypeTableModel.dvi.os.name.text",
        "StdExtenderTypeTableModel.hid.os.name.text",
        "StdExtenderTypeTableModel.ana.os.name.text",
        "StdExtenderTypeTableModel.dad.os.name.text",
        "StdExtenderTypeTableModel.rs232.os.name.text",
        "StdExtenderTypeTableModel.usb.os.name.text",
        "StdExtenderTypeTableModel.u20.os.name.text",
        "StdExtenderTypeTableModel.uni.os.name.text",
        "StdExtenderTypeTableModel.cust.os.name.text"
    };

    /**
     * Each entry is a single bit: row r at index i holds 1 << (8*r + i). Row 0 covers bits 0-7,
     * row 1 bits 8-15, row 2 bits 16-23 and row 3 bits 24-31, where Integer.MIN_VALUE is bit 31.
     * The checks pair row 0 with row 2 and row 1 with row 3.
     */
    private static final int[][] COLUMN_DATA_BITS = new int[][]{
        new int[]{1, 2, 4, 8, 16, 32, 64, 128},
        new int[]{256, 512, 1024, 2048, 4096, 8192, 16384, 32768},
        new int[]{65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608},
        new int[]{16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824, Integer.MIN_VALUE}
    };

    /**
     * Null until the reference listener first fires and again after destroy; while null,
     * getValueAt shows IS labels and all-false flags.
     */
    private ExtenderData extenderData;

    public StdExtenderTypeTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<ExtenderData> objectReference) {
        // The row count comes from IS_ROW_NAMES, which has the same length as the other two label
        // arrays.
        super(IS_ROW_NAMES.length, COLUMN_NAMES.length);

        objectReference.addObjectListener(new ObjectListener<ExtenderData>() {

            @Override
            public void objectChanged(ExtenderData oldValue, ExtenderData newValue) {
                // Stores the new extender, which may be null, and redraws every cell, since the
                // labels and all the flags depend on it.
                extenderData = newValue;
                fireTableDataChanged();
            }

        });
        configDataModel.addPropertyChangeListener("ExtenderData.Type", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A type edit keeps the same ExtenderData object, so only a redraw is needed.
                fireTableDataChanged();
            }
        });
    }

    public void destroy() {
        extenderData = null;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(StdExtenderTypeTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        // Boolean columns let a JTable render the flags as checkboxes.
        if (0 == columnIDX) {
            return String.class;
        }
        return Boolean.class;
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
        if (extenderData == null) {
            if (column == 0) {
                return NbBundle.getMessage(StdExtenderTypeTableModel.class, IS_ROW_NAMES[row]);
            } else {
                return Boolean.FALSE;
            }
        }

        if (column == 0) {
            // Uni-combi is tested first, so a uni-combi extender gets combi labels even if it also
            // reports a console type. Console types get IS labels and all others get OS labels.
            if (extenderData.isUniCombiType()) {
                return NbBundle.getMessage(StdExtenderTypeTableModel.class, COMB_ROW_NAMES[row]);
            } else {
                if (extenderData.isConType() || extenderData.isCustConType() || extenderData.isUniConType()) {
                    return NbBundle.getMessage(StdExtenderTypeTableModel.class, IS_ROW_NAMES[row]);
                } else {
                    return NbBundle.getMessage(StdExtenderTypeTableModel.class, OS_ROW_NAMES[row]);
                }
            }
        } else if (column == 1) {
            return getValueForBasicColumn(row);
        }

        return getValueForUpgradeColumn(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Cells are neither editable nor enabled; the flags change only through the type word.
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        return false;
    }

    /**
     * Rows 0 and 1 use bit row or row+16, and rows 2 to 4 are always false here. Rows 6 to 8 shift
     * down one slot to bit row-1 or row+15. Example: type 64 (bit 6) makes row 7 true.
     */
    private boolean getValueForBasicColumn(final int row) {
        if (row < 2) {
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row]);
        } else if (row == 5) {
            // Row 5 reads slot 4 (bit 4 or 20), but only when neither bit 0 nor bit 16 is set; if
            // either is set, it ends at false and the same bits appear in upgrade column 3
            // instead.
            if (!Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][0]) && !Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][0])) {
                return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
            }
        } else if (row == 6) {
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        } else if (row == 7) {
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        } else if (row == 8) {
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        }

        return false;
    }

    /**
     * Handles only columns 2 and 3, and rows 0 and 6 to 8 are always false. Several rows combine
     * the serial bit (3/19) with the analog bit (2/18) or with a bit from rows 1 and 3 of
     * COLUMN_DATA_BITS (9/25, 10/26).
     */
    private boolean getValueForUpgradeColumn(final int row, final int column) {
        boolean isDisplayPortCombi, isSerialCombi, isAnalogCombi, isDadCombi;

        switch (row) {
            case 1:
                if (column != 3) {
                    return false;
                }
                // Row 1 reads bit 9 or 25 and appears only in column 3.
                isDisplayPortCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[1][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[3][row]);
                return isDisplayPortCombi;
            case 2:
                // Row 2 first needs the serial bit 3 or 19. When it is set, column 2 shows the
                // analog bit 2/18 and column 3 shows bit 10/26. Example: type 12 (bits 2 and 3)
                // gives true in column 2 and false in column 3.
                isSerialCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row + 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row + 1]);

                if (!isSerialCombi) {
                    return false;
                }

                isAnalogCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row]);
                isDadCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[1][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[3][row]);

                if (column == 2) {
                    return isSerialCombi && isAnalogCombi;
                }
                return isDadCombi;
            case 3:
                isSerialCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row]);

                // With the serial bit set, row 3 shows bit 10/26 in column 2 only. Without it,
                // column 2 shows bit 2 and column 3 shows bit 18, each tested without its twin.
                if (isSerialCombi) {
                    if (column == 2) {
                        return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[1][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[3][row - 1]);
                    }
                    return false;
                } else {
                    if (column == 2) {
                        return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]);
                    } else if (column == 3) {
                        return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
                    }
                }
                // Reached only when the serial bit is clear and the column is neither 2 nor 3; the
                // method then returns false.
                break;
            case 4:
                if (column != 2) {
                    return false;
                }
                // Row 4 is true in column 2 only when both the analog bit (2/18) and the serial
                // bit (3/19) are set; type 12 gives true.
                isAnalogCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 2]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 2]);

                isSerialCombi = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
                return isSerialCombi && isAnalogCombi;
            case 5:
                // Row 5 column 3 mirrors the basic column: it is true for bit 4/20 only when bit 0
                // or bit 16 is set. For column 2, row 5 continues into the default branch and
                // returns false.
                if (column == 3) {
                    if (!Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][0]) && !Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][0])) {
                        return false;
                    } else if (Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1])) {
                        return true;
                    } else {
                        return false;
                    }
                }
            default:
                return false;
        }
        return false;
    }
}
