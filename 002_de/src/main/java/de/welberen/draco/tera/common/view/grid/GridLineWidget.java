/*
 * A NetBeans Visual Library ConnectionWidget that carries one Edge. Its stroke is 2 wide normally
 * and 4 wide while selected. Both strokes are shared static instances, since BasicStroke cannot be
 * changed.
 */
package de.welberen.draco.tera.common.view.grid;

import java.awt.BasicStroke;

import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;

/**
 * The line of an {@link Edge} between two matrices. A selected line is drawn thicker.
 */
public class GridLineWidget extends ConnectionWidget {

    private static final BasicStroke DEFAULT_STROKE = new BasicStroke(2f);
    private static final BasicStroke SELECTION_STROKE = new BasicStroke(4f);

    private final Edge edge;

    public GridLineWidget(Scene scene, Edge edge) {
        super(scene);
        this.edge = edge;
        setStroke(DEFAULT_STROKE);
    }

    /**
     * Returns the edge passed to the constructor.
     */
    public Edge getNode() {
        return edge;
    }

    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        // The superclass runs first so the widget's own state handling is kept. The stroke then
        // follows the new state for both selecting and deselecting.
        super.notifyStateChanged(previousState, newState);
        setStroke(newState.isSelected() ? SELECTION_STROKE : DEFAULT_STROKE);
    }
}
