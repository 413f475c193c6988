/*
 * Converts the console entries of a Tera configuration to and from CSV, with both directions
 * sharing one MIME type and one fixed column order. Export writes a comment block that describes
 * every column, then a header row, then one row per active console, turning extender links into
 * extender ids and the packed CPU color value into color names. Import matches the file's header
 * against the column order, checks id and name on each row, asks before overwriting an existing
 * console and then applies each column that is present. A console and the extenders it touches are
 * committed together per row, or rolled back together when a value in that row fails to parse.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.common.csv.CsvExporter;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.ForegroundBackgroundColorChooser;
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

import javax.swing.JOptionPane;

import org.openide.util.NbBundle.Messages;

/**
 * Holds only constants and the two nested classes; interface fields are implicitly public static
 * final, so Export and Import both read them without qualification.
 */
public interface TeraCsvImExportConsole {

    /**
     * Used only by the two color getters in the exporter, to report a packed color index that lies
     * beyond the known color list.
     */
    static final System.Logger LOG = System.getLogger(TeraCsvImExportConsole.class.getName());
    /**
     * Returned by both getMimeType methods and written into the Flavor line at the top of every
     * export, so the exported file and the importer advertise the same identifier.
     */
    public static final String MIME_TYPE = "de.switch.console";
    /**
     * Full color list that is indexed directly by the values packed into a console's CPU color;
     * both the export getters and the import loops treat index 0 as "no color" and never map a
     * name to it.
     */
    static final String[] FOREGOUND_BACKGROUND_COLORS = ForegroundBackgroundColorChooser.OsdColors.getColors();
    /**
     * Used only to list the allowed color names in the export's comment block.
     */
    static final String[] FOREGOUND_BACKGROUND_COLORS_WITHOUT_NONE = ForegroundBackgroundColorChooser.OsdColors.getColorsWithoutNone();

    /**
     * Export side. It is offered only when the configuration contains console data, and it builds
     * a CsvExporter whose exportImpl does all of the writing.
     */
    @Messages({
            "TeraCsvImExportConsole.name=Console"
    })
    public static final class Export extends AbstractTeraCsvExport {

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsole_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        public boolean canExport(final TeraConfigDataModel configDataModel) {
            // The same test as Import.canImport, so console CSV support appears in both directions
            // or in neither.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Messages({
                "TeraCsvImExportConsole.column.id=ID",
                "TeraCsvImExportConsole.column.id.comment=eindeutiger Identifikator der Console",
                "TeraCsvImExportConsole.column.priority=Priority",
                "TeraCsvImExportConsole.column.priority.comment=0 bis 9, 0 hohe Priorität -> 9 niedrige Priorität",
                "TeraCsvImExportConsole.column.name=Name",
                "TeraCsvImExportConsole.column.name.comment=Name der Console",
                "TeraCsvImExportConsole.column.virtual=Virtual",
                "TeraCsvImExportConsole.column.virtual.comment=true | false",
                "TeraCsvImExportConsole.column.allowuseracl=Allow User-ACL",
                "TeraCsvImExportConsole.column.allowuseracl.comment=Benutzerdatenbank erlauben, true | false",
                "TeraCsvImExportConsole.column.forcelogin=Force User-ACL",
                "TeraCsvImExportConsole.column.forcelogin.comment=Login für USB-Tastatur oder CPU-Scan erzwingen, true | false",
                "TeraCsvImExportConsole.column.losframe=LOS Frame",
                "TeraCsvImExportConsole.column.losframe.comment=Aktiviert Loss Frames bei dieser Console, true | false",
                "TeraCsvImExportConsole.column.allowcpuscan=Allow CPU-Scan",
                "TeraCsvImExportConsole.column.allowcpuscan.comment=aktiviert den Burst-CPU-Scan-Modus, true | false",
                "TeraCsvImExportConsole.column.forcecpuscan=Force CPU-Scan",
                "TeraCsvImExportConsole.column.forcecpuscan.comment=aktiviert den Burst-CPU-Scan-Modus immer, true | false",
                "TeraCsvImExportConsole.column.scantime=Scantime",
                "TeraCsvImExportConsole.column.scantime.comment=Verweilzeit der CPU bei BURST-SCAN, 5-255Sekunden",
                "TeraCsvImExportConsole.column.portmode=Portmode",
                "TeraCsvImExportConsole.column.portmode.comment=9x5 true | 9x3 false",
                "TeraCsvImExportConsole.column.redundancy=Redundancy",
                "TeraCsvImExportConsole.column.redundancy.comment=true | false",
                "TeraCsvImExportConsole.column.forcemacro=Force Macro",
                "TeraCsvImExportConsole.column.forcemacro.comment=true | false",
                "TeraCsvImExportConsole.column.osddisabled=OSD disabled",
                "TeraCsvImExportConsole.column.osddisabled.comment=true | false",
                "TeraCsvImExportConsole.column.videooff=Video Off",
                "TeraCsvImExportConsole.column.videooff.comment=Bildausgang einer Console abschalten, true | false",
                "TeraCsvImExportConsole.column.disconnect=Disconnect",
                "TeraCsvImExportConsole.column.disconnect.comment=trennt die Tastatur, Maus und USB von der Console, true | false",
                "TeraCsvImExportConsole.column.reference=Reference",
                "TeraCsvImExportConsole.column.reference.comment=Referenzkanal, true | false",
                "TeraCsvImExportConsole.column.updateedid=Update Edid",
                "TeraCsvImExportConsole.column.updateedid.comment=EDID der Ziel-Monitore manuell übertragen, true | false",
                "TeraCsvImExportConsole.column.ext1=Extender 1",
                "TeraCsvImExportConsole.column.ext1.comment=ID des Extenders1",
                "TeraCsvImExportConsole.column.ext2=Extender 2",
                "TeraCsvImExportConsole.column.ext2.comment=ID des Extenders2",
                "TeraCsvImExportConsole.column.ext3=Extender 3",
                "TeraCsvImExportConsole.column.ext3.comment=ID des Extenders3",
                "TeraCsvImExportConsole.column.ext4=Extender 4",
                "TeraCsvImExportConsole.column.ext4.comment=ID des Extenders4",
                "TeraCsvImExportConsole.column.ext5=Extender 5",
                "TeraCsvImExportConsole.column.ext5.comment=ID des Extenders5",
                "TeraCsvImExportConsole.column.ext6=Extender 6",
                "TeraCsvImExportConsole.column.ext6.comment=ID des Extenders6",
                "TeraCsvImExportConsole.column.ext7=Extender 7",
                "TeraCsvImExportConsole.column.ext7.comment=ID des Extenders7",
                "TeraCsvImExportConsole.column.ext8=Extender 8",
                "TeraCsvImExportConsole.column.ext8.comment=ID des Extenders8",
                "TeraCsvImExportConsole.column.fixFrameColor=Fester Rahmen",
                "TeraCsvImExportConsole.column.fixFrameColor.comment=Farbe des festen Rahmens: ",
                "TeraCsvImExportConsole.column.cpuForegroundColor=CPU Benutzer",
                "TeraCsvImExportConsole.column.cpuForegroundColor.comment=Farbe des Benutzerrahmens: ",
                "TeraCsvImExportConsole.column.cpuBackgroundColor=CPU Hintergrund",
                "TeraCsvImExportConsole.column.cpuBackgroundColor.comment=Farbe des Hintergrunds: ",
        })
        @Override
        protected CsvExporter createCsvExporter(final TeraConfigDataModel configDataModel) {
            // The anonymous exporter reads configDataModel directly from the enclosing method's
            // parameter, so it always exports the model that was passed when it was created.
            return new CsvExporter(new TeraCsvFormatter()) {

                // Used only to list the fixed-frame colors in the comment block; each row itself
                // writes the console's FixColor name.
                private final String[] fixFrameColors = TeraConstants.FixColor.getColorsWithoutNone();

                @Override
                protected void exportImpl() throws IOException {

                    // Each descriptive line has the form "column: ; description". The colour lines
                    // are built at run time from the colour lists, so the help text follows any
                    // change to those lists. The null entry sits between the Flavor line and the
                    // column list.
                    writeCommentBlock(";", Arrays.asList(
                            MessageFormat.format("Flavor:{0}", Export.this.getMimeType()),
                            null,
                            Bundle.TeraCsvImExportConsole_column_id() + ": ; " + Bundle.TeraCsvImExportConsole_column_id_comment(),
                            Bundle.TeraCsvImExportConsole_column_priority() + ": ; " + Bundle.TeraCsvImExportConsole_column_priority_comment(),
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
                            Bundle.TeraCsvImExportConsole_column_forcemacro() + ": ; " + Bundle.TeraCsvImExportConsole_column_forcemacro_comment(),
                            Bundle.TeraCsvImExportConsole_column_osddisabled() + ": ; " + Bundle.TeraCsvImExportConsole_column_osddisabled_comment(),
                            Bundle.TeraCsvImExportConsole_column_videooff() + ": ; " + Bundle.TeraCsvImExportConsole_column_videooff_comment(),
                            Bundle.TeraCsvImExportConsole_column_disconnect() + ": ; " + Bundle.TeraCsvImExportConsole_column_disconnect_comment(),
                            Bundle.TeraCsvImExportConsole_column_reference() + ": ; " + Bundle.TeraCsvImExportConsole_column_reference_comment(),
                            Bundle.TeraCsvImExportConsole_column_updateedid() + ": ; " + Bundle.TeraCsvImExportConsole_column_updateedid_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext1() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext1_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext2() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext2_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext3() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext3_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext4() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext4_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext5() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext5_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext6() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext6_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext7() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext7_comment(),
                            Bundle.TeraCsvImExportConsole_column_ext8() + ": ; " + Bundle.TeraCsvImExportConsole_column_ext8_comment(),
                            Bundle.TeraCsvImExportConsole_column_fixFrameColor() + ": ; " + String.join(", ", fixFrameColors),
                            Bundle.TeraCsvImExportConsole_column_cpuForegroundColor() + ": ; " + String.join(", ", FOREGOUND_BACKGROUND_COLORS_WITHOUT_NONE),
                            Bundle.TeraCsvImExportConsole_column_cpuBackgroundColor() + ": ; " + String.join(", ", FOREGOUND_BACKGROUND_COLORS_WITHOUT_NONE)

                    ));


                    // The header must use the same names, in the same order, as
                    // Import.COLUMN_ORDER. The importer finds its columns by matching these header
                    // strings, so renaming a bundle key or reordering this list changes which
                    // fields a re-imported file can reach.
                    writeLine(Arrays.asList(
                        Bundle.TeraCsvImExportConsole_column_id(),
                        Bundle.TeraCsvImExportConsole_column_name(),
                        Bundle.TeraCsvImExportConsole_column_priority(),
                        Bundle.TeraCsvImExportConsole_column_virtual(),
                        Bundle.TeraCsvImExportConsole_column_allowuseracl(),
                        Bundle.TeraCsvImExportConsole_column_forcelogin(),
                        Bundle.TeraCsvImExportConsole_column_losframe(),
                        Bundle.TeraCsvImExportConsole_column_allowcpuscan(),
                        Bundle.TeraCsvImExportConsole_column_forcecpuscan(),
                        Bundle.TeraCsvImExportConsole_column_scantime(),
                        Bundle.TeraCsvImExportConsole_column_portmode(),
                        Bundle.TeraCsvImExportConsole_column_redundancy(),
                        Bundle.TeraCsvImExportConsole_column_forcemacro(),
                        Bundle.TeraCsvImExportConsole_column_osddisabled(),
                        Bundle.TeraCsvImExportConsole_column_videooff(),
                        Bundle.TeraCsvImExportConsole_column_disconnect(),
                        Bundle.TeraCsvImExportConsole_column_reference(),
                        Bundle.TeraCsvImExportConsole_column_updateedid(),
                        Bundle.TeraCsvImExportConsole_column_ext1(),
                        Bundle.TeraCsvImExportConsole_column_ext2(),
                        Bundle.TeraCsvImExportConsole_column_ext3(),
                        Bundle.TeraCsvImExportConsole_column_ext4(),
                        Bundle.TeraCsvImExportConsole_column_ext5(),
                        Bundle.TeraCsvImExportConsole_column_ext6(),
                        Bundle.TeraCsvImExportConsole_column_ext7(),
                        Bundle.TeraCsvImExportConsole_column_ext8(),
                        Bundle.TeraCsvImExportCpu_column_fixFrameColor(),
                        Bundle.TeraCsvImExportCpu_column_cpuForegroundColor(),
                        Bundle.TeraCsvImExportCpu_column_cpuBackgroundColor()
                    ));
                    // Only active consoles are written; inactive slots from the free pool are left
                    // out, so an exported and re-imported file does not recreate them.
                    for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {

                        // The values follow the header order. The name is written raw while every
                        // other value goes through convertValue. The eight extender slots are
                        // written by index 0 to 7, and an empty slot becomes a null id.
                        writeLine(Arrays.asList(
                            convertValue(consoleData.getId()),
                            consoleData.getName(),
                            convertValue(consoleData.getPriority()),
                            convertValue(consoleData.isVirtual()),
                            convertValue(consoleData.isStatusAllowLogin()),
                            convertValue(consoleData.isStatusForceLogin()),
                            convertValue(consoleData.isStatusLosFrame()),
                            convertValue(consoleData.isStatusAllowScan()),
                            convertValue(consoleData.isStatusForceScan()),
                            convertValue(consoleData.getScanTime()),
                            convertValue(consoleData.isStatusPortMode()),
                            convertValue(consoleData.isStatusRedundancy()),
                            convertValue(consoleData.isStatusForceMacro()),
                            convertValue(consoleData.isStatusOsdDisabled()),
                            convertValue(consoleData.isStatusVideoOff()),
                            convertValue(consoleData.isStatusDisconnect()),
                            convertValue(consoleData.isStatusReference()),
                            convertValue(consoleData.isStatusUpdateEdid()),
                            convertValue(getExtenderId(consoleData.getExtenderData(0))),
                            convertValue(getExtenderId(consoleData.getExtenderData(1))),
                            convertValue(getExtenderId(consoleData.getExtenderData(2))),
                            convertValue(getExtenderId(consoleData.getExtenderData(3))),
                            convertValue(getExtenderId(consoleData.getExtenderData(4))),
                            convertValue(getExtenderId(consoleData.getExtenderData(5))),
                            convertValue(getExtenderId(consoleData.getExtenderData(6))),
                            convertValue(getExtenderId(consoleData.getExtenderData(7))),
                            convertValue(consoleData.getFixColor() != (TeraConstants.FixColor.NONE) ? consoleData.getFixColor().getName() : ""),
                            convertValue(getForegroundColor(consoleData.getId(), consoleData.getCpuColor())),
                            convertValue(getBackgroundColor(consoleData.getId(), consoleData.getCpuColor()))
                        ));
                    }
                }

                // Decodes the foreground index from the packed CPU color: the low eight bits are
                // masked out and used as an index into the full color list. For example, a packed
                // value of 0x00030005 gives foreground index 5.
                private String getForegroundColor(int id, Object value) {
                    int fgColor = ((Integer) value) & 0xFF;
                    // An index past the end of the list is logged with the console id, and the
                    // method then falls through to an empty result rather than throwing.
                    if (fgColor >= TeraCsvImExportConsole.FOREGOUND_BACKGROUND_COLORS.length) {
                        LOG.log(System.Logger.Level.WARNING, "Index out of bounds for foreground color {0} {1}", Integer.toString(fgColor), Integer.toString(id));
                    }
                    // Index 0 and any out-of-range index both give an empty cell, so on import
                    // such a cell leaves the foreground index at 0.
                    String color = (fgColor > 0 && fgColor < FOREGOUND_BACKGROUND_COLORS.length) ? FOREGOUND_BACKGROUND_COLORS[fgColor] : "";
                    return color;
                }

                // Decodes the background index as the packed value shifted right by 16. For
                // example, 0x00030005 gives background index 3, which matches the import's packing
                // of indexForegroundColor + (indexBackgroundColor << 16).
                private String getBackgroundColor(int id, Object value) {
                    int bgColor = ((Integer) value) >> 16;
                    if (bgColor >= TeraCsvImExportConsole.FOREGOUND_BACKGROUND_COLORS.length) {
                        LOG.log(System.Logger.Level.WARNING, "Index out of bounds for background color {0} {1}", Integer.toString(bgColor), Integer.toString(id));
                    }
                    // As for the foreground, index 0 and any out-of-range value give an empty
                    // string.
                    String color = (bgColor > 0 && bgColor < FOREGOUND_BACKGROUND_COLORS.length) ? FOREGOUND_BACKGROUND_COLORS[bgColor] : "";
                    return color;
                }

                // Null-safe, because any extender slot of a console may be empty; the null id then
                // goes through convertValue like any other cell.
                private Integer getExtenderId(final ExtenderData extenderData) {
                    return (null == extenderData) ? null : extenderData.getId();
                }
            };
        }
    }

    /**
     * Import side. The importer reads rows that have already been split into header and cell
     * lists, and it writes each row into an existing console with the same id or into a free
     * console slot. The messages are the per-row dialogs and the two exception texts.
     */
    @Messages({
            "# {0} - console name or id",
            "TeraCsvImExportConsole.exception.importing.console=Fehler beim IMPORT der Console {0}",
            "TeraCsvImExportConsole.exception.console.limit.reached=Die maximale Anzahl von Consolen ist erreicht.",

            "TeraCsvImExportConsole.import.emptyid.title=ID leer",
            "TeraCsvImExportConsole.import.emptyid.message=Unter ID darf kein Wert leer sein. Abbruch...",
            "# {0} - can be ID",
            "# {1} - can be ID",
            "TeraCsvImExportConsole.import.invalidid.title=ID nicht zulässig",
            "TeraCsvImExportConsole.import.invalidid.message=Unter ID darf kein Wert größer {1} sein.\nkein gültiger Wert für ''{0}''. Abbruch...",

            "# {0} - console id",
            "TeraCsvImExportConsole.import.emptyname.title=Name leer",
            "TeraCsvImExportConsole.import.emptyname.message=Unter ''{0}'' darf kein Name leer sein. Abbruch...",

            "TeraCsvImExportConsole.import.existing.title=Console existiert",
            "# {0} - Name",
            "TeraCsvImExportConsole.import.existing.message=Console ''{0}'' existiert bereits. Überschreiben?",
            "TeraCsvImExportConsole.import.button.overwrite=Überschreiben",
            "TeraCsvImExportConsole.import.button.overwriteall=Alle überschreiben",
            "TeraCsvImExportConsole.import.button.skip=Überspringen"
    })
    public static final class Import extends AbstractTeraCsvImport {

        // Extenders modified while applying the current row. The list lives on the instance and is
        // shared across rows, and it is emptied only when a row is committed or rolled back.
        // Entries from a row that left the console unchanged therefore stay here until the next
        // row that commits or fails.
        private final List<ExtenderData> changedExtender = new ArrayList<>();

        // The index of each name here is the key performImport uses with columnMapping.get(n): 0
        // is the id, 1 the name, 18 to 25 the extender slots, 26 the fixed frame colour, and 27
        // and 28 the CPU foreground and background colours. Reordering the array without changing
        // those numbers sends cells to the wrong setters.
        private static final String[] COLUMN_ORDER = new String[]{
                Bundle.TeraCsvImExportConsole_column_id(),
                Bundle.TeraCsvImExportConsole_column_name(),
                Bundle.TeraCsvImExportConsole_column_priority(),
                Bundle.TeraCsvImExportConsole_column_virtual(),
                Bundle.TeraCsvImExportConsole_column_allowuseracl(),
                Bundle.TeraCsvImExportConsole_column_forcelogin(),
                Bundle.TeraCsvImExportConsole_column_losframe(),
                Bundle.TeraCsvImExportConsole_column_allowcpuscan(),
                Bundle.TeraCsvImExportConsole_column_forcecpuscan(),
                Bundle.TeraCsvImExportConsole_column_scantime(),
                Bundle.TeraCsvImExportConsole_column_portmode(),
                Bundle.TeraCsvImExportConsole_column_redundancy(),
                Bundle.TeraCsvImExportConsole_column_forcemacro(),
                Bundle.TeraCsvImExportConsole_column_osddisabled(),
                Bundle.TeraCsvImExportConsole_column_videooff(),
                Bundle.TeraCsvImExportConsole_column_disconnect(),
                Bundle.TeraCsvImExportConsole_column_reference(),
                Bundle.TeraCsvImExportConsole_column_updateedid(),
                Bundle.TeraCsvImExportConsole_column_ext1(),
                Bundle.TeraCsvImExportConsole_column_ext2(),
                Bundle.TeraCsvImExportConsole_column_ext3(),
                Bundle.TeraCsvImExportConsole_column_ext4(),
                Bundle.TeraCsvImExportConsole_column_ext5(),
                Bundle.TeraCsvImExportConsole_column_ext6(),
                Bundle.TeraCsvImExportConsole_column_ext7(),
                Bundle.TeraCsvImExportConsole_column_ext8(),
                Bundle.TeraCsvImExportCpu_column_fixFrameColor(),
                Bundle.TeraCsvImExportCpu_column_cpuForegroundColor(),
                Bundle.TeraCsvImExportCpu_column_cpuBackgroundColor()
        };

        @Override
        public String getName() {
            return Bundle.TeraCsvImExportConsole_name();
        }

        @Override
        public String getMimeType() {
            return MIME_TYPE;
        }

        @Override
        protected Collection<String> getRequiredColumns() {
            // Reports every column in COLUMN_ORDER as required, with no optional subset.
            return Arrays.asList(COLUMN_ORDER);
        }

        @Override
        public boolean canImport(final TeraConfigDataModel configDataModel) {
            // The same data-part test as Export.canExport.
            return configDataModel.getConfigData().getDataParts().contains(ConfigData.DataPart.CONSOLE);
        }

        @Override
        protected void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rowValues) throws IOException {

            // Keys are positions in COLUMN_ORDER and values are cell positions in the file. For
            // example, a header of [Name, ID] gives {1→0, 0→1}.
            final Map<Integer, Integer> columnMapping = createColumnMapping(header, COLUMN_ORDER);
            // Keyed by the id as a decimal string, so a trimmed cell value can be looked up
            // directly. Rows that commit are added under their new id, so a later row with the
            // same id is treated as an existing console.
            final Map<String, ConsoleData> consoleMapping = new HashMap<>();
            for (final ConsoleData consoleData : configDataModel.getConfigDataManager().getActiveConsoles()) {
                consoleMapping.put(Integer.toString(consoleData.getId()), consoleData);
            }
            // Holds the last overwrite-dialog answer across all rows. It starts at -1 (not asked
            // yet). Once it is 1 ("overwrite all"), every later existing console is overwritten
            // without asking. An answer of 0 asks again on the next existing console.
            int buttonState = -1;

            for (final List<String> cellValues : rowValues) {
                // The id and the name are read unconditionally. Every later column is read only if
                // its header was present, so a missing optional column leaves that field of the
                // console unchanged.
                final String id = cellValues.get(columnMapping.get(0));
                String priority;
                final String name = cellValues.get(columnMapping.get(1));
                boolean isNew = false;


                // The lookup uses the trimmed id, so " 12 " finds the console stored under "12".
                // An empty id simply returns null here, and the empty-id check below skips the
                // row.
                ConsoleData consoleData = consoleMapping.get(id.trim());

                // The test uses the untrimmed id. A cell holding only spaces is therefore not
                // empty: it fails the regex below and gets the invalid-id dialog instead.
                if (id.isEmpty()) {
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportConsole_import_emptyid_message(),
                            Bundle.TeraCsvImExportConsole_import_emptyid_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    // Each rejected row only shows a dialog and moves on to the next row. The
                    // try/finally below is not reached, so nothing is changed or committed for it.
                    continue;
                } else if (!id.trim().matches("[-+]?\\d{1,9}") || Integer.valueOf(id.trim()) > Short.MAX_VALUE) {
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportConsole_import_invalidid_message(id, String.valueOf(Short.MAX_VALUE)),
                            Bundle.TeraCsvImExportConsole_import_invalidid_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else if (name.isEmpty()) {
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getCurrentComponent(),
                            Bundle.TeraCsvImExportConsole_import_emptyname_message(id),
                            Bundle.TeraCsvImExportConsole_import_emptyname_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    continue;
                } else {
                    if (null == consoleData) {
                        // An unknown id takes a free console slot. When none is left, the
                        // IOException ends the whole import. Rows processed before it have already
                        // been committed in their finally blocks and stay applied.
                        consoleData = configDataModel.getConfigDataManager().getFreeConsole();
                        if (null == consoleData) {
                            throw new IOException(Bundle.TeraCsvImExportConsole_exception_console_limit_reached());
                        }
                        isNew = true;
                    } else if (buttonState != 1) {
                        // 1 = "overwrite all": stop asking for the remaining rows
                        final String[] buttons = {
                                Bundle.TeraCsvImExportConsole_import_button_overwrite(),
                                Bundle.TeraCsvImExportConsole_import_button_overwriteall(),
                                Bundle.TeraCsvImExportConsole_import_button_skip()
                        };
                        // The answer is the index of the chosen button: 0 overwrite, 1 overwrite
                        // all, 2 skip. The code treats -1 as a dismissed dialog.
                        buttonState = OptionPane.showOptionDialog(
                                WindowManager.getInstance().getCurrentComponent(),
                                Bundle.TeraCsvImExportConsole_import_existing_message(consoleData.getName()),
                                Bundle.TeraCsvImExportConsole_import_existing_title(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                buttons,
                                buttons[0]);
                        // Skip and dismiss leave this console untouched and keep prompting for
                        // later rows, because buttonState is not 1.
                        if (buttonState == -1 || buttonState == 2) {
                            continue;
                        }
                    }
                }
                try {
                    // The id is set even on existing consoles; for a matched row it is the same
                    // value it was found under.
                    consoleData.setId(TeraCsvFormatter.getInteger(id));
                    consoleData.setName(name);
                    if (columnMapping.get(2) != null) {
                        // A priority that fails to parse becomes 0 instead of aborting the row. It
                        // is the only value in the row with such a fallback.
                        priority = cellValues.get(columnMapping.get(2));
                        try {
                            consoleData.setPriority(TeraCsvFormatter.getInteger(priority));
                        } catch (IOException ex) {
                            consoleData.setPriority(0);
                        }
                    }
                    if (columnMapping.get(3) != null) {
                        final String virtual = cellValues.get(columnMapping.get(3));
                        // A failure in TeraCsvFormatter.getBoolean, or in any other parse in this
                        // try block, jumps to the catch, which rolls back everything this row has
                        // set so far.
                        consoleData.setStatusVirtual(TeraCsvFormatter.getBoolean(virtual));
                    }
                    if (columnMapping.get(4) != null) {
                        final String allowUserACL = cellValues.get(columnMapping.get(4));
                        consoleData.setStatusAllowLogin(TeraCsvFormatter.getBoolean(allowUserACL));
                    }
                    if (columnMapping.get(5) != null) {
                        final String forceLogin = cellValues.get(columnMapping.get(5));
                        consoleData.setStatusForceLogin(TeraCsvFormatter.getBoolean(forceLogin));
                    }
                    if (columnMapping.get(6) != null) {
                        final String losFrame = cellValues.get(columnMapping.get(6));
                        consoleData.setStatusLosFrame(TeraCsvFormatter.getBoolean(losFrame));
                    }
                    if (columnMapping.get(7) != null) {
                        final String allowCpuScan = cellValues.get(columnMapping.get(7));
                        consoleData.setStatusAllowScan(TeraCsvFormatter.getBoolean(allowCpuScan));
                    }

                    if (columnMapping.get(8) != null) {
                        final String forceCpuScan = cellValues.get(columnMapping.get(8));
                        consoleData.setStatusForceScan(TeraCsvFormatter.getBoolean(forceCpuScan));
                    }
                    if (columnMapping.get(9) != null) {
                        final String scanTime = cellValues.get(columnMapping.get(9));
                        // An empty scan-time cell keeps the console's current scan time instead of
                        // being parsed.
                        if (!scanTime.isEmpty()) {
                            consoleData.setScanTime(TeraCsvFormatter.getInteger(scanTime));
                        }
                    }
                    if (columnMapping.get(10) != null) {
                        final String portMode = cellValues.get(columnMapping.get(10));
                        consoleData.setStatusPortMode(TeraCsvFormatter.getBoolean(portMode));
                    }
                    if (columnMapping.get(11) != null) {
                        final String redundancy = cellValues.get(columnMapping.get(11));
                        consoleData.setStatusRedundancy(TeraCsvFormatter.getBoolean(redundancy));
                    }
                    if (columnMapping.get(12) != null) {
                        final String forceMacro = cellValues.get(columnMapping.get(12));
                        consoleData.setStatusForceMacro(TeraCsvFormatter.getBoolean(forceMacro));
                    }
                    if (columnMapping.get(13) != null) {
                        final String osdDisabled = cellValues.get(columnMapping.get(13));
                        consoleData.setStatusOsdDisabled(TeraCsvFormatter.getBoolean(osdDisabled));
                    }
                    if (columnMapping.get(14) != null) {
                        final String videoOff = cellValues.get(columnMapping.get(14));
                        consoleData.setStatusVideoOff(TeraCsvFormatter.getBoolean(videoOff));
                    }
                    if (columnMapping.get(15) != null) {
                        final String disconnect = cellValues.get(columnMapping.get(15));
                        consoleData.setStatusDisconnect(TeraCsvFormatter.getBoolean(disconnect));
                    }
                    if (columnMapping.get(16) != null) {
                        final String reference = cellValues.get(columnMapping.get(16));
                        consoleData.setStatusReference(TeraCsvFormatter.getBoolean(reference));
                    }
                    if (columnMapping.get(17) != null) {
                        final String updateEdid = cellValues.get(columnMapping.get(17));
                        consoleData.setStatusUpdateEdid(TeraCsvFormatter.getBoolean(updateEdid));
                    }
                    if (columnMapping.get(18) != null) {
                        final String ext1 = cellValues.get(columnMapping.get(18));
                        // Slots are addressed as 0 to 7 for the columns Extender 1 to Extender 8.
                        // Each call may record extenders in changedExtender for the commit or
                        // rollback below.
                        assignExtender(configDataModel, consoleData, 0, ext1);
                    }
                    if (columnMapping.get(19) != null) {
                        final String ext2 = cellValues.get(columnMapping.get(19));
                        assignExtender(configDataModel, consoleData, 1, ext2);
                    }
                    if (columnMapping.get(20) != null) {
                        final String ext3 = cellValues.get(columnMapping.get(20));
                        assignExtender(configDataModel, consoleData, 2, ext3);
                    }
                    if (columnMapping.get(21) != null) {
                        final String ext4 = cellValues.get(columnMapping.get(21));
                        assignExtender(configDataModel, consoleData, 3, ext4);
                    }
                    if (columnMapping.get(22) != null) {
                        final String ext5 = cellValues.get(columnMapping.get(22));
                        assignExtender(configDataModel, consoleData, 4, ext5);
                    }
                    if (columnMapping.get(23) != null) {
                        final String ext6 = cellValues.get(columnMapping.get(23));
                        assignExtender(configDataModel, consoleData, 5, ext6);
                    }
                    if (columnMapping.get(24) != null) {
                        final String ext7 = cellValues.get(columnMapping.get(24));
                        assignExtender(configDataModel, consoleData, 6, ext7);
                    }
                    if (columnMapping.get(25) != null) {
                        final String ext8 = cellValues.get(columnMapping.get(25));
                        assignExtender(configDataModel, consoleData, 7, ext8);
                    }
                    if (columnMapping.get(26) != null) {
                        // The match against FixColor.getColors() is exact and case-sensitive,
                        // starting at index 0. A non-empty name that matches nothing leaves the
                        // index at 0 and stores FixColor.valueOf(0). An empty cell stores NONE.
                        final String fixFrameColor = cellValues.get(columnMapping.get(26));
                        int indexFixFrameColor = 0;
                        for (int i = 0; i < TeraConstants.FixColor.getColors().length; i++) {
                            if (TeraConstants.FixColor.getColors()[i].equals(fixFrameColor)) {
                                indexFixFrameColor = i;
                                break;
                            }
                        }
                        consoleData.setFixColor((fixFrameColor.isEmpty() || fixFrameColor == null) ? (TeraConstants.FixColor.NONE) : TeraConstants.FixColor.valueOf(indexFixFrameColor));
                    }
                    // The CPU colour is written only when both colour columns are present, because
                    // the two indices share one packed integer and one can't be set alone.
                    if (columnMapping.get(27) != null && columnMapping.get(28) != null) {
                        // The cell is lower-cased before matching, so "Red" and "red" find the
                        // same entry. The search starts at index 1, and an unknown or empty name
                        // leaves the index at 0.
                        final String cpuForegroundColor = cellValues.get(columnMapping.get(27)).toLowerCase();
                        int indexForegroundColor = 0;
                        for (int i = 1; i < FOREGOUND_BACKGROUND_COLORS.length; i++) {
                            if (FOREGOUND_BACKGROUND_COLORS[i].equals(cpuForegroundColor)) {
                                indexForegroundColor = i;
                                break;
                            }
                        }
                        final String cpuBackgroundColor = cellValues.get(columnMapping.get(28)).toLowerCase();
                        int indexBackgroundColor = 0;
                        for (int i = 1; i < FOREGOUND_BACKGROUND_COLORS.length; i++) {
                            if (FOREGOUND_BACKGROUND_COLORS[i].equals(cpuBackgroundColor)) {
                                indexBackgroundColor = i;
                                break;
                            }
                        }
                        // foreground index in the low bits, background index from bit 16 on
                        consoleData.setCpuColor(indexForegroundColor + (indexBackgroundColor << 16));
                    }
                } catch (IOException throwable) {
                    // Undoes every change to this console and to the extenders touched in this
                    // row, down to the local-changes threshold. The exception is then re-thrown
                    // with the console name, which ends the whole import after the finally block
                    // has run.
                    consoleData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    for (final ExtenderData extenderData : changedExtender) {
                        extenderData.rollback(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                    }
                    changedExtender.clear();
                    throw new IOException(Bundle.TeraCsvImExportConsole_exception_importing_console(name), throwable);
                } finally {
                    // Runs on success and after a rollback alike. When nothing is left changed,
                    // the console is not committed, the list of changed extenders is not cleared,
                    // and the mapping is not updated.
                    if (consoleData.isChanged(ConsoleData.THRESHOLD_LOCAL_CHANGES)) {
                        if (isNew) {
                            // A console taken from the free pool becomes active only here, once
                            // something has actually been applied to it.
                            consoleData.setStatusActive(true);
                        }
                        for (final ExtenderData extenderData : changedExtender) {
                            // Extenders are committed before the console, and both at the UI
                            // local-changes threshold, so the two-way links set in assignExtender
                            // are committed in the same row step.
                            extenderData.commit(ExtenderData.THRESHOLD_UI_LOCAL_CHANGES);
                        }
                        changedExtender.clear();
                        consoleData.commit(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                        // Registers the console under its id as stored now, so duplicate ids later
                        // in the file lead to the overwrite prompt instead of using another free
                        // slot.
                        consoleMapping.put(Integer.toString(consoleData.getId()), consoleData);
                    }
                }
            }
        }

        // Sets slot idx from the id text. When an extender is resolved, it is linked both ways and
        // the console's port count rises by one if the slot was empty; clearing a slot lowers it
        // by one. When
        // getExtender yields null, for example for a blank cell, the slot is emptied. The old
        // extender is unlinked only if it still points back to this console.
        private void assignExtender(final TeraConfigDataModel configDataModel, final ConsoleData consoleData, int idx, final String extenderID) throws IOException {
            ExtenderData extenderData = getExtender(configDataModel, extenderID);
            if (consoleData != null) {
                if (null != extenderData) {
                    // Checked before the slot is overwritten. Replacing one extender with another
                    // keeps the port count, and only filling an empty slot adds a port.
                    final boolean slotWasEmpty = consoleData.getExtenderData(idx) == null;
                    consoleData.setExtenderData(idx, extenderData);
                    extenderData.setConsoleData(consoleData);
                    if (slotWasEmpty) {
                        consoleData.setPorts(consoleData.getPorts() + 1);
                    }
                    // Recorded so the extender is rolled back or committed together with the
                    // console.
                    changedExtender.add(extenderData);
                } else {
                    extenderData = consoleData.getExtenderData(idx);
                    if (extenderData != null) {
                        consoleData.setExtenderData(idx, null);
                        consoleData.setPorts(consoleData.getPorts() - 1);
                        // The back link is cleared only if the extender still belongs to this
                        // console. An extender already linked to another console keeps that link
                        // and is not added to changedExtender.
                        if (consoleData.equals(extenderData.getConsoleData())) {
                            extenderData.setConsoleData(null);
                            changedExtender.add(extenderData);
                        }
                    }
                }
            }
        }

        // Each header position is stored under the index of that header's name in the given
        // columns. Names that are not in the list all go under key -1, and the last such name
        // wins. When a header name repeats, its last position is kept. Lookups for columns that
        // are absent return null, which performImport tests before reading.
        private final static Map<Integer, Integer> createColumnMapping(final List<String> header, final String... columns) {
            final Map<Integer, Integer> columnMapping = new HashMap<>();
            final List<String> columnNames = Arrays.asList(columns);
            for (int i = 0; i < header.size(); ++i) {
                columnMapping.put(columnNames.indexOf(header.get(i)), i);
            }
            return columnMapping;
        }

        // Empty or blank text gives null without parsing. Text that is not a number makes
        // TeraCsvFormatter.getInteger throw an IOException, which rolls back the row. A numeric id
        // with no matching extender is passed through as whatever getExtenderDataById returns.
        private static ExtenderData getExtender(final TeraConfigDataModel configDataModel, final String idString) throws IOException {
            return ((null == idString) || idString.trim().isEmpty()) ? null : configDataModel.getConfigDataManager().getExtenderDataById(TeraCsvFormatter.getInteger(idString));
        }
    }


}
