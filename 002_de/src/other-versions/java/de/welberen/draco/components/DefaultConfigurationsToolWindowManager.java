/*
 * WindowManager backed by the application's main view, whose component is cast to a JTabbedPane;
 * each added component becomes a tab. On construction it registers an exit listener that gathers
 * ShutdownListeners from the lookups of the current tabs: canExit asks them whether shutdown may
 * go on and willExit notifies them. The tabbed pane and the combined lookup are fetched anew on
 * each call, so they follow tabs opened or closed since.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.ui.window.ShutdownListener;
import de.welberen.draco.common.ui.window.WindowManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.jdesktop.application.Application;
import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

public final class DefaultConfigurationsToolWindowManager extends WindowManager {

    public DefaultConfigurationsToolWindowManager() {
        AbstractConfigurationToolApp.getApplication().addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(final EventObject eo) {
                // Any false result vetoes exit; because of the short-circuit, listeners after the
                // first veto are not asked.
                boolean canShutdown = true;
                for (ShutdownListener shutdownListener : getAllTabsLookup().lookupAll(ShutdownListener.class)) {
                    canShutdown = canShutdown && shutdownListener.canShutdown();
                }
                return canShutdown;
            }

            @Override
            public void willExit(final EventObject eo) {
                for (ShutdownListener shutdownListener : getAllTabsLookup().lookupAll(ShutdownListener.class)) {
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
     * Combines the lookups of tab components that are Lookup.Provider with a non-null lookup; with
     * no such tab the ProxyLookup is empty, so canExit returns true.
     */
    private Lookup getAllTabsLookup() {
        final Collection<Lookup> lookups = new ArrayList<>();
        for (Component component : getTabbedPane().getComponents()) {
            if (component instanceof Lookup.Provider) {
                final Lookup lookup = Lookup.Provider.class.cast(component).getLookup();
                if (null != lookup) {
                    lookups.add(lookup);
                }
            }
        }
        return new ProxyLookup(lookups.toArray(Lookup[]::new));
    }

    @Override
    public Lookup getLookup() {
        // The service lookup comes from the main view itself, not from the tabs.
        return Lookup.Provider.class.cast(AbstractConfigurationToolApp.getApplication().getMainView()).getLookup();
    }

    private JTabbedPane getTabbedPane() {
        return JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
    }

    @Override
    public void addComponent(final String name, final Component component) {
        getTabbedPane().add(name, component);
    }

    @Override
    public void addComponent(final String name, final String toolTipText, final Component component) {
        getTabbedPane().add(name, component);
        // add appends, so the new tab sits at getTabCount() - 1 and gets the tooltip there.
        getTabbedPane().setToolTipTextAt(getTabbedPane().getTabCount() - 1, toolTipText);
    }

    @Override
    public void addComponent(final Icon icon, final String name, final String toolTipText, final Component component) {
        getTabbedPane().addTab(name, icon, component);
        getTabbedPane().setToolTipTextAt(getTabbedPane().getTabCount() - 1, toolTipText);
    }

    @Override
    public void closeComponent(final Component component) {
        getTabbedPane().remove(component);
    }

    @Override
    public Component getCurrentComponent() {
        return getTabbedPane().getSelectedComponent();
    }
    
    @Override
    public Component getCurrentTabComponent() {
        final JTabbedPane tabbedPane = getTabbedPane();
        final int idx = tabbedPane.getSelectedIndex();
        // Index -1 means no tab is selected; null is returned then.
        return idx == -1 ? null : tabbedPane.getTabComponentAt(idx);
    }
    
    @Override
    public int getCurrentTabComponentIndex() {
        final JTabbedPane tabbedPane = getTabbedPane();
        final int idx = tabbedPane.getSelectedIndex();
        return idx;
    }
    
    @Override
    public void selectComponent(final Component component) {
        final int index = getTabbedPane().indexOfComponent(component);
        // A component not in the pane gives -1 and is ignored.
        if (index >= 0) {
            getTabbedPane().setSelectedIndex(index);
        }
    }
    
}
