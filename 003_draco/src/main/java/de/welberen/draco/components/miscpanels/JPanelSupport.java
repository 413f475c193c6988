/*
 * Builds a fixed-size, read-only HTML panel whose content comes from a classpath resource and
 * whose links are handed to the desktop. Mailto links go to the mail client and every other link
 * goes to the browser. All the work happens in the constructor, and the hyperlink listener needs
 * only the event's URL.
 */
package de.welberen.draco.components.miscpanels;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class JPanelSupport extends JPanel {
    
    private static final Logger LOG = Logger.getLogger(JPanelSupport.class.getName());

    private static final String CONTACT_PATH = "/de/welberen/draco/components/resources/Contact_en.htm"; // NOI18N

    public JPanelSupport() {
        setLayout(new BorderLayout());

        // The path starts with a slash, so it is resolved from the classpath root. If the resource
        // is absent the URL is null, setPage then throws IOException, and the fallback text below
        // is shown instead.
        final URL data = JPanelSupport.class.getResource(CONTACT_PATH);
        final JEditorPane pane = new JEditorPane();
        pane.setBorder(null);
        pane.setFocusable(false);
        pane.setContentType("text/html"); // NOI18N
        pane.setEditable(false);
        pane.setPreferredSize(new Dimension(450, 250));
        pane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent ev) {
                // take care of cursor change on link
                if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    if (null != ev.getURL()) {
                        try {
                            // toURI fails for URL text that is not a legal URI. That failure, and
                            // any IOException from the desktop call, is only logged and the panel
                            // stays as it is.
                            final URI uri = ev.getURL().toURI();
                            // The scheme comparison ignores case, so "MAILTO:" links also open the
                            // mail client.
                            if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                                Desktop.getDesktop().mail(uri);
                            } else {
                                Desktop.getDesktop().browse(uri);
                            }
                        } catch (URISyntaxException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        } catch (IOException ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    }
                } else {
                    pane.setCursor(Cursor.getDefaultCursor());
                }
            }
        });
        try {
            pane.setPage(data);
        } catch (IOException ex) {
            pane.setText("Error"); // NOI18N
        }
        add(pane);
    }
}
