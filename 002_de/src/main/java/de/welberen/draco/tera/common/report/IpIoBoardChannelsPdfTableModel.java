/*
 * Builds a five-column PDF table of IP module channels, one row per channel, in the order the
 * given collection iterates. Headers, alignments, vertical-header flags and widths all come from
 * ColumnDescriptor by ordinal, and getValueAt uses the same indices to choose the channel field
 * shown in each column.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;

public class IpIoBoardChannelsPdfTableModel implements PdfTableModel {

    /**
     * Copy of the input, so adding or removing elements in the caller's collection later does not
     * change the rows.
     */
    private final List<IpModuleChannelData> channelDatas;

    /**
     * Ordinals 0 to 4 match the cases in getValueAt. The first header comes from the
     * IpIoBoardsPdfTableModel bundle.
     */
    public enum ColumnDescriptor {

        SOURCEPORT(NbBundle.getMessage(IpIoBoardsPdfTableModel.class, "IpIoBoardsPdfTableModel.column.id"), 2, false, 80),
        DESTADDRESS(NbBundle.getMessage(IpModuleChannelData.class, "IpModuleChannelData.ip"), 0, false, 80),
        DESTPORT(NbBundle.getMessage(IpModuleChannelData.class, "IpModuleChannelData.vport"), 2, false, 80),
        DESTTYPE(NbBundle.getMessage(IpModuleChannelData.class, "IpModuleChannelData.type"), 0, false, 80),
        DESTMAC(NbBundle.getMessage(IpModuleChannelData.class, "IpModuleChannelData.mac"), 0, false, 80);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(final String name, final int alignment, final boolean vertical, int width) {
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

    public IpIoBoardChannelsPdfTableModel(final Collection<IpModuleChannelData> channelDatas) {
        this.channelDatas = new ArrayList<>(channelDatas);
    }

    @Override
    public int getRowCount() {
        return channelDatas.size();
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
        // Every cell is enabled.
        return true;
    }

    @Override
    public int[] getWidths() {
        int[] widths = new int[ColumnDescriptor.values().length];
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
        final IpModuleChannelData channelData = channelDatas.get(row);

        switch (column) {
            case 0:
                // The id is appended to the prefix as text, not added to it: id 7 gives 52007 and
                // id 12 gives 520012.
                return "5200" + channelData.getId();
            case 1:
                // IpUtil turns the stored address into display text.
                return IpUtil.getAddressString(channelData.getAddress());
            case 2:
                return channelData.getPort();
            case 3:
                return channelData.getType().getName();
            case 4:
                return channelData.getMacAddress();
        }

        // Any column outside 0 to 4 gets an empty cell.
        return "";
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
}
