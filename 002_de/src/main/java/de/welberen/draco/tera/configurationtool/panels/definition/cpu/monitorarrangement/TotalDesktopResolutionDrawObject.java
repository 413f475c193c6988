/*
 * Paints the whole desktop area of a DesktopData as a light cyan rectangle from the origin, sized
 * by its total width and height cast to int, which drops any fractional part. It sits at a fixed
 * z-index of 10, ignores z-index changes and cannot be resized.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class TotalDesktopResolutionDrawObject extends AbstractDrawObject<DesktopData> {


    public TotalDesktopResolutionDrawObject(DesktopData objectRect) {
        super(objectRect);
    }

    @Override
    public int getZIndex() {
        return 10;
    }

    @Override
    public void setZIndex(int zIndex) {
        // NOOP
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public void draw(Graphics2D g2d) {
        DesktopData data = getData();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(new Color(197, 255, 255)); 
        g2d.fillRect(0, 0, (int) data.getTotalDesktopWidth(), (int) data.getTotalDesktopHeight());
    }
}
