/*
 * Shows a growing, read-only log of HTML-formatted messages inside a scroll pane. The constructor
 * installs a fresh HTML editor kit and document on the given text pane. Each public add method
 * holds the shared lock while it builds markup and passes it to the private appender, which
 * inserts it at the end of the document. clearMessages takes the same lock, so clearing and
 * appending never overlap.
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
    
    /**
     * The type picks the status colour and, for OK, a shorter row without text or description.
     */
    public static enum Type {OK, INFO, WARNING, ERROR};
    private static final Logger LOG = Logger.getLogger(MessagePanel.class.getName());

    /**
     * Reentrant, so a locked public method can safely call code that might lock again on the same
     * thread.
     */
    private final Lock lock = new ReentrantLock();
    
    private JTextPane tpOutput;
    private HTMLEditorKit kit;
    private HTMLDocument doc;
    
    public MessagePanel(JTextPane textPane) {
        super(new BorderLayout());
        
        this.tpOutput = textPane;
        tpOutput.setContentType("text/html");
        kit = new HTMLEditorKit();
        doc = new HTMLDocument();
        tpOutput.setEditorKit(kit);
        tpOutput.setDocument(doc);
        tpOutput.setEditable(false);
        
        add(new JScrollPane(tpOutput), BorderLayout.CENTER);
        
        // Statuszeile einfuegen
        JPanel panel = new JPanel();
        add(panel, BorderLayout.SOUTH);
        
        // Sets a 700 by 600 pixel starting size for layouts that honour preferred sizes.
        setPreferredSize(new Dimension(700, 600));
    }
    
    
    public void addMainTitle(final String title) {
        lock.lock();
        try {
            // The pattern has no apostrophes, so MessageFormat quoting never applies, and the
            // title goes in unescaped, so any HTML in it is rendered.
            String message = MessageFormat.format("<b>{0}</b><br>", title);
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
    
    public void addMessage(final String title, final String text, final String description, final Type type) {
        lock.lock();
        try {
            // Black stays the colour for INFO and for a null type.
            String color = "#000000";
            if(Type.ERROR == type) {
                color = "#FF0000";
            }
            else if(Type.WARNING == type) {
                color = "#FFaa00";
            }
            else if(Type.OK == type) {
                color  = "#008000";
            }

            String message;
            // For OK, text and description are dropped: addMessage("Build", "x", "y", Type.OK)
            // shows only "Build" and a green "OK", with blank cells elsewhere.
            if(Type.OK == type) {
                message = MessageFormat.format("<table><tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td><td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td><td>&nbsp;</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td></tr></table><br>",
                        title, color, type.toString());
            } 
            else {
                // The second row puts the description in the third column after an entity and a
                // space, under the text.
                message = MessageFormat.format("<table><tr><td valign=\"top\" style=\"width:130;\"><b>{0}</b></td><td valign=\"top\" align=\"center\" style=\"width:85; color:{1}\">{2}</td><td>{3}</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td><td>&#8658;&nbsp;{4}</td></tr></table><br>",
                        title, color, type.toString(), text, description);
            }
            addMessage(message);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Takes no lock itself, so public callers must hold it; insertion errors are only logged, and
     * the message is lost.
     */
    private void addMessage(final String message) {
        if(tpOutput != null) {
            try {
                kit.insertHTML(doc, doc.getLength(), message, 0, 0, null);
            } catch(BadLocationException ex) {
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
                tpOutput.setText("");
            }
        } finally {
            lock.unlock();
        }
    }

}
