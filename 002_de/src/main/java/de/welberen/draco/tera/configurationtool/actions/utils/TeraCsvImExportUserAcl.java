/*
 * Exports and imports, as CSV, which CPUs each active user or group may use with full access or
 * with video-only access, and writes imported rights back onto the user data. Export writes a
 * comment block and a header row, then, for each user, one row per full-access CPU (id in the
 * second column) and one per video-only CPU (id in the third column). Import maps the file's
 * header names to the expected column positions, looks users up by name, and for each row clears
 * no-access on the named CPU and turns video access off (full) or on (video). Both classes report
 * themselves usable only when the configuration holds the USER data part.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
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
 * Centralized class for handling Tera Config CSV import/export of USER to
 * CPU assignments.
 *
 */
public interface TeraCsvImExportUserAcl {

    /**
     * Shared by export and import, and written into the export's "Flavor:" comment line.
     */
    public static final String MIME_TYPE = "de.switch.console.acl";
    
    static final System.Logger LOG = System.getLogger(TeraCsvImExportUserAcl.class.getName());

    /**
     * Implementation of the {@link CsvExport} API for exporting USER to CPU
     * assignments.
     *
     */
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserAcl_name();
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
        protected CsvExporter createCsvExporter(TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {

                @Override
                protected void exportImpl() throws IOException {
                    // The block holds the flavor line, a null entry, then one "column: ;
                    // description" line per column, in the same order as the header row.
                    writeCommentBlock(";", Arrays.asList(MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportUserAcl_column_name() + ": ; " + Bundle.TeraCsvImExportUserAcl_column_name_comment(),
                            Bundle.TeraCsvImExportUserAcl_column_full() + ": ; " + Bundle.TeraCsvImExportUserAcl_column_full_comment(),
                            Bundle.TeraCsvImExportUserAcl_column_video() + ": ; " + Bundle.TeraCsvImExportUserAcl_column_video_comment()));

                    writeLine(Arrays.asList(Bundle.TeraCsvImExportUserAcl_column_name(),
                            Bundle.TeraCsvImExportUserAcl_column_full(),
                            Bundle.TeraCsvImExportUserAcl_column_video()));

                    for (UserData userData : configDataModel.getConfigDataManager().getActiveUsersAndGroups()) {
                        // Full access is every active CPU or group minus those the user sees
                        // video-only and those with no access; the copy keeps the removals off the
                        // manager's collection. Example: CPUs {1,2,3}, video {2}, none {3} gives
                        // full {1}.
                        List<CpuData> fullAccessCpus = new ArrayList<>(configDataModel.getConfigDataManager().getActiveCpusAndGroups());
                        fullAccessCpus.removeAll(userData.getVideoAccessCpuDatas());
                        fullAccessCpus.removeAll(userData.getNoAccessCpuDatas());

                        for (CpuData cpuData : fullAccessCpus) {
                            // A full-access row leaves the video column empty.
                            writeLine(Arrays.asList(userData.getName(), convertValue(cpuData.getId()), ""));
                        }

                        Collection<CpuData> videoAccessCpus = userData.getVideoAccessCpuDatas();
                        // Drops CPUs that are in both the video and no-access lists, so such a CPU
                        // gets no video row.
                        videoAccessCpus.removeAll(userData.getNoAccessCpuDatas());

                        for (CpuData cpuData : videoAccessCpus) {
                            // A video row leaves the full-access column empty.
                            writeLine(Arrays.asList(userData.getName(), "", convertValue(cpuData.getId())));
                        }
                    }
                }
            };
        }

    }

    /**
     * Implementation of the {@link CsvImport} API for importing USER to CPU
     * assignments.
     *
     */
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {

        /**
         * The index in this array is the key performImport reads from the column mapping: 0 name,
         * 1 full, 2 video.
         */
        private static final String[] COLUMN_ORDER = new String[]{Bundle.TeraCsvImExportUserAcl_column_name(),
            Bundle.TeraCsvImExportUserAcl_column_full(),
            Bundle.TeraCsvImExportUserAcl_column_video()};

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserAcl_name();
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
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {
            // Maps each expected column index to its position in the file, so the columns may
            // appear in any order.
            Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);

            // Users are keyed by exact name; if two share a name, the later one wins.
            Map<String, UserData> userMapping = new HashMap<>();
            for (UserData userData : configDataModel.getConfigDataManager().getActiveUsersAndGroups()) {
                userMapping.put(userData.getName(), userData);
            }

            UserData userData;

            for (List<String> cellValues : rowValues) {
                String name = cellValues.get(columnMapping.get(0));
                // The lookup uses the trimmed name, but the empty check below uses the raw one, so
                // a name of only blanks reaches the lookup instead.
                userData = userMapping.get(name.trim());

                // An empty name shows an information dialog and skips only this row; the remaining
                // rows are still imported.
                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserAcl_import_emptyname_message(),
                            Bundle.TeraCsvImExportUserAcl_import_emptyname_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    
                    continue;
                }

                // A name that matches no active user or group is reported by name and its row is
                // skipped.
                if (null == userData) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserAcl_import_invalidname_message(name),
                            Bundle.TeraCsvImExportUserAcl_import_invalidname_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    
                    continue;
                }

                try {
                    // Clearing both the no-access and video flags leaves full access; a blank cell
                    // yields no CPU and changes nothing.
                    if (columnMapping.get(1) != null) {
                        String cpuIdString = cellValues.get(columnMapping.get(1));
                        CpuData cpuData = getCpuData(configDataModel, cpuIdString);

                        if (cpuData != null) {
                            userData.setNoAccess(cpuData, false);
                            userData.setVideoAccess(cpuData, false);
                        }
                    }

                    // This runs after the full column, so a row naming the same CPU in both
                    // columns ends with video-only access.
                    if (columnMapping.get(2) != null) {
                        String cpuIdString = cellValues.get(columnMapping.get(2));
                        CpuData cpuData = getCpuData(configDataModel, cpuIdString);

                        if (cpuData != null) {
                            userData.setNoAccess(cpuData, false);
                            userData.setVideoAccess(cpuData, true);
                        }
                    }
                } catch (IOException e) {
                    // A failed id parse or lookup undoes this user's local changes and stops the
                    // whole import with an error that names the user.
                    userData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);

                    throw new IOException(Bundle.TeraCsvImExportUserAcl_exception_importing(name), e);
                } finally {
                    // Runs after every processed row, including after a rollback and before the
                    // exception leaves the method.
                    userData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                }
            }
        }

        private static CpuData getCpuData(TeraConfigDataModel model, String id) throws IOException {
            // Null or blank ids return null, so the caller skips the cell; other text is parsed by
            // TeraCsvFormatter.getInteger, which may throw IOException.
            return null != id && !id.trim().isEmpty() ? model.getConfigDataManager().getCpuData4ID(TeraCsvFormatter.getInteger(id)) : null;
        }

        private static Map<Integer, Integer> createColumnMapping(List<String> header, String... columns) {
            Map<Integer, Integer> columnMapping = new HashMap<>();
            List<String> columnNames = Arrays.asList(columns);

            for (int i = 0; i < header.size(); i++) {
                // Header names not in the expected list land under key -1, and a repeated name
                // keeps its last position. Example: header [video, name, full] gives {2→0, 0→1,
                // 1→2}.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }

            return columnMapping;
        }

    }

}
