/*
 * Draws a drag line between two active port panels on a transparent overlay, then offers the
 * switching modes allowed for the console and CPU at its ends. Mouse events arrive through
 * eventDispatched and are handled only for admin, super or power users with the Java license, and
 * only when the matrix grid is off or this node is status master. Press, drag and release move a
 * shared state: startPos, currentPos, startPort and stopPort. During a drag a permanent status-bar
 * entry is kept in the lookup and a label is painted near the cursor. Releasing on another valid
 * port runs connect, which opens a popup of permitted actions. clear resets the state on a new
 * press, on an invalid release and when the popup closes.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.matrix.action.FullAccessAction;
import de.welberen.draco.tera.common.matrix.action.PrivateModeAction;
import de.welberen.draco.tera.common.matrix.action.VideoAccessAction;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Not opaque and never a hit target, so it can sit above the matrix and paint only the drag line
 * and label.
 */
public class SwitchingPane extends JPanel implements AWTEventListener {

    /**
     * Fired with the start port as new value once a drag passes the 7-pixel threshold, and with
     * the start port as old value and null as new value when clear runs while a start port is set.
     */
    public static final String DRAG_SWITCHING = "SwitchingPane.DragSwitching";
    private Container contentPane;
    private final LookupModifiable lookupModifiable;
    private final TeraSwitchDataModel model;
    /**
     * Centre of the start port in this pane's coordinates; while null, drag and release events are
     * ignored.
     */
    private Point startPos;
    /**
     * Last cursor point in this pane's coordinates and the far end of the painted line; reset to
     * the stop port's centre before the popup is shown.
     */
    private Point currentPos;
    private IOPortPanel startPort;
    private IOPortPanel stopPort;
    /**
     * The status-bar entry now in the lookup; it is removed before a replacement is added, so at
     * most one from this pane is present.
     */
    private StatusBar.ComponentProvider permanentMessageProvider;
    /**
     * Set once the drag-start property change has fired, so it fires a single time per drag.
     */
    private boolean initialized = false;
    private final UserRightsFeature userRightsFeature;
    /**
     * Text of the floating label; createMessage sets it, and it stays null unless the cursor is
     * over an assigned console or CPU port.
     */
    private String currentPortPanelText;

    /**
     * A missing UserRightsFeature leaves userRightsFeature null, which turns off all drag handling
     * in mouseEventDispatcher.
     */
    public SwitchingPane(LookupModifiable lookupModifiable) {
        setOpaque(false);
        this.lookupModifiable = lookupModifiable;
        this.model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            requestFocus();
        }
    }

    public void setContentPane(Container contentPane) {
        this.contentPane = contentPane;
    }

    /**
     * Does nothing until setContentPane has been called, because hit-testing needs the container
     * that holds the port panels.
     */
    public void mouseEventDispatcher(MouseEvent e) {
        if (null == contentPane) {
            return;
        }

        if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_DRAGGED || e.getID() == MouseEvent.MOUSE_RELEASED) {

            MatrixGridData matrixGridData = model.getConfigData().getSystemConfigData().getMatrixGridData();

            if (userRightsFeature != null
                    && (userRightsFeature.isAdmin() || userRightsFeature.isSuperUser() || userRightsFeature.isPowerUser())
                    && model.getLicenseData().hasLicenseJava()
                    && (!matrixGridData.isMatrixGridEnabled() || model.getConfigData().getGridData().isStatusMaster())) {


                // Points are converted into this pane's coordinates so they match what
                // paintComponent draws.
                MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, this);

                Point drawPoint = mouseEvent.getPoint();

                // Presses that trigger a popup are skipped, so a context-menu click never starts a
                // drag.
                if (e.getID() == MouseEvent.MOUSE_PRESSED && !e.isPopupTrigger()) {
                    // Clearing first drops any earlier drag and its status message, even when the
                    // press misses a valid port.
                    clear();
                    if (isValid(e.getComponent())) {
                        startPos = centerOfComponent(drawPoint, e.getComponent());
                        startPort = (IOPortPanel) e.getComponent();
                    }
                    repaint();

                } else if (e.getID() == MouseEvent.MOUSE_DRAGGED && startPos != null) {

                    // 7 pixels on either axis; e.g. start (100,100) and cursor (105,108) gives |8|
                    // > 7, so the event fires.
                    if (!initialized && (Math.abs(startPos.x - drawPoint.x) > 7 || Math.abs(startPos.y - drawPoint.y) > 7)) {
                        firePropertyChange(DRAG_SWITCHING, null, startPort);
                        initialized = true;
                    }

                    // getDeepestComponentAt expects coordinates relative to contentPane, so the
                    // event is converted again for the hit test.
                    mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, contentPane);

                    Point point = mouseEvent.getPoint();

                    Component comp = SwingUtilities.getDeepestComponentAt(contentPane, point.x, point.y);

                    // Outside contentPane no component is found, and the line keeps its last end
                    // point.
                    if (comp != null) {
                        currentPos = drawPoint;
                    }

                    if (isValid(comp)) {

                        IOPortPanel currentPort = (IOPortPanel) comp;

                        ExtenderData startExtenderData = startPort.getPortData().getExtenderData();
                        ExtenderData currentExtenderData = currentPort.getPortData().getExtenderData();

                        // True for the three console-type extenders; a pair message appears only
                        // when the two ports differ and one is console-type while the other is
                        // not.
                        boolean startPortType = startExtenderData.isConType() || startExtenderData.isCustConType() || startExtenderData.isUniConType();
                        boolean currentPortType = currentExtenderData.isConType() || currentExtenderData.isCustConType() || currentExtenderData.isUniConType();

                        if (!startPort.equals(currentPort) && startPortType != currentPortType) {
                            showStatusBarMessage(startPort, currentPort);
                        } else {
                            showStatusBarMessage(startPort, null);
                        }
                    } else {
                        showStatusBarMessage(startPort, null);
                    }

                    if (comp != null) {
                        repaint();
                    }

                } else if (e.getID() == MouseEvent.MOUSE_RELEASED && startPos != null) {

                    mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, contentPane);
                    Point point = mouseEvent.getPoint();
                    Component comp = SwingUtilities.getDeepestComponentAt(contentPane, point.x, point.y);

                    boolean valid = false;
                    if (isValid(comp)) {
                        stopPort = (IOPortPanel) comp;
                        // Releasing on the start port itself counts as invalid and clears the
                        // drag.
                        if (!startPort.equals(stopPort)) {
                            connect();
                            valid = true;
                        }
                    }
                    if (!valid) {
                        clear();
                    }
                    repaint();
                }
            }
        }
    }

    /**
     * convertPoint gives the point relative to the component; subtracting that from the point
     * yields the component's origin in this pane, and half its size is added. E.g. point (120,50)
     * on a 40x20 component at (100,40) converts to (20,10), giving (120-20+20, 50-10+10) =
     * (120,50).
     */
    private Point centerOfComponent(Point point, Component component) {
        Point convertedPoint = SwingUtilities.convertPoint(this, point, component);
        convertedPoint.x = point.x - convertedPoint.x + (component.getSize().width / 2);
        convertedPoint.y = point.y - convertedPoint.y + (component.getSize().height / 2);
        return convertedPoint;
    }

    /**
     * Removes the status entry and resets all drag state; the property change fires only if a drag
     * had begun.
     */
    private void clear() {
        if(permanentMessageProvider != null) {
            lookupModifiable.removeLookupItem(permanentMessageProvider);
        }
        if (startPort != null) {
            firePropertyChange(DRAG_SWITCHING, startPort, null);
        }
        initialized = false;
        startPos = null;
        startPort = null;
        currentPos = null;
        stopPort = null;
    }

    /**
     * Returning false lets clicks fall through to the port panels underneath; this pane sees them
     * only through the AWT listener.
     */
    @Override
    public boolean contains(int x, int y) {
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (startPos != null && currentPos != null) {
            g2.setStroke(new BasicStroke(3f));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The sign of the drag vector decides which side of the cursor the label box goes on.
            int vecX = currentPos.x - startPos.x;
            int vecY = currentPos.y - startPos.y;

            g2.setColor(Color.BLACK);
            g2.fillOval(startPos.x - 3, startPos.y - 3, 7, 7);
            g2.drawLine(startPos.x, startPos.y, currentPos.x, currentPos.y);
            g2.fillOval(currentPos.x - 3, currentPos.y - 3, 7, 7);

            // The label is drawn only while dragging; once stopPort is set on release it is no
            // longer shown.
            if (currentPortPanelText != null && stopPort == null) {
                int w = g2.getFontMetrics().stringWidth(currentPortPanelText) + 10;
                int h = 25;
                // Dragging right places the box w+5 pixels left of the cursor, otherwise 5 pixels
                // right; dragging down places it 25 below, otherwise 50 above.
                int x = currentPos.x + (vecX > 0 ? -w - 5 : 5);
                int y = currentPos.y + (vecY > 0 ? 25 : -50);

                Color info = UIManager.getColor("info");
                g2.setColor(info);
                g2.fillRect(x, y, w, h);

                Color border = UIManager.getColor("nimbusBorder");
                g2.setColor(border);
                g2.setStroke(new BasicStroke(1f));
                g2.drawRect(x, y, w, h);

                g2.setColor(Color.BLACK);
                // The text x sits 5 pixels inside the box in both cases: box at cur+5 gives text
                // at cur+10, and box at cur-w-5 gives text at cur-w.
                g2.drawString(currentPortPanelText, currentPos.x + (vecX > 0 ? -w : 10), currentPos.y + (vecY > 0 ? 42 : -32));
            }
        }

        // As the panel is not opaque, this call does not fill a background over the line just
        // drawn.
        super.paintComponent(g);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (event instanceof MouseEvent) {
            mouseEventDispatcher((MouseEvent) event);
        }
    }

    /**
     * Each end is sorted by what its extender is assigned to, so the drag can start at either the
     * console or the CPU. If both ends are the same kind, the later one overwrites the earlier and
     * the other stays null, so the drag is cleared.
     */
    private void connect() {
        ConsoleData consoleData = null;
        CpuData cpuData = null;

        ExtenderData extenderData = startPort.getPortData().getExtenderData();
        if (Utilities.isAssignedToConDevice(extenderData)) {
            consoleData = extenderData.getConsoleData();
        } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
            cpuData = extenderData.getCpuData();
        }

        extenderData = stopPort.getPortData().getExtenderData();
        if (Utilities.isAssignedToConDevice(extenderData)) {
            consoleData = extenderData.getConsoleData();
        } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
            cpuData = extenderData.getCpuData();
        }
        if (cpuData != null && consoleData != null) {
            showPopupMenu(consoleData, cpuData);
        } else {
            clear();
        }
    }

    private void showPopupMenu(ConsoleData consoleData, CpuData cpuData) {
        JPopupMenu popupMenu = new JPopupMenu();

        // A virtual CPU is resolved to its real CPU only to check for remote sessions; the flat
        // menu still uses the CPU as dragged.
        CpuData realCpuData = cpuData;
        if (cpuData.isVirtual()) {
            realCpuData = cpuData.getRealCpuData();
        }

        boolean anyAction = false;
        // A remote real CPU with sessions gets one submenu per session, each with that session's
        // permitted actions; empty submenus are still added.
        if (realCpuData.isRemote() && !realCpuData.getSessionDatas().isEmpty()) {
            for (CpuData sessionData : realCpuData.getSessionDatas()) {
                JMenu menu = new JMenu(sessionData.getName());
                Collection<Action> actions = getMenuActions(consoleData, sessionData);
                for (Action action : actions) {
                    menu.add(action);
                }
                anyAction = anyAction || !actions.isEmpty();
                popupMenu.add(menu);
            }
        } else {
            Collection<Action> actions = getMenuActions(consoleData, cpuData);
            for (Action action : actions) {
                popupMenu.add(action);
            }
            anyAction = !actions.isEmpty();
        }

        // the switch is cleared because no access is allowed
        if (!anyAction) {
            clear();
        }
        // When no action was offered, clear has just nulled currentPos and stopPort, so this
        // returns and the popup is never shown.
        if (currentPos == null || stopPort == null) {
            return;
        }

        currentPos = centerOfComponent(currentPos, stopPort);

        int x = currentPos.x - startPos.x;
        int y = currentPos.y - startPos.y;

        Dimension size = popupMenu.getPreferredSize();

        // When the drag went up and left, the popup opens above the stop port's centre, using the
        // preferred height; otherwise it opens below and to the right.
        if (x < 0 && y < 0) {
            popupMenu.show(this, currentPos.x + 5, currentPos.y - size.height - 5);
        } else {
            popupMenu.show(this, currentPos.x + 5, currentPos.y + 5);
        }

        // The listener is added after show. Any closing, whether by choosing an action or
        // dismissing, clears the drag and repaints to remove the line.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                clear();
                repaint();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * The permission checks use the console's virtual console when there is one, but the actions
     * are built with the console as passed. The user comes from the "userObject" property and is
     * null without a PropertyFeature. Actions are added in the order full, video, private.
     */
    private Collection<Action> getMenuActions(ConsoleData consoleData, CpuData cpuData) {
        List<Action> actions = new ArrayList<>();

        ConsoleData virtualConsoleData = consoleData;
        if (consoleData.getConsoleDataVirtual() != null) {
            virtualConsoleData = consoleData.getConsoleDataVirtual();
        }

        PropertyFeature propertyFeature = lookupModifiable.getLookup().lookup(PropertyFeature.class);
        UserData user = null;
        if (null != propertyFeature) {
            user = propertyFeature.getValue("userObject", UserData.class);
        }

        final boolean allowFullAccess = ExtendedSwitchingUtility.isFullAccessAllowed(model, virtualConsoleData, cpuData, user);
        final boolean allowVideoAccess = ExtendedSwitchingUtility.isVideoAccessAllowed(model, virtualConsoleData, cpuData, user, null);
        final boolean allowPrivateMode = ExtendedSwitchingUtility.isPrivateModeAllowed(model, virtualConsoleData, cpuData, user);

        if (!allowFullAccess && !allowVideoAccess && !allowPrivateMode) {
            // No permitted mode returns no actions. The caller clears the drag when no action is
            // offered at all, so the popup is not shown.
        } else {
            if (allowFullAccess) {
                actions.add(new FullAccessAction(lookupModifiable, consoleData, cpuData));
            }
            if (allowVideoAccess) {
                actions.add(new VideoAccessAction(lookupModifiable, consoleData, cpuData));
            }
            if (allowPrivateMode) {
                actions.add(new PrivateModeAction(lookupModifiable, consoleData, cpuData));
            }
        }
        return actions;
    }

    /**
     * Only a port panel whose extender exists and is status-active can start or end a drag.
     */
    private boolean isValid(Component component) {
        if (component instanceof IOPortPanel) {
            IOPortPanel ioPortPanel = (IOPortPanel) component;
            PortData portData = ioPortPanel.getPortData();
            if (portData != null) {
                ExtenderData extenderData = portData.getExtenderData();
                if (extenderData != null && extenderData.isStatusActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the status text and, as a side effect, sets currentPortPanelText from the current
     * panel only. If either device is missing, Utils supplies its placeholder. With con lock or
     * user lock on and both devices known, the text is the invalid-switch message when neither
     * full nor video access is allowed.
     */
    private String createMessage(IOPortPanel startPanel, IOPortPanel currentPanel) {
        ConsoleData consoleData = null;
        CpuData cpuData = null;
        if (startPanel != null && startPanel.getPortData() != null) {
            ExtenderData extenderData = startPanel.getPortData().getExtenderData();

            if (Utilities.isAssignedToConDevice(extenderData)) {
                consoleData = extenderData.getConsoleData();
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                cpuData = extenderData.getCpuData();
            }
        }
        // Reset here so the label disappears when the cursor leaves an assigned port.
        currentPortPanelText = null;
        if (currentPanel != null && currentPanel.getPortData() != null) {
            ExtenderData extenderData = currentPanel.getPortData().getExtenderData();

            if (Utilities.isAssignedToConDevice(extenderData)) {
                consoleData = extenderData.getConsoleData();
                currentPortPanelText = createEnhancedText(extenderData);
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                cpuData = extenderData.getCpuData();
                currentPortPanelText = createEnhancedText(extenderData);
            }
        }
        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        if (consoleData != null && cpuData != null && (systemConfigData.getAccessData().isConLock() || systemConfigData.getAccessData().isUserLock())) {

            PropertyFeature propertyFeature = lookupModifiable.getLookup().lookup(PropertyFeature.class);
            UserData user = null;
            if (null != propertyFeature) {
                user = propertyFeature.getValue("userObject", UserData.class);
            }

            if (!ExtendedSwitchingUtility.isFullAccessAllowed(model, consoleData, cpuData, user)
                    && !ExtendedSwitchingUtility.isVideoAccessAllowed(model, consoleData, cpuData, user, null)) {
                return Bundle.SwitchingPane_switch_invalid(Utils.getConsoleText(consoleData), Utils.getCpuText(model, cpuData));
            }
        }

        return Bundle.SwitchingPane_switch(Utils.getConsoleText(consoleData), Utils.getCpuText(model, cpuData));
    }

    /**
     * An extender assigned to neither kind of device gives the tooltip with an empty device text.
     */
    private String createEnhancedText(ExtenderData extenderData) {
        String deviceText = "";
        if (Utilities.isAssignedToConDevice(extenderData)) {
            deviceText = Utils.getConsoleText(extenderData.getConsoleData());
        } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
            deviceText = Utils.getCpuText(model, extenderData.getCpuData());
        }

        return Bundle.SwitchingPane_tooltip(deviceText);
    }

    /**
     * Called on each drag event, so the status entry is replaced rather than stacked.
     */
    private void showStatusBarMessage(IOPortPanel startPanel, IOPortPanel currentPanel) {
        if(permanentMessageProvider != null) {
            lookupModifiable.removeLookupItem(permanentMessageProvider);
        }
        permanentMessageProvider = StatusBar.createPermanent(createMessage(startPanel, currentPanel));
        lookupModifiable.addLookupItem(permanentMessageProvider);
    }

}
