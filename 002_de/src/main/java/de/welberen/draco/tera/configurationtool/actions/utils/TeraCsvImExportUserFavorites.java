/*
 * Moves each active user's favorite slots between the configuration model and a
 * semicolon-commented CSV file, in both directions, as a pair of service providers that share one
 * MIME type and one column layout of a name plus 32 favorite columns. Export writes a comment
 * block describing the columns, a header row, then one row per active user that has favorite data,
 * each slot written as the id of the referenced CPU entry. Import maps the file's header onto the
 * same layout, finds each row's user by name, and writes the listed ids back into the matching
 * favorite slots. Before replacing a slot that is already filled, Import asks the user, and the
 * "overwrite all" answer holds for the rest of the import. Both sides are offered only when the
 * configuration contains the USER data part.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.openide.util.lookup.ServiceProvider;

/**
 * Serves only as a namespace for the shared constants and the nested export and import providers;
 * it declares no methods of its own.
 */
public interface TeraCsvImExportUserFavorites {

    /**
     * Written into the exported comment block as the "Flavor" and returned by both providers'
     * getMimeType, so export and import agree on the same file kind.
     */
    static final String MIME_TYPE = "de.switch.user.favorites";
    static final Logger LOG = Logger.getLogger(TeraCsvImExportUserFavorites.class.getName());

    /**
     * Registered under the export path for the TeraCsvExport service, so the export is discovered
     * through the NetBeans lookup rather than created directly.
     */
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public final static class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserFavorites_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // Export is only offered when the loaded configuration carries user data, since every
            // row is built from the active users.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }

        @Override
        protected CsvExporter createCsvExporter(TeraConfigDataModel configDataModel) {
            // Each call builds a fresh anonymous exporter that reads configDataModel when
            // exportImpl runs, so rows reflect the model's state at export time, not at creation
            // time.
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // Writes the ";"-prefixed comment block: the flavor line with the MIME type, a
                    // null entry, then one "column: ; description" line for the name and for each
                    // of the 32 favorite columns, in the same order as the data columns below.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportUserFavorites_column_name() + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_name_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(1) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(2) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(3) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(4) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(5) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(6) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(7) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(8) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(9) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(10) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(11) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(12) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(13) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(14) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(15) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(16) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(17) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(18) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(19) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(20) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(21) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(22) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(23) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(24) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(25) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(26) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(27) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(28) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(29) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(30) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(31) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(32) + ": ; " + Bundle.TeraCsvImExportUserFavorites_column_fav_comment()
                    ));

                    // Header row whose labels are the same bundle strings Import.COLUMN_ORDER
                    // uses, so a re-imported file maps every column back to its own slot by label.
                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportUserFavorites_column_name(),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(1),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(2),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(3),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(4),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(5),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(6),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(7),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(8),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(9),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(10),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(11),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(12),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(13),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(14),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(15),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(16),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(17),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(18),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(19),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(20),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(21),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(22),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(23),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(24),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(25),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(26),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(27),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(28),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(29),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(30),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(31),
                            Bundle.TeraCsvImExportUserFavorites_column_fav(32)
                    ));

                    // Users with no favorite data at all are left out of the file, so an import of
                    // this file does not touch their slots.
                    for (UserData userData : configDataModel.getConfigDataManager().getActiveUsers()) {
                        if (!userData.getFavoriteDatas().isEmpty()) {
                            // Slots 0 to 31 go to columns Fav 1 to Fav 32; an empty slot yields a
                            // null id, which is passed to convertValue like any other value, so
                            // every row has exactly 33 cells.
                            writeLine(Arrays.asList(
                                    userData.getName(),
                                    convertValue(getFavoriteId(userData.getFavoriteData(0))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(1))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(2))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(3))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(4))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(5))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(6))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(7))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(8))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(9))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(10))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(11))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(12))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(13))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(14))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(15))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(16))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(17))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(18))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(19))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(20))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(21))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(22))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(23))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(24))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(25))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(26))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(27))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(28))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(29))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(30))),
                                    convertValue(getFavoriteId(userData.getFavoriteData(31)))
                            ));
                        }
                    }

                }

                // Null-safe id lookup: an empty favorite slot becomes a null cell value instead of
                // failing on cpuData.getId().
                private Integer getFavoriteId(CpuData cpuData) {
                    return null == cpuData ? null : cpuData.getId();
                }
            };
        }
    }

    /**
     * Registered under the import path for the TeraCsvImport service, paired with Export through
     * the shared MIME type and column labels.
     */
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public final static class Import extends AbstractTeraCsvImport {

        /**
         * Position in this array is the logical column key used by createColumnMapping: 0 is the
         * user name and i (1 to 32) is favorite i, which is stored in slot i - 1.
         */
        private static final String[] COLUMN_ORDER = new String[] {
                                                             Bundle.TeraCsvImExportUserFavorites_column_name(),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(1),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(2),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(3),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(4),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(5),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(6),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(7),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(8),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(9),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(10),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(11),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(12),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(13),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(14),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(15),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(16),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(17),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(18),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(19),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(20),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(21),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(22),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(23),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(24),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(25),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(26),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(27),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(28),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(29),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(30),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(31),
                                                             Bundle.TeraCsvImExportUserFavorites_column_fav(32)
                                                        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportUserFavorites_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // Hands the base class every label in COLUMN_ORDER, the name and all 32 favorite
            // columns.
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(TeraConfigDataModel configDataModel) {
            // Same condition as Export.canExport, so a file can only be imported into a
            // configuration that has user data.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.USER);
        }

        @Override
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {
            // Turns header positions into logical keys, e.g. a header of [name, fav(2)] gives
            // {0:0, 2:1}, so the cells can appear in any order in the file.
            Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Names are the lookup key for rows; if two active users share a name, the one visited
            // last by the loop wins.
            Map<String, UserData> userMapping = new HashMap<>();
            for (UserData userData : configDataModel.getConfigDataManager().getActiveUsers()) {
                userMapping.put(userData.getName(), userData);
            }

            // Shared across all rows and all slots: -1 means no answer yet, 1 ("overwrite all")
            // suppresses further questions for the rest of the import, while 0 or 2 only affect
            // the current slot and the next filled slot asks again.
            int buttonState = -1;
            for (List<String> cellValues : rowValues) {
                // read values
                String name = cellValues.get(columnMapping.get(0));

                // Lookup uses the trimmed name, so surrounding spaces in the file still find the
                // user; the empty check below tests the untrimmed text, so a name of only spaces
                // reaches the unknown-name branch.
                UserData userData = userMapping.get(name.trim());
                // Rows without a name are reported in an information dialog and skipped; the
                // remaining rows are still imported.
                if (name.isEmpty()) {
                    OptionPane.showMessageDialog(
                        WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportUserFavorites_import_emptyname_message(),
                        Bundle.TeraCsvImExportUserFavorites_import_emptyname_title(),
                        OptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (null == userData) {
                    // A name that matches no active user is reported and the row skipped, so rows
                    // can never create users.
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportUserAcl_import_invalidname_message(name),
                            Bundle.TeraCsvImExportUserAcl_import_invalidname_title(),
                            OptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                //import fav data
                try {
                    // Walks logical keys 1 to the model's favorite count inclusive; key i fills
                    // slot i - 1, e.g. a count of 16 reads Fav 1 to Fav 16 into slots 0 to 15 and
                    // ignores Fav 17 and up, while slots beyond 32 have no column key and stay
                    // unchanged.
                    for (int i = 1; i <= configDataModel.getConfigMetaData().getFavoritesCount(); i++) {
                        // Favorite columns missing from the header have no mapping, so their slots
                        // keep their current value instead of being cleared.
                        if (columnMapping.get(i)!=null) {
                            // Only a slot that already holds a CPU entry triggers the question;
                            // empty slots are written without asking.
                            if (userData.getFavoriteData(i - 1) != null) {
                                // Once "overwrite all" (index 1) is chosen, the question is never
                                // asked again, for this or any later row.
                                if (buttonState != 1) { //overwrite all= not ask anymore
                                    String[] buttons = new String[]{Bundle.TeraCsvImExportUserFavorites_import_button_overwrite(),
                                        Bundle.TeraCsvImExportUserFavorites_import_button_overwriteall(),
                                        Bundle.TeraCsvImExportUserFavorites_import_button_skip()};
                                    // The returned value is the index of the chosen button (0
                                    // overwrite, 1 overwrite all, 2 skip) or CLOSED_OPTION, and it
                                    // is kept in buttonState for the checks that follow.
                                    buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                                        Bundle.TeraCsvImExportUserFavorites_import_existing_message(userData.getName(), i),
                                        Bundle.TeraCsvImExportUserFavorites_import_existing_title(),
                                        OptionPane.YES_NO_OPTION, OptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
                                    // Closing the dialog or choosing skip continues the slot loop,
                                    // so only this one slot keeps its old value and the remaining
                                    // columns of the row are still processed.
                                    if (buttonState == OptionPane.CLOSED_OPTION //dialog closed, skip this one
                                            || buttonState == 2) { // skip this one
                                        continue;
                                    }
                                }
                            }
                            // The cell is taken by the header position found for key i, so the
                            // file's column order does not matter.
                            String fav = cellValues.get(columnMapping.get(i));
                            // A blank or null cell clears the slot; otherwise the text is parsed
                            // as a CPU id and the slot is set to whatever entry the manager
                            // returns for that id.
                            setFavorite(configDataModel, userData, i - 1, fav);
                        }
                    }
                } catch (IOException throwable) {
                    // On failure only this user's uncommitted local changes are undone; users from
                    // earlier rows were already committed in their own finally blocks and stay
                    // changed, and the wrapped exception stops the remaining rows.
                    userData.rollback(UserData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException(Bundle.TeraCsvImExportUserFavorites_exception_importing(name), throwable);
                } finally {
                    // The finally block runs after the catch's rollback, so it only commits when
                    // changes are still pending; on success, the row's changes are promoted from
                    // the local level to the UI-local level one user at a time.
                    if (userData.isChanged(UserData.THRESHOLD_LOCAL_CHANGES)) {
                        userData.commit(UserData.THRESHOLD_UI_LOCAL_CHANGES);
                    }
                }
            }
        }

        /**
         * Resolves the cell text to a CPU entry first, then stores it, possibly null, in the
         * zero-based slot idx.
         */
        private void setFavorite(TeraConfigDataModel model, UserData userData, int idx, String id) throws IOException {
            CpuData cpuData = getCpuData(model, id);
            userData.setFavoriteData(idx, cpuData);
        }

        /**
         * Returns null without a lookup for null or whitespace-only text; otherwise the
         * trimmed-empty test has passed and the id is parsed by TeraCsvFormatter.getInteger before
         * asking the config data manager for the entry.
         */
        private static CpuData getCpuData(TeraConfigDataModel model, String id) throws IOException {
            return null != id && !id.trim().isEmpty() ? model.getConfigDataManager().getCpuData4ID(TeraCsvFormatter.getInteger(id)) : null;
        }
        /**
         * Builds a map from a column's position in the columns array to its position in the
         * header, e.g. columns [name, fav(1), fav(2)] with header [fav(2), name] give {2:0, 0:1}.
         */
        private static Map<Integer, Integer> createColumnMapping(List<String> header, String... columns) {
            Map<Integer, Integer> columnMapping = new HashMap<>();
            List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                // Header labels not found in columns all land on key -1, and when a label appears
                // twice the later header position overwrites the earlier one, so the last
                // occurrence is the one read.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

    }
}
