package de.welberen.draco.components.panels.connect;

/**
 * Service (registered in the default lookup by each program) that supplies the connect panel
 * of the program.
 */
public interface ConnectPanelProvider {

    /**
     * Creates a new connect panel; callers never share one.
     */
    AbstractConnectPanel createConnectPanel();
}
