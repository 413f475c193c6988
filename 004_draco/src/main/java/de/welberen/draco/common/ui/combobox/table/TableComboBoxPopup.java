/*
 * Swaps a combo box's popup list for a table and keeps the two selections in step. Once
 * setTableView supplies a scroll pane holding an ExtTable, show puts that pane in the popup and
 * getPopupLocation sizes it from the table. A row chosen in the table is converted to a model
 * index and written to the combo box, and the popup then closes. A change of the inherited list's
 * selection is copied into the table by selectRow. The shared locked flag stops these two
 * listeners from setting off each other; without a table the inherited list layout is used.
 */
package de.welberen.draco.common.ui.combobox.table;

import de.welberen.draco.common.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class TableComboBoxPopup extends BasicComboPopup implements ListSelectionListener {

    private static final Logger LOG = Logger.getLogger(TableComboBoxPopup.class.getName());
    /**
     * Upper bound for the popup width in getPopupLocation; a wider table is cut to this and gets
     * room for a horizontal scroll bar.
     */
    private static final int MAX_WIDTH = 800;
    private ExtTable table = null;
    private final TableComboBox comboBox;
    /**
     * Set while either selection listener is writing, so the selection change it causes on the
     * other side is ignored.
     */
    private final AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * Creates a new TablePopup.
     *
     * @param combo parent
     */
    public TableComboBoxPopup(TableComboBox combo) {
        super(combo);
        this.comboBox = combo;
        
        // Whenever the inherited list's selection changes, the combo box's current index is copied
        // into the table through selectRow.
        list.addListSelectionListener(new IntervalListSelectionListener());
    }

    /**
     * Set the scrollpane which represents this table.
     *
     * @param scrollpane the scrollpane
     */
    public void setTableView(ExtScrollPane scrollpane) {
        // Replaces the inherited scroller field, so show adds this pane and getPopupLocation sizes
        // it instead of the list's scroller.
        scroller = scrollpane;
        table = scrollpane.getTable();
        table.getSelectionModel().addListSelectionListener(this);        
        table.adjustColumns();
        // Column resizing and reordering are turned off so the widths set by adjustColumns stay
        // the ones measured in getPopupLocation.
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        // A release in the table closes the popup even when the clicked row was already selected
        // and so fires no selection event.
        table.addMouseListener(new MouseReleaseAdapter());

        // The pane and its bars never take focus, so keyboard focus stays on the combo box while
        // the popup is open.
        scroller.setFocusable(false);
        scroller.getVerticalScrollBar().setFocusable(false);
        scroller.getHorizontalScrollBar().setFocusable(false);
        scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    @Override
    public void show() {
        if(null != table) {
            // The popup's old content is removed so that only the table pane is shown; a combo box
            // with no selection also clears any stale table row.
            super.removeAll();
            int index = comboBox.getSelectedIndex();
            super.add(scroller);
            if(index == -1) {
                table.getSelectionModel().clearSelection();
            }
        }
        comboBox.firePopupMenuWillBecomeVisible();

        // Brings the list, and through IntervalListSelectionListener the table, in line with the
        // combo box's current index before positioning.
        setListSelection(this.comboBox.getSelectedIndex());
        Point location = getPopupLocation();
        show(comboBox, location.x, location.y);
    }

    private void setListSelection(int selectedIndex) {
        if (selectedIndex == -1) {
            list.clearSelection();
        } else {
            list.setSelectedIndex(selectedIndex);
            list.ensureIndexIsVisible(selectedIndex);
        }
    }

    
    
    /**
     * Calculate the location.
     *
     * @return top/left Point of popup
     */
    private Point getPopupLocation() {
        final Dimension popupSize = comboBox.getSize();
        final Point popupLocation;
        if (null != table) {
            // Full unscrolled height: header height plus the preferred height of all rows.
            final int height = (int) (table.getTableHeader().getPreferredSize().getHeight() + table.getPreferredSize().getHeight());

            table.adjustColumns();
            // Width is the table width plus the row header width plus the scroll bar button size
            // read from UIManager.
            final int width = table.getTableWidth() + (int) scroller.getRowHeader().getPreferredSize().getWidth() + ((Integer) UIManager.get("ScrollBar:\"ScrollBar.button\".size"));

            int w = MAX_WIDTH;
            int h = height;
            // Example: header 20 plus 30 rows of 16 gives 500, cut to 250 so the table scrolls; a
            // width of 900 then becomes 800 and, with a button size of 16, the height becomes 266;
            // a width of 600 is kept and the height stays 250.
            if (250 < height) {
                h = 250;
            }
            if (width > w) {
                h += ((Integer) UIManager.get("ScrollBar:\"ScrollBar.button\".size"));
            } else {
                w = width;
            }
            popupSize.setSize(w, h);
            
            // The popup is placed directly below the combo box, since y is the combo box height.
            Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height, popupSize.width, popupSize.height);
            Dimension scrollSize = popupBounds.getSize();
            popupLocation = popupBounds.getLocation();
            // Minimum, preferred and maximum are set to one size so the popup layout cannot resize
            // the pane.
            scroller.setMaximumSize(scrollSize);
            scroller.setPreferredSize(scrollSize);
            scroller.setMinimumSize(scrollSize);
            list.revalidate();
            table.revalidate();
        } else {
            // Without a table the list is sized like a plain combo popup: combo width minus the
            // insets, and a height for the maximum row count.
            final Insets insets = getInsets();
            popupSize.setSize(popupSize.width - (insets.right + insets.left), getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
            Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height, popupSize.width, popupSize.height);
            Dimension scrollSize = popupBounds.getSize();
            popupLocation = popupBounds.getLocation();
            scroller.setMaximumSize(scrollSize);
            scroller.setPreferredSize(scrollSize);
            scroller.setMinimumSize(scrollSize);
            list.revalidate();
        }

        return popupLocation;
    }

    /**
     * Selects the row with the given index
     *
     * @param row containing index
     */
    public void selectRow(int row) {
        try {
            // The row is a model index; -1 and empty models are skipped, and the index is
            // converted to a view index because the table may be sorted or filtered.
            if (row >= 0 && null != table && table.getModel().getRowCount() > 0) {
                row = table.convertRowIndexToView(row);
                table.setRowSelectionInterval(row, row);
                showSelectedRow(row);
            }
        } catch (Exception ex) {
            // Any failure is only logged; the table selection is then left as it was.
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Listener interface for choosing a row in the table
     *
     * @param ev selection event
     */
    @Override
    public void valueChanged(ListSelectionEvent ev) {
        // Returns during selectRow, which was called from the list listener, so the table change
        // it makes is not written back to the combo box.
        if (this.locked.get()) {
            return;
        }

        this.locked.getAndSet(true);

        try {
            if (null != this.table) {
                // without a selected row the combo box selection stays, but the popup is hidden anyway
                if (table.getSelectedRow() >= 0) {
                    int idx = table.getSelectedRow();
                    // Combo box indices match model rows, so the view row is converted before it
                    // is written back.
                    idx = table.convertRowIndexToModel(idx);
                    comboBox.setSelectedIndex(idx);
                }
                // The popup closes after every table selection change outside the lock, including
                // one that cleared the selection.
                super.hide();
            }
        } finally {
            // The flag is released in finally so that an exception from setSelectedIndex cannot
            // leave both listeners blocked.
            this.locked.getAndSet(false);
        }
    }

    /**
     * Scrolls the table so that the given row is shown near the vertical center.
     *
     * @param r the index of row which should be shown
     */
    public void showSelectedRow(final int r) {
        // Deferred to the event queue so that it runs after the events already queued. Example:
        // visible y 0, height 200, centre 100; a cell at y 300 gives 300 + 100 = 400, and
        // scrolling 400 into view leaves the row near the middle. With visible y 400, centre 500
        // and a cell at 320, 320 + 400 − 500 = 220 is scrolled to the top, which puts 320 in the
        // middle.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int row = r;
                if (row > table.getRowCount()) {
                    row = table.getRowCount();
                }
                Rectangle visibleRect = table.getVisibleRect();
                int vislibleY = visibleRect.y + (visibleRect.height / 2);
                Rectangle cellRectangle = table.getCellRect(row, 0, true);
                if (vislibleY < cellRectangle.y) {
                    cellRectangle.y -= visibleRect.y;
                    cellRectangle.y += vislibleY;
                } else {
                    cellRectangle.y += visibleRect.y;
                    cellRectangle.y -= vislibleY;
                    if (cellRectangle.y < 0) {
                        cellRectangle.y = 0;
                    }
                }
                table.scrollRectToVisible(cellRectangle);
            }
        });
    }

    /**
     * Invoked when the list selection changes; holds the lock while selectRow changes the table,
     * so valueChanged does not write back to the combo box.
     */
    private final class IntervalListSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent ev) {
            if (locked.get()) {
                return;
            }
            try {
                locked.getAndSet(true);
                selectRow(comboBox.getSelectedIndex());
            } finally {
                locked.getAndSet(false);
            }
        }
    }

    /**
     * Closes the popup on every mouse release in the table.
     */
    private final class MouseReleaseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            comboBox.setPopupVisible(false);
        }
    }
}
