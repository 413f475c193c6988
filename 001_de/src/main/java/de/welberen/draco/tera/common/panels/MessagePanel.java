/*
 * Collects status lines as an HTML log in a read-only, scrollable text pane. Each public add
 * method builds an HTML fragment with MessageFormat and appends it to the end of the document
 * through the private addMessage. All of them run under one ReentrantLock, so concurrent callers
 * append whole fragments in turn, and clearMessages empties the pane under the same lock.
 */
package de.welberen.draco.tera.common.panels;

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

    public enum Type {

        OK, INFO, WARNING, ERROR
    }
    /**
     * System Logger fuer Debug-, Warning- und Error-Ausgaben
     */
    private final static Logger LOG = Logger.getLogger(MessagePanel.class.getName());
    /**
     * The private addMessage takes no lock itself and relies on its public callers holding this
     * one.
     */
    private final Lock lock = new ReentrantLock();
    private final JTextPane tpOutput;
    private final HTMLEditorKit kit;
    private final HTMLDocument doc;

    /**
     * The given pane is changed in place: a fresh HTMLEditorKit and HTMLDocument replace whatever
     * it held, and it becomes read-only.
     */
    public MessagePanel(final JTextPane textPane) {
        super(new BorderLayout());
        tpOutput = textPane;

        // texpane styles
        tpOutput.setContentType("text/html");
        kit = new HTMLEditorKit();
        doc = new HTMLDocument();
        tpOutput.setEditorKit(kit);
        tpOutput.setDocument(doc);
        tpOutput.setEditable(false);

        add(new JScrollPane(tpOutput), BorderLayout.CENTER);
        JPanel panel = new JPanel();
        add(panel, BorderLayout.SOUTH);

        setPreferredSize(new Dimension(700, 600));
    }

    public void addMainTitle(final String title) {
        lock.lock();
        try {
            // Arguments are inserted unescaped, so markup inside title is rendered rather than
            // shown as text.
            final String message = MessageFormat.format("<b>{0}</b><br>", title);
            addMessage(message);

        } finally {
            lock.unlock();
        }
    }

    public void addSubTitle(final String title) {
        lock.lock();
        try {
            final String message = MessageFormat.format("<table width=100%><tr style=\"background-color:#dddddd;\"><td style=\"height:25px;\"><b>{0}</b></td></tr></table>", title);
            addMessage(message);

        } finally {
            lock.unlock();
        }
    }

    public void addInfoMessage(final String message) {
        lock.lock();
        try {
            addMessage(message);
        } finally {
            lock.unlock();
        }
    }

    public void addMessage(final String title, final String text,
            final String description, final Type type) {
        lock.lock();
        try {
            String color = "#000000";
            String message;

            // INFO keeps the black default.
            if (Type.ERROR == type) {
                color = "#FF0000";
            } else if (Type.WARNING == type) {
                color = "#FFaa00";
            } else if (Type.OK == type) {
                color = "#008000";
            }
            // description must be non-null. A non-OK type with a non-empty description gets a
            // second row with an arrow before it; OK, or an empty description, gives a single row.
            // Example: title "Port", text "busy", description "" and WARNING give one row with
            // "Port" in bold, "WARNING" in #FFaa00, then "busy".
            if (Type.OK != type && !description.isEmpty()) {
                message = "<table>"
                        + "<tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td>"
                        + "<td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td>"
                        + "<td>{3}</td></tr>"
                        + "<tr><td>&nbsp;</td><td>&nbsp;</td><td>&#8658;&nbsp;{4}</td></tr>"
                        + "</table>";
                message = MessageFormat.format(message, title, color, type.toString(),
                        text, description);
            } else {
                message = "<table>"
                        + "<tr><td valign=\"top\" style=\"width:130;height:25px;\"><b>{0}</b></td>"
                        + "<td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td>"
                        + "<td valign=\"top\">{3}</td></tr>"
                        + "</table>";
                message = MessageFormat.format(message, title, color, type.toString(),
                        text);
            }

            addMessage(message);
        } finally {
            lock.unlock();
        }
    }

    private void addMessage(final String message) {
        if (tpOutput != null) {
            try {
                // Appends at the current end of the document without popping or pushing tags; on
                // failure the error is logged and that fragment is dropped.
                kit.insertHTML(doc, doc.getLength(), message, 0, 0, null);
            } catch (BadLocationException | IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    public void clearMessages() {
        lock.lock();
        try {
            if (tpOutput != null) {
                // Removes all fragments appended so far.
                tpOutput.setText("");
            }
        } finally {
            lock.unlock();
        }
    }
}
