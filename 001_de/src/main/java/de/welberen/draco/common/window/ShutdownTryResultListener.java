package de.welberen.draco.common.window;

/**
 * Interface to be implemented by users of the WindowManager.exit call.
 *
 */
public interface ShutdownTryResultListener {

    /**
     * @param prio Priority of the ShutdownListener if you need to identify the exact listener task
     * @param isOk Is true, if the shutdown is OK
     */
    public void shutdownIsOk(int prio, boolean isOk) ;
}
