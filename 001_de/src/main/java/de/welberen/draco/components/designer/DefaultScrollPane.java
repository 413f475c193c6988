/*
 * Scroll pane for the designer canvas that scrolls 30 pixels per step and uses a backing store for
 * viewport repaints.
 */
package de.welberen.draco.components.designer;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DefaultScrollPane extends JScrollPane {

    public DefaultScrollPane(final Component view) {
        super(view);
        getHorizontalScrollBar().setUnitIncrement(30);
        getVerticalScrollBar().setUnitIncrement(30);
        // Client property asking the viewport to use window blitting; BACKINGSTORE mode then
        // repaints from an off-screen buffer.
        getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    }
}
