/*
 * Static accessors for localized strings used by the monitor arrangement screens. Each one asks
 * NetBeans NbBundle for one key of the "Bundle" resource bundle in this package. The key is the
 * method name with underscores turned into dots. NbBundle throws MissingResourceException for a
 * key that is absent, so each key must exist in the properties file. The class cannot be
 * instantiated.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import org.openide.util.NbBundle;

class Bundle {

    static String DesktopDrawobject_orientation() {
        return NbBundle.getMessage(Bundle.class, "DesktopDrawobject.orientation");
    }
    static String MonitorArrangementPanel_totalDesktopResolution_title() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementPanel.totalDesktopResolution.title");
    }
    static String MonitorArrangementTableModel_column_dualhead() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.dualhead");
    }
    static String MonitorArrangementTableModel_column_name() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.name");
    }
    static String MonitorArrangementTableModel_column_offset1_x() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.offset1.x");
    }
    static String MonitorArrangementTableModel_column_offset1_y() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.offset1.y");
    }
    static String MonitorArrangementTableModel_column_offset2_x() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.offset2.x");
    }
    static String MonitorArrangementTableModel_column_offset2_y() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.offset2.y");
    }
    static String MonitorArrangementTableModel_column_res1() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.res1");
    }
    static String MonitorArrangementTableModel_column_res2() {
        return NbBundle.getMessage(Bundle.class, "MonitorArrangementTableModel.column.res2");
    }
    /**
     * Private so the class is used only through its static methods.
     */
    private Bundle() {
    }
}
