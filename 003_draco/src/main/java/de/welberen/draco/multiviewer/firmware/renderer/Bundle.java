/*
 * Supplies the localized status texts for the firmware update renderer. Each static method looks
 * up one fixed key through NbBundle, resolved relative to this class's package, so a renamed key
 * must change both here and in the bundle's properties.
 */
package de.welberen.draco.multiviewer.firmware.renderer;

class Bundle {
    static String UpdateTableCellRenderer_labelUpdateAborted_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateAborted.text");
    }
    static String UpdateTableCellRenderer_labelUpdateCompleted_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateCompleted.text");
    }
    static String UpdateTableCellRenderer_labelUpdateFailed_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateFailed.text");
    }
    static String UpdateTableCellRenderer_labelUpdateNotSupported_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateNotSupported.text");
    }
    static String UpdateTableCellRenderer_labelUpdateVerify_text() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateVerify.text");
    }
    /**
     * The private constructor keeps this holder from being instantiated; only the static lookups
     * are used.
     */
    private Bundle() {
    }
}
