/*
 * Table model listing extender firmware that can be updated. It pairs each update file known to
 * the analyzer with the extender entries whose names contain that file's base name.
 * fireTableDataChanged rebuilds the row snapshot on the Swing event thread before notifying
 * listeners, so rows only change there. getValueAt and setValueAt read and write the
 * FirmwareTableData objects in that snapshot. Only the selection column accepts edits, and its
 * initial value says whether the file's version is newer.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.firmware.Utilities;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * TableModel for firmware table
 */
final class FirmwareTableModel extends DefaultCellEnabledTableModel {
    
    /**
     * Resource keys in display order; getValueAt and getColumnClass use the same indexes 0 to 4.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "FirmwareTableModel.column.name.text" // NOI18N
        , "FirmwareTableModel.column.type.text" // NOI18N
        , "FirmwareTableModel.column.curversion.text" // NOI18N
        , "FirmwareTableModel.column.updversion.text" // NOI18N
        , "FirmwareTableModel.column.selected.text" // NOI18N
    };
    
    public static final int SELECTION_COLUMN_INDEX = 4;
    
    /**
     * Snapshot read by the table. It is replaced, not mutated, on each rebuild, and starts empty
     * so the row count is 0 before the first refresh.
     */
    private List<FirmwareTableData> rows = Collections.emptyList();
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;

    FirmwareTableModel(EnhancedFirmwareAnalyzer firmwareAnalyzer) {
        // The superclass starts with no rows because cells are served from the rows list through
        // the overridden getters.
        super(0, COLUMN_NAMES.length);
        this.firmwareAnalyzer = firmwareAnalyzer;
    }

    @Override
    public void fireTableDataChanged() {
        // Off the event thread the rebuild is queued with invokeLater, so rows is only replaced on
        // the thread that reads it for painting.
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
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    private Collection<FirmwareTableData> getDataCollection() {
        List<FirmwareTableData> list = new ArrayList<>();
        List<String> names  = new ArrayList<>();
        
        Collection<FirmwareData.FirmwareInformation> firmwarefileInformations = firmwareAnalyzer.getFirmwareInformations().values();
        for (FirmwareData.FirmwareInformation firmwareInfo : firmwarefileInformations) {
            String fileName = firmwareInfo.getFileName().toUpperCase();
            // Only files ending in the UPD extension count, compared in upper case; names starting
            // with MATX are skipped.
            if (fileName.startsWith("MATX") || !fileName.endsWith(TeraExtension.UPD.getExtension().toUpperCase())) {
                continue;
            }
            String firmwareName = getName(fileName);

            // For the two GPIO update types the last character of the base name is dropped before
            // matching, so entries that contain only the shorter stem still match.
            if (UpdType.EXT_MOD_GPIO.getDisplayName().equals(firmwareName)) {
                firmwareName = firmwareName.substring(0, firmwareName.length() - 1);
            } else if (UpdType.EXT_MOR_GPIO.getDisplayName().equals(firmwareName)) {
                firmwareName = firmwareName.substring(0, firmwareName.length() - 1);
            }           
            for (Utils.FirmwareEntry firmwareEntry : firmwareAnalyzer.getExtenderFileFirmwareStrings()) {
                String name = firmwareEntry.getName();
                // Matching is a case-insensitive substring test. The names list lets each entry
                // appear at most once, so an entry matched by several files is paired with the
                // first one in the analyzer's iteration order.
                if ((name.toUpperCase(Locale.ROOT).contains(firmwareName.toUpperCase(Locale.ROOT)))
                  && (!names.contains(name))) {
                    // The entry's version must be non-empty: its first character becomes the
                    // prefix and the rest the version. For example, "A0312" gives prefix "A" and
                    // version "0312".
                    String currentVersionPrefix = firmwareEntry.getVersion().substring(0, 1);
                    String currentVersion = firmwareEntry.getVersion().substring(1);
                    FirmwareTableData fd = new FirmwareTableData();
                    fd.setName(name);
                    fd.setType(firmwareEntry.getType());
                    fd.setUpdateVersionPrefix(firmwareInfo.getVersionPrefix());
                    fd.setUpdateVersion(firmwareInfo.getVersion());
                    fd.setCurrentVersionPrefix(currentVersionPrefix);
                    fd.setCurrentVersion(currentVersion);
                    // The row starts selected only when Utilities reports the file's version as
                    // newer than the current one.
                    fd.setSelected(Utilities.hasNewerFirmware(currentVersion, firmwareInfo.getVersion()));
                    list.add(fd);
                    names.add(name);
                }
            }
        }
        names.clear();
        return list;
    }
    
    /**
     * Empties the snapshot without notifying listeners; the next fireTableDataChanged rebuilds it
     * from the analyzer.
     */
    public void clear() {
        rows = Collections.emptyList();
    }
    
    /**
     * Cuts the name at the first dot, so "ABC.V2.UPD" gives "ABC"; a name without a dot is
     * returned whole.
     */
    private String getName(String fileName) {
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
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(FirmwareTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public List<FirmwareTableData> getRows() {
        return rows;
    }
    
    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case 0:
                return ftd.getName();
            case 1: 
                return ftd.getType();
            case 2:
                // Version columns join prefix and version again, the same text that was split
                // apart when the row was built.
                return ftd.getCurrentVersionPrefix() + ftd.getCurrentVersion();
            case 3:
                return ftd.getUpdateVersionPrefix() + ftd.getUpdateVersion();
            case SELECTION_COLUMN_INDEX:
                return ftd.isSelected();
            default:
                return "unknown";
        }
    }
    
    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case SELECTION_COLUMN_INDEX:
                // Only the selection column is written. The value is cast to Boolean, so any other
                // type throws ClassCastException.
                ftd.setSelected((Boolean) Boolean.class.cast(newValue));
                break;
            default:
                break;
        }
    }
    
    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case  0:
                return String.class;
            case  1:
                return String.class;
            case  2:
                return String.class;
            case  3:
                return String.class;
            case SELECTION_COLUMN_INDEX:
                return Boolean.class;
            default:
                return Object.class;
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // The selection column is the only enabled column; isCellEditable delegates here, so it is
        // also the only editable one.
        if (column == SELECTION_COLUMN_INDEX) {
            return true;
        }
        return false;
    }
}
