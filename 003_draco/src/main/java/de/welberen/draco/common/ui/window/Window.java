/*
 * Only constants live here, each a path string starting with Window/. The private constructor
 * keeps the class from being instantiated.
 */
package de.welberen.draco.common.ui.window;

/**
 * Layer paths of the main window, under which actions register themselves with
 * {@code @ActionReference}.
 */
public final class Window {

    /**
     * Actions shown on the tool bar of the main window.
     */
    public static final String TOOLBAR = "Window/Toolbar";

    /**
     * Actions shown in the context menu of a tab panel.
     */
    public static final String TABPANEL_MENU = "Window/TabPanelMenu";

    private Window() {
    }

}
