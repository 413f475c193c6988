/*
 * Shows the switch's I/O ports as a grid of port panels, one block per matrix, and reports each
 * port selection to listeners as an array of nodes. updatePanel merges refresh requests through
 * two atomic flags and a background request processor. refreshPortView then reads module and
 * matrix data off the UI thread, builds the component tree, and swaps it into the panel on the
 * event dispatch thread. A grid-master event listener stores which device is the grid master and
 * triggers a refresh, and each block header marks that device. Selection changes arrive through
 * objectChanged, which moves the highlight and fires PROPERTY_PORT.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.CpuPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortDataNode;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.action.ConnectAction;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public final class PortViewPanel extends AbstractMatrixPanel {

    private static final System.Logger LOG = System.getLogger(PortViewPanel.class.getName());

    /**
     * Property fired with a Node array and a null old value. The array holds one IOPortDataNode or
     * CpuPortDataNode for a usable selection, or is empty when the selection is cleared or the IO
     * port is unavailable.
     */
    public static final String PROPERTY_PORT = "PortViewPanel.Port";

    /**
     * True from the moment updatePanel posts its merging job until that job's loop has ended.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * Set by every updatePanel call and cleared by each pass of the running job, so calls that
     * arrive while a job is active are folded into that job and start no second one.
     */
    private final AtomicBoolean needsUpdate = new AtomicBoolean();
    /**
     * Grid-master device name, taken from the latest matching grid-master event. While still null,
     * createMatrixPanel fills it from the local grid data when that reports master status. Once
     * set, it is kept for all later refreshes.
     */
    private String masterDevice = null;
    /**
     * Kept in a field so removeNotify can unregister the same instance the constructor added.
     */
    private PropertyChangeListener gridMasterListener;

    /**
     * Creates new instance of PortViewPanel.
     *
     * @param lookupModifiable lookup to get informed about changes at
     * underlying data model
     */
    public PortViewPanel(final LookupModifiable lookupModifiable) {
        this(lookupModifiable, false);
    }

    /**
     * Undoes what the constructor registered, the grid-master listener and the port selection
     * listener, so the detached panel stops receiving events. addNotify registers the port
     * selection listener again.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.removePropertyChangeListener(gridMasterListener);
        }
        getRefPIP().removeObjectListener(this);
        removeAll();
    }

    public PortViewPanel(final LookupModifiable lookupModifiable, final boolean portNumberVisible) {
        super(lookupModifiable, portNumberVisible);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new GridLayout(1, 1, 0, 0));

        // The panel registers as an object listener before the first updatePanel, so it already
        // receives objectChanged for the port panels built by that refresh.
        this.getRefPIP().addObjectListener(this);
        updatePanel();
        
        GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.addPropertyChangeListener(gridMasterListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The event's new value must be GridData. The master device is only taken when
                    // the local model exists and the event's grid name equals the local system
                    // name, so events for other grids leave this view unchanged.
                    String gridname = ((GridData) evt.getNewValue()).getGridname();
                    TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
                    if (model != null && model.getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)) {
                        PortViewPanel.this.masterDevice = ((GridData) evt.getNewValue()).getDevicename();
                        PortViewPanel.this.updatePanel();
                    }
                }
            });
        }
    }

    /**
     * Example: three calls while a job is running each set needsUpdate but start nothing new. The
     * running loop finds the flag true once more, clears it, schedules one more refreshPortView,
     * then stops when the flag stays false and resets isRunning.
     */
    public void updatePanel() {
        needsUpdate.set(true);
        if (isRunning.compareAndSet(false, true)) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    // Each pass clears the flag and queues refreshPortView on the event dispatch
                    // thread. The loop ends when no request came in since the previous pass.
                    while (needsUpdate.compareAndSet(true, false)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                refreshPortView();
                            }
                        });
                    }
                    isRunning.set(false);
                }
            });
        }
    }

    /**
     * Becomes false as soon as the loop has queued its last refresh, which can be before
     * refreshPortView and its own background work have finished.
     */
    public boolean isUpdating() {
        return isRunning.get();
    }

    /**
     * Builds the entire view on the request processor. Each matrix gets a block holding the IO
     * port panels of the modules up to that matrix's last module. The panel's content is then
     * replaced on the event dispatch thread.
     */
    private void refreshPortView() {
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
            final SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
            // The offset is passed on to getPortIOPanel for every port panel built below.
            final int moduleOffset = Utilities.getModuleIdOffset(getSwitchDataModel());

            // Panels with all IO ports
            List<IOPortPanel> ioPortPanels = new ArrayList<>();

            // Overall panel which contains all matrix
            JPanel masterPanel = new JPanel(new GridBagLayout());
            masterPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
            GridBagConstraints mgbc = createMasterGridBagConstrains();

            final Iterable<ModuleData> modules = smd.getModuleDatas();
            // One iterator is shared by all matrices. Each matrix therefore takes the modules that
            // follow the previous matrix's last module, in iteration order, up to and including
            // its own last module.
            Iterator<ModuleData> iter = modules.iterator();

            List<MatrixData> matrixDatas = new ArrayList<>();

            // With the matrix grid enabled, each active matrix gets a block. Otherwise only the
            // local grid data is shown, after it is filled with the local device and host
            // addresses and committed.
            if (getSwitchDataModel().getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
                for (MatrixData matrixData : getSwitchDataModel().getConfigDataManager().getActiveMatrices()) {
                    matrixDatas.add(matrixData);
                }
            } else {
                SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
                MatrixData matrixData = getSwitchDataModel().getConfigData().getGridData();
                // The threshold is set to the UI-local-changes level while device and addresses
                // are written, and is restored before commit.
                Threshold oldThreshold = matrixData.getThreshold();
                matrixData.setThreshold(MatrixData.THRESHOLD_UI_LOCAL_CHANGES);
                matrixData.setDevice(systemConfigData.getSystemData().getDevice());
                // A secondary CPU takes both host addresses from the second current network data
                // set; otherwise they come from the first.
                if (systemConfigData.isSecondaryCpu()) {
                    matrixData.setHostAddress(systemConfigData.getNetworkDataCurrent2().getAddress1());
                    matrixData.setHostAddress2(systemConfigData.getNetworkDataCurrent2().getAddress2());
                } else {
                    matrixData.setHostAddress(systemConfigData.getNetworkDataCurrent1().getAddress1());
                    matrixData.setHostAddress2(systemConfigData.getNetworkDataCurrent1().getAddress2());
                }
                matrixData.setThreshold(oldThreshold);
                matrixData.commit();
                matrixDatas.add(matrixData);
            }

            // Only blocks after the first one get the gray top line that separates them.
            boolean isFirstMatrix = true;
            // An AtomicBoolean is used because the invokeLater lambda below reads it, and a
            // captured local must stay effectively final.
            AtomicBoolean containsMatrix = new AtomicBoolean(false);
            for (MatrixData matrixData : matrixDatas) {
                boolean nextMatrix = false;
                // The loop stops at the module whose OId equals the matrix's last module. If no
                // module matches, the iterator runs out and every later matrix gets no modules.
                while (iter.hasNext() && !nextMatrix) {
                    final ModuleData moduleData = iter.next();
                    final int portsPerIO = getSwitchDataModel().getConfigMetaData().getPortsPerIO();
                    if (moduleData.isStatusAvailable()) {
                        if (moduleData.getFirmwareName() != null && moduleData.getOId() > 0) {
                            // Module OId n owns port indexes (n-1)*portsPerIO up to
                            // n*portsPerIO-1. For example, OId 3 with 8 ports per IO gives ports
                            // 16 to 23. Modules that are unavailable, lack a firmware name or have
                            // an OId of 0 or less add no ports.
                            for (int i = (moduleData.getOId() - 1) * portsPerIO; i < (moduleData.getOId()) * portsPerIO; i++) {
                                final IOPortPanel ioPortPanel = getPortIOPanel(moduleData, i, moduleOffset, CardPanel.Layout.GRID);
                                ioPortPanel.setPortNumberVisible(isPortNumberVisible());
                                ioPortPanel.setRedundancyVisible(isRedundancyVisible());
                                ioPortPanels.add(ioPortPanel);
                            }
                        }
                    }

                    // Reaching the last module closes the block. If none of the block's modules
                    // added ports, no block is drawn, but the loop still moves on to the next
                    // matrix.
                    if (matrixData.getLastModule() == moduleData.getOId()) {
                        if (!ioPortPanels.isEmpty()) {
                            JPanel borderPanel = new JPanel(new BorderLayout());
                            JPanel matrixPanel = createMatrixPanel(matrixData, ioPortPanels);
                            // createMatrixPanel has already added every panel in the list to its
                            // grid, so clearing the list afterwards only readies it for the next
                            // matrix.
                            ioPortPanels.clear();
                            if (isFirstMatrix) {
                                isFirstMatrix = false;
                            } else {
                                borderPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, Color.GRAY));
                            }
                            borderPanel.add(matrixPanel, BorderLayout.CENTER);
                            masterPanel.add(borderPanel, mgbc);
                            containsMatrix.getAndSet(true);
                        }
                        nextMatrix = true;
                    }
                }
            }
            // The swap runs on the event dispatch thread. When no block was built, a not-available
            // label is shown instead.
            SwingUtilities.invokeLater(() -> {
                removeAll();
                if (containsMatrix.get()) {
                    add(masterPanel);
                } else {
                    add(new JLabel(Bundle.PortViewPanel_notavailable()));
                }
            });
        });
    }

    /**
     * Builds one matrix block. The header holds the device, host address, master marker and
     * connect button. Below it, the given port panels fill rows of 24 with a 3-pixel gap before
     * the 9th and 17th cell. Example: 48 ports give two rows, each split into three groups of 8.
     */
    private JPanel createMatrixPanel(MatrixData matrixData, List<IOPortPanel> ioPortPanels) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(UIManager.getColor("matrixPanelBackground"));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));

        // Panel with all IO ports
        JPanel portPanel = new JPanel(new GridBagLayout());
        portPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        portPanel.setOpaque(false);
        final GridBagConstraints gbc = createGridBagConstrains();

        int columnCounter = 0;

        SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();

        // Header panel to indicate the matrix device and hostname
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(false);
        JLabel lblLeftHeader = new JLabel(Bundle.PortViewPanel_device(matrixData.getDevice()));
        lblLeftHeader.setName("PortViewPanel.device");

        JPanel centerHeader = new JPanel(new BorderLayout());
        centerHeader.setOpaque(false);
        String hostname = IpUtil.getAddressString(Utilities.getApiNetworkAddress(systemConfigData, matrixData));
        boolean isDeactivated = IpUtil.isDeactivated(hostname);
        // For a 576-port matrix on the master CPU with an active address, the external model
        // reached through this host name supplies the slave address from its second network set.
        // The label then reads host/slave. If loading fails as busy or with a config error, the
        // single address stays.
        if ((matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts() && systemConfigData.isMasterCpu() && !isDeactivated
                && getSwitchDataModel() != null)) {
            try {
                TeraSwitchDataModel externalModel = Utilities.getExternalModel(getSwitchDataModel(), hostname, false);
                SystemConfigData systemConfigData2 = externalModel.getConfigData().getSystemConfigData();
                String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData2, systemConfigData2.getNetworkDataCurrent2());
                hostname = hostname + "/" + slaveAddress;
            } catch (BusyException | ConfigException e) {
                // slave address is not shown if the external model can't be loaded
            }
        }

        // A deactivated address is replaced by the not-available text, and the label is shown in
        // red.
        if (isDeactivated) {
            hostname = Bundle.PortViewPanel_matrix_notavailable();
        }
        JLabel lblCenteredLeft = new JLabel(Bundle.PortViewPanel_hostname(hostname));
        lblCenteredLeft.setName("PortViewPanel.hostname");
        if (isDeactivated) {
            lblCenteredLeft.setForeground(Color.RED);
        }

        JLabel lblCenteredRight = new JLabel();
        if (masterDevice == null) {
            MatrixData gridData = getSwitchDataModel().getConfigData().getGridData();
            if (gridData.isStatusMaster()) {
                masterDevice = gridData.getDevice();
            }
        }
        // The master marker appears when the device matches the known master device or when the
        // matrix itself reports master status.
        if ((masterDevice != null && masterDevice.equals(matrixData.getDevice())) || matrixData.isStatusMaster()) {
            lblCenteredRight.setText(Bundle.PortViewPanel_master());
        }

        centerHeader.add(lblCenteredLeft, BorderLayout.WEST);
        centerHeader.add(lblCenteredRight, BorderLayout.CENTER);

        // The device and host labels get a fixed 300-pixel width at the device label's natural
        // height, which keeps the columns aligned across stacked blocks.
        Dimension dim = new Dimension(300, lblLeftHeader.getPreferredSize().height);

        lblLeftHeader.setMinimumSize(dim);
        lblLeftHeader.setPreferredSize(dim);

        lblCenteredLeft.setMinimumSize(dim);
        lblCenteredLeft.setPreferredSize(dim);

        Dimension headerLabelDim = new Dimension(150, lblLeftHeader.getPreferredSize().height);
        lblCenteredRight.setPreferredSize(headerLabelDim);

        headerPanel.add(lblLeftHeader, BorderLayout.WEST);
        headerPanel.add(centerHeader, BorderLayout.CENTER);

        JButton btnConnect = new JButton();
        btnConnect.setAction(new ConnectAction(getLookupModifiable(), matrixData));
        String localDevice = systemConfigData.getSystemData().getDevice();
        // Connecting is disabled for the local device's own matrix and for the demo model.
        if (localDevice.equals(matrixData.getDevice()) || getSwitchDataModel() instanceof DemoSwitchDataModel) {
            btnConnect.setEnabled(false);
        }

        headerPanel.add(btnConnect, BorderLayout.EAST);
        panel.add(headerPanel, BorderLayout.NORTH);

        panel.add(portPanel, BorderLayout.WEST);

        for (IOPortPanel port : ioPortPanels) {
            // Every 24 cells, the row index moves down and the column count restarts; gridx stays
            // RELATIVE, so the next port starts the new row.
            if (columnCounter == 24) {
                gbc.gridy++;
                columnCounter = 0;
            }

            if (columnCounter > 0 && columnCounter % 8 == 0) {
                gbc.insets = new Insets(0, 3, 0, 0);
            } else {
                gbc.insets = new Insets(0, 0, 0, 0);
            }
            portPanel.add(port, gbc);
            columnCounter++;
        }
        return panel;
    }

    // ObjectListener: Port selected
    @Override
    public void objectChanged(final PortPanel oldPanel, final PortPanel newPanel) {
        if (null != oldPanel) {
            oldPanel.setSelected(false);
        }
        if (null != newPanel) {
            newPanel.setSelected(true);
        }

        if (newPanel instanceof IOPortPanel) {
            final IOPortPanel ioPortPanel = (IOPortPanel) newPanel;
            if (ioPortPanel.getPortData().isStatusAvailable()) {
                try {
                    final IOPortDataNode node = new IOPortDataNode(ioPortPanel.getPortData());
                    firePropertyChange(PROPERTY_PORT, null, new Node[]{node});
                } catch (IntrospectionException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            } else {
                // can't select port that is not available
                newPanel.setSelected(false);
                firePropertyChange(PROPERTY_PORT, null, new Node[0]);
            }
        } else if (newPanel instanceof CpuPortPanel) {
            final CpuPortPanel cpuPortPanel = (CpuPortPanel) newPanel;

            try {
                final CpuPortDataNode node = new CpuPortDataNode(cpuPortPanel);
                firePropertyChange(PROPERTY_PORT, null, new Node[]{node});
            } catch (IntrospectionException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        } else if (null == newPanel) {
            firePropertyChange(PROPERTY_PORT, null, new Node[0]);
        }
    }

    /**
     * Registers on the same selection source that drives objectChanged, so outside listeners see
     * the same PortPanel changes.
     */
    public void addObjectListener(final ObjectListener<PortPanel> listener) {
        getRefPIP().addObjectListener(listener);
    }

    public void removeObjectListener(final ObjectListener<PortPanel> listener) {
        getRefPIP().removeObjectListener(listener);
    }

    /**
     * Constraints for port cells: with gridx RELATIVE, each port is placed after the previous one
     * on row gridy.
     */
    private GridBagConstraints createGridBagConstrains() {
        return new GridBagConstraintsBuilder(GridBagConstraints.RELATIVE, 0)
                .anchor(GridBagConstraints.LINE_START)
                .fill(GridBagConstraints.HORIZONTAL)
                .build();
    }

    /**
     * Constraints for matrix blocks: column 0 with RELATIVE gridy stacks the blocks vertically,
     * each stretched horizontally.
     */
    private GridBagConstraints createMasterGridBagConstrains() {
        return new GridBagConstraintsBuilder(0, GridBagConstraints.RELATIVE)
                .anchor(GridBagConstraints.LINE_START)
                .fill(GridBagConstraints.HORIZONTAL)
                .build();
    }
}
