package de.welberen.draco.common.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *	The ColumnGroup class determines the groups that should be displayed
 *	in a table header.
 *	It maintains the TableCellRenderer that should be used to render
 *	the group name.
 *
 */
public final class ColumnGroup {

    private String text;
    private TableCellRenderer renderer;
    private int horizontalAlignment = JLabel.LEFT;
    /**
     * Shared immutable empty collections are used until the first add. Each is replaced by a
     * mutable one before anything is written to it.
     */
    private List<TableColumn> childTableColumns = Collections.<TableColumn>emptyList();
    private List<ColumnGroup> childColumnGroups = Collections.<ColumnGroup>emptyList();
    private ColumnGroup parent = null;
    /**
     * Memo of getColumnGroups results, keyed by column. It is cleared on this group and every
     * ancestor whenever a column or child group is added below.
     */
    private Map<TableColumn, List<ColumnGroup>> columnGroupCache = Collections.emptyMap();
    /**
     *	Construct a ColumnGroup with the specified text.
     *
     *  @param text The group name for the column group.
     */
    public ColumnGroup(String text) {
        this(null, text);
    }

    /**
     *	Construct a ColumnGroup with the specified renderer.
     *
     *  @param renderer The renderer to be used to render the group name.
     */
    public ColumnGroup(TableCellRenderer renderer, String text) {

        // A null renderer falls back to the inner renderer. That renderer draws with the table
        // header's default renderer and applies this group's alignment.
        if (renderer == null) {
            this.renderer = new ColumnGroupTableCellRenderer();
        } else {
            this.renderer = renderer;
        }

        this.text = text;
    }

    /**
     *	Add the column of the table to this group.
     *
     *  @param column The column to be added to the group.
     */
    public void add(TableColumn column) {
        // A null column is ignored.
        if (null != column) {
            // The shared empty list would throw UnsupportedOperationException on add, so it is
            // swapped out on first use.
            if (childTableColumns.isEmpty())
                childTableColumns = new ArrayList<TableColumn>(5);
            childTableColumns.add(column);
            clearColumnGroupCache();
        }
    }


    /**
     * Add the columnGroup to this group. Child column groups can be nested - why not?
     * @param columnGroup the columnGroup to be added as a child group.
     */
    public void add(ColumnGroup columnGroup) {
        // Only the group itself is rejected here. Its ancestors are not checked.
        if( this == columnGroup ) {
            throw new IllegalArgumentException( "ColumnGroup can not be a child of itself." );
        }
        if( childColumnGroups.isEmpty() )
            childColumnGroups = new ArrayList<ColumnGroup>( 3 );
        childColumnGroups.add( columnGroup );
        // The parent link lets clearColumnGroupCache walk from here up to the root.
        columnGroup.parent = this;
        clearColumnGroupCache();
    }

    /**
     * Return the top-down hierarchy of ColumnGroups that contain the specified column as a leaf node.
     * E.g. if the root has a child 'up' which has a child 'down' and having column as leaf, the result would be
     * root, up, down
     * @param c the column which is the leaf
     * @return the lineage of columnGroups, starting from the top.
     */
    public List<ColumnGroup> getColumnGroups(TableColumn c) {
        // A column not under this group is cached too, as an empty list. The tree is then searched
        // only once per column until the next add.
        List<ColumnGroup> result = columnGroupCache.get(c);
        if (null == result) {
            LinkedList<ColumnGroup> columnGroups = new LinkedList<ColumnGroup>();
            retrieveColumnGroups(c, columnGroups);
            // Swaps out the immutable empty map on the first cache miss.
            if (columnGroupCache.getClass() != HashMap.class)
                columnGroupCache = new HashMap<TableColumn, List<ColumnGroup>>();
            if (columnGroups.isEmpty()) {
                result = Collections.<ColumnGroup>emptyList();
            } else {
                result = new ArrayList<ColumnGroup>(columnGroups);
            }
            // Callers get the cached instance, so changing a returned list changes later results.
            columnGroupCache.put(c, result);
        }
        return result;
    }

    /**
     * Populate the columnGroups with the lineage of ColumnGroups that contain the specified column as a leaf node.
     * E.g. if this has a child 'up' which has a child 'down' and having column as leaf, the result would be
     * this, up, down
     * @param column the column which is the leaf
     * @param columnGroups the lineage of columnGroups, starting from this
     */
    private void retrieveColumnGroups(TableColumn column, LinkedList<ColumnGroup> columnGroups) {
        // A group that holds the column directly ends the search, and its child groups are not
        // searched.
        if (childTableColumns.contains(column))
            columnGroups.add(this);
        else {
            // The old length marks where this group is inserted, ahead of anything its descendants
            // appended, which gives top-down order. Example: root → up → down, where down holds
            // the column. down adds [down], up inserts at 0 to give [up, down], and root inserts
            // at 0 to give [root, up, down].
            int size = columnGroups.size();
            for (ColumnGroup childColumnGroup : childColumnGroups) {
                childColumnGroup.retrieveColumnGroups(column, columnGroups);
            }
            if (columnGroups.size() > size) {
                columnGroups.add(size, this);
            }
        }
    }

    /**
     * Clears the cache of the columGroups found with getColumnGroups in this group and all parent ColumnGroups.
     * This needs to be called if a new column or columnGroup is added to this group (parents included).
     */
    private void clearColumnGroupCache() {
        // Every ancestor's cached lineage may pass through this group, so the caches up to the
        // root are all cleared.
        for (ColumnGroup columnGroup = this; null != columnGroup; columnGroup = columnGroup.parent) {
            columnGroup.columnGroupCache.clear();
        }
    }

    /**
     * @return the text of this ColumnGroup
     */
    public Object getHeaderValue() {
        return text;
    }

    /**
     * @return the alignment of this headerCellRenderer
     */
    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Sets the alignment of this headerCellRenderer and all headerCellRenderers of all children.
     * This will only work if the headerCellRenderer of this ColumnGroup (or any of its
     * descendants) is actually a ColumnGroupTableCellRenderer.
     * @param alignment the new alignment
     */
    public void setHorizontalAlignment(int alignment) {
        // Pushed down recursively, so the whole subtree ends up with one alignment.
        this.horizontalAlignment = alignment;
        for (ColumnGroup cGroup : childColumnGroups)
            cGroup.setHorizontalAlignment(alignment);
    }

    /**
     *	@return the TableCellRenderer to be used to render the
     *          group name
     */
    public TableCellRenderer getHeaderRenderer() {
        return renderer;
    }

    /**
     *	Set the TableCellRenderer to be used to render the
     *      group name
     */
    public void setHeaderRenderer(TableCellRenderer renderer) {
        // A null renderer is ignored, so renderer is never null after construction.
        if (renderer != null) {
            this.renderer = renderer;
        }
    }

    /**
     *  This method is used to obtain the rectangle that spans this group's header
     *  and all of it's children.
     */
    public Rectangle getGroupRenderingBounds(JTable table, TableColumn currentColumn) {
        // Only the renderer's preferred height is kept. The width is reset to 0 and summed from
        // the columns below.
        Component comp = renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -2, -2);
        Rectangle bounds = new Rectangle(comp.getPreferredSize());
        bounds.width = 0;

            final int currentViewIndex = table.convertColumnIndexToView(currentColumn.getModelIndex());
            for( TableColumn aColumn : childTableColumns ) {
                bounds.width += aColumn.getWidth();
                /*
                 * In case that table is not completely shown on screen because the columns
                 * reached further into the right than the table's width, the beginning of the
                 * column to render is outside of the table. These values are compensated by
                 * shifting to the left by the width of the columns that are before the currentColumn.
                 */
                if (table.convertColumnIndexToView(aColumn.getModelIndex()) < currentViewIndex)
                    bounds.x -= aColumn.getWidth();
            }
        // Child offsets and widths are added in. Example: columns of width 50 and 70 with view
        // positions before the current column, plus the current column at 40, give x = -120 and width
        // = 160.
        for (ColumnGroup childColumnGroup : childColumnGroups) {
            Rectangle childBounds = childColumnGroup.getGroupRenderingBounds(table, currentColumn);
            bounds.x += childBounds.x;
            bounds.width += childBounds.width;
        }
        return bounds;
    }

    /**
     * Sums the same widths as getGroupRenderingBounds but without the x shift. The height is the
     * renderer's preferred height for this group's text.
     */
    public Dimension getSize(JTable table) {
        Component comp = renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -2, -2);
        Dimension size = comp.getPreferredSize();
        size.width = 0;

        for (TableColumn aColumn : childTableColumns) {
            size.width += aColumn.getWidth();
        }
        for (ColumnGroup childColumnGroup : childColumnGroups) {
            size.width += childColumnGroup.getSize(table).width;
        }
        return size;
    }

    /**
     * As an inner class, it reads this group's current horizontalAlignment on every render.
     */
    private final class ColumnGroupTableCellRenderer implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // A component that is not a JLabel is returned without its text or alignment being
            // set.
            if (component instanceof JLabel) {
                JLabel label = JLabel.class.cast(component);
                label.setText(value == null ? "" : value.toString());
                label.setHorizontalAlignment(horizontalAlignment);
            }
            return component;
        }
    }
}
