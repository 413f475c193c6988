/*
 * Moves per-user function-key macros between the configuration model and a CSV table with the
 * columns name, key, pos, function, p1 and p2. Export walks each active user and key index and
 * fetches that user's FunctionKeyData through getFunctionKeyData. It decodes the packed key word
 * and the two 16-bit halves of the parameter word, and turns stored index+1 references back into
 * device IDs or user names. Import reverses this row by row: it parses the key label and position,
 * finds or allocates a slot, packs user, key, position and command into the key word, then writes
 * P1 into the high half of the parameter and P2 into the low half. Both sides share the bit layout
 * decoded in getFunctionKeyData and the sentinel constants, which are copied as-is while other
 * values are translated.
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

public interface TeraCsvImExportUserMacros {
    
    /**
     * Identifies this table flavor; the exporter writes it into the leading "Flavor:" comment
     * line, and both Export and Import report it from getMimeType.
     */
    public static final String MIME_TYPE = "de.switch.user.macros";
    
    @SuppressWarnings("constant")
    static final System.Logger LOG = System.getLogger(TeraCsvImExportUserMacros.class.getName());
    
    /**
     * Short.MAX_VALUE (32767) is the largest value that fits a signed 16-bit half of the parameter
     * word; it passes through unchanged as a Login P2, and through LOCAL_CPU_VALUE as a CPU-type
     * P2.
     */
    static final int CURRENT_USER_VALUE = Short.MAX_VALUE;
    /**
     * LOGOUT_VALUE, DISCONNECT_VALUE, CURRENT_CONDEVICE_VALUE and ASSIGN_VALUE all equal 0, so a
     * stored 0 cannot be told apart by value; the command decides its meaning, and the paths that
     * test these constants write it as "0".
     */
    static final int LOGOUT_VALUE = 0;
    static final int DISCONNECT_VALUE = 0;
    /**
     * Shares 32767 with CURRENT_USER_VALUE, so in a CPU-type P2 that value is kept as-is instead
     * of being looked up as a CPU index.
     */
    static final int LOCAL_CPU_VALUE = CURRENT_USER_VALUE;
    static final int CURRENT_CONDEVICE_VALUE = 0;
    static final int ASSIGN_VALUE = 0;
    
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserMacros_name();
        }
        
        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }
        
        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }
        
        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // The anonymous exporter captures configDataModel from the enclosing call, so every
            // lookup in the helpers below resolves against that one model.
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // Writes a comment block, passing ";" as the first argument, that starts with
                    // the flavor line, then a null entry, then one "column: ; explanation" line
                    // per column; the function column's explanation lists every Command constant
                    // from values().
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportUserMacros_column_name() + ": ; " + Bundle.TeraCsvImExportUserMacros_column_name_comment(),
                            Bundle.TeraCsvImExportUserMacros_column_key() + ": ; " + Bundle.TeraCsvImExportUserMacros_column_key_comment(),
                            Bundle.TeraCsvImExportUserMacros_column_pos() + ": ; " + Bundle.TeraCsvImExportUserMacros_column_pos_comment(),
                            Bundle.TeraCsvImExportUserMacros_column_function() + ": ; " + Bundle.TeraCsvImExportUserMacros_column_function_comment(Arrays.toString(TeraConstants.FunctionKey.Cmd.Command.values())),
                            Bundle.TeraCsvImExportUserMacros_column_p1() + ": ; " + Bundle.TeraCsvImExportUserMacros_column_p1_comment(),
                            Bundle.TeraCsvImExportUserMacros_column_p2() + ": ; " + Bundle.TeraCsvImExportUserMacros_column_p2_comment()
                    ));
                    
                    // The header row's order matches Import.COLUMN_ORDER, though the import maps
                    // columns by header text, so column order does not matter on read.
                    writeLine(Arrays.asList(
                    Bundle.TeraCsvImExportUserMacros_column_name(),
                    Bundle.TeraCsvImExportUserMacros_column_key(),
                    Bundle.TeraCsvImExportUserMacros_column_pos(),
                    Bundle.TeraCsvImExportUserMacros_column_function(),
                    Bundle.TeraCsvImExportUserMacros_column_p1(),
                    Bundle.TeraCsvImExportUserMacros_column_p2()
                    ));
                    
                    // Rows come out grouped by active user, then by key index, then by position; a
                    // key with no slots for the user produces no rows.
                    for (UserData userData : configDataModel.getConfigDataManager().getActiveUsers()) {
                        for (int key = 0; key < configDataModel.getConfigMetaData().getFunctionKeysCount(); key++) {
                            Map<Integer, FunctionKeyData> data = getFunctionKeyData(configDataModel, userData, key);
                            if (!data.isEmpty()) {
                                // Positions are scanned with the same bound as keys; a position
                                // missing from the map is skipped, so gaps in a macro leave no
                                // empty rows.
                                for (int pos = 0; pos < configDataModel.getConfigMetaData().getFunctionKeysCount(); pos++) {
                                    FunctionKeyData fkd = data.get(pos);
                                    if (fkd != null) {
                                        // Each row holds the user name, key label, 1-based
                                        // position (stored 0 is written as 1), the command, and
                                        // decoded P1 and P2; P1 or P2 is null when the command
                                        // takes no such parameter or the referenced device is not
                                        // found.
                                        writeLine(Arrays.asList(
                                        userData.getName(), // name
                                        getKey(key), // key
                                        convertValue(pos + 1), // pos 0 = 1
                                        convertValue(getFunction(fkd)), // function
                                        convertValue(getP1(fkd)), // p1
                                        convertValue(getP2(fkd)) // p2
                                        ));
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Key indices 0-15 become F1-F16 and 16 upward become S1, S2 and so on; index 3
                // gives "F4" and index 17 gives "S2". The import parses these labels back with the
                // inverse arithmetic.
                private String getKey(final int key) {
                    if (key >= 16) {
                        return String.format("S%d", key - 16 + 1);
                    } else {
                        return String.format("F%d", key + 1);
                    }
                }
                
                private TeraConstants.FunctionKey.Cmd.Command getFunction(FunctionKeyData fkd) {
                    if (fkd != null) {
                        // Bits 25-28 of the key word hold the command ID; key 0x06220005 masks to
                        // 0x06000000, and shifting right by 25 gives 3.
                        int cmd = 0x1E000000 & fkd.getKey();
                        
                        cmd = cmd >> 25;
                        return TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
                    }
                    return null;
                }
                
                private String getP1(FunctionKeyData fkd) {
                    if (fkd != null) {
                        TeraConstants.FunctionKey.Cmd.Command cmd = getFunction(fkd);
                        // P1 lives in the upper 16 bits of the parameter word; parameter
                        // 0x00030007 yields 3.
                        int val = ~0xFFFF & fkd.getParameter();
                        val = val >> 16;
                        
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
                            case MscConnect: {
                                // 0 means the current console and is written unchanged; any other
                                // value is an index+1, so the console at index val-1 is fetched
                                // and its device ID written. A stored 3 reads the console at index
                                // 2.
                                if (CURRENT_CONDEVICE_VALUE == val) {
                                    return Integer.toString(val);
                                }
                                
                                ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData(val - 1);
                                if (consoleData != null) {
                                    return Integer.toString(consoleData.getId());
                                }
                                // When no console exists at that index, break leads to return null
                                // and the cell stays empty.
                                break;
                            }
                            case AssignCpu: {
                                // AssignCpu's P1 has no sentinel check here; it is always read as
                                // a CPU index+1 and written as that CPU's device ID.
                                CpuData cpuData = configDataModel.getConfigDataManager().getCpuData(val - 1);
                                if (cpuData != null) {
                                    return Integer.toString(cpuData.getId());
                                }
                            }
                            break;
                            
                            default:
                                break;
                        }
                    }
                    return null;
                }
                
                private String getP2(FunctionKeyData fkd) {
                    if (fkd != null) {
                        TeraConstants.FunctionKey.Cmd.Command cmd = getFunction(fkd);
                        // P2 is the lower 16 bits of the parameter word; commands without a case
                        // below produce no P2.
                        int val = 0xFFFF & fkd.getParameter();
                        switch (cmd) {
                            case Connect:
                            case ConnectVideo:
                            case ConnectPrivate:
                            case AssignCpu:
                                // Connect-type commands share the CPU decoding here, so their P2
                                // refers to a CPU while their P1 refers to a console.
                                return assignCpuP2(val);
                                
                            case AssignCon:
                                return assignConP2(val);
                                
                            case Login:
                                return loginP2(val);
                                
                            case MscConnect:
                                return mscConnectP2(val);
                                
                            default:
                                break;
                        }
                    }
                    return null;
                }
                
                // AssignCon's P2 uses the same decoding as console P1: 0 passes through, otherwise
                // the index+1 resolves to a console ID, or null when no console is there.
                private String assignConP2(int val) {
                    if (CURRENT_CONDEVICE_VALUE == val) {
                        return Integer.toString(val);
                    } else {
                        ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData(val - 1);
                        if (consoleData != null) {
                            return Integer.toString(consoleData.getId());
                        }
                    }
                    return null;
                }
                
                private String assignCpuP2(int val) {
                    // 0 and 32767 are sentinels written verbatim; only other values are read as a
                    // CPU index+1.
                    if ((CURRENT_CONDEVICE_VALUE == val) || (LOGOUT_VALUE == val) || (LOCAL_CPU_VALUE == val)) {
                        return Integer.toString(val);
                    } else {
                        CpuData cpuData = configDataModel.getConfigDataManager().getCpuData(val - 1);
                        if (cpuData != null) {
                            return Integer.toString(cpuData.getId());
                        }
                    }
                    return null;
                }
                
                // Unlike the other decoders this yields a user name, not a number, which
                // Import.loginP2 later matches by name.
                private String loginP2(int val) {
                    if ((LOGOUT_VALUE == val) || (CURRENT_USER_VALUE == val)) {
                        return Integer.toString(val);
                    } else {
                        UserData userData = configDataModel.getConfigDataManager().getUserData(val - 1);
                        if (userData != null) {
                            return userData.getName();
                        }
                    }
                    return null;
                }
                
                // 0 stands for ASSIGN_VALUE and is written as-is; other values resolve to a
                // console ID.
                private String mscConnectP2(int val) {
                    if (ASSIGN_VALUE == val) {
                        return Integer.toString(val);
                    } else {
                        ConsoleData consoleData = configDataModel.getConfigDataManager().getConsoleData(val - 1);
                        if (consoleData != null) {
                            return Integer.toString(consoleData.getId());
                        }
                    }
                    return null;
                }
            };
        }
    }
    
    /**
     * Registered as an import provider under TERA/Csv/Import; canImport offers it only when the
     * configuration includes user data.
     */
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {
        
        /**
         * The expected header texts, whose array positions are the indices performImport uses: 0
         * name, 1 key, 2 pos, 3 function, 4 p1, 5 p2.
         */
        private static final String[] COLUMN_ORDER = new String[]{
            Bundle.TeraCsvImExportUserMacros_column_name(),
            Bundle.TeraCsvImExportUserMacros_column_key(),
            Bundle.TeraCsvImExportUserMacros_column_pos(),
            Bundle.TeraCsvImExportUserMacros_column_function(),
            Bundle.TeraCsvImExportUserMacros_column_p1(),
            Bundle.TeraCsvImExportUserMacros_column_p2()
        };
        
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserMacros_name();
        }
        
        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }
        
        @Override
        protected Collection<String> getRequiredColumns() {
            return Arrays.asList(COLUMN_ORDER);
        }
        
        @Override
        public boolean canImport(TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }
        
        @Override
        protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
            // Maps each expected column index to that header's position in the file, so columns
            // may appear in any order.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Rows name users by name, so active users are indexed by name; when two share a name,
            // the later one from getActiveUsers wins.
            final Map<String, UserData> userMapping = new HashMap<>();
            for (UserData userData : configDataModel.getConfigDataManager().getActiveUsers()) {
                userMapping.put(userData.getName(), userData);
            }
            // Keeps the last overwrite answer across rows: -1 before any prompt, 0 overwrite this
            // slot, 1 overwrite all, 2 skip. Only 1 stops further prompts; after 0 or 2 the next
            // conflict asks again.
            int buttonState = -1;
            for (List<String> cellValues : rowValues) {
                final String name = cellValues.get(columnMapping.get(0));
                // The lookup trims the name but the emptiness check below uses the raw cell, so a
                // name of only blanks passes that check and then shows the same message as an
                // unknown user.
                final UserData userData = userMapping.get(name.trim());
                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserMacros_import_empty_message(),
                            Bundle.TeraCsvImExportUserMacros_import_empty_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                if (null == userData) {
                    // An unknown user shows the empty-name message and the row is skipped before
                    // anything has changed.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserMacros_import_empty_message(),
                            Bundle.TeraCsvImExportUserMacros_import_empty_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                // Collects the slots this row changed so the catch can roll them back and the
                // finally block can commit them.
                List<FunctionKeyData> fkdList = new ArrayList<>();
                try {
                    if (columnMapping.get(1) != null) {
                        final String keyString = cellValues.get(columnMapping.get(1));
                        if (keyString != null) {
                            int currentKey = -1;
                            // "F3" gives key 2 and "S2" gives 2 - 1 + 16 = 17, the inverse of
                            // Export.getKey. A non-numeric suffix throws NumberFormatException,
                            // which the catch turns into an IOException that ends the import.
                            if (keyString.startsWith("F")) {
                                currentKey = Integer.valueOf(keyString.substring(1)) - 1;
                            } else if (keyString.startsWith("S")) {
                                currentKey = Integer.valueOf(keyString.substring(1)) - 1 + 16;
                            } else {
                                //Invalid Key
                                LOG.log(System.Logger.Level.WARNING, "Wrong Key {0}", keyString);
                                // A continue inside the try still runs the finally block, which
                                // commits whatever fkdList holds, here nothing.
                                continue;
                            }
                            // The user's existing slots for this key, keyed by 0-based position.
                            Map<Integer, FunctionKeyData> data = getFunctionKeyData(configDataModel, userData, currentKey);
                            if (columnMapping.get(2) != null) {
                                int pos = -1;
                                final String posString = cellValues.get(columnMapping.get(2));
                                if (posString != null) {
                                    // Positions are 1-based in the file, so "1" selects stored
                                    // position 0.
                                    pos = Integer.valueOf(posString) - 1;
                                } else {
                                    //Invalid Pos
                                    LOG.log(System.Logger.Level.WARNING, "Invalid Pos {0}", posString);
                                    continue;
                                }
                                FunctionKeyData fkd = data.get(pos);
                                // A slot with a nonzero key word is occupied; the user is asked
                                // before it is overwritten unless "overwrite all" was chosen
                                // earlier.
                                if ((fkd != null) && (fkd.getKey() != 0)) {
                                    if (buttonState != 1) {
                                        //ask if overwrite?
                                        final String[] buttons = new String[]{
                                            Bundle.TeraCsvImExportUserMacros_import_button_overwrite(),
                                            Bundle.TeraCsvImExportUserMacros_import_button_overwriteall(),
                                            Bundle.TeraCsvImExportUserMacros_import_button_skip()
                                        };
                                        
                                        buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                                                Bundle.TeraCsvImExportUserMacros_import_existing_message(userData.getName()),
                                                Bundle.TeraCsvImExportUserMacros_import_existing_title(),
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                buttons,
                                                buttons[0]);
                                        
                                        // Closing the dialog or choosing skip (button index 2)
                                        // leaves this row untouched.
                                        if ((buttonState == JOptionPane.CLOSED_OPTION) || (buttonState == 2)) {
                                            continue;
                                        }
                                    }
                                }
                                if (columnMapping.get(3) != null) {
                                    final String cmd = cellValues.get(columnMapping.get(3));
                                    // Enum lookup by exact constant name; an unknown or mis-cased
                                    // name throws IllegalArgumentException and aborts the import
                                    // through the catch.
                                    final TeraConstants.FunctionKey.Cmd.Command command = TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
                                    // The owner is stored as OId + 1, keeping 0 free;
                                    // getFunctionKeyData ignores slots whose owner field is 0.
                                    fkd = setFunction(configDataModel, userData.getOId() + 1, currentKey, pos, fkd, command);
                                    // Null only when no slot existed and no free one was left; the
                                    // error dialog has already been shown, so the row is skipped.
                                    if (fkd == null) {
                                        continue;
                                    }
                                    fkdList.add(fkd);
                                    // A null or ID-0 command has cleared the slot, key and
                                    // parameter both zeroed, so P1 and P2 are not applied.
                                    if ((command == null) || (0 == command.getId())) {
                                        continue;
                                    }
                                    if (columnMapping.get(4) != null) {
                                        // P1 goes in before P2, but each setter touches only its
                                        // own half of the parameter word, so their order does not
                                        // change the result.
                                        setP1(configDataModel, fkd, command, cellValues.get(columnMapping.get(4)));
                                    }
                                    if (columnMapping.get(5) != null) {
                                        setP2(configDataModel, fkd, command, cellValues.get(columnMapping.get(5)));
                                    }
                                    
                                }
                                
                            }
                        }
                    }
                } catch (final Exception e) {
                    // On any failure the row's changed slots are rolled back at
                    // THRESHOLD_LOCAL_CHANGES, the finally block then still commits the same list
                    // at the UI threshold, and the thrown IOException carries the row's name.
                    for (FunctionKeyData fkd : fkdList) {
                        fkd.rollback(UserData.THRESHOLD_LOCAL_CHANGES);
                    }
                    throw new IOException(Bundle.TeraCsvImExportUserMacros_exception_importing(name), e);
                }
                finally {
                    for (FunctionKeyData fkd : fkdList) {
                        fkd.commit(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    }
                }
            }
            
        }
        
        /**
         * Packs the key word: bits 0-15 user OId+1, 16-20 key index, 21-24 position, 25-28 command
         * ID. User OId 4, key F3 (2), position 2 (stored 1) and command ID 3 give 5 | 0x20000 |
         * 0x200000 | 0x6000000 = 0x06220005. A null or ID-0 command leaves the key at 0.
         */
        private FunctionKeyData setFunction(final TeraConfigDataModel model, final int currentId, final int currentKey, final int pos, FunctionKeyData fkd, final TeraConstants.FunctionKey.Cmd.Command command) {
            int key = 0;
            if ((command != null) && (0 != command.getId())) {
                key |= currentId;
                key = (currentKey << 16) | key;
                key = (pos << 21) | key;
                key = (command.getId() << 25) | key;
            }
            if (fkd == null) {
                // With no existing slot a free one is taken from the data manager; when none is
                // left an error dialog is shown and null is returned.
                fkd = model.getConfigDataManager().getFreeFunctionKeyData();
                if (fkd == null) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.TeraCsvImExportUserMacros_new_impossible_text(),
                            Bundle.TeraCsvImExportUserMacros_new_impossible_title(),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            if (fkd != null) {
                //save old threshold
                Threshold oldThreshold = fkd.getThreshold();
                fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                fkd.setKey(key);
                if (key == 0) {
                    // Clearing the slot also zeroes both parameter halves so no old P1 or P2 stays
                    // behind.
                    fkd.setParameter(0);
                }
                //set old threshold
                fkd.setThreshold(oldThreshold);
            }
            return fkd;
        }
        
        private void setP1(final TeraConfigDataModel model, final FunctionKeyData fkd, final TeraConstants.FunctionKey.Cmd.Command command, final String p1String) {
            if (!p1String.isEmpty()) {
                // An empty cell leaves the parameter untouched; a non-numeric one throws
                // NumberFormatException up to performImport.
                final int p1 = Integer.valueOf(p1String);
                int value = 0x0; //CURRENT_CONDEVICE_VALUE or LOGOUT_VALUE
                // Commands without a case here keep value 0.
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
                        value = assignConP1(model, p1);
                        break;
                    case AssignCpu:
                        value = assignCpuP1(model, p1);
                        break;
                    
                }
                if (fkd != null) {
                    //save old threshold
                    Threshold oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    int parameter = fkd.getParameter();
                    // Keeps P2 in the low half and puts the new P1 in the high half; parameter
                    // 0x00030007 with value 9 becomes 0x00090007.
                    parameter = parameter & 0xFFFF;
                    parameter = (value << 16) | parameter;
                    fkd.setParameter(parameter);
                    //set old threshold
                    fkd.setThreshold(oldThreshold);
                }
            }
        }
        
        private void setP2(final TeraConfigDataModel model, final FunctionKeyData fkd, final TeraConstants.FunctionKey.Cmd.Command command, final String p2String) {
            if (!p2String.isEmpty()) {
                int value = 0x0; //CURRENT_CONDEVICE_VALUE or LOGOUT_VALUE
                // Follows the same grouping as Export.getP2: connect-type commands and AssignCpu
                // take a CPU, AssignCon a console, Login a user, MscConnect a console or 0.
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
                }
                if (fkd != null) {
                    //save old threshold
                    Threshold oldThreshold = fkd.getThreshold();
                    fkd.setThreshold(FunctionKeyData.THRESHOLD_UI_LOCAL_CHANGES);
                    int parameter = fkd.getParameter();
                    // Keeps P1 in the high half and replaces the low half; parameter 0x00030007
                    // with value 5 becomes 0x00030005.
                    parameter = parameter & 0xFFFF0000;
                    parameter = value | parameter;
                    fkd.setParameter(parameter);
                    //set old threshold
                    fkd.setThreshold(oldThreshold);
                }
            }
        }
        
        /**
         * Turns a console device ID into the stored index+1; the ID of the console at OId 2 is
         * stored as 3, which the export resolves back with getConsoleData(3 - 1). 0 passes
         * through, and an unknown ID is logged and stored as 0.
         */
        private int assignConP1(final TeraConfigDataModel model, final int p1) {
            //0 = ASSIGN
            int value = 0x0; //CURRENT_CONDEVICE_VALUE or LOGOUT_VALUE
            if (p1 == CURRENT_CONDEVICE_VALUE) {
                value = p1;
            } else {
                //oId + 1 otherwise
                final ConsoleData p1ConsoleData = model.getConfigDataManager().getConsoleData4ID(p1);
                if (p1ConsoleData != null) {
                    value = p1ConsoleData.getOId() + 1;
                } else {
                    //invalid id
                    LOG.log(System.Logger.Level.WARNING, "Invalid CON Device ID {0}", Integer.toString(p1));
                }
            }
            return value;
        }
        
        /**
         * 0 yields 0 by default; any other number is a CPU device ID turned into OId+1, or 0 with
         * a warning when no CPU has that ID.
         */
        private int assignCpuP1(final TeraConfigDataModel model, final int p1) {
            //0 = NONE
            int value = 0x0; //CURRENT_CONDEVICE_VALUE or LOGOUT_VALUE
            if (p1 != CURRENT_CONDEVICE_VALUE) {
                //oId + 1 otherwise
                final CpuData p1CpuData = model.getConfigDataManager().getCpuData4ID(p1);
                if (p1CpuData != null) {
                    value = p1CpuData.getOId() + 1;
                } else {
                    //invalid id
                    LOG.log(System.Logger.Level.WARNING, "Invalid CPU Device ID {0}", Integer.toString(p1));
                }
            }
            return value;
        }
        
        /**
         * 0 and 32767 pass through verbatim; other values are CPU device IDs converted to OId+1,
         * and unknown ones are logged and become 0. A non-numeric cell throws
         * NumberFormatException.
         */
        private int assignCpuP2(final TeraConfigDataModel model, final String p2String) {
            int value = 0x0; //CURRENT_CONDEVICE_VALUE or LOGOUT_VALUE or LOCAL_CPU_VALUE
            final int p2 = Integer.valueOf(p2String);
            if ((CURRENT_CONDEVICE_VALUE == p2) || (LOGOUT_VALUE == p2) || (LOCAL_CPU_VALUE == p2)) {
                value = p2;
            } else {
                //oId + 1 otherwise
                final CpuData p2CpuData = model.getConfigDataManager().getCpuData4ID(p2);
                if (p2CpuData != null) {
                    value = p2CpuData.getOId() + 1;
                } else {
                    //invalid id
                    LOG.log(System.Logger.Level.WARNING, "Invalid CPU Device ID {0}", Integer.toString(p2));
                }
            }
            return value;
        }
        
        /**
         * Same conversion as assignConP1, but it parses the cell itself, so non-numeric text
         * throws NumberFormatException up to performImport.
         */
        private int assignConP2(final TeraConfigDataModel model, final String p2String) {
            //0 = ASSIGN
            int value = 0x0; //CURRENT_CONDEVICE_VALUE or LOGOUT_VALUE
            final int p2 = Integer.valueOf(p2String);
            if (p2 == CURRENT_CONDEVICE_VALUE) {
                value = p2;
            } else {
                //oId + 1 otherwise
                final ConsoleData p2ConsoleData = model.getConfigDataManager().getConsoleData4ID(p2);
                if (p2ConsoleData != null) {
                    value = p2ConsoleData.getOId() + 1;
                } else {
                    //invalid id
                    LOG.log(System.Logger.Level.WARNING, "Invalid CON Device ID {0}", Integer.toString(p2));
                }
            }
            return value;
        }
        
        /**
         * Accepts the sentinels 0 or 32767, or a user name as the export writes it; any other
         * text, including numbers other than the sentinels, is matched against active user names
         * and stored as OId+1, or logged and stored as 0.
         */
        private int loginP2(final TeraConfigDataModel model, final String p2String) {
            int value = 0x0; //LOGOUT_VALUE or CURRENT_USER_VALUE
            int p2 = 0x0;
            boolean isNumber = true;
            try {
                p2 = Integer.valueOf(p2String);
            } catch (NumberFormatException e) {
                isNumber = false;
            }
            if (isNumber && ((LOGOUT_VALUE == p2) || (CURRENT_USER_VALUE == p2))) {
                value = Integer.valueOf(p2String);
            } else {
                //oId + 1 otherwise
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
            return value;
        }
        
        /**
         * 0 (ASSIGN) passes through; other values are console device IDs mapped to OId+1, and
         * unknown IDs are logged and become 0.
         */
        private int mscConnectP2(final TeraConfigDataModel model, final String p2String) {
            //0 = ASSIGN
            int value = 0x0; //ASSIGN_VALUE
            final int p2 = Integer.valueOf(p2String);
            if (p2 == ASSIGN_VALUE) {
                value = p2;
            } else {
                //oId + 1 otherwise
                final ConsoleData p2ConsoleData = model.getConfigDataManager().getConsoleData4ID(p2);
                if (p2ConsoleData != null) {
                    value = p2ConsoleData.getOId() + 1;
                } else {
                    //invalid id
                    LOG.log(System.Logger.Level.WARNING, "Invalid CON Device ID {0}", Integer.toString(p2));
                }
            }
            return value;
        }
        
        /**
         * Returns expected-column index to header position; header [key, name, pos, function, p1,
         * p2] maps 1 to 0 and 0 to 1. Unrecognized headers all land under key -1, and a repeated
         * header keeps its last position.
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }
    }
    
    /**
     * Decodes every slot's key word and returns this user's slots for one key, keyed by position:
     * bits 0-15 must equal the user's OId+1 and be nonzero, bits 16-20 must equal currentKey, and
     * bit 29 must be clear. Positions come from bits 21-24 (0-15); when two slots share a
     * position, the later one replaces the earlier.
     */
    static Map<Integer, FunctionKeyData> getFunctionKeyData(final TeraConfigDataModel model, final UserData userData, final int currentKey) {
        Map<Integer, FunctionKeyData> data = new HashMap<>();
        for (final FunctionKeyData fkd : model.getConfigData().getFunctionKeyDatas()) {
            final int key = fkd.getKey();
            final int id = 0xFFFF & key;
            final int fkey = (0x1F0000 & key) >> 16;
            final int pos = (0x1E00000 & key) >> 21;
            final boolean isUser = (0x20000000 & key) != 0x20000000;
            if ((isUser) && ((userData.getOId() + 1) == id) && (id != 0) && (fkey != -1)) {
                if (fkey == (currentKey)) {
                    data.put(pos, fkd);
                }
            }
        }
        return data;
    }
}
