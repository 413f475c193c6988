/*
 * Callbacks that restart logic invokes as a restart starts, reconnection waiting begins, and
 * waiting finishes.
 */
package de.welberen.draco.tera.common.provider;

public interface RestartVisitor {
    void startingRestart();
    
    void startWaitingForReconnect();
    
    void restartfinished();
}
