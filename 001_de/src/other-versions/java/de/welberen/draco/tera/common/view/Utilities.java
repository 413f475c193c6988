/*
 * Holds two static view helpers. One builds the FTP address of a default layout file from the
 * first user's credentials and the hostname stored on the current tab panel. The other shrinks a
 * graphics context's font until a caption fits a given width.
 */
package de.welberen.draco.tera.common.view;

import de.welberen.draco.common.ftp.FtpSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.Font;
import java.awt.Graphics2D;

public final class Utilities {

    public static final String DEFAULT_LAYOUT_URL_START = "ftp://";

    private Utilities() {
    }

    public static String createDefaultLayoutUrl(LookupModifiable lm, String defaultLayoutName) {
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        final UserData userData = configDataModel.getConfigData().getUserData(0);
        final TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final String hostname = tabPanel.getValue("hostname", String.class);
        // Stays null when the tab panel has no hostname, so callers must handle a null URL.
        String url = null;
        if (hostname != null) {
            url = FtpSupport.createURL(hostname, userData.getName(), userData.getPassword(), defaultLayoutName, System.getProperty("default.charset"));
        }
        return url;
    }

    public static void setFont(Graphics2D g2, String caption, int width) {
        // Always starts from 10 point. For a caption that is too wide it tries 9, 8, and so on
        // down to 4; if even 4 is too wide, the loop returns with 4 still set, so the text may
        // still overflow.
        g2.setFont(g2.getFont().deriveFont(10F));
        Font f = g2.getFont();
        int sw = g2.getFontMetrics().stringWidth(caption);
        if (sw > width) {
            int k = 1;
            // shrink the font one point per step until the text fits or the size drops below 4
            while (sw > width) {
                float size = (float) f.getSize() - k * 1f;
                if (size < 4) {
                    return;
                }
                g2.setFont(f.deriveFont(size));
                sw = g2.getFontMetrics().stringWidth(caption);
                k++;
            }
        }
    }
}
