/*
 * Exports and imports CPU groups as CSV with two columns, id and name. The export writes a comment
 * block naming the flavor and the columns, then a header line, then one line per active CPU group.
 * The import first matches the header against the expected column order and indexes the existing
 * active CPU groups by id. It then checks each row's id and name, and either claims a free CPU
 * entry as a new group or asks whether to overwrite the existing group. Changes are committed row
 * by row, and a failure while setting values rolls that row back and aborts the import with an
 * IOException.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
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
import org.openide.util.lookup.ServiceProvider;

public interface TeraCsvImExportCpuGroups {

    /**
     * Written into the export's "Flavor:" comment line and returned by both getMimeType
     * implementations, which ties an exported file to this importer.
     */
    public static final String MIME_TYPE = "de.switch.cpu.groups";

    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportCpuGroups_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // Export needs both the CPU data part and a config version of at least V0305; import
            // only checks for the data part.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU)
                    && Version.greaterOrEquals(configDataModel.getConfigMetaData().getVersion(), Version.V0305);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {

                @Override
                protected void exportImpl() throws IOException {
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportCpuGroups_column_id() + ": ; " + Bundle.TeraCsvImExportCpuGroups_column_id_comment(),
                            Bundle.TeraCsvImExportCpuGroups_column_name() + ": ; " + Bundle.TeraCsvImExportCpuGroups_column_name_comment()
                    ));

                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportCpuGroups_column_id(),
                            Bundle.TeraCsvImExportCpuGroups_column_name()
                    ));

                    // Only the id goes through convertValue; the name is written as stored.
                    for (CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpuGroups()) {
                        writeLine(Arrays.asList(
                                convertValue(cpuData.getId()),
                                cpuData.getName()
                        ));
                    }
                }
            };

        }

    }

    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {

        private final List<ExtenderData> changedExtender = new ArrayList<>();
        /**
         * Position 0 is the id and position 1 the name; performImport reads cells through
         * columnMapping.get(0) and get(1), so this order must match those lookups.
         */
        private static final String[] COLUMN_ORDER = new String[] {
            Bundle.TeraCsvImExportCpuGroups_column_id(),
            Bundle.TeraCsvImExportCpuGroups_column_name()
        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportCpuGroups_name();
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
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU);
        }

        @Override
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {
            // Keys are positions in COLUMN_ORDER and values are header indices, e.g. header [name,
            // id] gives {1→0, 0→1}, so columns may appear in any order in the file.
            Map<Integer, Integer> columnMapping = TeraCsvImExportCpuGroups.Import.createColumnMapping(header, COLUMN_ORDER);
            Map<String, CpuData> cpuMapping = new HashMap<>();

            for (CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpuGroups()) {
                // Keyed by Integer.toString of the id, the same form used for lookup after
                // parsing, so both sides compare decimal strings.
                cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
            }

            // index of the last chosen button; 1 ("overwrite all") suppresses further questions
            int buttonState = -1;

            // Rows that fail a check are skipped after an information dialog and the loop moves
            // on; only a missing free CPU or a failure while setting values stops the import.
            for (final List<String> cellValues : rowValues) {
                final String id = cellValues.get(columnMapping.get(0));
                final String name = cellValues.get(columnMapping.get(1));
                boolean isNew = false;
                CpuData cpuData;

                if (id.trim().isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportCpuGroups_import_emptyid_message(), Bundle.TeraCsvImExportCpuGroups_import_emptyid_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                final int parsedId;
                try {
                    parsedId = TeraCsvFormatter.getInteger(id.trim());
                } catch (final IOException ex) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportCpuGroups_import_invalidid_message(id, String.valueOf(Short.MAX_VALUE)), Bundle.TeraCsvImExportCpuGroups_import_invalidid_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                // Only the upper bound is checked: 40000 is rejected because it exceeds 32767,
                // while negative values are not rejected here.
                if (parsedId > Short.MAX_VALUE) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportCpuGroups_import_invalidid_message(id, String.valueOf(Short.MAX_VALUE)), Bundle.TeraCsvImExportCpuGroups_import_invalidid_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                cpuData = cpuMapping.get(Integer.toString(parsedId));

                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportCpuGroups_import_emptyname_message(id), Bundle.TeraCsvImExportCpuGroups_import_emptyname_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                if (null == cpuData) {
                    // With no existing group for this id, a free CPU entry is claimed and marked
                    // as a group; isNew delays setting it active until the finally block sees real
                    // changes.
                    cpuData = configDataModel.getConfigDataManager().getFreeCpu();
                    if (null == cpuData) {
                        // Rows committed earlier stay committed when this exception ends the
                        // import.
                        throw new IOException(Bundle.TeraCsvImExportCpuGroups_import_exception_cpu_limit_reached());
                    }
                    cpuData.setStatusGroup(true);
                    isNew = true;
                } else {
                    // buttonState carries over between rows: once "overwrite all" (index 1) is
                    // chosen, later existing ids are overwritten without asking, while "overwrite"
                    // (0) or "skip" (2) mean the next existing id asks again.
                    if (buttonState != 1) {
                        final String[] buttons = new String[] {
                            Bundle.TeraCsvImExportCpuGroups_import_button_overwrite(),
                            Bundle.TeraCsvImExportCpuGroups_import_button_overwriteall(),
                            Bundle.TeraCsvImExportCpuGroups_import_button_skip()};

                        // Returns the index of the chosen entry in buttons, or CLOSED_OPTION if
                        // the dialog is dismissed.
                        buttonState = OptionPane.showOptionDialog(
                                WindowManager.getInstance().getCurrentComponent(),
                                Bundle.TeraCsvImExportCpuGroups_import_exisiting_message(cpuData.getName()),
                                Bundle.TeraCsvImExportCpuGroups_import_exisiting_title(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                buttons,
                                buttons[0]);

                        // dialog closed or "skip" chosen
                        if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                            continue;
                        }
                    }
                }

                try {
                    // For an existing group the id is set to the value it was found under, so in
                    // effect only the name changes.
                    cpuData.setId(parsedId);
                    cpuData.setName(name);
                } catch (final Throwable throwable) {
                    // Undoes this row's local changes before wrapping the cause, so a failed row
                    // leaves no partial values behind.
                    cpuData.rollback(CpuData.THRESHOLD_LOCAL_CHANGES);
                    for (ExtenderData extenderData : changedExtender) {
                        extenderData.rollback(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                    }
                    changedExtender.clear();

                    throw new IOException(Bundle.TeraCsvImExportCpuGroups_import_exception_importing_extender(name), throwable);
                } finally {
                    // Runs on both the normal and the failing path; nothing is committed unless
                    // the CPU reports local changes, so overwriting with an identical name commits
                    // nothing and a new entry is only set active when values were actually set.
                    if (cpuData.isChanged(CpuData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            cpuData.setStatusActive(true);
                        }
                        for (ExtenderData extenderData : changedExtender) {
                            extenderData.commit(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                        }
                        changedExtender.clear();
                        cpuData.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Registers the row's id so that a later row with the same id is treated
                        // as existing and prompts for overwrite instead of claiming another free
                        // CPU.
                        cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
                    }
                }

            }

        }

        /**
         * Maps each column index of {@code columns} to its position in the header.
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);

            for (int i = 0; i < header.size(); i++) {
                // Header names not in columns are stored under key -1 because indexOf finds no
                // match; if a name repeats, its last header index wins.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }

            return columnMapping;
        }

    }

}
