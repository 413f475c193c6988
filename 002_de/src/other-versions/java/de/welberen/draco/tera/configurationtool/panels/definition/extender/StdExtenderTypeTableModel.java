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

/**
 * Table model for the Extender Type row in the ExtenderAssignment class.
 * Class gets the type to display from the current {@code ExtenderData} from the model.
 *
 */
final class StdExtenderTypeTableModel extends DefaultCellEnabledTableModel {

    /**
     * Column 0 holds the row label, column 1 the basic flags and column 2 the upgrade flags.
     */
    private final static String[] COLUMN_NAMES              = {"StdExtenderTypeTableModel.column.name.text", "StdExtenderTypeTableModel.column.basic.text", "StdExtenderTypeTableModel.column.upgrade.text"};
    /**
     * All three label sets are indexed by the same row, so each must keep nine entries. The row
     * count is taken from IS_ROW_NAMES only.
     */
    private final static String[] COMB_ROW_NAMES            = {"StdExtenderTypeTableModel.dvi.comb.name.text", "StdExtenderTypeTableModel.hid.comb.name.text", "StdExtenderTypeTableModel.ana.comb.name.text", "StdExtenderTypeTableModel.dad.comb.name.text", "StdExtenderTypeTableModel.rs232.comb.name.text", "StdExtenderTypeTableModel.usb.comb.name.text", "StdExtenderTypeTableModel.u20.comb.name.text", "StdExtenderTypeTableModel.uni.comb.name.text", "StdExtenderTypeTableModel.cust.comb.name.text"   };
    private final static String[] IS_ROW_NAMES              = {"StdExtenderTypeTableModel.dvi.is.name.text", "StdExtenderTypeTableModel.hid.is.name.text", "StdExtenderTypeTableModel.ana.is.name.text", "StdExtenderTypeTableModel.dad.is.name.text", "StdExtenderTypeTableModel.rs232.is.name.text", "StdExtenderTypeTableModel.usb.is.name.text", "StdExtenderTypeTableModel.u20.is.name.text", "StdExtenderTypeTableModel.uni.is.name.text", "StdExtenderTypeTableModel.cust.is.name.text"           };
    private final static String[] OS_ROW_NAMES              = {"StdExtenderTypeTableModel.dvi.os.name.text", "StdExtenderTypeTableModel.hid.os.name.text", "StdExtenderTypeTableModel.ana.os.name.text", "StdExtenderTypeTableModel.dad.os.name.text", "StdExtenderTypeTableModel.rs232.os.name.text", "StdExtenderTypeTableModel.usb.os.name.text", "StdExtenderTypeTableModel.u20.os.name.text", "StdExtenderTypeTableModel.uni.os.name.text", "StdExtenderTypeTableModel.cust.os.name.text"           };
    /**
     * Four groups of eight single-bit masks that cover all 32 bits of the type. Entry [g][i] is 1
     * << (8*g + i): for example [2][1] = 1 << 17 = 131072, and [3][7] = Integer.MIN_VALUE is bit
     * 31. Basic flags read groups 0 and 2, upgrade flags read groups 1 and 3, and each pair is
     * combined with OR.
     */
    private final static int[][] COLUMN_DATA_BITS           = {{1, 2, 4, 8, 16, 32, 64, 128},
        {256, 512, 1024, 2048, 4096, 8192, 16384, 32768},
        {65536, 131072, 262144, 524288, 1048576, 2097152, 4194304,
            8388608},
        {16777216, 33554432, 67108864, 134217728, 268435456,
            536870912, 1073741824, Integer.MIN_VALUE}};

    /**
     * Set only through the object listener. It is null before the first change and after destroy.
     */
    private ExtenderData extenderData;


    /**
     * Instantiates a new {@code StdExtenderTypeTableModel}  with the reference to the current ExtenderData and model. 
     * @param configDataModel
     * @param objectReference 
     */
    StdExtenderTypeTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<ExtenderData> objectReference) {
        super(IS_ROW_NAMES.length, COLUMN_NAMES.length);
        // Stores the new extender and refreshes the whole table.
        objectReference.addObjectListener(new ObjectListener<ExtenderData>() {
            @Override
            public void objectChanged(ExtenderData oldValue, ExtenderData newValue) {
                extenderData = newValue;
                StdExtenderTypeTableModel.this.fireTableDataChanged();
            }
        });
        // Any ExtenderData.Type change in the model refreshes the whole table, whichever extender
        // it concerns.
        configDataModel.addPropertyChangeListener("ExtenderData.Type", new PropertyChangeListener() {
            
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                StdExtenderTypeTableModel.this.fireTableDataChanged();
            
            }
        });
    }
    
    /**
     * After this call, getValueAt shows the IS labels and every flag as false.
     */
    public void destroy() {
        extenderData = null;
    }


    /**
     * @see TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIDX) {

        // A column index above 2 throws ArrayIndexOutOfBoundsException.
        return NbBundle.getMessage(StdExtenderTypeTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    /**
     * @see TableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIDX) {
        if (0 == columnIDX) {
            return String.class;
        } else {
            return Boolean.class;
        }
    }

    /**
     * @see TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return IS_ROW_NAMES.length;
    }

    /**
     * @see TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {

        return COLUMN_NAMES.length;
    }

    /**
     * @see TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(final int row, final int column) {
        // Without an extender, labels come from the IS set and every flag is false.
        if (extenderData == null) {
            if (column == 0) {
                return NbBundle.getMessage(StdExtenderTypeTableModel.class, IS_ROW_NAMES[row]);
            } else {
                return Boolean.FALSE;
            }
        }
        // Uni combi is tested first, so it wins over the con checks. Any type that is neither
        // combi nor a con type uses the OS labels.
        if (column == 0) {
                if ( extenderData.isUniCombiType() )
                   return NbBundle.getMessage(StdExtenderTypeTableModel.class, COMB_ROW_NAMES[row]);
                else if ( extenderData.isConType() || extenderData.isCustConType() || extenderData.isUniConType() )
                   return NbBundle.getMessage(StdExtenderTypeTableModel.class, IS_ROW_NAMES[row]);
                else
                   return NbBundle.getMessage(StdExtenderTypeTableModel.class, OS_ROW_NAMES[row]);
        }
        // Every column other than 0 and 1 is treated as the upgrade column.
        if (column == 1) {
            return getValueForBasicColumn(row);
        } else {
            return getValueForUpgradeColumn(row);
        }
    }

    /**
     * @see TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        return false;
    }

    /**
     * Returns the value for the basic column. Checks the ExtenderData if the
     * bits for the type are set and returns the result.
     * 
     * @param row
     *            the row for which the value is wished
     * @return {@code boolean} value to optically display the type in the basic
     *         column
     */
    private boolean getValueForBasicColumn(final int row) {

        // Rows 0 and 1 use the mask at their own index. For example, row 1 is true when 2 or
        // 131072 is set.
        if (row < 2) { // DVI, HID
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row]);
        }
        // Row 5 needs the index 4 mask (16 or 1048576) and neither DVI mask (1 or 65536). Type 16
        // gives true and type 17 gives false; isUsb covers the opposite case.
        if (row == 5) {
            
                return !Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][0]) 
                    && !Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][0])
                    && (
                         Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) 
                      || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]));
            
        }
        // Rows 6 to 8 read the mask one index lower than the row. Row 6 checks 32 or 2097152; row
        // 8 checks 128 or 8388608.
        if (row == 6) {
            
                return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
         
        }
        if ( row == 7 ) {

            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        }
        if ( row == 8 ) {
             return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        }
        
        // Rows 2 to 4 never show a basic flag.
        return false;
    }

    /**
     * Returns the value for the upgrade column depending on the row parameter.
     * Calls one of the methods of that the represent the optical status and
     * returns the result. Returns always {@code false} for the rows except for
     * 1 = HID, 2 = AudioAna, 3 = AudioDigi, 4 = Serial, 5 = USB
     * 
     * @param row
     *            the row for which the value is wished
     * @return {@code boolean} value to optically display the type in the
     *         upgrade column
     */
    private boolean getValueForUpgradeColumn(final int row) {
        
        // Rows 0 and 6 to 8 never show an upgrade flag.
        switch (row) {
            case 1: return isHid(row);
            case 2: return isAnalogAudio(row);
            case 3: return isDigitalAudio(row);
            case 4: return isSerial(row);
            case 5: return isUsb(row);
            default: return false;
        }
    }

    /**
     * Returns the value of the HID row in the upgrade column.
     * @param row
     *            the row for which the value is wished (1)
     * @return {@code true} when possible, {@code false} when not
     */
    private boolean isHid(final int row) {

        // The HID upgrade flag is set by mask 512 or 33554432.
        return  Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[1][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[3][row]);
    }

    /**
     * Returns the value of the AudioAna row in the upgrade column.
     * @param row
     *            the row for which the value is wished (2)
     * @return
     */
    private boolean isAnalogAudio(final int row) {
        
        // Index 3 (8 or 524288) must be set. Otherwise the row is false, even when the upgrade
        // mask at index 2 is set.
        boolean hasSerial = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row + 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row + 1]);
        
        if ( !hasSerial ) {
            
            return false;
        }
        
        boolean hasAnalog = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row]);
        boolean hasDad = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[1][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[3][row]);

        // hasSerial is always true at this point, so this equals hasAnalog || hasDad. For example,
        // type 8 | 1024 = 1032 gives true.
        return hasSerial && hasAnalog || hasDad;
    }

    /**
     * Returns the value of the AudioDigi row in the upgrade column.
     * @param row
     *            the row for which the value is wished (3)
     * @return 
     */
    private boolean isDigitalAudio(final int row) {
        
        // If index 3 is set, the upgrade mask at index 2 decides (1024 or 67108864). If it is not
        // set, the basic mask at index 2 decides (4 or 262144). Type 4 gives true; type 12 gives
        // false.
        boolean hasSerial = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row]);
        
        if ( hasSerial ) {
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[1][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[3][row - 1]);
        } else {
            return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        }
    }

    /**
     * Returns the value of the Serial row in the upgrade column.
     * @param row
     *            the row for which the value is wished (4)
     * @return 
     */
    private boolean isSerial(final int row) {
        
        // True only when both index 2 and index 3 are set: type 12 gives true and type 4 gives
        // false.
        boolean hasAnalog = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 2]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 2]);
        boolean hasSerial = Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        
        return hasSerial && hasAnalog;
    }

    /**
     * Returns the value of the USB row in the upgrade column.
     * @param row
     *            the row for which the value is wished (5)
     * @return
     */
    private boolean isUsb( final int row ) {
         
        // This is the complement of the basic row 5 case. A DVI mask (1 or 65536) is required,
        // then index 4 (16 or 1048576) is checked. Type 17 gives true; type 16 gives false.
        if ( !Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][0]) && !Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][0]) ) { 
            return false;
        }
        
        return Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[0][row - 1]) || Utilities.areBitsSet(extenderData.getType(), COLUMN_DATA_BITS[2][row - 1]);
        
    }
}
