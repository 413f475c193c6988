/*
 * Draws one switch port as a 32 by 32 pixel tile whose icon, background, border and tooltip come
 * from the port's PortData, its ExtenderData and the console or CPU that extender belongs to. The
 * constructor registers the panel with the TeraSwitchDataModel for a fixed set of property names,
 * and propertyChange filters those events and calls update. update runs updateIcon, the tooltip,
 * the border logic and updateBackgroundColor, which ends in updateHighlight; paintComponent then
 * reads the cached icon and display flags. The nested action classes form a rights-dependent
 * context menu that is swapped when multi-screen control mode is toggled, and destroy detaches the
 * model and menu listeners.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.action.SeparatorAction;
import de.welberen.draco.common.component.ContextMenuAdapter;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.LocalIDable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.PortTrace;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

/**
 * Die IOPortPanel-Klasse dient der graphischen Repräsentation eines Tera-Ports auf einem Grid.
 */
public class IOPortPanel extends PortPanel implements PropertyChangeListener, IDable, LocalIDable {

    /**
     * Used by update for CONFIG-level traces, by updateIcon when the model is missing, and by
     * RestartIOBoard when a restart fails.
     */
    private static final Logger LOG = Logger.getLogger(IOPortPanel.class.getName());

    /**
     * Border colour of an available port in normal mode; update replaces it with FIXED_PORT_COLOR
     * when the extender has the fix-port status, and updateHighlight reuses whatever is stored in
     * borderColor.
     */
    private static final Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);
    
    /**
     * Dimmed border that updateHighlight uses for an available, non-highlighted port whose
     * extender is not a fix-port extender.
     */
    public static final Color DISABLED_PORT_COLOR = new Color(173, 173, 173);

    /**
     * Multi-screen colours: the available colour draws the group outline in
     * updateMultiScreenControlBorder, and the other four are backgrounds chosen in
     * updateBackgroundColor, either for a console's first extender (error, master, enabled) or for
     * any later extender of that console (not available).
     */
    public static final Color MULTI_SCREEN_AVAILABLE_COLOR = new Color(63, 72, 204);
    public static final Color MULTI_SCREEN_NOTAVAILABLE_COLOR = new Color(225, 166, 166);
    public static final Color MULTI_SCREEN_ERROR_COLOR = new Color(197, 82, 82);
    public static final Color MULTI_SCREEN_MASTER_COLOR = new Color(112, 146, 190);
    public static final Color MULTI_SCREEN_ENABLED_COLOR = new Color(156, 179, 209);

    /**
     * Green used for the link marker bar in drawLinkStatus and for used-channel dots on matrix
     * ports.
     */
    public static final Color LINK_COLOR = new Color(172, 255, 89);

    /**
     * Property names whose indexed events carry a port index; propertyChange updates only when
     * that index equals this port's OId.
     */
    private static final Collection<String> PROPERTIES_PORT = Arrays.asList(
            "PortData.Extender", "PortData.Status", "PortData.Type");

    /**
     * Extender property names; propertyChange compares their index with the OId of the extender
     * currently on this port.
     */
    private static final Collection<String> PROPERTIES_EXTENDER = Arrays.asList(
            "ExtenderData.Status", "ExtenderData.CpuCon", "ExtenderData.ID",
            "ExtenderData.Name", "ExtenderData.Port");

    /**
     * Icons come in normal and disabled pairs; updateIcon picks one pair into icon and
     * disabledIcon, and the background and highlight logic decide which of the two becomes
     * currentIcon.
     */
    private static final ImageIcon SERVER_ICON;
    private static final ImageIcon DISABLED_SERVER_ICON;

    private static final ImageIcon MONITOR_ICON;
    private static final ImageIcon MONITOR_PRIVATE_ICON;
    private static final ImageIcon SERVER_PRIVATE_ICON;

    private static final ImageIcon DISABLED_MONITOR_ICON;
    private static final ImageIcon DISABLED_MONITOR_PRIVATE_ICON;
    private static final ImageIcon MONITOR_SHARED_ICON;
    private static final ImageIcon DISABLED_MONITOR_SHARED_ICON;
    private static final ImageIcon DISABLED_SERVER_PRIVATE_ICON;

    private static final ImageIcon USB_CON_ICON;
    private static final ImageIcon DISABLED_USB_CON_ICON;
    private static final ImageIcon USB_CPU_ICON;
    private static final ImageIcon DISABLED_USB_CPU_ICON;
    private static final ImageIcon CUST_CON_ICON;
    private static final ImageIcon DISABLED_CUST_CON_ICON;
    private static final ImageIcon CUST_CPU_ICON;
    private static final ImageIcon DISABLED_CUST_CPU_ICON;
    private static final ImageIcon UNI_ICON;
    private static final ImageIcon DISABLED_UNI_ICON;
    private static final ImageIcon UNI_CON_ICON;
    private static final ImageIcon DISABLED_UNI_CON_ICON;
    private static final ImageIcon UNI_CPU_ICON;
    private static final ImageIcon DISABLED_UNI_CPU_ICON;

    /**
     * Console and CPU property names, which propertyChange handles without an index check, so a
     * change on any console or CPU refreshes every port that has an extender.
     */
    private static final Collection<String> PROPERTIES_CON = Arrays.asList(
            "ConsoleData.Name", "ConsoleData.CPU", "ConsoleData.Status", "CpuData.Console");
    private static final Collection<String> PROPERTIES_CPU = Arrays.asList(
            "CpuData.Name", "CpuData.Console", "CpuData.Status", "CpuData.RealCpu", "ConsoleData.CPU");

    /**
     * Union of all four lists, registered on the model in the constructor and removed in destroy;
     * as a HashSet it holds "CpuData.Console" and "ConsoleData.CPU" once, although both appear in
     * the console list and in the CPU list.
     */
    private static final Collection<String> PROPERTIES = new HashSet<String>();
    static {
        // Static initialisers run in textual order, so the four lists declared above are already
        // set when they are copied here; moving this block above them would make addAll receive
        // null.
        PROPERTIES.addAll(PROPERTIES_PORT);
        PROPERTIES.addAll(PROPERTIES_EXTENDER);
        PROPERTIES.addAll(PROPERTIES_CON);
        PROPERTIES.addAll(PROPERTIES_CPU);

        // Icons are loaded once per class from the classpath resource folder and shared by every
        // panel.
        MONITOR_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor.png", false);
        MONITOR_SHARED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_shared.png", false);
        MONITOR_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_private.png", false);
        SERVER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_server.png", false);
        SERVER_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_server_private.png", false);

        DISABLED_MONITOR_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_disabled.png", false);
        DISABLED_MONITOR_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_private_disabled.png", false);
        DISABLED_MONITOR_SHARED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_monitor_shared_disabled.png", false);
        DISABLED_SERVER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_server_disabled.png", false);
        DISABLED_SERVER_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_server_private_disabled.png", false);

        USB_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_usb_con.png", false);
        DISABLED_USB_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_usb_con_disabled.png", false);
        USB_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_usb_cpu.png", false);
        DISABLED_USB_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_usb_cpu_disabled.png", false);
        CUST_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cust_con.png", false);
        DISABLED_CUST_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cust_con_disabled.png", false);
        CUST_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cust_cpu.png", false);
        DISABLED_CUST_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_cust_cpu_disabled.png", false);
        UNI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni.png", false);
        DISABLED_UNI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_disabled.png", false);
        UNI_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_con.png", false);
        DISABLED_UNI_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_con_disabled.png", false);
        UNI_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_cpu.png", false);
        DISABLED_UNI_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_uni_cpu_disabled.png", false);
    }

    /**
     * Background and gridline colours come in normal and dimmed pairs; updateHighlight converts
     * between the members of each pair with equals, so a dimmed shade must not equal any normal
     * one.
     */
    private static final Color FULL_ACCESS_COLOR;
    private static final Color DISABLED_FULL_ACCESS_COLOR;
    private static final Color RD_PASSIVE_COLOR;
    private static final Color DISABLED_RD_PASSIVE_COLOR;
    private static final Color VIDEO_ACCESS_COLOR;
    private static final Color DISABLED_VIDEO_ACCESS_COLOR;
    private static final Color FIXED_PORT_COLOR;
    private static final Color DISABLED_FIXED_PORT_COLOR;
    private static final Color ERROR_COLOR;
    private static final Color DISABLED_GRIDLINE_COLOR;
    private static final Color GRIDLINE_COLOR;

    static {
        // The full-access, video-access, fixed-port, error and gridline colours come from
        // look-and-feel keys, while the passive colour and all dimmed shades are fixed RGB values;
        // UIManager.getColor returns null for a key the look and feel does not define.
        FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor");
        VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor");
        FIXED_PORT_COLOR = UIManager.getColor("MatrixFixedPortColor");
        ERROR_COLOR = UIManager.getColor("MatrixErrorColor");
        RD_PASSIVE_COLOR = new Color(100, 100, 100);
        GRIDLINE_COLOR = UIManager.getColor("GridLineColor");
        DISABLED_FULL_ACCESS_COLOR = new Color(188, 230, 181);
        DISABLED_VIDEO_ACCESS_COLOR = new Color(247, 225, 168);
        DISABLED_FIXED_PORT_COLOR = new Color(205, 120, 120);
        DISABLED_GRIDLINE_COLOR = new Color(128,191,255);
        DISABLED_RD_PASSIVE_COLOR = new Color(135, 135, 135);
    }

    /**
     * Context menu listener; its action list is switched between defaultActions and
     * multiScreenControlAction.
     */
    private final ContextMenuAdapter rcma;
    /**
     * True until setHighlighted(false) is called; while it is false, updateHighlight dims the
     * tile.
     */
    private boolean isHighlighted = true;
    private final ModuleData moduleData;
    /**
     * Icon that paintComponent draws; updateIcon sets it to icon, and updateBackgroundColor or
     * updateHighlight may replace it with disabledIcon.
     */
    private ImageIcon currentIcon = null;
    private ImageIcon icon = null;
    private ImageIcon disabledIcon = null;
    /**
     * Last border colour computed by update, kept so that updateHighlight can rebuild the same
     * border when the port is highlighted again.
     */
    private Color borderColor;
    /**
     * Display flags read only by paintComponent; their setters store the value without calling
     * update or repaint.
     */
    private boolean portNumberVisible = false;
    private boolean redundancyVisible = false;
    private boolean localPortVisible = false;
    private final PortData portData;
    private final PropertyChangeListener updateListener;
    /**
     * Set by setAccessLock; while true, paintComponent draws a red cross over the tile.
     */
    private boolean locked = false;
    private boolean multiScreenControlVisible = false;
    /**
     * Arrangement of the group of four tiles, read only by updateMultiScreenControlBorder.
     */
    private final CardPanel.Layout layout;
    private final List<Action> defaultActions;
    private final List<Action> multiScreenControlAction;
    private final LookupModifiable lm;
    /**
     * Multiplied by 8 and subtracted from the one-based port number to give the module-local
     * number shown by getLocalId and paintComponent.
     */
    private final int moduleOffset;

    public IOPortPanel(final LookupModifiable lm, final ModuleData moduleData, final int index, final int moduleOffset, final CardPanel.Layout layout) {
        this.setLayout(new BorderLayout());
        this.lm = lm;
        this.moduleOffset = moduleOffset;

        // The lookup is expected to yield a model here; a null result fails on the next line.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // index is the zero-based position in the port table; getId adds one to the port's OId for
        // display.
        this.portData = model.getConfigData().getPortData(index);
        this.moduleData = moduleData;
        this.layout = layout;

        // Registration comes before the first update so that no change is missed. Every field that
        // update reads is already set at this point, but rcma is not, so nothing reachable from
        // update may use the context menu adapter.
        model.addPropertyChangeListener(PROPERTIES, this);
        update();
        
        // Without a UserRightsFeature both lists stay empty and the menu has no entries; users who
        // are neither admin, power user nor super user also get empty lists.
        final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
        defaultActions = new ArrayList<Action>();
        multiScreenControlAction = new ArrayList<Action>();
        if (userRightsFeature != null) {
            // Admins get six entries: open extender, open device, switch, disconnect, a separator
            // and restart I/O board.
            if (userRightsFeature.isAdmin()) {
                defaultActions.add(new OpenExtenderAction());
                defaultActions.add(new OpenDeviceAction());
                defaultActions.add(new SwitchAction(model));
                defaultActions.add(new DisconnectAction(model, userRightsFeature));
                defaultActions.add(new SeparatorAction());
                defaultActions.add(new RestartIOBoard(model, userRightsFeature));
                
                // The multi-screen list is the multi-screen entry, a separator and then the same
                // action objects as the default list, so both menus share their action instances.
                multiScreenControlAction.add(new MultiScreenControlAction());
                multiScreenControlAction.add(new SeparatorAction());
                multiScreenControlAction.addAll(defaultActions);
            }
            else if (userRightsFeature.isPowerUser() || userRightsFeature.isSuperUser()) {
                // Power users and super users get switch, a separator and disconnect.
                defaultActions.add(new SwitchAction(model));
                defaultActions.add(new SeparatorAction());
                defaultActions.add(new DisconnectAction(model, userRightsFeature));
                
                multiScreenControlAction.add(new MultiScreenControlAction());
                multiScreenControlAction.add(new SeparatorAction());
                multiScreenControlAction.addAll(defaultActions);
            }
        }
        
        // The listener is kept in a field so that destroy can remove the same instance.
        addPropertyChangeListener("PortPanel.backgroundColorEnabled", updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
            }
        });

        // The menu starts with the default actions; setMultiScreenControlVisible swaps the list
        // later.
        rcma = new ContextMenuAdapter(defaultActions);
        addMouseListener(rcma);
        // Adds a second mouse listener that swaps in a raw-data tooltip while Ctrl and Alt are
        // held.
        PortStatusToolTip.install(this);
    }

    /**
     * Counterpart of the constructor: removes the listeners it registered and empties both action
     * lists; call it when the panel is discarded.
     */
    public void destroy() {
        removePropertyChangeListener("PortPanel.backgroundColorEnabled", updateListener);

        // The model is looked up again; if the lookup no longer returns one, the model listener
        // stays registered.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.removePropertyChangeListener(PROPERTIES, this);
        }
        removeMouseListener(rcma);
        defaultActions.clear();
        multiScreenControlAction.clear();
    }

    public boolean isPortNumberVisible() {
        return portNumberVisible;
    }

    /**
     * Only stores the flag; the change shows the next time paintComponent runs.
     */
    public void setPortNumberVisible(boolean portNumberVisible) {
        this.portNumberVisible = portNumberVisible;
    }

    public boolean isMultiScreenControlVisible() {
        return multiScreenControlVisible;
    }

    /**
     * Swaps the context menu actions and reruns update, which then takes the multi-screen branch
     * for the border and background.
     */
    public void setMultiScreenControlVisible(final boolean multiSwitchControlVisible) {
        this.multiScreenControlVisible = multiSwitchControlVisible;
        if(multiScreenControlVisible)
            rcma.setActions(multiScreenControlAction);
        else
            rcma.setActions(defaultActions);
        update();
    }

    public boolean isRedundancyVisible() {
        return redundancyVisible;
    }

    /**
     * Only stores the flag; paintComponent shows the L1/L2 labels when the port number is not
     * shown.
     */
    public void setRedundancyVisible(boolean redundancyVisible) {
        this.redundancyVisible = redundancyVisible;
    }

    public boolean isLocalPortVisible() {
        return localPortVisible;
    }

    /**
     * Only stores the flag; it chooses between the local and the global number in paintComponent.
     */
    public void setLocalPortVisible(boolean localPortVisible) {
        this.localPortVisible = localPortVisible;
    }

    public PortData getPortData() {
        return portData;
    }

    /**
     * Only IndexedPropertyChangeEvent instances are handled, and plain PropertyChangeEvents are
     * ignored, because each branch needs the index to decide whether the event concerns this tile.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof IndexedPropertyChangeEvent) {
            final String propertyName = evt.getPropertyName();
            final int index = ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex();
            if (PROPERTIES_PORT.contains(propertyName)) {
                if (index == portData.getOId()) {
                    update();
                }
            } else {
                // Extender, console and CPU events are ignored for a port that has no extender.
                final ExtenderData extenderData = portData.getExtenderData();
                if (null != extenderData) {
                    if (PROPERTIES_EXTENDER.contains(propertyName)) {
                        if (index == portData.getExtenderData().getOId()) {
                            update();
                        }
                    } else {
                        // Console and CPU names are not checked against an index; a name present
                        // in both lists, such as "CpuData.Console", leads to two update calls for
                        // one event.
                        if (PROPERTIES_CON.contains(propertyName)) {
                            update();
                        }
                        if (PROPERTIES_CPU.contains(propertyName)) {
                            update();
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the whole tile state from the data. In multi-screen mode the border outlines the
     * group of four; otherwise the selection border and background follow the port's availability
     * and its module's status.
     */
    public final void update() {
        LOG.log(Level.CONFIG, "PortInfoPanel.update() on {0}", portData);
        updateIcon();
        updateToolTip();

        if (multiScreenControlVisible) {
            updateMultiScreenControlBorder();
            updateBackgroundColor();
        } else {
            // The selection border object is installed first, and then its inner delegate is set
            // according to the status.
            setBorder(getSelectionBorder());
            // Available port: a two-pixel line in borderColor inside a one-pixel frame in the card
            // panel background colour.
            if (portData.isStatusAvailable()) {
                LOG.log(Level.CONFIG, "PortInfoPanel.update() on {0}: Status={1}", new Object[]{portData, Integer.toHexString(portData.getStatus())});
                borderColor = DEFAULT_BORDER_COLOR;

                // A fix-port extender overrides the default border colour.
                if (portData.getExtenderData() != null && portData.getExtenderData().isStatusFixPort()) {
                    borderColor = FIXED_PORT_COLOR;
                }
                getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 1, 1,
                                UIManager.getColor("cardpanelBackground")),
                                BorderFactory.createMatteBorder(2, 2, 2, 2,
                                borderColor)));
                updateBackgroundColor();
                
            } else if(moduleData.getStatus() != 0) {
                // Port not available but its module has a non-zero status: default border, and
                // because the port is not available, updateBackgroundColor picks ERROR_COLOR when
                // background colours are enabled.
                borderColor = DEFAULT_BORDER_COLOR;
                getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 1, 1,
                                UIManager.getColor("cardpanelBackground")),
                                BorderFactory.createMatteBorder(2, 2, 2, 2,
                                borderColor)));
                updateBackgroundColor();
            } else {
                // Neither case applies: no border delegate and a null background, so Swing uses
                // the parent's background; updateHighlight is not reached on this path.
                getSelectionBorder().setDelegate(null);
                this.setBackground(null);
            }
        }
        // With an old value of null, PropertyChangeSupport fires this event on every update call,
        // so outside listeners can react to each refresh.
        firePropertyChange("PortInfoPanel.update", null, Boolean.TRUE);
    }
    
    /**
     * Outlines each group of four consecutive ports so that the group appears as one box; the
     * position in the group is OId % 4, and the widths go to createMatteBorder in the order top,
     * left, bottom, right.
     */
    private void updateMultiScreenControlBorder() {
        int topBorder = 0;
        int bottomBorder = 0;
        int leftBorder = 0;
        int rightBorder = 0;
        
        switch (layout) {
            case BLOCK:
            {
                // BLOCK forms a 2x2 square: positions 0 and 1 are the left column (top, bottom)
                // and positions 2 and 3 the right column. Example: OId 6 gives 6 % 4 = 2, so a top
                // line and a right line.
                if (portData.getOId() % 4 == 0) {
                    topBorder = 2;
                    leftBorder = 2;
                }
                else if (portData.getOId() % 4 == 1) {
                    leftBorder = 2;
                    bottomBorder = 2;
                }
                else if (portData.getOId() % 4 == 2) {
                    topBorder = 2;
                    rightBorder = 2;
                }
                else if (portData.getOId() % 4 == 3) {
                    bottomBorder = 2;
                    rightBorder = 2;
                }
                break;
            }
            case HORIZONTAL:
            {
                // HORIZONTAL gives every tile top and bottom lines; position 0 gets a right line
                // and position 3 a left line.
                topBorder = 2;
                bottomBorder = 2;
                
                if (portData.getOId() % 4 == 0) {
                    rightBorder = 2;
                }
                else if (portData.getOId() % 4 == 3) {
                    leftBorder = 2;
                }
                break;
            }
            case VERTICAL:
            {
                // VERTICAL gives every tile left and right lines; position 0 closes the top and
                // position 3 the bottom, outlining one column of four.
                leftBorder = 2;
                rightBorder = 2;
                
                if (portData.getOId() % 4 == 0) {
                    topBorder = 2;
                }
                else if (portData.getOId() % 4 == 3) {
                    bottomBorder = 2;
                }
                break;
            }
            case GRID:
            {
                // GRID gives top and bottom lines to every tile, a left line to position 0 and a
                // right line to position 3, outlining a row of four. Example: OId 11 gives 3, so
                // top, bottom and right.
                topBorder = 2;
                bottomBorder = 2;
                
                if (portData.getOId() % 4 == 0) {
                    leftBorder = 2;
                }
                else if (portData.getOId() % 4 == 3) {
                    rightBorder = 2;
                }
                break;
            }
        }
        // A one-pixel empty margin sits outside the outline, and the outline is always drawn in
        // MULTI_SCREEN_AVAILABLE_COLOR.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createMatteBorder(topBorder, leftBorder, bottomBorder, rightBorder, MULTI_SCREEN_AVAILABLE_COLOR)));        
    }

    /**
     * Chooses the icon pair in two stages: a port-type stage for available ports, then an extender
     * stage that overrides it for complete ports with an extender. Both icons are cleared first,
     * so a port that matches neither stage ends up with no icon.
     */
    private void updateIcon() {
        icon = null;
        disabledIcon = null;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Without a model the method returns before currentIcon is reassigned, so currentIcon
        // keeps its previous value.
        if (model == null) {
            LOG.severe("Model is null");
            return;
        }
        // The type stage runs for available ports when the configuration version is below 0x30000
        // or when the port reports extender status.
        if (portData.isStatusAvailable() && (model.getConfigMetaData().getVersion() < 0x30000 || portData.isStatusExtender())) {

            // The masks are tried in order and the first match wins, so a type that matches
            // several masks gets the earliest icon; the combined mask 0x00400040 is tested with
            // the true flag before its two single halves. If no mask matches, both icons stay
            // null.
            if (Utilities.areBitsSet(portData.getType(), false, 0x00000030)) {
                icon = USB_CON_ICON;
                disabledIcon = DISABLED_USB_CON_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 0x00300000)) {
                icon = USB_CPU_ICON;
                disabledIcon = DISABLED_USB_CPU_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 0x00000080)) {
                icon = CUST_CON_ICON;
                disabledIcon = DISABLED_CUST_CON_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 0x00800000)) {
                icon = CUST_CPU_ICON;
                disabledIcon = DISABLED_CUST_CPU_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), true, 0x00400040)) {
                icon = UNI_ICON;
                disabledIcon = DISABLED_UNI_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 0x00000040)) {
                icon = UNI_CON_ICON;
                disabledIcon = DISABLED_UNI_CON_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 0x00400000)) {
                icon = UNI_CPU_ICON;
                disabledIcon = DISABLED_UNI_CPU_ICON;
            }
        }

        // The extender stage replaces whatever the type stage chose.
        if (isComplete() && portData.getExtenderData() != null) {
            final ExtenderData extenderData = portData.getExtenderData();
            // Type value 0x00000001 leads to a server icon and 0x00010000 to a monitor icon; the
            // extender's switch type selects the variant.
            if (Utilities.areBitsSet(portData.getType(), true, 0x00000001)) {
                ExtendedSwitchUtility.SwitchType sw = ExtendedSwitchUtility.getSwitchType(extenderData, model);
                final CpuData cpuData = extenderData.getCpuData();
                // && binds tighter than ||, so the private server icon is used when the switch
                // type is PRIVATE, or when a CPU exists and is forced private.
                if (sw == ExtendedSwitchUtility.SwitchType.PRIVATE || cpuData != null && cpuData.isStatusForcePrivate()) {
                    icon = SERVER_PRIVATE_ICON;
                    disabledIcon = DISABLED_SERVER_PRIVATE_ICON;
                } else {
                    icon = SERVER_ICON;
                    disabledIcon = DISABLED_SERVER_ICON;
                }
            } else if (Utilities.areBitsSet(portData.getType(), true, 0x00010000)) {
                // SHARED and FULL_SHARED give the shared monitor, PRIVATE gives the private
                // monitor, and every other switch type gives the plain monitor.
                ExtendedSwitchUtility.SwitchType sw = ExtendedSwitchUtility.getSwitchType(portData.getExtenderData(), model);
                if (sw == ExtendedSwitchUtility.SwitchType.SHARED || sw == ExtendedSwitchUtility.SwitchType.FULL_SHARED) {
                    // Shared extender and full shared extender should get same icon
                    icon = MONITOR_SHARED_ICON;
                    disabledIcon = DISABLED_MONITOR_SHARED_ICON;
                } else {
                    if (sw == ExtendedSwitchUtility.SwitchType.PRIVATE) {
                        icon = MONITOR_PRIVATE_ICON;
                        disabledIcon = DISABLED_MONITOR_PRIVATE_ICON;
                    } else {
                        icon = MONITOR_ICON;
                        disabledIcon = DISABLED_MONITOR_ICON;
                    }
                }
            }
        }
        // currentIcon starts as the normal icon; the background pass that update runs next may
        // swap it.
        currentIcon = icon;
    }

    /**
     * Picks a background starting from DEFAULT_BACKGROUND_COLOR, which is kept whenever
     * isBackgroundColorEnabled() is false. It may also replace currentIcon with disabledIcon, and
     * it always ends in updateHighlight.
     */
    private void updateBackgroundColor() {
        Color backgroundColor = DEFAULT_BACKGROUND_COLOR;

        if (isBackgroundColorEnabled()) {
            if (multiScreenControlVisible) {
                // Only extenders assigned to a console get a multi-screen colour. The console's
                // first extender (slot 0) shows error, master or enabled in that priority, or else
                // stays default; any other extender of that console gets the not-available colour.
                // Example: for a console with extenders A and B, B's tile turns
                // MULTI_SCREEN_NOTAVAILABLE_COLOR.
                ExtenderData extenderData = portData.getExtenderData();
                if (Utilities.isAssignedToConDevice(extenderData)) {
                    ConsoleData consoleData = extenderData.getConsoleData();
                    if (consoleData != null) {
                        boolean isEnabled = consoleData.isStatusMultiControlActive();
                        boolean isControl = consoleData.isStatusMultiControlMaster();
                            
                        if (extenderData.equals(consoleData.getExtenderData(0))) {
                            if (extenderData.isStatusMultiControlError()) {
                                backgroundColor = MULTI_SCREEN_ERROR_COLOR;
                            }
                            else if (isControl) {
                                backgroundColor = MULTI_SCREEN_MASTER_COLOR;
                            }
                            else if (isEnabled) {
                                backgroundColor = MULTI_SCREEN_ENABLED_COLOR;
                            }
                        }
                        else {
                            backgroundColor = MULTI_SCREEN_NOTAVAILABLE_COLOR;
                        }
                    }
                }
            }
            else if (portData.isStatusAvailable() && !portData.isStatusError() && (!portData.isStatusConnected() || (portData.isStatusWithExtenderId() && portData.isStatusWithHostId() && portData.getType() != 0))) {
                // Normal mode needs an available, error-free port that, if connected, also reports
                // extender ID, host ID and a non-zero type; anything else falls to ERROR_COLOR.
                // Within that, a connected port with an extender is coloured only when the
                // extender is online, and an offline extender keeps the default.
                if (isConnected() && portData.getExtenderData() != null) {
                    final ExtenderData extenderData = portData.getExtenderData();
                    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    final ExtendedSwitchUtility.SwitchType sw = ExtendedSwitchUtility.getSwitchType(extenderData, model);

                    if (extenderData.isStatusOnline()) {
                        // ExtenderData numbers ports from one, so OId + 1 is compared with the
                        // primary and the redundant port. Example: OId 9 matches an extender whose
                        // port or redundant port is 10; a port matching neither is painted a fixed
                        // red.
                        if (portData.getOId() + 1 == extenderData.getPort() || portData.getOId() + 1 == extenderData.getRdPort()) {
                            // FULL, FULL_SHARED and PRIVATE count as full access, SHARED as video
                            // access, and VIDEO counts as video access only for non-USB extenders;
                            // any other case keeps the default background and shows the disabled
                            // icon.
                            if (sw == ExtendedSwitchUtility.SwitchType.FULL || sw == ExtendedSwitchUtility.SwitchType.FULL_SHARED || sw == ExtendedSwitchUtility.SwitchType.PRIVATE) {
                                backgroundColor = FULL_ACCESS_COLOR;
                            } else if (sw == ExtendedSwitchUtility.SwitchType.SHARED) {
                                backgroundColor = VIDEO_ACCESS_COLOR;
                            } else if (!extenderData.isUsbConType() && !extenderData.isUsbCpuType() && sw == ExtendedSwitchUtility.SwitchType.VIDEO) {
                                backgroundColor = VIDEO_ACCESS_COLOR;
                            } else {
                                currentIcon = disabledIcon;
                            }
                        } else {
                            backgroundColor = new Color(196, 17, 26);
                        }
                    }
                } else {
                    // Not connected: matrix ports and ports on a module named MATXGRD take the
                    // gridline colour, and all others keep the default background with the
                    // disabled icon.
                    if (portData.isStatusMatrix() || (moduleData.getName() != null && moduleData.getName().equals("MATXGRD"))) {
                        backgroundColor = GRIDLINE_COLOR;
                    } else {
                        currentIcon = disabledIcon;
                    }
                }
            } else {
                backgroundColor = ERROR_COLOR;
            }
        }

        // The background must be set before updateHighlight, which reads it back to choose the
        // dimmed or the normal counterpart.
        setBackground(backgroundColor);
        updateHighlight();
    }

    /**
     * Rebuilt on every update and whenever the raw-data tooltip is dropped, so it reflects the
     * latest data.
     */
    private void updateToolTip() {
        setToolTipText(createToolTip(portData));
   }

    /**
     * Same test as isComplete on the raw status word, with the additional value 16; besides
     * colouring, DisconnectAction and SwitchAction use it to enable their entries.
     */
    private boolean isConnected() {
        return Utilities.areBitsSet(portData.getStatus(),
                true, 1, 2, 16);
    }

    /**
     * Gates the extender stage of updateIcon.
     */
    private boolean isComplete() {
        return Utilities.areBitsSet(portData.getStatus(), true, 1, 2);
    }

    /**
     * Paints over the background drawn by super: grid channel dots for matrix ports, then either a
     * full-size icon or a small icon with a caption, then the lock cross on top. All coordinates
     * assume a 32 by 32 tile.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g;
        final float scale = 0.8f;

        if (portData.isStatusMatrix()) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            drawGridChannelStatus(g2, portData);
        }

        // Without port number or redundancy display, the icon is full size unless the port is
        // marked as current and its extender sits in a console or CPU list with more than one
        // extender, in which case a small icon plus the slot number is drawn.
        if ((!isPortNumberVisible() && !isRedundancyVisible())) {
            boolean bigIcon = true;
            ExtenderData extenderData = portData.getExtenderData();
            if (extenderData != null && isMarkAsCurrent()) {
                ExtenderData extenderInList = null;
                // Slots 0 to 7 are searched, and the console is preferred over the CPU. With a
                // single extender, extenderInList stays null, nothing matches and the big icon is
                // used. Example: the extender in slot 2 is labelled "3.".
                for (int i = 0; i < 8; i++) {
                    if (extenderData.getConsoleData() != null) {
                        ConsoleData consoleData = extenderData.getConsoleData();
                        if (consoleData.getExtenderDatas().size() > 1) {
                            extenderInList = consoleData.getExtenderData(i);
                        }
                    } else if (extenderData.getCpuData() != null) {
                        CpuData cpuData = extenderData.getCpuData();
                        if (cpuData.getExtenderDatas().size() > 1) {
                            extenderInList = cpuData.getExtenderData(i);
                        }
                    }

                    if (extenderData.equals(extenderInList)) {
                        if (currentIcon != null) {
                            // The small icon is 80% of its size, centred horizontally with a
                            // one-pixel shift and placed two pixels from the top. Example: a
                            // 24-pixel icon becomes 19 pixels wide (19.2 truncated) at x = (32 -
                            // 19) / 2 + 1 = 7.
                            final int w = (int) (scale * currentIcon.getIconWidth());
                            final int h = (int) (scale * currentIcon.getIconHeight());
                            g2.drawImage(currentIcon.getImage(), (32 - w) / 2 + 1, 2, w, h, this);
                        }

                        bigIcon = false;
                        // The background is compared by reference with GRIDLINE_COLOR, so white
                        // text appears only on the undimmed gridline colour.
                        g2.setColor(getBackground() == GRIDLINE_COLOR ? Color.WHITE : Color.DARK_GRAY);
                        g2.setFont(g2.getFont().deriveFont(Font.BOLD, 12f));
                        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                        g2.drawString(String.valueOf(i + 1) + ".", 12, 29);
                    }
                }
            }

            if (bigIcon && currentIcon != null) {
                final int w = currentIcon.getIconWidth();
                final int h = currentIcon.getIconHeight();
                // The big icon is centred at its natural size. Example: a 24 by 24 icon starts at
                // (4, 4).
                g2.drawImage(currentIcon.getImage(), (32 - w) / 2, (32 - h) / 2, w, h, this);
            }
        } else {
            if (currentIcon != null) {
                final int w = (int) (scale * currentIcon.getIconWidth());
                final int h = (int) (scale * currentIcon.getIconHeight());
                g2.drawImage(currentIcon.getImage(), (32 - w) / 2 + 1, 2, w, h, this);
            }
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(getFont().deriveFont(11f));
            // The local number subtracts eight ports per unit of moduleOffset. Example: OId 19
            // with moduleOffset 2 shows 20 - 16 = 4, while the global form shows 20.
            if (isPortNumberVisible()) {
                g2.setColor(getBackground() == GRIDLINE_COLOR ? Color.WHITE : Color.DARK_GRAY);
                if (isLocalPortVisible()) {
                    g2.drawString(String.valueOf(portData.getOId() + 1 - moduleOffset * 8), 4, 29);
                } else {
                    g2.drawString(String.valueOf(portData.getOId() + 1), 4, 29);
                }
            } else if (isRedundancyVisible() && portData.getExtenderData() != null) {
                // zweiter Überprüfungspunkt für die Anzeige von LINK 2, der primär bei Anzeige der Redundanzen verwendet wird
                drawLinkStatus(g2, portData);
            }
        }
        // The lock cross is drawn last so that it covers the icon and the text.
        if (locked) {
            g2.setColor(new Color(136, 0, 21));
            g2.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawLine(0, 0, 32, 32);
            g2.drawLine(32, 0, 0, 32);
        }
    }

    //Zeichnet die Verbindungen in Abhängigkeit von LINK 1 und LINK 2
    private void drawLinkStatus(final Graphics2D g2, final PortData portData) {

        // Shows which link of a redundant extender this port is and whether that link carries the
        // connection; nothing is drawn unless the extender is online and redundant. The label is
        // L2 when this port is the extender's redundant port and L1 otherwise.
        final ExtenderData extenderData = portData.getExtenderData();

        if (extenderData != null && extenderData.isStatusOnline() && extenderData.isStatusRedundant()) {
            g2.setColor(getBackground() == DEFAULT_BACKGROUND_COLOR ? new Color(120, 120, 120) : Color.WHITE);
            final boolean isRedundantPort = extenderData.getRdPort() == portData.getOId() + 1;
            
            g2.drawString(String.valueOf(isRedundantPort ? "L2" : "L1"), 16, 28);
            // Console extender: the marker appears when the port has an output and the active
            // link, given by the Link 2 flag, matches this port's role.
            if (extenderData.isConType()) {
                final boolean isConnected = portData.getOutput() != 0;
                if (isConnected) {
                    if (extenderData.isStatusLink2() && isRedundantPort
                            || (!extenderData.isStatusLink2() && !isRedundantPort)) {
                        drawLinkStatus(g2);
                    }
                }
            } else if (extenderData.isCpuType()) {
                // CPU extender: cpuPort is this port's one-based number. Each extender of each
                // active console switched to this CPU is followed along its active link, which is
                // the primary port when Link 2 is clear and the redundant port when it is set.
                final int cpuPort = portData.getOId() + 1;
                final CpuData cpuData = portData.getExtenderData().getCpuData();
                if (cpuData != null) {
                    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    for (final ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
                        if (cpuData.equals(consoleData.getCpuData())) {
                            for (final ExtenderData conExtender : consoleData.getExtenderDatas()) {

                                final PortData conPortData = conExtender.getPortData();
                                final PortData conRdPortData = conExtender.getRdPortData();
                                final List<Integer> visitedPortOIDs = new ArrayList<Integer>();

                                if (conPortData != null && conPortData.getOutput() > 0) {
                                    if (!conExtender.isStatusLink2()) {
                                        // getOutput is one-based, hence the - 1. A direct link
                                        // draws the marker when the output equals cpuPort, while a
                                        // link into a matrix port is handed to PortTrace together
                                        // with visitedPortOIDs.
                                        final PortData connectedPort = model.getConfigData().getPortData(conPortData.getOutput() - 1);
                                        if (connectedPort.isStatusMatrix()) {
                                            PortTrace.startConnectionTracing(model, conPortData, conPortData.getOId() + 1, visitedPortOIDs, true, false);
                                        } else {
                                            if (conPortData.getOutput() == cpuPort) {
                                                drawLinkStatus(g2);
                                            }
                                        }
                                    }
                                }

                                if (conRdPortData != null && conRdPortData.getOutput() > 0) {
                                    if (conExtender.isStatusLink2()) {
                                        final PortData connectedPort = model.getConfigData().getPortData(conRdPortData.getOutput() - 1);

                                        if (connectedPort.isStatusMatrix()) {
                                            PortTrace.startConnectionTracing(model, conRdPortData, conRdPortData.getOId() + 1, visitedPortOIDs, true, false);
                                        } else {
                                            if (conRdPortData.getOutput() == cpuPort) {
                                                drawLinkStatus(g2);
                                            }
                                        }

                                    }
                                }

                                // After a trace the last visited port decides: when its one-based
                                // number equals cpuPort, the path ends on this port and the marker
                                // is drawn. The list is created anew for each console extender, so
                                // traces do not mix.
                                if (!visitedPortOIDs.isEmpty()) {
                                    final PortData lastPort = model.getConfigData().getPortData(visitedPortOIDs.get(visitedPortOIDs.size() - 1));
                                    if (lastPort.getOId() + 1 == cpuPort) {
                                        drawLinkStatus(g2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    //Zeichnet den Punkt für LINK 1 bzw. LINK 2 (vereinheitlicht)
    private void drawLinkStatus(Graphics2D g2) {
        // Green bar at the lower left, beside the L1/L2 label that starts at x 16.
        g2.setColor(LINK_COLOR);
        g2.fillRect(4, 22, 10, 5);
    }

    /**
     * For matrix ports the type value is a one-based peer port number. The left dot is green when
     * this port has an output and the right dot when the peer has one; the peer is read only when
     * its number lies between 1 and the model's port count. Example: type 40 reads the port at
     * index 39.
     */
    private void drawGridChannelStatus(final Graphics2D g2, final PortData portData) {
        if (portData.getType() > 0) {
            int connectedPort = portData.getType();
            boolean channel1Used = portData.getOutput() > 0;

            g2.setColor(channel1Used ? LINK_COLOR : Color.GRAY);
            g2.fillOval(4, 4, 6, 6);

            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null && connectedPort > 0 && connectedPort <= model.getConfigMetaData().getPortCount()) {
                final PortData connectedPortData = model.getConfigData().getPortData(connectedPort - 1);
                if (connectedPortData != null) {
                    boolean channel2Used = connectedPortData.getOutput() > 0;
                    g2.setColor(channel2Used ? LINK_COLOR : Color.GRAY);
                    g2.fillOval(11, 4, 6, 6);
                }
            }
        }
    }

    /**
     * Locking only stores the flag for paintComponent; unlocking also reruns update.
     */
    public void setAccessLock(final boolean accessLock) {
        if (accessLock) {
            locked = true;
        } else {
            locked = false;
            update();
        }
    }

    /**
     * Setzt die Hervorhebung des Ports.
     *
     * TRUE = normale Darstellung
     * FALSE = abgeblendete Darstellung
     * @param highlighted
     */
    public void setHighlighted(final boolean highlighted) {
        this.isHighlighted = highlighted;
        // update recomputes the colours from the data, and wherever it reaches
        // updateBackgroundColor, the final updateHighlight step applies the new flag.
        update();
    }

    /**
     * Maps the background between each normal colour and its dimmed partner and swaps the icon
     * along with it. Colours without a partner, such as the error or default colour, stay as they
     * are and so does the icon. Multi-screen mode is left untouched.
     */
    private void updateHighlight() {
        if(multiScreenControlVisible) {
            return;
        }
        if (isHighlighted) {
            final Color color = this.getBackground();
            if (DISABLED_FULL_ACCESS_COLOR.equals(color)) {
                this.setBackground(FULL_ACCESS_COLOR);
                currentIcon = icon;
            } else if (DISABLED_VIDEO_ACCESS_COLOR.equals(color)) {
                this.setBackground(VIDEO_ACCESS_COLOR);
                currentIcon = icon;
            } else if (DISABLED_GRIDLINE_COLOR.equals(color)) {
                this.setBackground(GRIDLINE_COLOR);
                currentIcon = icon;
            } else if (DISABLED_RD_PASSIVE_COLOR.equals(color)) {
                this.setBackground(RD_PASSIVE_COLOR);
                currentIcon = icon;
            }            

            // The border is rebuilt for available ports only, in borderColor when highlighted and
            // in a dimmed colour otherwise.
            if (portData.isStatusAvailable()) {
                getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")), BorderFactory.createMatteBorder(2, 2, 2, 2, borderColor)));
            }
        } else {
            final Color color = this.getBackground();
            if (FULL_ACCESS_COLOR.equals(color)) {
                this.setBackground(DISABLED_FULL_ACCESS_COLOR);
                currentIcon = disabledIcon;
            } else if (VIDEO_ACCESS_COLOR.equals(color)) {
                this.setBackground(DISABLED_VIDEO_ACCESS_COLOR);
                currentIcon = disabledIcon;
            } else if (GRIDLINE_COLOR.equals(color)) {
                this.setBackground(DISABLED_GRIDLINE_COLOR);
                currentIcon = disabledIcon;
            } else if (RD_PASSIVE_COLOR.equals(color)) {
                this.setBackground(DISABLED_RD_PASSIVE_COLOR);
                currentIcon = disabledIcon;
            }

            if (portData.isStatusAvailable()) {
                Color disabledBorderColor = DISABLED_PORT_COLOR;

                // A fix-port extender gets the dimmed fixed-port border instead of the plain
                // dimmed one.
                if (portData.getExtenderData() != null && portData.getExtenderData().isStatusFixPort()) {
                    disabledBorderColor = DISABLED_FIXED_PORT_COLOR;
                }
                getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")), BorderFactory.createMatteBorder(2, 2, 2, 2, disabledBorderColor)));
            }
        }
    }

    /**
     * Chooses one of the Bundle tooltip texts by priority: error, matrix port, extender with a
     * named device, named extender, and finally the port-only form. Port numbers are shown
     * one-based.
     */
    private String createToolTip(final PortData portData) {
        // Error wins over everything else: an error status, or a connected port without an
        // extender ID.
        if (portData.isStatusError() || (portData.isStatusConnected() && !portData.isStatusWithExtenderId())) {
            return Bundle.IOPortPanel_tooltip_error(portData.getOId() + 1);
        }

        if (portData.isStatusMatrix()) {
            // A matrix port counts as in use when it, or its peer port (the one-based number held
            // in the type value), has an output.
            boolean inUse = false;

            if (portData.getOutput() > 0) {
                inUse = true;
            }
            
            if (!inUse) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null && portData.getType() > 0) {
                    PortData gridPortData = model.getConfigData().getPortData(portData.getType() - 1);
                    if (gridPortData.getOutput() > 0) {
                        inUse = true;
                    }
                }
            }
            return Bundle.IOPortPanel_tooltip4(portData.getOId() + 1, portData.getOutput(), portData.getType(), inUse ? Bundle.IOPortPanel_tooltip_inuse() : Bundle.IOPortPanel_tooltip_notused());
        }

        final ExtenderData extenderData = portData.getExtenderData();
        String deviceID = null;
        String deviceName = null;
        if (extenderData != null) {
            // The device is the console if the extender is assigned to one, otherwise the CPU. An
            // empty device name falls back to the extender-only text, and a nameless extender to
            // the port-only text.
            if (Utilities.isAssignedToConDevice(extenderData)) {
                deviceID = String.valueOf(extenderData.getConsoleData().getId());
                deviceName = extenderData.getConsoleData().getName();
            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                deviceID = String.valueOf(extenderData.getCpuData().getId());
                deviceName = extenderData.getCpuData().getName();
            }
            if (deviceName != null && !deviceName.isEmpty()) {
                String type = ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString();
                return Bundle.IOPortPanel_tooltip1(extenderData.getName(), type, portData.getOId() + 1, portData.getOutput(), deviceID, deviceName);
            } else if (extenderData.getName() != null) {
                String type = ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString();
                return Bundle.IOPortPanel_tooltip2(extenderData.getName(), type, portData.getOId() + 1, portData.getOutput());
            }
            return Bundle.IOPortPanel_tooltip3(portData.getOId() + 1, portData.getOutput());
        }
        
        return Bundle.IOPortPanel_tooltip3(portData.getOId() + 1, portData.getOutput());
    }

    /**
     * One-based port number: OId 0 is port 1.
     */
    @Override
    public int getId() {
        return portData.getOId() + 1;
    }

    /**
     * Module-local number, eight ports per unit of moduleOffset. Example: OId 10 with moduleOffset
     * 1 gives 11 - 8 = 3.
     */
    @Override
    public int getLocalId() {
        return portData.getOId() + 1 - moduleOffset * 8;
    }

    /**
     * Mouse listener that shows a raw-data tooltip when Ctrl and Alt are held as the mouse enters
     * the tile, and otherwise restores the normal tooltip.
     */
    private static final class PortStatusToolTip extends MouseAdapter {

        private final IOPortPanel panel;

        public static void install(final IOPortPanel panel) {
            panel.addMouseListener(new PortStatusToolTip(panel));
        }

        private PortStatusToolTip(final IOPortPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
            // Both modifiers must be held at the moment the mouse enters; otherwise the normal
            // tooltip is rebuilt.
            if (e.isControlDown() && e.isAltDown()) {
                panel.setToolTipText(createToolTip());
            } else {
                panel.updateToolTip();
            }
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            // If both keys are still held on exit, the raw tooltip stays until a later enter or
            // exit without them.
            if (!(e.isControlDown() && e.isAltDown())) {
                panel.updateToolTip();
            }
        }

        /**
         * Two-column HTML table with the extender's raw data on the left and the port's raw data
         * on the right.
         */
        private String createToolTip() {
            final StringBuilder sb = new StringBuilder();
            sb.append("<html><table><tr><td valign='top'>");
            sb.append(createExtenderStatusToolTip());
            sb.append("</td><td valign='top'>");
            sb.append(createPortStatusToolTip());
            sb.append("</td></tr></table>");
            return sb.toString();
        }

        private String createExtenderStatusToolTip() {
            final StringBuilder sb = new StringBuilder();
            // Empty when the port has no extender, which leaves the left cell blank. Flags are
            // shown as x when set.
            if (panel.getPortData().getExtenderData() != null) {
                sb.append("<b>Extender Data (Raw Data)<br>");
                sb.append("<table><tr><td>ID:</td><td>");
                sb.append(panel.getPortData().getExtenderData().getId());
                sb.append("</td></tr><tr><td>Name:</td><td>");
                sb.append(panel.getPortData().getExtenderData().getName());
                sb.append("</td></tr><tr><td>Port:</td><td>");
                sb.append(panel.getPortData().getExtenderData().getPort());
                sb.append("</td></tr><tr><td>RPort:</td><td>");
                sb.append(panel.getPortData().getExtenderData().getRdPort());
                sb.append("</td></tr><tr><td>Type:</td><td>0x");
                sb.append(Integer.toHexString(panel.getPortData().getExtenderData().getType()));
                sb.append("</td></tr><tr><td>CpuCon:</td><td>");
                sb.append(panel.getPortData().getExtenderData().getCpuCon());
                sb.append("</td></tr></table>");
                sb.append("<br><b>Status<br>");
                sb.append("<table><tr><td>Active:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusActive() ? "x" : "");
                sb.append("</td></tr><tr><td>Online:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusOnline() ? "x" : "");
                sb.append("</td></tr><tr><td>Fixport:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusFixPort() ? "x" : "");
                sb.append("</td></tr><tr><td>New:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusNewData() ? "x" : "");
                sb.append("</td></tr><tr><td>Delete:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusDelete() ? "x" : "");
                sb.append("</td></tr><tr><td>Redundant:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusRedundant() ? "x" : "");
                sb.append("</td></tr><tr><td>Link 2:</td><td>");
                sb.append(panel.getPortData().getExtenderData().isStatusLink2() ? "x" : "");
                sb.append("</td></tr></table>");
            }
            return sb.toString();
        }

        private String createPortStatusToolTip() {
            final StringBuilder sb = new StringBuilder();
            sb.append("<b>Port Data (Raw Data)<br>");
            sb.append("<table><tr><td>Use:</td><td>");
            sb.append(panel.getPortData().getUse());
            sb.append("</td></tr><tr><td>Type:</td><td>");
            // Matrix ports show the type in decimal, since the rest of the class treats it as a
            // port number there; other ports show it in hex.
            if (panel.getPortData().isStatusMatrix()) {
                sb.append(panel.getPortData().getType());
            } else {
                sb.append("0x");
                sb.append(Integer.toHexString(panel.getPortData().getType()));
            }
            sb.append("</td></tr><tr><td>Output:</td><td>");
            sb.append(panel.getPortData().getOutput());
            sb.append("</td></tr><tr><td>Extender:</td><td>");
            sb.append(panel.getPortData().getExtender());
            sb.append("</td></tr><tr><td>ID:</td><td>");
            sb.append(panel.getPortData().getOId());
            sb.append("</td></tr></table>");
            sb.append("<br><b>Status<br>");
            sb.append("<table><tr><td>Available:</td><td>");
            sb.append(panel.getPortData().isStatusAvailable() ? "x" : "");
            sb.append("</td></tr><tr><td>Complete:</td><td>");
            sb.append(panel.getPortData().isStatusComplete() ? "x" : "");
            sb.append("</td></tr><tr><td>TxEnabled:</td><td>");
            sb.append(panel.getPortData().isStatusTxEnabled() ? "x" : "");
            sb.append("</td></tr><tr><td>RxEnabled:</td><td>");
            sb.append(panel.getPortData().isStatusRxEnabled() ? "x" : "");
            sb.append("</td></tr><tr><td>Connected:</td><td>");
            sb.append(panel.getPortData().isStatusConnected() ? "x" : "");
            sb.append("</td></tr><tr><td>Error:</td><td>");
            sb.append(panel.getPortData().isStatusError() ? "x" : "");
            sb.append("</td></tr><tr><td>WithExtID:</td><td>");
            sb.append(panel.getPortData().isStatusWithExtenderId() ? "x" : "");
            sb.append("</td></tr><tr><td>WithHostID:</td><td>");
            sb.append(panel.getPortData().isStatusWithHostId() ? "x" : "");
            sb.append("</td></tr><tr><td>Matrix:</td><td>");
            sb.append(panel.getPortData().isStatusMatrix() ? "x" : "");
            sb.append("</td></tr><tr><td>Extender:</td><td>");
            sb.append(panel.getPortData().isStatusExtender() ? "x" : "");
            sb.append("</td></tr><tr><td>Secondary:</td><td>");
            sb.append(panel.getPortData().isStatusSecondary() ? "x" : "");
            sb.append("</td></tr></table>");
            return sb.toString();
        }
    }

    /**
     * Opens the multi-screen control assignment panel for the control group that contains the
     * port.
     */
    private static final class MultiScreenControlAction extends AbstractAction {

        private static final String ID = "MultiScreenControlAction.name";

        public MultiScreenControlAction() {
            super(Bundle.MultiScreenControlAction_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The panel is read from the action's "Component" value, and any other object makes
            // the action do nothing; the other actions below follow the same pattern.
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();
                
                // Each control group spans four ports, matching the groups outlined by
                // updateMultiScreenControlBorder. Example: OId 13 gives group 13 / 4 = 3.
                int cgdIdx = portData.getOId() / 4;
                ControlGroupData cgd = portData.getConfigDataManager().getControlGroupData(cgdIdx);
                ObjectToPanelProvider.showPanel("ASSIGNMENT_MULTISCREENCONTROL", cgd);
                
            }

        }

        /**
         * Always enabled; only admins, power users and super users get this entry at all.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    /**
     * Restarts the I/O module that holds the port; with the matrix grid enabled, the restart goes
     * to the grid member whose module range contains that module.
     */
    private static final class RestartIOBoard extends AbstractAction {

        private static final String ID = "RestartIOBoard.name";
        private final TeraSwitchDataModel model;
        private final UserRightsFeature userRightsFeature;

        public RestartIOBoard(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
            super(Bundle.RestartIOBoard_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
            this.model = model;
            this.userRightsFeature = userRightsFeature;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();

                // Modules hold eight ports and are numbered from one. Example: OId 13 gives 13 / 8
                // + 1 = 2.
                int module = portData.getOId() / 8 + 1;
                try {
                    final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled();
                    if (isGridEnabled) {
                        // Every active matrix whose first-to-last module range contains the module
                        // gets the restart through a model resolved from its device and host;
                        // outside grid mode the local model restarts the module.
                        for (final MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                            if (module >= matrixData.getFirstModule() && module <= matrixData.getLastModule()) {
                                final String device = matrixData.getDevice();
                                final String host =IpUtil.getAddressString(matrixData.getHost());
                                final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, device, host);
                                externalModel.restartIOCard(module);
                            }
                        }
                    } else {
                        model.restartIOCard(module);
                    }
                } catch (final ConfigException | BusyException ex) {
                    // A config or busy failure is logged at SEVERE and the action ends.
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }

        /**
         * Enabled only while the rights feature reports admin at the time of use.
         */
        @Override
        public boolean isEnabled() {
            return userRightsFeature.isAdmin();
        }
    }

    /**
     * Disconnects the console or CPU that the port's extender belongs to, through
     * ExtendedSwitchUtility; ports without an extender or an assigned device do nothing.
     */
    private static final class DisconnectAction extends AbstractAction {

        private static final String ID = "DisconnectAction.name";
        private final TeraSwitchDataModel model;
        private final UserRightsFeature userRightsFeature;
        
        public DisconnectAction(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
            super(Bundle.DisconnectAction_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
            this.model = model;
            this.userRightsFeature = userRightsFeature;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();
                if (null != extenderData) {
                    // The console is tried first, then the CPU.
                    if (Utilities.isAssignedToConDevice(extenderData)) {
                        final ConsoleData consoleData = extenderData.getConsoleData();
                        ExtendedSwitchUtility.disconnect(model, consoleData, new DisconnectCpuDataStateWrapper(), true);
                    } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                        final CpuData cpuData = extenderData.getCpuData();
                        ExtendedSwitchUtility.disconnect(model, cpuData, new DisconnectCpuDataStateWrapper(), true);
                    }
                }
            }
        }

        /**
         * Enabled only when the Java licence exists, the matrix grid is off or this switch is the
         * grid master, the port is connected, and ExtendedSwitchUtility allows the disconnect for
         * this user; a port without an assigned device is disabled.
         */
        @Override
        public boolean isEnabled() {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                if (!model.getLicenseData().hasLicenseJava()) {
                    return false;
                }

                final MatrixGridData matrixGridData = model.getConfigData().getSystemConfigData().getMatrixGridData();
                if (matrixGridData.isMatrixGridEnabled() && !model.getConfigData().getGridData().isStatusMaster()) {
                    return false;
                }

                PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();
                if (extenderData != null) {
                    if (Utilities.isAssignedToConDevice(extenderData)) {
                        final ConsoleData consoleData = extenderData.getConsoleData();
                        return ((IOPortPanel) obj).isConnected() && ExtendedSwitchUtility.isConDisconnectAllowed(consoleData, userRightsFeature);
                    } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                        final CpuData cpuData = extenderData.getCpuData();
                        return ((IOPortPanel) obj).isConnected() && ExtendedSwitchUtility.isCpuDisconnectAllowed(cpuData, userRightsFeature);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Opens the extended switch panel for the console of the port's extender.
     */
    private static final class SwitchAction extends AbstractAction {

        private static final String ID = "SwitchAction.name";
        private final TeraSwitchDataModel model;
        
        public SwitchAction(final TeraSwitchDataModel model) {
            super(Bundle.SwitchAction_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
            this.model = model;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();
                // Ports whose extender has no console are ignored.
                if (null != extenderData && null != extenderData.getConsoleData()) {
                    ObjectToPanelProvider.showPanel("EXTENDED_SWITCH", extenderData.getConsoleData());
                }
            }
        }

        @Override
        public boolean isEnabled() {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {

                // Erweiterte Switches können nur auf dem Master Grid bearbeitet werden
                if (!model.getLicenseData().hasLicenseJava()) {
                    return false;
                }

                final MatrixGridData matrixGridData = model.getConfigData().getSystemConfigData().getMatrixGridData();
                if (matrixGridData.isMatrixGridEnabled() && !model.getConfigData().getGridData().isStatusMaster()) {
                    return false;
                }

                // Besides the licence and grid checks, the port must be connected and its extender
                // must belong to a console.
                PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();
                return ((IOPortPanel) obj).isConnected() && null != extenderData && null != extenderData.getConsoleData();
            }
            return false;
        }
    }    
    
    /**
     * Opens the definition panel of the console or, failing that, of the CPU assigned to the
     * port's extender.
     */
    private static final class OpenDeviceAction extends AbstractAction {

        private static final String ID = "OpenExtenderAction.name";

        public OpenDeviceAction() {
            super(Bundle.OpenDeviceAction_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();
                if (Utilities.isAssignedToConDevice(extenderData)) {
                    ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", extenderData.getConsoleData());
                } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                    ObjectToPanelProvider.showPanel("DEFINITION_CPU", extenderData.getCpuData());
                }
            }
        }

        @Override
        public boolean isEnabled() {
            // Enabled only when the extender is assigned to a console or CPU that is actually
            // present.
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();

                final ExtenderData extenderData = portData.getExtenderData();
                boolean hasDevice = false;
                if (extenderData != null) {
                    if (Utilities.isAssignedToConDevice(extenderData)) {
                        hasDevice = extenderData.getConsoleData() != null;
                    } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                        hasDevice = extenderData.getCpuData() != null;
                    }
                }
                return hasDevice;
            }
            return false;
        }
    }
    
    /**
     * Opens the extender definition panel for the port's extender.
     */
    private static final class OpenExtenderAction extends AbstractAction {

        private static final String ID = "OpenExtenderAction.name";

        public OpenExtenderAction() {
            super(Bundle.OpenExtenderAction_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel) obj).getPortData();

                ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", portData.getExtenderData());
            }
        }

        /**
         * Enabled only when the port has an extender.
         */
        @Override
        public boolean isEnabled() {
            Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                return ((IOPortPanel) obj).getPortData().getExtenderData() != null;
            }
            return false;
        }
    }
}
