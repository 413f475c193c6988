/*
 * Supplies the localized column headers for the HID firmware table. Each static method fetches one
 * message by its key through NbBundle.getMessage, and Bundle.class ties the lookup to this
 * package's resource bundle.
 */
package de.welberen.draco.tera.firmware.extender.hid;

import org.openide.util.NbBundle;

class Bundle {

    static String HidDataTableModel_column_extid() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.extid");
    }
    static String HidDataTableModel_column_extname() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.extname");
    }
    static String HidDataTableModel_column_extport() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.extport");
    }
    static String HidDataTableModel_column_exttype() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.exttype");
    }
    static String HidDataTableModel_column_hidghost() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.hidghost");
    }
    static String HidDataTableModel_column_hidtype() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.hidtype");
    }
    static String HidDataTableModel_column_update() {
        return NbBundle.getMessage(Bundle.class, "HidDataTableModel.column.update");
    }

    /**
     * The private constructor keeps the holder from being instantiated, so callers use only the
     * static accessors.
     */
    private Bundle() {
    }

}
