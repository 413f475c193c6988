package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

/**
 * Implementation of the show/hide toolbar button texts actions.
 */
public class ToolbarTextAction extends AbstractConvenienceAction {

    /* == Attribute == */
    /** action ID for show/hide toolbar button texts */
    public static final String ID = "action.toolbartext";

    /* == Membervariable == */
    private AbstractMainWindow mainWindow;
    /**
     * Target state applied on each action; it is not toggled. It defaults to false, so the button
     * texts are hidden until this is set.
     */
    private boolean toolbarButtonTextVisible;

    /* == Methoden == */
    /**
     * Creates a new instance of ToolbarText
     * @param mainWindow the specififc mainWindow
     */
    public ToolbarTextAction(AbstractMainWindow mainWindow) {
        setActionCommand(ID);
        this.mainWindow = mainWindow;
    }

    /**
     * Set property visibilty
     * @param visible the visibility to set
     */
    public void setToolbarButtonTextVisible(boolean visible) {
        this.toolbarButtonTextVisible = visible;
    }

    /** The event handler to process the show/hide toolbar button texts action.
     * @param evt Event that caused this call
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Applies the stored state, whatever the current visibility is.
        mainWindow.setToolbarButtonTextVisible(toolbarButtonTextVisible);
    }
}
