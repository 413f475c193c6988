package de.welberen.draco.tera.common.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.FunctionKey.Cmd.Command;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;

import java.awt.event.ActionEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle;

/**
 * A model for the MacroKeyTable.
 *
 */
public final class MacroKeyTableModel extends DefaultCellEnabledTableModel {

    /** reference to the values of the first column */
    private final static String[] COLUMN_NAMES = new String[]{"MacroKeyTableModel.column.cmd.text",
                                                              "MacroKeyTableModel.column.p1.text",
                                                              "MacroKeyTableModel.column.p2.text"};
    /** property name for a change of the current key */
    public static final String PROPERTY_KEY = "MacroKeyTableModel.key";
    /** property name for a change of the current console */
    public static final String PROPERTY_CONSOLE =
            "MacroKeyTableModel.console";
    /** the ID of the current console */
    private int currentId = -1;
    /** the key for the current console */
    private int currentKey = 0;
    /**
     * a switch to describe whether the current device is a console (true) or
     * not (false)
     */
    private boolean consoleType = false;
    /** the lookup providing the TeraConfigDataModel */
    private final LookupModifiable lm;
    /** all relevant data this model contains */
    private final Map<Integer, FunctionKeyData> data =
            new HashMap<Integer, FunctionKeyData>();
    /** propertyChangeSupport to fire the PROPERTY_KEY property change */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /** a list of the keys of the current ID that contain macro data */
    private final List<Integer> activeKeys = new ArrayList<Integer>();
    /** the currently active key ID, which the activeKeys list is filled with */
    private int activeKeysId = -1;

    public MacroKeyTableModel(final LookupModifiable lookupModifiable) {
        // One row per macro position (0-15) and one column each for command, P1 and P2.
        super(16, COLUMN_NAMES.length);
        this.lm = lookupModifiable;
        final TeraConfigDataModel configDataModel =
                lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        // listen on every property change within the console area
        configDataModel.addPropertyChangeListener(Arrays.asList(new String[]{
                    "FunctionKeyData.Key",
                    "FunctionKeyData.Parameter",
                    "CpuData.Status",
                    "ConsoleData.Status"
                }), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only indexed change events cause a refresh; plain property changes on the same
                // names are ignored.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    refreshModel();
                }
            }
        });
    }

    public void addPropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removcePropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Updates the data collection to collect the data to show, whith refresh
     * the managed table.
     */
    private void refreshModel() {
        data.clear();
        activeKeysId = -1;
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        if (configDataModel != null) {
            final ConfigData configData = configDataModel.getConfigData();
            // With no consoles configured this returns with the row map already emptied and
            // without firing a table change.
            if (configData.getConfigMetaData().getConsoleCount() == 0) {
                return;
            }
            for (final FunctionKeyData fkd : configData.getFunctionKeyDatas()) {
                // reads the key information of the current FunctionKeyData

                final int key = fkd.getKey();
                // Key layout: bits 0-15 device ID, 16-20 function key (0-31), 21-24 macro position
                // (0-15), 25-28 command, bit 29 console flag. Example: 0x22430005 gives id 5, fkey
                // 3, pos 2, cmd 1, isConsole true.
                final int id = 0xffff & key;
                // ID 0 marks an unused entry, which is how cleared entries are skipped.
                if (id == 0) {
                    continue;
                }
                final int fkey = (0x001f0000 & key) >> 16;
                final int pos = (0x01e00000 & key) >> 21;
                final int cmd = (0x1e000000 & key) >> 25;
                final boolean isConsole = (0x20000000 & key) == 0x20000000;

                final Command command = Command.valueOf(cmd);
                // The parameter holds P1 in the high 16 bits and P2 in the low 16 bits. Example:
                // 0x00070002 gives p1 7, p2 2.
                final int p1 = (0xffff0000 & fkd.getParameter()) >> 16;
                final int p2 = 0xffff & fkd.getParameter();

                // is the current function key valid?
                boolean valid = true;

                // For the connect commands P1 names a console and P2 a CPU, both one-based, hence
                // the "- 1" on lookup.
                if (command == Command.Connect
                        || command == Command.ConnectVideo
                        || command == Command.ConnectPrivate) {
                    ConsoleData consoleData =
                            configData.getConfigDataManager().getConsoleData(
                            p1 - 1);
                    // An entry is invalid only if the referenced device exists but is neither
                    // active nor carrying new data. An unknown device (null) does not invalidate
                    // it.
                    if ((consoleData != null) && !consoleData.isStatusActive()
                            && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                    CpuData cpuData =
                            configData.getConfigDataManager().getCpuData(p2 - 1);
                    if ((cpuData != null) && !cpuData.isStatusActive()
                            && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                } else {
                    if ((command == Command.Disconnect)
                            || (command == Command.Get)
                            || (command == Command.GetVideo)
                            || (command == Command.Push)
                            || (command == Command.PushVideo)) {
                        ConsoleData consoleData =
                                configData.getConfigDataManager().getConsoleData(
                                p1 - 1);
                        if ((consoleData != null) && !consoleData.isStatusActive()
                                && !consoleData.isStatusNewData()) {
                            valid = false;
                        }
                    } else {
                        if (command == Command.AssignCpu) {
                            CpuData cpuData =
                                    configData.getConfigDataManager().getCpuData(
                                    p1 - 1);
                            if ((cpuData != null) && !cpuData.isStatusActive()
                                    && !cpuData.isStatusNewData()) {
                                valid = false;
                            }
                            cpuData = configData.getConfigDataManager().getCpuData(
                                    p2 - 1);
                            if ((cpuData != null) && !cpuData.isStatusActive()
                                    && !cpuData.isStatusNewData()) {
                                valid = false;
                            }
                        } else if (command == Command.AssignCon) {
                            ConsoleData consoleData =
                                    configData.getConfigDataManager().getConsoleData(
                                    p1 - 1);
                            if ((consoleData != null) && !consoleData.isStatusActive()
                                    && !consoleData.isStatusNewData()) {
                                valid = false;
                            }
                            consoleData = configData.getConfigDataManager().getConsoleData(
                                    p2 - 1);
                            if ((consoleData != null) && !consoleData.isStatusActive()
                                    && !consoleData.isStatusNewData()) {
                                valid = false;
                            }
                        } else if (command == Command.MscConnect) {
                            ConsoleData consoleData =
                                    configData.getConfigDataManager().getConsoleData(
                                    p1 - 1);
                            // The first console of MscConnect also stays valid while it is MSC
                            // active or MSC master. The second console stays valid only while it
                            // is MSC active.
                            if ((consoleData != null) && !consoleData.isStatusActive()
                                    && !consoleData.isStatusNewData()
                                    && !consoleData.isStatusMscActive()
                                    && !consoleData.isStatusMscMaster()) {
                                valid = false;
                            }
                            consoleData = configData.getConfigDataManager().getConsoleData(
                                    p2 - 1);
                            if ((consoleData != null) && !consoleData.isStatusActive()
                                    && !consoleData.isStatusNewData()
                                    && !consoleData.isStatusMscActive()) {
                                valid = false;
                            }
                        }
                    }
                }
                
                // is the key data invalid
                if (!valid) {
                    // Invalid entries are zeroed and committed immediately, so a refresh also
                    // writes to the configuration. The ID becomes 0, so later passes skip the
                    // entry.
                    fkd.setKey(0);
                    fkd.setParameter(0);
                    fkd.commit();
                } else {
                    // Only entries of the current device type and current ID reach the table and
                    // the active key list.
                    if (consoleType == isConsole && id == currentId) {
                        // we have to init the active status list
                        if (activeKeysId != id) {
                            activeKeysId = id;
                            activeKeys.clear();
                        }
                        // so add the current active key in the list
                        if (!activeKeys.contains(fkey)) {
                            activeKeys.add(fkey);
                        }
                        // if the current dataobject is within this window
                        // then add it in the internal fkd list as well (but
                        // ignore empty function keys (key==0))
                        if ((id != 0) && (fkey != -1) && (fkey == currentKey)) {
                            // Rows are keyed by macro position. If two entries share a position,
                            // the later one in iteration order wins.
                            data.put(pos, fkd);
                        }
                    }
                }
            }
            // If no entry matched the current ID, the active key list is emptied.
            if (activeKeysId == -1) {
                activeKeys.clear();
            }
            fireTableDataChanged();
        }
    }

    /**
     * Returns a collection of active keys for the current console.
     * 
     * @return the list
     */
    public Collection<Integer> getActiveKeys() {
        return Collections.unmodifiableCollection(activeKeys);
    }

    /**
     * Sets to true, if the window is linked to a console - or to false in any
     * other case.
     * 
     * @param consoleType 
     */
    public void setConsoleType(final boolean consoleType) {
        this.consoleType = consoleType;
    }

    /**
     * Returns the human readable ID the table is currently interacting with.
     * 
     * @return the id
     */
    public int getCurrentId() {
        return currentId;
    }

    /**
     * Sets the human readable ID the table is currently interacting with.
     * 
     * @param currentId
     */
    public void setCurrentId(final int currentId) {
        final int oldId = this.currentId;
        this.currentId = currentId;
        // The refresh runs before the event so that listeners already see the rows of the new ID.
        refreshModel();
        pcs.firePropertyChange(PROPERTY_CONSOLE, oldId, this.currentId);
        fireTableDataChanged();
    }

    /**
     * Returns the ID (0-31) of macro window key while currently interacting
     * with this table.
     * 
     * @return the ID
     */
    public int getCurrentKey() {
        return currentKey;
    }

    /**
     * Sets the ID (0-31) of macro window key while currently interacting with
     * this table.
     * 
     * @param currentKey
     */
    public void setCurrentKey(final int currentKey) {
        final int oldKey = this.currentKey;
        this.currentKey = currentKey;
        // The refresh runs before the event so that listeners already see the rows of the new key.
        refreshModel();
        pcs.firePropertyChange(PROPERTY_KEY, oldKey, this.currentKey);
        fireTableDataChanged();
    }

    /**
     * Returns the command for a specific macro key ID.
     * 
     * @param keyIDX the macro key ID 0-15
     * @return the command or {@code Command.NoFunction} if the ID is invalid
     */
    public Command getMacroCmd(final int keyIDX) {
        final FunctionKeyData fkd = data.get(keyIDX);
        if (fkd != null) {
            final int cmd = (0x1e000000 & fkd.getKey()) >> 25;
            return Command.valueOf(cmd);
        }
        return Command.NoFunction;
    }

    /**
     * Returns the parameter for a specific macro key ID.
     * 
     * @param keyIDX
     * @return the parameter or 0 if the ID is invalid
     */
    public int getMacroParamter(final int keyIDX) {
        final FunctionKeyData fkd = data.get(keyIDX);
        if (fkd != null) {
            return fkd.getParameter();
        }
        return 0;
    }

    /**
     * Returns the named for a specific column ID.
     * 
     * @param columnIDX the column index
     * @return the column name
     */
    @Override
    public String getColumnName(final int columnIDX) {
        // COLUMN_NAMES holds bundle keys, not display texts. columnIDX must be 0-2 or the array
        // access throws.
        return NbBundle.getMessage(MacroKeyTableModel.class,
                COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // With no console (ID 0) or no key (-1) every cell shows empty.
        if ((0 == currentId) || (-1 == currentKey)) {
            return null;
        }
        final FunctionKeyData fkd = data.get(rowIDX);
        if (fkd != null) {
            switch (columnIDX) {
                case 0: // CMD
                    final int cmd = (0x1e000000 & fkd.getKey()) >> 25;
                    return Command.valueOf(cmd);
                case 1: // P1
                    return (0xffff0000 & fkd.getParameter()) >> 16;
                case 2: // P2
                    return 0xffff & fkd.getParameter();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX,
            final int columnIDX) {
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        // Edits are dropped while no ID or key is selected, or without a config model.
        if ((configDataModel == null) || (-1 == currentId)
                || (-1 == currentKey)) {
            return;
        }
        Threshold oldThreshold;
        FunctionKeyData fkd = data.get(rowIDX);

        switch (columnIDX) {
            // CMD
            case 0:
                // Builds the key in the layout decoded by refreshModel. Example: id 5, key 3, row
                // 2, command id 1 on a console gives 0x22430005.
                int key = 0;
                final Command value = Command.class.cast(newValue);
                // A null or NoFunction command leaves key 0, which clears the entry; its parameter
                // is zeroed below.
                if ((value != null) && (value.getId() != 0)) {
                    key |= currentId;
                    key |= currentKey << 16;
                    key |= rowIDX << 21;
                    key |= value.getId() << 25;
                    key |= consoleType ? 0x20000000 : 0;

                    if (fkd == null) {
                        // A row without an entry takes a free entry from the data manager. If none
                        // is left, an error dialog is shown and nothing is written.
                        fkd = configDataModel.getConfigDataManager().getFreeFunctionKeyData();
                        if (fkd == null) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.MacroKeyTableModel_new_impossible_text(),
                                    Bundle.MacroKeyTableModel_new_impossible_title(),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                if (fkd != null) {
                    // The threshold is switched to UI_LOCAL_CHANGES only for these writes and then
                    // restored, so the entry keeps its own threshold afterwards.
                    oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    fkd.setKey(key);
                    if (key == 0) {
                        fkd.setParameter(0);
                    }
                    fkd.setThreshold(oldThreshold);
                }
                break;
            // P1
            case 1:
                if (fkd != null) {
                    oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    if (newValue instanceof Integer) {
                        final Integer p1 = Integer.class.cast(newValue);
                        int parameter = fkd.getParameter();
                        // Keeps P2 and replaces P1. Example: old 0x00070002 with P1 9 gives
                        // 0x00090002.
                        parameter &= 0xffff;
                        if (p1 != null) {
                            parameter |= p1 << 16;
                        }
                        fkd.setParameter(parameter);
                    }
                    fkd.setThreshold(oldThreshold);
                }
                break;
            // P2
            case 2:
                if (fkd != null) {
                    oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    if (newValue instanceof Integer) {
                        final Integer p2 = Integer.class.cast(newValue);
                        int parameter = fkd.getParameter();
                        // Keeps P1 and replaces P2. Example: old 0x00070002 with P2 4 gives
                        // 0x00070004.
                        parameter &= 0xffff0000;
                        if (p2 != null) {
                            parameter |= p2;
                        }
                        fkd.setParameter(parameter);
                    }
                    fkd.setThreshold(oldThreshold);
                }
                break;
            default:
            // do nothing - this is not supposed to happen, but to be on the safe side we break out.
        }
    }

    @Override
    public boolean isCellEnabled(final int rowIDX, final int columnIDX) {
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        final boolean isOnlineConfigEnabled =
                (configDataModel instanceof SwitchDataModel)
                && ((SwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
        // Cells are locked without a positive ID or a key, and on a switch model whose online
        // configuration mode is off.
        if ((0 >= currentId) || (-1 == currentKey)
                || ((configDataModel instanceof SwitchDataModel) && !isOnlineConfigEnabled)) {
            return false;
        }
        switch (columnIDX) {
            case 1: // P1
                // P1 is editable only for commands that take a first parameter. The command is
                // read from the row, so an empty row (NoFunction) stays locked.
                return EnumSet.of(Command.Connect, Command.ConnectVideo,
                        Command.ConnectPrivate, Command.Disconnect,
                        Command.AssignCpu, Command.AssignCon,
                        Command.Push, Command.PushVideo,
                        Command.Get, Command.GetVideo,
                        Command.Login, Command.MscConnect).contains(getMacroCmd(rowIDX));
            case 2: // P2
                return EnumSet.of(Command.Connect, Command.ConnectVideo,
                        Command.AssignCpu, Command.AssignCon,
                        Command.ConnectPrivate,
                        Command.Login, Command.MscConnect).contains(getMacroCmd(rowIDX));
            default:
                return super.isCellEnabled(rowIDX, columnIDX);
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return Command.class;
            case 1:
            case 2:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    /**
     * Copies a macro key data object.
     *
     */
    public final static class MacroKeysCopy {

        /** commands for the macro key */
        private final Command[] cmd;
        /** parameter for the macro key */
        private final int[] p;

        /**
         * Constructor - creates a copy for a macro key.
         * 
         * @param cmd
         * @param p
         */
        public MacroKeysCopy(final Command[] cmd, final int[] p) {
            // The arrays are copied, so later changes to the caller's arrays do not alter the
            // copy.
            this.cmd = Arrays.copyOf(cmd, cmd.length);
            this.p = Arrays.copyOf(p, p.length);
        }
    }

    /**
     * Copies a console data object.
     *
     */
    public final static class ConsoleCopy {

        /**
         * all copied macro key objects of the macro key table model related to
         * the console
         */
        private final MacroKeysCopy[] macroKeys;

        /**
         * Constructor - stores a copy of the given macro key copies.
         * 
         * @param macroKeys
         */
        public ConsoleCopy(final MacroKeysCopy[] macroKeys) {
            // The array is copied, so later changes to the caller's array do not alter the copy.
            this.macroKeys = Arrays.copyOf(macroKeys, macroKeys.length);
        }
    }

    /**
     * Copies the macro key data currently shown in the table.
     * 
     * @param keyIDX
     * @return the copy
     */
    public MacroKeysCopy copyKey(final int keyIDX) {
        // Always 16 positions; positions without an entry are copied as NoFunction and parameter
        // 0.
        final Command[] cmd = new Command[16];
        final int[] p = new int[16];

        // copy macro key data
        for (int idx = 0; idx < cmd.length; idx++) {
            cmd[idx] = getMacroCmd(idx);
            p[idx] = getMacroParamter(idx);
        }
        return new MacroKeysCopy(cmd, p);
    }

    /**
     * Paste the given macro key information into internal model
     * representation. If the macro key already contains functional data it
     * will be overwritten.
     * 
     * @param ae
     * @param copy
     */
    public void pasteKey(final ActionEvent ae, final MacroKeysCopy copy) {
        replaceKey(this.currentId, this.currentKey, copy);
    }

    /**
     * Resets the current macro key information.
     * 
     * @param ae
     */
    public void resetKey(final ActionEvent ae) {
        // A null copy writes NoFunction and parameter 0 into all 16 positions of the current key.
        pasteKey(ae, null);
        fireTableDataChanged();
    }

    /**
     * Deletes all functional keys.
     * 
     * @param ae
     */
    public void resetAll(final ActionEvent ae) {
        // A device has 32 function keys, 0-31, each with 16 macro positions.
        final int fKeyCount = 32;
        final int oldCurrentKey = this.currentKey;

        for (int idx = 0; idx < fKeyCount; idx++) {
            // set the current key to idx, but suppress the notification
            this.currentKey = idx;
            refreshModel();
            // reset the macro key
            replaceKey(this.currentId, -1, null);
        }
        this.currentKey = oldCurrentKey;
        fireTableDataChanged();
    }

    /**
     * Replaces the functional key information in the currently selected macro
     * key with the given copy. If the macro key already contains functional
     * data it will be overwritten.
     * 
     * @param keyConsole
     * @param selectedKey
     * @param copy
     */
    private void replaceKey(final int keyConsole, final int selectedKey,
            final MacroKeysCopy copy) {
        // delete all data
        if (-1 == selectedKey) {
            // selectedKey only selects the branch; each recursive call rewrites the rows of the
            // current key.
            for (int idx = 0; idx < 16; idx++) {
                replaceKey(keyConsole, idx, copy);
            }
        } else if (selectedKey >= 0) {

            final TeraConfigDataModel configDataModel =
                    lm.getLookup().lookup(TeraConfigDataModel.class);
            FunctionKeyData fkd;
            for (int idx = 0; idx < 16; idx++) {
                // add the commands
                setValueAt(null == copy ? Command.NoFunction : copy.cmd[idx], idx,
                        0);
                // set the parameter
                fkd = data.get(idx);
                if (fkd != null) {
                    final Threshold oldValue = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    fkd.setParameter(null == copy ? 0 : copy.p[idx]);
                    fkd.setThreshold(oldValue);
                } else if ((copy != null)
                        && (configDataModel != null)
                        && (configDataModel.getConfigDataManager().
                        getFreeFunctionKeyData() == null)) {
                    return;
                }
            }
        }
    }

    /**
     * Copies the macro key data of all keys of the current console.
     * 
     * @return the copy
     */
    public ConsoleCopy copyConsole() {
        final int fKeyCount = 32;
        // One copy per function key, 0-31.
        final MacroKeysCopy[] macroKeys =
                new MacroKeysCopy[32];
        // store the current key and provide it again after this operation
        final int oldKey = currentKey;

        // copy macro key data
        for (int idxKey = 0; idxKey < fKeyCount; idxKey++) {
            // setCurrentKey refreshes the row map so that copyKey reads this key. Each call also
            // fires a property change.
            setCurrentKey(idxKey);
            macroKeys[idxKey] = copyKey(idxKey);
        }
        // Restores the caller's key and fires the change again.
        setCurrentKey(oldKey);
        return new ConsoleCopy(macroKeys);
    }

    /**
     * Pastes the given console copy into the current console.
     * 
     * @param ae
     * @param copy
     */
    public void pasteConsole(final ActionEvent ae, final ConsoleCopy copy) {
        final int oldKey = currentKey;
        // A null copy clears all 32 keys of the current console.
        replaceConsole(currentId, copy);
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);
        // The previous key is restored only while free entries remain; otherwise the model stays
        // on the last key processed.
        if ((configDataModel != null)
                && (configDataModel.getConfigDataManager().getFreeFunctionKeyData() != null)) {
            setCurrentKey(oldKey);
        }
    }

    /**
     * Resets the current console.
     * 
     * @param ae
     */
    public void resetConsole(final ActionEvent ae) {
        pasteConsole(ae, null);
    }

    /**
     * Replaces the functional key information in the currently selected
     * console with the given copy. If the console already contains functional
     * data it will be overwritten.
     * 
     * @param selectedConsole
     * @param copy
     */
    public void replaceConsole(final int selectedConsole,
            final ConsoleCopy copy) {
        // Negative IDs are ignored.
        if (selectedConsole >= 0) {
            // check model first
            final TeraConfigDataModel configDataModel =
                    lm.getLookup().lookup(TeraConfigDataModel.class);
            if (configDataModel == null) {
                return;
            }

            final int fKeyCount = 32;
            // set the new current console id
            setCurrentId(selectedConsole);

            // cycle the keys
            for (int idxKey = 0; idxKey < fKeyCount; idxKey++) {
                // A reset (null copy) always processes all 32 keys. A paste continues only while
                // free entries remain, so keys after the pool runs out are skipped.
                if ((configDataModel.getConfigDataManager().getFreeFunctionKeyData() != null)
                        || (copy == null)) {
                    // set the current key to idxKey
                    setCurrentKey(idxKey);
                    // replace the macro key with the data copy
                    replaceKey(selectedConsole, idxKey, null == copy ? null
                            : copy.macroKeys[idxKey]);
                }
            }
        }
    }
}
