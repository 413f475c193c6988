/*
 * Keeps a Swing table of IP extenders found on the network. Extenders arrive as broadcast events
 * from every server named "IP_EXT". Each event either adds a new row or, if the extender is
 * waiting on a restart, refreshes the existing row in place. Callers flag restarts with
 * addRestartId, which starts a one-thread executor. Once per second that executor checks, on the
 * Swing thread, for restarts that got no answer, and shuts itself down when none are left. Rows
 * are kept in arrival order and can't be edited. Column order comes from the Column enum, which is
 * indexed by column index.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.tera.common.devicefinder.InitListener;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.broadcast.IpEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

/**
 * Table model of IP extenders reported by broadcast events. All access to rows and to both restart
 * maps goes through lock; the broadcast listener and the timeout executor run off the Swing thread
 * and hand their row changes to it. An extender waiting for a restart keeps its row through
 * clear() until it reports back or 30 s pass.
 */
public final class IpExtenderFinderTableModel extends AbstractTableModel implements CellEnabledTableModel {

    /**
     * Each constant's id equals its position, so Column.values()[columnIndex] maps a JTable column
     * index straight to its constant. Reordering the constants reorders the table.
     */
    enum Column implements IDable, Nameable {

        /**
         * Three headers come from IpExtenderConfigData's resource bundle. DESTINATION's header
         * comes from this package's generated Bundle.
         */
        ID(0, NbBundle.getMessage(IpExtenderConfigData.class, "IpExtenderConfigData.Id")),
        HOSTNAME(1, NbBundle.getMessage(IpExtenderConfigData.class, "IpExtenderConfigData.Hostname")),
        DESTINATION(2, Bundle.IpExtenderFinderTableModel_dest()),
        STATUS(3, NbBundle.getMessage(IpExtenderConfigData.class, "IpExtenderConfigData.Status"));

        private final int id;
        private final String name;

        private Column(int id, String name) {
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

    private static final System.Logger LOG = System.getLogger(IpExtenderFinderTableModel.class.getName());
    private IpEventHandler ipEventHandler;
    private final Lock lock = new ReentrantLock();
    /**
     * Rows in the order they were first reported. Initial capacity 20.
     */
    private List<IpExtenderConfigData> rows = new ArrayList<>(20);
    private JTable table;
    /**
     * Extender id to the time its restart was requested. An id stays here until its extender
     * reports back or the timeout check drops it.
     */
    private Map<Integer, RestartedIpExtender> restartIdTimeoutMap = new HashMap<>();
    /**
     * Extender id to the fresh data received after a restart. Entries are taken out by
     * updateRestartedExtenderData once copied into the matching row.
     */
    private Map<Integer, IpExtenderConfigData> restartExtenderMap = new HashMap<>();
    /**
     * Null whenever no timeout service is running. It is created lazily by addRestartId and
     * cleared by removeTimedOutExtenderData.
     */
    private ScheduledExecutorService ses;

    public IpExtenderFinderTableModel() {
        initBroadcastHandler();
        if (ipEventHandler != null) {
            // Events are handed to the Swing thread before touching rows, so table events fire
            // there.
            ipEventHandler.addPropertyChangeListener(evt -> SwingUtilities.invokeLater(() -> {
                try {
                    lock.lock();
                    IpExtenderConfigData data = (IpExtenderConfigData) (evt.getNewValue());
                    // A report from an id with a pending restart ends the wait. The data moves to
                    // restartExtenderMap and is merged into the existing row. Because that row
                    // still exists, the duplicate check below then skips insertion.
                    if (restartIdTimeoutMap.containsKey(data.getId())) {
                        restartIdTimeoutMap.remove(data.getId());
                        restartExtenderMap.put(data.getId(), data);
                        updateRestartedExtenderData();
                    }
                    boolean contains = false;
                    for (IpExtenderConfigData ipExtenderConfigData : rows) {
                        // Id 0 marks an extender without a fixed id, so it is matched by hostname
                        // instead. Example: an event with id 0 and hostname "ext-a" matches any
                        // row with hostname "ext-a", whatever that row's id. An event with id 5
                        // matches only a row with id 5.
                        if ((data.getId() == 0 && ipExtenderConfigData.getHostname().equals(data.getHostname())) ||
                            (data.getId() != 0 && ipExtenderConfigData.getId() == data.getId())) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        // New extenders are appended, so the inserted index is always the last
                        // one.
                        rows.add(data);
                        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
                    }
                } finally {
                    lock.unlock();
                }
            }));
        }
    }

    private void initBroadcastHandler() {
        ipEventHandler = new IpEventHandler();
        // The same handler is registered with each server named "IP_EXT", and each such server
        // also gets its own InitListener.
        for (Server server : BroadcastServerManager.getServerList()) {
            if (server.getName().equals("IP_EXT")) {
                ServerConfig serverConfig = server.getConfig();
                serverConfig.addEventHandler(ipEventHandler);
                InitListener initListener = new InitListener(server);
                server.addPropertyChangeListener(initListener);
            }
        }
    }

    public void clear() {
        try {
            lock.lock();

            Iterator<IpExtenderConfigData> iter = rows.iterator();
            while (iter.hasNext()) {
                IpExtenderConfigData data = iter.next();
                // Rows whose id is in either restart map survive clear(). This lets the restart
                // flow still find them when the extender reports back or times out.
                if (!restartIdTimeoutMap.containsKey(data.getId()) && !restartExtenderMap.containsKey(data.getId())) {
                    iter.remove();
                }
            }
        } finally {
            lock.unlock();
        }
        // Fired after the lock is released. Listeners that call back into getRowCount or
        // getValueAt then take the lock on their own.
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(final int columnIDX) {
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
        switch (column) {
            case ID:
                return String.class;
            case HOSTNAME:
                return String.class;
            case STATUS:
                return String.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            lock.lock();

            final IpExtenderConfigData data = rows.get(rowIndex);
            if (columnIndex == -1) {
                // Column index -1 is not a real column. It returns the whole row object to callers
                // that need the data behind a row.
                return data;
            }
            final Column column = Column.values()[columnIndex];
            switch (column) {
                case ID:
                    // Id 0 shows the localized "dynamic" text instead of the number.
                    return data.getId() == 0 ? Bundle.IpExtenderFinderTableModel_dynamic_id() : data.getId();
                case HOSTNAME:
                    return data.getHostname();
                case STATUS:
                    return data.isStatusRestartActive() ? Bundle.IpExtenderFinderTableModel_restart() : "";
                case DESTINATION:
                    final String ipAddress = IpUtil.getAddressString(data.getDestIpAddress1());
                    // The destination stays blank when the address counts as deactivated or the
                    // first destination port is 0 or negative. Example: a valid address with port
                    // 0 shows "".
                    return IpUtil.isDeactivated(ipAddress) || data.getDestPort1() <= 0 ? ""
                            : MessageFormat.format("{0}", ipAddress);
                default:
                    return null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isCellEnabled(final int rowIndex, final int columnIndex) {
        // Every cell is read-only.
        return false;
    }

    @Override
    public JTable getTable() {
        return table;
    }

    @Override
    public void setTable(final JTable table) {
        this.table = table;
    }

    public void addRestartId(int id) {
        lock.lock();
        try {
            // A repeated request for the same id keeps the first timestamp. The 30 s window
            // therefore counts from the first request.
            if (!restartIdTimeoutMap.containsKey(id)) {
                restartIdTimeoutMap.put(id, new RestartedIpExtender(id, System.currentTimeMillis()));
            }
            if (ses == null) {
                LOG.log(System.Logger.Level.INFO, "Start timeout service");
                // The scheduled task only queues the check on the Swing thread. All row changes
                // and table events stay there.
                final Runnable task = () -> SwingUtilities.invokeLater(this::removeTimedOutExtenderData);
                ses = Executors.newSingleThreadScheduledExecutor();
                // First check 10 s after start, then one check every second.
                ses.scheduleAtFixedRate(task, 10, 1, TimeUnit.SECONDS);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the Swing thread, queued by the executor. When no restarts are pending it shuts the
     * executor down and nulls ses, so the next addRestartId starts a new one. Example: restart
     * requested at t=1000 ms is dropped at the first check after t=31000 ms, together with its rows.
     */
    private void removeTimedOutExtenderData() {
        lock.lock();
        try {
            if (restartIdTimeoutMap.isEmpty()) {
                LOG.log(System.Logger.Level.INFO, "Stop timeout service");
                if (ses != null) {
                    ses.shutdownNow();
                    ses = null;
                }
            } else {
                boolean doUpdate = false;
                Iterator<RestartedIpExtender> timeoutIter = restartIdTimeoutMap.values().iterator();
                while (timeoutIter.hasNext()) {
                    RestartedIpExtender data = timeoutIter.next();
                    // Example of the 30 s cutoff: with now = 45000 ms, a request stamped 14000 ms
                    // (14000 < 15000) times out, while one stamped 16000 ms stays.
                    if (data.getRestartTime() < System.currentTimeMillis() - 30000) {
                        timeoutIter.remove();
                        LOG.log(System.Logger.Level.INFO, "Extender timed out : {0}", data.getId());
                        Iterator<IpExtenderConfigData> iter = rows.iterator();
                        while (iter.hasNext()) {
                            IpExtenderConfigData ipExtenderConfigData = iter.next();
                            // Every row with the timed-out id is removed, not just the first.
                            if (ipExtenderConfigData.getId() == data.getId()) {
                                iter.remove();
                                doUpdate = true;
                            }
                        }
                    }
                }
                if (doUpdate) {
                    fireTableDataChanged();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called only from the event listener, on the Swing thread and with the lock held. Values are
     * copied into the existing row object, so the row keeps its index and object identity.
     */
    private void updateRestartedExtenderData() {
        for (IpExtenderConfigData extender : rows) {
            if (restartExtenderMap.containsKey(extender.getId())) {
                IpExtenderConfigData refreshedExtender = restartExtenderMap.get(extender.getId());
                extender.setHostname(refreshedExtender.getHostname());
                extender.setStatus(refreshedExtender.getStatus());
                extender.setIpAddress1(refreshedExtender.getIpAddress1());
                extender.setIpAddress2(refreshedExtender.getIpAddress2());
                extender.setPort1(refreshedExtender.getPort1());
                extender.setPort2(refreshedExtender.getPort2());
                extender.setDestIpAddress1(refreshedExtender.getDestIpAddress1());
                extender.setDestIpAddress2(refreshedExtender.getDestIpAddress2());
                extender.setDestPort1(refreshedExtender.getDestPort1());
                extender.setDestPort2(refreshedExtender.getDestPort2());
                // Clearing the flag empties the STATUS cell for this row.
                extender.setStatusRestartActive(false);
                // Removing inside the rows loop is fine because the loop walks rows, not this map.
                restartExtenderMap.remove(extender.getId());
                LOG.log(System.Logger.Level.INFO, "IP Extender {0} restarted.", String.valueOf(extender.getId()));
            }
        }
        // Fired even when no row matched.
        fireTableDataChanged();
    }

    /**
     * Immutable pair of extender id and restart request time, in milliseconds since the epoch.
     */
    private final static class RestartedIpExtender {

        private final int id;
        private final long restartTime;

        RestartedIpExtender(final int id, final long restartTime) {
            this.id = id;
            this.restartTime = restartTime;
        }

        public int getId() {
            return id;
        }

        public long getRestartTime() {
            return restartTime;
        }

    }
}
