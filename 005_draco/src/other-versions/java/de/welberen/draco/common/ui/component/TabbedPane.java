/*
 * Tabbed pane that adds per-tab right-click action menus, optional middle-click closing, and
 * subclass hooks around adding and removing tabs. Actions are registered per tab component in
 * componentActions; the popup handler reads them when processMouseEvent sees a popup trigger over
 * a tab. The middle-click path goes through removeTabAt, whose handleRemoveComponent hook can veto
 * the removal. insertTab and removeTabAt are final and hand the Swing change to
 * SwingHelper.invokeAndWait; if that call fails, they log a warning and the change is dropped.
 * Access to the action map is synchronized on the pane itself.
 */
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
    * Starts as the shared immutable empty map and is swapped for a WeakHashMap on the first
    * registration. Its weak keys let an entry disappear once its tab component is no longer
    * referenced elsewhere.
    */
   private Map<Component, Collection<? extends Action>> componentActions = Collections.<Component, Collection<? extends Action>>emptyMap();
   private boolean removeOnMiddleMouseButton = false;

   public final boolean isRemoveOnMiddleMouseButton() {
      return removeOnMiddleMouseButton;
   }

   public final void setRemoveOnMiddleMouseButton(final boolean removeOnMiddleMouseButton) {
      this.removeOnMiddleMouseButton = removeOnMiddleMouseButton;
   }

   /**
    * A null varargs array becomes null and is treated like an empty list, which removes the
    * component's entry.
    */
   public void setComponentActions(final Component component, final Action... actions) {
      synchronized (this) {
         setComponentActions(component, null == actions ? null : Arrays.asList(actions));
      }
   }

   /**
    * A null component is ignored. A null or empty collection removes the component's actions, and
    * the map returns to the empty singleton once its last entry is gone. The collection itself is
    * stored, not copied, so later changes the caller makes to it show up in the popup.
    */
   public final void setComponentActions(final Component component, final Collection<? extends Action> actions) {
      synchronized (this) {
         if (null == component) {
            return;
         }
         if (null == actions || actions.isEmpty()) {
            if (componentActions.isEmpty()) {
               return;
            }
            componentActions.remove(component);
            if (componentActions.isEmpty()) {
               componentActions = Collections.<Component, Collection<? extends Action>>emptyMap();
            }
         } else {
            // The empty singleton rejects put, so it must be replaced before the first entry is
            // added.
            if (componentActions.isEmpty()) {
               componentActions = new WeakHashMap<Component, Collection<? extends Action>>();
            }
            componentActions.put(component, actions);
         }
      }
   }

   /**
    * Returns a fresh list on every call, so callers can change it without touching the stored
    * actions. A null argument and an unregistered component both give an empty list.
    */
   public final Collection<Action> getComponentActions(final Component component) {
      synchronized (this) {
         if (null == component || componentActions.isEmpty()) {
            return Collections.<Action>emptyList();
         }
         final Collection<? extends Action> actions = componentActions.get(component);
         if (null == actions) {
            return Collections.<Action>emptyList();
         }
         return new ArrayList<Action>(actions);
      }
   }

   @Override
   public void setEnabledAt(final int index, final boolean enabled) {
      super.setEnabledAt(index, enabled);
      ComponentUtility.enableComponentsRecursive(getComponentAt(index), enabled);
   }

   @Override
   public final void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
      // createTabComponent returns null by default, which keeps the standard title-and-icon
      // header. Only a custom header that is a JComponent receives the tooltip.
      final Component tabComponent = createTabComponent(title, icon, component);
      if (tabComponent instanceof JComponent) {
         JComponent.class.cast(tabComponent).setToolTipText(tip);
      }
      try {
         // Inserting the tab and installing its header run in one runnable, so the header lands on
         // the index that was just inserted.
         SwingHelper.invokeAndWait(() -> {
            TabbedPane.super.insertTab(title, icon, component, tip, index);
            if (null != tabComponent) {
               TabbedPane.super.setTabComponentAt(index, tabComponent);
            }
         });
      } catch (InterruptedException | InvocationTargetException ex) {
         LOG.log(System.Logger.Level.WARNING, "Error executing runnable on Eventqueue", ex);
      }
   }

   /**
    * Hook for subclasses to supply a custom tab header; returning null keeps the standard one.
    */
   protected Component createTabComponent(final String title, final Icon icon, final Component component) {
      return null;
   }

   @Override
   public final void removeTabAt(final int index) {
      final Component component = getComponentAt(index);
      // If the hook returns false, the tab stays where it is.
      if (handleRemoveComponent(component)) {
         try {
            SwingHelper.invokeAndWait(() -> {
               TabbedPane.super.removeTabAt(index);
            });
         } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.WARNING, "Error executing runnable on Eventqueue", ex);
         }
      }
   }

   /**
    * Veto hook that removeTabAt calls before removing a tab; the default allows every removal.
    */
   protected boolean handleRemoveComponent(final Component component) {
      return true;
   }

   private void handleShowPopup(final MouseEvent e) {
      // Reads the selected tab, which processMouseEvent has already switched to the clicked tab. A
      // null entry in the action list becomes a separator.
      final Collection<Action> actions = getComponentActions(getSelectedComponent());
      if (null == actions || actions.isEmpty()) {
         return;
      }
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

   @Override
   protected final void processMouseEvent(MouseEvent e) {
      final int index = indexAtLocation(e.getX(), e.getY());
      // Events that are not over a tab header, including events over the content area, get the
      // normal handling.
      if (index < 0) {
         super.processMouseEvent(e);
         return;
      }

      // A middle-button event of the ID checked here closes the tab only when the option is on,
      // and a component implementing CloseableFeature can refuse. These events are not passed on
      // to the default handler.
      if (501 == e.getID() && removeOnMiddleMouseButton && SwingUtilities.isMiddleMouseButton(e)) {
         boolean isCloseable = true;

         final Component tabComponent = getComponentAt(index);
         if (tabComponent instanceof CloseableFeature) {
            final CloseableFeature closeable = CloseableFeature.class.cast(tabComponent);
            isCloseable = closeable.isCloseable();
         }

         if (isCloseable) {
            removeTabAt(index);
         }
      } else if (e.isPopupTrigger()) {
         // The tab under the pointer is selected first, so the popup shows the clicked tab's
         // actions rather than those of the previously selected tab.
         if (getSelectedIndex() != index) {
            setSelectedIndex(index);
         }
         handleShowPopup(e);
      } else {
         super.processMouseEvent(e);
      }
   }

}
