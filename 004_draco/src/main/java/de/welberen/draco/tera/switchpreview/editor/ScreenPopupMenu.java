/*
 * Context menu for a switch-preview screen, offering a settings action and a delete action, both
 * built for that screen.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.components.designer.actions.DeleteAction;
import de.welberen.draco.tera.switchpreview.editor.action.ScreenSettingsAction;

import javax.swing.JPopupMenu;

public class ScreenPopupMenu extends JPopupMenu {

    public ScreenPopupMenu(SPScreen screen) {
        add(new ScreenSettingsAction(screen));
        add(new DeleteAction(screen));
    }

}
