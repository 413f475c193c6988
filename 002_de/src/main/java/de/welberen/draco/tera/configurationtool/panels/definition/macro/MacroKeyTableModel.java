/*
 * Backs a 16-row, three-column Swing table that shows and edits the macro steps bound to one
 * function key of one console or CPU. The steps are stored as FunctionKeyData entries in the
 * TeraConfigDataModel found through the lookup. Each entry packs id, function key, row position,
 * command and a console flag into its key int, and two 16-bit parameters into its parameter int;
 * the bit layout of the key depends on the config version. refreshModel rescans every entry when
 * the selection changes or when the config's key, parameter or status data change, zeroes entries
 * that point to consoles or CPUs that are neither active nor new, and maps the matching entries by
 * row into data. Edits, copy/paste and reset all write through setValueAt, which needs currentId,
 * currentKey and consoleType to be set first.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.FunctionKey.Cmd.Command;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;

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
 * Each instance serves one selection at a time, chosen through setConsoleType, setCurrentId and
 * setCurrentKey; cells of rows without an entry show null.
 */
public final class MacroKeyTableModel extends DefaultCellEnabledTableModel {

    /** This are the column names for the table header. */
    private final static String[] COLUMN_NAMES = {
        "MacroKeyTableModel.column.cmd.text", //NOI18N
        "MacroKeyTableModel.column.p1.text",  //NOI18N
        "MacroKeyTableModel.column.p2.text",  //NOI18N
    };

    /** Key for the PropertyChangeEvent when the id or key changes. */
    public static final String PROPERTY_KEY = "MacroKeyTableModel.key"; //NOI18N

    /**
     * Fired by setCurrentId with the old and new id; PropertyChangeSupport sends nothing when the
     * two are equal.
     */
    public static final String PROPERTY_CONSOLE = "MacroKeyTableModel.console"; //NOI18N

    /**
     * Id of the console or CPU being edited; -1 means none, which makes setValueAt do nothing, and
     * 0 leaves every cell empty and disabled.
     */
    private int currentId = -1;
    /**
     * Function key whose macro is shown, 0..15 or 0..31 by version; -1 disables display and
     * editing.
     */
    private int currentKey = 0;
    /**
     * Chooses whether entries with the console flag set (true) or clear (false) are shown; it
     * takes effect only on the next refreshModel.
     */
    private boolean consoleType = false;

    private final LookupModifiable lm;
    /**
     * Maps row position to entry for the current id, key and type; it is rebuilt by refreshModel,
     * and rows without an entry are empty.
     */
    private final Map<Integer, FunctionKeyData> data = new HashMap<>();
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * Function keys that have at least one valid entry for the current id and type, collected by
     * refreshModel without duplicates.
     */
    private final List<Integer> activeKeys = new ArrayList<>();
    /**
     * Id for which activeKeys was last filled; it is -1 during a refresh until a matching entry is
     * met, and if none is found the list is emptied.
     */
    private int activeKeysId = -1;

    /**
     * Looks up the TeraConfigDataModel without a null check, so the lookup must already contain
     * one when the model is built.
     */
    public MacroKeyTableModel(final LookupModifiable lm) {
        // 16 rows, one per macro position, since the position is a 4-bit field in both key
        // layouts.
        super(16, COLUMN_NAMES.length);

        this.lm = lm;

        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        // Status changes are watched as well as key and parameter changes, because a console or
        // CPU losing its status makes refreshModel drop bindings that refer to it.
        configDataModel.addPropertyChangeListener(
                Arrays.asList( "FunctionKeyData.Key"
                             , "FunctionKeyData.Parameter"
                             , "CpuData.Status"
                             , "ConsoleData.Status"), new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only indexed events start a rescan; other events for these names are ignored.
                if (evt instanceof java.beans.IndexedPropertyChangeEvent) {
                    refreshModel();
                }
            }
        });
    }

    /**
     * Listeners added here get PROPERTY_KEY and PROPERTY_CONSOLE events from this model, separate
     * from the table model listeners.
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removcePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Rebuilds data and activeKeys for the current selection. It also writes to the config:
     * invalid bindings are zeroed and committed during the scan, whatever id they belong to.
     * Without a config model it returns before firing any table event.
     */
    private void refreshModel() {
        data.clear();
        activeKeysId = -1;
        int id;
        int key;
        int fkey;
        int pos;
        int cmd;
        int p1;
        int p2;
        boolean isConsole;
        boolean valid;

        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        if (null != configDataModel) {
            final ConfigData configData = configDataModel.getConfigData();

            // With no consoles configured the scan is skipped and data stays empty, and no table
            // event is fired.
            if (0 == configData.getConfigMetaData().getConsoleCount()) {
                return;
            }

            for (FunctionKeyData fkd : configData.getFunctionKeyDatas()) {
                key = fkd.getKey();
                // The low 16 bits hold the id in both layouts.
                id = (key & 0x0000ffff);

                // Older layout: 4-bit function key at bit 16, 4-bit position at bit 20, 4-bit
                // command at bit 24, console flag at bit 31. For example, id 5, key 3, row 1 and
                // command id 2 on a console give 0x82130005.
                if (configData.getConfigMetaData().getVersion() < 196610) {
                    fkey = (key & 0x000f0000) >> 16;
                    pos =  (key & 0x00f00000)  >> 20;
                    cmd =  (key & 0x0f000000)  >> 24;
                    isConsole = ((key & 0x80000000) == 0x80000000);
                } else {
                    // Newer layout: 5-bit function key at bit 16, 4-bit position at bit 21, 4-bit
                    // command at bit 25, console flag at bit 29; the same example gives
                    // 0x24230005.
                    fkey = (key & 0x001f0000) >> 16;
                    pos =  (key & 0x01e00000)  >> 21;
                    cmd =  (key & 0x1e000000)  >> 25;
                    isConsole = ((key & 0x20000000) == 0x20000000);
                }

                final Command command = Command.valueOf(cmd);
                // p1 is the high word and p2 the low word of the parameter, e.g. 0x00030007 gives
                // p1 = 3 and p2 = 7.
                p1 = (fkd.getParameter() & 0xffff0000) >> 16;
                p2 = (fkd.getParameter() & 0x0000ffff);
                valid = true;

                // p1 and p2 are 1-based numbers, so 1 is subtracted to get the data manager index.
                // A referenced object that exists but is neither active nor marked new makes the
                // binding invalid; a null lookup leaves it valid.
                if (   command == Command.Connect
                    || command == Command.ConnectVideo
                    || command == Command.ConnectPrivate) {

                    // p1: Console     p2: CPU
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(p1 - 1);
                    if (null != consoleData) {
                        if (!consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                            // The console does not exist
                            valid = false;
                        }
                    }

                    CpuData cpuData = configData.getConfigDataManager().getCpuData(p2 - 1);
                    if (null != cpuData) {
                        if (!cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                            // The CPU does not exist
                            valid = false;
                        }
                    }


                } else if (   command == Command.Disconnect
                    || command == Command.Get
                    || command == Command.GetVideo
                    || command == Command.Push
                    || command == Command.PushVideo) {

                    // p1: Console

                    final ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(p1 - 1);
                    // Only p1, a console number, is checked for this group; p2 is ignored.
                    if (null != consoleData) {
                        if (!consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                            // The console does not exist
                            valid = false;
                        }
                    }


                } else if (command == Command.AssignCpu) {

                    // AssignCpu takes two CPU numbers, p1 and p2, and either one can invalidate
                    // the binding.
                    CpuData cpuData = configData.getConfigDataManager().getCpuData(p1 - 1);
                    if (null != cpuData) {
                        if (!cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                            // The CPU does not exist
                            valid = false;
                        }
                    }

                    cpuData = configData.getConfigDataManager().getCpuData(p2 - 1);
                    if (null != cpuData) {
                        if (!cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                            // The CPU does not exist
                            valid = false;
                        }
                    }

                } else if (command == Command.AssignCon) {

                    // AssignCon likewise checks two console numbers, p1 and p2.
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(p1 - 1);
                    if (null != consoleData) {
                        if (!consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                            // The console does not exist
                            valid = false;
                        }
                    }

                    consoleData = configData.getConfigDataManager().getConsoleData(p2 - 1);
                    if (null != consoleData) {
                        if (!consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                            // The console does not exist
                            valid = false;
                        }
                    }

                }

                // Commands outside the checked groups, Login among them, stay valid here. An
                // invalid entry is zeroed and committed, so it never reaches data or activeKeys.
                if (!valid) {
                    // delete this keybinding
                    fkd.setKey(0);
                    fkd.setParameter(0);
                    fkd.commit();
                } else {
                    // Only entries of the selected type and id count. activeKeys is emptied the
                    // first time such an entry is met in this scan, since activeKeysId was set to
                    // -1 at the start.
                    if (consoleType == isConsole && id == currentId) {
                        if (activeKeysId != id) {
                            activeKeysId = id;
                            activeKeys.clear();
                        }
                        if (!activeKeys.contains(fkey)) {
                            activeKeys.add(fkey);
                        }

                        // Entries with id 0 never enter data, so a zeroed key never shows as a
                        // row. The position pos (0..15) is the map key, so a later entry with the
                        // same position replaces an earlier one.
                        if (0 != id && -1 != fkey && fkey == currentKey) {
                            data.put(pos, fkd);
                        }
                    }
                }
            }
            // No matching entry was found, so keys gathered for an earlier selection are dropped.
            if (-1 == activeKeysId) {
                activeKeys.clear();
            }
            fireTableDataChanged();
        }
    }

    /**
     * Read-only view of the live list, which changes on every refreshModel.
     */
    public Collection<Integer> getActiveKeys() {
        return Collections.unmodifiableCollection(activeKeys);
    }


    /**
     * Does not rescan; call setCurrentId or setCurrentKey afterwards so data matches the new type.
     */
    public void setConsoleType(final boolean consoleType) {
        this.consoleType = consoleType;
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Rescans before firing PROPERTY_CONSOLE, so listeners already see data and activeKeys for the
     * new id.
     */
    public void setCurrentId(final int currentId) {
        int oldId = this.currentId;
        this.currentId = currentId;
        refreshModel();
        pcs.firePropertyChange(PROPERTY_CONSOLE, oldId, currentId);
        fireTableDataChanged();
    }

    public int getCurrentKey() {
        return currentKey;
    }

    /**
     * Rescans before firing PROPERTY_KEY, so listeners see the rows of the new key. copyConsole
     * and replaceConsole step through keys with this call.
     */
    public void setCurrentKey(final int currentKey) {
        int oldKey = this.currentKey;
        this.currentKey = currentKey;
        refreshModel();
        pcs.firePropertyChange(PROPERTY_KEY, oldKey, this.currentKey);
        fireTableDataChanged();
    }

    /**
     * Decodes the command bits of the row's key with the same version split as refreshModel; an
     * empty row yields NoFunction. isCellEnabled and copyKey read commands through this method.
     */
    public Command getMacroCmd(int row) {
        FunctionKeyData fkd = data.get(row);
        if (null != fkd) {
            final TeraConfigDataModel configDataModel =
                    lm.getLookup().lookup(TeraConfigDataModel.class);
            int cmd;
            if (configDataModel.getConfigMetaData().getVersion() < 196610) {
                cmd = (fkd.getKey() & 0x0f000000) >> 24;
            } else {
                cmd = (fkd.getKey() & 0x1e000000) >> 25;
            }
            return Command.valueOf(cmd);
        }
        return Command.NoFunction;
    }

    /**
     * Returns the whole parameter, both words unsplit, so a copy keeps p1 and p2 together; an
     * empty row gives 0.
     */
    public int getMacroParamter(int row) {
        FunctionKeyData fkd = data.get(row);
        if (null != fkd) {
            return fkd.getParameter();
        }
        return 0;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // The column keys are resolved in the resource bundle of this class's package.
        return NbBundle.getMessage(MacroKeyTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        // Id 0 or key -1 means nothing is selected, so every cell shows empty.
        if (0 == currentId || -1 == currentKey) {
            return null;
        }

        final FunctionKeyData fkd = data.get(rowIDX);
        if (null != fkd) {
            int cmd;
            int p1;
            int p2;

            switch (columnIDX) {
                case 0: {
                    final TeraConfigDataModel configDataModel =
                            lm.getLookup().lookup(TeraConfigDataModel.class);
                    if (configDataModel.getConfigMetaData().getVersion() < 196610) {
                        cmd = (fkd.getKey() & 0x0f000000) >> 24;
                    } else {
                        cmd = (fkd.getKey() & 0x1e000000) >> 25;
                    }
                    return Command.valueOf(cmd);
                }
                case 1:
                    // high word of parameter = p1
                    p1 = (fkd.getParameter() & 0xffff0000) >> 16;
                    return p1;
                case 2:
                    // low word of parameter = p2
                    p2 = (fkd.getParameter() & 0x0000ffff);
                    return p2;
            }
        }

        return null;
    }

    /**
     * Writes into the config entries directly and leaves data unchanged, so a newly allocated
     * entry shows as a row only after the next refreshModel. Each write runs with the threshold
     * set to THRESHOLD_UI_LOCAL_CHANGES, and the previous threshold is restored afterwards.
     */
    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        FunctionKeyData fkd;
        Threshold oldValue;
        int key;
        int parameter;
        Command value;

        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        // Nothing is written without a config model, or when no id or key is selected.
        if (null == configDataModel || -1 == currentId || -1 == currentKey) {
            return;
        }

        fkd = data.get(rowIDX);
        switch (columnIDX) {
            // CMD
            case 0:
                // key stays 0 when the new command is null or has id 0; the branch below then
                // clears the row's key and parameter.
                key = 0;
                value = Command.class.cast(newValue);
                if (null != value && 0 != value.getId()) {
                    // currentId must fit in 16 bits and currentKey in the function key field, or
                    // their bits spill into the neighbouring fields.
                    key |= currentId;                 // 16 bit
                    key |= (currentKey << 16);    // 5||4 bit
                    // In the older layout a non-console entry gets bit 30 set, which refreshModel
                    // does not read; the newer layout leaves the flag bit clear for it.
                    if (configDataModel.getConfigMetaData().getVersion() < 196610) {
                        key |= (rowIDX << 20);    // 4 bit
                        key |= (value.getId() << 24); // 4 bit
                        key |= (consoleType ? 0x80000000 : 0x40000000); // 1 bit
                    } else {
                        key |= (rowIDX << 21);    // 4 bit
                        key |= (value.getId() << 25); // 4 bit
                        key |= (consoleType ? 0x20000000 : 0x00000000); // 1 bit
                    }

                    // An empty row needs an unused entry from the data manager; if none is left,
                    // an error dialog is shown and nothing is written.
                    if (null == fkd) {
                        fkd = configDataModel.getConfigDataManager().getFreeFunctionKeyData();
                        if (null == fkd) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    Bundle.MacroKeyTableModel_new_impossible_text(),
                                    Bundle.MacroKeyTableModel_new_impossible_title(),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                if (null != fkd) {
                    oldValue = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);

                    fkd.setKey(key);
                    // Clearing the command also clears both parameters, so a zero key never keeps
                    // an old parameter.
                    if (0 == key) {
                        fkd.setParameter(0);
                    }

                    fkd.setThreshold(oldValue);
                }
                break;

            // P1 - high word -> (fkd.getParameter() & 0xffff0000) >> 16
            case 1:
                // Parameters can be set only on a row that already has an entry in data, that is,
                // after a command was chosen and the row was rescanned.
                if (null != fkd) {
                    oldValue = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);

                    if (newValue instanceof Integer) {
                        Integer p1n = Integer.class.cast(newValue);

                        parameter = fkd.getParameter();
                        // Keeps p2 and replaces the high word, e.g. p1 = 3 gives 0x0003 in the
                        // high word; values above 0xffff lose their top bits in the shift.
                        parameter &= 0x0000ffff;
                        if (null != p1n) {
                            parameter |= (p1n << 16);
                        }
                        fkd.setParameter(parameter);
                    }

                    fkd.setThreshold(oldValue);
                }
                break;

            // P2 - low word -> (fkd.getParameter() & 0x0000ffff)
            case 2:
                if (null != fkd) {
                    oldValue = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);

                    if (newValue instanceof Integer) {
                        Integer p2n = Integer.class.cast(newValue);

                        parameter = fkd.getParameter();
                        // Keeps p1 and ORs in the new low word unmasked, so p2 must stay within
                        // 0..0xffff or it alters p1's bits.
                        parameter &= 0xffff0000;
                        if (null != p2n) {
                            parameter |= p2n;
                        }
                        fkd.setParameter(parameter);
                    }

                    fkd.setThreshold(oldValue);
                }
                break;
        }
    }

    /**
     * Cells are editable only when the id is positive and a key is selected, and, for a
     * SwitchDataModel, only while online config mode is on.
     */
    @Override
    public boolean isCellEnabled(final int rowIDX, final int columnIDX) {
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);

        boolean isOnlineConfigEnabled = configDataModel instanceof SwitchDataModel
                && ((SwitchDataModel) configDataModel).isOnlineConfigModeEnabled();
        if (0 < currentId && -1 != currentKey && (
                !(configDataModel instanceof SwitchDataModel) || isOnlineConfigEnabled)) {
            switch (columnIDX) {
                // p1 is editable only for the commands in this set, and p2 only for the smaller
                // set below that take two parameters.
                case 1:
                    return EnumSet.of(Command.Connect, Command.ConnectVideo,
                            Command.ConnectPrivate, Command.Disconnect, Command.AssignCpu,
                            Command.AssignCon, Command.Push, Command.PushVideo,
                            Command.Get, Command.GetVideo, Command.Login).
                            contains(getMacroCmd(rowIDX));
                case 2:
                    return EnumSet.of(Command.Connect, Command.ConnectVideo,
                            Command.AssignCpu, Command.AssignCon,
                            Command.ConnectPrivate, Command.Login).
                            contains(getMacroCmd(rowIDX));
                // Column 0, the command, follows the base model's rule.
                default: return super.isCellEnabled(rowIDX, columnIDX);
            }
        } else {
            return false;
        }
    }

    /**
     * The table chooses renderers and editors by these classes.
     */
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
     * Snapshot of the 16 rows of one key, holding a command and a raw parameter per row in copies
     * of the given arrays.
     */
    public static final class MacroKeysCopy {
        private final Command[] cmd;
        private final int[] p;

        public MacroKeysCopy(final Command[] cmd, final int[] p) {
            this.cmd = Arrays.copyOf(cmd, cmd.length);
            this.p = Arrays.copyOf(p, p.length);
        }
    }

    /**
     * Reads the rows of the key currently loaded in data, so currentKey must already point at the
     * key to copy, as copyConsole ensures with setCurrentKey.
     */
    public MacroKeysCopy copyKey(final int keyIDX) {
        final Command[] cmd = new Command[16];
        final int[] p = new int[16];

        for (int idx = 0; idx < cmd.length; ++idx) {
            cmd[idx] = getMacroCmd(idx);
            p[idx] = getMacroParamter(idx);
        }
        return new MacroKeysCopy(cmd, p);
    }

    /**
     * A null copy clears every row of the current key instead of pasting.
     */
    public void pasteKey(final java.awt.event.ActionEvent ae, final MacroKeysCopy copy) {
        replaceKey(currentId, currentKey, copy);
    }

    public void resetKey(final java.awt.event.ActionEvent ae) {
        pasteKey(ae, null);
        fireTableDataChanged();
    }

    /**
     * Sets currentKey directly, without an event, and rescans so data holds that key's rows before
     * replaceKey clears them, because replaceKey writes to currentKey rather than to its key
     * argument. Afterwards currentKey is restored without a rescan.
     */
    public void resetAll(final java.awt.event.ActionEvent ae) {
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);
        int fKeyCount;
        // Older configs have 16 function keys and newer ones 32, matching the 4-bit and 5-bit key
        // fields.
        if (configDataModel.getConfigMetaData().getVersion() < 196610) {
            fKeyCount = 16;
        } else {
            fKeyCount = 32;
        }
        final int oldCurrentKey = currentKey;
        for (int idx = 0; idx < fKeyCount; ++idx) {
            currentKey = idx;
            refreshModel();
            replaceKey(currentId, -1, null);
        }
        currentKey = oldCurrentKey;
        fireTableDataChanged();
    }

    /**
     * With selectedKey -1 it runs the per-key branch 16 times. Any other non-negative value writes
     * the 16 rows of the key in currentKey, taking values from copy or clearing them when copy is
     * null. keyConsole is only passed on.
     */
    private void replaceKey(int keyConsole, int selectedKey, MacroKeysCopy copy) {
        FunctionKeyData fkd;
        Threshold oldValue;
        if (-1 == selectedKey) {
            for (int idx = 0; idx < 16; ++idx) {
                replaceKey(keyConsole, idx, copy);
            }
        } else if (selectedKey >= 0) {
            final TeraConfigDataModel configDataModel =
                    lm.getLookup().lookup(TeraConfigDataModel.class);
            for (int idx = 0; idx < 16; ++idx) {
                // setValueAt sets the command first, allocating an entry for an empty row when the
                // command's id is not 0.
                setValueAt(null == copy ? Command.NoFunction : copy.cmd[idx], idx, 0);
                // The parameter is written only to entries already in data; a row that has just
                // been given a new entry gets it only if a rescan has run in between.
                fkd = data.get(idx);
                if (null != fkd) {
                    oldValue = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);

                    fkd.setParameter(null == copy ? 0 : copy.p[idx]);
                    fkd.setThreshold(oldValue);
                } else if (null != copy && configDataModel != null && null == configDataModel.getConfigDataManager().getFreeFunctionKeyData()) {
                    return;
                }
            }
        }
    }

    /**
     * Holds one MacroKeysCopy per function key, 16 or 32 by version; the array is copied but its
     * elements are shared.
     */
    public static final class ConsoleCopy {
        private final MacroKeysCopy[] macroKeys;

        public ConsoleCopy(MacroKeysCopy[] macroKeys) {
            this.macroKeys = Arrays.copyOf(macroKeys, macroKeys.length);
        }
    }

    /**
     * Selects each function key in turn, firing PROPERTY_KEY each time, copies its rows, and then
     * reselects the starting key.
     */
    public ConsoleCopy copyConsole() {
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);
        int fKeyCount;
        if (configDataModel.getConfigMetaData().getVersion() < 196610) {
            fKeyCount = 16;
        } else {
            fKeyCount = 32;
        }
        final MacroKeysCopy[] macroKeys = new MacroKeysCopy[fKeyCount];
        final int oldKey = currentKey;
        for (int idxKey = 0; idxKey < fKeyCount; ++idxKey) {
            setCurrentKey(idxKey);
            macroKeys[idxKey] = copyKey(idxKey);
        }
        setCurrentKey(oldKey);

        return new ConsoleCopy(macroKeys);
    }

    /**
     * currentKey is restored only while unused entries remain; otherwise the selection stays on
     * the last key that replaceConsole selected.
     */
    public void pasteConsole(final java.awt.event.ActionEvent ae, final ConsoleCopy copy) {

        final int oldKey = currentKey;
        replaceConsole(currentId, copy);
        final TeraConfigDataModel configDataModel =
                lm.getLookup().lookup(TeraConfigDataModel.class);
        if (configDataModel != null
                && null != configDataModel.getConfigDataManager().getFreeFunctionKeyData()) {
            setCurrentKey(oldKey);
        }
    }

    /**
     * Clears every key of the current id through a null paste.
     */
    public void resetConsole(final java.awt.event.ActionEvent ae) {
        pasteConsole(ae, null);
    }

    /**
     * Selects the console with setCurrentId, then selects each function key in turn and replaces
     * its rows. copy must hold an entry for every key of this version; a 16-key copy in a 32-key
     * config reaches an index out of range once key 16 is processed.
     */
    public void replaceConsole(int selectedConsole, ConsoleCopy copy) {
        if (selectedConsole >= 0) {
            final TeraConfigDataModel configDataModel =
                    lm.getLookup().lookup(TeraConfigDataModel.class);
            if (configDataModel == null) {
                return;
            }
            int fKeyCount;
            if (configDataModel.getConfigMetaData().getVersion() < 196610) {
                fKeyCount = 16;
            } else {
                fKeyCount = 32;
            }
            setCurrentId(selectedConsole);
            for (int idxKey = 0; idxKey < fKeyCount; ++idxKey) {
                // Immer mal wieder ermitteln, da sich das Ergebnis aendert !!
                if (null != configDataModel.getConfigDataManager().getFreeFunctionKeyData() || null == copy) {
                    // Pasting skips a key once no unused entry is left, while clearing (copy null)
                    // visits every key; setCurrentKey rescans so replaceKey edits this key's rows.
                    setCurrentKey(idxKey);
                    replaceKey(selectedConsole, idxKey, null == copy ? null : copy.macroKeys[idxKey]);
                }
            }
        }
    }

}
