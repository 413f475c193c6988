package de.welberen.draco.tera.common.devicefinder;

import org.openide.util.NbBundle;

/**
 * Wrapper for resource bundle
 */
class Bundle {
    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceFinderPanel_broadcast() {
        // Each method name is its bundle key with dots replaced by underscores; renaming a key in
        // the properties file requires renaming the matching method here.
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.broadcast");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceFinderPanel_broadcast_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.broadcast.Tooltip");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceFinderPanel_info() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.info");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceFinderPanel_reload() {
        return NbBundle.getMessage(Bundle.class, "DeviceFinderPanel.reload");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_Address2() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.Address2");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_MacAddress2() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.MacAddress2");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_master() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.master");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_type() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_type_matrix() {
        // This text and the SNMP and MV texts below are also tab titles and type row filters in
        // DeviceFinderPanel. The filter matches any substring, so none of them may contain another
        // or one tab would show rows of both types.
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.matrix");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_type_mv() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.mv");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_type_snmp() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.snmp");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String DeviceSearchTableModel_type_unknown() {
        return NbBundle.getMessage(Bundle.class, "DeviceSearchTableModel.type.unknown");
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String, Object)
     * @param port_no message argument
     * @return String
     */
    static String Initlistener_connect_message(Object port_no) {
        // The port number is filled into the message's first placeholder.
        return NbBundle.getMessage(Bundle.class, "Initlistener.connect.message", port_no);
    }

    /**
     * @see org.openide.util.NbBundle#getMessage(Class, String)
     * @return String
     */
    static String Initlistener_connect_title() {
        return NbBundle.getMessage(Bundle.class, "Initlistener.connect.title");
    }

    /**
     * Holds only static lookups and is never instantiated.
     */
    private Bundle() {
    }
}
