/*
 * Holds the localized texts for the standard matrix update panel. Each method calls
 * NbBundle.getMessage with this class, which reads the key from the package's Bundle resource file
 * and formats it with MessageFormat, filling {0}, {1} and so on from the arguments in order. Each
 * method name is its key with dots turned into underscores, and the key strings are spelled
 * exactly as in that resource file. A key renamed there must be renamed here too, or the lookup
 * fails at run time rather than at compile time.
 */
package de.welberen.draco.tera.firmware.matrix.standard;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Fills two placeholders; arg0 goes to {0} and arg1 to {1}.
     */
    static String StandardMatrixUpdatePanel_before_available(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.available", arg0, arg1);
    }

    /**
     * Takes no arguments, so the text is returned as stored apart from MessageFormat quoting
     * rules.
     */
    static String StandardMatrixUpdatePanel_before_available_final() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.available.final");
    }

    /**
     * The key keeps the spelling availibility, which must match the resource file entry.
     */
    static String StandardMatrixUpdatePanel_before_availibility() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.availibility");
    }

    static String StandardMatrixUpdatePanel_before_check() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.check");
    }

    static String StandardMatrixUpdatePanel_before_checked() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.checked");
    }

    /**
     * Fills {0} and {1} with the two arguments, in order.
     */
    static String StandardMatrixUpdatePanel_before_fileversion(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.fileversion", arg0, arg1);
    }

    /**
     * Takes the same two arguments as the other before texts that accept a pair of values.
     */
    static String StandardMatrixUpdatePanel_before_notavailable(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.before.notavailable", arg0, arg1);
    }

    static String StandardMatrixUpdatePanel_error_unknown() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.error.unknown");
    }

    static String StandardMatrixUpdatePanel_file() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.file");
    }

    /**
     * Fills the single {0} placeholder with arg0.
     */
    static String StandardMatrixUpdatePanel_file_selected(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.file.selected", arg0);
    }

    static String StandardMatrixUpdatePanel_grid_option() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.grid.option");
    }

    /**
     * Tooltip text paired with the grid option key above it.
     */
    static String StandardMatrixUpdatePanel_grid_option_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.grid.option.Tooltip");
    }

    static String StandardMatrixUpdatePanel_incomplete() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.incomplete");
    }

    static String StandardMatrixUpdatePanel_ioboard_name() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.ioboard.name");
    }

    static String StandardMatrixUpdatePanel_norestart() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.norestart");
    }

    static String StandardMatrixUpdatePanel_noupdate() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.noupdate");
    }

    static String StandardMatrixUpdatePanel_restart_device() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.restart.device");
    }

    /**
     * arg0 fills {0}; a null argument is formatted by MessageFormat as the text null.
     */
    static String StandardMatrixUpdatePanel_restart_failed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.restart.failed", arg0);
    }

    static String StandardMatrixUpdatePanel_restart_grid() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.restart.grid");
    }

    static String StandardMatrixUpdatePanel_restart_successful() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.restart.successful");
    }

    static String StandardMatrixUpdatePanel_saveStatus_failed() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.saveStatus.failed");
    }

    /**
     * arg0 fills the single {0} placeholder of the title.
     */
    static String StandardMatrixUpdatePanel_saveStatus_title(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.saveStatus.title", arg0);
    }

    static String StandardMatrixUpdatePanel_savestatus() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.savestatus");
    }

    /**
     * Tooltip text paired with the savestatus label above it.
     */
    static String StandardMatrixUpdatePanel_savestatus_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.savestatus.Tooltip");
    }

    /**
     * arg0 fills {0}.
     */
    static String StandardMatrixUpdatePanel_startinfo(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.startinfo", arg0);
    }

    static String StandardMatrixUpdatePanel_successful() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.successful");
    }

    /**
     * The five aborted keys are separate entries; only the fifth takes arguments.
     */
    static String StandardMatrixUpdatePanel_update_aborted1() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.aborted1");
    }

    static String StandardMatrixUpdatePanel_update_aborted2() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.aborted2");
    }

    static String StandardMatrixUpdatePanel_update_aborted3() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.aborted3");
    }

    static String StandardMatrixUpdatePanel_update_aborted4() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.aborted4");
    }

    /**
     * Three arguments fill {0}, {1} and {2}, in that order.
     */
    static String StandardMatrixUpdatePanel_update_aborted5(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.aborted5", arg0, arg1, arg2);
    }

    static String StandardMatrixUpdatePanel_update_completed(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.completed", arg0);
    }

    /**
     * Same three-argument pattern as the retry variant below, but a different key.
     */
    static String StandardMatrixUpdatePanel_update_failed(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.failed", arg0, arg1, arg2);
    }

    static String StandardMatrixUpdatePanel_update_failed_final() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.failed.final");
    }

    /**
     * Three arguments fill {0} to {2}, in order.
     */
    static String StandardMatrixUpdatePanel_update_failed_retry(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.failed.retry", arg0, arg1, arg2);
    }

    /**
     * Three arguments fill {0} to {2}.
     */
    static String StandardMatrixUpdatePanel_update_finished(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.finished", arg0, arg1, arg2);
    }

    /**
     * Three arguments fill {0} to {2}.
     */
    static String StandardMatrixUpdatePanel_update_start(Object arg0, Object arg1, Object arg2) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.start", arg0, arg1, arg2);
    }

    /**
     * arg0 fills {0}.
     */
    static String StandardMatrixUpdatePanel_update_time(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.update.time", arg0);
    }

    static String StandardMatrixUpdatePanel_updatemode() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.updatemode");
    }

    /**
     * Tooltip text paired with the updatemode label above it.
     */
    static String StandardMatrixUpdatePanel_updatemode_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.updatemode.Tooltip");
    }

    static String StandardMatrixUpdatePanel_verify() {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.verify");
    }

    /**
     * The only accessor taking four arguments, which fill {0} to {3}.
     */
    static String StandardMatrixUpdatePanel_verify_error(Object arg0, Object arg1, Object arg2, Object arg3) {
        return NbBundle.getMessage(Bundle.class, "StandardMatrixUpdatePanel.verify.error", arg0, arg1, arg2, arg3);
    }

    private void Bundle() {
    }
}
