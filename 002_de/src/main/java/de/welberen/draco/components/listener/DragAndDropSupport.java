package de.welberen.draco.components.listener;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.AWTEventListener;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A glass pane component that consumes drag&drop events, so that components
 * below it do not receive them.
 *
 */
public class DragAndDropSupport extends JComponent implements AncestorListener {

    private static final System.Logger LOG = System.getLogger( DragAndDropSupport.class.getName() );

    private Component oldGlassPane;
    private Component parent;
    private DropTarget dt;

    /**
     * The parent is used to find the root pane whose glass pane is replaced
     * by this component.
     *
     * @param parent the parent component
     */
    public DragAndDropSupport(Component parent) {
        this.parent = parent;
        // The drop target is bound to this glass pane, so drag and drop events reach its listeners
        // instead of the components underneath.
        dt = new DropTarget();
        dt.setComponent(this);
    }

    /**
     * Adds the DragAndDropManager as a DropTargetListener of this component.
     *
     * @param dadManager the listener receiving the drag&drop events
     */
    public void addDropTargetListener(DragAndDropManager dadManager) {
        // A DropTarget takes only one listener; a second call logs a warning and keeps the first.
        try {
            dt.addDropTargetListener(dadManager);
        } catch (final TooManyListenersException ex) {
            LOG.log( System.Logger.Level.WARNING, "", ex);
        }
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Assumes the parent is already inside a root pane when this component is added to its
        // ancestors.
        JRootPane rootPane = SwingUtilities.getRootPane(parent);
        // Hide the "old" GlassPane & remove it
        oldGlassPane = rootPane.getGlassPane();
        oldGlassPane.setVisible(false);

        // A glass pane that listens to global AWT events is unhooked so it stops reacting while
        // hidden; it is not hooked back on removal.
        if (oldGlassPane instanceof AWTEventListener) {
            Toolkit.getDefaultToolkit().removeAWTEventListener((AWTEventListener) oldGlassPane);
        }
        rootPane.setGlassPane(this);
        setVisible(true);
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        setVisible(false);
        JRootPane rootPane = SwingUtilities.getRootPane(parent);
        // The earlier glass pane is put back only if one was saved. It stays invisible, as it was
        // hidden when replaced.
        if (rootPane != null && oldGlassPane != null) {
            rootPane.setGlassPane(oldGlassPane);
        }

    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

}
