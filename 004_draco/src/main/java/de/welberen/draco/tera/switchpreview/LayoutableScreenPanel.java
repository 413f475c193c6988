/*
 * A Swing panel that shows one screen slot of a switch preview layout. It paints a title bar, a
 * thin frame and an image area. The image area shows a live preview image, a fresh snapshot, the
 * last cached image or a default placeholder, depending on the extender and CPU the slot is bound
 * to. setData positions the panel from ScreenData and resolves the extender; for console extenders
 * it also enables drag and drop and listens for console changes. A dropped CPU id goes to
 * setCpuDevice, which checks access and fires PROPERTY_CPUDEVICE, and ConnectListener then commits
 * the new CPU to the console on a request processor thread. prepareForSnapshot and startLiveMode
 * route the CPU's video to dedicated snapshot and preview consoles, and paintComponent chooses
 * what to draw from the flags they leave behind.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.view.control.Constants;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;
import de.welberen.draco.tera.switchpreview.dragndrop.CpuDataFlavor;
import de.welberen.draco.tera.switchpreview.dragndrop.ScreenCpuTransferHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TooManyListenersException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * A panel to display contents of a <b>ComputerEndpoint</b>. It provides methods
 * for switching a <b>ComputerEndpoint</b> by DragAndDrop.
 */
public class LayoutableScreenPanel extends VideoPreviewPanel implements Constants, Destroyable {

    private final static Logger LOG = Logger.getLogger(LayoutableScreenPanel.class.getName());
    /**
     * Fired by setCpuDevice with the previous and the new CpuData, where the new value is null on
     * disconnect; ConnectListener turns this event into the actual switch.
     */
    public final static String PROPERTY_CPUDEVICE = "LayoutableScreenPanel.CpuDevice";
    /**
     * Fired by setSelected; because the values are booleans, PropertyChangeSupport only notifies
     * listeners when the value actually changes.
     */
    public final static String PROPERTY_SELECTED = "LayoutableScreenPanel.Selected";
    /**
     * Fired by setOperatorConsoleEnabled; the constructor's listener repaints on it because
     * paintTitle draws the enlarge icon only in operator console mode.
     */
    public final static String PROPERTY_OPERATOR_CONSOLE_ENABLED = "LayoutableScreenPanel.OperatorConsoleEnabled";

    /**
     * Icons drawn at the end of the title bar in operator console mode; the hover variant is
     * chosen while isOperatorConsoleHover is set by MouseMoveAdapter.
     */
    public final static Image ENLARGE_SCREEN_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/con_connect.png", false).getImage();
    public final static Image ENLARGE_SCREEN_HOVER_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/switchpreview/resources/con_connect_hover.png", false).getImage();

    private final static Color SELECTION_BORDER = new Color(143, 197, 253);
    private final static Color TITLE_BACKGROUND = new Color(45, 45, 45);

    /**
     * Milliseconds the red overlay for a denied switch stays visible after setCpuDevice rejects a
     * CPU.
     */
    private static final int INVALIDSWITCHING_INTERVAL = 2000;
    /**
     * Pixel width reserved for the enlarge icon; used both when placing the CPU name in paintTitle
     * and in the mouse hit tests.
     */
    private final static int ICON_WIDTH = 16;

    private TeraSwitchDataModel model;

    /**
     * Moves from OFF to INIT in startLiveMode and from INIT to ON 1200 ms later; stopLiveMode
     * returns it to OFF. paintComponent draws from previewServer only in ON, and the console
     * change listener re-routes video only in ON.
     */
    public static enum LiveMode {
        OFF,
        INIT,
        ON
    }

    /**
     * Taken around the writes of cpuData in setCpuDevice and around the snapshot routing in
     * prepareForSnapshot; other reads of cpuData do not take it.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Source of snapshot images; it is also handed to the superclass.
     */
    private VideoServer scanServer;
    /**
     * Source of live preview images, taken from the lookup; ConnectListener also reads it to
     * refresh lastImage after a switch.
     */
    private VideoServer previewServer;
    private ScreenData data;
    /**
     * Image area inside the panel, set by the calculate*Size methods. The frame is painted 2
     * pixels around this area and the 20-pixel title bar sits beside it.
     */
    private int imageWidth;
    private int imageHeight;
    private int imageX;
    private int imageY;
    /**
     * Position of this panel's extender in the extender list of its console or CPU, so routing
     * targets the same physical output. It stays 0 when no match is found.
     */
    private int extenderIdx = 0;
    /**
     * Most recent image, scaled to the image area. It is drawn as a fallback when no live or
     * snapshot image is painted.
     */
    private Image lastImage;
    private LiveMode liveMode;
    private ExtenderData extenderData;
    private ConsoleData consoleData;
    /**
     * Consoles resolved in the constructor from the layout's screen and preview device ids; the
     * shown CPU's video is routed to them for snapshots and for the live preview.
     */
    private ConsoleData ipSnapshotConsoleData;
    private ConsoleData ipPreviewConsoleData;
    /**
     * Set through setOperatorConsole; a double click in operator mode makes switchControl grant
     * this console full access to the shown CPU.
     */
    private ConsoleData operatorConsoleData;
    private CpuData cpuData;
    private MouseAdapter mouseDraggedAdapter;
    private MouseAdapter mouseSelectionAdapter;
    private MouseMotionAdapter mouseMoveAdapter;
    private MouseDoubleClickAdapter mouseDoubleClickAdapter = null;
    private ConnectListener connectListener;
    private boolean selected = false;
    /**
     * Set once snapshot routing has been committed, and cleared when the delayed check in
     * prepareForSnapshot finds the panel still showing.
     */
    private boolean allowSnapshot = false;
    /**
     * Set after the snapshot delay and reset at the end of every paintComponent, so each
     * successful preparation produces at most one snapshot paint.
     */
    private boolean snapshotEnabled;
    /**
     * While true, paintComponent covers the image with a red overlay and the access message; a
     * background task clears it.
     */
    private boolean invalidSwitching = false;
    private boolean operatorConsoleEnabled = false;
    private boolean isOperatorConsoleHover = false;
    /**
     * True whenever the system property developerAccess exists, whatever its value; it enables the
     * coloured snapshot markers in paintComponent.
     */
    private boolean isDevMode = false;
    /**
     * Runs the delayed tasks that clear the developer markers 300 ms after a snapshot paint.
     */
    private Timer timer = new Timer();
    private boolean recordSymbolEnabled = false;
    private boolean selectedSysmbolEnabled = false;
    /**
     * Kept so that setData and destroy can remove exactly this listener from the bound console.
     */
    private ChangedListener changeListener = null;

    /**
     * The lookup must contain a JPanelSwitchPreview, because its layout settings supply the
     * snapshot and preview console ids. The console data are only resolved when a
     * TeraSwitchDataModel is also found there.
     */
    public LayoutableScreenPanel(LookupModifiable lookupModifiable, String name, VideoServer scanServer) {
        super(lookupModifiable, name, scanServer, false, false);
        this.scanServer = scanServer;
        this.previewServer = lookupModifiable.getLookup().lookup(VideoServer.class);
        this.liveMode = LiveMode.OFF;

        this.model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        setFocusable(true);

        // get ipSnapshot deviceId from LayoutsData's settings
        JPanelSwitchPreview switchPreviewPanel = lookupModifiable.getLookup().lookup(JPanelSwitchPreview.class);
        int previewDeviceId = switchPreviewPanel.getLayoutsData().getPreviewDeviceId();
        int screenDeviceId = switchPreviewPanel.getLayoutsData().getScreenDeviceId();
        if (model != null) {
            // add snapshot console data
            ipSnapshotConsoleData = model.getConfigDataManager().getConsoleData4ID(screenDeviceId);
            ipPreviewConsoleData = model.getConfigDataManager().getConsoleData4ID(previewDeviceId);
        }

        // add listeners for MouseActions and change events
        addPropertyChangeListener(connectListener = new ConnectListener());

        // Repaint is posted to the event thread because the property event may be fired from any
        // thread.
        addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if (PROPERTY_OPERATOR_CONSOLE_ENABLED.equals(evt.getPropertyName())) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        LayoutableScreenPanel.this.repaint();
                    }
                });
            }
        });

        // Selection and hover tracking are installed for every panel; drag and drop is added
        // later, and only by setData for console extenders.
        addMouseListener(mouseSelectionAdapter = new MouseSelectionAdapter());
        addMouseMotionListener(mouseMoveAdapter = new MouseMoveAdapter());

        isDevMode = System.getProperty("developerAccess") != null;
    }

    /**
     * Makes the panel a drop target for CPU ids and a drag source through
     * ScreenCpuTransferHandler; any mouse drag starts a MOVE export through that handler.
     */
    private void initDragAndDrop() {
        DropTarget dropTarget = new DropTarget();
        try {
            // If registration fails, the error is logged and the drop target is still installed,
            // but without a listener.
            dropTarget.addDropTargetListener(new DefaultDragAndDropManager());
        } catch (TooManyListenersException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        setDropTarget(dropTarget);

        setTransferHandler(new ScreenCpuTransferHandler());
        addMouseMotionListener(mouseDraggedAdapter = new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                JComponent c = (JComponent) e.getSource();
                TransferHandler handler = c.getTransferHandler();
                handler.exportAsDrag(c, e, TransferHandler.MOVE);
            }
        });
    }

    /**
     * When the lookup holds a PreviewWindowPopupListener, MouseDoubleClickAdapter replaces it on
     * this panel and then chooses between switching control and forwarding to that listener.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        PreviewWindowPopupListener listener = getLookupModifiable().getLookup().lookup(PreviewWindowPopupListener.class);
        // The null check on mouseDoubleClickAdapter keeps repeated addNotify calls from installing
        // the adapter twice.
        if (listener != null && mouseDoubleClickAdapter == null) {
            removeMouseListener(listener);
            addMouseListener(mouseDoubleClickAdapter = new MouseDoubleClickAdapter());
        }
    }

    /**
     * Detaches every listener this panel installed, including the one on the console, and drops
     * its references to the model, the servers and the device data; later calls find those fields
     * null.
     */
    @Override
    public void destroy() {
        super.destroy();

        removePropertyChangeListener(connectListener);
        removeMouseListener(mouseSelectionAdapter);
        removeMouseMotionListener(mouseMoveAdapter);
        removeMouseMotionListener(mouseDraggedAdapter);
        removeMouseListener(mouseDoubleClickAdapter);
        connectListener = null;
        mouseSelectionAdapter = null;
        mouseMoveAdapter = null;
        mouseDraggedAdapter = null;
        mouseDoubleClickAdapter = null;
        setTransferHandler(null);

        // This step must run before consoleData is nulled below, otherwise the listener would
        // remain registered on the console.
        if (consoleData != null) {
            consoleData.removeChangedListener(changeListener);
        }

        model = null;
        ipSnapshotConsoleData = null;
        ipPreviewConsoleData = null;
        extenderData = null;
        consoleData = null;
        cpuData = null;
        scanServer = null;
        previewServer = null;
        data = null;
    }

    /**
     * Positions the panel from ScreenData, computes the image area for the title position and
     * binds the panel to the extender with the given id. The listener on the previous console is
     * removed first, so rebinding leaves nothing on the old console. data must not be null, and a
     * TeraSwitchDataModel must be in the lookup.
     */
    public void setData(ScreenData data) {
        if (consoleData != null) {
            consoleData.removeChangedListener(changeListener);
        }
        this.data = data;
        setBounds(data.getX(), data.getY(), data.getWidth(), data.getHeight());
        // The image area depends on the title side; e.g. for TOP a 320x240 panel gets a 316x216
        // image at (2,22).
        switch (data.getTitlePosition()) {
            case TOP:
                calculateTopSize();
                break;
            case BOTTOM:
                calculateBottomSize();
                break;
            case RIGHT:
                calculateRightSize();
                break;
            case LEFT:
                calculateLeftSize();
                break;
            // Any other title position uses the top layout.
            default:
                calculateTopSize();
                break;
        }

        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        extenderData = model.getConfigData().getConfigDataManager().getExtenderDataById(data.getExtenderId());

        // If no extender has this id, as for the scanner slot with id -1, the panel keeps no
        // console or CPU binding.
        if (extenderData != null) {
            if (extenderData.isConType()) {
                initDragAndDrop();
                initConsoleData();
            } else if (extenderData.isCpuType()) {
                initCpuData();
            }
        }
    }

    /**
     * Binds the panel to the console that owns this extender, finds the extender's slot on that
     * console and records the CPU currently connected to it.
     */
    private void initConsoleData() {
        if (extenderData != null) {
            extenderIdx = 0;
            consoleData = extenderData.getConsoleData();
            if (consoleData != null) {
                // Only the first eight console slots are scanned; if none matches, extenderIdx
                // stays 0.
                for (int i = 0; i < 8; i++) {
                    ExtenderData conExtData = consoleData.getExtenderData(i);
                    if (conExtData != null && conExtData.equals(extenderData)) {
                        extenderIdx = i;
                        break;
                    }
                }

                // Runs on each committed console change. When the console's CPU differs from the
                // cached one, it caches the new CPU, asks the switch module to refresh every port
                // and redundant port of the console's extenders, and re-routes the live preview if
                // live mode is on.
                consoleData.addChangedListener(changeListener = new ChangedListener() {
                    @Override
                    public void handleChanged(ChangedEvent changedEvent) {
                        if (consoleData.isChanged()) {
                            CpuData newCpuData = consoleData.getCpuData();
                            // True for a change between two CPUs, from a CPU to none, or from none
                            // to a CPU; when both values are null nothing happens.
                            if ((cpuData != null && !cpuData.equals(newCpuData)) || (cpuData == null && newCpuData != null)) {
                                cpuData = newCpuData;
                                List<Integer> portsToRequest = new ArrayList<>();
                                for (ExtenderData ext : consoleData.getExtenderDatas()) {
                                    // Ports are 1-based and 0 means unconnected, so port 5 is
                                    // requested as index 4.
                                    if (ext.getPort() > 0) {
                                        portsToRequest.add(ext.getPort() - 1);
                                    }
                                    if (ext.getRdPort() > 0) {
                                        portsToRequest.add(ext.getRdPort() - 1);
                                    }
                                }
                                if (!portsToRequest.isEmpty()) {
                                    try {
                                        // The boxed list is copied into the int array that
                                        // requestPorts expects.
                                        int[] portIdx = new int[portsToRequest.size()];
                                        int idx = 0;
                                        for (Integer i : portsToRequest) {
                                            portIdx[idx++] = i;
                                        }
                                        model.getSwitchModuleData().requestPorts(portIdx);
                                    } catch (ConfigException | BusyException ex) {
                                        LOG.log(Level.SEVERE, null, ex);
                                    }
                                }

                                // Only in ON, so a pending INIT transition is not routed twice.
                                if (liveMode == LiveMode.ON) {
                                    switchLiveModeCpu();
                                }
                            }
                        }
                    }
                });

                // The starting CPU is read after the listener is registered.
                cpuData = consoleData.getCpuData();
            }
        }
    }

    /**
     * For a CPU extender the CPU is fixed by the extender; this only caches that CPU and finds the
     * extender's index in the CPU's extender list.
     */
    private void initCpuData() {
        if (extenderData != null) {
            extenderIdx = 0;
            cpuData = extenderData.getCpuData();
            if (cpuData != null) {

                for (int i = 0; i < cpuData.getExtenderDatas().size(); i++) {
                    ExtenderData cpuExtData = cpuData.getExtenderData(i);
                    if (cpuExtData != null && cpuExtData.equals(extenderData)) {
                        extenderIdx = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * A 2-pixel frame on every side plus a 20-pixel title strip above the image.
     */
    private void calculateTopSize() {
        imageX = 2;
        imageY = 22;
        imageWidth = data.getWidth() - 4;
        imageHeight = data.getHeight() - 4 - 20;
    }

    /**
     * The title strip is at the right; e.g. a 320x240 panel gets a 296x236 image at (2,2), and the
     * bar starts at x 300.
     */
    private void calculateRightSize() {
        imageX = 2;
        imageY = 2;
        imageWidth = data.getWidth() - 4 - 20;
        imageHeight = data.getHeight() - 4;
    }

    /**
     * Same sizes as the right layout, with the image moved 20 pixels right to leave room for the
     * bar at x 0.
     */
    private void calculateLeftSize() {
        imageX = 22;
        imageY = 2;
        imageWidth = data.getWidth() - 4 - 20;
        imageHeight = data.getHeight() - 4;
    }

    /**
     * The title strip is below; the image starts at (2,2) and the bar occupies the last 20 rows.
     */
    private void calculateBottomSize() {
        imageX = 2;
        imageY = 2;
        imageWidth = data.getWidth() - 4;
        imageHeight = data.getHeight() - 4 - 20;
    }

    public ConsoleData getConsoleData() {
        return consoleData;
    }

    public ExtenderData getExtenderData() {
        return extenderData;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        boolean oldValue = this.selected;
        this.selected = selected;
        firePropertyChange(PROPERTY_SELECTED, oldValue, selected);
    }

    public boolean isOperatorConsoleEnabled() {
        return operatorConsoleEnabled;
    }

    /**
     * The firePropertyChange call triggers the repaint listener registered in the constructor.
     */
    public void setOperatorConsoleEnabled(boolean operatorConsoleEnabled) {
        boolean oldValue = this.operatorConsoleEnabled;
        this.operatorConsoleEnabled = operatorConsoleEnabled;
        firePropertyChange(PROPERTY_OPERATOR_CONSOLE_ENABLED, oldValue, operatorConsoleEnabled);
    }

    /**
     * A null value makes switchControl do nothing.
     */
    public void setOperatorConsole(ConsoleData consoleData) {
        this.operatorConsoleData = consoleData;
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public boolean isLiveModeInitializing() {
        return liveMode == LiveMode.INIT;
    }

    public boolean isLiveModeEnabled() {
        return liveMode == LiveMode.ON;
    }

    /**
     * Only resets the state and does not undo any routing. A pending INIT-to-ON task then finds
     * OFF and leaves it.
     */
    public void stopLiveMode() {
        liveMode = LiveMode.OFF;
    }

    /**
     * Routes the video immediately, then moves INIT to ON after 1200 ms on a one-shot thread.
     * Until then paintComponent keeps drawing the fallback instead of previewServer images.
     */
    public void startLiveMode() {
        liveMode = LiveMode.INIT;
        switchLiveModeCpu();

        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                // The check keeps a stopLiveMode call made during the delay from being
                // overwritten.
                if (liveMode == LiveMode.INIT) {
                    liveMode = LiveMode.ON;
                }
            }
        }, 1200, TimeUnit.MILLISECONDS);
        // shutdown still lets the already scheduled task run; the thread ends afterwards.
        executorService.shutdown();
    }

    /**
     * Needs an IO-capable model, the preview console, a CPU and the CPU's extender at extenderIdx;
     * otherwise it does nothing.
     */
    private void switchLiveModeCpu() {
        try {
            if (model != null && model.isIOCapable() && ipPreviewConsoleData != null
                    && cpuData != null && extenderData != null && cpuData.getExtenderData(extenderIdx) != null) {
                // When a CPU has several extenders, the specific extender must be connected. Video
                // access to the CPU as a whole is first cleared if the preview console already
                // holds it.
                if (cpuData.getExtenderDatas().size() > 1) {
                    if (ipPreviewConsoleData.getCpuData() != null && ipPreviewConsoleData.getCpuData().equals(cpuData)) {
                        model.sendVideoAccess(ipPreviewConsoleData, null);
                    }
                    // Slot 0 of the preview console receives the CPU extender at extenderIdx.
                    model.sendConsoleExtender(cpuData, cpuData.getExtenderData(extenderIdx), ipPreviewConsoleData, ipPreviewConsoleData.getExtenderData(0));
                } else {
                    model.sendVideoAccess(ipPreviewConsoleData, cpuData);
                }
                // All routing changes of this call are sent in a single commit.
                model.commit(model.getUIThreshold());
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Routes the CPU extender to the snapshot console, waits 1200 ms, then sets snapshotEnabled so
     * the next paint draws and caches a scanServer image. The caller thread is blocked for that
     * delay, so calling this on the event thread would freeze the UI meanwhile. Returns
     * snapshotEnabled, which may still be true from an earlier call that no paint has yet
     * consumed.
     */
    public boolean prepareForSnapshot() {
        // Nothing is routed while the panel is hidden or the main frame is minimized.
        if (isShowing() && WindowManager.getInstance().getMainFrame().getState() != JFrame.ICONIFIED) {
            lock.lock();
            try {
                if (model != null && model.isIOCapable() && ipSnapshotConsoleData != null
                        && cpuData != null && extenderData != null && cpuData.getExtenderData(extenderIdx) != null) {
                    ExtenderData e = cpuData.getExtenderData(extenderIdx);

                    // Routing only happens when the CPU extender is connected on a port or a
                    // redundant port.
                    if (e.getPort() > 0 || e.getRdPort() > 0) {
                        if (cpuData.getExtenderDatas().size() > 1) {
                            if (ipSnapshotConsoleData.getCpuData() != null && ipSnapshotConsoleData.getCpuData().equals(cpuData)) {
                                model.sendVideoAccess(ipSnapshotConsoleData, null);
                            }
                            model.sendConsoleExtender(cpuData, cpuData.getExtenderData(extenderIdx), ipSnapshotConsoleData, ipSnapshotConsoleData.getExtenderData(0));
                        } else {
                            model.sendVideoAccess(ipSnapshotConsoleData, cpuData);
                        }
                        model.commit(model.getUIThreshold());
                        allowSnapshot = true;
                    }

                }
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                lock.unlock();
            }

            // allowSnapshot may also still be set from an earlier call that found the panel hidden
            // after its wait.
            if (allowSnapshot && isShowing()) {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    // do not throw this exception here
                }
                // If the panel was hidden during the wait, snapshotEnabled stays unchanged and
                // allowSnapshot stays true for the next call.
                if (isShowing()) {
                    snapshotEnabled = true;
                    allowSnapshot = false;
                }
            }
        }

        // This value reports whether a snapshot paint is pending, not whether routing succeeded in
        // this call.
        return snapshotEnabled;
    }

    /**
     * Set the cpu device which this panel represents
     *
     * @param deviceID the id of the cpu device which this panel represents
     */
    public void setCpuDevice(int deviceID) {
        // Only console extenders can be switched; for other panels this call has no effect.
        if (extenderData != null && extenderData.isConType()) {
            CpuData oldValue = cpuData;

            // This local shadows the field; the field is only written through this.cpuData under
            // the lock.
            CpuData cpuData = model.getConfigDataManager().getCpuData4ID(deviceID);
            if (cpuData != null) {
                boolean valid = false;

                UserData userData = null;
                PropertyFeature propertyFeature = getLookupModifiable().getLookup().lookup(PropertyFeature.class);
                if (null != propertyFeature) {
                    userData = propertyFeature.getValue("userObject", UserData.class);
                }
                // The user passed to the access check is the UserData stored as "userObject" in
                // the PropertyFeature, or null if that feature is absent.
                if (ExtendedSwitchingUtility.isFullAccessAllowed(model, consoleData, cpuData, userData)) {
                    valid = true;
                }

                if (valid) {
                    lock.lock();
                    try {
                        this.cpuData = cpuData;
                    } finally {
                        lock.unlock();
                    }

                    setSelected(true);
                    firePropertyChange(PROPERTY_CPUDEVICE, oldValue, cpuData);
                } else {
                    // A denied CPU leaves cpuData unchanged and fires no event.
                    invalidSwitching = true;

                    // A one-shot thread clears the flag after INVALIDSWITCHING_INTERVAL; the flag
                    // disappears on screen at the next repaint.
                    ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
                    executorService.schedule(new Runnable() {
                        @Override
                        public void run() {
                            invalidSwitching = false;
                        }
                    }, INVALIDSWITCHING_INTERVAL, TimeUnit.MILLISECONDS);
                    executorService.shutdown();
                }
            } else {
                // An unknown id counts as a disconnect: the cached CPU is cleared and the event
                // carries null, so ConnectListener removes the console's CPU.
                lock.lock();
                try {
                    this.cpuData = null;
                } finally {
                    lock.unlock();
                }

                setSelected(true);
                firePropertyChange(PROPERTY_CPUDEVICE, oldValue, null);
            }
        }
    }

    /**
     * Draws background, frame and title, then the image. For a CPU extender with a connected port,
     * the image is the live preview in ON mode or a fresh snapshot when snapshotEnabled is set.
     * The scanner slot with extender id -1 gets the scan server image. Otherwise the cached
     * lastImage or the default screen with a message is drawn. The selection border, the denial
     * overlay and the developer markers are drawn on top.
     */
    @Override
    public void paintComponent(Graphics g) {
        boolean cpuExtenderNotAvailable = true;
        boolean drawDefault = true;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        paintBorder(g2d);
        paintTitle(g2d);

        // In developer mode a snapshot paint shows a yellow marker, and the timer clears both
        // markers 300 ms later.
        if (isDevMode && snapshotEnabled) {
            selectedSysmbolEnabled = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recordSymbolEnabled = false;
                    selectedSysmbolEnabled = false;
                }
            }, 300);
        }

        // The "CPU extender not available" text is suppressed when no CPU is bound, or when this
        // console extender has neither a port nor a redundant port.
        if (cpuData == null || (extenderData != null && extenderData.isConType() && extenderData.getPort() == 0 && extenderData.getRdPort() == 0)) {
            cpuExtenderNotAvailable = false;
        }

        // Both this panel's extender and the CPU's extender at extenderIdx need a port before a
        // server image is used.
        if (cpuData != null && extenderData != null && (extenderData.getPort() > 0 || extenderData.getRdPort() > 0)) {
            ExtenderData cpuExtenderData = cpuData.getExtenderData(extenderIdx);
            if (cpuExtenderData != null && (cpuExtenderData.getPort() > 0 || cpuExtenderData.getRdPort() > 0)) {
                // CPU Screen with connected Extender
                cpuExtenderNotAvailable = false;
                if (liveMode == LiveMode.ON) {
                    drawImage(g2d, previewServer, false);
                    drawDefault = false;
                } else if (snapshotEnabled) {
                    recordSymbolEnabled = true;
                    drawImage(g2d, scanServer, true);
                    drawDefault = false;
                }
            }
        } else if (data.getExtenderId() == -1) {
            drawImage(g2d, scanServer, false);
            drawDefault = false;
        }

        // Fallback path, used when no server image was drawn above.
        if (drawDefault) {
            boolean drawEmptyScreen = true;
            // scanner has only one cpu
            if (data.getExtenderId() == -1) {
                g2d.drawImage(lastImage, imageX, imageY, imageWidth, imageHeight, null);
            } else if (lastImage != null && extenderData != null) {
                // extenderdata is a con-extender
                if (extenderData.isConType()) {
                    // A console extender reuses lastImage only while its port data or redundant
                    // port data report a nonzero output.
                    if ((extenderData.getPortData() != null && extenderData.getPortData().getOutput() != 0) || (extenderData.getRdPortData() != null && extenderData.getRdPortData().getOutput() != 0)) {
                        g2d.drawImage(lastImage, imageX, imageY, imageWidth, imageHeight, null);
                        drawEmptyScreen = false;
                    }
                } // extenderdata is a cpu-extender
                else if (extenderData.isCpuType()) {
                    // A CPU extender reuses lastImage as long as it has a port or a redundant
                    // port.
                    if (extenderData.getPort() > 0 || extenderData.getRdPort() > 0) {
                        g2d.drawImage(lastImage, imageX, imageY, imageWidth, imageHeight, null);
                        drawEmptyScreen = false;
                    }
                }
            }

            // The default screen is drawn, with the CPU-side message if one applies, otherwise the
            // console-side message when this extender has no port data at all.
            if (drawEmptyScreen) {
                g2d.drawImage(SCREEN_DEFAULT.getImage(), imageX, imageY, imageWidth, imageHeight, null);
                if (cpuExtenderNotAvailable) {
                    drawString(g2d, Bundle.LayoutableScreenPanel_cpuextender_notavailable(), imageX + imageWidth / 2, imageY + imageHeight / 2);
                } else if (extenderData != null && extenderData.getPortData() == null && extenderData.getRdPortData() == null) {
                    drawString(g2d, Bundle.LayoutableScreenPanel_conextender_notavailable(), imageX + imageWidth / 2, imageY + imageHeight / 2);
                }
            }
        }

        // The 3-pixel stroke is centred 1 pixel inside the image area, so it covers the image's
        // outer edge.
        if (isSelected()) {
            g2d.setColor(SELECTION_BORDER);
            g2d.setStroke(new BasicStroke(3.0f));
            g2d.drawRect(imageX + 1, imageY + 1, imageWidth - 2, imageHeight - 2);
        }

        // A translucent red fill keeps the image visible under the message.
        if (invalidSwitching) {
            g2d.setColor(new Color(255, 0, 0, 100));
            g2d.fillRect(imageX, imageY, imageWidth, imageHeight);
            g2d.setColor(Color.WHITE);
            String message = Bundle.LayoutableScreenPanel_switchting_invalid_acl();
            drawString(g2d, message, imageX + imageWidth / 2, imageY + imageHeight / 2);
        }

        if (isDevMode) {

            if (selectedSysmbolEnabled) {
                g2d.setColor(Color.YELLOW);
                g2d.fillOval(5, 25, 32, 32);
            }

            if (recordSymbolEnabled) {
                g2d.setColor(Color.RED);
                g2d.fillOval(5, 25, 32, 32);
            }
        }

        // Resetting here ties snapshotEnabled to a single paint, so prepareForSnapshot must be
        // called again to get the next snapshot.
        snapshotEnabled = false;
    }

    /**
     * Centres possibly multi-line text on (x, y). Lines are split on the literal "<br>", each line
     * is centred horizontally, and the whole block is moved up by about half its height.
     */
    private void drawString(Graphics2D g2d, String text, int x, int y) {

        FontMetrics fm = g2d.getFontMetrics();
        // Example with height 15, ascent 12, descent 3 and two lines: yNew starts at 12 + y - 7 =
        // y + 5. The offset is 15*2/2 - 6 = 9, so the baselines are y - 4 and y + 11.
        int yNew = fm.getAscent() + (y - (fm.getAscent() + fm.getDescent()) / 2);
        int textHeight = g2d.getFontMetrics().getHeight();

        String[] splits = text.split("<br>");

        int height = textHeight * splits.length / 2 - g2d.getFontMetrics().getAscent() / 2;

        yNew -= height;
        for (String line : splits) {
            int textWidth = fm.stringWidth(line);
            g2d.drawString(line, x - textWidth / 2, yNew);
            yNew += g2d.getFontMetrics().getHeight();
        }
    }

    /**
     * Draws the server's current image into the image area and caches a smoothly scaled copy in
     * lastImage; with useScaled, that scaled copy is what gets drawn. A null server image leaves
     * lastImage as it was, so the last frame remains available as the fallback.
     */
    private void drawImage(Graphics2D g2d, VideoServer server, boolean useScaled) {
        Image image = server.getImage();
        if (image != null) {
            if (useScaled) {
                lastImage = image.getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH);
                g2d.drawImage(lastImage, imageX, imageY, imageWidth, imageHeight, null);
            } else {
                g2d.drawImage(image, imageX, imageY, imageWidth, imageHeight, null);
                // The copy is scaled to the current image size, so it matches the area as long as
                // setData has not resized the panel since.
                lastImage = image.getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH);
            }
        }
    }

    /**
     * Fills a 2-pixel black ring around the image area and leaves the image area itself untouched.
     */
    private void paintBorder(Graphics2D g2d) {
        Color oldColor = g2d.getColor();
        g2d.setColor(Color.BLACK);
        int size = 4;
        Shape outer = new Rectangle2D.Float(imageX - 2, imageY - 2, imageWidth + 4, imageHeight + 4);
        Shape inner = new Rectangle2D.Float(imageX, imageY, imageWidth, imageHeight);
        // With the even-odd rule, the inner rectangle becomes a hole in the outer one, so only the
        // ring between them is filled.
        Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        path.append(outer, false);
        path.append(inner, false);
        g2d.fill(path);
        g2d.setColor(oldColor);
    }

    /**
     * Draws the title bar on a copy of the Graphics, so the font and hint changes do not reach the
     * caller.
     */
    private void paintTitle(Graphics2D g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Panels narrower than 300 pixels use a 9-point font, and those narrower than 350 pixels
        // use a 10-point font.
        if (getWidth() < 300) {
            g2d.setFont(g2d.getFont().deriveFont(9f));
        } else if (getWidth() < 350) {
            g2d.setFont(g2d.getFont().deriveFont(10f));
        }

        // The left text is the console name, followed by the extender name in brackets for console
        // extenders. CPU extenders get a fixed CPU monitor label and the scanner slot gets the
        // scanner label. The right text is the CPU name.
        String consoleDataRawName = (consoleData != null) ? consoleData.getName() : "<Unknown>";
        String cpuDataRawName = (cpuData != null) ? cpuData.getName() : null;
        if (extenderData != null) {
            if (extenderData.isConType()) {
                consoleDataRawName = String.format("%s (%s)", consoleDataRawName, extenderData.getName());
            } else if (extenderData.isCpuType()) {
                consoleDataRawName = Bundle.LayoutableScreenPanel_cpumonitor();
            }
        } else if (data.getExtenderId() == -1) {
            consoleDataRawName = Bundle.LayoutableScreenPanel_scanner();
            // The scanner slot has no bound CPU, so it shows the CPU currently on the snapshot
            // console.
            if (ipSnapshotConsoleData != null && ipSnapshotConsoleData.getCpuData() != null) {
                cpuDataRawName = ipSnapshotConsoleData.getCpuData().getName();
            }
        }

        // Each name is limited to half the bar's length.
        String consoleName = getOptimizedDeviceName(g2d, consoleDataRawName, getWidth() / 2);

        switch (data.getTitlePosition()) {
            case BOTTOM:
                g2d.setColor(TITLE_BACKGROUND);
                g2d.fillRect(0, getHeight() - 20, getWidth(), 20);

                g2d.setColor(Color.WHITE);
                g2d.drawString(consoleName, 4, getHeight() - 20 + 15);

                if (cpuDataRawName != null) {
                    String cpuName = getOptimizedDeviceName(g2d, cpuDataRawName, getWidth() / 2);
                    int stringWidth = g2d.getFontMetrics().stringWidth(cpuName);

                    if (isOperatorConsoleEnabled()) {
                        g2d.drawString(cpuName, getWidth() - stringWidth - 4 - ICON_WIDTH, getHeight() - 20 + 15);
                        g2d.drawImage((isOperatorConsoleHover) ? ENLARGE_SCREEN_HOVER_IMAGE : ENLARGE_SCREEN_IMAGE, getWidth() - ICON_WIDTH - 2, getHeight() - 20 + 2, null);
                    } else {
                        g2d.drawString(cpuName, getWidth() - stringWidth - 4, getHeight() - 20 + 15);
                    }
                }
                break;
            case RIGHT:
                // Vertical bars are drawn into a 20-pixel-wide image. A quarter turn clockwise
                // maps the drawing point (x, y) to (-y, x) in the image, so text drawn at y = -5
                // runs top to bottom with its baseline 5 pixels from the bar's left edge.
                BufferedImage offImage = new BufferedImage(20, getHeight(), BufferedImage.TYPE_INT_ARGB);

                Graphics2D g2 = offImage.createGraphics();
                g2.setColor(TITLE_BACKGROUND);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.fillRect(0, 0, 20, getHeight());
                // In the rotated space, x measures distance down the bar, which is why the CPU
                // name is placed relative to getHeight().
                AffineTransform transform = AffineTransform.getQuadrantRotateInstance(1);
                g2.setTransform(transform);

                g2.setColor(Color.WHITE);
                g2.drawString(consoleName, 4, -5);

                if (cpuDataRawName != null) {
                    String cpuName = getOptimizedDeviceName(g2, cpuDataRawName, getHeight() / 2);
                    int cpuStringWidth = g2.getFontMetrics().stringWidth(cpuName);
                    if (isOperatorConsoleEnabled()) {
                        g2.drawString(cpuName, getHeight() - cpuStringWidth - 4 - ICON_WIDTH, -5);
                        g2.drawImage((isOperatorConsoleHover) ? ENLARGE_SCREEN_HOVER_IMAGE : ENLARGE_SCREEN_IMAGE, getHeight() - ICON_WIDTH - 2, -ICON_WIDTH - 2, null);
                    } else {
                        g2.drawString(cpuName, getHeight() - cpuStringWidth - 4, -5);
                    }
                }

                // The finished bar is copied to the right edge, next to the image area set by
                // calculateRightSize.
                g2d.drawImage(offImage, getWidth() - 20, 0, null);
                g2.dispose();
                break;
            case LEFT:
                offImage = new BufferedImage(20, getHeight(), BufferedImage.TYPE_INT_ARGB);
                g2 = offImage.createGraphics();
                g2.setColor(TITLE_BACKGROUND);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.fillRect(0, 0, 20, getHeight());
                // Three quarter turns map (x, y) to (y, -x), so text reads bottom to top. Negative
                // x values are measured up from the bottom, which places the CPU name and icon
                // near the top of the bar.
                transform = AffineTransform.getQuadrantRotateInstance(3);
                g2.setTransform(transform);

                g2.setColor(Color.WHITE);
                g2.drawString(consoleName, -getHeight() + 4, 15);

                if (cpuDataRawName != null) {
                    String cpuName = getOptimizedDeviceName(g2, cpuDataRawName, getHeight() / 2);
                    int cpuStringWidth = g2.getFontMetrics().stringWidth(cpuName);
                    if (isOperatorConsoleEnabled()) {
                        g2.drawString(cpuName, -cpuStringWidth - 4 - ICON_WIDTH, 15);
                        g2.drawImage((isOperatorConsoleHover) ? ENLARGE_SCREEN_HOVER_IMAGE : ENLARGE_SCREEN_IMAGE, -ICON_WIDTH - 2, 2, null);
                    } else {
                        g2.drawString(cpuName, -cpuStringWidth - 4, 15);
                    }
                }

                // The finished bar is copied to x 0, which calculateLeftSize leaves free.
                g2d.drawImage(offImage, 0, 0, null);
                g2.dispose();
                break;
            // TOP and any other position draw a horizontal bar across the top 20 rows.
            default:
                g2d.setColor(TITLE_BACKGROUND);
                g2d.fillRect(0, 0, getWidth(), 20);

                g2d.setColor(Color.WHITE);
                g2d.drawString(consoleName, 4, 15);

                if (cpuDataRawName != null) {
                    String cpuName = getOptimizedDeviceName(g2d, cpuDataRawName, getWidth() / 2);
                    int stringWidth = g2d.getFontMetrics().stringWidth(cpuName);
                    if (isOperatorConsoleEnabled()) {
                        g2d.drawString(cpuName, getWidth() - stringWidth - 4 - ICON_WIDTH, 15);
                        g2d.drawImage((isOperatorConsoleHover) ? ENLARGE_SCREEN_HOVER_IMAGE : ENLARGE_SCREEN_IMAGE, getWidth() - ICON_WIDTH - 2, 2, null);
                    } else {
                        g2d.drawString(cpuName, getWidth() - stringWidth - 4, 15);
                    }
                }
                break;
        }
        g2d.dispose();
    }

    /**
     * Returns the name unchanged when it fits in maxLength pixels. Otherwise it appends characters
     * one at a time until the prefix plus "..." reaches maxLength, so the result can be slightly
     * wider than maxLength.
     */
    private String getOptimizedDeviceName(Graphics2D g2d, String devicename, int maxLength) {
        String newDeviceName = devicename;
        int stringWidth = g2d.getFontMetrics().stringWidth(devicename);

        // Example with 6-pixel characters, a 9-pixel "..." and maxLength 30: widths grow 15, 21,
        // 27, 33, so the loop stops after four characters.
        if (stringWidth > maxLength) {
            int length = 0;
            int i = 0;
            StringBuilder sb = new StringBuilder();
            while (length < maxLength) {
                if (i < devicename.length()) {
                    sb.append(devicename.charAt(i));
                    length = g2d.getFontMetrics().stringWidth(sb.toString() + "...");
                    i++;
                }
            }
            newDeviceName = sb.toString() + "...";
        }

        return newDeviceName;
    }

    /**
     * Forwards the event to the PreviewWindowPopupListener in the lookup, which must be present;
     * it is reached only from the hit-tested press and from the double click.
     */
    private void showPreviewScreen(MouseEvent event) {
        PreviewWindowPopupListener listener = getLookupModifiable().getLookup().lookup(PreviewWindowPopupListener.class);
        listener.mouseClicked(event);
    }

    /**
     * Grants the operator console full access to the shown CPU on a TeraRequestProcessor thread
     * and reports success or failure as a temporary status bar entry.
     */
    private void switchControl() {
        // Uses this panel's CPU if there is one, otherwise the CPU on the snapshot console, as in
        // the scanner title.
        final CpuData selectedCpuData = (cpuData != null) ? cpuData : (ipSnapshotConsoleData != null && ipSnapshotConsoleData.getCpuData() != null) ? ipSnapshotConsoleData.getCpuData() : null;
        if (operatorConsoleData != null && selectedCpuData != null) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        model.sendFullAccess(selectedCpuData, operatorConsoleData);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(LayoutableScreenPanel.class, "LayoutableScreenPanel.status.control.successful", operatorConsoleData.getName(), selectedCpuData.getName()), getLookupModifiable()));
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(LayoutableScreenPanel.class, "LayoutableScreenPanel.status.control.failed", operatorConsoleData.getName(), selectedCpuData.getName()), getLookupModifiable()));
                    }
                }
            });
        }
    }

    /**
     * Handles drops that carry an Integer CPU id in CpuDataFlavor.
     */
    private final class DefaultDragAndDropManager extends DropTargetAdapter {

        /**
         * @see
         * {@link java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)}
         */
        @Override
        public void drop(DropTargetDropEvent dropEvent) {
            Transferable transferable = dropEvent.getTransferable();
            try {
                // Flavor or IO failures are only logged, and the drop is then neither accepted nor
                // completed.
                Integer cpuId = (Integer) transferable.getTransferData(CpuDataFlavor.CPU_DATA_FLAVOR);

                setCpuDevice(cpuId);
                repaint();

                // The drop is accepted even when setCpuDevice denied access; the denial is shown
                // by the overlay instead.
                dropEvent.acceptDrop(DnDConstants.ACTION_COPY);
                dropEvent.dropComplete(true);
            } catch (UnsupportedFlavorException | IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Carries out the switch requested by PROPERTY_CPUDEVICE off the event thread. It writes the
     * new CPU into the console, commits it as a local change and sends full access to the switch.
     * Afterwards lastImage is refreshed from the preview server, or cleared on disconnect.
     */
    private final class ConnectListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            if (PROPERTY_CPUDEVICE.equals(evt.getPropertyName())) {
                TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CpuData oldCpu = CpuData.class.cast(evt.getOldValue());
                            CpuData newCpu = CpuData.class.cast(evt.getNewValue());
                            // A null new CPU always proceeds, so a disconnect is sent even when
                            // the old value was null too.
                            if (newCpu == null || !newCpu.equals(oldCpu)) {
                                consoleData.setCpuData(newCpu);
                                consoleData.commit(ConsoleData.THRESHOLD_LOCAL_CHANGES);
                                model.sendFullAccess(newCpu, consoleData);

                                // If the preview server has no image yet, lastImage is kept as it
                                // was.
                                Image image = previewServer.getImage();
                                if (newCpu == null) {
                                    lastImage = null;
                                } else if (image != null) {
                                    lastImage = image.getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH);
                                    allowSnapshot = false;
                                }
                            }
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                    }
                });
            }

        }
    }

    /**
     * Any press selects the panel. In operator console mode, a press inside the icon corner of the
     * title bar opens the preview.
     */
    private final class MouseSelectionAdapter extends MouseAdapter {

        @Override
        public void mouseExited(MouseEvent e) {
            isOperatorConsoleHover = false;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            boolean showPreview = false;
            switch (data.getTitlePosition()) {
                case TOP:
                    setSelected(true);
                    // The hit areas match where paintTitle draws the icon: the right end of the
                    // bar for TOP and BOTTOM, the bottom end for RIGHT and the top end for LEFT.
                    if (isOperatorConsoleEnabled() && x > (getWidth() - ICON_WIDTH - 2 - 2) && y < 18) {
                        showPreview = true;
                    }
                    break;
                case BOTTOM:
                    setSelected(true);
                    if (isOperatorConsoleEnabled() && x > (getWidth() - ICON_WIDTH - 2 - 2) && y > getHeight() - ICON_WIDTH - 2 - 2) {
                        showPreview = true;
                    }
                    break;
                case RIGHT:
                    setSelected(true);
                    if (isOperatorConsoleEnabled() && x > getWidth() - 2 - ICON_WIDTH && y > getHeight() - ICON_WIDTH - 2) {
                        showPreview = true;
                    }
                    break;
                case LEFT:
                    setSelected(true);
                    if (isOperatorConsoleEnabled() && x < 18 && y < 18) {
                        showPreview = true;
                    }
                    break;
            }
            // The 200 ms pause runs on the event thread before the preview is shown.
            if (showPreview) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    // do not throw this exception here
                }
                showPreviewScreen(e);
            }
        }

    }

    /**
     * Uses the same hit areas as MouseSelectionAdapter to show a hand cursor and the enlarge
     * tooltip over the icon, and sets isOperatorConsoleHover, which paintTitle reads. Outside the
     * icon, only the TOP layout shows a click hint tooltip; the other layouts clear it.
     */
    private final class MouseMoveAdapter extends MouseMotionAdapter {

        @Override
        public void mouseMoved(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            switch (data.getTitlePosition()) {
                case TOP:
                    if (isOperatorConsoleEnabled() && x > (getWidth() - ICON_WIDTH - 2 - 2) && y < 18) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        setToolTipText(Bundle.LayoutableScreenPanel_enlarge());
                        isOperatorConsoleHover = true;
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        if (isOperatorConsoleEnabled()) {
                            setToolTipText(Bundle.LayoutableScreenPanel_window_operatormode_click());
                        } else {
                            setToolTipText(Bundle.LayoutableScreenPanel_window_default_click());
                        }
                        isOperatorConsoleHover = false;
                    }
                    break;
                case BOTTOM:
                    if (isOperatorConsoleEnabled() && x > (getWidth() - ICON_WIDTH - 2 - 2) && y > getHeight() - ICON_WIDTH - 2 - 2) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        setToolTipText(Bundle.LayoutableScreenPanel_enlarge());
                        isOperatorConsoleHover = true;
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        setToolTipText(null);
                        isOperatorConsoleHover = false;
                    }
                    break;
                case RIGHT:
                    if (isOperatorConsoleEnabled() && x > getWidth() - 2 - ICON_WIDTH && y > getHeight() - ICON_WIDTH - 2) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        setToolTipText(Bundle.LayoutableScreenPanel_enlarge());
                        isOperatorConsoleHover = true;
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        setToolTipText(null);
                        isOperatorConsoleHover = false;
                    }
                    break;
                case LEFT:
                    if (isOperatorConsoleEnabled() && x < 18 && y < 18) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        setToolTipText(Bundle.LayoutableScreenPanel_enlarge());
                        isOperatorConsoleHover = true;
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        setToolTipText(null);
                        isOperatorConsoleHover = false;
                    }
                    break;
            }
        }
    }

    /**
     * Installed by addNotify in place of the popup listener.
     */
    private final class MouseDoubleClickAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent event) {
            // Only double clicks count: in operator mode they grant control to the operator
            // console, otherwise they open the preview through the popup listener.
            if (event.getClickCount() == 2) {
                if (isOperatorConsoleEnabled()) {
                    switchControl();
                } else {
                    showPreviewScreen(event);
                }
            }
        }

    }

}
