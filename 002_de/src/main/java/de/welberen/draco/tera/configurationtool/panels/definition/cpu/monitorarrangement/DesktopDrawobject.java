/*
 * Draws a DesktopData as a screen image with a dark gray border, a large white id and the name,
 * both centered, plus a translucent red overlay when flagged as colliding. Nothing is drawn while
 * the name is null or the width is not positive. Its z-index is fixed at 100 and setZIndex is
 * ignored, so the renumbering in BasicEditorPanel.paintObjects leaves it at 100. It also reports
 * itself as not resizable.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class DesktopDrawobject extends AbstractDrawObject<DesktopData> {

    /**
     * Loaded once per class and shared by every instance; the path is resolved on the classpath.
     */
    private static final ImageIcon SCREEN_DEFAULT = ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/cpu/monitorarrangement/" + "resources/default_screen.png", false);
    
    public DesktopDrawobject(final DesktopData objectRect) {
        super(objectRect);
    }

    /**
     * Constant 100, so in BasicEditorPanel.showPopup a desktop wins over overlapping objects with
     * lower indices.
     */
    @Override
    public int getZIndex() {
        return 100;
    }

    @Override
    public void setZIndex(final int i) {
    }

    @Override
    public boolean isResizable() {
        return false;
    }
    
    @Override
    public void draw(final Graphics2D g2d) {
        DesktopData data = getData();
        if (data.getName() != null && data.getWidth() > 0) {
            // Set on the caller's graphics, not a copy, so antialiasing stays on for objects
            // painted after this one.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // This color is still active when paintName draws, since paintScreen does not change
            // it and paintId works on a copy.
            g2d.setColor(Color.DARK_GRAY);       
            paintScreen(g2d);
            paintId(g2d, data.getRect(), data.getId());
            paintName(g2d, data.getRect(), data.getName());       
            paintBorder(g2d);
            if (hasCollision()) {
                paintCollision(g2d);
            }
        }
    }

    
    
    private void paintBorder(final Graphics2D g2d) {
        DesktopData data = getData();
        // A 1-pixel square-capped stroke; coordinates are truncated to int before drawing.
        Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect((int) data.getX(), (int) data.getY(), (int) data.getWidth(), (int) data.getHeight());
    }
    
    private void paintScreen(final Graphics2D g2d) {
        DesktopData data = getData();
        g2d.drawImage(SCREEN_DEFAULT.getImage(), (int) data.getX(), (int) data.getY(), (int) data.getWidth(), (int) data.getHeight(), null);        
    }

    private void paintCollision(final Graphics2D g2d) {
        DesktopData data = getData();
        final Color oldColor = g2d.getColor();
        // Alpha 50 of 255 gives a faint red tint over the screen image, and the previous color is
        // restored afterward.
        final Color collisionColour = new Color(255, 0, 0, 50);
        g2d.setColor(collisionColour);
        g2d.fill(data.getRect());
        g2d.setColor(oldColor);
    }

    private void paintId(final Graphics2D g2, final Rectangle2D.Double r, final int id) {
        // A copy keeps the 60-point font and white color from leaking into paintName.
        Graphics2D g2dLocal = (Graphics2D)g2.create();
        g2dLocal.setFont(g2.getFont().deriveFont(60f));
        g2dLocal.setColor(Color.WHITE);
        String idString = String.valueOf(id);
        int width = g2dLocal.getFontMetrics().stringWidth(idString);
        // Centers the text horizontally; with r.x 0, width 200 and text width 30, x = 100 - 15 =
        // 85. The baseline sits 18 pixels below the vertical center.
        double x = ((r.x + r.width / 2.0) - (width / 2));
        double y = ((r.y + r.height / 2.0) + 18);
        g2dLocal.drawString(idString, (int) x, (int) y);        
    }
    
    private void paintName(final Graphics2D g2, final Rectangle2D.Double r, final String name) {
        // Uses the caller's current font and color; the baseline is at the exact vertical center,
        // 18 pixels above the id's baseline.
        int width = g2.getFontMetrics().stringWidth(name);
        double x = ((r.x + r.width / 2.0) - (width / 2));
        double y = (r.y + r.height / 2.0);
        g2.drawString(name, (int) x, (int) y);        
    }    
}
