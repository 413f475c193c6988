/*
 * Support panel that shows a bundled HTML contact page in a read-only editor pane and opens the
 * page's links with the desktop mail client or browser. The page is loaded from the classpath
 * once, at construction. If loading fails, the pane shows the word Error instead.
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

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class JPanelSupport extends JPanel {

    private static final System.Logger LOG = System.getLogger(JPanelSupport.class.getName());

    /**
     * Absolute classpath path; getResource returns null when no such resource is on the classpath.
     */
    private static final String CONTACT_PATH = "/de/welberen/draco/components/resources/Contact_en.htm";

    public JPanelSupport() {
        setLayout(new BorderLayout());

        URL data = JPanelSupport.class.getResource(CONTACT_PATH);

        final JEditorPane pane = new JEditorPane();
        pane.setBorder(null);
        pane.setFocusable(false);

        pane.setContentType("text/html");
        pane.setEditable(false);
        pane.setPreferredSize(new Dimension(450, 250));

        pane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent ev) {
                // Only ACTIVATED events, which are clicks, open a link. ENTERED and EXITED events
                // go to the else branch, which resets the cursor to the default.
                if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    // getURL is null when the link's href could not be turned into a URL, and such
                    // clicks are ignored.
                    if (null != ev.getURL()) {
                        try {
                            URI uri = ev.getURL().toURI();
                            // mailto links go to Desktop.mail and every other scheme to
                            // Desktop.browse. getDesktop throws UnsupportedOperationException
                            // where desktop integration is not supported, and that exception is
                            // not caught here.
                            if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                                Desktop.getDesktop().mail(uri);
                            } else {
                                Desktop.getDesktop().browse(uri);
                            }
                        } catch (URISyntaxException ex) {
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        } catch (IOException ex) {
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        }
                    }
                } else {
                    pane.setCursor(Cursor.getDefaultCursor());
                }
            }
        });
        try {
            // setPage throws IOException for a null URL as well as for read failures, so a missing
            // contact page also ends in the Error text.
            pane.setPage(data);
        } catch (IOException ex) {
            pane.setText("Error");
        }
        add(pane);
    }
}
