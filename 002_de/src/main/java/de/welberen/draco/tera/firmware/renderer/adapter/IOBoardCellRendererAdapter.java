/*
 * Renders IO-board upload rows. Column 2 of an UploadIOBoardNode is replaced by a new progress bar
 * that shows used memory against total and is labeled with free and total megabytes. The other
 * columns of that row get a background summing up child slot states. SlotItemNode rows get warning
 * or error colors plus a tooltip chosen by state. IOBoardItemNode rows get the plain background,
 * and all other nodes go to the matrix coloring in the parent class.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.renderer.Utils;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.extender.io.IOBoardItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardData;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;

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
     * When false, upload rows stay Table.background2 and slot rows Table.background, and no
     * tooltip is set or cleared.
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
            // Stays NONE when no child carries SlotItemNodeData in a tracked state.
            Utils.ColorState colorState = Utils.ColorState.NONE;
            UploadIOBoardNode ioBoardNode = (UploadIOBoardNode) node;
            if (column == 2) {
                UploadIOBoardData data = ioBoardNode.getLookup().lookup(UploadIOBoardData.class);
                // A fresh bar is built on every call. When data is missing, the bare bar is
                // returned with no range or text.
                ProgressBar pB = new ProgressBar();
                if (data != null) {
                    // Memory is divided by 1024 for KB and by 1024² for MB. For example, total
                    // 3145728 and used 1048576 give totalMb 3.00, freeMb 2.00, totalKb 3072 and
                    // usedKb 1024.
                    final double totalMb = ((double) data.getTotalMemory()) / (1024D * 1024D);
                    final double freeMb = ((double) (data.getTotalMemory() - data.getUsedMemory())) / (1024D * 1024D);
                    final double totalKb = (data.getTotalMemory() / 1024D);
                    final double usedKb = (data.getUsedMemory() / 1024D);
                    pB.setMinimum(0);
                    // The bar's range is in whole KB, with fractions dropped by the int cast. A
                    // total of 0 gives a maximum of 1, so 0 used shows as 0 of 1.
                    pB.setMaximum((int) (totalKb > 0 ? totalKb : 1));
                    pB.setValue((int) usedKb);
                    pB.setStringPainted(true);
                    // "%.2f" rounds to two decimals in the default locale, so the decimal
                    // separator follows that locale.
                    final String info = Bundle.IOBoardCellRendererAdapter_memusage(String.format("%.2f", freeMb), String.format("%.2f", totalMb));
                    pB.setString(info);
                    pB.setForeground(UIManager.getColor("text")); // NOI18N
                }
                // The early return keeps the child-state background below from ever applying to
                // column 2.
                return pB;
            }
            // Unlike the extender case, UNKNOWN children leave colorState alone. A CRITICAL child
            // stops the loop, and otherwise the last WARNING or ERROR child wins: ERROR then
            // WARNING ends at WARNING.
            for (Node childNode : ioBoardNode.getChildren().getNodes()) {
                SlotItemNodeData slotItemNodeData = childNode.getLookup().lookup(SlotItemNodeData.class);
                if (slotItemNodeData != null) {
                    if (slotItemNodeData.getState() == BaseNodeData.State.WARNING ) {
                        colorState = Utils.ColorState.WARNING;
                    } else if (slotItemNodeData.getState() == BaseNodeData.State.ERROR ) {
                        colorState = Utils.ColorState.ERROR;
                    }  else if (slotItemNodeData.getState() == BaseNodeData.State.CRITICAL ) {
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
        } else if (node instanceof SlotItemNode) {
            SlotItemNodeData baseData = node.getLookup().lookup(SlotItemNodeData.class);
            if (baseData != null) {
                // Column 0 always stays plain. With conflict colors on, CRITICAL gets the error
                // color and the mismatch tooltip. Every other state except OK and UNKNOWN gets the
                // warning color and the conflict tooltip.
                if (column == 0) {
                    value.setBackground(UIManager.getColor("Table.background")); // NOI18N
                } else if (showConflictColor) {
                    if (baseData.getState() == BaseNodeData.State.CRITICAL) {
                        value.setBackground(UIManager.getColor("State.Error")); // NOI18N
                        // Tooltips can only be set when the component is a JComponent. Other
                        // components get the color alone.
                        if (value instanceof JComponent) {
                            ((JComponent) value).setToolTipText("Wrong module type (CPU/CON mismatch)"); // NOI18N
                        }
                    } else if (baseData.getState() != BaseNodeData.State.OK && baseData.getState() != BaseNodeData.State.UNKNOWN) {
                        value.setBackground(UIManager.getColor("State.Warning")); // NOI18N
                        if (value instanceof JComponent) {
                            ((JComponent) value).setToolTipText("Firmware conflict"); // NOI18N
                        }
                    } else {
                        // Clears any tooltip an earlier call left on the same component for a
                        // conflicting slot.
                        value.setBackground(UIManager.getColor("Table.background")); // NOI18N
                        if (value instanceof JComponent) {
                            ((JComponent) value).setToolTipText(null);
                        }
                    }
                } else {
                    value.setBackground(UIManager.getColor("Table.background")); // NOI18N
                }

            }
        } else if (node instanceof IOBoardItemNode) {
            value.setBackground(UIManager.getColor("Table.background")); // NOI18N
        } else {
            // Any other node returns the same comp, recolored only if it is a matrix node.
            value = super.format(table, node, comp, isSelected, row, column);
        }
        return value;
    }
}
