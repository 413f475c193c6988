/*
 * Read-only table model of the firmware status of 12 slots. Column 0 holds a fixed slot name and
 * every other column reads a firmware word from the switch model. A change to either of two
 * firmware property names calls the update hook and then refreshes the whole table. Subclasses can
 * add columns through the protected constructor and can supply a mouse listener and update logic.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JTable;

import org.openide.util.NbBundle;

class FirmwareStatusTableModel extends DefaultCellEnabledTableModel {

    private static final String[] COLUMN_NAMES = new String[] {
      "FirmwareStatusTableModel.column.type.text",
      "FirmwareStatusTableModel.column.firmware.text",
      "FirmwareStatusTableModel.column.target.text",
      "FirmwareStatusTableModel.column.ports.text",
      "FirmwareStatusTableModel.column.version.text",
      "FirmwareStatusTableModel.column.createDate.text"
    };
    /**
     * Row names by index; its 12 entries match the row count passed to super.
     */
    private static final String[] SLOT_NAMES  = new String[] {
        "IO8X", "IO8X", "IO8X", "IO8X", "IO8X", "IO8X", "OSD8X", "OSD8X", "LCD", "MUXPWR", "SWITCH", "CPU"};

    private final MajorSwitchDataModel switchDataModel;

    protected FirmwareStatusTableModel(final int columnCount, final MajorSwitchDataModel switchDataModel) {
        // Fixed at 12 rows, one per SLOT_NAMES entry.
        super(12, columnCount);
        this.switchDataModel = switchDataModel;

        switchDataModel.addPropertyChangeListener(Arrays.asList(new String[] {

            "SwitchDataModel.FirmwareData.FIRMWORDS", "SwitchDataModel.FirmwareData.LoadFirmware"

        }), new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // The hook runs before the data-changed event, so listeners see the updated state.
                FirmwareStatusTableModel.this.update();
                FirmwareStatusTableModel.this.fireTableDataChanged();
            }

        });
    }

    public FirmwareStatusTableModel(final MajorSwitchDataModel switchDataModel) {
        // Uses one column per COLUMN_NAMES entry, six in all.
        this(COLUMN_NAMES.length, switchDataModel);
    }

    protected final MajorSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    /**
     * Adds the mouse listener of createMouseListener, if any, to the table showing this model.
     */
    @Override
    public void setTable(final JTable table) {
        super.setTable(table);
        final MouseListener mouseListener = createMouseListener();
        if (null != mouseListener && null != table) {
            table.addMouseListener(mouseListener);
        }
    }

    /**
     * Subclasses return a listener for clicks on the table; this table needs none.
     */
    protected MouseListener createMouseListener() {
        return null;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Every column reports String, whatever the firmware words hold.
        return String.class;
    }

    @Override
    public String getColumnName(final int column) {
        // Column names come from COLUMN_NAMES, so a subclass with more columns must override this
        // method to avoid an ArrayIndexOutOfBoundsException.
        return NbBundle.getMessage(FirmwareStatusTableModel.class, COLUMN_NAMES[column]);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        switch (column) {
            case 0:
                return SLOT_NAMES[row];
            default:
                // Columns after the first are shifted by one, so column 1 reads word 0 and column
                // 5 reads word 4.
                return switchDataModel.getFirmwareData().getFirmWord(row, column - 1);
        }
    }

    /**
     * Empty hook that subclasses override; it is called before each refresh.
     */
    protected void update() {
    }

}
