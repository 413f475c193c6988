/*
 * Supplies the context menu of a grid line, offering its deletion through an action that receives
 * the shared LookupModifiable and the clicked line widget.
 */
package de.welberen.draco.tera.supergrid.scene;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.supergrid.action.DeleteGridLineAction;
import de.welberen.draco.tera.supergrid.widget.GridLineWidget;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

class GridLinePopupMenuProvider implements PopupMenuProvider {

    private final LookupModifiable lm;

    GridLinePopupMenuProvider(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
        JPopupMenu popupMenu = new JPopupMenu();
        // For any widget that is not a GridLineWidget, the menu comes back empty rather than null.
        if (widget instanceof GridLineWidget) {
            popupMenu.add(new JMenuItem(new DeleteGridLineAction(lm, (GridLineWidget)widget)));
        }
        return popupMenu;
    }
}
