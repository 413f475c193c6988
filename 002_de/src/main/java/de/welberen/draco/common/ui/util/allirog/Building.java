/*
 * Value object holding one building rectangle and its fill colour. All five values are fixed at
 * construction and only read through getters, and none of them is checked.
 */
package de.welberen.draco.common.ui.util.allirog;

import java.awt.Color;

/**
 * Immutable rectangle of one building. Game builds its rows with bottom 0 and the y axis
 * pointing up.
 */
public class Building {

    private final int left;
    private final int bottom;
    private final int height;
    private final int width;
    private final Color color;

    /**
     * The argument order is left, bottom, height, width; height and width are both ints, so
     * swapping them still compiles.
     */
    public Building(int left, int bottom, int height, int width, Color color) {
        this.left = left;
        this.bottom = bottom;
        this.height = height;
        this.width = width;
        this.color = color;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Color getColor() {
        return color;
    }
}
