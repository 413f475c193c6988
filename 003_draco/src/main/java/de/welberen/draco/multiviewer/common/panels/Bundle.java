/*
 * Static accessors that return localized strings by key through NbBundle, resolving each key from
 * the resource bundle of this class's package. Each method maps one fixed key, and the underscores
 * in a method name stand for the dots in its key. The private constructor prevents instances.
 */
package de.welberen.draco.multiviewer.common.panels;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package use these texts, such as the reload status
 * messages and the overview table headers.
 */
class Bundle {

    /**
     * Temporary status text that AbstractDefinitionPanel shows once a reload has finished.
     */
    static String AbstractDefinitionPanel_status_reloaded() {
        return NbBundle.getMessage(Bundle.class, "AbstractDefinitionPanel.status.reloaded");
    }

    /**
     * Text of the indeterminate status indicator that is shown while a reload runs.
     */
    static String AbstractDefinitionPanel_status_reloading() {
        return NbBundle.getMessage(Bundle.class, "AbstractDefinitionPanel.status.reloading");
    }

    /**
     * Header of column 0 in AbstractOverViewTableModel. The next method gives the header of column
     * 1.
     */
    static String AbstractOverViewTableModel_column_id_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractOverViewTableModel.column.id.text");
    }

    static String AbstractOverViewTableModel_column_name_text() {
        return NbBundle.getMessage(Bundle.class, "AbstractOverViewTableModel.column.name.text");
    }

    static String DefinitionButtonPanel_btnapply_text() {
        return NbBundle.getMessage(Bundle.class, "DefinitionButtonPanel.btnapply.text");
    }

    static String DefinitionButtonPanel_btncancel_text() {
        return NbBundle.getMessage(Bundle.class, "DefinitionButtonPanel.btncancel.text");
    }

    static String DefinitionButtonPanel_btndelete_text() {
        return NbBundle.getMessage(Bundle.class, "DefinitionButtonPanel.btndelete.text");
    }

    static String DefinitionButtonPanel_btnnew_text() {
        return NbBundle.getMessage(Bundle.class, "DefinitionButtonPanel.btnnew.text");
    }

    static String DefinitionButtonPanel_dlgNoApply_text() {
        return NbBundle.getMessage(Bundle.class, "DefinitionButtonPanel.dlgNoApply.text");
    }

    static String DefinitionButtonPanel_dlgNoApply_title() {
        return NbBundle.getMessage(Bundle.class, "DefinitionButtonPanel.dlgNoApply.title");
    }

    static String JPanelConnect_error_config_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelConnect.error.config.message");
    }

    static String JPanelConnect_error_config_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelConnect.error.config.title");
    }

    static String JPanelConnect_error_nosocket_message() {
        return NbBundle.getMessage(Bundle.class, "JPanelConnect.error.nosocket.message");
    }

    static String JPanelConnect_error_nosocket_title() {
        return NbBundle.getMessage(Bundle.class, "JPanelConnect.error.nosocket.title");
    }

    static String OnlineConfigModeInfoPanel_mode_active() {
        return NbBundle.getMessage(Bundle.class, "OnlineConfigModeInfoPanel.mode.active");
    }

    private Bundle() {
    }
}
