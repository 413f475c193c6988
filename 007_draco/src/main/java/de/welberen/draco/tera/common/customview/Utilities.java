/*
 * Helpers for the custom layout view: one builds the FTP location of the default layout from the
 * active tab panel and the configuration's first user, and the other shrinks a graphics font until
 * a text fits a width.
 */
package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.ftp.FtpSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Font;
import java.awt.Graphics2D;

public final class Utilities {

    public static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTL.getExtension();
    public static final String DEFAULT_LAYOUT_URL_START = "ftp://";

    private Utilities() {
    }

    /**
     * Needs a TeraConfigDataModel in lm's lookup and a TabPanel in the window manager lookup.
     * Credentials come from user entry 0, and a missing panel hostname falls back to the
     * current.hostname system property.
     */
    public static String createDefaultLayoutUrl(final LookupModifiable lm, final String defaultLayoutName) {
        final TeraConfigDataModel configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        final UserData userData = configDataModel.getConfigData().getUserData(0);
        final TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        String hostname = tabPanel.getValue("hostname", String.class);
        if (hostname == null)
            hostname = System.getProperty("current.hostname");
        return FtpSupport.createURL(hostname, userData.getName(), userData.getPassword(), defaultLayoutName, System.getProperty("default.charset"));
    }

    /**
     * Starts at 10 points and steps down one point at a time. A text that is still too wide at 9
     * and 8 points stops when 7 is reached, which leaves the font at 8 points even though the text
     * overflows maxWidth.
     */
    public static void setFont(final Graphics2D g2, final String text, final int maxWidth) {
        g2.setFont(g2.getFont().deriveFont(10.0f));
        Font currentFont = g2.getFont();

        int stringWidth = g2.getFontMetrics().stringWidth(text);
        if (stringWidth > maxWidth) {

            int k = 1;
            while (stringWidth > maxWidth) {
                float newFontSize = currentFont.getSize() - k * 1.0f;

                if (newFontSize < 8.0f)
                    return;

                g2.setFont(currentFont.deriveFont(newFontSize));
                stringWidth = g2.getFontMetrics().stringWidth(text);

                k++;
            }
        }
    }

}
