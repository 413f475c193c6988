/*
 * Lets an object expose its background colour and replace it.
 */
package de.welberen.draco.common.feature;

import java.awt.Color;

public interface BackgroundColorFeature {
    public Color getBackground();
    public void setBackground(Color background);
}
