/*
 * Serves as the WindowManager service and maps each window operation onto a JTabbedPane. That pane
 * is the component of the main view of the application returned by
 * AbstractConfigurationToolApp.getApplication(). The pane and the lookups are fetched again on
 * every call rather than cached, so they follow whatever the main view currently holds. The
 * application must already exist when an instance is built, because the constructor registers an
 * exit listener on it. At exit, that listener merges the lookups of all tabs into one ProxyLookup
 * and consults the ShutdownListeners found there.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.window.ShutdownListener;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.jdesktop.application.Application;
import org.openide.util.Lookup;
import org.openide.util.Lookup.Provider;
import org.openide.util.lookup.ProxyLookup;
import org.openide.util.lookup.ServiceProvider;

/**
 * Tab based <code>WindowManager</code> that asks the
 * {@link ShutdownListener}s of all open tabs before the application exits.
 *
 * @see ShutdownListener
 */
@ServiceProvider(service = WindowManager.class)
public final class DefaultConfigurationsToolWindowManager extends WindowManager {
    
    public DefaultConfigurationsToolWindowManager() {
        AbstractConfigurationToolApp.getApplication().addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(EventObject eo) {
                // With && short-circuiting, once one listener refuses, later listeners are not
                // asked, though the loop keeps iterating. With no listeners at all the result
                // stays true.
                boolean canShutdown = true;
                for (Iterator it = getAllTabsLookup().lookupAll(ShutdownListener.class).iterator(); it.hasNext();) {
                    final ShutdownListener shutdownListener = (ShutdownListener) it.next();
                    canShutdown = canShutdown && shutdownListener.canShutdown();
                }
                return canShutdown;
            }
            @Override
            public void willExit(EventObject eo) {
                // Tabs are collected again here rather than reusing the lookup from canExit. Every
                // listener found is told about the shutdown.
                for (Iterator it = getAllTabsLookup().lookupAll(ShutdownListener.class).iterator(); it.hasNext();) {
                    final ShutdownListener shutdownListener = (ShutdownListener) it.next();
                    shutdownListener.willShutdown();
                }
            }
        });
    }

    @Override
    public void exit() {
        AbstractConfigurationToolApp.getApplication().exit();
    }

    @Override
    public JFrame getMainFrame() {
        return AbstractConfigurationToolApp.getApplication().getMainFrame();
    }

    /**
     * Only tab components that implement Lookup.Provider and return a non-null lookup are merged.
     * If there are none, the ProxyLookup is empty and lookupAll finds nothing.
     */
    private Lookup getAllTabsLookup() {
        Collection<Lookup> lookups = new ArrayList<Lookup>();
        for (Component component : getTabbedPane().getComponents()) {
            if (component instanceof Provider) {
                Lookup lookup = Provider.class.cast(component).getLookup();
                if (null != lookup) {
                    lookups.add(lookup);
                }
            }
        }
        return new ProxyLookup(lookups.toArray(new Lookup[lookups.size()]));
    }

    @Override
    public Lookup getLookup() {
        // The main view itself is cast to Provider, so a view that is not one makes this throw
        // ClassCastException.
        return Provider.class.cast(AbstractConfigurationToolApp.getApplication().getMainView()).getLookup();
    }

    private JTabbedPane getTabbedPane() {
        // Fails with ClassCastException if the main view's component is not a JTabbedPane.
        return JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
    }

    @Override
    public void addComponent(String name, Component component) {
        getTabbedPane().add(name, component);
    }

    @Override
    public void addComponent(String name, String toolTipText, Component component) {
        getTabbedPane().add(name, component);
        // The tab just added is the last one, so its index is getTabCount()-1; for example, with
        // three existing tabs the new tab gets index 3.
        getTabbedPane().setToolTipTextAt(getTabbedPane().getTabCount()-1, toolTipText);
    }

    @Override
    public void addComponent(Icon icon, String name, String toolTipText, Component component) {
        getTabbedPane().addTab(name, icon, component);
        getTabbedPane().setToolTipTextAt(getTabbedPane().getTabCount()-1, toolTipText);
    }

    @Override
    public void closeComponent(Component component) {
        getTabbedPane().remove(component);
    }

    @Override
    public Component getCurrentComponent() {
        return getTabbedPane().getSelectedComponent();
    }

    @Override
    public Component getCurrentTabComponent() {
        JTabbedPane tabbedPane = getTabbedPane();
        int idx = tabbedPane.getSelectedIndex();
        // An index of -1 means no tab is selected, and it is checked first because
        // getTabComponentAt(-1) would throw. The result is the custom header component, which can
        // be null if none was set.
        return idx == -1 ? null : tabbedPane.getTabComponentAt(idx);
    }

    @Override
    public int getCurrentTabComponentIndex() {
        JTabbedPane tabbedPane = getTabbedPane();
        return tabbedPane.getSelectedIndex();
    }

    @Override
    public void selectComponent(Component component) {
        int index = getTabbedPane().indexOfComponent(component);
        // indexOfComponent returns -1 for a component that is not in the pane, and then the
        // selection stays unchanged.
        if (index >= 0) {
            getTabbedPane().setSelectedIndex(index);
        }
    }
    
}
