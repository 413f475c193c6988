/*
 * The action holds no delete logic of its own: it only raises an event on the given DrawObject,
 * and listeners for PROPERTY_DELETE act on it. Unlike copy, cut and paste, no accelerator is set.
 */
package de.welberen.draco.components.designer.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.designer.DrawObject;

import java.awt.event.ActionEvent;

/**
 * Löst das Löschen über ein PropertyChange-Event des {@link DrawObject} aus.
 */
public class DeleteAction extends AbstractConvenienceAction {

    public static final String PROPERTY_DELETE = "DeleteAction.Delete";
    
    public final static String ID = "action.delete";

    private final DrawObject drawObject;

    public DeleteAction(final DrawObject drawObject) {
        super(Bundle.DeleteAction_title());
        setActionCommand(ID);
        this.drawObject = drawObject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Old value false and new value true differ, so PropertyChangeSupport delivers the event
        // on every trigger.
        drawObject.getPropertyChangeSupport().firePropertyChange(PROPERTY_DELETE, false, true);
    }

}
