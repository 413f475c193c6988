/*
 * Table model listing the EXT channels an IP extender can send to, one row per channel, with slot,
 * destination IP, destination ports and MAC columns. reload posts reloadDestinationData, which
 * reloads the switch's IP IO module data, collects qualifying channels into a fresh list and
 * remembers the channel currently pointing at the extender. The list replaces the rows on the
 * event thread, and fireTableDataChanged lets the panel reselect. Cells are read-only; the panel's
 * saveSelection uses getData and getLastSelectedIpModuleChannelData to apply the choice.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.InvalidIpException;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.ip.Ports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

/**
 * Rows are EXT channels of available IP modules that are either deactivated or already set to the
 * extender's IP 1. Rows are built on the request processor thread and swapped on the event thread,
 * and all access goes through the lock.
 */
public class SelectDestinationTableModel extends AbstractTableModel implements CellEnabledTableModel {
    
    private static final System.Logger LOG = System.getLogger(SelectDestinationTableModel.class.getName());
    
    private final LookupModifiable lm;

    /**
     * Each id equals the constant's ordinal, which getColumnName, getColumnClass and getValueAt
     * depend on when they index Column.values() by column number; reordering constants or changing
     * ids would mismatch headers and values.
     */
    static enum Column implements IDable, Nameable {

        SLOT(0, NbBundle.getMessage(SelectDestinationTableModel.class, "SelectDestinationTableModel.Slot")),
        DESTIP(1, NbBundle.getMessage(SelectDestinationTableModel.class, "SelectDestinationTableModel.DestIpAddress")),
        DESTPORTS(2, NbBundle.getMessage(SelectDestinationTableModel.class, "SelectDestinationTableModel.DestPorts")),
        DESTMAC(3, NbBundle.getMessage(SelectDestinationTableModel.class, "SelectDestinationTableModel.DestMacAddress"));

        private final int id;
        private final String name;

        private Column(final int id, final String name) {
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

    /**
     * Guards rows between cell reads and the swap posted by reloadDestinationData.
     */
    private final Lock lock = new ReentrantLock();
    private final List<DestinationData> rows = new ArrayList<>(20);

    private JTable table;

    /**
     * EXT channel whose address equalled the extender's IP 1 at the last reload, or null when none
     * did; the panel releases it before assigning a new channel.
     */
    private IpModuleChannelData lastIpModuleChannelData;
    
    SelectDestinationTableModel(LookupModifiable lm) {
        this.lm = lm;
    }
    
    @Override
    public String getColumnName(final int columnIDX) {
        // A column index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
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
    public Class<?> getColumnClass(final int columnIDX) {
        final Column column = Column.values()[columnIDX];
        // Only SLOT is reported as Integer; every other column reports String.
        switch (column) {
            case SLOT:
                return Integer.class;
            case DESTIP: // fall through
            case DESTPORTS: // fall through
            case DESTMAC: // fall through
            default:
                return String.class;
        }
    }

    /**
     * Values are derived on each read: DESTIP converts the stored address bytes with
     * IpUtil.getAddressString and DESTPORTS wraps the stored port with Ports.valueOf, whose video
     * port getTableRow compares.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            lock.lock();
            final Column column = Column.values()[columnIndex];
            final DestinationData data = rows.get(rowIndex);
            switch (column) {
                case SLOT:
                    return data.getModuleId();
                case DESTIP:
                    return IpUtil.getAddressString(data.getIpAddress());
                case DESTPORTS:
                    return Ports.valueOf(data.getPort());
                case DESTMAC:
                    return data.getMacAddress();
                default:
                    return data;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    /**
     * Returns the same as isCellEditable, so every cell is reported as neither editable nor
     * enabled.
     */
    @Override
    public boolean isCellEnabled(final int rowIndex, final int columnIndex) {
        return isCellEditable(rowIndex, columnIndex);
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
     * Takes a model index, not a view index; the panel converts the selected view row before
     * calling it.
     */
    public DestinationData getData(int row) {
        return rows.get(row);
    }
    
    public IpModuleChannelData getLastSelectedIpModuleChannelData() {
        return lastIpModuleChannelData;
    }
    
    /**
     * Without a lookup nothing is posted and the rows stay as they are.
     */
    public void reload(final IpExtenderConfigData ipExtenderConfigData) {
        if (lm != null) {
            TeraRequestProcessor.getDefault(lm).post(() -> reloadDestinationData(ipExtenderConfigData));
        }
    }
    
    /**
     * If no channel qualifies, changed stays false and the old rows remain shown with no change
     * event, so the table is not emptied. A BusyException stops the walk but still publishes the
     * rows collected before it.
     */
    private void reloadDestinationData(final IpExtenderConfigData currentIpExtenderConfigData) {
        boolean changed = false;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final List< DestinationData> freeChannels = new ArrayList<>();
        try {
            model.reloadIpIoModuleData();
            // Reset before the walk so a channel from an earlier reload is not released by
            // saveSelection.
            lastIpModuleChannelData = null;
            final byte[] currentIpAddress = currentIpExtenderConfigData.getIpAddress1();
            final Collection<IpModuleConfigData> collection = model.getConfigDataManager().getAvailableIpModuleConfigDatas();
            for (IpModuleConfigData ipModuleConfigData : collection) {
                for (IpModulePortData ipModulePortData : ipModuleConfigData.getPorts()) {
                    for (IpModuleChannelData ipModuleChannelData : ipModulePortData.getChannel()) {
                        // Non-EXT channels are skipped before any address check, so only EXT
                        // channels can raise InvalidIpException below.
                        if (ipModuleChannelData.getType() == IpModuleChannelData.Type.EXT) {
                            final byte[] channelIpAddress = ipModuleChannelData.getAddress();
                            try {
                                if (IpUtil.isDeactivated(channelIpAddress) || IpUtil.compareIps(channelIpAddress, currentIpAddress)) {
                                    final DestinationData data = new DestinationData();
                                    data.setModuleId(ipModuleConfigData.getId());
                                    data.setPortId(ipModulePortData.getId());
                                    // The row's port is derived from the channel id, for example
                                    // channel id 5 gives 52005, while the row's IP and MAC come
                                    // from the module port, not the channel.
                                    data.setPort(52000 + ipModuleChannelData.getId());
                                    data.setIpAddress(ipModulePortData.getAddress());
                                    data.setMacAddress(ipModulePortData.getMacAddress());
                                    data.setIpModuleChannelData(ipModuleChannelData);
                                    // If several channels match the extender's IP 1, the last one
                                    // walked is kept.
                                    if (IpUtil.compareIps(channelIpAddress, currentIpAddress)) {
                                        lastIpModuleChannelData = ipModuleChannelData;
                                    }
                                    freeChannels.add(data);
                                    changed = true;
                                }
                            } catch (InvalidIpException ex) {
                                LOG.log(System.Logger.Level.ERROR, "", ex);
                            }
                        }
                    }
                }
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }

        if (changed) {
            // The list built by the posted task is swapped in on the event thread under the lock,
            // and the change is fired after unlocking so listeners reading cells do not wait on
            // it.
            SwingUtilities.invokeLater(() -> {
                try {
                    lock.lock();
                    rows.clear();
                    rows.addAll(freeChannels);
                } finally {
                    lock.unlock();
                }
                fireTableDataChanged();
            });
        }
    }
    
    /**
     * Holder for one row's values plus the channel object it came from; the address array is
     * stored and returned as given, not copied.
     */
    public static final class DestinationData {

        private int moduleId;
        private int destPort;
        private int portId;
        private byte[] ipAddress;
        private String macAddress;
        private IpModuleChannelData ipModuleChannelData;

        public int getModuleId() {
            return moduleId;
        }

        public void setModuleId(int moduleId) {
            this.moduleId = moduleId;
        }

        public int getPort() {
            return destPort;
        }

        public void setPort(int destPort) {
            this.destPort = destPort;
        }

        public int getPortId() {
            return portId;
        }

        public void setPortId(int portId) {
            this.portId = portId;
        }

        public byte[] getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(byte[] ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public IpModuleChannelData getIpModuleChannelData() {
            return ipModuleChannelData;
        }

        public void setIpModuleChannelData(IpModuleChannelData ipModuleChannelData) {
            this.ipModuleChannelData = ipModuleChannelData;
        }
    }

}
