/*
 * Opens a manual link in the desktop browser. The link is read from the key Manual of a resource
 * bundle loaded at construction. The lookup and the browse run on a RequestProcessor thread so the
 * event thread does not wait for the browser.
 */
package de.welberen.draco.common.action;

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
    private ResourceBundle infoBundle;

    public ManualAction(String bundleName) {
        super(Bundle.action_manual_title());
        setActionCommand(ID);
        // getBundle throws MissingResourceException here if no bundle of that name exists, so
        // construction fails.
        infoBundle= ResourceBundle.getBundle(bundleName);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The key is read on each use, so a missing key only logs a warning instead of
                    // failing construction.
                    String url = infoBundle.getString("Manual");
                    // An empty value means there is no manual, and nothing opens.
                    if(!url.isEmpty()) {
                        Desktop.getDesktop().browse(new URI(url));
                    }
                } catch (MissingResourceException ex) {
                    LOG.warning(ex.getMessage());
                } catch (URISyntaxException ex) {
                    LOG.warning(ex.getMessage());
                } catch (IOException ex) {
                    LOG.warning(ex.getMessage());
                }
            }
        });

    }

}
