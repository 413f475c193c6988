/*
 * Save menu item that only sets the session-specific label and tooltip on the inherited
 * SaveAction.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.ui.action.SaveAction;

/**
 * The save session menu item
 */
public class SaveSessionAction extends SaveAction {
    
    public SaveSessionAction() {
        super(Bundle.SaveSessionAction_title());
        setShortDescription(Bundle.SaveSessionAction_tooltip());
    }
}
