/*
 * Builds the context menu for a Group, holding three actions in this order: font chooser, colour
 * chooser and delete, each bound to the group passed to the constructor.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.tera.common.customview.Group;
import de.welberen.draco.tera.common.customview.editor.action.ColorChooserAction;
import de.welberen.draco.tera.common.customview.editor.action.DeleteAction;
import de.welberen.draco.tera.common.customview.editor.action.FontChooserAction;

import javax.swing.JPopupMenu;

public class GroupPopupMenu extends JPopupMenu {

    public GroupPopupMenu(final Group group) {
        add(new FontChooserAction(group));
        add(new ColorChooserAction(group));
        add(new DeleteAction(group));
    }
}
