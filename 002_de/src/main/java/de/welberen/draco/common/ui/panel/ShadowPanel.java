/*
 * Paints a rounded rectangle in a given colour on a transparent panel, with a soft dark shadow
 * spreading beyond its edges. paintComponent draws a cached shadow image and then fills the shape
 * over it. The image is rebuilt only when the panel's size changes. The shadow is a faint copy of
 * the same shape blurred with a normalized Gaussian kernel, so only the blur spreading past the
 * shape stays visible.
 */
package de.welberen.draco.common.ui.panel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JPanel;

public class ShadowPanel extends JPanel {
    private static final int SHADOW_SIZE = 10;
    private BufferedImage shadowImage;
    private int arc = 20;
    private Color backgroundColor;

    public ShadowPanel(Color backgroundColor) {
        this(new FlowLayout(), backgroundColor);
    }

    public ShadowPanel(Color backgroundColor, int radius) {
        this(new FlowLayout(), backgroundColor, radius);
    }

    public ShadowPanel(LayoutManager layout, Color backgroundColor) {
        super(layout);
        this.backgroundColor = backgroundColor;
        setOpaque(false);
    }

    public ShadowPanel(LayoutManager layout, Color backgroundColor, int radius) {
        super(layout);
        this.arc = radius;
        this.backgroundColor = backgroundColor;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        // Schatten nur neu erstellen, wenn sich die Größe geändert hat
        if (shadowImage == null || shadowImage.getWidth() != width || shadowImage.getHeight() != height) {
            shadowImage = createShadowImage(width, height);
        }

        // Works on a copy so the antialiasing hint and colour set here do not stay on the caller's
        // Graphics. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();

        // Hintergrund zeichnen
        g2.drawImage(shadowImage, 0, 0, null);
        g2.setColor(backgroundColor);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Inset by SHADOW_SIZE on every side, which leaves a 10 pixel margin where the blurred
        // shadow shows.
        g2.fillRoundRect(SHADOW_SIZE, SHADOW_SIZE, width - 2 * SHADOW_SIZE, height - 2 * SHADOW_SIZE, arc, arc);

        g2.dispose();
    }

    private BufferedImage createShadowImage(int width, int height) {
        BufferedImage shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gShadow = shadow.createGraphics();
        gShadow.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Schatten zeichnen
        gShadow.setColor(new Color(0, 0, 0, 20)); // Transparente schwarze Farbe
        gShadow.fillRoundRect(SHADOW_SIZE, SHADOW_SIZE, width - 2 * SHADOW_SIZE, height - 2 * SHADOW_SIZE, arc, arc);
        gShadow.dispose();

        // Weicher Schatten durch Gaussian Blur
        return applyGaussianBlur(shadow, SHADOW_SIZE);
    }

    private BufferedImage applyGaussianBlur(BufferedImage image, int radius) {
        float[] kernel = createGaussianKernel(radius);
        // With EDGE_NO_OP, pixels too near the border for the kernel are copied unblurred. They
        // lie inside the transparent margin.
        ConvolveOp op = new ConvolveOp(new Kernel(radius, radius, kernel), ConvolveOp.EDGE_NO_OP, null);
        return op.filter(image, null);
    }

    private float[] createGaussianKernel(int radius) {
        int size = radius * radius;
        float[] matrix = new float[size];
        float sigma = radius / 3.0f;
        float sum = 0.0f;
        int index = 0;

        for (int y = 0; y < radius; y++) {
            for (int x = 0; x < radius; x++) {
                // The kernel is radius by radius, with sigma 10/3 ≈ 3.33 for radius 10, and
                // offsets run from -5 to 4. The peak weight of 1 (before normalizing) sits at x =
                // y = 5, and the corner (0,0) gets exp(-50/22.2) ≈ 0.105.
                float dx = x - radius / 2.0f;
                float dy = y - radius / 2.0f;
                float value = (float) Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
                matrix[index++] = value;
                sum += value;
            }
        }

        // Normalisieren der Matrix
        for (int i = 0; i < matrix.length; i++) {
            // Dividing by the sum makes the weights add up to 1, so blurring spreads the shadow's
            // alpha without changing its total.
            matrix[i] /= sum;
        }

        return matrix;
    }
}
