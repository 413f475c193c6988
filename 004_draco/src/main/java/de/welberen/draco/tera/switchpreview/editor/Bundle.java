/*
 * Static accessors for the editor package's localized texts. Each method passes one fixed key to
 * NbBundle.getMessage along with Bundle.class, and NbBundle looks the key up in the resource
 * bundle in this class's package. Nothing is cached here, so every call goes back to NbBundle. The
 * class and its methods are package-private, so only code in this package can reach them. A key
 * missing from the properties file makes NbBundle throw MissingResourceException when the accessor
 * is called, not at startup.
 */
package de.welberen.draco.tera.switchpreview.editor;

import org.openide.util.NbBundle;

@SuppressWarnings({ "everything", "unchecked" })
class Bundle {

	// Each method name mirrors its key with dots turned into underscores, for example
	// CpuAssignmentPanel_assign_text reads CpuAssignmentPanel.assign.text. These two supply the
	// table headings of CpuAssignmentPanel.
	final static String CpuAssignmentPanel_assign_text() {
		return NbBundle.getMessage(Bundle.class, "CpuAssignmentPanel.assign.text");
	}

	final static String CpuAssignmentPanel_available_text() {
		return NbBundle.getMessage(Bundle.class, "CpuAssignmentPanel.available.text");
	}

	// Default label text for DeviceComponent's short constructor.
	final static String DeviceComponent_Device() {
		return NbBundle.getMessage(Bundle.class, "DeviceComponent.Device");
	}

	// The argument is passed to NbBundle as message parameter {0}. For a pattern 'File: {0}',
	// passing 'a.xml' gives 'File: a.xml'.
	final static String SPEditorMainFrame_file(final Object file_name) {
		return NbBundle.getMessage(Bundle.class, "SPEditorMainFrame.file", file_name);
	}

	// Accessors without arguments return the stored text as is. The ones with arguments run it
	// through MessageFormat, where a literal apostrophe must be written twice in the properties
	// file.
	final static String SPEditorMainFrame_menu_edit() {
		return NbBundle.getMessage(Bundle.class, "SPEditorMainFrame.menu.edit");
	}

	final static String SPEditorMainFrame_menu_file() {
		return NbBundle.getMessage(Bundle.class, "SPEditorMainFrame.menu.file");
	}

	final static String SPEditorMainFrame_savequestion() {
		return NbBundle.getMessage(Bundle.class, "SPEditorMainFrame.savequestion");
	}

	final static String SPEditorMainFrame_tab_default() {
		return NbBundle.getMessage(Bundle.class, "SPEditorMainFrame.tab.default");
	}

	final static String SPEditorMainFrame_title() {
		return NbBundle.getMessage(Bundle.class, "SPEditorMainFrame.title");
	}

	final static String SPScreen_console_scanner() {
		return NbBundle.getMessage(Bundle.class, "SPScreen.console.scanner");
	}

	final static String SPScreen_console_undefinied() {
		return NbBundle.getMessage(Bundle.class, "SPScreen.console.undefinied");
	}

	final static String ScreenSettingsPanel_conDevice() {
		return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.conDevice");
	}

	final static String ScreenSettingsPanel_cpuMonitor() {
		return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.cpuMonitor");
	}

	final static String ScreenSettingsPanel_cpuScanner() {
		return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.cpuScanner");
	}

	// device_name fills {0} and extender_name fills {1}, in that order, so swapping the arguments
	// swaps their places in the text.
	final static String ScreenSettingsPanel_name(final Object device_name, final Object extender_name) {
		return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.name", device_name, extender_name);
	}

	// Single-argument variant in which only extender_name is supplied, as {0}.
	final static String ScreenSettingsPanel_name_notAssigned(final Object extender_name) {
		return NbBundle.getMessage(Bundle.class, "ScreenSettingsPanel.name.notAssigned", extender_name);
	}

	final static String ScreenTypeComponent_Type() {
		return NbBundle.getMessage(Bundle.class, "ScreenTypeComponent.Type");
	}

	final static String SettingsPanel_Preview() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Preview");
	}

	final static String SettingsPanel_Preview_Device() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Preview.Device");
	}

	final static String SettingsPanel_Preview_Invalid_Url() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Preview.Invalid.Url");
	}

	final static String SettingsPanel_Preview_Tooltip() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Preview.Tooltip");
	}

	final static String SettingsPanel_Screen() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Screen");
	}

	final static String SettingsPanel_Screen_Device() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Screen.Device");
	}

	final static String SettingsPanel_Screen_Invalid_Url() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Screen.Invalid.Url");
	}

	final static String SettingsPanel_Screen_Tooltip() {
		return NbBundle.getMessage(Bundle.class, "SettingsPanel.Screen.Tooltip");
	}

	// Validator keys come in pairs: a short text and a matching .desc key for each checked item.
	final static String Validator_cpus() {
		return NbBundle.getMessage(Bundle.class, "Validator.cpus");
	}

	final static String Validator_cpus_desc() {
		return NbBundle.getMessage(Bundle.class, "Validator.cpus.desc");
	}

	final static String Validator_description() {
		return NbBundle.getMessage(Bundle.class, "Validator.description");
	}

	final static String Validator_screens() {
		return NbBundle.getMessage(Bundle.class, "Validator.screens");
	}

	final static String Validator_screens_desc() {
		return NbBundle.getMessage(Bundle.class, "Validator.screens.desc");
	}

	final static String Validator_settings() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings");
	}

	final static String Validator_settings_preview_device() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.preview.device");
	}

	final static String Validator_settings_preview_device_desc() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.preview.device.desc");
	}

	final static String Validator_settings_preview_url() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.preview.url");
	}

	final static String Validator_settings_preview_url_desc() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.preview.url.desc");
	}

	final static String Validator_settings_screen_device() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.screen.device");
	}

	final static String Validator_settings_screen_device_desc() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.screen.device.desc");
	}

	final static String Validator_settings_screen_url() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.screen.url");
	}

	final static String Validator_settings_screen_url_desc() {
		return NbBundle.getMessage(Bundle.class, "Validator.settings.screen.url.desc");
	}

	final static String Validator_title() {
		return NbBundle.getMessage(Bundle.class, "Validator.title");
	}

	// The constructor is private, so no instances exist and every member is reached statically.
	private Bundle() {
	}

}
