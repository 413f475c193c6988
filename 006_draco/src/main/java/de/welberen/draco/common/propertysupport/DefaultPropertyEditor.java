/*
 * Draws a property's text value as grey, antialiased text instead of leaving the painting to the
 * default editor, because isPaintable returns true.
 */
package de.welberen.draco.common.propertysupport;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyEditorSupport;

import javax.swing.UIManager;

/**
 * <p>Default implementation for property editors.</p>
 */
public class DefaultPropertyEditor extends PropertyEditorSupport {

    @Override
    public boolean isPaintable() {
        return true;
    }
    
    @Override
    public void paintValue(Graphics g, Rectangle box) {
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(UIManager.getColor("nimbusDisabledText"));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            String text = getAsText();
            if (text != null) {
                // The y value of box.y + 15 is the text baseline, so glyphs sit about 15 pixels
                // below the box top. Nothing is drawn for non-Graphics2D contexts or a null text.
                g2.drawString(text, box.x, box.y + 15);
            }
        }
    }
}
