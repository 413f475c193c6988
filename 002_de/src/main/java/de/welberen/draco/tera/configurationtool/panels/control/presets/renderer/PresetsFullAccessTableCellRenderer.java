/*
 * Renders preset table cells holding ConsoleData, with a transformer set to full access and
 * colours taken from the state wrapper the model returns for that console. The superclass builds
 * the component with alternating and disabled backgrounds. This class then resets the icon, text
 * position and tooltip, paints red when the wrapper has no CPU, and applies FullAccessColor for
 * full access, adding a shared icon when another non-private wrapper uses the same CPU.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.presets.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class PresetsFullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

 
  /**
   * Loaded once for all instances and shown only when full access is shared.
   */
  private final static Icon FULL_SHARED_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_full_shared.png", false);

  
  /**
   * Supplies both the wrapper for each console and the whole wrapper collection scanned for
   * sharing.
   */
  private final PresetsTableModel model;
  
  public PresetsFullAccessTableCellRenderer(PresetsTableModel model) {
    
    setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.FULL));
    this.model = model;
    
    setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
    setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    
  }
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    
    Component delegate = null;
    
    try {

      // The styling below runs in finally, so it is applied even if the superclass throws; the
      // exception then still propagates.
      delegate = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    }
    finally {
      
      ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
      
      // The renderer is reused for every cell, so the icon and tooltip from a shared row must be
      // cleared or they would carry over to later rows.
      if (this instanceof JLabel) {
        setIcon(null);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setToolTipText(null);
      }
      
      if (consoleData != null) {
        
        CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
        
        if (cdsw != null) {
          
          // A wrapper without CPU data is only marked red and skips the sharing scan, which would
          // otherwise call equals on null.
          if (cdsw.getCpuData() == null) {
            setForeground(Color.RED);
          }
          else {
            if (cdsw.isFullAccess()) {
              // another non-private wrapper on the same CPU means the full access is shared
              boolean hasSharedAccess = false;
              Collection<CpuDataStateWrapper> cdsws = model.getCpuDataStateWrapper();
              for (CpuDataStateWrapper wrapper : cdsws) {
                
                // For example, if consoles X and Y both point at CPU A and X has full access, the
                // icon shows only if Y's wrapper is not private.
                if (!wrapper.equals(cdsw) && cdsw.getCpuData().equals(wrapper.getCpuData()) && !wrapper.isPrivateAccess()) {
                  hasSharedAccess = true;
                  break;
                }
              }
              
              if (this instanceof JLabel && hasSharedAccess) {
                setIcon(FULL_SHARED_IMAGE);
                setToolTipText((Bundle.PresetsFullAccessTableCellRenderer_shared_tooltip()));
              }


              // A brighter shade is used when the row is selected.
              setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
            
            }

          }
          
        }
        
      }
    
    }
    
    return delegate;
    
 
  }

}
