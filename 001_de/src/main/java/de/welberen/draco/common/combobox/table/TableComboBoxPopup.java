/*
 * Swaps the combo box's list popup for a scrollable table once setTableView is called; until then
 * it behaves like the plain list popup. Selection flows both ways. Choosing a table row maps its
 * view index to a model index, sets it on the combo box and hides the popup. A change of the
 * list's selection selects the matching table row and scrolls it toward the middle. The shared
 * locked flag stops each listener from feeding the other, and on show the popup is sized to the
 * table within fixed limits and placed below the combo box.
 */
package de.welberen.draco.common.combobox.table;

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
     * Widest the table popup may grow, in pixels; a wider table gets a horizontal scroll bar
     * instead.
     */
    private static final int MAX_WIDTH = 800;
    private ExtTable table = null;
    private final TableComboBox comboBox;
    /**
     * Set while one selection listener runs, so the selection change it causes in the other widget
     * is ignored instead of bouncing back.
     */
    private final AtomicBoolean locked = new AtomicBoolean(false);

    public TableComboBoxPopup(TableComboBox comboBox) {
        super(comboBox);
        this.comboBox = comboBox;
        // The list keeps following the combo box's selection even while the table is shown; this
        // listener copies that selection into the table.
        list.addListSelectionListener(new IntervalListSelectionListener());
    }

    public void setTableView(ExtScrollPane scroller) {
        // Overwrites the inherited scroller field, so show() adds this pane and getPopupLocation
        // sizes it instead of the list's scroll pane.
        this.scroller = scroller;
        this.table = scroller.getTable();
        table.getSelectionModel().addListSelectionListener(this);
        table.adjustColumns();
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.addMouseListener(new MouseReleaseAdapter());
        // None of the scroll parts can take keyboard focus, so clicks in the popup leave focus
        // with the combo box.
        scroller.setFocusable(false);
        scroller.getVerticalScrollBar().setFocusable(false);
        scroller.getHorizontalScrollBar().setFocusable(false);
        scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    @Override
    public void show() { // this is just for BasicComboPopup!!
        // With a table, the popup content is replaced by the table's scroll pane on every opening,
        // and an unselected combo also clears the table selection.
        if (null != table) {
            super.removeAll();
            // remember selection...
            int index = comboBox.getSelectedIndex();
            super.add(scroller);
            if (index == -1) {
                table.getSelectionModel().clearSelection();
            }
        }

        comboBox.firePopupMenuWillBecomeVisible();
        // A list selection change here reaches IntervalListSelectionListener, which selects and
        // scrolls to the same table row.
        setListSelection(comboBox.getSelectedIndex());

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

    private Point getPopupLocation() {
        Dimension popupSize = comboBox.getSize();
        Point popupLocation;
        if (null != table) {
            // Height is header plus all rows: e.g. 400 is capped to 250, and a 900-pixel-wide
            // table is cut to MAX_WIDTH 800 with the scroll bar size added to the height.
            int height = (int) (table.getTableHeader().getPreferredSize().getHeight() + table.getPreferredSize().getHeight());
            // resize columns to surround content of table
            table.adjustColumns();
            // calculate the preferred width of table and combo popup; include width of scrollbar
            int width = table.getTableWidth() + (int) scroller.getRowHeader().getPreferredSize().getWidth() + (Integer) UIManager.get("ScrollBar:\"ScrollBar.button\".size");
            int popupWidth = MAX_WIDTH;
            int popupHeight = height;
            if (250 < height) {
                popupHeight = 250;
            }
            if (width > popupWidth) {
                popupHeight += (Integer) UIManager.get("ScrollBar:\"ScrollBar.button\".size");
            } else {
                popupWidth = width;
            }
            popupSize.setSize(popupWidth, popupHeight);
            // Placed right under the combo box; minimum, preferred and maximum size are all pinned
            // to the result so the layout cannot stretch or shrink the pane.
            Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height, popupSize.width, popupSize.height);
            Dimension scrollSize = popupBounds.getSize();
            popupLocation = popupBounds.getLocation();
            scroller.setMaximumSize(scrollSize);
            scroller.setPreferredSize(scrollSize);
            scroller.setMinimumSize(scrollSize);
            list.revalidate();
            table.revalidate();
        } else {
            Insets insets = getInsets();
            // Without a table: the combo box's width minus popup insets, tall enough for its
            // maximum row count.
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

    public void selectRow(int row) {
        try {
            // row is a model index, converted to a view index because sorting or filtering can
            // reorder rows; failures are only logged.
            if (row >= 0 && null != table && table.getModel().getRowCount() > 0) {
                int viewIndex = table.convertRowIndexToView(row);
                table.setRowSelectionInterval(viewIndex, viewIndex);
                showSelectedRow(viewIndex);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent ev) {
        if (locked.get()) {
            return;
        }
        // Setting the combo box's index can change the list selection; the flag keeps
        // IntervalListSelectionListener from reselecting the table.
        locked.getAndSet(true);
        try {
            if (null != table) {
                if (table.getSelectedRow() >= 0) {
                    int idx = table.getSelectedRow();
                    idx = table.convertRowIndexToModel(idx);
                    comboBox.setSelectedIndex(idx);
                }
                // The popup closes on any table selection change, including one that clears the
                // selection.
                super.hide();
            }
        } finally {
            locked.getAndSet(false);
        }
    }

    public void showSelectedRow(final int r) {
        // Runs after pending events on the event queue, so scrolling uses the current table
        // geometry.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int row = r;
                if (row > table.getRowCount()) {
                    row = table.getRowCount();
                }
                Rectangle visibleRect = table.getVisibleRect();
                int centerY = visibleRect.y + (visibleRect.height / 2);
                Rectangle cellRectangle = table.getCellRect(row, 0, true);
                // Aims the rectangle so the row lands mid-view: view y 0, height 200 (centre 100)
                // and a row at 300 give 400; a row at 50 in a view at y 200 (centre 300) gives
                // -50, clamped to 0.
                if (centerY < cellRectangle.y) {
                    cellRectangle.y = cellRectangle.y - visibleRect.y + centerY;
                } else {
                    cellRectangle.y = cellRectangle.y + visibleRect.y - centerY;
                    if (cellRectangle.y < 0) {
                        cellRectangle.y = 0;
                    }
                }
                table.scrollRectToVisible(cellRectangle);
            }
        });
    }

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

    private final class MouseReleaseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            // The press has already selected a row, so the release just closes the popup.
            comboBox.setPopupVisible(false);
        }
    }
}
