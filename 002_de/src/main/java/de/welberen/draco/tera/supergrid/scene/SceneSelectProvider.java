/*
 * Clears the selection of the super-grid scene. select puts every direct child of the main and
 * connection layers into a plain unselected state. When at least one widget was changed, it fires
 * a single "SuperGridViewScene.Selected" change through the shared PropertyChangeSupport.
 */
package de.welberen.draco.tera.supergrid.scene;

import java.awt.Point;
import java.beans.PropertyChangeSupport;

import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

/**
 * Bei Klick auf den leeren Bereich der Scene werden ALLE Elemente deselektiert.
 *
 */
public class SceneSelectProvider implements SelectProvider {

    private final LayerWidget mainLayer;
    private final LayerWidget connectionLayer;
    private final PropertyChangeSupport pcs;
    /**
     * This is the normal state with the selected flag off. setState replaces the whole state, so
     * any other flags on a reset widget go back to normal as well.
     */
    private final ObjectState deselected = ObjectState.createNormal().deriveSelected(false);

    public SceneSelectProvider(LayerWidget mainLayer, LayerWidget connectionLayer, PropertyChangeSupport pcs) {
        this.mainLayer = mainLayer;
        this.connectionLayer = connectionLayer;
        this.pcs = pcs;
    }

    @Override
    public boolean isAimingAllowed(Widget widget, Point localLocation, boolean invertSelection) {
        // With no aiming phase, a click selects at once.
        return false;
    }

    @Override
    public boolean isSelectionAllowed(Widget widget, Point localLocation, boolean invertSelection) {
        return true;
    }

    @Override
    public void select(Widget widget, Point localLocation, boolean invertSelection) {
        Widget changedWidget = null;
        for (Widget w : mainLayer.getChildren()) {
            if (!w.getState().equals(deselected)) {
                w.setState(deselected);
                changedWidget = w;
            }
        }

        for (Widget w : connectionLayer.getChildren()) {
            if (!w.getState().equals(deselected)) {
                w.setState(deselected);
                changedWidget = w;
            }
        }
        // Only the last widget that was reset is sent as the old value, with null as the new
        // value; if nothing changed, no event is fired.
        if (changedWidget != null) {
            pcs.firePropertyChange("SuperGridViewScene.Selected", changedWidget, null);
        }
    }
}
