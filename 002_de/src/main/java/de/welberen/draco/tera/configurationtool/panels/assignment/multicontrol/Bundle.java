/*
 * Gives static accessors for the localized texts of this package's multi-screen control views.
 * Each method passes one fixed key to NbBundle.getMessage with this class as anchor. NbBundle
 * therefore resolves the key in the Bundle resource of this same package, picking the locale
 * variant at call time rather than caching a string here. A key absent from that resource makes
 * the call throw MissingResourceException. So renaming a key means changing both the method's
 * literal and the properties entry together. Mostly the method name is the key with its dots
 * turned into underscores.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Text for the free arrangement hint; it is fetched anew on each call, so a locale change
     * shows up the next time it is read.
     */
    static String ConfigurationPanel_arrangement_free_info() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.arrangement.free.info");
    }

    static String ConfigurationPanel_available_screens() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.available.screens");
    }

    static String ConfigurationPanel_move() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.move");
    }

    static String ConfigurationPanel_remove() {
        return NbBundle.getMessage(Bundle.class, "ConfigurationPanel.remove");
    }

    /**
     * Title key of the main panel; JPanelMultiScreenControl passes the same key literal to its
     * superclass directly instead of calling this method.
     */
    static String JPanelMultiScreenControl_Title() {
        return NbBundle.getMessage(Bundle.class, "JPanelMultiScreenControl.Title");
    }

    /**
     * Busy title and message appear together when the IO board restart is refused because the
     * device is busy.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_busy_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.busy.message");
    }

    static String MultiScreenControlAssignment_applycancelvalidator_busy_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.busy.title");
    }

    /**
     * Edit-mode message, shared by the overview's edit mode and the apply/cancel validator so both
     * show the same prompt.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.message");
    }

    /**
     * Unlike its neighbours, the key here is passed with underscores instead of dots, so the
     * resource must spell it exactly this way for the lookup to succeed.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment_applycancelvalidator_message_title");
    }

    /**
     * Restart title and message make up the yes/no prompt that decides whether the IO board is
     * restarted after apply.
     */
    static String MultiScreenControlAssignment_applycancelvalidator_restart_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.restart.message");
    }

    static String MultiScreenControlAssignment_applycancelvalidator_restart_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlAssignment.applycancelvalidator.restart.title");
    }

    /**
     * Invalid-master and invalid-owner texts come in title/message pairs for dialogs raised by the
     * form panel.
     */
    static String MultiScreenControlFormPanel_invalidmaster_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.invalidmaster.message");
    }

    static String MultiScreenControlFormPanel_invalidmaster_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.invalidmaster.title");
    }

    static String MultiScreenControlFormPanel_invalidowner_message() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.invalidowner.message");
    }

    static String MultiScreenControlFormPanel_invalidowner_title() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.invalidowner.title");
    }

    /**
     * Label text meaning a shared console, read by the form panel.
     */
    static String MultiScreenControlFormPanel_shared() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlFormPanel.shared");
    }

    /**
     * Column header texts of the control group overview table, one method per column.
     */
    static String MultiScreenControlTableModel_column_control_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.control.text");
    }

    static String MultiScreenControlTableModel_column_enabled_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.enabled.text");
    }

    static String MultiScreenControlTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.id.text");
    }

    static String MultiScreenControlTableModel_column_off_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.off.text");
    }

    static String MultiScreenControlTableModel_column_screens_text() {
        return NbBundle.getMessage(Bundle.class, "MultiScreenControlTableModel.column.screens.text");
    }

    /**
     * The argument fills the first placeholder of the pattern through MessageFormat, for example a
     * screen number 3 giving that row header's label.
     */
    static String ScreenRowHeaderRenderer_text(Object number) {
        return NbBundle.getMessage(Bundle.class, "ScreenRowHeaderRenderer.text", number);
    }

    /**
     * Column header texts of the per-screen table, one method per column.
     */
    static String ScreenTableModel_column_control_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.control.text");
    }

    static String ScreenTableModel_column_devicename_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.devicename.text");
    }

    static String ScreenTableModel_column_dualhead_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.dualhead.text");
    }

    static String ScreenTableModel_column_enabled_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.enabled.text");
    }

    static String ScreenTableModel_column_extendername_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.extendername.text");
    }

    static String ScreenTableModel_column_extenderport_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.extenderport.text");
    }

    static String ScreenTableModel_column_frame_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.frame.text");
    }

    static String ScreenTableModel_column_owner_text() {
        return NbBundle.getMessage(Bundle.class, "ScreenTableModel.column.owner.text");
    }

    /**
     * Private so the class stays a pure holder of static lookups and is never instantiated.
     */
    private Bundle() {
    }
}
