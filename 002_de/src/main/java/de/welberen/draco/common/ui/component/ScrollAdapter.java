/*
 * Implements grab-and-pan scrolling. mousePressed records the screen point and the viewport's view
 * position. mouseDragged moves the view opposite to the mouse offset since the press, and on the
 * first drag it swaps in a move cursor. mouseReleased clears this state and restores the cursor.
 * startPoint doubles as the flag for a drag in progress, so drags that began with another button,
 * or outside a viewport, are ignored. The viewport is looked up on every event by walking up the
 * parent chain.
 */
package de.welberen.draco.common.ui.component;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Mouse listener that scrolls the view of the enclosing {@link JViewport} while the component is
 * dragged with the left mouse button ("grab and pan"). It has to be added as mouse listener and
 * as mouse motion listener of the component. Without an enclosing viewport it does nothing.
 */
public class ScrollAdapter extends MouseAdapter {

    private final JComponent component;
    private final Cursor dragCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    /**
     * Null means the drag cursor is not set; a non-null value is the cursor to restore on release.
     */
    private Cursor originalCursor = null;
    private Point startPoint = null;
    private Point startViewPosition = null;

    public ScrollAdapter(final JComponent component) {
        this.component = component;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        final JViewport viewport = getViewport();
        if (null == viewport || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        // The start point is kept in screen coordinates, since the component moves while
        // scrolling.
        startPoint = e.getLocationOnScreen();
        startViewPosition = viewport.getViewPosition();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        final JViewport viewport = getViewport();
        if (null == viewport || null == startPoint) {
            return;
        }
        if (null == originalCursor) {
            originalCursor = component.getCursor();
            component.setCursor(dragCursor);
        }
        final Point point = e.getLocationOnScreen();
        final Rectangle viewRect = viewport.getViewRect();
        // maxX is the largest view position that still fills the view rect. A view narrower than
        // the viewport gives 0, which rules out horizontal scrolling.
        final int maxX = Math.max(0, viewport.getView().getWidth() - viewRect.width);
        final int maxY = Math.max(0, viewport.getView().getHeight() - viewRect.height);
        // Example: a press at screen x 500 with view x 100, then a drag to 450, gives x = 100 -
        // (450 - 500) = 150. That value is then clamped to 0..maxX, so the view never moves past
        // its content.
        final int x = Math.max(0, Math.min(maxX, startViewPosition.x - (point.x - startPoint.x)));
        final int y = Math.max(0, Math.min(maxY, startViewPosition.y - (point.y - startPoint.y)));
        viewport.setViewPosition(new Point(x, y));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Cleared on the release of any button, so a drag never carries over into the next press.
        startPoint = null;
        startViewPosition = null;
        if (null != originalCursor) {
            component.setCursor(originalCursor);
            originalCursor = null;
        }
    }

    private JViewport getViewport() {
        Container container = component.getParent();
        while (null != container && !(container instanceof JViewport)) {
            container = container.getParent();
        }
        // Null when the loop went past the top without finding a viewport; casting null is
        // allowed.
        return (JViewport) container;
    }
}
