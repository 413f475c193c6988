/*
 * Presents the CPU devices transposed, with one column per device and a fixed two rows: row 0 is
 * the device's editable selection flag and row 1 is the device itself for rendering. Devices live
 * in a copy-on-write list, and clear and addRow fire no events, so callers refresh the table
 * afterwards through fireTableDataChanged, which moves to the event dispatch thread when needed.
 */
package de.welberen.draco.tera.switchpreview.scanner;

import de.welberen.draco.tera.switchpreview.CpuDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Table model with one column per CPU device: row 0 holds the selection flag, row 1 the device itself.
 */
public class CpuDeviceTableModel extends DefaultTableModel {
    private static final String[] COLUMN_NAMES = {
        "CpuDeviceTableModel.column.name",
        "CpuDeviceTableModel.column.boolean"
    };

    private final List<CpuDevice> rows = new CopyOnWriteArrayList<>();

    public CpuDeviceTableModel() {
        // The table reads its column count from the overridden getColumnCount, which follows the
        // device list.
        super(0, COLUMN_NAMES.length);
    }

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

    // the columns depend on the devices, so the whole structure is refreshed
    private void fireTableDataChangedImpl() {
        super.fireTableStructureChanged();

    }

    public void clear() {
        rows.clear();
    }

    public void addRow(CpuDevice cpuDevice) {
        this.rows.add(cpuDevice);
    }

    protected List<CpuDevice> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        // Always two, one per entry in COLUMN_NAMES.
        return COLUMN_NAMES.length;
    }

    @Override
    public int getColumnCount() {
        // rows may still be null while the super constructor runs
        return null == rows ? 0 : rows.size();
    }

    @Override
    public void setValueAt(Object value, int rowIDX, int columnIDX) {
        // Only the flag row is writable, and the value must be a Boolean or the cast throws; for
        // example, ticking the flag in column 2 selects the third device.
        if(rowIDX == 0) {
            rows.get(columnIDX).setSelected(Boolean.class.cast(value));
            fireTableDataChanged();
        }
    }

    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        // For example, getValueAt(1, 0) returns the first device itself.
        if(rowIDX == 0) return rows.get(columnIDX).isSelected();
        return rows.get(columnIDX);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return row == 0;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return columnIndex == 0 ? Boolean.class : CpuDevice.class;
    }

}
