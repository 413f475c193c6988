/*
 * Runs the last step of a matrix grid wizard. It shows configuration slots, and when the user
 * presses Activate it merges the configuration of each reachable grid member into the local switch
 * model, writes the result to every matrix, tells each one to activate the selected slot, and then
 * waits for them to go offline and come back. readSettings has to run before Activate, because it
 * gives the inner listener its member list and refreshes the slot table. The long work runs on the
 * TeraRequestProcessor and reports progress in the message panel, and the shared connections map
 * holds only the models reached during one run.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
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
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class GridActivateWizardPanel extends AbstractWizardPanel.Active<java.awt.Component> {

    private static final System.Logger LOG = System.getLogger(GridActivateWizardPanel.class.getName());
    /**
     * Supplies the TeraSwitchDataModel that the listener, storeSettings and the slot table model
     * all work on.
     */
    private final LookupModifiable lm;
    /**
     * Created in createComponent and then used by readSettings and the selection listener, so the
     * component must be built before settings are read.
     */
    private ActivateActionListener activateListener;
    private MessagePanel messagePanel;
    private DefaultActivateConfigOnSwitchModel activateModel;
    private ExtTable table;
    /**
     * Starts false, so the wizard cannot be finished until an activation run reaches its end.
     * Nothing in this class resets it.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Stored by readSettings. A run swaps its option buttons and restores them only on failure.
     */
    private WizardDescriptor wd;
    private JButton btnActivate;
    private final ConfigurationMerger merger = new ConfigurationMerger();
    /**
     * Maps each reachable member's hostname to its model for the current run. merge fills it, the
     * restart and polling loops read it, and it is cleared at the start and end of every run.
     */
    private final Map<String, TeraSwitchDataModel> connections = new HashMap<>();
    /**
     * Used as the parent of the result dialogs and of the protocol save action.
     */
    private JPanel mainPanel = null;

    public GridActivateWizardPanel(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        // Builds the panel from top to bottom: a title, three numbered instruction steps, the slot
        // table, the Activate button, the protocol message panel, and a right-aligned button that
        // saves the protocol.
        mainPanel = new JPanel(new VerticalLayout(2));
        mainPanel.setName(GridActivateWizardPanel.class.getCanonicalName());

        final JLabel lblTitle = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.title"));
        lblTitle.setName("WizardPanel.info.title");
        mainPanel.add(lblTitle);

        OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step1"));
        lblStep1.setName("GridActivateWizardPanel.info.step1");
        mainPanel.add(lblStep1);

        OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step2"));
        lblStep2.setName("GridActivateWizardPanel.info.step2");
        mainPanel.add(lblStep2);
        
        OrderedListLabel lblStep3 = new OrderedListLabel("3", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step3"));
        mainPanel.add(lblStep3);

        mainPanel.add(new JLabel(" "));

        final JLabel lblSlot = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.slot"));
        lblSlot.setName("GridActivateWizardPanel.slot");
        mainPanel.add(lblSlot);

        // The slot table shows five columns from the activate model. Preferred widths are set only
        // for the first four, so the fifth keeps its default width.
        activateModel = new DefaultActivateConfigOnSwitchModel(lm);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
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
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setPreferredSize(new Dimension(150, 130));
        mainPanel.add(pane);

        final JPanel buttonPanel = new JPanel();
        btnActivate = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.btn.activate"));
        // The listener is kept in a field so the selection listener and readSettings can reach the
        // same instance.
        btnActivate.addActionListener(activateListener = new ActivateActionListener());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Activate is enabled only when a row is selected and the member list is
                // non-empty. For example, selecting a slot before readSettings has supplied
                // members leaves the button disabled.
                btnActivate.setEnabled(table.getSelectedRow() > -1 && activateListener.isEnabled());
            }
        });
        buttonPanel.add(btnActivate);
        mainPanel.add(buttonPanel);

        mainPanel.add(new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.update.protocol")));
        mainPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));

        final JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSave = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.save.protocol"));
        btnSave.addActionListener(new MessagePanel.SaveActionListener(mainPanel, messagePanel));
        savePanel.add(btnSave);
        mainPanel.add(savePanel);

        messagePanel.setPreferredSize(new Dimension(150, 130));

        return mainPanel;
    }

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        this.wd = data;
        // Copies the merged list into a new ArrayList, so appending deleted members does not
        // change the collection stored in the wizard property.
        final List<GridWizardData> collection = new ArrayList<>((Collection) data.getProperty(GridMergeWizardPanel.class.getName()));
        final Collection<GridWizardData> deletedDataCollection = (Collection<GridWizardData>) data.getProperty("AccessWizardPanel.data.deleted");
        // A deleted member is appended only when no member with the same hostname is already in
        // the list. For example, merged [a, b] and deleted [b, c] give [a, b, c].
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
        activateListener.setDataCollection(collection);
        // Posts the slot table refresh to the request processor instead of reloading the table
        // inline.
        TeraRequestProcessor.getDefault(lm).post(() -> {
            activateModel.refresh();
        });
        // Stays disabled until the user selects a row again, which fires the selection listener.
        btnActivate.setEnabled(false);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.commit();
        }
    }

    /**
     * Holds the member list and the local model, and carries out one activation run for each
     * button press.
     */
    private final class ActivateActionListener implements ActionListener {

        /**
         * Stays empty until setDataCollection is called. Both isEnabled and actionPerformed treat
         * an empty list as nothing to do.
         */
        private Collection<GridWizardData> collection = Collections.emptyList();
        /**
         * Looked up once, when createComponent creates the listener. A model put into the lookup
         * later is not seen here.
         */
        private final TeraSwitchDataModel model;
        /**
         * Collects the hostnames seen offline during the disconnect wait. It is a
         * CopyOnWriteArrayList because pool threads add to it while the waiting loop reads its
         * size.
         */
        private final List<String> disconnectionList = new CopyOnWriteArrayList<>();

        ActivateActionListener() {
            this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        }

        public void setDataCollection(Collection<GridWizardData> collection) {
            this.collection = collection;
        }

        public boolean isEnabled() {
            return collection != null && !collection.isEmpty();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The whole run is posted to the request processor. The two waits below can take many
            // minutes, and running them there keeps them off the thread that delivered the click.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                if (!collection.isEmpty()) {
                    // The current wizard buttons are saved so the finally block can restore them
                    // if the run fails.
                    final Object[] buttons = wd.getOptions();
                    boolean isSuccessful = false;
                    connections.clear();
                    btnActivate.setEnabled(false);
                    wd.setOptions(new Object[]{WizardDescriptor.FINISH_OPTION});
                    try {
                        // If merge throws ConfigException, BusyException or
                        // DeviceConnectionException, no matrix is activated and control goes
                        // straight to the failure handling.
                        merge();
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart.title"));
                        int matrixCounter = 0;
                        String hostname = null;
                        // Each remote model activates the selected slot first. The local model,
                        // recognised with equals, is remembered and activated after all the
                        // others. matrixCounter counts every activation, so three connections
                        // including the local one give 3.
                        for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                            final TeraSwitchDataModel connectionModel = entry.getValue();
                            if (model.equals(connectionModel)) {
                                hostname = entry.getKey();
                                continue;
                            }
                            connectionModel.activateConfig(table.getSelectedRow());
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", entry.getKey()));
                            matrixCounter++;
                        }
                        if (hostname != null) {
                            model.activateConfig(table.getSelectedRow());
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", hostname));
                            matrixCounter++;
                        }
                        messagePanel.startProgress(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.wait"));
                        // Polls once a second until as many distinct hosts have been seen offline
                        // as were activated, for at most 600 rounds, the same 600 s as the
                        // reconnect wait below. An interrupted invokeAll sets matrixCounter to 0,
                        // which ends this loop and makes the reconnect wait below skip.
                        int disconnectLoops = 600;
                        while (disconnectionList.size() < matrixCounter && disconnectLoops > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            disconnectLoops--;
                            // Each round builds new callables, one per connection. invokeAll waits
                            // until all of them have finished, so the size check in the loop
                            // condition sees this round's results.
                            final List<Callable<Boolean>> callables = new ArrayList<>();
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
                        // Logs the target count, not the number of hosts actually seen offline.
                        LOG.log(System.Logger.Level.INFO, "All {0} matrices disconnected", matrixCounter);
                        // Worked out before the list is cleared. Clearing it leaves the list empty
                        // for the next run.
                        final boolean disconnectTimedOut = disconnectionList.size() < matrixCounter;
                        disconnectionList.clear();
                        int connectCounter = 0;
                        // 120 rounds of 5 s give the matrices at most 600 s (10 minutes) to come
                        // back. If not all of them went offline in time, the wait is skipped and
                        // the run is reported as failed.
                        int maxLoops = disconnectTimedOut ? 0 : 120;
                        while (connectCounter < matrixCounter && maxLoops > 0) {
                            // Reset every round, so it counts only the connections that report
                            // connected in this pass. The wait ends once that count reaches
                            // matrixCounter.
                            connectCounter = 0;
                            try {
                                Thread.sleep(5000);
                                // A round is used up only after a full sleep. An interrupted sleep
                                // does not lower maxLoops.
                                maxLoops--;
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }

                            for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                entry.getValue().checkConnectivity();
                                if (entry.getValue().isConnected()) {
                                    connectCounter++;
                                }
                            }
                        }
                        // maxLoops is zero either because the wait was skipped or because all 120
                        // rounds ran out. Both cases are reported as failure, even when the last
                        // matrix reconnected during the final round.
                        if (maxLoops == 0) {
                            String message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.failed1");
                            messagePanel.stopProgress(message, Constants.Severity.ERROR);
                            showMessageDialog(message, JOptionPane.ERROR_MESSAGE);
                        } else {
                            String message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.success1");
                            messagePanel.stopProgress(message, Constants.Severity.INFO);
                            showMessageDialog(message, JOptionPane.INFORMATION_MESSAGE);
                            message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.success2");
                            messagePanel.info(message);
                            message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.success3");
                            messagePanel.info(message);
                        }

                        // Reached after either the success or the failure message. The wizard
                        // becomes finishable, and the finally block keeps the Finish-only buttons.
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
                        // Cleared on every exit, so no model from this run is left for the next
                        // press.
                        connections.clear();
                        if (!isSuccessful) {
                            final String message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.failed2");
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
         * Runs on a pool thread. It refreshes the member's connectivity and, when the member is
         * offline, records its hostname once. invokeAll discards the returned flag.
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
         * Prepares and sends the grid configuration in four phases: it loads every reachable
         * member, aligns their SSL settings, merges all members into the local model, and writes a
         * configuration file to each host. Remote hosts that are not deleted receive the merged
         * model with their own system and network data filled in.
         */
        private void merge() throws ConfigException, BusyException, DeviceConnectionException {
            final Map<String, TeraSwitchDataModel> externalConnections = new HashMap<>();
            // The local model's API address. A member with this hostname uses the local model
            // instead of opening a second connection.
            final String hostname = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData());
            // Always the local model. Every merge writes into it, and it is the source of the
            // files sent to members that are not deleted.
            TeraSwitchDataModel destinationModel = model;
            String destinationHost = hostname;

            // Resets each local matrix entry to its defaults. The threshold is raised to local
            // changes for the edit and then restored, the same pattern used before every setter in
            // this class.
            for (MatrixData md : destinationModel.getConfigData().getMatrixDatas()) {
                Threshold oldThreshold = md.getThreshold();
                md.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                md.initDefaults();
                md.setThreshold(oldThreshold);
            }

            for (GridWizardData accessData : collection) {
                // Members whose hostname IpUtil reports as deactivated are skipped in loading and
                // in merging.
                if (!IpUtil.isDeactivated(accessData.getHostname())) {
                    try {
                        TeraSwitchDataModel externalModel;
                        if (accessData.getHostname().equals(hostname)) {
                            externalModel = model;
                        } else {
                            // A remote member is opened at level 12, reloaded and checked for
                            // connectivity, then recorded in both maps. A ConfigException or
                            // BusyException only logs, which leaves the member out of connections
                            // so every later phase skips it.
                            externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
                            externalModel.setLevel(12);
                            externalModel.reloadConfigData();
                            externalModel.checkConnectivity();
                            externalConnections.put(accessData.getHostname(), externalModel);
                        }
                        connections.put(accessData.getHostname(), externalModel);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, "matrix not reachable", ex);
                    }
                }
            }

            // Runs once all members are loaded, so the SSL decision sees every model in
            // connections.
            checkAndFixSSLSettings();

            /* do the merge first */
            int portOffset = 0;
            // Members marked for merge add their port count to portOffset in list order. For
            // example, merged members with 48 and 32 ports give offsets 0 and 48, and a third
            // member would start at 80. The local member is not merged into itself, but its ports
            // still count.
            for (GridWizardData accessData : collection) {
                if (!IpUtil.isDeactivated(accessData.getHostname())) {
                    TeraSwitchDataModel externalModel = connections.get(accessData.getHostname());
                    if (externalModel != null) {
                        if (accessData.isMerge()) {
                            if (!destinationModel.equals(externalModel)) {
                                messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.merge", accessData.getHostname(), destinationHost));
                                merger.merge(destinationModel, externalModel, accessData.isKeepID(), portOffset, messagePanel);
                            }
                            portOffset += accessData.getPortCount();
                        }

                        // Rebuilds the grid matrix table after each member unless that member is
                        // deleted. The model is then committed with the member's UI threshold.
                        if (!accessData.isStatusDelete()) {
                            fillMatrixData(destinationModel.getConfigData());
                        }
                        destinationModel.commit(externalModel.getUIThreshold());
                    }
                }
            }

            /* send to devices */
            for (GridWizardData accessData : collection) {
                // Handles only the local host. If it is marked deleted, its grid settings are
                // removed first, and then the file for the selected slot row is written to it.
                if (accessData.getHostname().equals(hostname)) {
                    if (accessData.isStatusDelete()) {
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                        removeFromGrid(model.getConfigData());
                    }
                    /* prepare file */
                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));
                    int selectedRow = table.getSelectedRow();
                    final String filename = activateModel.getFileName(selectedRow);
                    // Writes the local model, which now holds the merged configuration.
                    destinationModel.writeServerFile(accessData.getHostname(), "config/", filename);
                }
            }

            /* fill SystemConfigData */
            for (GridWizardData accessData : collection) {
                // Covers remote members reached in this run. Members that failed to load or are
                // deactivated are not in externalConnections.
                if (!accessData.getHostname().equals(hostname) && externalConnections.containsKey(accessData.getHostname())) {
                    TeraSwitchDataModel model = externalConnections.get(accessData.getHostname());
                    TeraSwitchDataModel mergedModel = destinationModel;
                    // A deleted member gets its own configuration with the grid settings removed,
                    // instead of the merged model.
                    if (accessData.isStatusDelete()) {
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                        removeFromGrid(model.getConfigData());
                        mergedModel = model;
                    } else {
                        /* copy system info and network data */
                        updateSystemData(mergedModel.getConfigData().getSystemConfigData().getSystemData(), accessData);
                        // The local model takes this member's names and its network presets, so
                        // the file written next carries that host's own addresses. Each later
                        // member overwrites them in turn.
                        copyNetworkData(model, destinationModel);
                    }
                    /* write file to matrix */
                    mergedModel.commit(mergedModel.getUIThreshold());
                    // The send message and file write come right after the commit, before the next
                    // member changes the shared merged model.
                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));
                    int selectedRow = table.getSelectedRow();
                    final String filename = activateModel.getFileName(selectedRow);
                    mergedModel.writeServerFile(accessData.getHostname(), "config/", filename);
                }
            }
            externalConnections.clear();
        }

        /**
         * If any member has SSL on in network preset 1, the setting is made the same on all
         * members. It is turned off if any member's firmware is Nios and on otherwise. For
         * example, with three members, one using SSL and another running Nios, all three end with
         * SSL off. If no member uses SSL, nothing changes.
         */
        private void checkAndFixSSLSettings() {
            boolean isSSLActive = false;
            boolean hasNios = false;
            for (TeraSwitchDataModel model : connections.values()) {
                SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                boolean isSSL = systemConfigData.getNetworkDataPreset1().isSSL();
                if (isSSL) {
                    isSSLActive = true;
                }
                try {
                    int gridPosition = Utilities.getGridPosition(model, systemConfigData.getSystemData().getDevice());
                    ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, gridPosition, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.isInitialized() && ModuleData.isNios(mfd.getName())) {
                        hasNios = true;
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }
            if (isSSLActive) {
                for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                    NetworkData networkData = entry.getValue().getConfigData().getSystemConfigData().getNetworkDataPreset1();
                    Threshold oldThreshold = networkData.getThreshold();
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
         * Copies the DHCP flag and the four address, netmask and gateway triples of both network
         * presets from the source to the destination. The DHCP flag is set under the destination's
         * existing threshold, and the address fields under the local-changes threshold.
         */
        private void copyNetworkData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel) {
            NetworkData srcNetworkData1 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();
            NetworkData dstNetworkData1 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();
            NetworkData srcNetworkData2 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();
            NetworkData dstNetworkData2 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();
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
         * Turns the grid on and writes one matrix entry for each member that is not deleted, using
         * consecutive indexes in list order. For example, [a, b (deleted), c] gives entry 0 for a
         * and entry 1 for c. The entry matching the local hostname also updates the system data.
         */
        private void fillMatrixData(ConfigData configData) {
            int index = 0;
            // The hostname comes from the listener's local model, not from the configData
            // argument.
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final String hostname = Utilities.getApiNetworkAddress(systemConfigData);

            final MatrixGridData matrixGridData = configData.getSystemConfigData().getMatrixGridData();
            Threshold oldThreshold = matrixGridData.getThreshold();
            matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixGridData.setMatrixGridEnabled(true);
            matrixGridData.setThreshold(oldThreshold);

            for (GridWizardData accessData : collection) {
                if (accessData.isStatusDelete()) {
                    continue;
                }
                if (hostname.equals(accessData.getHostname())) {
                    updateSystemData(configData.getSystemConfigData().getSystemData(), accessData);
                }
                MatrixData matrixData = configData.getMatrixData(index);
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
         * Turns the grid flag off and resets every matrix entry to its defaults, each edit wrapped
         * in the threshold raise and restore.
         */
        private void removeFromGrid(ConfigData configData) {
            final MatrixGridData matrixGridData = configData.getSystemConfigData().getMatrixGridData();
            Threshold oldThreshold = matrixGridData.getThreshold();
            matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixGridData.setMatrixGridEnabled(false);
            matrixGridData.setThreshold(oldThreshold);
            for (MatrixData matrixData : configData.getMatrixDatas()) {
                final Threshold oldMatrixDataThreshold = matrixData.getThreshold();
                matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                matrixData.initDefaults();
                matrixData.setThreshold(oldMatrixDataThreshold);
            }
        }

        /**
         * Writes the member's device and grid name, and its info only when info is enabled. It
         * always clears the slave, synchronize and echo-only flags.
         */
        private void updateSystemData(SystemData systemData, GridWizardData accessData) {
            Threshold oldThreshold = systemData.getThreshold();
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

        private void showMessageDialog(String message, int type) {

            // The dialog uses mainPanel as its parent and the panel's shared dialog title.
            OptionPane.showMessageDialog(mainPanel, message, NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msgbox.title"), type);
        }
    }
}
