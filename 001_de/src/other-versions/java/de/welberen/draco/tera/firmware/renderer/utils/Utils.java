/*
 * Holds shared helpers for firmware renderers: enums naming IO board kinds and severity levels,
 * and a mapping from a severity to a color looked up in UIManager by key.
 */
package de.welberen.draco.tera.firmware.renderer.utils;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Class with utils for the firmware renderers.
 */
public final class Utils {

    public static enum IoBoardTypes {
        CAT, SFP, GRD, UNI
    }

    public static enum ColorState {
        WARNING, ERROR, CRITICAL, UNKNOWN, NONE
    }

    private Utils() {
    }

    /**
     * WARNING, ERROR, CRITICAL and UNKNOWN return the UIManager color for their key, which is null
     * if the current look and feel defines none; NONE returns defaultColor; a null colorState
     * throws NullPointerException at the switch.
     */
    public static Color stateToColor(final ColorState colorState, final Color defaultColor) {
        switch (colorState) {
            case WARNING: {
                return UIManager.getColor("State.Warning");
            }
            case ERROR: {
                return UIManager.getColor("State.Error");
            }
            case CRITICAL: {
                return UIManager.getColor("State.Critical");
            }
            case UNKNOWN: {
                return UIManager.getColor("State.Unknown");
            }
            case NONE: 
            default: {
                return defaultColor;
            }
        }
    }
}
