/*
 * Builds the rows of the extender firmware table by pairing each update file known to the analyzer
 * with the matching firmware strings read from the extender. Rows are rebuilt from the analyzer
 * every time fireTableDataChanged runs. That rebuild and the notification are always done on the
 * Swing event thread. The Boolean selection column is the only editable one. It starts ticked when
 * the update version is newer than the current one, and its edits are written straight into the
 * row objects returned by getRows.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.firmware.Utilities;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

final class FirmwareTableModel extends DefaultCellEnabledTableModel {

    private static final String[] COLUMN_NAMES = {"FirmwareTableModel.column.name.text",
        "FirmwareTableModel.column.type.text",
        "FirmwareTableModel.column.curversion.text",
        "FirmwareTableModel.column.updversion.text",
        "FirmwareTableModel.column.selected.text"};

    /**
     * Must stay the index of the selected entry in COLUMN_NAMES, because getValueAt, setValueAt
     * and getColumnClass all treat case 4 as the Boolean column.
     */
    public static final int SELECTION_COLUMN_INDEX = 4;

    /**
     * The list is replaced as a whole rather than edited in place, and it starts empty so the
     * table shows zero rows before the first refresh.
     */
    private List<FirmwareTableData> rows = Collections.emptyList();
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;

    FirmwareTableModel(final EnhancedFirmwareAnalyzer firmwareAnalyzer) {
        super(0, COLUMN_NAMES.length);

        this.firmwareAnalyzer = firmwareAnalyzer;
    }

    /**
     * Also rebuilds the rows, not just notifies listeners. When called from another thread, both
     * steps are posted to the event thread so Swing never reads a half-swapped list.
     */
    @Override
    public void fireTableDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    fireTableDataChangedImpl();
                }
            });
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // The new list has to be assigned before the listeners are told, since they read rows back
        // through getRowCount and getValueAt.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    /**
     * Keeps only files whose name ends with the upd extension and does not start with MATX. Each
     * file name is cut to its base name and then matched by substring against every extender
     * firmware string. At most one row is made per module name, so a module matched by several
     * update files keeps the first file met in the iteration order of the analyzer's map.
     */
    private Collection<FirmwareTableData> getDataCollection() {
        List<FirmwareTableData> list = new ArrayList<>();
        List<String> names = new ArrayList<>();

        Collection<FirmwareData.FirmwareInformation> firmwarefileInformations = firmwareAnalyzer.getFirmwareInformations().values();

        // check update files
        for (FirmwareData.FirmwareInformation firmwareInfo : firmwarefileInformations) {
            // The name is upper-cased, so the prefix and extension tests ignore case. The later
            // contains test against the firmware string is made with this upper-case name.
            String fileName = firmwareInfo.getFileName().toUpperCase();
            // check if a update file is available
            if (!fileName.startsWith("MATX") && fileName.endsWith(TeraExtension.UPD.getExtension().toUpperCase())) {
                // fileName is without the .upd extension
                String firmwareName = getName(fileName);
                // For these two GPIO types the last character is dropped, so the shorter stem is
                // what the contains test below looks for.
                if ((UpdType.EXT_MOD_GPIO.getDisplayName().equals(firmwareName)) || (UpdType.EXT_MOR_GPIO.getDisplayName().equals(firmwareName))) {
                    firmwareName = firmwareName.substring(0, firmwareName.length() - 1);
                }

                // find name in the firmware collection
                for (String firmwareString : firmwareAnalyzer.getExtenderFileFirmwareStrings()) {
                    final String name = ModuleData.getFirmwareName(firmwareString);
                    final String currentVersionPrefix = ModuleData.getFirmwareVersionPrefix(firmwareString);
                    final String currentVersion = ModuleData.getFirmwareVersion(firmwareString);
                    final LocalDate currentDate = ModuleData.getFirmwareDate(firmwareString);

                    // The names list is the duplicate guard. A second firmware string, or a later
                    // update file, with an already used module name adds no row.
                    if (firmwareString.contains(firmwareName) && !names.contains(name)) {
                        FirmwareTableData fd = new FirmwareTableData();

                        fd.setName(name);
                        fd.setType(ModuleData.getFirmwareType(firmwareString));

                        fd.setUpdateDate(firmwareInfo.getDate());
                        fd.setUpdateVersionPrefix(firmwareInfo.getVersionPrefix());
                        fd.setUpdateVersion(firmwareInfo.getVersion());

                        fd.setCurrentDate(currentDate);
                        fd.setCurrentVersionPrefix(currentVersionPrefix);
                        fd.setCurrentVersion(currentVersion);

                        // The row is preselected only when Utilities reports the update version as
                        // newer than the current one.
                        fd.setSelected(Utilities.hasNewerFirmware(currentVersion, firmwareInfo.getVersion()));

                        list.add(fd);
                        names.add(name);
                    }
                }
            }
        }

        names.clear();

        return list;
    }

    /**
     * This method clears all loaded data from the table
     */
    public void clear() {
        // No table event is fired here. Calling fireTableDataChanged afterwards would rebuild the
        // rows from the analyzer rather than keep them empty.
        rows = Collections.emptyList();
    }

    /**
     * Cuts at the first dot, so "ABC.X.UPD" gives "ABC". A name without a dot is returned whole.
     */
    private String getName(final String fileName) {
        final int stopIndex = fileName.indexOf('.');
        if (stopIndex < 0) {
            return fileName;
        }

        return fileName.substring(0, stopIndex);
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public String getColumnName(int columnIDX) {
        // COLUMN_NAMES holds bundle keys, and the visible header text is looked up from them on
        // each call.
        return NbBundle.getMessage(FirmwareTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    /**
     * This method is a getter for all prepared data for the firmware update
     *
     * @return list of elements for update
     */
    public List<FirmwareTableData> getRows() {
        // Returns the live list, so selection changes made through setValueAt are visible in the
        // objects the caller gets.
        return rows;
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {

        final FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return ftd.getName();
            case 1:
                return ftd.getType();
            case 2:
                // The shown version is the prefix joined directly to the version string, with no
                // separator.
                return ftd.getCurrentVersionPrefix() + ftd.getCurrentVersion();
            case 3:
                return ftd.getUpdateVersionPrefix() + ftd.getUpdateVersion();
            case 4:
                return ftd.isSelected();
            default:
                return "unknown";
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        final FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case 4:
                // Only the selection column is written. Writes to any other column are ignored,
                // and a non-Boolean value would fail the cast.
                ftd.setSelected(Boolean.class.cast(newValue));
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editability follows isCellEnabled, so only SELECTION_COLUMN_INDEX can be edited.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        if (column == SELECTION_COLUMN_INDEX) {
            return true;
        }
        return false;
    }
}
