/*
 * Converts console function-key macros between the configuration data model and CSV, with one row
 * for each occupied key position. The Export side goes through each active console and each
 * function key index. It uses getFunctionKeyData to collect that console's stored FunctionKeyData
 * entries by position, then decodes the packed key and parameter ints into a command name and two
 * readable parameters, turning 1-based object indexes into device ids or user names. The Import
 * side reverses this: it maps header names to columns, resolves console ids, repacks key and
 * parameters, and writes them into existing or free entries, committing per row or rolling back on
 * an exception. Both sides share the bit layout and the special parameter values declared on the
 * interface.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

/**
 * Declares no abstract methods; it only holds the shared constants, the two service classes and
 * the decoding helper.
 */
public interface TeraCsvImExportConsoleMacros {
    
    /**
     * Used by Import to log rows or cell values that cannot be resolved; in most of those cases
     * the import continues and stores 0 for the value.
     */
    public static final System.Logger LOG = System.getLogger(TeraCsvImExportConsoleMacros.class.getName());
    /**
     * Written by Export as the Flavor line of the comment block and returned as the MIME type by
     * both Export and Import.
     */
    public static final String MIME_TYPE = "de.switch.console.macros";
    /**
     * Special 16-bit parameter values that are written through unchanged instead of being resolved
     * as device or user references. CURRENT_USER_VALUE and LOCAL_CPU_VALUE share 0x7fff, and the
     * other four are all 0, so a Connect P2 of 0 matches ASSIGN_VALUE and DISCONNECT_VALUE at
     * once.
     */
    public static final int CURRENT_USER_VALUE = 0x7fff;
    public static final int LOGOUT_VALUE = 0;
    public static final int DISCONNECT_VALUE = 0;
    public static final int LOCAL_CPU_VALUE = 0x7fff;
    public static final int CURRENT_CONDEVICE_VALUE = 0;
    public static final int ASSIGN_VALUE = 0;
    
    /**
     * Registered through the NetBeans Lookup ServiceProvider annotation as a TeraCsvExport under
     * TERA/Csv/Export; canExport offers it only when the configuration holds the CONSOLE data
     * part.
     */
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public final static class Export extends AbstractTeraCsvExport {
        
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsoleMacros_name();
        }
        
        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }
        
        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }
        
        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // The anonymous exporter captures configDataModel, which getP1 and getP2 use to turn
            // stored indexes back into ids and names.
            return new CsvExporter(new TeraCsvFormatter()) {
                
                @Override
                protected void exportImpl() throws IOException {
                    // The comment block starts with the Flavor line, then a null entry, then one
                    // description per column; the function column's description embeds the list of
                    // every Command value.
                    writeCommentBlock(";", Arrays.asList(MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                                                         null,
                                                         Bundle.TeraCsvImExportConsoleMacros_column_id() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_id_comment(),
                                                         Bundle.TeraCsvImExportConsoleMacros_column_name() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_name_comment(),
                                                         Bundle.TeraCsvImExportConsoleMacros_column_key() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_key_comment(),
                                                         Bundle.TeraCsvImExportConsoleMacros_column_pos() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_pos_comment(),
                                                         Bundle.TeraCsvImExportConsoleMacros_column_function() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_function_comment(Arrays.toString(TeraConstants.FunctionKey.Cmd.Command.values())),
                                                         Bundle.TeraCsvImExportConsoleMacros_column_p1() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_p1_comment(),
                                                         Bundle.TeraCsvImExportConsoleMacros_column_p2() + ": ; " + Bundle.TeraCsvImExportConsoleMacros_column_p2_comment()));
                    
                    // Header row; its texts are the same names Import keeps in COLUMN_ORDER, which
                    // lets Import find the columns by name in any order.
                    writeLine(Arrays.asList(Bundle.TeraCsvImExportConsoleMacros_column_id(),
                                            Bundle.TeraCsvImExportConsoleMacros_column_name(),
                                            Bundle.TeraCsvImExportConsoleMacros_column_key(),
                                            Bundle.TeraCsvImExportConsoleMacros_column_pos(),
                                            Bundle.TeraCsvImExportConsoleMacros_column_function(),
                                            Bundle.TeraCsvImExportConsoleMacros_column_p1(),
                                            Bundle.TeraCsvImExportConsoleMacros_column_p2()));
                    
                    // Rows are grouped by console, then by function key index, then by position; a
                    // position without a FunctionKeyData produces no row, so an empty key leaves
                    // nothing in the file.
                    for (ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                        for (int key = 0; key < configDataModel.getConfigMetaData().getFunctionKeysCount(); key++) {
                            // Collects this console's entries for one key, keyed by their stored
                            // position.
                            Map<Integer, FunctionKeyData> data = getFunctionKeyData(configDataModel, consoleData, key);
                            if (!data.isEmpty()) {
                                // Positions are probed from 0 and written 1-based, so stored
                                // position 0 appears as 1 in the position column.
                                for (int pos = 0; pos < configDataModel.getConfigMetaData().getFunctionKeysCount(); pos++) {
                                    final FunctionKeyData fkd = data.get(pos);
                                    if (fkd != null) {
                                        // Each row carries the console id, its name, the key
                                        // label, the 1-based position, the decoded command and
                                        // both decoded parameters; a parameter that cannot be
                                        // resolved reaches convertValue as null.
                                        writeLine(Arrays.asList(convertValue(consoleData.getId()),
                                        consoleData.getName(), getKey(key), convertValue(pos + 1), convertValue(getFunction(fkd)), convertValue(getP1(fkd)), convertValue(getP2(fkd))));
                                    }
                                    
                                }
                            }
                        }
                    }
                }
                
                // Key indexes from 16 upward are labelled S and lower ones F, both counted from 1:
                // index 3 gives F4, 16 gives S1 and 17 gives S2. Import reverses this, so S2
                // becomes 2 - 1 + 16 = 17.
                private String getKey(int key) {
                    if (key >= 16) {
                        return String.format("S%d", key - 16 + 1);
                    }
                    else {
                        return String.format("F%d", key + 1);
                    }
                }
                
                private TeraConstants.FunctionKey.Cmd.Command getFunction(FunctionKeyData fkd) {
                    if (fkd != null) {
                        // The command id sits in bits 25 to 28; for a key of 0x26220005 the masked
                        // value is 0x06000000, and shifting it by 25 gives command id 3.
                        int cmd = (fkd.getKey() & 0x1e000000) >> 25;
                        return TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
                    }
                    return null;
                }
                
                private String getP1(FunctionKeyData fkd) {
                    if (fkd != null) {
                        TeraConstants.FunctionKey.Cmd.Command cmd = getFunction(fkd);
                        // P1 is the upper 16 bits of the parameter and P2 the lower 16, so a
                        // parameter of 0x00050003 gives P1 5 and P2 3.
                        int val = (fkd.getParameter() & 0xffff0000) >> 16;
                        // Device-related commands store P1 as a 1-based console index: 5 is looked
                        // up with getConsoleData(4) and exported as that console's id, while 0
                        // matches CURRENT_CONDEVICE_VALUE and is written as 0.
                        switch (cmd) {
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
                            case MscConnect:
                                if (TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE == val) {
                                    return Integer.toString(val);
                                }
                                else {
                                    ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData(val - 1);
                                    if (consoleData != null) {
                                        return Integer.toString(consoleData.getId());
                                    }
                                }
                                break;
                            // AssignCpu stores P1 as a 1-based CPU index, exported as that CPU's
                            // id.
                            case AssignCpu:
                                CpuData cpuData = configDataModel.getConfigDataManager().getCpuData(val - 1);
                                if (cpuData != null) {
                                    return Integer.toString(cpuData.getId());
                                }
                                break;
                            default:
                                break;
                        }
                        
                        // Commands outside the listed cases, and indexes that resolve to no
                        // console or CPU, give null for P1.
                        return null;
                    }
                    return null;
                }
                
                private String getP2(FunctionKeyData fkd) {
                    if (fkd != null) {
                        TeraConstants.FunctionKey.Cmd.Command cmd = getFunction(fkd);
                        // P2 is masked to the low 16 bits only, so it always comes out in the
                        // range 0 to 65535.
                        int val = fkd.getParameter() & 0x0000ffff;
                        switch (cmd) {
                            case AssignCon:
                                // For AssignCon, P2 is a console reference handled like P1: 0 is
                                // kept, and any other value is a 1-based console index exported as
                                // the console id.
                                if (TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE == val) {
                                    return Integer.toString(val);
                                }
                                else {
                                    ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData(val - 1);
                                    if (consoleData != null) {
                                        return Integer.toString(consoleData.getId());
                                    }
                                }
                                break;
                            case Connect:
                            case ConnectVideo:
                            case ConnectPrivate:
                            case AssignCpu:
                                // For the CPU-related commands, 0 and 0x7fff are written
                                // unchanged; any other value is a 1-based CPU index exported as
                                // the CPU id.
                                if (TeraCsvImExportConsoleMacros.LOCAL_CPU_VALUE == val ||
                                    TeraCsvImExportConsoleMacros.ASSIGN_VALUE == val ||
                                    TeraCsvImExportConsoleMacros.DISCONNECT_VALUE == val) {
                                    return Integer.toString(val);
                                }
                                else {
                                    CpuData cpuData = configDataModel.getConfigDataManager().getCpuData(val - 1);
                                    if (cpuData != null) {
                                        return Integer.toString(cpuData.getId());
                                    }
                                }
                                break;
                            // Login exports P2 as a user name rather than a number unless it is 0
                            // or 0x7fff; Import's loginP2 accepts either form.
                            case Login:
                                if (TeraCsvImExportConsoleMacros.CURRENT_USER_VALUE == val ||
                                    TeraCsvImExportConsoleMacros.LOGOUT_VALUE == val) {
                                    return Integer.toString(val);
                                }
                                else {
                                    UserData userData = configDataModel.getConfigDataManager().getUserData(val - 1);
                                    if (userData != null) {
                                        return userData.getName();
                                    }
                                }
                                break;
                            // MscConnect treats P2 like AssignCon: a console reference, with 0
                            // passed through.
                            case MscConnect:
                                if (TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE == val) {
                                    return Integer.toString(val);
                                }
                                else {
                                    ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData(val - 1);
                                    if (consoleData != null) {
                                        return Integer.toString(consoleData.getId());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        
                        return null;
                    }
                    return null;
                }
                
            };
        }
    }
    
    /**
     * Registered as a TeraCsvImport under TERA/Csv/Import; each data row updates one function key
     * position of one active console.
     */
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public final static class Import extends AbstractTeraCsvImport {
        
        /**
         * The canonical column order. createColumnMapping uses each name's index here as its key,
         * so performImport reads id at 0, key at 2, pos at 3, function at 4, p1 at 5 and p2 at 6.
         */
        private static final String[] COLUMN_ORDER = {
            Bundle.TeraCsvImExportConsoleMacros_column_id(),
            Bundle.TeraCsvImExportConsoleMacros_column_name(),
            Bundle.TeraCsvImExportConsoleMacros_column_key(),
            Bundle.TeraCsvImExportConsoleMacros_column_pos(),
            Bundle.TeraCsvImExportConsoleMacros_column_function(),
            Bundle.TeraCsvImExportConsoleMacros_column_p1(),
            Bundle.TeraCsvImExportConsoleMacros_column_p2()};

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsoleMacros_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }
        
        @Override
        protected Collection<String> getRequiredColumns() {
            // All seven column names are reported as required.
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {

            // Maps each canonical column index to its actual cell index, so
            // cellValues.get(columnMapping.get(n)) works whatever order the file uses.
            Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Consoles are looked up by the text of their id, so only active consoles can be the
            // target of a row.
            Map<String, ConsoleData> consoleMapping = new HashMap<>();
            for (ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                consoleMapping.put(Integer.toString(consoleData.getId()), consoleData);
            }
            
            // Holds the last overwrite-dialog choice across all rows: -1 until asked, then the
            // index of the chosen button (0 overwrite, 1 overwrite all, 2 skip). Once it is 1, the
            // dialog is not shown again for the rest of the import.
            int buttonState = -1;
            for (List<String> cellValues : rowValues) {
                
                // The id cell is trimmed for the lookup but tested for emptiness untrimmed, so an
                // id made only of spaces gets the not-exist message rather than the empty-id
                // message.
                String id = cellValues.get(columnMapping.get(0));
                ConsoleData consoleData = consoleMapping.get(id.trim());
                
                // A row without an id or with an unknown console shows an information dialog and
                // is skipped, and the import continues with the next row.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                                 Bundle.TeraCsvImExportConsoleMacros_import_emptyid_message(),
                                                 Bundle.TeraCsvImExportConsoleMacros_import_emptyid_title(),
                                                 JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                
                if (null == consoleData) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                                 Bundle.TeraCsvImExportConsoleMacros_import_notexist_message(id),
                                                 Bundle.TeraCsvImExportConsoleMacros_import_notexist_title(),
                                                 JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                // Holds the entries changed for this row so they can be rolled back in the catch
                // and committed in the finally block; at most one entry is added per row.
                List<FunctionKeyData> fkdList = new ArrayList<>();
                try {
                    // Each column read is guarded by a mapping check; when a column is absent from
                    // the mapping, the steps that depend on it are skipped.
                    if (columnMapping.get(2) != null) {
                        String keyString = cellValues.get(columnMapping.get(2));
                        if (keyString != null) {
                            int currentKey = -1;
                            // A label starting with neither F nor S is logged and the row is
                            // skipped; a non-numeric suffix throws NumberFormatException, which
                            // the catch below turns into an IOException.
                            if (keyString.startsWith("F")) {
                                currentKey = Integer.valueOf(keyString.substring(1)) - 1;
                            }
                            else if (keyString.startsWith("S")) {
                                currentKey = Integer.valueOf(keyString.substring(1)) - 1 + 16;
                            }
                            else {
                                LOG.log(System.Logger.Level.WARNING, "Wrong Key {0}", keyString);
                                continue;
                            }
                            
                            // The existing entries for this console and key, keyed by position,
                            // decide whether the row overwrites a slot or needs a free entry.
                            Map<Integer, FunctionKeyData> data = getFunctionKeyData(configDataModel, consoleData, currentKey);
                            if (columnMapping.get(3) != null) {
                                int pos = -1;
                                String posString = cellValues.get(columnMapping.get(3));
                                if (posString != null) {
                                    // POS is 1-based in the file, so 1 selects stored position 0.
                                    pos = Integer.valueOf(posString) - 1;
                                    FunctionKeyData fkd = data.get(pos);
                                    // An occupied slot (nonzero key) prompts the user unless
                                    // overwrite-all was chosen earlier; closing the dialog or
                                    // choosing skip leaves the slot unchanged and moves on to the
                                    // next row.
                                    if (fkd != null && fkd.getKey() != 0 && buttonState != 1) {
                                        String[] buttons = new String[]{
                                            Bundle.TeraCsvImExportConsoleMacros_import_button_overwrite(),
                                            Bundle.TeraCsvImExportConsoleMacros_import_button_overwriteall(),
                                            Bundle.TeraCsvImExportConsoleMacros_import_button_skip()
                                        };
                                        buttonState = OptionPane.showOptionDialog(
                                                WindowManager.getInstance().getCurrentComponent(),
                                                Bundle.TeraCsvImExportConsoleMacros_import_existing_message(consoleData.getName()),
                                                Bundle.TeraCsvImExportConsoleMacros_import_existing_title(), JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]
                                        );
                                        
                                        if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                                            continue;
                                        }
                                    }
                                    if (columnMapping.get(4) != null) {
                                        String cmd = cellValues.get(columnMapping.get(4));
                                        // An unknown command name makes the enum valueOf throw
                                        // IllegalArgumentException, which also ends the import
                                        // through the catch.
                                        TeraConstants.FunctionKey.Cmd.Command command = TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
                                        // The console reference packed into the key is the 1-based
                                        // object index getOId() + 1, the same value
                                        // getFunctionKeyData matches against.
                                        fkd = setFunction(configDataModel, consoleData.getOId() + 1, currentKey, pos, fkd, command);
                                        if (fkd != null) {
                                            fkdList.add(fkd);
                                        }
                                        // A command with id 0 clears the slot in setFunction, so
                                        // its parameter cells are not read.
                                        if (command != null && command.getId() != 0) {
                                            if (columnMapping.get(5) != null) {
                                                setP1(configDataModel, fkd, command, cellValues.get(columnMapping.get(5)));
                                            }
                                            if (columnMapping.get(6) != null) {
                                                setP2(configDataModel, fkd, command, cellValues.get(columnMapping.get(6)));
                                            }
                                        }
                                    }
                                }
                                else {
                                    LOG.log(System.Logger.Level.WARNING, "Invalid Pos {0}", posString);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    for (FunctionKeyData fkd : fkdList) {
                        fkd.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                    throw new IOException(Bundle.TeraCsvImExportConsoleMacros_exception_importing(id), e);
                }
                finally {
                    for (FunctionKeyData fkd : fkdList) {
                        fkd.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                    }
                }

            }
        }

        /**
         * Builds the packed key, finds the target entry and writes the key into it. With console
         * index 5, key 2, position 1 and command id 3, the key is 5 | 0x20000 | 0x200000 |
         * 0x6000000 | 0x20000000 = 0x26220005. A null or id-0 command leaves the key at 0, which
         * also resets the parameter to 0. Without an existing entry a free one is requested; if
         * none is left, an error dialog is shown and null is returned, so the row changes nothing.
         */
        private FunctionKeyData setFunction(TeraConfigDataModel model, int currentId, int currentKey, int pos, FunctionKeyData fkd, TeraConstants.FunctionKey.Cmd.Command command) {
            FunctionKeyData localFkd = fkd;
            int key = 0;
            // key layout: console id (bits 0-15), function key (16-20), position (21-24), command (25-28), console flag (29)
            if (command != null && command.getId() != 0) {
                key |= currentId;
                key |= (currentKey << 16);
                key |= (pos << 21);
                key |= (command.getId() << 25);
                key |= 1 << 29;
            }
            if (localFkd == null) {
                localFkd = model.getConfigDataManager().getFreeFunctionKeyData();
                if (localFkd == null) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                                 Bundle.TeraCsvImExportConsoleMacros_new_impossible_text(),
                                                 Bundle.TeraCsvImExportConsoleMacros_new_impossible_title(),
                                                 JOptionPane.ERROR_MESSAGE);
                }
            }
            if (localFkd != null) {
                // The threshold is switched to the UI local-changes level only around the writes
                // and then restored, so the entry keeps its own threshold afterwards.
                Threshold oldThreshold = localFkd.getThreshold();
                localFkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                localFkd.setKey(key);
                if (key == 0) {
                    localFkd.setParameter(0);
                }
                localFkd.setThreshold(oldThreshold);
            }
            return localFkd;
        }

        /**
         * Resolves a P1 cell into the upper 16 bits. 0 is kept; for the console commands a console
         * id becomes that console's getOId() + 1, and for AssignCpu a nonzero CPU id becomes the
         * CPU's getOId() + 1. Unknown ids are logged and stored as 0. An empty cell leaves the
         * parameter untouched, and a non-numeric one throws NumberFormatException to
         * performImport.
         */
        private void setP1(TeraConfigDataModel model, FunctionKeyData fkd, TeraConstants.FunctionKey.Cmd.Command command, String p1String) {
            if (!p1String.isEmpty()) {
                int p1 = Integer.valueOf(p1String);
                int value = 0;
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
                    case MscConnect:
                        if (p1 == TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE) {
                            value = p1;
                        }
                        else {
                            ConsoleData p1ConsoleData = model.getConfigDataManager().getConsoleData4ID(p1);
                            if (p1ConsoleData != null) {
                                value = p1ConsoleData.getOId() + 1;
                            }
                            else {
                                LOG.log(System.Logger.Level.WARNING, "Invalid CON Device ID {0}", Integer.toString(p1));
                            }
                        }
                        break;
                    case AssignCpu:
                        if (p1 != TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE) {
                            CpuData p1CpuData = model.getConfigDataManager().getCpuData4ID(p1);
                            if (p1CpuData != null) {
                                value = p1CpuData.getOId() + 1;
                            }
                            else {
                                LOG.log(System.Logger.Level.WARNING, "Invalid CPU Device ID {0}", Integer.toString(p1));
                            }
                        }
                        break;
                    default:
                        break;
                }

                if (fkd != null) {
                    Threshold oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Only the upper half is replaced, and the lower half (P2) is kept: console
                    // index 5 over a parameter of 0x00000003 gives 0x00050003.
                    int parameter = fkd.getParameter();
                    parameter &= 0x0000ffff;
                    parameter |= (value << 16);
                    fkd.setParameter(parameter);
                    fkd.setThreshold(oldThreshold);
                }
            }
        }

        /**
         * Picks a resolver by command and writes its result into the lower 16 bits, keeping P1; a
         * non-empty cell for a command without a case stores 0.
         */
        private void setP2(TeraConfigDataModel model, FunctionKeyData fkd, TeraConstants.FunctionKey.Cmd.Command command, String p2String) {
            if (!p2String.isEmpty()) {
                int value = 0;
                switch (command) {
                    case Connect:
                    case ConnectVideo:
                    case ConnectPrivate:
                    case AssignCpu:
                        value = assignCpuP2(model, p2String);
                        break;
                    case AssignCon:
                        value = assignConP2(model, p2String);
                        break;
                    case Login:
                        value = loginP2(model, p2String);
                        break;
                    case MscConnect:
                        value = mscConnectP2(model, p2String);
                        break;
                    default:
                        break;
                }

                if (fkd != null) {
                    Threshold oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    int parameter = fkd.getParameter();
                    // Clearing the low half before the OR lets a new P2 replace the old one:
                    // 0x00050003 with value 7 becomes 0x00050007.
                    parameter &= 0xffff0000;
                    parameter |= value;
                    fkd.setParameter(parameter);
                    fkd.setThreshold(oldThreshold);
                }
            }
        }
        
        /**
         * Maps the canonical index of each header name to that name's position in the header. A
         * header of name, id, key gives {1=0, 0=1, 2=2}; an unrecognized header is stored under
         * key -1, and a repeated name keeps its last position.
         */
        private static Map<Integer, Integer> createColumnMapping(List<String> header, String... columns) {
            Map<Integer, Integer> columnMapping = new HashMap<>();
            List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

        /**
         * 0 and 0x7fff are passed through; any other number is a CPU id turned into getOId() + 1,
         * or into 0 with a warning when no CPU has that id.
         */
        private int assignCpuP2(TeraConfigDataModel model, String p2String) {
            int value = 0;
            int p2 = Integer.valueOf(p2String);
            if (0 == p2 || TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE == p2 || TeraCsvImExportConsoleMacros.LOCAL_CPU_VALUE == p2) {
                value = p2;
            }
            else {
                CpuData p2CpuData = model.getConfigDataManager().getCpuData4ID(p2);
                if (p2CpuData != null) {
                    value = p2CpuData.getOId() + 1;
                }
                else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid CPU Device ID {0}", Integer.toString(p2));
                }
            }
            return value;
        }

        /**
         * 0 is kept; any other number must be an existing console id and becomes that console's
         * getOId() + 1, otherwise 0 is stored and a warning logged.
         */
        private int assignConP2(TeraConfigDataModel model, String p2String) {
            int value = 0;
            int p2 = Integer.valueOf(p2String);
            if (TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE == p2) {
                value = p2;
            }
            else {
                ConsoleData p2ConsoleData = model.getConfigDataManager().getConsoleData4ID(p2);
                if (p2ConsoleData != null) {
                    value = p2ConsoleData.getOId() + 1;
                }
                else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid CON Device ID {0}", Integer.toString(p2));
                }
            }
            return value;
        }

        /**
         * Accepts either a number or a user name. Only 0 and 0x7fff are kept as numbers;
         * everything else, other numbers included, is compared by exact, case-sensitive name
         * against the active users, and a match yields getOId() + 1. A user with OId 3 therefore
         * resolves to 4, and an unmatched text stores 0 with a warning.
         */
        private int loginP2(TeraConfigDataModel model, String p2String) {
            int value = 0;
            int p2 = 0;
            boolean isNumber = true;
            try {
                p2 = Integer.valueOf(p2String);
            }
            catch (NumberFormatException e) {
                isNumber = false;
            }

            // && binds tighter than ||, so the name lookup runs when the text is not a number, or
            // when the number is neither 0 nor 0x7fff.
            if (!isNumber || TeraCsvImExportConsoleMacros.LOGOUT_VALUE != p2 && TeraCsvImExportConsoleMacros.CURRENT_USER_VALUE != p2) {
                boolean found = false;
                for (UserData userData : model.getConfigDataManager().getActiveUsers()) {
                    if (userData.getName().equals(p2String)) {
                        value = userData.getOId() + 1;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    LOG.log(System.Logger.Level.WARNING, "Invalid User {0}", p2String);
                }
            }
            else {
                // Reached only when the text parsed as 0 or 0x7fff, so parsing it again cannot
                // fail.
                value = Integer.valueOf(p2String);
            }
            return value;
        }

        /**
         * Resolves P2 for MscConnect the same way as assignConP2: 0 is kept, a console id becomes
         * getOId() + 1, and an unknown id becomes 0 with a warning.
         */
        private int mscConnectP2(TeraConfigDataModel model, String p2String) {
            int value = 0;
            int p2 = Integer.valueOf(p2String);
            if (TeraCsvImExportConsoleMacros.CURRENT_CONDEVICE_VALUE == p2) {
                value = p2;
            }
            else {
                ConsoleData p2ConsoleData = model.getConfigDataManager().getConsoleData4ID(p2);
                if (p2ConsoleData != null) {
                    value = p2ConsoleData.getOId() + 1;
                }
                else {
                    LOG.log(System.Logger.Level.WARNING, "Invalid CON Device ID {0}", Integer.toString(p2));
                }
            }
            return value;
        }
    }

    /**
     * Scans every FunctionKeyData in the configuration and returns those for one console and one
     * function key, keyed by stored position. An entry matches when console flag bit 29 is set,
     * its low 16 bits are nonzero and equal the console's getOId() + 1, and bits 16 to 20 equal
     * currentKey. The key 0x26220005 thus matches console OId 4 and key 2, and lands under
     * position 1. Entries whose key was cleared to 0 never match. When two entries share a
     * position, the later one in iteration order replaces the earlier.
     */
    public static Map<Integer, FunctionKeyData> getFunctionKeyData(TeraConfigDataModel model, ConsoleData consoleData, int currentKey) {
        Map<Integer, FunctionKeyData> data = new HashMap<>();
        for (FunctionKeyData fkd : model.getConfigData().getFunctionKeyDatas()) {
            int key = fkd.getKey();
            int id = key & 0xffff;
            int fkey = (key & 0x001f0000) >> 16;
            int pos = (key & 0x01e00000) >> 21;
            boolean isConsole = ((key & 0x20000000) == 0x20000000);
            if (isConsole) {
                if (consoleData.getOId() + 1 == id
                    && id != 0
                    && fkey != -1
                    && fkey == currentKey) {
                    data.put(pos, fkd);
                }
            }
        }
        return data;
    }
    
}
