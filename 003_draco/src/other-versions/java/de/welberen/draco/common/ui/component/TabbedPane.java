/*
 * A tabbed pane that can show a per-component popup menu of actions when a tab is right-clicked,
 * and can optionally close a tab on a middle-button press. Actions live in a map keyed by
 * component, which is an immutable empty map until the first entry is added and goes back to it
 * when emptied. Tab insertion and removal run through SwingHelper.invokeAndWait, with hooks that
 * let subclasses supply a custom tab component or veto a removal. processMouseEvent ties it
 * together by sending tab clicks to removal or to the popup.
 */
package de.welberen.draco.common.ui.component;

import de.welberen.draco.common.ui.swing.SwingHelper;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * This class extends the JTabbedPane functionality by adding context menus
 * to each component in a tab.
 *
 */
public class TabbedPane extends JTabbedPane {

    private static final Logger LOG = Logger.getLogger(TabbedPane.class.getName());
    /**
     * The immutable empty map serves as the "nothing registered" state; it must be swapped for a
     * WeakHashMap before any put, and the weak keys let entries go once a component is no longer
     * referenced elsewhere.
     */
    private Map<Component, Collection<? extends Action>> componentActions = Collections.emptyMap();
    private boolean removeOnMiddleMouseButton = false;

    public final boolean isRemoveOnMiddleMouseButton() {
        return removeOnMiddleMouseButton;
    }

    public final void setRemoveOnMiddleMouseButton(final boolean removeOnMiddleMouseButton) {
        this.removeOnMiddleMouseButton = removeOnMiddleMouseButton;
    }

    public void setComponentActions(final Component component, final Action... actions) {
        synchronized (this) {
            // A null array is turned into null, so it takes the removal path of the collection
            // overload.
            setComponentActions(component, null == actions ? null : Arrays.asList(actions));
        }
    }

    public final void setComponentActions(final Component component, final Collection<? extends Action> actions) {
        synchronized (this) {
            if (null == component) {
                return;
            }
            // A null or empty collection removes the component's entry; if that leaves the map
            // empty, the empty-map sentinel is restored.
            if (null == actions || actions.isEmpty()) {
                if (componentActions.isEmpty()) {
                    return;
                }
                componentActions.remove(component);
                if (componentActions.isEmpty()) {
                    componentActions = Collections.emptyMap();
                }
                return;
            }
            if (componentActions.isEmpty()) {
                componentActions = new WeakHashMap<>();
            }
            componentActions.put(component, actions);
        }
    }

    public final Collection<Action> getComponentActions(final Component component) {
        synchronized (this) {
            if (null == component || componentActions.isEmpty()) {
                return Collections.emptyList();
            }
            final Collection<? extends Action> actions = componentActions.get(component);
            if (null == actions) {
                return Collections.emptyList();
            }
            // Returns a copy, so callers cannot change the stored collection.
            return new ArrayList<>(actions);
        }
    }

    @Override
    public void setEnabledAt(int index, boolean value) {
        super.setEnabledAt(index, value);
        // Also passes the tab's component and the flag to
        // ComponentUtility.enableComponentsRecursive, so the content follows the tab's enabled
        // state.
        ComponentUtility.enableComponentsRecursive(getComponentAt(index), value);
    }

    /**
     * inserts the given {@link java.awt.Component} into the
     * {@link javax.swing.JTabbedPane} at the given index. The component
     * returned by {@link #createTabComponent} is used as the tab component.
     *
     * @param tip the tabs tooltip
     * @param component the {@link java.awt.Component} to be inserted into
     * the {@link javax.swing.JTabbedPane}
     * @param index the index of the tab
     */
    @Override
    public final void insertTab(String title, Icon icon, Component component, String tip, int index) {
        // The tooltip is put on the custom tab component when there is one, because that component
        // is what is shown as the tab.
        final Component tabComponent = createTabComponent(title, icon, component);
        if (tabComponent instanceof JComponent) {
            JComponent.class.cast(tabComponent).setToolTipText(tip);
        }

        try {
            SwingHelper.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    // Insertion and setTabComponentAt run in one Runnable, so the tab already
                    // exists at index when its component is set.
                    TabbedPane.super.insertTab(title, icon, component, tip, index);
                    if (null != tabComponent) {
                        TabbedPane.super.setTabComponentAt(index, tabComponent);
                    }
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            // If the call fails, the failure is logged and the tab may not have been inserted.
            LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);
        }
    }

    /**
     * Subclasses return a component to draw as the tab; null keeps the default title and icon
     * rendering.
     */
    protected Component createTabComponent(String title, Icon icon, Component component) {
        return null;
    }

    /**
     * removes the {@link java.awt.Component} at the specified index
     *
     * @param index the index position of the tab to be removed
     */
    @Override
    public final void removeTabAt(int index) {
        // The component is read before removal, because the index refers to a different tab once
        // the tab is gone.
        final Component component = getComponentAt(index);

        if (handleRemoveComponent(component)) {
            try {
                SwingHelper.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        TabbedPane.super.removeTabAt(index);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);
            }
        }
    }

    /**
     * Subclasses return false to keep the tab, for example after asking the user.
     */
    protected boolean handleRemoveComponent(final Component component) {
        return true;
    }

    private void handleShowPopup(MouseEvent e) {
        final Collection<Action> actions = getComponentActions(getSelectedComponent());
        if (null == actions || actions.isEmpty()) {
            return;
        }

        final JPopupMenu popupMenu = new JPopupMenu();
        for (Action action : actions) {
            // A null entry in the action collection becomes a separator.
            if (null == action) {
                popupMenu.addSeparator();
            } else {
                popupMenu.add(action);
            }
        }

        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    protected final void processMouseEvent(MouseEvent e) {
        final int index = indexAtLocation(e.getX(), e.getY());
        // Events outside every tab get default handling.
        if (index < 0) {
            super.processMouseEvent(e);
            return;
        }

        if (MouseEvent.MOUSE_PRESSED == e.getID() && removeOnMiddleMouseButton && SwingUtilities.isMiddleMouseButton(e)) {
            // Goes through removeTabAt, so the handleRemoveComponent veto also applies to
            // middle-click closing.
            removeTabAt(index);
        } else if (e.isPopupTrigger()) {
            // The clicked tab is selected first, because handleShowPopup reads the actions of the
            // selected component.
            if (getSelectedIndex() != index) {
                setSelectedIndex(index);
            }
            handleShowPopup(e);
        } else {
            super.processMouseEvent(e);
        }
    }

}
