/*
 * A combo-box popup that shows a scrollable table in place of the default list once setTableView
 * has supplied one, and otherwise sizes and shows itself like the standard list popup. Selection
 * flows both ways. Picking a table row converts it to a model index, sets it as the combo box's
 * selection and hides the popup. A change in the popup's list selects the combo box's current
 * index in the table and scrolls it into view. The shared lock flag keeps these two listeners from
 * triggering each other.
 */
package de.welberen.draco.common.ui.combobox.table;

import de.welberen.draco.common.ui.table.ExtScrollPane;
import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A {@link BasicComboPopup} implementation that shows a table.
 */
@SuppressWarnings("serial")
public class TableComboBoxPopup extends BasicComboPopup implements ListSelectionListener {

    private static final System.Logger LOG = System.getLogger(TableComboBoxPopup.class.getName());

    /**
     * Upper bound in pixels for the table popup's width; a wider table keeps this width and the
     * popup grows taller by one scroll bar button size.
     */
    private static final int MAX_WIDTH = 800;

    /**
     * Stays null until setTableView is called; while null, show and getPopupLocation use the list
     * layout and valueChanged does nothing.
     */
    private ExtTable table = null;

    private final TableComboBox comboBox;

    /**
     * True while either selection listener is running, so a selection change it causes is ignored
     * by the other listener instead of bouncing back.
     */
    private final AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * Create the {@link TableComboBoxPopup} instance.
     *
     * @param comboBox the associated {@link TableComboBox} instance.
     */
    public TableComboBoxPopup(TableComboBox comboBox) {
        super(comboBox);
        this.comboBox = comboBox;
        list.addListSelectionListener(new IntervalListSelectionListener());
    }

    /**
     * Sets the dropdown table.
     *
     * @param pane the dropdown table should be {@link ExtScrollPane}.
     */
    public void setTableView(ExtScrollPane pane) {
        // Replacing the inherited scroller makes show() add this pane, and getPopupLocation size
        // it, instead of the list's scroll pane.
        scroller = pane;
        table = pane.getTable();
        table.getSelectionModel().addListSelectionListener(this);
        table.adjustColumns();
        table.getTableHeader().setResizingAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        // Releasing the mouse on the table closes the popup; the row was already applied through
        // valueChanged.
        table.addMouseListener(new MouseReleaseAdapter());

        scroller.setFocusable(false);
        scroller.getVerticalScrollBar().setFocusable(false);
        scroller.getHorizontalScrollBar().setFocusable(false);

        scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    @Override
    public void show() {

        if (null != table) {
            // The content is rebuilt on every show, so the table pane is always the only child.
            super.removeAll();
            int index = comboBox.getSelectedIndex();
            super.add(scroller);

            // With nothing selected in the combo box, a row left selected from an earlier opening
            // would otherwise stay highlighted.
            if (index == -1) {
                table.getSelectionModel().clearSelection();
            }
        }

        comboBox.firePopupMenuWillBecomeVisible();
        setListSelection(comboBox.getSelectedIndex());
        Point location = getPopupLocation();
        show(comboBox, location.x, location.y);
    }

    /**
     * Scroll so the selected row to the selected index and make it visible.
     *
     * @param selectedIndex the current index.
     */
    private void setListSelection(int selectedIndex) {
        if (selectedIndex == -1) {
            list.clearSelection();
        } else {
            list.setSelectedIndex(selectedIndex);
            list.ensureIndexIsVisible(selectedIndex);
        }
    }

    /**
     * @return the popup location.
     */
    private Point getPopupLocation() {
        int width;
        int height;

        Dimension popupSize = comboBox.getSize();
        Insets insets = getInsets();
        Point popupLocation;

        if (null != table) {

            // The height is the header plus every row's preferred height; it is capped at 250
            // pixels below.
            height = (int) (table.getTableHeader().getPreferredSize().getHeight()
                    + table.getPreferredSize().getHeight());

            table.adjustColumns();

            // The width adds the row header's width and the look-and-feel's scroll bar button size
            // to the table's own width.
            width = table.getTableWidth()
                    + (int) (scroller.getRowHeader().getPreferredSize().getWidth())
                    + (Integer) UIManager.get("ScrollBar:\"ScrollBar.button\".size");

            int popupWidth = MAX_WIDTH;
            int popupHeight = height;

            // maximum size
            if (250 < height) {
                popupHeight = 250;
            }
            // For example, a 900-pixel table keeps a popup width of 800 and gains height for a
            // horizontal scroll bar, while a 500-pixel table gets a popup exactly 500 wide.
            if (width > popupWidth) {
                popupHeight += (Integer) UIManager.get("ScrollBar:\"ScrollBar.button\".size");
            } else {
                popupWidth = width;
            }

            // assign size
            popupSize.setSize(popupWidth, popupHeight);

            // The popup is placed just below the combo box, and the base class computes the final
            // bounds from this size.
            Rectangle popupBounds = computePopupBounds(0, comboBox.getBounds().height, popupSize.width, popupSize.height);
            Dimension scrollSize = popupBounds.getSize();
            popupLocation = popupBounds.getLocation();

            // Setting minimum, preferred and maximum to the same size pins the scroller to the
            // computed bounds.
            scroller.setMaximumSize(scrollSize);
            scroller.setPreferredSize(scrollSize);
            scroller.setMinimumSize(scrollSize);
            list.revalidate();
            table.revalidate();
        } else {
            // Set the popup width to be the same as the combo box
            Dimension size = comboBox.getSize();
            // The list path matches the combo box width minus the popup's insets, with a height
            // fitted to the combo box's maximum row count.
            size.width -= insets.right + insets.left;
            popupSize.setSize(size.width,
                    getPopupHeightForRowCount(comboBox.getMaximumRowCount()));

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
     * Takes a model row, converts it to a view row so sorted or filtered tables select the right
     * line, then selects and scrolls to it. A negative row, no table or an empty model does
     * nothing, and any exception is logged.
     */
    public void selectRow(int row) {
        try {
            if (row >= 0 && null != table && table.getModel().getRowCount() > 0) {
                row = table.convertRowIndexToView(row);
                table.setRowSelectionInterval(row, row);
                showSelectedRow(row);
            }
        } catch (Exception ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    @Override
    public void valueChanged(final ListSelectionEvent ev) {
        if (locked.get()) {
            return;
        }
        // The lock is set before setSelectedIndex, because changing the combo box's selection may
        // change the list selection and reach the other listener.
        locked.getAndSet(true);
        try {
            if (null != table) {
                if (table.getSelectedRow() >= 0) {
                    int idx = table.getSelectedRow();
                    idx = table.convertRowIndexToModel(idx);
                    comboBox.setSelectedIndex(idx);
                }
                // The popup hides after every table selection event, including ones that leave no
                // row selected.
                super.hide();
            }
        } finally {
            locked.getAndSet(false);
        }
    }

    public void showSelectedRow(final int r) {
        // Deferred to the event queue so the scroll uses the table's layout after pending updates.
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
                // For example, with a visible area at y 0 and height 200, centerY is 100. A cell
                // at y 300 becomes 400, so scrolling brings the row near the middle. Shifts above
                // the top are clamped to 0.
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

    /**
     * Listen to a change in a selected interval.
     */
    private final class IntervalListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(final ListSelectionEvent ev) {
            if (locked.get()) {
                return;
            }
            try {
                locked.getAndSet(true);
                // The table row follows the combo box's selected index, not the list event's own
                // indexes.
                selectRow(comboBox.getSelectedIndex());
            } finally {
                locked.getAndSet(false);
            }
        }

    }

    private final class MouseReleaseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            comboBox.setPopupVisible(false);
        }

    }
}
