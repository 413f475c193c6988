/*
 * Moves console MSC settings between the configuration data model and CSV files in both directions
 * under one MIME type. Export writes a comment block, a header and one row per qualifying active
 * console. Import maps the file's header to a fixed column order, finds each row's console by ID
 * and writes the cells back. Desktop geometry lives in one of two places: nibbles packed into
 * MSC(0), or the desktop objects of the console's first extender when isMsc20 sees the MSC20
 * arrangement. On import the set* helpers record touched extenders in a shared list, which
 * performImport commits or rolls back at the end of each row.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the CSV export and import for console MSC settings. isMsc20 at the bottom is shared by
 * both, so they agree on which storage a console's desktop values use.
 */
interface TeraCsvImExportMsc {
    /**
     * Used by the import helpers to record an unparsable desktop cell as a warning before they
     * fall back to zero.
     */
    final static Logger LOG = Logger.getLogger(TeraCsvImExportMsc.class.getName());

    /**
     * The MIME Type of this flavor.
     */
    static final String MIME_TYPE = "de.switch.msc";

    /**
     * Writes one CSV row per active console that has MSC active and a first extender. Cells follow
     * the same positional order as COLUMN_ORDER in Import.
     */
    final static class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportMsc_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        /**
         * Offered only when the loaded configuration contains the console data part, since every
         * exported value is read from ConsoleData.
         */
        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // The anonymous exporter captures configDataModel, so the data is read when exportImpl
            // runs, not when the exporter is created.
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // The block starts with a Flavor line carrying the MIME type, then a null
                    // entry, then one "name: ; explanation" line per column in the same order as
                    // the header written next.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportMsc_column_id() + ": ; " + Bundle.TeraCsvImExportMsc_column_id_comment(),
                            Bundle.TeraCsvImExportMsc_column_name() + ": ; " + Bundle.TeraCsvImExportMsc_column_name_comment(),
                            Bundle.TeraCsvImExportMsc_column_enabled() + ": ; " + Bundle.TeraCsvImExportMsc_column_enabled_comment(),
                            Bundle.TeraCsvImExportMsc_column_control() + ": ; " + Bundle.TeraCsvImExportMsc_column_control_comment(),
                            Bundle.TeraCsvImExportMsc_column_owner() + ": ; " + Bundle.TeraCsvImExportMsc_column_owner_comment(),
                            Bundle.TeraCsvImExportMsc_column_frame() + ": ; " + Bundle.TeraCsvImExportMsc_column_frame_comment(),
                            Bundle.TeraCsvImExportMsc_column_arrangement() + ": ; " + Bundle.TeraCsvImExportMsc_column_arrangement_comment(),
                            Bundle.TeraCsvImExportMsc_column_row1() + ": ; " + Bundle.TeraCsvImExportMsc_column_row1_comment(),
                            Bundle.TeraCsvImExportMsc_column_col1() + ": ; " + Bundle.TeraCsvImExportMsc_column_col1_comment(),
                            Bundle.TeraCsvImExportMsc_column_width1() + ": ; " + Bundle.TeraCsvImExportMsc_column_width1_comment(),
                            Bundle.TeraCsvImExportMsc_column_height1() + ": ; " + Bundle.TeraCsvImExportMsc_column_height1_comment(),
                            Bundle.TeraCsvImExportMsc_column_row2() + ": ; " + Bundle.TeraCsvImExportMsc_column_row2_comment(),
                            Bundle.TeraCsvImExportMsc_column_col2() + ": ; " + Bundle.TeraCsvImExportMsc_column_col2_comment(),
                            Bundle.TeraCsvImExportMsc_column_width2() + ": ; " + Bundle.TeraCsvImExportMsc_column_width2_comment(),
                            Bundle.TeraCsvImExportMsc_column_height2() + ": ; " + Bundle.TeraCsvImExportMsc_column_height2_comment()
                    ));
                    // Header row. Its cell order must match the value order in the per-console
                    // writeLine below, because the cells are positional.
                    writeLine(Arrays.asList(
                            Bundle.TeraCsvImExportMsc_column_id(),
                            Bundle.TeraCsvImExportMsc_column_name(),
                            Bundle.TeraCsvImExportMsc_column_enabled(),
                            Bundle.TeraCsvImExportMsc_column_control(),
                            Bundle.TeraCsvImExportMsc_column_owner(),
                            Bundle.TeraCsvImExportMsc_column_frame(),
                            Bundle.TeraCsvImExportMsc_column_arrangement(),
                            Bundle.TeraCsvImExportMsc_column_row1(),
                            Bundle.TeraCsvImExportMsc_column_col1(),
                            Bundle.TeraCsvImExportMsc_column_width1(),
                            Bundle.TeraCsvImExportMsc_column_height1(),
                            Bundle.TeraCsvImExportMsc_column_row2(),
                            Bundle.TeraCsvImExportMsc_column_col2(),
                            Bundle.TeraCsvImExportMsc_column_width2(),
                            Bundle.TeraCsvImExportMsc_column_height2()
                    ));
                    // Frame, owner, arrangement and desktop geometry are all derived first for
                    // each active console; the row is written only at the end, and only if the
                    // console qualifies.
                    for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                        // Frame is stored multiplied by 100
                        int frame = consoleData.getMSC(2);
                        // Example: a stored 250 becomes 2 by integer division, while zero or
                        // negative stored values are written as 0.
                        if (frame > 0) {
                            frame = frame / 100;
                        } else {
                            frame = 0;
                        }
                        // The owner defaults to 0 when getConsoleData4ID finds no console for the
                        // ID in MSC(1), so an empty or stale owner reference exports as 0 instead
                        // of failing.
                        int ownerID = 0;
                        ConsoleData owner = configDataModel.getConfigDataManager().getConsoleData4ID(consoleData.getMSC(1));
                        if (owner != null) {
                            ownerID = owner.getId();
                        }
                        // Layout
                        int arrangement = consoleData.getMSC(0) & 0x000F;

                        // -1 marks a geometry value that was not found and becomes an empty cell
                        // through convertValue(null). On non-MSC20 consoles the four desktop-2
                        // values keep -1; on MSC20 consoles without a first extender all eight do.
                        // The arrangement above is the same low nibble that isMsc20 tests.
                        int row1 = -1;
                        int col1 = -1;
                        int width1 = -1;
                        int height1 = -1;
                        int row2 = -1;
                        int col2 = -1;
                        int width2 = -1;
                        int height2 = -1;

                        // Desktop1
                        if (isMsc20(consoleData)) {
                            // For MSC20 the getter names differ from the columns: row comes from
                            // getHeight, col from getXMin, height from getYMin and width from
                            // getXMax. The import setters use the same mapping, so a round trip
                            // puts each value back where it came from.
                            if (consoleData.getExtenderData(0) != null) {
                                ExtenderData extenderData = consoleData.getExtenderData(0);
                                row1 = extenderData.getMscDesktop1().getHeight();
                                col1 = extenderData.getMscDesktop1().getXMin();
                                height1 = extenderData.getMscDesktop1().getYMin();
                                width1 = extenderData.getMscDesktop1().getXMax();
                                //Desktop2
                                row2 = extenderData.getMscDesktop2().getHeight();
                                col2 = extenderData.getMscDesktop2().getXMin();
                                height2 = extenderData.getMscDesktop2().getYMin();
                                width2 = extenderData.getMscDesktop2().getXMax();
                            }
                        } else {
                            // Packed layout of MSC(0): bits 0-3 arrangement, 4-7 row, 8-11 col,
                            // 12-15 height, 16-19 width, each 0 to 15. Example: on a console
                            // taking this branch, 0x00043215 gives row 1, col 2, height 3, width
                            // 4.
                            row1 = (consoleData.getMSC(0) & 0x00F0) >> 4;
                            col1 = (consoleData.getMSC(0) & 0x0F00) >> 8;
                            width1 = (consoleData.getMSC(0) & 0x000F0000) >> 16;
                            height1 = (consoleData.getMSC(0) & 0x0000F000) >> 12;
                        }

                        // Consoles with MSC inactive or with no first extender produce no row at
                        // all, so the enabled column holds true on every row that is written.
                        if (consoleData.isStatusMscActive()) {
                            if (consoleData.getExtenderData(0) != null) {
                                writeLine(Arrays.asList(
                                        convertValue(consoleData.getId()), convertValue(consoleData.getName()),
                                        convertValue(consoleData.isStatusMscActive()), convertValue(consoleData.isStatusMscMaster()),
                                        convertValue(ownerID), convertValue(frame), convertValue(arrangement),
                                        convertValue(row1 == -1 ? null : row1), convertValue(col1 == -1 ? null : col1),
                                        convertValue(width1 == -1 ? null : width1), convertValue(height1 == -1 ? null : height1),
                                        convertValue(row2 == -1 ? null : row2), convertValue(col2 == -1 ? null : col2),
                                        convertValue(width2 == -1 ? null : width2), convertValue(height2 == -1 ? null : height2)
                                ));
                            }
                        }
                    }
                }
            };
        }

    }

    /**
     * Reads rows back into the consoles. Each row's changes go into the console and its first
     * extender, and are committed at the end of the row or rolled back when an IOException
     * escapes.
     */
    final static class Import extends AbstractTeraCsvImport {

        /**
         * Extenders touched by the set* helpers during the current row. The same extender can be
         * added several times, and performImport's finally block empties the list after every row.
         */
        private final List<ExtenderData> changedExtender = new ArrayList<>();

        /**
         * Position in this array is the key that createColumnMapping and the columnMapping.get(n)
         * lookups in performImport use, so reordering entries changes which cell feeds which
         * field. ID and name use the console bundle's labels; the rest use the MSC labels.
         */
        private static final String[] COLUMN_ORDER = new String[]{
            Bundle.TeraCsvImExportConsole_column_id(),
            Bundle.TeraCsvImExportConsole_column_name(),
            Bundle.TeraCsvImExportMsc_column_enabled(),
            Bundle.TeraCsvImExportMsc_column_control(),
            Bundle.TeraCsvImExportMsc_column_owner(),
            Bundle.TeraCsvImExportMsc_column_frame(),
            Bundle.TeraCsvImExportMsc_column_arrangement(),
            Bundle.TeraCsvImExportMsc_column_row1(),
            Bundle.TeraCsvImExportMsc_column_col1(),
            Bundle.TeraCsvImExportMsc_column_width1(),
            Bundle.TeraCsvImExportMsc_column_height1(),
            Bundle.TeraCsvImExportMsc_column_row2(),
            Bundle.TeraCsvImExportMsc_column_col2(),
            Bundle.TeraCsvImExportMsc_column_width2(),
            Bundle.TeraCsvImExportMsc_column_height2()
        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportMsc_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        /**
         * All fifteen columns are reported as required.
         */
        @Override
        protected Collection<String> getRequiredColumns() {
            return Arrays.asList(COLUMN_ORDER);
        }

        /**
         * Uses the same condition as Export.canExport, so import is offered exactly when export
         * is.
         */
        @Override
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected void performImport(
                final TeraConfigDataModel configDataModel, final List<String> header,
                final List<List<String>> rowValues
        ) throws IOException {
            // Maps each COLUMN_ORDER index to that column's position in the header, so the file
            // may list its columns in any order.
            final Map<Integer, Integer> columnMapping = createColumnMapping(
                    header,
                    COLUMN_ORDER);
            // Keys are console IDs as decimal strings, so a cell such as "007" does not match ID 7
            // even after trimming.
            final Map<String, ConsoleData> consoleMapping = new HashMap<>();
            for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                consoleMapping.put(Integer.toString(consoleData.getId()), consoleData);
            }
            for (final List<String> cellValues : rowValues) {
                // The lookup below uses the trimmed cell, but the empty check tests the untrimmed
                // one. A cell of only spaces therefore gets the not-found message, not the
                // empty-ID one.
                final String id = cellValues.get(columnMapping.get(0));
                final ConsoleData consoleData;
                final String name = cellValues.get(columnMapping.get(1));
                consoleData = consoleMapping.get(id.trim());

                // For an empty ID, an information dialog is shown and the row is skipped; the
                // remaining rows still import.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportMsc_import_emptyid_message()
                            , Bundle.TeraCsvImExportMsc_import_emptyid_title(),
                            OptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                // An ID that matches no active console is reported to the user and its row is
                // skipped.
                if (null == consoleData) {
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportMsc_import_notexist_message(id)
                            , Bundle.TeraCsvImExportMsc_import_notexist_title(),
                            OptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                //only allow msc data for msc capable consoles
                if (consoleData.getExtenderData(0) == null) {
                    // This case is skipped silently, without a dialog, unlike the two cases above.
                    continue;
                }

                // Columns are handled in COLUMN_ORDER order, and that order matters. The
                // arrangement (index 6) is written into MSC(0) before the desktop columns, and
                // isMsc20 reads that nibble. So the arrangement in the same row decides whether
                // desktop values go to the extender or into MSC(0).
                try {
                    // columnMapping.get(n) is null when the header lacks that column, which leaves
                    // the field unchanged. An unparsable boolean is stored as false instead of
                    // aborting the row.
                    if (columnMapping.get(2) != null) {
                        final String enabled = cellValues.get(columnMapping.get(2));
                        try {
                            consoleData.setStatusMscActive(TeraCsvFormatter.getBoolean(enabled));
                        } catch (IOException ex) {
                            consoleData.setStatusMscActive(false);
                        }
                    }
                    if (columnMapping.get(3) != null) {
                        final String control = cellValues.get(columnMapping.get(3));
                        try {
                            consoleData.setStatusMscMaster(TeraCsvFormatter.getBoolean(control));
                        } catch (IOException ex) {
                            consoleData.setStatusMscMaster(false);
                        }
                    }
                    // An owner ID that matches no console leaves MSC(1) unchanged. A non-numeric
                    // owner cell makes getConsoleData throw, which aborts the import through the
                    // catch below.
                    if (columnMapping.get(4) != null) {
                        final String ownerIdString = cellValues.get(columnMapping.get(4));
                        ConsoleData owner = getConsoleData(configDataModel, ownerIdString);
                        if (owner != null) {
                            consoleData.setMSC(1, owner.getId());
                        }
                    }
                    // This reverses the export scaling: a cell of 2 is stored as 200, and an
                    // unparsable cell stores 0.
                    if (columnMapping.get(5) != null) {
                        final String frameString = cellValues.get(columnMapping.get(5));
                        try {
                            final int frame = TeraCsvFormatter.getInteger(frameString);
                            consoleData.setMSC(2, frame * 100);
                        } catch (IOException ex) {
                            consoleData.setMSC(2, 0);
                        }

                    }
                    // Only the low nibble is replaced, which keeps the packed desktop fields.
                    // Example: MSC(0) 0x00043215 with a cell of 3 becomes 0x00043213. A parse
                    // failure instead zeroes all of MSC(0), dropping the packed desktop values
                    // too.
                    if (columnMapping.get(6) != null) {
                        final String arrangementString = cellValues.get(columnMapping.get(6));
                        try {
                            final int arrangement = TeraCsvFormatter.getInteger(arrangementString);
                            int value = consoleData.getMSC(0);
                            value &= ~0x0000000F;
                            value |= arrangement;
                            consoleData.setMSC(0, value);
                        } catch (IOException ex) {
                            consoleData.setMSC(0, 0);
                        }
                    }
                    //Desktop1
                    if (columnMapping.get(7) != null) {
                        // Desktop 1 cells go to the extender's first desktop on MSC20 consoles and
                        // into the MSC(0) nibbles otherwise. The helpers declare no IOException
                        // and handle their own parse errors, so these calls never reach the catch
                        // below.
                        String row1String = cellValues.get(columnMapping.get(7));
                        setRow(consoleData, row1String, true);
                    }

                    if (columnMapping.get(8) != null) {
                        String col1String = cellValues.get(columnMapping.get(8));
                        setCol(consoleData, col1String, true);
                    }
                    if (columnMapping.get(9) != null) {
                        String width1String = cellValues.get(columnMapping.get(9));
                        setWidth(consoleData, width1String, true);
                    }
                    if (columnMapping.get(10) != null) {
                        String height1String = cellValues.get(columnMapping.get(10));
                        setHeight(consoleData, height1String, true);
                    }
                    //Desktop2
                    if (columnMapping.get(11) != null) {
                        // Desktop 2 is written only on MSC20 consoles; on other consoles the
                        // helpers change nothing for these columns.
                        String row2String = cellValues.get(columnMapping.get(11));
                        setRow(consoleData, row2String, false);
                    }

                    if (columnMapping.get(12) != null) {
                        String col2String = cellValues.get(columnMapping.get(12));
                        setCol(consoleData, col2String, false);
                    }
                    if (columnMapping.get(13) != null) {
                        String width2String = cellValues.get(columnMapping.get(13));
                        setWidth(consoleData, width2String, false);
                    }
                    if (columnMapping.get(14) != null) {
                        String height2String = cellValues.get(columnMapping.get(14));
                        setHeight(consoleData, height2String, false);
                    }
                } catch (IOException throwable) {
                    // The console and every extender touched in this row are rolled back to the
                    // local-changes threshold. The error is then rethrown with the console's name,
                    // which ends the import while rows already processed stay committed.
                    consoleData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    for (ExtenderData extenderData : changedExtender) {
                        extenderData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                    // Clearing the list here leaves nothing for the finally block to commit after
                    // a rollback.
                    changedExtender.clear();
                    throw new IOException(Bundle.TeraCsvImExportMsc_exception_importing_msc(name), throwable);
                } finally {
                    // The row's extender changes are committed whether or not the console itself
                    // changed.
                    for (ExtenderData extenderData : changedExtender) {
                        // Extenders are committed once per list entry, so an extender added by
                        // several helpers is committed several times.
                        extenderData.commit(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                    }
                    changedExtender.clear();
                    // The console is committed at the UI threshold only when it has local changes.
                    // The mapping entry is then refreshed under the console's current ID.
                    if (consoleData.isChanged(ConsoleData.THRESHOLD_LOCAL_CHANGES)) {
                        consoleData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                        consoleMapping.put(Integer.toString(consoleData.getId()), consoleData);
                    }
                }
            }
        }

        // MSC20 consoles keep the value in the extender's desktop; others only in the packed config of desktop 1
        private void setRow(ConsoleData consoleData, String rowString, boolean isDesktop1) {
            // Row maps to the desktop height on MSC20 consoles, matching what export reads, and to
            // bits 4-7 of MSC(0) otherwise. Example: row 3 into 0x00043215 gives 0x00043235. A
            // parse failure logs a warning and writes 0; for non-MSC20 desktop 1 that clears all
            // of MSC(0), arrangement included.
            try {
                final int row = TeraCsvFormatter.getInteger(rowString);

                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setHeight(row);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setHeight(row);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    int value = consoleData.getMSC(0);
                    value &= ~0x000000F0;
                    value |= (row << 4);
                    consoleData.setMSC(0, value);
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setHeight(0);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setHeight(0);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    consoleData.setMSC(0, 0);
                }

            }
        }

        /**
         * Follows the same pattern as setRow, with col mapped to XMin on MSC20 and to bits 8-11 of
         * MSC(0) otherwise. For example, col 7 into 0x00043215 gives 0x00043715.
         */
        private void setCol(ConsoleData consoleData, String colString, boolean isDesktop1) {
            try {
                final int col = TeraCsvFormatter.getInteger(colString);

                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setXMin(col);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setXMin(col);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    int value = consoleData.getMSC(0);
                    value &= ~0x00000F00;
                    value |= (col << 8);
                    consoleData.setMSC(0, value);
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setXMin(0);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setXMin(0);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    consoleData.setMSC(0, 0);
                }

            }
        }

        /**
         * Width maps to XMax on MSC20 and to bits 16-19 of MSC(0) otherwise. A parse failure on
         * non-MSC20 desktop 1 again zeroes all of MSC(0).
         */
        private void setWidth(ConsoleData consoleData, String widthString, boolean isDesktop1) {
            try {
                final int width = TeraCsvFormatter.getInteger(widthString);

                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setXMax(width);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setXMax(width);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    int value = consoleData.getMSC(0);
                    value &= ~0x000F0000;
                    value |= (width << 16);
                    consoleData.setMSC(0, value);
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setXMax(0);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setXMax(0);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    consoleData.setMSC(0, 0);
                }
            }
        }

        /**
         * Height maps to YMin on MSC20 and to bits 12-15 of MSC(0) otherwise. This mirrors the
         * export, which reads height from getYMin and from those same bits.
         */
        private void setHeight(ConsoleData consoleData, String heightString, boolean isDesktop1) {
            try {
                final int height = TeraCsvFormatter.getInteger(heightString);

                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setYMin(height);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setYMin(height);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    int value = consoleData.getMSC(0);
                    value &= ~0x0000F000;
                    value |= (height << 12);
                    consoleData.setMSC(0, value);
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
                if (isMsc20(consoleData)) {
                    if (isDesktop1) {
                        consoleData.getExtenderData(0).getMscDesktop1().setYMin(0);
                    } else {
                        consoleData.getExtenderData(0).getMscDesktop2().setYMin(0);
                    }
                    changedExtender.add(consoleData.getExtenderData(0));
                } else if (isDesktop1) {
                    consoleData.setMSC(0, 0);
                }
            }

        }

        /**
         * A null or blank ID yields null, so an empty owner cell leaves the owner untouched.
         * Otherwise the ID is parsed and looked up, and a parse failure propagates as IOException.
         */
        private static ConsoleData getConsoleData(final TeraConfigDataModel model, final String id) throws IOException {
            return null != id
                    && !id.trim().isEmpty()
                    ? model.getConfigDataManager().getConsoleData4ID(TeraCsvFormatter.getInteger(id)) : null;
        }

        /**
         * Keys are COLUMN_ORDER indexes and values are header positions. Example: a header listing
         * the name, ID and frame labels gives {1=0, 0=1, 5=2}. Header names not in the list all
         * fall under key -1, and a name repeated in the header keeps its last position.
         */
        private static Map<Integer, Integer> createColumnMapping(
                final List<String> header,
                final String... columns
        ) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }
    }

    /**
     * Returns false for null. Otherwise it is true when the low nibble of MSC(0) equals the MSC20
     * arrangement ID, which is the same nibble that export writes as the arrangement column and
     * import overwrites.
     */
    public static boolean isMsc20(final ConsoleData consoleData) {
        return consoleData != null
                && (consoleData.getMSC(0) & 0xf) == TeraConstants.ControlGroup.Arrangement.MSC20.getId();
    }
}
