package de.welberen.draco.common.ui.table;

import de.welberen.draco.common.table.ColumnGroup;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that supports grouping of columns under common group headers.
 */
public class GroupableTableHeader extends JTableHeader {

  private List<ColumnGroup> columnGroups = Collections.emptyList();
  private int alignment = -1;

  @Override
  public void setReorderingAllowed(boolean reorderingAllowed) {
    // The argument is ignored, so callers can never turn column reordering back on.
    super.setReorderingAllowed(false);
  }

  @Override
  public boolean getReorderingAllowed() {
    // inhibit reordering of table columns
    return false;
  }

  public GroupableTableHeader(TableColumnModel model) {
    super(model);
    final GroupableTableHeaderUI custom = new GroupableTableHeaderUI(getUI());
    setUI(custom);
  }

  /**
   * Returns the column at the given point, or -1 if the point lies within
   * the group headers above the column.
   */
  @Override
  public int columnAtPoint(Point point) {
    int x = point.x;

    if (!getComponentOrientation().isLeftToRight()) {
      // In right-to-left orientation x is mirrored, so the column model's left-to-right offsets
      // can be used.
      x = getWidthInRightToLeft() - x;
    }

    final int column = getColumnModel().getColumnIndexAtX(x);

    if (-1 != column) {
      final List<ColumnGroup> groups = getColumnGroups(getColumnModel().getColumn(column));
      // Total height of the group headers stacked above this column. A point inside that band hits
      // a group header, not the column, so -1 is returned.
      int height = 0;
      for (ColumnGroup group : groups) {
        height += group.getSize(getTable()).height;
      }
      if (point.y >= height) {
        return column;
      }
    }

    return -1;
  }

  private int getWidthInRightToLeft() {
    // Mode 0 is JTable.AUTO_RESIZE_OFF. Only with auto-resize on is the table width used for
    // mirroring; otherwise the header's own width is used.
    if ((table != null) && (0 != table.getAutoResizeMode())) {
      return (table.getWidth());
    } else {
      return (super.getWidth());
    }
  }

  public void addColumnGroup(ColumnGroup columnGroup) {
    if (null != columnGroup) {
      // The initial list is an immutable empty list, so it is replaced by a mutable one before the
      // first add.
      if (columnGroups.isEmpty()) {
        columnGroups = new ArrayList<>(5);
      }
      columnGroups.add(columnGroup);
      // -1 means no alignment has been set yet; groups added later take the stored alignment.
      if (alignment != -1) {
        columnGroup.setHorizontalAlignment(alignment);
      }
    }
  }

  public List<ColumnGroup> getColumnGroups(TableColumn col) {
    List<ColumnGroup> result = Collections.emptyList();
    for (ColumnGroup columnGroup : columnGroups) {
      // The first top-level group whose result is non-empty wins; with no match the result is an
      // empty list.
      result = columnGroup.getColumnGroups(col);
      if (!result.isEmpty()) {
        break;
      }
    }
    return result;
  }

  /**
   * Sets the alignment for drawing the group headers for this TableHeader.
   *
   * @param alignment the alignment for drawing the group headers.
   */
  public void setHorizontalAlignment(int alignment) {
    this.alignment = alignment;
    refreshAlignment();
  }

  private void refreshAlignment() {
    if (null != columnGroups) {
      for (ColumnGroup cGroup : columnGroups) {
        cGroup.setHorizontalAlignment(alignment);
      }
    }
  }

}
