/*
 * Turns a transparent overlay into a drag-to-switch tool: the user drags from one PortPanel to
 * another, a line follows the pointer, and a pop-up of switching actions opens when the drag ends
 * on a suitable port. Mouse events from any component arrive through eventDispatched, and
 * mouseEventDispatcher runs a press, drag and release sequence. A press on a port records the
 * start, drags update the line and a permanent status-bar message, and a release either calls
 * connect or clears. The drag fields are shared by the mouse handler and paintComponent, and clear
 * resets them. setContentPane must be called first, because every event is ignored while
 * contentPane is null.
 */
package de.welberen.draco.multiviewer.tool.panels.status;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.status.action.FullScreenAction;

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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 *
 * Works on {@link PortPanel}s only.
 *
 * Draws a line while dragging from one port to another and offers the
 * switching actions for an input and an output.
 * 
 */
public class SwitchingPane extends JPanel implements AWTEventListener {

    /**
     * Property fired with the start port as new value when a drag passes the movement threshold,
     * and with the start port as old value when clear runs.
     */
    public static final String DRAG_SWITCHING = "SwitchingPane.DragSwitching";
    /**
     * Container searched for the component under the pointer on drag and release.
     */
    private Container contentPane;
    private final LookupModifiable lookupModifiable;
    private final MultiviewerSwitchDataModel model;
    /**
     * Center of the start port in this pane's coordinates; null means no drag is active, so the
     * drag and release branches do nothing.
     */
    private Point startPos;
    /**
     * Pointer position in this pane's coordinates and the end of the drawn line; it snaps to the
     * stop port's center while the pop-up is open.
     */
    private Point currentPos;
    private PortPanel startPort;
    /**
     * Set only on a release over a PortPanel; while non-null, paintComponent draws no tooltip.
     */
    private PortPanel stopPort;
    /**
     * The one status-bar item this pane has put into the lookup; it is replaced on each drag
     * update and removed by clear.
     */
    private StatusBar.ComponentProvider permanentMessageProvider;
    /**
     * Ensures DRAG_SWITCHING fires at most once per drag.
     */
    private boolean initialized = false;
    /**
     * Tooltip text drawn beside the pointer, set by createMessage only while the pointer is over a
     * port with an input or output connector.
     */
    private String currentPortPanelText;

    public SwitchingPane(LookupModifiable lookupModifiable) {
        // Non-opaque, so the ports underneath stay visible beneath the drawn line.
        setOpaque(false);
        this.lookupModifiable = lookupModifiable;
        this.model = lookupModifiable.getLookup().lookup(MultiviewerSwitchDataModel.class);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Focus is requested each time the pane is shown.
            requestFocus();
        }
    }

    public void setContentPane(Container contentPane) {
        this.contentPane = contentPane;
    }

    public void mouseEventDispatcher(MouseEvent e) {
        if (null != contentPane) {
            // Only press, drag and release are handled; moves, clicks, enter and exit events
            // return here.
            if ((e.getID() != MouseEvent.MOUSE_PRESSED)
                    && (e.getID() != MouseEvent.MOUSE_DRAGGED)
                    && (e.getID() != MouseEvent.MOUSE_RELEASED)) {
                return;
            }
            // Point to (convert point parent to this)
            MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, this);
            Point drawPoint = mouseEvent.getPoint();

            // A press that is a pop-up trigger matches none of the branches, so it neither starts
            // nor cancels a drag.
            if ((e.getID() == MouseEvent.MOUSE_PRESSED) && !e.isPopupTrigger()) {
                // Reset Data again
                this.clear();
                if (isValid(e.getComponent())) {
                    // The start is snapped to the port's center, not to the press point.
                    startPos = centerOfComponent(drawPoint, e.getComponent());
                    startPort = (PortPanel) e.getComponent();
                }
                this.repaint();

            } else if ((e.getID() == MouseEvent.MOUSE_DRAGGED) && (startPos != null)) {
                // Threshold example: with a start of (100,100), a drag to (105,108) fires because
                // dy is 8, which is more than 7; a drag to (107,107) does not fire yet.
                if (!initialized && ((Math.abs(startPos.x - drawPoint.x) > 7) || (Math.abs(startPos.y - drawPoint.y) > 7))) {
                    firePropertyChange(DRAG_SWITCHING, null, startPort);
                    initialized = true;
                }
                // convert the mouse event to the "point" equivalent in the receiving component
                mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, contentPane);
                Point point = mouseEvent.getPoint();
                // get the deepest component from this container (receiving component)
                Component comp = SwingUtilities.getDeepestComponentAt(contentPane, point.x, point.y);
                // Outside contentPane comp is null, so currentPos stays at its last value and the
                // line freezes there.
                if (null != comp) {
                    currentPos = drawPoint;
                    if (isValid(comp)) {
                        PortPanel currentPort = (PortPanel) comp;                        
                        BaseObject startConnector = startPort.getConnector();
                        BaseObject currentConnector = currentPort.getConnector();
                        // A real target needs both connectors present and of different classes,
                        // for example an input dragged onto an output.
                        boolean isDifferentConnectorType = startConnector != null && currentConnector != null && !startConnector.getClass().equals(currentConnector.getClass());
                        if (!startPort.equals(currentPort) && isDifferentConnectorType) {
                            showStatusBarMessage(startPort, currentPort);

                        } else {
                            // The same port or a port of the same type shows only the start side;
                            // this also clears the tooltip text.
                            showStatusBarMessage(startPort, null);
                        }
                    } else {
                        showStatusBarMessage(startPort, null);
                    }
                    repaint();
                }

            } else if ((e.getID() == MouseEvent.MOUSE_RELEASED) && (startPos != null)) {
                // convert the mouse event to the "point" equivalent in the receiving component
                mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, contentPane);
                Point point = mouseEvent.getPoint();
                // get the deepest component from this container (receiving component)
                Component comp = SwingUtilities.getDeepestComponentAt(contentPane, point.x, point.y);
                // A drop on a non-port, on the start port itself, or on a port whose isConnectable
                // is false clears the drag. Otherwise the state is kept for the pop-up.
                boolean valid = false;
                if (isValid(comp)) {
                    stopPort = (PortPanel) comp;
                    if (!startPort.equals(stopPort) && stopPort.isConnectable()) {
                        this.connect();
                        valid = true;
                    }
                }
                if (!valid) {
                    this.clear();
                }
                this.repaint();
            }
        }
    }

    /**
     * convertPoint gives the point inside the component, and subtracting it from the pane point
     * yields the component's top-left corner in pane coordinates. For example, (130,40) maps to
     * (10,5) in a 40x20 port, so the corner is (120,35) and the center is (140,45).
     */
    private Point centerOfComponent(Point point, Component component) {
        Point convertedPoint = SwingUtilities.convertPoint(this, point, component);
        convertedPoint.x = point.x - convertedPoint.x + component.getSize().width / 2;
        convertedPoint.y = point.y - convertedPoint.y + component.getSize().height / 2;
        return convertedPoint;
    }

    private void clear() {
        // Removes the status message and fires the drag-end event, then resets all drag state.
        if (permanentMessageProvider != null) {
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
     * override to make the component transparent for mouse events
     *
     * @param x the <i>x</i> coordinate of the point
     * @param y the <i>y</i> coordinate of the point
     * @return always false
     */
    @Override
    public boolean contains(int x, int y) {
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Nothing is drawn until a drag has reached the content pane and set currentPos.
        Graphics2D g2 = (Graphics2D) g;
        if (startPos != null) {
            if (currentPos != null) {
                // Linestyle
                g2.setStroke(new BasicStroke(3.0F));
                // Anti Aliasing
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The drag direction decides which side of the pointer the tooltip goes on.
                int vecX = currentPos.x - startPos.x;
                int vecY = currentPos.y - startPos.y;

                // Start Point
                g2.setColor(Color.BLACK);
                // Each 7-pixel dot is offset by 3 so that it sits centered on its point.
                g2.fillOval(startPos.x - 3, startPos.y - 3, 7, 7);
                // Line
                g2.drawLine(startPos.x, startPos.y, currentPos.x, currentPos.y);
                // End Point
                g2.fillOval(currentPos.x - 3, currentPos.y - 3, 7, 7);
                //Draw the text for the current port panel as short tooltip
                if (currentPortPanelText != null && stopPort == null) {
                    // The box is the text width plus 10 pixels of padding, with a fixed height of
                    // 25.
                    final int w = g2.getFontMetrics().stringWidth(currentPortPanelText) + 10;
                    final int h = 25;

                    // The box goes left of the pointer when dragging right and below it when
                    // dragging down. Example: pointer (200,100), vector (+50,+20), w 80 gives a
                    // box at (115,125).
                    final int x = currentPos.x + (vecX > 0 ? -(w + 5) : 5);
                    final int y = currentPos.y + (vecY > 0 ? 25 : -50);

                    // Colors come from the look-and-feel defaults, and the text baseline sits 17
                    // pixels below the box top in both vertical cases.
                    final Color info = UIManager.getColor("info");
                    g2.setColor(info);
                    g2.fillRect(x, y, w, h);
                    final Color border = UIManager.getColor("nimbusBorder");
                    g2.setColor(border);
                    g2.setStroke(new BasicStroke(1f));
                    g2.drawRect(x, y, w, h);
                    g2.setColor(Color.BLACK);
                    g2.drawString(currentPortPanelText, currentPos.x + (vecX > 0 ? -w : 10), currentPos.y + (vecY > 0 ? 42 : -32));
                }
            }
        }
        // The pane is not opaque, so the superclass fills no background over the line drawn above.
        super.paintComponent(g);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // Non-mouse AWT events are ignored.
        if (event instanceof MouseEvent) {
            this.mouseEventDispatcher((MouseEvent) event);
        }
    }

    /**
     * Takes the input and the output from the start and stop port and shows
     * the popup menu if both are present.
     */
    private void connect() {
        // Whichever port holds the input fills inputData and whichever holds the output fills
        // outputData, in either drag direction. With two inputs the stop port overwrites the
        // start's value, outputData stays null and the drag is cleared.
        InputData inputData = null;
        OutputData outputData = null;

        // startport: if instance of -> cast      
        BaseObject connector = startPort.getConnector();
        if (connector instanceof InputData) {
            inputData = InputData.class.cast(connector);
        } else if (connector instanceof OutputData) {
            outputData = OutputData.class.cast(connector);
        }
        // stopport: if instance of -> cast      
        connector = stopPort.getConnector();

        if (connector instanceof InputData) {
            inputData = InputData.class.cast(connector);
        } else if (connector instanceof OutputData) {
            outputData = OutputData.class.cast(connector);
        }
        if (inputData != null && outputData != null) {
            this.showPopupMenu(inputData, outputData);
        } else {
            this.clear();
        }
    }

    private void showPopupMenu(final InputData inputData, final OutputData outputData) {
        final JPopupMenu popupMenu = new JPopupMenu();
        final Collection<Action> actions = getMenuActions(inputData, outputData);
        for (Action action : actions) {
            popupMenu.add(action);
        }
        // The end point snaps to the stop port's center, and the menu opens above it when the drag
        // went up and left, otherwise below and to the right.
        this.currentPos = centerOfComponent(currentPos, stopPort);
        final int x = currentPos.x - startPos.x;
        final int y = currentPos.y - startPos.y;

        Dimension size = popupMenu.getPreferredSize();
        if (x < 0 && y < 0) {
            popupMenu.show(this, currentPos.x + 5, currentPos.y - size.height - 5);
        } else {
            popupMenu.show(this, currentPos.x + 5, currentPos.y + 5);
        }
        // Hiding the menu by any means, an action or a dismissal, ends the drag and repaints.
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
     * This is the place to add each context action for the switching
     */
    private Collection<Action> getMenuActions(final InputData inputData, final OutputData outputData) {
        // The list holds a single entry, FullScreenAction, built with both connectors.
        List<Action> actions = new ArrayList<>();
        // Fullscreen always ok
        actions.add(new FullScreenAction(lookupModifiable, inputData, outputData));
        return actions;
    }

    private boolean isValid(Component component) {
        // False for null and for every non-PortPanel component.
        if (component instanceof PortPanel) {
            return true;
        }
        return false;
    }

    private void showStatusBarMessage(PortPanel startPanel, PortPanel currentPanel) {
        // The old item is removed first, so the lookup holds at most one message from this pane.
        if (permanentMessageProvider != null) {
            lookupModifiable.removeLookupItem(permanentMessageProvider);
        }
        permanentMessageProvider = StatusBar.createPermanent(createMessage(startPanel, currentPanel));
        lookupModifiable.addLookupItem(permanentMessageProvider);
    }

    /**
     * Fills the input and output names from the two panels, with an empty string for a missing
     * side, and sets currentPortPanelText as a side effect.
     */
    private String createMessage(PortPanel startPanel, PortPanel currentPanel) {
        InputData inputData = null;
        OutputData outputData = null;
        // startport: if instance of -> cast      
        if (startPanel != null) {
            final BaseObject connector = startPanel.getConnector();
            if (connector instanceof InputData) {
                inputData = InputData.class.cast(connector);
            } else if (connector instanceof OutputData) {
                outputData = OutputData.class.cast(connector);
            }
        }
        // Cleared on each call, so the tooltip disappears whenever the pointer leaves a valid
        // target.
        this.currentPortPanelText = null;
        if (currentPanel != null) {
            BaseObject connector = currentPanel.getConnector();
            if (connector instanceof InputData) {
                inputData = InputData.class.cast(connector);
                currentPortPanelText = Bundle.SwitchingPane_tooltip(inputData.getName());
            } else if (connector instanceof OutputData) {
                outputData = OutputData.class.cast(connector);
                currentPortPanelText = Bundle.SwitchingPane_tooltip(outputData.getName());
            }
        }
        return Bundle.SwitchingPane_switch(inputData != null ? inputData.getName() : "", outputData != null ? outputData.getName() : "");
    }
}
