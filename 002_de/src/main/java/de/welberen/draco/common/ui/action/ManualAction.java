/*
 * Opens a manual address, read from a resource bundle under the key Manual, in the desktop
 * browser, and does the work on a background RequestProcessor task.
 */
package de.welberen.draco.common.ui.action;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.openide.util.RequestProcessor;

/**
 * Öffnet die im Bundle unter "Manual" hinterlegte Adresse des Handbuchs im Browser.
 *
 */
public final class ManualAction extends AbstractConvenienceAction {

    final static System.Logger LOG = System.getLogger(ManualAction.class.getName());
    
    public final static String ID = "action.manual";
    private final ResourceBundle infoBundle;

    public ManualAction(String bundleName) {
        super(Bundle.action_manual_title());
        setActionCommand(ID);
        // ResourceBundle.getBundle throws MissingResourceException if no bundle of that name
        // exists, so a bad name fails at construction rather than at click time.
        this.infoBundle = ResourceBundle.getBundle(bundleName);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The key lookup and browser call run on a RequestProcessor thread, not on the thread that
        // delivered the event.
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = infoBundle.getString("Manual");
                    // An empty value is skipped silently. A missing key, a malformed URI or a
                    // browse failure is logged as a warning.
                    if (!url.isEmpty()) {
                        Desktop.getDesktop().browse(new URI(url));
                    }
                } catch (MissingResourceException | URISyntaxException | IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, ex);
                }
            }
        });
    }

}
