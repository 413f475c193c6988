/*
 * Paints a component into an ARGB BufferedImage. createImage fixes a size, lays out the whole
 * component tree through the recursive layout helper, and then prints the tree into the image's
 * graphics. Layout must come before painting, or the children of a component that was never shown
 * keep their zero bounds and print nothing.
 */
package de.welberen.draco.common.ui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Renders a component into an image, also when it is not shown on the screen.
 */
public final class ComponentImage {

    private ComponentImage() {
        // util class
    }

    /**
     * Paints the component with all its children into a new image of the component's size. A
     * component that has no size yet (not shown) is given its preferred size and laid out first.
     * The image has at least a size of 1x1 pixel.
     */
    public static BufferedImage createImage(final Component component) {
        Dimension size = component.getSize();
        // A zero or negative value in either dimension triggers the fallback, so 200x0 also
        // switches to the preferred size. The new size stays set on the component after the call.
        if (size.width <= 0 || size.height <= 0) {
            size = component.getPreferredSize();
            component.setSize(size);
        }
        layout(component);

        // Math.max covers a preferred size of 0, because BufferedImage rejects a zero width or
        // height.
        final BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = image.createGraphics();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            component.printAll(g2d);
        } finally {
            // Disposing in finally frees the graphics even if painting throws.
            g2d.dispose();
        }
        return image;
    }

    /**
     * Works top-down: the parent's doLayout sets the child bounds before each child lays out its
     * own children, and then validate runs for each component.
     */
    private static void layout(final Component component) {
        if (component instanceof Container) {
            final Container container = (Container) component;
            container.doLayout();
            for (Component child : container.getComponents()) {
                layout(child);
            }
        }
        component.validate();
    }
}
