/*
 * Package-private accessors that resolve action labels and tooltips from the resource bundle
 * beside this class through NbBundle, one static method per key. The actions of this package call
 * them from their constructors. Each method name maps to its key by turning underscores into dots,
 * so action_savestatustofile_tooltip reads "action.savestatustofile.tooltip". A missing key makes
 * NbBundle throw MissingResourceException, which surfaces while the calling action is being
 * constructed.
 */
package de.welberen.draco.common.action;

import org.openide.util.NbBundle;

/**
 * Holds no state; each call resolves its key again through NbBundle, so the text is read at the
 * moment an action is built.
 */
class Bundle {
	static String action_import() {
		return NbBundle.getMessage(Bundle.class, "action.import");
	}

	static String action_import_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.import.tooltip");
	}

	static String action_export() {
		return NbBundle.getMessage(Bundle.class, "action.export");
	}

	static String action_export_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.export.tooltip");
	}

	static String action_new() {
		return NbBundle.getMessage(Bundle.class, "action.new");
	}

	static String action_open() {
		return NbBundle.getMessage(Bundle.class, "action.open");
	}

	static String action_save() {
		return NbBundle.getMessage(Bundle.class, "action.save");
	}

	static String action_close() {
		return NbBundle.getMessage(Bundle.class, "action.close");
	}

	static String action_cut() {
		return NbBundle.getMessage(Bundle.class, "action.cut");
	}

	static String action_copy() {
		return NbBundle.getMessage(Bundle.class, "action.copy");
	}

	static String action_paste() {
		return NbBundle.getMessage(Bundle.class, "action.paste");
	}

	static String action_delete() {
		return NbBundle.getMessage(Bundle.class, "action.delete");
	}

	static String action_connect() {
		return NbBundle.getMessage(Bundle.class, "action.connect");
	}

	static String action_disconnect() {
		return NbBundle.getMessage(Bundle.class, "action.disconnect");
	}

	static String action_download() {
		return NbBundle.getMessage(Bundle.class, "action.download");
	}

	static String action_upload() {
		return NbBundle.getMessage(Bundle.class, "action.upload");
	}

	/**
	 * The camel-case part of the key keeps its case: "action.dumpCommitRollback".
	 */
	static String action_dumpCommitRollback() {
		return NbBundle.getMessage(Bundle.class, "action.dumpCommitRollback");
	}

	static String action_dumpHeap() {
		return NbBundle.getMessage(Bundle.class, "action.dumpHeap");
	}

	static String action_dumpThreads() {
		return NbBundle.getMessage(Bundle.class, "action.dumpThreads");
	}

	/**
	 * Read by AbstractServiceModeAction as its short description, replacing the plain label.
	 */
	static String action_service_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.service.tooltip");
	}

	static String action_service() {
		return NbBundle.getMessage(Bundle.class, "action.service");
	}

	/**
	 * Read by AbstractSaveStatusToFileAction as its short description, replacing the plain label.
	 */
	static String action_savestatustofile_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.savestatustofile.tooltip");
	}

	static String action_savestatustofile() {
		return NbBundle.getMessage(Bundle.class, "action.savestatustofile");
	}

	static String action_options_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.options.tooltip");
	}

	static String action_options() {
		return NbBundle.getMessage(Bundle.class, "action.options");
	}

	static String action_exit() {
		return NbBundle.getMessage(Bundle.class, "action.exit");
	}

	static String action_report() {
		return NbBundle.getMessage(Bundle.class, "action.report");
	}

	static String action_report_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.report.tooltip");
	}

	static String action_reload() {
		return NbBundle.getMessage(Bundle.class, "action.reload");
	}

	static String action_reload_tooltip() {
		return NbBundle.getMessage(Bundle.class, "action.reload.tooltip");
	}

	static String action_reset() {
		return NbBundle.getMessage(Bundle.class, "action.reset");
	}

	static String action_manual_title() {
		return NbBundle.getMessage(Bundle.class, "action.manual.title");
	}

	/**
	 * Private constructor prevents instances; only the static methods are used.
	 */
	private Bundle() {
	}

    static String action_upload_tooltip() {
        return NbBundle.getMessage(Bundle.class, "action.upload.tooltip");
    }
}
