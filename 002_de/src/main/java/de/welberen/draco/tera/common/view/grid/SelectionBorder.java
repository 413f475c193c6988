/*
 * Paints the frame of a selected Visual Library widget. getInsets reserves a band of the given
 * thickness on every side, and paint draws inside that band: a dashed one-pixel rectangle along
 * its middle and a filled thickness-sized square at each corner. The graphics color and stroke are
 * saved first and restored at the end.
 */
package de.welberen.draco.tera.common.view.grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;

import org.netbeans.api.visual.border.Border;

/**
 * Border of a selected widget: a dashed frame with a small square at each corner, all within the given
 * thickness.
 */
public class SelectionBorder implements Border {

    /**
     * One stroke object is shared by every instance, drawing 3 px dashes with 3 px gaps and
     * starting at phase 0.
     */
    private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{3f, 3f}, 0f);

    private final int thickness;
    private final Color color;

    public SelectionBorder(int thickness, Color color) {
        this.thickness = thickness;
        this.color = color;
    }

    @Override
    public Insets getInsets() {
        return new Insets(thickness, thickness, thickness, thickness);
    }

    @Override
    public void paint(Graphics2D gr, Rectangle bounds) {
        final Color oldColor = gr.getColor();
        final Stroke oldStroke = gr.getStroke();
        gr.setColor(color);

        // Shifting by half the thickness centers the dashed line in the band. For thickness 4 and
        // bounds (0,0,100,50), the rectangle spans x 2 to 98 and y 2 to 48.
        final int half = thickness / 2;
        gr.setStroke(DASHED);
        gr.drawRect(bounds.x + half, bounds.y + half, bounds.width - thickness, bounds.height - thickness);

        // With the same numbers, right is 96 and bottom is 46, so the corner squares cover 96 to
        // 100 and 46 to 50, flush with the outer edge.
        final int right = bounds.x + bounds.width - thickness;
        final int bottom = bounds.y + bounds.height - thickness;
        gr.fillRect(bounds.x, bounds.y, thickness, thickness);
        gr.fillRect(right, bounds.y, thickness, thickness);
        gr.fillRect(bounds.x, bottom, thickness, thickness);
        gr.fillRect(right, bottom, thickness, thickness);

        // Restoring both values means later painting on the same Graphics2D is not drawn dashed or
        // in the border color.
        gr.setStroke(oldStroke);
        gr.setColor(oldColor);
    }

    @Override
    public boolean isOpaque() {
        // Returning false leaves the band behind the frame unpainted, since only the line and
        // squares are drawn.
        return false;
    }
}
