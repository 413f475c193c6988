/*
 * Backs a table of eight macro steps, each a command plus two parameters, for one key of one
 * console. It reads and writes through the key configuration data of the shared config model. The
 * panel picks the console and key, and each change to that selection redraws the whole table,
 * while property events from the model redraw one row or all rows. Copy methods take snapshots of
 * one key or a whole console into holder objects. Paste and reset methods ask the user whether to
 * act on the current selection or on all, then write the snapshot back, or defaults when the
 * snapshot is null.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.dialog.UserChoiceHelper;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

import java.awt.event.ActionEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;

import org.openide.util.NbBundle;

final class MacroKeyTableModel extends DefaultCellEnabledTableModel {
    
    /**
     * Bundle keys for the three column headers, resolved on each getColumnName call; the array
     * length also sets the column count passed to the superclass.
     */
    private static final String[] columnNames = new String[]{
        "MacroKeyTableModel.column.cmd.text",
        "MacroKeyTableModel.column.p1.text",
        "MacroKeyTableModel.column.p2.text"};
    
    private final ConfigData configData;
    private MajorConfigDataModel configDataModel;
    /**
     * While this is 0, getValueAt returns null and isCellEnabled returns false for every cell.
     */
    private int currentConsole = 0;
    
    private int currentKey = -1; // possible values: 0 - 15, -1 all
    
    public MacroKeyTableModel(final MajorConfigDataModel configDataModel) {
        // Eight rows, one per macro step, the same count copyKey and replaceKey loop over.
        super(8, columnNames.length);
        this.configDataModel = configDataModel;
        this.configData = configDataModel.getConfigData();
        // Only the three macro properties are observed; an indexed event refreshes a single row
        // and any other event refreshes the whole table.
        configDataModel.addPropertyChangeListener(Arrays.asList("KeyConfigData.MACRO_CMD",
                "KeyConfigData.MACRO_P1",
                "KeyConfigData.MACRO_P2"),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    // The event index is one higher than the table row, so an event with index 1
                    // refreshes row 0.
                    int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex() - 1;
                    MacroKeyTableModel.this.fireTableRowsUpdated(index, index);
                } else {
                    MacroKeyTableModel.this.fireTableDataChanged();
                }
            }
        });
    }
    
    public int getCurrentConsole() {
        return currentConsole;
    }
    
    public void setCurrentConsole(int currentConsole) {
        this.currentConsole = currentConsole;
        // Every cell depends on console and key, so a new console redraws all rows.
        fireTableDataChanged();
    }
    
    public int getCurrentKey() {
        return currentKey;
    }
    
    /**
     * Setting -1 makes getValueAt return null and isCellEnabled return false for every cell.
     */
    public void setCurrentKey(int currentKey) {
        this.currentKey = currentKey;
        fireTableDataChanged();
    }
    
    @Override
    public String getColumnName(int columnIDX) {
        // The column index must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        return NbBundle.getMessage(MacroKeyTableModel.class, columnNames[columnIDX]);
    }
    
    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // Both a console and a key must be selected; each column then maps to one getter called
        // with console, key and row.
        if (0 != currentConsole && -1 != currentKey) {
            switch (columnIDX) {
                case 0:
                    return configData.getKeyConfigData().getMacroCmd(currentConsole, currentKey, rowIDX);
                case 1:
                    return configData.getKeyConfigData().getMacroP1(currentConsole, currentKey, rowIDX);
                case 2:
                    return configData.getKeyConfigData().getMacroP2(currentConsole, currentKey, rowIDX);
                default:
                    return null;
            }
        } else {
            return null;
        }
    }
    
    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        // No table event is fired here; the view follows only if the key data reports the change
        // to the listener registered in the constructor.
        if (-1 != currentConsole && -1 != currentKey) {
            switch (columnIDX) {
                case 0:
                    // when changing the cmd, all parameters are reset to 0
                    final MajorConstants.Command value = MajorConstants.Command.class.cast(newValue);
                    configData.getKeyConfigData().setMacroCmd(currentConsole, currentKey, rowIDX, value);
                    configData.getKeyConfigData().setMacroP1(currentConsole, currentKey, rowIDX, 0);
                    configData.getKeyConfigData().setMacroP2(currentConsole, currentKey, rowIDX, 0);
                    break;
                case 1:
                    configData.getKeyConfigData().setMacroP1(currentConsole, currentKey, rowIDX, Integer.class.cast(newValue));
                    break;
                case 2:
                    configData.getKeyConfigData().setMacroP2(currentConsole, currentKey, rowIDX, Integer.class.cast(newValue));
                    break;
            }
        }
    }
    
    @Override
    public boolean isCellEnabled(final int rowIDX, final int columnIDX) {
        if (configDataModel instanceof SwitchDataModel) {
            // macro keys can't be changed in switch-data
            return false;
        }
        if (0 < currentConsole && -1 != currentKey) {
            final MajorConstants.Command macroCmd = configData.getKeyConfigData().getMacroCmd(currentConsole, currentKey, rowIDX);
            // Parameter columns are enabled by the command stored in this row; column 0 falls
            // through to the superclass rule.
            switch (columnIDX) {
                case 1:
                    // P1 is used by Connect, ConnectVideo, Disconnect, OpenFile, SaveAsFile
                    return EnumSet.of(
                            MajorConstants.Command.Connect,
                            MajorConstants.Command.ConnectVideo,
                            MajorConstants.Command.Disconnect,
                            MajorConstants.Command.OpenFile,
                            MajorConstants.Command.SaveAsFile).contains(macroCmd);
                case 2:
                    // P2 is used by Connect, ConnectVideo
                    return EnumSet.of(
                            MajorConstants.Command.Connect,
                            MajorConstants.Command.ConnectVideo).contains(macroCmd);
            }
        } else {
            return false;
        }
        return super.isCellEnabled(rowIDX, columnIDX);
    }
    
    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return MajorConstants.Command.class;
            case 1:
            case 2:
                return Integer.class;
            default:
                return Object.class;
        }
    }
    
    /**
     * Holds the eight commands and both parameter arrays of one key; the constructor copies each
     * array, so later changes to the caller's arrays leave the snapshot as it was.
     */
    public static final class MacroKeysCopy {
        
        private final MajorConstants.Command[] cmd;
        private final int[] p1;
        private final int[] p2;
        
        public MacroKeysCopy(MajorConstants.Command[] cmd, int[] p1, int[] p2) {
            this.cmd = Arrays.copyOf(cmd, cmd.length);
            this.p1 = Arrays.copyOf(p1, p1.length);
            this.p2 = Arrays.copyOf(p2, p2.length);
        }
        
    }
    
    /**
     * Reads all eight steps of keyIDX on the current console, whatever currentKey is, into fresh
     * arrays.
     */
    public MacroKeysCopy copyKey(final int keyIDX) {
        final MajorConstants.Command[] cmd = new MajorConstants.Command[8];
        final int[] p1 = new int[8];
        final int[] p2 = new int[8];
        for (int idx = 0; idx < cmd.length; idx++) {
            cmd[idx] = configData.getKeyConfigData().getMacroCmd(currentConsole, keyIDX, idx);
            p1[idx] = configData.getKeyConfigData().getMacroP1(currentConsole, keyIDX, idx);
            p2[idx] = configData.getKeyConfigData().getMacroP2(currentConsole, keyIDX, idx);
        }
        return new MacroKeysCopy(cmd, p1, p2);
    }
    
    /**
     * The answer picks the target key: CURRENT gives currentKey, ALL gives -1 for every key, and a
     * null answer gives -2 through NONE, which replaceKey ignores.
     */
    public void pasteKey(final ActionEvent ae, final MacroKeysCopy copy) {
        final int editingKey = MacroKeyTableModel.getEditingRow(
                NbBundle.getMessage(KeyboardMouseTableModel.class, "MacroKeyTableModel.labelAllSelectedKeyQuery.text"),
                currentKey, ae);
        replaceKey(currentConsole, editingKey, copy);
    }
    
    /**
     * A null snapshot makes replaceKey write NoFunction with both parameters 0 into every step.
     */
    public void resetKey(final ActionEvent ae) {
        pasteKey(ae, null);
    }
    
    /**
     * -1 recurses over keys 0 to 15 on the same console; any other negative value, such as -2 from
     * NONE, writes nothing. For a single key each of the eight steps takes the snapshot's values
     * or the defaults.
     */
    private void replaceKey(final int keyConsole, final int selectedKey, final MacroKeysCopy copy) {
        if (-1 == selectedKey) {
            // for all
            for (int idx = 0; idx < 16; idx++) {
                replaceKey(keyConsole, idx, copy);
            }
        } else if (selectedKey >= 0) {
            for (int idx = 0; idx < 8; idx++) {
                configData.getKeyConfigData().setMacroCmd(keyConsole, selectedKey, idx, null == copy ? MajorConstants.Command.NoFunction : copy.cmd[idx]);
                configData.getKeyConfigData().setMacroP1(keyConsole, selectedKey, idx, null == copy ? 0 : copy.p1[idx]);
                configData.getKeyConfigData().setMacroP2(keyConsole, selectedKey, idx, null == copy ? 0 : copy.p2[idx]);
            }
        }
    }
    
    /**
     * Snapshot of a whole console: keyboard country, reserved value, sixteen key status values and
     * sixteen key snapshots. Arrays.copyOf copies the macroKeys array but shares its MacroKeysCopy
     * elements.
     */
    public static final class ConsoleCopy {
        
        private final MajorConstants.Keyboard country;
        private final int reserved;
        private final int[] status;
        private final MacroKeysCopy[] macroKeys;
        
        public ConsoleCopy(MajorConstants.Keyboard country, int reserved, int[] status, MacroKeysCopy[] macroKeys) {
            this.country = country;
            this.reserved = reserved;
            this.status = Arrays.copyOf(status, status.length);
            this.macroKeys = Arrays.copyOf(macroKeys, macroKeys.length);
        }
        
    }
    
    /**
     * Builds the snapshot from currentConsole, calling copyKey once for each of the sixteen keys.
     */
    public ConsoleCopy copyConsole() {
        final MacroKeysCopy[] macroKeys = new MacroKeysCopy[16];
        final int[] status = new int[16];
        for (int idxKey = 0; idxKey < 16; idxKey++) {
            status[idxKey] = configData.getKeyConfigData().getStatus(currentConsole, idxKey);
            macroKeys[idxKey] = copyKey(idxKey);
        }
        return new ConsoleCopy(configData.getKeyConfigData().getCountry(currentConsole),
                configData.getKeyConfigData().getReserved(currentConsole),
                status,
                macroKeys);
    }
    
    /**
     * CURRENT targets currentConsole, ALL gives -1 for consoles 1 to 16, and a null answer gives
     * -2 through NONE, which replaceConsole ignores.
     */
    public void pasteConsole(ConsoleCopy copy, ActionEvent ae) {
        final int editingConsole = MacroKeyTableModel.getEditingRow(
                NbBundle.getMessage(KeyboardMouseTableModel.class, "MacroKeyTableModel.labelAllSelectedConsoleQuery.text"),
                currentConsole, ae);
        replaceConsole(editingConsole, copy);
    }
    
    public void resetConsole(final ActionEvent ae) {
        pasteConsole(null, ae);
    }
    
    /**
     * Writes without asking the user. -1 recurses over consoles 1 to 16, so console 0 is never
     * part of ALL. A null copy sets country to EN_US, reserved and every status to 0, and clears
     * each key's macros through replaceKey with null.
     */
    public void replaceConsole(int selectedConsole, ConsoleCopy copy) {
        if (-1 == selectedConsole) {
            for (int idx = 1; idx < 17; idx++) {
                replaceConsole(idx, copy);
            }
        } else if (selectedConsole >= 0) {
            configData.getKeyConfigData().setCountry(selectedConsole, null == copy ? MajorConstants.Keyboard.EN_US : copy.country);
            configData.getKeyConfigData().setReserved(selectedConsole, null == copy ? 0 : copy.reserved);
            for (int idxKey = 0; idxKey < 16; idxKey++) {
                configData.getKeyConfigData().setStatus(selectedConsole, idxKey, null == copy ? 0 : copy.status[idxKey]);
                replaceKey(selectedConsole, idxKey, null == copy ? null : copy.macroKeys[idxKey]);
            }
        }
    }
    
    /**
     * The action command of the triggering event becomes the dialog title.
     */
    private static int getEditingRow(String userQuery, int selectedRow, ActionEvent ae) {
        return MacroKeyTableModel.getEditingRow(userQuery, selectedRow, ae.getActionCommand());
    }
    
    private static int getEditingRow(String userQuery, int selectedRow, String title) {
        // Only ALL and CURRENT are offered, with CURRENT preselected; NONE is kept as the fallback
        // for a null answer.
        final EnumSet<EditRow> editRows = EnumSet.complementOf(EnumSet.of(EditRow.NONE));
        final EditRow editRow = UserChoiceHelper.getOption(
                title,
                userQuery,
                editRows.toArray(new EditRow[editRows.size()]), EditRow.CURRENT);
        return (null == editRow ? EditRow.NONE : editRow).getRow(selectedRow);
    }
    
    /**
     * Maps the user's choice to a target index: ALL gives -1, CURRENT the passed selection, NONE
     * gives -2.
     */
    private static enum EditRow {
        ALL {
            @Override
            public int getRow(final int row) {
                return -1;
            }
        },
        CURRENT {
            @Override
            public int getRow(final int row) {
                return row;
            }
        },
        NONE;
        
        /**
         * Returns the appropriate row index for this edit row type.
         *
         * @param row The currently selected row index.
         * @return The row index corresponding to the edit row type.
         */
        public int getRow(final int row) {
            return -2;
        }
        
        /**
         * Returns the bundled display name for this edit row type.
         *
         * @return The bundled display name.
         */
        @Override
        public String toString() {
            // The key is built from the constant name, for example
            // UserInteractionUtil.EditRows.ALL.
            return NbBundle.getMessage(KeyboardMouseTableModel.class, "UserInteractionUtil.EditRows." + name());
        }
    }
}
