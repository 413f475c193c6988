/*
 * Exports the active user groups of a configuration to CSV and imports such a CSV back into the
 * configuration. Export and Import share MIME_TYPE and use the same three bundle column labels, so
 * an exported header meets the import's required columns. Export writes a comment block naming the
 * flavor and describing each column, then a header row, then one row per active user group. Import
 * finds where each expected column sits in the file's header and indexes the existing groups by
 * name. For each row it either fills a free user slot flagged as a group or asks before
 * overwriting an existing group, and it commits only rows that changed something.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface TeraCsvImExportUserGroups {

    /**
     * Flavor string returned by getMimeType of both Export and Import; Export also writes it into
     * the first comment line.
     */
    static final String MIME_TYPE = "de.switch.user.groups";

    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserGroups_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // Export needs user data and a config version of at least 196613 by
            // Version.greaterOrEquals; canImport checks only the user data part.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER)
                    && Version.greaterOrEquals(configDataModel.getConfigMetaData().getVersion(), 196613);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // The list holds the flavor line, a null entry, then one line per column
                    // joining its label and its description text.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportUserGroups_column_name() + ": " + ";" + " "
                                    + Bundle.TeraCsvImExportUserGroups_column_name_comment(),
                            Bundle.TeraCsvImExportUserGroups_column_info() + ": " + ";" + " "
                                    + Bundle.TeraCsvImExportUserGroups_column_info_comment(),
                            Bundle.TeraCsvImExportUserGroups_column_priority() + ": " + ";" + " "
                                    + Bundle.TeraCsvImExportUserGroups_column_priority_comment()
                    ));
                    // These labels equal Import's COLUMN_ORDER, so a re-imported export satisfies
                    // getRequiredColumns.
                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportUserGroups_column_name(),
                            Bundle.TeraCsvImExportUserGroups_column_info(),
                            Bundle.TeraCsvImExportUserGroups_column_priority()
                    ));
                    for (UserData userData : configDataModel.getConfigDataManager().getActiveUserGroups()) {
                        // Cell order matches the header: name, full name, then priority formatted
                        // through convertValue.
                        writeLine(Arrays.asList(
                                userData.getName(),
                                userData.getFullName(),
                                convertValue(Integer.valueOf(userData.getPriority()))
                        ));
                    }
                }
            };
        }

    }

    public static final class Import extends AbstractTeraCsvImport {

        /**
         * The index of each label here (0 name, 1 info, 2 priority) is the key performImport
         * passes to columnMapping.get.
         */
        private static final String[] COLUMN_ORDER = {
            Bundle.TeraCsvImExportUserGroups_column_name(),
            Bundle.TeraCsvImExportUserGroups_column_info(),
            Bundle.TeraCsvImExportUserGroups_column_priority()
        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserGroups_name();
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
        protected void performImport(final TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {
            // Example: header [Priority, Name, Info] gives {2:0, 0:1, 1:2}, so
            // columnMapping.get(0) returns 1, the cell index of the name.
            Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Kept up to date after each commit, so a later row repeating a name imported earlier
            // counts as an existing group.
            Map<String, UserData> userMapping = new HashMap<>();
            for (UserData userData : configDataModel.getConfigDataManager().getActiveUserGroups()) {
                userMapping.put(userData.getName(), userData);
            }
            // Holds the last dialog choice; once it is 1 (overwrite all), no more dialogs are
            // shown for the rest of the rows.
            int buttonState = -1;
            for (List<String> cellValues : rowValues) {
                String name = cellValues.get(columnMapping.get(0));
                boolean isNew = false;
                UserData userData = userMapping.get(name);
                // A row with an empty name shows an information dialog and is skipped; the lookup
                // above it has no effect on this row.
                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportUserGroups_import_empty_message(), Bundle.TeraCsvImExportUserGroups_import_empty_title(), 1);
                    continue;
                }
                if (null == userData) {
                    // When no free slot is left, the whole import stops with an IOException;
                    // groups committed for earlier rows are not undone here.
                    userData = configDataModel.getConfigDataManager().getFreeUser();
                    if (null == userData) {
                        throw new IOException(Bundle.TeraCsvImExportUserGroups_import_exception_user_group_limit_reached());
                    }
                    userData.setStatusGroup(true);
                    isNew = true;
                } else {
                    // 0 = overwrite, 1 = overwrite all, 2 = skip
                    if (buttonState != 1) {
                        String[] buttons = new String[]{
                            Bundle.TeraCsvImExportUserGroups_import_button_overwrite(),
                            Bundle.TeraCsvImExportUserGroups_import_button_overwriteall(),
                            Bundle.TeraCsvImExportUserGroups_import_button_skip()};
                        // Returns the chosen button index: 0 overwrites only this row and the next
                        // existing group prompts again, 1 also sets the sticky state, while 2 or
                        // -1 (dialog closed) skips this row.
                        buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                                Bundle.TeraCsvImExportUserGroups_import_existing_message(userData.getName()),
                                Bundle.TeraCsvImExportUserGroups_import_existing_title(),
                                0,
                                3,
                                null,
                                buttons,
                                buttons[0]);
                        if (buttonState == -1 || buttonState == 2) {
                            continue;
                        }
                    }
                }
                String info = cellValues.get(columnMapping.get(1));
                String prio = cellValues.get(columnMapping.get(2));
                // If a setter or the priority parse throws, local changes on this group are rolled
                // back and the error is rethrown with the row's name.
                try {
                    userData.setName(name);
                    userData.setFullName(info);
                    userData.setPriority(TeraCsvFormatter.getInteger(prio));
                } catch (Throwable t) {
                    userData.rollback(UserData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException(Bundle.TeraCsvImExportUser_import_exception_importing_user(name), t);
                } finally {
                    // Runs after the catch as well; a group is committed, and a new slot marked
                    // active, only when the local change threshold reports changes.
                    if (userData.isChanged(UserData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            userData.setStatusActive(true);
                        }
                        userData.commit(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                        userMapping.put(userData.getName(), userData);
                    }
                }
            }
        }

        /**
         * Returns mapping: key=position of the column in the given columns
         * (-1 if the header column is not one of them), value=position of the
         * column in the header.
         *
         * @param header the header columns of the imported file
         * @param columns the expected columns
         * @return {@code Map} the column mapping
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            // Positions come from the header, so cells can appear in any order as long as the
            // labels match exactly.
            Map<Integer, Integer> columnMapping = new HashMap<>();
            List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                // Header labels not in columns all map to key -1; if a label appears twice, the
                // later position overwrites the earlier one.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

    }

}
