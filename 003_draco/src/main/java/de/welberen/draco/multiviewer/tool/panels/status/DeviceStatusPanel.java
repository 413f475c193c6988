/*
 * Draws a picture of the multiviewer device and overlays live status from the switch data model:
 * power, link, USB and CPU activity, which input feeds each output, and a preview of the current
 * display mode for both outputs. The model is taken from the lookup, and its status and connection
 * property changes trigger repaints. Each paint reads the status, picks one of four device images,
 * draws the indicators and rebuilds a list of tooltip rectangles that getToolTipText hit-tests.
 * From configuration version V0106 on, a SwitchingPane is installed as glass pane while the panel
 * sits in a window, and its drag events decide which port panels are shown as connectable. Device
 * requests run on the request processor, while addNotify and removeNotify attach and detach the
 * model listeners.
 */
package de.welberen.draco.multiviewer.tool.panels.status;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.MultiviewerStatusData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

/**
 * The GUI component for the Multiviewer status.
 */
public class DeviceStatusPanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(DeviceStatusPanel.class.getName());
    /**
     * Four device images are loaded once for the class; getImage picks one from the isDual and
     * isDP flags of the last paint.
     */
    private static final Image DPDH_IMAGE = ImageUtilities.loadImageIcon(
            "de/welberen/draco/multiviewer/tool/panels/status/resources/MV42-DPDH.png", false).getImage();
    private static final Image DPSH_IMAGE = ImageUtilities.loadImageIcon(
            "de/welberen/draco/multiviewer/tool/panels/status/resources/MV42-DPSH.png", false).getImage();
    private static final Image H2DH_IMAGE = ImageUtilities.loadImageIcon(
            "de/welberen/draco/multiviewer/tool/panels/status/resources/MV42-H2DH.png", false).getImage();
    private static final Image H2SH_IMAGE = ImageUtilities.loadImageIcon(
            "de/welberen/draco/multiviewer/tool/panels/status/resources/MV42-H2SH.png", false).getImage();

    /**
     * Alpha 100 keeps these fills translucent, so the device image stays visible under the power
     * and link markers; green means on or connected, red means off or disconnected.
     */
    private static final Color STATUS_RED = new Color(255, 0, 0, 100);
    private static final Color STATUS_GREEN = new Color(0, 255, 0, 100);

    /**
     * USB_ON (alpha 180) fills the CPU areas of active USB channels; the LED colours are used by
     * drawLed for the on and off states.
     */
    private static final Color USB_ON = new Color(160, 255, 0, 180);
    private static final Color USB_LED_OUTER_ON = new Color(160, 255, 0);
    private static final Color USB_LED_INNER_ON = Color.WHITE;
    private static final Color USB_LED_OUTER_OFF = Color.DARK_GRAY;
    private static final Color USB_LED_INNER_OFF = new Color(100, 100, 100);
    private static final Color USB_LED_BORDER = Color.GRAY;

    /**
     * Screen tiles in the display-mode preview use SCREEN_COLOR, its darker() variant for inactive
     * tiles, and black for the active tile in the preview layout.
     */
    private static final Color SCREEN_COLOR = new Color(163, 217, 234);
    private static final Color SCREEN_COLOR_BLACK = Color.BLACK;

    /**
     * Source of the data model, and handed on to SwitchingPane, every PortPanel and the request
     * processor.
     */
    private final LookupModifiable lm;

    // data
    private MultiviewerSwitchDataModel model;
    /**
     * Cleared at the start of every paint and refilled by addToolTip while drawing, so it only
     * holds the areas of the latest paint; getToolTipText searches it.
     */
    private final List<CustomTooltip> tooltipManager = new ArrayList<>();

    /**
     * Kept as a field so removeNotify can unregister the same instance that attachModel
     * registered.
     */
    private PropertyChangeListener statusListener;

    // product data
    private boolean isDP = false;
    /**
     * Set together with isDP from the status on every paint; initPortPanels also reads it to
     * decide whether a second row of ports is built.
     */
    private boolean isDual = false;

    /**
     * Set once by initSwitchingPane; it keeps drawDisplayMode from installing a second ancestor
     * listener and combo box, and lets addNotify recreate the pane after removeNotify dropped it.
     */
    private boolean isSwitchingPaneInitialized = false;
    private SwitchingPane switchingPane;
    /**
     * The root pane's glass pane from before the SwitchingPane was installed; ancestorRemoved puts
     * it back.
     */
    private Component oldGlassPane;
    /**
     * Held so removeNotify can remove exactly the listener that addNotify added to the switching
     * pane.
     */
    private PropertyChangeListener dragSwitchingListener;

    private PropertyChangeListener connectionChangeListener;

    /**
     * Built lazily on the first paint, in the order: sub id 1 inputs, sub id 1 outputs, then, when
     * dual, sub id 2 inputs and outputs.
     */
    private final List<PortPanel> ports = new ArrayList<>();
    private ComboBox<MultiviewerConstants.DisplayMode> cbDisplayMode;

    /**
     * Extra width for longer French text: 27 pixels are added to the combo box width and both the
     * combo box and its label move left by the same amount.
     */
    private int displayModeGap;

    /**
     * Constructor.
     *
     * @param lm LookupModifiable
     */
    public DeviceStatusPanel(LookupModifiable lm) {
        super();
        this.lm = lm;
        // lm must be assigned before this call, because initComponent looks up the model through
        // it right away.
        initComponent();
        // Registration makes Swing ask getToolTipText(MouseEvent) on hover; no fixed tooltip text
        // is set, so each area is resolved from the last paint.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    private void attachModel() {
        // The model must be present in the lookup; it is used on the next line without a check.
        model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        // One listener covers both status words and the connected flag, so any of them refreshes
        // the combo selection and repaints.
        model.addPropertyChangeListener(Arrays.asList("MultiviewerStatusData.Status1", "MultiviewerStatusData.Status2", "SwitchDataModel.connected"), statusListener);
        // A connection change also starts a background reload of the network data, on top of the
        // repaint from statusListener.
        model.addPropertyChangeListener("SwitchDataModel.connected", connectionChangeListener);
    }

    private void initComponent() {
        // cbDisplayMode is null until the switching pane has been set up; the selection is set
        // through the combo's model, and the combo's item listener only sends a mode while the
        // combo has focus.
        statusListener = evt -> {
            if (cbDisplayMode != null) {
                cbDisplayMode.getModel().setSelectedItem(model.getDeviceStatusData().getDisplayMode());
            }
            repaint();
        };
        connectionChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Reloading network data talks to the device, so it is posted to the request
                // processor; repaint may be called from that worker thread.
                MultiviewerRequestProcessor.getDefault(lm).post(() -> {
                    reloadNetworkData();
                    repaint();
                });
            }
        };
        // Both listeners must exist before attachModel, since it registers them.
        attachModel();

        try {
            // The first status load runs on the calling thread; on failure the error is logged and
            // the panel keeps whatever status the model already holds.
            model.reloadDeviceStatus();
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        displayModeGap = getLocale() == Locale.FRENCH ? 27 : 0;

        // With V0106 or later the switching pane and display-mode combo are built now; otherwise
        // drawDisplayMode builds them on the first paint that draws the display mode.
        if (model.getConfigMetaData().getVersion() >= Version.V0106) {
            initSwitchingPane();
        }

        // The MAC address feeds the link tooltip; the check here skips the request when it is
        // already known.
        MultiviewerRequestProcessor.getDefault(lm).post(() -> {
            // load the MAC address if it is still missing
            NetworkData networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1();
            if (networkData.getMacAddress() == null) {
                reloadNetworkData();
            }
        });
    }

    private void initSwitchingPane() {
        // Set before anything else so a later drawDisplayMode call never runs this setup a second
        // time.
        isSwitchingPaneInitialized = true;
        switchingPane = new SwitchingPane(lm);

        // The glass pane swap follows the panel's presence in a window: installed when an ancestor
        // is added, undone when it is removed.
        addAncestorListener(new AncestorListener() {

            /**
             * Installs the {@link SwitchingPane} as glass pane of the root pane
             * for the drag and drop switching.
             *
             * @param event the event for the component
             */
            @Override
            public void ancestorAdded(AncestorEvent event) {
                JRootPane rootPane = SwingUtilities.getRootPane(DeviceStatusPanel.this);

                // The previous glass pane is hidden and, if it listens to global AWT events,
                // unhooked, so only the SwitchingPane reacts to mouse events while this panel is
                // shown.
                oldGlassPane = rootPane.getGlassPane();
                oldGlassPane.setVisible(false);
                if (oldGlassPane instanceof AWTEventListener) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener((AWTEventListener) oldGlassPane);
                }
                // A global AWT listener: every mouse and mouse-motion event in the application is
                // delivered to the switching pane, not only those over this panel.
                Toolkit.getDefaultToolkit().addAWTEventListener(switchingPane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                switchingPane.setContentPane(getParent());
                rootPane.setGlassPane(switchingPane);
                switchingPane.setVisible(true);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // The steps run in reverse: stop global events, hide the pane, then restore the
                // saved glass pane.
                Toolkit.getDefaultToolkit().removeAWTEventListener(switchingPane);
                switchingPane.setVisible(false);
                JRootPane rootPane = SwingUtilities.getRootPane(DeviceStatusPanel.this);
                rootPane.setGlassPane(oldGlassPane);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

        });

        // The combo box is only created here, so cbDisplayMode is non-null exactly when
        // isSwitchingPaneInitialized is true.
        initComboBox();
    }

    private void initComboBox() {
        cbDisplayMode = new ComboBox<>();
        // Width is 108 pixels plus displayModeGap, e.g. 135 for French; height 25.
        cbDisplayMode.setPreferredSize(new Dimension(108 + displayModeGap, 25));
        // Offers only the display modes the device's configuration version supports.
        cbDisplayMode.setModel(new DefaultComboBoxModel<>(getCurrentDisplayModeValues()));

        // transformer
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cbDisplayMode);
        // Items are rendered through the Nameable name transformer, not their toString.
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cbDisplayMode.setRenderer(renderer);
        cbDisplayMode.setVisible(true);
        // Starts on the mode the device currently reports.
        cbDisplayMode.setSelectedItem(model.getDeviceStatusData().getDisplayMode());
        cbDisplayMode.addItemListener(e -> {
            // Only a selection (not a deselection) made while the combo has focus counts as a user
            // choice and is sent to the device; programmatic updates without focus are ignored.
            if (ItemEvent.SELECTED == e.getStateChange()
                    && (e.getSource() instanceof JComponent)
                    && JComponent.class.cast(e.getSource()).hasFocus()) {
                // Read on the event thread before posting, so the background task sends the mode
                // chosen at this moment.
                MultiviewerConstants.DisplayMode displayMode = (MultiviewerConstants.DisplayMode) cbDisplayMode.getSelectedItem();
                MultiviewerRequestProcessor.getDefault(lm).post(() -> {
                    try {
                        // Send, wait one second, then reload the status; the reload fires the
                        // status events that resync the combo and repaint with the mode the device
                        // confirms.
                        model.sendDisplayMode(displayMode);

                        // wait a while for device to process
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            // An interrupted wait is only logged; the status reload still follows.
                            Exceptions.printStackTrace(ex);
                        }

                        model.reloadDeviceStatus();
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                });
            }
        });

        // Added as a child of the panel; drawDisplayMode sets its location on every paint.
        add(cbDisplayMode);
    }

    private MultiviewerConstants.DisplayMode[] getCurrentDisplayModeValues() {
        // Starts from all enum values and removes the modes the configuration version lacks; the
        // branches are exclusive, so only one removal list applies.
        List<MultiviewerConstants.DisplayMode> customLayouts = new ArrayList<>(Arrays.asList(MultiviewerConstants.DisplayMode.values()));
        // Below V0105: PREVIEW, TWOPLUSTWO and FREE1 are removed; from V0105 below V0106: only
        // FREE1; from V0106 below V0107: FREE2, FREE3 and FREE4; V0107 and later keep every value.
        if (model.getConfigMetaData().getVersion() < Version.V0105) {
            customLayouts.remove(MultiviewerConstants.DisplayMode.PREVIEW);
            customLayouts.remove(MultiviewerConstants.DisplayMode.TWOPLUSTWO);
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE1);
        } else if (model.getConfigMetaData().getVersion() < Version.V0106) {
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE1);
        } else if (model.getConfigMetaData().getVersion() < Version.V0107) {
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE2);
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE3);
            customLayouts.remove(MultiviewerConstants.DisplayMode.FREE4);
        }

        // Returns an array, since DefaultComboBoxModel takes one.
        return customLayouts.toArray(new MultiviewerConstants.DisplayMode[customLayouts.size()]);
    }

    private void initPortPanels() {
        /* Port-Panels */
        int x = 290;

        // Row y for sub id 1 is 69; the sub id 2 row is built at 29, above it.
        int y = 69;
        // Trace: inputs at x 290, 354, 418, 482; x becomes 546, the x-- gives 545, so outputs sit
        // at 545 and 609.
        int gap = 64;

        // Each port gets the SystemStatus bit that holds its own state; array index i maps to port
        // number i + 1.
        final int[] dp1InStatusBits = {MultiviewerConstants.Multiviewer.SystemStatus.IN1_1, MultiviewerConstants.Multiviewer.SystemStatus.IN2_1, MultiviewerConstants.Multiviewer.SystemStatus.IN3_1, MultiviewerConstants.Multiviewer.SystemStatus.IN4_1};
        final int[] dp1OutStatusBits = {MultiviewerConstants.Multiviewer.SystemStatus.OUT1_1, MultiviewerConstants.Multiviewer.SystemStatus.OUT2_1};

        final int[] dp2InStatusBits = {MultiviewerConstants.Multiviewer.SystemStatus.IN1_2, MultiviewerConstants.Multiviewer.SystemStatus.IN2_2, MultiviewerConstants.Multiviewer.SystemStatus.IN3_2, MultiviewerConstants.Multiviewer.SystemStatus.IN4_2};
        final int[] dp2OutStatusBits = {MultiviewerConstants.Multiviewer.SystemStatus.OUT1_2, MultiviewerConstants.Multiviewer.SystemStatus.OUT2_2};

        // input + output ports of sub id 1: 4 inputs, 2 outputs
        for (int i = 0; i < 4; i++) {
            // Port numbers are 1-based and the second argument is the sub id.
            ports.add(new PortPanel(lm, i + 1, 1, PortPanel.Type.IN, dp1InStatusBits[i], x, y));
            x += gap;
        }
        x--;

        for (int i = 0; i < 2; i++) {
            ports.add(new PortPanel(lm, i + 1, 1, PortPanel.Type.OUT, dp1OutStatusBits[i], x, y));
            x += gap;
        }

        // input + output ports of sub id 2: 4 inputs, 2 outputs
        if (isDual) {
            // The sub id 2 row restarts at the same x, so its ports line up column by column with
            // the row below.
            x = 290;
            y = 29;

            for (int i = 0; i < 4; i++) {
                ports.add(new PortPanel(lm, i + 1, 2, PortPanel.Type.IN, dp2InStatusBits[i], x, y));
                x += gap;
            }
            x--;

            for (int i = 0; i < 2; i++) {
                ports.add(new PortPanel(lm, i + 1, 2, PortPanel.Type.OUT, dp2OutStatusBits[i], x, y));
                x += gap;
            }
        }

        // Ports are added as children here and are also painted directly by paintComponent.
        for (PortPanel portPanel : ports) {
            add(portPanel);
        }
    }

    @Override
    public void addNotify() {
        // Created before super.addNotify, which fires ancestorAdded and that installs the pane.
        if (switchingPane == null && isSwitchingPaneInitialized) {
            switchingPane = new SwitchingPane(lm);
        }
        // super.addNotify fires ancestorAdded, which installs switchingPane as glass pane.
        super.addNotify();
        // model is null after removeNotify; re-adding the panel registers the listeners again.
        if (model == null) {
            attachModel();
        }
        if (switchingPane != null) {
            // The drag event's new value is the PortPanel being dragged, or something else when a
            // drag ends; that decides which ports are shown as connectable.
            switchingPane.addPropertyChangeListener("SwitchingPane.DragSwitching", dragSwitchingListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Object obj = evt.getNewValue();
                    if (obj instanceof PortPanel) {
                        markAvailable((PortPanel) evt.getNewValue());
                    } else {
                        markAvailable(null);
                    }
                }
            });
        }
    }

    @Override
    public void removeNotify() {
        // The drag listener, visibility and global AWT listener are dropped before
        // super.removeNotify, which fires ancestorRemoved and restores the old glass pane.
        if (switchingPane != null) {
            switchingPane.removePropertyChangeListener(dragSwitchingListener);
            switchingPane.setVisible(false);
            Toolkit.getDefaultToolkit().removeAWTEventListener(switchingPane);
        }

        // Both listeners are registered together in attachModel, so checking one covers both.
        if (statusListener != null) {
            if (model != null) {
                model.removePropertyChangeListener(statusListener);
                model.removePropertyChangeListener(connectionChangeListener);
            }
        }
        // After removal model is null until the panel is added again, so it must not be painted
        // in between; reloadNetworkData
        // checks for this because background tasks can still run afterwards.
        model = null;
        super.removeNotify();

        // Cleared only after super.removeNotify, because ancestorRemoved still uses switchingPane;
        // addNotify creates a fresh pane when the panel is added again.
        switchingPane = null;
    }

    private void markAvailable(PortPanel portPanel) {
        // null means no drag in progress: every port becomes connectable again.
        if (portPanel == null) {
            for (PortPanel panel : ports) {
                panel.setConnectable(true);
            }
            repaint();
        } else {
            // The dragged port keeps its state; any other port is connectable only if it has the
            // opposite type and the same sub id. Example: dragging input 2 of sub id 1 leaves
            // outputs 1 and 2 of sub id 1 connectable and disables all other inputs and every sub
            // id 2 port.
            for (PortPanel panel : ports) {
                if (panel.equals(portPanel)) {
                    continue;
                }

                // ports of the same type are not connectable
                if (portPanel.getType() == panel.getType()) {
                    panel.setConnectable(false);

                // ports with different sub ids are not connectable
                } else if (portPanel.getSubId() != panel.getSubId()) {
                    panel.setConnectable(false);

                // same sub id -> connectable
                } else {
                    panel.setConnectable(true);
                }
            }
        }
    }

    /**
     * Paints the device image and all state indicators.
     *
     * @param g Graphics
     */
    @Override
    public void paintComponent(Graphics g) {
        /* Reset Tooltip Manager */
        tooltipManager.clear();

        // The background is painted first, so the image and overlays end up on top of it.
        super.paintComponent(g);

        // Status is read fresh on every paint, and model must be non-null here.
        MultiviewerStatusData status = model.getDeviceStatusData();
        isDP = status.isDp1Active();
        isDual = status.isDualActive();

        // Ports are built once, on the first paint, after isDual holds the device's state.
        if (ports.isEmpty()) {
            initPortPanels();
        }

        // Works on a copy so the antialiasing hints do not leak into the Graphics passed in.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Image image = getImage();
        // The image is centred: a 1000 pixel wide panel with a 900 pixel image starts it at x 50.
        // Every overlay below is placed relative to this origin.
        int imageStartX = (getWidth() - image.getWidth(null))/2;
        int imageStartY = (getHeight() - image.getHeight(null))/2;

        // The display-mode preview sits 100 pixels above the image's top edge and 573 to the right
        // of its left edge, only for versions above V0105.
        if (model.getConfigMetaData().getVersion() > Version.V0105) {
            drawDisplayMode(g2d, imageStartX + 573, imageStartY - 100, status);
        }
        // The image is drawn before the status overlays so they lie on top of it; the order of the
        // draw calls also sets tooltip priority.
        g2d.drawImage(image, imageStartX, imageStartY, null);
        drawPowerSupplies(g2d, imageStartX, imageStartY, status);
        drawLink(g2d, imageStartX, imageStartY, status);
        drawUsbs(g2d, imageStartX, imageStartY);
        drawUsbStatus(g2d, imageStartX, imageStartY, status);
        drawActiveIns(g2d, imageStartX, imageStartY, status);
        drawGpio(g2d, imageStartX, imageStartY);

        // Ports are positioned relative to the image origin and given the status on each paint,
        // then painted straight into the panel's Graphics.
        for (PortPanel port : ports) {
            port.setAbsoluteLocation(imageStartX, imageStartY);
            port.setStatus(status);
            port.paintComponent(g);
        }
    }

    private Image getImage() {
        // Picks one image for each of the four combinations of dual and DP.
        if (this.isDual) {
            if (this.isDP) {
                return DPDH_IMAGE;
            } else {
                return H2DH_IMAGE;
            }
        } else {
            if (this.isDP) {
                return DPSH_IMAGE;
            } else {
                return H2SH_IMAGE;
            }
        }
    }

    private void drawDisplayMode(Graphics g2d, int x, int y, MultiviewerStatusData status) {
        // The copy is used for the label text and disposed at the end; the tiles are drawn through
        // the graphics passed in.
        Graphics2D newG2d = (Graphics2D)g2d.create();
        newG2d.setColor(Color.DARK_GRAY);
        newG2d.setFont(g2d.getFont().deriveFont(12f));

        // set up the switching pane and the display mode combo box
        // if this was not done on construction
        if (!isSwitchingPaneInitialized) {
            initSwitchingPane();
        }
        // The combo box is placed right of the label and 25 pixels above the preview tiles.
        cbDisplayMode.setLocation(x + 220 - displayModeGap, y - 25);

        newG2d.drawString(Bundle.DeviceStatusPanel_displaymode(), x + 135 - displayModeGap, y - 7);

        // Output 2's tile starts 165 pixels right: a 160 pixel tile plus a 5 pixel gap.
        int xOut1 = x;
        int xOut2 = x + 165;
        MultiviewerConstants.DisplayMode displayMode = status.getDisplayMode();

        // PREVIEW shows a full screen on output 1 and the preview layout on output 2; TWOPLUSTWO
        // shows inputs 1 and 2 on output 1 and 3 and 4 on output 2; the FREE modes are drawn as a
        // quad split.
        switch(displayMode) {
            case FULLSCREEN:
                drawFullScreen(g2d, xOut1, y, status, true);
                drawFullScreen(g2d, xOut2, y, status, false);

                break;
            case PIP:
                drawPip(g2d, xOut1, y, status);
                drawPip(g2d, xOut2, y, status);

                break;
            case QUADSPLIT:
                drawQuadSplit(g2d, xOut1, y, status);
                drawQuadSplit(g2d, xOut2, y, status);

                break;
            case PREVIEW:
                drawFullScreen(g2d, xOut1, y, status, true);
                drawPreview(g2d, xOut2, y, status);

                break;
            case TWOPLUSTWO:
                drawTwoPlusTwo(g2d, xOut1, y, status, new int[]{1,2});
                drawTwoPlusTwo(g2d, xOut2, y, status, new int[]{3,4});

                break;
            case FREE1:
            case FREE2:
            case FREE3:
            case FREE4:
                drawQuadSplit(g2d, xOut1, y, status);
                drawQuadSplit(g2d, xOut2, y, status);

                break;
        }
        // The width of the output 1 label centres both labels under their 160 pixel tiles.
        int stringWidth = newG2d.getFontMetrics().stringWidth(Bundle.DeviceStatusPanel_out(1));
        newG2d.drawString(Bundle.DeviceStatusPanel_out(1),  xOut1 + (160 - stringWidth)/2, y + 102);
        newG2d.drawString(Bundle.DeviceStatusPanel_out(2), xOut2 + (160 - stringWidth)/2, y + 102);
        newG2d.dispose();
    }

    private void drawFullScreen(Graphics g2d, int x, int y, MultiviewerStatusData status, boolean isOut1) {
        g2d.setColor(SCREEN_COLOR);
        g2d.fillRect(x, y, 160, 90);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(x, y, 160, 90);

        // The first input flagged for this output, in order 1 to 4, names the tile; if none is
        // flagged the text stays empty and the tile is blank. Example: inputs 3 and 4 both on
        // output 2 gives "3".
        String text = "";
        if (isOut1 ? status.isIn1OnOut1() : status.isIn1OnOut2()) {
            text = "1";
        } else if (isOut1 ? status.isIn2OnOut1() : status.isIn2OnOut2()) {
            text = "2";
        } else if (isOut1 ? status.isIn3OnOut1() : status.isIn3OnOut2()) {
            text = "3";
        } else if (isOut1 ? status.isIn4OnOut1() : status.isIn4OnOut2()) {
            text = "4";
        }

        g2d.setFont(g2d.getFont().deriveFont(25f));
        int stringWidth = g2d.getFontMetrics().stringWidth(text);
        // Centred in the 160 pixel tile: a 20 pixel wide text starts at x + 70; the baseline is 55
        // pixels down.
        g2d.drawString(text, x + (160 - stringWidth)/2, y + 55);
    }

    private void drawPip(Graphics g2d, int x, int y, MultiviewerStatusData status) {
        // The active screen is the first active USB channel in order 1 to 4; 0 when none is
        // active.
        int activeScreenIdx = 0;
        if (status.isUsb1Active()) {
            activeScreenIdx = 1;
        } else if (status.isUsb2Active()){
            activeScreenIdx = 2;
        } else if (status.isUsb3Active()) {
            activeScreenIdx = 3;
        } else if (status.isUsb4Active()) {
            activeScreenIdx = 4;
        }

        g2d.setColor(Color.BLACK);
        g2d.fillRect(x, y, 160, 90);
        g2d.setColor(SCREEN_COLOR);
        // A black 160x90 frame with a 108x60 main screen at its left, 15 pixels down.
        g2d.fillRect(x, y + 15, 108, 60);
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(x, y, 160, 90);

        String mainScreenText = String.valueOf(activeScreenIdx);
        g2d.setFont(g2d.getFont().deriveFont(25f));
        int stringWidth = g2d.getFontMetrics().stringWidth(mainScreenText);
        g2d.drawString(mainScreenText, x + (120 - stringWidth)/2, y + 55);

        // Three 52x30 small screens are stacked at the right edge, filling the 90 pixel height.
        int xPip = x + 108;
        int yPip = y;
        int screenIdx = 1;
        g2d.setFont(g2d.getFont().deriveFont(12f));
        
        for(int i = 0; i < 3; i++) {
            // The active index is skipped so the small screens show the other three. Example:
            // active 2 gives 1, 3, 4; active 0 or 4 gives 1, 2, 3.
            if (screenIdx == activeScreenIdx) {
                screenIdx++;
            }

            g2d.setColor(SCREEN_COLOR.darker());
            g2d.fillRect(xPip, yPip, 52, 30);
            g2d.setColor(Color.DARK_GRAY);
            g2d.drawRect(xPip, yPip, 52, 30);
            g2d.drawString(String.valueOf(screenIdx++), xPip + 25, yPip + 20);

            yPip += 30;
        }
    }

    private void drawQuadSplit(Graphics g2d, int x, int y, MultiviewerStatusData status) {
        int xScreen = x;
        int yScreen = y;

        int activeScreenIdx = 0;
        if (status.isUsb1Active()) {
            activeScreenIdx = 1;
        } else if (status.isUsb2Active()){
            activeScreenIdx = 2;
        } else if (status.isUsb3Active()) {
            activeScreenIdx = 3;
        } else if (status.isUsb4Active()) {
            activeScreenIdx = 4;
        }

        // i 0..3 maps to top-left, top-right, bottom-left, bottom-right; i / 2 == 1 for i 2 and 3
        // moves to the lower row, and the row stays set for the rest of the loop.
        for (int i = 0; i < 4; i++) {
            if (i / 2 == 1) {
                yScreen = y + 45;
            }

            if (i % 2 != 0) {
                xScreen = x + 80;
            } else {
                xScreen = x;
            }

            // The active screen's tile stays bright; the others are darker.
            g2d.setColor(i + 1 == activeScreenIdx ? SCREEN_COLOR : SCREEN_COLOR.darker());
            g2d.fillRect(xScreen, yScreen, 80, 45);
            String mainScreenText = String.valueOf(i + 1);
            g2d.setFont(g2d.getFont().deriveFont(25f));
            int stringWidth = g2d.getFontMetrics().stringWidth(mainScreenText);
            g2d.setColor(Color.DARK_GRAY);
            g2d.drawString(mainScreenText, xScreen + (80 - stringWidth)/2, yScreen + 32);
        }

        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(x, y, 160, 90);

        // The grid lines split the 160x90 frame into four 80x45 tiles.
        g2d.drawLine(x + 80, y, x + 80, y + 90);
        g2d.drawLine(x, y + 45, x + 160, y + 45);
    }

    private void drawPreview(Graphics g2d, int x, int y, MultiviewerStatusData status) {
        int xScreen = x;
        int yScreen = y;

        int activeScreenIdx = 0;
        if (status.isUsb1Active()) {
            activeScreenIdx = 1;
        } else if (status.isUsb2Active()){
            activeScreenIdx = 2;
        } else if (status.isUsb3Active()) {
            activeScreenIdx = 3;
        } else if (status.isUsb4Active()) {
            activeScreenIdx = 4;
        }

        for (int i = 0; i < 4; i++) {
            if (i / 2 == 1) {
                yScreen = y + 45;
            }

            if (i % 2 != 0) {
                xScreen = x + 80;
            } else {
                xScreen = x;
            }

            // Shown the other way round from the quad split: the active tile is black and has no
            // number, the rest keep screen colour and their number.
            g2d.setColor(i + 1 == activeScreenIdx ? SCREEN_COLOR_BLACK : SCREEN_COLOR);
            g2d.fillRect(xScreen, yScreen, 80, 45);

            String mainScreenText = String.valueOf(i + 1);
            g2d.setFont(g2d.getFont().deriveFont(25f));
            int stringWidth = g2d.getFontMetrics().stringWidth(mainScreenText);

            if (i + 1 != activeScreenIdx) {
                g2d.setColor(Color.DARK_GRAY);
                g2d.drawString(mainScreenText, xScreen + (80 - stringWidth)/2, yScreen + 32);
            }
        }

        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(x, y, 160, 90);

        g2d.drawLine(x + 80, y, x + 80, y + 90);
        g2d.drawLine(x, y + 45, x + 160, y + 45);
    }

    private void drawTwoPlusTwo(Graphics g2d, int x, int y, MultiviewerStatusData status, int[] screens) {
        int xScreen = x;
        // The tile row is centred vertically: 23 pixels down, 45 high, so it ends at y + 68 inside
        // the 90 pixel frame.
        int yScreen = y + 23;

        int activeScreenIdx = 0;
        if (status.isUsb1Active()) {
            activeScreenIdx = 1;
        } else if (status.isUsb2Active()){
            activeScreenIdx = 2;
        } else if (status.isUsb3Active()) {
            activeScreenIdx = 3;
        } else if (status.isUsb4Active()) {
            activeScreenIdx = 4;
        }

        g2d.setColor(Color.BLACK);
        g2d.fillRect(x, y, 160, 90);
        for (int i = 0; i < 4; i++) {
            int idx = i + 1;
            // Only screens listed in the array are drawn, left to right; xScreen advances only for
            // drawn tiles. Example: {3, 4} puts 3 at x and 4 at x + 80.
            if (Arrays.stream(screens).anyMatch(screen -> screen == idx)) {

                g2d.setColor(activeScreenIdx == i + 1 ? SCREEN_COLOR : SCREEN_COLOR.darker());
                g2d.fillRect(xScreen, yScreen, 80, 45);

                String mainScreenText = String.valueOf(idx);
                g2d.setFont(g2d.getFont().deriveFont(25f));
                int stringWidth = g2d.getFontMetrics().stringWidth(mainScreenText);

                g2d.setColor(Color.DARK_GRAY);
                g2d.drawString(mainScreenText, xScreen + (80 - stringWidth)/2, yScreen + 30);

                xScreen += 80;
            }
        }

        g2d.setColor(Color.DARK_GRAY);
        g2d.drawRect(x, y, 160, 90);

        // The divider spans only the tile row; yScreen never changes in the loop.
        g2d.drawLine(x + 80, yScreen, x + 80, yScreen + 45);
    }

    /**
     * Draws power supply states.
     *
     * @param g2d Graphics2D
     * @param status MultiviewerStatusData
     */
    private void drawPowerSupplies(Graphics2D g2d, int x, int y, MultiviewerStatusData status) {
        // When both supplies are off, nothing is drawn and no power tooltips are registered.
        if (status.isPower1On() || status.isPower2On()) {
            final int power1StartX = x + 787;
            final int power2StartX = x + 844;

            // Each supply gets its own area, 57 pixels apart, and a tooltip with its number and on
            // or off text.
            checkPowerActive(g2d, status.isPower1On(), power1StartX, y, getPowerStatusText(1, status.isPower1On()));
            checkPowerActive(g2d, status.isPower2On(), power2StartX, y, getPowerStatusText(2, status.isPower2On()));
        }
    }

    /**
     * Checks whether a power supply is on or off, then draws the matching
     * graphic.
     *
     * @param g2 Graphics2D
     * @param powerOn boolean
     * @param x int
     * @param y int
     * @param tooltipText String
     */
    private void checkPowerActive(Graphics2D g2, boolean powerOn, int x, int y, String tooltipText) {
        Graphics2D newG2d = (Graphics2D) g2.create();
        
        final int powerWidth = 49;
        final int powerHeight = 65;
        // The area is 49x65 and starts 18 pixels below the image's top edge.
        final int powerY = y + 18;

        newG2d.setColor(powerOn ? STATUS_GREEN : STATUS_RED);
        newG2d.fillRect(x, powerY, powerWidth, powerHeight);
        // The tooltip uses the same rectangle as the fill.
        addToolTip(x, powerY, powerWidth, powerHeight, tooltipText);

        newG2d.dispose();
    }

    private String getPowerStatusText(int powerPosition, boolean isActive) {
        // Position and localized on or off word are formatted into the power tooltip.
        return Bundle.DeviceStatusPanel_tooltip_power(powerPosition, isActive ? Bundle.DeviceStatusPanel_tooltip_on() : Bundle.DeviceStatusPanel_tooltip_off());
    }

    /**
     * Draws the device connection status (link/no link).
     *
     * @param g2 Graphics2D
     * @param status MultiviewerStatusData
     */
    private void drawLink(Graphics2D g2, int x, int y, MultiviewerStatusData status) {
        // Like the power markers, the link marker is only drawn while at least one supply is on.
        if (status.isPower1On() || status.isPower2On()) {
            Graphics2D newG2d = (Graphics2D) g2.create();
            final int linkStartX = x + 718;
            final int linkStartY = y + 56;
            final int linkWidth = 35;
            final int linkHeight = 30;
            // Green when the model reports a connection, red otherwise; the same flag feeds the
            // tooltip text.
            newG2d.setColor(model.isConnected() ? STATUS_GREEN : STATUS_RED);
            newG2d.fillRect(linkStartX, linkStartY, linkWidth, linkHeight);
            addToolTip(linkStartX, linkStartY, linkWidth, linkHeight, getLinkDescription(model.isConnected()));

            newG2d.dispose();
        }
    }

    private String getLinkDescription(boolean connected) {
        NetworkData networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1();
        // Without network data the tooltip text is empty.
        if (networkData == null) {
            return "";
        }

        // Address, netmask and gateway are formatted by IpUtil; a missing MAC address is shown as
        // empty text.
        return Bundle.DeviceStatusPanel_tooltip_link(
                IpUtil.getAddressString(networkData.getAddress()),
                IpUtil.getAddressString(networkData.getNetmask()),
                IpUtil.getAddressString(networkData.getGateway()),
                networkData.getMacAddress() != null ? networkData.getMacAddress() : "",
                connected ? Bundle.DeviceStatusPanel_tooltip_connected() : Bundle.DeviceStatusPanel_tooltip_disconnected()
        );
    }

    /**
     * Adds the tooltips for the USB HID and USB 2.0 ports.
     *
     * @param g2d Graphics2D
     */
    private void drawUsbs(Graphics2D g2d, int x, int y) {
        // Only registers two tooltip areas, 34 pixels apart; the ports themselves are part of the
        // image.
        Graphics2D newG2d = (Graphics2D) g2d.create();

        final int usbHidStartX = x + 168;
        final int usb20StartX = x + 202;
        final int usbStartY = y + 55;
        final int usbWidth = 30;
        final int usbHeight = 38;

        addToolTip(usbHidStartX, usbStartY, usbWidth, usbHeight, Bundle.DeviceStatusPanel_tooltip_usbhid());
        addToolTip(usb20StartX, usbStartY, usbWidth, usbHeight, Bundle.DeviceStatusPanel_tooltip_usb20());

        newG2d.dispose();
    }

    /**
     * Draws active USB devices and small LED's to check if they are active.
     *
     * @param g2d Graphics2D
     * @param status MultiviewerStatusData
     */
    private void drawUsbStatus(Graphics2D g2d, int x, int y, MultiviewerStatusData status) {
        Graphics2D newG2d = (Graphics2D) g2d.create();
        // Index i holds USB channel i + 1.
        boolean[] usbStatus = {status.isUsb1Active(), status.isUsb2Active(), status.isUsb3Active(), status.isUsb4Active()};

        // LEDs advance 64 pixels per channel; the lower row at y + 76 is always drawn, the upper
        // row at y + 36 only when dual.
        int xLed = x + 337;
        int yLed2 = y + 36;
        int yLed1 = y + 76;
        int xCpu = x + 51;
        int yCpu = y + 65;
        int cpuWidth = 21;
        int cpuHeight = 19;

        for (int i = 0; i < 4; i++) {
            if (status.isDualActive()) {
                drawLed(newG2d, xLed, yLed2, usbStatus[i]);
            }
            drawLed(newG2d, xLed, yLed1, usbStatus[i]);

            // CPU areas are 21x19 and advance 30 pixels; they are filled only when the channel is
            // active, but always get a tooltip.
            if (usbStatus[i]) {
                newG2d.setColor(USB_ON);
                newG2d.fillRect(xCpu, yCpu, cpuWidth, cpuHeight);
            }
            addToolTip(xCpu, yCpu, cpuWidth, cpuHeight, Bundle.DeviceStatusPanel_tooltip_cpu(i + 1));

            xLed += 64;
            xCpu += 30;
        }
    }

    /**
     * Draws the LED graphics with a specified value.
     *
     * @param g2d Graphics2D
     * @param x int
     * @param y int
     * @param isOn boolean
     */
    private void drawLed(Graphics2D g2d, int x, int y, boolean isOn) {
        g2d.setColor(USB_LED_BORDER);
        // Three fills: a 10 pixel gray ring, an 8 pixel body, and a 4 pixel highlight at the
        // body's upper left.
        g2d.fillArc(x - 1, y -1, 10, 10, 0, 360);
        g2d.setColor(isOn ? USB_LED_OUTER_ON : USB_LED_OUTER_OFF);
        g2d.fillArc(x, y, 8, 8, 0, 360);
        g2d.setColor(isOn ? USB_LED_INNER_ON : USB_LED_INNER_OFF);
        g2d.fillArc(x + 1, y, 4, 4, 0, 360);
        // Tooltip is an 8x8 area offset one pixel right of the LED.
        addToolTip(x + 1, y, 8, 8, isOn ? Bundle.DeviceStatusPanel_usb_hid_active() : Bundle.DeviceStatusPanel_usb_hid_inactive());
    }

    /**
     * Calls the drawActiveIn method for every input.
     *
     * @param g2d Graphics2D
     * @param status MultiviewerStatusData
     */
    private void drawActiveIns(Graphics2D g2d, int x, int y, MultiviewerStatusData status) {
        Graphics2D newG2d = (Graphics2D) g2d.create();
        // Index i holds input i + 1; each array tells whether that input is shown on output 1 or
        // output 2.
        boolean[] out1Status = {status.isIn1OnOut1(), status.isIn2OnOut1(), status.isIn3OnOut1(), status.isIn4OnOut1()};
        boolean[] out2Status = {status.isIn1OnOut2(), status.isIn2OnOut2(), status.isIn3OnOut2(), status.isIn4OnOut2()};

        // Inputs are 64 pixels apart from x 292; the dual row sits at y 14, above the sub id 1 row
        // at y 54.
        int xStart = 292;
        int yStart2 = 14;
        int yStart1 = 54;

        for (int i = 0; i < 4; i++) {
            if (status.isDualActive()) {
                // The layer number, 2 for the upper row and 1 for the lower, goes into the tooltip
                // text.
                drawActiveIn(g2d, x + xStart, y + yStart2, out1Status[i], out2Status[i], i + 1, 2);
            }
            drawActiveIn(g2d, x + xStart, y + yStart1, out1Status[i], out2Status[i], i + 1, 1);
            xStart += 64;
        }

        newG2d.dispose();
    }

    /**
     * Draws the active input for both outputs. Active input will have a green
     * background, inactive input a gray one.
     *
     * @param g2d Graphics2D
     * @param x int
     * @param y int
     * @param isOnOut1 boolean
     * @param isOnOut2 boolean
     * @param id int
     * @param layer int
     */
    private void drawActiveIn(Graphics g2d, int x, int y, boolean isOnOut1, boolean isOnOut2, int id, int layer) {
        // Draws two 13x11 badges 28 pixels apart, labelled "1" and "2" for the outputs; a tooltip
        // is registered only for a lit badge. Example: input 3, layer 1, shown only on output 2
        // lights the second badge with in_on_out(3, 1, "2", 1).
        int xStart = x;
        int width = 13;
        int height  = 11;

        g2d.setFont(g2d.getFont().deriveFont(10f));
        g2d.setColor(isOnOut1 ? STATUS_GREEN : Color.LIGHT_GRAY);
        g2d.fillRect(xStart, y, width, height);
        if (isOnOut1) {
            addToolTip(xStart, y, width, height, Bundle.DeviceStatusPanel_in_on_out(id, layer, "1", layer));
        }
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawString("1", xStart + 4, y + 9);

        xStart += 28;
        g2d.setColor(isOnOut2 ? STATUS_GREEN : Color.LIGHT_GRAY);
        g2d.fillRect(xStart, y, width, height);
        if (isOnOut2) {
            addToolTip(xStart, y, width, height, Bundle.DeviceStatusPanel_in_on_out(id, layer, "2", layer));
        }
        g2d.setColor(Color.DARK_GRAY);
        g2d.drawString("2", xStart + 4, y + 9);
    }

    private void drawGpio(Graphics2D g2d, int x, int y) {
        // Like drawUsbs, only registers a tooltip area; nothing is drawn.
        final int gpioStartX = x + 50;
        final int gpioStartY = y + 15;

        Graphics2D newGrafic = (Graphics2D) g2d.create();
        final int gpioWidth = 65;
        final int gpioHeight = 35;
        addToolTip(gpioStartX, gpioStartY, gpioWidth, gpioHeight, Bundle.DeviceStatusPanel_tooltip_gpio());

        newGrafic.dispose();
    }

    private void addToolTip(int tooltipStartX, int tooltipStartY, int tooltipWidth, int tooltipHeight, String tooltipText) {
        // Areas are appended in draw order; getToolTipText returns the first match, so
        // earlier-drawn areas win where they overlap.
        tooltipManager.add(new CustomTooltip(new Rectangle(tooltipStartX, tooltipStartY, tooltipWidth, tooltipHeight), tooltipText));
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Mouse coordinates are in panel space, the same space the areas were registered in.
        for (CustomTooltip tooltip : tooltipManager) {
            if (tooltip.getReactangle().contains(e.getX(), e.getY())) {
                return tooltip.getMessage();
            }
        }

        // null tells Swing to show no tooltip at this point.
        return null;
    }

    private void reloadNetworkData() {
        if (model != null) {
            NetworkData networkData = model.getConfigData().getSystemConfigData().getNetworkDataCurrent1();
            // The device is only asked when the MAC address is still missing; once known, later
            // connection changes do not reload it.
            if (networkData.getMacAddress() == null) {
                try {
                    model.reloadNetworkData();
                } catch (ConfigException ex) {
                    // A configuration failure is logged as severe, a busy device only as a
                    // warning.
                    LOG.log(Level.SEVERE, "mac address", ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, "mac address", ex);
                }
            }
        }
    }

    /**
     * Pairs one tooltip area with its text; both are fixed at construction.
     */
    private static final class CustomTooltip {

        private final Rectangle rectangle;
        private final String message;

        CustomTooltip(Rectangle rectangle, String message) {
            this.rectangle = rectangle;
            this.message = message;
        }

        /**
         * The area in panel coordinates used for hit-testing.
         */
        public Rectangle getReactangle() {
            return rectangle;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // Returns the message, so the tooltip reads as its text in logs and debuggers.
            return message;
        }
    }

}
