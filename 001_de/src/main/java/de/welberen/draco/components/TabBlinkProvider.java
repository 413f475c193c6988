/*
 * Lets a lookup entry report whether tab blinking should be active.
 */
package de.welberen.draco.components;

public interface TabBlinkProvider {

    public boolean isEnabled();
}
