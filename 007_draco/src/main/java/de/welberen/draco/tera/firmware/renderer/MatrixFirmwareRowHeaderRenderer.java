/*
 * Renders the row header cells beside a firmware table. For each row it finds the node shown in
 * the main table and, when that node is a SlotNode with BaseNodeData, shows its level1 value with
 * at least two digits. Colours follow the row's selection only after setRowHeaderSelectionMode has
 * turned selection mode on.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.slot.SlotNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public final class MatrixFirmwareRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {
    
  private JTableHeader header;
  private boolean rowHeaderSelectionMode = false;
  
  public MatrixFirmwareRowHeaderRenderer() {
    this.header = new JTableHeader();
    setFont(header.getFont());
    setHorizontalAlignment(SwingConstants.CENTER);
  }
 
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    // The table passed in must be a DefaultRowHeader or the cast throws ClassCastException; its
    // getTable gives the main table, whose row is scanned for the first cell holding a TreeNode.
    int cols = ((DefaultRowHeader) table).getTable().getColumnCount();
    Node node = null;
    for (int col = 0; col < cols; col++) {
      final Object object = ((DefaultRowHeader) table).getTable().getValueAt(row, col);
      
      if (object instanceof TreeNode) {
        node = Visualizer.findNode(object);
        break;
      }
    }
      
    if (isSelected && rowHeaderSelectionMode) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
    } else {
        setForeground(header.getForeground());
        setBackground(new Color(236, 236, 236));
    }

    
    // If no column holds a TreeNode, or a SlotNode has no BaseNodeData, the text stays empty.
    setText("");
    if (node instanceof SlotNode && null != value) {
      BaseNodeData baseNodeData = node.getLookup().lookup(BaseNodeData.class);

      if (baseNodeData != null) {
        // %02d pads to two digits, so a level1 of 7 shows as 07 and 123 stays 123.
        setText(String.format("%02d", baseNodeData.getLevel1()));
      }
    }
      
    return this;
  }

  @Override
  public void setRowHeaderSelectionMode(boolean selectionMode) {
    this.rowHeaderSelectionMode = selectionMode;
  }
  
}
