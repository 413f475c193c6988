/*
 * Extends the tabbed pane with per-tab context menu actions, an optional middle-click close, and
 * enabling that reaches the tab's content. Actions are kept per content component, and a popup
 * trigger on a tab header first selects that tab and then builds a menu from its actions. Tab
 * insertion and removal go through SwingHelper.invokeAndWait, and failures are only logged.
 * Subclasses can supply a custom header through createTabComponent and block removal through
 * handleRemoveComponent. The action map is guarded by synchronized(this).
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

public class TabbedPane extends JTabbedPane {
    private static final Logger LOG = Logger.getLogger(TabbedPane.class.getName());

    /**
     * Starts as the shared empty map, is replaced by a WeakHashMap on the first put and is set
     * back once it is empty, so a component's actions are dropped once nothing else strongly holds
     * that component.
     */
    private Map<Component, Collection<? extends Action>> componentActions = Collections.<Component, Collection<? extends Action>>emptyMap();
    private boolean removeOnMiddleMouseButton = false;

    public final boolean isRemoveOnMiddleMouseButton() {
        return removeOnMiddleMouseButton;
    }

    public final void setRemoveOnMiddleMouseButton(boolean removeOnMiddleMouseButton) {
        this.removeOnMiddleMouseButton = removeOnMiddleMouseButton;
    }

    public void setComponentActions(Component component, Action... actions) {
        synchronized (this) {
            // A null varargs array becomes null, which clears the component's actions.
            setComponentActions(component, null == actions ? null : Arrays.asList(actions));
        }
    }
    
    public final void setComponentActions(final Component component, final Collection<? extends Action> actions) {
        synchronized (this) {
            if (null == component) {
                return;
            }
            // A null or empty collection removes the component's entry; with no entries at all the
            // method returns at once.
            if (null == actions || actions.isEmpty()) {
                if (componentActions.isEmpty()) {
                    return;
                }
                componentActions.remove(component);
                if (componentActions.isEmpty()) {
                    componentActions = Collections.<Component, Collection<? extends Action>>emptyMap();
                }
            } else {
                if (componentActions.isEmpty()) {
                    componentActions = new WeakHashMap<Component, Collection<? extends Action>>();
                }
                // The collection is stored as given, not copied.
                componentActions.put(component, actions);
            }
        }
    }

    public final Collection<Action> getComponentActions(final Component component) {
        synchronized (this) {
            if (null == component || componentActions.isEmpty()) {
                return Collections.<Action>emptyList();
            }
            final Collection<? extends Action> actions = componentActions.get(component);
            if (null == actions) {
                return Collections.<Action>emptyList();
            } else {
                // Callers get a copy, so changing it does not change the stored actions.
                return new ArrayList<Action>(actions);
            }
        }
    }
    
    @Override
    public void setEnabledAt(final int index, boolean enabled) {
        super.setEnabledAt(index, enabled);
        // Besides the tab header, the tab's whole content tree is enabled or disabled through
        // ComponentUtility.
        ComponentUtility.enableComponentsRecursive(getComponentAt(index), enabled);
    }

    @Override
    public final void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
        // The header component is built before the queued insert; null, the default, leaves the
        // standard title and icon header. The tooltip is set on a custom header because it covers
        // the tab.
        final Component tabComponent = createTabComponent(title, icon, component);
        if (tabComponent instanceof JComponent) {
            ((JComponent)tabComponent).setToolTipText(tip);
        }
        try {
            // Runs the insert through SwingHelper.invokeAndWait; if that fails, the tab may be
            // missing and only a warning is logged.
            SwingHelper.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    TabbedPane.super.insertTab(title, icon, component, tip, index);
                    if (null != tabComponent) {
                        TabbedPane.super.setTabComponentAt(index, tabComponent);
                    }
                }
            });
        } catch (InterruptedException ex) {
            LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);
        } catch (InvocationTargetException ex) {
            LOG.log(Level.WARNING, "Error executing runnable on Eventqueue", ex);
        }
    }
    
    protected Component createTabComponent(final String title, final Icon icon, final Component component) {
        return null;
    }

    @Override
    public final void removeTabAt(final int index) {
        final Component component = getComponentAt(index);
        // handleRemoveComponent can block removal; when it returns false the tab stays.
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
     * By default every removal is allowed.
     */
    protected boolean handleRemoveComponent(Component component) {
        return true;
    }
    
    private void handleShowPopup(MouseEvent e) {
        // Uses the selected component's actions; processMouseEvent has already selected the
        // clicked tab. A null action becomes a separator.
        final Collection<Action> actions = getComponentActions(getSelectedComponent());
        if (null != actions && !actions.isEmpty()) {
            final JPopupMenu popupMenu = new JPopupMenu();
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
    protected final void processMouseEvent(final MouseEvent e) {
        // -1 means the pointer is not over a tab header, so clicks on the content get default
        // handling.
        final int index = indexAtLocation(e.getX(), e.getY());
        if (index < 0) {
            super.processMouseEvent(e);
        } else if (MouseEvent.MOUSE_PRESSED == e.getID() && removeOnMiddleMouseButton && SwingUtilities.isMiddleMouseButton(e)) {
            removeTabAt(index);
        } else if (e.isPopupTrigger()) {
            if (getSelectedIndex() != index) {
                this.setSelectedIndex(index);
            }
            handleShowPopup(e);
        } else {
            super.processMouseEvent(e);
        }
    }

}
