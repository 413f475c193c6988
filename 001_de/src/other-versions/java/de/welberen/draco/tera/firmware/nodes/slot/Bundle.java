/*
 * Looks up localized text for the slot item children through the NetBeans NbBundle, with one
 * static accessor per message key.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

// @formatter:off
class Bundle {
    static String SlotItemChildren_Invalid() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SlotItemChildren.Invalid");
    }
    static String SlotItemChildren_OSD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SlotItemChildren.OSD");
    }
    private Bundle() {
    }
}
// @formatter:on
