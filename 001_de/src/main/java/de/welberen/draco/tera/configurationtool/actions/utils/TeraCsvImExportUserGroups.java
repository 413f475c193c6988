/*
 * Imports and exports user groups as semicolon-separated CSV, and registers both directions under
 * the TERA CSV export and import service paths. Export writes a comment block with the format
 * flavor and one note per column, then a header row, then one row per active user group. Import
 * maps the file's header names onto the fixed name, info and priority order and matches rows to
 * existing groups by name. A matching group is changed only after the user confirms it; otherwise
 * a free user slot becomes a new group. Each changed group is committed row by row.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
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

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

public interface TeraCsvImExportUserGroups {

    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserGroups_name();
        }

        @Override
        public String getMimeType() {
            return Bundle.TeraCsvImExportUserGroups_mimeType();
        }

        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            // Export needs user data in the model and a configuration version of at least V0305;
            // import checks only for user data.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER)
                    && configDataModel.getConfigMetaData().getVersion() >= Version.V0305;
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // Writes in a fixed order: the comment block (its null entry becomes a blank comment
            // line), then the column header row, then the data rows.
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // Header
                    writeCommentBlock(";", Arrays.asList(MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportUserGroups_column_name() + ": ; " + Bundle.TeraCsvImExportUserGroups_column_name_comment(),
                            Bundle.TeraCsvImExportUserGroups_column_info() + ": ; " + Bundle.TeraCsvImExportUserGroups_column_info_comment(),
                            Bundle.TeraCsvImExportUserGroups_column_priority() + ": ; " + Bundle.TeraCsvImExportUserGroups_column_priority_comment()));
                    // Columns
                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportUserGroups_column_name(),
                            Bundle.TeraCsvImExportUserGroups_column_info(),
                            Bundle.TeraCsvImExportUserGroups_column_priority()));
                    // Content
                    for (final UserData userData : configDataModel.getConfigDataManager().getActiveUserGroups()) {
                        // Columns follow the header row: name, full name as info, and priority
                        // turned to text through the inherited convertValue.
                        writeLine(Arrays.asList(
                                userData.getName(),
                                userData.getFullName(),
                                convertValue(userData.getPriority())));
                    }
                }
            };
        }

    }

    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {

        /**
         * The array positions 0, 1 and 2 are the logical column keys that performImport looks up
         * through the column mapping.
         */
        private final static String[] COLUMN_ORDER = new String[]{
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
            return Bundle.TeraCsvImExportUserGroups_mimeType();
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }

        @Override
        protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
            // Init
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Lookup by group name of existing active groups. It is updated after each commit, so
            // a later row with the same name finds the group that an earlier row created or
            // renamed.
            final Map<String, UserData> userMapping = new HashMap<>();
            for (final UserData userData : configDataModel.getConfigDataManager().getActiveUserGroups()) {
                userMapping.put(userData.getName(), userData);
            }
            // Import
            int buttonState = -1;
            // buttonState carries over between rows: once it is 1 ("overwrite all"), later
            // existing groups are overwritten without a prompt. Skip (2) or closing the dialog
            // applies to the current row only.
            for (final List<String> cellValues : rowValues) {
                // columnMapping.get(0) is the file's cell index of the name column. With header
                // order priority, name, info it yields 1.
                final String name = cellValues.get(columnMapping.get(0));
                boolean isNew = false;
                UserData userData = userMapping.get(name);
                // Rows with an empty name are skipped with an information dialog for each such
                // row. The import goes on with the next row.
                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserGroups_import_empty_message(),
                            Bundle.TeraCsvImExportUserGroups_import_empty_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }
                // An unknown name takes a free user slot, marks it as a group and flags it as new,
                // so it is made active only if the fill step changes it.
                if (null == userData) {
                    // no user with this name --> get a free one
                    userData = configDataModel.getConfigDataManager().getFreeUser();
                    if (null == userData) {
                        // Running out of free slots stops the whole import. Groups committed by
                        // earlier rows stay committed.
                        throw new IOException("cannot create another User Group. Limit reached.");
                    }
                    userData.setStatusGroup(true);
                    isNew = true;
                } else if (buttonState != 1) {
                    // ask user to overwrite old user
                    final String[] buttons = new String[]{
                        Bundle.TeraCsvImExportUserGroups_import_button_overwrite(),
                        Bundle.TeraCsvImExportUserGroups_import_button_overwriteall(),
                        Bundle.TeraCsvImExportUserGroups_import_button_skip()
                    };
                    buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserGroups_import_existing_message(userData.getName()),
                            Bundle.TeraCsvImExportUserGroups_import_existing_title(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
                    // CLOSED_OPTION (-1) and index 2 (skip) leave the existing group untouched.
                    if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                        continue;
                    }
                }
                // fill data
                final String info = cellValues.get(columnMapping.get(1));
                final String prio = cellValues.get(columnMapping.get(2));
                // Info and priority are read through the mapping just like the name. The priority
                // text is parsed by TeraCsvFormatter.getInteger.
                try {
                    userData.setName(name);
                    userData.setFullName(info);
                    userData.setPriority(TeraCsvFormatter.getInteger(prio));
                } catch (Throwable t) {
                    // Any failure in the setters, including a bad priority value, discards the
                    // local changes to this group and rethrows as an IOException naming the row.
                    userData.rollback(UserData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException("Error importing User " + name, t);
                } finally {
                    // Runs after both success and failure. Only a group with pending local changes
                    // is committed: a new one is made active first, and the map is then keyed by
                    // its current name.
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
         * Builds a map from logical column index to cell index. For header [priority, name, info]
         * and columns [name, info, priority] the result is {2→0, 0→1, 1→2}.
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); ++i) {
                // A header name not in columns maps under key -1. If a name appears twice, the
                // later position wins.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

    }

}
