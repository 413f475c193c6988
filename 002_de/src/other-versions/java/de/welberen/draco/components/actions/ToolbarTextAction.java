/*
 * Action that applies a stored flag for showing toolbar button text to the main window when
 * performed.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

public class ToolbarTextAction extends AbstractConvenienceAction {

    public final static String ID = "action.toolbartext";

    private final AbstractMainWindow mainWindow;
    private boolean toolbarButtonTextVisible;

    public ToolbarTextAction(AbstractMainWindow mainWindow) {
        setActionCommand(ID);
        this.mainWindow = mainWindow;
    }

    public void setToolbarButtonTextVisible(boolean b) {
        // Callers set this before firing; the default false hides button text.
        toolbarButtonTextVisible = b;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mainWindow.setToolbarButtonTextVisible(toolbarButtonTextVisible);
    }

}
