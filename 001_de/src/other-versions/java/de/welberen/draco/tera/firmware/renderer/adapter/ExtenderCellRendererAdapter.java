/*
 * Formats rows of the extender tree. A parent extender row shows the extender name in column 1 and
 * the unit kind in column 3, and it is tinted by the state collected from its children. Child item
 * rows blank columns 0, 2 and 4 and are tinted by their own state. Text cells are drawn through
 * one reused JLabel instead of the incoming component. The showConflictColor flag, fixed at
 * construction, replaces state tinting with neutral backgrounds, and nodes of any other type go to
 * the matrix colouring of the parent class.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;
import de.welberen.draco.tera.firmware.renderer.utils.Utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class ExtenderCellRendererAdapter extends AbstractCellRendererAdapter {

    private final static String CON_UNIT = "CON UNIT";
    private final static String CPU_UNIT = "CPU UNIT";

    /**
     * A single label is shared by every call, and its text and background are overwritten each
     * time, so a returned label only holds the values of the latest format call.
     */
    private final JLabel label;

    private boolean showConflictColor;

    public ExtenderCellRendererAdapter() {
        this(true);
    }
    
    public ExtenderCellRendererAdapter(boolean showConflictColor) {
        this.showConflictColor = showConflictColor;
        label = new JLabel();
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(0,3,0,2));
    }

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;
        if (node instanceof ExtenderNode) {
            Utils.ColorState colorState = Utils.ColorState.NONE;
            final ExtenderNode extenderNode = (ExtenderNode) node;
            final ExtenderNodeData extenderNodeData = extenderNode.getLookup().lookup(ExtenderNodeData.class);
            // Children are scanned in order, and each UNKNOWN, WARNING, ERROR or CRITICAL child
            // overwrites the state kept so far; only CRITICAL ends the scan. For children in
            // WARNING then ERROR the row is tinted as ERROR, but for ERROR then WARNING it ends as
            // WARNING.
            for (Node childNode : extenderNode.getChildren().getNodes()) {
                final ExtenderNodeData extenderItemNodeData = childNode.getLookup().lookup(ExtenderNodeData.class);
                if (extenderItemNodeData != null) {
                    if (extenderItemNodeData.getState() == BaseNodeData.State.UNKNOWN) {
                        colorState = Utils.ColorState.UNKNOWN;
                    } else
                    if (extenderItemNodeData.getState() == BaseNodeData.State.WARNING) {
                        colorState = Utils.ColorState.WARNING;
                    } else if (extenderItemNodeData.getState() == BaseNodeData.State.ERROR) {
                        colorState = Utils.ColorState.ERROR;
                    } else if (extenderItemNodeData.getState() == BaseNodeData.State.CRITICAL) {
                        colorState = Utils.ColorState.CRITICAL;
                        break;
                    }
                }
            }

            if (extenderNodeData != null) {
                // Columns 1 and 3 swap the renderer for the label. Other columns keep the incoming
                // component, and the tint below applies to whichever is returned.
                if (column == 1) {
                    formatLabel(extenderNodeData.getExtenderName(), value, isSelected);
                    value = label;
                } else
                if (column == 3) {                    
                    formatLabel(extenderNodeData.getExtenderData().isConType() ? CON_UNIT : CPU_UNIT, value, isSelected);
                    value = label;
                }
            }
            if(showConflictColor) {
                value.setBackground(Utils.stateToColor(colorState, UIManager.getColor("Table.stripingBackground")));
            } else {
                value.setBackground(UIManager.getColor("Table.stripingBackground"));
            }
        } else if (node instanceof ExtenderItemNode) {
            // Columns 0, 2 and 4 of an item row are shown empty through the label, even when the
            // node has no ExtenderNodeData.
            if(column == 0 || column == 2 || column == 4) {
                formatLabel("",value, isSelected);
                value = label;
            }
            final ExtenderNodeData baseData = node.getLookup().lookup(ExtenderNodeData.class);
            if (baseData != null) {
                if(column == 0) {
                    value.setBackground(Color.WHITE);
                } else {
                    if(showConflictColor) {
                        // An OK state matches no branch, so the cell keeps the background it
                        // already had; for blank columns that is the one copied from the incoming
                        // component.
                        if (baseData.getState() == BaseNodeData.State.UNKNOWN) {
                            value.setBackground(UIManager.getColor("State.Unknown"));
                        } else
                        if(baseData.getState() == BaseNodeData.State.WARNING) {
                            value.setBackground(UIManager.getColor("State.Warning"));
                        } else if(baseData.getState() == BaseNodeData.State.ERROR) {
                             value.setBackground(UIManager.getColor("State.Error"));
                        } else if(baseData.getState() == BaseNodeData.State.CRITICAL) {
                             value.setBackground(UIManager.getColor("State.Critical"));
                        }

                    } else {
                    value.setBackground(Color.WHITE);
                    }
                }
            }
        } else {
            value = super.format(table, node, value, isSelected, row,column);
        }
        return value;
    }

    /**
     * Copies the incoming component's current background into the label, so an untinted label cell
     * shows the same background, and takes its enabled flag from the selection state.
     */
    private void formatLabel(String text, Component comp, boolean isSelected) {
        label.setText(text);
        label.setBackground(comp.getBackground());
        label.setEnabled(isSelected);
    }
}
