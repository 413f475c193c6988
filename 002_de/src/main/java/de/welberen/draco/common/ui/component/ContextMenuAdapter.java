/*
 * Shows a popup menu built from a live collection of actions when a mouse event is the platform's
 * popup trigger. Both press and release are checked, and both call showPopup. showPopup stops for
 * an empty collection or a source component that is not showing; otherwise it builds a fresh
 * JPopupMenu through createPopupMenu at the mouse position. createPopupMenu is protected, so
 * subclasses can change how the menu is built while keeping the trigger handling.
 */
package de.welberen.draco.common.ui.component;

import de.welberen.draco.common.action.SeparatorAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a context menu with the given actions on the platform's popup
 * trigger (right mouse button). The collection is kept, not copied, so actions added to it later
 * show up in the next menu. A {@link SeparatorAction} or a {@code null} entry becomes a menu
 * separator. Nothing is shown while the collection is empty.
 */
public class ContextMenuAdapter extends MouseAdapter {

    private Collection<Action> actions;

    public ContextMenuAdapter(final Collection<Action> actions) {
        setActions(actions);
    }

    /**
     * Returns the actions of the menu, never {@code null}.
     */
    public Collection<Action> getActions() {
        return actions;
    }

    /**
     * Replaces the actions of the menu; {@code null} means no menu.
     */
    public void setActions(final Collection<Action> actions) {
        // Putting an empty list in place of null keeps getActions non-null, so createPopupMenu and
        // showPopup need no null check.
        this.actions = null == actions ? Collections.<Action>emptyList() : actions;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Depending on the platform the popup trigger comes with the press or the release.
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    protected JPopupMenu createPopupMenu() {
        final JPopupMenu popupMenu = new JPopupMenu();
        for (Action action : getActions()) {
            if (null == action || action instanceof SeparatorAction) {
                popupMenu.addSeparator();
            } else {
                popupMenu.add(action);
            }
        }
        return popupMenu;
    }

    private void showPopup(final MouseEvent e) {
        // Returns silently when there is nothing to show or the clicked component is not on
        // screen.
        if (getActions().isEmpty() || !e.getComponent().isShowing()) {
            return;
        }
        // A new menu is built on every trigger, so actions added to the collection appear in the
        // next menu. The event's x and y are relative to the clicked component, which becomes the
        // menu's invoker.
        createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
    }
}
