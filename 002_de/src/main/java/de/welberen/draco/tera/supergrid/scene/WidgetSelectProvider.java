/*
 * Makes the clicked widget the only selected one in the super-grid scene. It resets every direct
 * child of the main and connection layers, marks the clicked widget selected, and announces it
 * through the shared PropertyChangeSupport.
 */
package de.welberen.draco.tera.supergrid.scene;

import java.awt.Point;
import java.beans.PropertyChangeSupport;

import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

/**
 * Implementation of SelectProvider. To be set to a Widget.
 *
 */
public class WidgetSelectProvider implements SelectProvider {

    private final LayerWidget mainLayer;
    private final LayerWidget connectionLayer;
    private final PropertyChangeSupport pcs;
    private final ObjectState deselected = ObjectState.createNormal().deriveSelected(false);
    private final ObjectState selected = ObjectState.createNormal().deriveSelected(true);

    public WidgetSelectProvider(LayerWidget mainLayer, LayerWidget connectionLayer, PropertyChangeSupport pcs) {
        this.mainLayer = mainLayer;
        this.connectionLayer = connectionLayer;
        this.pcs = pcs;
    }

    @Override
    public boolean isAimingAllowed(Widget widget, Point localLocation, boolean invertSelection) {
        return false;
    }

    @Override
    public boolean isSelectionAllowed(Widget widget, Point localLocation, boolean invertSelection) {
        return true;
    }

    @Override
    public void select(Widget widget, Point localLocation, boolean invertSelection) {
        // A widget already in the selected state is left alone and fires no event. invertSelection
        // is ignored, so repeated clicks never deselect.
        if (!widget.getState().equals(selected)) {
            for (Widget w : mainLayer.getChildren()) {
                w.setState(deselected);
            }

            for (Widget w : connectionLayer.getChildren()) {
                w.setState(deselected);
            }

            // This is set after the layer loops because the clicked widget may itself be a layer
            // child that the loops have just reset.
            widget.setState(selected);
            pcs.firePropertyChange("SuperGridViewScene.Selected", null, widget);
        }
    }
}
