/*
 * Supplies the localized UI strings for this package's chooser actions, popup menus, placeholder
 * text and settings panel. Each static method looks up one fixed key through NetBeans NbBundle,
 * which reads the package's Bundle resource for the current locale. A renamed key must be changed
 * here and in the resource file together.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import org.openide.util.NbBundle;

@SuppressWarnings("PMD")
class Bundle {

    static String ColorChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "ColorChooserAction.title");
    }

    static String FontChooserAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooserAction.dialog.title");
    }

    static String FontChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "FontChooserAction.title");
    }

    static String Group_popupMenu_back() {
        return NbBundle.getMessage(Bundle.class, "Group.popupMenu.back");
    }

    static String Group_popupMenu_front() {
        return NbBundle.getMessage(Bundle.class, "Group.popupMenu.front");
    }

    /**
     * The two arguments are formatted into the message's placeholders in order, so the resource
     * text decides where the JPG and PNG extensions appear.
     */
    static String ImageChooserAction_dialog_filter(Object jpgExtension, Object pngExtension) {
        return NbBundle.getMessage(Bundle.class, "ImageChooserAction.dialog.filter", jpgExtension, pngExtension);
    }

    static String ImageChooserAction_dialog_open() {
        return NbBundle.getMessage(Bundle.class, "ImageChooserAction.dialog.open");
    }

    static String ImageChooserAction_dialog_title() {
        return NbBundle.getMessage(Bundle.class, "ImageChooserAction.dialog.title");
    }

    static String ImageChooserAction_title() {
        return NbBundle.getMessage(Bundle.class, "ImageChooserAction.title");
    }

    static String Image_insertImage() {
        return NbBundle.getMessage(Bundle.class, "Image.insertImage");
    }

    static String Image_popupMenu_back() {
        return NbBundle.getMessage(Bundle.class, "Image.popupMenu.back");
    }

    static String Image_popupMenu_front() {
        return NbBundle.getMessage(Bundle.class, "Image.popupMenu.front");
    }

    static String MiscSettingsPanel_image() {
        return NbBundle.getMessage(Bundle.class, "MiscSettingsPanel.image");
    }

    static String MiscSettingsPanel_workgroup() {
        return NbBundle.getMessage(Bundle.class, "MiscSettingsPanel.workgroup");
    }

    static String TitleHighlightedAction_title() {
        return NbBundle.getMessage(Bundle.class, "TitleHighlightedAction.title");
    }

    /**
     * The private constructor leaves the static lookups as the only way to use the class.
     */
    private Bundle() {
    }
}
