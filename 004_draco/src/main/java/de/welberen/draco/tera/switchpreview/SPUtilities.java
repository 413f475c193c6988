/*
 * Shared constants for the switch preview: the default layout file name, built with the DVL
 * extension, and an interval of 1200. The class cannot be instantiated.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.tera.datamodel.utils.TeraExtension;

public final class SPUtilities {
  
  public final static String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DVL.getExtension();
  
  public final static int SWITCH_AND_ACTION_INTERVAL = 1200;
  
  private SPUtilities() {
  }
  
}
