/*
 * Last step of the matrix grid wizard: the user picks a configuration slot in a table, and
 * Activate merges the configurations of the grid matrices into the locally connected model, writes
 * the result into that slot on each matrix, activates the slot and waits for the matrices to drop
 * off and come back. readSettings takes the entry list from the merge step's wizard property, adds
 * the deleted entries, and hands the list to the inner listener, which does all device work on the
 * TeraRequestProcessor. The listener's merge fills the shared connections map, and the activation
 * and both wait loops then walk it; the finally block empties it. createComponent must run before
 * readSettings, because readSettings uses the listener and button that createComponent creates.
 * The step reports valid only once an activation run reaches its end, and storeSettings commits
 * the model found in the lookup.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.ConfigurationMerger;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridMergeWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Wizard step whose validity is driven by the activation run rather than by user input: isValid
 * stays false until the listener sets the flag and fires a change event.
 */
public class GridActivateWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final System.Logger LOG = System.getLogger(GridActivateWizardPanel.class.getName());

    /**
     * Lookup that holds the local TeraSwitchDataModel. The model is looked up again on each use
     * rather than kept in a field.
     */
    private final LookupModifiable lm;

    /**
     * Created in createComponent. readSettings passes the entry list to it, and the selection
     * listener asks it whether any entries exist.
     */
    private ActivateActionListener activateListener;

    private MessagePanel messagePanel;

    /**
     * Supplies the slot rows shown in the table. getFileName maps the selected row to the file
     * name that merge writes under "config/".
     */
    private DefaultActivateConfigOnSwitchModel activateModel;

    private ExtTable table;

    /**
     * Starts false. It is set on the request processor thread when a run finishes and read by the
     * wizard through isValid(), hence the atomic holder.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Kept from readSettings so the listener can replace the dialog options with Finish during a
     * run and put the saved ones back when the run fails.
     */
    private WizardDescriptor wd;

    private JButton btnActivate;

    /**
     * Used by merge to fold each merge-flagged external model into the local one at a running port
     * offset.
     */
    private final ConfigurationMerger merger = new ConfigurationMerger();
    /**
     * Hostname to model for every grid entry that was reachable in the current run, with the local
     * model stored under its own hostname. merge fills it, activation and polling read it, and the
     * finally block releases and clears it.
     */
    private final Map<String, TeraSwitchDataModel> connections = new HashMap<>();

    /**
     * Kept as the parent for message dialogs and for the protocol save action.
     */
    private JPanel mainPanel = null;

    public GridActivateWizardPanel(final LookupModifiable lm) {
        super();
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        mainPanel = new JPanel(new VerticalLayout(2));
        mainPanel.setName(GridActivateWizardPanel.class.getCanonicalName());

        final JLabel lblTitle = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.title"));
        lblTitle.setName("WizardPanel.info.title");
        mainPanel.add(lblTitle);

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step1"));
        lblStep1.setName("GridActivateWizardPanel.info.step1");
        mainPanel.add(lblStep1);

        final OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step2"));
        lblStep2.setName("GridActivateWizardPanel.info.step2");
        mainPanel.add(lblStep2);

        final OrderedListLabel lblStep3 = new OrderedListLabel("3", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step3"));
        mainPanel.add(lblStep3);

        mainPanel.add(new JLabel(" "));

        // create a slot panel for choosing profile that should be activated
        final JLabel lblSlot = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.slot"));
        lblSlot.setName("GridActivateWizardPanel.slot");
        mainPanel.add(lblSlot);
        // Only constructed here; its rows are loaded by the refresh that readSettings posts.
        activateModel = new DefaultActivateConfigOnSwitchModel(lm);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // Five model columns are added, but only the first four get a preferred width below, so
        // the fifth keeps the default width.
        columnModel.addColumn(CommonTableUtility.createColumn(activateModel, 0));
        columnModel.addColumn(CommonTableUtility.createColumn(activateModel, 1));
        columnModel.addColumn(CommonTableUtility.createColumn(activateModel, 2));
        columnModel.addColumn(CommonTableUtility.createColumn(activateModel, 3));
        columnModel.addColumn(CommonTableUtility.createColumn(activateModel, 4));
        table = CommonTableUtility.createTable(activateModel, columnModel);
        table.getColumnModel().getColumn(0).setPreferredWidth(55);
        table.getColumnModel().getColumn(1).setPreferredWidth(80);
        table.getColumnModel().getColumn(2).setPreferredWidth(180);
        table.getColumnModel().getColumn(3).setPreferredWidth(75);
        final JScrollPane p = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        p.setPreferredSize(new Dimension(150, 130));
        mainPanel.add(p);
        // button panel for slot choosing
        final JPanel buttonPanel = new JPanel();
        // add activate button
        btnActivate = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.btn.activate"));
        // Stored in the field as well, because the selection listener and readSettings both need
        // this same instance.
        btnActivate.addActionListener(activateListener = new ActivateActionListener());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Enabled only when a row is selected and the wizard data collection is not empty.
                btnActivate.setEnabled(table.getSelectedRow() > -1 && activateListener.isEnabled());
            }
        });
        // The button is disabled again in readSettings and at the start of a run. After that it is
        // enabled only by a selection change or by a failed run.
        buttonPanel.add(btnActivate);
        mainPanel.add(buttonPanel);

        // status messages panel including save button
        mainPanel.add(new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.update.protocol")));
        // Receives every protocol line written during merge, SSL adjustment, activation and
        // waiting. The save button below saves its content via MessagePanel.SaveActionListener.
        mainPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        final JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton btnSave = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.save.protocol"));
        btnSave.addActionListener(new MessagePanel.SaveActionListener(mainPanel, messagePanel));
        savePanel.add(btnSave);
        mainPanel.add(savePanel);

        messagePanel.setPreferredSize(new Dimension(150, 130));

        return mainPanel;
    }

    @Override
    public boolean isValid() {
        // True only after an activation run has passed both wait loops without one of the three
        // caught exceptions, whether or not the reconnect succeeded.
        return isValid.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSettings(final WizardDescriptor data) {
        // Requires that createComponent has run, since activateListener and btnActivate are used
        // below.
        this.wd = data;
        // Note: we need a copy so the changes on the data collection don't
        // propagate to the previous wizard data
        final List<GridWizardData> collection = new ArrayList<>((Collection<GridWizardData>) data.getProperty(GridMergeWizardPanel.class.getName()));

        // Entries removed in an earlier step. The loop below iterates it without a null check, so
        // this property must be set.
        final Collection<GridWizardData> deletedDataCollection = (Collection<GridWizardData>) data.getProperty("AccessWizardPanel.data.deleted");

        // Appends each deleted entry whose hostname is not already in the copy, comparing with
        // String.equals. Example: the copy holds A and B and the deleted list holds B and C, so
        // the result is A, B, C and the B from the merge step is kept. Because appended entries
        // join the list, a second deleted entry with the same hostname is skipped too.
        for (GridWizardData gwd : deletedDataCollection) {
            boolean exist = false;
            for (GridWizardData gwd2 : collection) {
                if (gwd2.getHostname().equals(gwd.getHostname())) {
                    exist = true;
                }
            }
            if (!exist) {
                collection.add(gwd);
            }
        }

        // From here on, isEnabled is true exactly when this list is non-empty.
        activateListener.setDataCollection(collection);

        // The slot list is loaded by posting to the request processor instead of running it
        // inline. The table may therefore still be empty while the panel is first shown.
        TeraRequestProcessor.getDefault(lm).post(() -> activateModel.refresh());

        // The button stays off until a row is selected, which also keeps getSelectedRow from being
        // -1 when a run starts.
        btnActivate.setEnabled(false);
    }

    @Override
    public void storeSettings(WizardDescriptor wd) {
        // Does nothing when the lookup holds no model; otherwise the local model's pending changes
        // are committed.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return;
        }
        model.commit();
    }

    /**
     * Runs one activation: merge and send, activate the selected slot on every connected matrix,
     * then wait for all of them to disconnect and reconnect. It owns the entry list and the list
     * of hosts seen offline.
     */
    private final class ActivateActionListener implements ActionListener {

        /**
         * Empty rather than null before readSettings, so isEnabled and actionPerformed work
         * without a check.
         */
        private Collection<GridWizardData> collection = Collections.emptyList();
        /**
         * Hostnames seen disconnected at least once during the disconnect wait, filled from pool
         * threads. Each round creates one callable per host, and invokeAll returns only when all
         * of them are done, so a given hostname is checked by one thread at a time and is never
         * added twice.
         */
        private final List<String> disconnectionList = new CopyOnWriteArrayList<>();

        public void setDataCollection(Collection<GridWizardData> collection) {
            this.collection = collection;
        }

        public boolean isEnabled() {
            return collection != null && !collection.isEmpty();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The whole run, including the sleeps of up to twenty minutes in total, happens in
            // this posted task.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // The local matrix. It is used to recognise its own entry among the connections
                // and, through its identifier, to release the opened models at the end.
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (!collection.isEmpty()) {
                    // Saved so that a failed run can restore the wizard's buttons.
                    final Object[] buttons = wd.getOptions();
                    boolean isSuccessful = false;

                    // Drops entries left over from an earlier run before merge refills the map.
                    connections.clear();
                    btnActivate.setEnabled(false);
                    wd.setOptions(new Object[]{WizardDescriptor.FINISH_OPTION});

                    try {
                        // Connects, merges and writes the configuration file to each matrix. Its
                        // exceptions skip activation and go straight to the catch blocks.
                        merge();
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart.title"));
                        int matrixCounter = 0;
                        String hostname = null;
                        // Activates every remote matrix first and only remembers the local one,
                        // which is activated after the loop. Example: connections {A: local, B, C}
                        // activates B and C, then A, and ends with matrixCounter 3.
                        for (final Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                            final TeraSwitchDataModel connectionModel = entry.getValue();
                            if (model.equals(connectionModel)) {
                                hostname = entry.getKey();
                                continue;
                            } else {
                                // The selected table row is passed as the slot number, the same
                                // row whose file name merge wrote.
                                connectionModel.activateConfig(table.getSelectedRow());
                                messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", entry.getKey()));
                                matrixCounter++;
                            }

                        }
                        // hostname stays null when the local model is not in connections, for
                        // example when its own entry is deactivated or missing from the list. The
                        // local matrix is then not activated.
                        if (hostname != null) {
                            model.activateConfig(table.getSelectedRow());
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", hostname));
                            matrixCounter++;
                        }

                        // Once the progress is started, every path ends it through stopProgress,
                        // either in the result branch below or in the failure handling.
                        messagePanel.startProgress(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.wait"));

                        // Waits until as many distinct hosts have been seen disconnected at least
                        // once as were told to activate, for at most 600 rounds, the same 600 s as
                        // the reconnect wait below. The loop also ends when invokeAll is
                        // interrupted, which sets matrixCounter to 0. An interrupted sleep is only
                        // printed and the loop goes on.
                        int disconnectLoops = 600;
                        while (disconnectionList.size() < matrixCounter && disconnectLoops > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            disconnectLoops--;
                            // One callable per connection, run in parallel on a fresh cached pool.
                            // invokeAll blocks until every check has finished, so each round lasts
                            // at least one second plus the slowest check.
                            List<Callable<Boolean>> callables = new ArrayList<>();
                            for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                callables.add(createIsConnectedCallable(entry));
                            }
                            ExecutorService executor = Executors.newCachedThreadPool();
                            try {
                                executor.invokeAll(callables);
                            } catch (InterruptedException ex) {
                                LOG.log(System.Logger.Level.ERROR, "", ex);
                                matrixCounter = 0;
                            }
                        }

                        LOG.log(System.Logger.Level.INFO, "All {0} matrices disconnected", matrixCounter);
                        // Example: three matrices were activated but after 600 rounds only two
                        // hostnames were recorded, so this is true and the reconnect wait below is
                        // skipped.
                        final boolean disconnectTimedOut = disconnectionList.size() < matrixCounter;
                        // Emptied here so the next run starts with no hosts recorded.
                        disconnectionList.clear();

                        int connectCounter = 0;
                        // 120 rounds of 5 s give at most 600 s, ten minutes, for every matrix to
                        // come back. An interrupted sleep does not decrement maxLoops, so that
                        // round is not counted. If not all of them went offline in time, the wait
                        // is skipped and the run is reported as failed.
                        int maxLoops = disconnectTimedOut ? 0 : 120;
                        // Each round counts afresh how many connections answer. With matrixCounter
                        // 0, which happens when nothing was activated or invokeAll was
                        // interrupted, neither loop runs and the success branch is taken.
                        while (connectCounter < matrixCounter && maxLoops > 0) {
                            // Reset each round so that a matrix is counted only if it answers in
                            // this round.
                            connectCounter = 0;
                            try {
                                Thread.sleep(5000);
                                maxLoops--;
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                entry.getValue().checkConnectivity();
                                // When Version.greaterOrEquals accepts the model's config version
                                // against ClassicConfig.V0601 and NextGenConfig.V0100, an open
                                // socket counts as back. Otherwise the isConnected state after
                                // checkConnectivity decides.
                                if (Version.greaterOrEquals(entry.getValue().getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
                                    if (entry.getValue().isSocketOpen()) {
                                        connectCounter++;
                                    }
                                } else if (entry.getValue().isConnected()) {
                                    connectCounter++;
                                }
                            }
                        }

                        String message;

                        // maxLoops is 0 either because the disconnect wait ran out and set it to
                        // 0, or because all 120 reconnect rounds were used.
                        if (maxLoops == 0) {
                            message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.failed1");
                            messagePanel.stopProgress(message, Constants.Severity.ERROR);
                            showMessageDialog(message, JOptionPane.ERROR_MESSAGE);
                        } else {
                            message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.success1");
                            messagePanel.stopProgress(message, Constants.Severity.INFO);
                            showMessageDialog(message, JOptionPane.INFORMATION_MESSAGE);
                            message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.success2");
                            messagePanel.info(message);
                            message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.success3");
                            messagePanel.info(message);
                        }

                        // Reached after either result message, so the wizard can finish even after
                        // a reconnect timeout. The change event makes the wizard query isValid
                        // again.
                        isValid.getAndSet(true);
                        isSuccessful = true;
                        fireChangeEvent();
                    } catch (ConfigException ex) {
                        isSuccessful = false;
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    } catch (BusyException ex) {
                        isSuccessful = false;
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    } catch (DeviceConnectionException ex) {
                        isSuccessful = false;
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    } finally {
                        // Runs on every exit. It releases each opened connection, keyed by the
                        // local model's identifier and the hostname, including the local hostname
                        // entry, and then empties the map.
                        for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                            TeraSwitchDataModelManager.getInstance().remove(model.getIdentifier(), entry.getKey());
                        }
                        connections.clear();
                        // On failure the saved options come back and the button is enabled again,
                        // so the user can retry with the same list and slot.
                        if (!isSuccessful) {
                            String message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.failed2");
                            messagePanel.stopProgress(message, Constants.Severity.ERROR);
                            showMessageDialog(message, JOptionPane.ERROR_MESSAGE);
                            btnActivate.setEnabled(true);
                            wd.setOptions(buttons);
                        }
                    }
                }
            });
        }

        /**
         * Builds one connectivity check for a single host. The caller ignores the returned
         * Boolean; what matters is that a disconnected host is recorded in disconnectionList.
         */
        private Callable<Boolean> createIsConnectedCallable(final Map.Entry<String, TeraSwitchDataModel> entry) {
            return () -> {
                entry.getValue().checkConnectivity();
                boolean isConnected = entry.getValue().isConnected();
                if (!isConnected) {
                    LOG.log(System.Logger.Level.INFO, "{0} isConnected:  {1}", entry.getKey(), isConnected);
                    if (!disconnectionList.contains(entry.getKey())) {
                        disconnectionList.add(entry.getKey());
                    }
                }
                return isConnected;
            };
        }

        /**
         * Builds the grid configuration and sends it. The steps are: reset the local matrix table,
         * open every active host, align the SSL settings, merge each merge-flagged host in list
         * order, write the local file, and then write each remote host's file. The local file has
         * to be written before the remote loop, because that loop stamps each remote host's system
         * and network data into the same destination model.
         */
        private void merge() throws ConfigException, BusyException, DeviceConnectionException {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            final Map<String, TeraSwitchDataModel> externalConnections = new HashMap<>();
            // The local matrix's API address. An entry whose hostname equals it is treated as the
            // local matrix and is not opened a second time.
            final String hostname = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData());

            final TeraSwitchDataModel destinationModel = model;
            final String destinationHost = hostname;
            // reset the matrix data of the destination model to defaults

            for (MatrixData md : destinationModel.getConfigData().getMatrixDatas()) {
                Threshold oldThreshold = md.getThreshold();
                md.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                md.initDefaults();
                md.setThreshold(oldThreshold);
            }

            // connect to all grid models
            for (final GridWizardData accessData : collection) {
                // Entries whose hostname IpUtil marks as deactivated are neither opened nor
                // merged.
                if (!IpUtil.isDeactivated(accessData.getHostname())) {
                    try {
                        final TeraSwitchDataModel externalModel;
                        // The local entry reuses the lookup model and is not added to
                        // externalConnections, so the remote send loop never handles it.
                        if (accessData.getHostname().equals(hostname)) {
                            externalModel = model;
                        } else {
                            // Opens a model through the shared manager with the entry's
                            // credentials. Every model opened here is released in
                            // actionPerformed's finally block.
                            externalModel = TeraSwitchDataModelManager.getInstance()
                                    .getModel(model.getIdentifier(), accessData.getHostname(), accessData.getUser(), accessData.getPwd().toCharArray());
                            externalModel.setLevel(12);
                            externalModel.reloadConfigData();
                            externalModel.checkConnectivity();
                            externalConnections.put(accessData.getHostname(), externalModel);
                        }
                        connections.put(accessData.getHostname(), externalModel);
                    } catch (ConfigException | BusyException e) {
                        LOG.log(System.Logger.Level.WARNING, "matrix not reachable", e);
                    }
                }
            }
            // Runs after all hosts are opened, because it needs every connected model's SSL flag
            // and firmware to decide.
            checkAndFixSSLSettings();

            // Running sum of the port counts of merge-flagged entries in list order, the local
            // entry's own count included. Example: local 48 ports, B 32, C 16, all flagged merge:
            // B is merged at offset 48, then C at 80.
            int portOffset = 0;
            for (final GridWizardData accessData : collection) {
                if (!IpUtil.isDeactivated(accessData.getHostname())) {
                    final TeraSwitchDataModel externalModel = connections.get(accessData.getHostname());
                    if (externalModel != null) {
                        if (accessData.isMerge()) {
                            // merge models
                            if (!destinationModel.equals(externalModel)) {
                                messagePanel.info(
                                        NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.merge", accessData.getHostname(), destinationHost));
                                merger.merge(destinationModel, externalModel, accessData.isKeepID(), portOffset, messagePanel);
                            }
                            portOffset += accessData.getPortCount();
                        }
                        // fillMatrixData rebuilds the whole matrix table from the full list, so it
                        // is rerun here for each non-deleted entry with the same result.
                        if (!accessData.isStatusDelete()) {
                            // set matrixdata
                            fillMatrixData(destinationModel.getConfigData());
                        }
                        // Commits the destination model once per connected entry, each time at
                        // that entry's model's UI threshold.
                        destinationModel.commit(externalModel.getUIThreshold());
                    }
                }
            }

            // Writes the local configuration. If the local entry is marked deleted, the local
            // config is first taken out of the grid. The file goes to the local controller under
            // the selected slot's file name.
            for (final GridWizardData accessData : collection) {
                if (accessData.getHostname().equals(hostname)) {
                    // apply deletion first
                    if (accessData.isStatusDelete()) {
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                        removeFromGrid(model.getConfigData());
                    }
                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));
                    final int selectedRow = table.getSelectedRow();
                    final String filename = activateModel.getFileName(selectedRow);
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Serialises the model in IOMode.Available into memory. The bytes are then
                    // sent with FileTransfer.write.
                    destinationModel.writeData(os, ConfigData.IOMode.Available);
                    FileTransfer.write(destinationModel.getController(), os.toByteArray(), "config/", filename);
                }
            }

            // Only hosts opened in this run qualify: remote and reachable.
            for (final GridWizardData accessData : collection) {
                if (!accessData.getHostname().equals(hostname) && externalConnections.containsKey(accessData.getHostname())) {
                    final TeraSwitchDataModel externalModel = externalConnections.get(accessData.getHostname());
                    TeraSwitchDataModel mergedModel = destinationModel;
                    // A deleted remote host gets its own configuration back with the grid switched
                    // off and its matrix table reset. Every other host gets the merged destination
                    // configuration carrying that host's system data and network presets.
                    if (accessData.isStatusDelete()) {
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                        //slave model
                        removeFromGrid(externalModel.getConfigData());
                        mergedModel = externalModel;
                    }
                    else {
                        updateSystemData(mergedModel.getConfigData().getSystemConfigData().getSystemData(), accessData);
                        copyNetworkData(externalModel, destinationModel);
                    }

                    // Commits and sends whichever model was chosen. For non-deleted hosts this is
                    // the shared destination model, which still holds the previous host's stamped
                    // values until they are overwritten here.
                    mergedModel.commit(mergedModel.getUIThreshold());
                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));
                    final int selectedRow = table.getSelectedRow();
                    final String filename = activateModel.getFileName(selectedRow);
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    mergedModel.writeData(os, ConfigData.IOMode.Available);
                    FileTransfer.write(externalModel.getController(), os.toByteArray(), "config/", filename);
                }
            }
            // Only the helper map is cleared. The opened models stay in connections for activation
            // and are released later in the finally block.
            externalConnections.clear();
        }

        /**
         * Makes the SSL flag of network preset 1 the same on every connected matrix, but only if
         * at least one of them has it on. All of them are set off if any matrix's firmware is
         * NIOS, and on otherwise. Example: A has SSL on, B has it off, no NIOS: both are set on;
         * with NIOS firmware on B, both are set off.
         */
        private void checkAndFixSSLSettings() {
            boolean isSSLActive = false;
            boolean hasNios = false;

            for (final TeraSwitchDataModel model : connections.values()) {
                final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

                final boolean isSSL = systemConfigData.getNetworkDataPreset1().isSSL();
                if (isSSL) {
                    isSSLActive = true;
                }

                try {
                    // A BusyException here is logged and that model simply does not count as NIOS.
                    final int gridPosition = Utilities.getGridPosition(model, systemConfigData.getSystemData().getDevice());
                    final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, gridPosition, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.isInitialized() && FirmwareStringUtils.isNios(mfd.getName())) {
                        hasNios = true;
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }

            if (isSSLActive) {
                for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                    final NetworkData networkData = entry.getValue().getConfigData().getSystemConfigData().getNetworkDataPreset1();
                    final Threshold oldThreshold = networkData.getThreshold();
                    networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                    if (hasNios) {
                        networkData.setSSL(false);
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.ssl.deactivate", entry.getKey()));
                    } else {
                        networkData.setSSL(true);
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.ssl.activate", entry.getKey()));
                    }
                    networkData.setThreshold(oldThreshold);
                }
            }
        }

        /**
         * Copies DHCP plus the four address, netmask and gateway triples of both network presets
         * from the source to the destination model. Only network presets 1 and 2 are touched.
         */
        private void copyNetworkData(final TeraSwitchDataModel srcModel, final TeraSwitchDataModel dstModel) {
            final NetworkData srcNetworkData1 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();
            final NetworkData dstNetworkData1 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();

            final NetworkData srcNetworkData2 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();
            final NetworkData dstNetworkData2 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();

            Threshold oldThreshold;

            oldThreshold = dstNetworkData1.getThreshold();
            dstNetworkData1.setDhcp(srcNetworkData1.isDhcp());
            dstNetworkData1.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            dstNetworkData1.setAddress1(srcNetworkData1.getAddress1());
            dstNetworkData1.setNetmask1(srcNetworkData1.getNetmask1());
            dstNetworkData1.setGateway1(srcNetworkData1.getGateway1());
            dstNetworkData1.setAddress2(srcNetworkData1.getAddress2());
            dstNetworkData1.setNetmask2(srcNetworkData1.getNetmask2());
            dstNetworkData1.setGateway2(srcNetworkData1.getGateway2());
            dstNetworkData1.setAddress3(srcNetworkData1.getAddress3());
            dstNetworkData1.setNetmask3(srcNetworkData1.getNetmask3());
            dstNetworkData1.setGateway3(srcNetworkData1.getGateway3());
            dstNetworkData1.setAddress4(srcNetworkData1.getAddress4());
            dstNetworkData1.setNetmask4(srcNetworkData1.getNetmask4());
            dstNetworkData1.setGateway4(srcNetworkData1.getGateway4());
            dstNetworkData1.setThreshold(oldThreshold);

            oldThreshold = dstNetworkData2.getThreshold();
            dstNetworkData2.setDhcp(srcNetworkData2.isDhcp());
            dstNetworkData2.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            dstNetworkData2.setAddress1(srcNetworkData2.getAddress1());
            dstNetworkData2.setNetmask1(srcNetworkData2.getNetmask1());
            dstNetworkData2.setGateway1(srcNetworkData2.getGateway1());
            dstNetworkData2.setAddress2(srcNetworkData2.getAddress2());
            dstNetworkData2.setNetmask2(srcNetworkData2.getNetmask2());
            dstNetworkData2.setGateway2(srcNetworkData2.getGateway2());
            dstNetworkData2.setAddress3(srcNetworkData2.getAddress3());
            dstNetworkData2.setNetmask3(srcNetworkData2.getNetmask3());
            dstNetworkData2.setGateway3(srcNetworkData2.getGateway3());
            dstNetworkData2.setAddress4(srcNetworkData2.getAddress4());
            dstNetworkData2.setNetmask4(srcNetworkData2.getNetmask4());
            dstNetworkData2.setGateway4(srcNetworkData2.getGateway4());
            dstNetworkData2.setThreshold(oldThreshold);
        }

        /**
         * Enables the grid and lists the non-deleted entries in list order in consecutive matrix
         * slots starting at 0. Example: A, B marked deleted, C puts A in slot 0 and C in slot 1.
         * Slots past the last entry keep their previous values. The entry whose hostname matches
         * the local matrix also gets its system data written into the given configuration.
         */
        private void fillMatrixData(final ConfigData configData) {
            int index = 0;
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final String hostname = Utilities.getApiNetworkAddress(systemConfigData);
            Threshold oldThreshold;

            final MatrixGridData matrixGridData = configData.getSystemConfigData().getMatrixGridData();
            oldThreshold = matrixGridData.getThreshold();
            matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixGridData.setMatrixGridEnabled(true);
            matrixGridData.setThreshold(oldThreshold);

            for (final GridWizardData accessData : collection) {
                if (accessData.isStatusDelete()) {
                    continue;
                }
                if (hostname.equals(accessData.getHostname())) {
                    updateSystemData(configData.getSystemConfigData().getSystemData(), accessData);
                }
                final MatrixData matrixData = configData.getMatrixData(index);
                oldThreshold = matrixData.getThreshold();
                matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                matrixData.setStatusActive(true);
                matrixData.setDevice(accessData.getDevicename());
                matrixData.setPortCount(accessData.getPortCount());
                matrixData.setThreshold(oldThreshold);
                index++;
            }
        }

        /**
         * Takes a configuration out of the grid by turning the grid flag off and resetting every
         * matrix entry to defaults.
         */
        private void removeFromGrid(final ConfigData configData) {
            Threshold oldThreshold;
            Threshold oldMatrixDataThreshold;

            final MatrixGridData matrixGridData = configData.getSystemConfigData().getMatrixGridData();
            oldThreshold = matrixGridData.getThreshold();
            matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixGridData.setMatrixGridEnabled(false);
            matrixGridData.setThreshold(oldThreshold);

            for (final MatrixData matrixData : configData.getMatrixDatas()) {
                oldMatrixDataThreshold = matrixData.getThreshold();
                matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                matrixData.initDefaults();
                matrixData.setThreshold(oldMatrixDataThreshold);
            }
        }

        /**
         * Writes the entry's device and grid names into the system data. The info text is set only
         * when the entry has info enabled and is otherwise left as it was. The slave, synchronize
         * and echo-only flags are always cleared.
         */
        private void updateSystemData(final SystemData systemData, final GridWizardData accessData) {
            final Threshold oldThreshold = systemData.getThreshold();
            systemData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            systemData.setDevice(accessData.getDevicename());
            systemData.setName(accessData.getGridname());
            if (accessData.isInfoEnabled()) {
                systemData.setInfo(accessData.getInfo());
            }
            systemData.setSlave(false);
            systemData.setSynchronize(false);
            systemData.setEchoOnly(false);
            systemData.setThreshold(oldThreshold);
        }

        /**
         * Modal dialog over the main panel with the wizard's common message box title.
         */
        private void showMessageDialog(final String message, final int type) {
            OptionPane.showMessageDialog(mainPanel, message, NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msgbox.title"), type);
        }

    }
}
