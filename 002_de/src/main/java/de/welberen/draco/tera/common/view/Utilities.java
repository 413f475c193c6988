/*
 * Gathers static view helpers. One reads the host name from the window manager's TabPanel. Another
 * builds an FTP URL for a default layout file from that host and the first user's credentials. A
 * third shrinks a Graphics2D font until a text fits a given width.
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

    public static String getHostName() {
        TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        return tabPanel.getValue("hostname", String.class);
    }

    public static String createDefaultLayoutUrl(final LookupModifiable lm,
            final String defaultLayoutName) {
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The credentials always come from the user at index 0 of the config data.
        final UserData userData = configDataModel.getConfigData().getUserData(0);
        String url = null;

        TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        String hostname = tabPanel.getValue("hostname", String.class);
        // Without a hostname no URL is built, and null is returned.
        if (hostname != null) {
            url = FtpSupport.createURL(hostname,
                    userData.getName(),
                    userData.getPassword(),
                    defaultLayoutName,
                    configDataModel.getCharset().name());
        }
        return url;
    }

    // Starts at 10pt and shrinks by one point per step until the text fits, never below 4pt.
    public static void setFont(final Graphics2D g2, final String text, final int maxWidth) {
        // The font is always reset to 10pt first, so text that already fits ends at 10pt even if a
        // smaller size was set before, and the size never grows above 10pt.
        g2.setFont(g2.getFont().deriveFont(10f));
        Font f = g2.getFont();
        int stringWidth = g2.getFontMetrics().stringWidth(text);
        if (stringWidth > maxWidth) {
            int k = 1;
            while (stringWidth > maxWidth) {
                // k counts steps from the 10pt base f, not from the last attempt. For example,
                // text 130px wide at 10pt with maxWidth 100 tries 9pt, then 8pt, and so on, until
                // the width fits or the next size would fall below 4.
                final float newFontSize = f.getSize() - (k * 1f);
                if (newFontSize < 4f) {
                    break;
                }
                g2.setFont(f.deriveFont(newFontSize));
                stringWidth = g2.getFontMetrics().stringWidth(text);
                k++;
            }
        }
    }

}
