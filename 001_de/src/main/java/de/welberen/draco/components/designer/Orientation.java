/*
 * getName returns the stored string for the Nameable interface. Because the name is captured only
 * once, a locale change at run time does not alter it.
 */
package de.welberen.draco.components.designer;

import de.welberen.draco.common.feature.Nameable;

/**
 * Orientation of a draw object. The display names come from Bundle when the enum class
 * initializes.
 */
public enum Orientation implements Nameable {

    HORIZONTAL(Bundle.Orientation_Horizontal()),
    VERTICAL(Bundle.Orientation_Vertical());

    private final String name;

    private Orientation(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
