/*
 * Builds the rows of a Swing table that compares the extender firmware now installed with the
 * update files the analyzer found, and lets the user tick which entries to update. Calling
 * fireTableDataChanged rebuilds the row list from EnhancedFirmwareAnalyzer on the event dispatch
 * thread before notifying listeners, so the table stays empty until that first call. getValueAt,
 * setValueAt and getRows all read the same rows list. Only the selection column is editable, and
 * its first value says whether the update file is newer than the installed version.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.joda.time.LocalDate;
import org.openide.util.NbBundle;

final class FirmwareTableModel extends DefaultCellEnabledTableModel {

    /**
     * These are resource keys, not display text, and getColumnName resolves them. Their order
     * fixes the column indices that getValueAt, setValueAt and getColumnClass switch on.
     */
    private static final String[] COLUMN_NAMES = {
        "FirmwareTableModel.column.name.text",
        "FirmwareTableModel.column.type.text",
        "FirmwareTableModel.column.curversion.text",
        "FirmwareTableModel.column.updversion.text",
        "FirmwareTableModel.column.curdate.text",
        "FirmwareTableModel.column.upddate.text",
        "FirmwareTableModel.column.selected.text"
    };
    /**
     * Index of the Boolean selection column. isCellEnabled and setValueAt test the literal 6, so
     * they must change together with this constant.
     */
    public static final int SELECTION_COLUMN_INDEX = 6;
    private List<FirmwareTableData> rows;
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;

    public FirmwareTableModel(final EnhancedFirmwareAnalyzer firmwareAnalyzer) {
        super(0, COLUMN_NAMES.length);
        // Starts with no rows, so fireTableDataChanged must run before the table shows anything.
        this.rows = Collections.emptyList();
        this.firmwareAnalyzer = firmwareAnalyzer;
    }
    
    @Override
    public void fireTableDataChanged() {
        // Rows are rebuilt and listeners notified only on the event dispatch thread, so the list
        // is never swapped while Swing reads it. Off that thread the work is queued, and this
        // method returns before the rows change.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireTableDataChangedImpl();
                }
            });
        }
        else {
            fireTableDataChangedImpl();
        }
    }
    
    private void fireTableDataChangedImpl() {
        // Replaces the list rather than changing it in place, so a List handed out earlier by
        // getRows keeps the old rows.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }
    
    /**
     * Each update file is kept if its upper-cased name does not start with MATX and ends in the
     * UPD extension. For a kept file, each installed version string that contains the file's base
     * name becomes a row, unless a row with the same module name already exists. When two update
     * files match one module, the one iterated first wins. The contains test is case-sensitive
     * against the upper-cased base name.
     */
    private Collection<FirmwareTableData> getDataCollection() {
        List<FirmwareTableData> list = new ArrayList<>();
        List<String> names = new ArrayList<>();

        Collection<FirmwareData.FirmwareInformation> firmwarefileInformations = firmwareAnalyzer.getFirmwareInformations().values();
        for (FirmwareData.FirmwareInformation firmwareInfo : firmwarefileInformations) {
            String fileName = firmwareInfo.getFileName().toUpperCase();
            if ((!fileName.startsWith("MATX") && fileName.endsWith(TeraExtension.UPD.getExtension().toUpperCase()))) {
                String firmwareName = getName(fileName);
                for (String value : firmwareAnalyzer.getExtenderFileVersions()) {
                    String name = ModuleData.getVersionName(value);
                    String currentVersion = ModuleData.getVersionVersion(value);
                    LocalDate currentDate = ModuleData.getVersionDate(value);
                    if (value.contains(firmwareName) && !names.contains(name)) {
                        FirmwareTableData fd = new FirmwareTableData();
                        fd.setName(name);
                        fd.setType(ModuleData.getVersionType(value));
                        fd.setUpdateDate(firmwareInfo.getDate());
                        fd.setUpdateVersion(firmwareInfo.getVersion());
                        fd.setCurrentDate(currentDate);
                        fd.setCurrentVersion(currentVersion);
                        // The row is preselected only when Utilities judges the update file's
                        // version and date newer than the installed ones.
                        fd.setSelected(Utilities.hasNewerFirmware(currentVersion, currentDate, firmwareInfo.getVersion(), firmwareInfo.getDate()));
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
     * Only replaces the rows. No table event is fired here, so listeners learn of the change only
     * through a later event.
     */
    public void clear() {
        rows = Collections.emptyList();
    }

    /**
     * Cuts at the first dot: "ABC.DEF.GHI" gives "ABC", and a name with no dot comes back whole.
     */
    private String getName(final String fileName) {
        int stopIndex = fileName.indexOf('.');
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
    public String getColumnName(final int columnIDX) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to 6.
        return NbBundle.getMessage(FirmwareTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public List<FirmwareTableData> getRows() {
        return rows;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return ftd.getName();
            case 1:
                return ftd.getType();
            case 2:
                return ftd.getCurrentVersion();
            case 3:
                return ftd.getUpdateVersion();
            case 4:
                return ftd.getCurrentDate();
            case 5:
                return ftd.getUpdateDate();
            case 6:
                return ftd.isSelected();
            default:
                // A column index past 6 yields this text rather than an exception, but the row
                // lookup above still throws for a bad row index.
                return "unknown"; //NOI18N
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case 6:
                // Boolean.class.cast throws ClassCastException for a non-Boolean value. A null
                // passes the cast and is handed on to setSelected.
                ftd.setSelected(Boolean.class.cast(newValue));
                fireTableCellUpdated(rowIDX, columnIDX);
                break;
            // Edits to other columns are ignored, and isCellEnabled keeps the table from offering
            // them at all.
            default:
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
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
                return LocalDate.class;
            case 5:
                return LocalDate.class;
            case 6:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Editability follows the enabled state, so only the selection column can be edited.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(final int row, final int column) {
        if (column == 6) {
            return true;
        }
        return false;
    }

}
