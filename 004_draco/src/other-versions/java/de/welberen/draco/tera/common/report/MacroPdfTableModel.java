/*
 * Builds a four-column PDF table of function-key macros with these columns: position, command,
 * first parameter and second parameter. The caller supplies an ordered list of key positions,
 * which sets the rows, and a map from position to FunctionKeyData, which every cell reads through.
 * The command is pulled from the key bits using a layout chosen by the configuration version. Each
 * parameter column decodes one half of the parameter word and resolves it through the
 * ConfigDataManager into a console, CPU or user entry, formatted by one shared transformer.
 * Titles, alignments and widths all come from ColumnDescriptor in declaration order.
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

    private final ConfigData configData;
    /**
     * Positions in display order: row i shows the key stored under positionList.get(i).
     */
    private final List<Integer> positionList;
    /**
     * A position with no entry here yields an empty string in every column of its row.
     */
    private final Map<Integer, FunctionKeyData> map;
    
    /**
     * The declaration order is the column order, so IDX, FUNCTION, P1 and P2 must stay aligned
     * with cases 0 to 3 in getValueAt.
     */
    public enum ColumnDescriptor {
        IDX(Bundle.MacroPdfTableModel_column_idx(), 0, false, 20),
        FUNCTION(Bundle.MacroPdfTableModel_column_function(), 0, false, 100),
        P1(Bundle.MacroPdfTableModel_column_p1(), 0, false, 100),
        P2(Bundle.MacroPdfTableModel_column_p2(), 0, false, 100);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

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
     * A single formatter shared by every console, CPU and user cell in the parameter columns.
     */
    private final ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, "   ");
    
    public MacroPdfTableModel(final ConfigData configData, final List<Integer> positionList,
            final Map<Integer, FunctionKeyData> map) {
        this.configData = configData;
        this.positionList = positionList;
        this.map = map;
    }

    @Override
    public int getRowCount() {
        return positionList.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // If a position is absent from the map, fkd is null and the method falls through to the
        // empty string.
        FunctionKeyData fkd = map.get(positionList.get(row));
        if (fkd != null) {
            switch (col) {
                case 0:
                    // Positions are zero-based and shown one-based: position 0 prints as 1.
                    return positionList.get(row)+1;
                case 1:
                    int cmd;
                    // Below version 196610 the command sits in bits 24–27 of the key; later
                    // versions use bits 25–28. For example, key 0x05000000 gives 5 in the old
                    // layout and key 0x0A000000 gives 5 in the new one. Both layouts yield values
                    // 0 to 15.
                    if(configData.getConfigMetaData().getVersion() < 196610) {
                        cmd = (0xf000000 & fkd.getKey()) >> 24;
                    } else {
                        cmd = (0x1e000000 & fkd.getKey()) >> 25;
                    }
                    return TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
                case 2:
                    return transformP1(fkd);
                case 3:
                    return transformP2(fkd);
            }
        }
        // Also returned for columns outside 0 to 3.
        return "";
    }
    
    /**
     * Decodes the command the same way as getValueAt, because the command decides how the high
     * half of the parameter is read.
     */
    private Object transformP1(FunctionKeyData fkd) {
        int cmd;
        if(configData.getConfigMetaData().getVersion() < 196610) {
            cmd = (0xf000000 & fkd.getKey()) >> 24;
        } else {
            cmd = (0x1e000000 & fkd.getKey()) >> 25;
        }
        final TeraConstants.FUNCTION_KEY.CMD.Command command = TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
        // Clears the low 16 bits and shifts the high half down. For example, parameter 0x00030002
        // gives 3.
        int val = (~0xffff & fkd.getParameter()) >> 16;
        switch (command) {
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
                // Zero stands for the current console. Nonzero values are one-based, so 3 resolves
                // to console index 2.
                if(0 == val) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                }
                return(transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1)));
            // For AssignCpu the high half is a one-based CPU number instead of a console number.
            case AssignCpu:
                return(transformer.transform(configData.getConfigDataManager().getCpuData(val - 1)));
            // Commands not listed show no first parameter.
            default:
                return "";
        }                    
    }
    
    /**
     * Reads the low 16 bits of the same parameter word. Its meaning also depends on the command,
     * decoded as in transformP1.
     */
    private Object transformP2(FunctionKeyData fkd) {
        int cmd;
        if(configData.getConfigMetaData().getVersion() < 196610) {
            cmd = (0xf000000 & fkd.getKey()) >> 24;
        } else {
            cmd = (0x1e000000 & fkd.getKey()) >> 25;
        }
        final TeraConstants.FUNCTION_KEY.CMD.Command command = TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
        // For example, parameter 0x00030002 gives 2, which resolves to CPU, console or user index
        // 1.
        int val = 0xffff & fkd.getParameter();
        switch (command) {
            case Connect:
            case ConnectVideo:
            case ConnectPrivate:
                // Zero means no CPU, and the cell shows the disconnect text instead of a CPU
                // entry.
                if(0 == val) {
                    return Bundle.MacroPdfTableModel_DisconnectCpu();
                }
                return(transformer.transform(configData.getConfigDataManager().getCpuData(val - 1)));
            case AssignCon:
                return(transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1)));
            case Login:
                // For Login, zero shows the logout text; any other value is a one-based user
                // number.
                if(0 == val) {
                    return Bundle.MacroPdfTableModel_Logout();
                }
                return(transformer.transform(configData.getConfigDataManager().getUserData(val - 1)));
            case AssignCpu:
                return(transformer.transform(configData.getConfigDataManager().getCpuData(val - 1)));
            default:
                return "";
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
        // Column 0, the position, is reported disabled; all other columns are enabled.
        return !(0 == column);
    }

    @Override
    public int[] getWidths() {
         // Widths are filled in enum order, so widths[k] belongs to column k.
         final int[] widths = new int[ColumnDescriptor.values().length];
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
