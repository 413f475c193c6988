/*
 * Supplies the context menu that offers adding a matrix, passing the shared LookupModifiable on to
 * the action.
 */
package de.welberen.draco.tera.supergrid.scene;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.supergrid.action.AddMatrixAction;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

class AddPopupMenuProvider implements PopupMenuProvider {

    private final LookupModifiable lm;

    AddPopupMenuProvider(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
        // A fresh menu and action are built on every request, whatever widget or point was
        // clicked.
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(new AddMatrixAction(lm)));
        return popupMenu;
    }
}
