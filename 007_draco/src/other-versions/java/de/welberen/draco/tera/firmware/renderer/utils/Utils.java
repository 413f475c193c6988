/*
 * Maps the coarse colour states used by the tree renderers onto state colours taken from the Swing
 * UI defaults.
 */
package de.welberen.draco.tera.firmware.renderer.utils;

import java.awt.Color;

import javax.swing.UIManager;

public final class Utils {
    
    public enum ColorState {
        WARNING,
        ERROR,
        CRITICAL,
        UNKNOWN,
        NONE
    }
    
    private Utils() {
    }
    
    public static Color stateToColor(ColorState colorState, Color defaultColor) {
        switch (colorState) {
            case WARNING:
                return UIManager.getColor("State.Warning");
                    
            case ERROR:
                return UIManager.getColor("State.Error");
            case CRITICAL:
                return UIManager.getColor("State.Critical");
            case UNKNOWN:
                return UIManager.getColor("State.Unknown");
                    
            // NONE returns the caller's fallback, which the adapters pass as the table striping
            // colour, so rows without a problem keep the normal look.
            case NONE:
            default:
                return defaultColor;
                     
        }
    }
    
}
