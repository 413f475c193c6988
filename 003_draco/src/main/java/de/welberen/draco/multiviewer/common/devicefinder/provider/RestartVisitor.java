/*
 * Callbacks a restart calls before restarting, before reconnect waiting, and at its end.
 */
package de.welberen.draco.multiviewer.common.devicefinder.provider;

public interface RestartVisitor {
    void startingRestart();
    void startWaitingForReconnect();
    void restartfinished();
}
