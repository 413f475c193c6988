/*
 * Renders the grid table's row header cells as centred labels in header style, each showing a
 * localized two-digit row number counted from one. Selection colours are used only when the
 * renderer was built with selection enabled and row header selection mode is on. Otherwise the
 * header's foreground and a fixed light grey background apply.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.openide.util.NbBundle;

public final class GridRowHeaderRenderer extends DefaultTableCellRenderer implements RowHeaderRenderer {

    /**
     * This header is used only as the source of the font and the foreground colour.
     */
    private JTableHeader header;
    private boolean rowHeaderSelectionMode = false;
    private boolean selectionEnabled = true;
    
    
    public GridRowHeaderRenderer() {
        header = new JTableHeader();
        setFont(header.getFont());
        setBorder(BorderFactory.createEmptyBorder());
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public GridRowHeaderRenderer(boolean selectionEnabled) {
        this();
        this.selectionEnabled = selectionEnabled;
    }

    // <editor-fold defaultstate="collapsed" desc="RowHeaderRenderer">
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, int row, final int column) {
        
        boolean newIsSelected = selectionEnabled ? isSelected : false;
        if (newIsSelected && rowHeaderSelectionMode) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(header.getForeground());
            setBackground(new Color(0xEC, 0xEC, 0xEC));

        }
        if (null == value) {
            setText("");
        } else {
            // The value must be an Integer row index: 0 becomes "01" and 11 becomes "12" before it
            // is inserted into the bundle text.
            setText(NbBundle.getMessage(JPanelMatrixGrid.class, "JPanelMatrixGrid.text", String.format("%02d", Integer.class.cast(value) + 1)));
        }
        return this;
    }

    @Override
    public void setRowHeaderSelectionMode(final boolean rowHeaderSelectionMode) {
        this.rowHeaderSelectionMode = rowHeaderSelectionMode;
    }
    // </editor-fold>
}
