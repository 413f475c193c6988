/*
 * Returns localized texts for the download and upload features and their connect and configuration
 * wizard panels. Each static method passes one key to NbBundle, which looks it up in the resource
 * bundle found beside this class and fills any argument into the text's placeholder. The key is
 * always the method name with underscores turned into dots, so renaming only a method or only a
 * key breaks the lookup at run time, and NbBundle throws a MissingResourceException for a key it
 * cannot find.
 */
package de.welberen.draco.components.feature.impl;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes of this package reach these texts; no method keeps any state
 * between calls.
 */
class Bundle {

	/**
	 * The user name fills the first placeholder, since NbBundle formats extra arguments with
	 * MessageFormat: a text holding {0} and the name "admin" comes back with admin in place of
	 * {0}.
	 */
	static String AbstractDownloadFeature_adminright_text (Object user_name) {
		return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.text", user_name);
	}
	static String AbstractDownloadFeature_adminright_title_text () {
		return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.adminright.title.text");
	}
	/**
	 * Title and tooltip have no arguments, so the bundle text is returned as it stands.
	 */
	static String AbstractDownloadFeature_title () {
		return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.title");
	}
	static String AbstractDownloadFeature_tooltip () {
		return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.tooltip");
	}
	static String AbstractDownloadFeature_usernotexist_text () {
		return NbBundle.getMessage(Bundle.class, "AbstractDownloadFeature.usernotexist.text");
	}
	/**
	 * The save-to-file feature has three status texts, one each for saving, saved and failed.
	 */
	static String AbstractSaveStatusToFileFeature_failed () {
		return NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.failed");
	}
	static String AbstractSaveStatusToFileFeature_saved () {
		return NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.saved");
	}
	static String AbstractSaveStatusToFileFeature_saving () {
		return NbBundle.getMessage(Bundle.class, "AbstractSaveStatusToFileFeature.saving");
	}
    /**
     * The name fills the first placeholder of the activate text in the same way as the user name
     * above.
     */
    static String AbstractUploadFeature_activate (Object name) {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.activate", name);
    }
    static String AbstractUploadFeature_device_name () {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.device.name");
    }
    static String AbstractUploadFeature_title () {
        return NbBundle.getMessage(Bundle.class, "AbstractUploadFeature.title");
    }
	/**
	 * The connect download panel has its own admin right and missing user keys, apart from the
	 * feature's keys, so both can be worded and translated separately.
	 */
	static String ConnectDownloadWizardPanel_adminright_text (Object user_name) {
		return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.text", user_name);
	}
	static String ConnectDownloadWizardPanel_adminright_title_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.adminright.title.text");
	}
    /**
     * Unlike the upload panel's busy text, this one takes no name argument.
     */
    static String ConnectDownloadWizardPanel_busy () {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.busy");
    }
    static String ConnectDownloadWizardPanel_checkUserRights () {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.checkUserRights");
    }
    static String ConnectDownloadWizardPanel_connect_failed () {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.connect.failed");
    }
	static String ConnectDownloadWizardPanel_save_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.save.text");
	}
	static String ConnectDownloadWizardPanel_save_title_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.save.title.text");
	}
    static String ConnectDownloadWizardPanel_status_connecting () {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.status.connecting");
    }
    static String ConnectDownloadWizardPanel_title () {
        return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.title");
    }
	static String ConnectDownloadWizardPanel_usernotexist_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectDownloadWizardPanel.usernotexist.text");
	}
	/**
	 * The connect upload panel's texts follow the download panel's set key for key, with a file
	 * version conflict text added.
	 */
	static String ConnectUploadWizardPanel_adminright_text (Object user_name) {
		return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.text", user_name);
	}
	static String ConnectUploadWizardPanel_adminright_title_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.adminright.title.text");
	}
    /**
     * The name given here fills the busy text's placeholder; a text without a placeholder ignores
     * the extra argument.
     */
    static String ConnectUploadWizardPanel_busy (Object name) {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.busy", name);
    }
    static String ConnectUploadWizardPanel_checkUserRights () {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.checkUserRights");
    }
    static String ConnectUploadWizardPanel_connect_failed () {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.connect.failed");
    }
	/**
	 * Only the upload side has a file version conflict text; no matching download key exists.
	 */
	static String ConnectUploadWizardPanel_fileversionconflict () {
		return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.fileversionconflict");
	}
	static String ConnectUploadWizardPanel_save_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.save.text");
	}
	static String ConnectUploadWizardPanel_save_title_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.save.title.text");
	}
    static String ConnectUploadWizardPanel_status_connecting () {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.status.connecting");
    }
    static String ConnectUploadWizardPanel_title () {
        return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.title");
    }
	static String ConnectUploadWizardPanel_usernotexist_text () {
		return NbBundle.getMessage(Bundle.class, "ConnectUploadWizardPanel.usernotexist.text");
	}
    /**
     * The download configuration panel's texts cover the rights check, busy, failed, message and
     * title steps of the download.
     */
    static String DownloadConfigurationWizardPanel_checkUserRights () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.checkUserRights");
    }
    static String DownloadConfigurationWizardPanel_download_busy () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.busy");
    }
    static String DownloadConfigurationWizardPanel_download_failed () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.failed");
    }
    static String DownloadConfigurationWizardPanel_download_message () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.message");
    }
    static String DownloadConfigurationWizardPanel_download_title () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.download.title");
    }
    static String DownloadConfigurationWizardPanel_downloadconfiguration () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.downloadconfiguration");
    }
    static String DownloadConfigurationWizardPanel_notselected () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.notselected");
    }
    static String DownloadConfigurationWizardPanel_title () {
        return NbBundle.getMessage(Bundle.class, "DownloadConfigurationWizardPanel.title");
    }
    /**
     * The upload configuration panel's busy text takes a name, like the connect upload panel's
     * busy text.
     */
    static String UploadConfigurationWizardPanel_busy (Object name) {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.busy", name);
    }
    static String UploadConfigurationWizardPanel_checkUserRights () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.checkUserRights");
    }
    static String UploadConfigurationWizardPanel_notselected () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.notselected");
    }
    static String UploadConfigurationWizardPanel_title () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.title");
    }
    static String UploadConfigurationWizardPanel_upload_failed () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.failed");
    }
    static String UploadConfigurationWizardPanel_upload_message () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.message");
    }
    /**
     * The upload not allowed key has two parts after the panel name, upload.not.allowed, matching
     * the three underscores in the method name.
     */
    static String UploadConfigurationWizardPanel_upload_not_allowed () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.not.allowed");
    }
    /**
     * The confirmation question gets the name as its only argument, and the separate title key
     * below supplies the dialog's heading.
     */
    static String UploadConfigurationWizardPanel_upload_really_message (Object name) {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.message", name);
    }
    static String UploadConfigurationWizardPanel_upload_really_title () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.really.title");
    }
    static String UploadConfigurationWizardPanel_upload_title () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.upload.title");
    }
    static String UploadConfigurationWizardPanel_uploadconfiguration () {
        return NbBundle.getMessage(Bundle.class, "UploadConfigurationWizardPanel.uploadconfiguration");
    }
    
	/**
	 * No instance is ever needed, since every method is static.
	 */
	private Bundle() {
	}
}
