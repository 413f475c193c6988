/*
 * Imports and exports the console part of a TERA configuration as CSV, with one exporter and one
 * importer registered as lookup services that share the same labels, name and MIME type. Export
 * writes a comment block describing each column, a header of 19 column labels, then one row per
 * active console holding its id, name, flags, scan time and the ids of the extenders in slots 0 to
 * 7. Import matches the file's header against the same label order and indexes the existing active
 * consoles by id. For each row it checks the id and name, then either takes a free console or asks
 * whether to overwrite the existing one. It then applies the cells and commits or rolls back that
 * console together with every extender collected in the shared changedExtender list.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import org.openide.util.lookup.ServiceProvider;

/**
 * Holds no members of its own: it only groups Export and Import, which take their column labels
 * from the same Bundle keys, so the header Export writes uses the labels Import's COLUMN_ORDER
 * lists.
 */
public interface TeraCsvImExportConsole {

    /**
     * Registered through the NetBeans lookup as a TeraCsvExport under the TERA/Csv/Export path.
     */
    @ServiceProvider(service = TeraCsvExport.class, path = "TERA/Csv/Export")
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsole_name();
        }

        @Override
        public String getMimeType() {
            // The same value is also written into the file's comment block as its Flavor line, so
            // an exported file records which format wrote it.
            return Bundle.TeraCsvImExportConsole_mimeType();
        }

        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            // The exporter is offered only when the model's config data includes the CONSOLE data
            // part; Import.canImport applies the same test.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // exportImpl writes three parts in a fixed order: the comment block, then the header,
            // then the rows. The label order in the comment block, the header, the row values and
            // Import's COLUMN_ORDER must stay in step, so adding or moving a column means changing
            // all four.
            return new CsvExporter(new TeraCsvFormatter()) {

                @Override
                protected void exportImpl() throws IOException {

                    // After the Flavor line, each further entry has the form "<column label>: ;
                    // <column description>", one per column, in the same order as the header
                    // written next.
                    writeCommentBlock(Arrays.asList(MessageFormat.format("Flavor:{0}", Export.this.getMimeType()), null,
                                      Bundle.TeraCsvImExportConsole_column_id() + ": ; " + Bundle.TeraCsvImExportConsole_column_id_comment(),
                                      Bundle.TeraCsvImExportConsole_column_name() + ": ; " + Bundle.TeraCsvImExportConsole_column_name_comment(),
                                      Bundle.TeraCsvImExportConsole_column_virtual() + ": ; " + Bundle.TeraCsvImExportConsole_column_virtual_comment(),
                                      Bundle.TeraCsvImExportConsole_column_allowuseracl() + ": ; " + Bundle.TeraCsvImExportConsole_column_allowuseracl_comment(),
                                      Bundle.TeraCsvImExportConsole_column_forcelogin() + ": ; " + Bundle.TeraCsvImExportConsole_column_forcelogin_comment(),
                                      Bundle.TeraCsvImExportConsole_column_losframe() + ": ; " + Bundle.TeraCsvImExportConsole_column_losframe_comment(),
                                      Bundle.TeraCsvImExportConsole_column_allowcpuscan() + ": ; " + Bundle.TeraCsvImExportConsole_column_allowcpuscan_comment(),
                                      Bundle.TeraCsvImExportConsole_column_forcecpuscan() + ": ; " + Bundle.TeraCsvImExportConsole_column_forcecpuscan_comment(),
                                      Bundle.TeraCsvImExportConsole_column_scantime() + ": ; " + Bundle.TeraCsvImExportConsole_column_scantime_comment(),
                                      Bundle.TeraCsvImExportConsole_column_portmode() + ": ; " + Bundle.TeraCsvImExportConsole_column_portmode_comment(),
                                      Bundle.TeraCsvImExportConsole_column_redundancy() + ": ; " + Bundle.TeraCsvImExportConsole_column_redundancy_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext1() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext1_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext2() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext2_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext3() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext3_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext4() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext4_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext5() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext5_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext6() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext6_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext7() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext7_comment(),
                                      Bundle.TeraCsvImExportConsole_column_ext8() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext8_comment()));

                    // Header row of all 19 labels, in the order that Import's COLUMN_ORDER numbers
                    // 0 to 18.
                    writeLine(Arrays.asList(Bundle.TeraCsvImExportConsole_column_id(),
                                            Bundle.TeraCsvImExportConsole_column_name(),
                                            Bundle.TeraCsvImExportConsole_column_virtual(),
                                            Bundle.TeraCsvImExportConsole_column_allowuseracl(),
                                            Bundle.TeraCsvImExportConsole_column_forcelogin(),
                                            Bundle.TeraCsvImExportConsole_column_losframe(),
                                            Bundle.TeraCsvImExportConsole_column_allowcpuscan(),
                                            Bundle.TeraCsvImExportConsole_column_forcecpuscan(),
                                            Bundle.TeraCsvImExportConsole_column_scantime(),
                                            Bundle.TeraCsvImExportConsole_column_portmode(),
                                            Bundle.TeraCsvImExportConsole_column_redundancy(),
                                            Bundle.TeraCsvImExportConsole_column_ext1(),
                                            Bundle.TeraCsvImExportConsole_column_ext2(),
                                            Bundle.TeraCsvImExportConsole_column_ext3(),
                                            Bundle.TeraCsvImExportConsole_column_ext4(),
                                            Bundle.TeraCsvImExportConsole_column_ext5(),
                                            Bundle.TeraCsvImExportConsole_column_ext6(),
                                            Bundle.TeraCsvImExportConsole_column_ext7(),
                                            Bundle.TeraCsvImExportConsole_column_ext8()));

                    // Only consoles returned by getActiveConsoles are written, so inactive
                    // consoles never appear in the file; rows follow the collection's iteration
                    // order.
                    for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                        // The name goes out as-is while every other value passes through
                        // convertValue. Slots 0 to 7 become columns ext1 to ext8; for example, a
                        // console with extender id 5 only in slot 2 gets the converted 5 in ext3
                        // and a converted null in the other seven extender columns.
                        writeLine(Arrays.asList(convertValue(consoleData.getId()),
                                                consoleData.getName(),
                                                convertValue(consoleData.isVirtual()),
                                                convertValue(consoleData.isStatusAllowLogin()),
                                                convertValue(consoleData.isStatusForceLogin()),
                                                convertValue(consoleData.isStatusLosFrame()),
                                                convertValue(consoleData.isStatusAllowScan()),
                                                convertValue(consoleData.isStatusForceScan()),
                                                convertValue(consoleData.getScanTime()),
                                                convertValue(consoleData.isStatusPortMode()),
                                                convertValue(consoleData.isStatusRedundancy()),
                                                convertValue(getExtenderId(consoleData.getExtenderData(0))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(1))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(2))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(3))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(4))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(5))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(6))),
                                                convertValue(getExtenderId(consoleData.getExtenderData(7)))));
                    }
                }

                // An empty slot yields null instead of calling getId on a missing extender, so
                // convertValue receives null for that column.
                private Integer getExtenderId(final ExtenderData extenderData) {
                    return null == extenderData ? null : extenderData.getId();
                }

            };
        }

    }

    /**
     * Registered through the NetBeans lookup as a TeraCsvImport under the TERA/Csv/Import path.
     */
    @ServiceProvider(service = TeraCsvImport.class, path = "TERA/Csv/Import")
    public static final class Import extends AbstractTeraCsvImport {

        /**
         * The array index of each label is the key that createColumnMapping produces and that
         * performImport reads with columnMapping.get(n); the numbered markers show those keys. The
         * order matches the header Export writes.
         */
        private static final String[] COLUMN_ORDER = {/* 0*/Bundle.TeraCsvImExportConsole_column_id(),
                                                      /* 1*/Bundle.TeraCsvImExportConsole_column_name(),
                                                      /* 2*/Bundle.TeraCsvImExportConsole_column_virtual(),
                                                      /* 3*/Bundle.TeraCsvImExportConsole_column_allowuseracl(),
                                                      /* 4*/Bundle.TeraCsvImExportConsole_column_forcelogin(),
                                                      /* 5*/Bundle.TeraCsvImExportConsole_column_losframe(),
                                                      /* 6*/Bundle.TeraCsvImExportConsole_column_allowcpuscan(),
                                                      /* 7*/Bundle.TeraCsvImExportConsole_column_forcecpuscan(),
                                                      /* 8*/Bundle.TeraCsvImExportConsole_column_scantime(),
                                                      /* 9*/Bundle.TeraCsvImExportConsole_column_portmode(),
                                                      /*10*/Bundle.TeraCsvImExportConsole_column_redundancy(),
                                                      /*11*/Bundle.TeraCsvImExportConsole_column_ext1(),
                                                      /*12*/Bundle.TeraCsvImExportConsole_column_ext2(),
                                                      /*13*/Bundle.TeraCsvImExportConsole_column_ext3(),
                                                      /*14*/Bundle.TeraCsvImExportConsole_column_ext4(),
                                                      /*15*/Bundle.TeraCsvImExportConsole_column_ext5(),
                                                      /*16*/Bundle.TeraCsvImExportConsole_column_ext6(),
                                                      /*17*/Bundle.TeraCsvImExportConsole_column_ext7(),
                                                      /*18*/Bundle.TeraCsvImExportConsole_column_ext8()};
        /**
         * Collects the extenders that assignExtender changes while one row is applied; the row's
         * catch rolls them back and the finally block commits them, and each of those paths clears
         * the list afterwards.
         */
        private final List<ExtenderData> changedExtender = new ArrayList<>();

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsole_name();
        }

        @Override
        public String getMimeType() {
            return Bundle.TeraCsvImExportConsole_mimeType();

        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // All 19 labels are reported as required; Arrays.asList returns a fixed-size list view
            // backed by COLUMN_ORDER.
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected void performImport(final TeraConfigDataModel configDataModel, final List<String> header, final List<List<String>> rowValues) throws IOException {
            // Keys are COLUMN_ORDER indices and values are header positions; for example, a header
            // of [name, id, virtual] gives {1→0, 0→1, 2→2}.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);

            // create mapping of virtual IDs
            final Map<String, ConsoleData> consoleMapping = new HashMap<>();
            final Iterator<ConsoleData> iter = configDataModel.getConfigDataManager().getActiveConsoles().iterator();
            while (iter.hasNext()) {
                final ConsoleData cd = iter.next();
                // Keys are ids in decimal string form, so a row's trimmed id cell can be looked up
                // directly; a later successful row adds its console under the same kind of key.
                consoleMapping.put((Integer.toString(cd.getId())), cd);
            }

            // Holds the last dialog answer across rows. The starting -1 is not NO_OPTION (1), so
            // the first existing console always brings up the dialog.
            int buttonState = -1;
            for (final List<String> cellValues : rowValues) {
                // The id and name columns are read without a null check on the mapping, so these
                // reads depend on keys 0 and 1 being present, i.e. on both labels appearing in the
                // header.
                final String id = cellValues.get(columnMapping.get(0));
                final String name = cellValues.get(columnMapping.get(1));

                boolean isNew = false;
                // The lookup runs before validation; for an id that is then rejected the result is
                // simply unused.
                ConsoleData consoleData = consoleMapping.get(id.trim());

                // The emptiness test uses the untrimmed cell, so an id of only spaces is not
                // caught here; it fails the pattern below and gets the invalid-id message instead.
                // A rejected row only shows a message and is skipped, and the remaining rows still
                // run.
                if (id.isEmpty()) {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportConsole_import_emptyid_message(),
                                                  Bundle.TeraCsvImExportConsole_import_emptyid_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (!id.trim().matches("[-+]?\\d{1,9}") || Integer.valueOf(id.trim()) > 32768) {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), Bundle.TeraCsvImExportConsole_import_invalidid_message(id, String.valueOf(
                                                  32768)), Bundle.TeraCsvImExportConsole_import_invalidid_title(), JOptionPane.INFORMATION_MESSAGE);
                    continue;
                }

                // The name is not trimmed, so a name made only of spaces is accepted.
                if (name.isEmpty()) {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                                  Bundle.TeraCsvImExportConsole_import_emptyname_message(id), Bundle.TeraCsvImExportConsole_import_emptyname_title(),
                                                  JOptionPane.INFORMATION_MESSAGE);

                    continue;
                }

                // The id matches no active console, so a free console is taken from the manager.
                // If none is left, the IOException ends the whole import, and consoles committed
                // for earlier rows are not undone here.
                if (null == consoleData) {
                    consoleData = configDataModel.getConfigDataManager().getFreeConsole();
                    if (null == consoleData) {
                        throw new IOException("cannot create another Console. Limit reached.");
                    }
                    isNew = true;
                } else if (buttonState != JOptionPane.NO_OPTION) {
                    // button index 1 ("overwrite all") suppresses further questions
                    final String[] buttons = {Bundle.TeraCsvImExportConsole_import_button_overwrite(), Bundle.TeraCsvImExportConsole_import_button_overwriteall(), Bundle
                        .TeraCsvImExportConsole_import_button_skip()};

                    // With custom option buttons, showOptionDialog returns the index of the chosen
                    // button (0 overwrite, 1 overwrite all, 2 skip), or CLOSED_OPTION (-1) if the
                    // dialog is closed.
                    buttonState = JOptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                                                               Bundle.TeraCsvImExportConsole_import_existing_message(consoleData.getName()),
                                                               Bundle.TeraCsvImExportConsole_import_existing_title(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                               null, buttons, buttons[0]);

                    // CANCEL_OPTION has the value 2, the index of the skip button, so both
                    // skipping and closing the dialog leave this console untouched. buttonState
                    // keeps that value, so the next existing console is asked about again.
                    if (buttonState == JOptionPane.CLOSED_OPTION || buttonState == JOptionPane.CANCEL_OPTION) {
                        continue;
                    }
                }

                // Setters change consoleData in place before any commit. Columns 2 to 18 are
                // applied only when their label was in the header, so a file that lacks them
                // leaves those fields as they were.
                try {
                    // For an existing console this is the id it was found by; for a free console
                    // it gives the console the imported id.
                    consoleData.setId(TeraCsvFormatter.getInteger(id));
                    consoleData.setName(name);
                    if (columnMapping.get(2) != null) {
                        final String virtual = cellValues.get(columnMapping.get(2));
                        consoleData.setStatusVirtual(TeraCsvFormatter.getBoolean(virtual));
                    }
                    if (columnMapping.get(3) != null) {
                        final String allowUserACL = cellValues.get(columnMapping.get(3));
                        consoleData.setStatusAllowLogin(TeraCsvFormatter.getBoolean(allowUserACL));
                    }
                    if (columnMapping.get(4) != null) {
                        final String forceLogin = cellValues.get(columnMapping.get(4));
                        consoleData.setStatusForceLogin(TeraCsvFormatter.getBoolean(forceLogin));
                    }
                    if (columnMapping.get(5) != null) {
                        final String losFrame = cellValues.get(columnMapping.get(5));
                        consoleData.setStatusLosFrame(TeraCsvFormatter.getBoolean(losFrame));
                    }
                    if (columnMapping.get(6) != null) {
                        final String allowCpuScan = cellValues.get(columnMapping.get(6));
                        consoleData.setStatusAllowScan(TeraCsvFormatter.getBoolean(allowCpuScan));
                    }
                    if (columnMapping.get(7) != null) {
                        final String forceCpuScan = cellValues.get(columnMapping.get(7));
                        consoleData.setStatusForceScan(TeraCsvFormatter.getBoolean(forceCpuScan));
                    }
                    if (columnMapping.get(8) != null) {
                        final String scanTime = cellValues.get(columnMapping.get(8));
                        // An empty scan-time cell keeps the current scan time, whereas the flag
                        // columns always pass their cell, even an empty one, to getBoolean.
                        if (!scanTime.isEmpty()) {
                            consoleData.setScanTime(TeraCsvFormatter.getInteger(scanTime));
                        }
                    }
                    if (columnMapping.get(9) != null) {
                        final String portMode = cellValues.get(columnMapping.get(9));
                        consoleData.setStatusPortMode(TeraCsvFormatter.getBoolean(portMode));
                    }
                    if (columnMapping.get(10) != null) {
                        final String redundancy = cellValues.get(columnMapping.get(10));
                        consoleData.setStatusRedundancy(TeraCsvFormatter.getBoolean(redundancy));
                    }
                    if (columnMapping.get(11) != null) {
                        final String ext1 = cellValues.get(columnMapping.get(11));
                        // The slot index is the column key minus 11, so ext1 maps to slot 0 and
                        // ext8 to slot 7, matching the export.
                        assignExtender(configDataModel, consoleData, 0, ext1);
                    }
                    if (columnMapping.get(12) != null) {
                        final String ext2 = cellValues.get(columnMapping.get(12));
                        assignExtender(configDataModel, consoleData, 1, ext2);
                    }
                    if (columnMapping.get(13) != null) {
                        final String ext3 = cellValues.get(columnMapping.get(13));
                        assignExtender(configDataModel, consoleData, 2, ext3);
                    }
                    if (columnMapping.get(14) != null) {
                        final String ext4 = cellValues.get(columnMapping.get(14));
                        assignExtender(configDataModel, consoleData, 3, ext4);
                    }
                    if (columnMapping.get(15) != null) {
                        final String ext5 = cellValues.get(columnMapping.get(15));
                        assignExtender(configDataModel, consoleData, 4, ext5);
                    }
                    if (columnMapping.get(16) != null) {
                        final String ext6 = cellValues.get(columnMapping.get(16));
                        assignExtender(configDataModel, consoleData, 5, ext6);
                    }
                    if (columnMapping.get(17) != null) {
                        final String ext7 = cellValues.get(columnMapping.get(17));
                        assignExtender(configDataModel, consoleData, 6, ext7);
                    }
                    if (columnMapping.get(18) != null) {
                        final String ext8 = cellValues.get(columnMapping.get(18));
                        assignExtender(configDataModel, consoleData, 7, ext8);
                    }
                } catch (final Throwable throwable) {
                    consoleData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    for (final ExtenderData extenderData : changedExtender) {
                        extenderData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                    changedExtender.clear();
                    throw new IOException("Error importing Extender " + name, throwable);
                } finally {
                    // Runs after the try completes and also after the catch, before its
                    // IOException propagates; the continue statements above all come before the
                    // try, so skipped rows never reach it. Only a console with local changes is
                    // activated if new and committed with its extenders. It is then put back into
                    // consoleMapping, so a later row with the same id finds it and goes through
                    // the overwrite question instead of taking another free console.
                    if (consoleData.isChanged(ConsoleData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            // A console taken from getFreeConsole is made active only once the row
                            // actually changed it.
                            consoleData.setStatusActive(true);
                        }
                        for (final ExtenderData extenderData : changedExtender) {
                            extenderData.commit(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                        }
                        changedExtender.clear();
                        // The commit uses THRESHOLD_UI_LOCAL_CHANGES, while the change test and
                        // the rollback use THRESHOLD_LOCAL_CHANGES.
                        consoleData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);

                        // insert console into mapping
                        consoleMapping.put((Integer.toString(consoleData.getId())), consoleData);
                    }
                }
            }
        }

        /**
         * A non-blank extender id puts that extender in slot idx, links it back to the console,
         * adds one to the console's port count if the slot was empty and adds the extender to
         * changedExtender. A blank cell, or an id for which getExtenderDataById returns null,
         * unlinks whatever extender held slot idx and takes one from the port count.
         */
        private void assignExtender(final TeraConfigDataModel configDataModel, final ConsoleData consoleData, final int idx, final String extenderID) throws IOException {

            // A blank cell gives null; a non-blank id is looked up, and an id with no extender
            // also gives null, which takes the unassign branch below.
            ExtenderData extenderData = getExtender(configDataModel, extenderID);
            // performImport always passes a non-null console, since it either found one or took a
            // free one before calling.
            if(consoleData != null) {
                if (null != extenderData) {
                    final ExtenderData previousExtender = consoleData.getExtenderData(idx);
                    // Captured before any unlinking, because the loop below may clear this very
                    // slot's neighbours and the port count must depend only on the slot's state at
                    // the start.
                    final boolean slotWasEmpty = null == previousExtender;
                    // The extender leaves any other slot it held, on this console or on another one.
                    final ConsoleData previousConsole = extenderData.getConsoleData();
                    if (null != previousConsole) {
                        // All eight slots of the extender's current console are scanned, and each
                        // slot holding it is cleared except the target slot itself, with one port
                        // removed per cleared slot. For example, extender 7 in slot 0 of console A
                        // imported into empty slot 3 of A loses slot 0 (ports -1), then gains slot
                        // 3 (ports +1), a net change of zero.
                        for (int i = 0; i < 8; i++) {
                            if (previousConsole.getExtenderData(i) == extenderData && (previousConsole != consoleData || i != idx)) {
                                previousConsole.setExtenderData(i, null);
                                previousConsole.setPorts(previousConsole.getPorts() - 1);
                            }
                        }
                        if (previousConsole != consoleData) {
                            // A different console losing the extender is committed right away; it
                            // is not in changedExtender, so the row's rollback, which covers only
                            // the imported console and changedExtender, does not reach it.
                            previousConsole.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                        }
                    }
                    // The extender that held this slot no longer points at this console.
                    if (null != previousExtender && previousExtender != extenderData) {
                        // The replaced extender is collected so that it is committed or rolled
                        // back with this row. The port count is unchanged because the slot stays
                        // occupied.
                        previousExtender.setConsoleData(null);
                        changedExtender.add(previousExtender);
                    }
                    consoleData.setExtenderData(idx, extenderData);
                    extenderData.setConsoleData(consoleData);
                    // Ports go up only when the slot was empty beforehand; replacing one extender
                    // with another, or re-assigning the same one, keeps the count.
                    if (slotWasEmpty) {
                        consoleData.setPorts(consoleData.getPorts() + 1);
                    }
                    changedExtender.add(extenderData);
                } else {
                    // Blank or unknown id: whatever holds slot idx is unlinked and one port is
                    // removed. For example, a blank ext4 with an extender in slot 3 clears that
                    // slot and lowers ports by one, while a blank cell over an empty slot changes
                    // nothing.
                    extenderData = consoleData.getExtenderData(idx);
                    if (extenderData != null) {
                        consoleData.setExtenderData(idx, null);
                        extenderData.setConsoleData(null);
                        consoleData.setPorts(consoleData.getPorts() - 1);
                        changedExtender.add(extenderData);
                    }
                }
            }
        }

        // maps the index of a known column to its position in the header
        private static Map<Integer, Integer> createColumnMapping(final List<String> header, String... columns) {
            // Header labels are matched by exact equality through indexOf. Every unknown label
            // maps to key -1, where the last such position wins, and a repeated known label keeps
            // its last position.
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

        private static ExtenderData getExtender(final TeraConfigDataModel configDataModel, final String idString) throws IOException {
            // A null, empty or whitespace-only cell gives null without a lookup; otherwise the id
            // is parsed with TeraCsvFormatter.getInteger and the manager's result is returned,
            // which may also be null.
            return null == idString || idString.trim().isEmpty() ? null : configDataModel.getConfigDataManager().getExtenderDataById(TeraCsvFormatter.getInteger(idString));
        }

    }

}
