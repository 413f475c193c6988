/*
 * Extends a Swing tabbed pane with per-tab context menus, optional closing of tabs by middle
 * click, and hooks for custom tab headers and for vetoing removal. Actions for each tab's
 * component are kept in a weak map guarded by the pane's monitor. When a popup trigger hits a tab,
 * that tab is selected and its actions become a popup menu. Insertion and removal are passed to
 * SwingHelper.invokeAndWait, and enabling a tab also enables or disables its content.
 */
package de.welberen.draco.common.component;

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

public class TabbedPane extends JTabbedPane {

    private static final Logger LOG = Logger.getLogger(TabbedPane.class.getName());
    /**
     * Starts as the shared immutable empty map, becomes a WeakHashMap on the first put and reverts
     * when emptied; weak keys let removed components be collected.
     */
    private Map<Component, Collection<? extends Action>> componentActions = Collections.<Component,Collection<? extends Action>>emptyMap();
    private boolean removeOnMiddleMouseButton = false;

    /**
     * @return the removeOnMiddleMouseButton
     */
    public final boolean isRemoveOnMiddleMouseButton() {
        return removeOnMiddleMouseButton;
    }

    /**
     * @param removeOnMiddleMouseButton the removeOnMiddleMouseButton to set
     */
    public final void setRemoveOnMiddleMouseButton(boolean removeOnMiddleMouseButton) {
        this.removeOnMiddleMouseButton = removeOnMiddleMouseButton;
    }

    public void setComponentActions(Component component, Action... actions) {
        synchronized (this) {
            // A null array becomes null, which removes the entry just as an empty list does.
            setComponentActions(component, null == actions ? null : Arrays.asList(actions));
        }
    }

    public final void setComponentActions(Component component, Collection<? extends Action> actions) {
        synchronized (this) {
            if (null == component) {
                return;
            }

            // Null or empty actions remove the component's entry; the early return skips calling
            // remove on the immutable empty map.
            if (null == actions || actions.isEmpty()) {
                if (componentActions.isEmpty()) {
                    return;
                }

                componentActions.remove(component);
                if (componentActions.isEmpty()) {
                    componentActions = Collections.<Component,Collection<? extends Action>>emptyMap();
                }
            } else {
                if (componentActions.isEmpty()) {
                    componentActions = new WeakHashMap<Component,Collection<? extends Action>>();
                }
                // The collection is stored as given, not copied; a null element later becomes a
                // menu separator.
                componentActions.put(component, actions);
            }
        }
    }

    public final Collection<Action> getComponentActions(Component component) {
        synchronized (this) {
            if (null == component || componentActions.isEmpty()) {
                return Collections.emptyList();
            }

            Collection<? extends Action> actions = componentActions.get(component);
            if (null == actions) {
                return Collections.emptyList();
            }

            // Returns a copy, so callers can neither change the stored actions nor see later
            // changes.
            return new ArrayList<Action>(actions);
        }
    }

    @Override
    public void setEnabledAt(int index, boolean enabled) {
        super.setEnabledAt(index, enabled);
        // Besides the tab itself, the flag is passed down to the tab's content components.
        ComponentUtility.enableComponentsRecursive(getComponentAt(index), enabled);
    }

    @Override
    public final void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
        // Subclasses supply a custom tab header through createTabComponent; the default null keeps
        // the standard title and icon. The tooltip is also set on a custom header.
        final Component tabComponent = createTabComponent(title, icon, component);
        if (tabComponent instanceof JComponent) {
            JComponent.class.cast(tabComponent).setToolTipText(tip);
        }

        try {
            SwingHelper.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    // TabbedPane.super reaches JTabbedPane's version; calling insertTab here would
                    // re-enter this final override.
                    TabbedPane.super.insertTab(title, icon, component, tip, index);
                    if (null != tabComponent) {
                        TabbedPane.super.setTabComponentAt(index, tabComponent);
                    }
                }
            });
        } catch (InterruptedException ex) {
            // Failures are logged, not thrown, so the caller cannot tell the tab was not inserted.
            LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);
        } catch (InvocationTargetException ex) {
            LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);

        }
    }

    protected Component createTabComponent(String title, Icon icon, Component component) {
        return null;
    }

    @Override
    public final void removeTabAt(final int index) {
        // JTabbedPane's remove methods also route through removeTabAt, so handleRemoveComponent
        // can veto every removal; the default allows it.
        Component component = getComponentAt(index);
        if (handleRemoveComponent(component)) {
            try {
                SwingHelper.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TabbedPane.super.removeTabAt(index);
                    }
                });
            } catch (InterruptedException ex) {
                LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);
            } catch (InvocationTargetException ex) {
                LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);

            }
        }
    }

    /**
     * A subclass returning false leaves the tab and its component in place.
     */
    protected boolean handleRemoveComponent(Component component) {
        return true;
    }

    private void handleShowPopup(MouseEvent e) {
        Collection<Action> actions = getComponentActions(getSelectedComponent());
        if (null != actions && !actions.isEmpty()) {
            JPopupMenu popupMenu = new JPopupMenu();
            // A null entry becomes a separator; the menu is rebuilt on every trigger.
            for (Action action : actions) {
                if (null == action) {
                    popupMenu.addSeparator();
                } else {
                    popupMenu.add(action);
                }
            }
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    protected final void processMouseEvent(MouseEvent e) {
        // Events off any tab (index below 0) get default handling; popup-trigger and middle-press
        // events on a tab are not passed to JTabbedPane.
        int index = indexAtLocation(e.getX(), e.getY());
        if (index < 0) {
            super.processMouseEvent(e);
        } else if (MouseEvent.MOUSE_PRESSED == e.getID() && removeOnMiddleMouseButton && SwingUtilities.isMiddleMouseButton(e)) {
            removeTabAt(index);
        } else if (e.isPopupTrigger()) {
            // activate the tab under the mouse before showing the popup
            if (getSelectedIndex() != index) {
                // Selecting first makes getSelectedComponent in handleShowPopup return the clicked
                // tab's component, so its own actions are shown.
                setSelectedIndex(index);
            }
            handleShowPopup(e);
        } else {
            super.processMouseEvent(e);
        }
    }

}
