/*
 * Helpers for the view layer: one reads the host name from the tab panel found through the window
 * manager's lookup, the other shrinks a Graphics2D font until a text fits a width. setFont always
 * starts at 10 points and, only if the text is too wide, steps down one point at a time; the last
 * font it set stays on the graphics context.
 */
package de.welberen.draco.tera.common.view;

import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConfigDataModel;

import java.awt.Font;
import java.awt.Graphics2D;

public final class Utilities {

    public static final String DEFAULT_LAYOUT_URL_START = "ftp://";
    
    private Utilities() {
    }

    public static String getHostName() {
        TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        return tabPanel.getValue("hostname", String.class);
    }
    
    public static void setFont(Graphics2D g2, String text, int maxWidth) {
        // first try font size of 10 pixels
        g2.setFont(g2.getFont().deriveFont(10f));
        Font currentFont = g2.getFont();
        int stringWidth = g2.getFontMetrics().stringWidth(text);
        if(stringWidth > maxWidth) { // check if too large, then try smaller sizes
            for(int k = 1; stringWidth > maxWidth; k++) {
                // Each size is measured from the 10-point font, not from the previous try, so k=3
                // gives 7; sizes 9 down to 4 are tried, and at k=7 (size 3) the method returns
                // with the 4-point font still set, even if the text still overflows.
                float newFontSize = currentFont.getSize() - k * 1f;
                if(newFontSize < 4f) // dont write anything smaller than 4 pixels
                    return;
                g2.setFont(currentFont.deriveFont(newFontSize));
                stringWidth = g2.getFontMetrics().stringWidth(text);
            }            
        }
    }
}
