/*
 * Context menu for a group with four entries, in order: font, color, title highlighting and
 * delete. Each action is bound to the group passed to the constructor.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.tera.common.customview.Group;
import de.welberen.draco.tera.common.customview.editor.action.ColorChooserAction;
import de.welberen.draco.tera.common.customview.editor.action.DeleteAction;
import de.welberen.draco.tera.common.customview.editor.action.FontChooserAction;
import de.welberen.draco.tera.common.customview.editor.action.TitleHighlightedAction;

import javax.swing.JPopupMenu;

public class GroupPopupMenu extends JPopupMenu {

    public GroupPopupMenu(Group group) {
        add(new FontChooserAction(group));
        add(new ColorChooserAction(group));
        add(new TitleHighlightedAction(group));
        add(new DeleteAction(group));
    }
}
