/*
 * A Swing table model that lists the extender firmware files the connected switch can update, one
 * row per matched module, with a tick box for each. Calling fireTableDataChanged moves work onto
 * the event thread, rebuilds the rows from the TeraSwitchDataModel found in the lookup, and only
 * then notifies listeners. A file counts only if its name matches an UpdType whose supported
 * update type is EXTENDER_ALL. Each candidate name is then matched by substring against the
 * initialized module firmware entries. New rows start selected, and only the selection column can
 * be edited.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

final class IOFirmwareTableModel extends DefaultCellEnabledTableModel {

    private static final System.Logger LOG = System.getLogger(IOFirmwareTableModel.class.getName());

    /**
     * These are resource bundle keys resolved in getColumnName, and the array length sets the
     * column count. Their order must match the column indexes used in getValueAt, setValueAt and
     * getColumnClass.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "IOFirmwareTableModel.column.name.text",
        "IOFirmwareTableModel.column.type.text",
        "IOFirmwareTableModel.column.version.text",
        "IOFirmwareTableModel.column.selected.text"
    };

    private static final String FILE_SUFFIX_UPD = ".UPD";

    private final LookupModifiable lm;
    /**
     * Starts empty, so the table shows no rows before the first refresh. Each refresh assigns a
     * new list rather than changing the old one.
     */
    private List<FirmwareTableData> rows = Collections.emptyList();

    IOFirmwareTableModel(LookupModifiable lm) {
        // The row count passed here is zero because the real row count comes from the rows field
        // through the overridden getRowCount.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
    }

    @Override
    public void fireTableDataChanged() {
        // The rebuild assigns rows and fires events, so it is run on the event dispatch thread
        // whichever thread calls this.
        if (SwingUtilities.isEventDispatchThread() == false) {
            SwingUtilities.invokeLater(() -> {
                fireTableDataChangedImpl();
            });
        } else {
            fireTableDataChangedImpl();
        }
    }

    private void fireTableDataChangedImpl() {
        // The new rows must be in place before listeners are notified, because they read back
        // through getRowCount and getValueAt.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    private Collection<FirmwareTableData> getDataCollection() {
        final List<FirmwareTableData> list = new ArrayList<>();

        // Holds module names that already have a row, so the same module is not listed twice for
        // different files or candidate names.
        final List<String> names = new ArrayList<>();

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // When there is no model or it is not connected, the empty list is returned and the table
        // is cleared.
        if (model != null && model.isConnected()) {
            try {
                Collection<FirmwareData.FirmwareInformation> firmwarefileInformations = model.getFirmwareData().getFirmwareInformations();
                for (FirmwareData.FirmwareInformation firmwareInfo : firmwarefileInformations) {
                    // The name is upper-cased here, so the row names built from it are upper case
                    // too.
                    final String fileName = firmwareInfo.getFileName().toUpperCase();
                    if (isUpdateSupported(fileName)) {
                        List<String> firmwareNames = new ArrayList<>();
                        String firmwareName = getName(fileName);
                        firmwareNames.add(firmwareName);
                        // With writable firmware data, the analyzer may supply a second candidate
                        // name that is tried after the base name.
                        if (model.getFirmwareData() instanceof ReadWriteableFirmwareData) {
                            String match = ((ReadWriteableFirmwareData) model.getFirmwareData()).getFirmwareAnalyzer().getFirmwareFileMatch(firmwareName);
                            if (match != null && !match.isEmpty()) {
                                firmwareNames.add(match);
                            }
                        }

                        for (String matchedFirmwareName : firmwareNames) {
                            // The break after adding a row means each candidate name yields at
                            // most one row. A file can therefore give up to two rows, and both are
                            // named after the base name.
                            for (ModuleFirmwareData mfd : model.getFirmwareData().getExtenderFileFirmware().values()) {
                                if (mfd.isInitialized()
                                        && mfd.getName() != null
                                        && mfd.getName().contains(matchedFirmwareName)
                                        && !names.contains(mfd.getName())) {
                                    FirmwareTableData fd = new FirmwareTableData();
                                    fd.setName(firmwareName);
                                    fd.setType(mfd.getType());
                                    fd.setCurrentDate(firmwareInfo.getDate());
                                    fd.setCurrentVersionPrefix(firmwareInfo.getVersionPrefix());
                                    fd.setCurrentVersion(firmwareInfo.getVersion());
                                    fd.setSelected(true);
                                    list.add(fd);
                                    names.add(mfd.getName());
                                    break;
                                }
                            }
                        }
                    } else {
                        LOG.log(System.Logger.Level.INFO, "Upload not supported {0}", fileName);
                    }
                }
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        names.clear();
        return list;
    }

    /**
     * Compares names case-insensitively and answers from the first UpdType file name that matches.
     * It returns false when no file name matches.
     */
    private boolean isUpdateSupported(String fileName) {
        for (UpdType updType : UpdType.values()) {
            for (String existingFilename : updType.getFileNames()) {
                if (existingFilename.toLowerCase(Locale.ENGLISH).equals(fileName.toLowerCase(Locale.ENGLISH))) {
                    return updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.EXTENDER_ALL;
                }
            }
        }
        return false;
    }

    /**
     * Only drops the rows and fires no table event.
     */
    public void destroy() {
        rows = Collections.emptyList();
    }

    /**
     * Returns the text before the first dot, so "ABC.UPD" gives "ABC" and "A.B.UPD" gives "A". A
     * name with no dot is returned unchanged.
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
        return NbBundle.getMessage(IOFirmwareTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    /**
     * Returns the live list, so selections made through setValueAt show up in it.
     */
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
                // Joins prefix and version by string concatenation.
                return ftd.getCurrentVersionPrefix() + ftd.getCurrentVersion();
            case 3:
                return ftd.isSelected();
            default:
                return "unknown";
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIDX, int columnIDX) {
        FirmwareTableData ftd = rows.get(rowIDX);
        switch (columnIDX) {
            case 3:
                // The new value must be a Boolean, or the cast throws.
                ftd.setSelected(Boolean.class.cast(newValue));
                fireTableCellUpdated(rowIDX, columnIDX);
                break;
            default:
                // skip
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
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editability follows isCellEnabled, which allows only the selection column.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        if (column == 3) {
            return true;
        } else {
            return false;
        }
    }

}
