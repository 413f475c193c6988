/*
 * Colours and relabels cells of the extender tree table. An extender row takes a state gathered
 * from its children and paints it through the shared state palette, and shows its name in column 1
 * and its unit type in column 3. An extender item row blanks columns 0 and 2 and is coloured by
 * its own state. Any other node goes to the matrix handling in the parent class.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;
import de.welberen.draco.tera.firmware.renderer.utils.Utils;
import de.welberen.draco.tera.firmware.renderer.utils.Utils.ColorState;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class ExtenderCellRendererAdapter extends AbstractCellRendererAdapter {

    private static final String CON_UNIT = "CON UNIT";
    private static final String CPU_UNIT = "CPU UNIT";
    private final JLabel label;
    /**
     * When false, extender rows get the plain striping colour and item rows outside column 0 stay
     * white instead of taking state colours.
     */
    private boolean showConflictColor;

    public ExtenderCellRendererAdapter() {
        this(true);
    }

    public ExtenderCellRendererAdapter(boolean showConflictColor) {
        this.showConflictColor = showConflictColor;
        // One label serves every substituted cell, so the component returned for one cell is
        // rewritten by the next call that substitutes text.
        label = new JLabel();
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
    }

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;

        if (node instanceof ExtenderNode) {
            ColorState colorState = ColorState.NONE;
            final ExtenderNode extenderNode = (ExtenderNode) node;
            final ExtenderNodeData extenderNodeData = extenderNode.getLookup().lookup(ExtenderNodeData.class);

            // a later child's state overrides an earlier one; a critical child ends the search
            for (final Node childNode : extenderNode.getChildren().getNodes()) {
                ExtenderNodeData extenderItemNodeData = childNode.getLookup().lookup(ExtenderNodeData.class);

                // Children without ExtenderNodeData, or in the OK state, leave the current state
                // unchanged: for children ERROR, OK, WARNING the result is WARNING, and for
                // WARNING, CRITICAL, UNKNOWN it is CRITICAL because the loop stops there.
                if (extenderItemNodeData != null) {
                    if (extenderItemNodeData.getState() == BaseNodeData.State.UNKNOWN) {
                        colorState = ColorState.UNKNOWN;
                    } else if (extenderItemNodeData.getState() == BaseNodeData.State.WARNING) {
                        colorState = ColorState.WARNING;
                    } else if (extenderItemNodeData.getState() == BaseNodeData.State.ERROR) {
                        colorState = ColorState.ERROR;
                    } else if (extenderItemNodeData.getState() == BaseNodeData.State.CRITICAL) {
                        colorState = ColorState.CRITICAL;
                        break;
                    }
                }
            }

            // Without data on the extender itself no text is substituted, but the background below
            // is still set.
            if (extenderNodeData != null) {
                if (column == 1) {
                    formatLabel(extenderNodeData.getExtenderName(), value, isSelected);
                    value = label;
                } else if (column == 3) {
                    formatLabel(extenderNodeData.getExtenderData().isConType() ? CON_UNIT : CPU_UNIT, value, isSelected);
                    value = label;
                }
            }

            // This runs after the label swap, so in columns 1 and 3 it replaces the background
            // that formatLabel copied from the original cell.
            if (showConflictColor) {
                value.setBackground(Utils.stateToColor(colorState, UIManager.getColor("Table.stripingBackground")));
            } else {
                value.setBackground(UIManager.getColor("Table.stripingBackground"));
            }
        } else if (node instanceof ExtenderItemNode) {
            // The blank label keeps the original cell's colours until a state colour below
            // replaces them.
            if (column == 0 || column == 2) {
                formatLabel("", value, isSelected);
                value = label;
            }

            final ExtenderNodeData baseData = node.getLookup().lookup(ExtenderNodeData.class);
            if (baseData != null) {
                if (column == 0) {
                    value.setBackground(Color.WHITE);
                } else if (showConflictColor) {
                    if (baseData.getState() == BaseNodeData.State.UNKNOWN) {
                        value.setBackground(UIManager.getColor("State.Unknown"));
                    } else if (baseData.getState() == BaseNodeData.State.WARNING) {
                        value.setBackground(UIManager.getColor("State.Warning"));
                    } else if (baseData.getState() == BaseNodeData.State.ERROR) {
                        value.setBackground(UIManager.getColor("State.Error"));
                    } else if (baseData.getState() == BaseNodeData.State.CRITICAL) {
                        value.setBackground(UIManager.getColor("State.Critical"));
                    }
                } else {
                    value.setBackground(Color.WHITE);
                }
            }
        } else {
            value = super.format(table, node, comp, isSelected, row, column);
        }
        return value;
    }

    /**
     * Makes the shared label look like the cell it replaces by copying that cell's colours; the
     * label is enabled only when the row is selected.
     */
    private void formatLabel(String text, Component comp, boolean isSelected) {
        label.setText(text);
        label.setBackground(comp.getBackground());
        label.setForeground(comp.getForeground());
        label.setEnabled(isSelected);
    }
}
