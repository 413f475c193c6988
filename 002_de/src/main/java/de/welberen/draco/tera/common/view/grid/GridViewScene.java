/*
 * Draws the active matrices of a switch grid as nodes and the grid lines between them as edges,
 * using a NetBeans Visual Library GraphScene, and redraws from the TeraSwitchDataModel when port
 * or matrix status changes. Model events set the vertexUpdate or edgeUpdate flags and call
 * updatePanel. updatePanel merges bursts of requests through isRunning and needsUpdate and posts
 * one refreshView task to TeraRequestProcessor. refreshView reads nodes, grid lines and edges from
 * the model, then swaps widgets inside SwingUtilities.invokeLater and ends in finishRefresh, which
 * runs again if more requests arrived. A timer saves dragged node positions through
 * GridSerializer, and the select providers report selection changes to listeners as
 * PROPERTY_SELECTED.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.tera.supergrid.action.ZoomAction;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.matrix.PortTrace;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixGridData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.action.MoveStrategy;
import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class GridViewScene extends GraphScene<Vertex, Edge> implements Destroyable, Zoomable {

    private static final Logger LOG = Logger.getLogger(GridViewScene.class.getName());
    /**
     * Returns the suggested point unchanged, so dragged nodes follow the mouse with no snapping or
     * bounds.
     */
    private static final MoveStrategy MOVE_STRATEGY_FREE = new MoveStrategy() {
        @Override
        public Point locationSuggested(Widget widget, Point originalLocation, Point suggestedLocation) {
            return suggestedLocation;
        }
    };
    /**
     * Fired through pcs. When the background is clicked the old value is the widget that was
     * deselected; when a widget is picked the new value is that widget.
     */
    public static final String PROPERTY_SELECTED = "GridViewScene.Selected";
    /**
     * Edge line colours read from UIManager keys. attachEdgeWidget uses RED when every line of an
     * edge is active, YELLOW above 77 percent and GREEN otherwise.
     */
    private static final Color RED = UIManager.getColor("MatrixErrorColor");
    private static final Color YELLOW = UIManager.getColor("MatrixVideoAccessColor");
    private static final Color GREEN = UIManager.getColor("MatrixFullAccessColor");
    /**
     * isRunning is true from the moment a refresh is posted until finishRefresh runs on the EDT.
     * needsUpdate records a request that no refresh has yet served. Together they keep at most one
     * refresh in flight.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean();
    private final AtomicBoolean needsUpdate = new AtomicBoolean();
    private final LookupModifiable lm;
    private final LayerWidget mainLayer;
    private final LayerWidget connectionLayer;
    /**
     * Node widgets of the current layout. They are used to deselect everything and to remove the
     * old nodes when vertices are rebuilt.
     */
    private final List<Widget> widgets = new ArrayList<>();
    /**
     * Edge widgets of the current layout, used only for selection handling and cleared each time
     * edges are re-added.
     */
    private final List<Widget> gridLinewWidgets = new ArrayList<>();
    /**
     * Vertices keyed by matrix device name. getEdges resolves grid-line endpoints here, so it must
     * be filled before edges are built.
     */
    private Map<String, Vertex> nodesMap = new HashMap<>();
    /**
     * Edges from the latest refresh. getConnections walks this list to find neighbours, so layout
     * uses the edges computed in the same refresh.
     */
    private List<Edge> edges = Collections.emptyList();
    /**
     * Every vertex except the hub, in the order it is placed on the circle. sort fills it first
     * and refreshView then appends any vertex it did not reach.
     */
    private final List<Vertex> subNodes = new LinkedList<>();
    /**
     * Name of the grid master device. A GridMasterEventHandler event sets it, and getNodes falls
     * back to the model's grid data when it is still null.
     */
    private String masterDevice = null;
    private PropertyChangeListener gridMasterListener;
    private final WidgetSelectProvider widgetSelectionProvider = new WidgetSelectProvider();
    private final WidgetMoveProvider widgetMoveProvider = new WidgetMoveProvider();
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final ZoomAction zoomAction;
    /**
     * Both flags start true, so the first refresh builds vertices and edges. The model listener
     * sets them and refreshView reads and clears them at its start.
     */
    private final AtomicBoolean vertexUpdate = new AtomicBoolean(true);
    private final AtomicBoolean edgeUpdate = new AtomicBoolean(true);
    /**
     * Set on every drag and cleared by autoSave, so the layout is written only after something has
     * moved.
     */
    private final AtomicBoolean hasVertexMoved = new AtomicBoolean(false);
    /**
     * Saved node positions by vertex name, loaded once in the constructor; they stay empty for
     * demo models. Moves update only names that already have an entry.
     */
    private Map<String, Point> vertexPositions = Collections.emptyMap();
    /**
     * Replaced in the constructor for non-demo models. destroy cancels whichever instance is
     * current.
     */
    private Timer autoSaveTimer = new Timer();
    /**
     * One list of port OIDs per traced extender route. It is rebuilt at the start of every refresh
     * and read by addChannelData while edges are built.
     */
    private final List<List<Integer>> listOfRoutes = new ArrayList<>();
    /**
     * Status label: the no-grid message when the grid is disabled, otherwise per-matrix progress
     * text during getNodes. In the enabled case it is removed at the end of the refresh.
     */
    private LabelWidget labelWidget;

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    /**
     * Requires a TeraSwitchDataModel in the lookup, because the listener registration below
     * dereferences it directly.
     */
    public GridViewScene(final LookupModifiable lm) {
        super();
        this.lm = lm;
        setBackground(UIManager.getColor("viewBackground"));

        mainLayer = new LayerWidget(this);
        addChild(mainLayer);

        // Added after mainLayer, so connection widgets paint above the matrix nodes.
        connectionLayer = new LayerWidget(this);
        addChild(connectionLayer);

        // A click on empty background goes to SceneSelectProvider, which clears every selection.
        getActions().addAction(ActionFactory.createSelectAction(new SceneSelectProvider()));
        getActions().addAction(zoomAction = new ZoomAction(false));

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // MatrixData.Status marks vertices stale and the three port properties mark edges stale.
        // Either way updatePanel is called on the EDT, directly or through invokeLater.
        model.addPropertyChangeListener(Arrays.asList("PortData.Status", "PortData.Output", "PortData.Type", "MatrixData.Status"), (PropertyChangeEvent evt) -> {
            if ("MatrixData.Status".equals(evt.getPropertyName())) {
                vertexUpdate.getAndSet(true);
            }
            if ("PortData.Status".equals(evt.getPropertyName())
                || "PortData.Output".equals(evt.getPropertyName())
                || "PortData.Type".equals(evt.getPropertyName())) {
                edgeUpdate.getAndSet(true);
            }
            if (SwingUtilities.isEventDispatchThread()) {
                updatePanel();
            } else {
                SwingUtilities.invokeLater(() -> {
                    updatePanel();
                });
            }
        });

        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            // Reacts only when the event's grid name equals this system's name. It then records
            // the event's device as master and requests a refresh.
            gmeHandler.addPropertyChangeListener(gridMasterListener = (PropertyChangeEvent evt) -> {
                final String gridname = ((GridData) evt.getNewValue()).getGridname();
                final TeraSwitchDataModel model1 = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model1 != null && model1.getConfigData().getSystemConfigData().getSystemData().getName().equals(gridname)) {
                    masterDevice = ((GridData) evt.getNewValue()).getDevicename();
                    updatePanel();
                }
            });
        }
        // Positions are loaded before the first updatePanel, so the first layout can already use
        // them.
        if (!(model instanceof DemoSwitchDataModel)) {
            vertexPositions = GridSerializer.deserialize(this);
        }
        // Keeps the status label centred each time the scene validates.
        addSceneListener(new GridSceneListener());
        updatePanel();
        if (!(model instanceof DemoSwitchDataModel)) {
            autoSaveTimer = new Timer();
            // First save after 30 seconds and then every 10 seconds. The task runs on the Timer's
            // own thread, not the EDT.
            autoSaveTimer.schedule(new AutoSaveTask(), 30 * 1000, 10 * 1000);
        }
    }

    /**
     * Add PropertyChangeListener for ZoomAction and this GridViewScene
     *
     * @param listener the listener
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
        zoomAction.addPropertyChangeListener(listener);
    }

    /**
     * Remove PropertyChangeListener for ZoomAction and this GridViewScene
     *
     * @param listener the listener
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
        zoomAction.removePropertyChangeListener(listener);
    }

    @Override
    public void destroy() {
        // The timer is stopped first, so no save runs while the collections below are being
        // cleared.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (gmeHandler != null) {
            gmeHandler.removePropertyChangeListener(gridMasterListener);
        }
        // Each edge's grid-line data is cleared before the edge is removed from the scene. Node
        // widgets are not removed here.
        while (getEdges().size() > 0) {
            final Edge edge = getEdges().iterator().next();
            edge.clearGridLinedata();
            removeEdge(edge);
        }
        widgets.clear();
        gridLinewWidgets.clear();
        nodesMap.clear();
        edges.clear();
        subNodes.clear();
        vertexPositions.clear();
        listOfRoutes.clear();
    }

    /**
     * Always marks that an update is needed, but posts only when no refresh is in flight. Example:
     * three calls during a running refresh post nothing, and finishRefresh then starts one more
     * pass that covers all three.
     */
    public void updatePanel() {
        needsUpdate.set(true);
        if (isRunning.compareAndSet(false, true)) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // The flag is cleared before refreshView reads the model, so a change arriving
                // mid-refresh sets it again and triggers another pass.
                if (needsUpdate.compareAndSet(true, false)) {
                    refreshView();
                }
            });
        }
    }

    private void autoSave() {
        // getAndSet reads and clears the move flag in one step, so a drag made during the save is
        // kept for the next run.
        if (hasVertexMoved.getAndSet(false)) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (!(model instanceof DemoSwitchDataModel)) {
                GridSerializer.serialize(this);
            }
        }
    }

    private void refreshView() {
        // Both flags are read and cleared before the model is read. An event arriving later sets
        // them again for the next pass instead of being lost.
        final boolean updateVertex = vertexUpdate.getAndSet(false);
        final boolean updateEdge = edgeUpdate.getAndSet(false);
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final MatrixGridData matrixGridData = model.getConfigData().getSystemConfigData().getMatrixGridData();

        // Routes must be rebuilt before getEdges, because addChannelData reads listOfRoutes while
        // building each edge.
        updateRoutingInformation(model);

        // When the grid is disabled only the no-grid label is shown. No nodes or edges are
        // computed, and finishRefresh still runs so later requests are served.
        if (!matrixGridData.isMatrixGridEnabled()) {
            SwingUtilities.invokeLater(() -> {
                mainLayer.addChild(labelWidget = new LabelWidget(this, Bundle.GridViewScene_nogrid()));
                validate();
                finishRefresh();
            });
        } else {
            // Empty label that getNodes fills with progress text. It is removed at the end of the
            // EDT block below.
            mainLayer.addChild(labelWidget = new LabelWidget(this));

            // Vertices are rebuilt only on the first run or after a matrix status change. Grid
            // lines and edges are recomputed on every pass.
            if (nodesMap.isEmpty() || updateVertex) {
                nodesMap = getNodes(model);
            }
            // create lines with port information
            final List<GridLineInformation> gridLines = getGridLines(model);
            // create the edges
            edges = getEdges(gridLines);
            // add widgets on to the scene
            SwingUtilities.invokeLater(() -> {
                // Old node widgets are removed together with their attached edges before the new
                // vertex objects are placed.
                if (updateVertex) {
                    subNodes.clear();
                    for (final Widget w : widgets) {
                        final Object obj = findObject(w);
                        if (obj != null) {
                            removeNodeWithEdges((Vertex) obj);
                        }
                    }
                    widgets.clear();

                    // The hub is the vertex with the most edges. The strict comparison keeps the
                    // first one found in HashMap order when counts tie. If no vertex has an edge
                    // the hub stays null, getConnections(null) returns an empty list, and every
                    // vertex ends up in subNodes.
                    int maxConnections = 0;
                    Vertex nodeWithMaxConnections = null;
                    for (final Vertex node : nodesMap.values()) {
                        final List<Vertex> connections = getConnections(node);
                        if (maxConnections < connections.size()) {
                            maxConnections = connections.size();
                            nodeWithMaxConnections = node;
                        }
                    }
                    final List<Vertex> connections = getConnections(nodeWithMaxConnections);

                    // recursive call on nodes which are connected with the matrix with most connections
                    final List<Vertex> ignoreList = new ArrayList<>();
                    ignoreList.add(nodeWithMaxConnections);
                    for (final Vertex node : connections) {
                        sort(node, ignoreList);
                    }
                    // rest of all the nodes which are not sorted from above.
                    for (final Vertex node : nodesMap.values()) {
                        if (!node.equals(nodeWithMaxConnections) && !subNodes.contains(node)) {
                            subNodes.add(node);
                        }
                    }

                    // Example: a view of 800x600 gives centerX 300 and centerY 200. With one other
                    // node the hub shifts right by 150; with two it shifts up by 100.
                    final Rectangle bounds = getView().getBounds();
                    final int centerX = (bounds.width / 2) - 100;
                    final int centerY = (bounds.height / 2) - 100;
                    final int dx = (subNodes.size() == 1) ? centerX / 2 : 0; // move matrix with most connections to the right
                    final int dy = (subNodes.size() == 2) ? -(centerY / 2) : 0; // move matrix with most connections to the top
                    // add matrix with the most connections in the scene
                    if (nodeWithMaxConnections != null) {
                        final Widget w = addNode(nodeWithMaxConnections);
                        w.setPreferredLocation(new Point(centerX + dx, centerY + dy));
                        widgets.add(w);
                    }
                    // add other matrix widget
                    final double angle = 2 * Math.PI / subNodes.size();
                    int i = 1;
                    if (vertexPositions.isEmpty()) {
                        for (final Vertex node : subNodes) {
                            final Widget w = addNode(node);
                            final int x = (int) (Math.cos(angle * i + Math.PI) * (centerX - 50));
                            final int y = (int) (Math.sin(angle * i) * (centerY - 50));
                            i++;
                            w.setPreferredLocation(new Point(centerX + dx + x, centerY + y));
                            widgets.add(w);
                        }
                    } else {
                        // With saved positions, each known vertex goes to its stored point.
                        // Unknown vertices are stacked at x 10, starting at y 10, in steps of 100.
                        // The hub keeps its computed centre position either way.
                        int y = 10;
                        for (final Vertex node : subNodes) {
                            final Widget w = addNode(node);
                            final Point p = vertexPositions.get(node.getName());
                            if (p != null) {
                                w.setPreferredLocation(new Point(p.x, p.y));
                            } else {
                                w.setPreferredLocation(new Point(10, y));
                                y += 100;
                            }
                            widgets.add(w);
                        }
                    }
                }

                // After a vertex rebuild the edges refer to the new Vertex objects, so edge
                // widgets are replaced on either flag.
                if (updateEdge || updateVertex) {
                    // remove old connections
                    while (getEdges().size() > 0) {
                        final Edge edge = getEdges().iterator().next();
                        edge.clearGridLinedata();
                        removeEdge(edge);
                    }

                    this.gridLinewWidgets.clear();
                    for (final Edge edge : edges) {
                        // addEdge creates the widget through attachEdgeWidget. Setting source and
                        // target then calls the anchor methods, which need the node widgets added
                        // above.
                        gridLinewWidgets.add(addEdge(edge));
                        setEdgeSource(edge, edge.getSource());
                        setEdgeTarget(edge, edge.getDestination());
                    }
                }
                mainLayer.removeChild(labelWidget);
                validate();
                finishRefresh();
            });
        }
    }

    /**
     * isRunning is cleared before needsUpdate is checked, so the recursive updatePanel can post a
     * new task.
     */
    private void finishRefresh() {
        isRunning.set(false);
        if (needsUpdate.get()) {
            updatePanel();
        }
    }

    /**
     * Rebuilds one route per port whose extender is a con or cpu type. The two types call the
     * tracer with the last two flags swapped, and the start port is passed as OId + 1. Traces that
     * visit no ports are dropped.
     */
    private void updateRoutingInformation(final TeraSwitchDataModel model) {
        listOfRoutes.clear();
        for (final PortData portData : model.getConfigDataManager().getAvailablePorts()) {
            final ExtenderData extenderData = portData.getExtenderData();
            if (extenderData != null) {
                if (extenderData.isConType()) {
                    final List<Integer> visitedPortOIDs = new ArrayList<>();
                    PortTrace.startConnectionTracing(model, portData, portData.getOId() + 1, visitedPortOIDs, true, false);
                    if (visitedPortOIDs.size() > 0) {
                        listOfRoutes.add(visitedPortOIDs);
                    }
                } else if (extenderData.isCpuType()) {
                    final List<Integer> visitedPortOIDs = new ArrayList<>();
                    PortTrace.startConnectionTracing(model, portData, portData.getOId() + 1, visitedPortOIDs, false, true);
                    if (visitedPortOIDs.size() > 0) {
                        listOfRoutes.add(visitedPortOIDs);
                    }
                }
            }
        }
    }

    /**
     * Depth-first placement. A vertex already in subNodes stops the walk. Each neighbour is added
     * to ignore before recursing, so siblings reached later are not walked again from deeper
     * nodes.
     */
    private void sort(final Vertex node, final List<Vertex> ignore) {
        final List<Vertex> connections = getConnections(node);
        if (subNodes.contains(node)) {
            return;
        }
        subNodes.add(node);
        connections.removeAll(ignore);
        for (final Vertex vertex : connections) {
            ignore.add(vertex);
            sort(vertex, ignore);
        }
    }

    private Map<String, Vertex> getNodes(final TeraSwitchDataModel model) {
        final Map<String, Vertex> nodesMap = new HashMap<>();
        // get the grid master device
        if (masterDevice == null) {
            final MatrixData gridData = model.getConfigData().getGridData();
            if (gridData.isStatusMaster()) {
                masterDevice = gridData.getDevice();
            }
        }
        for (final MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
            try {
                // Shows which matrix is loading. This needs labelWidget to have been created
                // earlier in the same refresh.
                SwingUtilities.invokeLater(() -> {
                    labelWidget.setLabel(Bundle.GridViewScene_init(matrixData.getDevice()));
                    validate();
                });

                // A matrix whose port count equals MATX576M's asks for MASTER firmware data; every
                // other matrix uses DEFAULT.
                TeraConstants.CpuType cpuType = TeraConstants.CpuType.DEFAULT;
                if (matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts()) {
                    cpuType = TeraConstants.CpuType.MASTER;
                }
                final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, matrixData.getOId(), cpuType,
                        FirmwareData.CacheRule.PREFER_CACHE);
                final Vertex vertex = new Vertex(matrixData.getDevice());
                vertex.setAddress(Utilities.getApiNetworkAddress(matrixData));
                vertex.setFirstModule(matrixData.getFirstModule());
                vertex.setLastModule(matrixData.getLastModule());
                vertex.setFirstPort(matrixData.getFirstPort());
                vertex.setLastPort(matrixData.getLastPort());
                // Max ports is set only when firmware data is initialized. Versions whose name
                // ends in C count available modules with an OId above 0 between the first and last
                // module and multiply by ports per IO. Example: 4 such modules and 8 ports per IO
                // give 32. Other versions use the version's fixed port count.
                if (mfd.isInitialized()) {
                    final String versionName = mfd.getName();
                    vertex.setVersionName(versionName);
                    final TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(versionName);
                    if (teraVersion != null) {
                        if (teraVersion.getName().toUpperCase().endsWith("C")) {
                            final SwitchModuleData smd = model.getSwitchModuleData();
                            int moduleCount = 0;
                            for (int i = matrixData.getFirstModule(); i <= matrixData.getLastModule(); i++) {
                                final ModuleData moduleData = smd.getModuleData(i);
                                if (moduleData != null && moduleData.isStatusAvailable() && moduleData.getOId() > 0) {
                                    moduleCount++;
                                }
                            }
                            vertex.setMaxPorts(moduleCount * model.getConfigMetaData().getPortsPerIO());
                        } else {
                            vertex.setMaxPorts(teraVersion.getPorts());
                        }
                    }
                }
                // Marked master either by the recorded master device name or by the matrix's own
                // status.
                if ((masterDevice != null && masterDevice.equals(matrixData.getDevice()))
                        || matrixData.isStatusMaster()) {
                    vertex.setMaster(true);
                }
                nodesMap.put(matrixData.getDevice(), vertex);
            } catch (final BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        return nodesMap;
    }

    private List<GridLineInformation> getGridLines(final TeraSwitchDataModel model) {
        final List<GridLineInformation> gridLines = new ArrayList<>();
        for (final PortData portData : model.getConfigData().getPortDatas()) {
            // A matrix port's type holds the port number it links to, and ports are numbered OId +
            // 1. Keeping only OId <= type records each link once. Example: OId 4 with type 9 gives
            // a line (5, 9), while the partner OId 8 with type 5 is skipped.
            if (portData.isStatusMatrix() && portData.getOId() <= portData.getType()) {
                final int connectedPort = portData.getType();
                final boolean channel1Used = (portData.getOutput() > 0);
                boolean channel2Used = false;
                // The partner is looked up by index type - 1, turning its port number back into an
                // OId. A missing partner counts as its channel being unused.
                final PortData connectedPortData = model.getConfigData().getPortData(connectedPort - 1);
                if (connectedPortData != null) {
                    channel2Used = (connectedPortData.getOutput() > 0);
                }
                gridLines.add(new GridLineInformation(portData.getOId() + 1, connectedPort, channel1Used,
                        channel2Used));
            }
        }
        // A matrix claims port1 if it lies in its port range; otherwise port2 is tested. Because
        // of the else, a line with both ends in one matrix gets only matrix1 set from it. An end
        // covered by no range keeps a null name.
        if (model.getConfigData().getSystemConfigData().isMatrixGridEnabled()) {
            for (final MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                for (final GridLineInformation gridLine : gridLines) {
                    if (gridLine.getPort1() >= matrixData.getFirstPort() && gridLine.getPort1() <= matrixData.getLastPort()) {
                        gridLine.setMatrix1(matrixData.getDevice());
                    } else if (gridLine.getPort2() >= matrixData.getFirstPort() && gridLine.getPort2() <= matrixData.getLastPort()) {
                        gridLine.setMatrix2(matrixData.getDevice());
                    }
                }
            }
        }
        return gridLines;
    }

    /**
     * Lines are grouped by the ordered key matrix1->matrix2. Example: three A->B lines, two of
     * them active, give one edge with 3 lines and 2 active. Lines listed as B->A form a separate
     * edge. IDs run edge_1, edge_2 and so on in creation order.
     */
    private List<Edge> getEdges(final Collection<GridLineInformation> gridLines) {
        final Map<String, Edge> gridConnections = new HashMap<>();
        final List<Edge> edges = new ArrayList<>();
        int edgeID = 1;

        for (final GridLineInformation gridLine : gridLines) {
            final String key = gridLine.getMatrix1() + "->" + gridLine.getMatrix2();
            final Edge exisitingEdge = gridConnections.get(key);
            final boolean active = gridLine.isChannel1Used() || gridLine.isChannel2Used();
            if (exisitingEdge != null && (gridLine.getMatrix2() == null || gridLine.getMatrix2().equals(exisitingEdge.getDestination().getName()))) {
                final Edge edge = gridConnections.get(key);
                edge.setLinesCount(edge.getLinesCount() + 1);
                if (active) {
                    addChannelData(edge, gridLine);
                    edge.setActiveCount(edge.getActiveCount() + 1);
                }
            } else {
                // An unknown or null matrix name gives a null endpoint. getConnections logs such
                // edges and skips them.
                final Vertex vertex1 = nodesMap.get(gridLine.getMatrix1());
                final Vertex vertex2 = nodesMap.get(gridLine.getMatrix2());
                final Edge edge = new Edge("edge_" + edgeID++, vertex1, vertex2);
                edges.add(edge);
                edge.setLinesCount(1);
                edge.setActiveCount((active) ? 1 : 0);
                if (active) {
                    addChannelData(edge, gridLine);
                }
                gridConnections.put(key, edge);
            }
        }
        return edges;
    }

    /**
     * Neighbours of node over the current edges, compared with equals. A neighbour appears once
     * per edge, so two edges to the same matrix list it twice. Edges with a null end are logged
     * and ignored.
     */
    private List<Vertex> getConnections(final Vertex node) {
        final List<Vertex> connections = new ArrayList<>();
        for (final Edge edge : edges) {
            if (edge.getSource() == null || edge.getDestination() == null) {
                if (edge.getSource() == null) {
                    LOG.log(Level.WARNING, "connection source is null: {0}", edge.getDestination() != null ? edge.getDestination().getName() : edge.getId());
                } else if (edge.getDestination() == null) {
                    LOG.log(Level.WARNING, "connection destination is null: {0}", edge.getSource() != null ? edge.getSource().getName() : edge.getId());
                }
            } else {
                if (edge.getSource().equals(node)) {
                    connections.add(edge.getDestination());
                } else if (edge.getDestination().equals(node)) {
                    connections.add(edge.getSource());
                }
            }
        }
        return connections;
    }

    /**
     * Builds the GridLineData for one active line and attaches it to the edge even when no route
     * matches.
     */
    private void addChannelData(final Edge edge, final GridLineInformation gridLine) {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final GridLineData line = new GridLineData(gridLine.getPort1(), gridLine.getPort2());

        for (final List<Integer> route : listOfRoutes) {
            // add channel data to the line when port1 and 2 are in same route
            if (route.contains(gridLine.getPort1() - 1) && route.contains(gridLine.getPort2() - 1)) {
                final PortData srcPortData = model.getConfigDataManager().getPortData(route.get(0));
                final PortData destPortData = model.getConfigDataManager().getPortData(route.get(route.size() - 1));
                // The route's first and last ports are its endpoints. Con to cpu is VIDEO, cpu to
                // con is HID, and any other pair stays UNKNOWN. Routes whose ends lack port or
                // extender data are only logged.
                ChannelData.Type type = ChannelData.Type.UNKNOWN;
                if (srcPortData != null && srcPortData.getExtenderData() != null && destPortData != null && destPortData.getExtenderData() != null) {
                    if (srcPortData.getExtenderData().isConType() && destPortData.getExtenderData().isCpuType()) {
                        type = ChannelData.Type.VIDEO;
                    } else if (destPortData.getExtenderData().isConType() && srcPortData.getExtenderData().isCpuType()) {
                        type = ChannelData.Type.HID;
                    }
                    final ChannelData channelData = new ChannelData(gridLine.getPort1(), gridLine.getPort2(), srcPortData.getExtenderData(), destPortData.getExtenderData(), type);
                    line.addChannelData(channelData);
                } else {
                    if (srcPortData == null) {
                        LOG.log(Level.WARNING, "Source Port is null");
                    } else if (srcPortData.getExtenderData() == null) {
                        LOG.log(Level.WARNING, "Source Port Extender is null");
                    }
                    if (destPortData == null) {
                        LOG.log(Level.WARNING, "Destination Port is null");
                    } else if (destPortData.getExtenderData() == null) {
                        LOG.log(Level.WARNING, "Destination Port Extender is null");
                    }
                }
            }
        }
        edge.addGridLineData(line);
    }

    /**
     * Each node gets a select action and a free move action. Node widgets live in mainLayer,
     * beneath the connection layer.
     */
    @Override
    protected Widget attachNodeWidget(final Vertex node) {
        final MatrixNodeWidget widget = new MatrixNodeWidget(this, node);
        widget.getActions().addAction(ActionFactory.createSelectAction(widgetSelectionProvider));
        widget.getActions().addAction(ActionFactory.createMoveAction(MOVE_STRATEGY_FREE, widgetMoveProvider));
        mainLayer.addChild(widget);
        return widget;
    }

    @Override
    protected Widget attachEdgeWidget(final Edge edge) {
        final GridLineWidget connectionWidget = new GridLineWidget(this, edge);
        // Example with 10 lines: 10 active gives red, 8 gives yellow (above 7.7), and 7 or fewer
        // gives green.
        if (edge.getActiveCount() == edge.getLinesCount()) {
            connectionWidget.setLineColor(RED);
        } else if (edge.getActiveCount() > (edge.getLinesCount() * 0.77)) {
            connectionWidget.setLineColor(YELLOW);
        } else {
            connectionWidget.setLineColor(GREEN);
        }
        connectionWidget.getActions().addAction(ActionFactory.createSelectAction(widgetSelectionProvider));
        // Shows "active (total)" centred on the line, opaque so the line does not show through the
        // text.
        final LabelWidget label = new LabelWidget(this, String.format("%d (%d)", edge.getActiveCount(), edge.getLinesCount()));
        label.setBackground(UIManager.getColor("viewBackground"));
        label.setOpaque(true);
        connectionWidget.addChild(label);
        connectionWidget.setConstraint(label, LayoutFactory.ConnectionWidgetLayoutAlignment.CENTER, 0.5f);
        connectionLayer.addChild(connectionWidget);
        return connectionWidget;
    }

    /**
     * The anchor is placed on the source node's widget, so the node must already be in the scene
     * when setEdgeSource is called.
     */
    @Override
    protected void attachEdgeSourceAnchor(final Edge edge, final Vertex oldSourceNode, final Vertex sourceNode) {
        ((ConnectionWidget) findWidget(edge)).setSourceAnchor(AnchorFactory.createRectangularAnchor(findWidget(sourceNode)));
    }

    @Override
    protected void attachEdgeTargetAnchor(final Edge edge, final Vertex oldTargetNode, final Vertex targetNode) {
        ((ConnectionWidget) findWidget(edge)).setTargetAnchor(AnchorFactory.createRectangularAnchor(findWidget(targetNode)));
    }

    @Override
    public int getZoom() {
        // Zoom as a whole percent; the cast truncates, so a factor of 1.257 reads as 125.
        return (int) (getZoomFactor() * 100);
    }

    @Override
    public void setZoom(final int i) {
        // Example: 150 sets a factor of 1.5, then the scene is validated so the change is drawn.
        setZoomFactor((double) i / 100);
        validate();
    }

    @Override
    public void centerViewPort(final Point point) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Handles clicks on empty background by deselecting every node and edge widget. It fires only
     * if some widget changed, passing the last one changed as the old value.
     */
    private final class SceneSelectProvider implements SelectProvider {

        private final ObjectState deselected = ObjectState.createNormal().deriveSelected(false);

        SceneSelectProvider() {
        }

        @Override
        public boolean isAimingAllowed(final Widget widget, final Point localLocation, final boolean invertSelection) {
            return false;
        }

        @Override
        public boolean isSelectionAllowed(final Widget widget, final Point localLocation, final boolean invertSelection) {
            return true;
        }

        @Override
        public void select(final Widget widget, final Point localLocation, final boolean invertSelection) {
            Widget changedWidget = null;
            for (final Widget w : widgets) {
                if (!w.getState().equals(deselected)) {
                    w.setState(deselected);
                    changedWidget = w;
                }
            }

            for (final Widget w : gridLinewWidgets) {
                if (!w.getState().equals(deselected)) {
                    w.setState(deselected);
                    changedWidget = w;
                }
            }
            if (changedWidget != null) {
                pcs.firePropertyChange(PROPERTY_SELECTED, changedWidget, null);
            }
        }
    }

    /**
     * Selects a single widget. Picking the widget that is already selected does nothing; otherwise
     * every node and edge widget is reset first, then the event carries the new widget.
     */
    private final class WidgetSelectProvider implements SelectProvider {

        private final ObjectState deselected = ObjectState.createNormal().deriveSelected(false);
        private final ObjectState selected = ObjectState.createNormal().deriveSelected(true);

        WidgetSelectProvider() {
        }

        @Override
        public boolean isAimingAllowed(final Widget widget, final Point localLocation, final boolean invertSelection) {
            return false;
        }

        @Override
        public boolean isSelectionAllowed(final Widget widget, final Point localLocation, final boolean invertSelection) {
            return true;
        }

        @Override
        public void select(final Widget widget, final Point localLocation, final boolean invertSelection) {
            if (!widget.getState().equals(selected)) {
                for (final Widget w : gridLinewWidgets) {
                    w.setState(deselected);
                }

                for (final Widget w : widgets) {
                    w.setState(deselected);
                }
                widget.setState(selected);
                pcs.firePropertyChange(PROPERTY_SELECTED, null, widget);
            }
        }
    }

    /**
     * Dragging stores the widget's preferred location, flags the layout for autosave and updates
     * the saved point for known vertex names.
     */
    private final class WidgetMoveProvider implements MoveProvider {

        WidgetMoveProvider() {
        }

        @Override
        public void movementStarted(final Widget widget) {
        }

        @Override
        public void movementFinished(final Widget widget) {
        }

        @Override
        public Point getOriginalLocation(final Widget widget) {
            return widget.getPreferredLocation();
        }

        @Override
        public void setNewLocation(final Widget widget, final Point point) {
            widget.setPreferredLocation(point);
            hasVertexMoved.getAndSet(true);
            if (widget instanceof MatrixNodeWidget) {
                final String name = ((MatrixNodeWidget) widget).getNode().getName();
                if (vertexPositions.containsKey(name)) {
                    vertexPositions.put(name, point);
                }
            }
        }
    }

    /**
     * Runs autoSave on the Timer thread each time the schedule set in the constructor fires.
     */
    private class AutoSaveTask extends TimerTask {

        @Override
        public void run() {
            autoSave();
        }
    }

    /**
     * sceneValidating places the status label near the middle of the view. Example: a view of
     * 800x600 puts it at (350, 300).
     */
    private final class GridSceneListener implements Scene.SceneListener {

        @Override
        public void sceneRepaint() {
        }

        @Override
        public void sceneValidating() {
            if (labelWidget != null) {
                final Rectangle rect = getView().getBounds();
                final int x = (rect.width / 2) - 50;
                final int y = rect.height / 2;
                labelWidget.setPreferredLocation(new Point(x, y));
            }
        }

        @Override
        public void sceneValidated() {
        }
    }
}
