/*
 * Supplies localised texts for the custom view panel, its legend and its option dialog. Each
 * static method asks NetBeans NbBundle for one fixed key, which is resolved against the resource
 * bundle in this class's package. Renaming a key here therefore needs the matching entry in that
 * properties file.
 */
package de.welberen.draco.tera.common.customview;

import org.openide.util.NbBundle;

/**
 * Bundle class which contains the localisation string methods for this platform.
 */
class Bundle
{

  /**
   * Each accessor looks up its text on every call and passes no arguments, so the stored text
   * comes back without any placeholder substitution. A key missing from the bundle raises
   * MissingResourceException when that accessor is called, not when the class loads.
   */
  static String JPanelCustomView_title_text()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelCustomView.title.text" );
  }

  static String ScreenPanel_extender_notexist()
  {
    return NbBundle.getMessage( Bundle.class, "ScreenPanel.extender.notexist" );
  }

  static String JPanelOption_title()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelOption.title" );
  }

  static String JPanelOption_details()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelOption.details" );
  }

  static String JPanelOption_auto()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelOption.auto" );
  }

  static String JPanelCustomView_defaultlayout()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelCustomView.defaultlayout" );
  }

  static String JPanelLegend_symbols()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.symbols" );
  }

  static String JPanelLegend_mscc()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.mscc" );
  }

  static String JPanelLegend_msc()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.msc" );
  }
  
  static String JPanelLegend_extender()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.extender" );
  }

  static String JPanelLegend_cpuDevice()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.cpuDevice" );
  }  
  
  static String JPanelLegend_conDevice()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.conDevice" );
  }
  
  static String JPanelLegend_colorCoding()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.colorCoding" );
  }  
  
  static String JPanelLegend_disconnected()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.disconnected" );
  }  
  
  static String JPanelLegend_error()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.error" );
  }    
  
  static String JPanelLegend_fullAccess()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.fullAccess" );
  }
  
  static String JPanelLegend_sharedAccess()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.sharedAccess" );
  } 
  
  static String JPanelLegend_videoAccess()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.videoAccess" );
  }  
  
  static String JPanelLegend_privateMode()
  {
    return NbBundle.getMessage( Bundle.class, "JPanelLegend.privateMode" );
  }  
  
  static String JPanelCustomView_noLayout1() {
    return NbBundle.getMessage( Bundle.class, "JPanelCustomView.noLayout1" );
  }
  
  static String JPanelCustomView_noLayout2() {
    return NbBundle.getMessage( Bundle.class, "JPanelCustomView.noLayout2" );
  }
  
  private void Bundle()
  {
  }
}
