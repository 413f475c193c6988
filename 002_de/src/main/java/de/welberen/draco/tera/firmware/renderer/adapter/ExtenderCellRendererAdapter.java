/*
 * Colors extender rows. A parent ExtenderNode gets a background that sums up its children's
 * states. An ExtenderItemNode gets its own state color in every column except column 0. Other
 * nodes go to the matrix coloring in the parent class. State colors appear only when the
 * developerAccess system property is true or firmware status color is enabled, and
 * showConflictColor false turns them off as well. In columns 0, 2 and 4 of item rows, the cell
 * component is swapped for a shared blank label.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.renderer.Utils;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class ExtenderCellRendererAdapter extends AbstractCellRendererAdapter {

    /**
     * One label is reused for every blank cell, and each call resets its text, background and
     * enabled flag. A label already returned changes on the next blank cell.
     */
    private final JLabel label;
    /**
     * When false, every background stays at a plain table color whatever the node state.
     */
    private boolean showConflictColor;

    /**
     * Conflict colors are shown by default.
     */
    public ExtenderCellRendererAdapter() {
        this(true);
    }

    public ExtenderCellRendererAdapter(boolean showConflictColor) {
        this.showConflictColor = showConflictColor;
        label = new JLabel();
        label.setOpaque(true);
        // The empty border pads the blank label 3 pixels on the left and 2 on the right.
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
    }

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;
        
        if (node instanceof ExtenderNode) {
            // Stays NONE when no child has ExtenderNodeData or every child is in another state,
            // and it is passed to stateToColor in that form.
            Utils.ColorState colorState = Utils.ColorState.NONE;
            ExtenderNode extenderNode = (ExtenderNode) node;
            // Boolean.getBoolean is true only when the system property developerAccess is set to
            // "true".
            if (Boolean.getBoolean("developerAccess") || de.welberen.draco.tera.firmware.renderer.utils.Utils.isFirmwareStatusColorEnabled()) { // NOI18N
                // The last matching child wins, but a CRITICAL child ends the loop at once.
                // Children ERROR then UNKNOWN leave UNKNOWN. Children WARNING, CRITICAL, ERROR end
                // at CRITICAL.
                for (Node childNode : extenderNode.getChildren().getNodes()) {
                    ExtenderNodeData extenderItemNodeData = childNode.getLookup().lookup(ExtenderNodeData.class);
                    if (extenderItemNodeData != null) {
                        if (extenderItemNodeData.getState() == BaseNodeData.State.UNKNOWN ) {
                            colorState = Utils.ColorState.UNKNOWN;
                        } else if (extenderItemNodeData.getState() == BaseNodeData.State.WARNING ) {
                            colorState = Utils.ColorState.WARNING;
                        } else if (extenderItemNodeData.getState() == BaseNodeData.State.ERROR ) {
                            colorState = Utils.ColorState.ERROR;
                        }  else if (extenderItemNodeData.getState() == BaseNodeData.State.CRITICAL ) {
                            colorState = Utils.ColorState.CRITICAL;
                            break;
                        }
                    }
                }
                if (showConflictColor) {
                    value.setBackground(Utils.stateToColor(colorState, UIManager.getColor("Table.background2"))); // NOI18N
                } else {
                    value.setBackground(UIManager.getColor("Table.background2")); // NOI18N
                }
            } else {
                value.setBackground(UIManager.getColor("Table.background2")); // NOI18N
            }
        } else if (node instanceof ExtenderItemNode) {
            // Every second column should be empty
            if (column == 0 || column == 2 || column == 4) {
                // From here value is the shared label, carrying comp's current background. The
                // coloring below paints the label rather than comp, so column 0 shows a blank
                // Table.background cell and columns 2 and 4 show blank state-colored cells.
                value = formatEmptyLabel(value, isSelected);
            }
            
            ExtenderNodeData baseData = node.getLookup().lookup(ExtenderNodeData.class);
            // Item nodes without ExtenderNodeData keep whatever background the component already
            // had.
            if (baseData != null) {
                // For every column beside the label, paint by state
                if (column != 0 && (Boolean.getBoolean("developerAccess") || de.welberen.draco.tera.firmware.renderer.utils.Utils.isFirmwareStatusColorEnabled())) {
                    if (showConflictColor) {
                        if (baseData.getState() == BaseNodeData.State.UNKNOWN ) {
                            value.setBackground(UIManager.getColor("State.Unknown")); // NOI18N
                        } else if (baseData.getState() == BaseNodeData.State.WARNING ) {
                            value.setBackground(UIManager.getColor("State.Warning")); // NOI18N
                        } else if (baseData.getState() == BaseNodeData.State.ERROR ) {
                            value.setBackground(UIManager.getColor("State.Error")); // NOI18N
                        } else if (baseData.getState() == BaseNodeData.State.CRITICAL ) {
                            value.setBackground(UIManager.getColor("State.Critical")); // NOI18N
                        } else {
                            // OK and any state not listed fall through to the plain background.
                            value.setBackground(UIManager.getColor("Table.background")); // NOI18N
                        }
                    } else {
                        value.setBackground(UIManager.getColor("Table.background")); // NOI18N
                    }
                    
                } else {
                    value.setBackground(UIManager.getColor("Table.background")); // NOI18N
                }
            }
        } else {
            // The component returned by the parent is the same comp, recolored only if this is a
            // matrix node.
            value = super.format(table, node, comp, isSelected, row, column);
        }
        return value;
    }
    
    /**
     * setEnabled follows selection, so blank cells in unselected rows are drawn disabled. The
     * background copied here is overwritten by the caller's state coloring.
     */
    private JLabel formatEmptyLabel(Component comp, boolean isSelected) {
        label.setText(""); // NOI18N
        label.setBackground(comp.getBackground());
        label.setEnabled(isSelected);
        return label;
    }
}
