package de.welberen.draco.common.table;

import de.welberen.draco.common.ui.table.ExtTable;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JScrollPane;

/**
 * Subclass of JScrollPane that adds the ability for the underlying JTable to
 * adjust the last column width whenever the containing ScorllPane is resized.
 * <p>
 * Thus it is possible to guarantee that the last column will always fill up
 * the remaining area of the ScrollPane and thus look 'fluid'.
 * However, the user can still resize the columns and thereby override that behavior,
 * so its not a 'hard' 'fluid' behavior...
 * <p>
 * Obviously, this ScrollPane must contain an {@link ExtTable} for that to work.
 *
 * @see ExtTable
 * @stereotype view
 */
public class ExtScrollPane extends JScrollPane implements ComponentListener {

    private ExtTable table;

    public ExtScrollPane() {
        // The pane listens to its own resize events.
        addComponentListener(this);
    }

    public ExtScrollPane(ExtTable table) {
        super(table);
        this.table = table;
        addComponentListener(this);
    }

    @Override
    public void setViewportView(Component view) {
        // A view that is not an ExtTable leaves the previous table reference in place.
        if (view instanceof ExtTable)
            table = (ExtTable) view;
        super.setViewportView(view);
    }

    public ExtTable getTable() {
        return table;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Each resize refits the last column, unless no ExtTable is set or the table has column
        // adjustment disabled.
        if (null != table && table.isAdjustColumnsEnabled()) {
            table.adjustLastColumnWidth();
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // nothing
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // nothing
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // nothing
    }

}
