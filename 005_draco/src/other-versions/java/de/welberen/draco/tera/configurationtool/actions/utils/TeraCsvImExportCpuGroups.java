/*
 * Exports the active CPU groups of a configuration to CSV and imports them back, as two service
 * providers that share one flavor string. The export writes a comment block, a header row and then
 * one id/name row per active group. The import matches each row to an existing group by its id
 * string, or takes a free CPU slot for an unknown id. It asks before it overwrites an existing
 * group, unless the user chose "Overwrite All" earlier. Each row is committed on its own, so a
 * failure aborts the import but keeps the rows already done.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.openide.util.NbBundle.Messages;
import org.openide.util.lookup.ServiceProvider;

public interface TeraCsvImExportCpuGroups {

    /**
     * Returned by both getMimeType methods and written into the "Flavor:" line of every exported
     * file.
     */
    static final String MIME_TYPE = "de.switch.cpu.groups";

    @ServiceProvider(service = AbstractTeraCsvExport.class)
    static final class Export extends AbstractTeraCsvExport {
        @Override
        @Messages({
            "TeraCsvImExportCpuGroups.name=Export CPU Groups"
        })
        public String getName() {
            return Bundle.TeraCsvImExportCpuGroups_name();
        }

        @Override
        public String getMimeType() {
            return TeraCsvImExportCpuGroups.MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // Export needs the CPU data part plus a configuration version at or above the minimum
            // given for each config family. Import checks only the data part.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU) && 
                   de.welberen.draco.tera.datamodel.Version.greaterOrEquals(configDataModel.getConfigMetaData().getVersion(), 
                                                                        Version.ClassicConfig.V0305, Version.ClassicConfigSnmp.V0305,
                                                                        Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100);
        }

        @Override
        protected CsvExporter createCsvExporter(TeraConfigDataModel configDataModel) {
            // The comment block comes first: the flavor line, a null separator entry, then one
            // "column: ; description" line per column. After it come the header row and the data
            // rows.
            final CsvExporter exporter = new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // Append General Comment Block
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()), 
                            null,
                            Bundle.TeraCsvImExportCpuGroups_column_id() + ": ; " +
                            Bundle.TeraCsvImExportCpuGroups_column_id_comment(),
                            Bundle.TeraCsvImExportCpuGroups_column_name() + ": ; " +
                            Bundle.TeraCsvImExportCpuGroups_column_name_comment()
                            ));

                    // Append Header
                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportCpuGroups_column_id(),
                            Bundle.TeraCsvImExportCpuGroups_column_name()));
                    
                    // Append CPU groups
                    for (CpuData data : configDataModel.getConfigDataManager().getActiveCpuGroups()) {
                        // Ids go through convertValue. Names are written as they are.
                        writeLine(Arrays.asList(
                                convertValue(data.getId()), 
                                data.getName() 
                        ));
                    }
                }
            };
            
            return exporter;
        }
    }
    
    @ServiceProvider(service = AbstractTeraCsvImport.class)
    static final class Import extends AbstractTeraCsvImport {

        /**
         * Extenders listed here are rolled back on failure and committed on success, and the list
         * is cleared after each row.
         */
        private final List<ExtenderData> changedExtender = new ArrayList<>();

        @Override
        @Messages({
            "TeraCsvImExportCpuGroups.import.exisiting.title=CPU Group already exists!",
            "TeraCsvImExportCpuGroups.import.exisiting.message=CPU Group ''{0}'' already exists.\nShould the existing CPU Group be overwritten?",
            "TeraCsvImExportCpuGroups.import.button.overwrite=Overwrite",
            "TeraCsvImExportCpuGroups.import.button.overwriteall=Overwrite All",
            "TeraCsvImExportCpuGroups.import.button.skip=Skip",
            
            "TeraCsvImExportCpuGroups.import.exception.cpu.limit.reached=Can not import cpu group.\nAll cpu groups are already used.",
            "TeraCsvImExportCpuGroups.import.emptyname.title=Import cancelation",
            "TeraCsvImExportCpuGroups.import.emptyname.message=Can not import a buffer with the id: {0},\nbecause the specified name is empty.",
            "TeraCsvImExportCpuGroups.import.emptyid.title=Import cancelation",
            "TeraCsvImExportCpuGroups.import.emptyid.message=Can not import a buffer because the specified id is empty.",
            "TeraCsvImExportCpuGroups.import.invalidid.title=Import cancelation",
            "TeraCsvImExportCpuGroups.import.invalidid.message=Can not import a buffer because the specified id: ''{0}''\nis invalid. Only ids between 0 and {1} are allowed.",
            
            "TeraCsvImExportCpuGroups.import.exception.importing.extender=Error while importing the Buffer ''{0}''."
        })
        protected void performImport(final TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {
            // Keys are the indexes in COLUMN_ORDER (0 = id, 1 = name) and values are positions in
            // the CSV header. For example, a header of [name, id] gives {1→0, 0→1}.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Keyed by the decimal string of each active group's id, so a row matches an existing
            // group only when its trimmed id is exactly that string.
            final Map<String, CpuData> cpuMapping = new HashMap<>();
            for (CpuData data : configDataModel.getConfigDataManager().getActiveCpuGroups()) {
                cpuMapping.put(Integer.toString(data.getId()), data);
            }
            
            // Holds the last choice in the option dialog: 0 overwrite, 1 overwrite all, 2 skip, -1
            // closed or not yet asked. Once it is 1, the dialog is no longer shown.
            int buttonState = -1;
            
            for (List<String> values : rowValues) {
                final String id = values.get(columnMapping.get(0));
                final String name = values.get(columnMapping.get(1));
                boolean isNew = false;

                // Import CPU with matching id if it exists else create a new one:
                CpuData cpu = cpuMapping.get(id.trim());
                
                // The check runs on the untrimmed value. A whitespace-only id passes this check
                // and then fails the number check below.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), 
                            Bundle.TeraCsvImExportCpuGroups_import_emptyid_message(), 
                            Bundle.TeraCsvImExportCpuGroups_import_emptyid_title(), 
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (!id.trim().matches("[-+]?\\d{1,9}") || Integer.valueOf(id.trim()) > 32767) {
                    // Reached when the trimmed id is not an optionally signed number of 1 to 9
                    // digits, or is above 32767. The 9-digit limit keeps Integer.valueOf in range:
                    // 999999999 is below 2147483647.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), 
                            Bundle.TeraCsvImExportCpuGroups_import_invalidid_message(id, String.valueOf(32767)), 
                            Bundle.TeraCsvImExportCpuGroups_import_invalidid_title(), 
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (name.isEmpty()) {
                    // A name is rejected only when it is exactly empty. A name made only of spaces
                    // is imported.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), 
                            Bundle.TeraCsvImExportCpuGroups_import_emptyname_message(id), 
                            Bundle.TeraCsvImExportCpuGroups_import_emptyname_title(), 
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (null == cpu) {
                    // An unknown id takes a free CPU slot. If none is left, the whole import
                    // stops, and rows committed earlier stay committed.
                    cpu = configDataModel.getConfigDataManager().getFreeCpu();
                    if (null == cpu) {
                        // Throw Exception since csv file contains more CPU groups than are available
                        throw new IOException(Bundle.TeraCsvImExportCpuGroups_import_exception_cpu_limit_reached());
                    }
                    // The new slot is marked as a group now and activated only in the finally
                    // block, and only once the row has actually changed it.
                    cpu.setStatusGroup(true);
                    // Mark the CPU group as new, so it gets activated after the import
                    isNew = true;
                } else if (buttonState != 1) {
                    // Show Override/Skip/Override All dialog just if no OVERRIDE_ALL was chosen before:
                    final String[] buttons = new String[] {
                        Bundle.TeraCsvImExportCpuGroups_import_button_overwrite(),
                        Bundle.TeraCsvImExportCpuGroups_import_button_overwriteall(),
                        Bundle.TeraCsvImExportCpuGroups_import_button_skip()};
                    
                    // The button index becomes the new state. For example, choosing "Overwrite
                    // All" (index 1) stops all later prompts.
                    buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),  
                              Bundle.TeraCsvImExportCpuGroups_import_exisiting_message(cpu.getName()),
                              Bundle.TeraCsvImExportCpuGroups_import_exisiting_title(),
                              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
                              null, buttons, buttons[0]);

                    // A closed dialog or "Skip" leaves this group unchanged. Closing also resets
                    // the state to -1, so the next existing group asks again.
                    if (buttonState == JOptionPane.CLOSED_OPTION 
                            || buttonState == 2) {
                        // Skip the CPU group since the dialog was closed or skip was chosen:
                        continue;
                    }
                }
                     
                // Modify CPU or restore old state in case of an exeption:
                try {
                    // Also runs for existing groups: it sets the id again from the same text and
                    // replaces the name.
                    cpu.setId(TeraCsvFormatter.getInteger(id));
                    cpu.setName(name);
                } catch (Throwable ex) {
                    // Any failure rolls back the local changes of the group and of every tracked
                    // extender before it is rethrown as an IOException.
                    cpu.rollback(CpuData.THRESHOLD_LOCAL_CHANGES);
                    for(ExtenderData ex2 : changedExtender) {
                        ex2.rollback(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                    }
                    changedExtender.clear();
                    
                    throw new IOException(Bundle.TeraCsvImExportCpuGroups_import_exception_importing_extender(name), ex);
                } finally {
                    // Runs after the rollback too; only local changes that remain are committed.
                    // Extenders are committed before the group itself.
                    if (cpu.isChanged(CpuData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            cpu.setStatusActive(true);
                        }

                        for (ExtenderData ex2 : changedExtender) {
                            ex2.commit(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                        }
                        changedExtender.clear();
                        // The commit uses the UI threshold, while the check and rollback use the
                        // local-changes threshold.
                        cpu.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Recording the group under its id means a later row with the same id
                        // updates it instead of taking another free slot. For example, two rows
                        // with id 5 take one slot, and the second row triggers the overwrite
                        // prompt.
                        cpuMapping.put(Integer.toString(cpu.getId()), cpu);
                    }
                }
            }
        }

        /**
         * The order here defines the indexes that performImport reads: 0 is the id column and 1 is
         * the name column.
         */
        private final static String[] COLUMN_ORDER = new String[] {
            Bundle.TeraCsvImExportCpuGroups_column_id(),
            Bundle.TeraCsvImExportCpuGroups_column_name()};

        @Override
        protected Collection<String> getRequiredColumns() {
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(TeraConfigDataModel configDataModel) {
            // Import needs only the CPU data part, with no version check.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU);
        }

        private static Map<Integer, Integer> createColumnMapping(List<String> header, String ... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();

            final List<String> columnNames = Arrays.asList(columns);
            for (int pos = 0; pos < header.size(); pos++) {
                final String column = header.get(pos);

                // A header name missing from columns maps under key -1. If a name repeats, its
                // later position wins.
                columnMapping.put(columnNames.indexOf(column), pos);
            }

            return columnMapping;
        }

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportCpuGroups_name();
        }

        @Override
        public String getMimeType() {
            return TeraCsvImExportCpuGroups.MIME_TYPE;
        }
    }
}
