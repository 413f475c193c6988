/*
 * Maps a ColorState to a color from the UIManager defaults, falling back to a color the caller
 * gives.
 */
package de.welberen.draco.firmware.renderer;

import java.awt.Color;

import javax.swing.UIManager;

public final class Utils {
    
    public static enum ColorState {
        WARNING, ERROR, CRITICAL, UNKNOWN, NONE
    }

    private Utils() {
    }
    
    public static Color stateToColor(ColorState colorState, Color defaultColor) {
        // NONE returns defaultColor; a null colorState throws NullPointerException from the
        // switch, and a key missing from UIManager gives null.
        switch (colorState) {
            case WARNING:
                return UIManager.getColor("State.Warning");
            case ERROR:
                return UIManager.getColor("State.Error");
            case CRITICAL:
                return UIManager.getColor("State.Critical");
            case UNKNOWN:
                return UIManager.getColor("State.Unknown");
            default:
                return defaultColor;
        }
    }
}
