/*
 * Supplies the rows of a four-column PDF table that lists macro steps. Each row is a position from
 * the position list, looked up in the position-to-FunctionKeyData map and shown as a 1-based
 * index, a command decoded from the key, and two parameters. The parameters are resolved to
 * console, CPU or user objects through the config data manager. getValueAt decodes the command and
 * hands the parameter columns to transformP1 and transformP2, which read the upper and lower 16
 * bits of the parameter word. Headers, widths, alignment and header orientation all come from
 * ColumnDescriptor, whose declaration order fixes the column indexes.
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
     * Declaration order defines column indexes 0 to 3, and getValueAt's switch cases and getWidths
     * depend on it; reordering the constants changes which value lands under which header.
     */
    public enum ColumnDescriptor {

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
    }
    private ConfigData configData;
    private List<Integer> positionList;
    private Map<Integer, FunctionKeyData> map;
    /**
     * Formats the console, CPU and user objects looked up for the two parameter columns into cell
     * text.
     */
    private ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, "   ");

    public MacroPdfTableModel(ConfigData configData, List<Integer> positionList, Map<Integer, FunctionKeyData> map) {
        this.configData = configData;
        this.positionList = positionList;
        this.map = map;
    }

    @Override
    public int getRowCount() {
        // getValueAt indexes positionList by row, so the row count comes from positionList.
        return positionList.size();
    }

    /**
     * A position with no map entry renders as an empty row: every column, and any column index
     * above 3, yields the empty string.
     */
    @Override
    public Object getValueAt(int row, int col) {
        FunctionKeyData functionKeyData = map.get(positionList.get(row));
        if (functionKeyData != null) {
            switch (col) {
                case 0:
                    // Positions are 0-based in the list and map, so position 0 is shown as 1.
                    return positionList.get(row) + 1;
                case 1:
                    // Keeps only bits 24 to 27 of the key; a key of 0x12345678 gives 0x02000000,
                    // which Command.valueOf turns into the command shown.
                    int cmd = 0x0F000000 & functionKeyData.getKey();
                    return TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
                case 2:
                    return transformP1(functionKeyData);
                case 3:
                    return transformP2(functionKeyData);
            }
        }

        return "";
    }

    private Object transformP1(FunctionKeyData functionKeyData) {
        int cmd = 0x0F000000 & functionKeyData.getKey();
        TeraConstants.FUNCTION_KEY.CMD.Command command = TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
        // upper 16 bits of the parameter hold the first parameter
        int val = (0xFFFF0000 & functionKeyData.getParameter()) >> 16;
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
                // Zero is a placeholder for the current console rather than an index; non-zero
                // values are 1-based, so a value of 3 reads console data at index 2.
                if (val == 0) {
                    return Bundle.MacroPdfTableModel_CurrentConDevice();
                }
                return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
            // AssignCpu reads the first parameter as a 1-based CPU number and has no zero
            // placeholder.
            case AssignCpu:
                return transformer.transform(configData.getConfigDataManager().getCpuData(val - 1));
        }
        // Commands without a first parameter leave the P1 cell empty.
        return "";
    }

    /**
     * Takes the second parameter from the lower 16 bits; for a parameter of 0x00030005 it is 5, so
     * a Connect row shows CPU data at index 4 while transformP1 shows console index 2.
     */
    private Object transformP2(FunctionKeyData functionKeyData) {
        int cmd = 0x0F000000 & functionKeyData.getKey();
        TeraConstants.FUNCTION_KEY.CMD.Command command = TeraConstants.FUNCTION_KEY.CMD.Command.valueOf(cmd);
        int val = 0x0000FFFF & functionKeyData.getParameter();
        switch (command) {
            case Connect:
            case ConnectVideo:
            case ConnectPrivate:
                // Zero here means the connect step disconnects the CPU, so a label is returned
                // instead of a lookup.
                if (val == 0) {
                    return Bundle.MacroPdfTableModel_DisconnectCpu();
                }
                return transformer.transform(configData.getConfigDataManager().getCpuData(val - 1));
            case AssignCon:
                return transformer.transform(configData.getConfigDataManager().getConsoleData(val - 1));
            case AssignCpu:
                return transformer.transform(configData.getConfigDataManager().getCpuData(val - 1));
            case Login:
                // For Login, zero stands for logout and any other value is a 1-based user number.
                if (val == 0) {
                    return Bundle.MacroPdfTableModel_Logout();
                }
                return transformer.transform(configData.getConfigDataManager().getUserData(val - 1));
        }
        return "";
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
        // Only the index column reports false.
        return (column != 0);
    }

    @Override
    public int[] getWidths() {
        // Widths are collected in enum order, so widths[i] belongs to column i.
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
