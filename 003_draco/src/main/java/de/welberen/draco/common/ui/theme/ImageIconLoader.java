package de.welberen.draco.common.ui.theme;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Utility-Klasse, welche die Icons anhand des Themes lädt.
 */
public final class ImageIconLoader {

    private static final Logger LOG = Logger.getLogger(ImageIconLoader.class.getName());

    private ImageIconLoader() {
    }

    /**
     * Läd abhängig vom eingesetzten Theme ein ImageIcon.
     * @param resource Standardpfadname
     * @param resourceDark Dunkles Theme
     * @return Das geladene ImageIcon
     */
    public static ImageIcon getImageIcon(
        String resource,
        String resourceDark) {

        // Prüfen, ob Dark-Mode aktiviert ist.
        ImageIcon imageIcon;
        // Any value of the property selects the dark resource, even an empty one; only an absent
        // property means the default path. The false argument asks for the non-localized resource.
        if (System.getProperty("ultradarkui") != null) {
            imageIcon = ImageUtilities.loadImageIcon(resourceDark, false);
        } else {
            imageIcon = ImageUtilities.loadImageIcon(resource, false);
        }

        // The log always names the default path, also when the dark path was the one tried. The
        // caller receives null and must handle it.
        if (imageIcon == null) {
            // Icon konnte nicht geladen werden.
            LOG.log(Level.SEVERE, "invalid resource path: {0}", resource);
        }

        return imageIcon;
    }

    /**
     * Liefert abhängig vom eingesetzten Theme einen Ressourcenpfad.
     * @param resource Ressourcenstring
     * @param resourceDark Dunkles Theme
     * @return Den Ressourcenstring-Pfad
     */
    public static String getIconString(
        String resource,
        String resourceDark) {

        // Prüfen, ob Dark-Mode aktiviert ist.
        if (System.getProperty("ultradarkui") != null) {
            // This uses the same property check as getImageIcon, so icon paths and loaded icons
            // pick the same theme.
            return resourceDark;
        }
        return resource;
    }
}
