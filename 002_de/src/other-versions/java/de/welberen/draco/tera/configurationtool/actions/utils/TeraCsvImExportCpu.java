/*
 * Converts the active CPU entries of a configuration model to and from a CSV table of 23 columns.
 * Export writes a comment block describing each column and the accepted colour names, a header
 * row, and one row per active CPU, splitting a single colour word into foreground and background
 * names. Import maps header names to file positions, validates each row's id and name, reuses the
 * CPU with that id or takes a free one, asks before overwriting, applies the cells and commits or
 * rolls back the CPU together with the extenders it touched. A second pass over the same rows
 * links session CPUs to switch CPUs once every row's CPU exists. Both sides share the MIME type
 * and the colour name table, and the header text written on export must equal the names the import
 * looks for.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.ForegroundBackgroundColorChooser;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.FixColor;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as a container only: it holds the shared constants and the Export and Import classes,
 * which both report the same MIME type, so a file written by one can be read by the other.
 */
public interface TeraCsvImExportCpu {

    /**
     * Used only by the export's colour lookups, to warn when a stored colour index falls outside
     * the colour table.
     */
    public static final System.Logger LOG = System.getLogger(TeraCsvImExportCpu.class.getName());

    /**
     * Returned by getMimeType on both sides and written as the Flavor line at the top of each
     * exported file.
     */
    public static final String MIME_TYPE = "de.switch.cpu";
    /**
     * Colour names indexed by the values packed into a CPU's colour word; export and import use
     * the same positions. Index 0 is never written: export turns it into an empty cell, and import
     * falls back to it when no name matches.
     */
    public static final String[] FOREGOUND_BACKGROUND_COLORS = ForegroundBackgroundColorChooser.OsdColors.getColors();
    /**
     * Listed only in the exported comment block, as the accepted foreground and background names.
     */
    public static final String[] FOREGOUND_BACKGROUND_COLORS_WITHOUT_NONE = ForegroundBackgroundColorChooser.OsdColors.getColorsWithoutNone();

    /**
     * Writes the active CPUs as CSV through an anonymous CsvExporter built for each export.
     */
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportCpu_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // Export is offered only when the model's data parts include CPU data;
            // Import.canImport applies the same test.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU);
        }

        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // The exporter captures configDataModel, so its rows reflect the model as it stands
            // when exportImpl runs.
            return new CsvExporter(new TeraCsvFormatter()) {

                // FixColor names without the none entry, used only to list the accepted values in
                // the comment block.
                private final String[] fixFrameColors = FixColor.getColorsWithoutNone();

                @Override
                protected void exportImpl() throws IOException {
                    // Comment lines are prefixed with ";": first the Flavor line naming the MIME
                    // type, then one line per column with its help text, except that the three
                    // colour columns list their accepted names instead.
                    writeCommentBlock(";", Arrays.asList(new String[]{
                        MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                        null,
                        Bundle.TeraCsvImExportCpu_column_id() + ": ; " + Bundle.TeraCsvImExportCpu_column_id_comment(),
                        Bundle.TeraCsvImExportCpu_column_name() + ": ; " + Bundle.TeraCsvImExportCpu_column_name_comment(),
                        Bundle.TeraCsvImExportCpu_column_virtual() + ": ; " + Bundle.TeraCsvImExportCpu_column_virtual_comment(),
                        Bundle.TeraCsvImExportCpu_column_ip() + ": ; " + Bundle.TeraCsvImExportCpu_column_ip_comment(),
                        Bundle.TeraCsvImExportCpu_column_session() + ": ; " + Bundle.TeraCsvImExportCpu_column_session_comment(),
                        Bundle.TeraCsvImExportCpu_column_sessioncfg() + ": ; " + Bundle.TeraCsvImExportCpu_column_sessioncfg_comment(),
                        Bundle.TeraCsvImExportCpu_column_sessionipcpu() + ": ; " + Bundle.TeraCsvImExportCpu_column_sessionipcpu_comment(),
                        Bundle.TeraCsvImExportCpu_column_allowprivate() + ": ; " + Bundle.TeraCsvImExportCpu_column_allowprivate_comment(),
                        Bundle.TeraCsvImExportCpu_column_forceprivate() + ": ; " + Bundle.TeraCsvImExportCpu_column_forceprivate_comment(),
                        Bundle.TeraCsvImExportCpu_column_reference() + ": ; " + Bundle.TeraCsvImExportCpu_column_reference_comment(),
                        Bundle.TeraCsvImExportCpu_column_2step() + ": ; " + Bundle.TeraCsvImExportCpu_column_2step_comment(),
                        Bundle.TeraCsvImExportCpu_column_exclusive() + ": ; " + Bundle.TeraCsvImExportCpu_column_exclusive_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext1() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext1_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext2() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext2_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext3() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext3_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext4() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext4_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext5() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext5_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext6() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext6_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext7() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext7_comment(),
                        Bundle.TeraCsvImExportCpu_column_ext8() + ": ; " + Bundle.TeraCsvImExportCpu_column_ext8_comment(),
                        Bundle.TeraCsvImExportCpu_column_fixFrameColor() + ": ; " + String.join(", ", fixFrameColors),
                        Bundle.TeraCsvImExportCpu_column_cpuForegroundColor() + ": ; " + String.join(", ", FOREGOUND_BACKGROUND_COLORS_WITHOUT_NONE),
                        Bundle.TeraCsvImExportCpu_column_cpuBackgroundColor() + ": ; " + String.join(", ", FOREGOUND_BACKGROUND_COLORS_WITHOUT_NONE),
                    }));

                    // header
                    writeLine(Arrays.asList(
                        Bundle.TeraCsvImExportCpu_column_id(),
                        Bundle.TeraCsvImExportCpu_column_name(),
                        Bundle.TeraCsvImExportCpu_column_virtual(),
                        Bundle.TeraCsvImExportCpu_column_ip(),
                        Bundle.TeraCsvImExportCpu_column_session(),
                        Bundle.TeraCsvImExportCpu_column_sessioncfg(),
                        Bundle.TeraCsvImExportCpu_column_sessionipcpu(),
                        Bundle.TeraCsvImExportCpu_column_allowprivate(),
                        Bundle.TeraCsvImExportCpu_column_forceprivate(),
                        Bundle.TeraCsvImExportCpu_column_reference(),
                        Bundle.TeraCsvImExportCpu_column_2step(),
                        Bundle.TeraCsvImExportCpu_column_exclusive(),
                        Bundle.TeraCsvImExportCpu_column_ext1(),
                        Bundle.TeraCsvImExportCpu_column_ext2(),
                        Bundle.TeraCsvImExportCpu_column_ext3(),
                        Bundle.TeraCsvImExportCpu_column_ext4(),
                        Bundle.TeraCsvImExportCpu_column_ext5(),
                        Bundle.TeraCsvImExportCpu_column_ext6(),
                        Bundle.TeraCsvImExportCpu_column_ext7(),
                        Bundle.TeraCsvImExportCpu_column_ext8(),
                        Bundle.TeraCsvImExportCpu_column_fixFrameColor(),
                        Bundle.TeraCsvImExportCpu_column_cpuForegroundColor(),
                        Bundle.TeraCsvImExportCpu_column_cpuBackgroundColor()
                    ));

                    // One row per active CPU, in the order getActiveCpus returns them. Cells
                    // follow the header order, so adding a column means changing the comment
                    // block, the header, this row and Import.COLUMN_ORDER together.
                    for (CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpus()) {
                        // A missing session config or switch CPU becomes an empty cell, an empty
                        // extender slot passes null to convertValue, and a FixColor of NONE is
                        // written as an empty cell, which import reads back as NONE.
                        writeLine(Arrays.asList(
                            convertValue(cpuData.getId()),
                            cpuData.getName(),
                            convertValue(cpuData.isVirtual()),
                            convertValue(cpuData.isRemote()),
                            convertValue(cpuData.isSession()),
                            convertValue(cpuData.getSessionConfigData() != null ? cpuData.getSessionConfigData().getId() : ""),
                            convertValue(cpuData.getSwitchCpuData() != null ? cpuData.getSwitchCpuData().getId() : ""),
                            convertValue(cpuData.isStatusAllowPrivate()),
                            convertValue(cpuData.isStatusForcePrivate()),
                            convertValue(cpuData.isStatusReference()),
                            convertValue(cpuData.isStatus2Step()),
                            convertValue(cpuData.isStatusExclusive()),
                            convertValue(getExtenderId(cpuData.getExtenderData(0))),
                            convertValue(getExtenderId(cpuData.getExtenderData(1))),
                            convertValue(getExtenderId(cpuData.getExtenderData(2))),
                            convertValue(getExtenderId(cpuData.getExtenderData(3))),
                            convertValue(getExtenderId(cpuData.getExtenderData(4))),
                            convertValue(getExtenderId(cpuData.getExtenderData(5))),
                            convertValue(getExtenderId(cpuData.getExtenderData(6))),
                            convertValue(getExtenderId(cpuData.getExtenderData(7))),
                            convertValue(cpuData.getFixColor() != FixColor.NONE ? cpuData.getFixColor().getName() : ""),
                            convertValue(getForegroundColor(cpuData.getId(), cpuData.getCpuColor())),
                            convertValue(getBackgroundColor(cpuData.getId(), cpuData.getCpuColor())))
                        );
                    }
                }

                // The foreground index is the low byte of the colour word; for example 0x00030002
                // gives 2 and returns FOREGOUND_BACKGROUND_COLORS[2]. Index 0, or an index past
                // the table, yields an empty cell, and the latter is also logged with the CPU id.
                private String getForegroundColor(int id, Object value) {
                    int fgColor = ((int) value)&0xff;
                    if (fgColor >= FOREGOUND_BACKGROUND_COLORS.length){
                        LOG.log(System.Logger.Level.WARNING, "Index out of bounds for foreground color {0} {1}", Integer.toString(fgColor), Integer.toString(id));
                    }
                    String color = fgColor > 0 && fgColor < FOREGOUND_BACKGROUND_COLORS.length ? FOREGOUND_BACKGROUND_COLORS[fgColor] : "";
                    return color;
                }

                // The background index is the word shifted right by 16 with no mask, so all bits
                // above 15 count; 0x00030002 gives 3. A negative word gives a negative index and
                // so an empty cell, like index 0 or an out-of-range index, which is also logged.
                private String getBackgroundColor(int id, Object value) {
                    int bgColor = (int) value >> 16;
                    if (bgColor >= FOREGOUND_BACKGROUND_COLORS.length){
                        LOG.log(System.Logger.Level.WARNING, "Index out of bounds for background color {0} {1}", Integer.toString(bgColor), Integer.toString(id));
                    }
                    String color = bgColor > 0 && bgColor < FOREGOUND_BACKGROUND_COLORS.length ? FOREGOUND_BACKGROUND_COLORS[bgColor] : "";
                    return color;
                }

                // Returns null for an empty slot, otherwise the extender's id narrowed to int.
                private Integer getExtenderId(ExtenderData extenderData) {
                    return null == extenderData ? null : (int) extenderData.getId();
                }
            };
        }
    }

    /**
     * Reads rows back into the model, creating or overwriting CPUs and rewiring their extender
     * slots.
     */
    public static final class Import extends AbstractTeraCsvImport {

        /**
         * Extenders modified while the current row is processed; the finally block commits them
         * with the CPU and the catch block rolls them back, and each then clears the list. It is
         * instance state shared across rows.
         */
        private final java.util.List<ExtenderData> changedExtender = new ArrayList<>();

        /**
         * Column names in the index order performImport uses: id is 0, name 1, ext1 to ext8 are 12
         * to 19, the three colours 20 to 22. Matching is by name, so these must equal the export
         * header text.
         */
        private static final String[] COLUMN_ORDER = new String[]{
            Bundle.TeraCsvImExportCpu_column_id(),
            Bundle.TeraCsvImExportCpu_column_name(),
            Bundle.TeraCsvImExportCpu_column_virtual(),
            Bundle.TeraCsvImExportCpu_column_ip(),
            Bundle.TeraCsvImExportCpu_column_session(),
            Bundle.TeraCsvImExportCpu_column_sessioncfg(),
            Bundle.TeraCsvImExportCpu_column_sessionipcpu(),
            Bundle.TeraCsvImExportCpu_column_allowprivate(),
            Bundle.TeraCsvImExportCpu_column_forceprivate(),
            Bundle.TeraCsvImExportCpu_column_reference(),
            Bundle.TeraCsvImExportCpu_column_2step(),
            Bundle.TeraCsvImExportCpu_column_exclusive(),
            Bundle.TeraCsvImExportCpu_column_ext1(),
            Bundle.TeraCsvImExportCpu_column_ext2(),
            Bundle.TeraCsvImExportCpu_column_ext3(),
            Bundle.TeraCsvImExportCpu_column_ext4(),
            Bundle.TeraCsvImExportCpu_column_ext5(),
            Bundle.TeraCsvImExportCpu_column_ext6(),
            Bundle.TeraCsvImExportCpu_column_ext7(),
            Bundle.TeraCsvImExportCpu_column_ext8(),
            Bundle.TeraCsvImExportCpu_column_fixFrameColor(),
            Bundle.TeraCsvImExportCpu_column_cpuForegroundColor(),
            Bundle.TeraCsvImExportCpu_column_cpuBackgroundColor()
        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportCpu_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // Every column in COLUMN_ORDER is reported as required.
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CPU);
        }

        @Override
        @SuppressWarnings("PMD.AvoidCatchingThrowable")
        protected void performImport(TeraConfigDataModel configDataModel, java.util.List<String> header, java.util.List<java.util.List<String>> rowValues) throws IOException {
            // Maps each COLUMN_ORDER index to that column's position in the file, so a file with
            // reordered columns still imports.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Keyed by the decimal id string. It starts with every active CPU and gains each CPU
            // committed in the first pass, so the second pass can find newly created CPUs by their
            // imported id.
            final Map<String, CpuData> cpuMapping = new HashMap<>();
            // Trimmed ids of rows that passed validation and the overwrite prompt; the second pass
            // handles only these.
            final java.util.Set<String> importedIds = new java.util.HashSet<>();
            for (CpuData cpuData : configDataModel.getConfigDataManager().getActiveCpus()) {
                cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
            }
            String id;
            String name;
            // Holds the last overwrite answer for the whole import: -1 for none yet or a closed
            // dialog, 0 overwrite, 1 overwrite all, 2 skip. Once it is 1, later existing CPUs are
            // overwritten without asking.
            int buttonState = -1;
            // First pass: validates each row and applies every cell except the session link.
            for (java.util.List<String> cellValues : rowValues) {
                // The id and name cells are read without checking the mapping, so both columns
                // must be present in the header.
                id = cellValues.get(columnMapping.get(0));
                name = cellValues.get(columnMapping.get(1));
                boolean isNew = false;
                // Looked up before validation, by trimmed id; the result is used only after every
                // check below has passed.
                CpuData cpuData = cpuMapping.get(id.trim());
                // The empty test is on the untrimmed cell, so a cell of spaces is not empty here
                // and the next check reports it as an invalid id.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportCpu_import_emptyid_message(),
                        Bundle.TeraCsvImExportCpu_import_emptyid_title(),
                        OptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (!id.trim().matches("[-+]?\\d{1,9}") || Integer.valueOf(id.trim()) > Short.MAX_VALUE) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), 
                        Bundle.TeraCsvImExportCpu_import_invalidid_message(id, String.valueOf(Short.MAX_VALUE)), 
                        Bundle.TeraCsvImExportCpu_import_invalidid_title(), 
                        OptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (name.isEmpty()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(), 
                        Bundle.TeraCsvImExportCpu_import_emptyname_message(id), 
                        Bundle.TeraCsvImExportCpu_import_emptyname_title(), 
                        OptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (null == cpuData) {
                    // An unknown id takes a free CPU from the manager. Running out aborts the
                    // import with an IOException, but rows already processed stay committed.
                    cpuData = configDataModel.getConfigDataManager().getFreeCpu();
                    if (null == cpuData) {
                        throw new IOException(Bundle.TeraCsvImExportCpu_exception_cpu_limit_reached());
                    }
                    // Marks the CPU to be switched active once its changes are committed.
                    isNew = true;
                } else if (buttonState != 1) {
                    // The button order defines the indexes stored in buttonState: overwrite 0,
                    // overwrite all 1, skip 2.
                    String[] buttons = new String[] {Bundle.TeraCsvImExportCpu_import_button_overwrite(), Bundle.TeraCsvImExportCpu_import_button_overwriteall(), Bundle.TeraCsvImExportCpu_import_button_skip()};
                    buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportCpu_import_exisiting_message(cpuData.getName()),
                            Bundle.TeraCsvImExportCpu_import_exisiting_title(),
                            OptionPane.YES_NO_OPTION,
                            OptionPane.QUESTION_MESSAGE,
                            null,
                            buttons,
                            buttons[0]);
                    // Skip or a closed dialog leaves this CPU unchanged; both leave buttonState
                    // other than 1, so the next existing CPU asks again.
                    if (buttonState == -1 || buttonState == 2) {
                        continue;
                    }
                }
                // From here the row counts as imported and is revisited in the second pass.
                importedIds.add(id.trim());
                try {
                    // Each optional column is applied only if its name was in the header; an
                    // absent column keeps the CPU's current value.
                    if (columnMapping.get(2) != null) {
                        String virtual = cellValues.get(columnMapping.get(2));
                        cpuData.setStatusVirtual(TeraCsvFormatter.getBoolean(virtual));
                    }
                    // The ip column drives the remote flag; the session column and the session IP
                    // CPU column are left for the second pass.
                    if (columnMapping.get(3) != null) {
                        String ip = cellValues.get(columnMapping.get(3));
                        cpuData.setStatusRemote(TeraCsvFormatter.getBoolean(ip));
                    }
                    if (columnMapping.get(5) != null) {
                        String sessionCfg = cellValues.get(columnMapping.get(5));
                        // An empty cell, or an id with no matching remote data, keeps the current
                        // session config.
                        if (!sessionCfg.isEmpty()) {
                            int sessionCfgId = TeraCsvFormatter.getInteger(sessionCfg);
                            RemoteData sessionData = configDataModel.getConfigDataManager().getRemoteDataById(sessionCfgId);
                            if (sessionData != null) {
                                cpuData.setSessionConfigData(sessionData);
                            }
                        }
                    }
                    if (columnMapping.get(7) != null) {
                        String allowPrivate = cellValues.get(columnMapping.get(7));
                        cpuData.setStatusAllowPrivate(TeraCsvFormatter.getBoolean(allowPrivate));
                    }
                    if (columnMapping.get(8) != null) {
                        String forcePrivate = cellValues.get(columnMapping.get(8));
                        cpuData.setStatusForcePrivate(TeraCsvFormatter.getBoolean(forcePrivate));
                    }
                    if (columnMapping.get(9) != null) {
                        String reference = cellValues.get(columnMapping.get(9));
                        cpuData.setStatusReference(TeraCsvFormatter.getBoolean(reference));
                    }
                    if (columnMapping.get(10) != null) {
                        String twoStep = cellValues.get(columnMapping.get(10));
                        cpuData.setStatus2Step(TeraCsvFormatter.getBoolean(twoStep));
                    }
                    if (columnMapping.get(11) != null) {
                        String exclusive = cellValues.get(columnMapping.get(11));
                        cpuData.setStatusExclusive(TeraCsvFormatter.getBoolean(exclusive));
                    }
                    // Slots 0 to 7 come from ext1 to ext8; each call may change this CPU's port
                    // count and other CPUs' slots, as assignExtender describes.
                    if (columnMapping.get(12) != null) {
                        String ext1 = cellValues.get(columnMapping.get(12));
                        assignExtender(configDataModel, cpuData, 0, ext1);
                    }
                    if (columnMapping.get(13) != null) {
                        String ext2 = cellValues.get(columnMapping.get(13));
                        assignExtender(configDataModel, cpuData, 1, ext2);
                    }
                    if (columnMapping.get(14) != null) {
                        String ext3 = cellValues.get(columnMapping.get(14));
                        assignExtender(configDataModel, cpuData, 2, ext3);
                    }
                    if (columnMapping.get(15) != null) {
                        String ext4 = cellValues.get(columnMapping.get(15));
                        assignExtender(configDataModel, cpuData, 3, ext4);
                    }
                    if (columnMapping.get(16) != null) {
                        String ext5 = cellValues.get(columnMapping.get(16));
                        assignExtender(configDataModel, cpuData, 4, ext5);
                    }
                    if (columnMapping.get(17) != null) {
                        String ext6 = cellValues.get(columnMapping.get(17));
                        assignExtender(configDataModel, cpuData, 5, ext6);
                    }
                    if (columnMapping.get(18) != null) {
                        String ext7 = cellValues.get(columnMapping.get(18));
                        assignExtender(configDataModel, cpuData, 6, ext7);
                    }
                    if (columnMapping.get(19) != null) {
                        String ext8 = cellValues.get(columnMapping.get(19));
                        assignExtender(configDataModel, cpuData, 7, ext8);
                    }
                    if (columnMapping.get(20) != null) {
                        String fixFrameColor = cellValues.get(columnMapping.get(20));
                        int indexFixFrameColor = 0;
                        // Exact, case-sensitive match against FixColor.getColors(); a non-empty
                        // name that matches nothing falls back to index 0, and an empty cell sets
                        // NONE.
                        for (int i = 0; i < FixColor.getColors().length; i++) {
                            if (FixColor.getColors()[i].equals(fixFrameColor)) {
                                indexFixFrameColor = i;
                                break;
                            }
                        }
                        cpuData.setFixColor(!fixFrameColor.isEmpty() ? FixColor.valueOf(indexFixFrameColor) : FixColor.NONE);
                    }
                    // Both colour columns must be present, because foreground and background share
                    // one word set by a single call.
                    if (columnMapping.get(21) != null && columnMapping.get(22) != null) {
                        // The cell is lowercased, while the table entries are compared as they
                        // are.
                        String cpuForegroundColor = cellValues.get(columnMapping.get(21)).toLowerCase();
                        int indexForeground = 0;
                        // The search starts at 1, so an unmatched name leaves index 0.
                        for (int i = 1; i < FOREGOUND_BACKGROUND_COLORS.length; i++) {
                            if (FOREGOUND_BACKGROUND_COLORS[i].equals(cpuForegroundColor)) {
                                indexForeground = i;
                                break;
                            }
                        }
                        String cpuBackgroundColor = cellValues.get(columnMapping.get(22)).toLowerCase();
                        int indexBackground = 0;
                        for (int i = 1; i < FOREGOUND_BACKGROUND_COLORS.length; i++) {
                            if (FOREGOUND_BACKGROUND_COLORS[i].equals(cpuBackgroundColor)) {
                                indexBackground = i;
                                break;
                            }
                        }
                        // Packs the indexes the way export unpacks them: foreground 2 and
                        // background 3 give 2 + (3 << 16) = 196610, which is 0x00030002.
                        cpuData.setCpuColor(indexForeground + (indexBackground << 16));
                    }
                    // Id and name are applied last, after every other cell of the row.
                    cpuData.setId(TeraCsvFormatter.getInteger(id));
                    cpuData.setName(name);
                } catch (Throwable throwable) {
                    cpuData.rollback(CpuData.THRESHOLD_LOCAL_CHANGES);
                    for (ExtenderData extenderData : changedExtender) {
                        extenderData.rollback(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                    }
                    changedExtender.clear();
                    throw new IOException(Bundle.TeraCsvImExportCpu_exception_importing_extender(name), throwable);
                } finally {
                    // Runs after success and also after the catch, committing only if the CPU
                    // still has local changes; the touched extenders are committed before the CPU.
                    if (cpuData.isChanged(CpuData.THRESHOLD_LOCAL_CHANGES)) {
                        // A new CPU is switched active only when its row actually changed
                        // something.
                        if (isNew) {
                            cpuData.setStatusActive(true);
                        }
                        for (ExtenderData extenderData : changedExtender) {
                            extenderData.commit(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        }
                        changedExtender.clear();
                        cpuData.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Re-keyed by the possibly new id: a new row "40" maps its free CPU under
                        // "40", so a later row "40" meets the overwrite prompt and the second pass
                        // finds it.
                        cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
                    }
                }
            }
            
            // Second pass: link session CPUs to their switch CPUs, which may only have been created in the first pass
            for (java.util.List<String> cellValues : rowValues) {
                // Uses the same column mapping as the first pass; the name is read only for the
                // error message.
                id = cellValues.get(columnMapping.get(0));
                name = cellValues.get(columnMapping.get(1));
                // Rows skipped in the first pass are skipped here too, as are empty, oversized or
                // unknown ids.
                CpuData cpuData = cpuMapping.get(id.trim());
                if (cpuData == null || !importedIds.contains(id.trim())) {
                    continue;
                }
                try {
                    boolean isSession = false;
                    // A missing or false session cell leaves the CPU's switch link and remote flag
                    // untouched.
                    if (columnMapping.get(4) != null) {
                        String session = cellValues.get(columnMapping.get(4));
                        isSession = TeraCsvFormatter.getBoolean(session);
                    }
                    if (isSession && columnMapping.get(6) != null) {
                        String sessionIpCpu = cellValues.get(columnMapping.get(6));
                        if (!sessionIpCpu.isEmpty()) {
                            int ipCpuId = TeraCsvFormatter.getInteger(sessionIpCpu);
                            // Resolved through the manager, so the switch CPU may be any CPU in
                            // the model, including one another row created in the first pass.
                            CpuData ipCpuData = configDataModel.getConfigDataManager().getCpuData4ID(ipCpuId);
                            if (ipCpuData != null) {
                                // A linked session CPU is forced remote, overriding the ip cell
                                // applied in the first pass.
                                cpuData.setStatusRemote(true);
                                cpuData.setSwitchCpuData(ipCpuData);
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // Only this CPU is rolled back; first-pass commits of this and every other row
                    // remain.
                    cpuData.rollback(CpuData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException(Bundle.TeraCsvImExportCpu_exception_importing_extender(name), throwable);
                } finally {
                    // Same commit rule as in the first pass.
                    if (cpuData.isChanged(CpuData.THRESHOLD_LOCAL_CHANGES)) {
                        cpuData.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        cpuMapping.put(Integer.toString(cpuData.getId()), cpuData);
                    }
                }
            }
        }
        
        /**
         * idx ranges from 0 to 7. A known extender is linked both ways and, when the slot was
         * empty, adds one to the CPU's port count. A blank id clears the slot and subtracts one.
         * Extenders touched here are kept in
         * changedExtender so the row can commit or roll them back together.
         */
        private void assignExtender(TeraConfigDataModel configDataModel, CpuData cpuData, int idx, String extenderID) throws IOException {
            // Any null from getExtender, not only a blank cell, takes the clearing branch below.
            ExtenderData extenderData = getExtender(configDataModel, extenderID);
            if (null != cpuData) {
                if (null != extenderData) {
                    // The slot's current occupant decides below whether the port count grows and
                    // which extender gets unlinked.
                    ExtenderData oldExtenderData = cpuData.getExtenderData(idx);
                    // The extender leaves any other slot it held, on this CPU or on another one.
                    final CpuData previousCpu = extenderData.getCpuData();
                    if (null != previousCpu) {
                        // Eight slots, matching ext1 to ext8. Example: an extender in slot 2 of
                        // CPU A moved to slot 0 of CPU B clears A's slot 2, lowers A's ports by
                        // one and commits A; B's ports rise by one only if its slot 0 was empty.
                        for (int i = 0; i < 8; i++) {
                            if (previousCpu.getExtenderData(i) == extenderData && (previousCpu != cpuData || i != idx)) {
                                previousCpu.setExtenderData(i, null);
                                previousCpu.setPorts(previousCpu.getPorts() - 1);
                            }
                        }
                        if (previousCpu != cpuData) {
                            // The previous CPU is committed at once rather than through
                            // changedExtender, so a later failure of this row does not roll it
                            // back.
                            previousCpu.commit(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        }
                    }
                    // The extender that held this slot no longer points at this CPU.
                    if (null != oldExtenderData && oldExtenderData != extenderData) {
                        oldExtenderData.setCpuData(null);
                        changedExtender.add(oldExtenderData);
                    }
                    cpuData.setExtenderData(idx, extenderData);
                    extenderData.setCpuData(cpuData);
                    changedExtender.add(extenderData);
                    // Ports grow only when an empty slot is filled; replacing one extender with
                    // another keeps the count.
                    if (null == oldExtenderData) {
                        cpuData.setPorts(cpuData.getPorts() + 1);
                    }
                } else {
                    // Clearing a slot that is already empty changes nothing.
                    extenderData = cpuData.getExtenderData(idx);
                    if (extenderData != null) {
                        cpuData.setExtenderData(idx, null);
                        cpuData.setPorts(cpuData.getPorts() - 1);
                        // The back-link is cleared only while the extender still points at this
                        // CPU, so an extender already moved elsewhere keeps its new owner.
                        if (cpuData.equals(extenderData.getCpuData())) {
                            extenderData.setCpuData(null);
                            changedExtender.add(extenderData);
                        }
                    }
                }
            }
        }

        /**
         * Keys are COLUMN_ORDER indexes and values are file positions: a header whose first title
         * equals the name column and second the id column gives {1=0, 0=1}. An unknown title is
         * stored under -1, which performImport never reads, and a repeated title keeps its last
         * position.
         */
        private static Map<Integer, Integer> createColumnMapping(java.util.List<String> header, final String... columns) {
            Map<Integer, Integer> columnMapping = new HashMap<>();
            java.util.List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); ++i) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

        private static ExtenderData getExtender(TeraConfigDataModel configDataModel, String idString) throws IOException {
            // A null or blank cell gives null without a lookup; otherwise the cell is parsed by
            // TeraCsvFormatter.getInteger and looked up in the manager.
            return null != idString && !idString.trim().isEmpty() ? configDataModel.getConfigDataManager().getExtenderDataById(TeraCsvFormatter.getInteger(idString)) : null;
        }
    }
}
