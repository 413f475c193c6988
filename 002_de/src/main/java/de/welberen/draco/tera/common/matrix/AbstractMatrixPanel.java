/*
 * Draws a matrix chassis as rows or columns of cards, with one card per I/O module holding its
 * port panels and one card per CPU board, and keeps those cards in step with the switch data model
 * taken from the lookup. Port, label and type panels are cached by index so that model events can
 * update them in place, and removeNotify destroys and clears the port caches. While the panel sits
 * in a window, a SwitchingPane replaces the root pane's glass pane and receives mouse events
 * through the toolkit; drag events from it lock the ports that cannot be switched. refPIP holds
 * the selected port: choosing an I/O port posts it there, and a selection event reruns PortTrace,
 * which highlights every port on the traced connection.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.panel.CardGroupPanel;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.tera.common.matrix.action.RestartCpuBoardAction;
import de.welberen.draco.tera.common.matrix.ports.CpuPortPanel;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.matrix.ports.PortPanel;
import de.welberen.draco.tera.common.matrix.ports.Rs232PortPanel;
import de.welberen.draco.tera.common.matrix.ports.TypePanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;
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
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.openide.util.ImageUtilities;

/**
 * Abstract base for the matrix views; addNotify registers it as a listener on refPIP, so it is
 * told when the selected port panel changes.
 */
public abstract class AbstractMatrixPanel extends JPanel implements ObjectListener<PortPanel> {

    /**
     * Used only by ModuleLabel.update for debug output.
     */
    private final static System.Logger LOG = System.getLogger(AbstractTaskPanePanel.class.getName());
    public static final String PROPERTY_PORT_NUMBER_VISIBLE = "AbstractMatrixPanel.PortNumberVisible";
    /**
     * I/O port panels keyed by global port index: module OId m with p ports per I/O card owns
     * indices (m-1)*p to m*p-1, so module 3 with 8 ports owns 16 to 23. The map is synchronized,
     * but every loop over its values still holds its lock, as Collections.synchronizedMap requires
     * for iteration.
     */
    private final Map<Integer, IOPortPanel> ioPortPanels = Collections.synchronizedMap(new HashMap<>());
    /**
     * One list per CPU type: a single panel, or two when the version is V2. The block card
     * builders read entries 0 and 1 from these lists.
     */
    private final Map<TeraConstants.CpuType, List<CpuPortPanel>> cpuPortPanels = Collections.synchronizedMap(new EnumMap<>(TeraConstants.CpuType.class));
    /**
     * Module labels and type panels cached by module OId; the model listener in initComponent uses
     * the index of an indexed event to find and update them.
     */
    private final Map<Integer, ModuleLabel> ioModuleLabels = new HashMap<>();
    private final Map<Integer, TypePanel> typePanels = new HashMap<>();
    /**
     * Card background images, loaded once for each panel instance; addIOCards and addCpuCard
     * choose among them by module status, CPU presence and layout.
     */
    private final Image cardTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/card_template.png", false).getImage();
    private final Image coverplateTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/coverplate_template.png", false).getImage();
    private final Image cpuTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template.png", false).getImage();
    private final Image cpuLTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpul_template.png", false).getImage();
    private final Image satelliteTemplateImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/satellite_template.png", false).getImage();
    private final Image brandingImage = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/branding_template.png", false).getImage();
    private final Image cpuTemplateBlock40Image = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template_block_40.png", false).getImage();
    private final Image cpuTemplateBlock48Image = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template_block_48.png", false).getImage();
    private final Image cpuTemplateBlock8Image = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/cpu_template_block_8.png", false).getImage();
    /**
     * Currently selected port panel, I/O or CPU. It is set on mouse release or by
     * selectDataObject, cleared when the selected port loses its status, and read by
     * updateTracing.
     */
    private final ObjectReference<PortPanel> refPIP = new ObjectReference<>();
    /**
     * Becomes true only as the last step of initComponent.
     */
    private boolean initialized = false;
    private boolean portNumberVisible;
    private boolean redundancyVisible;
    private boolean localPortVisible;
    private boolean portBackgroundColorEnabled;
    /**
     * Source of the switch data model, the user rights feature and the property feature, each
     * looked up again whenever it is needed.
     */
    private final LookupModifiable lm;
    /**
     * The same listener instance is kept so that removeNotify can unregister it from the model.
     */
    private PropertyChangeListener listener;
    private PropertyChangeListener dragSwitchingListener;
    /**
     * Glass pane used for drag switching. removeNotify sets it to null and addNotify creates a new
     * one.
     */
    private SwitchingPane switchingPane;
    /**
     * Glass pane that was installed before this panel took over; ancestorRemoved puts it back.
     */
    private Component oldGlassPane;
    private boolean multiScreenControlVisible = false;
    private boolean videoRoutingEnabled = true;
    private boolean usbHidRoutingEnabled = true;
    /**
     * Restart actions for the DEFAULT, MASTER and SLAVE CPU types, built in initComponent, cleared
     * in removeNotify and read by addCpuCardAction.
     */
    private Map<TeraConstants.CpuType, Action> defaultCpuActions;
    /**
     * Every context menu adapter and every card panel it was added to are recorded, so that
     * removeNotify can detach all adapters again.
     */
    private final List<ContextMenuAdapter> cpuCmas = new ArrayList<>();
    private final List<CardPanel> cardPanels = new ArrayList<>();

    /**
     * initComponent runs inside the constructor, so the lookup must already hold the switch data
     * model and the user rights feature before the panel is built.
     */
    public AbstractMatrixPanel(LookupModifiable lm, boolean portNumberVisible) {
        this.lm = lm;
        this.portNumberVisible = portNumberVisible;
        initComponent();
    }

    // <editor-fold defaultstate="collapsed" desc="Initialization">
    protected final void initComponent() {
        // Listens for port, status, type and firmware changes of modules. The model is
        // dereferenced without a null check, so a lookup without a TeraSwitchDataModel fails here.
        getSwitchDataModel().addPropertyChangeListener(
                Arrays.asList(new String[]{"SwitchDataModel.ModuleData.Ports",
                "SwitchDataModel.ModuleData.Status",
                "SwitchDataModel.ModuleData.Type",
                "SwitchDataModel.ModuleData.FirmwareString"}),
                listener = evt -> {
                    // Only indexed events carry the module OId. A module without a cached label or
                    // type panel, because it was never drawn, is skipped.
                    if (evt instanceof IndexedPropertyChangeEvent) {
                        final ModuleLabel moduleLabel = ioModuleLabels.get(IndexedPropertyChangeEvent.class.cast(evt).getIndex());
                        if (null != moduleLabel) {
                            moduleLabel.update();
                        }
                        final TypePanel typePanel = typePanels.get(IndexedPropertyChangeEvent.class.cast(evt).getIndex());
                        if (null != typePanel) {
                            typePanel.update();
                        }
                    }
                });
        // A change in control group status shows or hides the multi-screen indicators on every I/O
        // port panel.
        getSwitchDataModel().addPropertyChangeListener(
                Arrays.asList(new String[]{"ControlGroupData.Status"}),
                evt -> updateMultiScreen());
        // Created here for the first use; addNotify makes a new one only when removeNotify has set
        // the field to null.
        switchingPane = new SwitchingPane(lm);
        // Replaces the window's glass pane while this panel has an ancestor and restores the old
        // one when it loses it.
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(final AncestorEvent event) {
                final JRootPane rootPane = SwingUtilities.getRootPane(AbstractMatrixPanel.this);
                // The current glass pane is saved and hidden. If it also listens to AWT events,
                // for example a switching pane left by another matrix panel, it is removed from
                // the toolkit so that only one pane receives global mouse events.
                oldGlassPane = rootPane.getGlassPane();
                oldGlassPane.setVisible(false);
                if (oldGlassPane instanceof AWTEventListener) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener((AWTEventListener) oldGlassPane);
                }
                // Registering with the toolkit lets the pane see every mouse and mouse-motion
                // event in the application, including drags that cross child port panels.
                Toolkit.getDefaultToolkit().addAWTEventListener(switchingPane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                // The pane is given this panel's parent as its content, then installed and shown.
                switchingPane.setContentPane(AbstractMatrixPanel.this.getParent());
                rootPane.setGlassPane(switchingPane);
                switchingPane.setVisible(true);
            }

            @Override
            public void ancestorRemoved(final AncestorEvent event) {
                // The toolkit listener is removed before the old glass pane returns, so the hidden
                // switching pane receives no more events.
                Toolkit.getDefaultToolkit().removeAWTEventListener(switchingPane);
                switchingPane.setVisible(false);
                final JRootPane rootPane = SwingUtilities.getRootPane(AbstractMatrixPanel.this);
                rootPane.setGlassPane(oldGlassPane);
            }

            @Override
            public void ancestorMoved(final AncestorEvent event) {
            }
        });

        // May be null; it is passed as it is into each restart action.
        final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
        // Only three CPU types get an action; addCpuCardAction looks up any other type, SECONDARY
        // for example, in this map as well.
        this.defaultCpuActions = new HashMap<>();
        defaultCpuActions.put(TeraConstants.CpuType.DEFAULT, new RestartCpuBoardAction(lm, TeraConstants.CpuType.DEFAULT, userRightsFeature));
        defaultCpuActions.put(TeraConstants.CpuType.MASTER, new RestartCpuBoardAction(lm, TeraConstants.CpuType.MASTER, userRightsFeature));
        defaultCpuActions.put(TeraConstants.CpuType.SLAVE, new RestartCpuBoardAction(lm, TeraConstants.CpuType.SLAVE, userRightsFeature));

        // Set last, so isInitialized reports true only once all listeners and actions exist.
        initialized = true;
    }
    // </editor-fold>

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    // <editor-fold defaultstate="collapsed" desc="Add/Remove Notify">
    public void addNotify() {
        // After removeNotify the field is null; creating a new pane here lets the panel be shown
        // again. ancestorAdded reads the field when it fires, so it uses this new instance.
        if (switchingPane == null) {
            switchingPane = new SwitchingPane(lm);
        }
        super.addNotify();
        // A drag that carries an IOPortPanel locks every port that its device may not be switched
        // to. Any other value, such as the end of a drag, clears all locks.
        switchingPane.addPropertyChangeListener("SwitchingPane.DragSwitching", dragSwitchingListener = evt -> {
            final Object obj = evt.getNewValue();
            if (obj instanceof IOPortPanel) {
                markAvailable((IOPortPanel) evt.getNewValue(), true);
            } else {
                markAvailable(null, false);
            }
        });
        // The port selection listener that removeNotify drops is registered again.
        getRefPIP().removeObjectListener(this);
        getRefPIP().addObjectListener(this);
    }

    /**
     * Tears down in the reverse order of setup. After this the port caches are empty, so the next
     * createCardGroupPanel builds new panels.
     */
    public void removeNotify() {
        super.removeNotify();
        switchingPane.removePropertyChangeListener(dragSwitchingListener);
        switchingPane.setVisible(false);
        Toolkit.getDefaultToolkit().removeAWTEventListener(switchingPane);
        // Unlike initComponent, this checks for a missing model, because the lookup may no longer
        // hold one during teardown.
        if (getSwitchDataModel() != null) {
            getSwitchDataModel().removePropertyChangeListener(
                    Arrays.asList(new String[]{"SwitchDataModel.ModuleData.Ports",
                    "SwitchDataModel.ModuleData.Status",
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.FirmwareString"}),
                    listener);
        }
        // Each I/O port panel is destroyed before the cache is emptied; the caller holds the map
        // lock for the whole loop.
        synchronized (ioPortPanels) {
            for (IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.destroy();
            }
            ioPortPanels.clear();
        }
        // Emptying these caches makes getIoModuleLabel and getTypePanel build new components the
        // next time cards are created.
        ioModuleLabels.clear();
        typePanels.clear();

        for (List<CpuPortPanel> cpuPortPanelList : cpuPortPanels.values()) {
            for (CpuPortPanel cpuPortPanel : cpuPortPanelList) {
                cpuPortPanel.destroy();
            }
        }

        // Every recorded adapter is removed from every recorded card panel. AWT ignores the
        // removal of a listener that a component does not have, so pairs that were never joined do
        // no harm.
        for (CardPanel cardPanel : cardPanels) {
            for (ContextMenuAdapter cpuCma : cpuCmas) {
                cardPanel.removeMouseListener(cpuCma);
            }
        }
        defaultCpuActions.clear();
        switchingPane = null;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters/Setters">
    public ObjectReference<PortPanel> getRefPIP() {
        return refPIP;
    }

    public boolean isPortNumberVisible() {
        return portNumberVisible;
    }

    /**
     * The value is pushed to the existing port panels; addIOCards copies it onto each port panel
     * it lays out later through isPortNumberVisible.
     */
    public void setPortNumberVisible(boolean portNumberVisible) {
        this.portNumberVisible = portNumberVisible;
        synchronized (ioPortPanels) {
            for (final IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setPortNumberVisible(portNumberVisible);
            }
        }
        repaint();
    }
    
    /**
     * The visibility of each port's indicator is recomputed at once from its control group.
     */
    public void setMultiSwitchControlVisible(boolean multiScreenControlVisible) {
        this.multiScreenControlVisible = multiScreenControlVisible;
        updateMultiScreen();
    }

    public boolean isRedundancyVisible() {
        return redundancyVisible;
    }

    /**
     * Pushes the flag to each I/O port panel that exists now and repaints.
     */
    public void setRedundancyVisible(boolean redundancyVisible) {
        this.redundancyVisible = redundancyVisible;
        synchronized (ioPortPanels) {
            for (final IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setRedundancyVisible(redundancyVisible);
            }
        }
        repaint();
    }

    /**
     * Retraces the selected port at once, so that the highlights show only the routing kinds that
     * are enabled.
     */
    public void setVideoRoutingEnabled(boolean enabled) {
        this.videoRoutingEnabled = enabled;
        updateTracing();
    }

    /**
     * Same as setVideoRoutingEnabled, for USB/HID routes.
     */
    public void setUsbHidRoutingEnabled(boolean enabled) {
        this.usbHidRoutingEnabled = enabled;
        updateTracing();
    }

    public boolean isLocalPortVisible() {
        return localPortVisible;
    }

    /**
     * Pushes the flag to each I/O port panel that exists now and repaints.
     */
    public void setLocalPortVisible(boolean localPortVisible) {
        this.localPortVisible = localPortVisible;
        synchronized (ioPortPanels) {
            for (final IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setLocalPortVisible(localPortVisible);
            }
        }
        repaint();
    }

    public boolean isPortBackgroundColorEnabled() {
        return portBackgroundColorEnabled;
    }

    /**
     * Unlike the other toggles, this also reaches the CPU port panels, holding each map's lock
     * while it walks that map.
     */
    public void setPortBackgroundColorEnabled(boolean enabled) {
        this.portBackgroundColorEnabled = enabled;
        synchronized (ioPortPanels) {
            for (final IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setBackgroundColorEnabled(portBackgroundColorEnabled);
            }
        }
        synchronized (cpuPortPanels) {
            for (List<CpuPortPanel> cpuPortPanelList : cpuPortPanels.values()) {
                for (CpuPortPanel cpuPortPanel : cpuPortPanelList) {
                    cpuPortPanel.setBackgroundColorEnabled(portBackgroundColorEnabled);
                }
            }
        }
        repaint();
    }

    /**
     * @return <code>true</code> once {@link #initComponent()} has completed.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * get the switch data model from the lookup
     *
     * @return switch data model
     */
    public final TeraSwitchDataModel getSwitchDataModel() {
        // Returns null when the lookup holds no model; only removeNotify and addCpuCard check for
        // that.
        return lm.getLookup().lookup(TeraSwitchDataModel.class);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Convenience Methods">
    private CpuModuleLabel getCpuModuleLabel(TeraConstants.CpuType type) {
        // A new label is built on every call; CPU labels are not cached.
        return new CpuModuleLabel(type);
    }

    /**
     * return a label for a {@link ModuleData}
     *
     * @param index index of {@link ModuleData}
     * @return label
     */
    private ModuleLabel getIoModuleLabel(int index, int moduleOffset) {
        // The first call for a module OId creates the label and fixes its moduleOffset; later
        // calls return the cached label even when they pass a different offset.
        ModuleLabel moduleLabel = ioModuleLabels.get(index);
        if (null == moduleLabel) {
            moduleLabel = new ModuleLabel(getSwitchDataModel().getSwitchModuleData().getModuleData(index), moduleOffset);
            ioModuleLabels.put(index, moduleLabel);
        }
        return moduleLabel;
    }

    /**
     * return the panel which displays the module type for a {@link ModuleData}
     *
     * @param index index of {@link ModuleData}
     * @return type panel
     */
    private TypePanel getTypePanel(int index, CardPanel.Layout layout, boolean lineBreak) {
        // Cached per module OId like the module labels; layout and lineBreak from the first call
        // stay in effect for later calls.
        TypePanel typePanel = typePanels.get(index);
        if (null == typePanel) {
            typePanel = new TypePanel(lm, getSwitchDataModel(), getSwitchDataModel().getSwitchModuleData().getModuleData(index), layout, lineBreak);
            typePanels.put(index, typePanel);
        }
        return typePanel;
    }

    /**
     * Returns the cached panel for this port index, or builds one with three listeners.
     * moduleData, moduleOffset and layout are used only when the panel is built.
     */
    protected IOPortPanel getPortIOPanel(final ModuleData moduleData, final int index, int moduleOffset, CardPanel.Layout layout) {
        IOPortPanel ioPortPanel = ioPortPanels.get(index);
        if (null == ioPortPanel) {

            final IOPortPanel newPanel = new IOPortPanel(lm, moduleData, index, moduleOffset, layout);

            synchronized (ioPortPanels) {
                ioPortPanels.put(index, newPanel);
            }

            newPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getComponent().equals(newPanel)) {
                        // Only releases on the panel itself count. The selection is posted to the
                        // request processor instead of being set on the calling thread.
                        TeraRequestProcessor.getDefault(lm).post(() -> refPIP.setObjects(Arrays.asList(new PortPanel[]{newPanel})));
                    }
                }
            });

            // When the selected port reports an update and its status is no longer available, the
            // selection is cleared on the request processor.
            newPanel.addPropertyChangeListener("PortInfoPanel.update", evt -> {
                if (newPanel.equals(refPIP.getObject())) {
                    TeraRequestProcessor.getDefault(lm).post(() -> {
                        if (!newPanel.getPortData().isStatusAvailable()) {
                            refPIP.setObjects(null);
                        }
                    });
                }
            });

            // Any selection change first sets every port back to highlighted. Only a selection to
            // true then runs updateTracing, which dims all ports and lights the traced path; a
            // deselection leaves every port highlighted.
            newPanel.addPropertyChangeListener("PortPanel.selected", evt -> {
                if (evt.getSource() instanceof IOPortPanel) {
                    resetMarked();
                    if (Boolean.TRUE.equals(evt.getNewValue())) {
                        updateTracing();
                    }
                }
            });
            ioPortPanel = newPanel;
        }
        return ioPortPanel;
    }

    /**
     * With current false, all locks are cleared and the method then returns at one of the later
     * checks. With current true, locks are added for the ports that the dragged port's device
     * cannot reach, on top of any locks that are already set.
     */
    private void markAvailable(IOPortPanel ioPortPanel, boolean current) {
        if (!current) {
            synchronized (ioPortPanels) {
                for (IOPortPanel panel : ioPortPanels.values()) {
                    panel.setAccessLock(false);
                }
            }
            repaint();
        }
        // The end-of-drag call from addNotify passes null and false and stops here, after the
        // locks were cleared.
        if (ioPortPanel == null) {
            return;
        }

        final ExtenderData extenderData = ioPortPanel.getPortData().getExtenderData();

        // A port with no extender behind it locks nothing.
        if (null == extenderData || !current) {
            return;
        }

        // The user object is optional: without a PropertyFeature, null is passed to every access
        // check.
        final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);

        UserData userData = null;
        if (null != propertyFeature) {
            userData = propertyFeature.getValue("userObject", UserData.class);
        }

        synchronized (ioPortPanels) {
            if (Utilities.isAssignedToConDevice(extenderData)) {

                final ConsoleData consoleData = extenderData.getConsoleData();

                for (IOPortPanel panel : ioPortPanels.values()) {

                    final ExtenderData ed = panel.getPortData().getExtenderData();
                    // A dragged console device is checked only against CPU-type ports that are not
                    // USB; every other port stays unlocked.
                    if (ed == null || !ed.isCpuType() || ed.isUsbCpuType()) {
                        continue;
                    }

                    final CpuData cpuData = ed.getCpuData();
                    // When either side has no data, the target cannot be checked and is locked.
                    if ((consoleData == null) || (cpuData == null)) {
                        panel.setAccessLock(true);
                        continue;
                    }

                    /* check the access rights */
                    if (!(ExtendedSwitchingUtility.isFullAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData)
                            || ExtendedSwitchingUtility.isVideoAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData, null)
                            || ExtendedSwitchingUtility.isPrivateModeAllowed(getSwitchDataModel(), consoleData, cpuData, userData))) {

                        // A CPU port is locked only when all three checks fail; full access, video
                        // access or private mode each keeps it open.
                        panel.setAccessLock(true);
                    }
                }

            } else if (Utilities.isAssignedToCpuDevice(extenderData)) {

                // The mirror case: a dragged CPU device is checked against each non-USB console
                // port with the same three checks.
                final CpuData cpuData = extenderData.getCpuData();

                for (IOPortPanel panel : ioPortPanels.values()) {

                    final ExtenderData ed = panel.getPortData().getExtenderData();
                    if (ed == null || !ed.isConType() || ed.isUsbConType()) {
                        continue;
                    }

                    final ConsoleData consoleData = ed.getConsoleData();
                    if ((consoleData == null) || (cpuData == null)) {
                        panel.setAccessLock(true);
                        continue;
                    }

                    /* check the access rights */
                    if (!(ExtendedSwitchingUtility.isFullAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData)
                            || ExtendedSwitchingUtility.isVideoAccessAllowed(getSwitchDataModel(), consoleData, cpuData, userData, null)
                            || ExtendedSwitchingUtility.isPrivateModeAllowed(getSwitchDataModel(), consoleData, cpuData, userData))) {

                        // Locked when none of full access, video access or private mode is allowed
                        // between this console and the dragged CPU.
                        panel.setAccessLock(true);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless an I/O port is selected, so selecting a CPU panel leaves the highlights
     * as they are. PortTrace is reset before each trace, and the OIds it visits are collected in
     * visitedPortOIDs.
     */
    private void updateTracing() {
        if (refPIP.getObject() != null && refPIP.getObject() instanceof IOPortPanel) {

            final IOPortPanel ioPortPanel = (IOPortPanel) refPIP.getObject();

            synchronized (ioPortPanels) {
                for (final IOPortPanel panel : ioPortPanels.values()) {
                    // Every port is dimmed first, so that after the trace only the visited ports
                    // are highlighted.
                    panel.setHighlighted(false);
                }
            }
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            final List<Integer> visitedPortOIDs = new ArrayList<>();

            final PortData srcPortData = ioPortPanel.getPortData();
            PortTrace.reset();

            PortTrace.startConnectionTracing(
                    model,
                    srcPortData,
                    srcPortData.getOId() + 1,
                    visitedPortOIDs,
                    videoRoutingEnabled,
                    usbHidRoutingEnabled);

            // Each visited OId is matched against all panels, taking the map lock once per OId;
            // panels without port data are skipped, and repeated OIds only set the same highlight
            // again.
            for (int oid : visitedPortOIDs) {

                synchronized (ioPortPanels) {
                    for (final IOPortPanel panel : ioPortPanels.values()) {

                        final PortData localPortData = panel.getPortData();

                        if (localPortData == null) {
                            continue;
                        }

                        if (localPortData.getOId() == oid) {
                            panel.setHighlighted(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets every port to highlighted, which is the state in which no port is dimmed.
     */
    protected void resetMarked() {
        synchronized (ioPortPanels) {
            for (IOPortPanel ioPortPanel : ioPortPanels.values()) {
                ioPortPanel.setHighlighted(true);
            }
        }
        repaint();
    }

    /**
     * The panel is deselected before the reference is emptied; with nothing selected, nothing
     * happens.
     */
    protected void resetMarkedCurrent() {
        if (refPIP.getObject() != null) {
            refPIP.getObject().setSelected(false);
            refPIP.setObjects(null);
        }
    }

    /**
     * The module index assumes 8 ports per module: port OId 13 gives 13/8+1 = 2. The control group
     * index is (OId/8)*2 when the module supports eight-screen MSC, giving 2, and OId/4 otherwise,
     * giving 3. A port whose module data is missing keeps its current state.
     */
    private void updateMultiScreen() {
        synchronized (ioPortPanels) {
            for (IOPortPanel ioPortPanel : ioPortPanels.values()) {
                if (multiScreenControlVisible) {
                    final int moduleIdx = (ioPortPanel.getPortData().getOId() / 8) + 1;
                    final ModuleData moduleData = getSwitchDataModel().getSwitchModuleData().getModuleData(moduleIdx);
                    if (moduleData != null) {
                        final int cgdIdx = moduleData.isEightScreenMscSupported() ? (ioPortPanel.getPortData().getOId() / 8) * 2 : ioPortPanel.getPortData().getOId() / 4;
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
     * Walks the port panels in map order and selects the first one that matches; if none matches,
     * it warns and clears both the selection and the dimming.
     */
    public void selectDataObject(final DataObject dataObject) {
        boolean found = false;

        synchronized (ioPortPanels) {
            for (IOPortPanel panel : ioPortPanels.values()) {
                final ExtenderData extenderData = panel.getPortData().getExtenderData();
                if (extenderData != null) {

                    // A control group matches a port whose extender equals extender 0 of the
                    // display of any of the group's MSC screens.
                    if (dataObject instanceof ControlGroupData) {
                        final ControlGroupData cgd = (ControlGroupData) dataObject;
                        final MscScreenData[] mscScreenDatas = cgd.getMscScreenDatas();
                        for (final MscScreenData msc : mscScreenDatas) {
                            if ((msc.getDisplay() != null) && (msc.getDisplay().getExtenderData(0) != null) && extenderData.equals(msc.getDisplay().getExtenderData(0))) {
                                found = true;
                                // This break leaves only the screen loop; the found flag is
                                // handled below.
                                break;
                            }
                        }
                    } else if (extenderData.equals(dataObject)) {
                        found = true;
                    } else if ((extenderData.isConType() || extenderData.isUniConType()) && !extenderData.isUsbConType()) {
                        final ConsoleData consoleData = extenderData.getConsoleData();
                        if (consoleData != null && consoleData.equals(dataObject)) {
                            found = true;
                        }
                    } else if (extenderData.isCpuType() || extenderData.isUniCpuType()) {
                        if (!extenderData.isUsbCpuType()) {
                            final CpuData cpuData = extenderData.getCpuData();
                            if (cpuData != null && cpuData.equals(dataObject)) {
                                found = true;
                            }
                        }
                    }
                }

                if (!found) {
                    // nothing found yet
                    continue;
                }

                // When this panel is already selected, the reference is emptied first, so that
                // setObjects below starts from an empty reference.
                if (refPIP.getObjects() != null && refPIP.getObjects().contains(panel)) {
                    refPIP.setObjects(null);
                }
                refPIP.setObjects(Arrays.asList(new PortPanel[]{panel}));
                break;
            }
        }
        // The dialog appears only when no panel in the whole map matched.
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
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="create CardGroupPanel">
    /**
     * create a card group panel containing the I/O cards and the CPU card(s)
     * of the matrix.
     *
     * @param layout layout of the card
     * @param version matrix version
     * @param moduleDatas collection of module datas
     * @param moduleOffset offset subtracted from the module number shown in the labels
     * @param sCpuType display the type of the tera slave CPU card
     * @param mCpuType display the type of the tera master CPU card
     * @param borderOnTop whether to paint the closing border side
     * @return card group panel
     */
    protected final CardGroupPanel createCardGroupPanel(CardPanel.Layout layout, TeraConstants.TeraVersion version, Collection<ModuleData> moduleDatas, final int moduleOffset, TeraConstants.CpuType sCpuType, TeraConstants.CpuType mCpuType, final boolean borderOnTop) {
        // VERTICAL adds the I/O cards, then the slave CPU unless its type is NONE, then a
        // satellite or master card, and shows the top border only when borderOnTop is set. Every
        // other layout draws the top edge and uses borderOnTop for the right edge: HORIZONTAL puts
        // the CPU first, BLOCK8 puts it between modules 0-2 and 3-4, and the rest put it last.
        // sCpuType is used only by VERTICAL.
        final CardGroupPanel cardGroupPanel = new CardGroupPanel(layout, 1);
        if (CardPanel.Layout.VERTICAL == layout) {
            cardGroupPanel.setBackground(Color.GRAY);
            addIOCards(layout, cardGroupPanel, moduleDatas, moduleOffset, false);
            if (sCpuType != TeraConstants.CpuType.NONE) {
                addCpuCard(layout, version, cardGroupPanel, sCpuType, false);
            }
            if (mCpuType == TeraConstants.CpuType.SATELLITE) {
                addSatelliteCard(version, cardGroupPanel);
            } else {
                addCpuCard(layout, version, cardGroupPanel, mCpuType, true);
            }
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(borderOnTop ? 2 : 0, 2, 2, 2, Color.GRAY));
        } else if (CardPanel.Layout.HORIZONTAL == layout) {
            cardGroupPanel.setBackground(Color.GRAY);
            addCpuCard(layout, version, cardGroupPanel, mCpuType, true);
            addIOCards(layout, cardGroupPanel, moduleDatas, moduleOffset, false);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, borderOnTop ? 2 : 0, Color.GRAY));
        } else if (CardPanel.Layout.BLOCK8 == layout) {
            // The collection is copied to a list to allow slicing by position in iteration order;
            // BLOCK8 needs at least five entries, or subList throws.
            addIOCards(layout, cardGroupPanel, new ArrayList<>(moduleDatas).subList(0, 3), moduleOffset, false);
            addCpuCard(layout, version, cardGroupPanel, mCpuType, true);
            addIOCards(layout, cardGroupPanel, new ArrayList<>(moduleDatas).subList(3, 5), moduleOffset, true);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, borderOnTop ? 2 : 0, Color.GRAY));
        } else {
            addIOCards(layout, cardGroupPanel, moduleDatas, moduleOffset, true);
            addCpuCard(layout, version, cardGroupPanel, mCpuType, true);
            cardGroupPanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, borderOnTop ? 2 : 0, Color.GRAY));
        }
        return cardGroupPanel;
    }

    /**
     * Builds one card per entry. Missing, status-0 or ERROR modules get a placeholder card,
     * modules with a positive OId get their port panels, and any other entry gets a message label
     * in place of a header.
     */
    private void addIOCards(CardPanel.Layout layout, CardGroupPanel cardGroupPanel, Collection<ModuleData> moduleDatas, final int moduleOffset, boolean addSpacer) {
        // create a card for the I/O card
        List<JComponent> pps = Collections.emptyList();
        for (final ModuleData moduleData : moduleDatas) {
            JComponent label;
            // A module with status 0 or ERROR is drawn like an empty slot, but it still gets its
            // label, and a selection inside it is cleared.
            if (null == moduleData || moduleData.getStatus() == 0 || moduleData.getStatus() == TeraConstants.Module.Status.ERROR) {
                if (null != moduleData) {
                    final ModuleLabel moduleLabel = getIoModuleLabel(moduleData.getOId(), moduleOffset);
                    final int portsPerIO = getSwitchDataModel().getConfigMetaData().getPortsPerIO();
                    // Walks the module's port range, for example 16 to 23 for OId 3 with 8 ports.
                    // Horizontal layouts reverse the order with OId*p-1-(i%p), so i = 16 gives 23
                    // and i = 23 gives 16.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                        final IOPortPanel ioPortPanel;
                        synchronized (ioPortPanels) {
                            if (CardPanel.Layout.VERTICAL == layout || CardPanel.Layout.BLOCK8 == layout || CardPanel.Layout.BLOCK16 == layout) {
                                ioPortPanel = ioPortPanels.get(i);
                            } else {
                                ioPortPanel = ioPortPanels.get(moduleData.getOId() * portsPerIO - 1 - (i % portsPerIO));
                            }
                        }
                        // clear the current selection if it belongs to this module
                        if (ioPortPanel != null && ioPortPanel.equals(refPIP.getObject())) {
                            refPIP.getObject().setSelected(false);
                            refPIP.setObjects(null);
                        }
                    }
                    // Block layouts label a failed module with a new, uncached type panel; the
                    // other layouts use its module label.
                    if (CardPanel.Layout.BLOCK8 == layout || CardPanel.Layout.BLOCK16 == layout) {
                        label = new TypePanel(lm, getSwitchDataModel(), moduleData, layout);
                    } else {
                        label = moduleLabel;
                    }
                } else {
                    // An empty slot gets a blank 25x25 header.
                    label = new JLabel();
                    label.setSize(new Dimension(25, 25));
                    label.setPreferredSize(new Dimension(25, 25));
                    label.setOpaque(true);
                }
                // A single 32-pixel-wide placeholder stands in for the ports. It is transparent
                // for an empty slot, and the block layouts get three placeholders in all.
                final PortPanel portPanel = new PortPanel(false);
                portPanel.setPreferredSize(new Dimension(32, 0));
                if (null == moduleData) {
                    portPanel.setOpaque(false);
                }
                pps = new ArrayList<>();
                pps.add(portPanel);

                if (layout == CardPanel.Layout.BLOCK8 || layout == CardPanel.Layout.BLOCK16) {
                    pps.add(new PortPanel(false));
                    pps.add(new PortPanel(false));
                }
            } else {
                if (null != moduleData && moduleData.getOId() > 0) {
                    final int portsPerIO = getSwitchDataModel().getConfigMetaData().getPortsPerIO();
                    pps = new ArrayList<>(portsPerIO);
                    final ModuleLabel moduleLabel = getIoModuleLabel(moduleData.getOId(), moduleOffset);
                    // The same index mapping as above: ascending indices for vertical and block
                    // layouts, reversed within the module for the rest.
                    for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                        if (CardPanel.Layout.VERTICAL == layout || CardPanel.Layout.BLOCK8 == layout || CardPanel.Layout.BLOCK16 == layout) {
                            final IOPortPanel ioPortPanel = getPortIOPanel(moduleData, i, moduleOffset, layout);
                            // Cached panels are reused across calls, so the current port-number
                            // setting is applied again to each one.
                            ioPortPanel.setPortNumberVisible(isPortNumberVisible());
                            pps.add(ioPortPanel);
                        } else {
                            final IOPortPanel ioPortPanel = getPortIOPanel(moduleData, moduleData.getOId() * portsPerIO - 1 - (i % portsPerIO), moduleOffset, layout);
                            ioPortPanel.setPortNumberVisible(isPortNumberVisible());
                            pps.add(ioPortPanel);
                        }
                    }
                    // BLOCK8 puts the cached type panel before the ports under a blank header.
                    // BLOCK16 uses a new vertical type panel as the header. Other layouts use the
                    // module label and insert the type panel at portsPerIO/2, which is after the
                    // fourth port when there are 8.
                    if (CardPanel.Layout.BLOCK8 == layout) {
                        label = new JLabel("           ");
                        pps.add(0, getTypePanel(moduleData.getOId(), layout, false));
                    } else if (CardPanel.Layout.BLOCK16 == layout) {
                        label = new TypePanel(lm, getSwitchDataModel(), moduleData, CardPanel.Layout.VERTICAL);
                    } else {
                        label = moduleLabel;
                        pps.add(portsPerIO / 2, getTypePanel(moduleData.getOId(), layout, true));
                    }
                } else {
                    label = new JLabel("<html><b>Cannot read I/O boards. Please Restart the matrix.");
                }
            }
            // Every header, whichever branch made it, gets the matrix background colour from
            // UIManager.
            label.setBackground(UIManager.getColor("matrixPanelBackground"));

            CardPanel.Builder builder = new CardPanel.Builder(layout);
            builder = builder.inset(0).components(pps);
            builder = builder.border(false);

            // Block cards have no image. An empty slot shows the cover plate. Otherwise status 0
            // gives the cover plate and any other status, ERROR included, gives the card template.
            if (CardPanel.Layout.BLOCK8 == layout || CardPanel.Layout.BLOCK16 == layout) {
                final CardPanel cardPanel = builder.build();
                cardGroupPanel.addCard(label, cardPanel);
            } else if (null == moduleData) {
                final CardPanel cardPanel = builder.image(coverplateTemplateImage).build();
                cardGroupPanel.addCard(label, cardPanel);
            } else {
                final CardPanel cardPanel = builder.image(moduleData.getStatus() != 0 ? cardTemplateImage : coverplateTemplateImage).build();
                cardGroupPanel.addCard(label, cardPanel);
            }
        }

        // The spacer is placed after the cards already present; its very large horizontal weight
        // lets it take almost all spare width of the grid bag layout.
        if (addSpacer) {
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(cardGroupPanel.getComponentCount(), 1).weightx(700000).weighty(1).anchor(GridBagConstraints.SOUTH).fill(GridBagConstraints.BOTH);
            final JLabel spacerLabel = new JLabel(CardPanel.Layout.BLOCK8 == layout ? "           " : "");
            cardGroupPanel.add(spacerLabel, gbcb.build());
        }
    }

    /**
     * hasCpu is true when the type is not NONE and a model exists, unless redundancy is off and
     * the type does not fit the configuration: SECONDARY needs isSecondaryCpu true, and any other
     * type needs it false. With redundancy on, both kinds are shown.
     */
    private void addCpuCard(CardPanel.Layout layout, final TeraConstants.TeraVersion version, final CardGroupPanel cardGroupPanel, TeraConstants.CpuType cpuType, boolean hasBrandingImage) {
        CpuPortPanel cpuPortPanel = null;
        CpuPortPanel cpuPortPanel2 = null;

        boolean hasCpu = false;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (cpuType != TeraConstants.CpuType.NONE && model != null) {
            hasCpu = true;
            final boolean isRedactive = model.getConfigData().getSystemConfigData().isRedactive();
            if (cpuType == TeraConstants.CpuType.SECONDARY && !model.getConfigData().getSystemConfigData().isSecondaryCpu() && !isRedactive) {
                hasCpu = false;
            } else if (cpuType != TeraConstants.CpuType.SECONDARY && model.getConfigData().getSystemConfigData().isSecondaryCpu() && !isRedactive) {
                hasCpu = false;
            }
            if (hasCpu) {
                // The second panel for V2 versions gets the opposite boolean from the first.
                final CpuPortPanel localCpuPortPanel = new CpuPortPanel(getLookupModifiable(), cpuType, CardPanel.Layout.VERTICAL == layout || CardPanel.Layout.BLOCK8 == layout);
                localCpuPortPanel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        if (e.getComponent().equals(localCpuPortPanel)) {
                            // Unlike I/O ports, a CPU selection is set directly on the thread that
                            // handles the event.
                            refPIP.setObjects(Arrays.asList(new PortPanel[]{localCpuPortPanel}));
                        }
                    }
                });
                cpuPortPanel = localCpuPortPanel;
                // Each call replaces the list for this type; for V2 versions it is replaced again
                // with a two-element list.
                cpuPortPanels.put(cpuType, Arrays.asList(new CpuPortPanel[]{cpuPortPanel}));
                if (version.isV2()) {
                    final CpuPortPanel localCpuPortPanel2 = new CpuPortPanel(getLookupModifiable(), cpuType, CardPanel.Layout.VERTICAL != layout && CardPanel.Layout.BLOCK8 != layout);
                    localCpuPortPanel2.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseReleased(MouseEvent e) {
                            if (e.getComponent().equals(localCpuPortPanel2)) {
                                refPIP.setObjects(Arrays.asList(new PortPanel[]{localCpuPortPanel2}));
                            }
                        }
                    });
                    cpuPortPanel2 = localCpuPortPanel2;
                    cpuPortPanels.put(cpuType, Arrays.asList(new CpuPortPanel[]{cpuPortPanel, cpuPortPanel2}));
                }
            }
        }

        final CardPanel.Builder builder = new CardPanel.Builder(layout);
        builder.border(false);
        final JLabel spacerLabel = new JLabel(" ");
        // V2 cards use the taller 145-pixel spacer, the large CPU image and both panels. Without a
        // CPU, VERTICAL falls back to the branding image when hasBrandingImage is set and to the
        // cover plate otherwise.
        if (CardPanel.Layout.VERTICAL == layout) {
            final CardPanel cardPanel;
            if (version.isV2()) {
                spacerLabel.setMinimumSize(new Dimension(10, 145));
                spacerLabel.setPreferredSize(new Dimension(10, 145));
                cardPanel = builder.inset(2).image(hasCpu ? cpuLTemplateImage : hasBrandingImage ? brandingImage : coverplateTemplateImage).components(spacerLabel, cpuPortPanel, cpuPortPanel2).build();
            } else {
                spacerLabel.setMinimumSize(new Dimension(10, 110));
                spacerLabel.setPreferredSize(new Dimension(10, 110));
                cardPanel = builder.inset(2).image(hasCpu ? cpuTemplateImage : hasBrandingImage ? brandingImage : coverplateTemplateImage).components(spacerLabel, cpuPortPanel).build();
            }
            // The restart context menu is attached only to cards that show a CPU.
            if (hasCpu) {
                addCpuCardAction(cardPanel, model, cpuType);
            }
            cardGroupPanel.addCard(getCpuModuleLabel(hasCpu ? cpuType : TeraConstants.CpuType.NONE), cardPanel);
        } else if (CardPanel.Layout.HORIZONTAL == layout) {
            final CardPanel cardPanel;
            if (version.isV2()) {
                spacerLabel.setMinimumSize(new Dimension(145, 10));
                spacerLabel.setPreferredSize(new Dimension(145, 10));
                cardPanel = builder.inset(2).image(hasCpu ? cpuLTemplateImage : brandingImage).components(cpuPortPanel, cpuPortPanel2, spacerLabel).build();
            } else {
                spacerLabel.setMinimumSize(new Dimension(109, 10));
                spacerLabel.setPreferredSize(new Dimension(109, 10));
                cardPanel = builder.inset(2).image(hasCpu ? cpuTemplateImage : brandingImage).components(cpuPortPanel, spacerLabel).build();
            }
            if (hasCpu) {
                addCpuCardAction(cardPanel, model, cpuType);
            }
            cardGroupPanel.addCard(getCpuModuleLabel(hasCpu ? cpuType : TeraConstants.CpuType.NONE), cardPanel);
        } else {
            // The block builders read cpuPortPanels, so they rely on the panels registered earlier
            // in this method for the same cpuType, which exist only when the card has a CPU.
            cpuType = hasCpu ? cpuType : TeraConstants.CpuType.NONE;
            // MATX008C and MATL008C get the 8 block, the L040/080/160 versions the 40 block, and
            // MATX080C the 80 block with BLOCK16; every other version uses the 48 block.
            switch (version) {
                case MATX008C, MATL008C ->
                    create8Block(cardGroupPanel, cpuType);
                case MATL040C, MATL080C, MATL160C ->
                    create40Block(cardGroupPanel, cpuType);
                case MATX048C ->
                    create48Block(cardGroupPanel, cpuType);
                case MATX080C ->
                    create80Block(cardGroupPanel, cpuType, CardPanel.Layout.BLOCK16);
                default ->
                    create48Block(cardGroupPanel, cpuType);
            }
        }
    }

    /**
     * The satellite card has no ports; its label reads CPU because its type is not NONE.
     */
    private void addSatelliteCard(final TeraConstants.TeraVersion version, final CardGroupPanel cardGroupPanel) {
        final CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.VERTICAL);
        builder.border(false);
        final CardPanel cardPanel = builder.inset(2).image(satelliteTemplateImage).build();
        cardGroupPanel.addCard(getCpuModuleLabel(TeraConstants.CpuType.SATELLITE), cardPanel);
    }

    /**
     * Only admins get the menu. Both the adapter and the card are recorded so that removeNotify
     * can detach them.
     */
    private void addCpuCardAction(final CardPanel cardPanel, TeraSwitchDataModel model, final TeraConstants.CpuType cpuType) {
        final UserRightsFeature userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);
        if (userRightsFeature != null && model != null && userRightsFeature.isAdmin()) {
            final Action action = defaultCpuActions.get(cpuType);
            final ContextMenuAdapter cpuCma = new ContextMenuAdapter(Arrays.asList(new Action[]{action}));
            cpuCmas.add(cpuCma);
            cardPanel.addMouseListener(cpuCma);
            cardPanels.add(cardPanel);
        }
    }

    /**
     * Blank label with a fixed height of 30, used to pad the block cards.
     */
    private JLabel createBlockSpacer(final int width) {
        final JLabel label = new JLabel(" ");
        label.setPreferredSize(new Dimension(width, 30));
        return label;
    }

    /**
     * Four spacers, an RS-232 panel, the CPU panel and two narrow spacers. With type NONE the
     * image is dropped and null is passed in place of the CPU panel.
     */
    private void create8Block(final CardGroupPanel cardGroupPanel, TeraConstants.CpuType cpuType) {
        final CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.BLOCK16);
        final CardPanel cardPanel = builder.inset(0).border(false).image(cpuType == TeraConstants.CpuType.NONE ? null : cpuTemplateBlock8Image)
                .components(createBlockSpacer(40), createBlockSpacer(40), createBlockSpacer(40), createBlockSpacer(44), new Rs232PortPanel(), cpuType == TeraConstants.CpuType.NONE ? null : cpuPortPanels.get(cpuType).get(0), createBlockSpacer(5), createBlockSpacer(5)).build();
        cardGroupPanel.addCard(null, cardPanel);
    }

    /**
     * Reads entries 0 and 1 of this type's list, and entry 1 exists only when addCpuCard stored a
     * V2 pair. Spacers replace both panels when the type is NONE or no CPU panel was stored.
     */
    private void create40Block(final CardGroupPanel cardGroupPanel, TeraConstants.CpuType cpuType) {
        final CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.BLOCK8);
        final CardPanel cardPanel = builder.inset(0).border(false).image(cpuType == TeraConstants.CpuType.NONE ? null : cpuTemplateBlock40Image)
                .components((cpuType == TeraConstants.CpuType.NONE || cpuPortPanels.isEmpty()) ? createBlockSpacer(20) : cpuPortPanels.get(cpuType).get(0), (cpuType == TeraConstants.CpuType.NONE || cpuPortPanels.isEmpty()) ? createBlockSpacer(20) : cpuPortPanels.get(cpuType).get(1), createBlockSpacer(40)).build();
        cardGroupPanel.addCard(null, cardPanel);
    }

    /**
     * Without a CPU, spacers take the places of the RS-232 panel and the CPU panel and no image is
     * drawn.
     */
    private void create48Block(final CardGroupPanel cardGroupPanel, TeraConstants.CpuType cpuType) {
        final CardPanel.Builder builder = new CardPanel.Builder(CardPanel.Layout.BLOCK16);
        final CardPanel cardPanel = builder.inset(0).border(false).image(cpuType == TeraConstants.CpuType.NONE ? null : cpuTemplateBlock48Image)
                .components(createBlockSpacer(30), createBlockSpacer(30), createBlockSpacer(20), createBlockSpacer(20), cpuType == TeraConstants.CpuType.NONE ? createBlockSpacer(20) : new Rs232PortPanel(), cpuType == TeraConstants.CpuType.NONE ? createBlockSpacer(20) : cpuPortPanels.get(cpuType).get(0), createBlockSpacer(40), createBlockSpacer(40)).build();
        cardGroupPanel.addCard(null, cardPanel);
    }

    /**
     * Same contents and image as the 48 block; only the layout comes from the caller.
     */
    private void create80Block(final CardGroupPanel cardGroupPanel, TeraConstants.CpuType cpuType, final CardPanel.Layout layout) {
        final CardPanel.Builder builder = new CardPanel.Builder(layout);
        final CardPanel cardPanel = builder.inset(0).border(false).image(cpuType == TeraConstants.CpuType.NONE ? null : cpuTemplateBlock48Image)
                .components(createBlockSpacer(30), createBlockSpacer(30), createBlockSpacer(20), createBlockSpacer(20), cpuType == TeraConstants.CpuType.NONE ? createBlockSpacer(20) : new Rs232PortPanel(), cpuType == TeraConstants.CpuType.NONE ? createBlockSpacer(20) : cpuPortPanels.get(cpuType).get(0), createBlockSpacer(40), createBlockSpacer(40)).build();
        cardGroupPanel.addCard(null, cardPanel);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="inner classes">
    /**
     * small label for a module type
     */
    private static class CpuModuleLabel extends JLabel {

        private final TeraConstants.CpuType type;

        CpuModuleLabel(TeraConstants.CpuType type) {
            this.type = type;
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setSize(new Dimension(25, 25));
            this.setPreferredSize(new Dimension(25, 25));
            this.setOpaque(true);
            this.setBackground(UIManager.getColor("matrixPanelBackground"));
            update();
        }

        /**
         * Type NONE shows an empty header; every other type, SATELLITE included, shows CPU.
         */
        private void update() {

            if (type == TeraConstants.CpuType.NONE) {
                setText("");
            } else {
                setText("CPU");
            }
        }
    }

    /**
     * small label for a IO module type
     */
    private static class ModuleLabel extends JLabel {

        private final ModuleData moduleData;
        private final int moduleOffset;

        ModuleLabel(final ModuleData moduleData, final int moduleOffset) {
            super(moduleData.getFirmwareName());
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.moduleData = moduleData;
            this.moduleOffset = moduleOffset;
            this.setSize(new Dimension(30, 25));
            this.setPreferredSize(new Dimension(30, 25));
            this.setOpaque(true);
            update();
        }

        /**
         * Called from the constructor and by the model listener. OId 12 with offset 8 shows 04,
         * while the tooltip gets 12. An offset above the OId gives a negative number such as -1.
         */
        private void update() {

            setText(String.format("%02d", moduleData.getOId() - moduleOffset));
            setToolTipText(Bundle.AbstractMatrixPanel_globalSlot(String.format("%02d", moduleData.getOId())));
            LOG.log(System.Logger.Level.DEBUG, "ModuleLabel.update() on {0}", moduleData);
        }
    }
    // </editor-fold>
}
