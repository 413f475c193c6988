package de.welberen.draco.common.window;

/**
 * Interface for listeners to the shutdown of the main application window.
 * 
 */
public interface ShutdownListener {

    /**
     * Called when the main application window will be shutting down. Implement this
     * method e.g. to persist some settings.
     */
    void willShutdown();
    
    /**
     * Called to check, if the main application window will be able to shutdown. 
     * Returns <code>true</code> is the window can definitely be closed.
     * 
     * @return <code>true</code>, if the shutdown will be performed
     */
    boolean canShutdown();

}
