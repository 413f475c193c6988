/*
 * Shows the switch ports as a panel of port tiles, one section per matrix, and publishes the
 * selected port as a property change. Rebuild requests from the constructor, from grid-master
 * events or from callers go through updatePanel. It coalesces them on a background request
 * processor and runs the actual rebuild, refreshPortView, on the Swing event thread.
 * refreshPortView walks the switch modules in order, cuts them into matrix sections and calls
 * createMatrixPanel for each section's header and port grid. Selection changes come back through
 * objectChanged, which marks the panels and fires PROPERTY_PORT with node arrays. The listeners
 * registered in the constructor are removed again in removeNotify.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectListener;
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
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.nodes.Node;

public final class PortViewPanel extends AbstractMatrixPanel {

    private static final Logger LOG = Logger.getLogger(PortViewPanel.class.getName());
    public static final String PROPERTY_PORT = "PortViewPanel.Port";
    /**
     * True while a posted worker is draining update requests, so at most one worker is posted at a
     * time.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * Set by every updatePanel call and cleared by the worker when it queues a refresh.
     */
    private final AtomicBoolean needsUpdate = new AtomicBoolean();
    /**
     * Device name of the grid master, set by grid-master events for this system or filled in
     * lazily in createMatrixPanel; null until known.
     */
    private String masterDevice = null;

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
    /**
     * Kept so removeNotify can remove the same listener instance; stays null when no grid-master
     * handler was found at construction.
     */
    private PropertyChangeListener gridMasterListener;
    
    public PortViewPanel(LookupModifiable lookupModifiable) {
        this(lookupModifiable, false);
    }

    public PortViewPanel(final LookupModifiable lookupModifiable, boolean portNumberVisible) {
        super(lookupModifiable, portNumberVisible);
        
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new GridLayout(1, 1, 0, 0));
        // This panel is itself a selection listener; objectChanged handles the changes.
        getRefPIP().addObjectListener(this);

        updatePanel();
        GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.addPropertyChangeListener(gridMasterListener = new PropertyChangeListener(){
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Events for other grids are ignored: only when the new GridData's grid name
                    // equals this system's name is its device taken as master and the view
                    // rebuilt.
                    String gridname = ((GridData) evt.getNewValue()).getGridname();
                    TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
                    if (model != null && model.getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)){
                        masterDevice = ((GridData) evt.getNewValue()).getDevicename();
                        updatePanel();
                    }
                }
            });
        }
    }
    
    public void updatePanel() {
        needsUpdate.set(true);

        // Only the call that switches isRunning from false to true posts a worker; later calls
        // just leave needsUpdate set for the running loop to pick up.
        if (isRunning.compareAndSet(false, true)) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    // Each pass clears needsUpdate and queues one refresh on the event thread
                    // without waiting for it, so a request arriving mid-loop causes one more pass.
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
     * Reports only whether the worker is running, not whether queued refreshes have already run on
     * the event thread.
     */
    public boolean isUpdating(){
        return isRunning.get();
    }

    private void refreshPortView() {
        // Rebuilds the whole content from scratch on every refresh; no component survives between
        // refreshes.
        removeAll();
        SwitchModuleData smd = getSwitchDataModel().getSwitchModuleData();
        int moduleOffset = Utilities.getModuleIdOffset(getSwitchDataModel());
        List<IOPortPanel> ioPortPanels = new ArrayList<>();
        JPanel masterPanel = new JPanel(new GridBagLayout());
        masterPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
        GridBagConstraints mgbc = createMasterGridBagConstrains();
        Iterable<ModuleData> modules = smd.getModuleDatas();
        Iterator<ModuleData> iter = modules.iterator();
        List<MatrixData> matrixDatas = new ArrayList<>();
        // With matrix grid enabled, each active matrix gets its own section; otherwise the grid
        // data alone stands for the local switch.
        if(getSwitchDataModel().getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
            for(MatrixData matrixData : getSwitchDataModel().getConfigData().getMatrixDatas()) {
                if(matrixData.isStatusActive()) {
                    matrixDatas.add(matrixData);
                }
            }
        } else {
            matrixDatas.add(getSwitchDataModel().getConfigData().getGridData());
        }
        boolean isFirstMatrix = true;
        boolean containsMatrix = false;
        // A single module iterator is shared across all matrices. Each matrix consumes modules up
        // to the one whose OId equals its last module, so module order must follow matrix order. A
        // matrix whose last module never appears uses up the iterator, and the matrices after it
        // get nothing.
        for(MatrixData matrixData : matrixDatas) {
            boolean nextMatrix = false;  
            while (iter.hasNext() && !nextMatrix) {
                ModuleData moduleData = iter.next();
                final int portsPerIO = getSwitchDataModel().getConfigMetaData().getPortsPerIO();
                if (moduleData.isStatusAvailable()) {
                    if (moduleData.getVersionName() != null && moduleData.getOId() > 0) {
                        // Each available module with a version name and OId above 0 adds
                        // portsPerIO consecutive port indices; for example portsPerIO 8 and OId 3
                        // give indices 16 to 23.
                        for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                            final IOPortPanel ioPortPanel = getPortIOPanel(moduleData, i, moduleOffset, CardPanel.Layout.GRID);
                            ioPortPanel.setPortNumberVisible(isPortNumberVisible());
                            ioPortPanel.setRedundancyVisible(isRedundancyVisible());

                            ioPortPanels.add(ioPortPanel);
                        }
                    }
                }
                // Reaching the matrix's last module closes its section; a section is built only if
                // ports were collected, but the loop moves on to the next matrix either way.
                if (matrixData.getLastModule() == moduleData.getOId()) {
                    if (!ioPortPanels.isEmpty()) {
                        JPanel borderPanel = new JPanel(new BorderLayout());
                        JPanel matrixPanel = createMatrixPanel(matrixData, ioPortPanels);
                        // Cleared after the section is built so the next matrix starts with an
                        // empty port list.
                        ioPortPanels.clear();
                        if(isFirstMatrix) {
                            isFirstMatrix = false;
                        } else {
                            // Every section but the first gets a gray line on top as a separator.
                            borderPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, Color.GRAY));
                        }
                        borderPanel.add(matrixPanel, BorderLayout.CENTER);
                        masterPanel.add(borderPanel, mgbc);
                        containsMatrix = true;
                    }
                    nextMatrix = true;  
                }
            }
        }
        
        if(containsMatrix) {
            add(masterPanel);
        } else {
            // Without any section the panel shows only the not-available text on a white
            // background.
            setBackground(Color.WHITE);
            add(new JLabel(Bundle.PortViewPanel_notavailable()));
        }

        // Re-lays out the panel after its children were replaced.
        validate();
    }
    
    /**
     * Builds one section: a header row with device, IP address, master mark and connect button,
     * and below it the grid of port tiles.
     */
    private JPanel createMatrixPanel(MatrixData matrixData, List<IOPortPanel> ioPortPanels) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));
        JPanel portPanel = new JPanel(new GridBagLayout());
        portPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        GridBagConstraints gbc = createGridBagConstrains();
        int columnCounter = 0;
        
        SystemConfigData systemConfigData = getSwitchDataModel().getConfigData().getSystemConfigData();
        boolean isMatrixGridEnabled = systemConfigData.isMatrixGridEnabled();
        String localDevice = systemConfigData.getSystemData().getDevice();
        byte[] localhost;
        // The local address comes from the second network data set on a secondary CPU, otherwise
        // from the first; it is shown only when matrix grid is off.
        if (systemConfigData.isSecondaryCpu()) {
            localhost = systemConfigData.getNetworkDataCurrent2().getAddress();
        } else {
            localhost = systemConfigData.getNetworkDataCurrent1().getAddress();
        }
        JPanel headerPanel = new JPanel(new BorderLayout());
        JLabel lblLeftHeader = new JLabel(String.format("<html><b>Device: %s", isMatrixGridEnabled ? matrixData.getDevice() : localDevice));
        JPanel centerHeader = new JPanel(new BorderLayout());
        final String masterName = "<html><b>Master";  
        String hostname = IpUtil.getAddressString(isMatrixGridEnabled ? matrixData.getHostAddress() : localhost);
        // For a matrix with the MATX576M port count and an address that is not deactivated, the
        // external model's second network address is appended after a slash. A busy or config
        // failure leaves just the single address.
        if(matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts() && !IpUtil.isDeactivated(hostname) && getSwitchDataModel() instanceof TeraSwitchDataModel) {
            try {
                TeraSwitchDataModel externalModel = Utilities.getExternalModel(getSwitchDataModel(), hostname, false);
                String slaveAddress = IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                hostname = hostname + "/"+slaveAddress;
            } catch (BusyException | ConfigException e) {
            }
        }
        JLabel lblCenteredLeft = new JLabel(String.format("<html><b>IP Address: %s", hostname));
        JLabel lblCenteredRight = new JLabel();

        // If no grid-master event has named a master yet, the grid data supplies its own device
        // when it is the master; once set the name is kept for later refreshes.
        if(masterDevice == null) {
            MatrixData gridData = getSwitchDataModel().getConfigData().getGridData();
            if(gridData.isStatusMaster()) {
                masterDevice = gridData.getDevice();
            }
        }
        
        if ((masterDevice != null && masterDevice.equals(matrixData.getDevice())) || matrixData.isStatusMaster()) {
            lblCenteredRight.setText(masterName);
        } 
        centerHeader.add(lblCenteredLeft, BorderLayout.WEST);
        centerHeader.add(lblCenteredRight, BorderLayout.CENTER);
        // Fixed widths, 300 for the device and address labels and 150 for the master label, at the
        // device label's natural height, keep the headers of stacked sections aligned.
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
        // Connecting is offered only in matrix-grid mode, only for other devices' matrices and not
        // on a demo model.
        if(!isMatrixGridEnabled || localDevice.equals(matrixData.getDevice()) || getSwitchDataModel() instanceof DemoSwitchDataModel) {
            btnConnect.setEnabled(false);
        }
        headerPanel.add(btnConnect, BorderLayout.EAST);

        panel.add(headerPanel, BorderLayout.NORTH);
        panel.add(portPanel, BorderLayout.WEST);
        // Lays out 24 ports per row with an extra 3-pixel left gap before each further group of 8.
        // For 40 ports, row one holds 24 with gaps before the 9th and 17th, and row two holds 16
        // with a gap before its 9th. The counter restarts at 0, so each row starts without a gap.
        for (IOPortPanel port : ioPortPanels) {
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
    
    @Override
    public void objectChanged(final PortPanel oldPanel, final PortPanel newPanel) {
        // Moves the current-marker from the old to the new panel; with a null old value,
        // PropertyChangeSupport delivers every PROPERTY_PORT event even when the node array looks
        // the same.
        if (null != oldPanel) {
            oldPanel.markAsCurrent(false);
        }
        if (null != newPanel) {
            newPanel.markAsCurrent(true);
        }

        if (newPanel instanceof IOPortPanel) {
            final IOPortPanel ioPortPanel = (IOPortPanel) newPanel;
            // An unavailable IO port cannot stay selected: it is unmarked again and an empty node
            // array is published.
            if(ioPortPanel.getPortData().isStatusAvailable()) {
                try {
                    IOPortDataNode node = new IOPortDataNode(ioPortPanel.getPortData());
                    firePropertyChange(PROPERTY_PORT, null, new Node[] { node });
                } catch (IntrospectionException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            } else {
                newPanel.markAsCurrent(false);
                firePropertyChange(PROPERTY_PORT, null, new Node[] { });
            }

        } else if (newPanel instanceof CpuPortPanel) {
            final CpuPortPanel cpuPortPanel = (CpuPortPanel) newPanel;
    
            try {
                CpuPortDataNode node = new CpuPortDataNode(cpuPortPanel);
                firePropertyChange(PROPERTY_PORT, null, new Node[] { node });
            } catch (IntrospectionException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        } else if (newPanel == null) {
            firePropertyChange(PROPERTY_PORT, null, new Node[] { });
        }
    }

    /**
     * Outside listeners register with the same selection source as this panel, so they see the
     * same changes.
     */
    public void addObjectListener(final ObjectListener<PortPanel> listener) {
        getRefPIP().addObjectListener(listener);
    }

    public void removeObjectListener(final ObjectListener<PortPanel> listener) {
        getRefPIP().removeObjectListener(listener);
    }
    
    /**
     * Port tiles start in row 0, each placed after the previous one, left-aligned and filling
     * horizontally; createMatrixPanel raises gridy for each further row.
     */
    private GridBagConstraints createGridBagConstrains(){
        return new GridBagConstraintsBuilder(GridBagConstraints.RELATIVE, 0)
            .anchor(GridBagConstraints.LINE_START)
            .fill(GridBagConstraints.HORIZONTAL).build();
    }
    
    /**
     * Sections go in one column, each placed below the previous one.
     */
    private GridBagConstraints createMasterGridBagConstrains(){
        return new GridBagConstraintsBuilder(0, GridBagConstraints.RELATIVE)
            .anchor(GridBagConstraints.LINE_START)
            .fill(GridBagConstraints.HORIZONTAL).build();
    }
}
