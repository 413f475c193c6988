/*
 * Provides one process-wide WindowManager. getInstance asks the default Lookup for a registered
 * WindowManager, which can be a subclass, and otherwise falls back to a plain instance of this
 * class. Every window operation in this base class throws UnsupportedOperationException, so
 * callers only get working window operations from a registered subclass that overrides them.
 */
package de.welberen.draco.common.window;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JFrame;

import org.openide.util.Lookup;

/**
 * Mockup, which can be used in a draco universal application when the module
 * framework is not used.
 */
public class WindowManager implements Lookup.Provider {

    /**
     * Cached singleton. It is set on the first getInstance call and read under the class monitor.
     */
    private static WindowManager INSTANCE = null;

    /**
     * Protected, so only subclasses or getInstance's fallback can create instances.
     */
    protected WindowManager() {
    }

    public static WindowManager getInstance() {
        // Locking on the class object makes the null check and the assignment atomic, so
        // concurrent first callers all receive the same instance.
        synchronized (WindowManager.class) {
            if (null == INSTANCE) {

                // A registered implementation takes precedence. The lookup runs only once, so
                // registrations made after the first call are never seen.
                final WindowManager windowManager =
                        (WindowManager) Lookup.getDefault().lookup(WindowManager.class);

                if (null == windowManager) {
                    // Nothing is registered, so this base class is used, and its operations below
                    // all throw.
                    INSTANCE = new WindowManager();
                } else {
                    INSTANCE = windowManager;
                }
            }
            return INSTANCE;
        }
    }

    /**
     * Each operation here throws, and a usable manager has to override them in a subclass supplied
     * through the default Lookup.
     */
    public void exit() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    @Override
    public Lookup getLookup() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public JFrame getMainFrame() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public Component getCurrentComponent() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public Component getTabComponent(Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public Component getCurrentTabComponent() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public int getCurrentTabComponentIndex() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void closeComponent(Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void addComponent(final String name, final Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void addComponent(final String name, final String tooltip, final Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void addComponent(final Icon icon, final String name, final String toolTipText, final Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void selectComponent(Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }
}
