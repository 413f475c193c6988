/*
 * Exports the active user groups of a configuration to CSV and imports them back, matched by group
 * name. Export writes a comment block, a header row, and one row per active user group with name,
 * full name and priority. Import maps the file's header to the fixed column order and indexes
 * existing groups by name. Each row then updates an existing group, after asking the user unless
 * "overwrite all" was chosen, or fills a free user slot as a new group. Changes are committed per
 * row, so a failing row stops the import while earlier rows stay applied.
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

import javax.swing.JOptionPane;

public interface TeraCsvImExportUserGroups {

    /**
     * Used both in the export's "Flavor:" comment line and as the MIME type of Export and Import,
     * which ties an exported file to this importer.
     */
    static final String MIME_TYPE = "de.switch.user.groups";

    final static class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserGroups_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            // Export needs the USER data part. It also passes the config version, with the
            // classic, classic-SNMP, next-gen and next-gen-SNMP reference versions, to
            // Version.greaterOrEquals.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER)
                    && Version.greaterOrEquals(configDataModel.getConfigMetaData().getVersion(),
                            Version.ClassicConfig.V0305, Version.ClassicConfigSnmp.V0305,
                            Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
             return new CsvExporter(new TeraCsvFormatter()) {

                @Override
                protected void exportImpl() throws IOException {                    
                    // The null entry becomes an empty comment line; the three lines after it pair
                    // each column title with its description.
                    writeCommentBlock(";", Arrays.asList(new String[]{
                        MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),       
                        null,           // <---- empty line for optical separation
                        Bundle.TeraCsvImExportUserGroups_column_name() + ": ; " + Bundle.TeraCsvImExportUserGroups_column_name_comment(),
                        Bundle.TeraCsvImExportUserGroups_column_info() + ": ; " + Bundle.TeraCsvImExportUserGroups_column_info_comment(),
                        Bundle.TeraCsvImExportUserGroups_column_priority() + ": ; " + Bundle.TeraCsvImExportUserGroups_column_priority_comment()
                    }));
                    // The header titles are the same bundle strings, in the same order, as
                    // Import.COLUMN_ORDER, so an exported file can be read back unchanged.
                    writeLine(Arrays.asList(new String[]{
                        Bundle.TeraCsvImExportUserGroups_column_name(),
                        Bundle.TeraCsvImExportUserGroups_column_info(),
                        Bundle.TeraCsvImExportUserGroups_column_priority()
                    }));
                    // Priority goes through convertValue, while name and full name are written as
                    // they are.
                    for (final UserData userData : configDataModel.getConfigDataManager().getActiveUserGroups()) {
                        writeLine(Arrays.asList(new String[]{
                            userData.getName(),
                            userData.getFullName(),
                            convertValue(userData.getPriority())
                        }));
                    }
                }
            };
        }

    }

    static final class Import extends AbstractTeraCsvImport {

        /**
         * The position in this array is the key used in performImport: 0 is name, 1 is info (full
         * name) and 2 is priority. These titles are also the required columns.
         */
        private static final String[] COLUMN_ORDER = new String[]{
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
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            // Unlike canExport, import checks only for the USER data part and not the config
            // version.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }

        @Override
        protected void performImport(
                final TeraConfigDataModel configDataModel,
                final List<String> header,
                final List<List<String>> rowValues
        ) throws IOException {
            // find header columns
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);

            // create list map of existing users: NAME -> USER
            final Map<String, UserData> userMapping = new HashMap<>();
            // Only active user groups are indexed, so a name matching some other user is imported
            // as a new group.
            for (final UserData userData : configDataModel.getConfigDataManager().getActiveUserGroups()) {
                userMapping.put(userData.getName(), userData);
            }

            // iterate rows to import
            int buttonState = -1;
            // buttonState lives across rows: once "overwrite all" (1) is chosen, later existing
            // groups are overwritten without asking. Overwrite (0) keeps asking for each one.
            for (final List<String> cellValues : rowValues) {
                // find user to update
                final String name = cellValues.get(columnMapping.get(0));
                boolean isNew = false;

                UserData userData = userMapping.get(name);
                // A row with an empty name shows an information dialog for that row and is
                // skipped. Other rows are still imported.
                if (name.isEmpty()) {
                    // skip line, no name
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserGroups_import_empty_message(),
                            Bundle.TeraCsvImExportUserGroups_import_empty_title(),
                            JOptionPane.INFORMATION_MESSAGE
                    );
                    continue;
                } else if (null == userData) {
                    // create new empty user
                    userData = configDataModel.getConfigDataManager().getFreeUser();
                    // Running out of free user slots aborts the rest of the import. Groups
                    // committed in earlier rows are kept.
                    if (null == userData) {
                        // throw immediate exception if invalid
                        throw new IOException(Bundle.TeraCsvImExportUserGroups_import_exception_user_group_limit_reached());
                    }
                    // The slot is flagged as a group before its values are set; it is activated
                    // only in the finally block.
                    userData.setStatusGroup(true);
                    isNew = true;
                } else if (buttonState != 1) {
                    // user already exists: ask how to handle (button 1 = overwrite all, stop asking)
                    final String[] buttons = new String[]{
                        Bundle.TeraCsvImExportUserGroups_import_button_overwrite(),
                        Bundle.TeraCsvImExportUserGroups_import_button_overwriteall(),
                        Bundle.TeraCsvImExportUserGroups_import_button_skip()
                    };
                    // The returned index follows the buttons array: 0 overwrite, 1 overwrite all,
                    // 2 skip. CLOSED_OPTION means the dialog was closed.
                    buttonState = OptionPane.showOptionDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserGroups_import_existing_message(userData.getName()),
                            Bundle.TeraCsvImExportUserGroups_import_existing_title(),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            buttons,
                            buttons[0]
                    );

                    // dialog closed or skip pressed
                    if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                        continue;
                    }
                }

                // we have user so apply values
                final String info = cellValues.get(columnMapping.get(1));
                final String prio = cellValues.get(columnMapping.get(2));
                try {
                    // basics
                    userData.setName(name);
                    userData.setFullName(info);
                    // The priority text is parsed by TeraCsvFormatter.getInteger; a failure there,
                    // or in any setter, falls into the catch.
                    userData.setPriority(TeraCsvFormatter.getInteger(prio));
                } catch (final Throwable t) {
                    // ups something went wrong! reset all user local changes and report it
                    userData.rollback(UserData.THRESHOLD_LOCAL_CHANGES);
                    // Local changes of this group are rolled back before the error is wrapped with
                    // the group name, and the error ends the whole import.
                    throw new IOException(
                            Bundle.TeraCsvImExportUser_import_exception_importing_user(name),
                            t
                    );
                } finally {
                    // if we have user locally updated, commit all changes
                    if (userData.isChanged(UserData.THRESHOLD_LOCAL_CHANGES)) {
                        // The finally block runs both on success and after the catch. The group is
                        // re-put into userMapping under its name, so a later row with the same
                        // name is handled as an existing group instead of taking another free
                        // slot.
                        if (isNew) {
                            // activate
                            userData.setStatusActive(true);
                        }
                        // commit. save user data to configdatamanager.
                        userData.commit(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                        // update map for updated user
                        userMapping.put(userData.getName(), userData);
                    }
                }
            }
        }

        /**
         * Maps the index of each header title in columns to its position in the file. For example,
         * a header of info, name, priority gives {1→0, 0→1, 2→2}. Titles not in columns all map to
         * key -1, and only the last one is kept. performImport expects keys 0, 1 and 2 to be
         * present.
         */
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0, max = header.size(); i < max; ++i) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

    }

}
