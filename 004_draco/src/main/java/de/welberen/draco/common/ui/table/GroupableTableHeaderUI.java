/*
 * Paints a GroupableTableHeader in layers. For each column it walks the column's groups from the
 * top, paints each group header once across its span, then paints the column header in the space
 * left below. All painting goes through a CellRendererPane that installUI adds and uninstallUI
 * removes, so paint and getPreferredSize only work between those calls. The wrapped UI is
 * installed and uninstalled along with this one, so its listeners and defaults stay active.
 */
package de.welberen.draco.common.ui.table;

import de.welberen.draco.common.table.ColumnGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Header UI of a GroupableTableHeader. It paints the group headers stacked above their columns
 * and the column headers below them. Defaults, listeners (resizing, rollover, sorting clicks) and
 * the renderers come from the look-and-feel UI it wraps.
 */
public class GroupableTableHeaderUI extends TableHeaderUI {

  private final TableHeaderUI delegate;
  /**
   * Set on install and cleared on uninstall. The other methods read the header from this field,
   * not from their JComponent argument.
   */
  private GroupableTableHeader header;
  private CellRendererPane rendererPane;

  /**
   * @param delegate the look-and-feel UI that was installed on the header before
   */
  public GroupableTableHeaderUI(TableHeaderUI delegate) {
    this.delegate = delegate;
  }

  @Override
  public void installUI(JComponent c) {
    header = (GroupableTableHeader) c;
    // setUI uninstalled the delegate before this UI is installed, so it is installed again.
    if (null != delegate) {
      delegate.installUI(c);
    }
    rendererPane = new CellRendererPane();
    // The pane must be a child of the header so that renderer components are painted in the
    // header's coordinates.
    header.add(rendererPane);
  }

  @Override
  public void uninstallUI(JComponent c) {
    if (null != rendererPane) {
      // The pane is removed before the delegate is uninstalled and before header is cleared,
      // because removing it needs the header.
      header.remove(rendererPane);
      rendererPane = null;
    }
    if (null != delegate) {
      delegate.uninstallUI(c);
    }
    header = null;
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    final TableColumnModel columnModel = header.getColumnModel();
    if (columnModel.getColumnCount() <= 0) {
      return;
    }
    final JTable table = header.getTable();
    final boolean ltr = header.getComponentOrientation().isLeftToRight();
    Rectangle clip = g.getClipBounds();
    if (null == clip) {
      clip = new Rectangle(0, 0, header.getWidth(), header.getHeight());
    }
    // A group spans several columns but is painted once, when its first column comes by.
    final Set<ColumnGroup> paintedGroups = Collections.newSetFromMap(new IdentityHashMap<ColumnGroup, Boolean>());

    for (int column = 0; column < columnModel.getColumnCount(); column++) {
      final TableColumn tableColumn = columnModel.getColumn(column);
      final Rectangle cellRect = header.getHeaderRect(column);
      // Running top of the next group band. It grows by each group's height, so groups stack
      // downward from y 0 and the column header starts where they end.
      int groupHeight = 0;
      for (ColumnGroup group : header.getColumnGroups(tableColumn)) {
        // The bounds are relative to this column: x is the (negative) offset to the group's
        // first column, so the group starts left of this column in left-to-right order.
        final Rectangle bounds = group.getGroupRenderingBounds(table, tableColumn);
        // In right-to-left order the rect is mirrored within the column. For example, cell x 200,
        // width 100 and bounds x -100, width 200 give x 100 left-to-right (100 to 300) and x 200
        // right-to-left (200 to 400), where the earlier column lies to the right.
        final Rectangle groupRect = new Rectangle(ltr ? cellRect.x + bounds.x : cellRect.x + cellRect.width - bounds.x - bounds.width,
                groupHeight, bounds.width, bounds.height);
        // The set compares by identity, so two equal groups are still painted separately. A group
        // outside the clip is skipped without being marked as painted.
        if (!paintedGroups.contains(group) && groupRect.intersects(clip)) {
          paintedGroups.add(group);
          paintGroup(g, group, groupRect);
        }
        groupHeight += bounds.height;
      }
      // The column header takes the height left below its groups.
      final Rectangle columnRect = new Rectangle(cellRect.x, groupHeight, cellRect.width, header.getHeight() - groupHeight);
      if (columnRect.intersects(clip)) {
        paintColumn(g, column, columnRect);
      }
    }
    // Drop the painted renderers, so they do not hold the table.
    rendererPane.removeAll();
  }

  private void paintGroup(Graphics g, ColumnGroup group, Rectangle rect) {
    // -2 as row and column, as ColumnGroup uses to measure the group header.
    final Component component = group.getHeaderRenderer().getTableCellRendererComponent(header.getTable(), group.getHeaderValue(), false, false, -2, -2);
    // The final true lets the pane validate the renderer component before painting it into the
    // rect.
    rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
  }

  private void paintColumn(Graphics g, int column, Rectangle rect) {
    final Component component = getHeaderRendererComponent(column);
    rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
  }

  private Component getHeaderRendererComponent(int column) {
    final TableColumn tableColumn = header.getColumnModel().getColumn(column);
    TableCellRenderer renderer = tableColumn.getHeaderRenderer();
    if (null == renderer) {
      renderer = header.getDefaultRenderer();
    }
    // Row -1 marks a header cell for the renderer. The column index is the view index taken from
    // the column model.
    return renderer.getTableCellRendererComponent(header.getTable(), tableColumn.getHeaderValue(), false, false, -1, column);
  }

  /**
   * The width is the total column width; the height is the highest stack of groups plus the
   * highest column header.
   */
  @Override
  public Dimension getPreferredSize(JComponent c) {
    final TableColumnModel columnModel = header.getColumnModel();
    int groupsHeight = 0;
    int columnHeight = 0;
    for (int column = 0; column < columnModel.getColumnCount(); column++) {
      final TableColumn tableColumn = columnModel.getColumn(column);
      columnHeight = Math.max(columnHeight, getHeaderRendererComponent(column).getPreferredSize().height);
      int height = 0;
      final List<ColumnGroup> groups = header.getColumnGroups(tableColumn);
      for (ColumnGroup group : groups) {
        // Group heights are summed per column, and the deepest stack wins. For example, groups of
        // 20 and 18 above one column and none above another give 38, and with a tallest column
        // header of 24 the result is 62.
        height += group.getSize(header.getTable()).height;
      }
      groupsHeight = Math.max(groupsHeight, height);
    }
    return new Dimension(columnModel.getTotalColumnWidth(), groupsHeight + columnHeight);
  }

}
