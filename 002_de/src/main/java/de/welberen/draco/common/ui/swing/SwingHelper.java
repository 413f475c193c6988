/*
 * Static helpers around the event dispatch thread and the AWT toolkit. invokeAndWait and setCursor
 * both check whether they already run on that thread, and if so they run their work inline.
 * getClipboard only picks a toolkit. invokeAndWait blocks the caller until the work is done,
 * whereas setCursor only queues it with invokeLater, so the cursor can change after setCursor
 * returns.
 */
package de.welberen.draco.common.ui.swing;

import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Helpers for work that has to be done on the event dispatch thread.
 */
public final class SwingHelper {

    private SwingHelper() {
        // util class
    }

    /**
     * Runs the runnable on the event dispatch thread and waits until it is done. Called on the
     * event dispatch thread, the runnable is run at once; an exception it throws is then also
     * wrapped into an {@link InvocationTargetException}, as {@link SwingUtilities#invokeAndWait}
     * does.
     */
    public static void invokeAndWait(final Runnable runnable) throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                runnable.run();
            } catch (RuntimeException | Error ex) {
                // Error is caught too, so the inline path reports failures the way
                // SwingUtilities.invokeAndWait does, and the caller has a single exception path
                // either way.
                throw new InvocationTargetException(ex);
            }
        } else {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    /**
     * Sets the cursor of the given {@link Cursor} type (e.g. {@link Cursor#WAIT_CURSOR}) on the
     * main frame. May be called from any thread; without a main frame nothing happens.
     */
    public static void setCursor(final int cursorType) {
        // The cursor object is created on the calling thread; only the frame lookup and setCursor
        // run on the event dispatch thread.
        final Cursor cursor = Cursor.getPredefinedCursor(cursorType);
        final Runnable runnable = () -> {
            // The main frame is looked up when the runnable runs, not when setCursor is called.
            final JFrame mainFrame = WindowManager.getInstance().getMainFrame();
            if (null != mainFrame) {
                mainFrame.setCursor(cursor);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Returns the system clipboard of the component's toolkit, or {@code null} if there is no
     * clipboard (headless) or access to it is not allowed.
     */
    public static Clipboard getClipboard(final Component component) {
        // A null component falls back to the default toolkit instead of throwing.
        final Toolkit toolkit = null == component ? Toolkit.getDefaultToolkit() : component.getToolkit();
        try {
            return toolkit.getSystemClipboard();
        } catch (HeadlessException | SecurityException ex) {
            return null;
        }
    }
}
