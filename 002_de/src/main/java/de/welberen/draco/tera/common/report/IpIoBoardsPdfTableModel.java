/*
 * Supplies the cells and column layout of a PDF table that lists IP modules, one row per module,
 * through the PdfTableModel callbacks. The constructor copies the given modules and sorts the copy
 * by id, and every later call reads that sorted list by row index. Headers, widths, alignments and
 * vertical-header flags come from the ColumnDescriptor constants in declaration order, while
 * getValueAt picks cell values by the same column indexes. Only the first port of each module
 * feeds the network columns, and a module without ports shows blank network cells.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class IpIoBoardsPdfTableModel implements PdfTableModel {

    /**
     * Private sorted copy of the constructor argument, so changes to the caller's collection after
     * construction do not show up in the table.
     */
    private List<IpModuleConfigData> moduleDatas;

    public IpIoBoardsPdfTableModel(Collection<IpModuleConfigData> moduleDatas) {
        this.moduleDatas = new ArrayList<IpModuleConfigData>(moduleDatas);
        // Sorts ascending by id, and Collections.sort is stable, so modules with equal ids keep
        // their iteration order. Example: ids 7, 2, 5 become rows with ids 2, 5, 7.
        Collections.sort(this.moduleDatas, new Comparator<IpModuleConfigData>() {
            @Override
            public int compare(IpModuleConfigData o1, IpModuleConfigData o2) {
                if (o1.getId() < o2.getId()) {
                    return -1;
                } else if (o1.getId() == o2.getId()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Declaration order is column order: getColumnName, getWidths, getAlignment and
     * isVerticalHeaderText index values() by column, and getValueAt uses the same indexes.
     * Reordering constants moves the headers without moving the cell values.
     */
    public enum ColumnDescriptor {
        SLOT(NbBundle.getMessage(IpIoBoardsPdfTableModel.class, "IpIoBoardsPdfTableModel.column.id"), 2, false, 80),
        NAME(NbBundle.getMessage(IpModuleConfigData.class, "IpModuleConfigData.hostname"), 0, false, 80),
        /**
         * The only column whose header is printed vertically, paired with the narrow width of 20.
         */
        DHCP(NbBundle.getMessage(IpModulePortData.class, "IpModulePortData.dhcp"), 1, true, 20),
        ADDRESS(NbBundle.getMessage(IpModulePortData.class, "IpModulePortData.ip"), 0, false, 80),
        NETMASK(NbBundle.getMessage(IpModulePortData.class, "IpModulePortData.netmask"), 0, false, 80),
        GATEWAY(NbBundle.getMessage(IpModulePortData.class, "IpModulePortData.gateway"), 0, false, 80),
        MACADDRESS(NbBundle.getMessage(IpModulePortData.class, "IpModulePortData.mac"), 0, false, 100);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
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
    };

    @Override
    public int getRowCount() {
        return moduleDatas.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public int[] getWidths() {
        // Widths follow constant order, giving 80, 80, 20, 80, 80, 80, 100 for columns 0 to 6.
        int widths[] = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(int row, int column) {
        final IpModuleConfigData module = moduleDatas.get(row);
        final List<IpModulePortData> portDatas = module.getPorts();
        IpModulePortData portData = null;
        // An empty port list leaves portData null, and each network case below turns that into a
        // blank cell.
        if (!portDatas.isEmpty()) {
            // only the first port is shown
            portData = portDatas.get(0);
        }
        switch (column) {
            case 0:
                return module.getId();
            case 1:
                return module.getName();
            case 2:
                // Example: a first port with DHCP on gives "X", while DHCP off or no port gives a
                // single space.
                return portData != null && portData.isDhcp() ? "X" : " ";
            case 3:
                return portData != null ? IpUtil.getAddressString(portData.getAddress()) : "";
            case 4:
                return portData != null ? IpUtil.getAddressString(portData.getNetmask()) : "";
            case 5:
                return portData != null ? IpUtil.getAddressString(portData.getGateway()) : "";
            case 6:
                return portData != null ? portData.getMacAddress() : "";
        }
        // Reached for any column index above 6.
        return "";
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        // Unlike the macro, matrix and screen tables here, this table reports no custom row
        // header.
        return false;
    }
}
