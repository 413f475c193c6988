/*
 * Renders the name column of the port status grids on a fixed light-grey background. A row's text
 * turns grey when Utilities.getCountBit returns false for that row index in the status value from
 * FirmwareData. The CON and CPU subclasses differ only in which firmware status they read, so each
 * panel picks the one that matches its rows.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.ui.table.SelectionBorderPainter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.major.datamodel.FirmwareData;
import de.welberen.draco.major.datamodel.utils.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

/**
 * A renderer for displaying the names of CONs/CPUs with different colors
 * according to their status of the firmware update.
 */
abstract class NameStatusRenderer extends AlternatingRowTableCellRenderer {

    private final FirmwareData firmwareData;
    /**
     * Set on every render call and read later in paintComponent to decide whether to draw the
     * selection border.
     */
    private boolean isSelected = false;

    public NameStatusRenderer(final FirmwareData firmwareData) {
        super();
        this.firmwareData = firmwareData;
        setBackgroundColor(new Color(230, 230, 230));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Only the cell Swing reports as selected gets the border, while the row highlight set up
        // below depends on the table's selected row.
        if (isSelected) {
            SelectionBorderPainter.paintBorder(this, g, SelectionBorderPainter.Segment.STARTEND);
        }
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        try {
            this.isSelected = isSelected;
            // Passes whether this row is the table's selected row, not the cell's own selection
            // flag, so the name cell is highlighted whenever its row is selected.
            return super.getTableCellRendererComponent(table, value, row == table.getSelectedRow(), hasFocus, row, column);
        } finally {
            //if not available, set color to gray
            if (!Utilities.getCountBit(row, getStatus())) {
                setForeground(Color.GRAY);
            }
        }
    }

    protected FirmwareData getFirmwareData() {
        return firmwareData;
    }

    /**
     * Get the firmware status for the specific row (CON/CPU) port.
     */
    protected abstract int getStatus();

    public final static class CON extends NameStatusRenderer {
        public CON(FirmwareData firmwareData) {
            super(firmwareData);
        }

        @Override
        protected int getStatus() {
            return getFirmwareData().getFirmConStatus();
        }
    }

    public final static class CPU extends NameStatusRenderer {
        public CPU(FirmwareData firmwareData) {
            super(firmwareData);
        }

        @Override
        protected int getStatus() {
            return getFirmwareData().getFirmCpuStatus();
        }
    }
}
