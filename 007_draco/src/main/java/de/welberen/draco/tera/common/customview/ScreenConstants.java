/*
 * Holds the custom-view icons as interface constants, so classes can reach them through the
 * interface name or by implementing it. Each icon is loaded from a classpath resource path through
 * ImageUtilities when the interface is first initialized, and the same instances are then shared
 * by every user. Paths are relative to the classpath root, so moving a resource means updating its
 * path here.
 */
package de.welberen.draco.tera.common.customview;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Icons shared by the screens of the custom view and of its editor. They are loaded once, when
 * this interface is initialized.
 */
public interface ScreenConstants {

    /**
     * The false argument means no localized variant of the image is looked up, so every locale
     * uses the same file.
     */
    public static final ImageIcon SCREEN_DEFAULT = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/default_screen.png", false);
    public static final ImageIcon PRIVATE_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/private_dark_16x16.png", false);
    public static final ImageIcon SHARING_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/sharing_dark_16x16.png", false);
    public static final ImageIcon MSCC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/mscc_12x12.png", false);
    public static final ImageIcon MSC_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/msc_12x12.png", false);
    /**
     * The white and gray monitor icons are meant to be chosen according to the background they are
     * drawn on.
     */
    public static final ImageIcon CON_IMAGE_WHITE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/monitor_bright_12x12.png", false);
    public static final ImageIcon CON_IMAGE_GRAY = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/monitor_dark_12x12.png", false);
    public static final ImageIcon CPU_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/server_dark_12x12.png", false);
    public static final ImageIcon EXT_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/extender_bright_12x12.png", false);
    public static final ImageIcon ERR_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/customview/resources/error_16x16.png", false);

}
