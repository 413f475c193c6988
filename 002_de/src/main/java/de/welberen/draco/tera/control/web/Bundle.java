/*
 * Resolves localized texts for the web-control layout screens. Each static accessor passes one
 * fixed key to NbBundle.getMessage, with Bundle.class as the anchor, so the text comes from this
 * package's resource bundle. LayoutAssignment uses these package-private accessors for its tab
 * titles, button labels, delete and apply-cancel prompts, and status texts.
 */
package de.welberen.draco.tera.control.web;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * The key is the method name with its underscores turned back into dots; the other accessors
     * follow the same pattern.
     */
    static String JPanelWebControlDesigner_title_text() {
        return NbBundle.getMessage(Bundle.class, "JPanelWebControlDesigner.title.text");
    }
    static String LayoutAssignment_apply_successful() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.apply.successful");
    }
    static String LayoutAssignment_applycancelvalidator_message() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.applycancelvalidator.message");
    }
    static String LayoutAssignment_applycancelvalidator_message_title() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.applycancelvalidator.message.title");
    }
    static String LayoutAssignment_delete() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.delete");
    }
    static String LayoutAssignment_delete_message() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.delete.message");
    }
    static String LayoutAssignment_delete_message_title() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.delete.message.title");
    }
    static String LayoutAssignment_delete_text() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.delete.text");
    }
    static String LayoutAssignment_new_text() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.new.text");
    }
    static String LayoutAssignment_tab_layouteditor_text() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.tab.layouteditor.text");
    }
    static String LayoutAssignment_tab_presets_text() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.tab.presets.text");
    }
    static String LayoutAssignment_tab_userassignment_text() {
        return NbBundle.getMessage(Bundle.class, "LayoutAssignment.tab.userassignment.text");
    }
    /**
     * The private constructor keeps this a holder of static lookups that is never instantiated.
     */
    private Bundle() {
    }
}
