/*
 * Formats rows of the IO board upload tree. An upload IO board row shows a memory usage bar in
 * column 2, and its other columns are tinted by the state collected from its slot children. Slot
 * item rows are tinted by their own state and get a tooltip naming the conflict. The
 * showConflictColor flag, fixed at construction, replaces state tinting with neutral backgrounds,
 * and other nodes fall back to the matrix colouring of the parent class.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.common.progress.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardData;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;
import de.welberen.draco.tera.firmware.renderer.utils.Utils;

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

    private boolean showConflictColor;

    public IOBoardCellRendererAdapter() {
        this(true);
    }

    public IOBoardCellRendererAdapter(boolean showConflictColor) {
        this.showConflictColor = showConflictColor;
        label = new JLabel();
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(0,3,0,2));
    }

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        Component value = comp;
        if (node instanceof UploadIOBoardNode) {
            Utils.ColorState colorState = Utils.ColorState.NONE;
            final UploadIOBoardNode ioBoardNode = (UploadIOBoardNode) node;

            // Column 2 returns before the child scan, so the memory cell never receives a state
            // tint. A new bar is built on each call, and when the node has no UploadIOBoardData
            // the bar is returned without range or text.
            if(column == 2) {
                final UploadIOBoardData data = ioBoardNode.getLookup().lookup(UploadIOBoardData.class);
                final ProgressBar pB = new ProgressBar();
                if(data != null) {
                    // Memory values are byte counts scaled in steps of 1024. For 2097152 total and
                    // 524288 used bytes, totalKb is 2048, usedKb 512, freeMb 1.5 and totalMb 2.0,
                    // so the bar fills a quarter and reads 1.50 MB of 2.00 MB free.
                    final double totalMb = (double) (data.getTotalMemory()) / (1024d * 1024d);
                    final double freeMb = (double) (data.getTotalMemory() - data.getUsedMemory()) / (1024d * 1024d);
                    final double totalKb = (double) (data.getTotalMemory()) / 1024d;
                    final double usedKb = (double) (data.getUsedMemory()) / 1024d;

                    // Progress bar range in KB
                    pB.setMinimum(0);
                    // The int casts truncate fractional KB, so a total under 1024 bytes yields a
                    // maximum of 0.
                    pB.setMaximum((int) totalKb);
                    pB.setValue((int) (usedKb));
                    pB.setStringPainted(true);
                    String info = String.format("%.2f MB of %.2f MB free", freeMb, totalMb);
                    pB.setString(info);
                    pB.setForeground(Color.BLACK);
                }
                return pB;
            }

            // Later WARNING or ERROR children overwrite earlier ones and only CRITICAL stops the
            // scan, so the row shows the last such state seen unless a CRITICAL child exists.
            for (Node childNode : ioBoardNode.getChildren().getNodes()) {
                final SlotItemNodeData slotItemNodeData = childNode.getLookup().lookup(SlotItemNodeData.class);
                if (slotItemNodeData != null) {
                    if (slotItemNodeData.getState() == BaseNodeData.State.WARNING) {
                        colorState = Utils.ColorState.WARNING;
                    } else if (slotItemNodeData.getState() == BaseNodeData.State.ERROR) {
                        colorState = Utils.ColorState.ERROR;
                    } else if (slotItemNodeData.getState() == BaseNodeData.State.CRITICAL) {
                        colorState = Utils.ColorState.CRITICAL;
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
                // Column 0 of a slot row stays white whatever the state.
                if (column == 0) {
                    value.setBackground(Color.WHITE);
                } else {
                    if (showConflictColor) {
                        // CRITICAL is painted with the State.Error colour, not State.Critical, and
                        // its tooltip reports a module type mismatch.
                        if (baseData.getState() == BaseNodeData.State.CRITICAL) {
                             value.setBackground(UIManager.getColor("State.Error"));
                             // Set tooltip for CPU/CON conflict
                             if (value instanceof JComponent) {
                                 ((JComponent) value).setToolTipText("Wrong module type (CPU/CON mismatch)");
                             }
                        } else if (baseData.getState() != BaseNodeData.State.OK
                                && baseData.getState() != BaseNodeData.State.UNKNOWN) {
                             // Every state other than CRITICAL, OK and UNKNOWN is
                             // painted as a firmware conflict.
                             value.setBackground(UIManager.getColor("State.Warning"));
                             // Set tooltip for Firmware conflict
                             if (value instanceof JComponent) {
                                 ((JComponent) value).setToolTipText("Firmware conflict");
                             }
                        } else {
                             // The tooltip is cleared here because a tooltip set on this component
                             // stays in place between calls, so if the same component is passed
                             // again for a row without conflict it would otherwise still show the
                             // earlier conflict text.
                             value.setBackground(Color.WHITE);
                             if (value instanceof JComponent) {
                                 ((JComponent) value).setToolTipText(null);
                             }
                        }
                    } else {
                        // With tinting off, no tooltip is set or cleared.
                        value.setBackground(Color.WHITE);
                    }
                }
            }
        } else {
            value = super.format(table, node, value, isSelected, row, column);
        }
        return value;
    }

}
