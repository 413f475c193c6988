/*
 * Fills a PDF table with one row per macro function-key position. The caller supplies the ordered
 * positions and a map from position to FunctionKeyData, and each cell is computed on demand from
 * that map. A row's command is taken from bits 25 to 28 of the key, and the two parameter columns
 * are split from the upper and lower 16 bits of the parameter word. Those halves are one-based
 * indexes into the console, CPU or user lists of the ConfigData's manager. Zero stands for the
 * current console, a disconnect or a logout, depending on the command and the column. Resolved
 * objects are printed through a shared id-and-name transformer.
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

    /**
     * Receives the warning when a key holds a command number that Command.valueOf rejects.
     */
    private static final System.Logger LOG = System.getLogger(MacroPdfTableModel.class.getName());

    private final ConfigData configData;
    private final List<Integer> positionList;
    /**
     * Rows whose position is missing from this map print empty strings in every column.
     */
    private final Map<Integer, FunctionKeyData> map;

    /**
     * Constant order is the column order used by getColumnName, getWidths, getAlignment and
     * isVerticalHeaderText. The getValueAt cases 0 to 3 assume the same order.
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
    }
    ;

    private final ObjectTransformer transformer;

    {
        // One transformer instance, created in an instance initializer before the constructor body
        // runs, formats every console, CPU and user cell in both parameter columns.
        transformer = new DataObject.IdNameObjectTransformer(5, "   ");
    }

    /**
     * Keeps the list and map references as given rather than copying them, so changes the caller
     * makes before printing change the rows.
     */
    public MacroPdfTableModel(ConfigData configData, List<Integer> positionList, Map<Integer, FunctionKeyData> map) {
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
        // Looks the key up by position, not by row index. With positionList [4, 9, 11], row 2
        // reads the key stored under position 11.
        final FunctionKeyData fkd = map.get(positionList.get(row));
        if ( fkd != null ) {
            switch ( col ) {
                case 0:
                    // Positions are zero-based and the printed index is one-based, so position 11
                    // prints as 12.
                    return positionList.get(row) + 1;
                case 1:
                    // Example: a key of 0x06000000 keeps 0x06000000 after the mask and shifts down
                    // to command number 3.
                    int cmd = (0x1e000000 & fkd.getKey()) >> 25;
                    try {
                        return TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
                    } catch ( final IllegalArgumentException ex ) {
                        // An unknown command number is logged and shown as NoFunction instead of
                        // failing the whole report.
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                        return TeraConstants.FunctionKey.Cmd.Command.NoFunction;
                    }
                case 2:
                    return transformP1(fkd);
                case 3:
                    return transformP2(fkd);
            }
        }
        return "";
    }

    /**
     * Resolves the first parameter column. It repeats the command decoding of getValueAt because
     * only the FunctionKeyData is passed in.
     */
    private Object transformP1(final FunctionKeyData fkd) {

        // the command is encoded in bits 25..28 of the key
        int cmd = (0x1e000000 & fkd.getKey()) >> 25;
        TeraConstants.FunctionKey.Cmd.Command command;
        try {
            command = TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
        } catch ( final IllegalArgumentException ex ) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            command = TeraConstants.FunctionKey.Cmd.Command.NoFunction;
        }
        // first parameter is held in the upper 16 bits
        final int val = (~0xffff & fkd.getParameter()) >> 16;
        switch ( command ) {
            // Example: a parameter of 0x00040002 gives val 4, so the console at index 3 is
            // printed. A val of 0 prints the current-console label instead.
            case Connect: {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case ConnectVideo : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case Disconnect : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case AssignCon : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            // AssignCpu's first parameter indexes the CPU list instead of the console list.
            case AssignCpu :
                return transformer.transform(configData.getConfigDataManager().getCpuData(val - 1));
            case ConnectPrivate : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case Push : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case PushVideo : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case Get : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case GetVideo : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case Login : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            case MscConnect : {
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            // Commands without a listed case, including NoFunction, leave the first parameter cell
            // empty.
            default:
                return "";
        }
    }

    /**
     * Resolves the second parameter column from the lower 16 bits. With the same parameter
     * 0x00040002, val here is 2, so the CPU or console at index 1 is printed.
     */
    private Object transformP2(final FunctionKeyData fkd) {

        int cmd = (0x1e000000 & fkd.getKey()) >> 25;
        TeraConstants.FunctionKey.Cmd.Command command;
        try {
            command = TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
        } catch ( final IllegalArgumentException ex ) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            command = TeraConstants.FunctionKey.Cmd.Command.NoFunction;
        }
        // second parameter is held in the lower 16 bits
        int val;
        switch ( command ) {
            case Connect :
            case ConnectVideo:
            case ConnectPrivate: {
                val = 0xffff & fkd.getParameter();
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_DisconnectCpu();
                }
                // no break statement here because if val != 0 it is handled like AssignCpu
            }
            case AssignCpu: {
                val = 0xffff & fkd.getParameter();
                return transformer.transform(configData.getConfigDataManager().getCpuData(val - 1));
            }
            // AssignCon resolves console val - 1 from the lower half.
            case AssignCon:
                val = 0xffff & fkd.getParameter();
                return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
            // For Login the lower half selects a user, and zero prints the logout label.
            case Login: {
                val = 0xffff & fkd.getParameter();
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_Logout();
                }
                return transformer.transform(configData.getConfigDataManager().getUserData(val - 1));
            }
            case MscConnect: {
                val = 0xffff & fkd.getParameter();
                if ( 0 == val ) {
                    return Bundle.MacroPdfTableModel_DisconnectCon();
                } else {
                    return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
                }
            }
            // Every other command, such as Push or Get, prints an empty second parameter cell.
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
        // Column 0, the printed position, is reported as not enabled, and the function and
        // parameter columns are enabled.
        return column != 0;
    }

    @Override
    public int[] getWidths() {
        int widths[] = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values())
            widths[i++] = c.getWidth();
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
