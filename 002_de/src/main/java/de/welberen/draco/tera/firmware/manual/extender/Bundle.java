/*
 * Supplies package-private static accessors that resolve localized texts for the manual extender
 * update screens from this package's resource bundle through NetBeans NbBundle. Each method maps
 * to exactly one key and performs a fresh lookup on every call, so the default locale at call time
 * decides the returned text. Methods taking an Object pass it as the single message argument,
 * which fills a {0} placeholder in the stored pattern. The class holds no state, so methods may be
 * called in any order.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import org.openide.util.NbBundle;

/**
 * Looking keys up relative to Bundle.class makes NbBundle read the Bundle properties resource of
 * this package, so every key below must be defined there. An absent key makes getMessage throw
 * MissingResourceException rather than return null.
 */
class Bundle {
/**
 * Private and empty, so the class serves only as a holder for the static lookups.
 */
private Bundle() {
}
/**
 * FirmwareTableModel keys: plain lookups with no arguments, so NbBundle returns the stored text
 * unchanged and a literal apostrophe needs no escaping.
 */
static String FirmwareTableModel_column_curversion_text() {
return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.curversion.text");
}
static String FirmwareTableModel_column_name_text() {
return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.name.text");
}
static String FirmwareTableModel_column_selected_text() {
return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.selected.text");
}
static String FirmwareTableModel_column_type_text() {
return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.type.text");
}
static String FirmwareTableModel_column_updversion_text() {
return NbBundle.getMessage(Bundle.class, "FirmwareTableModel.column.updversion.text");
}
/**
 * IdentificationWizardPanel keys, all without arguments; the auto, manual, btn and info groups are
 * separate keys, so each one can be translated on its own.
 */
static String IdentificationWizardPanel_auto_ext_failed() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.ext.failed");
}
static String IdentificationWizardPanel_auto_ext_incomplete() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.ext.incomplete");
}
static String IdentificationWizardPanel_auto_ext_success() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.ext.success");
}
static String IdentificationWizardPanel_auto_start() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.start");
}
static String IdentificationWizardPanel_auto_uswitch_failed() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.auto.uswitch.failed");
}
static String IdentificationWizardPanel_btn_manual() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.btn.manual");
}
static String IdentificationWizardPanel_info_step1() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.info.step1");
}
static String IdentificationWizardPanel_manual_ext_aborted() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.ext.aborted");
}
static String IdentificationWizardPanel_manual_ext_success() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.manual.ext.success");
}
static String IdentificationWizardPanel_messages() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.messages");
}
static String IdentificationWizardPanel_name() {
return NbBundle.getMessage(Bundle.class, "IdentificationWizardPanel.name");
}
/**
 * This identifier is read from the bundle like any display text, so editing the properties entry
 * changes the value that callers receive.
 */
static String ManualExtenderUpdateAction_ID() {
return NbBundle.getMessage(Bundle.class, "ManualExtenderUpdateAction.ID");
}
/**
 * SearchWizardPanel keys; the three info step entries are independent keys that are looked up one
 * at a time.
 */
static String SearchWizardPanel_btn_search() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.btn.search");
}
static String SearchWizardPanel_info_step1() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step1");
}
static String SearchWizardPanel_info_step2() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step2");
}
static String SearchWizardPanel_info_step3() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.info.step3");
}
static String SearchWizardPanel_invalidserial() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.invalidserial");
}
static String SearchWizardPanel_name() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.name");
}
static String SearchWizardPanel_notfound() {
return NbBundle.getMessage(Bundle.class, "SearchWizardPanel.notfound");
}
/**
 * UpdateWizardPanel keys; most are fixed texts, and the few that take a name argument are grouped
 * near the delete and update entries.
 */
static String UpdateWizardPanel_analyze_failed() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze.failed");
}
static String UpdateWizardPanel_analyze_start() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze.start");
}
static String UpdateWizardPanel_analyze_stop() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.analyze.stop");
}
static String UpdateWizardPanel_configtxt_reset() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.configtxt.reset");
}
/**
 * With an argument, NbBundle formats the pattern with MessageFormat, so {0} is replaced by name;
 * for example, a pattern "removing {0}" with name "A1" yields "removing A1". Unlike the
 * argument-free keys, a single apostrophe here must be doubled in the pattern or it starts a
 * quoted section.
 */
static String UpdateWizardPanel_delete_start(Object name) {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.delete.start", name);
}
/**
 * Same formatting rule as the delete start text: name fills {0} and any apostrophe in the pattern
 * must be doubled.
 */
static String UpdateWizardPanel_delete_stop(Object name) {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.delete.stop", name);
}
static String UpdateWizardPanel_failed() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.failed");
}
static String UpdateWizardPanel_file() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file");
}
/**
 * file_name is inserted as {0}; a pattern without that placeholder simply ignores the argument.
 */
static String UpdateWizardPanel_file_error(Object file_name) {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.file.error", file_name);
}
static String UpdateWizardPanel_finish_start() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.finish.start");
}
static String UpdateWizardPanel_finish_stop() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.finish.stop");
}
static String UpdateWizardPanel_info_step1() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step1");
}
static String UpdateWizardPanel_info_step2() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.info.step2");
}
static String UpdateWizardPanel_init_error() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.error");
}
static String UpdateWizardPanel_init_noselection() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.init.noselection");
}
static String UpdateWizardPanel_name() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.name");
}
static String UpdateWizardPanel_progress() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.progress");
}
static String UpdateWizardPanel_restart_finished() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.restart.finished");
}
static String UpdateWizardPanel_restart_start() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.restart.start");
}
static String UpdateWizardPanel_success() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.success");
}
static String UpdateWizardPanel_update() {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update");
}
/**
 * name fills {0} through MessageFormat, like the other argument-taking UpdateWizardPanel keys.
 */
static String UpdateWizardPanel_update_finished(Object name) {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.finished", name);
}
/**
 * Pairs with the update finished text: both take the same kind of name argument in {0}.
 */
static String UpdateWizardPanel_update_start(Object name) {
return NbBundle.getMessage(Bundle.class, "UpdateWizardPanel.update.start", name);
}
/**
 * VerificationWizardPanel keys; only the update failed and update success entries take an
 * argument.
 */
static String VerificationWizardPanel_info_step1() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.info.step1");
}
static String VerificationWizardPanel_messages() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.messages");
}
static String VerificationWizardPanel_more_message() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.more.message");
}
static String VerificationWizardPanel_more_title() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.more.title");
}
static String VerificationWizardPanel_name() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.name");
}
static String VerificationWizardPanel_restart_start() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.restart.start");
}
static String VerificationWizardPanel_restart_stop() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.restart.stop");
}
static String VerificationWizardPanel_serial_fail() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.serial.fail");
}
/**
 * name is substituted for {0}; a null argument is formatted by MessageFormat as the text "null".
 */
static String VerificationWizardPanel_update_failed(Object name) {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.failed", name);
}
/**
 * Same substitution as the failed variant, so both patterns should use {0} for the name.
 */
static String VerificationWizardPanel_update_success(Object name) {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.update.success", name);
}
static String VerificationWizardPanel_validation_start() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.validation.start");
}
static String VerificationWizardPanel_validation_stop() {
return NbBundle.getMessage(Bundle.class, "VerificationWizardPanel.validation.stop");
}

    /**
     * ManualExtenderTypeDefinitionPanel data-transfer keys, which are argument-free lookups
     * returning the stored text as is.
     */
    static String ManualExtenderTypeDefinitionPanel_datatransfer_catx() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer.catx");
    }

    static String ManualExtenderTypeDefinitionPanel_datatransfer_fiberxv() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer.fiberxv");
    }

    static String ManualExtenderTypeDefinitionPanel_datatransfer_singlemode() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.datatransfer.singlemode");
    }

    /**
     * Type keys: a base con and cpu entry, each with separate sdi and usb variants, so six keys in
     * total.
     */
    static String ManualExtenderTypeDefinitionPanel_type_con() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.con");
    }

    static String ManualExtenderTypeDefinitionPanel_type_con_sdi() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.con.sdi");
    }

    static String ManualExtenderTypeDefinitionPanel_type_con_usb() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.con.usb");
    }

    static String ManualExtenderTypeDefinitionPanel_type_cpu() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.cpu");
    }

    static String ManualExtenderTypeDefinitionPanel_type_cpu_sdi() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.cpu.sdi");
    }

    static String ManualExtenderTypeDefinitionPanel_type_cpu_usb() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.type.cpu.usb");
    }

    /**
     * Video-interface keys, one per option; "none" is its own entry at the end and is looked up
     * like the others.
     */
    static String ManualExtenderTypeDefinitionPanel_videoInterface_dl() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dl");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dlnt() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dlnt");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dp11() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dp11");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dp11nt() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dp11nt");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dp12() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dp12");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dvid() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dvid");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_dvii() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.dvii");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_hdmi() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.hdmi");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_hdmiv() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.hdmiv");
    }

    static String ManualExtenderTypeDefinitionPanel_videoInterface_none() {
        return NbBundle.getMessage(Bundle.class, "ManualExtenderTypeDefinitionPanel.videoInterface.none");
    }
}
