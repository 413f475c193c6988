/*
 * Builds the rows and column layout of a two-column PDF table that lists CPU data objects by ID
 * and name. The constructor copies the given collection and sorts it by ascending ID, so a row
 * index is a position in that sorted list. The column header, alignment, header orientation and
 * width are all read from ColumnDescriptor by ordinal. A column index is therefore the constant's
 * position in the enum, and getValueAt must follow the same order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class CpuGroupsPdfTableModel implements PdfTableModel {

    /***************************************************************************
     * The order of the enum constants is the order in the table columns.
     */
    public enum ColumnDescriptor {
        /**
         * Each constant gives the header text from the CpuData resource bundle, an alignment code
         * that getAlignment passes on unchanged, a vertical-header flag and the width that
         * getWidths returns.
         */
        ID(NbBundle.getMessage(CpuData.class, "CpuData.ID"), 2, false, 30),
        NAME(NbBundle.getMessage(CpuData.class, "CpuData.Name"), 0, false, 85);
        
        // ------------------------------
        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;
        
        // ------------------------------
        private ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }
        
        // ------------------------------
        public String getName() {
            return name;
        }
        
        // ------------------------------
        public int getAlignment() {
            return alignment;
        }

        // -----------------------------
        public boolean isVertical() {
            return vertical;
        }

        // -----------------------------
        public int getWidth() {
            return width;
        }
    }
    
    // ---------------------------------
    private List<CpuData> cpuList;

    // ---------------------------------
    public CpuGroupsPdfTableModel(Collection<CpuData> cpuDatas) {
        // The input is copied, so sorting reorders only this list and not the caller's collection;
        // the ArrayList constructor throws NullPointerException if the collection is null.
        cpuList = new ArrayList<>(cpuDatas);

        // order the cpu devices
        Collections.sort(cpuList, new Comparator<CpuData>() {
            @Override
            public int compare(CpuData o1, CpuData o2) {
                // Sorts by ascending ID, and equal IDs compare as 0. Collections.sort is stable,
                // so items with the same ID keep their input order: IDs 5, 2, 5 give rows 2, 5, 5,
                // with the two 5s in their original order.
                if (o1.getId() < o2.getId()) {
                    return -1;
                }
                
                if (o1.getId() == o2.getId()) {
                    return 0;
                }
                
                // else
                return 1;
            }
        });
    }

    // ---------------------------------
    @Override
    public int getRowCount() {
        return cpuList.size();
    }

    // ---------------------------------
    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    // ---------------------------------
    @Override
    public String getColumnName(int columnIndex) {
        // Any columnIndex outside 0..1 throws ArrayIndexOutOfBoundsException, because the index
        // goes straight into the enum's values array.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    // ---------------------------------
    @Override
    public boolean isEnabled(int row, int column) {
        // all cells are enabled
        return true;
    }

    // ---------------------------------
    @Override
    public Object getValueAt(int row, int column) {
        // The row must lie in 0..getRowCount()-1; any other value makes the list throw
        // IndexOutOfBoundsException.
        final CpuData cpuData = cpuList.get(row);
        
        // Case numbers match the enum ordinals, 0 for ID and 1 for NAME. Any other column yields
        // an empty string instead of an exception.
        switch (column) {
            case 0:
                return cpuData.getId();
            case 1:
                return cpuData.getName();
            default:
                return "";
        }
    }
    
    // ---------------------------------
    @Override
    public int[] getWidths() {
        // The widths are filled in enum order, so this returns {30, 85}, one entry for each column
        // index.
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        
        return widths;
    }
    
    // ---------------------------------
    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    // ---------------------------------
    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    // -----------------------------
    @Override
    public boolean hasCustomRowHeader() {
        // Returning false means the table supplies no row header of its own.
        return false;
    }
}
