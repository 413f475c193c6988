package de.welberen.draco.common.ui.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * This layout may be used on a scroll pane's column header to manually
 * layout additional components on top of a table header.
 */
public class TableHeaderAdapterLayout implements LayoutManager2, Serializable {

  private static final long serialVersionUID = -5450006896544005754L;
  /**
   * Components without an entry here are never shown.
   */
  private final Map<Component, Constraints> compConstraints = new HashMap<>();
  private JTableHeader tableHeader;

  /**
   * A layout constraints object for use with TableHeaderAdapterLayout.
   */
  public static  class Constraints implements Serializable {

    private static final long serialVersionUID = 8449128772804052156L;
    private final int columnIndex;
    private final int columnSpan;

    /**
     * Constructs a Constraints object.
     *
     * @param columnIndex the starting column for the component.
     */
    public Constraints(int columnIndex) {
      this(columnIndex, 1);
    }

    /**
     * Constructs a Constraints object.
     *
     * @param columnIndex the starting column for the component.
     * @param columnSpan  the span of the component.
     */
    public Constraints(int columnIndex, int columnSpan) {
      this.columnIndex = columnIndex;
      this.columnSpan = columnSpan;
    }
  }

  /**
   * Constructs a TableHeaderAdapterLayout.
   *
   * @param tableHeader the tableHeader that is being adapted.
   */
  public TableHeaderAdapterLayout(JTableHeader tableHeader) {
    this.tableHeader = tableHeader;
  }

  /**
   * Lays out the container argument using this layout.
   *
   * @param parent the container that needs to be laid out.
   */
  @Override
  public void layoutContainer(Container parent) {
    Insets ins = parent.getInsets();

    int count = parent.getComponentCount();

    JTableHeader th = tableHeader;
    // A missing header or column model is treated as zero columns.
    TableColumnModel cm = th == null ? null : th.getColumnModel();
    int columnCount = cm == null ? 0 : cm.getColumnCount();
    int consumableHeight = parent.getHeight() - ins.top - ins.bottom;
    int consumableWidth = parent.getWidth() - ins.left - ins.right;

    for (int i = 0; i < count; i++) {
      Component c = parent.getComponent(i);
      Constraints constraints = compConstraints.get(c);

      // A component is hidden with zero bounds when it has no constraints, there are no columns,
      // or its start column is beyond the last column.
      if ((constraints == null) || columnCount == 0 || constraints.columnIndex >= columnCount) {
        c.setBounds(0, 0, 0, 0);
      } else {
        // A negative start is clamped to 0, and the span is cut at the last column. Example: index
        // 2, span 3, 4 columns gives first 2 and last min(4, 5) - 1 = 3.
        int first = Math.max(constraints.columnIndex, 0);
        int last = Math.min(columnCount, constraints.columnIndex + constraints.columnSpan) - 1;

        // The component covers the header cells from first through last.
        Rectangle rect = th.getHeaderRect(first).union(th.getHeaderRect(last));

        int prefHeight = c.getPreferredSize().height;
        // The height is capped to the space inside the insets.
        int height = Math.min(consumableHeight, prefHeight);
        int y = ins.top;

        if (height < consumableHeight) {
          // Leftover space is split by the component's alignmentY. Example: 30 available, 20
          // preferred, 0.5 moves y down 5. The compound assignment truncates the float back to
          // int.
          y += (consumableHeight - prefHeight) * c.getAlignmentY();
        }

        // The width is clipped so the component never reaches past the usable width. Example:
        // usable 300, rect.x 250, rect.width 100 gives width 50.
        c.setBounds(ins.left + rect.x, y, Math.min(rect.width, consumableWidth - rect.x), height);
      }
    }
  }

  /**
   * Calculates the minimum size dimensions for the specified container, given the components it contains.
   *
   * @param parent the component to be laid out
   * @return The minimum dimension for the component.
   */
  @Override
  public Dimension minimumLayoutSize(Container parent) {
    // Minimum, preferred and maximum sizes are always equal.
    return preferredLayoutSize(parent);
  }

  private Rectangle getHeaderRect() {
    JTableHeader th = tableHeader;
    TableColumnModel cm = th == null ? null : th.getColumnModel();
    int cols = cm == null ? 0 : cm.getColumnCount();

    switch (cols) {
      case 0:
        return new Rectangle();
      case 1:
        return th.getHeaderRect(0);
      default:
        return th.getHeaderRect(0).union(th.getHeaderRect(cols - 1));
    }
  }

  /**
   * Calculates the preferred size dimensions for the specified container, given the components it contains.
   *
   * @param parent the container that needs to be laid out
   * @return The preferred dimension for the component.
   */
  @Override
  public Dimension preferredLayoutSize(Container parent) {
    // The width is the span of all header columns; the height is the tallest visible component.
    Rectangle headerRect = getHeaderRect();

    int count = parent.getComponentCount();
    JTableHeader th = tableHeader;
    TableColumnModel cm = th == null ? null : th.getColumnModel();
    int columnCount = cm == null ? 0 : cm.getColumnCount();

    int consumableHeight = 0;

    for (int i = 0; i < count; i++) {
      Component c = parent.getComponent(i);
      Constraints constraints = compConstraints.get(c);

      // The same exclusion rule as layoutContainer, so hidden components add no height.
      if ((constraints == null) || (constraints.columnIndex >= columnCount) || (columnCount == 0)) {
        continue;
      }

      Dimension prefSize = c.getPreferredSize();
      consumableHeight = Math.max(consumableHeight, prefSize.height);
    }

    Insets ins = parent.getInsets();

    return new Dimension(ins.left + ins.right + headerRect.width, ins.top + ins.bottom + consumableHeight);
  }

  /**
   * Unimplemented since there's no way to associate the component with a
   * String through the API.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public void addLayoutComponent(String name, Component comp) {
    // Only the constraints-based add is supported, so adding with a String name throws.
    throw new UnsupportedOperationException("Use addLayoutComponent(Component, Object) instead");
  }

  /**
   * Removes the specified component from the layout.
   *
   * @param comp the component to be removed.
   */
  @Override
  public void removeLayoutComponent(Component comp) {
    compConstraints.remove(comp);
  }

  /**
   * Adds the specified component to the layout, using the specified constraint object.
   * Relies upon the comp and constraints arguments being of type Component and
   * Constraints, respectively.
   *
   * @param comp        the component to be added
   * @param constraints where/how the component is added to the layout.
   */
  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    // Null is rejected too. Adding a component again replaces its constraints.
    if (!(constraints instanceof Constraints)) {
      throw new IllegalArgumentException("Wrong type: Constraints expected");
    }

    compConstraints.put(comp, (Constraints) constraints);
  }

  /**
   * Calculates the specified x axis alignment.
   *
   * @return .5 which specifies centered alignment
   */
  @Override
  public float getLayoutAlignmentX(Container target) {
    return .5f;
  }

  /**
   * Calculates the specified y axis alignment.
   *
   * @return .5 which specifies centered alignment
   */
  @Override
  public float getLayoutAlignmentY(Container target) {
    return .5f;
  }

  /**
   * This class doesn't cache any layout information.
   */
  @Override
  public void invalidateLayout(Container target) {
  }

  /**
   * Returns the preferred layout size.
   */
  @Override
  public Dimension maximumLayoutSize(Container target) {
    return preferredLayoutSize(target);
  }

  /**
   * Returns the tableHeader used in this adapter.
   *
   * @return the tableHeader
   */
  public JTableHeader getTableHeader() {
    return tableHeader;
  }

  /**
   * Sets the tableHeader used in this adapter.
   *
   * @param tableHeader the tableHeader to set
   */
  public void setTableHeader(JTableHeader tableHeader) {
    // This does not trigger a new layout of the parent.
    this.tableHeader = tableHeader;
  }

}
