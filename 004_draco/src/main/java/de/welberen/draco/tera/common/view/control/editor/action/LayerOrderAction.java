/*
 * Requests a change in a draw object's stacking order without performing it. Running the action
 * only publishes its Mode as a property change on the draw object, and whoever listens for
 * PROPERTY_LAYOUTORDER must do the reordering. Each Mode carries its localized text, which the
 * constructor uses as the action name.
 */
package de.welberen.draco.tera.common.view.control.editor.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.event.ActionEvent;

public class LayerOrderAction extends AbstractConvenienceAction {

    public enum Mode {

        FRONT(Bundle.LayerOrderAction_mode_bringToFront()),
        FORWARD(Bundle.LayerOrderAction_mode_bringForward()),
        BACK(Bundle.LayerOrderAction_mode_sendToBack()),
        BACKWARD(Bundle.LayerOrderAction_mode_sendBackward());

        private final String name;

        private Mode(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    public static final String ID = "action.layoutorder";
    public static final String PROPERTY_LAYOUTORDER = "LayerOrderAction.layoutorder";
    private final DrawObject drawObject;
    private final Mode mode;

    public LayerOrderAction(final Mode mode, final DrawObject drawObject) {
        super(mode.getName());
        this.mode = mode;
        setActionCommand(ID);
        this.drawObject = drawObject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The old value is null, so the event is delivered on every invocation, even when the same
        // mode fires twice in a row.
        drawObject.getPropertyChangeSupport().firePropertyChange(LayerOrderAction.PROPERTY_LAYOUTORDER, null, mode);
    }
}
