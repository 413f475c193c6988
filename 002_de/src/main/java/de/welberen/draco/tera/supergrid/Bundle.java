/*
 * Gives the supergrid package its localized UI strings. Each static accessor asks NetBeans
 * NbBundle for one key of the Bundle resource in this package and returns the text for the current
 * locale. The methods are package-private, so only classes in this package call them. None of them
 * holds text; every call looks the key up again. Accessor names mirror the keys with dots replaced
 * by underscores. A key absent from the resource makes NbBundle throw MissingResourceException.
 */
package de.welberen.draco.tera.supergrid;

class Bundle {
    /**
     * Header texts for ConnectionTableModel appear here in alphabetical key order, while
     * ConnectionTableModel fixes the column order in its own array.
     */
    static String ConnectionTableModel_column_connectionstartdate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.connectionstartdate");
    }
    static String ConnectionTableModel_column_console_gridname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.console.gridname");
    }
    static String ConnectionTableModel_column_console_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.console.id");
    }
    static String ConnectionTableModel_column_console_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.console.name");
    }
    static String ConnectionTableModel_column_cpu_gridname() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.cpu.gridname");
    }
    static String ConnectionTableModel_column_cpu_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.cpu.id");
    }
    static String ConnectionTableModel_column_cpu_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.cpu.name");
    }
    /**
     * Header of the delete column, which ConnectionTableModel places last, at index 9.
     */
    static String ConnectionTableModel_column_delete() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.delete");
    }
    static String ConnectionTableModel_column_route() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.route");
    }
    /**
     * Header of the timeout column, index 8 in ConnectionTableModel and the only column whose
     * values setValueAt changes.
     */
    static String ConnectionTableModel_column_timeout() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ConnectionTableModel.column.timeout");
    }
    /**
     * Label for the indeterminate status bar entry that DisconnectTimerTask shows while it
     * disconnects a connection.
     */
    static String DisconnectTimerTask_disconnect() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DisconnectTimerTask.disconnect");
    }
    /**
     * Labels under the GridLineDataNode keys, each returned unformatted because no arguments are
     * passed.
     */
    static String GridLineDataNode_end_cpu() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.end.cpu");
    }
    static String GridLineDataNode_end_point() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.end.point");
    }
    static String GridLineDataNode_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.name");
    }
    static String GridLineDataNode_route() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.route");
    }
    static String GridLineDataNode_start_con() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.start.con");
    }
    static String GridLineDataNode_start_point() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.start.point");
    }
    static String GridLineDataNode_status() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.status");
    }
    /**
     * Text for the available status, a key separate from the status label above.
     */
    static String GridLineDataNode_status_available() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "GridLineDataNode.status.available");
    }
    /**
     * Legend and option texts under the JPanelLegend and JPanelOption keys; a renamed key here
     * must match the resource file entry.
     */
    static String JPanelLegend_blue() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.blue");
    }
    static String JPanelLegend_colorCoding() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.colorCoding");
    }
    static String JPanelLegend_green() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelLegend.green");
    }
    static String JPanelOption_auto() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOption.auto");
    }
    static String JPanelOption_connectionTimeout() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOption.connectionTimeout");
    }
    static String JPanelOption_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelOption.title");
    }
    /**
     * Table header and title texts under the JPanelSuperGridView keys.
     */
    static String JPanelSuperGridView_table_header_console() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSuperGridView.table.header.console");
    }
    static String JPanelSuperGridView_table_header_cpu() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSuperGridView.table.header.cpu");
    }
    static String JPanelSuperGridView_table_header_route() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSuperGridView.table.header.route");
    }
    static String JPanelSuperGridView_table_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSuperGridView.table.title");
    }
    static String JPanelSuperGridView_title_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "JPanelSuperGridView.title.text");
    }
    /**
     * Plain MatrixDataNode labels; the two accessors after this group take arguments.
     */
    static String MatrixDataNode_address() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.address");
    }
    static String MatrixDataNode_con_ports() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.con.ports");
    }
    static String MatrixDataNode_cpu_ports() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.cpu.ports");
    }
    static String MatrixDataNode_device() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.device");
    }
    static String MatrixDataNode_extender_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.extender.id");
    }
    static String MatrixDataNode_extender_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.extender.name");
    }
    static String MatrixDataNode_extender_type_con() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.extender.type.con");
    }
    static String MatrixDataNode_extender_type_cpu() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.extender.type.cpu");
    }
    static String MatrixDataNode_grid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.grid");
    }
    /**
     * The grid name is passed to NbBundle, which formats it into the resource text with
     * MessageFormat, filling placeholder {0}.
     */
    static String MatrixDataNode_name(Object grid_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.name", grid_name);
    }
    /**
     * The port number fills placeholder {0} and the port type fills {1}, in that argument order;
     * swapping the arguments swaps them in the text.
     */
    static String MatrixDataNode_ports(Object port_number, Object port_type) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MatrixDataNode.ports", port_number, port_type);
    }
    /**
     * Private, so the class cannot be instantiated from outside and serves only as a holder of
     * static accessors.
     */
    private Bundle() {}
}
