/*
 * Paints a value's text, antialiased, in the look-and-feel colour "nimbusDisabledText" so it
 * appears greyed out. isPaintable returning true tells callers to use paintValue.
 */
package de.welberen.draco.common.ui.propertysupport;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyEditorSupport;

import javax.swing.UIManager;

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
                // The baseline is a fixed 15 pixels below the top of the box. A non-Graphics2D
                // context or null text paints nothing.
                g2.drawString(text, box.x, box.y + 15);
            }
        }

    }

}
