/*
 * Backs the sixteen-row console port table, where each row is one console index and the four
 * columns read and write its name, type, OSD type and output directly on the shared SysApData.
 * Type edits spread across neighbouring rows: four-wide and two-wide types claim a block of rows,
 * and narrowing a type releases the rows it held back to SingleHead. isCellEditable locks rows
 * that sit inside a block started by a wider type. The embedded transfer helper exports and
 * imports table rows, optionally with an extra matrix column chosen in a dialog.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.common.table.transferable.AbstractTableTransferHelper;
import de.welberen.draco.common.table.transferable.TableTransferHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConstants.APType;
import de.welberen.draco.major.datamodel.MajorConstants.OSD;
import de.welberen.draco.major.datamodel.datacontainer.SysApData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.openide.util.NbBundle;

final class ConPortsTableModel extends DefaultCellEnabledTableModel {

    private static final String[] columnNames = new String[]{
        "ConPortsTableModel.column.name.text",
        "ConPortsTableModel.column.type.text",
        "ConPortsTableModel.column.osd.text",
        "ConPortsTableModel.column.cpu.text"
    };
    private final SysApData sysApData;
    private MajorConfigDataModel configDataModel;

    public ConPortsTableModel(final MajorConfigDataModel configDataModel) {
        // Row count is fixed at sixteen, matching the sixteen console entries indexed by row.
        super(16, columnNames.length);
        this.configDataModel = configDataModel;
        sysApData = configDataModel.getConfigData().getSysConfigData().getSysApData();
        configDataModel.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.SysApData.NAME",
                "SysConfigData.SysApData.TYPE",
                "SysConfigData.SysApData.OSD_TYPE",
                "SysConfigData.SysApData.OUTPUT"
        ), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // An indexed event names a single console, so only that row is repainted; any
                // other event refreshes the whole table.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    final int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
                    fireTableRowsUpdated(index, index);
                }
                else {
                    fireTableDataChanged();
                }
            }
        });
    }

    @Override
    public String getColumnName(final int columnIDX) {
        return NbBundle.getMessage(KeyboardMouseTableModel.class, columnNames[columnIDX]);
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return sysApData.getName(rowIDX);
            case 1:
                return sysApData.getType(rowIDX);
            case 2:
                return sysApData.getOsdType(rowIDX);
            case 3:
                return sysApData.getOutput(rowIDX);
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        switch (columnIDX) {
            case 0:
                final String name = String.class.cast(newValue).trim();
                // A blank or whitespace-only name is replaced by a one-based default, e.g. row 4
                // becomes "CON_05".
                if (name.isEmpty()) {
                    sysApData.setName(rowIDX, String.format("CON_%02d", (1 + rowIDX)));
                }
                else {
                    sysApData.setName(rowIDX, name);
                }
                break;
            case 1:
                final APType value = APType.class.cast(newValue);

                // usageMin4 holds the types that span four rows, usageMin2 every type that spans
                // at least two.
                final Set<APType> usageMin4 = EnumSet.of(APType.QuadHead, APType.TripleHeadUSB);
                final Set<APType> usageMin2 = EnumSet.of(APType.QuadHead, APType.TripleHeadUSB, APType.DualHead, APType.SingleHeadUSB);

                // A four-row type is written to rowIDX and the next three rows, stopping at the
                // last row; e.g. QuadHead on row 8 sets rows 8 to 11.
                if (usageMin4.contains(value)) {
                    for (int idx = 0; idx < 4 && rowIDX + idx < 16; ++idx) {
                        if (rowIDX + idx < 16) {
                            sysApData.setType(rowIDX + idx, value);
                        }
                    }

                    break;
                }
                // A two-row type is written to rowIDX and rowIDX + 1.
                if (usageMin2.contains(value)) {
                    sysApData.setType(rowIDX, value);
                    sysApData.setType(rowIDX + 1, value);

                    // When the pair starts a four-row block, rows +2 and +3 may still carry a
                    // four-row type from an earlier wider setting; those are reset to SingleHead
                    // so the block no longer claims them.
                    if (rowIDX % 4 == 0) {
                        for (int idx = 2; idx < 4 && rowIDX + idx < 16; ++idx) {
                            if (usageMin4.contains(sysApData.getType(rowIDX + idx))) {
                                sysApData.setType(rowIDX + idx, APType.SingleHead);
                            }
                        }
                    }

                    break;
                }

                // For any other type, the width of the type being replaced decides how many
                // following rows are released; e.g. replacing QuadHead on row 4 resets rows 5 to 7
                // to SingleHead.
                final int length;
                if (usageMin4.contains(sysApData.getType(rowIDX))) {
                    length = 4;
                }
                else if (usageMin2.contains(sysApData.getType(rowIDX))) {
                    length = 2;
                }
                else {
                    length = 1;
                }
                sysApData.setType(rowIDX, value);
                for (int idx = 1; idx < length && rowIDX + idx < 16; ++idx) {
                    sysApData.setType(rowIDX + idx, APType.SingleHead);
                }

                break;
            case 2:
                sysApData.setOsdType(rowIDX, OSD.class.cast(newValue));
                break;
            case 3:
                sysApData.setOutput(rowIDX, Integer.class.cast(newValue));
                break;
            default:
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return APType.class;
            case 2:
                return OSD.class;
            case 3:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIDX, int columnIDX) {
        // Tables backed by a SwitchDataModel are entirely read-only.
        if (configDataModel instanceof SwitchDataModel) {
            return false;
        }
        else {
            if (columnIDX == 1) {
                // For group sizes 2 and 4 the row is rounded down to its group start; if the row
                // is not that start and the start's type id exceeds the group size, the row is
                // locked. E.g. row 6 with size 4 checks row 4, with size 2 it is its own start and
                // is skipped.
                for (int modulo : new int[]{2, 4}) {
                    int mod = modulo * (rowIDX / modulo);
                    if (mod != rowIDX && APType.class.cast(getValueAt(mod, columnIDX)).getId() > modulo) {
                        return false;
                    }
                }
            }
            return super.isCellEditable(rowIDX, columnIDX);
        }
    }

    /**
     * useMatrix is set by configure and read by the later export and import calls, so configure
     * must run before them for the matrix column to match the user's choice.
     */
    private final TableTransferHelper transferHelper = new AbstractTableTransferHelper() {

        private boolean useMatrix = false;

        @Override
        public boolean configure(JTable table) {
            // The DialogQueue lock is held while the dialog is shown and released in finally even
            // if the dialog throws.
            Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                switch (JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(JPanelConsoleCONPorts.class, "JPanelConsoleCONPorts.dialogCopyCon.text"),
                        NbBundle.getMessage(JPanelConsoleCONPorts.class, "JPanelConsoleCONPorts.dialogCopyCon.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                    case JOptionPane.YES_OPTION:
                        useMatrix = true;
                        break;
                    case JOptionPane.NO_OPTION:
                        useMatrix = false;
                        break;
                    // Closing or cancelling the dialog returns false, which aborts the transfer.
                    default:
                        return false;
                }
            } finally {
                lock.unlock();
            }

            return true;
        }

        @Override
        public Iterable<Object> getColumnValues(JTable table) {
            Collection<Object> columnValues = new ArrayList<>();

            for (int col = 0; col < table.getColumnCount(); ++col) {
                columnValues.add(table.getColumnName(col));
            }

            // The extra header is added after the visible columns so it lines up with the matrix
            // value appended to each row.
            if (useMatrix) {
                columnValues.add("MATRIX");
            }

            return columnValues;
        }

        @Override
        public Iterable<Object> getRowValues(JTable table, int row) {
            Collection<Object> rowValues = new ArrayList<>();

            for (int col = 0; col < table.getColumnCount(); ++col) {
                rowValues.add(table.getValueAt(row, col));
            }

            if (useMatrix) {
                rowValues.add(sysApData.getMatrix(row));
            }

            return rowValues;
        }

        @Override
        public void importCellValue(JTable table, int row, String csvColumnName, String csvValue) {
            // The type column name is compared through getColumnName, so it matches the localized
            // header written on export.
            if (getColumnName(1).equals(csvColumnName)) {
                // the type column is not imported
                return;
            } else if ("MATRIX".equals(csvColumnName)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric cell.
                sysApData.setMatrix(row, Integer.valueOf(csvValue));
            } else {
                super.importCellValue(table, row, csvColumnName, csvValue);
            }
        }

        @Override
        protected Object getImportValue(JTable table, int column, String stringValue) {
            // Column 1 has no converter and returns null; OSD.valueOf throws
            // IllegalArgumentException for a name that is not an OSD constant.
            switch (column) {
                case 0:
                    return stringValue;
                case 2:
                    return OSD.valueOf(stringValue);
                case 3:
                    return Integer.valueOf(stringValue);
                default:
                    return null;
            }
        }
    };

    public TableTransferHelper getTransferHelper() {
        return transferHelper;
    }
}
