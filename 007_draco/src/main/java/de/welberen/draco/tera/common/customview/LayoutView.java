package de.welberen.draco.tera.common.customview;

import de.welberen.draco.tera.common.customview.data.LayoutsData;

/**
 * A view that shows custom layouts. The actions of the custom view find it in the lookup of the
 * active tab.
 */
public interface LayoutView {

    /**
     * Loads the default layout from the switch.
     *
     * @return true if a default layout was found and shown
     */
    public boolean loadDefaultLayout();

    /**
     * Reads the layouts from the given file and shows them.
     *
     * @param filename the path of the layout file
     */
    public void createLayouts(String filename);

    /**
     * Gets the file name (or FTP URL) of the layouts shown.
     */
    public String getFilename();

    /**
     * Returns the layouts shown.
     */
    public LayoutsData getLayoutsData();

}
