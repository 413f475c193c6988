/*
 * Supplies a four-column PDF table of macro function keys, one row per entry in the given position
 * list. Each position is looked up in the position-to-key map and rendered as a one-based index, a
 * command decoded from the key bits, and two parameters resolved against the configuration's
 * console, CPU or user records. The command field sits at a different bit offset depending on the
 * configuration version, so getValueAt, transformP1 and transformP2 each repeat the same version
 * check before decoding. Column header, width, alignment and vertical-header flag come from
 * ColumnDescriptor, whose declaration order fixes each column's index.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;

import java.util.List;
import java.util.Map;

public class MacroPdfTableModel implements PdfTableModel {

    private ConfigData configData;

    /**
     * Defines row order: row i shows the key stored under positionList.get(i).
     */
    private List<Integer> positionList;

    /**
     * Keyed by position; a position with no entry renders as a row of empty strings.
     */
    private Map<Integer, FunctionKeyData> map;

    /**
     * Ordinal order is the column index used by getColumnName, getWidths, getAlignment and
     * isVerticalHeaderText, and it must match the cases in getValueAt; reordering constants moves
     * data under the wrong header.
     */
    public static enum ColumnDescriptor {

        IDX(Bundle.MacroPdfTableModel_column_idx(), 0, false, 20),
        FUNCTION(Bundle.MacroPdfTableModel_column_function(), 0, false, 100),
        P1(Bundle.MacroPdfTableModel_column_p1(), 0, false, 100),
        P2(Bundle.MacroPdfTableModel_column_p2(), 0, false, 100);

        private String name;
        private int alignment;
        private boolean vertical;
        private int width;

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

    /**
     * Formatter shared by both parameter columns for the console, CPU and user records they
     * display.
     */
    private ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, "   "); // NOI18N

    public MacroPdfTableModel(ConfigData configData, List<Integer> list, Map<Integer, FunctionKeyData> map) {
        this.configData = configData;
        this.positionList = list;
        this.map = map;
    }

    @Override
    public int getRowCount() {
        return positionList.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A missing map entry skips the switch, so even the index column comes back as the empty
        // string.
        FunctionKeyData data = map.get(positionList.get(row));
        if (data != null) {
            int cmd;
            switch(col) {
                case 0:
                    // Positions are zero-based, so position 0 is shown as 1.
                    return positionList.get(row) + 1;
                case 1:
                    // Below the version threshold the command is bits 24 to 27 of the key,
                    // otherwise bits 25 to 28; for example key 0x06000000 yields 6 on an older
                    // configuration and 3 on a newer one.
                    if(configData.getConfigMetaData().getVersion() < 196610) {
                        cmd = (data.getKey() & 0x0f000000) >> 24;
                    } else {
                        cmd = (data.getKey() & 0x1e000000) >> 25;
                    }
                    return TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
                case 2:
                    return transformP1(data);
                case 3:
                    return transformP2(data);
            }
        }
        return ""; // NOI18N
    }

    private Object transformP1(FunctionKeyData data) {
        int cmd;
        if(configData.getConfigMetaData().getVersion() < 196610) {
            cmd = (data.getKey() & 0x0f000000) >> 24;
        } else {
            cmd = (data.getKey() & 0x1e000000) >> 25;
        }
        TeraConstants.FUNCTION_KEY.CMD.Command command = TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
        // The first parameter is the upper 16 bits; parameter 0x00050002 gives 5 here.
        int value = (data.getParameter() & 0xffff0000) >> 16;
        switch(command) {
            case Connect:
            case ConnectVideo:
            case Disconnect:
            case AssignCon:
            case ConnectPrivate:
            case Push:
            case PushVideo:
            case Get:
            case GetVideo:
            case Login:
                // Zero stands for the current console; otherwise the value is one-based, so 5
                // selects console record 4.
                if(0 == value) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(value - 1));
            }
            // For AssignCpu the first parameter is a one-based CPU index.
            case AssignCpu:
                return transformer.transform(configData.getConfigDataManager().getCpuData(value - 1));
            // Commands not listed have no first parameter to show.
            default :
                return ""; // NOI18N
        }
    }

    private Object transformP2(FunctionKeyData data) {
        int cmd;
        if(configData.getConfigMetaData().getVersion() < 196610) {
            cmd = (data.getKey() & 0x0f000000) >> 24;
        } else {
            cmd = (data.getKey() & 0x1e000000) >> 25;
        }
        TeraConstants.FUNCTION_KEY.CMD.Command command = TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
        // The second parameter is the lower 16 bits; parameter 0x00050002 gives 2 here.
        int value = data.getParameter() & 0x0000ffff;
        switch(command) {
            case Connect:
            case ConnectVideo:
            case ConnectPrivate:
                // Only zero produces the disconnect text; a nonzero value falls through into the
                // AssignCpu case and is shown as CPU record value - 1.
                if(0 == value) {
                    return Bundle.MacroPdfTableModel_DisconnectCpu();
                }
            case AssignCpu:
                return transformer.transform(configData.getConfigDataManager().getCpuData(value - 1));
            // For AssignCon the second parameter is a one-based console index.
            case AssignCon:
                return transformer.transform(configData.getConfigDataManager().getConsoleData(value - 1));
            // Zero means logout; any other value is a one-based user index.
            case Login:
                if(0 == value) {
                    return Bundle.MacroPdfTableModel_Logout();
                }
                return transformer.transform(configData.getConfigDataManager().getUserData(value - 1));
            default :
                return ""; // NOI18N
        }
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
        // The index column is reported as not enabled; all data columns are.
        return column != 0;
    }

    @Override
    public int[] getWidths() {
        // Widths follow ordinal order, giving 20, 100, 100, 100.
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
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }

}
