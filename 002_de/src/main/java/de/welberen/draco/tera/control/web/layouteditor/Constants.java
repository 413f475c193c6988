/*
 * Constants shared by the layout editor: the default screen icon and an INSET value of 6.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public interface Constants {

    /**
     * Loaded from the classpath when the interface is initialized. The false flag means no
     * localized variants are searched.
     */
    public static final ImageIcon SCREEN_DEFAULT = ImageUtilities.loadImageIcon("de/welberen/draco/tera/control/web/layouteditor/resources/default_screen.png", false);
    public static final int INSET = 6;

}
