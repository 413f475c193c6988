/*
 * Shows an append-only HTML message log in a read-only text pane inside a scroll pane. The public
 * add methods build HTML fragments and append them to the end of one HTMLDocument through the
 * editor kit. Each runs under a ReentrantLock so that fragments from concurrent callers do not
 * interleave, and clearMessages empties the pane under the same lock. The private addMessage takes
 * no lock of its own and relies on its callers holding it.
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

public class MessagePanel extends javax.swing.JPanel {

    public static enum Type {
        OK,
        INFO,
        WARNING,
        ERROR;
    }

    private static final Logger LOG = Logger.getLogger(MessagePanel.class.getName());
    
    private final Lock lock = new ReentrantLock();

    private JTextPane tpOutput;
    private HTMLEditorKit kit;
    private HTMLDocument doc;

    /**
     * The given text pane is switched to HTML, with a fresh kit and document owned by this panel,
     * and is made read-only. The preferred size is 700 by 600 pixels.
     */
    public MessagePanel(final JTextPane textPane) {
        super(new BorderLayout());
        tpOutput = textPane;
        tpOutput.setContentType("text/html");
        kit = new HTMLEditorKit();
        doc = new HTMLDocument();
        tpOutput.setEditorKit(kit);
        tpOutput.setDocument(doc);
        tpOutput.setEditable(false);
        add(new JScrollPane(tpOutput), BorderLayout.CENTER);
        final JPanel panel = new JPanel();
        add(panel, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(700, 600));
	}

    public void addMainTitle(final String title) {
        lock.lock();
        try {
            // The title is set in bold and followed by a line break. It is inserted without
            // escaping, so any markup in it is rendered.
            final String message = MessageFormat.format("<b>{0}</b><br>", title);
            addMessage(message);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The message is inserted as raw HTML, with no line break added.
     */
    public void addInfoMessage(String message) {
        lock.lock();
        try {
            addMessage(message);
        } finally {
            lock.unlock();
        }
    }
	
	public void addMessage(final String title, final String text, final String description, final Type type) {
        lock.lock();
		try {
            String message;
            // The colour follows the type: ERROR is red, WARNING is orange, OK is green, and INFO
            // keeps the default black.
            String color = "#000000";
            if (Type.ERROR == type) {
                color = "#FF0000";
            } else if (Type.WARNING == type) {
                color = "#FFaa00";
            } else if (Type.OK == type) {
                color = "#008000";
            }
            // description must not be null. An OK message or an empty description gets a blank
            // second table row; otherwise the description appears in the text column of the second
            // row, after an arrow.
            if ((Type.OK == type) || description.isEmpty()) {
                message = MessageFormat.format("<table><tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td><td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td><td>{3}</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td></tr></table><br>", title, color, type.toString(), text );
            } else {
                message = MessageFormat.format("<table><tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td><td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td><td>{3}</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td><td>&#8658;&nbsp;{4}</td></tr></table><br>", title, color, type.toString(), text, description );
            }
            addMessage(message);
		} finally {
            lock.unlock();
		}
	}

    /**
     * Each fragment is inserted at doc.getLength(), so it lands after everything already shown. A
     * BadLocationException or IOException is logged and the fragment is dropped.
     */
    private void addMessage(final String message) {
        if (tpOutput != null) {
            try {
                kit.insertHTML(doc, doc.getLength(), message, 0, 0, null);
            } catch (BadLocationException ex) {
                LOG.log(Level.WARNING, null, ex);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    public void clearMessages() {
        lock.lock();
        try {
            if (tpOutput != null) {
                // Emptying the pane's text clears all messages, so later fragments are appended to
                // an empty view.
                tpOutput.setText("");
            }
        } finally {
            lock.unlock();
        }
    }
}
