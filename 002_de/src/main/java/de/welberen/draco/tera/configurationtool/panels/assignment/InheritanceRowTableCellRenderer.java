/*
 * Colours assignment table rows by whether the wrapped entry carries an assigned group name, on
 * top of the alternating-row styling of the superclass. The constructor picks one colour pair from
 * UIManager, and each render call chooses between its two colours.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

public final class InheritanceRowTableCellRenderer extends AlternatingRowTableCellRenderer {
    
    /**
     * Read once when the class loads, so these UIManager keys must already be installed by then; a
     * missing key leaves the colour null.
     */
    private final static Color FULL_ACCESS_INHERITED_BACKGROUND = UIManager.getColor("FullAccessColorLighter");
    private final static Color FULL_ACCESS_BACKGROUND = UIManager.getColor("FullAccessColorLight");
    private final static Color VIDEO_ACCESS_INHERITED_BACKGROUND = UIManager.getColor("VideoAccessColorLighter");
    private final static Color VIDEO_ACCESS_BACKGROUND = UIManager.getColor("VideoAccessColorLight");
    
    private final Color inheritedBackgroundColor;
    private final Color backgroundColor;

    public InheritanceRowTableCellRenderer(boolean fullAccessMode) {
        if (fullAccessMode) {
            inheritedBackgroundColor = FULL_ACCESS_INHERITED_BACKGROUND;
            backgroundColor = FULL_ACCESS_BACKGROUND;
        } else {
            inheritedBackgroundColor = VIDEO_ACCESS_INHERITED_BACKGROUND;
            backgroundColor = VIDEO_ACCESS_BACKGROUND;
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        // Selected rows keep the superclass selection colours, and values that are not DataWrapper
        // keep the alternating background.
        if (!isSelected) {
            if (value instanceof DataWrapper) {
                final DataWrapper wrapper = (DataWrapper) value;
                // Only null counts as having no group here, so a wrapper with an empty group name
                // still gets the inherited colour.
                if (wrapper.getAssignedGroupName() != null) {
                    comp.setBackground(inheritedBackgroundColor);
                } else {
                    comp.setBackground(backgroundColor);
                }
            }
            
        }
        return comp;
    }
    
}
