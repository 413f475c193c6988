/*
 * Renders the row header cells of the grid table, labeling each row with a localized text that
 * carries a two-digit, one-based number. Colors come from the table header and the UIManager row
 * header background. Selection colors are used only when the row is selected, selection display is
 * enabled and row header selection mode has been switched on.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.openide.util.NbBundle;

/**
 * Row header renderer that shows the matrix number of each grid row.
 */
public final class GridRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    /**
     * Used only as the source of the font and foreground color.
     */
    private JTableHeader header;
    private boolean rowHeaderSelectionMode = false;
    private boolean selectionEnabled = true;

    public GridRowHeaderRenderer() {
        super();
        header = new JTableHeader();
        setFont(header.getFont());
        setBorder(BorderFactory.createEmptyBorder());
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    public GridRowHeaderRenderer(boolean selectionEnabled) {
        this();
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {

        // With selection disabled, as the merge panel configures it, rows never render as
        // selected.
        final boolean newIsSelected = (selectionEnabled ? isSelected : false);

        // color
        if (newIsSelected && rowHeaderSelectionMode) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(header.getForeground());
            setBackground(UIManager.getColor("TableRowHeader.background"));
        }

        // label
        if (null == value) {
            setText("");
        } else {
            // The value must be an Integer row index; it is shifted by one and padded to at least
            // two digits. For example, 0 gives "01", 9 gives "10" and 120 gives "121".
            setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.text", String.format("%02d", ((Integer) Integer.class.cast(value)) + 1)));
        }

        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }

}
