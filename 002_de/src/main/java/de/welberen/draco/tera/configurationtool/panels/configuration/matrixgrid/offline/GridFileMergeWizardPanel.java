/*
 * Final wizard step that merges several offline matrix configurations into one grid configuration
 * and writes one configuration file per matrix into a chosen directory. readSettings takes the
 * list of GridWizardData from the wizard descriptor and hands it to the merge listener, and
 * pressing the merge button runs merge on the TeraRequestProcessor. The first entry is copied
 * whole into a fresh model. Later entries are merged into it by ConfigurationMerger with growing
 * port offsets. The grid table, system data and network presets are then rewritten for each entry
 * before its file is saved. Progress and errors go to both the message panel and the system
 * logger, and once merge ends the panel reports itself valid so the wizard can finish.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.offline;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.ConfigurationMerger;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridMergeWizardPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid.GridWizardData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class GridFileMergeWizardPanel extends AbstractWizardPanel.Active<Component> {
    private static final System.Logger LOG = System.getLogger(GridFileMergeWizardPanel.class.getName());

    /**
     * Captured in readSettings; the merge task later uses it to cut the wizard's buttons down to
     * Finish.
     */
    private WizardDescriptor wd;
    private JButton btnMerge;
    private MessagePanel messagePanel;
    private FileChooserUtils.DirectoryPanel directoryPanel;
    /**
     * Created in createComponent, so createComponent must run before readSettings, which passes
     * the data collection to it.
     */
    private MergeActionListener mergeListener;
    /**
     * Starts false so the wizard cannot finish before a merge run has ended; set by the background
     * merge task and read by isValid.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(false);

    /**
     * One merger instance serves every merge run of this panel.
     */
    private final ConfigurationMerger merger = new ConfigurationMerger();

    @Override
    public String getName() {
        return NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.name");
    }

    /**
     * Builds, top to bottom: the title, two numbered instruction steps, the output directory
     * chooser, the merge button, the protocol message panel and a button that saves the protocol.
     */
    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new VerticalLayout(2));
        panel.setName(GridFileMergeWizardPanel.class.getCanonicalName());

        JLabel lblTitle = new JLabel(NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.info.title"));
        lblTitle.setName("GridFileMergeWizardPanel.info.title");
        panel.add(lblTitle);

        OrderedListLabel lblStep1 = new OrderedListLabel("1", NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.info.step1"));
        lblStep1.setName("GridFileMergeWizardPanel.info.step1");
        panel.add(lblStep1);

        OrderedListLabel lblStep2 = new OrderedListLabel("2", NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.info.step2"));
        lblStep2.setName("GridFileMergeWizardPanel.info.step2");
        panel.add(lblStep2);

        JPanel componentPanel = new JPanel(new BorderLayout());
        componentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        JLabel lblDirectory = new JLabel(NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.directory"));
        lblDirectory.setName("GridFileMergeWizardPanel.directory");
        componentPanel.add(lblDirectory, BorderLayout.WEST);
        // The chooser accepts directories only; its path is read as the output folder when the
        // files are written.
        directoryPanel = FileChooserUtils.createDirectoryPanel(
                null,
                568,
                JFileChooser.DIRECTORIES_ONLY);
        componentPanel.add(directoryPanel, BorderLayout.CENTER);
        panel.add(componentPanel);

        JPanel mergeButtonPanel = new JPanel();
        btnMerge = new JButton(NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.btn.merge"));
        btnMerge.addActionListener(mergeListener = new MergeActionListener());
        mergeButtonPanel.add(btnMerge);
        panel.add(mergeButtonPanel);

        JLabel lblProtocol = new JLabel(NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.update.protocol"));
        lblProtocol.setName("GridFileMergeWizardPanel.update.protocol");
        panel.add(lblProtocol);

        // Collects every info, success and error line of a merge run; the save button below writes
        // out its contents.
        panel.add(messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST));
        JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnSave = new JButton(NbBundle.getMessage(GridFileMergeWizardPanel.class, "GridFileMergeWizardPanel.save.protocol"));
        btnSave.addActionListener(new MessagePanel.SaveActionListener(panel, messagePanel));
        savePanel.add(btnSave);
        panel.add(savePanel);
        messagePanel.setPreferredSize(new Dimension(150,250));

        return panel;
    }

    @Override
    public boolean isValid() {
        return isValid.get();
    }

    /**
     * Called by the wizard when this step is shown; it stores the descriptor and refreshes the
     * listener's data, so the button is re-enabled each time.
     */
    @Override
    public void readSettings(WizardDescriptor data) {
        wd = data;
        // The property stored under GridMergeWizardPanel's class name is copied into a new list;
        // if that property is absent, the ArrayList constructor throws a NullPointerException.
        final List<GridWizardData> collection = new ArrayList(((Collection) data.getProperty(GridMergeWizardPanel.class.getName())));
        mergeListener.setDataCollection(collection);
        btnMerge.setEnabled(true);
    }

    /**
     * Holds the entries to merge and runs the merge; it starts with an empty list, so a click
     * before readSettings does nothing.
     */
    private final class MergeActionListener implements ActionListener {
        private Collection<GridWizardData> collection = Collections.emptyList();

        public void setDataCollection(Collection<GridWizardData> collection) {
            this.collection = collection;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The merge runs off the calling thread; with an empty collection nothing happens and
            // the button stays enabled.
            TeraRequestProcessor.getDefault().post(() -> {
                if (!collection.isEmpty()) {
                    btnMerge.setEnabled(false);
                    // Once a merge has started, Finish is the only option left, so the wizard
                    // cannot step back and merge again.
                    wd.setOptions(new Object[]{WizardDescriptor.FINISH_OPTION});
                    merge();
                }
            });
        }

        /**
         * Builds the merged model, then writes one file per entry; it ends by marking the panel
         * valid whatever the outcome.
         */
        public void merge() {
            // The destination takes the highest config version among the inputs; for versions 3, 5
            // and 4 it is created with 5, and an empty collection would leave it at 0.
            int initialVersion = 0;
            for (GridWizardData data : collection) {
                int currentVersion = data.getModel().getConfigMetaData().getVersion();
                if (initialVersion < currentVersion) {
                    initialVersion = currentVersion;
                }
            }

            int portOffset = 0;
            int matrixCount = 0;
            boolean valid = true;
            TeraConfigDataModel destinationModel = new TeraConfigDataModel(initialVersion);
            destinationModel.initDefaults();
            TeraConfigDataModel masterModel = null;
            List<GridWizardData> addedSubs = new ArrayList<>();
            for (GridWizardData data : collection) {
                // The first entry becomes the master, and its whole configuration is the base of
                // the merged model.
                if (matrixCount == 0) {
                    // The master is copied by writing it to a byte buffer and reading the bytes
                    // back into the destination; the 10 KiB buffer only sets the initial size and
                    // grows as needed.
                    ByteArrayOutputStream os = new ByteArrayOutputStream(10 * 1024);
                    try {
                        masterModel = data.getModel();
                        
                        // The master's charset is set on the destination before its bytes are read
                        // in.
                        destinationModel.setCharset(data.getModel().getCharset());
                        data.getModel().writeData(os, ConfigData.IOMode.Available);
                        InputStream is = new ByteArrayInputStream(os.toByteArray());
                        destinationModel.readData(is, ConfigData.IOMode.Available);
                    } catch (ConfigException ex) {
                        // A failed copy is logged and marks the run as failed, so no file is
                        // written.
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                        valid = false;
                    }
                } else {
                    
                    // Prüfen, ob Matrix bereits mit dem Grid verbinden ist und keine weitere
                    // mehr hinzufügen.
                    
                    if (isInGrid(masterModel, addedSubs, data))
                    {
                        info("GridFileMergeWizardPanel.merge.ingrid", data.getDevicename());
                    } else {
                        addedSubs.add(data);
                        info("GridFileMergeWizardPanel.merge", data.getDevicename(),
                                destinationModel.getConfigData().getSystemConfigData().getSystemData().getDevice());
                        // The merger's result decides whether the run continues; on false it has
                        // already received the message panel for its own reports.
                        valid = merger.merge(destinationModel, data.getModel(), data.isKeepID(), portOffset, messagePanel);
                    }
                }
                // The first failure stops the loop, so later entries are neither merged nor
                // written.
                if (!valid) {
                    break;
                }
                // Every entry that is processed adds its port count, including the master and
                // skipped ones; with port counts 48, 24 and 16 the second entry merges at offset
                // 48 and the third at 72.
                portOffset += data.getPortCount();
                matrixCount++;
            }

            if (valid) {
                info("GridFileMergeWizardPanel.merge.grid");
                updateGridTable(destinationModel, collection);
                // The same merged model is reused for every file; each pass overwrites its system
                // data and network presets with that entry's values, so each file holds the common
                // grid plus that device's own settings.
                for (GridWizardData data : collection) {
                    updateSystemData(destinationModel.getConfigData().getSystemConfigData().getSystemData(), data);
                    copyNetworkData(data.getModel(), destinationModel);

                    String filename = data.getDevicename() + "." + TeraExtension.DTC.getExtension();
                    try {
                        info("GridFileMergeWizardPanel.output", filename);
                        // A failed write is logged and shown, and the loop goes on with the next
                        // file; the finished message is still shown afterwards.
                        destinationModel.writeFile(directoryPanel.getFileName() + File.separator + filename);
                    } catch (ConfigException ex) {
                        LOG.log(System.Logger.Level.ERROR, filename, ex);
                        error("GridFileMergeWizardPanel.output.failed", filename);
                    }
                }
                successful("GridFileMergeWizardPanel.finished");
            } else {
                error("GridFileMergeWizardPanel.failed");
                // The second failure line is added with date display switched off, and then it is
                // switched back on.
                messagePanel.setDateEnabled(false);
                error("GridFileMergeWizardPanel.failed2");
                messagePanel.setDateEnabled(true);
            }

            // Valid is set even after a failed run, so the wizard can always be finished once a
            // merge has ended.
            isValid.getAndSet(true);
            fireChangeEvent();
        }
    }
    
    
    /**
     * Returns true when the candidate device is already listed as a matrix in the master's grid or
     * in the grid of a sub merged earlier in this run.
     */
    private boolean isInGrid(TeraConfigDataModel masterModel, List<GridWizardData> addedSubs, GridWizardData data)
    {
        // master grid: Prüfen, ob Gerät bereits Slave am gleichen Grid ist
        if (masterModel != null) {
            // The first check needs grid mode on in the candidate, the same system name as the
            // master and the candidate's system device among the master's matrix entries.
            boolean isGridEnabled = data.getModel().getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
            String gridNameOfMaster = masterModel.getConfigData().getSystemConfigData().getSystemData().getName();
            String gridNameOfSlave = data.getModel().getConfigData().getSystemConfigData().getSystemData().getName();
            String deviceNameOfSlave = data.getModel().getConfigData().getSystemConfigData().getSystemData().getDevice();

            if (isGridEnabled && gridNameOfMaster.equals(gridNameOfSlave))
            {
                for (MatrixData matrixData : masterModel.getConfigData().getMatrixDatas())
                {
                    if (matrixData.getDevice().equals(deviceNameOfSlave))
                    {
                        return true;
                    }
                }
            }
        }

        // Prüfen, ob Gerät bereits Slave am gleichen Grid ist (Gerät kann schon hinzugefügt worden
        // sein, obwohl der Namenstest (oben) noch nicht gegriffen hat).
        if (!addedSubs.isEmpty()) {
            for (GridWizardData addedSub : addedSubs) {
                TeraConfigDataModel asModel = addedSub.getModel();
                TeraConfigDataModel model = data.getModel();
                if (asModel != null && model != null) {
                    ConfigData asConfigData = asModel.getConfigData();
                    ConfigData configData = model.getConfigData();
                    if (asConfigData != null && configData != null) {
                        boolean asGridEnabled = asConfigData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                        boolean gridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                        String asGridName = asConfigData.getSystemConfigData().getSystemData().getName();
                        String gridName = configData.getSystemConfigData().getSystemData().getName();
                        
                        if (asGridEnabled && gridEnabled && asGridName.equals(gridName)) {
                            for (MatrixData matrixData : asConfigData.getMatrixDatas()) {
                                if (matrixData.getDevice().equals(data.getDevicename())) {
                                    return true;
                                }
                            }
                        } 
                    }
                }  
            }
        }

        return false;
    }

    /**
     * Switches grid mode on, resets every matrix entry to defaults, then fills entries 0 to n-1
     * from the collection in order.
     */
    private void updateGridTable(final TeraConfigDataModel destinationModel, final Collection<GridWizardData> collection) {
        MatrixGridData matrixGridData = destinationModel.getConfigData().getSystemConfigData().getMatrixGridData();
        Threshold oldThreshold = matrixGridData.getThreshold();
        // Each change is made under THRESHOLD_UI_LOCAL_CHANGES, and the previous threshold is
        // restored right after; the same pattern wraps every edit in the methods below.
        matrixGridData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
        matrixGridData.setMatrixGridEnabled(true);
        matrixGridData.setThreshold(oldThreshold);
        for (MatrixData matrixData : destinationModel.getConfigData().getMatrixDatas()) {
            oldThreshold = matrixData.getThreshold();
            matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixData.initDefaults();
            matrixData.setThreshold(oldThreshold);
        }
        int index = 0;
        // Collection order maps to matrix index, so the first entry fills matrix 0; the
        // destination must hold at least as many matrix entries as the collection.
        for (GridWizardData data : collection) {
            MatrixData matrixData = destinationModel.getConfigData().getMatrixData(index);
            oldThreshold = matrixData.getThreshold();
            matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
            matrixData.setStatusActive(true);
            matrixData.setDevice(data.getDevicename());
            matrixData.setPortCount(data.getPortCount());
            matrixData.setThreshold(oldThreshold);
            index++;
        }
    }

    /**
     * Gives the shared model the identity of one output device: its device name, the grid name
     * and, if enabled, its info text.
     */
    private void updateSystemData(SystemData systemData, GridWizardData accessData) {
        Threshold oldThreshold = systemData.getThreshold();
        systemData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);

        systemData.setDevice(accessData.getDevicename());
        systemData.setName(accessData.getGridname());
        // When info is disabled, the info already in the model stays unchanged, which may be a
        // value set for an earlier entry.
        if (accessData.isInfoEnabled()) {
            systemData.setInfo(accessData.getInfo());
        }

        // The slave, synchronize and echo-only flags are cleared for every written file.
        systemData.setSlave(false);
        systemData.setSynchronize(false);
        systemData.setEchoOnly(false);

        systemData.setThreshold(oldThreshold);

    }

    /**
     * Copies both network presets from one source model into the merged model: the DHCP flag and
     * four address, netmask and gateway triples each.
     */
    private void copyNetworkData(TeraConfigDataModel srcModel, TeraConfigDataModel dstModel) {
        NetworkData srcNetworkData1 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        NetworkData dstNetworkData1 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset1();

        NetworkData srcNetworkData2 = srcModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();
        NetworkData dstNetworkData2 = dstModel.getConfigData().getSystemConfigData().getNetworkDataPreset2();

        Threshold oldThreshold = dstNetworkData1.getThreshold();
        dstNetworkData1.setDhcp(srcNetworkData1.isDhcp());
        dstNetworkData1.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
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
        dstNetworkData2.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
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
     * The three helpers below format a bundle message with its parameters, add it to the protocol
     * at their own severity and log the same text.
     */
    private void successful(String key, Object... params) {
        String message = NbBundle.getMessage(GridFileMergeWizardPanel.class, key, params);
        messagePanel.success(message);
        LOG.log(System.Logger.Level.INFO, message);
    }

    private void info(String key, Object... params) {
        String message = NbBundle.getMessage(GridFileMergeWizardPanel.class, key, params);
        messagePanel.info(message);
        LOG.log(System.Logger.Level.INFO, message);
    }

    private void error(String key, Object... params) {
        String message = NbBundle.getMessage(GridFileMergeWizardPanel.class, key, params);
        messagePanel.error(message);
        LOG.log(System.Logger.Level.ERROR, message);
    }

}
