/*
 * Shows one matrix I/O port as a small Swing tile, choosing its icon, background, border and
 * tooltip from the port's PortData and from the extender, console and CPU linked to it in the
 * switch data model. The constructor finds the model through the lookup, subscribes to the indexed
 * property names gathered in PROPERTIES, runs a first update and builds context-menu action lists
 * that depend on the user's rights. propertyChange narrows model events to this port, its linked
 * grid port or its extender and then calls update. update recomputes icon, tooltip, border and
 * background in a fixed order, and paintComponent draws only from the cached results and display
 * flags. Multi-screen-control mode switches the border, the background palette and the menu, and
 * destroy undoes the constructor's registrations.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.LocalIDable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.action.SeparatorAction;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.PortTrace;
import de.welberen.draco.tera.common.matrix.ports.action.FactoryResetIOBoardAction;
import de.welberen.draco.tera.common.matrix.ports.action.LocateExtenderAction;
import de.welberen.draco.tera.common.matrix.ports.action.MultiScreenControlAction;
import de.welberen.draco.tera.common.matrix.ports.action.RestartExtenderAction;
import de.welberen.draco.tera.common.matrix.ports.action.RestartIOBoardAction;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

/**
 * Besides listening to the model, the panel exposes its port number through IDable and
 * LocalIDable: getId is the one-based global number and getLocalId the same number minus
 * moduleOffset times eight.
 */
public class IOPortPanel extends PortPanel implements PropertyChangeListener, IDable, LocalIDable {
    
    private static final System.Logger LOG = System.getLogger(IOPortPanel.class.getName());
    
    /**
     * Inner border colour for an available port whose extender is neither a fixed nor a
     * transparent fixed port; update also uses it for unavailable ports on a module with nonzero
     * status.
     */
    private static final Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);

    /**
     * Inner border colour that updateHighlight gives an available, non-fixed port while the panel
     * is not highlighted.
     */
    public static final Color DISABLED_PORT_COLOR = new Color(173, 173, 173);

    /**
     * MSC_AVAILABLE_COLOR draws the group outline in multi-screen-control mode;
     * MSC_NOTAVAILABLE_COLOR fills console extenders other than the console's first one, and
     * MSC_ERROR_COLOR fills the first one when it reports a multi-control error.
     */
    public static final Color MSC_AVAILABLE_COLOR = new Color(63, 72, 204);
    public static final Color MSC_NOTAVAILABLE_COLOR = new Color(225, 166, 166);
    public static final Color MSC_ERROR_COLOR = new Color(197, 82, 82);

    /**
     * Backgrounds for a console's first extender in multi-screen-control mode, picked by
     * updateBackgroundColor in the order error, off, master, enabled; if none applies the tile
     * keeps the default background.
     */
    public static final Color MSC_MASTER_COLOR = new Color(112, 146, 190);
    public static final Color MSC_ENABLED_COLOR = new Color(156, 179, 209);
    public static final Color MSC_OFF_COLOR = new Color(127, 127, 127);
    
    /**
     * LINK_COLOR fills the link bar and the used-channel dots; WARNING_COLOR marks a port that is
     * not available yet still has its complete and connected status bits set.
     */
    public static final Color LINK_COLOR = new Color(172, 255, 89);
    public static final Color WARNING_COLOR = new Color(255, 242, 0);

    /**
     * Right-click menu handler; setMultiScreenControlVisible swaps its action list between
     * defaultActions and multiScreenControlAction.
     */
    private final ContextMenuAdapter rcma;
    
    /**
     * Starts true, so updateHighlight keeps the full colours and enabled icon until
     * setHighlighted(false) is called.
     */
    private boolean isHighlighted = true;
    private final ModuleData moduleData;
    /**
     * currentIcon is the icon actually painted; icon and disabledIcon are the pair computed by
     * updateIcon, and updateBackgroundColor and updateHighlight decide which of the two becomes
     * current.
     */
    private ImageIcon currentIcon = null;
    private ImageIcon icon = null;
    private ImageIcon disabledIcon = null;
    /**
     * Set by update only for available ports or ports on a module with nonzero status, and reused
     * by updateHighlight to restore the highlighted border; it stays null until one of those cases
     * has run.
     */
    private Color borderColor;
    /**
     * These three flags are read only by paintComponent; their setters just store the value, so
     * the change shows on the next repaint.
     */
    private boolean portNumberVisible = false;
    private boolean redundancyVisible = false;
    private boolean localPortVisible = false;
    /**
     * Fixed at construction from the zero-based index given to the constructor.
     */
    private final PortData portData;
    /**
     * Kept so destroy can remove exactly the instance that the constructor registered.
     */
    private final PropertyChangeListener updateListener;
    /**
     * When true, paintComponent draws a cross over the tile; see setAccessLock.
     */
    private boolean locked = false;
    private boolean multiScreenControlVisible = false;
    /**
     * Decides which edges each port gets in updateMultiScreenControlBorder.
     */
    private final CardPanel.Layout layout;
    /**
     * Both lists are filled once in the constructor; the multi-screen list is the multi-screen
     * action and a separator followed by the same action instances as the default list.
     */
    private final List<Action> defaultActions;
    private final List<Action> multiScreenControlAction;
    /**
     * Lookup that supplies the TeraSwitchDataModel, the UserRightsFeature and, for the disconnect
     * action, the switching context.
     */
    private final LookupModifiable lm;
    /**
     * Multiplied by eight and subtracted from the one-based port number to get the module-local
     * number; for example with OId 19 and moduleOffset 2 the local number is 20 - 16 = 4.
     */
    private final int moduleOffset;
    /**
     * Set from the lookup at construction and cleared by destroy; updateIcon checks it for null
     * and stops early.
     */
    private TeraSwitchDataModel model;
    /**
     * Zero-based index of the grid port this matrix port links to, or -1 when there is none; it is
     * set once in the constructor and lets propertyChange react to changes on that linked port
     * too.
     */
    private int connectedPortIndex = -1;

    /**
     * Port events with these names trigger update only when their index is this port's OId or
     * connectedPortIndex.
     */
    private static final Collection<String> PROPERTIES_PORT = 
            Arrays.asList(new String[] {"PortData.Extender", 
                                        "PortData.Status", 
                                        "PortData.Type", 
                                        "PortData.Output",
                                        "PortData.Use"});
    /**
     * Extender events with these names trigger update only when their index is the OId of the
     * extender attached to this port.
     */
    private static final Collection<String> PROPERTIES_EXTENDER = 
            Arrays.asList(new String[] {"ExtenderData.Status", 
                                        "ExtenderData.CpuCon", 
                                        "ExtenderData.ID", 
                                        "ExtenderData.Name", 
                                        "ExtenderData.Port", 
                                        "ExtenderData.RDPort"});
    /**
     * Icons are loaded once in the static block below and shared by every panel; each pair holds
     * an enabled and a dimmed variant.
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
    private static final ImageIcon IP_ACCESS_DENIED_ICON;
    
    /**
     * Console events in this list, like the CPU events below, are not filtered by index: any of
     * them refreshes every panel whose port has an extender.
     */
    private static final Collection<String> PROPERTIES_CON =
            Arrays.asList(new String[]{   "ConsoleData.Name", 
                                          "ConsoleData.CPU",
                                          "ConsoleData.RDCPU",
                                          "ConsoleData.Status",
                                          "CpuData.Console"});

    private static final Collection<String> PROPERTIES_CPU
            = Arrays.asList(new String[]{"CpuData.Name",
                "CpuData.Console",
                "CpuData.Status",
                "CpuData.RealCpu",
                "ConsoleData.CPU"});

    /**
     * Union of the four name lists used for the single model registration; being a HashSet, names
     * that appear in more than one list, such as CpuData.Console, are registered once.
     */
    private static final Collection<String> PROPERTIES = new HashSet<>();
    
    static {
        // The name set must be complete before any constructor runs, since the constructor
        // registers with it; the icon resources are then loaded with the localized flag false.
        PROPERTIES.addAll(PROPERTIES_PORT);
        PROPERTIES.addAll(PROPERTIES_EXTENDER);
        PROPERTIES.addAll(PROPERTIES_CON);
        PROPERTIES.addAll(PROPERTIES_CPU);

        MONITOR_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor.png", false);
        MONITOR_SHARED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_shared.png", false);
        MONITOR_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_private.png", false);
        SERVER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/server.png", false);
        SERVER_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/server_private.png", false);
        DISABLED_MONITOR_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_disabled.png", false);
        DISABLED_MONITOR_SHARED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_shared_disabled.png", false);
        DISABLED_MONITOR_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/monitor_private_disabled.png", false);
        DISABLED_SERVER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/server_disabled.png", false);
        DISABLED_SERVER_PRIVATE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/server_private_disabled.png", false);
        USB_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/usb_con.png", false);
        DISABLED_USB_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/usb_con_disabled.png", false);
        USB_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/usb_cpu.png", false);
        DISABLED_USB_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/usb_cpu_disabled.png", false);
        CUST_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/cust_con.png", false);
        DISABLED_CUST_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/cust_con_disabled.png", false);
        CUST_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/cust_cpu.png", false);
        DISABLED_CUST_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/cust_cpu_disabled.png", false);
        UNI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni.png", false);
        DISABLED_UNI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_disabled.png", false);
        UNI_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_con.png", false);
        DISABLED_UNI_CON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_con_disabled.png", false);
        UNI_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_cpu.png", false);
        DISABLED_UNI_CPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/uni_cpu_disabled.png", false);
        IP_ACCESS_DENIED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/ip_access_denied.png", false);
    }

    /**
     * Each highlight colour has a dimmed partner; updateHighlight maps between the pairs by equals
     * in both directions, so the enabled and dimmed values of a pair must differ.
     */
    private final static Color FULL_ACCESS_COLOR;
    private final static Color DISABLED_FULL_ACCESS_COLOR;
    private final static Color RD_PASSIVE_COLOR;
    private final static Color DISABLED_RD_PASSIVE_COLOR;
    private final static Color VIDEO_ACCESS_COLOR;
    private final static Color DISABLED_VIDEO_ACCESS_COLOR;
    private final static Color FIXED_PORT_COLOR;
    private final static Color DISABLED_FIXED_PORT_COLOR;
    private final static Color ERROR_COLOR;
    private final static Color DISABLED_GRIDLINE_COLOR;
    private final static Color GRIDLINE_COLOR;

    static {
        // These come from UIManager keys, so their values depend on the look and feel defining
        // them; UIManager.getColor yields null for a key that is not defined.
        FULL_ACCESS_COLOR = UIManager.getColor("MatrixFullAccessColor");
        VIDEO_ACCESS_COLOR = UIManager.getColor("MatrixVideoAccessColor");
        FIXED_PORT_COLOR = UIManager.getColor("MatrixFixedPortColor");
        ERROR_COLOR = UIManager.getColor("MatrixErrorColor");
        RD_PASSIVE_COLOR = new Color(100, 100, 100);
        GRIDLINE_COLOR = UIManager.getColor("GridLineColor");

        // Dimmed partners are fixed RGB values, independent of the look and feel.
        DISABLED_FULL_ACCESS_COLOR = new Color(188, 230, 181);
        DISABLED_VIDEO_ACCESS_COLOR = new Color(247, 225, 168);
        DISABLED_FIXED_PORT_COLOR = new Color(205, 120, 120);
        DISABLED_GRIDLINE_COLOR = new Color(128, 191, 255);
        DISABLED_RD_PASSIVE_COLOR = new Color(135, 135, 135);
    }

    /**
     * index is the zero-based port index in the model's configuration; the lookup must contain a
     * TeraSwitchDataModel because it is used without a null check. Fields read by update
     * (portData, connectedPortIndex, moduleData, layout) are assigned before the first update
     * call.
     */
    public IOPortPanel(LookupModifiable lm, ModuleData moduleData, int index, int moduleOffset, CardPanel.Layout layout) {
        setLayout(new BorderLayout());
        this.lm = lm;
        this.moduleOffset = moduleOffset;
        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        portData = model.getConfigData().getPortData(index);
        // For a matrix port the type is the linked port's one-based number, so a type of 17 gives
        // connectedPortIndex 16; a type of zero or below leaves it at -1.
        if(portData.isStatusMatrix() && portData.getType() > 0) {
            connectedPortIndex = portData.getType() - 1;
        }
        this.moduleData = moduleData;
        this.layout = layout;
        // Registration happens before the first update, so a change arriving after the initial
        // state is read is not lost.
        model.addPropertyChangeListener(PROPERTIES, this);
        // update runs before the action lists and rcma exist; none of the update helpers touch
        // them.
        update();
        
        // Without a UserRightsFeature in the lookup, both action lists stay empty and the context
        // menu has no entries.
        UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
        defaultActions = new ArrayList<>();
        multiScreenControlAction = new ArrayList<>();
        // Admins get open, switch, disconnect and the extender and I/O board maintenance actions;
        // power and super users get only switch and disconnect; any other user gets none.
        if(userRightsFeature != null) {
            if(userRightsFeature.isAdmin()) {
                defaultActions.add(new OpenExtenderAction());
                defaultActions.add(new OpenDeviceAction());
                defaultActions.add(new SwitchAction(model));
                defaultActions.add(new DisconnectAction(lm, model, userRightsFeature));
                defaultActions.add(new SeparatorAction());
                defaultActions.add(new RestartExtenderAction(lm, model, userRightsFeature));
                defaultActions.add(new LocateExtenderAction(lm, model, userRightsFeature));
                defaultActions.add(new RestartIOBoardAction(model, userRightsFeature));
                defaultActions.add(new FactoryResetIOBoardAction(model, userRightsFeature));
                multiScreenControlAction.add(new MultiScreenControlAction());
                multiScreenControlAction.add(new SeparatorAction());
                multiScreenControlAction.addAll(defaultActions);
            }
            else if(userRightsFeature.isPowerUser() || userRightsFeature.isSuperUser()) {
                defaultActions.add(new SwitchAction(model));
                defaultActions.add(new SeparatorAction());
                defaultActions.add(new DisconnectAction(lm, model, userRightsFeature));
                multiScreenControlAction.add(new MultiScreenControlAction());
                multiScreenControlAction.add(new SeparatorAction());
                multiScreenControlAction.addAll(defaultActions);
            }
        }
        // The listener instance is kept in updateListener so that destroy can pass the same object
        // to removePropertyChangeListener.
        addPropertyChangeListener("PortPanel.backgroundColorEnabled", updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
            }
        });
        // The menu starts with the default list, matching multiScreenControlVisible being false
        // initially.
        rcma = new ContextMenuAdapter(defaultActions);
        addMouseListener(rcma);
        // Adds a second mouse listener that swaps in the raw-data tooltip while Ctrl and Alt are
        // held.
        PortStatusToolTip.install(this);
    }
    
    /**
     * Undoes the constructor's registrations and empties both action lists; after it, model is
     * null, so a later updateIcon logs an error and leaves both icons null.
     */
    public void destroy() {
        removePropertyChangeListener("PortPanel.backgroundColorEnabled", updateListener);
        // The null check lets destroy be called twice without a second removal from the model.
        if (model != null) {
            model.removePropertyChangeListener(PROPERTIES, this);
            model = null;
        }
        removeMouseListener(rcma);
        defaultActions.clear();
        multiScreenControlAction.clear();
    }

    public boolean isPortNumberVisible() {
        return portNumberVisible;
    }

    public void setPortNumberVisible(boolean portNumberVisible) {
        this.portNumberVisible = portNumberVisible;
    }

    public boolean isMultiScreenControlVisible() {
        return multiScreenControlVisible;
    }

    /**
     * The menu list is switched first and update is called afterwards, so the border and
     * background move to the multi-screen variants at once.
     */
    public void setMultiScreenControlVisible(boolean multiSwitchControlVisible) {
        this.multiScreenControlVisible = multiSwitchControlVisible;
        if(multiScreenControlVisible) {
            rcma.setActions(multiScreenControlAction);
        }
        else {
            rcma.setActions(defaultActions);
        }
        update();
    }

    public boolean isRedundancyVisible() {
        return redundancyVisible;
    }

    /**
     * Like setPortNumberVisible, this only stores the flag; paintComponent reads it on the next
     * paint.
     */
    public void setRedundancyVisible(boolean redundancyVisible) {
        this.redundancyVisible = redundancyVisible;
    }

    public boolean isLocalPortVisible() {
        return localPortVisible;
    }

    public void setLocalPortVisible(boolean localPortVisible) {
        this.localPortVisible = localPortVisible;
    }
    
    public PortData getPortData() {
        return portData;
    }

    /**
     * Only IndexedPropertyChangeEvent instances are handled; plain events are ignored. For example
     * with OId 4 and connectedPortIndex 16, a PortData.Output event for index 16 updates this
     * panel, while one for index 7 does not.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof IndexedPropertyChangeEvent) {
            final String propertyName = evt.getPropertyName();
            final int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
            // Port events return here whether or not they matched, so they never fall through to
            // the extender, console or CPU checks.
            if (PROPERTIES_PORT.contains(propertyName)) {
                if (index == portData.getOId() || index == connectedPortIndex) {
                    update();
                }
                return;
            }
            // Extender, console and CPU events are only considered while the port has an extender
            // attached.
            final ExtenderData extenderData = portData.getExtenderData();
            if (null != extenderData) {
                if (PROPERTIES_EXTENDER.contains(propertyName)) {
                    if (index == portData.getExtenderData().getOId()) {
                        update();
                    }
                } else {
                    if (PROPERTIES_CON.contains(propertyName)) {
                        update();
                    }
                    if(PROPERTIES_CPU.contains(propertyName)) {
                        update();
                    }
                }
            }
        }
    }

    /**
     * updateIcon runs first because the background and highlight steps choose between icon and
     * disabledIcon; the border and background are then set either for multi-screen-control mode or
     * for the normal view.
     */
    public final void update() {
        updateIcon();
        updateToolTip();
        if (multiScreenControlVisible) {
            updateMultiScreenControlBorder();
            updateBackgroundColor();
        } else {
            // Installs the selection border from PortPanel; its inner delegate is replaced below
            // according to the port's state.
            setBorder(getSelectionBorder());
            // Three cases: an available port gets a computed border and background, an unavailable
            // port on a module with nonzero status gets the default border and a computed
            // background, and anything else gets no delegate and a null background.
            if (portData.isStatusAvailable()) {
                LOG.log(System.Logger.Level.DEBUG, "PortInfoPanel.update() on {0}: Status={1}", portData, Integer.toHexString(portData.getStatus()));
                
                
                borderColor = DEFAULT_BORDER_COLOR;
                // Fixed and transparent fixed extenders get the fixed-port border colour instead
                // of the default grey.
                if (portData.getExtenderData() != null && (portData.getExtenderData().isStatusTransparentFixPort() || portData.getExtenderData().isStatusFixPort())) {
                    borderColor = FIXED_PORT_COLOR;
                    if (!portData.isStatusConnected()) {
                    }
                }
                // Outer one-pixel line in the card panel background and inner one-pixel line in
                // borderColor, two pixels in total.
                getSelectionBorder().setDelegate(
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                                BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor)));

                updateBackgroundColor();
            } else if (moduleData.getStatus() != 0) {
                borderColor = DEFAULT_BORDER_COLOR;
                getSelectionBorder().setDelegate(
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                                BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor)));

                updateBackgroundColor();
            } else {
                // With a null background Swing falls back to the parent's background for this
                // tile.
                getSelectionBorder().setDelegate(null);
                setBackground(null);
            }
        }
        // The old value is null, so the event is fired on every call even though the new value is
        // always TRUE.
        firePropertyChange("PortInfoPanel.update", null, Boolean.TRUE);
    }

    /**
     * Outlines groups of consecutive ports, eight per group when the module supports eight-screen
     * control and four otherwise, so that each group shows as one frame; edges given width zero
     * draw nothing.
     */
    private void updateMultiScreenControlBorder() {
        int topBorder = 0;
        int bottomBorder = 0;
        int leftBorder = 0;
        int rightBorder = 0;
        
        int divisor = moduleData.isEightScreenMscSupported() ? 8 : 4;
        
        switch (layout) {
            case BLOCK8:
            case BLOCK16:
                // With divisor 4 the positions 0, 1, 2, 3 get top-left, left-bottom, top-right and
                // bottom-right edges, closing a frame around a group laid out two rows high. With
                // divisor 8, OId 13 is position 5, matches none of 0, 1, 6 or 7, is odd and so
                // gets a bottom edge only.
                if (portData.getOId() % divisor == 0) {
                    topBorder = 1;
                    leftBorder = 1;
                } else if (portData.getOId() % divisor == 1) {
                    leftBorder = 1;
                    bottomBorder = 1;
                } else if (portData.getOId() % divisor == divisor - 2) {
                    topBorder = 1;
                    rightBorder = 1;
                } else if (portData.getOId() % divisor == divisor - 1) {
                    bottomBorder = 1;
                    rightBorder = 1;
                } else {
                    if (portData.getOId() % 2 == 0) {
                        topBorder = 1;
                    } else {
                        bottomBorder = 1;
                    }
                }
                break;
            // Every port gets top and bottom edges; the group's first position gets a right edge
            // and its last position a left edge.
            case HORIZONTAL:
                topBorder = 1;
                bottomBorder = 1;
                if (portData.getOId() % divisor == 0) {
                    rightBorder = 1;
                } else if (portData.getOId() % divisor == divisor - 1) {
                    leftBorder = 1;
                }
                break;
            // Every port gets left and right edges; the group's first position gets a top edge and
            // its last position a bottom edge.
            case VERTICAL:
                leftBorder = 1;
                rightBorder = 1;
                if (portData.getOId() % divisor == 0) {
                    topBorder = 1;
                } else if (portData.getOId() % divisor == divisor - 1) {
                    bottomBorder = 1;
                }
                break;
            // Every port gets top and bottom edges; the group's first position gets a left edge
            // and its last position a right edge.
            case GRID:
                topBorder = 1;
                bottomBorder = 1;
                if (portData.getOId() % divisor == 0) {
                    leftBorder = 1;
                } else if (portData.getOId() % divisor == divisor - 1) {
                    rightBorder = 1;
                }
                break;

            default:
                break;
        }
        // The one-pixel empty outer border keeps a gap between neighbouring tiles around the matte
        // edges.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1),
                BorderFactory.createMatteBorder(topBorder, leftBorder, bottomBorder, rightBorder, MSC_AVAILABLE_COLOR)));
    }
    
    /**
     * Both icons are reset first, so a port that matches no case below ends with no icon at all.
     */
    private void updateIcon() {
        icon = null;
        disabledIcon = null;
        if (model == null) {
            LOG.log(System.Logger.Level.ERROR, "Model is null");
            return;
        }
        // First stage, for available extender ports only: the type is tested against the listed
        // masks in this order and the first match wins.
        if (portData.isStatusAvailable() && portData.isStatusExtender()) {
            if (Utilities.areBitsSet(portData.getType(), false, 48)) {
                icon = USB_CON_ICON;
                disabledIcon = DISABLED_USB_CON_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 3145728)) {
                icon = USB_CPU_ICON;
                disabledIcon = DISABLED_USB_CPU_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 128)) {
                icon = CUST_CON_ICON;
                disabledIcon = DISABLED_CUST_CON_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 8388608)) {
                icon = CUST_CPU_ICON;
                disabledIcon = DISABLED_CUST_CPU_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), true, 4194368)) {
                icon = UNI_ICON;
                disabledIcon = DISABLED_UNI_ICON;
            } else if (Utilities.areBitsSet(portData.getType(), false, 64)) {
                if(portData.isStatusIpApp()) {
                    if(portData.isStatusBlocked()) {
                        icon = IP_ACCESS_DENIED_ICON;
                        disabledIcon = IP_ACCESS_DENIED_ICON;
                    }
                }
                else {
                    icon = UNI_CON_ICON;
                    disabledIcon = DISABLED_UNI_CON_ICON;
                }
            } else if (Utilities.areBitsSet(portData.getType(), false, 4194304)) {
                icon = UNI_CPU_ICON;
                disabledIcon = DISABLED_UNI_CPU_ICON;
            } 
            else if(portData.isStatusIpApp() && portData.isStatusBlocked()) {
                icon = IP_ACCESS_DENIED_ICON;
                disabledIcon = IP_ACCESS_DENIED_ICON;
            }
        }
   
        // Second stage, for complete ports with an extender; when one of its masks matches it
        // overrides whatever the first stage chose, and the connection status picks the variant.
        if (isComplete() && portData.getExtenderData() != null) {
            final ExtenderData extenderData = portData.getExtenderData();
            if (Utilities.areBitsSet(portData.getType(), true, 1)) {
                final ConnectionStatusUtility.ConnectionStatus connectionStatus = ConnectionStatusUtility.getConnectionStatus(extenderData, model);
                final CpuData cpuData = extenderData.getCpuData();
                // The private server icon is used when the connection is PRIVATE or the CPU forces
                // private mode; a missing CpuData counts as not forced.
                if (connectionStatus != ConnectionStatusUtility.ConnectionStatus.PRIVATE && (cpuData == null || !cpuData.isStatusForcePrivate())) {
                    icon = SERVER_ICON;
                    disabledIcon = DISABLED_SERVER_ICON;
                } else {
                    icon = SERVER_PRIVATE_ICON;
                    disabledIcon = DISABLED_SERVER_PRIVATE_ICON;
                }
            } else if (Utilities.areBitsSet(portData.getType(), true, 65536)) {
                final ConnectionStatusUtility.ConnectionStatus connectionStatus = ConnectionStatusUtility.getConnectionStatus(portData.getExtenderData(), model);
                // SHARED and FULL_SHARED give the shared monitor, PRIVATE the private monitor, and
                // every other status the plain monitor.
                if (connectionStatus == ConnectionStatusUtility.ConnectionStatus.SHARED || connectionStatus == ConnectionStatusUtility.ConnectionStatus.FULL_SHARED) {
                    icon = MONITOR_SHARED_ICON;
                    disabledIcon = DISABLED_MONITOR_SHARED_ICON;
                } else if (connectionStatus == ConnectionStatusUtility.ConnectionStatus.PRIVATE) {
                    icon = MONITOR_PRIVATE_ICON;
                    disabledIcon = DISABLED_MONITOR_PRIVATE_ICON;
                } else {
                    icon = MONITOR_ICON;
                    disabledIcon = DISABLED_MONITOR_ICON;
                }
            }
        }
        // The enabled icon is the default; the background and highlight steps may replace it with
        // disabledIcon.
        currentIcon = icon;
      
    }

    /**
     * Starts from the PortPanel default background, which is kept as is when background colouring
     * is disabled; the result is passed to setBackground and then adjusted by updateHighlight.
     */
    private void updateBackgroundColor() {
        Color backgroundColor = DEFAULT_BACKGROUND_COLOR;
        if (isBackgroundColorEnabled()) {
            if(multiScreenControlVisible) {
                final ExtenderData extenderData = portData.getExtenderData();
                // Only extenders assigned to a console are coloured in multi-screen-control mode;
                // CPU extenders keep the default background.
                if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToConDevice(extenderData)) {
                    ConsoleData consoleData = extenderData.getConsoleData();
                    if(consoleData != null) {
                      boolean isEnabled = consoleData.isStatusMscActive();
                      boolean isControl = consoleData.isStatusMscMaster();
                      // The console's first extender carries the multi-screen status colour; every
                      // other extender of that console is marked as not available.
                      if(extenderData.equals(consoleData.getExtenderData(0))) {
                          if(extenderData.isStatusMultiControlError()) {
                            backgroundColor = MSC_ERROR_COLOR;
                          }
                          else if(consoleData.isStatusMscOff()) {
                            backgroundColor = MSC_OFF_COLOR;
                          }
                          else if(isControl) {
                            backgroundColor = MSC_MASTER_COLOR;
                          }
                          else if(isEnabled) {
                            backgroundColor = MSC_ENABLED_COLOR;
                          }
                      }
                      else {
                          backgroundColor = MSC_NOTAVAILABLE_COLOR;
                      }
                    }
                }
            }
            else {
                // The checks run in this order and the first match wins: warning, error, connected
                // extender, grid port, and otherwise the dimmed icon with the default background.
                if (!portData.isStatusAvailable() && isConnected()) {
                    backgroundColor = WARNING_COLOR;
                } else if (portData.isStatusError() || (portData.isStatusConnected() && ((!portData.isStatusWithExtenderId() || !portData.isStatusWithHostId()) || portData.getType() == 0))) {
                    backgroundColor = ERROR_COLOR;
                    LOG.log(System.Logger.Level.WARNING, String.format("portData (%s) error %s %s %s %s %s",
                            portData.getOId() + 1,
                            portData.isStatusError() ? "Y" : "N",
                            portData.isStatusConnected() ? "Y" : "N",
                            portData.isStatusWithExtenderId() ? "Y" : "N",
                            portData.isStatusWithHostId() ? "Y" : "N",
                            portData.getType() == 0 ? "Y" : "N"));
                } else if (isConnected() && portData.getExtenderData() != null) {
                    final ExtenderData extenderData = portData.getExtenderData();
                    // This branch fetches the model through a fresh lookup; the local variable
                    // hides the field of the same name here.
                    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    final ConnectionStatusUtility.ConnectionStatus connectionStatus = ConnectionStatusUtility.getConnectionStatus(extenderData, model);
                    // Only online extenders colour the tile; an offline but connected extender
                    // keeps the default background and the enabled icon.
                    if (extenderData.isStatusOnline()) {
                        // Both extender port numbers are one-based: for OId 9 the port number is
                        // 10, and the check passes when the extender's port or redundant port is
                        // 10.
                        if (portData.getOId()+1 != extenderData.getPort() && portData.getOId()+1 != extenderData.getRdPort()) {
                            backgroundColor = ERROR_COLOR;
                            LOG.log(System.Logger.Level.WARNING, String.format("portData port id (%s) does not match to extender port id (%s, %s)", portData.getOId()+1, extenderData.getPort(), extenderData.getRdPort()));
                        } else if (connectionStatus == ConnectionStatusUtility.ConnectionStatus.FULL || connectionStatus == ConnectionStatusUtility.ConnectionStatus.FULL_SHARED || connectionStatus == ConnectionStatusUtility.ConnectionStatus.PRIVATE) {
                            backgroundColor = FULL_ACCESS_COLOR;
                        } else if (connectionStatus == ConnectionStatusUtility.ConnectionStatus.SHARED) {
                            backgroundColor = VIDEO_ACCESS_COLOR;
                        } else if (!extenderData.isUsbConType() && !extenderData.isUsbCpuType() && connectionStatus == ConnectionStatusUtility.ConnectionStatus.VIDEO) {
                            backgroundColor = VIDEO_ACCESS_COLOR;
                        } else {
                            currentIcon = disabledIcon;
                        }
                    }
                } else if(portData.isStatusMatrix() || (moduleData.getName() != null && (moduleData.getName().equals("MATXGRD") || moduleData.getName().equals("MATLGRD")))) {
                    // For matrix ports the type holds the linked port's one-based number; a value
                    // above the port count is reported as out of range.
                    if (portData.getType() > model.getConfigMetaData().getPortCount()) {
                        backgroundColor = ERROR_COLOR;
                        LOG.log(System.Logger.Level.WARNING, String.format("grid port out of range: %s %s", portData.getType(), model.getConfigMetaData().getPortCount()));
                    }
                    else {
                        // In-range grid ports get the gridline colour, which paintComponent also
                        // checks to draw its text in white.
                        backgroundColor = GRIDLINE_COLOR;
                    }
                } else {
                    currentIcon = disabledIcon;
                }
            }
        }

        // updateHighlight must run after setBackground, since it decides by comparing
        // getBackground with the colour pairs.
        setBackground(backgroundColor);

        updateHighlight();
    }

    private void updateToolTip() {
        setToolTipText(createToolTip(portData));
    }
    
    /**
     * Checks the status against both the COMPLETE and CONNECTED constants through
     * Utilities.areBitsSet; the nested switch and disconnect actions call it too, which a static
     * nested class may do on a private method.
     */
    private boolean isConnected() {
        return Utilities.areBitsSet(portData.getStatus(),
                                    true,
                                    TeraConstants.Port.Status.COMPLETE,
                                    TeraConstants.Port.Status.CONNECTED);
    }
    
    /**
     * Only the COMPLETE constant is checked here; it gates the second icon stage in updateIcon.
     */
    private boolean isComplete() {
        return Utilities.areBitsSet(portData.getStatus(),
                                    true,
                                    TeraConstants.Port.Status.COMPLETE);
    }
    
    /**
     * Coordinates assume a 32 by 32 tile. Grid channel dots are drawn first, then the icon and
     * text according to the display flags, and the lock cross last, on top of everything else.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Scaled icons are drawn at 80 percent: a 32 by 32 icon becomes 25 by 25 after truncating
        // 25.6, placed at x = (32 - 25) / 2 + 1 = 4 and y = 2.
        final float scale = 0.80f;
        
        if (portData.isStatusMatrix()) {
            drawGridChannelStatus(g2, portData);
        }
        
        if (isPortNumberVisible() || isRedundancyVisible()) {
            if (currentIcon != null) {
                final int w = (int) (scale * currentIcon.getIconWidth());
                final int h = (int) (scale * currentIcon.getIconHeight());
                g2.drawImage(currentIcon.getImage(), (32 - w) / 2 + 1, 2, w, h, this);
            }
            g2.setFont(getFont().deriveFont(11f));
            if (isPortNumberVisible()) {
                // The reference comparison works because updateBackgroundColor and updateHighlight
                // pass the same shared constant to setBackground.
                g2.setColor(getBackground() == GRIDLINE_COLOR ? Color.WHITE : Color.DARK_GRAY);
                if (isLocalPortVisible()) {
                    // The local number subtracts eight ports per module offset; OId 19 with
                    // moduleOffset 2 prints 4.
                    g2.drawString(String.valueOf(portData.getOId() + 1 - moduleOffset * 8), 4, 29);
                }
                
                else {
                    g2.drawString(String.valueOf(portData.getOId() + 1), 4, 29);
                }
            } else if (isRedundancyVisible() && portData.getExtenderData() != null) {
                drawLinkStatus(g2, portData);
            }
        } else {
            boolean bigIcon = true;
            
            ExtenderData extenderData = portData.getExtenderData();
            // For a selected port, looks for its extender among up to eight extender slots of its
            // console, or of its CPU when it has no console, and only when that device has more
            // than one extender; at slot i it draws a small icon and the label i + 1 followed by a
            // dot.
            if(extenderData != null && isSelected()) {
                ExtenderData extenderInList = null;
                
                for(int i = 0;i < 8; i++) {
                    if(extenderData.getConsoleData() != null) {
                        ConsoleData consoleData = extenderData.getConsoleData();
                        if(consoleData.getExtenderDatas().size() > 1) {
                            extenderInList = consoleData.getExtenderData(i);
                        }
                    }
                    else if(extenderData.getCpuData() != null) {
                        CpuData cpuData = extenderData.getCpuData();
                        if(cpuData.getExtenderDatas().size() > 1) {
                            extenderInList = cpuData.getExtenderData(i);
                        }
                    }

                    if(extenderData.equals(extenderInList)) {
                        if (currentIcon != null) {
                            final int w = (int) (scale * currentIcon.getIconWidth());
                            final int h = (int) (scale * currentIcon.getIconHeight());
                            g2.drawImage(currentIcon.getImage(), (32 - w) / 2 + 1, 2, w, h, this);
                        }
                        bigIcon = false;
                        g2.setColor( getBackground() == GRIDLINE_COLOR ? Color.WHITE : Color.DARK_GRAY);
                        g2.setFont(g2.getFont().deriveFont(Font.BOLD, 12f));
                        g2.drawString(String.valueOf((i+1)) + ".", 12, 29);                        
                    }
                }
            }  
            
            // A fixed-port extender that is not connected shows a small icon and L1 or L2 in dark
            // red; for example with OId 11 and redundant port 12 the label is L2.
            if (!isRedundancyVisible() && portData.getExtenderData() != null && portData.getExtenderData().isStatusFixPort() && !portData.isStatusConnected()) {
                g2.setFont(getFont().deriveFont(11f));
                g2.setColor(new Color(136, 0, 21));
                
                if (currentIcon != null) {
                    final int w = (int) (scale * currentIcon.getIconWidth());
                    final int h = (int) (scale * currentIcon.getIconHeight());
                    g2.drawImage(currentIcon.getImage(), (32 - w) / 2 + 1, 2, w, h, this);
                }
                final boolean isRedundantPort = portData.getExtenderData().getRdPort() == portData.getOId()+1;
                g2.drawString(String.valueOf(isRedundantPort ? "L2" : "L1"), 16, 28);
                bigIcon = false;
            }
            
            
            
            // The full-size centred icon is drawn only if neither branch above drew a small one; a
            // 24 by 24 icon lands at (4, 4).
            if (bigIcon && currentIcon != null) {
                final int w = currentIcon.getIconWidth();
                final int h = currentIcon.getIconHeight();
                g2.drawImage(currentIcon.getImage(), (32 - w) / 2, (32 - h) / 2, w, h, this);
            } 
        }
        
        // draw a cross when locked
        if (locked) {
            g2.setColor(new Color(136, 0, 21));
            g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            g2.drawLine(0, 0, 32, 32);
            g2.drawLine(32, 0, 0, 32);
        }
    }
    
    /**
     * Draws the L1/L2 label and the link bar only for online, redundant extenders; the label is
     * grey on the default background and white on any coloured one.
     */
    private void drawLinkStatus(final Graphics2D g2, final PortData portData) {
        final ExtenderData extenderData = portData.getExtenderData();
        if (extenderData != null && extenderData.isStatusOnline() && extenderData.isStatusRedundant()) {
            g2.setColor(getBackground() == DEFAULT_BACKGROUND_COLOR ? new Color(120, 120, 120) : Color.WHITE);
            final boolean isRedundantPort = extenderData.getRdPort() == portData.getOId()+1;
            g2.drawString(String.valueOf(isRedundantPort ? "L2" : "L1"), 16, 28);
            
            // For a console extender the bar shows when this port has an output and is the active
            // link: the redundant port while Link2 is set, the primary port while it is not.
            if (extenderData.isConType()) {
                final boolean isConnected = portData.getOutput() != 0;
                if (isConnected && ((extenderData.isStatusLink2() && isRedundantPort) || (!extenderData.isStatusLink2() && !isRedundantPort))) {
                    drawLinkStatus(g2);
                }
            } else if (extenderData.isCpuType()) {
                final int cpuPort = portData.getOId() + 1;
                final CpuData cpuData = portData.getExtenderData().getCpuData();
                if (cpuData != null) {
                    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    for (final ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
                        if (cpuData.equals(consoleData.getCpuData()) || cpuData.equals(consoleData.getRdCpuData())) {
                            for (final ExtenderData conExtender : consoleData.getExtenderDatas()) {
                                final PortData conPortData = conExtender.getPortData();
                                final PortData conRdPortData = conExtender.getRdPortData();
                                // Filled by PortTrace during the traces below; its last entry is
                                // used as the zero-based index of the port where the traced
                                // connection ends.
                                final List<Integer> visitedPortOIDs = new ArrayList<>();
                                if (conPortData != null && conPortData.getOutput() > 0 && !conExtender.isStatusLink2()) {
                                    // Output values are one-based port numbers, so one is
                                    // subtracted to get the model index.
                                    final PortData connectedPort = model.getConfigData().getPortData(conPortData.getOutput()-1);
                                    if (connectedPort.isStatusMatrix()) {
                                        PortTrace.reset();
                                        PortTrace.startConnectionTracing(model, conPortData, conPortData.getOId()+1, visitedPortOIDs, true, false);
                                    } else if (conPortData.getOutput() == cpuPort) {
                                        drawLinkStatus(g2);
                                    }
                                }
                                if (conRdPortData != null && conRdPortData.getOutput() > 0 && conExtender.isStatusLink2()) {
                                    final PortData connectedPort = model.getConfigData().getPortData(conRdPortData.getOutput()-1);
                                    if (connectedPort.isStatusMatrix()) {
                                        PortTrace.startConnectionTracing(model, conRdPortData, conRdPortData.getOId()+1, visitedPortOIDs, true, false);
                                    } else if (conRdPortData.getOutput() == cpuPort) {
                                        drawLinkStatus(g2);
                                    }
                                }
                                // The bar can be drawn more than once for the same port; each call
                                // paints the same rectangle.
                                if (!visitedPortOIDs.isEmpty()) {
                                    final PortData lastPort = model.getConfigData().getPortData(visitedPortOIDs.get(visitedPortOIDs.size()-1));
                                    if (lastPort.getOId()+1 == cpuPort) {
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
    
    /**
     * A 10 by 5 bar at (4, 22), left of the L1/L2 text that starts at x = 16.
     */
    private void drawLinkStatus(final Graphics2D g2) {
        g2.setColor(LINK_COLOR);
        g2.fillRect(4, 22, 10, 5);
    }
    
    /**
     * Draws two dots for a linked grid port: the first shows whether this port's output is in use,
     * the second whether the linked port's output is. For type 17 and 64 ports, the second dot
     * reads the port at index 16; a type above the port count draws only the first dot.
     */
    private void drawGridChannelStatus(final Graphics2D g2, final PortData portData) {
        if (portData.getType() > 0) {
            int connectedPort = portData.getType();
            boolean channel1Used = portData.getOutput() > 0;
            g2.setColor(channel1Used ? LINK_COLOR : Color.GRAY);
            g2.fillOval(4, 4, 6, 6);

            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null && connectedPort > 0 && connectedPort <= model.getConfigMetaData().getPortCount()) {
                final PortData connectedPortData = model.getConfigData().getPortData(connectedPort-1);
                if (connectedPortData != null) {
                    boolean channel2Used = connectedPortData.getOutput() > 0;
                    g2.setColor(channel2Used ? LINK_COLOR : Color.GRAY);
                    g2.fillOval(11, 4, 6, 6);
                }
            }
        }
    }
    
    /**
     * Locking only sets the flag, so the cross appears on the next paint; unlocking also reruns
     * update.
     */
    public void setAccessLock(boolean accessLock) {
        if(accessLock) {
            this.locked = true;
        }
        else {
            this.locked = false;
            update();
        }
    }
    
    /**
     * Runs a full update so that updateHighlight reapplies the colour pairs and the border for the
     * new state.
     */
    public void setHighlighted(boolean highlighted) {
        this.isHighlighted = highlighted;
        update();
    }
    
    /**
     * Leaves multi-screen-control mode untouched. Backgrounds outside the four colour pairs, such
     * as error, warning or default, keep their colour and the icon already chosen. For example a
     * full-access port with highlighting off is recoloured to the dimmed full-access colour and
     * shows disabledIcon.
     */
    private void updateHighlight() {
        if(multiScreenControlVisible) {
            return;
        }

        if(this.isHighlighted) {
            Color color = getBackground();
            if(DISABLED_FULL_ACCESS_COLOR.equals(color)) {
                setBackground(FULL_ACCESS_COLOR);
                currentIcon = icon; 
            }
            else if(DISABLED_VIDEO_ACCESS_COLOR.equals(color)) {
                setBackground(VIDEO_ACCESS_COLOR);
                currentIcon = icon;
            }
            else if(DISABLED_GRIDLINE_COLOR.equals(color)) {
                setBackground(GRIDLINE_COLOR);
                currentIcon = icon;
            }
            else if(DISABLED_RD_PASSIVE_COLOR.equals(color)) {
                setBackground(RD_PASSIVE_COLOR);
                currentIcon = icon;
            }

            // Restores the border computed by update; borderColor is set whenever the port is
            // available, because update handled that case first.
            if (portData.isStatusAvailable()) {
                getSelectionBorder().setDelegate(
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                                BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor)));
            }
            
        }
        else {
            Color color = getBackground();
            if(FULL_ACCESS_COLOR.equals(color)) {
                setBackground(DISABLED_FULL_ACCESS_COLOR);
                currentIcon = disabledIcon; 
            }
            else if(VIDEO_ACCESS_COLOR.equals(color)) {
                setBackground(DISABLED_VIDEO_ACCESS_COLOR);
                currentIcon = disabledIcon;
            }
            else if(GRIDLINE_COLOR.equals(color)) {
                setBackground(DISABLED_GRIDLINE_COLOR);
                currentIcon = disabledIcon;
            }
            else if(RD_PASSIVE_COLOR.equals(color)) {
                setBackground(DISABLED_RD_PASSIVE_COLOR);
                currentIcon = disabledIcon;
            }

            // Fixed and transparent fixed ports keep a dimmed version of their distinct border
            // colour.
            if (portData.isStatusAvailable()) {
                Color disabledBorderColor = DISABLED_PORT_COLOR;
                if (portData.getExtenderData() != null && (portData.getExtenderData().isStatusTransparentFixPort() || portData.getExtenderData().isStatusFixPort())) {
                    disabledBorderColor = DISABLED_FIXED_PORT_COLOR;
                }
                getSelectionBorder().setDelegate(
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                                BorderFactory.createMatteBorder(1, 1, 1, 1, disabledBorderColor)));
            }
        }
    }

    /**
     * Ports with the error bit, or connected without an extender ID, get the error tooltip.
     * Otherwise matrix ports show their link and whether it is in use, blocked IP-app ports show
     * access denied, and extender ports show as much device and extender detail as is present.
     */
    private String createToolTip(PortData portData) {
        if (!portData.isStatusError() && (!portData.isStatusConnected() || portData.isStatusWithExtenderId())) {
            if (portData.isStatusMatrix()) {
                boolean inUse = false;
                if (portData.getOutput() > 0) {
                    inUse = true;
                }
                // A matrix port also counts as in use when its linked port has an output; the
                // linked port is only read for a type above zero and below the port count.
                if (!inUse) {
                    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    if (model != null && portData.getType() > 0 && portData.getType() < model.getConfigMetaData().getPortCount()) {
                        final PortData gridPortData = model.getConfigData().getPortData(portData.getType()-1);
                        if (gridPortData.getOutput() > 0) {
                            inUse = true;
                        }
                    }
                }
                return Bundle.IOPortPanel_tooltip4(portData.getOId() + 1, String.valueOf(portData.getOutput()), String.valueOf(portData.getType()), inUse ? Bundle.IOPortPanel_tooltip_inuse() : Bundle.IOPortPanel_tooltip_notused());
            } else if (portData.isStatusIpApp() && portData.isStatusBlocked()) {
                return Bundle.IOPortPanel_tooltip_ipaccessdenied();
            } else {
                final ExtenderData extenderData = portData.getExtenderData();
                String deviceID = null;
                String deviceName = null;
                if (extenderData != null) {
                    // Console assignment is checked before CPU assignment; with neither,
                    // deviceName stays null and the shorter tooltips below are used.
                    if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToConDevice(extenderData)) {
                        deviceID = String.valueOf(extenderData.getConsoleData().getId());
                        deviceName = extenderData.getConsoleData().getName();
                    } else if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToCpuDevice(extenderData)) {
                        deviceID = String.valueOf(extenderData.getCpuData().getId());
                        deviceName = extenderData.getCpuData().getName();
                    }
                    if (deviceName != null && !deviceName.isEmpty()) {
                        final String type = ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString();
                        return Bundle.IOPortPanel_tooltip1(extenderData.getName(), type, String.valueOf(portData.getOId() + 1), String.valueOf(portData.getOutput()), deviceID, deviceName);
                    } else {
                        if (extenderData.getName() != null) {
                            final String type = ExtenderTypeTransformer.INSTANCE.transform(extenderData).toString();
                            return Bundle.IOPortPanel_tooltip2(extenderData.getName(), type, String.valueOf(portData.getOId() + 1), String.valueOf(portData.getOutput()));
                        } else {
                            return Bundle.IOPortPanel_tooltip3(String.valueOf(portData.getOId() + 1), String.valueOf(portData.getOutput()));
                        }
                    }
                } else {
                    return Bundle.IOPortPanel_tooltip3(String.valueOf(portData.getOId() + 1), String.valueOf(portData.getOutput()));
                }
            }
        } else {
            return Bundle.IOPortPanel_tooltip_error(String.valueOf(portData.getOId() + 1));
        }
    }

    /**
     * One-based port number; OId 0 gives 1.
     */
    @Override
    public int getId() {
        return portData.getOId()+1;
    }
    
    @Override
    public int getLocalId() {
        return portData.getOId()+1 - moduleOffset * 8;
    }
        
    
    /**
     * Reads its target panel from the action's "Component" value; when that is not an IOPortPanel
     * the action is disabled and does nothing. It is enabled only when the port has an extender,
     * whose definition panel it opens.
     */
    private static final class OpenExtenderAction extends AbstractAction {
        private static final String ID = "OpenExtenderAction.name";
        
        OpenExtenderAction() {
            super(Bundle.OpenExtenderAction_name());
            putValue(ACTION_COMMAND_KEY, ID);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                final PortData portData = ((IOPortPanel)obj).getPortData();
                ObjectToPanelProvider.showPanel("DEFINITION_EXTENDER", portData.getExtenderData());
            }
        }
        
        @Override
        public boolean isEnabled() {
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                return ((IOPortPanel)obj).getPortData().getExtenderData() != null;
            }
            return false;
        }
    }
    
    /**
     * Opens the console definition for a console-assigned extender, otherwise the CPU definition
     * for a CPU-assigned one; it is enabled only when the assigned device object is present.
     */
    private static final class OpenDeviceAction extends AbstractAction {
        private static final String ID = "OpenExtenderAction.name";
        
        OpenDeviceAction() {
            super(Bundle.OpenDeviceAction_name());
            putValue(ACTION_COMMAND_KEY, ID);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                final PortData portData = ((IOPortPanel)obj).getPortData();
                final ExtenderData extenderData = portData.getExtenderData();
                if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToConDevice(extenderData)) {
                    ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", extenderData.getConsoleData());
                } else if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToCpuDevice(extenderData)) {
                    ObjectToPanelProvider.showPanel("DEFINITION_CPU", extenderData.getCpuData());
                }
            }
        }
        
        @Override
        public boolean isEnabled() {
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                final PortData portData = ((IOPortPanel) obj).getPortData();
                final ExtenderData extenderData = portData.getExtenderData();
                boolean hasDevice = false;
                if (extenderData != null) {
                    if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToConDevice(extenderData)) {
                        hasDevice = extenderData.getConsoleData() != null;
                    } else if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToCpuDevice(extenderData)) {
                        hasDevice = extenderData.getCpuData() != null;
                    }
                }
                return hasDevice;
            }
            return false;
        }
    }
    
    /**
     * Opens the extended switch panel for the console of the port's extender. It is enabled only
     * with the licence checked by hasLicenseJava, only on the grid master when matrix grid mode is
     * on, and only for a connected port whose extender has a console.
     */
    private static final class SwitchAction extends AbstractAction {
        private static final String ID = "SwitchAction.name";
        private final TeraSwitchDataModel model;
        
        SwitchAction(TeraSwitchDataModel model) {
            super(Bundle.SwitchAction_name());
            putValue(ACTION_COMMAND_KEY, ID);
            this.model = model;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                PortData portData = ((IOPortPanel)obj).getPortData();
                ExtenderData extenderData = portData.getExtenderData();
                if (null != extenderData && null != extenderData.getConsoleData()) {
                    ObjectToPanelProvider.showPanel("EXTENDED_SWITCH", extenderData.getConsoleData());
                }
            }
        }
        
        @Override
        public boolean isEnabled() {
            
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                
                if(!this.model.getLicenseData().hasLicenseJava()) {
                    return false;
                }
                
                final MatrixGridData matrixGridData = model.getConfigData().getSystemConfigData().getMatrixGridData();
                if(matrixGridData.isMatrixGridEnabled()) {                
                    if (!model.getConfigData().getGridData().isStatusMaster()) {
                        return false;
                    }
                }
                
                PortData portData = ((IOPortPanel) obj).getPortData();
                ExtenderData extenderData = portData.getExtenderData();
                return ((IOPortPanel) obj).isConnected() && null != extenderData && null != extenderData.getConsoleData();
            }
            return false;
        }
    }
    
    /**
     * Disconnects the console or CPU that the port's extender is assigned to, console first. It
     * uses the same licence and grid-master gating as SwitchAction, and additionally needs the
     * port to be connected and the ExtendedSwitchingUtility permission check for that device to
     * pass.
     */
    private static final class DisconnectAction extends AbstractAction {
        private static final String ID = "DisconnectAction.name";
        private final TeraSwitchDataModel model;
        private final UserRightsFeature userRightsFeature;
        private final LookupModifiable lm;
        
        DisconnectAction(LookupModifiable lm, TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
            super(Bundle.DisconnectAction_name());
            putValue(ACTION_COMMAND_KEY, ID);
            this.lm = lm;
            this.model = model;
            this.userRightsFeature = userRightsFeature;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            final Object obj = getValue("Component");
            if (obj instanceof IOPortPanel) {
                final PortData portData = ((IOPortPanel)obj).getPortData();
                final ExtenderData extenderData = portData.getExtenderData();
                if (null != extenderData) {
                    if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToConDevice(extenderData)) {
                        final ConsoleData consoleData = extenderData.getConsoleData();
                        ExtendedSwitchUtility.disconnect(lm, model, consoleData, true);
                    } else if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToCpuDevice(extenderData)) {
                        final CpuData cpuData = extenderData.getCpuData();
                        ExtendedSwitchUtility.disconnect(lm, model, cpuData, true);
                    }
                }
            }
        }
        
        @Override
        public boolean isEnabled() {
            final Object obj = getValue("Component");
            if(obj instanceof IOPortPanel) {
                
                if(!this.model.getLicenseData().hasLicenseJava()) {
                    return false;
                }
                
                final MatrixGridData matrixGridData = this.model.getConfigData().getSystemConfigData().getMatrixGridData();
                if(matrixGridData.isMatrixGridEnabled()) {                
                    if (!this.model.getConfigData().getGridData().isStatusMaster()) {
                        return false;
                    }
                }
                
                final PortData portData = ((IOPortPanel)obj).getPortData();
                final ExtenderData extenderData = portData.getExtenderData();
                
                if (extenderData != null) {
                        if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToConDevice(extenderData)) {
                            final ConsoleData consoleData = extenderData.getConsoleData();
                            return ((IOPortPanel)obj).isConnected() && ExtendedSwitchingUtility.isConDisconnectAllowed(consoleData, userRightsFeature);
                        } else if (de.welberen.draco.tera.datamodel.utils.Utilities.isAssignedToCpuDevice(extenderData)) {
                            final CpuData cpuData = extenderData.getCpuData();
                            return ((IOPortPanel)obj).isConnected() && ExtendedSwitchingUtility.isCpuDisconnectAllowed(cpuData, userRightsFeature);
                        } else {
                            return false;
                        }
                }
            }
            return false;
        }
    }
    
    /**
     * Swaps the panel's tooltip for a raw data table while Ctrl and Alt are held as the mouse
     * enters; otherwise the normal tooltip from createToolTip on the panel is used.
     */
    private static final class PortStatusToolTip extends MouseAdapter {
        
        private final IOPortPanel panel;
        
        public static void install(IOPortPanel panel) {
            panel.addMouseListener(new PortStatusToolTip(panel));
        }
        
        private PortStatusToolTip(IOPortPanel panel) {
            super();
            this.panel = panel;
        }
        
        @Override
        public void mouseEntered(MouseEvent e) {
            // The modifiers are only read on enter and exit, so pressing them while the pointer is
            // already inside changes nothing.
            if(e.isControlDown() && e.isAltDown()) {
                this.panel.setToolTipText(createToolTip());
            }
            else {
                this.panel.updateToolTip();
            }
        }
        
        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving with both keys still held keeps the raw table until the next enter without
            // them.
            if(!e.isControlDown() || !e.isAltDown()) {
                this.panel.updateToolTip();
            }
        }
        
        /**
         * Builds up to three columns: extender raw data and status when an extender is attached,
         * then port raw data with the first status block, then the remaining status flags.
         */
        private String createToolTip() {
            // extender 
            final PortData portData = panel.getPortData();
            final ExtenderData extenderData = portData.getExtenderData();
            
            final ToolTipTableBuilder ttb = new ToolTipTableBuilder();

            if(extenderData != null) {
                ttb.title("Extender Data (Raw Data)");
                ttb.startSub();
                ttb.data("Java Object ID", extenderData.toString());
                ttb.data("ID", String.valueOf(extenderData.getId()));
                ttb.data("Name", extenderData.getName());
                ttb.data("Port", String.valueOf(extenderData.getPort()));
                ttb.data("RPort",String.valueOf(extenderData.getRdPort()));
                ttb.data("Type", "0x" + Integer.toHexString(extenderData.getType()));
                ttb.data("CpuCon", String.valueOf(extenderData.getCpuCon()));
                ttb.endSub();
                
                ttb.title("Status");
                ttb.startSub();
                ttb.data("Online", extenderData.isStatusOnline() ? "x" : "");
                ttb.data("TransparentFixPort", extenderData.isStatusTransparentFixPort() ? "x" : "");
                ttb.data("UniPort", extenderData.isStatusUniPort() ? "x" : "");
                ttb.data("Redundant", extenderData.isStatusRedundant() ? "x" : "");
                ttb.data("Kmv2", extenderData.isStatusLink2() ? "x" : "");
                ttb.data("Local", extenderData.isStatusLocal() ? "x" : "");
                ttb.data("MSC20x2", extenderData.isStatusMsc20x2() ? "x" : "");
                // Configurations whose metadata reports the SNMP version show the remote flags,
                // and only when remote is supported; all others show the LowBW and FixPort flags
                // instead.
                if(extenderData.getConfigDataManager().getConfigMetaData().isSnmpVersion()) {
                    if(extenderData.getConfigDataManager().getConfigMetaData().isSnmpRemoteSupported()) {
                        ttb.data("Remote 1", extenderData.isStatusRemote1() ? "x" : "");
                        ttb.data("Remote 2", extenderData.isStatusRemote2() ? "x" : "");   
                    }
                }
                else {
                    ttb.data("LowBW", extenderData.isStatusLowBw() ? "x" : "");
                    ttb.data("FixPort", extenderData.isStatusFixPort() ? "x" : "");
                }
                ttb.data("UpdateGrid", extenderData.isStatusUpdateGrid() ? "x" : "");
                ttb.data("Active", extenderData.isStatusActive() ? "x" : "");
                ttb.data("HDCP Active", extenderData.isStatusHdcpActive() ? "x" : "");
                ttb.data("ExtStatus", extenderData.isStatusStatusSupported() ? "x" : "");
                ttb.endSub();
                
                ttb.newColumn();
            }
            
            ttb.title("Port Data (Raw Data)");            
            ttb.startSub();
            ttb.data("Use", String.valueOf(portData.getUse()));
            ttb.data("Type", (portData.isStatusMatrix() ? "0x" : "") +portData.getType());
            final String portStatus = Integer.toHexString(portData.getStatus()).toUpperCase();
            // Pads the hex status to eight digits: 0x1A3 gives "1A3", and "00000000" + "1A3" cut
            // at index 3 gives "000001A3"; a negative status already has eight digits and is cut
            // at index 8 unchanged.
            ttb.data("Status","0x" + ("00000000" + portStatus).substring(portStatus.length()));
            ttb.data("Output", String.valueOf(portData.getOutput()));
            ttb.data("Extender", String.valueOf(portData.getExtender()));
            ttb.data("ID", String.valueOf(portData.getOId()));
            ttb.endSub();
           
            ttb.title("Status");
            ttb.startSub();
            ttb.data("Available", portData.isStatusAvailable() ? "x" : "");
            ttb.data("Complete", portData.isStatusComplete() ? "x" : "");
            ttb.data("TxEnabled", portData.isStatusTxEnabled() ? "x" : "");
            ttb.data("RxEnabled", portData.isStatusRxEnabled() ? "x" : "");
            ttb.data("Connected", portData.isStatusConnected() ? "x" : "");
            ttb.data("WithExtID", portData.isStatusWithExtenderId() ? "x" : "");
            ttb.data("WithHostID", portData.isStatusWithHostId() ? "x" : "");
            ttb.data("ResetDone", portData.isStatusResetDone() ? "x" : "");
            ttb.data("OsdActive", portData.isStatusOsdActive() ? "x" : "");
            ttb.data("Released", portData.isStatusReleased() ? "x" : "");
            ttb.data("WithSignal", portData.isStatusWithSignal() ? "x" : "");
            ttb.data("LocalKvm", portData.isStatusLocalKvm() ? "x" : "");
            ttb.data("Secondary", portData.isStatusSecondary() ? "x" : "");
            ttb.data("Extender", portData.isStatusExtender() ? "x" : "");
            ttb.data("Matrix", portData.isStatusMatrix() ? "x" : "");
            ttb.endSub();
            ttb.newColumn();
            ttb.startSub();
            ttb.data(" ", "");
            ttb.data(" ", "");
            ttb.data(" ", "");
            ttb.data(" ", "");
            ttb.data(" ", "");  // filled with empty values to align status beside 1. block
            ttb.data(" ", "");
            ttb.data(" ", "");
            ttb.data(" ", "");
            ttb.data("Error", portData.isStatusError() ? "x" : "");
            ttb.data("3G", portData.isStatusPort3G() ? "x" : "");
            ttb.data("TxDisable", portData.isStatusTxDisable() ? "x" : "");
            ttb.data("TxEnable", portData.isStatusTxEnable() ? "x" : "");
            ttb.data("RxDisable", portData.isStatusRxDisable() ? "x" : "");
            ttb.data("RxEnable", portData.isStatusRxEnable() ? "x" : "");
            ttb.data("GetExtId", portData.isStatusGetExtenderId() ? "x" : "");
            ttb.data("setHostId", portData.isStatusSetHostId() ? "x" : "");
            ttb.data("Activate", portData.isStatusActivate() ? "x" : "");
            ttb.data("Blocked", portData.isStatusBlocked() ? "x" : "");
            ttb.data("Low BW", portData.isStatusLowBandwidth() ? "x" : "");
            ttb.data("IPAPP", portData.isStatusIpApp() ? "x" : "");
            ttb.data("ExtenderStatus", portData.isStatusExtenderStatus() ? "x" : "");
            ttb.data("UpdateGrid", portData.isStatusUpdateGrid() ? "x" : "");
            ttb.endSub();
            
            // The builder collects the titles, sub-blocks and columns added above and returns the
            // finished tooltip text.
            return ttb.build();
        }
        
    }
    
}
