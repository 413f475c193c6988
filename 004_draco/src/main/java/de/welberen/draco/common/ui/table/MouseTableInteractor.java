package de.welberen.draco.common.ui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selects the table cell under the mouse cursor and reports selection
 * changes to an optional {@code SelectionUpdater}.
 */
public final class MouseTableInteractor extends MouseAdapter implements ListSelectionListener {

  private final SelectionUpdater selectionUpdater;
  private final JTable table;

  private MouseTableInteractor(JTable table, SelectionUpdater selectionUpdater) {
    this.table = table;
    this.selectionUpdater = selectionUpdater;
  }

  /**
   * <p>Factory method implementation to create a new {@code MouseTableInteractor}.</p>
   * 
   * @param table JTable
   * @return MouseTableInteractor
   */
  public static MouseTableInteractor create(JTable table) {
    return create(table, null);
  }

  /**
   * <p>Factory method implementation to create a new {@code MouseTableInteractor} with
   * the specified {@code SelectionUpdater}.</p>
   * 
   * @param table JTable
   * @param cellSelector SelectionUpdater
   * @return MouseTableInteractor
   */
  public static MouseTableInteractor create(JTable table, SelectionUpdater cellSelector) {
    final MouseTableInteractor mouseTableSelector = new MouseTableInteractor(table, cellSelector);
    // Registers for mouse and motion events and for both row and column selection changes. Every
    // selection change therefore reaches the updater.
    table.addMouseListener(mouseTableSelector);
    table.addMouseMotionListener(mouseTableSelector);
    table.getSelectionModel().addListSelectionListener(mouseTableSelector);
    table.getColumnModel().getSelectionModel().addListSelectionListener(mouseTableSelector);
    return mouseTableSelector;
  }

  @Override
  public void mouseEntered(final MouseEvent mouseEvent) {
    processEvent(mouseEvent);
  }

  @Override
  public void mouseExited(final MouseEvent mouseEvent) {
    processEvent(mouseEvent);
  }

  @Override
  public void mouseMoved(final MouseEvent mouseEvent) {
    processEvent(mouseEvent);
  }

  /**
   * Selects the cell under the cursor, if the event was produced
   * by a Component of type {@code JTable}. Outside of any cell the
   * current selection is reported instead.
   *
   * @param mouseEvent MouseEvent
   */
  private void processEvent(final MouseEvent mouseEvent) {
    if (mouseEvent.getComponent() instanceof JTable) {
      // Row and column come from the event's source, but the selection is applied to the table
      // given at creation.
      final JTable tbl = JTable.class.cast(mouseEvent.getComponent());
      int row = tbl.rowAtPoint(mouseEvent.getPoint());
      int column = tbl.columnAtPoint(mouseEvent.getPoint());

      if (row >= 0 && column >= 0) {
        // Clear first because the add calls extend the selection, which leaves only the hovered
        // cell selected. Each call fires selection events, so one mouse move can reach the updater
        // several times.
        table.clearSelection();
        table.addColumnSelectionInterval(column, column);
        table.addRowSelectionInterval(row, row);
      } else {
        // Outside any cell the current selection is reported unchanged. entered is false only for
        // an exit event.
        valueChangedImpl(MouseEvent.MOUSE_EXITED != mouseEvent.getID());
      }
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Selection changes, including those made while hovering, are always reported with entered
    // true.
    valueChangedImpl(true);
  }

  private void valueChangedImpl(boolean entered) {
    if (null != selectionUpdater) {
      // Row or column is -1 when nothing is selected.
      selectionUpdater.updateSelection(table, table.getSelectedRow(), table.getSelectedColumn(), entered);
    }
  }

  public interface SelectionUpdater {
    void updateSelection(JTable table, int row, int column, boolean entered);
  }
  
}
