/*
 * Lets callers set the display flags of a matrix view and reload it without knowing the
 * implementing class.
 */
package de.welberen.draco.tera.common.matrix;

/**
 * A matrix view whose display options (port numbers, multi-switch control, redundancy, local ports) are set from
 * the option and routing panels, and which those panels can reload.
 */
public interface View {

    void setPortNumberVisible(boolean portNumberVisible);

    void setMultiSwitchControlVisible(boolean mscVisible);

    void setRedundancyVisible(boolean redundancyVisible);

    void setLocalPortVisible(boolean localPortVisible);

    /**
     * Reloads the view; with verbose, failures are reported to the user.
     */
    void reload(boolean verbose);

    /**
     * Whether the view is shown (a view is a component).
     */
    boolean isVisible();
}
