/*
 * Action that requests a change in a draw object's stacking order without doing the reorder
 * itself. It fires a PROPERTY_LAYOUTORDER property change whose new value is the chosen Mode.
 * Listeners on the object's PropertyChangeSupport carry out the reorder, and the Mode's localized
 * name doubles as the action label.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.event.ActionEvent;

public class LayerOrderAction extends AbstractConvenienceAction {

    public static final String ID = "action.layoutorder";
    public static final String PROPERTY_LAYOUTORDER = "LayerOrderAction.layoutorder";

    private final DrawObject drawObject;

    private final Mode mode;

    public LayerOrderAction(Mode mode, DrawObject drawObject) {
        super(mode.getName());
        this.mode = mode;
        setActionCommand(ID);
        this.drawObject = drawObject;
    }

    public enum Mode {
        FRONT(Bundle.LayerOrderAction_mode_bringToFront()),
        FORWARD(Bundle.LayerOrderAction_mode_bringForward()),
        BACK(Bundle.LayerOrderAction_mode_sendToBack()),
        BACKWARD(Bundle.LayerOrderAction_mode_sendBackward());

        private final String name;

        private Mode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With null as the old value and a non-null mode, PropertyChangeSupport never drops the
        // event as unchanged, so choosing the same mode again fires again.
        drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_LAYOUTORDER, null, mode);
    }

}
