/*
 * Reads and writes each console's favorite list as CSV. Import and Export are registered as
 * service providers under TERA/Csv/Import and TERA/Csv/Export, and they share MIME_TYPE and the
 * same 34 localized column names: id, name and favorites 1 to 32. Export writes a comment block,
 * then a header row, then one row per active console that has favorites, with each favorite given
 * as the id of its CpuData. Import matches the file's header names against COLUMN_ORDER and finds
 * each row's console among the active consoles by id. It asks before replacing an occupied
 * favorite slot and commits each console's changes as its row finishes. Both handlers are offered
 * only when the model's config data contains the CONSOLE data part.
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

/**
 * Holds no behaviour of its own; it only nests the importer and exporter together with the
 * constants both of them use.
 */
public interface TeraCsvImExportConsoleFavorites {

    /**
     * Returned by getMimeType of both Import and Export, and written by Export as the Flavor line
     * of the leading comment block, so an exported file names the handler that can read it back.
     */
    public static final String MIME_TYPE = "de.switch.console.favorites";

    Logger LOG = Logger.getLogger(TeraCsvImExportConsoleFavorites.class.getName());

    /**
     * Registered in the NetBeans lookup as a TeraCsvImport under the TERA/Csv/Import path; the
     * work of applying a file lies in performImport, which receives the header and the rows
     * already split into cells.
     */
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {


        /**
         * Expected header names in canonical order: index 0 is the id, 1 the name, and index k+2
         * the favorite shown as number k+1, so favorite slot 0 sits at index 2 and slot 31 at
         * index 33. The names come from the resource bundle, so a header matches only when the
         * file uses the same localized texts; Export writes its header in this same order.
         */
        private static final String[] COLUMN_ORDER = new String[] {
            Bundle.TeraCsvImExportConsoleFavorites_column_id(),
            Bundle.TeraCsvImExportConsoleFavorites_column_name(),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(1),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(2),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(3),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(4),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(5),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(6),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(7),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(8),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(9),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(10),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(11),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(12),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(13),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(14),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(15),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(16),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(17),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(18),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(19),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(20),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(21),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(22),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(23),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(24),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(25),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(26),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(27),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(28),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(29),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(30),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(31),
            Bundle.TeraCsvImExportConsoleFavorites_column_fav(32)
        };

        /**
         * Shares its display name with Export, so both handlers appear under the same label.
         */
        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsoleFavorites_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        /**
         * All 34 names are reported as required, including all 32 favorite columns, although
         * performImport itself passes over a favorite column that is absent from the mapping.
         */
        @Override
        protected Collection<String> getRequiredColumns() {
            return Arrays.asList(COLUMN_ORDER);
        }

        /**
         * Offered only when the model carries console data, since the import writes into
         * ConsoleData objects; Export.canExport uses the same check.
         */
        @Override
        public boolean canImport(final TeraConfigDataModel base) {
            return base.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {

            // Keys are positions in COLUMN_ORDER and values are positions in the file, so the
            // file's columns may appear in any order. Example: a header of name, id, fav 1 gives
            // {1=0, 0=1, 2=2}.
            Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);

            Map<String, ConsoleData> consoleMapping = new HashMap<>();
            // Keyed by the decimal string of each console id, so a cell value of 7 finds console 7
            // while 007 does not, because the cell is only trimmed here, never parsed; only
            // consoles returned by getActiveConsoles can receive favorites.
            configDataModel.getConfigDataManager().getActiveConsoles().forEach(value -> consoleMapping.put(Integer.toString(value.getId()), value));

            // button index chosen in the overwrite dialog: 0 = overwrite, 1 = overwrite all, 2 = skip
            int buttonState = -1;
            // Each row is handled on its own: rows with a blank or unknown id are reported and
            // skipped, and an IOException in one row ends the loop after earlier rows have already
            // been committed.
            for (List<String> cellValues : rowValues) {
                final String id = cellValues.get(columnMapping.get(0));
                // The lookup uses the trimmed cell, but the emptiness test below uses the
                // untrimmed cell, so an id made only of spaces does not count as empty and reaches
                // the not-found message instead.
                ConsoleData consoleData = consoleMapping.get(id.trim());

                // Each skipped row shows its own blocking information dialog, so a file with many
                // bad ids produces one dialog per such row.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportConsoleFavorites_import_emptyid_message(),
                            Bundle.TeraCsvImExportConsoleFavorites_import_emptyid_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (null == consoleData) {
                    // The message is built with the id exactly as read from the file, without
                    // trimming.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportConsoleFavorites_import_notexist_message(id),
                            Bundle.TeraCsvImExportConsoleFavorites_import_notexist_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }


                // Within a row the loop visits favorite slots 0 to getFavoritesCount()-1. Slots
                // past 31 have no entry in columnMapping and are passed over, as are favorite
                // columns missing from the file, which leaves those slots unchanged.
                try {
                    // columns 0 and 1 hold id and name, favorites start at column 2
                    for (int i = 2; i < configDataModel.getConfigMetaData().getFavoritesCount() + 2; i++) {
                        // A null here means the file has no column for this slot, so the console
                        // keeps its current favorite.
                        if (columnMapping.get(i) != null) {
                            // Only an occupied slot asks for confirmation, and only until the user
                            // has chosen overwrite all. buttonState carries that choice across all
                            // later slots and rows, whereas overwrite or skip applies to this one
                            // slot, and the next occupied slot asks again.
                            if (consoleData.getFavoriteData(i-2) != null && buttonState != 1) {
                                String[] buttons = new String[]{
                                    Bundle.TeraCsvImExportConsoleFavorites_import_button_overwrite(),
                                    Bundle.TeraCsvImExportConsoleFavorites_import_button_overwriteall(),
                                    Bundle.TeraCsvImExportConsoleFavorites_import_button_skip()};
                                // The dialog numbers favorites from 1: for i = 2, slot 0 is shown
                                // as favorite 1. The return value is the index into buttons, or
                                // CLOSED_OPTION when the dialog is dismissed.
                                buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                                        Bundle.TeraCsvImExportConsoleFavorites_import_existing_message(consoleData.getName(), i-1),
                                        Bundle.TeraCsvImExportConsoleFavorites_import_existing_title(),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        buttons,
                                        buttons[0]);

                                // Skip, or closing the dialog, leaves this slot untouched and
                                // moves on to the next slot of the same row, not to the next row;
                                // the import itself carries on.
                                if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == 2) {
                                    continue;
                                }
                            }

                            // An empty cell still reaches setFavorite, which then stores null, so
                            // an empty favorite cell clears the slot once any overwrite prompt has
                            // been accepted.
                            String fav = cellValues.get(columnMapping.get(i));
                            setFavorite(configDataModel, consoleData, i - 2, fav);
                        }
                    }
                } catch (IOException throwable) {
                    // Undoes this console's uncommitted local changes before the error leaves the
                    // method; consoles from earlier rows were already committed in their own
                    // finally blocks and are not rolled back.
                    consoleData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    // Wraps the cause with a message naming the row's id and ends the import, so
                    // the rows after this one are not processed.
                    throw new IOException(Bundle.TeraCsvImExportConsoleFavorites_exception_importing(id), throwable);
                } finally {
                    // Runs for every row that got past the id checks, both on success and after an
                    // error, and commits only when the console reports local changes. Any
                    // exception, not only IOException, passes through here, while only IOException
                    // triggers the rollback above.
                    if (consoleData.isChanged(ConsoleData.THRESHOLD_LOCAL_CHANGES)) {
                        // The commit is made with THRESHOLD_UI_LOCAL_CHANGES, a different constant
                        // from the THRESHOLD_LOCAL_CHANGES used in the check above.
                        consoleData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                    }
                }
            }
        }

        /**
         * Resolves the cell to a CpuData and writes it into slot idx, replacing whatever was
         * there; a null lookup result empties the slot.
         */
        private void setFavorite(TeraConfigDataModel model, ConsoleData consoleData, int idx, String id) throws IOException {
            CpuData cpuData = getCpuData(model, id);
            consoleData.setFavoriteData(idx, cpuData);
        }

        /**
         * Returns null for a null or blank cell without touching the model. Otherwise the cell is
         * parsed by TeraCsvFormatter.getInteger and looked up with getCpuData4ID, and any
         * IOException from the parse or the lookup reaches the catch block in performImport, which
         * rolls back the row.
         */
        private static CpuData getCpuData(TeraConfigDataModel model, String id) throws IOException {
            return null != id && !id.trim().isEmpty() ? model.getConfigDataManager().getCpuData4ID(TeraCsvFormatter.getInteger(id)) : null;
        }

        // maps the index in columns to the position of that column in the header
        private static Map<Integer, Integer> createColumnMapping(List<String> header, String... columns) {
            Map<Integer, Integer> columnMapping = new HashMap<>();

            List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                // A header name not found in columns is stored under key -1, which performImport
                // never reads. When two header cells carry the same name, the later position
                // overwrites the earlier one.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }

            return columnMapping;
        }
    }

    /**
     * Registered in the NetBeans lookup as a TeraCsvExport under TERA/Csv/Export. Its output uses
     * the same header names and order as Import.COLUMN_ORDER, so an exported file can be imported
     * again with the same language texts.
     */
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsoleFavorites_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }


        /**
         * Uses the same console-data check as Import.canImport.
         */
        @Override
        public boolean canExport(TeraConfigDataModel model) {
            return model.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        /**
         * Each call builds a new exporter bound to the given model; the actual output is produced
         * in exportImpl, which reads the active consoles at the moment it runs.
         */
        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // Passes ';' as the first argument of the comment block. The block holds a
                    // Flavor line carrying the MIME type, then a null entry, then one description
                    // line per column in header order, each joining a column name to its
                    // explanation with ': ; '.
                    writeCommentBlock(";", Arrays.asList(
                        MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                        null,
                        Bundle.TeraCsvImExportConsoleFavorites_column_id() + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_id_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_name() + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_name_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(1) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(2) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(3) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(4) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(5) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(6) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(7) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(8) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(9) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(10) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(11) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(12) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(13) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(14) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(15) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(16) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(17) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(18) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(19) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(20) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(21) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(22) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(23) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(24) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(25) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(26) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(27) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(28) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(29) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(30) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(31) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(32) + ": ; " + Bundle.TeraCsvImExportConsoleFavorites_column_fav_comment()
                    ));

                    // The header row repeats COLUMN_ORDER name by name; both lists have to change
                    // together, because Import matches columns by these exact texts.
                    writeLine(Arrays.asList(
                        Bundle.TeraCsvImExportConsoleFavorites_column_id(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_name(),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(1),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(2),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(3),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(4),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(5),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(6),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(7),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(8),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(9),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(10),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(11),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(12),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(13),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(14),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(15),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(16),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(17),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(18),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(19),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(20),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(21),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(22),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(23),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(24),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(25),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(26),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(27),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(28),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(29),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(30),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(31),
                        Bundle.TeraCsvImExportConsoleFavorites_column_fav(32)
                    ));

                    // Rows follow the order of getActiveConsoles. Consoles whose favorite
                    // collection is empty get no row at all, so importing the file later leaves
                    // those consoles untouched.
                    for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                        if (!consoleData.getFavoriteDatas().isEmpty()) {
                            // Always writes all 32 slots, indices 0 to 31, without consulting
                            // getFavoritesCount; an empty slot comes back from getFavoriteId as
                            // null and is handed to convertValue like any id.
                            writeLine(Arrays.asList(
                                convertValue(consoleData.getId()),
                                consoleData.getName(),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(0))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(1))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(2))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(3))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(4))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(5))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(6))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(7))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(8))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(9))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(10))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(11))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(12))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(13))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(14))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(15))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(16))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(17))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(18))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(19))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(20))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(21))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(22))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(23))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(24))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(25))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(26))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(27))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(28))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(29))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(30))),
                                convertValue(getFavoriteId(consoleData.getFavoriteData(31)))
                            ));
                        }
                    }
                }

                // Maps an empty slot to null instead of dereferencing it, and otherwise yields the
                // CPU's id, which is the value Import later resolves with getCpuData4ID.
                private Integer getFavoriteId(CpuData cpuData) {
                    return null == cpuData ? null : cpuData.getId();
                }
            };
        }
    }
}
