/*
 * Draws the row-header cell beside a firmware slot table, labeling rows for SlotNode or
 * UploadIOBoardNode entries with their BaseNodeData level1 as at least two digits. The node comes
 * from the first cell of the main table row that holds a TreeNode, and colors follow the
 * row-header selection mode.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.io.UploadIOBoardNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public final class FirmwareRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    private final JTableHeader header;
    private boolean rowHeaderSelectionMode = false;

    /**
     * No border is set, so the border from DefaultTableCellRenderer stays.
     */
    public FirmwareRowHeaderRenderer() {
        header = new JTableHeader();
        setFont(header.getFont());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (table instanceof DefaultRowHeader) {
            int cols = ((DefaultRowHeader) table).getTable().getColumnCount();
            Node node = null;
            for (int col = 0; col < cols; col++) {
                Object object = ((DefaultRowHeader) table).getTable().getValueAt(row, col);
                // Any TreeNode counts here, a root included; if no cell holds one, node stays null
                // and the label stays blank.
                if (object instanceof TreeNode) {
                    node = Visualizer.findNode(object);
                    break;
                }
            }

            // Selection colors only when the row is selected and row-header selection mode is on.
            if (isSelected && rowHeaderSelectionMode) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(header.getForeground());
                setBackground(UIManager.getColor("TableRowHeader.background"));
            }

            setText("");
            if (null != value && (node instanceof SlotNode || node instanceof UploadIOBoardNode)) {
                BaseNodeData baseNodeData = node.getLookup().lookup(BaseNodeData.class);
                // A negative level1 leaves the cell blank; %02d only pads, so 5 shows "05", 12
                // shows "12" and 123 shows "123".
                if (baseNodeData != null && baseNodeData.getLevel1() >= 0) {
                    setText(String.format("%02d", baseNodeData.getLevel1()));
                }
            }
            return this;
        } else {
            // Other tables get the component unchanged.
            return this;
        }
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }
}
