package de.welberen.draco.common.ui.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * This layout may be used on a scroll pane's column header to manually
 * layout additional components on top of a table header.
 */
public class TableHeaderContainerLayout implements LayoutManager, Serializable {

  private static final long serialVersionUID = 8582579879030376805L;
  private JTableHeader tableHeader;
  private int verticalGap;

  /**
   * Constructs a TableHeaderContainerLayout with a vertical gap of 5.
   */
  public TableHeaderContainerLayout() {
    this.verticalGap = 5;
  }

  /**
   * Constructs a TableHeaderContainerLayout with gap.
   * @param verticalGap Vertical gap between stacked components.
   */
  public TableHeaderContainerLayout(int verticalGap) {
    this.verticalGap = verticalGap;
  }

  /**
   * Lays out the container argument using this layout.
   *
   * @param parent the container that needs to be laid out.
   */
  @Override
  public void layoutContainer(Container parent) {
    findHeader(parent);
    Insets ins = parent.getInsets();
    int x = ins.left;
    int width = parent.getWidth() - ins.left - ins.right;
    
    // Non-header components take the x and width of the header's column span. Without a header
    // this rectangle is empty, so their width is 0.
    Rectangle headerRect = getHeaderRect();    
    int slaveWidth = headerRect.width;
    int slaveX = headerRect.x + ins.left;      
    
    int count = parent.getComponentCount();
    int y = ins.top;
    
    for (int i = 0; i < count; i++) {
      Component c = parent.getComponent(i);
      int height = c.getPreferredSize().height;
      // The header itself spans the full width inside the insets.
      if(c == tableHeader) {
        c.setBounds(x, y, width, height);
      } else {
       c.setBounds(slaveX, y, slaveWidth, height); 
      }
      y += height;
      // The gap follows every component, including the last one.
      y += verticalGap;
    }
  }

  private void findHeader(Container parent) {
    if (tableHeader == null) {
      for (Component c : parent.getComponents()) {
        if (c instanceof JTableHeader) {
          tableHeader = (JTableHeader) c;
          break;
        }
      }
    }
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
   * Calculates the minimum size dimensions for the specified container, given the components it contains.
   *
   * @param parent the component to be laid out
   * @return The minimum dimension for the component.
   */
  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  /**
   * Calculates the preferred size dimensions for the specified container, given the components it contains.
   *
   * @param parent the container that needs to be laid out
   * @return The preferred dimension for the component.
   */
  @Override
  public Dimension preferredLayoutSize(Container parent) {
    findHeader(parent);
    Insets ins = parent.getInsets();
    Dimension dim = new Dimension(ins.left + ins.right, ins.top + ins.bottom);
    
    // Without a registered header the preferred size is the insets alone, even if the container
    // has components.
    int count = tableHeader == null ? 0 : parent.getComponentCount();
    for (int i = 0; i < count; i++) {
      Component c = parent.getComponent(i);
      Dimension pref = c.getPreferredSize();
      
     if(c == tableHeader) {
       // only the table width counts!
       // all other components shall be of the same width!
       dim.width += pref.width;
      } else {
        // add spacing between components
        dim.height += verticalGap;
      } 
      dim.height += pref.height;
    }
    
    return dim;
  }

  /**
   * Remember the JTableHeader.
   * All other components in the container are laid out with the width
   * spanned by the header's columns.
   */
  @Override
  public void addLayoutComponent(String name, Component comp) {
    if (comp instanceof JTableHeader) {
      // A later header replaces the earlier one.
      tableHeader = ((JTableHeader) comp);
    }
  }

  /**
   * Removes the specified component from the layout.
   *
   * @param comp the component to be removed.
   */
  @Override
  public void removeLayoutComponent(Component comp) {
    if (comp instanceof JTableHeader) {
      // Removing any JTableHeader clears the reference, even one that is not the remembered
      // header.
      tableHeader = null;
    }
  }

  /**
   * @return the vertical gap between embedded components
   */
  public int getVerticalGap() {
    return this.verticalGap;
  }
  
  /**
   * Sets the gap in pixel between components vertically stacked.
   * @param verticalGap New value for vertical gap.
   */
  public void setVerticalGap(int verticalGap) {
    // This does not trigger a new layout of the parent.
    this.verticalGap = verticalGap;
  } 
}
