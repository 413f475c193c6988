/*
 * Supplies localized text for nine table column headings by looking up fixed keys through NetBeans
 * NbBundle. Every method is a static, argument-free lookup, so callers in this package can fetch a
 * heading without holding any state or calling in any order.
 */
package de.welberen.draco.tera.firmware.extender.edid;

/**
 * Package-private, so only code in this package can reach these accessors.
 */
class Bundle {
    /**
     * Passing Bundle.class makes the lookup resolve against the resource bundle in this class's
     * package. A key missing there makes getMessage throw MissingResourceException instead of
     * returning null.
     */
    static java.lang.String EdidDataTableModel_column_ediddate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.ediddate");
    }

    static java.lang.String EdidDataTableModel_column_edidname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.edidname");
    }

    static java.lang.String EdidDataTableModel_column_edidtype() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.edidtype");
    }

    static java.lang.String EdidDataTableModel_column_edidversion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.edidversion");
    }

    static java.lang.String EdidDataTableModel_column_extid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.extid");
    }

    static java.lang.String EdidDataTableModel_column_extname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.extname");
    }

    static java.lang.String EdidDataTableModel_column_extport() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.extport");
    }

    static java.lang.String EdidDataTableModel_column_exttype() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.exttype");
    }

    /**
     * The key is written out literally, so renaming a method leaves its key unchanged.
     */
    static java.lang.String EdidDataTableModel_column_update() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "EdidDataTableModel.column.update");
    }

    private void Bundle() {
    }
    
}
