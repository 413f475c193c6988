/*
 * Shows a supergrid as a NetBeans Visual Library graph: each matrix is a node, its ports are pins,
 * and each grid line between ports is an edge. The scene listens to SuperGridDataModel and turns
 * its property events into addNode, addPin, addEdge and the matching removals, so widgets follow
 * model changes rather than being built directly. A JSON layout is read from the device or the
 * demo model during construction, and saveConfiguration writes positions and lines back. Edit mode
 * is toggled through a property event and swaps actions on the scene and on every widget.
 * updatePanel merges recolouring requests from any thread into refreshView runs on the event
 * thread.
 */
package de.welberen.draco.tera.supergrid.scene;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.supergrid.JPanelSuperGridView;
import de.welberen.draco.tera.supergrid.action.SwitchOverGridAction;
import de.welberen.draco.tera.supergrid.action.ZoomAction;
import de.welberen.draco.tera.supergrid.data.GridLineData;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.data.PortData;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;
import de.welberen.draco.tera.supergrid.widget.GridLineWidget;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.AnchorShape;
import org.netbeans.api.visual.anchor.PointShape;
import org.netbeans.api.visual.graph.GraphPinScene;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.api.visual.widget.general.IconNodeWidget;
import org.openide.util.ImageUtilities;

/**
 * The type parameters map nodes to MatrixData, edges to GridLineData and pins to PortData. The
 * scene is also its own PropertyChangeListener, for both model events and its own edit-mode event.
 */
public class SuperGridViewScene extends GraphPinScene<MatrixData, GridLineData, PortData> implements Zoomable, Destroyable, PropertyChangeListener {

    private static final System.Logger LOG = System.getLogger(SuperGridViewScene.class.getName());

    /**
     * Icon for the drag-and-drop hint shown outside edit mode; it is loaded once when the class
     * initialises.
     */
    private static final Image DRAGANDDROP = ImageUtilities.loadImageIcon("de/welberen/draco/tera/supergrid/resources/draganddrop.png", false).getImage();

    /**
     * File name of the stored layout, which both configuration methods read from and write to in
     * the device's config/ directory.
     */
    public static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTS.getExtension();

    /**
     * Names of events fired through pcs. Of these three, the scene's own propertyChange handles
     * only the edit-mode name.
     */
    public static final String PROPERTY_EDITMODE_ENABLED = "SuperGridViewScene.EditModeEnabled";
    public static final String PROPERTY_INITIALIZED = "SuperGridViewScene.Initialized";
    public static final String PROPERTY_SELECTED = "SuperGridViewScene.Selected";

    /**
     * Colour for free grid lines, read from the theme once at class load; lines in use are drawn
     * blue.
     */
    private static final Color GREEN = UIManager.getColor("MatrixFullAccessColor");
    
    /**
     * Shared lookup. The scene and its data model are published into it, and it supplies the
     * switch model, the grid panel and the status-bar item.
     */
    private final LookupModifiable lm;
    /**
     * Together these merge updatePanel calls. needsUpdate records that a refresh is wanted, and
     * isRunning that one is already queued or running, so a burst of calls yields one refresh plus
     * at most one follow-up.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    private final AtomicBoolean needsUpdate = new AtomicBoolean();

    private final LayerWidget mainLayer; 
    private final LayerWidget connectionLayer; 
    private final LayerWidget interactionLayer; 
    private final LayerWidget switchLayer;
    private final LayerWidget backgroundLayer;
    private final Widget switchInfo;
    /**
     * Created lazily the first time edit mode is switched on, then reused on later switches.
     */
    private LabelWidget editInfo = null;
    
    /**
     * Event channel for this scene's own properties. It is also handed to the select providers and
     * used by setEditModeEnabled and the Initializer.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    private final WidgetSelectProvider widgetSelectionProvider;

    /**
     * Actions built once and shared by all widgets. updateEditMode and the attach methods add or
     * remove the edit-only ones per widget.
     */
    private final WidgetAction addPopupMenuAction;
    private final WidgetAction gridLinePopupMenuAction;
    private final WidgetAction connectAction;
    private final WidgetAction moveAction;
    private final WidgetAction switchOverGridAction;
    private final ZoomAction zoomAction;

    /**
     * Read by the attach methods, so widgets created while editing get the edit actions at once.
     */
    private boolean editModeEnabled = false;
    /**
     * Set from the tab panel while loading and reused as the destination by saveConfiguration. It
     * stays null in demo mode.
     */
    private String hostname;

    /**
     * Owned by this scene: created here, listened to, and destroyed in destroy.
     */
    private final SuperGridDataModel superGridDataModel;    

    public SuperGridViewScene(LookupModifiable lm) {
        super();
        this.lm = lm; 
        
        // Plain theme background. initGrids replaces it with a tiled grid while in edit mode.
        setBackground(UIManager.getColor("viewBackground"));
        
        superGridDataModel = new SuperGridDataModel();
        // Registered before loadConfiguration, so matrices and lines created while loading arrive
        // through propertyChange and get widgets.
        superGridDataModel.addPropertyChangeListener(this);
        
        lm.addLookupItem(this);
        lm.addLookupItem(superGridDataModel);
        
        mainLayer = new LayerWidget(this);
        connectionLayer = new LayerWidget(this);
        switchLayer = new LayerWidget(this);
        interactionLayer = new LayerWidget(this);
        backgroundLayer = new LayerWidget(this);
        backgroundLayer.addChild(switchInfo = createSwitchInfo());
        
        // Layers paint in the order added, bottom to top: background hints, matrices, the switch
        // layer, grid lines, and finally the interaction layer that holds alignment guides and the
        // temporary connection line.
        addChild (backgroundLayer);
        addChild(mainLayer);
        addChild(switchLayer);
        addChild(connectionLayer);        
        addChild(interactionLayer);        
        
        widgetSelectionProvider = new WidgetSelectProvider(mainLayer, connectionLayer, pcs);

        // Move aligns a matrix against the others in mainLayer and draws its guides in
        // interactionLayer; the connect action draws its drag line in the same layer.
        moveAction = ActionFactory.createAlignWithMoveAction(mainLayer, interactionLayer, ActionFactory.createDefaultAlignWithMoveDecorator());
        connectAction = ActionFactory.createConnectAction(interactionLayer, new SceneConnectProvider());
        addPopupMenuAction = ActionFactory.createPopupMenuAction(new AddPopupMenuProvider(lm));
        gridLinePopupMenuAction = ActionFactory.createPopupMenuAction(new GridLinePopupMenuProvider(lm));    

        // Scene-level actions: selection on empty space, zoom, and switchOverGridAction, which
        // updateEditMode removes in edit mode.
        getActions().addAction(ActionFactory.createSelectAction(new SceneSelectProvider(mainLayer, connectionLayer, pcs)));
        getActions().addAction(zoomAction = new ZoomAction(false));
        getActions().addAction(switchOverGridAction = new SwitchOverGridAction(lm));
        
        // Loading runs before the scene listens to its own pcs, so none of its own events are
        // handled during construction.
        loadConfiguration();
        
        // Goes through the overload below, which also hooks the zoom action, so the scene hears
        // both its own pcs events and the zoom action's events.
        addPropertyChangeListener(this);
    }
    
    /**
     * Builds a tiled background from the theme's grid icon. The icon is drawn into an RGB buffer
     * of the same size, which a TexturePaint then repeats across the scene; a 16x16 icon, for
     * example, tiles every 16 pixels. This runs on each switch into edit mode.
     */
    private void initGrids() {
        Image sourceImage = ImageIconLoader.getImageIcon(
                "de/welberen/draco/tera/supergrid/resources/defaultui/16x16/grid.png", 
                "de/welberen/draco/tera/supergrid/resources/darkui/16x16/grid.png")
                .getImage();
        
        int width = sourceImage.getWidth(null);
        int height = sourceImage.getHeight(null);        
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(sourceImage, 0, 0, null);
        graphics.dispose();

        TexturePaint paintBackground = new TexturePaint(image, new Rectangle(0, 0, width, height));
        setBackground(paintBackground);
        
        // Repaint and validate so the new paint shows without waiting for some other change.
        repaint();
        revalidate(false);
        validate();
    }    
    
    /**
     * Builds the hint shown outside edit mode: an icon with a caption, above a second grey label,
     * stacked vertically and transparent so the background shows through.
     */
    private Widget createSwitchInfo() {      
        final Widget w = new Widget(this);
        w.setLayout(LayoutFactory.createVerticalFlowLayout());
        w.setOpaque(false);
        
        IconNodeWidget inw = new IconNodeWidget(this, IconNodeWidget.TextOrientation.BOTTOM_CENTER);
        inw.setImage(DRAGANDDROP);
        inw.setLabel(Bundle.SuperGridViewScene_switch_info1());
        LabelWidget lw = inw.getLabelWidget();        
        lw.setFont(getFont().deriveFont(12f));
        lw.setForeground(Color.GRAY);
        w.addChild(inw);
        
        // Re-anchors the hint on every validation to 10 px from the left and 100 px above the
        // bottom of the visible area. With a visible rectangle at y 200 that is 600 high and scene
        // bounds at y 0, the hint lands at y 700.
        getScene().addSceneListener(new Scene.SceneListener() {
            @Override
            public void sceneRepaint() {
            }
            
            @Override
            public void sceneValidating() {
                // Skipped while the scene has no bounds yet, as happens before its first layout.
                if (getScene() != null && getScene().getBounds() != null) {
                    int height = getScene().getView().getVisibleRect().y + getScene().getView().getVisibleRect().height;
                    w.setPreferredLocation(new Point(getScene().getBounds().x + 10, getScene().getBounds().y + height - 100));
                }
            }

            @Override
            public void sceneValidated() {
            }
        });
        
        LabelWidget lw2 = new LabelWidget(this, Bundle.SuperGridViewScene_switch_info2());
        lw2.setFont(getFont().deriveFont(12f));
        lw2.setForeground(Color.GRAY);   
        w.addChild(lw2);
        
        return w;
    }
    
    /**
     * Builds the large light-grey edit-mode banner. The listener below replaces its fixed starting
     * location on each validation.
     */
    private LabelWidget createEditInfo() {
        final LabelWidget lw = new LabelWidget(this, Bundle.SuperGridViewScene_config_mode());
        lw.setFont(getFont().deriveFont(48f));
        lw.setForeground(Color.LIGHT_GRAY);   
        lw.setPreferredLocation(new Point(10,50));
        
        getScene().addSceneListener(new Scene.SceneListener() {
            @Override
            public void sceneRepaint() {
            }
            
            @Override
            public void sceneValidating() {
                // Same anchoring as the switch hint, but 20 px above the bottom of the visible
                // area.
                if (getScene() != null && getScene().getBounds() != null) {
                    int height = getScene().getView().getVisibleRect().y + getScene().getView().getVisibleRect().height;
                    lw.setPreferredLocation(new Point(getScene().getBounds().x + 10, getScene().getBounds().y + height - 20));
                }
            }

            @Override
            public void sceneValidated() {
            }
        });        
        
        return lw;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    /**
     * Only fires the event; widgets change when propertyChange receives it and calls
     * updateEditMode. PropertyChangeSupport drops the event when old and new values are equal, so
     * setting the same mode twice does nothing.
     */
    public void setEditModeEnabled(boolean enabled) {
        
        boolean oldValue = editModeEnabled;
        
        editModeEnabled = enabled;
        
        pcs.firePropertyChange(PROPERTY_EDITMODE_ENABLED, oldValue, enabled);
    }

    /**
     * Applies the current mode to the scene and to every existing widget. It swaps the scene popup
     * and switch-over actions, exchanges the hint and the banner, and changes the background. It
     * also adds or removes the move, connect and grid-line popup actions on each matrix, port and
     * line. Widgets created later get the same actions from the attach methods.
     */
    private void updateEditMode() {
        if (isEditModeEnabled()) {
            getActions().addAction(addPopupMenuAction);            
            getActions().removeAction(switchOverGridAction);
            backgroundLayer.removeChild(switchInfo);
            if(editInfo == null) {
                editInfo = createEditInfo();
            }
            backgroundLayer.addChild(editInfo);
            initGrids();
        } else {
            getActions().removeAction(addPopupMenuAction);
            getActions().addAction(switchOverGridAction);
            backgroundLayer.addChild(switchInfo);
            backgroundLayer.removeChild(editInfo);
            setBackground(UIManager.getColor("viewBackground"));
        }

        // Outside edit mode, ports lose the connect action and are also disabled.
        for (Widget w : mainLayer.getChildren()) {
            if (w instanceof MatrixWidget) {
                if (!isEditModeEnabled()) {
                    for (Widget p : ((MatrixWidget)w).getMembers()) {
                        p.getActions().removeAction(connectAction);
                        p.setEnabled(false);
                    }
                    w.getActions().removeAction(moveAction);
                } else {
                    for (Widget p : ((MatrixWidget)w).getMembers()) {
                        p.getActions().addAction(connectAction);
                        p.setEnabled(true);
                    }
                    w.getActions().addAction(moveAction);
                }
            }
        }
        
        for (Widget w : connectionLayer.getChildren()) {
            if (w instanceof GridLineWidget) {
                if (isEditModeEnabled()) {
                    ((GridLineWidget)w).getActions().addAction(gridLinePopupMenuAction);
                } else {                
                    ((GridLineWidget)w).getActions().removeAction(gridLinePopupMenuAction);                
                }
            }
        }
        
        // Validate so the hint, banner and background changes are laid out.
        validate();
    }
    
    /**
     * Stops listening before destroying the model, so the scene does not react to the model's
     * teardown.
     */
    @Override
    public void destroy() {
        if (superGridDataModel != null) {
            superGridDataModel.removePropertyChangeListener(this);
            superGridDataModel.destroy();
        }
    }
    
    
    /**
     * Requests a grid-line recolour and may be called from any thread. The flag is set first, and
     * only the caller that flips isRunning posts a task; that task clears the flag and queues
     * refreshView on the event thread. Calls arriving meanwhile only set the flag, and refreshView
     * posts once more if the flag is set. Ten rapid calls therefore give one or two refreshes.
     */
    public void updatePanel() {
        needsUpdate.set(true);
        if (isRunning.compareAndSet(false, true)) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                if (needsUpdate.compareAndSet(true, false)) {
                    SwingUtilities.invokeLater(this::refreshView);
                }
            });
        }        
    }

    /**
     * Recolours every grid line from its model state: blue when in use, the theme colour when
     * free. Clears isRunning, and posts again if a request came in meanwhile.
     */
    private void refreshView() {
        for (Widget w : connectionLayer.getChildren()) {
            if (w instanceof GridLineWidget) {
                GridLineWidget gridLineWidget = (GridLineWidget)w;
                // The widget maps back to its GridLineData through the scene's object registry;
                // unregistered widgets are skipped.
                Object obj = findObject(gridLineWidget);
                if(obj instanceof GridLineData) {
                    gridLineWidget.setLineColor(((GridLineData)obj).isInUse() ? Color.BLUE : GREEN);
                }
            }
        }

        validate();
        isRunning.set(false);        
        if (needsUpdate.get()) {
            updatePanel();
        }
    }
    
    /**
     * Also registers the listener with the zoom action, so zoom changes reach the same listeners
     * as the scene's own events.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
        zoomAction.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
        zoomAction.removePropertyChangeListener(listener);
    }
    
    /**
     * Returns the zoom as a percentage, truncated: a factor of 1.255 gives 125.
     */
    @Override
    public int getZoom() {
        return (int) (getZoomFactor()*100);
    }

    /**
     * Inverse of getZoom: 150 sets a factor of 1.5. validate then lays the scene out at the new
     * scale.
     */
    @Override
    public void setZoom(int zoom) {
        setZoomFactor(zoom/100.0);
        validate();
    }

    @Override
    public void centerViewPort(Point point) {
        
    }

    /**
     * Called by addNode. It creates the matrix widget and makes it selectable, and adds moving
     * only in edit mode, matching updateEditMode.
     */
    @Override
    protected Widget attachNodeWidget(MatrixData matrixData) {
        MatrixWidget widget = new MatrixWidget(lm, this, matrixData);
        
        widget.getActions().addAction(ActionFactory.createSelectAction(widgetSelectionProvider));
        if (editModeEnabled) {
            widget.getActions().addAction(moveAction);
        }
        mainLayer.addChild(widget);
        return widget;
    }

    /**
     * Called by addPin. The owning matrix must already have a widget, so addNode has to come
     * before addPin for that matrix's ports.
     */
    @Override
    protected Widget attachPinWidget(MatrixData matrixData, PortData portData) {
        MatrixWidget matrixWidget = (MatrixWidget)findWidget(matrixData);
       
        Widget port = matrixWidget.createMember(portData);
        if (editModeEnabled) {
            port.getActions().addAction(connectAction);
        }
        matrixWidget.addMember(port);
        return port;
    }

    /**
     * Called by addEdge. The colour follows the line's usage, and the target end gets a filled
     * triangle unless the target is a CPU port. Hover and select always work; the popup is added
     * only while editing.
     */
    @Override
    protected Widget attachEdgeWidget(GridLineData gridLineData) {
        GridLineWidget gridLineWidget = new GridLineWidget (this, gridLineData);

        gridLineWidget.setLineColor(gridLineData.isInUse() ? Color.BLUE : GREEN);
        gridLineWidget.setTargetAnchorShape(gridLineData.getTarget().isCpu() ? AnchorShape.NONE : AnchorShape.TRIANGLE_FILLED);
        gridLineWidget.setEndPointShape (PointShape.SQUARE_FILLED_BIG);
        gridLineWidget.getActions().addAction(createObjectHoverAction ());
        gridLineWidget.getActions().addAction(ActionFactory.createSelectAction(widgetSelectionProvider));
        if (editModeEnabled) {
            gridLineWidget.getActions().addAction(gridLinePopupMenuAction);
        }
        
        connectionLayer.addChild(gridLineWidget);

        return gridLineWidget;
    }

    /**
     * The source end uses a circular anchor of radius 20 around the source pin's widget.
     */
    @Override
    protected void attachEdgeSourceAnchor(GridLineData gridLineData, PortData oldSourcePin, PortData sourcePin) {
        ((GridLineWidget)findWidget(gridLineData)).setSourceAnchor(AnchorFactory.createCircularAnchor (findWidget(sourcePin), 20));
    }

    /**
     * The target end uses a rectangular anchor on the target pin's widget.
     */
    @Override
    protected void attachEdgeTargetAnchor(GridLineData gridLineData, PortData oldTargetPin, PortData targetPin) {
        ((GridLineWidget)findWidget(gridLineData)).setTargetAnchor(AnchorFactory.createRectangularAnchor (findWidget(targetPin)));
    }


    /**
     * Dispatches by property name. Model events follow one rule: old null with new set means
     * added, old set with new null means removed, and other combinations are ignored. Edit-mode
     * events lead to updateEditMode, and grid-line change or usage events lead to updatePanel.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        if ("SuperGridDataModel.SupergridMaster".equals(evt.getPropertyName())) {
            
            if (evt.getOldValue() == null && evt.getNewValue() != null) {

                MatrixData matrixData = MatrixData.class.cast(evt.getNewValue());
                Widget w = addNode(matrixData);
                
                // Both coordinates must be positive; otherwise, as for (0, 50), the master is
                // placed at (400, 100).
                if (matrixData.getX() > 0 && matrixData.getY() > 0) {
                    w.setPreferredLocation(new Point (matrixData.getX(), matrixData.getY()));
                } else {
                    w.setPreferredLocation(new Point (400, 100));
                }

                // Each pin is attached under its port's own parent, after addNode has created that
                // parent's widget.
                for(PortData portData : matrixData.getPorts()) {
                    addPin(portData.getParent(), portData);
                }

            } else if (evt.getOldValue() != null && evt.getNewValue() == null) {
                
                removeMatrixData(MatrixData.class.cast(evt.getOldValue()));
            }            
            
        } else if ("SuperGridDataModel.Subgrid".equals(evt.getPropertyName())) {
            
            if (evt.getOldValue() == null && evt.getNewValue() != null) {

                MatrixData matrixData = MatrixData.class.cast(evt.getNewValue());
                Widget w = addNode(matrixData);

                // Unlike the master, a subgrid without positive coordinates keeps the default
                // location.
                if (matrixData.getX() > 0 && matrixData.getY() > 0) {
                    w.setPreferredLocation(new Point (matrixData.getX(), matrixData.getY()));
                }

                for(PortData portData : matrixData.getPorts()) {
                    addPin(portData.getParent(), portData);
                }

            } else if (evt.getOldValue() != null && evt.getNewValue() == null) {
                
                removeMatrixData(MatrixData.class.cast(evt.getOldValue()));
            }            
            
        } else if ("MatrixData.Port".equals(evt.getPropertyName())) {

            if (evt.getOldValue() == null && evt.getNewValue() != null) {

                PortData portData = (PortData)evt.getNewValue();
                addPin(portData.getParent(), portData);

            } else if (evt.getOldValue() != null && evt.getNewValue() == null) {

                PortData portData = (PortData)evt.getOldValue();
                removePinWithEdges(portData);

            }
        
        } else if ("SuperGridDataModel.GridLine".equals(evt.getPropertyName())) {
            
            if (evt.getOldValue() == null && evt.getNewValue() != null) {
                GridLineData gridLineData = (GridLineData)evt.getNewValue();
                
                // Endpoints are set after addEdge, which in turn triggers the anchor methods with
                // the port widgets.
                addEdge(gridLineData);
                setEdgeSource(gridLineData, gridLineData.getSource());
                setEdgeTarget(gridLineData, gridLineData.getTarget());
                
            } else if (evt.getOldValue() != null && evt.getNewValue() == null) {
                GridLineData gridLineData = (GridLineData)evt.getOldValue();
                
                // Endpoints are cleared before the edge itself is removed.
                setEdgeSource(gridLineData, null);
                setEdgeTarget(gridLineData, null);
                removeEdge(gridLineData);
            }
        } else if (PROPERTY_EDITMODE_ENABLED.equals(evt.getPropertyName())) {
            updateEditMode();
            
        } else if ("GridLineData.Changed".equals(evt.getPropertyName()) 
                || "GridLineData.InUse".equals(evt.getPropertyName())) {
            
            updatePanel();
        }
    }
    
    /**
     * Only removes nodes the scene still knows, so a repeated removal event does nothing.
     */
    private void removeMatrixData(MatrixData node) {
        if (isNode(node)) {
            try {
                removeNode(node);
            } catch (NullPointerException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
                // fall back to detaching the widget and removing the object by hand
                Widget w = findWidget(node);
                detachNodeWidget(node, w);
                removeObject(node);
            }
        }
    }
    
    /**
     * Reloads extender, console and CPU data for the master and for each subgrid whose model can
     * do I/O and is connected, then recomputes usage for every grid line. A failure on one switch
     * is logged and the others still reload. With no master, only the usage is recomputed.
     */
    public void reloadModel() {
        MatrixData superGridMasterData = superGridDataModel.getSupergridMaster();
        if (superGridMasterData != null) {
            final TeraSwitchDataModel masterModel = superGridMasterData.getModel();
            if (masterModel != null) {
                if (masterModel.isIOCapable() && masterModel.isConnected()) {
                    try {
                        masterModel.reloadExtenderData();
                        masterModel.reloadConsoleData();
                        masterModel.reloadCpuData();
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }
            }

            for (MatrixData matrixData : superGridDataModel.getSubGrids()) {
                final TeraSwitchDataModel subModel = matrixData.getModel();
                if (subModel != null) {
                    if (subModel.isIOCapable() && subModel.isConnected()) {
                        try {
                            subModel.reloadExtenderData();
                            subModel.reloadConsoleData();
                            subModel.reloadCpuData();
                        } catch (ConfigException | BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                        }
                    }
                }
            }
        }

        for (GridLineData gld : superGridDataModel.getGridLineDatas()) {
            updateGridLineUsage(gld);
        }
    }
    
    /**
     * A line is in use when either end is busy. That means the source port's extender belongs to a
     * CPU that has a console, or the target port's extender has a console that has a CPU. The flag
     * is reset to false first, so a line whose ends have become free turns free.
     */
    private void updateGridLineUsage(GridLineData gridLineData) {
        final TeraSwitchDataModel sourceModel = gridLineData.getSource().getParent().getModel();
        final TeraSwitchDataModel targetModel = gridLineData.getTarget().getParent().getModel();
        gridLineData.setInUse(false);

        try {
            ExtenderData sourceExtender = sourceModel.getConfigDataManager().getExtenderDataById(gridLineData.getSource().getExtenderId());
            if (sourceExtender != null && sourceExtender.getCpuData() != null && sourceExtender.getCpuData().getConsoleData() != null) {
                gridLineData.setInUse(true);
            }

            ExtenderData targetExtender = targetModel.getConfigDataManager().getExtenderDataById(gridLineData.getTarget().getExtenderId());
            if (targetExtender != null && targetExtender.getConsoleData() != null && targetExtender.getConsoleData().getCpuData() != null) {
                gridLineData.setInUse(true);
            }
        } catch (Exception e) {
            LOG.log(System.Logger.Level.WARNING, "something went wrong", e);
        }
    }
    
    /**
     * Reads the stored layout during construction. In demo mode it comes from the demo model;
     * otherwise it is read from the device named by the tab panel's hostname. More than one byte
     * is required before parsing. The method returns true when data was handed to the parser, even
     * if parsing then failed. If no master exists afterwards, one is built from the current
     * switch's system data, so the own matrix is shown even without a stored layout.
     */
    public boolean loadConfiguration() {
        boolean successful = false;
        byte[] bytes = new byte[0];
        try {
            TabPanel<? extends ConfigDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            if (tabPanel.getModel() instanceof DemoSwitchDataModel) {
                bytes = ((DemoSwitchDataModel)tabPanel.getModel()).getSuperGridData();
            } else {
                hostname = tabPanel.getValue("hostname", String.class);
                if (hostname != null) {
                    bytes = FileTransfer.read(hostname, "config/", DEFAULT_LAYOUT_NAME);
                }
            }
            
            if (bytes.length > 1) {
                loadConfiguration(new String(bytes));
                successful = true;
            }
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "Cannot read default.dts", ex);
        }

        if (superGridDataModel.getSupergridMaster() == null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

            String device = systemConfigData.getSystemData().getDevice();
            String name = systemConfigData.getSystemData().getName();
            String ipAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
            if (!IpUtil.isValidIp(ipAddress)) {
                ipAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
            }

            MatrixData supergridMaster = new MatrixData(model, device, name, ipAddress, false, true);
            // The master is marked initialised here; the Initializer waits only on subgrids.
            supergridMaster.setModelInitialized(true);

            superGridDataModel.setSupergridMaster(supergridMaster);
        }

        return successful;
    }
    
    /**
     * Parses the layout JSON. Entries of the MatrixData array become the master or subgrids, and
     * entries of the GridLine array are then created against the data model. Nothing is parsed
     * when no switch model is in the lookup. After parsing, the Initializer runs if the grid panel
     * is in the lookup.
     */
    private void loadConfiguration(String data) {
        LOG.log(System.Logger.Level.INFO, "load supergrid configuration");

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            try {
                JSONParser parser=new JSONParser();               
                JSONObject jsonObject = (JSONObject) parser.parse(data);
                
                JSONArray matrixDataList = JSONArray.class.cast(jsonObject.get("MatrixData"));
                if (matrixDataList != null) {
                    Iterator<JSONObject> iterator = matrixDataList.iterator();
                    while (iterator.hasNext()) {
                        final MatrixData matrixData = MatrixData.createFromJSON(lm, iterator.next());
                        // The master counts as initialised at once, while subgrids are left to the
                        // Initializer.
                        if (matrixData.isSupergridMaster()) {
                            superGridDataModel.setSupergridMaster(matrixData);
                            matrixData.setModelInitialized(true);
                        } else {
                            superGridDataModel.addSubGrid(matrixData);
                        }
                    }
                }

                // Grid lines are read only after all matrices have been added.
                JSONArray gridLineDataList = JSONArray.class.cast(jsonObject.get("GridLine"));
                if (gridLineDataList != null) {
                    Iterator<JSONObject> iterator = gridLineDataList.iterator();
                    while (iterator.hasNext()) {
                        GridLineData.createFromJSON(superGridDataModel, iterator.next());
                    }
                }

                final JPanelSuperGridView sgv = lm.getLookup().lookup(JPanelSuperGridView.class);
                if (sgv != null) {
                    new Initializer(sgv, LockingRunnable.DispatchMode.OFF_EDT).run();
                }                
            } catch (ParseException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }        
    }

    /**
     * Before serialising, writes each matrix widget's current position into its data so moved
     * matrices keep their place, then serialises all grid lines. The JSON is written to the
     * device's config/ directory under the default layout name, using the switch model's charset.
     * Errors are only logged.
     */
    public void saveConfiguration() {
        LOG.log(System.Logger.Level.INFO, "save supergrid configuration");

        JSONObject obj = new JSONObject();
        JSONArray matrixDataList = new JSONArray();
        for (Widget w : mainLayer.getChildren()) {
            if (w instanceof MatrixWidget) {
                MatrixData matrixData = ((MatrixWidget)w).getMatrixData();
                matrixData.setLocation(w.getPreferredLocation());
                matrixDataList.add(matrixData.write());
            }
        }
        obj.put("MatrixData", matrixDataList);

        JSONArray gridLineDataList = new JSONArray();
        for (GridLineData gridLineData : superGridDataModel.getGridLineDatas()) {
            gridLineDataList.add(gridLineData.write());
        }
        obj.put("GridLine", gridLineDataList);
        
        byte[] bytes = obj.toJSONString().getBytes(); 
                
        try {
            if (bytes.length > 0) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    FileTransfer.write(bytes, hostname, "config/", DEFAULT_LAYOUT_NAME, model.getCharset());
                } else {
                    LOG.log(System.Logger.Level.ERROR, "Model is null");
                }
            }
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Connection rules for dragging between ports in edit mode. source and target keep the ports
     * found by the latest callbacks, so isSourceWidget must run before isTargetWidget and
     * createConnection, as the connect action calls them.
     */
    private final class SceneConnectProvider implements ConnectProvider {

        private PortData source = null;
        private PortData target = null;

        @Override
        public boolean isSourceWidget(Widget sourceWidget) {
            Object object = findObject(sourceWidget);
            if (object instanceof PortData) {
                source = !isNode(object) ? (PortData)object : null;
            } else {
                source = null;
            }
            return source != null;
        }

        @Override
        public ConnectorState isTargetWidget(Widget sourceWidget, Widget targetWidget) {
            Object object = findObject(targetWidget);
            if (object instanceof PortData) {
                target = !isNode(object) ? (PortData)object : null;
                
                if (target != null && !source.equals(target)) {
                    return isValidConnection() ? ConnectorState.ACCEPT : ConnectorState.REJECT_AND_STOP;
                } else {
                    return ConnectorState.REJECT_AND_STOP;
                }
            }
            target = null;
            return ConnectorState.REJECT;
        }

        @Override
        public boolean hasCustomTargetWidgetResolver(Scene scene) {
            return false;
        }

        @Override
        public Widget resolveTargetWidget(Scene scene, Point sceneLocation) {
            return null;
        }

        /**
         * A pair is valid only between different matrices, when neither port has any line yet,
         * incoming or outgoing, and exactly one side is a CPU port. A free CPU port on the master
         * paired with a free console port on a subgrid is accepted; two CPU ports are not.
         */
        private boolean isValidConnection() {
            return  source != null
                    && target != null
                    && !source.equals(target)
                    && !source.getParent().equals(target.getParent())
                    && findPinEdges(source, true, true).isEmpty()
                    && findPinEdges(target, true, true).isEmpty()
                    && ((source.isCpu() && !target.isCpu()) || (!source.isCpu() && target.isCpu()) );
        }

        /**
         * Orients the line from the CPU port to the other port, whichever way it was dragged.
         * Dragging from a console port to a CPU port gives source = CPU port and target = console
         * port. The model's resulting event then creates the edge.
         */
        @Override
        public void createConnection(Widget sourceWidget, Widget targetWidget) {
            PortData gridLineSource = source.isCpu() ? source : target;
            PortData gridLineTarget = !target.isCpu() ? target : source;
            superGridDataModel.createGridLine(gridLineSource, gridLineTarget);
        }
    }
    
    /**
     * Waits for every subgrid model to finish initialising, polling once a second up to MAX_COUNT
     * times, about 40 seconds. An indeterminate status-bar item sits in the lookup meanwhile.
     */
    private final class Initializer extends LockingRunnable<JPanelSuperGridView> {

        private static final int MAX_COUNT = 40;
        
        Initializer(JPanelSuperGridView blockingComponent, DispatchMode dispatchMode) {
            super(blockingComponent, dispatchMode);
        }

        @Override
        protected void runImpl() {
           final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.SuperGridViewScene_init());
           lm.addLookupItem(componentProvider);

            AtomicBoolean init = new AtomicBoolean();
            int count = 0; 
            // The loop runs at least once and sleeps even when all models are ready, so with no
            // subgrids it still takes one second. Interrupts are ignored and polling continues.
            do {
                init.getAndSet(true);
                for (MatrixData matrixData : superGridDataModel.getSubGrids()) {
                    if (!matrixData.isModelInitialized()) {
                        init.getAndSet(false);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {}
                
                count++;
            } while (!init.get() && count < MAX_COUNT);
            
            if (!init.get()) {
                LOG.log(System.Logger.Level.WARNING, "Datamodel not initialized in time");
            } else {
                LOG.log(System.Logger.Level.INFO, "Datamodels are initialized");
            }
                        
            // On the event thread: line usage is recomputed only if all models were ready, the
            // lines are recoloured either way, and PROPERTY_INITIALIZED fires from false to true,
            // so it fires on every run.
            SwingUtilities.invokeLater(() -> {
                if (init.get()) {
                    for (GridLineData gld : superGridDataModel.getGridLineDatas()) {
                        updateGridLineUsage(gld);
                    }
                }
                refreshView();
                pcs.firePropertyChange(PROPERTY_INITIALIZED, false, true);
            });
            
            // Removed right after queuing, which can be before the event-thread task has run.
            lm.removeLookupItem(componentProvider);
        }

    }
    
}
