/*
 * Opens the manual URI from the "manual" system property in the desktop browser, with the help id
 * appended after '#'.
 */
package de.welberen.draco.components.help;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public final class Helper {

    private static final System.Logger LOG = System.getLogger( Helper.class.getName());

    private Helper() {
    }

    public static void openManual(String helpId) {
        try {
            String manual = System.getProperty("manual");

            // A missing or empty property or help id only logs a warning. URI parse and browse
            // errors are logged, not thrown.
            if (manual != null && !manual.isEmpty()) {
                if (helpId != null && !helpId.isEmpty()) {
                    // For example, manual "file:/doc/index.html" and helpId "intro" browse
                    // "file:/doc/index.html#intro".
                    Desktop.getDesktop().browse(new URI(manual + "#" + helpId));
                } else {
                    LOG.log(System.Logger.Level.WARNING, "no helpId set");
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, "no manual set");
            }
        } catch (final IOException | URISyntaxException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }
}
