/*
 * A tile with an icon and text that accepts drag-and-drop: any drop is accepted as a move and
 * completed at once, without reading the transferred data. The constructor sets the icon, puts the
 * text centred below it, and sets the border, tooltip and a 120x100 preferred size. It then
 * attaches a DropTarget with a single listener.
 */
package de.welberen.draco.tera.switchpreview.action;

import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class Disconnect extends JLabel {

    private static final Logger LOG = Logger.getLogger(Disconnect.class.getName());

    private final static ImageIcon DISCONNECT_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/disconnect.png", false);

    public Disconnect() {
        setIcon(DISCONNECT_ICON);
        // Draws a one-pixel line on the top and right edges only, in the look-and-feel colour
        // "nimbusBorder".
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        setHorizontalAlignment(JLabel.CENTER);
        setHorizontalTextPosition(JLabel.CENTER);
        setVerticalTextPosition(JLabel.BOTTOM);
        setText(Bundle.Disconnect_title());
        setToolTipText(Bundle.Disconnect_tooltip());
        setPreferredSize(new Dimension(120, 100));
        DropTarget dt = new DropTarget();
        try {
            // A new DropTarget accepts one listener and has none yet, so this exception is only
            // logged as a warning.
            dt.addDropTargetListener(new DefaultDragAndDropManager());
        } catch (TooManyListenersException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        setDropTarget(dt);
    }

    private static final class DefaultDragAndDropManager extends DropTargetAdapter {

        @Override
        public void drop(DropTargetDropEvent ev) {
            // Accepts every drop as a move and reports success; the transferable is never
            // inspected.
            ev.acceptDrop(DnDConstants.ACTION_MOVE);
            ev.dropComplete(true);
        }

    }
}
