/*
 * Action that opens the manual in the desktop browser, taking its URL from the "Manual" key of a
 * resource bundle named at construction. Lookup and browsing run on the RequestProcessor, off the
 * calling thread; a missing key, a malformed URI or a browse failure is logged as a warning, and
 * an empty URL does nothing.
 */
package de.welberen.draco.common.ui.action;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

public final class ManualAction extends AbstractConvenienceAction {

    static final Logger LOG = Logger.getLogger(ManualAction.class.getName());
    public static final String ID = "action.manual";    
    private final ResourceBundle infoBundle;

    public ManualAction(final String bundleName) {
        super(Bundle.action_manual_title());
        setActionCommand(ID);
        // Loaded once here, so a missing bundle throws MissingResourceException at construction,
        // outside the catch in actionPerformed.
        infoBundle = ResourceBundle.getBundle(bundleName);
    }
    

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Posting keeps the key lookup and browser launch off the calling event thread.
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = infoBundle.getString("Manual");
                    // An empty value turns the action into a no-op rather than a URI error.
                    if (!url.isEmpty()) {
                        Desktop.getDesktop().browse(new URI(url));
                    }
                } catch (MissingResourceException | URISyntaxException | IOException ex) {
                    LOG.warning(ex.getMessage());
                }
            }
        });
    }
}
