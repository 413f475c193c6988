/*
 * Moves extender records between the Tera configuration model and CSV files. Export writes a
 * commented preamble, a header of 19 column names and one row per active extender, with OSD values
 * only in rows for CON-type extenders and the type named by a fixed-priority check. Import matches
 * the file's header against the same column names, checks each row's id, name, type and, for fixed
 * ports, port clashes, then fills a free extender slot or, after asking the user, overwrites the
 * extender that has the same id. Each changed extender is committed right after its row and added
 * to the lookup map, so later rows in the same file see it as existing.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface TeraCsvImExportExtender {

    /**
     * Used only by the HotKey and FastKey converters in Import, to log names they cannot resolve.
     */
    static final Logger LOG = Logger.getLogger(TeraCsvImExportExtender.class.getName());
    /**
     * Both Export and Import return this from getMimeType, and the export also writes it into the
     * "Flavor:" line of its comment block.
     */
    public static final String MIME_TYPE = "de.switch.extender";

    /**
     * Represents the various extender device types.
     */
    public enum Type {

        /**
         * The first argument is the text written to and read from the CSV type column. The second
         * is the id that Import passes to setType when it creates a new extender of that type.
         */
        CON("CON", 65536),
        CPU("CPU", 1),
        IP_CPU("IP_CPU", 8519681),

        USB_CON("USB_CON", 48),
        USB_CPU("USB_CPU", 3145728),
        CST_CON("CST_CON", 128),
        CST_CPU("CST_CPU", 8388608),
        UNI("UNI", 4194368),
        UNI_CON("UNI CON", 64),
        UNI_CPU("UNI CPU", 4194304),
        UNI_USB_CON("UNI USB CON", 112),
        UNI_USB_CPU("UNI USB CPU", 7340032);

        private final String name;
        private final int id;

        private Type(String name, int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Returns the CSV display text, which differs from name() for the UNI_CON, UNI_CPU,
         * UNI_USB_CON and UNI_USB_CPU constants (for example "UNI CON" rather than "UNI_CON").
         */
        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        /**
         * Determines, if the specified device type is contained.
         * @param name device type to find
         * @return indicates, if the specified device type is contained
         */
        public static boolean contains(String name) {
            // The match is exact and case-sensitive against getName(), so "UNI_CON" or "uni con"
            // returns false. A null argument also returns false, because equals(null) is false.
            for (Type type : values()) {
                if (type.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    final static class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportExtender_name();
        }

        @Override
        public String getMimeType() {
            return TeraCsvImExportExtender.MIME_TYPE;
        }

        @Override
        public boolean canExport(TeraConfigDataModel configDataModel) {
            // Export is offered only when the model's data parts include EXTENDER. Import uses the
            // same test in canImport.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.EXTENDER);
        }

        @Override
        protected CsvExporter createCsvExporter(TeraConfigDataModel configDataModel) {
            // The anonymous exporter captures configDataModel. It writes the preamble, then the
            // header, then the data rows, in that order.
            return new CsvExporter(new TeraCsvFormatter()) {
                @Override
                protected void exportImpl() throws IOException {
                    // The block holds the flavor line, a null entry, and then one "column: ;
                    // description" line per column. The video mode, hot key and fast key
                    // descriptions embed the value lists built by the helper methods below.
                    writeCommentBlock(";", Arrays.asList(MessageFormat.format("Flavor:{0}", Export.this.getMimeType()), null,
                            Bundle.TeraCsvImExportExtender_column_id() + ": ; " + Bundle.TeraCsvImExportExtender_column_id_comment(),
                            Bundle.TeraCsvImExportExtender_column_name() + ": ; " + Bundle.TeraCsvImExportExtender_column_name_comment(),
                            Bundle.TeraCsvImExportExtender_column_port() + ": ; " + Bundle.TeraCsvImExportExtender_column_port_comment(),
                            Bundle.TeraCsvImExportExtender_column_rdport() + ": ; " + Bundle.TeraCsvImExportExtender_column_rdport_comment(),
                            Bundle.TeraCsvImExportExtender_column_fixed() + ": ; " + Bundle.TeraCsvImExportExtender_column_fixed_comment(),
                            Bundle.TeraCsvImExportExtender_column_type() + ": ; " + Bundle.TeraCsvImExportExtender_column_type_comment(),
                            Bundle.TeraCsvImExportExtender_column_hx() + ": ; " + Bundle.TeraCsvImExportExtender_column_hx_comment(),
                            Bundle.TeraCsvImExportExtender_column_vx() + ": ; " + Bundle.TeraCsvImExportExtender_column_vx_comment(),
                            Bundle.TeraCsvImExportExtender_column_dClick() + ": ; " + Bundle.TeraCsvImExportExtender_column_dClick_comment(),
                            Bundle.TeraCsvImExportExtender_column_kbLayout() + ": ; " + Bundle.TeraCsvImExportExtender_column_kbLayout_comment(),
                            Bundle.TeraCsvImExportExtender_column_videoMode() + ": ; " + Bundle.TeraCsvImExportExtender_column_videoMode_comment(getVideoModeComment()),
                            Bundle.TeraCsvImExportExtender_column_hotKey() + ": ; " + Bundle.TeraCsvImExportExtender_column_hotKey_comment(getHotKeyComment()),
                            Bundle.TeraCsvImExportExtender_column_fastKey() + ": ; " + Bundle.TeraCsvImExportExtender_column_fastKey_comment(getFastKeyComment()),
                            Bundle.TeraCsvImExportExtender_column_active() + ": ; " + Bundle.TeraCsvImExportExtender_column_active_comment(),
                            Bundle.TeraCsvImExportExtender_column_update() + ": ; " + Bundle.TeraCsvImExportExtender_column_update_comment(),
                            Bundle.TeraCsvImExportExtender_column_select() + ": ; " + Bundle.TeraCsvImExportExtender_column_select_comment(),
                            Bundle.TeraCsvImExportExtender_column_displayTime() + ": ; " + Bundle.TeraCsvImExportExtender_column_displayTime_comment(),
                            Bundle.TeraCsvImExportExtender_column_hPos() + ": ; " + Bundle.TeraCsvImExportExtender_column_hPos_comment(),
                            Bundle.TeraCsvImExportExtender_column_vPos() + ": ; " + Bundle.TeraCsvImExportExtender_column_vPos_comment()));

                    // The same Bundle strings build Import.COLUMN_ORDER. Import locates columns by
                    // this header text rather than by position, so both sides must keep using the
                    // same column names.
                    writeLine(Arrays.asList(Bundle.TeraCsvImExportExtender_column_id(),
                            Bundle.TeraCsvImExportExtender_column_name(), Bundle.TeraCsvImExportExtender_column_port(),
                            Bundle.TeraCsvImExportExtender_column_rdport(), Bundle.TeraCsvImExportExtender_column_fixed(),
                            Bundle.TeraCsvImExportExtender_column_type(), Bundle.TeraCsvImExportExtender_column_hx(),
                            Bundle.TeraCsvImExportExtender_column_vx(), Bundle.TeraCsvImExportExtender_column_dClick(),
                            Bundle.TeraCsvImExportExtender_column_kbLayout(), Bundle.TeraCsvImExportExtender_column_videoMode(),
                            Bundle.TeraCsvImExportExtender_column_hotKey(), Bundle.TeraCsvImExportExtender_column_fastKey(),
                            Bundle.TeraCsvImExportExtender_column_active(), Bundle.TeraCsvImExportExtender_column_update(),
                            Bundle.TeraCsvImExportExtender_column_select(), Bundle.TeraCsvImExportExtender_column_displayTime(),
                            Bundle.TeraCsvImExportExtender_column_hPos(), Bundle.TeraCsvImExportExtender_column_vPos()));

                    // Only active extenders are exported. Free slots do not appear in the file.
                    for (ExtenderData extenderData : configDataModel.getConfigDataManager().getActiveExtenders()) {
                        // Only rows for which isConType holds get OSD values. Import reads those
                        // values back only when the type column is exactly CON.
                        if (extenderData.isConType()) {
                            writeLine(
                                    Arrays.<String>asList(
                                    convertValue(extenderData.getId()),
                                    extenderData.getName(),
                                    convertValue(extenderData.getPort()),
                                    convertValue(extenderData.getRdPort()),
                                    convertValue(extenderData.isStatusFixPort()),
                                    convertValue(typeToString(extenderData)),
                                    convertValue(extenderData.getGeneralOsdData().getHSpeed()),
                                    convertValue(extenderData.getGeneralOsdData().getVSpeed()),
                                    convertValue(extenderData.getGeneralOsdData().getCSpeed()),
                                    convertValue(extenderData.getGeneralOsdData().getKeyboard()),
                                    convertValue(extenderData.getGeneralOsdData().getVideoMode()),
                                    convertValue(extenderData.getGeneralOsdData().getHotKey()),
                                    convertValue(extenderData.getGeneralOsdData().getFastKey()),
                                    convertValue(extenderData.getExtenderOsdData().isStatusActive()),
                                    convertValue(extenderData.getExtenderOsdData().isStatusUpdate()),
                                    convertValue(extenderData.getExtenderOsdData().isStatusSelect()),
                                    convertValue(extenderData.getExtenderOsdData().getTimeout()),
                                    convertValue(extenderData.getExtenderOsdData().getCol()),
                                    convertValue(extenderData.getExtenderOsdData().getRow())));
                        } else {
                            // Non-CON rows still have 19 cells. The 13 OSD cells are left empty so
                            // that every row lines up with the header.
                            writeLine(
                                    Arrays.<String>asList(
                                    convertValue(extenderData.getId()),
                                    extenderData.getName(),
                                    convertValue(extenderData.getPort()),
                                    convertValue(extenderData.getRdPort()),
                                    convertValue(extenderData.isStatusFixPort()),
                                    convertValue(typeToString(extenderData)),
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""));
                        }
                    }
                }

            };
        }

        /**
         * Builds the value list for the video mode description from getName() with all whitespace
         * removed, joined by ", ". For example, names "A B" and "C" give "AB, C".
         */
        private String getVideoModeComment() {
            final StringBuilder sb = new StringBuilder();
            for (final TeraConstants.VideoMode videoModeItem : TeraConstants.VideoMode.values()) {
                sb.append(videoModeItem.getName().replaceAll("\\s+", "")).append(", ");
            }

            // Cuts off the final ", " that the loop appends after the last entry.
            sb.setLength(sb.length() - 2);
            return sb.toString();
        }

        /**
         * Uses the enum constant name(). Import's HotKey converter resolves values with valueOf,
         * which expects exactly these names.
         */
        private String getHotKeyComment() {
            final StringBuilder sb = new StringBuilder();
            for (final TeraConstants.HotKey hotKey : TeraConstants.HotKey.values()) {
                sb.append(hotKey.name().replaceAll("\\s+", "")).append(", ");
            }

            sb.setLength(sb.length() - 2);
            return sb.toString();
        }

        /**
         * Uses name() for the same reason as the hot key list, matching the FastKey converter's
         * valueOf lookup.
         */
        private String getFastKeyComment() {
            final StringBuilder sb = new StringBuilder();
            for (final TeraConstants.FastKey fastKey : TeraConstants.FastKey.values()) {
                sb.append(fastKey.name().replaceAll("\\s+", "")).append(", ");
            }

            sb.setLength(sb.length() - 2);
            return sb.toString();
        }

        /**
         * The checks run from most to least specific: combined USB and UNI types first, then IP,
         * custom and UNI, with CON tried before CPU. isUniCombiType is reported under the UNI
         * name. Returns "" when nothing matches, and the import rejects an empty type.
         */
        private String typeToString(ExtenderData extenderData) {

            // the order of the checks matters, since the type checks overlap

            if (extenderData.isUsbConType() && extenderData.isUniConType()) {
                // An extender that is both USB and UNI of the same side must be caught here. If it
                // were not, the later single-flag branches would give it a narrower type name.
                return Type.UNI_USB_CON.getName();
            } else if (extenderData.isUsbCpuType() && extenderData.isUniCpuType()) {
                return Type.UNI_USB_CPU.getName();
            } else if (extenderData.isUniCombiType()) {
                return Type.UNI.getName();
            } else if (extenderData.isIpCpuType()) {
                return Type.IP_CPU.getName();
            } else if (extenderData.isCustConType()) {
                return Type.CST_CON.getName();
            } else if (extenderData.isUniConType()) {
                return Type.UNI_CON.getName();
            } else if (extenderData.isUsbConType() && !Utilities.areBitsSet(extenderData.getType(), true, 65536)) {
                return Type.USB_CON.getName();
            } else if (extenderData.isConType()) {
                return Type.CON.getName();
            } else if (extenderData.isCustCpuType()) {
                return Type.CST_CPU.getName();
            } else if (extenderData.isUniCpuType()) {
                return Type.UNI_CPU.getName();
            } else if (extenderData.isUsbCpuType() && !Utilities.areBitsSet(extenderData.getType(), true, 1)) {
                return Type.USB_CPU.getName();
            } else {
                // When no CPU flag applies either, an empty string is returned and written as the
                // type cell.
                return extenderData.isCpuType() ? Type.CPU.getName() : "";
            }
        }

    }


    final static class Import extends AbstractTeraCsvImport {
        /**
         * The position of each name in this array is the key that performImport passes to
         * columnMapping.get. For example, 0 is id, 5 is type and 18 is vPos. Reordering the
         * entries would make the import read the wrong cells.
         */
        private static final String[] COLUMN_ORDER;
        static {
            COLUMN_ORDER = new String[] {
                Bundle.TeraCsvImExportExtender_column_id(),
                Bundle.TeraCsvImExportExtender_column_name(),
                Bundle.TeraCsvImExportExtender_column_port(),
                Bundle.TeraCsvImExportExtender_column_rdport(),
                Bundle.TeraCsvImExportExtender_column_fixed(),
                Bundle.TeraCsvImExportExtender_column_type(),
                Bundle.TeraCsvImExportExtender_column_hx(),
                Bundle.TeraCsvImExportExtender_column_vx(),
                Bundle.TeraCsvImExportExtender_column_dClick(),
                Bundle.TeraCsvImExportExtender_column_kbLayout(),
                Bundle.TeraCsvImExportExtender_column_videoMode(),
                Bundle.TeraCsvImExportExtender_column_hotKey(),
                Bundle.TeraCsvImExportExtender_column_fastKey(),
                Bundle.TeraCsvImExportExtender_column_active(),
                Bundle.TeraCsvImExportExtender_column_update(),
                Bundle.TeraCsvImExportExtender_column_select(),
                Bundle.TeraCsvImExportExtender_column_displayTime(),
                Bundle.TeraCsvImExportExtender_column_hPos(),
                Bundle.TeraCsvImExportExtender_column_vPos()
            };
        }

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportExtender_name();
        }

        @Override
        public String getMimeType() {
            return TeraCsvImExportExtender.MIME_TYPE;
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // All 19 column names are reported as required, including the OSD columns that
            // performImport also null-checks.
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(TeraConfigDataModel configDataModel) {
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.EXTENDER);
        }

        @Override
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues)
        throws IOException {
            // [0] build mapping array
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // [1] build current active extender map for faster access
            final Map<String, ExtenderData> extenderMapping = new HashMap<>();
            // The key is the decimal id string. A CSV id written with leading zeros, such as
            // "007", passes validation but does not find extender 7 here, so that row is handled
            // as a new extender.
            for (ExtenderData extenderData : configDataModel.getConfigDataManager().getActiveExtenders()) {
                extenderMapping.put(Integer.toString(extenderData.getId()), extenderData);
            }
            // [2] start to import lines
            int buttonState = -1;
            // buttonState carries the last overwrite dialog choice across rows. While it is 1
            // ("overwrite all"), no further dialogs are shown.
            for (List<String> cellValues : rowValues) {
                // Indices 0, 1, 2, 4 and 5 are read for every row. The rdPort cell (index 3) is
                // read only when the row is marked as fixed port.
                final String sId = cellValues.get(columnMapping.get(0));
                final String name = cellValues.get(columnMapping.get(1));
                final String sPort = cellValues.get(columnMapping.get(2));
                String sRdPort = "";
                final String sFixed = cellValues.get(columnMapping.get(4));
                final String sType = cellValues.get(columnMapping.get(5));

                // Each validator shows an information dialog on failure, and the row is then
                // skipped. The checks run in order: id, then name, then type.
                if (!isValidId(sId)) {
                    continue;
                }

                if (!isValidName(sId, name)) {
                    continue;
                }

                if (!isValidType(sId, sType)) {
                    continue;
                }

                // the type column holds the display name of the type
                TeraCsvImExportExtender.Type extenderType = null;
                // This always finds a match, because isValidType has already run Type.contains
                // with the same comparison. extenderType is therefore non-null from here on.
                for (TeraCsvImExportExtender.Type type : TeraCsvImExportExtender.Type.values()) {
                    if (type.getName().equals(sType)) {
                        extenderType = type;
                        break;
                    }
                }
                // This flag comes from the CSV row. It decides the port check here and the type
                // setup for new extenders.
                final boolean fixedPort = TeraCsvFormatter.getBoolean(sFixed);

                if (fixedPort) {
                    if (columnMapping.get(3) != null) {
                        sRdPort = cellValues.get(columnMapping.get(3));
                    }
                   // A port clash with another extender skips the row, leaving the model unchanged
                   // for it.
                   if (!isValidFixedPort(configDataModel, sId, name, sPort, sRdPort)) {
                       continue;
                   }
                }

                ExtenderData extenderData = extenderMapping.get(sId.trim());
                boolean isNew = false;
                if (extenderData == null) {
                    // A new id takes a free extender slot from the manager.
                    extenderData = configDataModel.getConfigDataManager().getFreeExtender();
                    if (null == extenderData) {
                        // Running out of slots aborts the whole import. Rows committed before this
                        // point stay in the model.
                        throw new IOException(Bundle.TeraCsvImExportExtender_import_exception_extender_limit_reached());
                    }
                    // Rows marked fixed in the CSV, and USB or custom types, take the else branch.
                    // All other types only get their type id set.
                    if (!(fixedPort || extenderType == Type.USB_CON ||
                              extenderType == Type.USB_CPU ||
                              extenderType == Type.CST_CON ||
                              extenderType == Type.CST_CPU)) {
                        if (extenderType == Type.CON) {
                            // Only CON extenders are reset to defaults before the type is set.
                            // Their OSD columns are applied later from the row.
                            extenderData.initDefaults();
                        }
                        extenderData.setType(extenderType.getId());
                    } else {
                        // fixed-port, USB and custom extenders are marked as fixed port
                        extenderData.setType(extenderType.getId());
                        extenderData.setStatusFixPort(true);
                    }

                    // The id of a new extender comes from the CSV. Its type is set only here, and
                    // existing extenders keep their stored type and fix-port flag.
                    extenderData.setId(TeraCsvFormatter.getInteger(sId));
                    isNew = true;
                } else {
                    // Existing extenders prompt the user unless "overwrite all" was chosen on an
                    // earlier row.
                    if (buttonState != 1) { // not "overwrite all"
                        final String[] buttons = new String[] {
                            Bundle.TeraCsvImExportExtender_import_button_overwrite(),
                            Bundle.TeraCsvImExportExtender_import_button_overwriteall(),
                            Bundle.TeraCsvImExportExtender_import_button_skip(),
                            Bundle.TeraCsvImExportExtender_import_button_skipall()
                        };
                        // The result is the index of the chosen button: 0 overwrite, 1 overwrite
                        // all, 2 skip, 3 skip all. Choice 0 falls through to the update below.
                        buttonState = OptionPane.showOptionDialog(WindowManager.getInstance().getCurrentComponent(), 
                                Bundle.TeraCsvImExportExtender_import_message(extenderData.getName()), 
                                Bundle.TeraCsvImExportExtender_import_title(), 
                                OptionPane.YES_NO_OPTION, 
                                OptionPane.QUESTION_MESSAGE, 
                                null, buttons, buttons[0]);
                        // "Skip all" ends the import at once. Rows already processed stay
                        // committed.
                        if (buttonState == 3) { // skip all => return
                            return;
                        } else if (buttonState == OptionPane.CLOSED_OPTION || buttonState == 2) { // close or "no" => continue with next item
                            // Skipping this row does not set buttonState to 1, so the next
                            // existing id prompts again.
                            continue;
                        }
                    }
                }
                // The name is written before the try block. It applies to new and overwritten
                // extenders alike.
                extenderData.setName(name);

                try {
                    // This uses the extender's stored fix-port flag, not the CSV's. For an
                    // existing fix-port extender whose row has fixed false, sRdPort stays "" and
                    // the rdPort is set to 0.
                    if (extenderData.isStatusFixPort()) {
                        // An empty port cell becomes 0. A non-numeric value throws and lands in
                        // the catch block below.
                        final int port = TeraCsvFormatter.getInteger(sPort.isEmpty() ? "0" : sPort);
                        final int rdPort = TeraCsvFormatter.getInteger(sRdPort.isEmpty() ? "0" : sRdPort);
                        extenderData.setPort(port);
                        extenderData.setRdPort(rdPort);
                    } else {
                        // Non-fixed extenders whose CSV type is anything other than exactly CON
                        // get only their name updated.
                        if (extenderType == Type.CON) {
                            final String hx = cellValues.get(columnMapping.get(6));
                            final String vx = cellValues.get(columnMapping.get(7));
                            final String dClick = cellValues.get(columnMapping.get(8));
                            final String kbLayout = cellValues.get(columnMapping.get(9));

                            // An empty cell keeps the current value. The same rule applies to each
                            // of the four required OSD cells.
                            if (!hx.isEmpty()) {
                                // Values outside 1..9 also keep the current value. For example,
                                // "12" leaves the speed unchanged, while "5" sets it to 5.
                                extenderData.getGeneralOsdData().setHSpeed(convert(hx, 1, 9, extenderData.getGeneralOsdData().getHSpeed()));
                            }
                            if (!vx.isEmpty()) {
                                extenderData.getGeneralOsdData().setVSpeed(convert(vx, 1, 9, extenderData.getGeneralOsdData().getVSpeed()));
                            }
                            if (!dClick.isEmpty()) {
                                // The double-click speed accepts 100..800 inclusive. For example,
                                // "50" keeps the current value.
                                extenderData.getGeneralOsdData().setCSpeed(convert(dClick, 100, 800, extenderData.getGeneralOsdData().getCSpeed()));
                            }
                            if (!kbLayout.isEmpty()) {
                                extenderData.getGeneralOsdData().setKeyboard(convert(kbLayout, extenderData.getGeneralOsdData().getKeyboard()));
                            }

                            // osd fields are optional
                            if (columnMapping.get(10) != null) {
                                // createColumnMapping only creates keys for header names it
                                // recognised, so an optional column missing from the header gives
                                // null here and is skipped.
                                final String vMode = cellValues.get(columnMapping.get(10));
                                extenderData.getGeneralOsdData().setVideoMode(convert(vMode, extenderData.getGeneralOsdData().getVideoMode()));
                            }
                            if (columnMapping.get(11) != null) {
                                final String hotKey = cellValues.get(columnMapping.get(11));
                                // An unknown hot key name yields DEFAULT rather than the current
                                // value.
                                extenderData.getGeneralOsdData().setHotKey(convert(hotKey, extenderData.getGeneralOsdData().getHotKey()));
                            }
                            if (columnMapping.get(12) != null) {
                                final String fastKey = cellValues.get(columnMapping.get(12));
                                extenderData.getGeneralOsdData().setFastKey(convert(fastKey, extenderData.getGeneralOsdData().getFastKey()));
                            }
                            if (columnMapping.get(13) != null) {
                                final String active = cellValues.get(columnMapping.get(13));
                                // The active, update and select flags are parsed with
                                // TeraCsvFormatter.getBoolean, even when the cell is empty.
                                extenderData.getExtenderOsdData().setStatusActive(TeraCsvFormatter.getBoolean(active));
                            }
                            if (columnMapping.get(14) != null) {
                                final String update = cellValues.get(columnMapping.get(14));
                                extenderData.getExtenderOsdData().setStatusUpdate(TeraCsvFormatter.getBoolean(update));
                            }
                            if (columnMapping.get(15) != null) {
                                final String select = cellValues.get(columnMapping.get(15));
                                extenderData.getExtenderOsdData().setStatusSelect(TeraCsvFormatter.getBoolean(select));
                            }
                            if (columnMapping.get(16) != null) {
                                final String displayTime = cellValues.get(columnMapping.get(16));
                                // An empty display time, horizontal position or vertical position
                                // keeps the current value. Non-empty cells are parsed as integers.
                                if (!displayTime.isEmpty()) {
                                    extenderData.getExtenderOsdData().setTimeout(TeraCsvFormatter.getInteger(displayTime));
                                }
                            }
                            if (columnMapping.get(17) != null) {
                                final String hPos = cellValues.get(columnMapping.get(17));
                                if (!hPos.isEmpty()) {
                                    extenderData.getExtenderOsdData().setCol(TeraCsvFormatter.getInteger(hPos));
                                }
                            }
                            if (columnMapping.get(18) != null) {
                                final String vPos = cellValues.get(columnMapping.get(18));
                                if (!vPos.isEmpty()) {
                                    extenderData.getExtenderOsdData().setRow(TeraCsvFormatter.getInteger(vPos));
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any failure undoes this extender's local changes, and the import stops with
                    // an IOException naming the row. Earlier rows stay committed.
                    extenderData.rollback(ExtenderData.THRESHOLD_LOCAL_CHANGES);
                    throw new IOException(Bundle.TeraCsvImExportExtender_import_exception_importing_extender(name), t);
                } finally {
                    // This block runs after both success and failure. It commits only when the
                    // extender still reports local changes.
                    if (extenderData.isChanged(ExtenderData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            // New extenders are activated only here, as part of their commit.
                            extenderData.setStatusActive(true);
                        }
                        // The extender data is committed first, then its extender OSD data, then
                        // its general OSD data.
                        extenderData.commit(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        extenderData.getExtenderOsdData().commit();
                        extenderData.getGeneralOsdData().commit();

                        // Adding the committed extender to the map makes a repeated id later in
                        // the same file go through the overwrite prompt.
                        extenderMapping.put(Integer.toString(extenderData.getId()), extenderData);
                    }
                }
            }
        }

        /**
         * Rejects an empty id, and any id that isOutOfRangeId flags, with an information dialog.
         */
        private boolean isValidId(String sId) {
            boolean isValid = true;
            if (sId.isEmpty()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportExtender_import_emptyid_message(),
                        Bundle.TeraCsvImExportExtender_import_emptyid_title(), OptionPane.INFORMATION_MESSAGE);
                isValid = false;
            } else if (isOutOfRangeId(sId)) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportExtender_import_invalidid_message(sId, String.valueOf(99999999)),
                        Bundle.TeraCsvImExportExtender_import_invalidid_title(), OptionPane.INFORMATION_MESSAGE);
                isValid = false;
            }
            return isValid;
        }

        /**
         * Non-numeric text counts as out of range. For example, "100000000" and "abc" return true,
         * while "5" and "-5" return false.
         */
        private static boolean isOutOfRangeId(String sId) {
            try {
                return Integer.valueOf(sId) > 99999999;
            } catch (NumberFormatException ex) {
                return true;
            }
        }

        /**
         * Only an empty name is rejected. A name made only of spaces passes.
         */
        private boolean isValidName(String id, String name) {
            boolean isValid = true;
            if (name.isEmpty()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportExtender_import_emptyname_message(id),
                        Bundle.TeraCsvImExportExtender_import_emptyname_title(), OptionPane.INFORMATION_MESSAGE);
                isValid = false;
            }
            return isValid;
        }

        /**
         * Rejects an empty type, or text that matches no Type display name, with a dialog naming
         * the row's id.
         */
        private boolean isValidType(String sId, String sType) {
            boolean isValid = true;
            if (sType.isEmpty()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportExtender_import_emptytype_message(sId),
                        Bundle.TeraCsvImExportExtender_import_emptytype_title(), OptionPane.INFORMATION_MESSAGE);
                isValid = false;
            } else if (!Type.contains(sType)) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                        Bundle.TeraCsvImExportExtender_import_type_message(sType, sId),
                        Bundle.TeraCsvImExportExtender_import_type_title(), OptionPane.INFORMATION_MESSAGE);
                isValid = false;
            }
            return isValid;
        }

        /**
         * Checks that neither of the row's ports is already used by another active extender. Each
         * clashing extender raises its own dialog.
         */
        private boolean isValidFixedPort(TeraConfigDataModel model, String sId, String name, String sPort, String sRdPort) {
            boolean isValid = true;
            try {
                // Empty cells become 0, and 0 never counts as a clash.
                final int port = TeraCsvFormatter.getInteger(sPort.isEmpty() ? "0" : sPort);
                final int rdPort = TeraCsvFormatter.getInteger(sRdPort.isEmpty() ? "0" : sRdPort);

                for (ExtenderData extData : model.getConfigDataManager().getActiveExtenders()) {
                    // The port and the rdPort are each compared against both ports of every active
                    // extender. For example, a port of 5 clashes with any other extender whose
                    // port or rdPort is 5.
                    if (port != 0 && (extData.getPort() == port || extData.getRdPort() == port) ||
                            rdPort != 0 && (extData.getPort() == rdPort || extData.getRdPort() == rdPort)) {
                        // An extender with the row's own id is exempt, so re-importing an extender
                        // with its existing ports passes.
                        if (extData.getId() != Integer.valueOf(sId)) {
                            OptionPane.showMessageDialog(WindowManager.getInstance().getCurrentComponent(),
                                    Bundle.TeraCsvImExportExtender_import_duplicate_message(port, name),
                                    Bundle.TeraCsvImExportExtender_import_duplicate_title(), OptionPane.INFORMATION_MESSAGE);
                            isValid = false;
                        }
                    }
                }
            } catch (IOException ex) {
                // A port cell that cannot be parsed makes the row invalid without showing a
                // dialog.
                isValid = false;
            }
            return isValid;
        }

        /**
         * Parses an integer and keeps it only when it lies within min..max inclusive. An empty
         * value, or one out of range, returns norm.
         */
        private Integer convert(String value, int min, int max, int norm) throws IOException {
            if (value.isEmpty()) {
                return norm;
            }

            final Integer convertedValue = TeraCsvFormatter.getInteger(value);
            return convertedValue >= min && convertedValue <= max ? convertedValue : norm;
        }

        /**
         * Returns norm when TeraCsvFormatter cannot resolve the text to a keyboard layout.
         */
        private TeraConstants.Keyboard convert(String value, TeraConstants.Keyboard norm) throws IOException {
            final TeraConstants.Keyboard keyboard = TeraCsvFormatter.getKeyboard(value);
            return null != keyboard ? keyboard : norm;
        }

        /**
         * Returns norm when TeraCsvFormatter cannot resolve the text to a video mode.
         */
        private TeraConstants.VideoMode convert(String value, TeraConstants.VideoMode norm) throws IOException {
            final TeraConstants.VideoMode videoMode = TeraCsvFormatter.getVideoMode(value);
            return null != videoMode ? videoMode : norm;
        }

        /**
         * Resolves the exact, case-sensitive constant name. This is the form the export's hot key
         * list writes.
         */
        private TeraConstants.HotKey convert(String value, TeraConstants.HotKey norm) throws IOException {
            TeraConstants.HotKey hotKey = TeraConstants.HotKey.DEFAULT;

            try{
                hotKey = TeraConstants.HotKey.valueOf(value);
            } catch (IllegalArgumentException ex) {
               // An unknown name is logged as a warning, and DEFAULT is returned.
               LOG.log(Level.WARNING, null, ex);
            }
            
            return null != hotKey ? hotKey : norm;
        }

        /**
         * Works like the HotKey converter: an exact constant name is required, and any other name
         * is logged and gives DEFAULT.
         */
        private TeraConstants.FastKey convert(String value, TeraConstants.FastKey norm) throws IOException {
            TeraConstants.FastKey fastKey = TeraConstants.FastKey.DEFAULT;

            try{
                fastKey = TeraConstants.FastKey.valueOf(value);
            } catch (IllegalArgumentException ex) {
               LOG.log(Level.WARNING, null, ex);
            }

            return null != fastKey ? fastKey : norm;
        }

        /**
         * Maps each COLUMN_ORDER index to the header position holding that name. For example, a
         * header of ["Name", "ID"] would give {1→0, 0→1}, provided those are the bundle's names.
         */
        private static Map<Integer, Integer> createColumnMapping(List<String> header, String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); i++) {
                // Header names not in COLUMN_ORDER all land under key -1, which performImport
                // never reads. If a name appears twice, its later position wins.
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }
    }
}
