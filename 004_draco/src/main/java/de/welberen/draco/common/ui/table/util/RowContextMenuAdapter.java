/*
 * Shows a popup menu of the held actions when a popup-trigger mouse event comes from a table, or
 * from a scroll pane whose view is a table. Before showing it, the clicked row and column become
 * the selection unless they are already selected. A new menu is built from the action list on each
 * trigger, so actions added later appear in later menus.
 */
package de.welberen.draco.common.ui.table.util;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public final class RowContextMenuAdapter extends MouseAdapter {

    // <editor-fold defaultstate="collapsed" desc="member variables">
    private final List<Action> menuActions;
    // </editor-fold>

    public RowContextMenuAdapter() {
        this(new ArrayList<Action>());
    }

    public RowContextMenuAdapter(List<Action> menuActions) {
        // The list is stored by reference, so later changes to it by the caller also change the
        // menu contents.
        this.menuActions = menuActions;
    }

    public void addAction(Action action) {
        menuActions.add(action);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Both press and release are handled because the platform decides on which of them
        // isPopupTrigger returns true.
        doPopup(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        doPopup(e);
    }

    private void doPopup(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            JTable table = null;

            if (e.getSource() instanceof JScrollPane) {
                final Object view = ((JScrollPane) e.getSource()).getViewport().getView();

                if (view instanceof JTable) {
                    table = (JTable) view;
                }
            } else if (e.getSource() instanceof JTable) {
                table = (JTable) e.getSource();
            }

            if (table == null) {
                return;
            }

            // The point is converted into table coordinates because the event source may be the
            // scroll pane rather than the table.
            final Point tablePoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), table);
            final int row = table.rowAtPoint(tablePoint);
            final int col = table.columnAtPoint(tablePoint);

            if (!table.isRowSelected(row)) {
                // select only the row on the cursor
                table.getSelectionModel().setSelectionInterval(row, row);
            }

            if (col >= 0 && !table.isColumnSelected(col)) {
                // select only the column on the cursor
                table.setColumnSelectionInterval(col, col);
            }
            final JPopupMenu menu = new JPopupMenu();

            for (Action action : menuActions) {
                menu.add(new JMenuItem(action));
            }

            // JComponent returns null here unless a subclass supplies a location, so the click
            // point is used instead.
            Point pt = table.getPopupLocation(e);

            if (pt == null) {
                pt = tablePoint;
            }

            menu.show(table, pt.x, pt.y);
        }
    }
}
