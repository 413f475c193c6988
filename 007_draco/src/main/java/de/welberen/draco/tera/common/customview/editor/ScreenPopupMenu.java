/*
 * Builds the context menu that Screen creates for itself, with a settings action followed by a
 * delete action, both bound to the given screen.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.tera.common.customview.editor.action.DeleteAction;
import de.welberen.draco.tera.common.customview.editor.action.ScreenSettingsAction;

import javax.swing.JPopupMenu;

public class ScreenPopupMenu extends JPopupMenu {

    public ScreenPopupMenu(final Screen screen) {
        add(new ScreenSettingsAction(screen));
        add(new DeleteAction(screen));
    }
}
