/*
 * Picks between a light and a dark resource path by whether the system property "ultradarkui" is
 * set to any value at all, then either loads that path as an icon through ImageUtilities or
 * returns the path itself.
 */
package de.welberen.draco.common.ui.theme;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/*
 * Loads icons, choosing the dark variant when the system property "ultradarkui" is set.
 */
public final class ImageIconLoader {

    private static final System.Logger LOG = System.getLogger(ImageIconLoader.class.getName());


    private ImageIconLoader(){
    }

    public static ImageIcon getImageIcon(String resource, String resourceDark){
        ImageIcon imageIcon;

        if (System.getProperty("ultradarkui") != null){
            imageIcon = ImageUtilities.loadImageIcon(resourceDark, false);
        }else{
            imageIcon = ImageUtilities.loadImageIcon(resource, false);
        }

        // A null result is logged and still returned, so callers have to handle null.
        if(imageIcon == null) {
            LOG.log(System.Logger.Level.ERROR, "invalid resource path: {0}", resource);
        }

        return imageIcon;
    }

    public static String getIconString(String resource, String resourceDark){

        if (System.getProperty("ultradarkui") != null){
            return resourceDark;
        }else{
            return resource;
        }
    }

}
