/*
 * Backs the firmware update table: each row shows the current firmware words from the switch data
 * model, the version and date of an available update, an OSD driver type for rows 6 and 7, and a
 * Boolean update checkbox. update() fills three parallel per-row arrays from FirmwareData and is
 * re-run whenever the firmware directory property changes. In the checkbox column, selecting row
 * SLOT_ID_DRACOSW clears and locks every other checkbox. A mouse listener on the driver-type cell
 * of rows 6 and 7 toggles between two OSD variants, stores the chosen update file in FirmwareData
 * and refreshes that row's update data.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.components.AbstractTableTaskPanePanel;
import de.welberen.draco.major.configurationtool.ConfigurationToolApp;
import de.welberen.draco.major.datamodel.FirmwareData;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.openide.util.NbBundle;

final class FirmwareUpdateTableModel extends FirmwareStatusTableModel {

    /**
     * Row whose selection overrides the others: checking it unchecks every other offered row, and
     * while it is checked no other checkbox is enabled or editable.
     */
    private static final int SLOT_ID_DRACOSW = 11;
    /**
     * Resource-bundle keys for the header of each column; their count, eight, is the column count
     * used by the public constructor.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "FirmwareUpdateTableModel.column.type.text",
        "FirmwareUpdateTableModel.column.firmware.text",
        "FirmwareUpdateTableModel.column.curVersion.text",
        "FirmwareUpdateTableModel.column.curDate.text",
        "FirmwareUpdateTableModel.column.updVersion.text",
        "FirmwareUpdateTableModel.column.updDate.text",
        "FirmwareUpdateTableModel.column.osdType.text",
        "FirmwareUpdateTableModel.column.update.text" };
    private final AbstractFirmwarePanel tableTaskPanePanel;
    /**
     * Per-row update data filled by update(), indexed by row. In updateSelected a null entry means
     * no compatible update is offered, which disables the checkbox; FALSE and TRUE are the
     * unchecked and checked states.
     */
    private final String[] updateDate;
    private final String[] updateVersion;
    private final Boolean[] updateSelected;
    /**
     * OSD state for rows 6 and 7, stored at index row minus 6, so row 7 uses index 1. osdVersions
     * holds 0 when no variant is known, or 1 or 2 for the variant whose driver name column 6
     * shows; all three arrays are also handed to FirmwareData when update information is looked
     * up.
     */
    private final int[] osdVersions = new int[2];
    private final boolean[] quadOsd = new boolean[2];
    private final boolean[] quadOsdEdit = new boolean[2];
    private static final String standardDriverName = NbBundle.getMessage(FirmwareUpdateTableModel.class, "FirmwareUpdateTableModel.extender.1.text");
    private static final String nextGenerationDriverName = NbBundle.getMessage(FirmwareUpdateTableModel.class, "FirmwareUpdateTableModel.extender.2.text");

    /**
     * The per-row arrays are sized from getRowCount(), so the superclass constructor must already
     * have settled the row count.
     */
    protected FirmwareUpdateTableModel(int columnCount, AbstractFirmwarePanel tableTaskPanePanel) {
        super(columnCount, tableTaskPanePanel.getSwitchDataModel());
        this.tableTaskPanePanel = tableTaskPanePanel;
        this.updateDate = new String[getRowCount()];
        this.updateVersion = new String[getRowCount()];
        this.updateSelected = new Boolean[getRowCount()];
        Arrays.fill(osdVersions, 0);
        Arrays.fill(quadOsd, false);
        Arrays.fill(quadOsdEdit, false);
        // A new firmware directory means new update files, so the update columns are recomputed
        // and the whole table is redrawn.
        getSwitchDataModel().addPropertyChangeListener("SwitchDataModel.FirmwareData.DIRECTORY", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                update();
                fireTableDataChanged();
            }
        });
    }

    public FirmwareUpdateTableModel(AbstractFirmwarePanel tableTaskPanePanel) {
        this(COLUMN_NAMES.length, tableTaskPanePanel);
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return String.class;
            case 7:
                return Boolean.class;
            default:
                throw new IllegalArgumentException("darf it vorkomme");
        }
    }    

    @Override
    public boolean isCellEnabled(final int row, final int column) {
        // The checkbox is enabled only when an update is offered (non-null) and either this is the
        // SLOT_ID_DRACOSW row or that row is unchecked; e.g. with row 11 checked, row 3 is
        // disabled even if it has an offer.
        if (7 == column) {
            if (null == updateSelected[row]) {
                return false;
            }
            if (row == SLOT_ID_DRACOSW) {
                return true;
            }
            return !Boolean.TRUE.equals(updateSelected[SLOT_ID_DRACOSW]);
        } else {
            return super.isCellEnabled(row, column);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editability of the checkbox follows the same rule as isCellEnabled, so a disabled
        // checkbox cannot be toggled either.
        if ((7 == column) && (null != updateSelected[row])) {
            if (SLOT_ID_DRACOSW == row) {
                return true;
            }
            return !Boolean.TRUE.equals(updateSelected[SLOT_ID_DRACOSW]);
        } else {
            return super.isCellEditable(row, column);
        }
    }

    @Override
    public String getColumnName(final int column) {
        return NbBundle.getMessage(FirmwareUpdateTableModel.class, COLUMN_NAMES[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0:
            case 1:
                return super.getValueAt(row, column);
            case 2:
            case 3:
                // Columns 2 and 3 read firmware words 3 and 4 of the row, that is, the column
                // index plus one.
                return getSwitchDataModel().getFirmwareData().getFirmWord(row, column + 1);
            case 4:
                return updateVersion[row];
            case 5:
                return updateDate[row];
            case 6:
                // Only rows 6 and 7 carry a driver type; osdVersions maps 1 and 2 to the two
                // driver names, and any other value, including the initial 0, gives an empty cell.
                if ((6 != row) && (7 != row)) {
                    return null;
                }
                if (osdVersions[row - 6] == 1){
                    return standardDriverName;
                } else if (osdVersions[row - 6] == 2){
                    return nextGenerationDriverName;
                } 
                return null;
            case 7:
                return updateSelected[row];
            default:
                throw new IllegalArgumentException("darf it vorkomme");
        }
    }

    @Override
    protected void update() {
        // For each row, missing information from FirmwareData clears all three update cells.
        // Otherwise the version and date are copied, and the checkbox is offered unchecked only
        // when the update is reported compatible, so an incompatible update stays disabled.
        for (int row = 0; row < getRowCount(); row++) {
            final FirmwareData.FirmwareInformation ret = getSwitchDataModel().getFirmwareData().getFirmwareInformation(row, quadOsd, quadOsdEdit, osdVersions);
             if (null == ret) {
                updateDate[row] = null;
                updateVersion[row] = null;
                updateSelected[row] = null;
            } else {
                updateDate[row] = ret.getDate();
                updateVersion[row] = ret.getVersion();
                updateSelected[row] = Boolean.TRUE.equals(ret.isCompatible()) ? Boolean.FALSE : null;
            }
        }
        // The superclass refresh runs only after the update arrays are filled.
        super.update();
    }

    @Override
    protected MouseListener createMouseListener() {
        return new QuadOsdMouseListener(this);
    }

    @Override
    public void setValueAt(final Object newValue, final int row, final int column) {
        // Only the checkbox column is writable; values for other columns are ignored.
        if (7 != column) {
            return;
        }
        if (Boolean.TRUE.equals(newValue)) {
            switch (row) {
                case 6:
                // Checking row 6 or 7 may change the OSD variant, so confirmation is asked first;
                // the checkbox becomes TRUE only if the user answers yes or no question was
                // needed.
                case 7:
                    // ask for confirmation if the OSD version changes:
                    new LockingRunnable<AbstractTableTaskPanePanel>(tableTaskPanePanel, LockingRunnable.DispatchMode.OFF_EDT) {
                        @Override
                        protected void runImpl() {
                            // The dialog is shown while holding the shared DialogQueue lock so it
                            // does not overlap other queued dialogs; the lock is released in
                            // finally even if the dialog throws.
                            final Lock lock = DialogQueue.getInstance().getLock();
                            final String oldVersion = String.class.cast(getValueAt(row, 2));
                            final String newVersion = String.class.cast(getValueAt(row, 4));
                            final String message;
                            // Characters at index 1 and 2 of the current and update version
                            // strings are compared, and if they match no question is asked.
                            // Otherwise the message is picked by this row's variant in
                            // osdVersions, and an unknown variant also skips the question.
                            if (oldVersion.substring(1, 3).equals(newVersion.substring(1, 3))) {
                                message = null;
                            } else if (1 == osdVersions[row - 6]) {
                                message = NbBundle.getMessage(FirmwareUpdateTableModel.class, "FirmwareUpdateTableModel.dialogOverwriteVersion.1.text");
                            } else if (2 == osdVersions[row - 6]) {
                                message = NbBundle.getMessage(FirmwareUpdateTableModel.class, "FirmwareUpdateTableModel.dialogOverwriteVersion.2.text");
                            } else {
                                message = null;
                            }
                            final int state;
                            if (null == message) {
                                state = JOptionPane.YES_OPTION;
                            } else {
                                lock.lock();
                                try {
                                    state = JOptionPane.showConfirmDialog(ConfigurationToolApp.getApplication().getMainFrame(),
                                            message,
                                            NbBundle.getMessage(FirmwareUpdateTableModel.class, "FirmwareUpdateTableModel.dialogOverwriteVersion.title"),
                                            JOptionPane.YES_NO_OPTION);
                                } finally {
                                    lock.unlock();
                                }
                            }
                            updateSelected[row] = JOptionPane.YES_OPTION == state;
                        }

                    }.run();
                    break;
                // selecting the Draco software deselects all other entries
                case SLOT_ID_DRACOSW:
                    // Rows holding null stay null, so unavailable updates are never offered; every
                    // other row is unchecked before SLOT_ID_DRACOSW is checked.
                    for (int idx = 0; idx < updateSelected.length; idx++) {
                        //if feature not available, do not update
                        if(null != updateSelected[idx]){
                            updateSelected[idx] = Boolean.FALSE;
                        }
                    }
                    updateSelected[SLOT_ID_DRACOSW] = Boolean.TRUE;
                    break;
                default:
                    updateSelected[row] = Boolean.TRUE;
                    break;
            }
        } else {
            // Unchecking any row needs no confirmation and leaves the other rows unchanged.
            updateSelected[row] = Boolean.FALSE;
        }
        // Fired on every checkbox change because the enabled state of other rows depends on
        // SLOT_ID_DRACOSW, so those rows must be redrawn too.
        fireTableDataChanged();
    }

    /**
     * Handles clicks on the driver-type cell of rows 6 and 7 and switches that row between the two
     * OSD variants.
     */
    private static class QuadOsdMouseListener extends MouseAdapter {

        private final FirmwareUpdateTableModel model;

        public QuadOsdMouseListener(final FirmwareUpdateTableModel model) {
            this.model = model;
        }

        @Override
        public void mouseReleased(final MouseEvent mouseEvent) {
            if (mouseEvent.getComponent() instanceof JTable) {
                final JTable table = JTable.class.cast(mouseEvent.getComponent());
                final int column = table.columnAtPoint(mouseEvent.getPoint());
                final int row = table.rowAtPoint(mouseEvent.getPoint());
                // Reacts only to column 6 of rows 6 and 7, and only when a driver name is shown
                // there, meaning osdVersions is 1 or 2.
                if ((column != 6) || ((row != 6) && (row != 7)) || (null == model.getValueAt(row, column))) {
                    return;
                }
                // A null result means no update information exists for the other variant and
                // nothing was switched, so the click is ignored.
                final String ret = setQuadOsd(row);
                if (null == ret) {
                    return;
                }
                switch (row) {
                    case 6:
                        model.getSwitchDataModel().getFirmwareData().setUpdateFileOsd7(ret);
                        break;
                    case 7:
                        model.getSwitchDataModel().getFirmwareData().setUpdateFileOsd8(ret);
                        break;
                    default:
                        return;
                }
                // fireTableDataChanged clears the JTable selection, so the clicked row is selected
                // again afterwards.
                model.fireTableDataChanged();
                table.addRowSelectionInterval(row, row);
            }
        }

        /**
         * Toggles the variant of row firmNr. When quadOsd is set, it looks up information for
         * firmNr plus 100 and switches to variant 1; otherwise it uses firmNr plus 200 and variant
         * 2, so row 7 with quadOsd[1] false queries 207. On success it overwrites the row's update
         * version, date and checkbox offer as update() does, marks the row in quadOsdEdit, and
         * returns the file name to store. A failed lookup returns null without touching
         * osdVersions or quadOsd.
         */
        private String setQuadOsd(final int firmNr) {
            final String res;
            final FirmwareData.FirmwareInformation ret;
            if (model.quadOsd[firmNr - 6]) {
                ret = model.getSwitchDataModel().getFirmwareData().getFirmwareInformation(firmNr + 100, model.quadOsd, model.quadOsdEdit, model.osdVersions);
                if (ret == null) {
                    return null;
                }
                model.osdVersions[firmNr - 6] = 1;
                res = "Quad_OSD_F01.upd";
                model.quadOsd[firmNr - 6] = false;
            } else {
                ret = model.getSwitchDataModel().getFirmwareData().getFirmwareInformation(firmNr + 200, model.quadOsd, model.quadOsdEdit, model.osdVersions);
                if (null == ret) {
                    return null;
                }
                model.osdVersions[firmNr - 6] = 2;
                res = "Quad_OSD_F02.upd";
                model.quadOsd[firmNr - 6] = true;
            }
            model.updateDate[firmNr] = ret.getDate();
            model.updateVersion[firmNr] = ret.getVersion();
            model.updateSelected[firmNr] = Boolean.TRUE.equals(ret.isCompatible()) ? Boolean.FALSE : null;
            model.quadOsdEdit[firmNr - 6] = true;
            return res;
        }
    }
}
