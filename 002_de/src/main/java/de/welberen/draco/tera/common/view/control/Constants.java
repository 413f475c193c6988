/*
 * Shared icons and pixel sizes for the control view, kept as interface constants so every class
 * that refers to them sees one set of values. The icons are loaded once, when the interface is
 * initialised. All but one use the NetBeans ImageUtilities loader with localisation turned off.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public interface Constants {
    //Cached Images
    final ImageIcon SCREEN_DEFAULT = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/default_screen.png", false);

    /**
     * The 12x12 icons are named for the private, sharing, MSCC, MSC, console, CPU and extender
     * markers. The console marker comes as a bright file and a dark file.
     */
    final ImageIcon PRIVATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/private_dark_12x12.png", false);
    final ImageIcon SHARING_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/sharing_dark_12x12.png", false);
    
    final ImageIcon MSCC_IMAGE    = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/mscc_12x12.png", false);
    final ImageIcon MSC_IMAGE     = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/msc_12x12.png", false);    
    final ImageIcon CON_IMAGE_WHITE   = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/monitor_bright_12x12.png", false);
    final ImageIcon CON_IMAGE_GRAY    = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/monitor_dark_12x12.png", false);
    
    final ImageIcon CPU_IMAGE     = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/server_dark_12x12.png", false);
    final ImageIcon EXT_IMAGE     = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/extender_bright_12x12.png", false);
    /**
     * The error icon is the only one loaded through ImageIconLoader. That loader is given a
     * default UI path and a dark UI path, both at 20x20.
     */
    final ImageIcon ERR_IMAGE = ImageIconLoader.getImageIcon("de/welberen/draco/tera/common/view/control/resources/defaultui/20x20/error.png", "de/welberen/draco/tera/common/view/control/resources/darkui/20x20/error.png");

    // Paddings
    final int INSET = 6;
    final int TITLE_INSET = 4;
    final int ICON_SPACE = 16;

    // heights
    final int TITLE_HEIGHT = 20;

    /**
     * These sizes are plain int pixel values, resolved at compile time wherever they are
     * referenced.
     */
    final int BORDER_WIDTH = 2;
    final int TEXT_INSET_X = 4;
    final int TEXT_INSET_Y = 15;

}
