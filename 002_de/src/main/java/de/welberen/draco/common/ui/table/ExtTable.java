package de.welberen.draco.common.ui.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable that can scroll horizontally and still stretch its columns to fill a wider viewport. It
 * can size columns to their header and cell contents, and a shared timer can repeat that sizing
 * while the model changes.
 */
public class ExtTable extends JTable {

    // properties
    public static final String PROPERTY_SELECT_ALL = "ExtTable.selectall";

    // attributes
    private boolean enableAutoAdjustColumns = true;
    /**
     * True only while horizontal scrolling was switched on through setHorizontalScrollEnabled.
     * Every setAutoResizeMode call clears it.
     */
    private boolean intelliMode;
    /**
     * Last resize mode other than AUTO_RESIZE_OFF. It is restored when horizontal scrolling is
     * switched off and used for a single pass in doLayout. Until a mode is remembered it is 0,
     * which is AUTO_RESIZE_OFF.
     */
    private int oldAutoResizeMode;

    /**
     * True while doLayout is running.
     */
    private boolean inLayout;

    @Override
    public void updateUI() {
        super.updateUI();
        // Each look-and-feel update reapplies the grid and switches horizontal scrolling back on,
        // replacing any resize mode set in between.
        setGridColor(UIManager.getColor("Table.gridColor"));
        setShowGrid(true);
        setHorizontalScrollEnabled(true);
        setIntercellSpacing(new Dimension(1, 1));
    }

    /**
     * Set this method to <code>true</code> if you want a horizontal scrollbar on your table.
     * Setting this to <code>true</code> will change the autoresize mode to <code>AUTO_RESIZE_OFF</code>.
     * @param enabled
     */
    public void setHorizontalScrollEnabled(boolean enabled) {

        // Nothing changes and no property event fires when the state already matches.
        if (enabled == isHorizontalScrollEnabled()) {
            return;
        }

        boolean old = isHorizontalScrollEnabled();

        if (enabled) {
            // An existing AUTO_RESIZE_OFF is not stored, so the previously remembered mode
            // survives.
            if (getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
                oldAutoResizeMode = getAutoResizeMode();
            }
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Must follow setAutoResizeMode, because that call resets intelliMode to false.
            intelliMode = true;
        } else {
            // This also clears intelliMode. If the remembered mode is AUTO_RESIZE_OFF, the table
            // stays OFF but no longer counts as horizontally scrollable.
            setAutoResizeMode(oldAutoResizeMode);
        }

        firePropertyChange("horizontalScrollEnabled", old, isHorizontalScrollEnabled());
    }

    public boolean isHorizontalScrollEnabled() {
        return intelliMode && (getAutoResizeMode() == JTable.AUTO_RESIZE_OFF);
    }

    @Override
    public void setAutoResizeMode(int mode) {
        if (mode != JTable.AUTO_RESIZE_OFF) {
            oldAutoResizeMode = mode;
        }
        // Any resize mode set from outside ends the horizontal scroll mode.
        intelliMode = false;
        super.setAutoResizeMode(mode);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        boolean shouldTrack = super.getScrollableTracksViewportWidth();
        // Tracks the viewport only while the columns' preferred width is smaller than it. Narrow
        // tables then stretch and wide ones scroll.
        if (isHorizontalScrollEnabled()) {
            return hasExcessWidth();
        }
        return shouldTrack;
    }

    @Override
    public void doLayout() {
        int resizeMode = getAutoResizeMode();
        // When there is room to spare, the remembered mode is written straight into the field for
        // one layout pass. This spreads the extra width without clearing intelliMode or firing a
        // property event.
        if (isHorizontalScrollEnabled() && hasRealizedParent() && hasExcessWidth()) {
            if (resizeMode == JTable.AUTO_RESIZE_OFF) {
                autoResizeMode = oldAutoResizeMode;
            }
        }

        // Lets columnMarginChanged tell width changes made by layout apart from a user dragging a
        // column edge.
        inLayout = true;
        super.doLayout();
        inLayout = false;

        // Puts the mode back to what it was before this layout pass.
        autoResizeMode = resizeMode;
    }

    private boolean hasRealizedParent() {
        // Width is zero before the first layout, so nothing is stretched until both table and
        // parent have a size.
        return (getWidth() > 0 && getParent() != null && getParent().getWidth() > 0);
    }

    private boolean hasExcessWidth() {
        return getPreferredSize().width < getParent().getWidth();
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Column bounds are about to change, so an open cell editor would end up misplaced.
        if (isEditing()) {
            removeEditor();
        }

        // keep the width of a column resized by the user as its preferred width
        TableColumn resizingColumn = getResizingColumn();
        // Only applies in AUTO_RESIZE_OFF and outside doLayout. A dragged width then survives
        // later layouts instead of being reset from the old preferred width.
        if (resizingColumn != null && autoResizeMode == AUTO_RESIZE_OFF && !inLayout) {
            resizingColumn.setPreferredWidth(resizingColumn.getWidth());
        }
        resizeAndRepaint();
    }

    private TableColumn getResizingColumn() {
        return (tableHeader == null) ? null : tableHeader.getResizingColumn();
    }

    // -------------------------------------------------------------------------

    private static final int INSET = 10;

    /**
     * -1 means no upper limit.
     */
    private int maximumColumnWidth = -1;

    /**
     * Enable Adjust Columns
     */
    private boolean enableAdjustColumns = false;

    /**
     * Caching: Contains all columns with their header width
     */
    private final Map<Integer, Integer> columHeaderWidthCache = new HashMap<Integer, Integer>();

    /**
     * Table updater used to apply required changes to the table from any thread.
     */
    private TableUpdater tableUpdater = null;

    /**
     * Set the AdjustColumns flag, that defines if the columns should be
     * adjusted during layouting.
     * @param enabled
     */
    public void setAdjustColumnsEnabled(boolean enabled) {
        enableAdjustColumns = enabled;

        if (enabled) {
            // disable horizontal scroll behavior
            setHorizontalScrollEnabled(false);
            setAutoResizeMode(AUTO_RESIZE_OFF);
        }
    }

    /**
     * Get the AdjustColumns flag, that defines if the columns should be
     * adjusted during layouting.
     * @return
     */
    public boolean isAdjustColumnsEnabled() {
        return enableAdjustColumns;
    }

    /**
     * This method is used by subclasses to notify the column changes
     */
    protected void invalidateTableWidthCache() {
        // -1 marks the cache as stale; getTableWidth recomputes it on the next read.
        tableWidth = -1;
    }

    protected void invalidateColumnHeaderWidthCache(int column) {
        if (columHeaderWidthCache.containsKey(column)) {
            columHeaderWidthCache.remove(column);
        }
    }

    protected void invalidateColumnHeaderWidthCache() {
        columHeaderWidthCache.clear();
    }

    /**
     * Table width (for all columns)
     */
    private int tableWidth = -1;

    /**
     * Returns the current tableWidth
     * @return
     */
    public int getTableWidth() {
        if (tableWidth == -1) {
            recalcTableWidthCache();
        }
        return tableWidth;
    }

    /**
     * Calculate the new tableWidth
     */
    protected void recalcTableWidthCache() {
        TableColumnModel tcModel = getColumnModel();
        int columnCount = tcModel.getColumnCount();

        // Sum of preferred widths, not current widths; 0 when there are no columns.
        tableWidth = 0;
        for (int i = 0; i < columnCount; i++) {
            tableWidth += tcModel.getColumn(i).getPreferredWidth();
        }
    }

    private int getColumnHeaderWidth(TableColumn tableColumn) {
        return getColumnHeaderWidth(convertColumnIndexToView(tableColumn.getModelIndex()));
    }

    private int getColumnHeaderWidth(int column) {
        // Cache keys are view column indexes.
        Integer columnWidth = columHeaderWidthCache.get(column);

        if (null == columnWidth) {
            columnWidth = calculateColumnWidth(column);
            // add the new width to the cache
            columHeaderWidthCache.put(column, columnWidth);
        }

        return columnWidth;
    }

    private int calculateColumnWidth(int column) {
        int v;
        FontMetrics fm = this.getFontMetrics(this.getFont());
        TableColumn tc = getColumnModel().getColumn(column);
        String title = (String) tc.getHeaderValue();
        // A header whose text measures 28 pixels yields 38.
        v = fm.stringWidth(title) + INSET;

        return v;
    }

    /**
     * Adjust all columns
     */
    public void adjustColumns() {
        // Row -1 measures every row; column -1 adjusts every column.
        adjustColumn(-1, -1, false);
    }

    /**
     * Adjust all columns, with setting the columns to a larger value
     */
    public void adjustColumnsLarger() {
        // Grow-only mode. It runs even when column adjustment is disabled and never shrinks a
        // column.
        adjustColumn(-1, -1, true);
    }

    /**
     * Adjust the specified column
     * @param row
     * @param column
     */
    public void adjustColumn(int row, int column) {
        adjustColumn(row, column, false);
    }

    /**
     * Adjust the specified column
     * @param column
     */
    public void adjustColumn(int column) {
        adjustColumn(-1, column);
    }

    /**
     * Adjust the specified column
     * @param row
     * @param column
     * @param adjustLarger
     */
    public void adjustColumn(int row, int column, boolean adjustLarger) {
        int oldTableWidth;

        int cols = getColumnCount();
        int existingRows = getRowCount();

        // check if we can adjust the columns
        if ((existingRows <= row) || (cols == 0) || (!enableAdjustColumns && !adjustLarger)) {
            return;
        }

        // Only a run that may shrink columns drops the caches, so header widths are measured
        // again.
        if (!adjustLarger) {
            invalidateTableWidthCache();

            if (column == -1) {
                invalidateColumnHeaderWidthCache();
            } else {
                invalidateColumnHeaderWidthCache(column);
            }
        }

        boolean updateLastColumn;
        TableColumnModel tcModel = getColumnModel();
        TableColumn tc;

        // Last column in view order; it absorbs leftover viewport width.
        TableColumn lastVisibleTc = tcModel.getColumn(cols - 1);

        int colWidth = 0;
        int oldWidth;
        oldTableWidth = 0;
        updateLastColumn = false;

        if (column == -1) {
            // loop through all columns
            for (int c = 0, columns = tcModel.getColumnCount(); c < columns; c++) {
                tc = tcModel.getColumn(c);
                // An old width of 0 lets any computed width apply, smaller ones included.
                // Grow-only mode keeps the current width as the floor.
                oldWidth = adjustLarger ? tc.getPreferredWidth() : 0;

                // As we have adjusted all columns we can know adjust the last column
                updateLastColumn = true;

                // change the preferred column width
                colWidth = getPreferredColumnWidth(tc, row);
                if (oldWidth < colWidth) {
                    tc.setPreferredWidth(colWidth);
                }
            }
        } else {
            tc = tcModel.getColumn(column);
            oldWidth = adjustLarger ? tc.getPreferredWidth() : 0;

            colWidth = getPreferredColumnWidth(tc, row);

            if (lastVisibleTc != tc) {
                // Table width taken before this column changes.
                oldTableWidth = getTableWidth();
                if (oldWidth < colWidth) {
                    tc.setPreferredWidth(colWidth);
                    invalidateTableWidthCache();
                    updateLastColumn = true;
                }
            } else {
                // we'll set the new tableWidth to be set to the minium width of all columns
                oldTableWidth = getTableWidth() - colWidth;
                // store the changes for the last column
                updateLastColumn = true;
            }
        }

        Container parent = getParent();
        if (updateLastColumn && parent instanceof JViewport) {
            // check if we have to resize the last column
            JViewport pane = (JViewport) parent;

            int viewportWidth = pane.getWidth();
            int totalTableWidth = getTableWidth();

            // A viewport of zero width has not been laid out yet, so the last column gets sized
            // from its full contents instead.
            if (0 == viewportWidth) {
                adjustLastColumnWidth();
            } else if (viewportWidth > totalTableWidth) {
                if (totalTableWidth != (oldTableWidth - lastVisibleTc.getPreferredWidth())) {
                    // we have to set a new Width for the last column
                    lastVisibleTc.setPreferredWidth(viewportWidth - (totalTableWidth - lastVisibleTc.getPreferredWidth()));
                }
            }
        }
    }

    /**
     * Returns the preferred width for the specified table column.
     * The column will be just wide enough to show the column head and
     * the widest cell in the column, limited by the maximum column width.
     */
    public int getPreferredColumnWidth(TableColumn tc, int row) {

        // Find width of widest cell in the column.
        int width = Math.max(widestCellInColumn(tc, row), getColumnHeaderWidth(tc));

        // A cap of 200 turns a computed 350 into 200; -1 disables the cap.
        if (getMaximumColumnWidth() > -1 && width > getMaximumColumnWidth()) {
            width = getMaximumColumnWidth();
        }

        return width;
    }

    /**
     * Sets the maximum column width.
     * If the column width is greater than this value, it will be shrinked down to this width.
     * @param maxWidth the maximum column width used. If set to -1 this feature is disabled
     * and all columns will be layous as long as necessary.
     */
    public void setMaximumColumnWidth(int maxWidth) {
        maximumColumnWidth = maxWidth;
    }

    /**
     * Return the maximum column width used.
     * The default value is -1.
     */
    public int getMaximumColumnWidth() {
        return maximumColumnWidth;
    }

    /**
     * Returns width of the widest cell in a column.
     */
    protected int widestCellInColumn(TableColumn tc, int row) {

        int maxWidth = 0;
        int col = tc.getModelIndex();
        // The renderer lookup needs the view index, while getColumnClass needs the model index.
        int viewColIndex = convertColumnIndexToView(col);

        // Find the cell renderer used to draw the data cells in this column.
        int width = 0;
        TableCellRenderer cr = getCellRenderer(row, viewColIndex);
        if (cr == null) {
            Class c = getModel().getColumnClass(col);
            cr = getDefaultRenderer(c);
        }

        // With row -1, every row is run through prepareRenderer, so selection and other renderer
        // state affect the measured width.
        if (row == -1) {
            // Loop around looking for the widest cell.
            for (int i = 0, rows = getRowCount(); i < rows; i++) {
                Component c = this.prepareRenderer(this.getCellRenderer(i, viewColIndex), i, viewColIndex);
                // Preferred width plus INSET: a 40-pixel cell counts as 50.
                width = c.getPreferredSize().width + INSET;

                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        } else {
            // Need to determine only the cell for the given row
            Object value = getValueAt(row, viewColIndex);
            Component c = cr.getTableCellRendererComponent(this, value, false, false, 0, viewColIndex);
            width = c.getPreferredSize().width + INSET;
            // For a single row, the result is nonzero only if that cell is wider than the column's
            // current preferred width. The header width then decides otherwise.
            if (tc.getPreferredWidth() < width) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Adjust last column
     */
    public void adjustLastColumnWidth() {
        int colWidth;
        TableColumn tc;
        TableColumnModel tcModel = getColumnModel();

        // -1 for an empty model; the count check below guards it.
        int column = tcModel.getColumnCount() - 1;

        // invalidate the table width cache
        invalidateTableWidthCache();

        // check column count
        if (tcModel.getColumnCount() > 0) {
            tc = tcModel.getColumn(column);
            int oldColumnWidth = tc.getPreferredWidth();
            colWidth = getPreferredColumnWidth(tc, -1);
            Container parent = getParent();

            // check if we have to resize the last column
            if (parent instanceof JViewport) {
                JViewport pane = (JViewport) parent;

                int viewportWidth = pane.getWidth();
                int totalTableWidth = getTableWidth();

                // The last column either fills the viewport or takes its content width. For a
                // 600-pixel viewport, a 450 total, an old last width of 100 and content of 120,
                // the others use 350, so the column becomes 250.
                if (viewportWidth > (totalTableWidth - oldColumnWidth + colWidth)) {
                    tc.setPreferredWidth(viewportWidth - (totalTableWidth - oldColumnWidth));
                } else {
                    tc.setPreferredWidth(colWidth);
                }
            }
        }
    }

    @Override
    public void selectAll() {
        super.selectAll();
        // Old value 0 and new value the row count. An int property event with equal values does
        // not fire, so selecting all in an empty table sends nothing.
        firePropertyChange(PROPERTY_SELECT_ALL, 0, getRowCount());
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Stops this table's timer task once it leaves the component hierarchy.
        deactivateAutoTableUpdate();
    }

    // -------------------------------------------------------------------------

    /**
     * Set the {@link #enableAutoAdjustColumns} mode
     * @param enabled
     */
    public void setAutoAdjustColumnsEnabled(boolean enabled) {
        enableAutoAdjustColumns = enabled;

        if (enabled) {
            // disable horizontal scroll behavior
            setHorizontalScrollEnabled(false);
            // Leaving horizontal scroll mode first restores the remembered mode, which is then
            // replaced by AUTO_RESIZE_OFF. The table keeps its column widths without tracking the
            // viewport.
            setAutoResizeMode(AUTO_RESIZE_OFF);
        }
    }

    /**
     * Gets the autoAdjustColumns modus.
     */
    public boolean isAutoAdjustColumnsEnabled() {
        return enableAutoAdjustColumns;
    }

    /**
     * Autoupdate the Table
     */
    private volatile boolean columnAdjustmentOnTable = false;

    /**
     * One timer shared by all tables. Its daemon thread does not keep the JVM running.
     */
    private static Timer timer;

    /**
     * Event liteners triggers the table update on demand only.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (isAdjustColumnsEnabled()) {
            synchronized (this) {
                // Marks that the model changed since the last timed adjustment; the updater clears
                // it on the event thread.
                columnAdjustmentOnTable = true;
            }
        }
        super.tableChanged(e);
    }

    /**
     * Activate auto table update for adjusting columns.
     * This method can be executed from any thread.
     * @param updatePeriode Time in ms how often the target table should be updated.
     */
    public void activateAutoTableUpdate(int updatePeriode) {
        if (null == timer) {
            synchronized(ExtTable.class) {
                // The shared timer is created on the first activation.
                timer = new Timer("ExtTable-TableUpdater", true);
            }
        }
        if (null != tableUpdater) {
            // Only one updater per table stays scheduled.
            tableUpdater.cancel();
        }
        // First run after one period, then every period. A period of zero or less makes
        // Timer.schedule throw IllegalArgumentException.
        timer.schedule(tableUpdater = new TableUpdater(this), updatePeriode, updatePeriode);
        // Drops cancelled tasks from the timer queue.
        timer.purge();
    }

    /**
     * Deactivate auto table update for adjusting columns.
     * This method can be executed from any thread.
     */
    public void deactivateAutoTableUpdate() {
        if (null != timer && null != tableUpdater) {
            tableUpdater.cancel();
            tableUpdater = null;
            timer.purge();
        }
    }

    /**
     * Table updater. This class should always be executed asynchronously via the Swing EDT.
     */
    private static final class TableUpdater extends TimerTask {
        /**
         * A weak reference keeps the timer from holding a discarded table. The task cancels itself
         * once the table is collected.
         */
        private final Reference<ExtTable> ref;
        private final Runnable runner;

        TableUpdater(ExtTable table) {
            this.ref = new WeakReference<ExtTable>(table);
            this.runner = () -> {
                ExtTable referencedTable = ref.get();
                if (null == referencedTable) {
                    // invoke cleanup
                    cancel();
                    return;
                }
                // Adjusts only when auto adjustment is on and the model changed. adjustColumn also
                // requires isAdjustColumnsEnabled.
                if (referencedTable.isAutoAdjustColumnsEnabled() && referencedTable.columnAdjustmentOnTable) {
                    // columns should be adjusted and there are now changes
                    // so we adjust all columns
                    referencedTable.invalidateTableWidthCache();
                    referencedTable.adjustColumn(-1);
                    referencedTable.columnAdjustmentOnTable = false;
                }
            };
        }

        @Override
        public void run() {
            ExtTable table = ref.get();
            if (null == table) {
                // invoke cleanup
                cancel();
                return;
            }
            // Skips a tick while a cell is being edited. Otherwise the column work is handed to
            // the event dispatch thread.
            if (!table.isEditing()) {
                SwingUtilities.invokeLater(runner);
            }
        }
    }

    public static void  scrollToCenter(JTable table, int rowIndex, int colIndex) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        final JViewport viewport = (JViewport)table.getParent();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        final Rectangle rect = table.getCellRect(rowIndex, colIndex, true);

        // The location of the view relative to the table
        final Rectangle viewRect = viewport.getViewRect();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);

        // Calculate location of rect if it were at the center of view
        int centerX = (viewRect.width-rect.width)/2;
        int centerY = (viewRect.height-rect.height)/2;

        // Fake the location of the cell so that scrollRectToVisible
        // will move the cell to the center
        if (rect.x < centerX) {
            // Moving the rectangle by the distance to the center, in the direction of travel,
            // makes scrollRectToVisible stop with the cell centered. A 300-pixel view and a
            // 100-pixel cell give an offset of 100.
            centerX = -centerX;
        }
        if (rect.y < centerY) {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);

        // Scroll the area into view.
        SwingUtilities.invokeLater(() -> {
            // The rectangle is computed now, so layout changes before the scroll runs are not
            // taken into account.
            viewport.scrollRectToVisible(rect);
        });
    }

    // -------------------------------------------------------------------------

}
