/*
 * Static accessors that fetch localized UI strings for the grid switch table and panel through
 * NbBundle. Each one returns the message for one fixed key from the package's Bundle resource.
 */
package de.welberen.draco.tera.supergrid.gridswitch;

import org.openide.util.NbBundle;

class Bundle {
    
    /**
     * Private constructor, because the class only offers static lookups.
     */
    private Bundle(){}

	/**
	 * Headers for the table model's five columns; NbBundle throws MissingResourceException when a
	 * key is absent from the bundle.
	 */
	static String ExtendedSwitchTableModel_column_console_id() {
		return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.console.id");
	}

	static String ExtendedSwitchTableModel_column_console_name() {
		return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.console.name");
	}

	static String ExtendedSwitchTableModel_column_cpu() {
		return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.cpu");
	}

	static String ExtendedSwitchTableModel_column_fullaccess() {
		return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.fullaccess");
	}

	static String ExtendedSwitchTableModel_column_gridname() {
		return NbBundle.getMessage(Bundle.class, "ExtendedSwitchTableModel.column.gridname");
	}

	/**
	 * Texts stored under GridSwitchPanel keys for connect and disconnect progress and results.
	 */
	static String GridSwitchPanel_connect_failed() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.connect.failed");
	}

	static String GridSwitchPanel_connect_no_more_gridlines() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.connect.no.more.gridlines");
	}

	static String GridSwitchPanel_connect_successful() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.connect.successful");
	}

	static String GridSwitchPanel_connecting() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.connecting");
	}

	static String GridSwitchPanel_disconnect_failed() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.disconnect.failed");
	}

	static String GridSwitchPanel_disconnect_successful() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.disconnect.successful");
	}

	static String GridSwitchPanel_disconnecting() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.disconnecting");
	}

	static String GridSwitchPanel_header_active_connections() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.header.active.connections");
	}

	/**
	 * The grid name is passed as the first message argument, filling a {0} placeholder in the
	 * stored pattern through MessageFormat.
	 */
	static String GridSwitchPanel_header_console(Object grid_name) {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.header.console", grid_name);
	}

	/**
	 * Works like the console header, with the grid name as argument {0}.
	 */
	static String GridSwitchPanel_header_cpu(Object grid_name) {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.header.cpu", grid_name);
	}

	static String GridSwitchPanel_loading() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.loading");
	}

	static String GridSwitchPanel_name() {
		return NbBundle.getMessage(Bundle.class, "GridSwitchPanel.name");
	}

}
