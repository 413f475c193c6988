package de.welberen.draco.common.ui.component;

import de.welberen.draco.common.feature.CloseableFeature;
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

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class TabbedPane extends JTabbedPane {

    private static final System.Logger LOG = System.getLogger(TabbedPane.class.getName());
    
    /**
     * Starts as the shared empty map and becomes a WeakHashMap on the first put. Entries then do
     * not keep removed tab components alive. It reverts to the empty map once the last entry is
     * removed.
     */
    private Map<Component, Collection<? extends Action>> componentActions = Collections.emptyMap();

    private boolean removeOnMiddleMouseButton = false;

    public final boolean isRemoveOnMiddleMouseButton() {
        return removeOnMiddleMouseButton;
    }

    public final void setRemoveOnMiddleMouseButton(boolean removeOnMiddleMouseButton) {
        this.removeOnMiddleMouseButton = removeOnMiddleMouseButton;
    }

    /**
     * Sets a collection of actions that will be associated with the specified {@code component}.
     * <p>The actions will be shown in a popup menu once the user clicks the right mouse button on the tab.
     * @param component a tab
     * @param actions a collection of actions, or an empty collection to remove a previously set collection of actions
     * @see #getComponentActions(java.awt.Component) 
     */
    public void setComponentActions(Component component, Action... actions) {
        synchronized (this) {
            // A null array is passed on as null, which removes the component's actions.
            setComponentActions(component, null == actions ? null : Arrays.asList(actions));
        }
    }
    
    public final void setComponentActions(Component component, Collection<? extends Action> actions) {
        synchronized (this) {
            if (null == component) {
                return;
            }
            // A null or empty collection removes the mapping instead of storing it.
            if (null == actions || actions.isEmpty()) {
                if (componentActions.isEmpty()) {
                    return;
                }
                componentActions.remove(component);
                if (componentActions.isEmpty()) {
                    componentActions = Collections.emptyMap();
                }
            } else {
                if (componentActions.isEmpty()) {
                    componentActions = new WeakHashMap<>();
                }
                // The caller's collection is stored as given. Later changes to it show up in the
                // popup.
                componentActions.put(component, actions);
            }
        }
    }
    
    /**
     * Returns collection of actions that are associated with the specified {@code component}.
     * @param component a tab
     * @return an empty collection in case {@code component} is {@code null}, no associated actions are found or the collection is empty,
     * otherwise all associated actions as a new {@code Collection}.
     * @see #setComponentActions(java.awt.Component, java.util.Collection)  
     * @see #setComponentActions(java.awt.Component, javax.swing.Action[]) 
     */
    public final Collection<Action> getComponentActions(Component component) {
        synchronized (this) {
            if (null == component || componentActions.isEmpty()) {
                return Collections.emptyList();
            }
            final Collection<? extends Action> actions = componentActions.get(component);
            if (null == actions) {
                return Collections.emptyList();
            }
            // Callers get a copy, so changing the result never changes the stored actions.
            return new ArrayList<>(actions);
        }
    }
    
    @Override
    public void setEnabledAt(int idx, boolean enabled) {
        super.setEnabledAt(idx, enabled);
        // Children of the tab's component are enabled or disabled along with the tab.
        ComponentUtility.enableComponentsRecursive(getComponentAt(idx), enabled);
    }
    
    @Override
    public final void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
        // The default returns null, so no custom tab component is set unless a subclass supplies
        // one.
        final Component tabComponent = createTabComponent(title, icon, component);
        if (tabComponent instanceof JComponent) {
            JComponent.class.cast(tabComponent).setToolTipText(tip);
        }
        try {
            // Insertion and setting the tab component run together through
            // SwingHelper.invokeAndWait. If that fails, the error is only logged and the tab may
            // be missing.
            SwingHelper.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    TabbedPane.super.insertTab(title, icon, component, tip, index);
                    if (null != tabComponent) {
                        TabbedPane.super.setTabComponentAt(index, tabComponent);
                    }
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.WARNING, "Error executing runnable on Eventqueue", ex);
        }
    }
    
    protected Component createTabComponent(String title, Icon icon, Component component) {
        return null;
    }
    
    @Override
    public final void removeTabAt(final int index) {
        final Component component = getComponentAt(index);
        // Subclasses can veto removal. The tab stays if this returns false.
        if (handleRemoveComponent(component)) {
            try {
                SwingHelper.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        TabbedPane.super.removeTabAt(index);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(System.Logger.Level.WARNING, "Error executing runnable on Eventqueue", ex);
            }
        }
    }
    
    /**
     * Handles removal of {@code component}.
     * @param component the component whose tab is about to be removed
     * @return {@code true}, the {@code component} can be removed
     *         {@code false}, do not remove the tab associated with {@code component}
     */
    protected boolean handleRemoveComponent(Component component) {
        return true;
    }
            
    private void handleShowPopup(MouseEvent e) {
        // Uses the selected tab. processMouseEvent selects the clicked tab first, so the menu
        // belongs to the tab under the mouse.
        final Collection<Action> actions = getComponentActions(getSelectedComponent());
        if (null == actions || actions.isEmpty()) {
            return;
        }
        final JPopupMenu popupMenu = new JPopupMenu();
        for (Action action : actions) {
            // A null action is shown as a separator.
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
        // Events outside any tab get the default handling.
        if (index < 0) {
            super.processMouseEvent(e);
            return;
        }
        // A middle-button press removes the tab unless its component is a CloseableFeature
        // reporting not closeable. The event is not passed on to the default handling.
        if (MouseEvent.MOUSE_PRESSED == e.getID() && removeOnMiddleMouseButton && SwingUtilities.isMiddleMouseButton(e)) {
            boolean isCloseable = true;
            Component c = getComponentAt(index);
            if (c instanceof CloseableFeature) {
                isCloseable = ((CloseableFeature) c).isCloseable();
            }
            if (isCloseable) {
                removeTabAt(index);
            }
        } else if (e.isPopupTrigger()) {
            if (getSelectedIndex() != index) {
                setSelectedIndex(index);
            }
            handleShowPopup(e);
        } else {
            super.processMouseEvent(e);
        }
    }
        
}
