/*
 * Lists, for a PDF printout, each virtual CPU that is linked to a real CPU, with the virtual CPU's
 * ID and name followed by the real CPU's ID and name. The constructor keeps only linked entries.
 * The ColumnDescriptor enum drives column count, headers, widths, alignment and header orientation
 * by declaration order, and getValueAt returns cells in the same order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.ArrayList;
import java.util.List;

/**
 * Model, das aus den verf√ºgbaren Daten Zeile und Spalte die Informationen zum Ausdruck bereit stellt.
 * Siehe auch {@link UserGroupsPdfTableModel}.
 */
public class VirtualCpuPdfTableModel implements PdfTableModel {

    /**
     * The virtual columns come first: VID and VNAME sit at indexes 0 and 1, matching the virtual
     * entry's own getId and getName in getValueAt.
     */
    public static enum ColumnDescriptor {
        VID(Bundle.VirtualCpuPdfTableModel_column_vid(),
        0, false, 50),
        VNAME(Bundle.VirtualCpuPdfTableModel_column_vname(),
        0, false, 100),
        ID(Bundle.VirtualCpuPdfTableModel_column_id(),
        0, false, 50),
        NAME(Bundle.VirtualCpuPdfTableModel_column_name(),
        0, false, 100);

        private String name;
        private int alignment;
        private boolean vertical;
        private int width;


        private ColumnDescriptor(final String name, final int alignment, final boolean vertical, final int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public boolean isVertical() {
            return vertical;
        }

        public int getWidth() {
            return width;
        }

    }

    /**
     * Holds the rows in the order of the passed list; it is filled once by the constructor.
     */
    private List<CpuData> assignedVirtualCpus = new ArrayList<CpuData>();

    public VirtualCpuPdfTableModel(final List<CpuData> virtualCpus) {

        for (CpuData vCpuData : virtualCpus) {
            // Entries whose real CPU reference is null are dropped, so an unlinked virtual CPU
            // produces no row.
            if (vCpuData.getRealCpuData() != null) {
                assignedVirtualCpus.add(vCpuData);
            }
        }
    }

    @Override
    public int getRowCount() {
        return assignedVirtualCpus.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(final int row, final int column) {
        return true;
    }

    @Override
    public int[] getWidths() {
        // Widths 50, 100, 50 and 100 sum to 300.
        final int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }

        return widths;
    }

    @Override
    public int getAlignment(final int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // A row index outside the list makes get throw IndexOutOfBoundsException.
        final CpuData vCpuData = assignedVirtualCpus.get(row);

        switch (column) {
            case 0:
                return vCpuData.getId();
            case 1:
                return vCpuData.getName();
            case 2:
                // Columns 2 and 3 read through getRealCpuData, which was non-null when the
                // constructor admitted the row; an unknown column yields an empty string.
                return vCpuData.getRealCpuData().getId();
            case 3:
                return vCpuData.getRealCpuData().getName();

            default:
                return "";
        }
    }

    @Override
    public boolean isVerticalHeaderText(final int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
}
