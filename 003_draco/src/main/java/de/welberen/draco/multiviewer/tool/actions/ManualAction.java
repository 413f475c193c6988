/*
 * Opens a user manual in the desktop browser. The manual's address is read from the "Manual" key
 * of a resource bundle whose name is given at construction. Browsing runs on the default
 * RequestProcessor, off the calling thread, and failures there are logged as warnings.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;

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
    
    public final static String ID = "action.manual";
    
    private final ResourceBundle infoBundle;

    public ManualAction(final String manualFileName) {
        super(Bundle.ManualAction_action_manual_title());
        setActionCommand(ID);
        // The bundle is resolved once here; ResourceBundle.getBundle throws
        // MissingResourceException when no bundle of that name exists.
        infoBundle = ResourceBundle.getBundle(manualFileName);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // This first read runs on the calling thread outside the try block, so a missing "Manual"
        // key throws here instead of being logged.
        final String url = infoBundle.getString("Manual");
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty value opens no browser. A non-empty one is read again from the
                    // bundle to build the URI.
                    if (!url.isEmpty()) {
                        Desktop.getDesktop().browse(new URI(infoBundle.getString("Manual")));
                    }
                } catch (final MissingResourceException | URISyntaxException | IOException ex) {
                    LOG.warning(ex.getMessage());
                }
            }
        });
    }
}
