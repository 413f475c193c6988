/*
 * Lists, for a PDF printout, each real console that has a virtual console attached, in four
 * columns: the real console's ID and name, then the virtual console's ID and name. The constructor
 * filters the given consoles once. The ColumnDescriptor enum then drives column count, headers,
 * widths, alignment and header orientation by declaration order, and getValueAt must return cells
 * in that same order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Model, das aus den verf√ºgbaren Daten Zeile und Spalte die Informationen zum Ausdruck bereit stellt.
 * Siehe auch {@link UserGroupsPdfTableModel}.
 */
public class VirtualConPdfTableModel implements PdfTableModel {
    /**
     * Each constant's ordinal is its column index, and its header text is fetched when the enum
     * class initializes.
     */
    public static enum ColumnDescriptor {
        ID(Bundle.VirtualConPdfTableModel_column_id(),
        0, false, 50),
        NAME(Bundle.VirtualConPdfTableModel_column_name(),
        0, false, 100),
        VID(Bundle.VirtualConPdfTableModel_column_vid(),
        0, false, 50),
        VNAME(Bundle.VirtualConPdfTableModel_column_vname(),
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
     * Filled only by the constructor, in the iteration order of the passed collection; it is the
     * sole row source.
     */
    private List<ConsoleData> assignedConsoles = new ArrayList<ConsoleData>();

    public VirtualConPdfTableModel(Collection<ConsoleData> consoles) {
        for (ConsoleData consoleData : consoles) {
            // A console counts only if it is real and its virtual reference is non-null; a real
            // console without one, or any non-real console, produces no row.
            if (consoleData.isReal() && consoleData.getConsoleDataVirtual() != null) {
                assignedConsoles.add(consoleData);
            }
        }
    }

    @Override
    public int getRowCount() {
        return assignedConsoles.size();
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
        // Widths 50, 100, 50 and 100 give a table 300 units wide.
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
        final ConsoleData consoleData = assignedConsoles.get(row);

        switch (column) {
            case 0:
                return consoleData.getId();
            case 1:
                return consoleData.getName();
            case 2:
                // Columns 2 and 3 dereference the virtual console, which the constructor filter
                // ensured was non-null when the row was collected.
                return consoleData.getConsoleDataVirtual().getId();
            case 3:
                return consoleData.getConsoleDataVirtual().getName();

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
