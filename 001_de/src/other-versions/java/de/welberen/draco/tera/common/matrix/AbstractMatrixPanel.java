/*
 * Builds a Swing picture of a matrix switch chassis: one card per I/O module holding a panel per
 * port, plus a CPU card, arranged in a vertical, horizontal or block layout. Port panels, module
 * labels and type panels are cached in maps keyed by index, so building the card groups again
 * reuses them, and listeners on the switch data model refresh those cached pieces when module or
 * control-group data changes. While the panel is on screen, a SwitchingPane takes over the root
 * pane's glass pane and receives mouse events from the whole toolkit for drag switching; during a
 * drag, ports the dragged port may not reach get an access lock. The selected port is held in
 * refPIP, which drives connection-trace highlighting, and removeNotify unhooks the listeners and
 * destroys the cached panels.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.component.ContextMenuAdapter;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.common.matrix.ports.Rs232PortPanel;
import de.welberen.draco.tera.common.matrix.ports.TypePanel;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.openide.util.ImageUtilities;

/**
 * Subclasses assemble their view from createCardGroupPanel and the state kept here. All shared
 * lookups go through the LookupModifiable passed to the constructor.
 */
public abstract class AbstractMatrixPanel extends JPanel implements ObjectListener<PortPanel> {
    /**
     * Used only by ModuleLabel.update, at CONFIG level.
     */
    private final static Logger LOG = Logger.getLogger(AbstractTaskPanePanel.class.getName());
    
    public final static String PROPERTY_PORT_NUMBER_VISIBLE = "AbstractMatrixPanel.PortNumberVisible";

    /**
     * Port panels keyed by global port index; module OId k owns indexes (k-1)*portsPerIO to
     * k*portsPerIO-1. The map is a synchronized wrapper, so every loop over its values is wrapped
     * in synchronized(ioPortPanels), as that wrapper requires for iteration.
     */
    private final Map<Integer, IOPortPanel> ioPortPanels = Collections.synchronizedMap(new HashMap<Integer, IOPortPanel>());
    /**
     * CPU port panels per CpuType: a one-element list, or two elements when the TeraVersion is V2.
     * The block builders read element 0.
     */
    private final Map<CpuType, List<CpuPortPanel>> cpuPortPanels = Collections.synchronizedMap(new EnumMap<CpuType, List<CpuPortPanel>>(CpuType.class));
    /**
     * Module labels keyed by module OId, created lazily by getIoModuleLabel and refreshed by the
     * module-data listener; this map is not synchronized.
     */
    private final Map<Integer, ModuleLabel> ioModuleLabels = new HashMap<Integer, ModuleLabel>();
    /**
     * Type panels keyed by module OId, created lazily by getTypePanel for non-block layouts and
     * refreshed by the module-data listener.
     */
    private final Map<Integer, TypePanel> typePanels = new HashMap<Integer, TypePanel>();
    /**
     * Card background images, loaded once per instance and chosen by addIOCards, addCpuCard and
     * the create*Block methods.
     */
    private final Image cardTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/card_template.png", false).getImage();
    private final Image coverplateTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/coverplate_template.png", false).getImage();
    private final Image cpuTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template.png", false).getImage();
    private final Image cpuLTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpul_template.png", false).getImage();
    private final Image brandingImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/branding_template.png", false).getImage();
    private final Image cpuTemplateBlock48Image = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template_block_48.png", false).getImage();
    private final Image cpuTemplateBlock8Image = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template_block_8.png", false).getImage();
            
    /**
     * Holds the currently selected port panel. Mouse releases on port panels set it, an
     * unavailable status or a failed search clears it, and updateTracing starts from it.
     */
    private final ObjectReference<PortPanel> refPIP = new ObjectReference<PortPanel>();
    /**
     * Becomes true only once initComponent has finished.
     */
    private boolean initialized = false;
    
    private boolean portNumberVisible;
    private boolean redundancyVisible;
    private boolean localPortVisible;
    private boolean portBackgroundColorEnabled;
    
    /**
     * Source of the TeraSwitchDataModel, UserRightsFeature and PropertyFeature used throughout;
     * all are looked up on demand.
     */
    private final LookupModifiable lm;
    /**
     * Kept so removeNotify can unregister the module-data listener with the same instance.
     */
    private PropertyChangeListener listener;
    /**
     * Registered on the switching pane in each addNotify and removed in removeNotify.
     */
    private PropertyChangeListener dragSwitchingListener;
    /**
     * Set to null by removeNotify and created again by addNotify when needed.
     */
    private SwitchingPane switchingPane;
    /**
     * Glass pane in place before this panel was added, put back when the panel leaves its
     * ancestor.
     */
    private Component oldGlassPane;
    /**
     * When false, updateMultiScreen hides the multi-screen control on every port.
     */
    private boolean multiScreenControlVisible = false;
    /**
     * Both routing flags are handed to PortTrace to choose which connection kinds a trace follows.
     */
    private boolean videoRoutingEnabled = true;
    private boolean usbHidRoutingEnabled = true;

    /**
     * Context-menu actions for CPU cards; filled in initComponent and emptied in removeNotify.
     */
    private List<Action> defaultCpuActions;
    /**
     * One shared adapter attached to every CPU card that addCardActions accepts.
     */
    private ContextMenuAdapter cpuCma;
    /**
     * Cards that received cpuCma, so removeNotify can detach it again.
     */
    private final List<CardPanel> cardPanels = new ArrayList<CardPanel>();
    
    /**
     * initComponent runs straight away, so lm must already supply a TeraSwitchDataModel; otherwise
     * getSwitchDataModel() yields null and the listener registration fails.
     */
    public AbstractMatrixPanel(final LookupModifiable lm, boolean portNumberVisible) {
        this.lm = lm;
        this.portNumberVisible = portNumberVisible;
        initComponent();
    }

    /**
     * Registers the model listeners, creates the switching pane, installs the glass-pane swap and
     * builds the CPU actions. Being final, it cannot be overridden and run against a half-built
     * subclass during construction.
     */
    protected final void initComponent() {
        // Module events arrive as indexed events whose index is the module OId, the same key used
        // by ioModuleLabels and typePanels, so only already-created labels and type panels are
        // refreshed; non-indexed events are ignored.
        getSwitchDataModel().addPropertyChangeListener(
                Arrays.asList(new String[] { "SwitchDataModel.ModuleData.Ports",
                                             "SwitchDataModel.ModuleData.Status",
                                             "SwitchDataModel.ModuleData.Type",
                                             "SwitchDataModel.ModuleData.Version"}), listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    ModuleLabel moduleLabel = ioModuleLabels.get( IndexedPropertyChangeEvent.class.cast(evt).getIndex());
                    if(null != moduleLabel) {
                        moduleLabel.update();
                    }
                    TypePanel typePanel = typePanels.get( IndexedPropertyChangeEvent.class.cast(evt).getIndex());
                    if(null != typePanel) {
                        typePanel.update();
                    }
                }
            }
        });
        
        // Any control-group status change recomputes which ports show the multi-screen control.
        getSwitchDataModel().addPropertyChangeListener(
            Arrays.asList(new String[]{ "ControlGroupData.Status" }), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    updateMultiScreen();
                }
        });

        // Created here as well as in addNotify; addNotify only creates one when this field is
        // null.
        switchingPane = new SwitchingPane(lm);
        
        // Swaps the root pane's glass pane for the switching pane while this panel is shown, and
        // restores it afterwards. The listener reads the switchingPane field at event time, so it
        // uses whatever pane addNotify most recently set.
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                final JRootPane rootPane = SwingUtilities.getRootPane(AbstractMatrixPanel.this);
                // Remembered so ancestorRemoved can put it back.
                oldGlassPane = rootPane.getGlassPane();
                oldGlassPane.setVisible(false);
                // If the previous glass pane also listens to toolkit events, it is unregistered so
                // that only the switching pane receives the global mouse events.
                if (oldGlassPane instanceof AWTEventListener) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener((AWTEventListener) oldGlassPane);
                }
                // Toolkit-wide registration: the switching pane sees mouse and motion events from
                // every component, not only from this panel.
                Toolkit.getDefaultToolkit().addAWTEventListener(switchingPane, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
                // Gives the switching pane the parent container that it covers.
                switchingPane.setContentPane(getParent());
                rootPane.setGlassPane(switchingPane);
                switchingPane.setVisible(true);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // Undoes ancestorAdded: stop global events, hide the pane, then put the remembered
                // glass pane back on the root pane.
                Toolkit.getDefaultToolkit().removeAWTEventListener(switchingPane);
                switchingPane.setVisible(false);
                final JRootPane rootPane = SwingUtilities.getRootPane(AbstractMatrixPanel.this);
                rootPane.setGlassPane(oldGlassPane);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {}
        });

        // May be null; RestartCpuBoardAction receives it as found.
        final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);

        defaultCpuActions = new ArrayList<Action>();
        // The restart action is offered only when the config metadata version is at least 196611;
        // below that the action list stays empty.
        if (getSwitchDataModel().getConfigMetaData().getVersion() >= 196611) {
            defaultCpuActions.add(new RestartCpuBoardAction(getSwitchDataModel(), userRightsFeature));
        }
        
        // The adapter shares the same list object, so clearing defaultCpuActions later also
        // empties this menu.
        cpuCma = new ContextMenuAdapter(defaultCpuActions);

        initialized = true;
    }
    
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    /**
     * Recreates the switching pane that removeNotify discarded, then listens for drag switching.
     * The new-value type decides the case: an IOPortPanel means a drag started on that port,
     * anything else means the drag ended.
     */
    @Override
    public void addNotify() {
        if (switchingPane == null) {
            switchingPane = new SwitchingPane(lm);
        }
        super.addNotify();
        switchingPane.addPropertyChangeListener("SwitchingPane.DragSwitching", dragSwitchingListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // extract the new value, in case there is one:
                final Object obj = evt.getNewValue();
                if (obj instanceof IOPortPanel) {
                    // Drag start: lock the ports the dragged port may not be switched to.
                    markAvailable((IOPortPanel) evt.getNewValue(), true);
                } else {
                    // Drag end: with current false, markAvailable only clears every lock.
                    markAvailable(null, false);
                }
            }
        });
    }
    
    /**
     * Reverses addNotify and the model registration, then destroys the cached panels so the next
     * build creates fresh ones.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // The switching pane is unhooked before the field is nulled below, since the global
        // listener holds it by reference.
        switchingPane.removePropertyChangeListener(dragSwitchingListener);
        switchingPane.setVisible(false);
        Toolkit.getDefaultToolkit().removeAWTEventListener(switchingPane);
        // The model may already be gone from the lookup, in which case there is nothing to
        // unregister.
        if(getSwitchDataModel()!=null) {
            getSwitchDataModel().removePropertyChangeListener(
                Arrays.asList(new String[] { "SwitchDataModel.ModuleData.Ports",
                                             "SwitchDataModel.ModuleData.Status",
                                             "SwitchDataModel.ModuleData.Type",
                                             "SwitchDataModel.ModuleData.Version"}), listener);
        }
        // Each port panel is destroyed before the cache is cleared, so getPortIOPanel creates new
        // ones on the next build.
        synchronized(ioPortPanels){
            for(IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.destroy();
            }
            ioPortPanels.clear();
        }
        ioModuleLabels.clear();
        typePanels.clear();
        // CPU port panels are destroyed but stay in the map; addCpuCard replaces the entries when
        // it runs again.
        for(List<CpuPortPanel> cpuPortPanelList : cpuPortPanels.values()) {
            for(CpuPortPanel cpuPortPanel : cpuPortPanelList) {
                cpuPortPanel.destroy();
            }
        }
        // Detaches the shared context menu from every CPU card that addCardActions recorded.
        for(CardPanel cardPanel : cardPanels) {
            cardPanel.removeMouseListener(cpuCma);
        }
        // Empties the shared list that cpuCma displays.
        defaultCpuActions.clear();
        // addNotify creates a new switchingPane when the panel is added again.
        switchingPane = null;
    }
    
    /**
     * Exposes the selection reference so callers can read or observe the selected port.
     */
    public ObjectReference<PortPanel> getRefPIP() {
        return refPIP;
    }
    
    public boolean isPortNumberVisible() {
        return portNumberVisible;
    }

    /**
     * Pushes the flag to every cached port panel; panels created later get it in addIOCards via
     * isPortNumberVisible.
     */
    public void setPortNumberVisible(boolean portNumberVisible) {
        this.portNumberVisible = portNumberVisible;
        synchronized(ioPortPanels){
            for(IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setPortNumberVisible(portNumberVisible);
            }
        }
        repaint();
    }

    /**
     * Stores the flag and recomputes the multi-screen control of each cached port at once.
     */
    public void setMultiSwitchControlVisible(boolean multiScreenControlVisible) {
        this.multiScreenControlVisible = multiScreenControlVisible;
        updateMultiScreen();
    }
    
    public boolean isRedundancyVisible() {
        return redundancyVisible;
    }

    /**
     * Applies to cached I/O port panels only.
     */
    public void setRedundancyVisible(boolean redundancyVisible) {
        this.redundancyVisible = redundancyVisible;
        synchronized(ioPortPanels){
            for(IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setRedundancyVisible(redundancyVisible);
            }
        }
        repaint();
    }

    /**
     * Re-runs the trace from the selected port so the new video filter takes effect at once.
     */
    public void setVideoRoutingEnabled(boolean enabled) {
        videoRoutingEnabled = enabled;
        updateTracing();
    }

    /**
     * Re-runs the trace from the selected port so the new USB HID filter takes effect at once.
     */
    public void setUsbHidRoutingEnabled(boolean enabled) {
        usbHidRoutingEnabled = enabled;
        updateTracing();
    }

    public boolean isLocalPortVisible() {
        return localPortVisible;
    }

    /**
     * Applies to cached I/O port panels only.
     */
    public void setLocalPortVisible(boolean localPortVisible) {
        this.localPortVisible = localPortVisible;
        synchronized(ioPortPanels){
            for(IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setLocalPortVisible(localPortVisible);
            }
        }
        repaint();
    }

    public boolean isPortBackgroundColorEnabled() {
        return portBackgroundColorEnabled;
    }

    /**
     * Unlike the other display flags, this one also reaches the CPU port panels.
     */
    public void setPortBackgroundColorEnabled(boolean enabled) {
        portBackgroundColorEnabled = enabled;
        synchronized(ioPortPanels){
            for(IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setBackgroundColorEnabled(portBackgroundColorEnabled);
            }
        }

        synchronized(cpuPortPanels){
            for(List<CpuPortPanel> cpuPortPanelList : cpuPortPanels.values()) {
                for(CpuPortPanel cpuPortPanel : cpuPortPanelList) {
                    cpuPortPanel.setBackgroundColorEnabled(portBackgroundColorEnabled);
                }
            }
        }
        repaint();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Looked up on every call and null when the lookup holds no model.
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        return lm.getLookup().lookup(TeraSwitchDataModel.class);
    }
    
    /**
     * A new label on every call; CPU labels are not cached.
     */
    private CpuModuleLabel getCpuModuleLabel(CpuType type) {
        return new CpuModuleLabel(type);
    }
    
    /**
     * Cached per module OId; moduleOffset only takes effect when the label is first created, so a
     * later call with another offset reuses the old label.
     */
    private ModuleLabel getIoModuleLabel(int index, int moduleOffset) {
        ModuleLabel moduleLabel = ioModuleLabels.get(index);
        if (null == moduleLabel) {
            moduleLabel = new ModuleLabel(getSwitchDataModel().getSwitchModuleData().getModuleData(index), moduleOffset);
            ioModuleLabels.put(index, moduleLabel);
        }
        return moduleLabel;
    }
    
    /**
     * Created with a last argument of 0 and cached; block layouts build their own uncached
     * TypePanel with 1.
     */
    private TypePanel getTypePanel(int index) {
        TypePanel typePanel = typePanels.get(index);
        if(null == typePanel) {
            typePanel = new TypePanel(lm, getSwitchDataModel(), 
                    getSwitchDataModel().getSwitchModuleData().getModuleData(index), 0);
            typePanels.put(index, typePanel);
        }
        return typePanel;
    }

    /**
     * Returns the cached panel for the port index, or creates one and attaches the listeners that
     * tie it to the selection. moduleData, moduleOffset and layout only matter on first creation;
     * later calls return the existing panel unchanged.
     */
    protected IOPortPanel getPortIOPanel(final ModuleData moduleData, int index, int moduleOffset, CardPanel.Layout layout) {
        IOPortPanel ioPortPanel = ioPortPanels.get(index);
        if (null == ioPortPanel) {
            final IOPortPanel pip = new IOPortPanel(lm, moduleData, index, moduleOffset, layout);
            synchronized(ioPortPanels) {
                ioPortPanels.put(index, pip);
            }

            // Releasing the mouse on the port makes it the sole selected object.
            pip.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getComponent().equals(pip)) {
                        refPIP.setObjects(Arrays.asList(new PortPanel[] { pip }));
                    }
                }
            });

            // When a selected port reports an update and its status is no longer available, the
            // selection is dropped so no trace starts from a dead port.
            pip.addPropertyChangeListener("PortInfoPanel.update", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (pip.equals(refPIP.getObject())) {
                        if(!pip.getPortData().isStatusAvailable()) {
                            refPIP.setObjects(null);
                        }
                    }
                }
            });

            // Any change of the current mark clears the highlights; a new trace is drawn only when
            // the port was marked current.
            pip.addPropertyChangeListener("PortPanel.markAsCurrent",
                                          new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getSource() instanceof IOPortPanel) {
                        /* delete all marks from IPPs */
                        resetMarked();
                        if (Boolean.TRUE.equals(evt.getNewValue())) {
                            updateTracing();
                        }
                    }
                }
            });

            ioPortPanel = pip;
        }
        return ioPortPanel;
    }
    
    /**
     * With current false, every access lock is cleared and nothing else happens. With current true
     * and a port given, ports on the opposite side are locked when the user may not reach them.
     * Example: dragging a console extender port locks each non-USB CPU extender port unless full
     * access, video access or private mode is allowed for that console, CPU and user. Locks are
     * only added in the true case, never removed, so the false call at drag end is what clears
     * them.
     */
    private void markAvailable(IOPortPanel ioPortPanel, boolean current) {
        if (!current) {
            synchronized(ioPortPanels) {
                for (IOPortPanel ipp : ioPortPanels.values()) {
                    ipp.setAccessLock(false);
                }
            }
            repaint();
        }

        if (ioPortPanel == null) {
            return;
        }
        // A port with no extender locks nothing.
        final ExtenderData extenderData = ioPortPanel.getPortData().getExtenderData();
        
        if(null != extenderData && current) {
            // The user comes from the PropertyFeature under "userObject"; without that feature it
            // stays null and is passed on as null.
            final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
            
            UserData userData = null;
            if (null != propertyFeature) {
                userData = (UserData) propertyFeature.getValue("userObject", UserData.class);
            }
            
            synchronized(ioPortPanels) {
                // Dragged port belongs to a console: check every CPU extender port against that
                // console.
                if (Utilities.isAssignedToConDevice(extenderData)) {
                    final ConsoleData consoleData = extenderData.getConsoleData();
                    for (IOPortPanel ipp : ioPortPanels.values()) {
                        final ExtenderData ed = ipp.getPortData().getExtenderData();
                        // USB CPU extenders are skipped and never locked here.
                        if (ed != null && ed.isCpuType() && !ed.isUsbCpuType()) {
                            final CpuData cpuData = ed.getCpuData();
                            // Missing console or CPU data counts as no access and locks the port.
                            if (consoleData != null && cpuData != null) {
                                if (!ExtendedSwitchUtility.isFullAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData) && 
                                    !ExtendedSwitchUtility.isVideoAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData, null) &&
                                    !ExtendedSwitchUtility.isPrivateModeAllowed(getSwitchDataModel(), consoleData, cpuData, userData)) {
                                    ipp.setAccessLock(true);
                                }
                            } else {
                                ipp.setAccessLock(true);
                            }
                        }
                    }
                } else if (Utilities.isAssignedToCpuDevice(extenderData)) {
                    final CpuData cpuData = extenderData.getCpuData();
                    for (IOPortPanel ipp : ioPortPanels.values()) {
                        final ExtenderData ed = ipp.getPortData().getExtenderData();
                        if (ed != null && ed.isConType() && !ed.isUsbConType()) {
                            final ConsoleData consoleData = ed.getConsoleData();
                            if (consoleData != null && cpuData != null) {
                                if (!ExtendedSwitchUtility.isFullAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData) && 
                                    !ExtendedSwitchUtility.isVideoAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData, null) &&
                                    !ExtendedSwitchUtility.isPrivateModeAllowed(getSwitchDataModel(), consoleData, cpuData, userData)) {
                                    ipp.setAccessLock(true);
                                }
                            } else {
                                ipp.setAccessLock(true);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Only an I/O port selection is traced; a CPU port selection or none leaves the highlights
     * untouched. All highlights are cleared first, then PortTrace collects the OIDs of the ports
     * reachable from the source, and each cached panel with a matching OID is highlighted.
     */
    private void updateTracing() {
        if (refPIP.getObject() != null && refPIP.getObject() instanceof IOPortPanel) {
            final IOPortPanel ioPortPanel = (IOPortPanel) refPIP.getObject();
            
            // deactivate all ipps:
            synchronized(ioPortPanels) {
                for (IOPortPanel ipp : ioPortPanels.values()) {
                    ipp.setHighlighted(false);
                }
            }

            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            // Filled by PortTrace as an out-parameter.
            final List<Integer> visitedPortOIDs = new ArrayList<Integer>();

            final PortData srcPortData = ioPortPanel.getPortData();
            // The start argument is the source port's OId plus one, passed exactly as computed
            // here.
            PortTrace.startConnectionTracing(model, srcPortData, srcPortData.getOId() + 1, visitedPortOIDs, videoRoutingEnabled, usbHidRoutingEnabled);

            // mark all visited
            for (int oid : visitedPortOIDs) {
                synchronized(ioPortPanels){
                for (IOPortPanel ipp : ioPortPanels.values()) {
                    final PortData localPortData = ipp.getPortData();
                    if (localPortData != null && localPortData.getOId() == oid) {
                        ipp.setHighlighted(true);
                    }
                }
            }

        }
    }
    }

    /**
     * Puts every cached port panel back into the highlighted state that updateTracing clears; it
     * runs before a new trace and after a failed search.
     */
    protected void resetMarked() {
        synchronized(ioPortPanels){
            for (IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setHighlighted(true);
            }
        }
        repaint();
    }

    /**
     * Unmarks the selected panel and empties the selection; does nothing when nothing is selected.
     */
    protected void resetMarkedCurrent() {
        if (refPIP.getObject() != null) {
            refPIP.getObject().markAsCurrent(false);
            refPIP.setObjects((Collection) null);
        }
    }

    /**
     * Shows a port's multi-screen control when its control group's display is active. The module
     * index is OId / 8 + 1, and the control-group index is OId / 8 * 2 on modules that support
     * eight-screen MSC, otherwise OId / 4. Example: OId 13 gives module 2 and group 2 with
     * eight-screen support, or group 3 without. Ports whose module data is null keep their current
     * state.
     */
    private void updateMultiScreen () {
        synchronized(ioPortPanels){
            for(IOPortPanel ioPortPanel : ioPortPanels.values()) {
                if (multiScreenControlVisible) {
                    final int moduleIdx = ioPortPanel.getPortData().getOId() / 8 + 1;
                    final ModuleData moduleData = getSwitchDataModel().getSwitchModuleData().getModuleData(moduleIdx);

                    if (moduleData != null) {
                        /* get the CGD number */
                        final int cgdIdx = moduleData.isEightScreenMscSupported()
                                ? ioPortPanel.getPortData().getOId() / 8 * 2
                                : ioPortPanel.getPortData().getOId() / 4;

                        // The control group is fetched from the port's own config data manager and
                        // its display state is used directly.
                        final ControlGroupData cgd = ioPortPanel.getPortData().getConfigDataManager().getControlGroupData(cgdIdx);
                        ioPortPanel.setMultiScreenControlVisible(cgd.isDisplayActive());
                    }
                } else {
                    ioPortPanel.setMultiScreenControlVisible(false);
                }
            }
        }
        repaint();
    }
    
    /**
     * Selects the first cached port whose extender matches the data object and reports when none
     * does. A ControlGroupData matches through the first extender of each MSC screen display; any
     * other object matches the extender itself, its console for non-USB console extenders, or its
     * CPU for non-USB CPU extenders.
     */
    public void selectDataObject(DataObject dataObject) {
        boolean found = false;
        synchronized(ioPortPanels){
        for(IOPortPanel ipp : ioPortPanels.values()) {
            final ExtenderData extenderData = ipp.getPortData().getExtenderData();
            if (extenderData != null) {
                // A control group is matched through its screens, never by comparing the extender
                // with the group itself.
                if (dataObject instanceof ControlGroupData) {
                    final ControlGroupData cgd = (ControlGroupData) dataObject;
                    for (final MscScreenData msc : cgd.getMscScreenDatas()) {
                        if (       msc.getDisplay() != null
                                && msc.getDisplay().getExtenderData(0) != null 
                                && extenderData.equals(msc.getDisplay().getExtenderData(0))) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    if (extenderData.equals(dataObject)) {
                        found = true;
                    } else if (extenderData.isConType() && !extenderData.isUsbConType()) {
                        final ConsoleData consoleData = extenderData.getConsoleData();
                        if (consoleData != null && consoleData.equals(dataObject)) {
                            found = true;
                        }
                    } else if (extenderData.isCpuType() && !extenderData.isUsbCpuType()) {
                        final CpuData cpuData = extenderData.getCpuData();
                        if (cpuData != null && cpuData.equals(dataObject)) {
                            found = true;
                        }
                    }
                }
            }
            
            // found is never reset inside the loop, so the first match ends the search via the
            // break below.
            if (!found) {
                continue;
            }
            // If the port is already selected, the selection is emptied first, so the following
            // call goes from empty to this port instead of repeating the same contents.
            if (refPIP.getObjects() != null && refPIP.getObjects().contains(ipp)) {
                refPIP.setObjects(null);
            }
            refPIP.setObjects(Arrays.asList(new PortPanel[] { ipp }));
            break;
        }
        }
        
        // No match: warn the user, then drop the selection and restore the default highlighting.
        if (!found) {
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), 
                    Bundle.AbstractMatrixPanel_selectDataObject_notfound_message(),
                    Bundle.AbstractMatrixPanel_selectDataObject_notfound_title(),
                    JOptionPane.WARNING_MESSAGE);
            resetMarkedCurrent();
            resetMarked();
        }
    }
    
    /**
     * Builds one card group for the given layout. Vertical: I/O cards, then the primary CPU card
     * unless cpuType is NONE, then the V2 CPU card with branding. Horizontal: V2 CPU card first,
     * then I/O cards. Block: I/O cards, then the CPU block. Only the vertical layout uses cpuType.
     * The 2-pixel gray matte border gains its top edge (vertical) or right edge (horizontal and
     * block) only when branded.
     */
    protected final CardGroupPanel createCardGroupPanel(CardPanel.Layout layout, TeraVersion version, Collection<ModuleData> modules, int moduleOffset, CpuType cpuType, CpuType cpuTypeV2, boolean branded) {
        CardGroupPanel cardGroupPanel = new CardGroupPanel(layout, 1);
        if (CardPanel.Layout.VERTICAL == layout) {
            final int insets = 2;

            cardGroupPanel.setBackground(Color.GRAY);

            addIOCards(layout, cardGroupPanel, modules, moduleOffset);
              
            
            if(cpuType!=CpuType.NONE)
                addCpuCard(layout, version, cardGroupPanel, cpuType, false);
            
            addCpuCard(layout, version, cardGroupPanel, cpuTypeV2, true);
            
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(branded? insets : 0, insets, insets, insets, Color.GRAY));
        } else if (CardPanel.Layout.HORIZONTAL == layout) {
            final int insets = 2;

            cardGroupPanel.setBackground(Color.GRAY);
            
            addCpuCard(layout, version, cardGroupPanel, cpuTypeV2, true);
                  
            addIOCards(layout, cardGroupPanel, modules, moduleOffset);
            
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(insets, insets, insets, branded? insets : 0, Color.GRAY));
        } else { // CardPanel.Layout.BLOCK
            final int insets = 2;

            addIOCards(layout, cardGroupPanel, modules, moduleOffset);
            
            addCpuCard(layout, version, cardGroupPanel, cpuTypeV2, true);
                  
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(insets, insets, insets, branded? insets : 0, Color.GRAY));
        }
        
        return cardGroupPanel;
    }
    
    /**
     * Adds one card per module entry: a label plus the list of port components. Three cases: an
     * absent, empty or coverplate slot gets placeholder ports; a module with OId above zero gets
     * its real port panels; any other entry shows only an error text. Module OId k covers port
     * indexes (k-1)*portsPerIO to k*portsPerIO-1, e.g. OId 3 with 8 ports per I/O covers 16 to 23.
     */
    private void addIOCards(CardPanel.Layout layout, CardGroupPanel cardGroupPanel, Collection<ModuleData> modules, int moduleOffset) {
        JComponent label = null;
        List<JComponent> pps = Collections.emptyList();
        
        for (ModuleData moduleData : modules) {
            // A null module, status 0 or the status the inline comment calls coverplate all get
            // the placeholder card.
            if(null == moduleData || moduleData.getStatus() == 0 || 
                    moduleData.getStatus() == 67108864) { // coverplate
                
                // A slot that no longer shows ports may still hold cached port panels; if one of
                // them is the selected port, it is unmarked and the selection cleared.
                if(null != moduleData) {
                    ModuleLabel moduleLabel = getIoModuleLabel(moduleData.getOId(), moduleOffset);
                    
                    final int portsPerIO = getSwitchDataModel().getConfigMetaData().getPortsPerIO();
                    // Same index range and order as the populated case below, so the check sees
                    // the same panels.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO ; i < moduleData.getOId() * portsPerIO ; i++) {
                        IOPortPanel ioPortPanel;
                        synchronized(ioPortPanels){
                            if(CardPanel.Layout.VERTICAL == layout ||
                                    CardPanel.Layout.BLOCK == layout) {
                                ioPortPanel = ioPortPanels.get(i);
                            } else { 
                                // Horizontal layouts read a module's ports in reverse: index k*p -
                                // 1 - i % p. With p = 8 and OId 3, i = 16 gives 23 and i = 23
                                // gives 16.
                                ioPortPanel = ioPortPanels.get(moduleData.getOId() * portsPerIO - 1 - i % portsPerIO);
                            }
                        }
                        if (null != ioPortPanel && ioPortPanel.equals(refPIP.getObject())) {
                            refPIP.getObject().markAsCurrent(false);
                            refPIP.setObjects((Collection) null);
                        }
                    }
                    
                    if(CardPanel.Layout.BLOCK != layout) {
                        label = moduleLabel;
                    } else {
                        label = new TypePanel(lm, getSwitchDataModel(), moduleData, 1);
                    }
                } else {
                    // Null slot: a blank 25 by 25 label in place of a module label.
                    label = new JLabel();
                    label.setSize(new Dimension(25, 25));
                    label.setPreferredSize(new Dimension(25, 25));
                    label.setOpaque(true);
                }
                
                // One 32-pixel-wide placeholder port, transparent for a null slot; block layouts
                // add two more so the slot keeps its width.
                final PortPanel portPanel = new PortPanel(false);
                portPanel.setPreferredSize(new Dimension(32, 0));
                if(null == moduleData) {
                    portPanel.setOpaque(false);                    
                }
                pps = new ArrayList<JComponent>();
                pps.add(portPanel);


                if(layout==CardPanel.Layout.BLOCK) {
                    pps.add(new PortPanel(false));
                    pps.add(new PortPanel(false));
                }
            } else if (moduleData.getOId() > 0) {
                ModuleLabel moduleLabel = getIoModuleLabel(moduleData.getOId(), moduleOffset);

                final int portsPerIO = getSwitchDataModel().getConfigMetaData().getPortsPerIO();

                pps = new ArrayList<JComponent>(portsPerIO);

                for (int i = (moduleData.getOId() - 1) * portsPerIO ; i < moduleData.getOId() * portsPerIO ; i++) {
                    if(CardPanel.Layout.VERTICAL == layout ||
                            CardPanel.Layout.BLOCK == layout) {
                        // Vertical and block layouts show ports in ascending index order.
                        final IOPortPanel ioPortPanel = getPortIOPanel(moduleData, i, moduleOffset, layout);
                        ioPortPanel.setPortNumberVisible(isPortNumberVisible());
                        pps.add(ioPortPanel);
                    } else { 
                        // Horizontal layouts create and show ports in reverse, using the same
                        // formula as the placeholder branch.
                        final IOPortPanel ioPortPanel = getPortIOPanel(moduleData, moduleData.getOId() * portsPerIO - 1 - i % portsPerIO, moduleOffset, layout);
                        ioPortPanel.setPortNumberVisible(isPortNumberVisible());
                        pps.add(ioPortPanel);
                    }
                }
                // Outside block layout, the type panel is inserted in the middle of the port list:
                // with 8 ports per I/O it lands at position 4, between the fourth and fifth port.
                if(CardPanel.Layout.BLOCK != layout) {
                    label = moduleLabel;
                    pps.add(portsPerIO / 2, getTypePanel(moduleData.getOId()));
                } else {
                    // Block layout shows the module type as the card's label, built fresh each
                    // time with a last argument of 1.
                    label = new TypePanel(lm, getSwitchDataModel(), moduleData, 1);                                        
                }
            } else {
                // Neither empty nor numbered: only an error text is shown as the label.
                label = new JLabel("<html><b>Cannot read I/O boards. Please Restart the matrix.");
            }
            
            CardPanel cardPanel;
            
            CardPanel.Builder builder = new CardPanel.Builder(layout);
            
            
            builder = builder.inset(0).components(pps);

            builder = builder.border(false);
            // Block cards have no background image. Otherwise a null slot gets the coverplate
            // image and any nonzero status, including the coverplate status, gets the card image.
            if(CardPanel.Layout.BLOCK == layout) {
                cardPanel = builder.build();
                cardGroupPanel.addCard(label, cardPanel);
            } else {
                if(null == moduleData) {
                    cardPanel = builder.image(coverplateTemplateImage).build();
                    cardGroupPanel.addCard(label, cardPanel);
                } else {
                    cardPanel = builder.image(moduleData.getStatus() != 0 ? cardTemplateImage : coverplateTemplateImage).build();
                    cardGroupPanel.addCard(label, cardPanel);
                }
            }
            
        }
        
        // Block layout only: a filler label in the grid column after the last card, with a very
        // large horizontal weight, takes up the extra width so the cards stay packed at the start.
        // Its column is the port-list size of the last module.
        if(CardPanel.Layout.BLOCK == layout) {
            GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(pps.size(),1).weightx(7 * 100000).weighty(1.0).anchor(GridBagConstraints.SOUTH).fill(GridBagConstraints.BOTH);
            cardGroupPanel.add(new JLabel(), gbcb.build());            
        }
    }
    
    /**
     * Adds the CPU card, or its block equivalent. A CPU is shown only when cpuType is not NONE, a
     * model exists, and whether cpuType is SECONDARY matches whether the system is configured with
     * a secondary CPU. When shown, one CpuPortPanel is made, or two for V2 versions, each
     * selecting itself on mouse release, and they are stored in cpuPortPanels for the block
     * builders.
     */
    private void addCpuCard(CardPanel.Layout layout, TeraVersion version, CardGroupPanel cardGroupPanel, CpuType cpuType, boolean branded) {
        CardPanel cardPanel;
        
        CpuPortPanel cpuPortPanel = null;
        CpuPortPanel cpuPortPanelV2 = null;
        boolean hasCpu = false;
        final TeraSwitchDataModel model =getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class );
        if(cpuType!=CpuType.NONE && model!=null) {
            hasCpu = true;
            // A SECONDARY request is dropped when the system has no secondary CPU, and any other
            // type is dropped when it does.
            if(cpuType == CpuType.SECONDARY && 
                    !model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                hasCpu = false;
            } else if(cpuType != CpuType.SECONDARY &&
                    model.getConfigData().getSystemConfigData().isSecondaryCpu()){
                hasCpu = false;
            }
            if(hasCpu) {
                final CpuPortPanel localCpuPortPanel = new CpuPortPanel(getLookupModifiable(),cpuType);
                localCpuPortPanel.addMouseListener(new MouseAdapter(){
                    @Override
                    public void mouseReleased(MouseEvent e){
                        if (e.getComponent().equals(localCpuPortPanel)) {
                            refPIP.setObjects(Arrays.asList(new PortPanel[]{localCpuPortPanel}));
                        }
                    }
                });
                cpuPortPanel = localCpuPortPanel;
                // Replaced by a two-element list right below for V2 versions.
                cpuPortPanels.put(cpuType, Arrays.asList(cpuPortPanel));            
                if (version.isV2()) {
                    final CpuPortPanel localCpuPortPanelV2 = new CpuPortPanel(getLookupModifiable(),cpuType);
                    localCpuPortPanelV2.addMouseListener(new MouseAdapter(){
                        @Override
                        public void mouseReleased(MouseEvent e){
                            if (e.getComponent().equals(localCpuPortPanelV2)) {
                                refPIP.setObjects(Arrays.asList(new PortPanel[]{localCpuPortPanelV2}));
                            }
                        }
                    });
                    cpuPortPanelV2 = localCpuPortPanelV2;
                    cpuPortPanels.put(cpuType, Arrays.asList(cpuPortPanel, cpuPortPanelV2));
                }
            }
        }
        CardPanel.Builder builder = new CardPanel.Builder(layout);
        builder.border(false);
        // Spacer that takes the card's empty area next to the ports: 145 pixels long for V2, 110
        // (vertical) or 109 (horizontal) otherwise.
        JLabel spacerLabel = new JLabel(" ");
        if (CardPanel.Layout.VERTICAL == layout) {
            if (version.isV2()) {
                spacerLabel.setMinimumSize(new Dimension(10, 145));
                spacerLabel.setPreferredSize(new Dimension(10, 145));
                // Vertical V2 image: the large CPU template when a CPU is shown; without one, the
                // branding image if branded, else the coverplate.
                cardPanel = builder.inset(2)
                        .image(hasCpu ? cpuLTemplateImage : (branded ? brandingImage : coverplateTemplateImage))
                        .components(spacerLabel, cpuPortPanel, cpuPortPanelV2).build();
            } else {
                spacerLabel.setMinimumSize(new Dimension(10, 110));
                spacerLabel.setPreferredSize(new Dimension(10, 110));
                // Vertical non-V2: the same choice, using the standard CPU template.
                cardPanel = builder.inset(2)
                        .image(hasCpu ? cpuTemplateImage : (branded ? brandingImage : coverplateTemplateImage))
                        .components(spacerLabel, cpuPortPanel).build();
            }
            // The context menu is offered only on cards that actually show a CPU.
            if(hasCpu) {
                addCardActions(cardPanel, model);
            }
            cardGroupPanel.addCard(getCpuModuleLabel((hasCpu ? cpuType: CpuType.NONE)), cardPanel);
        } else if (CardPanel.Layout.HORIZONTAL == layout) {
            if (version.isV2()) {
                spacerLabel.setMinimumSize(new Dimension(145, 10));
                spacerLabel.setPreferredSize(new Dimension(145, 10));
                // Horizontal layouts fall back to the branding image whenever no CPU is shown,
                // whether or not branded is set.
                cardPanel = builder.inset(2).image(hasCpu ? cpuLTemplateImage : brandingImage)
                        .components(cpuPortPanel, cpuPortPanelV2, spacerLabel).build();
            } else {
                spacerLabel.setMinimumSize(new Dimension(109, 10));
                spacerLabel.setPreferredSize(new Dimension(109, 10));
                cardPanel = builder.inset(2).image(hasCpu ? cpuTemplateImage : brandingImage)
                        .components(cpuPortPanel, spacerLabel).build();
            }
            if(hasCpu) {
                addCardActions(cardPanel, model);
            }

            cardGroupPanel.addCard(getCpuModuleLabel(hasCpu ? cpuType : CpuType.NONE), cardPanel);
        } else { // CardPanel.Layout.BLOCK
            // Normalized to NONE without a CPU, so the block builders do not read a cpuPortPanels
            // entry that may not exist.
            cpuType = hasCpu ? cpuType : CpuType.NONE;
            // Each version picks a block arrangement; versions not listed get the 48 arrangement.
            switch (version) {
                case MATX008C:
                case MATL008C:
                    create8Block(cardGroupPanel, cpuType);
                    break;
                case MATX048C:
                case MATL048C:
                    create48Block(cardGroupPanel, cpuType);
                    break;
                case MATX080C:
                case MATL080C:
                    create80Block(cardGroupPanel, cpuType);
                    break;
                default:
                    create48Block(cardGroupPanel, cpuType);
                    break;
            }
        }
    }

    /**
     * Attaches the CPU context menu only for admin users and remembers the card so removeNotify
     * can detach it.
     */
    private void addCardActions(CardPanel cardPanel, TeraSwitchDataModel model) {
        final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);

        if (userRightsFeature != null && model != null && userRightsFeature.isAdmin()) {
            cardPanel.addMouseListener(cpuCma);
            cardPanels.add(cardPanel);
        }
    }

    /**
     * Fixed 30-pixel-high filler of the given width for block layouts.
     */
    private JLabel createBlockSpacer(int width){
            JLabel label = new JLabel(" ");
            label.setPreferredSize(new Dimension(width,30));
            return label;
    }
    
    /**
     * 8 block: fixed spacers, an RS232 panel and the CPU port. Without a CPU the image and the CPU
     * slot are null, but the RS232 panel is still added.
     */
    private void create8Block(CardGroupPanel cardGroupPanel, CpuType cpuType){

            CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.BLOCK);
            CardPanel cardPanel = builder.inset(0).border(false)
                            .image(cpuType==CpuType.NONE?null:cpuTemplateBlock8Image)
                            .components(
                                            createBlockSpacer(40),
                                            createBlockSpacer(40),
                                            createBlockSpacer(40),
                                            createBlockSpacer(44),
                                            new Rs232PortPanel(),
                                            cpuType==CpuType.NONE?null:cpuPortPanels.get(cpuType).get(0),
                                            createBlockSpacer(5),
                                            createBlockSpacer(5))
                            .build();
            cardGroupPanel.addCard(null, cardPanel);
    }
    
    /**
     * 48 block: without a CPU, the RS232 panel and the CPU port are replaced by 20-pixel spacers
     * so the widths stay the same, and no image is used.
     */
    private void create48Block(CardGroupPanel cardGroupPanel, CpuType cpuType){
            CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.BLOCK);
            CardPanel cardPanel = builder.inset(0).border(false)
                            .image(cpuType==CpuType.NONE?null:cpuTemplateBlock48Image)
                            .components(
                                            createBlockSpacer(30),
                                            createBlockSpacer(30),
                                            createBlockSpacer(20),
                                            createBlockSpacer(20),
                                            cpuType==CpuType.NONE?createBlockSpacer(20):new Rs232PortPanel(),
                                            cpuType==CpuType.NONE?createBlockSpacer(20):cpuPortPanels.get(cpuType).get(0),
                                            createBlockSpacer(40),
                                            createBlockSpacer(40))
                            .build();
            cardGroupPanel.addCard(null, cardPanel);
    }
    
    /**
     * 80 block: the same components and the same 48 block image as the 48 arrangement.
     */
    private void create80Block(CardGroupPanel cardGroupPanel, CpuType cpuType){
            CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.BLOCK);
            CardPanel cardPanel = builder.inset(0).border(false)
                            .image(cpuType==CpuType.NONE?null:cpuTemplateBlock48Image)
                            .components(
                                            createBlockSpacer(30),
                                            createBlockSpacer(30),
                                            createBlockSpacer(20),
                                            createBlockSpacer(20),
                                            cpuType==CpuType.NONE?createBlockSpacer(20):new Rs232PortPanel(),
                                            cpuType==CpuType.NONE?createBlockSpacer(20):cpuPortPanels.get(cpuType).get(0),
                                            createBlockSpacer(40),
                                            createBlockSpacer(40))
                            .build();
            cardGroupPanel.addCard(null, cardPanel);
    }
    
    /**
     * Label for a CPU card: the text "CPU", or empty for NONE, in a fixed 25 by 25 opaque cell.
     */
    private static class CpuModuleLabel extends JLabel {
        
        private final CpuType type;
        
        public CpuModuleLabel(final CpuType type) {
            this.type = type;
            setHorizontalAlignment(JLabel.CENTER);
            setSize(new Dimension(25, 25));
            setPreferredSize(new Dimension(25, 25));
            setOpaque(true);
            update();
        }
        
        private void update() {
            if(type == CpuType.NONE) {
                setText("");
            } else {
                setText("CPU");
            }
        }
    }
    
    /**
     * Label for an I/O card, refreshed by the module-data listener through update. The version
     * name passed to super is replaced at once by update's text.
     */
    private static class ModuleLabel extends JLabel {
        
        private final ModuleData moduleData;
        private final int moduleOffset;
        
        public ModuleLabel(final ModuleData moduleData, final int moduleOffset) {
            super(moduleData.getVersionName());
            setHorizontalAlignment(JLabel.CENTER);
            this.moduleData = moduleData;
            this.moduleOffset = moduleOffset;
            setSize(new Dimension(30, 25));
            setPreferredSize(new Dimension(30, 25));
            setOpaque(true);
            update();
        }

        private void update() {
            // Shows the slot number relative to the group and the global slot in the tooltip, both
            // two-digit. Example: OId 17 with offset 16 shows "01" and a tooltip built from "17".
            setText(String.format("%02d", moduleData.getOId() - moduleOffset));
            setToolTipText(Bundle.AbstractMatrixPanel_globalSlot(String.format("%02d", moduleData.getOId())));
            // Logged at CONFIG level, so it is hidden unless that level is enabled.
            LOG.log(Level.CONFIG, "ModuleLabel.update() on {0}", moduleData);
        }
    }
}
