/*
 * Progress table for a firmware update, with five columns. Columns 0 and 1 mirror the panel's
 * columns 0 and 1, columns 2 and 3 mirror its columns 4 and 5, and column 4 is a progress bar.
 * update gives a ProgressBar to each row whose column 7 in the panel's model is TRUE; other rows
 * show null everywhere. performUpdate updates firmware for each such row in ascending row order
 * and feeds the row's bar. Changes to a bar repaint only that row's progress cell.
 */
package de.welberen.draco.major.configurationtool.panels.firmware;

import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.openide.util.NbBundle;

final class FirmwareUpdateProgressTableModel extends DefaultCellEnabledTableModel {

    private static final String[] COLUMN_NAMES = new String[] {
        "FirmwareUpdateProgressTableModel.column.progress.text"
    };

    /**
     * Keyed by row; the TreeMap yields rows in ascending order for performUpdate.
     */
    private final Map<Integer, ProgressBar> progresses = new TreeMap<Integer, ProgressBar>();
    private final AbstractFirmwarePanel panel;

    public FirmwareUpdateProgressTableModel(final AbstractFirmwarePanel panel) {
        // The row count is taken once, when the model is built.
        super(panel.getTableModel().getRowCount(), 5);
        this.panel = panel;
        update();
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
            case 1:
                // Columns 2 and 3 map to source columns 4 and 5, so column 3 shows the panel's
                // column 5.
                return panel.getTableModel().getColumnName(column);
            case 2:
            case 3:
                return panel.getTableModel().getColumnName(column+2);
            case 4:
                return NbBundle.getMessage(FirmwareUpdateProgressTableModel.class, COLUMN_NAMES[0]);
            default:
                // Indices outside 0..4 throw IllegalArgumentException.
                throw new IllegalArgumentException("darf it vorkomme " + column);
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
            case 1:
                return panel.getTableModel().getColumnClass(column);
            case 2:
            case 3:
                return panel.getTableModel().getColumnClass(column+2);
            case 4:
                return ProgressBar.class;
            default:
                throw new IllegalArgumentException("darf it vorkomme " + column);
        }
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Only the progress column is enabled.
        return 4 == column;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        final ProgressBar progressBar = progresses.get(row);
        // Rows without a progress bar show null in every column.
        if (null == progressBar) {
            return null;
        }
        switch (column) {
            case 0:
            case 1:
                return panel.getTableModel().getValueAt(row, column);
            case 2:
            case 3:
                return panel.getTableModel().getValueAt(row, column+2);
            case 4:
                return progressBar;
            default:
                throw new IllegalArgumentException("darf it vorkomme");
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
    }

    public void performUpdate() throws ConfigException {
        // A ConfigException ends the loop, and rows after the failing one are not updated.
        for (Map.Entry<Integer, ProgressBar> e : progresses.entrySet()) {
            panel.getSwitchDataModel().getFirmwareData().updateFirmware(e.getKey().intValue(), e.getValue());
        }
    }

    public void update() {
        // Discards the previous bars before rebuilding from the panel's current state.
        progresses.clear();
        for (int row = 0; row < panel.getTableModel().getRowCount(); ++row) {
            // Only a Boolean TRUE in column 7 selects the row; null or FALSE skips it.
            if (Boolean.TRUE.equals(panel.getTableModel().getValueAt(row, 7))) {
                final ProgressBar bar = new ProgressBar();
                final ChangedCellUpdater changedCellUpdater = new ChangedCellUpdater(this, row, 4);
                // Both model changes and changes to the bar's "string" property repaint cell (row,
                // 4).
                bar.getModel().addChangeListener(changedCellUpdater);
                bar.addPropertyChangeListener("string", changedCellUpdater);
                bar.setStringPainted(true);
                bar.setFormatter(ProgressBar.PERCENT, new DashFormatter(), ProgressBar.MINUTES_SECONDS_REMAINING);
                progresses.put(row, bar);
            }
        }
        // Fires a full data change because both the set of rows with bars and their values may
        // have changed.
        fireTableDataChanged();
    }

    private static class DashFormatter implements ProgressBar.Formatter {

        @Override
        public String getString(final ProgressBar progressBar) {
            // Takes percent complete times 100, truncated to int: 0.005 gives 0 and returns null,
            // while 0.42 gives 42 and returns " - ".
            if (0 == Double.valueOf(100d * progressBar.getPercentComplete()).intValue()) {
                return null;
            } else {
                return " - ";
            }
        }

    }

    /**
     * Listens to a single cell and fires an update for that fixed row and column on either kind of
     * event.
     */
    private static class ChangedCellUpdater implements ChangeListener, PropertyChangeListener {

        private final DefaultTableModel defaultTableModel;
        private final int row;
        private final int col;

        public ChangedCellUpdater(final DefaultTableModel defaultTableModel, final int row, final int col) {
            this.defaultTableModel = defaultTableModel;
            this.row = row;
            this.col = col;
        }

        @Override
        public void stateChanged(ChangeEvent ce) {
            defaultTableModel.fireTableCellUpdated(row, col);
        }

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            defaultTableModel.fireTableCellUpdated(row, col);
        }

    }

}
