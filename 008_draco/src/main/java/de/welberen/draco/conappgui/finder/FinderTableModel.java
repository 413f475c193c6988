/*
 * Table model listing discovered gateway channels. At construction it subscribes to the
 * FindDynExtPortEventHandler found in the window lookup. For each new announcement it adds one row
 * per set channel bit, then sorts by matrix hostname. A ReentrantLock guards the row list because
 * both the listener and the table accessors touch it, and rows are removed only by clear.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.conappgui.datamodel.FinderData;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class FinderTableModel extends AbstractTableModel implements CellEnabledTableModel {

    /**
     * Ids run 0 to 5 in declaration order, so values()[index] maps a model column index straight
     * to its constant. The display names are fetched from Bundle when the enum loads.
     */
    enum Column implements IDable, Nameable {

        MATRIX_HOSTNAME(0, Bundle.FinderTableModel_matrixhostname()),
        DEVICENAME(1, Bundle.FinderTableModel_devicename()),
        GATEWAY_HOSTNAME(2, Bundle.FinderTableModel_gatewayhostname()),
        ADDRESS(3, Bundle.FinderTableModel_address()),
        SLOT(4, Bundle.FinderTableModel_slot()),
        CHANNEL(5, Bundle.FinderTableModel_channel()),;

        private final int id;
        private final String name;

        Column(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private final Lock lock = new ReentrantLock();
    private final List<FinderDataWrapper> rows = new ArrayList<>(20);
    private JTable table;

    public FinderTableModel() {
        // Rows are compared by matrix hostname only. Collections.sort is stable, so rows of one
        // host keep their insertion order, and the channels from one announcement stay ascending.
        final Comparator<FinderDataWrapper> comparator = (FinderDataWrapper gd1, FinderDataWrapper gd2) -> gd1.getMatrixHostname().compareTo(gd2.getMatrixHostname());
        final FindDynExtPortEventHandler handler = WindowManager.getInstance().getLookup().lookup(FindDynExtPortEventHandler.class);
        // If the handler is not in the lookup, no listener is registered and the model stays
        // empty.
        if (handler != null) {
            handler.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                try {
                    lock.lock();
                    if (evt.getNewValue() instanceof FinderData) {
                        final FinderData finderData = (FinderData) evt.getNewValue();
                        // An announcement counts as known when its matrix hostname, gateway
                        // hostname and slot all match an existing row. Device name, address and
                        // channel mask are not compared, so a later mask for the same slot adds
                        // nothing.
                        boolean contains = false;

                        for (final FinderDataWrapper fdw : rows) {
                            if (fdw.getMatrixHostname().equals(finderData.getMatrixHostname())
                                && fdw.getGatewayHostname().equals(finderData.getGatewayHostname())
                                && fdw.getSlot() == finderData.getSlot()) {
                                contains = true;
                                break;
                            }
                        }

                        if (!contains) {
                            // each set bit of the channel mask becomes its own row
                            final int extChannels = finderData.getChannel();
                            for (int i = 0; i < 8; i++) {
                                final int bit = extChannels >> i & 1;
                                if (bit == 1) {
                                    final FinderDataWrapper fdw = new FinderDataWrapper((FinderData) evt.getNewValue());
                                    fdw.setChannel(i);
                                    rows.add(fdw);
                                }
                            }

                            // The whole list is re-sorted and a full data change is fired, since
                            // new rows may land anywhere in the order.
                            Collections.sort(rows, comparator);
                            fireTableDataChanged();
                        }
                    }
                } finally {
                    lock.unlock();
                }
            });
        }
    }

    public List<FinderDataWrapper> getRows() {
        return rows;
    }

    public void clear() {
        try {
            lock.lock();
            rows.clear();
        } finally {
            lock.unlock();
        }

        fireTableDataChanged();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // The column index is used directly as an ordinal, so an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return Column.values()[columnIDX].getName();
    }

    @Override
    public int getRowCount() {
        try {
            lock.lock();
            return rows.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            lock.lock();
            final Column column = Column.values()[columnIndex];
            final FinderDataWrapper fdw = rows.get(rowIndex);

            switch (column) {
                case MATRIX_HOSTNAME:
                    return fdw.getMatrixHostname();
                case DEVICENAME:
                    return fdw.getDeviceName();
                case GATEWAY_HOSTNAME:
                    return fdw.getGatewayHostname();
                case ADDRESS:
                    return fdw.getAddress();
                case SLOT:
                    return fdw.getSlot();
                case CHANNEL:
                    // The stored channel is the bit index 0 to 7; adding one shows it as 1 to 8.
                    return fdw.getChannel() + 1;
                default:
                    break;
            }

            return null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Every cell is read-only, and isCellEnabled reuses this result, so every cell also
        // reports disabled.
        return false;
    }

    @Override
    public boolean isCellEnabled(int row, int col) {
        return isCellEditable(row, col);
    }

    @Override
    public JTable getTable() {
        return table;
    }

    @Override
    public void setTable(final JTable table) {
        this.table = table;
    }

    /**
     * A row entry that pairs a shared FinderData with its own channel bit index; every other
     * getter reads through to the FinderData.
     */
    public static final class FinderDataWrapper {

        private final FinderData finderData;
        private int channel;

        FinderDataWrapper(FinderData finderData) {
            this.finderData = finderData;
        }

        public String getMatrixHostname() {
            return finderData.getMatrixHostname();
        }

        public String getDeviceName() {
            return finderData.getDeviceName();
        }

        public String getGatewayHostname() {
            return finderData.getGatewayHostname();
        }

        /**
         * Formats the four raw address bytes as text through IpUtil.
         */
        public String getAddress() {
            return IpUtil.getAddressString(finderData.getAddress());
        }

        public int getSlot() {
            return finderData.getSlot();
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }
    }
}
