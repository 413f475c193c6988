/*
 * Discovers IP extenders on the network and lets the user edit the one selected in a table. The
 * address typed in the header sets the broadcast server's host and is passed to
 * Utils.sendBroadcast, and the answers fill a sortable table. A table selection goes into the
 * shared objectReference; its listener moves the property change support to the newly selected
 * config, records its id and refreshes the form. Property changes from that object refresh single
 * cells, and every table model change re-selects the row whose id matches lastSelectedId. Apply
 * and Cancel run on RequestProcessor threads, and Apply ends with a delayed re-broadcast so that
 * restarted extenders show up again.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.IpExtenderController;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class IpExtenderFinderPanel extends JPanel {

    /**
     * Receives the warnings from interrupted or failed EDT hand-offs and from failed device calls
     * during Apply.
     */
    private final static System.Logger LOG = System.getLogger(IpExtenderFinderPanel.class.getName());

    /**
     * System property key that keeps the header address between removeNotify and the next
     * addNotify, so a reopened panel shows the address last typed.
     */
    private static final String MULTICAST_PROPERTY = "default.multicast";

    /**
     * Initial header text; reload maps exactly this value to a null host on the broadcast server
     * instead of passing the address on.
     */
    private static final String DEFAULT_BROADCAST = "255.255.255.255";

    private final LookupModifiable lm;

    /**
     * Holds the selected extender config; the form panel, the button panel and both action
     * listeners share this one reference, so all of them act on the same selection.
     */
    private final ObjectReference<IpExtenderConfigData> objectReference;

    private final ComponentPanel<IPTextField> cpBroadcast;
    private final IpExtenderFinderTableModel tableModel;
    /**
     * Address the broadcast server was last set up for; null before the first reload, so the first
     * reload always reconfigures the server.
     */
    private String currentIpAddress;
    private ExtTable table;
    private final IpExtenderFinderFormPanel formPanel;
    private final IpExtenderFinderButtonPanel buttonPanel;
    private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
    /**
     * Id of the selected extender, or -1 for none; getTableRow uses it to find and re-select the
     * same extender after the table model changes.
     */
    private int lastSelectedId = -1;

    public IpExtenderFinderPanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        // Gets events only from the currently selected config, because the object listener below
        // attaches pcs to that object alone; just two property names are handled, each refreshing
        // one cell of that object's row, and any other property is ignored.
        pcs.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("IpExtenderConfigData.InternalStatus".equals(evt.getPropertyName())) {
                    fireTableCellUpdated(IpExtenderFinderTableModel.Column.STATUS.getId());
                } else if ("IpExtenderConfigData.DestIpAddress1".equals(evt.getPropertyName())) {
                    fireTableCellUpdated(IpExtenderFinderTableModel.Column.DESTINATION.getId());
                }
            }
        });
        this.objectReference = new ObjectReference<>();
        this.tableModel = new IpExtenderFinderTableModel();

        // header panel with input fields
        JPanel headerPanel = new JPanel(new BorderLayout());
        cpBroadcast = ComponentFactory.createIpTfComponent(new SaveResourceBundle(NbBundle.getBundle(IpExtenderFinderPanel.class)), "IpExtenderFinderPanel.broadcast", 135);
        cpBroadcast.getComponent().setText(DEFAULT_BROADCAST);
        headerPanel.add(cpBroadcast, BorderLayout.EAST);

        final JLabel lblInfo = new JLabel("<html><b>" + Bundle.IpExtenderFinderPanel_info());
        lblInfo.setName("IpExtenderFinderPanel.info");
        lblInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        headerPanel.add(lblInfo, BorderLayout.WEST);


        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        // Form and button panel receive the same objectReference, so edits, Apply and Cancel all
        // work on the object chosen in the table.
        rightPanel.add(formPanel = new IpExtenderFinderFormPanel(lm, objectReference), BorderLayout.CENTER);
        rightPanel.add(buttonPanel = new IpExtenderFinderButtonPanel(objectReference, formPanel), BorderLayout.SOUTH);

        buttonPanel.addApplyButtonActionListener(new ApplyActionListener(objectReference));
        buttonPanel.addCancelButtonActionListener(new CancelActionListener(objectReference, formPanel));

        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createTable(), rightPanel);

        // all together now
        add(headerPanel, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);

        // Moving pcs from the old object to the new one keeps the cell-refresh listener bound to
        // the current selection only; when the new object is null, lastSelectedId keeps the
        // previous id so that extender can be re-selected later.
        objectReference.addObjectListener(new ObjectListener<IpExtenderConfigData>() {
            @Override
            public void objectChanged(IpExtenderConfigData oldObject, IpExtenderConfigData newObject) {
                if (null != oldObject) {
                    oldObject.setPropertyChangeSupport(null);
                }
                if (null != newObject) {
                    newObject.setPropertyChangeSupport(pcs);
                    lastSelectedId = newObject.getId();
                }
                formPanel.update();
            }
        });
    }

    /**
     * Id, hostname and destination get fixed widths (min equals max), while status has only a
     * minimum, so status absorbs any extra width of the table.
     */
    private TableColumnModel createTableColumnModel() {
        TableColumnModel columnModel = new DefaultTableColumnModel();

        TableColumn tcId = CommonTableUtility.createColumnText(tableModel, 0, 16);
        tcId.setMinWidth(80);
        tcId.setMaxWidth(80);
        columnModel.addColumn(tcId);

        TableColumn tcHostname = CommonTableUtility.createColumnText(tableModel, 1, 16);
        tcHostname.setMinWidth(180);
        tcHostname.setMaxWidth(180);
        columnModel.addColumn(tcHostname);

        TableColumn tcDestination = CommonTableUtility.createColumnText(tableModel, 2, 16);
        columnModel.addColumn(tcDestination);
        tcDestination.setMinWidth(160);
        tcDestination.setMaxWidth(160);

        TableColumn tcStatus = CommonTableUtility.createColumnText(tableModel, 3, 16);
        columnModel.addColumn(tcStatus);
        tcStatus.setMinWidth(100);


        return columnModel;
    }

    private JScrollPane createTable() {
        TableColumnModel columnModel = createTableColumnModel();
        table = CommonTableUtility.createTable(tableModel, columnModel);

        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        pane.setPreferredSize(new java.awt.Dimension(610, 350));

        final DefaultTableRowSorter<javax.swing.table.TableModel> sorter = new DefaultTableRowSorter<>();
        sorter.setModel(tableModel);
        // Null sort keys start the table unsorted until the user clicks a header.
        sorter.setSortKeys(null);

        table.setRowSorter(sorter);

        // Acts only once the selection has settled and while the table is enabled; deferring
        // updateSelection with invokeLater lets it read the final selection state.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()
                        && table.isEnabled()) {
                    SwingUtilities.invokeLater(() -> updateSelection());
                }
            }
        });

        // Model events can come from worker threads (sendRequest clears the model on a
        // RequestProcessor thread), so updateComponent is moved onto the EDT when needed.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {

                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(() -> updateComponent());
                }
            }
        });


        return pane;
    }

    /**
     * The row of the selected object is looked up on each call because sorting or reloading can
     * move it; when the object is no longer in the table (row -1) nothing is fired.
     */
    private void fireTableCellUpdated(final int columnIdx) {
        if (SwingUtilities.isEventDispatchThread()) {
            final int row = getTableModelRowOfObject();
            if (row >= 0) {
                tableModel.fireTableCellUpdated(row, columnIdx);
            }
        } else {
            SwingUtilities.invokeLater(() -> {
                final int row = getTableModelRowOfObject();
                if (row >= 0) {
                    tableModel.fireTableCellUpdated(row, columnIdx);
                }
            });
        }
    }

    /**
     * With no earlier selection (lastSelectedId -1), getTableRow returns 0, so the first row
     * becomes selected; when the id is not found, the selection is left as it is.
     */
    private void updateComponent() {

        formPanel.update();

        int row = getTableRow();
        if (row >= 0) {
            table.changeSelection(row, row, false, false);
        }
    }

    /**
     * Each selected row is resolved to its config, and rows without one add null; an empty
     * selection clears the reference only when the current object can no longer be found, e.g.
     * after sendRequest has cleared the table, but it keeps the object while it is still listed.
     */
    private void updateSelection() {

        final List<IpExtenderConfigData> objects = new ArrayList<>();

        if (table == null) {
            return;
        }

        for (int row : table.getSelectedRows()) {
            objects.add(getObject(row));
        }

        if (!objects.isEmpty()) {
            objectReference.setObjects(objects);
        } else if (getTableModelRowOfObject() == -1) {
            objectReference.setObjects(null);
        }

    }

    /**
     * Scans every table row and compares the value returned for column -1 with the selected object
     * using equals; the last match wins, and the result stays -1 when nothing matches or the EDT
     * call is interrupted. Off the EDT, the scan runs through invokeAndWait, so the result is
     * ready when the call returns.
     */
    private int getTableModelRowOfObject() {
        final AtomicInteger tableModelRow = new AtomicInteger(-1);
        try {
            // get row in table model

            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(() -> {
                    for (int row = 0; row < table.getRowCount(); row++) {
                        final Object obj = table.getValueAt(row, -1);
                        if (null != obj
                                && IpExtenderConfigData.class.isAssignableFrom(obj.getClass())) {
                            if (IpExtenderConfigData.class.cast(obj).equals(objectReference.getObject())) {
                                tableModelRow.set(row);
                            }
                        }
                    }
                });
            } else {
                for (int row = 0; row < table.getRowCount(); row++) {
                    final Object obj = table.getValueAt(row, -1);
                    if (null != obj
                            && IpExtenderConfigData.class.isAssignableFrom(obj.getClass())) {
                        if (IpExtenderConfigData.class.cast(obj).equals(objectReference.getObject())) {
                            tableModelRow.set(row);
                        }
                    }
                }
            }

        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        return tableModelRow.get();
    }

    /**
     * Bounds-checks the row against the current row count, so a negative row, a row past the end
     * or an empty table yields null, as does a value that is not an IpExtenderConfigData; off the
     * EDT, the read is done synchronously on the EDT.
     */
    private IpExtenderConfigData getObject(final int row) {
        try {
            final AtomicReference<Object> obj = new AtomicReference<>();
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(() -> {
                    final int rowCount = table.getRowCount();
                    if (row >= 0 && rowCount > 0 && row < rowCount) {
                        obj.set(table.getValueAt(row, -1));
                    } else {
                        obj.set(null);
                    }
                });
            } else {
                final int rowCount = table.getRowCount();
                if (row >= 0 && rowCount > 0 && row < rowCount) {
                    obj.set(table.getValueAt(row, -1));
                } else {
                    obj.set(null);
                }
            }

            if (null == obj.get()
                    || !IpExtenderConfigData.class.isAssignableFrom(obj.get().getClass())) {
                return null;
            }
            return IpExtenderConfigData.class.cast(obj.get());
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            return null;
        }
    }

    /**
     * Matches lastSelectedId against the Integer in column 0 of each row; e.g. lastSelectedId 7
     * with rows holding ids 3 and 7 returns 1, and no match returns -1.
     */
    private int getTableRow() {
        if (lastSelectedId == -1) {
            return 0;
        }

        final int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            final Object object = rowCount > 0 && row < rowCount ? table.getValueAt(row, 0) : Integer.valueOf(-1);
            if (object instanceof Integer) {
                int extenderId = Integer.class.cast(object);
                if (lastSelectedId == extenderId) {
                    return row;
                }
            }
        }

        return -1;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // restore last multicast ip address from the system properties
        final String multicast = System.getProperty(MULTICAST_PROPERTY);
        // An unset or empty property leaves the current text (initially the default broadcast
        // address) in place.
        if (multicast != null && !multicast.isEmpty()) {
            cpBroadcast.getComponent().setText(multicast);
        }

        // Every time the panel is shown, a fresh discovery starts with the restored address.
        reload();
    }

    @Override
    public void removeNotify() {
        // store user multicast ip in the system properties
        System.setProperty(MULTICAST_PROPERTY, this.cpBroadcast.getComponent().getText());
        super.removeNotify();
    }

    public void setApplyAsDefaultButton(javax.swing.JRootPane rootPane) {
        // Lets Enter in the hosting dialog trigger Apply.
        buttonPanel.setApplyAsDefaultButton(rootPane);
    }

    public JButton createReloadButton() {
        final JButton btnReload = new JButton(Bundle.IpExtenderFinderPanel_reload());
        // The returned button is placed by the caller; each press runs a full reload, including
        // the address check.
        btnReload.addActionListener(e -> reload());
        return btnReload;
    }

    /**
     * Runs on the EDT; only when the typed address differs from currentIpAddress is each server
     * named "IP_EXT" shut down if it is running and then given the new host, with the default
     * broadcast address turning into a null host. A request is sent in either case.
     */
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            // reconfigure the broadcast server if the address changed
            final String ipAddress = cpBroadcast.getComponent().getText();
            if (!ipAddress.equals(currentIpAddress)) {
                for (Server server : BroadcastServerManager.getServerList()) {
                    if (server.getName().equals("IP_EXT")) {
                        if (BroadcastServerManager.getThreadedInstance(server).isRunning()) {
                            BroadcastServerManager.getThreadedInstance(server).shutdown();
                        }
                        BroadcastServerManager.getThreadedInstance(server).getConfig().setHost("255.255.255.255".equals(ipAddress) ? null : ipAddress);
                    }
                }
                this.currentIpAddress = ipAddress;
            }
            sendRequest();
        });
    }

    /**
     * On a RequestProcessor thread: the address is stored in a system property for reinitExtender,
     * and lastSelectedId is captured before the table is cleared, because clearing drops the
     * selection while the model listener still needs the id to re-select that extender once
     * answers arrive.
     */
    private void sendRequest() {
        RequestProcessor.getDefault().post(() -> {
            final String broadcastAddress = cpBroadcast.getComponent().getText();
            System.setProperty("IpExtenderBroadcastAddress", broadcastAddress);
            if (objectReference.getObject() != null) {
                lastSelectedId = objectReference.getObject().getId();
            } else {
                lastSelectedId = -1;
            }
            tableModel.clear();
            table.clearSelection();
            Utils.sendBroadcast(broadcastAddress);
        });
    }

    /**
     * Repeats the broadcast 20 seconds after Apply, using the address last stored by sendRequest,
     * so restarted extenders answer again; a new single-thread scheduler is used each time.
     */
    private void reinitExtender() {
        Runnable task = () -> {
            String broadcastAddress = System.getProperty("IpExtenderBroadcastAddress");
            Utils.sendBroadcast(broadcastAddress);
        };

        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        ses.schedule(task, 20, TimeUnit.SECONDS);
        // Shutdown right after schedule still lets the delayed task run, because by default a
        // ScheduledThreadPoolExecutor keeps already-delayed tasks after shutdown; the thread then
        // ends.
        ses.shutdown();
    }

    /**
     * Apply order: pending UI changes of the switch model are sent and committed first, with only
     * IP module configs flagged as changed sent, then the extender config is committed and sent,
     * the extender is restarted after a 500 ms pause, marked as restarting in object and table
     * model, and a re-broadcast is scheduled.
     */
    private final class ApplyActionListener implements ActionListener {

        private final ObjectReference<IpExtenderConfigData> objectReference;
        private final IpExtenderController controller;

        ApplyActionListener(ObjectReference<IpExtenderConfigData> objectReference) {
            this.objectReference = objectReference;
            this.controller = new IpExtenderController();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            RequestProcessor.getDefault().post(() -> {
                try {
                    if (lm != null) {
                        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                        // Switch model work is skipped entirely unless it holds local UI changes.
                        if (model.isChanged(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            for (IpModuleConfigData ipModuleConfigData : model.getConfigData().getIpModuleConfigDatas()) {
                                if (ipModuleConfigData.isChanged()) {
                                    model.sendIpIoModuleData(ipModuleConfigData);
                                }
                            }
                            model.commit();
                        }
                    }

                    this.objectReference.getObject().commit(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    this.controller.setIpExtenderData(this.objectReference.getObject());

                    try {
                        // Gives the extender time after the data transfer before the restart
                        // request; an interruption only shortens this pause.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                    }

                    this.controller.setIpExtenderRestart(this.objectReference.getObject());
                    this.objectReference.getObject().setStatusRestartActive(true);
                    tableModel.addRestartId(this.objectReference.getObject().getId());

                    reinitExtender();
                } catch (DeviceConnectionException | BusyException | ConfigException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            });
        }
    }

    /**
     * Cancel drops the selected object's local UI edits, commits the restored state, and refreshes
     * the form, all on a RequestProcessor thread.
     */
    public static final class CancelActionListener implements ActionListener {

        private final AbstractFormPanel formPanel;
        private final ObjectReference<IpExtenderConfigData> objectReference;

        CancelActionListener(ObjectReference<IpExtenderConfigData> objectReference, AbstractFormPanel formPanel) {
            this.objectReference = objectReference;
            this.formPanel = formPanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            RequestProcessor.getDefault().post(() -> {
                this.objectReference.getObject().rollback(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                this.objectReference.getObject().commit();
                formPanel.update();
            });
        }
    }
}
