/*
 * Action that applies a stored toolbar-visibility flag to the main window when performed.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

public class ToolbarAction extends AbstractConvenienceAction {

    public final static String ID = "action.toolbar";

    private final AbstractMainWindow mainWindow;
    private boolean toolbarVisible;

    public ToolbarAction(AbstractMainWindow mainWindow) {
        setActionCommand(ID);
        this.mainWindow = mainWindow;
    }

    public void setToolbarVisible(boolean b) {
        // Must be set before the action fires; until then the flag is false and firing hides the
        // toolbar.
        toolbarVisible = b;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mainWindow.setToolbarVisible(toolbarVisible);
    }

}
