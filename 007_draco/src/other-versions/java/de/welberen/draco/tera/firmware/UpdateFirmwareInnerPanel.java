/*
 * Shows the matrix and IO-card firmware items as NetBeans nodes in two tree tables that share one
 * CardLayout panel: an overview with a selection column and an update view with a progress column.
 * updateNodes builds or refreshes the node tree under a lock, and refreshView then scrolls to the
 * first selected item that needs an update and can rebuild select-by-type popup entries on the
 * event thread. An update is two calls in order: collectUpdateItems asks about saving status and
 * fills updateItems from the selected rows, then performUpdate sends each item to the firmware
 * data, logs protocol messages, may restart, and clears the list. The selection counts, the
 * single-board flag and singleUpdateBoards are shared by both steps.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.RunnableProvider;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.action.SelectAction;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNode;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.BaseNodeDataHelper;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.slot.SlotChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemSelectionManager;
import de.welberen.draco.tera.firmware.nodes.slot.SlotNode;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;
import de.welberen.draco.tera.firmware.renderer.FirmwareRowHeaderRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusColoredUpdateTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.UpdateTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.adapter.StatusColoredCellRendererAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

import org.joda.time.LocalDateTime;
import org.netbeans.swing.outline.Outline;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Special version of UpdateMatrixFirmwarePanel using Nodes for the FirmwareData
 * of the matrix and the IOCards
 */
public class UpdateFirmwareInnerPanel extends UpdateFirmwarePanel {

    private static final Logger LOG = Logger.getLogger(UpdateFirmwareInnerPanel.class.getName());
    /** broadcast slot for updating all IO-Cards at once */
    private static final int IO_UPDATE_BROADCAST = 255;
    /**
     * Card key under which the overview tree table is added to tablePanel, so a CardLayout can
     * show it by name.
     */
    public static final String OVERVIEW = "UpdateFirmwareInnerPanel.Overview";
    /**
     * Card key for the update tree table inside tablePanel's CardLayout.
     */
    public static final String UPDATE = "UpdateFirmwareInnerPanel.Update";
    /**
     * Property fired from false to true after a restart, when the user picks the second button of
     * the restart dialog, so listeners can show the update protocol.
     */
    public static final String PROPERTY_VIEW_PROTOCOL = "UpdateFirmwareInnerPanel.View.Protocol";
    // <editor-fold defaultstate="collapsed" desc="Member">
    // UI
    private JPanel tablePanel;
    /**
     * Created in createButtonsBottomPanel and enabled only while the model reports itself IO
     * capable; each press runs a new ExtFirmwareLoader.
     */
    private RunnableButton refreshButton;
    private ExtOutlineView overview;
    private ExtOutlineView update;
    /**
     * Set through setSuccess and read through isSuccess; nothing else in this class changes it.
     */
    private boolean success = false;
    /**
     * When false, performUpdate skips both the IO-board restart and the switch restart.
     */
    private boolean restartAllowed = true;
    /**
     * Alternating property names and display names for the overview columns. collectUpdateItems
     * and analyzeSelection read the last column as the selection flag, so a replacement array must
     * keep that flag last.
     */
    private String[] overViewNamesAndDisplayNames;
    /**
     * Name and display-name pairs for the update view. The last pair is the progress column that
     * receives UpdateTreeTableCellRenderer.
     */
    private String[] updateNamesAndDisplayNames;
    // Colored columns
    private int[] coloredColumnsIndex;
    /**
     * Update view column that receives UpdateTreeTableCellRenderer in initComponent.
     */
    private int updateColumnIndex;
    // Other variables
    private final String name;
    private final String cornerText;
    /** loaded items based on "selected" properties of {@link UpdateFirmwareInnerPanel#getTableModel()} */
    private final List<BaseNodeData> updateItems = new ArrayList<>();
    /**
     * Given the count of each update type before the update and each item's measured duration
     * during it. It is reset after performUpdateImpl and again in performUpdate's finally block.
     */
    private UpdateDurationCalculator updateDurationCalculator;
    /** holds start time of actual update **/
    private Long startTime = null;
    /** holds end time of actual update **/
    private Long stopTime = null;
    /**
     * Created lazily by the first updateNodes call, so null means the node tree has not been
     * built. removeNotify sets it back to null, which makes the next updateNodes build a fresh
     * tree.
     */
    private SlotChildren slotChildren;
    /** internal update type */
    private FirmwareData.UpdType currentUpdType = FirmwareData.UpdType.UNKNOWN;
    /** syncronize refresh and update **/
    private final Lock lock = new ReentrantLock();
    /**
     * change listener attached to {@link UpdateFirmwareInnerPanel#slotChildren}
     */
    private ChangeListener refreshListener = null;
    /**
     * Used in UPDATE mode. The same instance goes into SlotChildren, and updateNodes calls refresh
     * on it for every call after the first.
     */
    private RefreshNodeService refreshService;
    /**
     * Written into level3 by collectUpdateItems for IO8 items and for items at level1 zero.
     */
    private byte updateImageType = 0;
    // Generic context menu
    private final List<String> firmwareTypes = new ArrayList<>();
    /**
     * Menu items that refreshView added for each firmware type. They are kept here so the next
     * refreshView can take them off the popup before adding new ones.
     */
    private final List<JMenuItem> additionalPopupMenuItems = new ArrayList<>();
    /**
     * When true, refreshView rebuilds the select-by-type entries of the overview popup menu.
     */
    private boolean genericContextMenuEnabled = false;
    /**
     * Weak reference to the model found in createButtonsBottomPanel; removeNotify clears it.
     */
    private WeakReference<TeraSwitchDataModel> ref;
    /**
     * Counters filled by analyzeSelection and compared by allowSingleIo8Update and
     * allowSingleOsdUpdate.
     */
    private int availableIOBoardsCount = 0;
    private int selectedIO8Count = 0;
    private int selectedOSDCount = 0;
    /**
     * Set by analyzeSelection from the current date of the row at level1 zero and level2 zero. It
     * keeps its earlier value until that row is reached again.
     */
    private boolean supportSingleIoBoardSelection;
    // </editor-fold>
    // Generic context menu
    private final JPopupMenu.Separator separator;
    /**
     * Level1 slots that were updated one at a time in performUpdateImpl. restartIoBoards restarts
     * each of them, and each slot is listed once.
     */
    private final List<Integer> singleUpdateBoards = new ArrayList<>();

    /**
     * Uses the bundle column name and slot text as the view name and corner text.
     */
    public UpdateFirmwareInnerPanel(final LookupModifiable lookupModifiable) {
        this(lookupModifiable, Bundle.UpdateFirmwareInnerPanel_column_name(), Bundle.UpdateFirmwareInnerPanel_slot());
    }

    /**
     * Sets up the default column arrays, the colored columns and the update column. The setters
     * can still change these values before initComponent runs.
     */
    public UpdateFirmwareInnerPanel(final LookupModifiable lookupModifiable, final String name, final String cornerText) {
        super(lookupModifiable);
        this.name = name;
        this.cornerText = cornerText;
        separator = new JPopupMenu.Separator();
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);
        overViewNamesAndDisplayNames = new String[]{"type", Bundle.UpdateFirmwareInnerPanel_column_type(), // NOI18N
            "currentVersion", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(), // NOI18N
            "updateVersion", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(), // NOI18N
            "currentDate", Bundle.UpdateFirmwareInnerPanel_column_currentDate(), // NOI18N
            "updateDate", Bundle.UpdateFirmwareInnerPanel_column_updateDate(), // NOI18N
            "status", Bundle.UpdateFirmwareInnerPanel_column_status(), // NOI18N
            "selected", Bundle.UpdateFirmwareInnerPanel_column_selected()};   // NOI18N

        updateNamesAndDisplayNames = new String[]{"type", Bundle.UpdateFirmwareInnerPanel_column_type(), // NOI18N
            "currentVersion", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(), // NOI18N
            "updateVersion", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(), // NOI18N
            "currentDate", Bundle.UpdateFirmwareInnerPanel_column_currentDate(), // NOI18N
            "updateDate", Bundle.UpdateFirmwareInnerPanel_column_updateDate(), // NOI18N
            "progress", Bundle.UpdateFirmwareInnerPanel_column_progress()};  // NOI18N

        // Column 0 of each outline holds the tree node, and the first property pair follows it. So
        // in the overview, 3 is updateVersion and 5 is updateDate, and in the update view, 6 is
        // progress.
        this.setColoredColumnsIndex(3, 5);
        this.setUpdateColumnIndex(6);
        // Overridable factory, called from the constructor while subclass fields are not yet set.
        updateDurationCalculator = createUpdateDurationCalculator(lookupModifiable);
        setLayout(new BorderLayout());
    }

    /**
     * Builds both views and the options button, then lays them out. Node building is handed to
     * TeraRequestProcessor so it runs off the calling thread while the views are created here.
     */
    @Override
    public void initComponent() {
        // updateNodes takes the shared lock, so this background call waits for any refresh or
        // loader run that is already in progress.
        TeraRequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                updateNodes();
            }
        });
        // Two cards, OVERVIEW and UPDATE; the overview is added first, so CardLayout shows it
        // initially.
        tablePanel = new JPanel(new CardLayout(0, 0));
        tablePanel.setOpaque(false);
        overview = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        overview.setPropertyColumns(overViewNamesAndDisplayNames);
        // Single selection keeps the popup actions working on one row at a time.
        overview.getOutline().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overview.setPropertyColumnDescription("selected", Bundle.UpdateFirmwareInnerPanel_column_selected_tooltip());   // NOI18N
        // for renderer
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));
        // for colored renderer
        TableCellRenderer cellRenderer = createColoredTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class));
        for (int coloredColumnIndex : coloredColumnsIndex) {
            overview.getOutline().getColumnModel().getColumn(coloredColumnIndex).setCellRenderer(cellRenderer);
        }
        overview.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        overview.setExpanded(true);
        //resize first columns witdth
        TableColumnModel tcm = overview.getOutline().getColumnModel();
        // Widens the tree column so the slot names stay readable.
        tcm.getColumn(0).setMinWidth(125);
        tablePanel.add(overview, OVERVIEW);
        update = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        update.setPropertyColumns(updateNamesAndDisplayNames);
        // for renderer
        update.getOutline().setDefaultRenderer(Node.Property.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Node.Property.class)));
        update.getOutline().setDefaultRenderer(Object.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Object.class)));
        // updateColumnIndex must be a valid column of the update view, as it is for the default
        // six pairs.
        update.getOutline().getColumnModel().getColumn(updateColumnIndex).setCellRenderer(new UpdateTreeTableCellRenderer());
        // otherwise only slot will be visible
        tcm = update.getOutline().getColumnModel();
        // The last update view column is widened. Without this, the view would show only the slot
        // column.
        tcm.getColumn(tcm.getColumnCount() - 1).setMinWidth(150);
        tablePanel.add(update, UPDATE);
        final JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        optionPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        final JButton btn = new JButton(Bundle.UpdateFirmwareInnerPanel_selection_options());
        // Opens the overview popup menu on release, placed 2 pixels right and 25 pixels down from
        // the button's corner.
        btn.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(final MouseEvent e) {
                getOverview().getPopupMenu().show(e.getComponent(), 2, 25);
            }
        });
        optionPanel.add(btn);
        add(optionPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        initAutoScroll();
    }

    /**
     * Hook for subclasses; both views get a new instance from it.
     */
    protected RowHeaderRenderer createRowHeaderRenderer() {
        return new FirmwareRowHeaderRenderer();
    }

    /**
     * Hook returning the calculator used for all timing in this panel.
     */
    protected UpdateDurationCalculator createUpdateDurationCalculator(final LookupModifiable lookupModifiable) {
        return new MatrixUpdateDurationCalculator(lookupModifiable);
    }

    public ExtOutlineView getOverview() {
        return overview;
    }

    @Override
    public ExtOutlineView getUpdateview() {
        return update;
    }

    /**
     * Read only in initComponent, so it must be called before that method to take effect.
     */
    public void setColoredColumnsIndex(final int... coloredColumnsIndex) {
        this.coloredColumnsIndex = coloredColumnsIndex;
    }

    public void setUpdateColumnIndex(final int updateColumnIndex) {
        this.updateColumnIndex = updateColumnIndex;
    }

    /**
     * Replaces the overview columns. It must be called before initComponent, and the last pair
     * must still be the selection flag.
     */
    public void setOverViewPropertyColumns(final String... namesAndDisplayNames) {
        this.overViewNamesAndDisplayNames = namesAndDisplayNames;
    }

    /**
     * Replaces the update view columns; it must be called before initComponent, which also uses
     * updateColumnIndex on the result.
     */
    public void setUpdatePropertyColumns(final String... namesAndDisplayNames) {
        this.updateNamesAndDisplayNames = namesAndDisplayNames;
    }

    public boolean isGenericContextMenuEnabled() {
        return genericContextMenuEnabled;
    }

    public void setGenericContextMenuEnabled(boolean genericContextMenuEnabled) {
        this.genericContextMenuEnabled = genericContextMenuEnabled;
    }

    /**
     * On the first call it reads the matrix definition, wraps a new SlotChildren in a root node
     * and sets that node as the explorer root. On later calls it clears any slot selection
     * manager, refreshes the nodes, and then expands or re-renders them. The lock serializes calls
     * from initComponent's background task and from ExtFirmwareLoader.
     */
    public void updateNodes() {
        try {
            // The lock is taken inside the try, and the finally block always unlocks it.
            lock.lock();
            if (this.slotChildren == null) {
                final MatrixNodeData mnd = Utilities.getMatrixDefinition(this.getLookupModifiable());
                // slotChildren is assigned inside the constructor call, so the field and the
                // root's children are the same object.
                final Node rootNode = new AbstractNode(this.slotChildren = new SlotChildren(this.getLookupModifiable(), refreshService, mnd));
                // Every change event from the children leads to refreshView. removeNotify removes
                // this listener again through the refreshListener field.
                slotChildren.addChangeListener(refreshListener = new ChangeListener() {

                    @Override
                    public void stateChanged(final ChangeEvent e) {
                        refreshView();
                    }
                });
                this.getExplorerManager().setRootContext(rootNode);
            } else {
                // Stale selections are dropped before the refresh, so rows that reappear come back
                // unselected.
                final SlotItemSelectionManager osdSelectionManager = this.getLookupModifiable().getLookup().lookup(SlotItemSelectionManager.class);
                if (osdSelectionManager != null) {
                    osdSelectionManager.clear();
                    osdSelectionManager.deselectAll();
                }
                this.refreshService.refresh();
                // An expanded overview is expanded again from the root; otherwise only refreshView
                // runs.
                if (getOverview().isExpanded()) {
                    getOverview().expandAll(this.getExplorerManager().getRootContext());
                } else {
                    refreshView();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean isRestartAllowed() {
        return restartAllowed;
    }

    public void setRestartAllowed(boolean restartAllowed) {
        this.restartAllowed = restartAllowed;
    }

    /**
     * Overridable wrapper for the overview's default renderers.
     */
    protected TableCellRenderer createDefaultTableCellRenderer(final TableCellRenderer renderer) {
        return new StatusTreeTableCellRenderer(renderer);
    }

    /**
     * Overridable wrapper for the update view's default renderers.
     */
    protected TableCellRenderer createUpdateDefaultTableCellRenderer(final TableCellRenderer renderer) {
        return new StatusTreeTableCellRenderer(renderer);
    }

    /**
     * Overridable renderer for the columns in coloredColumnsIndex.
     */
    protected TableCellRenderer createColoredTableCellRenderer(final TableCellRenderer renderer) {
        return new StatusColoredUpdateTreeTableCellRenderer(renderer, new StatusColoredCellRendererAdapter());
    }

    /**
     * Expects a TeraSwitchDataModel in the lookup, because model is used without a null check.
     * Returns the update/cancel button followed by the reload button, aligned right.
     */
    public JPanel createButtonsBottomPanel(final AbstractTaskPanePanel panel) {
        final TeraSwitchDataModel model = this.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        ref = new WeakReference<>(model);
        final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        refreshButton = new RunnableButton(Bundle.UpdateFirmwareInnerPanel_buttonReload_text());
        // listen to changes and en/dis-able the button accordingly
        model.addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue()));
            }
        });
        // Sets the starting state, since the listener fires only on later changes.
        refreshButton.setEnabled(model.isIOCapable());
        // Each press gets a new loader that bypasses the firmware cache.
        refreshButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                return new ExtFirmwareLoader(panel, true, FirmwareData.CacheRule.NO_CACHE);
            }
        });
        panelButtons.add(createUpdateCancelOverviewButton());
        panelButtons.add(refreshButton);
        return panelButtons;
    }

    /**
     * Overridable so subclasses can provide their own update/cancel button.
     */
    protected JButton createUpdateCancelOverviewButton() {
        return new UpdateCancelOverviewButton(this);
    }

    /**
     * Runs the loader on the calling thread, so the caller blocks until the updates are injected
     * and updateNodes has finished.
     */
    public void reload(final AbstractTaskPanePanel parent, final boolean verbose) {
        new ExtFirmwareLoader(parent, verbose, FirmwareData.CacheRule.NO_CACHE).run();
    }

    /**
     * Posted to the event thread. The first pass scrolls the overview once, to the first selected
     * top-level node that needs an update, or to the parent of such a child, and expands every
     * parent that has a selected child. The second pass rebuilds the select-by-type popup entries
     * when that feature is enabled.
     */
    protected void refreshView() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                boolean first = true;
                final Children children = getExplorerManager().getRootContext().getChildren();
                for (Node node : children.getNodes()) {
                    final Children subChildren = node.getChildren();
                    final BaseNodeData nodeData = node.getLookup().lookup(BaseNodeData.class);
                    // first is cleared after the first successful scroll, so later matches only
                    // expand their parents.
                    if (first && nodeData.isSelected() && BaseNodeDataHelper.needsUpdate(nodeData)) {
                        int row = getTreeIndex(node);
                        if (row >= 0) { // node have been found
                            ExtTable.scrollToCenter(getOverview().getOutline(), row, 0);
                            first = false;
                        }
                    }
                    // Any selected child expands its parent. Only a child that also needs an
                    // update can scroll the view, and it scrolls to the parent's row.
                    for (Node subNode : subChildren.getNodes()) {
                        BaseNodeData baseNodeData = subNode.getLookup().lookup(BaseNodeData.class);
                        if (baseNodeData.isSelected()) {
                            getOverview().expandNode(node);
                            if (first && BaseNodeDataHelper.needsUpdate(baseNodeData)) {
                                int row = getTreeIndex(node);
                                if (row > 0) {
                                    ExtTable.scrollToCenter(getOverview().getOutline(), row, 0);
                                    first = false;
                                }
                            }
                        }
                    }
                }
                // The old type entries and the separator are taken off the popup before the list
                // of names is rebuilt.
                if (genericContextMenuEnabled) {
                    for (final JMenuItem menuItem : additionalPopupMenuItems) {
                        overview.getPopupMenu().remove(separator);
                        overview.getPopupMenu().remove(menuItem);
                    }
                    firmwareTypes.clear();
                    for (int row = 0; row < getTableModel().getRowCount(); row++) {
                        try {
                            // The row's column 0 value is mapped back to its Node. Only BaseNode
                            // rows take part.
                            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                            if (node instanceof BaseNode) {
                                BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                                // A top-level row adds its own name only if it is a selectable
                                // SlotNode. Its children add their names whenever they are
                                // selectable, and contains keeps each name once.
                                if (node instanceof SlotNode && baseData.isSelectable() && !firmwareTypes.contains(baseData.getName())) {
                                    firmwareTypes.add(baseData.getName());
                                }
                                for (final Node childNode : node.getChildren().getNodes()) {
                                    baseData = childNode.getLookup().lookup(BaseNodeData.class);
                                    if (baseData.isSelectable() && !firmwareTypes.contains(baseData.getName())) {
                                        firmwareTypes.add(baseData.getName());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            LOG.log(Level.WARNING, null, ex);
                        }
                    }
                    // The separator is added only when at least one type entry will follow it.
                    if (!firmwareTypes.isEmpty()) {
                        overview.getPopupMenu().add(separator);
                    }
                    for (final String name : firmwareTypes) {
                        // One SelectAction per type name, bound to the overview. The returned menu
                        // item is kept so it can be removed on the next refresh.
                        final Action action = new SelectAction(Bundle.UpdateFirmwareInnerPanel_select_(name), overview, name);
                        additionalPopupMenuItems.add(overview.getPopupMenu().add(action));
                    }
                }

            }
        });
    }

    /**
     * Looks up the node's row in column 0, the tree column.
     */
    protected int getTreeIndex(final Node node) {
        return getTreeIndex(node, 0);
    }

    /**
     * Scans the rows the outline currently shows, top to bottom, and returns the first row whose
     * value maps to an equal Node. Returns -1 if there is none, including children of collapsed
     * parents.
     */
    protected int getTreeIndex(final Node node, final int column) {
        final Outline table = getOverview().getOutline();
        for (int row = 0; row < table.getRowCount(); row++) {
            final Object object = table.getValueAt(row, column);
            Node currentNode = null;
            if (object instanceof TreeNode) {
                currentNode = Visualizer.findNode(object);
            }
            if (currentNode != null && currentNode.equals(node)) {
                return row;
            }
        }
        return -1;
    }

    public JPanel getTablePanel() {
        return this.tablePanel;
    }

    public RunnableButton getRefreshButton() {
        return refreshButton;
    }

    /**
     * Expands every node of the update view, starting at the shared explorer root.
     */
    public void expandUpdateView() {
        update.expandAll(this.getExplorerManager().getRootContext());
    }

    /**
     * The overview model supplies the rows and the last selection column read by
     * collectUpdateItems, analyzeSelection and refreshView.
     */
    public TableModel getTableModel() {
        return overview.getOutline().getModel();
    }

    /**
     * Returns the live list, so callers see collectUpdateItems' results until performUpdate clears
     * them.
     */
    public List<BaseNodeData> getUpdateItems() {
        return updateItems;
    }

    /**
     * Must be set before collectUpdateItems, which copies it into the level3 of the items.
     */
    public void setUpdateImageType(final byte type) {
        updateImageType = type;
    }

    /**
     * Empties updateItems, then can return early with the list still empty: on a port in error for
     * older config versions, on Cancel, or when saving status fails. Otherwise it calls
     * analyzeSelection and adds each selected overview row's BaseNodeData. IO8 and OSD rows are
     * limited so that a broadcast update is queued only once.
     */
    @Override
    public void collectUpdateItems() {
        updateItems.clear();
        boolean io8CPUAdded = false;
        final TeraSwitchDataModel model = this.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // For config versions below this value, any port in error shows a warning and stops
        // collecting.
        if (model != null && model.getConfigMetaData().getVersion() < 196608) {
            for (PortData portData : model.getConfigData().getPortDatas()) {
                if (portData.isStatusError()) {
                    Lock dlock = DialogQueue.getInstance().getLock();
                    dlock.lock();
                    try {
                        String host = System.getProperty("current.hostname");
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.UpdateFirmwareInnerPanel_invalidports_message(),
                                Bundle.UpdateFirmwareInnerPanel_invalidports_title(host),
                                JOptionPane.WARNING_MESSAGE);
                    } finally {
                        dlock.unlock();
                    }
                    return;
                }
            }
        }
        // The DialogQueue lock keeps this dialog from overlapping other queued dialogs; it is
        // released in finally.
        Lock dlock = DialogQueue.getInstance().getLock();
        dlock.lock();
        int state;
        try {
            String host = System.getProperty("current.hostname"); //NOI18N
            // The three custom buttons map by index to YES_OPTION, NO_OPTION and CANCEL_OPTION.
            // Closing the dialog returns CLOSED_OPTION, which matches neither checked value and so
            // continues like Skip.
            final String[] buttons = new String[]{"Save Matrix Status", "Skip", "Cancel"};
            state = JOptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_message(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_title(host),
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, buttons, buttons[0]);
        } finally {
            dlock.unlock();
        }
        // Save runs saveMatrixStatus, and a false result aborts collecting.
        if (state == JOptionPane.YES_OPTION) {
            if (!saveMatrixStatus()) {
                return;
            }
        } else if (state == JOptionPane.CANCEL_OPTION) {
            return;
        }
        LOG.log(Level.INFO, "collect information about the selected items");
        // Must run before the row loop, because the allowSingle checks below depend on the counts
        // it sets.
        analyzeSelection();
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                final PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                // The property value is compared through its string form, so only a value whose
                // text parses to true counts as selected.
                if (property != null && Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {
                        // The matrix name is taken from the parent node and passed down as the
                        // parent name.
                        final MatrixNodeData matrixNode = node.getParentNode().getLookup().lookup(MatrixNodeData.class);
                        if (matrixNode != null) {
                            baseData.setParentName(matrixNode.getName());
                        }
                        int level1 = baseData.getLevel1();
                        final byte level2 = baseData.getLevel2();
                        final byte level3 = baseData.getLevel3();
                        // Example: with 4 available IO8 boards and all 4 selected,
                        // allowSingleIo8Update is false. Only the first IO8 row is added, and it
                        // is later sent to the broadcast slot. With 2 of 4 selected, both rows are
                        // added.
                        if (isIoBoardLevel(baseData)) {
                            if (level2 == 0 && (!io8CPUAdded || allowSingleIo8Update())) {
                                baseData.setLevel3(updateImageType);
                                updateItems.add(baseData);
                                io8CPUAdded = true;
                            } else if (level2 == 9) {
                                boolean exists = false;
                                for (BaseNodeData existingBnd : updateItems) {
                                    if (existingBnd.getLevel2() == level2 && existingBnd.getLevel3() == level3) {
                                        if (!allowSingleOsdUpdate()) {
                                            exists = true;
                                        }
                                    }
                                }
                                if (!exists) {
                                    updateItems.add(baseData);
                                }
                            }
                        } else {
                            // Items at level1 zero take updateImageType as level3. Items at other
                            // levels keep their own level3.
                            if (level1 == 0) {
                                baseData.setLevel3(updateImageType);
                            }
                            updateItems.add(baseData);
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    /** read selected io boards - determines whether io boards may be updated one by one **/
    private void analyzeSelection() {
        // The counts start at zero on each call, but supportSingleIoBoardSelection keeps its value
        // until the row at level1 zero and level2 zero is reached. Rows shown before that row are
        // judged by the earlier value.
        availableIOBoardsCount = 0;
        selectedIO8Count = 0;
        selectedOSDCount = 0;
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                final PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property != null) {
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {
                        if (baseData.getLevel1() == 0 && baseData.getLevel2() == 0) {
                            // Single-board selection is supported only when this row's current
                            // firmware date is after
                            // ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE.
                            supportSingleIoBoardSelection = baseData.getCurrentDate().isAfter(ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE);
                        }
                        if (isIoBoardLevel(baseData) && supportSingleIoBoardSelection) {
                            final byte level2 = baseData.getLevel2();
                            if (level2 == 0) {
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    selectedIO8Count++;
                                }
                                // A level2-zero row with this name adds to the OSD count whether
                                // or not it is selected.
                                if (baseData.getName().equals("MATXUNI")) {
                                    selectedOSDCount++;
                                }
                                // Every level2-zero IO row counts as available, selected or not.
                                availableIOBoardsCount++;
                            } else if (level2 == 9) {
                                // found osd item
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    selectedOSDCount++;
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    /**
     * Puts an UpdateFirmwareFeature in the lookup while the update runs and removes it in finally.
     * Returns true only if performUpdateImpl reports OK. A restart happens only if items were
     * queued, restarts are allowed, and the result is OK or ABORTED. type starts as WRITE_ERROR,
     * so an exception from performUpdateImpl leaves the update without a restart.
     */
    @Override
    public final boolean performUpdate() throws ConfigException, BusyException {
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        this.getLookupModifiable().addLookupItem(uff);
        UpdateState type = UpdateState.WRITE_ERROR;
        LOG.log(Level.INFO, "calculate firmware update duration");
        try {
            // Counts each item's update type first, so the calculator knows the full workload
            // before any item runs.
            for (final BaseNodeData baseData : updateItems) {
                final FirmwareData.UpdType updType = FirmwareData.UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
                updateDurationCalculator.itemCounter(updType);
            }
            type = performUpdateImpl();
            return type == UpdateState.OK;
        } finally {
            this.getLookupModifiable().removeLookupItem(uff);
            // cold restart
            boolean restarted = false;
            if (!updateItems.isEmpty() && isRestartAllowed() && (type == UpdateState.OK || type == UpdateState.ABORTED)) {
                try {
                    // The first queued item decides the restart. An IO-board item with
                    // individually updated slots restarts only those boards; anything else asks
                    // RestartProvider to restart the switch and logs a protocol entry with no
                    // item.
                    if (updateItems.get(0).getLevel1() != 0 && !singleUpdateBoards.isEmpty()) {
                        restarted = restartIoBoards();
                    } else if (RestartProvider.restart(getLookupModifiable(), RestartProvider.Type.UPDATE)) {
                        addProtocolMessage(null, UpdateState.SWITCH_RESTART);
                        restarted = true;
                    }
                    if (restarted) {
                        // Shown on the event thread under the DialogQueue lock, after the panel's
                        // tab is selected. Button index 1, the protocol button, fires
                        // PROPERTY_VIEW_PROTOCOL.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                final Lock lock = DialogQueue.getInstance().getLock();
                                lock.lock();
                                final String[] buttons = new String[]{Bundle.UpdateFirmwareInnerPanel_restart_ok(), Bundle.UpdateFirmwareInnerPanel_restart_protocol()};
                                int state = -1;
                                if (getLookupModifiable() instanceof TabPanel) {
                                    WindowManager.getInstance().selectComponent((TabPanel) getLookupModifiable());
                                }
                                try {
                                    state = JOptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_restart_successful_(),
                                            Bundle.UpdateFirmwareInnerPanel_restart_successful_title(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                            null, buttons, buttons[0]);
                                } finally {
                                    lock.unlock();
                                }
                                if (state == 1) {
                                    firePropertyChange(PROPERTY_VIEW_PROTOCOL, false, true);
                                }
                            }
                        });
                        // After a restart, the configuration is reloaded when the model is IO
                        // capable. If the matrix is busy, this is logged and skipped.
                        TeraSwitchDataModel model = this.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                        if (model != null) {
                            try {
                                // reload old config to keep wrong updated io cards
                                if (model.isIOCapable()) {
                                    model.reloadConfigData();
                                }
                            } catch (BusyException ex) {
                                LOG.log(Level.WARNING, "Matrix is busy", ex);
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    // An interrupted restart is logged, and the cleanup below still runs.
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            // Always cleared, so every update needs a new collectUpdateItems call.
            updateItems.clear();
            updateDurationCalculator.reset();
        }
    }

    /**
     * Runs each queued item in order: it adjusts the name to the expected type, calls
     * beforeUpdateStep, sends the item to the firmware data, and logs a protocol entry with the
     * item's duration. It returns the last non-OK state, or OK if every item succeeded, and stops
     * after the first ABORTED item.
     */
    protected UpdateState performUpdateImpl() throws ConfigException, BusyException {
        UpdateState valid = UpdateState.OK;
        singleUpdateBoards.clear();
        LOG.log(Level.INFO, "starting firmware update");
        try {
            final TeraSwitchDataModel model = this.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            // clear data
            model.getFirmwareData().reset();
            for (final BaseNodeData baseData : updateItems) {
                startTime = System.currentTimeMillis();
                String name = baseData.getName();
                LOG.log(Level.INFO, "next updateable item: {0}", name);
                // check expected type
                if (baseData.getExpectedType() != null && baseData.getName() != null) {
                    final String type = baseData.getExpectedType();
                    if (!name.endsWith(type)) {
                        name = name.substring(0, name.length() - 3) + type;
                    }
                }
                LOG.log(Level.INFO, "preparing update for: {0}", name);
                UpdateState errorType = beforeUpdateStep(baseData);
                // The update type is derived from the adjusted name, while performUpdate counted
                // items by their original names.
                currentUpdType = FirmwareData.UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), name);
                if (errorType == UpdateState.OK) {
                    LOG.log(Level.INFO, "starting update for: {0}", name);
                    int level1 = baseData.getLevel1();
                    //<editor-fold defaultstate="collapsed" desc="io board specific update handling">
                    if (isIoBoardLevel(baseData) && supportSingleIoBoardSelection) {
                        if ((isIO8Level(baseData) && !allowSingleIo8Update()) || (isOsdLevel(baseData) && !allowSingleOsdUpdate())) {
                            level1 = IO_UPDATE_BROADCAST;
                        } else if (!singleUpdateBoards.contains(level1)) {
                            singleUpdateBoards.add(level1);
                        }
                    }//</editor-fold>
                    errorType = model.getFirmwareData().updateFirmware(level1, baseData.getLevel2(), baseData.getLevel3(), name);
                    // An item at level1 zero and level2 one is followed by a reset of that unit,
                    // with level3 zero.
                    if (baseData.getLevel1() == 0 && baseData.getLevel2() == 1) {
                        this.reset((byte) baseData.getLevel1(), baseData.getLevel2(), (byte) 0, baseData);
                    }
                }
                // Failures do not stop the loop, except ABORTED; the last failure becomes the
                // return value.
                if (errorType != UpdateState.OK) {
                    valid = errorType;
                }
                // Every item gets a protocol entry, including one that beforeUpdateStep rejected.
                addProtocolMessage(baseData,errorType);
                stopTime = System.currentTimeMillis();
                final long duration = stopTime - startTime;
                updateDurationCalculator.add(currentUpdType, (int) duration);
                if (errorType == UpdateState.ABORTED) {
                    break;
                }
            }
            return valid;
        } finally {
            // Runs even when an item throws, so the calculator is not left holding partial
            // timings.
            updateDurationCalculator.reset();
        }
    }

    /**
     * Hook run before each item; any state other than OK skips the firmware call for that item.
     */
    protected UpdateState beforeUpdateStep(BaseNodeData baseData) throws BusyException {
        return UpdateState.OK;
    }

    /**
     * Returns true when the model reset succeeds. ConfigException and BusyException are turned
     * into RESTART_ERROR and BUSY_ERROR protocol entries and a false result.
     */
    protected boolean reset(int level1, byte level2, byte level3, BaseNodeData baseData) {
        LOG.info(MessageFormat.format("reset {0}_{1}_{2}", level1, level2, level3));
        try {
            final TeraSwitchDataModel model = this.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            model.reset((byte) level1, level2, level3);
            return true;
        } catch (ConfigException ex) {
            addProtocolMessage(baseData, UpdateState.RESTART_ERROR);
            return false;
        } catch (BusyException ex) {
            addProtocolMessage(baseData, UpdateState.BUSY_ERROR);
            return false;
        }
    }

    /**
     * With a null item, the entry has an empty type and name and level 0; performUpdate uses this
     * for the switch restart. A model must be present in the lookup.
     */
    protected void addProtocolMessage(final BaseNodeData baseData, final UpdateState errorType) {
        FirmwareUpdateMessageData msg;
        if (baseData != null) {
            msg = new FirmwareUpdateMessageData(new LocalDateTime(),
                    baseData.getType(),
                    baseData.getLevel1(),
                    baseData.getName(), errorType);
        } else {
            msg = new FirmwareUpdateMessageData(new LocalDateTime(),
                    "", 0, "", errorType);
        }
        final TeraSwitchDataModel model = this.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        model.addFirmwareUpdateProtocolMessage(msg);
    }

    /**
     * perform restart of io boards
     *
     * @return true, if restart done
     * @throws ConfigException
     * @throws BusyException
     */
    private boolean restartIoBoards() throws ConfigException, BusyException {
        // Returns false without restarting when no model is in the lookup. Otherwise it shows an
        // indeterminate status bar, restarts each recorded slot, waits 40 seconds for the matrix
        // board, and returns true. An interrupt during the wait is printed and the method goes on.
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            final StatusBar.ComponentProvider provider;
            getLookupModifiable().replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.UpdateFirmwareInnerPanel_restart_ioboard()));
            for (int slot : singleUpdateBoards) {
                model.restartIOCard(slot);
            }
            try {
                // wait till matrix board is up
                Thread.sleep(40000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            getLookupModifiable().removeLookupItem(provider);
            return true;
        }
        return false;
    }

    public boolean isSuccess() {
        // Holds whatever setSuccess last stored.
        return success;
    }

    @Override
    public void setSuccess(final boolean success) {
        this.success = success;
    }

    //<editor-fold defaultstate="collapsed" desc="helper">
    private boolean isIoBoardLevel(final BaseNodeData baseData) {
        // An IO-board item is one outside level1 zero whose level2 is 0 (IO8) or 9 (OSD).
        return baseData.getLevel1() != 0 && (baseData.getLevel2() == 0 || baseData.getLevel2() == 9);
    }

    private boolean isIO8Level(final BaseNodeData baseData) {
        // Checks level2 only, so callers first call isIoBoardLevel to exclude level1 zero.
        return baseData.getLevel2() == 0;
    }

    private boolean isOsdLevel(final BaseNodeData baseData) {
        return baseData.getLevel2() == 9;
    }

    /** @return true, if updating single io8 boards is allowed **/
    private boolean allowSingleIo8Update() {
        // Example: with 4 available and 3 selected IO8 boards, 4 != 3, so single updates are
        // allowed. With all 4 selected, the whole group goes through the broadcast slot.
        return supportSingleIoBoardSelection && availableIOBoardsCount != selectedIO8Count;
    }

    /** @return true, if updating single osd boards is allowed **/
    private boolean allowSingleOsdUpdate() {
        // Compares the OSD count, including rows with the MATXUNI name, with the same available
        // count.
        return supportSingleIoBoardSelection && availableIOBoardsCount != selectedOSDCount;
    }

    /**
     * Runs every SaveStatusFeature in the lookup in BASIC mode and stops at the first one that did
     * not execute. With no features it returns true. Any exception is logged, shown in a warning
     * dialog, and turned into false.
     */
    private boolean saveMatrixStatus() {
        final Lookup.Result<SaveStatusFeature> saveLookupResult = this.getLookupModifiable().getLookup().lookupResult(SaveStatusFeature.class);
        try {
            for (final SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
                saveFeature.setMode(SaveStatusFeature.Mode.BASIC);
                boolean executed = saveFeature.save(SaveStatusFeature.DispatchMode.RUN);
                if (!executed) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            String host = System.getProperty("current.hostname");
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_failed(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_title(host),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }
    //</editor-fold>

    /**
     * FirmwareLoader which refreshes the nodes of this panel after injecting the updates
     */
    public final class ExtFirmwareLoader extends FirmwareLoader {

        /**
         * Always reloads with the MATRIX_LOCAL reload type and the given cache rule.
         */
        public ExtFirmwareLoader(final AbstractTaskPanePanel panel, final boolean verbose, FirmwareData.CacheRule cacheRule) {
            super(panel, verbose, FirmwareData.ReloadType.MATRIX_LOCAL, cacheRule);
        }

        @Override
        protected void injectUpdates() {
            // updateNodes runs after the base class has injected the updates, so the rebuilt rows
            // show the loaded data.
            super.injectUpdates();
            updateNodes();
        }
    }

    /**
     * Releases the nodes, lists and listener, and resets slotChildren to null, so a later
     * updateNodes builds a new tree. An IOException from destroying a node is logged and stops the
     * rest of this cleanup.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        try {
            updateItems.clear();
            firmwareTypes.clear();
            additionalPopupMenuItems.clear();
            final Node node = getExplorerManager().getRootContext();
            final Children children = node.getChildren();
            // A Clearable children object is emptied first; the remaining nodes are then destroyed
            // one by one.
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            for (final Node n : children.getNodes()) {
                n.destroy();
            }
            if (slotChildren != null) {
                slotChildren.removeChangeListener(refreshListener);
                refreshListener = null;
            }
            slotChildren = null;
            if (ref != null) {
                ref.clear();
            }
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }
}
