/*
 * Runs the final wizard step that pushes a matrix grid configuration to every switch in the grid
 * and then restarts them. readSettings builds the host list from the earlier merge and access
 * steps, and the Activate button posts a background job to the ActivateActionListener. That job
 * merges the selected switches into the local model, resets and refills each switch's matrix slots
 * or takes it out of the grid, commits, and writes the result over FTP into the file of the
 * selected table row. It then activates that file on every switch, local one last, and polls
 * connectivity until all have dropped and come back. The panel becomes valid only when that
 * sequence completes.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;
import de.welberen.draco.tera.datamodel.datacontainer.SntpData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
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
 * A wizard step whose validity is set from a background thread once activation has run; the wizard
 * can only move on after that.
 */
public class GridActivateWizardPanel extends AbstractWizardPanel.Active<Component>  {

    private static final Logger LOG = Logger.getLogger(GridActivateWizardPanel.class.getName());
    /**
     * Supplies the local TeraSwitchDataModel to the table model, the listener and storeSettings.
     */
    private LookupModifiable lm;
    /**
     * Created in createComponent and fed its host list in readSettings, so createComponent must
     * run before readSettings.
     */
    private ActivateActionListener activateListener;
    private MessagePanel messagePanel;
    /**
     * Table model for the configuration files on the switch; it is refreshed on a
     * request-processor thread each time the step is shown.
     */
    private DefaultActivateConfigOnSwitchModel activateModel;
    /**
     * Its selected row gives both the file name (column 0) and the index passed to activateConfig.
     */
    private ExtTable table;
    /**
     * Atomic because the background activation job writes it while the wizard reads it through
     * isValid.
     */
    private AtomicBoolean isValid = new AtomicBoolean(false);
    /**
     * Held so the background job can swap the wizard buttons while activation runs and put them
     * back if it fails.
     */
    private WizardDescriptor wd;
    /**
     * Enabled only while a table row is selected, and disabled for the whole time an activation
     * runs.
     */
    private JButton btnActivate;
    /**
     * One instance is shared by every merge() call of this panel.
     */
    private ConfigurationMerger merger = new ConfigurationMerger();

    public GridActivateWizardPanel(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        // Top to bottom: an info title with three numbered steps, the slot table, the Activate
        // button, and the protocol message panel with its save button.
        final JPanel panel = new JPanel(new VerticalLayout(2));
        JLabel lbl;
        lbl = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.title"));
        panel.add(lbl);
        panel.add(new OrderedListLabel("1", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step1")));
        panel.add(new OrderedListLabel("2", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step2")));
        panel.add(new OrderedListLabel("3", NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.info.step3")));
        lbl = new JLabel(" ");
        panel.add(lbl);
        lbl = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.slot"));
        panel.add(lbl);

        // The model is stored in activateModel so readSettings can refresh it later; column 0 of
        // this table is read as the FTP file name during activation.
        table = CommonTableUtility.createTable(activateModel = new DefaultActivateConfigOnSwitchModel(lm), null);
        table.getColumnModel().getColumn(0).setPreferredWidth(55);
        table.getColumnModel().getColumn(1).setPreferredWidth(80);
        table.getColumnModel().getColumn(2).setPreferredWidth(180);
        table.getColumnModel().getColumn(3).setPreferredWidth(75);
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, "", true, true);
        pane.setPreferredSize(new Dimension(150, 130));
        panel.add(pane);
        JPanel buttonPanel = new JPanel();
        btnActivate = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.btn.activate"));
        // The listener is kept in a field because readSettings hands it the host list; the button
        // does nothing until that list is set.
        btnActivate.addActionListener(activateListener = new ActivateActionListener(lm));
        // Ties the button to the selection, so an activation always has a row to read; clearing
        // the selection disables it again.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

            @Override
            public void valueChanged(ListSelectionEvent e) {
                btnActivate.setEnabled(table.getSelectedRow() > -1);
            }
            
        });
        buttonPanel.add(btnActivate);
        panel.add(buttonPanel);
        lbl = new JLabel(NbBundle.getMessage(GridActivateWizardPanel.class,"GridActivateWizardPanel.update.protocol"));
        panel.add(lbl);
        
        // The protocol log: each step of the activation job appends a line here, and the progress
        // indicator runs in it while the switches restart.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        panel.add(messagePanel);
        JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSave = new JButton(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.save.protocol"));
        // Saves the current contents of the protocol log.
        btnSave.addActionListener(new MessagePanel.SaveActionListener(panel, messagePanel));
        savePanel.add(btnSave);
        panel.add(savePanel);
        messagePanel.setPreferredSize(new Dimension(150, 130));
        return panel;
    }
    
    @Override
    public boolean isValid() {
        // Stays false until an activation job reaches its end without one of the caught
        // exceptions.
        return isValid.get();
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // Kept for the background job, which reads and replaces this descriptor's options.
        this.wd = data;
        // Copied into a new ArrayList because hosts marked for deletion are appended below; the
        // wizard property itself is not changed.
        List<GridWizardData> collection = new ArrayList<>((Collection<GridWizardData>)data.getProperty(GridMergeWizardPanel.class.getName()));
        // Both this property and the merge panel's property must be present; the loop below
        // dereferences this one without a null check.
        Collection<GridWizardData> deletedDataCollection = (Collection<GridWizardData>)data.getProperty("AccessWizardPanel.data.deleted");
        // Adds each deleted host only if its hostname is not already listed; e.g. grid [A, B] plus
        // deleted [B, C] gives [A, B, C], where B keeps its merge-panel entry.
        for (GridWizardData gwd : deletedDataCollection){
            boolean exist = false;
            for (GridWizardData gwd2 : collection){
                if (gwd2.getHostname().equals(gwd.getHostname())){
                    exist = true;
                }
            }
            if (!exist){
                collection.add(gwd);
            }
        }
        // From now on an Activate click works on this combined list, in this order, which later
        // sets the matrix slot order.
        activateListener.setDataCollection(collection);
        
        // The table model is refreshed off the event thread so showing the step does not wait on
        // the switch.
        TeraRequestProcessor.getDefault().post(new Runnable(){

            @Override
            public void run() {
                activateModel.refresh();
            }
        });
        
        // Any selection left over from an earlier visit no longer enables Activate; the user must
        // pick a row again.
        btnActivate.setEnabled(false);
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Commits the local model if the lookup holds one; remote models were already committed
        // during activation.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.commit();
        }
    }
    
    /**
     * Does the whole activation on a TeraRequestProcessor thread: merge, per-host matrix setup and
     * FTP upload, activation, then the disconnect and reconnect wait.
     */
    private final class ActivateActionListener implements ActionListener {
        /**
         * Starts empty, so a click before readSettings has supplied a list does nothing.
         */
        private Collection<GridWizardData> collection = Collections.emptyList();
        private TeraSwitchDataModel model;
       
        public ActivateActionListener(LookupModifiable lm) {
            // The local switch model is looked up once, here; later lookup changes are not seen by
            // this listener.
            this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        }
        public void setDataCollection(Collection<GridWizardData> collection) {
            this.collection = collection;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // All device I/O and the minutes of polling run off the event thread; the button only
            // posts the job.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    // An empty host list skips everything, so neither the wizard buttons nor
                    // isValid change.
                    if (!collection.isEmpty()) {
                        // The original options are saved so the failure path in finally can
                        // restore them; while running, only Finish is offered.
                        Object[] buttons = wd.getOptions();
                        boolean isSuccessful = false;
                        btnActivate.setEnabled(false);
                        wd.setOptions(new Object[]{WizardDescriptor.FINISH_OPTION});
                        // Hostname to model for every switch that gets a new configuration; the
                        // activation and both wait loops go over this map.
                        Map<String, TeraSwitchDataModel> connections = new HashMap<String, TeraSwitchDataModel>();
                        try {
                            // Merging comes first, so the local model already holds the merged
                            // CPUs, consoles, extenders and function keys before matrix data is
                            // written.
                            merge();
                            TeraSwitchDataModel externalModel;
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart.title"));
                            for (GridWizardData accessData : collection) {
                                if ((accessData.isGridDataStatusValid() || accessData.isStatusDelete()) && !accessData.getHostname().equals("0.0.0.0")) {
                                    // The local switch is recognised by comparing its current
                                    // address, as formatted by IpUtil, with the entry's hostname
                                    // string.
                                    byte[] ipAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
                                    String hostname = IpUtil.getAddressString(ipAddress);
                                    if (accessData.getHostname().equals(hostname)) {
                                        externalModel = model;
                                    } else {
                                        // A remote switch is fetched from the model manager, set
                                        // to level 10, reloaded from the device and checked before
                                        // it is changed.
                                        externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
                                        externalModel.setLevel(10);
                                        externalModel.reloadConfigData();
                                        externalModel.checkConnectivity();
                                    }
                                    connections.put(accessData.getHostname(), externalModel);
                                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.connect", accessData.getHostname()));
                                    // reset all matrix entries to their defaults
                                    for (MatrixData md : externalModel.getConfigData().getMatrixDatas()) {
                                        // Every matrix slot is reset to defaults before being
                                        // refilled, so slots beyond the new host list stay empty;
                                        // e.g. four slots before and two hosts now leaves slots 2
                                        // and 3 at defaults.
                                        Threshold oldThreshold = md.getThreshold();
                                        md.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                                        md.initDefaults();
                                        md.setThreshold(oldThreshold);
                                    }
                                    // A deleted host only gets its grid flag cleared; its matrix
                                    // slots stay at the defaults set just above.
                                    if (accessData.isStatusDelete()) {
                                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.delete", accessData.getHostname()));
                                        removeFromGrid(externalModel.getConfigData());
                                    } else {
                                        messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.send", accessData.getHostname()));
                                        fillMatrixData(externalModel.getConfigData());
                                    }
                                    // Committed at the model's UI threshold before the FTP write,
                                    // so the written file holds the changes made above.
                                    externalModel.commit(externalModel.getUIThreshold());
                                    String user = accessData.getUser();
                                    String pwd = accessData.getPwd();
                                    String host = accessData.getHostname();
                                    // The selected row is read here and again during activation;
                                    // it must still point at the same file for both.
                                    int selectedRow = table.getSelectedRow();
                                    String filename = (String) table.getValueAt(selectedRow, 0);
                                    String url = String.format("ftp://%s:%s@%s/%s", user, pwd, host, filename);
                                    externalModel.writeFTP(url);
                                }
                            }
                            // Remote switches are activated first and the local switch last, after
                            // every remote activate request has been issued.
                            String hostname = null;
                            int matrixCounter = 0;
                            for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                TeraSwitchDataModel connectionModel = (TeraSwitchDataModel) entry.getValue();
                                // The local model is found by object equality and only noted here;
                                // its activation waits until the loop is done.
                                if (model.equals(connectionModel)){
                                    hostname = entry.getKey();
                                } else {
                                    // The selected row index is passed as the configuration to
                                    // activate.
                                    connectionModel.activateConfig(table.getSelectedRow());
                                    messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", entry.getKey()));
                                    matrixCounter++;
                                }
                            }
                            // matrixCounter ends up as one per remote entry plus one for the local
                            // switch if present, i.e. the number of switches expected to restart.
                            if (hostname != null){
                                model.activateConfig(table.getSelectedRow());
                                messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.restart", hostname));
                                matrixCounter++;
                            }
                            //warte bis alle geschalten haben
                            messagePanel.startProgress(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.wait"));
                            // Phase one: poll once a second, at most 600 times (about ten
                            // minutes), until every switch in connections has been seen
                            // disconnected at least once; e.g. with three switches it ends when
                            // all three keys are listed.
                            List<String> disconnectionList = new ArrayList<String>();
                            int disconnectLoops = 600;
                            // With no switches matrixCounter is 0, so neither loop runs and the
                            // job reports success.
                            while (disconnectionList.size() < matrixCounter && disconnectLoops > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                                disconnectLoops--;
                                for (Map.Entry<String, TeraSwitchDataModel> entry : connections.entrySet()) {
                                    entry.getValue().checkConnectivity();
                                    if (!entry.getValue().isConnected()) {
                                        if (!disconnectionList.contains(entry.getKey())) {
                                            disconnectionList.add(entry.getKey());
                                        }
                                    }
                                }
                            }
                            // If not every switch dropped off, the reconnect phase is skipped and
                            // reported as failure below.
                            final boolean disconnectTimedOut = disconnectionList.size() < matrixCounter;
                            disconnectionList.clear();
                            
                            int connectCounter = 0;
                            // Phase two: up to 120 passes of 5 seconds (about ten minutes),
                            // counting the switches connected on each pass until all matrixCounter
                            // of them are back.
                            int maxLoops = disconnectTimedOut ? 0 : 120;
                            while (connectCounter < matrixCounter && maxLoops > 0) {
                                connectCounter = 0;
                                try {
                                    // maxLoops only goes down after a sleep that was not
                                    // interrupted; the disconnect loop counts its passes whether
                                    // or not the sleep was interrupted.
                                    Thread.sleep(5000);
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
                            String message;
                            // maxLoops is 0 either because phase one timed out or because phase
                            // two used up its passes; both are shown as failed1.
                            if (maxLoops == 0){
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
                            // Both the timeout and the success outcomes get here, so after either
                            // the step becomes valid and the wizard buttons stay at Finish only.
                            connections.clear();
                            isValid.getAndSet(true);
                            isSuccessful = true;
                            fireChangeEvent();
                        } catch (ConfigException ex) {
                            // Only these three checked exceptions are caught and logged; anything
                            // else still passes through finally with isSuccessful false before it
                            // propagates.
                            isSuccessful = false;
                            LOG.log(Level.SEVERE, null, ex);
                        } catch (BusyException ex) {
                            isSuccessful = false;
                            LOG.log(Level.WARNING, null, ex);
                        } catch (DeviceConnectionException ex) {
                            isSuccessful = false;
                            LOG.log(Level.WARNING, null, ex);
                        } finally {
                            // The failure path shows failed2, turns Activate back on and restores
                            // the saved wizard options so the user can retry or go back.
                            if (!isSuccessful){
                                String message = NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.failed2");
                                messagePanel.stopProgress(message, Constants.Severity.ERROR);
                                showMessageDialog(message, JOptionPane.ERROR_MESSAGE);
                                btnActivate.setEnabled(true);
                                wd.setOptions(buttons);
                            }
                        }
                    }
                }
            });
        }
        
        /**
         * Merges every switch that is valid, not being deleted and flagged for merge into the
         * local model, then overwrites those switches with the merged result.
         */
        private void merge() throws ConfigException, BusyException, DeviceConnectionException{
            TeraSwitchDataModel destinationModel = null;
            String destinationHost = "";
            TeraSwitchDataModel externalModel;
            Map<String, TeraSwitchDataModel> connections = new HashMap<String, TeraSwitchDataModel>();
            
            // The local model is always the destination; a host whose hostname matches its address
            // resolves to that same model and is skipped by the equality check below.
            byte[] ipAddress = model.getConfigData().getSystemConfigData().getNetworkDataCurrent().getAddress();
            String hostname = IpUtil.getAddressString(ipAddress);
            destinationModel = model;
            destinationHost = hostname;            
            for (GridWizardData accessData : collection) {
                if (accessData.isGridDataStatusValid() && !accessData.isStatusDelete()) {
                    if (accessData.isMerge() && !accessData.getHostname().equals("0.0.0.0")){
                        if (accessData.getHostname().equals(hostname)) {
                            externalModel = model;
                        } else {
                            externalModel = TeraSwitchDataModelManager.getInstance().getModel(accessData.getHostname());
                            externalModel.setLevel(10);
                            externalModel.reloadConfigData();
                            externalModel.checkConnectivity();
                        }
                        // Only remote models are merged and kept; the map is keyed by hostname, so
                        // a repeated hostname keeps the last model.
                        if (!destinationModel.equals(externalModel)){
                            connections.put(accessData.getHostname(), externalModel);
                            messagePanel.info(NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msg.merge", accessData.getHostname(), destinationHost));
                            // Each merge passes the entry's keep-ID flag and logs to the protocol
                            // panel; merges run in list order into the same destination.
                            merger.merge(destinationModel, externalModel, accessData.isKeepID(), messagePanel);
                        }
                    }
                }
            }

            // Done after all merges so every remote switch receives the complete merged state, not
            // a partial one.
            for (TeraSwitchDataModel tsdmodel : connections.values()){
                copyDisplayData(destinationModel, tsdmodel);
                copySystemData(destinationModel, tsdmodel);
                copyAccessData(destinationModel, tsdmodel);
                copySwitchData(destinationModel, tsdmodel);
                copyNetworkData(destinationModel, tsdmodel);
                copyDateAndTimeData(destinationModel, tsdmodel);
                // The system settings copied just above are sent before the device lists are
                // replaced.
                tsdmodel.sendSystemData();
                
                // The remote's own CPUs, consoles and extenders are deleted and its function keys
                // reset, so after the sends below only the destination's entries remain.
                for (CpuData cpuData : tsdmodel.getConfigData().getCpuDatas()){
                    cpuData.delete();
                }
                for (ConsoleData consoleData : tsdmodel.getConfigData().getConsoleDatas()){
                    consoleData.delete();
                }
                for (ExtenderData extenderData : tsdmodel.getConfigData().getExtenderDatas()){
                    extenderData.delete();
                }
                for (FunctionKeyData fkd : tsdmodel.getConfigData().getFunctionKeyDatas()){
                    fkd.initDefaults();
                    fkd.commit();
                }
                // Sends the destination's lists in the order extenders, CPUs, consoles, function
                // keys.
                tsdmodel.sendExtenderData(destinationModel.getConfigData().getExtenderDatas());
                tsdmodel.sendCpuData(destinationModel.getConfigData().getCpuDatas());
                tsdmodel.sendConsoleData(destinationModel.getConfigData().getConsoleDatas());
                tsdmodel.sendFunctionKeyData(destinationModel.getConfigData().getFunctionKeyDatas());
            }
            connections.clear();
        }

        /**
         * Copies display speeds, keyboard, video mode and the X1/X2/Y1/Y2 values; nothing is
         * committed here.
         */
        private void copyDisplayData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel){
            // Display -------------------------------------------------------------
            DisplayData srcData = srcModel.getConfigData().getSystemConfigData().getDisplayData();
            DisplayData dstData = dstModel.getConfigData().getSystemConfigData().getDisplayData();
            // Each copy helper sets values under THRESHOLD_UI_LOCAL_CHANGES and then restores the
            // object's earlier threshold, so later edits to it use their previous level.
            Threshold oldThreshold = dstData.getThreshold();
            dstData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            dstData.setCSpeed(srcData.getCSpeed());
            dstData.setHSpeed(srcData.getHSpeed());
            dstData.setVSpeed(srcData.getVSpeed());
            dstData.setKeyboard(srcData.getKeyboard());
            dstData.setVideoMode(srcData.getVideoMode());
            dstData.setX1(srcData.getX1());
            dstData.setX2(srcData.getX2());
            dstData.setY1(srcData.getY1());
            dstData.setY2(srcData.getY2());
            dstData.setThreshold(oldThreshold);
        }
        
        /**
         * Copies the echo, auto-save and invalid-IO-board flags, then the auto-ID settings, each
         * block under its own threshold swap.
         */
        private void copySystemData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel){
            // System_Data --------------------------------------------------------
            SystemData srcSystemData  = srcModel.getConfigData().getSystemConfigData().getSystemData();
            SystemData dstSystemData = dstModel.getConfigData().getSystemConfigData().getSystemData();
            Threshold oldThreshold = dstSystemData.getThreshold();
            dstSystemData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            dstSystemData.setAutoSave(srcSystemData.isAutoSave());
            dstSystemData.setComEcho(srcSystemData.isComEcho());
            dstSystemData.setLanEcho(srcSystemData.isLanEcho());
            dstSystemData.setInvalidIoBoard(srcSystemData.isInvalidIoBoard());
            dstSystemData.setOldEcho(srcSystemData.isOldEcho());
            dstSystemData.setThreshold(oldThreshold);
            // ----
            AutoIdData srcAutoIdData = srcModel.getConfigData().getSystemConfigData().getAutoIdData();
            // Real and virtual CPU and console IDs are copied as they are.
            AutoIdData dstAutoIdData = dstModel.getConfigData().getSystemConfigData().getAutoIdData();
            oldThreshold = dstAutoIdData.getThreshold();
            dstAutoIdData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            dstAutoIdData.setAutoConfig(srcAutoIdData.isAutoConfig());
            dstAutoIdData.setRealConId(srcAutoIdData.getRealConId());
            dstAutoIdData.setRealCpuId(srcAutoIdData.getRealCpuId());
            dstAutoIdData.setVirtualConId(srcAutoIdData.getVirtualConId());
            dstAutoIdData.setVirtualCpuId(srcAutoIdData.getVirtualCpuId());
            dstAutoIdData.setThreshold(oldThreshold);
        }
        
        /**
         * Copies login, access, lock, CPU-disconnect and the two timeouts, and then commits the
         * access data.
         */
        private void copyAccessData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel){
            // Access ------------------------------------------------------------- 
            AccessData srcData = srcModel.getConfigData().getSystemConfigData().getAccessData();
            AccessData dstData = dstModel.getConfigData().getSystemConfigData().getAccessData();
            Threshold oldThreshold = dstData.getThreshold();
            dstData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            dstData.setLogin(srcData.isLogin());
            dstData.setUserAccess(srcData.isUserAccess());
            dstData.setConAccess(srcData.isConAccess());
            dstData.setUserLock(srcData.isUserLock());
            dstData.setConLock(srcData.isConLock());
            dstData.setCpuDisconnect(srcData.isCpuDisconnect());
            dstData.setTimeoutDisplay(srcData.getTimeoutDisplay());
            dstData.setTimeoutLogout(srcData.getTimeoutLogout());
            dstData.setThreshold(oldThreshold);
            // Of the copy helpers, only this one and copySwitchData call commit on their data.
            dstData.commit();
        }
        
        /**
         * Copies the switch behaviour flags and the disconnect and share timeouts, then commits.
         */
        private void copySwitchData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel){
            // Switch --------------------------------------------------------------
            SwitchData srcData = srcModel.getConfigData().getSystemConfigData().getSwitchData();
            SwitchData dstData = dstModel.getConfigData().getSystemConfigData().getSwitchData();
            Threshold oldThreshold = dstData.getThreshold();
            dstData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            dstData.setCpuWatch(srcData.isCpuWatch());
            dstData.setCpuConnect(srcData.isCpuConnect());
            dstData.setConDisconnect(srcData.isConDisconnect());
            dstData.setAutoConnect(srcData.isAutoConnect());
            dstData.setTimeoutDisconnect(srcData.getTimeoutDisconnect());
            dstData.setKeyboardConnect(srcData.isKeyboardConnect());
            dstData.setMouseConnect(srcData.isMouseConnect());
            dstData.setTimeoutShare(srcData.getTimeoutShare());
            dstData.setThreshold(oldThreshold);
            dstData.commit();
        }
        
        /**
         * Works on the preset network data, not the current data, and copies only the service
         * on/off flags; addresses of the target switch are left unchanged.
         */
        private void copyNetworkData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel){
            // Network ---------------------------------------
             NetworkData srcNetworkData = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset();
             NetworkData dstNetworkData = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset();
             
             // The syslog, SNMP and SNTP flags copied here go with the syslog and SNMP addresses
             // and status copied next.
             Threshold oldThreshold = dstNetworkData.getThreshold();
             dstNetworkData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
             dstNetworkData.setDraco(srcNetworkData.isDraco());
             dstNetworkData.setFTP(srcNetworkData.isFTP());
             dstNetworkData.setSNMP(srcNetworkData.isSNMP());
             dstNetworkData.setSyslog(srcNetworkData.isSyslog());
             dstNetworkData.setSNTP(srcNetworkData.isSNTP());
             dstNetworkData.setThreshold(oldThreshold);
             
             // Syslog and SNMP settings are copied as address plus status.
             SyslogData srcSyslogData = srcModel.getConfigData().getSystemConfigData().getSyslogData();
             SyslogData dstSyslogData = dstModel.getConfigData().getSystemConfigData().getSyslogData();
             oldThreshold = dstSyslogData.getThreshold();
             dstSyslogData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
             dstSyslogData.setAddress(srcSyslogData.getAddress());
             dstSyslogData.setStatus(srcSyslogData.getStatus());
             dstSyslogData.setThreshold(oldThreshold);
             
             SnmpData srcSnmpData = srcModel.getConfigData().getSystemConfigData().getSnmpData();
             SnmpData dstSnmpData = dstModel.getConfigData().getSystemConfigData().getSnmpData();
             oldThreshold = dstSnmpData.getThreshold();
             dstSnmpData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
             dstSnmpData.setAddress(srcSnmpData.getAddress());
             dstSnmpData.setStatus(srcSnmpData.getStatus());
             dstSnmpData.setThreshold(oldThreshold);
             
             // The internal log level lives on SystemConfigData itself, so its threshold is
             // swapped separately.
             SystemConfigData srcSystemConfigData = srcModel.getConfigData().getSystemConfigData();
             SystemConfigData dstSystemConfigData = dstModel.getConfigData().getSystemConfigData();
             oldThreshold = dstSystemConfigData.getThreshold();
             dstSystemConfigData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
             dstSystemConfigData.setInternalLogLevel(srcSystemConfigData.getInternalLogLevel());
             dstSystemConfigData.setThreshold(oldThreshold);
        }
        
        /**
         * Copies the SNTP server address, real-time clock, time zone and status as one set.
         */
        private void copyDateAndTimeData(TeraSwitchDataModel srcModel, TeraSwitchDataModel dstModel){
            // Date and Time ----------------------------
            SntpData srcData = srcModel.getConfigData().getSystemConfigData().getSntpData();
            SntpData dstData = dstModel.getConfigData().getSystemConfigData().getSntpData();
            Threshold oldThreshold = dstData.getThreshold();
            dstData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            dstData.setAddress(srcData.getAddress());
            dstData.setRealTimeClock(srcData.getRealTimeClock());
            dstData.setTimeZone(srcData.getTimeZone());
            dstData.setStatus(srcData.getStatus());
            dstData.setThreshold(oldThreshold);
        }
        
        /**
         * Turns on the matrix grid for one switch and writes the grid members into its matrix
         * slots in list order.
         */
        private void fillMatrixData(ConfigData configData){
            // Advances only for hosts that are not deleted, so slots stay contiguous; e.g. [A, B
            // deleted, C] puts A in slot 0 and C in slot 1.
            int index = 0;
            byte[] ipAddress = configData.getSystemConfigData().getNetworkDataCurrent().getAddress();
            String hostname = IpUtil.getAddressString(ipAddress);
            // activate Matrix Grid
            MatrixGridData matrixGridData = configData.getSystemConfigData().getMatrixGridData();
            // The grid flag is set under the local-changes threshold and the earlier threshold is
            // restored right after.
            Threshold oldThreshold = matrixGridData.getThreshold();
            matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixGridData.setMatrixGridEnabled(true);
            matrixGridData.setThreshold(oldThreshold);
            
            // Every switch gets the same slot layout, since all of them walk the same list in the
            // same order.
            for (GridWizardData accessData : collection){
                if (accessData.isStatusDelete()){
                    continue;
                }
                // For the entry that is this switch, matched by current address, device and grid
                // name are set and the slave, synchronize and echo-only flags are cleared.
                if (hostname.equals(accessData.getHostname())){
                    SystemData systemData = configData.getSystemConfigData().getSystemData();
                    oldThreshold = systemData.getThreshold();
                    systemData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                    systemData.setDevice(accessData.getDevicename());
                    systemData.setName(accessData.getGridname());
                    systemData.setSlave(false);
                    systemData.setSynchronize(false);
                    systemData.setEchoOnly(false);
                    systemData.setThreshold(oldThreshold);
                }
                // Expects the config to hold at least as many matrix slots as there are
                // non-deleted hosts.
                MatrixData matrixData  = configData.getMatrixData(index);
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
         * Only clears the grid flag; the matrix slots were already reset to defaults by the
         * caller.
         */
        private void removeFromGrid(ConfigData configData){
                // matrix grid
                MatrixGridData matrixData  = configData.getSystemConfigData().getMatrixGridData();
                Threshold oldThreshold = matrixData.getThreshold();
                matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                matrixData.setMatrixGridEnabled(false);
                matrixData.setThreshold(oldThreshold);
        }
        
        /**
         * Called from the background job; the modal dialog blocks that thread until the user
         * closes it.
         */
        private void showMessageDialog(String message, int type) {
            // DialogQueue's shared lock is held while the dialog is open, so other code taking the
            // same lock waits until it is dismissed, and the finally block always releases it.
            Lock lock = DialogQueue.getInstance().getLock();
            lock.lock();
            try {
                JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, NbBundle.getMessage(GridActivateWizardPanel.class, "GridActivateWizardPanel.msgbox.title"), type);
            } finally {
                lock.unlock();
            }
        }
    }
}
