/*
 * Opens a section of the user manual in the system browser, building the address from the manual
 * system property and a help id joined as a fragment.
 */
package de.welberen.draco.components.help;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Helper {
    private static final Logger LOG = Logger.getLogger(Helper.class.getName());
    
    private Helper() {
    }
    
    /**
     * Open the manual (taken from the {@code manual} system property) in a
     * browser.
     *
     * @param helpId the internal help id (reference)
     */
    public static void openManual(final String helpId) {
        try {
            String manual = System.getProperty("manual");
            if (manual == null || manual.isEmpty()) {
                LOG.log(Level.WARNING, "no manual set");
                return;
            }
            if (helpId == null || helpId.isEmpty()) {
                LOG.log(Level.WARNING, "no helpId set");
                return;
            }
            // With manual set to a base address and helpId "wizard", the browser opens
            // base#wizard; the help id is added as is, so text not allowed in a URI ends in a
            // URISyntaxException.
            URI uri = new URI(manual + "#" + helpId);
            Desktop.getDesktop().browse(uri);
        } catch (IOException | URISyntaxException ex) {
            // Address and browser failures are logged as severe and the call returns normally, so
            // callers get no error back.
            LOG.log(Level.SEVERE, null, ex);
        }
    }
}
