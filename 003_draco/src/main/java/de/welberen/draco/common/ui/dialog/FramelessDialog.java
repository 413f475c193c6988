/*
 * Builds an undecorated dialog on top of BaseDialog, owned by the main frame that WindowManager
 * provides. The constructor removes the decorations and draws a line border in the look and feel's
 * dark shadow colour. When a header is given, it puts the header at the top and attaches a
 * DragListener to it. create then adds the main component, packs, centres on the owner and makes
 * the first option the default button, in that order.
 */
package de.welberen.draco.common.ui.dialog;

import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * A <code>BaseDialog</code> without window decorations. A header component (for example a titled
 * separator) takes the place of the title bar at the top; the dialog can be moved by dragging it.
 * A thin line border marks the edge of the dialog.
 */
public final class FramelessDialog extends BaseDialog {

    /**
     * Creates a modal frameless dialog owned by the main frame.
     *
     * @param header the component shown at the top instead of a title bar, may be null
     * @param jComponent the main component of the dialog
     * @param options the buttons of the dialog, given as <code>Option</code>, <code>Action</code>
     * or button
     * @return the new {@link FramelessDialog}
     */
    public static FramelessDialog create(JComponent header, JComponent jComponent, final Object... options) {
        // Application modality blocks input to the application's other windows until the dialog
        // closes.
        return create(header, jComponent, Dialog.ModalityType.APPLICATION_MODAL, options);
    }

    /**
     * Creates a frameless dialog with the given modality, owned by the main frame.
     *
     * @param header the component shown at the top instead of a title bar, may be null
     * @param jComponent the main component of the dialog
     * @param modalityType the {@link java.awt.Dialog.ModalityType} to be set
     * @param options the buttons of the dialog, given as <code>Option</code>, <code>Action</code>
     * or button
     * @return the new {@link FramelessDialog}
     */
    public static FramelessDialog create(JComponent header, JComponent jComponent, final Dialog.ModalityType modalityType, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        final FramelessDialog dlg = new FramelessDialog(owner, header, modalityType, options);

        dlg.addMainComponent(jComponent);
        // pack comes before setLocationRelativeTo so that the centring uses the packed size;
        // packing also makes the dialog displayable, after which setUndecorated may no longer be
        // called.
        dlg.pack();
        dlg.setLocationRelativeTo(owner);

        // As in BaseDialog, the first option becomes the default button.
        if (0 < options.length) {
            dlg.setDefaultButton(options[0]);
        }

        return dlg;
    }

    private FramelessDialog(Window owner, JComponent header, final Dialog.ModalityType modalityType, final Object... options) {
        super(owner, null, modalityType, options);
        // Must happen before the dialog becomes displayable, which pack() does.
        setUndecorated(true);
        // The border stands in for the frame edge the system decorations would draw; the
        // controlDkShadow key yields the current look and feel's colour.
        getRootPane().setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlDkShadow")));

        if (null != header) {
            // One instance serves both listener types because pressing records the anchor that
            // dragging reads.
            final DragListener dragListener = new DragListener(this);
            header.addMouseListener(dragListener);
            header.addMouseMotionListener(dragListener);
            getContentPane().add(header, BorderLayout.NORTH);
        }
    }

    /**
     * Moves the dialog while the header is dragged, since there is no title bar to grab.
     */
    private static final class DragListener extends MouseAdapter {

        private final Window window;
        /**
         * Cursor position at the press, in header coordinates; null while no press is active.
         */
        private Point pressPoint = null;

        DragListener(final Window window) {
            this.window = window;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            pressPoint = e.getPoint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            pressPoint = null;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // A drag event with no recorded press, for example one after a release, is ignored.
            if (null != pressPoint) {
                final Point location = window.getLocation();
                // The event is in header coordinates and the header moves with the window, so the
                // offset from the press point is the step since the last move: a press at (10, 5)
                // and a drag to (25, 8) move the window 15 right and 3 down, which puts the cursor
                // back at (10, 5) in the header.
                window.setLocation(location.x + e.getX() - pressPoint.x, location.y + e.getY() - pressPoint.y);
            }
        }
    }

}
