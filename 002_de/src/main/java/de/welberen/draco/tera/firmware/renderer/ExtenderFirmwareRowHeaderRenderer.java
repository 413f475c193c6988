/*
 * Draws the row-header cell of a DefaultRowHeader beside an extender firmware table, showing a
 * two-digit position only on rows whose tree node is an ExtenderNode carrying BaseNodeData. The
 * position comes from the row's tree node within its parent, found by scanning the main table's
 * cells. Colors follow the row-header selection mode.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public class ExtenderFirmwareRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer{

    private final JTableHeader header;
    private boolean rowHeaderSelectionMode = false;
    /**
     * Written from the row's tree node during a call and read later in that call to build the
     * label.
     */
    private int rowIndex;

    /**
     * The header object lends its font and foreground; the empty border keeps the cell flush.
     */
    public ExtenderFirmwareRowHeaderRenderer() {
        header = new JTableHeader();
        setFont(header.getFont());
        setBorder(BorderFactory.createEmptyBorder());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (table instanceof DefaultRowHeader) {
            int cols = ((DefaultRowHeader) table).getTable().getColumnCount();
            Node node = null;
            for (int col = 0; col < cols; col++) {
                Object object = ((DefaultRowHeader) table).getTable().getValueAt(row, col);
                // The first cell holding a TreeNode with a parent wins, so a root node is skipped;
                // example: the third child has index 2, plus one gives the label "03".
                if (object instanceof TreeNode && ((TreeNode) object).getParent() != null) {
                    rowIndex = ((TreeNode) object).getParent().getIndex((TreeNode) object) + 1;
                    node = Visualizer.findNode(object);
                    break;
                }
            }
            // Selection colors apply only when the row is selected and row-header selection mode
            // is on; otherwise the look-and-feel row header background is used.
            if (isSelected && rowHeaderSelectionMode) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(header.getForeground());
                setBackground(UIManager.getColor("TableRowHeader.background"));
            }
            // Cleared first so a reused renderer does not carry the previous row's number.
            setText("");
            if (null != value && node instanceof ExtenderNode) {
                BaseNodeData baseNodeData = node.getLookup().lookup(BaseNodeData.class);
                if (baseNodeData != null) {
                    setText(String.format("%02d", rowIndex));
                }
            }
            return this;
        } else {
            // Any other table gets the component unchanged, with the font, colors and text it last
            // had.
            return this;
        }
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }
}
