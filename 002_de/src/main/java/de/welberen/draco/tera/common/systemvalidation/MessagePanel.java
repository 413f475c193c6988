/*
 * Builds a read-only HTML log view: each add method formats its arguments into an HTML fragment
 * and appends it to the end of one HTMLDocument shown in a scrolling text pane, so entries appear
 * in the order of the calls. Every method that touches the content takes a single lock shared by
 * all instances, so appends and clears never interleave with one another. Insert failures are
 * logged at warning level and swallowed, so callers never see them.
 */
package de.welberen.draco.tera.common.systemvalidation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class MessagePanel extends JPanel {

    public enum Type { OK, INFO, WARNING, ERROR }

    private static final Logger LOG = Logger.getLogger(MessagePanel.class.getName());

    /**
     * Static, so calls on two different panels also wait on each other, not only calls on the same
     * panel.
     */
    private static final Lock lock = new ReentrantLock();

    private JTextPane taOutput = new JTextPane();
    private HTMLEditorKit kit;
    private HTMLDocument doc;

    public MessagePanel() {
        super(new BorderLayout());

        // The kit and document are installed explicitly so later insertHTML calls write into the
        // same document the pane displays.
        taOutput.setContentType("text/html");
        kit = new HTMLEditorKit();
        doc = new HTMLDocument();
        taOutput.setEditorKit(kit);
        taOutput.setDocument(doc);
        taOutput.setEditable(false);

        add(new JScrollPane(taOutput), BorderLayout.CENTER);

        JPanel panel = new JPanel();
        add(panel, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(700, 600));
    }

    public void addMainTitle(String title) {
        lock.lock();
        try {
            // The title is inserted unescaped, so any markup in it is rendered, and a null title
            // prints as "null".
            final String message = MessageFormat.format("<b>{0}</b><br>", title);

            kit.insertHTML(doc, doc.getLength(), message, 0, 0, null);
        } catch (BadLocationException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        } finally {
            lock.unlock();
        }
    }

    public void addInfoMessage(String message) {
        lock.lock();
        try {
            // The three breaks leave visible space between this text and the next entry.
            kit.insertHTML(doc, doc.getLength(), message + "<br><br><br>", 0, 0, null);
        } catch (BadLocationException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        } finally {
            lock.unlock();
        }
    }

    public void addMessage(String title, String text, String description, Type type) {
        lock.lock();
        try {
            // INFO keeps this default black, ERROR is red, WARNING orange and OK green.
            String color = "#000000";
            if (Type.ERROR == type)
                color = "#FF0000";
            else if (Type.WARNING == type)
                color = "#FFaa00";
            else if (Type.OK == type)
                color = "#008000";

            String message = null;
            // OK rows show only the title and status and drop text and description. Other types
            // add the text beside the status and the description on a second row, after an arrow.
            if (Type.OK == type) {
                message = MessageFormat.format("<table><tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td><td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td><td>&nbsp;</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td></tr></table><br>", title, color, type.toString());
            } else {
                message = MessageFormat.format("<table><tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td><td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td><td>{3}</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td><td>&#8658;&nbsp;{4}</td></tr></table><br>", title, color, type.toString(), text, description);
            }
            // Inserting at doc.getLength() appends the fragment after everything already shown.
            kit.insertHTML(doc, doc.getLength(), message, 0, 0, null);
        } catch (BadLocationException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        } finally {
            lock.unlock();
        }
    }

    public void clearMessages() {
        lock.lock();
        try {
            // Clears all entries under the same lock, so no append can land in the middle of the
            // clear.
            taOutput.setText("");
        } finally {
            lock.unlock();
        }
    }

}
