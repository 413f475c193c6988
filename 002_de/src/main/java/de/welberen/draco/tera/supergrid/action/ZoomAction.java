/*
 * Handles mouse wheel events on a widget of a scene. It rejects events without the zoom modifiers,
 * computes the new factor from the wheel steps and clamps it. It then either hands the factor to
 * the scene animator, or sets it directly and scrolls the view, and finally reports the change to
 * the registered listeners.
 */
package de.welberen.draco.tera.supergrid.action;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Zooms a scene with the mouse wheel while the scene's zoom modifier (Ctrl by default) is held, keeping the
 * point under the mouse in place. Each change of the zoom factor is reported as {@link #PROPERTY_ZOOM} with the
 * old and new factor (Double), so a zoom control can follow.
 */
public class ZoomAction extends WidgetAction.Adapter {

    public static final String PROPERTY_ZOOM = "ZoomAction.Zoom";

    /**
     * Each wheel step multiplies or divides the factor by this value; two steps up from 1.0 give
     * 1.2 and then 1.44.
     */
    private static final double ZOOM_MULTIPLIER = 1.2;
    /**
     * The range of the zoom control: 10 to 300 percent.
     */
    private static final double MIN_ZOOM = 0.1;
    private static final double MAX_ZOOM = 3.0;

    private final boolean useAnimator;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * @param useAnimator true to animate the change of the zoom factor, false to set it at once
     */
    public ZoomAction(boolean useAnimator) {
        this.useAnimator = useAnimator;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public State mouseWheelMoved(Widget widget, WidgetMouseWheelEvent event) {
        final Scene scene = widget.getScene();
        final int modifiers = scene.getInputBindings().getZoomActionModifiers();
        // Every bit of the scene's zoom modifiers must be held, and other bits are allowed. A zero
        // rotation changes nothing, so the event is left to other actions.
        if ((event.getModifiers() & modifiers) != modifiers || event.getWheelRotation() == 0) {
            return State.REJECTED;
        }

        // With the animator, the target factor is used, so quick steps build on the zoom still
        // being animated rather than on the zoom currently shown.
        final double oldZoom = useAnimator ? scene.getSceneAnimator().getTargetZoomFactor() : scene.getZoomFactor();
        double zoom = oldZoom;
        // Wheel up (negative rotation) zooms in.
        final int steps = Math.abs(event.getWheelRotation());
        for (int i = 0; i < steps; i++) {
            zoom = event.getWheelRotation() < 0 ? zoom * ZOOM_MULTIPLIER : zoom / ZOOM_MULTIPLIER;
        }
        // One step up from 2.8 gives 3.36, which is clamped to 3.0. At 3.0 the step gives 3.0
        // again, so the event is consumed with no scroll and no event fired.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (zoom == oldZoom) {
            return State.CONSUMED;
        }

        if (useAnimator) {
            scene.getSceneAnimator().animateZoomFactor(zoom);
        } else {
            final JComponent view = scene.getView();
            final Point sceneLocation = widget.convertLocalToScene(event.getPoint());
            // The mouse point's position in the view is taken before zooming so that it can be
            // compared with its position afterwards.
            final Point oldViewLocation = view != null ? scene.convertSceneToView(sceneLocation) : null;

            scene.setZoomFactor(zoom);
            // validate lays the scene out at the new zoom, so the conversion that follows uses the
            // new scale.
            scene.validate();

            // Scrolls so that the point under the mouse stays where it was.
            if (view != null) {
                final Point newViewLocation = scene.convertSceneToView(sceneLocation);
                final Rectangle visibleRect = view.getVisibleRect();
                visibleRect.translate(newViewLocation.x - oldViewLocation.x, newViewLocation.y - oldViewLocation.y);
                view.scrollRectToVisible(visibleRect);
            }
        }
        pcs.firePropertyChange(PROPERTY_ZOOM, Double.valueOf(oldZoom), Double.valueOf(zoom));
        return State.CONSUMED;
    }
}
