/*
 * Hands out one shared window manager: the first getInstance call asks the default NetBeans Lookup
 * for a registered WindowManager and keeps it, falling back to a plain instance of this class when
 * none is found. Every operation here throws UnsupportedOperationException, so working behaviour
 * has to come from a subclass that overrides them and is found through the Lookup.
 */
package de.welberen.draco.common.window;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JFrame;

import org.openide.util.Lookup;

public class WindowManager implements Lookup.Provider {

    /**
     * Set once under the class lock and never reset, so a manager registered after the first
     * getInstance call is not picked up.
     */
    private static WindowManager instance = null;
    
    protected WindowManager() {
        // protected to prevent external instantiation
    }
    
    public static WindowManager getInstance() {
        // The class lock makes concurrent first calls share one lookup result instead of each
        // creating its own instance.
        synchronized (WindowManager.class) {
            if (null == instance) {
                // Null here means no implementation is registered in the default Lookup, which
                // leads to the plain fallback instance.
                WindowManager wm = Lookup.getDefault().lookup(WindowManager.class);
                if (null == wm) {
                    instance = new WindowManager();
                } else {
                    instance = wm;
                }
            }
            return instance;
        }
    }
    
    /**
     * This and each method below only throw UnsupportedOperationException in this class; callers
     * depend on the instance from getInstance overriding them.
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
    
    public Component getTabComponent(final Component c) {
        throw new UnsupportedOperationException("This function is not supported!");
    }
    
    public Component getCurrentTabComponent() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public int getCurrentTabComponentIndex() {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void closeComponent(final Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void addComponent(final String title, final Component c) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void addComponent(final String title, final String tip, final Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void addComponent(final Icon icon, final String title, final String tip, final Component c) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

    public void selectComponent(final Component component) {
        throw new UnsupportedOperationException("This function is not supported!");
    }

}
