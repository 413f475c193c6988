package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

/**
 * Implementation of the show/hide toolbars actions.
 */
public class ToolbarAction extends AbstractConvenienceAction {

    /* == Attribute == */
    /** action ID for show/hide toolbar */
    public static final String ID = "action.toolbar";

    /* == Membervariable == */
    private AbstractMainWindow mainWindow;
    /**
     * Target state applied on each action; it is not toggled. It defaults to false, so the action
     * hides the toolbars until set.
     */
    private boolean toolbarVisible;

    /* == Methoden == */
    /**
     * Creates a new instance of Toolbar
     * @param mainWindow the specific mainWindow
     */
    public ToolbarAction(AbstractMainWindow mainWindow) {
        setActionCommand(ID);
        this.mainWindow = mainWindow;
    }

    /**
     * Set property visibilty
     * @param visible the visibility to set
     */
    public void setToolbarVisible(boolean visible) {
        this.toolbarVisible = visible;
    }

    /** The event handler to process the show/hide toolbars action.
     * @param evt Event that caused this call
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Applies the stored state, whatever the current visibility is.
        mainWindow.setToolbarVisible(toolbarVisible);
    }
}
