/*
 * Colours cells of the IO board upload tree. A board row takes a state gathered from its slot
 * children and paints it through the shared state palette, or the plain striping colour when
 * conflict colouring is off. A slot row is coloured by its own state and gets a tooltip naming the
 * conflict. Other nodes go to the matrix handling in the parent class, and no cell text is
 * replaced here.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;
import de.welberen.draco.tera.firmware.renderer.utils.Utils;
import de.welberen.draco.tera.firmware.renderer.utils.Utils.ColorState;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class IOBoardCellRendererAdapter extends AbstractCellRendererAdapter {

    private final JLabel label;
    /**
     * Set to true by the no-argument constructor; when false, every slot row is painted white.
     */
    private boolean showConflictColor;
    
    public IOBoardCellRendererAdapter() {
        this(true);
    }
    
    public IOBoardCellRendererAdapter(boolean showConflictColor) {
        this.showConflictColor = showConflictColor;
        label = new JLabel();
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
    }
    
    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;

        if (node instanceof UploadIOBoardNode) {
            ColorState colorState = ColorState.NONE;
            final UploadIOBoardNode ioBoardNode = (UploadIOBoardNode) node;

            // a later child's state overrides an earlier one; a critical child ends the search
            for (Node childNode : ioBoardNode.getChildren().getNodes()) {

                // Only WARNING, ERROR and CRITICAL change the result, so UNKNOWN children, unlike
                // in the extender adapter, leave the board at NONE and its default colour:
                // children UNKNOWN, WARNING give WARNING.
                SlotItemNodeData slotItemNodeData = childNode.getLookup().lookup(SlotItemNodeData.class);
                if (slotItemNodeData != null) {
                    if (slotItemNodeData.getState() == BaseNodeData.State.WARNING) {
                        colorState = ColorState.WARNING;
                    } else if (slotItemNodeData.getState() == BaseNodeData.State.ERROR) {
                        colorState = ColorState.ERROR;
                    } else if (slotItemNodeData.getState() == BaseNodeData.State.CRITICAL) {
                        colorState = ColorState.CRITICAL;
                        break;
                    }
                }
            }

            if (showConflictColor) {
                value.setBackground(Utils.stateToColor(colorState, UIManager.getColor("Table.stripingBackground")));
            } else {
                value.setBackground(UIManager.getColor("Table.stripingBackground"));
            }
        } else if (node instanceof SlotItemNode) {
            final SlotItemNodeData baseData = node.getLookup().lookup(SlotItemNodeData.class);
            if (baseData != null) {
                if (column == 0) {
                    value.setBackground(Color.WHITE);
                } else if (showConflictColor && baseData.getState() == BaseNodeData.State.CRITICAL) {
                    value.setBackground(UIManager.getColor("State.Error"));
                    if (value instanceof JComponent) {
                        ((JComponent)value).setToolTipText("Wrong module type (CPU/CON mismatch)");
                    }
                } else if (showConflictColor && baseData.getState() != BaseNodeData.State.OK && baseData.getState() != BaseNodeData.State.UNKNOWN) {
                    value.setBackground(UIManager.getColor("State.Warning"));
                    ((JComponent) value).setToolTipText("Firmware conflict");
                } else {
                    value.setBackground(Color.WHITE);
                }
            }
        } else {
            value = super.format(table, node, comp, isSelected, row, column);
        }
        return value;
    }
}
