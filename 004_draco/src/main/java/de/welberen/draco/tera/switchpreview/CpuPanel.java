/*
 * Shows a disconnect control, an optional operator console chooser, and a one-row strip of CPU
 * devices taken from a layout and filtered by the current user's access rights. Selection changes,
 * and the panel becoming visible, call switchPreview. It either switches the preview console to
 * one CPU through a request processor, or starts a ScanMode loop that cycles through several
 * selected CPUs. After a switch, getImage waits and then stores a scaled frame from the video
 * server as that CPU's thumbnail. A mouse press instead fires PROPERTY_SELECTED, whose listener
 * starts live mode in the screen view. The scanModeServiceRunning and isRemoteSelection flags are
 * shared with worker threads; setData must run to fill the list, and destroy stops the loop and
 * drops the models.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AccessData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.action.Disconnect;
import de.welberen.draco.tera.switchpreview.dragndrop.CpuListTransferHandler;
import de.welberen.draco.tera.switchpreview.editor.DeviceComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

/**
 * Panel listing the CPUs of a layout.
 * Selecting a CPU switches the preview console to it; with several
 * CPUs selected they are switched through in turn.
 */
public class CpuPanel extends JPanel implements Destroyable {

    private static final Logger LOG = Logger.getLogger(CpuPanel.class.getName());
    /**
     * Fired on mouse press with the selected CpuDevice as the new value; the constructor's
     * listener acts on it.
     */
    public static final String PROPERTY_SELECTED = "CpuPanel.Selected";
    private final LookupModifiable lm;
    private TeraSwitchDataModel switchModel;
    private TeraConfigDataModel configModel;
    private LayoutData layoutData;
    private DefaultListModel listModel;
    /**
     * Console whose video is switched for previewing, found by the layouts' preview device id. It
     * stays null without a config model, and then switchCpu sends nothing.
     */
    private ConsoleData ipConsoleData;
    private JList list;
    /**
     * Source of the frames that getImage scales into thumbnails.
     */
    private final VideoServer previewServer;
    private ExecutorService scanModeService;
    /**
     * True while ScanMode should keep cycling. switchPreview and destroy clear it; ScanMode and
     * setSelectedCpuDevice read it.
     */
    private boolean scanModeServiceRunning = false;
    /**
     * Set around a programmatic selection in setSelectedCpuDevice, so that the listener-triggered
     * switchPreview returns without sending a switch.
     */
    private boolean isRemoteSelection = false;
    /**
     * The last selection seen by the selection listener, compared so that repeated events for an
     * unchanged selection do not switch again.
     */
    private List<CpuDevice> referenceList;
    private ScreenView screenView;
    private DeviceComponent deviceComponent;
    private PropertyChangeListener listener;

    /**
     * Creates a new panel.
     */
    public CpuPanel(final LookupModifiable lm, final ScreenView screenView, final VideoServer previewServer) {
        super(new BorderLayout());
        this.lm = lm;
        this.screenView = screenView;
        this.previewServer = previewServer;
        // Both models come from the lookup and may be null; later code checks them before use.
        switchModel = lm.getLookup().lookup(TeraSwitchDataModel.class);
        configModel = lm.getLookup().lookup(TeraConfigDataModel.class);
        // JPanelSwitchPreview must be present in the lookup, because its layouts data are read
        // without a null check to find the preview console's id.
        final JPanelSwitchPreview switchPreviewPanel = lm.getLookup().lookup(JPanelSwitchPreview.class);
        final int previewDeviceId = switchPreviewPanel.getLayoutsData().getPreviewDeviceId();
        if (configModel != null) {
            ipConsoleData = configModel.getConfigDataManager().getConsoleData4ID(previewDeviceId);
        }
        // Kept in a field so that destroy can remove it. It reacts only to PROPERTY_SELECTED with
        // a non-null device, and it starts live mode on the CPU's first extender, so that CPU must
        // have at least one extender.
        addPropertyChangeListener(listener = evt -> {
            if (PROPERTY_SELECTED.equals(evt.getPropertyName()) && evt.getNewValue() != null) {
                screenView.clearSelection();
                final CpuData cpuData = CpuDevice.class.cast(evt.getNewValue()).getCpuData();
                screenView.startLiveMode(cpuData.getExtenderDatas().iterator().next());
            }
        });
        initWestPanel();
        initCpuList();
        // Showing the panel again re-runs switchPreview, so the current selection is switched
        // after the panel was hidden.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                switchPreview();
            }
        });
    }

    private void initWestPanel() {
        // The operator console chooser is added only when the system property
        // default.operatorConsole parses as true. Otherwise deviceComponent stays null, and update
        // skips it.
        final boolean operatorConsoleEnabled = Boolean.parseBoolean(System.getProperty("default.operatorConsole"));
        final JPanel bottomWestPanel = new JPanel(new BorderLayout());
        bottomWestPanel.add(new Disconnect(), BorderLayout.CENTER);
        if (operatorConsoleEnabled) {
            bottomWestPanel.add(deviceComponent = OperatorConsolePanel.create(lm), BorderLayout.SOUTH);
            deviceComponent.getComponent().addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Forwards every item event whose item is a ConsoleData to the screen view,
                    // whether that item was selected or deselected.
                    if (e.getItem() instanceof ConsoleData) {
                        screenView.setOperatorConsole(ConsoleData.class.cast(e.getItem()));
                    }
                }
            });
        }
        add(bottomWestPanel, BorderLayout.WEST);
    }

    private void initCpuList() {
        // JComponent.setTransferHandler installs a drop target through this method, so the empty
        // override keeps drops out. Dragging CPUs out with the handler below still works.
        list = new JList() {
            @Override
            public synchronized void setDropTarget(DropTarget dt) {
                // drop targets are ignored, the list accepts no drops
            }
        };
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setTransferHandler(new CpuListTransferHandler());
        list.setDragEnabled(true);
        list.setModel(listModel = new DefaultListModel<>());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // referenceList starts as null, so the first event always switches. Later events
                // switch only when the selected values differ from the stored ones, which drops
                // repeated events for the same selection.
                if (referenceList == null) {
                    referenceList = list.getSelectedValuesList();
                    switchPreview();
                } else if (!referenceList.equals(list.getSelectedValuesList())) {
                    referenceList = list.getSelectedValuesList();
                    switchPreview();
                }
            }
        });
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // HORIZONTAL_WRAP with a single visible row lays the devices out in one horizontal strip.
        // Vertical scrolling is disabled, so the pane scrolls sideways only.
        list.setVisibleRowCount(1);
        list.setCellRenderer(new CpuDeviceRenderer());
        final JScrollPane pane = new JScrollPane(list);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        add(pane, BorderLayout.CENTER);
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // The old value is null, so the event fires on every press while a device is
                // selected, even the same one again. When nothing is selected, both values are
                // null and nothing fires.
                firePropertyChange(CpuPanel.PROPERTY_SELECTED, null, list.getSelectedValue());
            }
        });
    }

    /**
     * Replaces the layout and rebuilds the list at once; the list shows no CPUs until this has
     * been called.
     */
    public void setData(final LayoutData layoutData) {
        this.layoutData = layoutData;
        update();
    }

    private void update() {
        // Cleared first, so without a config model the list stays empty and the operator console
        // is not touched.
        listModel.clear();
        if (configModel != null) {
            final AccessData accessData = configModel.getConfigData().getSystemConfigData().getAccessData();
            final boolean userLock = accessData.isUserLock();
            final boolean userConOr = accessData.isUserConOr();
            final boolean userConAnd = accessData.isUserConAnd();
            final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
            UserData userData = null;
            if (null != propertyFeature) {
                // The user comes from the PropertyFeature under the key "userObject" and stays
                // null when that feature is absent.
                userData = propertyFeature.getValue("userObject", UserData.class);
            }
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // CPU ids with no CpuData in the config are skipped.
            for (int cpuId : layoutData.getCpus()) {
                final CpuData cpuData = configModel.getConfigData().getConfigDataManager().getCpuData4ID(cpuId);
                if (cpuData != null) {
                    boolean hasAccess = true;
                    // CPUs are filtered only when user lock is on and both console-combination
                    // options are off. Then a user without admin or super rights loses the CPUs
                    // they have video-only or no access to. Example: with lock on, both options
                    // off, and a plain user with video-only rights on CPU 5, CPU 5 is left out.
                    // With no user object, every CPU stays.
                    if (userLock && !userConOr && !userConAnd) {
                        if ((userData == null || !userData.hasRightAdmin() && !userData.hasRightSuper())) {
                            if ((accessData.isUserLock())) {
                                if (userData != null && (userData.isVideoAccess(cpuData) || userData.isNoAccess(cpuData))) {
                                    hasAccess = false;
                                }
                            }
                        }
                    }
                    if (hasAccess) {
                        final CpuDevice cpuDevice = new CpuDevice(cpuData);
                        listModel.addElement(cpuDevice);

                    }
                }
            }
            // A positive operator console id in the layout takes precedence and is pushed to both
            // the chooser and the screen view. Otherwise the chooser's current item is sent, but
            // only if the chooser exists.
            if (configModel != null && layoutData.getOperatorConsoleId() > 0) {
                final ConsoleData operatorConsole = configModel.getConfigDataManager().getConsoleData4ID(layoutData.getOperatorConsoleId());
                if (deviceComponent != null) {
                    deviceComponent.getComponent().setSelectedItem(operatorConsole);
                }
                screenView.setOperatorConsole(operatorConsole);
            } else {
                if (deviceComponent != null) {
                    screenView.setOperatorConsole(ConsoleData.class.cast(deviceComponent.getComponent().getSelectedItem()));
                }
            }
        }
    }

    /**
     * Selects the device with the given CPU id for a selection made outside this panel, and
     * refreshes its thumbnail without sending a switch. It does nothing while a scan runs or when
     * no listed device has that id. The flag is cleared afterwards as well, because an unchanged
     * selection fires no event that would reset it.
     */
    public void setSelectedCpuDevice(final int deviceId) {
        if (scanModeServiceRunning) {
            return;
        }
        final Enumeration<CpuDevice> e = listModel.elements();
        while (e.hasMoreElements()) {
            final CpuDevice cpuDevice = e.nextElement();
            if (cpuDevice.getCpuData().getId() == deviceId) {
                isRemoteSelection = true;
                list.setSelectedValue(cpuDevice, true);
                isRemoteSelection = false;
                getImage(cpuDevice);
                break;
            }
        }
    }

    private void switchPreview() {
        // Consumes the flag set by setSelectedCpuDevice, so exactly one listener-triggered call is
        // skipped.
        if (isRemoteSelection) {
            isRemoteSelection = false;
            return;
        }
        // A running scan is told to stop by clearing its flag; the wait for its executor is
        // limited to one second.
        if (scanModeServiceRunning) {
            scanModeServiceRunning = false;
            if (scanModeService != null) {
                try {
                    scanModeService.awaitTermination(1, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        final List<CpuDevice> cpuDevices = list.getSelectedValuesList();
        if (cpuDevices == null || cpuDevices.isEmpty()) {
            return;
        }
        // Two or more selected devices start a fresh single-thread executor running ScanMode; a
        // single device is switched directly.
        if (cpuDevices.size() > 1) {
            this.scanModeServiceRunning = true;
            scanModeService = Executors.newSingleThreadExecutor();
            scanModeService.execute(new ScanMode());
        } else {
            switchCpu(cpuDevices.get(0));
        }
    }

    /**
     * Posts the switch to the TeraRequestProcessor so the commands leave the calling thread.
     * Inside, it returns quietly when the switch model or preview console is missing.
     */
    private void switchCpu(final CpuDevice cpuDevice) {
        TeraRequestProcessor.getDefault(lm).post(new Runnable() {
            @Override
            public void run() {
                if (switchModel == null || ipConsoleData == null) {
                    return;
                }
                try {
                    final CpuData cpuData = cpuDevice.getCpuData();
                    // A CPU with more than one extender is connected by extender. If the preview
                    // console already shows this CPU, its video access is first cleared with null.
                    // Then the console's first extender is linked to the CPU extender at the
                    // highest slot 0 to 7 with a non-zero id. Example: ids set in slots 0 and 2
                    // give slot 2; with no id set, slot 0 is used.
                    if (cpuData.getExtenderDatas().size() > 1) {
                        if (ipConsoleData.getCpuData() != null && ipConsoleData.getCpuData().equals(cpuData)) {
                            switchModel.sendVideoAccess(ipConsoleData, null);
                        }
                        int cpuExtIdx = 0;
                        for (int i = 0; i < 8; i++) {
                            if (cpuData.getExtender(i) != 0) {
                                cpuExtIdx = i;
                            }
                        }
                        switchModel.sendConsoleExtender(cpuData, cpuData.getExtenderData(cpuExtIdx), ipConsoleData, ipConsoleData.getExtenderData(0));
                    } else {
                        // A CPU with one extender or none gets plain video access.
                        switchModel.sendVideoAccess(ipConsoleData, cpuData);
                    }
                    // The local console model is pointed at the CPU before commit. The thumbnail
                    // is fetched only when commit returns without an exception.
                    ipConsoleData.setCpuData(cpuData);
                    switchModel.commit(switchModel.getUIThreshold());
                    getImage(cpuDevice);
                } catch (ConfigException | BusyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    private void getImage(final CpuDevice cpuDevice) {
        // The id is read before the wait and compared after it, so the image is stored only while
        // the device's CpuData still carries the same id.
        final int id = cpuDevice.getCpuData().getId();
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 1200 ms after the switch before grabbing a frame, then scales it to 70
                    // by 40 pixels with smooth scaling.
                    Thread.sleep(1200);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                if (id == cpuDevice.getCpuData().getId()) {
                    final Image image = previewServer.getImage().getScaledInstance(70, 40, java.awt.Image.SCALE_SMOOTH);
                    cpuDevice.setPreviewImage(new ImageIcon(image));
                    // repaint only schedules a paint, so it may be called from this worker thread.
                    CpuPanel.this.list.repaint();
                }
            }
        });
    }

    /**
     * Stops a running scan by clearing its flag and calling shutdownNow, which interrupts
     * ScanMode's sleep so its finally block sees the cleared flag. It then detaches the transfer
     * handler, empties the stored selection, removes the property listener and drops the model and
     * view references; the list entries stay.
     */
    @Override
    public void destroy() {
        if (scanModeService != null && scanModeServiceRunning) {
            scanModeServiceRunning = false;
            scanModeService.shutdownNow();
        }
        this.list.setTransferHandler(null);
        if (referenceList != null) {
            referenceList.clear();
        }
        if (listener != null) {
            removePropertyChangeListener(listener);
            listener = null;
        }
        switchModel = null;
        configModel = null;
        screenView = null;
        layoutData = null;
    }

    /**
     * One panel instance is reused for every cell: the 130 by 60 thumbnail label sits on top, and
     * the CPU icon with its name sits below. Selected cells take the list's selection colours, and
     * other cells get a white background.
     */
    private static final class CpuDeviceRenderer extends JPanel implements ListCellRenderer {

        private final JLabel lblPreviewImage;
        private final JLabel lblIconText;

        public CpuDeviceRenderer() {
            super(new BorderLayout());
            setOpaque(true);
            // Padding is 10 pixels on top, 20 on each side and 28 at the bottom around the two
            // labels.
            setBorder(BorderFactory.createEmptyBorder(10, 20, 28, 20));
            lblPreviewImage = new JLabel();
            lblPreviewImage.setHorizontalTextPosition(JLabel.CENTER);
            lblPreviewImage.setVerticalTextPosition(JLabel.BOTTOM);
            lblPreviewImage.setVerticalAlignment(JLabel.CENTER);
            lblPreviewImage.setHorizontalAlignment(JLabel.CENTER);
            lblPreviewImage.setPreferredSize(new Dimension(130, 60));
            add(lblPreviewImage, BorderLayout.NORTH);
            lblIconText = new JLabel();
            lblIconText.setHorizontalTextPosition(JLabel.CENTER);
            lblIconText.setVerticalTextPosition(JLabel.BOTTOM);
            lblIconText.setVerticalAlignment(JLabel.CENTER);
            lblIconText.setHorizontalAlignment(JLabel.CENTER);

            add(lblIconText, BorderLayout.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(Color.WHITE);
            }
            if (value instanceof CpuDevice) {
                final CpuDevice cpuDevice = (CpuDevice) value;
                lblPreviewImage.setIcon(cpuDevice.getPreviewImage());
                lblIconText.setText(cpuDevice.getDeviceName());
                lblIconText.setIcon(cpuDevice.getImageIcon());
            }
            return this;
        }
    }

    /**
     * Runs on the scan executor. While the flag stays set, it walks the current selection and
     * switches to each device when the panel is visible, pausing 3 seconds after each one. It then
     * re-reads the selection and starts over.
     */
    private final class ScanMode implements Runnable {

        @Override
        public void run() {
            while (scanModeServiceRunning) {
                final List<CpuDevice> cpuDevices = list.getSelectedValuesList();
                if (cpuDevices != null && !cpuDevices.isEmpty()) {
                    for (CpuDevice cpuDevice : cpuDevices) {
                        try {
                            // A hidden panel still waits the 3 seconds per device, so the timing
                            // of the cycle holds while no switches are sent.
                            if (CpuPanel.this.isVisible()) {
                                switchCpu(cpuDevice);
                            }
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            // interrupted when scanning is stopped
                        } finally {
                            // Checked after every device, whether the sleep ended normally or by
                            // interrupt, so clearing the flag stops the loop within one step.
                            if (!scanModeServiceRunning) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
