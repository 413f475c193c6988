/*
 * A NetBeans wizard step that pushes a merged matrix-grid configuration to several matrices and
 * then activates it on all of them. readSettings gathers the GridWizardData entries from the merge
 * step and the deleted entries, hands them to the Activate button's listener, and refreshes the
 * config-slot table in the background. Pressing Activate runs a job on the request processor.
 * merge() fills the shared connections map, merges every entry into the model found in the lookup,
 * and writes the file named in the selected table row to each host. The job then activates that
 * slot everywhere, waits for every matrix to drop off and come back, and reports the progress in
 * the message panel. When the job ends without an exception, isValid becomes true so the wizard
 * can finish, and storeSettings commits the lookup's model.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.online;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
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
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * A self-validating wizard page. Its validity comes only from the isValid flag, which only the
 * activation job sets, and each change is announced through fireChangeEvent.
 */
public class GridActivateWizardPanel extends AbstractWizardPanel.Active<Component> {

    private static final Logger LOG = Logger.getLogger(GridActivateWizardPanel.class.getName());

    /**
     * Source of the TeraSwitchDataModel used as the local and destination matrix. It is also
     * passed to the table model and to the request processor.
     */
    private final LookupModifiable lm;
    /**
     * Created in createComponent and later given its data by readSettings, so createComponent must
     * have run before readSettings, or that call dereferences null.
     */
    private ActivateActionListener activateListener;
    private MessagePanel messagePanel;
    /**
     * Table model whose selected row index is passed to activateConfig as the slot, and whose
     * column 0 gives the config file name written by merge.
     */
    private DefaultActivateConfigOnSwitchModel activateModel;
    private ExtTable table;
    /**
     * Starts false and is set true only at the end of the activation job's try block. Nothing
     * resets it, so once true it stays true for this panel instance.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Stored by readSettings. The activation job reduces its options to FINISH only and restores
     * the saved options if the job fails.
     */
    private WizardDescriptor wd;
    private JButton btnActivate;
    private final ConfigurationMerger merger = new ConfigurationMerger();
    /**
     * Hostname to model for every non-deactivated entry. merge() fills it, the wait loops read it,
     * and it is cleared at the start and end of each job, all on the request-processor thread.
     */
    private final Map<String, TeraSwitchDataModel> connections = new HashMap<>();
    /**
     * Kept as the parent component for the result dialogs and the protocol save action.
     */
    private JPanel mainPanel = null;

    /**
     * Only stores the lookup holder; the UI is built lazily by createComponent.
     */
    public GridActivateWizardPanel(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        // Vertical stack with a 2-pixel gap; the components are added top to bottom in the order
        // shown below.
        mainPanel = new JPanel(new VerticalLayout(2));
        mainPanel.setName(GridActivateWizardPanel.class.getCanonicalName());

        mainPanel.add(new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.title")));
        mainPanel.add(new OrderedListLabel("1", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step1")));
        mainPanel.add(new OrderedListLabel("2", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step2")));
        mainPanel.add(new OrderedListLabel("3", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step3")));
        mainPanel.add(new JLabel(" "));

        mainPanel.add(new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.slot")));

        // The model is created inline and kept in activateModel so readSettings can refresh it.
        // The column widths set next assume the model has at least four columns.
        table = CommonTableUtility.createTable(activateModel = new DefaultActivateConfigOnSwitchModel(lm), null);
        table.getColumnModel().getColumn(0).setPreferredWidth(55);
        table.getColumnModel().getColumn(1).setPreferredWidth(80);
        table.getColumnModel().getColumn(2).setPreferredWidth(180);
        table.getColumnModel().getColumn(3).setPreferredWidth(75);
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setPreferredSize(new Dimension(150, 130));
        mainPanel.add(pane);

        final JPanel buttonPanel = new JPanel();
        btnActivate = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.btn.activate"));
        // The listener instance is kept in a field because readSettings must later hand it the
        // entry collection.
        btnActivate.addActionListener(activateListener = new ActivateActionListener());
        // Selection changes are the only thing that re-enables Activate after readSettings
        // disables it.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Activate is enabled only while a row is selected.
                btnActivate.setEnabled(table.getSelectedRow() > -1);
            }
        });
        buttonPanel.add(btnActivate);

        mainPanel.add(buttonPanel);

        mainPanel.add(new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.update.protocol")));
        // The activation job writes its merge, restart and result messages here, and the save
        // button below is wired to this same panel.
        mainPanel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));

        final JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton btnSave = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.save.protocol"));
        btnSave.addActionListener(new MessagePanel.SaveActionListener(mainPanel, messagePanel));
        savePanel.add(btnSave);

        mainPanel.add(savePanel);
        // The preferred size is set after the panel was added; it takes effect at the next layout.
        messagePanel.setPreferredSize(new Dimension(150, 130));

        return mainPanel;
    }

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        // Kept so the activation job can swap and restore the wizard's buttons.
        wd = data;
        // Copied into a new list so that adding deleted entries below does not change the wizard
        // property's own collection. A missing property makes the ArrayList constructor throw
        // NullPointerException.
        final List<GridWizardData> collection = new ArrayList<>((Collection<GridWizardData>) data.getProperty(GridMergeWizardPanel.class.getName()));

        final Collection<GridWizardData> deletedDataCollection = (Collection<GridWizardData>) data.getProperty("AccessWizardPanel.data.deleted");
        // Adds each deleted entry whose hostname is not already listed. Example: list A,B and
        // deleted B,C give A,B,C, with the merge step's B kept. A second deleted C is then found
        // in the list and skipped.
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

        // The listener keeps this list reference, so the entries seen by Activate are exactly
        // those gathered here.
        activateListener.setDataCollection(collection);

        // The table refresh runs off the event thread; until it completes, the table may show old
        // rows.
        TeraRequestProcessor.getDefault(lm).post(() -> activateModel.refresh());

        // Disabled until the user selects a slot row; the selection listener turns it back on.
        btnActivate.setEnabled(false);
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Commits the lookup's model when leaving the page, whether or not activation ran; with no
        // model in the lookup, nothing happens.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.commit();
        }
    }

    /**
     * Runs the whole merge, send, activate and wait sequence for the entries given by
     * setDataCollection.
     */
    private final class ActivateActionListener implements ActionListener {

        /**
         * Empty until readSettings supplies the list; the job returns immediately while it is
         * empty.
         */
        private Collection<GridWizardData> collection = Collections.emptyList();
        /**
         * Looked up once when createComponent builds the listener. It serves as both the local
         * matrix and the merge destination and is dereferenced without a null check.
         */
        private final TeraSwitchDataModel model;
        /**
         * Distinct hostnames seen offline during the disconnect wait. The executor threads running
         * the connectivity callables write to it concurrently.
         */
        private final List<String> disconnectionList = new CopyOnWriteArrayList<>();

        public ActivateActionListener() {
            this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        }

        public void setDataCollection(final Collection<GridWizardData> collection) {
            this.collection = collection;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Runs off the event thread because the job sleeps for up to several minutes while
            // waiting.
            TeraRequestProcessor.getDefault(lm).post(new Runnable() {

                @Override
                public void run() {
                    // With no entries, the job returns before touching the buttons or the message
                    // panel.
                    if (collection.isEmpty()) {
                        return;
                    }

                    // The original wizard options are saved so the finally block can restore them
                    // if the job fails.
                    final Object[] buttons = wd.getOptions();
                    boolean isSuccessful = false;
                    connections.clear();
                    btnActivate.setEnabled(false);
                    wd.setOptions(new Object[]{WizardDescriptor.FINISH_OPTION});

                    try {
                        // May throw the three checked exceptions; each one skips everything up to
                        // its catch block, and the finally block then reports failure.
                        merge();

                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart.title"));

                        int matrixCounter = 0;
                        String hostname = null;

                        // Activates every other connected matrix first and remembers the local
                        // model's hostname, so the local model is activated last, after the loop.
                        for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                            final TeraSwitchDataModel connectionModel = entry.getValue();

                            // merge() maps the local hostname to model itself, which is how that
                            // entry is recognised here.
                            if (model.equals(connectionModel)) {
                                hostname = entry.getKey();
                                continue;
                            }
                            // The slot is the table's currently selected row index, read again at
                            // each call.
                            connectionModel.activateConfig(table.getSelectedRow());
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", entry.getKey()));
                            // Counts activated matrices. Example: three connections including the
                            // local one give 3.
                            ++matrixCounter;
                        }

                        if (hostname != null) {
                            model.activateConfig(table.getSelectedRow());
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", hostname));
                            ++matrixCounter;
                        }

                        messagePanel.startProgress(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.wait"));
                        // Polls once a second until every activated matrix has been seen
                        // disconnected at least once, for at most 600 rounds, the same 600 s as the
                        // reconnect wait below. If invokeAll is interrupted, matrixCounter drops to
                        // 0, which ends this loop and makes the reconnect loop below run zero times.
                        int disconnectLoops = 600;
                        while (disconnectionList.size() < matrixCounter && disconnectLoops > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            --disconnectLoops;

                            // One callable per connection each round, including hosts already
                            // recorded. invokeAll waits for all of them, so a round lasts at least
                            // one second plus the slowest check.
                            final List<Callable<Boolean>> callables = new ArrayList<>();
                            for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                callables.add(createIsConnectedCallable(entry));
                            }

                            final ExecutorService executor = Executors.newCachedThreadPool();
                            try {
                                executor.invokeAll(callables);
                            } catch (InterruptedException ex) {
                                LOG.log(Level.SEVERE, null, ex);
                                matrixCounter = 0;
                            }
                        }
                        LOG.log(Level.INFO, "All {0} matrices disconnected", matrixCounter);
                        // Must be computed before the list is cleared. Example: matrixCounter 3
                        // and only 2 hosts seen offline after 600 rounds gives true, so the
                        // reconnect wait is skipped.
                        final boolean disconnectTimedOut = disconnectionList.size() < matrixCounter;
                        // Cleared because the listener, and therefore this list, is reused by the
                        // next Activate press.
                        disconnectionList.clear();

                        int connectCounter = 0;
                        // Waits at most 120 rounds of 5 s, which is 10 minutes, for reconnection.
                        // connectCounter is reset every round, so all matrices must be connected
                        // in the same round. An interrupted sleep does not use up a round. If not
                        // all of them went offline in time, the wait is skipped and the run is
                        // reported as failed.
                        int maxLoops = disconnectTimedOut ? 0 : 120;
                        while (connectCounter < matrixCounter && maxLoops > 0) {
                            // Example with 3 matrices: a round that finds 2 connected leaves
                            // connectCounter 2 and loops again; a round finding all 3 ends the
                            // loop with maxLoops still above 0.
                            connectCounter = 0;
                            try {
                                Thread.sleep(5000);
                                --maxLoops;
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }

                            for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                entry.getValue().checkConnectivity();
                                if (entry.getValue().isConnected()) {
                                    ++connectCounter;
                                }
                            }
                        }

                        // maxLoops is 0 when the disconnect wait timed out or all 120 rounds were
                        // used. If the last allowed round is the one that finds every matrix
                        // connected, maxLoops is also 0 and the failure text is shown. With
                        // matrixCounter 0 the loop never runs, maxLoops stays 120, and the success
                        // text is shown.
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

                        // Reached after either branch above. The page becomes valid, and
                        // isSuccessful true keeps the finally block from restoring the buttons, so
                        // only FINISH remains.
                        isValid.getAndSet(true);
                        isSuccessful = true;
                        fireChangeEvent();
                    } catch (ConfigException ex) {
                        isSuccessful = false;
                        LOG.log(Level.SEVERE, null, ex);
                    } catch (BusyException ex) {
                        isSuccessful = false;
                        LOG.log(Level.WARNING, null, ex);
                    } catch (DeviceConnectionException ex) {
                        isSuccessful = false;
                        LOG.log(Level.WARNING, null, ex);
                    } finally {
                        // The job ends with an empty map whatever the outcome, so the next job
                        // starts from fresh connections.
                        connections.clear();
                        // On failure, Activate and the saved wizard options come back so the user
                        // can retry.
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
         * Checks one connection and records its hostname when offline; the job ignores the
         * returned flag and only reads disconnectionList.
         */
        private Callable<Boolean> createIsConnectedCallable(final Map.Entry<String, TeraSwitchDataModel> entry) {
            return () -> {
                entry.getValue().checkConnectivity();
                boolean isConnected = entry.getValue().isConnected();
                if (!isConnected) {
                    LOG.log(Level.INFO, "{0} isConnected:  {1}", new Object[]{entry.getKey(), isConnected});
                    // Keeps at most one entry per host, so the list size counts distinct offline
                    // hosts for the comparison with matrixCounter.
                    if (!disconnectionList.contains(entry.getKey())) {
                        disconnectionList.add(entry.getKey());
                    }
                }
                return isConnected;
            };
        }

        /**
         * Builds the connections, aligns SSL, merges every entry into the local model, then writes
         * the selected slot's file to the local host and to every other loaded host. Any exception
         * stops the rest of the sequence.
         */
        private void merge() throws ConfigException, BusyException, DeviceConnectionException {
            final Map<String, TeraSwitchDataModel> externalConnections = new HashMap<>();

            final String hostname;
            byte[] address;
            // Takes the local matrix's current address from network data 2 on a secondary CPU and
            // from network data 1 otherwise. Its string form is matched against the entry
            // hostnames.
            if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                address = model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress();
            } else {
                address = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress();
            }
            hostname = IpUtil.getAddressString(address);

            // get the model from the target matrix
            final TeraSwitchDataModel destinationModel;
            final String destinationHost;

            // The destination is always the local model; every merge result accumulates in it.
            destinationModel = model;
            destinationHost = hostname;

            // reset the matrix data of the model to defaults
            for (MatrixData md : destinationModel.getConfigData().getMatrixDatas()) {
                Threshold oldThreshold = md.getThreshold();
                md.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                md.initDefaults();
                md.setThreshold(oldThreshold);
            }

            TeraSwitchDataModel externalModel;
            for (GridWizardData accessData : collection) {
                // Deactivated hostnames are skipped here, so they never enter connections and are
                // neither merged, activated nor polled.
                if (!IpUtil.isDeactivated(accessData.getHostname())) {
                    if (accessData.getHostname().equals(hostname)) {
                        externalModel = model;
                    } else {
                        // A remote model is fetched from the manager, set to level 10, reloaded
                        // and checked before use. Only remote models go into externalConnections.
                        externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
                        externalModel.setLevel(10);
                        externalModel.reloadConfigData();
                        externalModel.checkConnectivity();
                        externalConnections.put(accessData.getHostname(), externalModel);
                    }
                    // Keyed by hostname, so a repeated hostname keeps only the last model stored.
                    connections.put(accessData.getHostname(), externalModel);
                }
            }

            // Runs after all models are loaded because the SSL decision covers every connection.
            checkAndFixSSLSettings();

            // merge the configuration
            TeraSwitchDataModel tmpModel;
            // Sum of the port counts of earlier merged entries. Example: merged entries with 16,
            // 32 and 48 ports get offsets 0, 16 and 48. An entry for the local host still adds its
            // count although it is not merged into itself.
            int portOffset = 0;
            for (GridWizardData accessData : collection) {
                if (!IpUtil.isDeactivated(accessData.getHostname())) {
                    tmpModel = connections.get(accessData.getHostname());
                    if (tmpModel != null) {
                        if (accessData.isMerge()) {
                            if (!destinationModel.equals(tmpModel)) {
                                messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class,
                                        "GridActivateWizardPanel.msg.merge", accessData.getHostname(), destinationHost));
                                merger.merge(destinationModel, tmpModel, accessData.isKeepID(), portOffset, messagePanel);
                            }
                            portOffset += accessData.getPortCount();
                        }
                        // Runs once per non-deleted entry, and each call rewrites every slot from
                        // the whole collection.
                        if (!accessData.isStatusDelete()) {
                            fillMatrixData(destinationModel.getConfigData());
                        }
                        // The destination is committed with the UI threshold of the model just
                        // processed.
                        destinationModel.commit(tmpModel.getUIThreshold());
                    }
                }
            }

            // send new configuration to the target matrix
            for (GridWizardData accessData : collection) {
                // Only the local host's entry is handled here. A deleted local entry first gets
                // grid mode turned off, and then the file named in column 0 of the selected row is
                // written to the config/ folder on that host.
                if (accessData.getHostname().equals(hostname)) {
                    if (accessData.isStatusDelete()) {
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                        removeFromGrid(model.getConfigData());
                    }
                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));

                    final int selectedRow = table.getSelectedRow();
                    final String filename = (String) table.getValueAt(selectedRow, 0);

                    destinationModel.writeServerFile(accessData.getHostname(), "config/", filename);
                }
            }

            // send new configuration to any other matrices
            for (GridWizardData accessData : collection) {
                // A deleted remote host gets its own model with grid mode off. Any other remote
                // host gets the destination model, after that model receives this entry's system
                // data and the host's own network presets. Because destinationModel itself is
                // changed, each iteration overwrites the values left by the previous one before
                // its file is written.
                if (!accessData.getHostname().equals(hostname) && externalConnections.containsKey(accessData.getHostname())) {
                    // This local variable shadows the listener's model field within this loop.
                    final TeraSwitchDataModel model = externalConnections.get(accessData.getHostname());
                    final TeraSwitchDataModel mergedModel;
                    if (accessData.isStatusDelete()) {
                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                        mergedModel = model;
                        removeFromGrid(mergedModel.getConfigData());
                    } else {
                        mergedModel = destinationModel;
                        updateSystemData(mergedModel.getConfigData().getSystemConfigData().getSystemData(), accessData);
                        copyNetworkData(model, destinationModel);
                    }
                    mergedModel.commit(mergedModel.getUIThreshold());

                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));

                    final int selectedRow = table.getSelectedRow();
                    final String filename = (String) table.getValueAt(selectedRow, 0);
                    mergedModel.writeServerFile(accessData.getHostname(), "config/", filename);
                }
            }

            externalConnections.clear();
        }

        /**
         * Checks and fixes the SSL settings of the models. If SSL is
         * enabled on any matrix, it will be disabled on all matrices when a
         * NiosII matrix is present. Otherwise SSL will be enabled on all
         * matrices.
         */
        private void checkAndFixSSLSettings() {
            boolean isSSLActive = false;
            boolean hasNios = false;

            for (TeraSwitchDataModel model : connections.values()) {
                // One model with SSL on preset 1 is enough to trigger the adjustment below.
                boolean isSSL = model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isSSL();
                if (isSSL) {
                    isSSLActive = true;
                }

                try {
                    // The firmware version is read with a cache-preferring rule. A BusyException
                    // is logged, and that model then counts as not matching the prefix.
                    String version = model.getFirmwareData().getMVersion(0, (byte) 0, (byte) 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    if (version != null && version.startsWith("MATX")) {
                        hasNios = true;
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }

            // When no model has SSL on preset 1, no network settings are changed.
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
         * Copies the DHCP flag, address, netmask and gateway of presets 1 and 2 from the source
         * model to the destination model. The DHCP flag is set under the destination's existing
         * threshold, and the other values under the local-changes threshold.
         */
        private void copyNetworkData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel) {
            NetworkData srcNetworkData1 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();
            NetworkData dstNetworkData1 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();
            NetworkData srcNetworkData2 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();
            NetworkData dstNetworkData2 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();

            Threshold oldThreshold = dstNetworkData1.getThreshold();
            dstNetworkData1.setDhcp(srcNetworkData1.isDhcp());
            dstNetworkData1.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            dstNetworkData1.setAddress(srcNetworkData1.getAddress());
            dstNetworkData1.setNetmask(srcNetworkData1.getNetmask());
            dstNetworkData1.setGateway(srcNetworkData1.getGateway());
            dstNetworkData1.setThreshold(oldThreshold);

            oldThreshold = dstNetworkData2.getThreshold();
            dstNetworkData2.setDhcp(srcNetworkData2.isDhcp());
            dstNetworkData2.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            dstNetworkData2.setAddress(srcNetworkData2.getAddress());
            dstNetworkData2.setNetmask(srcNetworkData2.getNetmask());
            dstNetworkData2.setGateway(srcNetworkData2.getGateway());
            dstNetworkData2.setThreshold(oldThreshold);
        }

        /**
         * Turns on grid mode and fills slots 0 to n-1 with the non-deleted entries in collection
         * order. Example: A deleted, then B and C, give slot 0 for B and slot 1 for C. The local
         * host's entry also updates the system data.
         */
        private void fillMatrixData(final ConfigData configData) {
            int index = 0;
            final String hostname;

            byte[] address;
            if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                address = model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress();
            } else {
                address = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress();
            }
            hostname = IpUtil.getAddressString(address);

            // activate matrix grid mode
            MatrixGridData matrixGridData = configData.getSystemConfigData().getMatrixGridData();

            Threshold oldThreshold = matrixGridData.getThreshold();
            matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixGridData.setMatrixGridEnabled(true);
            matrixGridData.setThreshold(oldThreshold);

            MatrixData matrixData;
            for (GridWizardData accessData : collection) {
                if (!accessData.isStatusDelete()) {
                    if (hostname.equals(accessData.getHostname())) {
                        updateSystemData(configData.getSystemConfigData().getSystemData(), accessData);
                    }

                    // Slot indices count only the non-deleted entries; slots beyond them keep the
                    // defaults set at the start of merge.
                    matrixData = configData.getMatrixData(index);
                    oldThreshold = matrixData.getThreshold();
                    matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                    matrixData.setStatusActive(true);
                    matrixData.setDevice(accessData.getDevicename());
                    matrixData.setPortCount(accessData.getPortCount());
                    matrixData.setThreshold(oldThreshold);
                    ++index;
                }
            }
        }

        /**
         * Only the grid-enabled flag is cleared; the matrix slots stay as they are.
         */
        private void removeFromGrid(final ConfigData configData) {
            // deactivate matrix grid mode
            MatrixGridData matrixData = configData.getSystemConfigData().getMatrixGridData();
            Threshold oldThreshold = matrixData.getThreshold();
            matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixData.setMatrixGridEnabled(false);
            matrixData.setThreshold(oldThreshold);
        }

        /**
         * Device and name always come from the entry, and info only when the entry enables it. The
         * slave, synchronize and echo-only flags are always set false.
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

        /**
         * Modal result dialog centred on the main panel, with the shared message box title.
         */
        private void showMessageDialog(String message, int type) {
            OptionPane.showMessageDialog(
                    mainPanel,
                    message,
                    NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msgbox.title"),
                    type);

        }
    }

}
