/*
 * Requests deletion of one draw object by firing a property change on that object's own support;
 * the actual removal is done by whichever listeners handle that property.
 */
package de.welberen.draco.tera.common.customview.editor.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.event.ActionEvent;

public class DeleteAction extends AbstractConvenienceAction {

    public static final String PROPERTY_DELETE = "DeleteAction.Delete";
    private final DrawObject drawObject;

    public DeleteAction(final DrawObject drawObject) {
        super(Bundle.DeleteAction_title());
        this.drawObject = drawObject;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The false-to-true values always differ, so the event is never suppressed as a no-op
        // change.
        drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_DELETE, false, true);
    }
}
