/*
 * Exports and imports each console's CPU access rights as CSV, with one row per console and CPU
 * pair. The exporter writes a commented flavor line and column descriptions, then a header. For
 * each active console it writes one row per CPU with full access and one row per CPU with
 * video-only access. CPUs on the console's no-access list get no row. The importer maps header
 * names onto the fixed column order, finds each row's console by id, and grants full or video
 * access to the CPU named in the matching column.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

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

public interface TeraCsvImExportConsoleAcl {

    /**
     * Returned by both getMimeType methods and written as the Flavor line at the top of every
     * export.
     */
    String MIME_TYPE = "de.switch.console.acl";

    System.Logger LOG = System.getLogger(TeraCsvImExportConsoleAcl.class.getName());

    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    final static public class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsoleAcl_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // The export is only offered when the loaded configuration holds the console data
            // part; canImport applies the same test.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // The comment block holds the flavor line, a null entry, then one description
                    // line per column, in the same order as the header written below.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportConsoleAcl_column_id() + ": ; "
                            + Bundle.TeraCsvImExportConsoleAcl_column_id_comment(),
                            Bundle.TeraCsvImExportConsoleAcl_column_name() + ": ; "
                            + Bundle.TeraCsvImExportConsoleAcl_column_name_comment(),
                            Bundle.TeraCsvImExportConsoleAcl_column_full() + ": ; "
                            + Bundle.TeraCsvImExportConsoleAcl_column_full_comment(),
                            Bundle.TeraCsvImExportConsoleAcl_column_video() + ": ; "
                            + Bundle.TeraCsvImExportConsoleAcl_column_video_comment()
                    ));

                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportConsoleAcl_column_id(),
                            Bundle.TeraCsvImExportConsoleAcl_column_name(),
                            Bundle.TeraCsvImExportConsoleAcl_column_full(),
                            Bundle.TeraCsvImExportConsoleAcl_column_video()
                    ));

                    for (ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                        // Full access is derived, not stored: start from a new list of all active
                        // CPUs and groups, then remove video-only and no-access ones. For example,
                        // CPUs 1, 2 and 3, with 2 video-only and 3 no-access, leave only CPU 1 as
                        // a full-access row.
                        final List<CpuData> fullAccessCpus = new ArrayList<>(configDataModel.getConfigDataManager().getActiveCpusAndGroups());
                        fullAccessCpus.removeAll(consoleData.getVideoAccessCpuDatas());
                        fullAccessCpus.removeAll(consoleData.getNoAccessCpuDatas());
                        for (CpuData cpuData : fullAccessCpus) {
                            // Full-access rows leave the video column empty; on import, a filled
                            // full column grants full access.
                            writeLine(Arrays.asList(
                                    convertValue(consoleData.getId()),
                                    consoleData.getName(),
                                    convertValue(cpuData.getId()), ""
                            ));
                        }
                        // Video rows come from the console's video list minus its no-access CPUs,
                        // so a CPU found in both lists produces no row at all.
                        final Collection<CpuData> videoAccessCpus = consoleData.getVideoAccessCpuDatas();
                        videoAccessCpus.removeAll(consoleData.getNoAccessCpuDatas());
                        for (CpuData cpuData : videoAccessCpus) {
                            writeLine(Arrays.asList(
                                    convertValue(consoleData.getId()),
                                    consoleData.getName(),
                                    "", convertValue(cpuData.getId())
                            ));
                        }
                    }
                }
            };
        }

    }

    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    final static public class Import extends AbstractTeraCsvImport {

        /**
         * Fixed column indices: 0 is the console id, 1 the name, 2 the full-access CPU id and 3
         * the video-access CPU id. performImport looks columns up by these indices.
         */
        private static final String[] COLUMN_ORDER = new String[]{
                Bundle.TeraCsvImExportConsoleAcl_column_id(),
                Bundle.TeraCsvImExportConsoleAcl_column_name(),
                Bundle.TeraCsvImExportConsoleAcl_column_full(),
                Bundle.TeraCsvImExportConsoleAcl_column_video()
        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsoleAcl_name();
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
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
            // in a first step create a map to find out which column is which
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);

            // next create a map of all available consoles
            final Map<String, ConsoleData> consoleMapping = new HashMap<>();
            for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                // Consoles are keyed by their id as a decimal string, so they can be matched
                // against trimmed cell text.
                consoleMapping.put(Integer.toString(consoleData.getId()), consoleData);
            }

            for (List<String> cellValues : rowValues) {
                // This relies on the id column being present in the header; the name column is
                // never read.
                String id = cellValues.get(columnMapping.get(0));
                final ConsoleData consoleData = consoleMapping.get(id.trim());
                // The empty test uses the untrimmed cell, so a blank cell such as " " falls
                // through to the not-found message instead.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportConsoleAcl_import_emptyid_message(), Bundle.TeraCsvImExportConsoleAcl_import_emptyid_title(), JOptionPane.INFORMATION_MESSAGE);
                } else if (null == consoleData) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportConsoleAcl_import_notexist_message(id), Bundle.TeraCsvImExportConsoleAcl_import_notexist_title(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    try {
                        // A full-access cell clears both the no-access and video flags for that
                        // CPU. A blank cell or an unresolved CPU leaves the console unchanged.
                        if (columnMapping.get(2) != null) {
                            final String cpuIdString = cellValues.get(columnMapping.get(2));
                            final CpuData cpuData = getCpuData(configDataModel, cpuIdString);
                            if (cpuData != null) {
                                consoleData.setNoAccess(cpuData, false);
                                consoleData.setVideoAccess(cpuData, false);
                            }
                        }
                        // This is applied after the full column, so a row that fills both columns
                        // ends with video-only access for the CPU in the video column.
                        if (columnMapping.get(3) != null) {
                            final String cpuIdString = cellValues.get(columnMapping.get(3));
                            final CpuData cpuData = getCpuData(configDataModel, cpuIdString);
                            if (cpuData != null) {
                                consoleData.setNoAccess(cpuData, false);
                                consoleData.setVideoAccess(cpuData, true);
                            }
                        }
                    } catch (IOException ex) {
                        // A failed CPU id lookup or parse discards this console's local changes
                        // and aborts the rest of the import, with the console id in the message.
                        // Consoles from earlier rows keep their updates.
                        consoleData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                        throw new IOException(Bundle.TeraCsvImExportConsoleAcl_exception_importing(id), ex);
                    } finally {
                        // Runs both on success and after a rollback.
                        consoleData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                    }
                }
            }
        }
        
        /**
         * Returns null for a null or blank cell. Otherwise it parses the text with
         * TeraCsvFormatter.getInteger and looks the CPU up by that id; the caller skips any null
         * result.
         */
        private static CpuData getCpuData(final TeraConfigDataModel model, final String id) throws IOException {
            return null != id && !id.trim().isEmpty() ? model.getConfigDataManager().getCpuData4ID(TeraCsvFormatter.getInteger(id)) : null;
        }
        
        /**
         * Maps each known column's index in columns to its position in header. Header names not in
         * columns all land under key -1, and if a name repeats, its last position wins. For
         * example, header [name, id] yields {1→0, 0→1}.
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
}
