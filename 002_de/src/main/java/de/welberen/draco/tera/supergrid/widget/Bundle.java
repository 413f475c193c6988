/*
 * Supplies the localized texts of the super-grid widgets, read by key from this package's NetBeans
 * message bundle: the grid-master label, the matrix tooltip, and the port widget's type and field
 * captions.
 */
package de.welberen.draco.tera.supergrid.widget;

import org.openide.util.NbBundle;

class Bundle {
    static String MatrixWidget_supergridmaster() {
        return NbBundle.getMessage(Bundle.class, "MatrixWidget.supergridmaster");
    }
    /**
     * Fills the tooltip pattern with grid name, device name and IP address, in that order.
     */
    static String MatrixWidget_tooltip(Object grid_name, Object device_name, Object ip_address) {
        return NbBundle.getMessage(Bundle.class, "MatrixWidget.tooltip", grid_name, device_name, ip_address);
    }
    static String PortWidget_con() {
        return NbBundle.getMessage(Bundle.class, "PortWidget.con");
    }
    static String PortWidget_cpu() {
        return NbBundle.getMessage(Bundle.class, "PortWidget.cpu");
    }
    static String PortWidget_device_name() {
        return NbBundle.getMessage(Bundle.class, "PortWidget.device.name");
    }
    static String PortWidget_extender_id() {
        return NbBundle.getMessage(Bundle.class, "PortWidget.extender.id");
    }
    private Bundle() {
    }
}
