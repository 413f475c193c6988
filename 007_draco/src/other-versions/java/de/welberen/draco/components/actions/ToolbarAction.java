/*
 * Toolbar action that, when performed, pushes a stored show-button-text flag to the main window
 * given at construction; setting the flag alone changes nothing on screen.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.components.AbstractMainWindow;

import java.awt.event.ActionEvent;

public class ToolbarAction extends AbstractConvenienceAction {

  public static final String ID = "action.toolbar";
  private AbstractMainWindow mainWindow;
  private boolean toolbarButtonTextVisible;

  public ToolbarAction(final AbstractMainWindow mainWindow) {
    setActionCommand(ID);
    this.mainWindow = mainWindow;
  }

  public void setToolbarButtonTextVisible(boolean visible) {
    this.toolbarButtonTextVisible = visible;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Uses the flag last passed to setToolbarButtonTextVisible, or false if it was never called.
    mainWindow.setToolbarButtonTextVisible(toolbarButtonTextVisible);
  }

}
