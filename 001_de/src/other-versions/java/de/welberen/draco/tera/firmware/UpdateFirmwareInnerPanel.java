/*
 * Shows a matrix's boards and their firmware versions in a tree table, lets the user tick boards,
 * and runs the firmware update for the ticked ones. initComponent builds an overview view and an
 * update view as two cards, and updateNodes fills the explorer root from either Matrix576Children
 * or SlotChildren. collectUpdateItems reads the ticked rows, checks version rules, counts
 * available and selected boards per type and offers to save the matrix status. performUpdate then
 * uploads each collected item, restarts the boards, verifies them and reports in the message
 * panel. performUpdate works on the updateItems list and the flags that collectUpdateItems leaves
 * behind, so the two must run in that order on the same selection; ExtFirmwareLoader reloads
 * firmware data and then rebuilds the nodes.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.action.SelectAction;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.matrix.Matrix576Children;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;
import de.welberen.draco.tera.firmware.nodes.slot.SlotChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemSelectionManager;
import de.welberen.draco.tera.firmware.nodes.slot.SlotNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotNodeData;
import de.welberen.draco.tera.firmware.renderer.FirmwareRowHeaderRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusColoredUpdateTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.UpdateTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.adapter.StatusColoredCellRendererAdapter;
import de.welberen.draco.tera.firmware.renderer.transformer.UpdateStateTransformer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.util.Lookup;

/**
 * Two groups of per-run state drive an update: the count maps and flags filled by analyzeSelection
 * and the validate methods, and the item lists filled by addSelectedItems. Both groups are rebuilt
 * on every collectUpdateItems call.
 */
public final class UpdateFirmwareInnerPanel extends UpdateFirmwarePanel {
    private static final Logger LOG = Logger.getLogger(UpdateFirmwareInnerPanel.class.getName());
    /**
     * Passed as level1 in place of a module number when one upload or OS update must reach every
     * board of a type at once. startMessage and stopMessage treat it like the CPU level 0 and
     * print no module number.
     */
    private static final int IO_UPDATE_BROADCAST = 0x00FF;
    /**
     * Outer key into the map returned by getUpdateInformation, read by
     * validateOsUpdateCompatibility.
     */
    private static final String UPDATEINFO_MATLOS = "MATLOS";
    /**
     * Inner key under UPDATEINFO_MATLOS that holds the minimum current version an OS update
     * requires.
     */
    private static final String UPDATEINFO_UPDATEDEPENDENCY = "updatedependency";
    /**
     * Card names under which the two views are added to tablePanel's CardLayout; showing one card
     * hides the other.
     */
    public static final String OVERVIEW = "UpdateFirmwareInnerPanel.Overview";
    public static final String UPDATE = "UpdateFirmwareInnerPanel.Update";
    
    /**
     * Boards whose current firmware date is before these thresholds switch on the restricted paths
     * in validateMatxioVersion, validateOsdVersion and validateMatxLnkVersion.
     */
    private static final LocalDate MATXIO_SUPPORT_NEW_TYPES_DATE = LocalDate.of(2017, Month.SEPTEMBER, 06);
    private static final LocalDate MATXOSD_SUPPORT_NEW_TYPES_DATE = LocalDate.of(2017, Month.SEPTEMBER, 06);
    private static final LocalDate MATXVOSD_SUPPORT_NEW_TYPES_DATE = LocalDate.of(2017, Month.SEPTEMBER, 06);
    private static final LocalDate MATXLINK_SUPPORTED_BROADCAST_DATE = LocalDate.of(2017, Month.SEPTEMBER, 06);
    private JPanel tablePanel;
    private RunnableButton refreshButton;
    private ExtOutlineView overview;
    private ExtOutlineView update;
    /**
     * Starts as ERROR and is only read and written through getUpdateState and setUpdateState.
     */
    private FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.ERROR;
    /**
     * Gates both the restart block in performUpdate and the "restart required" warning shown after
     * a successful update.
     */
    private boolean restartAllowed = true;
    /**
     * Alternating property name and display name, the form setPropertyColumns takes.
     */
    private String[] overViewNamesAndDisplayNames;
    private String[] updateNamesAndDisplayNames;
    /**
     * Column indices in the overview that get the status-colored renderer; must be set before
     * initComponent, which loops over them.
     */
    private int[] coloredColumnsIndex;
    /**
     * Column index in the update view that gets UpdateTreeTableCellRenderer.
     */
    private int updateColumnIndex;
    /**
     * Passed with cornerText to createTreeTableView for both views.
     */
    private final String name;
    private final String cornerText;
    /**
     * Items that are actually uploaded; after deduplication a single entry can stand for a whole
     * broadcast group of boards.
     */
    private final List<BaseNodeData> updateItems = new ArrayList<>();
    /**
     * Every ticked row, including rows that were folded into a broadcast entry; verify checks each
     * of them after a restart.
     */
    private final List<BaseNodeData> selectedItems = new ArrayList<>();
    /**
     * Null until the first updateNodes call builds the root, and reset to null by removeNotify so
     * the next call builds it again.
     */
    private AbstractChildren nodeChildren;
    /**
     * Serialises updateNodes, which runs both on the request processor thread and from
     * ExtFirmwareLoader.injectUpdates.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Kept so removeNotify can unregister the same listener instance from nodeChildren.
     */
    private ChangeListener refreshListener = null;
    /**
     * Shared with the node children; later updateNodes calls reload the nodes through its refresh
     * method.
     */
    private RefreshNodeService refreshService;
    /**
     * Copied into each BaseNodeData that addSelectedItems adds, so a change takes effect on the
     * next collection.
     */
    private boolean forceUpdateEnabled = false;
    /**
     * Menu items that createContextMenu added, remembered so the next call can take them out of
     * the popup again.
     */
    private final List<JMenuItem> additionalPopupMenuItems = new ArrayList<>();

    /**
     * Set in createButtonsBottomPanel and cleared in removeNotify.
     */
    private WeakReference<TeraSwitchDataModel> ref;
    /**
     * All six maps are keyed by transformIoBoardName's result. An available map counts IO boards
     * of that type that have a selection property, and a selected map counts the ticked ones.
     * analyzeSelection fills them, and the allowSingle methods read them.
     */
    private final Map<String, Integer> availableIO8BoardsCountMap = new HashMap<>();
    private final Map<String, Integer> selectedIO8CountMap = new HashMap<>();
    private final Map<String, Integer> availableOSDBoardsCountMap = new HashMap<>();
    private final Map<String, Integer> selectedOSDCountMap = new HashMap<>();
    private final Map<String, Integer> availableOSBoardsCountMap = new HashMap<>();
    private final Map<String, Integer> selectedOSCountMap = new HashMap<>();
    
    /**
     * Set from the CPU row's current date in analyzeSelection; while false, the allowSingle
     * methods return false except for the forced names in allowSingleOsdUpdate, and no slot is
     * recorded for a single restart.
     */
    private boolean supportSingleIoBoardSelection;
    /**
     * Reset to true in each analyzeSelection run. While false, addSelectedItems adds every IO8
     * board on its own and performUpdateImpl sends no IO8 broadcast.
     */
    private boolean supportIoBroadcast = true;
    /**
     * Placed above the select actions in the overview popup; removed and added again with them.
     */
    private final JPopupMenu.Separator separator;
    
    /**
     * Module numbers that were updated one by one. restartIoBoards restarts only these, and an
     * empty list makes performUpdate use the full restart.
     */
    private final List<Integer> singleUpdateBoards = new ArrayList<>();
    private UpdateCancelOverviewButton updateButton;
    /**
     * Set by validateOsdVersion. It makes allowSingleOsdUpdate return true for the five listed
     * names, and validateUpdateRules then counts those names in forceSingleUpdates.
     */
    private boolean forceSequentialOslVoslLnkUpdate;
    /**
     * Set by validateMatxLnkVersion; while false, a MATXOSD or MATXVOSD board that must go out as
     * a broadcast aborts the update in validateUpdateRules.
     */
    private boolean supportsParallelOsdUpdate = true;
    /**
     * Set by validateMatxioVersion. Only when it is false do validateOsdVersion and
     * validateMatxLnkVersion look for old boards.
     */
    private boolean matxioSupportsParallelOsdUpdate = true;
    /**
     * True when any ticked row has level2 10; performUpdate then calls executeOsUpdate after a
     * successful upload.
     */
    private boolean isMatlOs = false;
    /**
     * Created in initComponent, so collectUpdateItems and the update methods need initComponent to
     * have run first.
     */
    private MessagePanel messagePanel;
    /**
     * Flag for a broadcast. boolean is necessary, because the restart
     * is dependent on, if a broadcast took place.
     */
    private boolean broadcastUpdate = false;
    
    
    /**
     * Uses the bundle's default column name and corner text.
     */
    public UpdateFirmwareInnerPanel(final LookupModifiable lookupModifiable) {
        this(lookupModifiable, Bundle.UpdateFirmwareInnerPanel_column_name(), Bundle.UpdateFirmwareInnerPanel_slot());
    }

    /**
     * Only prepares column definitions and the refresh service; the views and nodes are created
     * later by initComponent.
     */
    public UpdateFirmwareInnerPanel(LookupModifiable lookupModifiable, String name, String cornerText) {
        super(lookupModifiable);
        this.name = name;
        this.cornerText = cornerText;
        separator = new JPopupMenu.Separator();

        // UPDATE mode is passed on to the children that updateNodes creates with this service.
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);

        // "selected" must stay the last pair: addSelectedItems and analyzeSelection read the tick
        // from the model's last column.
        overViewNamesAndDisplayNames = new String[]{
            "type", Bundle.UpdateFirmwareInnerPanel_column_type(),
            "currentVersion", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(),
            "updateVersion", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(),
            "currentDate", Bundle.UpdateFirmwareInnerPanel_column_currentDate(),
            "updateDate", Bundle.UpdateFirmwareInnerPanel_column_updateDate(),
            "status", Bundle.UpdateFirmwareInnerPanel_column_status(),
            "selected", Bundle.UpdateFirmwareInnerPanel_column_selected()
        };
        // The update view has a progress column in place of status and selected, so it carries no
        // tick column.
        updateNamesAndDisplayNames = new String[]{
            "type", Bundle.UpdateFirmwareInnerPanel_column_type(),
            "currentVersion", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(),
            "updateVersion", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(),
            "currentDate", Bundle.UpdateFirmwareInnerPanel_column_currentDate(),
            "updateDate", Bundle.UpdateFirmwareInnerPanel_column_updateDate(),
            "progress", Bundle.UpdateFirmwareInnerPanel_column_progress()
        };
        // The defaults for the two index fields; a caller can replace them before initComponent.
        setColoredColumnsIndex(3, 5);
        setUpdateColumnIndex(6);

        setLayout(new BorderLayout());
    }

    @Override
    public void initComponent() {
        // Node building is queued on the request processor, so it can finish before or after the
        // views below exist; the nodes reach the views through the explorer root that updateNodes
        // sets.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateNodes());
        // A CardLayout shows one view at a time, and the OVERVIEW and UPDATE names select the
        // card.
        tablePanel = new JPanel(new CardLayout(0, 0));
        tablePanel.setOpaque(false);

        overview = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        overview.setPropertyColumns(overViewNamesAndDisplayNames);
        overview.getOutline().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overview.setPropertyColumnDescription("selected", Bundle.UpdateFirmwareInnerPanel_column_selected_tooltip());
        // The existing defaults are wrapped rather than replaced, so the status renderer still
        // draws through the original one.
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));
        // Wraps the Property default as it stands after the previous statements, so the colored
        // renderer wraps the status renderer, which in turn wraps the table's own default.
        TableCellRenderer cellRenderer = createColoredTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class));
        // Each index must exist in the column model, or getColumn throws.
        for (int coloredColumnIndex : coloredColumnsIndex) {
            overview.getOutline().getColumnModel().getColumn(coloredColumnIndex).setCellRenderer(cellRenderer);
        }
        overview.setExpanded(true);
        TableColumnModel tcm = overview.getOutline().getColumnModel();
        // The first column, the tree column, keeps at least 125 pixels.
        tcm.getColumn(0).setMinWidth(125);
        tablePanel.add(overview, OVERVIEW);

        update = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        update.setPropertyColumns(updateNamesAndDisplayNames);
        update.getOutline().setDefaultRenderer(Node.Property.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Node.Property.class)));
        update.getOutline().setDefaultRenderer(Object.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Object.class)));
        // This column gets its own renderer on top of the defaults set just before.
        update.getOutline().getColumnModel().getColumn(updateColumnIndex).setCellRenderer(new UpdateTreeTableCellRenderer());
        tcm = update.getOutline().getColumnModel();
        // The last column keeps at least 150 pixels.
        tcm.getColumn(tcm.getColumnCount() - 1).setMinWidth(150);

        tablePanel.add(update, UPDATE);

        JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        optionPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.LIGHT_GRAY));
        JButton btn = new JButton(Bundle.UpdateFirmwareInnerPanel_selection_options());
        // Opens the overview's popup, which holds the select actions from createContextMenu, two
        // pixels right of and 25 below the button's corner when the mouse is released.
        btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                UpdateFirmwareInnerPanel.this.getOverview().getPopupMenu().show(e.getComponent(), 2, 25);
            }
        });
        optionPanel.add(btn);

        add(optionPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        
        // New messages are inserted last; the panel sits below the tables at 200 pixels preferred
        // height.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
        messagePanel.setPreferredSize(new java.awt.Dimension(100, 200));
        add(messagePanel, BorderLayout.SOUTH);
        
        initAutoScroll();
    }

    private RowHeaderRenderer createRowHeaderRenderer() {
        // Each view gets its own renderer instance.
        return new FirmwareRowHeaderRenderer();
    }

    @Override
    public ExtOutlineView getOverview() {
        return overview;
    }

    @Override
    public ExtOutlineView getUpdateview() {
        return update;
    }

    public void setColoredColumnsIndex(int... coloredColumnsIndex) {
        // Stores the caller's array as given.
        this.coloredColumnsIndex = coloredColumnsIndex;
    }

    public void setUpdateColumnIndex(int updateColumnIndex) {
        this.updateColumnIndex = updateColumnIndex;
    }

    private TableCellRenderer createDefaultTableCellRenderer(TableCellRenderer renderer) {
        return new StatusTreeTableCellRenderer(renderer);
    }

    private TableCellRenderer createUpdateDefaultTableCellRenderer(TableCellRenderer renderer) {
        return new StatusTreeTableCellRenderer(renderer);
    }

    private TableCellRenderer createColoredTableCellRenderer(TableCellRenderer renderer) {
        return new StatusColoredUpdateTreeTableCellRenderer(renderer, new StatusColoredCellRendererAdapter());
    }

    public JPanel getTablePanel() {
        return tablePanel;
    }

    public RunnableButton getRefreshButton() {
        return refreshButton;
    }

    public void expandUpdateView() {
        // Expands the update view from the explorer root, which the two views show.
        update.expandAll(getExplorerManager().getRootContext());
    }

    public TableModel getTableModel() {
        // The overview's model; the row scans in addSelectedItems, analyzeSelection, the validate
        // methods and createContextMenu all walk its rows.
        return overview.getOutline().getModel();
    }

    public void setForceUpdateEnabled(boolean forceUpdateEnabled) {
        // Only read when addSelectedItems adds items, so call this before collectUpdateItems.
        this.forceUpdateEnabled = forceUpdateEnabled;
    }

    public void updateNodes() {
        try {
            // Taken before anything else so a first build and a refresh cannot overlap.
            lock.lock();
            // The first call builds the root; every later call only refreshes the existing
            // children.
            if (nodeChildren == null) {
                MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                // in case that we have an offline switch data model we define as default
                // address the current host address
                if (IpUtil.isDeactivated(mnd.getAddress())) {
                    // An offline model gets the host from the current.hostname system property and
                    // a module range of 1 to 64.
                    mnd.setAddress(System.getProperty("current.hostname"));
                    mnd.setFirstModule(1);
                    mnd.setLastModule(64);
                }
                final Node rootNode;
                // A matrix with the MATX576M port count uses Matrix576Children; any other port
                // count uses SlotChildren built from the matrix definition.
                if (mnd.getPorts() == TeraConstants.TeraVersion.MATX576M.getPorts()) {
                    rootNode = new AbstractNode(nodeChildren = new Matrix576Children(getLookupModifiable(), refreshService));
                } else {
                    rootNode = new AbstractNode(nodeChildren = new SlotChildren(getLookupModifiable(), refreshService, mnd));
                }
                // Children changes redraw the view; the listener is kept so removeNotify can
                // remove it.
                nodeChildren.addChangeListener(refreshListener = e -> refreshView());
                getExplorerManager().setRootContext(rootNode);
            } else {
                // On a refresh, a slot selection manager in the lookup is cleared and deselected
                // before the nodes reload, so no stale selection survives.
                final SlotItemSelectionManager osdSelectionManager
                        = getLookupModifiable().getLookup().lookup(SlotItemSelectionManager.class);
                if (osdSelectionManager != null) {
                    osdSelectionManager.clear();
                    osdSelectionManager.deselectAll();
                }
                refreshService.refresh();
                // An expanded overview is expanded again so the new nodes stay visible; otherwise
                // the view is only redrawn.
                if (getOverview().isExpanded()) {
                    getOverview().expandAll(getExplorerManager().getRootContext());
                } else {
                    refreshView();
                }
            }
        } catch (BusyException | ConfigException ex) {
            // If getMatrixDefinition throws, nodeChildren stays null and the next call tries to
            // build the root again.
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // Released in finally so an exception never leaves the lock held.
            lock.unlock();
        }
    }

    public boolean isRestartAllowed() {
        return restartAllowed;
    }

    public void setRestartAllowed(boolean restartAllowed) {
        this.restartAllowed = restartAllowed;
    }

    public JPanel createButtonsBottomPanel(final AbstractTaskPanePanel panel) {
        // The panel needs a TeraSwitchDataModel in the lookup; it is dereferenced straight away.
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        ref = new WeakReference<>(model);
        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panelButtons.setOpaque(false);
        refreshButton = new RunnableButton(Bundle.UpdateFirmwareInnerPanel_buttonReload_text());
        // The refresh button follows the ioCapable property: enabled while the new value is TRUE
        // and disabled for any other value, with the start state taken from isIOCapable.
        model.addPropertyChangeListener("BasicController.ioCapable", pce -> refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue())));
        refreshButton.setEnabled(model.isIOCapable());
        
        // Each click disables the update button and the nodes before the loader runs;
        // ExtFirmwareLoader.injectUpdates enables both again.
        refreshButton.setRunnableProvider(() -> {
            // on refresh disable the update button, because there is no selection
            if (updateButton != null) {
                updateButton.setForceDisabled(true);
            }
            setNodesEnabled(false);
            // NO_CACHE makes the refresh read firmware data again.
            return new ExtFirmwareLoader(panel, true, FirmwareData.CacheRule.NO_CACHE);
        });
        // Added first, so in the right-aligned flow it sits to the left of the refresh button.
        panelButtons.add(createUpdateCancelOverviewButton());
        panelButtons.add(refreshButton);
        return panelButtons;
    }
    
    private JButton createUpdateCancelOverviewButton() {
        // Stored so the refresh provider, reload and ExtFirmwareLoader can force it disabled and
        // enabled.
        return updateButton = new UpdateCancelOverviewButton(this);
    }

    @Override
    public FirmwareUpdateException.UpdateState collectUpdateItems() {
        // All per-run state is cleared first, so items from an earlier run never leak into this
        // one.
        messagePanel.clear();
        updateItems.clear();
        selectedItems.clear();
        isMatlOs = false;
        LOG.log(Level.INFO, "collect information about the selected items");
        
        // The steps below depend on their order. validateMatxioVersion sets the flag that gates
        // the two checks after it. analyzeSelection fills the count maps that addSelectedItems and
        // validateUpdateRules read through the allowSingle methods. A failed compatibility check
        // has already shown its dialog.
        if (!validateUpdateCompatibility()) {
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        
        // before the update-process is started, check, if parallel update of OSD/VOSD-boards are allowed
        validateMatxioVersion();
        // check for MATXOSD/MATXVOSD, if force single selection is needed
        validateOsdVersion();
        // check for MATXLNK, if a broadcast for new connected boards is allowed
        validateMatxLnkVersion();
        
        // collects the state of io boards, if the status of the io board allows parallel updates
        analyzeSelection();
        // adds selected items to classes
        addSelectedItems();
        // investigates whether a parallel update is required
        if (validateUpdateRules() == FirmwareUpdateException.UpdateState.ABORTED) {
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        
        // The host from the current.hostname system property is used only in the dialog title.
        final String host = System.getProperty("current.hostname");
        // The index the dialog returns is compared with JOptionPane constants: YES_OPTION is 0,
        // the save button, and CANCEL_OPTION is 2, the cancel button. Any other value, such as
        // Skip, continues without saving.
        final String[] buttons = {"Save Matrix Status", "Skip", "Cancel"};
        final int state = OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(), 
                Bundle.UpdateFirmwareInnerPanel_saveStatus_message(),
                Bundle.UpdateFirmwareInnerPanel_saveStatus_title(host), 
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE, 
                null, 
                buttons, 
                buttons[0]);
        
        if (state == JOptionPane.YES_OPTION) {
            // A failed save stops with ERROR before any upload.
            if (!saveMatrixStatus()) {
                return FirmwareUpdateException.UpdateState.ERROR;
            }
        } else if (state == JOptionPane.CANCEL_OPTION) {
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        
        // Only CPU-level items, with module and level2 both 0, are checked for the timeout notice.
        for (BaseNodeData baseNodeData : updateItems) {
            if (baseNodeData.getLevel1() != 0 || baseNodeData.getLevel2() != 0) {
                continue;
            }
            
            // The first character of each version is dropped before comparing, as
            // validateUpdateCompatibility and verify also do.
            final String curVersion = baseNodeData.getCurrentVersion() != null ? baseNodeData.getCurrentVersion().substring(1) : null;
            final String updVersion = baseNodeData.getUpdateVersion() != null ? baseNodeData.getUpdateVersion().substring(1) : null;
            
            // An item lacking a version or a date is skipped rather than treated as a match.
            if (curVersion == null
                    || updVersion == null
                    || baseNodeData.getCurrentDate() == null
                    || baseNodeData.getUpdateDate() == null) {
                
                continue;
            }
            
            // The versions are compared as strings: "03.03".compareTo("03.04") is below 0, so
            // "03.03" updated to "03.05" shows the notice. An earlier date than
            // TIMEOUT_ON_UPDATE_DATE also qualifies, but the update version must be exactly
            // "03.05".
            if (((curVersion.compareTo("03.04") < 0
                    || baseNodeData.getCurrentDate().isBefore(ReadWriteableFirmwareData.TIMEOUT_ON_UPDATE_DATE))
                    && updVersion.equals("03.05"))) {
                
                messagePanel.info(Bundle.UpdateFirmwareInnerPanel_timeout_message());
                
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_timeout_message(),
                        Bundle.UpdateFirmwareInnerPanel_timeout_title(),
                        JOptionPane.INFORMATION_MESSAGE);
                
                // The notice is informational only: it shows once, and the result is still OK.
                break;
            }
        }
        
        return FirmwareUpdateException.UpdateState.OK;
    }
    
    /**
     * Creates objects from selected nodes and adds this objects to updateItems and selectedItems.
     */
    private void addSelectedItems() {
        // Makes sure the two OSD warnings appear only once per run, however many OSD boards are
        // skipped.
        boolean hasOsdMessage = false;
        // gets the selected Items from the overview to start the update
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                // basic nodes
                final PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                // The value goes through toString and Boolean.valueOf, so both Boolean TRUE and
                // the text "true" count as ticked.
                if (property != null && Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {
                        // When the parent node carries MatrixNodeData, its name is recorded as the
                        // item's parent name.
                        final Node parent = node.getParentNode();
                        final MatrixNodeData matrixNode = parent.getLookup().lookup(MatrixNodeData.class);
                        if (matrixNode != null) {
                            baseData.setParentName(matrixNode.getName());
                        }
                        
                        int level1 = baseData.getLevel1();
                        byte level2 = baseData.getLevel2();
                        byte level3 = baseData.getLevel3();
                        
                        // we need the selected items to activate/deactivate buttons
                        selectedItems.add(baseData);
                        
                        if (level2 == 10) {
                            isMatlOs = true;
                        }
                        
                        // IO boards are deduplicated per type, so a type that must go out as a
                        // broadcast has one entry in updateItems. Other levels are always added.
                        if (isIoBoardLevel(baseData)) {
                            if (level2 == 0) { // IO8, MATXIO, MATLIO
                                boolean exists = false;
                                for (BaseNodeData existingBnd : updateItems) {
                                    if (existingBnd.getLevel4() != baseData.getLevel4()) {
                                        continue;
                                    }

                                    // Example: three MATXIO8 boards with the same level4 are all
                                    // ticked, so available equals selected, allowSingleIo8Update
                                    // is false, and only the first is added and later broadcast.
                                    // If only two of the three are ticked, both are added on their
                                    // own.
                                    if (existingBnd.getLevel1() != 0
                                            && existingBnd.getLevel2() == 0
                                            && baseData.getName().substring(0, 4).equals(existingBnd.getName().substring(0, 4))
                                            && !allowSingleIo8Update(existingBnd.getName())) {
                                        exists = true;
                                    }
                                }

                                // Without broadcast support each IO8 board is added on its own,
                                // even when a match was found.
                                if (!exists || !supportIoBroadcast) {
                                    // add force update enabled property from UpdateFirmwareFeature
                                    baseData.setForceUpdateEnabled(forceUpdateEnabled);
                                    updateItems.add(baseData);
                                }
                            } else if (level2 == 9) { // MATLOSD, MATXOSD
                                boolean exists = false;
                                final SlotNodeData slotNodeData = parent.getLookup().lookup(SlotNodeData.class);
                                // Setting the developerAccess system property turns off the
                                // shutdown-date check below.
                                final boolean devMode = System.getProperty("developerAccess") != null;
                                
                                // An OSD board whose slot's current date is before
                                // OSD_PORT_SHUTDOWN_DATE and whose update date is on or after it
                                // is left out, and a warning is shown.
                                if (slotNodeData != null
                                        && !devMode
                                        && slotNodeData.getCurrentDate().isBefore(ReadWriteableFirmwareData.OSD_PORT_SHUTDOWN_DATE)
                                        && !slotNodeData.getUpdateDate().isBefore(ReadWriteableFirmwareData.OSD_PORT_SHUTDOWN_DATE)) {
                                    
                                    exists = true;
                                    if (!hasOsdMessage) {
                                        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlosd_message1());
                                        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlosd_message2());
                                        hasOsdMessage = true;
                                    }
                                } 
                                        
                                if (!exists) {
                                    for (BaseNodeData existingBnd : updateItems) {
                                        if (existingBnd.getLevel4() != baseData.getLevel4()) {
                                            continue;
                                        }

                                        // OSD entries are merged only when level4, level2 and
                                        // level3 all match and the existing type may not be
                                        // updated singly.
                                        if (existingBnd.getLevel2() == level2
                                                && existingBnd.getLevel3() == level3
                                                && !allowSingleOsdUpdate(existingBnd.getName())) {
                                            exists = true;
                                        }
                                    }
                                }
                                
                                if (!exists) {
                                    // add force update enabled property from UpdateFirmwareFeature
                                    baseData.setForceUpdateEnabled(forceUpdateEnabled);
                                    updateItems.add(baseData);
                                }
                            } else if (level2 == 10) { // MATLOS, MATXOSC
                                boolean exists = false;
                                for (BaseNodeData existingBnd : updateItems) {
                                    if (existingBnd.getLevel4() != baseData.getLevel4()) {
                                        continue;
                                    }

                                    // For level2 10, any existing entry on another module with the
                                    // same level4 merges, whatever its name, unless that entry's
                                    // type may be updated singly.
                                    if (existingBnd.getLevel1() != 0
                                            && existingBnd.getLevel2() == level2
                                            && !allowSingleOsUpdate(existingBnd.getName())) {
                                        exists = true;
                                    }
                                }
                                
                                if (!exists) {
                                    // add force update enabled property from UpdateFirmwareFeature
                                    baseData.setForceUpdateEnabled(forceUpdateEnabled);
                                    updateItems.add(baseData);
                                }
                            }
                        } else {
                            // Only the CPU level gets the force flag here; other non-IO items are
                            // added with whatever flag they already carry.
                            if (level1 == 0) {
                                // add force update enabled property from UpdateFirmwareFeature
                                baseData.setForceUpdateEnabled(forceUpdateEnabled);
                            }
                            
                            updateItems.add(baseData);
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A row whose property cannot be read is logged and skipped; the scan goes on with
                // the next row.
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
    
    private FirmwareUpdateException.UpdateState validateUpdateRules() {
        // singleUpdates counts per type the items going out one by one; forceSingleUpdates counts
        // the names that a forced sequential mode makes single.
        final Map<String, Integer> singleUpdates = new HashMap<>();
        final Map<String, Integer> forceSingleUpdates = new HashMap<>();
        boolean hasParallelMatxOsd = false;
        
        for (BaseNodeData baseData : updateItems) {
            // for MATXOSD/MATXVOSD, we check if updates of different slots are allowed
            if ("MATXOSD".equals(baseData.getName()) || "MATXVOSD".equals(baseData.getName())) {
                if (!allowSingleOsdUpdate(baseData.getName())) {
                    hasParallelMatxOsd = true;
                }
            }

            // count the IO8 and OSD boards that have to be updated one by one
            if ((isIO8Level(baseData) && allowSingleIo8Update(baseData.getName()))
                    || (isOsdLevel(baseData) && allowSingleOsdUpdate(baseData.getName()))) {
                String name = transformIoBoardName(baseData.getName());
                // MATXLNK, MATLOSD, MATLVOSD, MATLVOSC and MATLBDG are forced to run in sequential mode
                if (forceSequentialOslVoslLnkUpdate && ("MATXLNK".equals(name)
                        || "MATLOSD".equals(name)
                        || "MATLVOSD".equals(name)
                        || "MATLVOSC".equals(name)
                        || "MATLBDG".equals(name))) {
                    if (forceSingleUpdates.containsKey(name)) {
                        int count = forceSingleUpdates.get(name);
                        forceSingleUpdates.put(name, ++count);
                    } else {
                        forceSingleUpdates.put(name, 1);
                    }
                } else {
                    if (singleUpdates.containsKey(name)) {
                        int count = singleUpdates.get(name);
                        singleUpdates.put(name, ++count);
                    } else {
                        singleUpdates.put(name, 1);
                    }
                }
            }
        }

        // Broadcasting MATXOSD or MATXVOSD while validateMatxLnkVersion has ruled out parallel OSD
        // updates stops the update with a dialog.
        if (!supportsParallelOsdUpdate && hasParallelMatxOsd) {
            LOG.log(Level.INFO, Bundle.UpdateFirmwareInnerPanel_matxio8_title());
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_matxio8_message(),
                    Bundle.UpdateFirmwareInnerPanel_matxio8_title(),
                    JOptionPane.INFORMATION_MESSAGE);
            return FirmwareUpdateException.UpdateState.ABORTED;
        }

        // show warning about this procedure
        if (!singleUpdates.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> entry : singleUpdates.entrySet()) {
                if (entry.getValue() > 1) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(entry.getKey());
                }
            }

            if (sb.length() > 0) {
                LOG.log(Level.INFO, Bundle.UpdateFirmwareInnerPanel_sequential_title());
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_sequential_message(sb.toString()),
                        Bundle.UpdateFirmwareInnerPanel_sequential_title(),
                        JOptionPane.YES_NO_OPTION);
                // cancel if user want to cancel
                if (state == JOptionPane.NO_OPTION) {
                    return FirmwareUpdateException.UpdateState.ABORTED;
                }
            }
        }
        
        // More than one board of a forced sequential name aborts outright instead of asking.
        if (!forceSingleUpdates.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            
            for (Map.Entry<String, Integer> entry : forceSingleUpdates.entrySet()) {
                if (entry.getValue() > 1) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(entry.getKey());
                }
            }
            
            if (sb.length() > 0) {
                LOG.log(Level.INFO, Bundle.UpdateFirmwareInnerPanel_matxio8_title());
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_matxio8_message(),
                        Bundle.UpdateFirmwareInnerPanel_matxio8_title(),
                        JOptionPane.INFORMATION_MESSAGE);
                return FirmwareUpdateException.UpdateState.ABORTED;
            }
        }
        
        return FirmwareUpdateException.UpdateState.OK;
    }

    private boolean validateUpdateCompatibility() {
        boolean valid = true;

        // Unlike addSelectedItems, the scan reads the node data's own isSelected flag rather than
        // the table's tick property.
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && baseData.isSelected()) {
                // Only CPU boards (all three levels 0) and OS boards (level2 10) are checked.
                if (isCpuBoardLevel(baseData)
                        || baseData.getLevel2() == 10) {
                    String currentVersion = baseData.getCurrentVersion();
                    String updateVersion = baseData.getUpdateVersion();
                    // A row with a missing or empty version is skipped and counts as valid.
                    if (currentVersion == null
                            || currentVersion.isEmpty()
                            || updateVersion == null
                            || updateVersion.isEmpty()) {
                        continue;
                    }

                    currentVersion = currentVersion.substring(1);
                    updateVersion = updateVersion.substring(1);

                    // A CPU board gets the 03.05 check, and a level2 10 board gets the OS check,
                    // as long as valid is still true.
                    if (isCpuBoardLevel(baseData)) {
                        valid = validate35UpdateCompatibility(currentVersion, updateVersion);
                    }

                    if (valid && baseData.getLevel2() == 10) {
                        valid = validateOsUpdateCompatibility(currentVersion, updateVersion);
                    }
                }
                
                // Stops at the first failure, so the user sees only one warning dialog.
                if (!valid) {
                    break;
                }
            }
        }

        return valid;
    }

    private boolean validate35UpdateCompatibility(String currentVersion, String updateVersion) {
        // Example: current "03.02" and update "03.05" fail, because "03.02" sorts below "03.04"
        // and "03.05" is not below "03.05". Current "03.04" passes.
        if ((currentVersion.compareTo("03.04") < 0)
                && (updateVersion.compareTo("03.05") >= 0)) {
            messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_34_message(currentVersion, updateVersion));
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_34_message(currentVersion, updateVersion),
                    Bundle.UpdateFirmwareInnerPanel_34_title(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    private boolean validateOsUpdateCompatibility(String currentVersion, String updateVersion) {
        // Equal versions skip every check and pass.
        if (!updateVersion.equals(currentVersion)) {
            // A downgrade is refused; for example "02.01" to "02.03" is an upgrade, while "02.03"
            // to "02.01" is refused.
            if (updateVersion.compareTo(currentVersion) < 0) {
                messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_downgrade_message(currentVersion, updateVersion));
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_matlos_downgrade_message(currentVersion, updateVersion),
                        Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }

            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            // The dependency comes from the firmware data's update information under MATLOS and
            // then updatedependency; a missing entry at either level refuses the update.
            final Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
            final Map<String, String> entry = updateInfo.get(UPDATEINFO_MATLOS);
            if (entry == null) {
                osDependencyInfo(currentVersion, updateVersion);
                return false;
            }

            String updatedependency = entry.get(UPDATEINFO_UPDATEDEPENDENCY);
            if (updatedependency == null) {
                osDependencyInfo(currentVersion, updateVersion);
                return false;
            }

            // keep only major and minor part of the dependency version
            final int index = updatedependency.indexOf('.', updatedependency.indexOf('.') + 1);
            if (index > 0) {
                updatedependency = updatedependency.substring(0, index);
            }

            // compare versions at index 0 and 1
            if (updatedependency.contains(".") && currentVersion.contains(".")) {
                final int majorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[0]);
                final int minorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[1]);
                final int majorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[0]);
                final int minorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[1]);

                // The update is refused when the current version is below the dependency version.
                // The minor parts are compared only when the major parts are equal.
                if (majorCurrentVersion < majorDependencyVersion
                        || (majorCurrentVersion == majorDependencyVersion && minorCurrentVersion < minorDependencyVersion)) {
                    // Formats the dependency zero-padded, so "2.3" shows as "02.03".
                    String dependencyVersion = String.format("%02d.%02d", majorDependencyVersion, minorDependencyVersion);
                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion));
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion),
                            Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    private void osDependencyInfo(String currentVersion, String updateVersion) {
        // With no dependency information, "01.00" is reported as the required version.
        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, "01.00"));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, "01.00"),
                Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(),
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Checks whether an existing MATXIO board has a firmware date before
     * MATXIO_SUPPORT_NEW_TYPES_DATE. In this case OSD boards are not
     * updated in parallel.
     */
    private void validateMatxioVersion() {
        // Reset each run; it is set false when any row, ticked or not, qualifies.
        matxioSupportsParallelOsdUpdate = true;

        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);

            // Names are matched by the MATXIO8 display-name prefix, and the first old board ends
            // the scan.
            if (baseData != null
                    && isIoBoardLevel(baseData)
                    && baseData.getName().startsWith(UpdType.MATXIO8.getDisplayName())
                    && baseData.getCurrentDate().isBefore(MATXIO_SUPPORT_NEW_TYPES_DATE)) {
                matxioSupportsParallelOsdUpdate = false;
                break;
            }
        }
    }

    private void validateOsdVersion() {
        // Reset each run and only set again when an old MATXIO8 board was found.
        forceSequentialOslVoslLnkUpdate = false;

        if (!matxioSupportsParallelOsdUpdate) {
            for (int row = 0; row < getTableModel().getRowCount(); row++) {
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);

                // Level1 above 0 with level2 9 selects OSD boards on a module.
                if (baseData != null 
                        && isIoBoardLevel(baseData)
                        && isOsdLevel(baseData)) {
                    if ("MATXOSD".equals(baseData.getName())) {
                        if (baseData.getCurrentDate().isBefore(MATXOSD_SUPPORT_NEW_TYPES_DATE)) {
                            // One old MATXOSD or MATXVOSD is enough to force sequential updates
                            // for the five names in allowSingleOsdUpdate and validateUpdateRules.
                            forceSequentialOslVoslLnkUpdate = true;
                            break;
                        }
                    } else if ("MATXVOSD".equals(baseData.getName())) {
                        if (baseData.getCurrentDate().isBefore(MATXVOSD_SUPPORT_NEW_TYPES_DATE)) {
                            forceSequentialOslVoslLnkUpdate = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    private void validateMatxLnkVersion() {
        // Reset each run; it can only turn false when an old MATXIO8 board was found.
        supportsParallelOsdUpdate = true;

        if (!matxioSupportsParallelOsdUpdate) {
            for (int row = 0; row < getTableModel().getRowCount(); row++) {
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);

                // A row without BaseNodeData yields a null name, and "MATXLNK".equals(null) is
                // false, so baseData is never dereferenced for it.
                final String name = baseData != null ? transformIoBoardName(baseData.getName()) : null;
                if ("MATXLNK".equals(name) && baseData.getCurrentDate().isBefore(MATXLINK_SUPPORTED_BROADCAST_DATE)) {
                    supportsParallelOsdUpdate = false;
                    break;
                }

            }
        }
    }

    private void analyzeSelection() {
        // The broadcast flag and all count maps are rebuilt from scratch on each analysis.
        supportIoBroadcast = true;

        this.availableIO8BoardsCountMap.clear();
        this.selectedIO8CountMap.clear();
        this.availableOSDBoardsCountMap.clear();
        this.selectedOSDCountMap.clear();
        this.availableOSBoardsCountMap.clear();
        this.selectedOSCountMap.clear();

        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

        // we should no update in parallel on IO-boards with type IO8, MATLOSD or MATLVOSD
        // and restricted version
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                // basic nodes
                final PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                // Every row that has the tick property counts as available, ticked or not.
                if (property != null) {
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {
                        String versionName = transformIoBoardName(baseData.getName());
                        
                        // The CPU row decides single-board support from its current date. IO rows
                        // scanned before it still see the flag's previous value.
                        if (baseData.getLevel1() == 0 && baseData.getLevel2() == 0) {
                            supportSingleIoBoardSelection = baseData.getCurrentDate().isAfter(ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE);
                        }
                        
                        // IO boards are counted only while single-board support is on.
                        if (isIoBoardLevel(baseData) && supportSingleIoBoardSelection) {
                            // Broadcast is turned off when a slot's status has the
                            // Integer.MIN_VALUE bits set and the configuration version is at or
                            // below the shown constant.
                            if (baseData instanceof SlotNodeData
                                    && model.getConfigMetaData().getVersion() <= 196611
                                    && de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(((SlotNodeData) baseData).getStatus(), Integer.MIN_VALUE)) {
                                supportIoBroadcast = false;
                            }
                            byte level2 = baseData.getLevel2();
                            // IO8, MATXIO, MATLIO
                            if (level2 == 0) {
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    int selectedOSDCount = 0;
                                    if (this.selectedIO8CountMap.containsKey(versionName)) {
                                        selectedOSDCount = this.selectedIO8CountMap.get(versionName);
                                    }
                                    this.selectedIO8CountMap.put(versionName, ++selectedOSDCount);
                                }
                                
                                int availableIO8BoardsCount = 0;
                                if (this.availableIO8BoardsCountMap.containsKey(versionName)) {
                                    availableIO8BoardsCount = this.availableIO8BoardsCountMap.get(versionName);
                                }
                                this.availableIO8BoardsCountMap.put(versionName, ++availableIO8BoardsCount);
                            // MATLOSD, MATXOSD
                            } else if (level2 == 9) {
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    int selectedOSDCount = 0;
                                    if (this.selectedOSDCountMap.containsKey(versionName)) {
                                        selectedOSDCount = this.selectedOSDCountMap.get(versionName);
                                    }
                                    this.selectedOSDCountMap.put(versionName, ++selectedOSDCount);
                                }
                                
                                int availableOSDBoardsCount = 0;
                                if (this.availableOSDBoardsCountMap.containsKey(versionName)) {
                                    availableOSDBoardsCount = this.availableOSDBoardsCountMap.get(versionName);
                                }
                                this.availableOSDBoardsCountMap.put(versionName, ++availableOSDBoardsCount);
                            // MATLOS und MATXOSC
                            } else if (level2 == 10) {
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    int selectedOSCount = 0;
                                    if (this.selectedOSCountMap.containsKey(versionName)) {
                                        selectedOSCount = this.selectedOSCountMap.get(versionName);
                                    }
                                    this.selectedOSCountMap.put(versionName, ++selectedOSCount);
                                }
                                
                                int availableOSBoardsCount = 0;
                                if (this.availableOSBoardsCountMap.containsKey(versionName)) {
                                    availableOSBoardsCount = this.availableOSBoardsCountMap.get(versionName);
                                }
                                this.availableOSBoardsCountMap.put(versionName, ++availableOSBoardsCount);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    private String transformIoBoardName(String name) {
        // Every name starting with the MATXIO8 or MATLIO8 display name maps to that name, so
        // variants share one count. Other names, and null, pass through unchanged.
        if (name != null && name.startsWith(UpdType.MATXIO8.getDisplayName())) {
            return UpdType.MATXIO8.getDisplayName();
        } else if (name != null && name.startsWith(UpdType.MATLIO8.getDisplayName())) {
            return UpdType.MATLIO8.getDisplayName();
        } else {
            return name;
        }
    }
    
    @Override
    public final FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException {
        // The feature stays in the lookup only for the uploads; the finally block removes it.
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);

        // If performUpdateImpl throws, type stays WRITE_ERROR, so the finally block reports an
        // incomplete update while the exception still propagates.
        FirmwareUpdateException.UpdateState type = FirmwareUpdateException.UpdateState.WRITE_ERROR;
        LOG.log(Level.INFO, "calculate firmware update duration");
        
        try {
            type = performUpdateImpl();
            return type;
        } finally {
            getLookupModifiable().removeLookupItem(uff);

            boolean restarted = false;
            
            // trigger OS update
            if (isMatlOs && type == FirmwareUpdateException.UpdateState.OK) {
                executeOsUpdate();
            }

            // restart the updated boards
            if (!updateItems.isEmpty() 
                    && isRestartAllowed()
                    && (type == FirmwareUpdateException.UpdateState.OK
                    || type == FirmwareUpdateException.UpdateState.ABORTED)) {
                try {
                    // since broadcasting and updating several selected slots are mutually exclusive,
                    // we gets the first IO board from the updateItems
                    if (broadcastUpdate || updateItems.get(0).getLevel1() == 0 || singleUpdateBoards.isEmpty()) {
                        // The message panel sits in the lookup only during the restart call and is
                        // removed right after it.
                        getLookupModifiable().addLookupItem(messagePanel);
                        final RestartProvider.RestartResult result = RestartProvider.restart(getLookupModifiable(), RestartProvider.Type.UPDATE);
                        // INCOMPLETE also counts as restarted, so the configuration reload and
                        // verification still run.
                        if (result == RestartProvider.RestartResult.SUCCESSFUL || result == RestartProvider.RestartResult.INCOMPLETE) {
                            restarted = true;
                        }
                        getLookupModifiable().removeLookupItem(messagePanel);
                    } else {
                        restarted = restartIoBoards();
                    }
                    
                    if (restarted) {
                        restartFinished();
                    }
                } catch (InterruptedException ex) {
                    // An interrupted restart is logged, and restarted keeps the value it had at
                    // that moment.
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            
            // After OK, an update without a restart reports "restart required" if restarts are
            // allowed; otherwise it reports success. Any other state reports an incomplete update.
            if (type == FirmwareUpdateException.UpdateState.OK) {
                if (!restarted && isRestartAllowed()) {
                    if (isRestartAllowed()) {
                        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_restart_required());
                    }
                } else {
                    messagePanel.success(Bundle.UpdateFirmwareInnerPanel_update_successful());
                }
            } else {
                messagePanel.error(Bundle.UpdateFirmwareInnerPanel_incomplete());
            }
            
            // updateItems is emptied for the next run, while selectedItems stays until the next
            // collectUpdateItems call.
            updateItems.clear();
        }
    }
    
    protected FirmwareUpdateException.UpdateState performUpdateImpl() throws ConfigException, BusyException {
        FirmwareUpdateException.UpdateState valid = FirmwareUpdateException.UpdateState.OK;
        // Single-board and broadcast tracking start empty for every update.
        singleUpdateBoards.clear();
        broadcastUpdate = false;
        LOG.log(Level.INFO, "starting firmware update");
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // The firmware data is reset before the first upload.
        model.getFirmwareData().reset();
        
        for (BaseNodeData baseData : updateItems) {
            String name = baseData.getName();
            LOG.log(Level.INFO, "next updateable item: {0}", name);
            if (baseData.getExpectedType() != null && baseData.getName() != null) {
                final String type = baseData.getExpectedType();
                // Example: name "BOARDA01" with expected type "B02" becomes "BOARDB02", with the
                // last three characters replaced by the expected type.
                if (!name.endsWith(type)) {
                    name = name.substring(0, name.length() - 3) + type;
                }
            }
            LOG.log(Level.INFO, "preparing update for: {0}", name);
            // A non-OK result from the hook skips this item's upload and counts as its failure.
            FirmwareUpdateException.UpdateState errorType = beforeUpdateStep(baseData);
            int level1 = baseData.getLevel1();
            if (errorType == FirmwareUpdateException.UpdateState.OK) {
                LOG.log(Level.INFO, "starting update for: {0}", name);

                // update several IO modules in parallel
                if (isIoBoardLevel(baseData) && supportSingleIoBoardSelection) {
                    // use a broadcast if the boards of this type may not be updated one by one,
                    // otherwise remember the slot for the restart
                    if (supportIoBroadcast && isIO8Level(baseData) && !allowSingleIo8Update(baseData.getName())
                            || isOsdLevel(baseData) && !allowSingleOsdUpdate(baseData.getName())
                            || isOsLevel(baseData) && !allowSingleOsUpdate(baseData.getName())) {
                        level1 = IO_UPDATE_BROADCAST;
                        broadcastUpdate = true;
                    } else {
                        // A module is listed once, even when several of its items are updated.
                        if (!singleUpdateBoards.contains(level1)) {
                            singleUpdateBoards.add(level1);
                        }
                    }
                }

                startMessage(level1, baseData);

                // Names containing "MATL" go through uploadFirmware with the fixed argument 4 and
                // the force flag; other names go through updateFirmware with an options bit mask.
                if (name.contains("MATL")) {
                    errorType = model.getFirmwareData().uploadFirmware(level1, baseData.getLevel2(), baseData.getLevel3(), baseData.getLevel4(), name, 4, baseData.isForceUpdateEnabled());
                    stopMessage(level1, baseData, errorType);
                } else {
                    int options = 0;
                    byte level2 = baseData.getLevel2();
                    // Bit 0 is set for forced items with level2 0, whether on the CPU or on an IO8
                    // board, including a broadcast whose level1 is IO_UPDATE_BROADCAST.
                    if (baseData.isForceUpdateEnabled()
                            && (level1 == 0 && level2 == 0
                            || level1 > 0 && level2 == 0)) {
                        options |= 1;
                    }

                    errorType = model.getFirmwareData().updateFirmware(level1, level2, baseData.getLevel3(), baseData.getLevel4(), name, options);
                    stopMessage(level1, baseData, errorType);
                }

                // An item with level1 0 and level2 1 is reset with level3 0 right after its
                // upload; the reset's result is not used, and its errors go to the message panel.
                if (baseData.getLevel1() == 0 && baseData.getLevel2() == 1) {
                    reset((byte) baseData.getLevel1(), baseData.getLevel2(), (byte) 0, baseData);
                }
                
            }

            // The last non-OK state is returned, and a later OK never overwrites it. For example,
            // WRITE_ERROR followed by OK returns WRITE_ERROR.
            if (errorType != FirmwareUpdateException.UpdateState.OK) {
                valid = errorType;
            }
            // ABORTED stops the remaining items, while other errors let the loop go on.
            if (errorType == FirmwareUpdateException.UpdateState.ABORTED) {
                break;
            }
        }
        return valid;
    }

    protected FirmwareUpdateException.UpdateState beforeUpdateStep(BaseNodeData baseData) throws BusyException {
        // A hook for a subclass; here every item is allowed.
        return FirmwareUpdateException.UpdateState.OK;
    }
    
    private boolean reset(int level1, byte level2, byte level3, BaseNodeData baseData) {
        LOG.info(MessageFormat.format("reset {0}_{1}_{2}", level1, level2, level3));
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            model.reset((byte) level1, level2, level3);
            return true;
        } catch (ConfigException ex) {
            // Config and busy failures become RESTART_ERROR and BUSY_ERROR texts, and the method
            // returns false.
            messagePanel.error(Bundle.UpdateFirmwareInnerPanel_reset_error(
                    UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.RESTART_ERROR),
                    baseData.getName(),
                    baseData.getLevel1()));
        } catch (BusyException ex) {
            messagePanel.error(Bundle.UpdateFirmwareInnerPanel_reset_error(
                    UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.BUSY_ERROR),
                    baseData.getName(),
                    baseData.getLevel1()));
        }
        return false;
    }
    
    private void startMessage(final int level1, final BaseNodeData bnd) {
        final String text;
        
        // Example: a board on module 3 reads "MATXIO8, Module: 3"; a broadcast or CPU item shows
        // only the type.
        if (level1 == IO_UPDATE_BROADCAST || level1 == 0) {
            text = transformIoBoardName(bnd.getName());
        } else {
            text = transformIoBoardName(bnd.getName()) + ", Module: " + level1;
        }

        messagePanel.startProgress(Bundle.UpdateFirmwareInnerPanel_update_started(text));
    }
    
    private void stopMessage(final int level1, final BaseNodeData bnd, final FirmwareUpdateException.UpdateState errorType) {
        final String text;
        
        if (level1 == IO_UPDATE_BROADCAST || level1 == 0) {
            text = transformIoBoardName(bnd.getName());
        } else {
            text = transformIoBoardName(bnd.getName()) + ", Module: " + level1;
        }
        
        // OK ends the progress entry at INFO severity, and any other state ends it at ERROR with
        // the state's text.
        if (errorType == FirmwareUpdateException.UpdateState.OK) {
            messagePanel.stopProgress(
                    Bundle.UpdateFirmwareInnerPanel_update_finished(text), Constants.Severity.INFO);
        } else {
            messagePanel.stopProgress(
                    Bundle.UpdateFirmwareInnerPanel_update_failed(text, UpdateStateTransformer.INSTANCE.transform(errorType)),
                    Constants.Severity.ERROR);
        }
    }
    
    private void executeOsUpdate() throws ConfigException, BusyException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        BaseNodeData cpuBnd = null;
        
        // OS boards on modules are started as they are met, and the CPU item is remembered and
        // started last.
        for (BaseNodeData bnd : updateItems) {
            if (bnd.getLevel2() == 10) {
                if (bnd.getLevel1() == 0) {
                    cpuBnd = bnd;
                } else {
                    int level1;
                    // A broadcast clears only a CPU item seen earlier in updateItems; a CPU item
                    // later in the list is set again and still runs.
                    if (supportIoBroadcast && isOsLevel(bnd) && !allowSingleOsUpdate(bnd.getName())) {
                        level1 = IO_UPDATE_BROADCAST;
                        cpuBnd = null;
                    } else {
                        level1 = bnd.getLevel1();
                    }
                    try {
                        // Failures are swallowed per board, so the remaining boards still get
                        // their OS update.
                        model.osdUpdate(level1);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        
        if (cpuBnd != null) {
            try {
                model.osdUpdate(cpuBnd.getLevel1());
            } catch (ConfigException | BusyException ex) {
            }
        }
    }

    /**
     * Restarts the IO boards that were updated one by one, after confirmation.
     */
    private boolean restartIoBoards() throws ConfigException, BusyException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

        if (model != null) {
            // The host name only fills the dialog title; it comes from the TabPanel's "hostname"
            // value when the lookup is a TabPanel.
            String hostname = "<Unknown>";
            if (getLookupModifiable() instanceof TabPanel) {
                hostname = (String) ((TabPanel)getLookupModifiable()).getValue("hostname");
            }
            
            int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.UpdateFirmwareInnerPanel_restart_message(),
                Bundle.UpdateFirmwareInnerPanel_restart_title(hostname), JOptionPane.YES_NO_OPTION);

            // Any answer other than YES returns false, so performUpdate skips restartFinished and
            // warns that a restart is required.
            if (state == JOptionPane.YES_OPTION) {
                messagePanel.startProgress(Bundle.UpdateFirmwareInnerPanel_restart_ioboard());
                final StatusBar.ComponentProvider p;
                // An indeterminate status bar item shows while the boards restart and is removed
                // once the wait ends.
                getLookupModifiable().replaceLookupItem(p = StatusBar.createIndeterminate(Bundle.UpdateFirmwareInnerPanel_restart_ioboard()));
                
                final List<Integer> restartedSlots = new ArrayList<>();
                
                // The boards restart in the order their modules were first updated.
                for (int slot : singleUpdateBoards) {
                    model.restartIOBoard(slot);
                    restartedSlots.add(slot);
                }

                int updateTime = RestartProvider.getUpdateTime(model);

                // With no update time, RestartProvider waits for the restarted boards. Otherwise
                // the wait is fixed: an update time of 60 sleeps 60 × 1000 + 30000 = 90000 ms.
                if (updateTime == 0) {
                    RestartProvider.waitForIoBoards(getLookupModifiable(), null, model,  restartedSlots);
                } else {
                    try {
                        Thread.sleep(updateTime * 1000 + 30000);
                    } catch (InterruptedException ex) {
                        // The interrupt flag is set again so callers still see it.
                        Thread.currentThread().interrupt();
                    }
                }

                messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_restart_finished_ioboard(), Constants.Severity.INFO);
                getLookupModifiable().removeLookupItem(p);
                return true;
            }
        }

        return false;
    }
    
    private void restartFinished() throws ConfigException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            try {
                // The configuration is reloaded only while the matrix is IO capable; the versions
                // are verified either way.
                if (model.isIOCapable()) {
                    model.reloadConfigData();
                }
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "Matrix is busy", ex);
            }
        }
        // verify writes its findings to the message panel, and its return value is not used here.
        verify();
    }
    
    public void reload(AbstractTaskPanePanel parent, boolean verbose, FirmwareData.CacheRule cacheRule) {
        // on refresh disable the update button, because there is no selection
        if (updateButton != null) {
            updateButton.setForceDisabled(true);
        }
        setNodesEnabled(false);
        new ExtFirmwareLoader(parent, verbose, cacheRule).run();
    }
    
    @Override
    protected void createContextMenu() {
        // remove additional menu items from overview menu
        for (JMenuItem menuItem : additionalPopupMenuItems) {
            overview.getPopupMenu().remove(separator);
            overview.getPopupMenu().remove(menuItem);
        }
        
        final List<String> firmwareTypes = new ArrayList<>();

        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                // basic nodes
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                if (node instanceof BaseNode) {
                    BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    // Selectable slot nodes add their name at CPU level and their type on a
                    // module; their children always add their name.
                    if (node instanceof SlotNode && baseData.isSelectable()) {
                        if (baseData.getLevel1() == 0) {
                            if (!firmwareTypes.contains(baseData.getName())) {
                                firmwareTypes.add(baseData.getName());
                            }
                        } else if (baseData.getLevel1() > 0) {
                            if (!firmwareTypes.contains(baseData.getType())) {
                                firmwareTypes.add(baseData.getType());
                            }
                        }
                    }

                    for (Node childNode : node.getChildren().getNodes()) {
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

        // The separator is added only when at least one select action follows.
        if (!firmwareTypes.isEmpty()) {
            overview.getPopupMenu().add(separator);
        }
        
        Action a;
        for (String name : firmwareTypes) {
            // The type "IO8" becomes one action that selects both the MATXIO8 and MATLIO8 names.
            if (name.equals("IO8")) {
                a = new SelectAction(Bundle.UpdateFirmwareInnerPanel_select(
                        UpdType.MATXIO8.getDisplayName() + " / " + UpdType.MATLIO8.getDisplayName()),
                        overview, 
                        UpdType.MATXIO8.getDisplayName(), 
                        UpdType.MATLIO8.getDisplayName());
            } else {
                a = new SelectAction(Bundle.UpdateFirmwareInnerPanel_select(name), overview, name);
            }
            // Remembered so the next createContextMenu call can remove it.
            additionalPopupMenuItems.add(overview.getPopupMenu().add(a));
        }
    }

    private boolean verify() {
        boolean success = true;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        
        for (BaseNodeData bnd : selectedItems) {
            // Both versions drop their first character before comparing, matching how
            // collectUpdateItems reads them.
            final String updateVersion = bnd.getUpdateVersion().substring(1);
            try {
                // The version is read uncached, as DEFAULT CPU type for level4 0 and SLAVE
                // otherwise, so the check sees the firmware after the restart.
                final String versionString = model.getFirmwareData().getMVersion(bnd.getLevel1(), bnd.getLevel2(), bnd.getLevel3(), bnd.getLevel4() == 0 ? TeraConstants.CpuType.DEFAULT : TeraConstants.CpuType.SLAVE, FirmwareData.CacheRule.NO_CACHE);
                if (versionString != null) {
                    String version = ModuleData.getVersionVersion(versionString);
                    version = version.substring(1);
                    if (!updateVersion.equals(version)) {
                        success = false;
                        messagePanel.error(Bundle.UpdateFirmwareInnerPanel_verify(bnd.getName(), bnd.getLevel1(), updateVersion, version));
                    }
                } else {
                    // An unreadable version reports UNKNOWN in the message panel.
                    messagePanel.error(Bundle.UpdateFirmwareInnerPanel_verify(bnd.getName(), bnd.getLevel1(), updateVersion, "UNKNOWN"));
                }
            } catch (BusyException ex) {
                // A busy matrix skips only this item; the others are still checked.
                LOG.log(Level.WARNING, null, ex);
            }
        }
        return success;
    }

    /**
     * Gets the update-state of the update process.
     *
     * @return the update-state.
     */
    public FirmwareUpdateException.UpdateState getUpdateState() {
        return updateState;
    }

    @Override
    public void setUpdateState(FirmwareUpdateException.UpdateState updateState) {
        this.updateState = updateState;
    }
    
    private boolean isCpuBoardLevel(BaseNodeData baseData) {
        // A CPU board has all three levels at 0.
        return (baseData.getLevel1() == 0)
                    && (baseData.getLevel2() == 0)
                    && (baseData.getLevel3() == 0);
    }
    
    private boolean isIoBoardLevel(BaseNodeData baseData) {
        // An IO board sits on a module above 0 with level2 0 (IO8), 9 (OSD) or 10 (OS).
        return (baseData.getLevel1() > 0)
                && (baseData.getLevel2() == 0 || baseData.getLevel2() == 9 || baseData.getLevel2() == 10);
    }
    
    private boolean isIO8Level(BaseNodeData baseData) {
        // Checks level2 only, so a CPU item matches too; callers rely on isIoBoardLevel or on the
        // count maps to tell them apart.
        return (baseData.getLevel2() == 0);
    }

    private boolean isOsdLevel(BaseNodeData baseData) {
        return (baseData.getLevel2() == 9);
    }
    
    private boolean isOsLevel(BaseNodeData baseData) {
        return (baseData.getLevel2() == 10);
    }
    
    private boolean allowSingleIo8Update(String name) {
        int availableIO8BoardsCount = 0;
        int selectedIO8Count = 0;
        
        String versionName = transformIoBoardName(name);

        if (availableIO8BoardsCountMap.containsKey(versionName)) {
            availableIO8BoardsCount = availableIO8BoardsCountMap.get(versionName);
        }
        
        if (selectedIO8CountMap.containsKey(versionName)) {
            selectedIO8Count = selectedIO8CountMap.get(versionName);
        }
        
        // Example: available 3 and selected 3 give false, a broadcast; available 3 and selected 2
        // give true; available 1 gives true; an unknown name gives 0 and 0, so false.
        return supportSingleIoBoardSelection && (availableIO8BoardsCount != selectedIO8Count || availableIO8BoardsCount == 1);
    }

    /**
     * Returns whether OSD boards of the given type may be updated one by one.
     *
     * @param name name of OSD board
     * @return true = single update allowed, false = single update denied
     */
    private boolean allowSingleOsdUpdate(String name) {
        int availableOSDBoardsCount = 0;
        int selectedOSDCount = 0;
        
        String versionName = transformIoBoardName(name);

        if (availableOSDBoardsCountMap.containsKey(versionName)) {
            availableOSDBoardsCount = availableOSDBoardsCountMap.get(versionName);
        }
        
        if (selectedOSDCountMap.containsKey(versionName)) {
            selectedOSDCount = selectedOSDCountMap.get(versionName);
        }
        
        // The raw name is compared, not the transformed one. These names return true before the
        // counts and regardless of supportSingleIoBoardSelection.
        if (forceSequentialOslVoslLnkUpdate && ("MATXLNK".equals(name)
                || "MATLOSD".equals(name)
                || "MATLVOSD".equals(name)
                || "MATLVOSC".equals(name)
                || "MATLBDG".equals(name))) {
            
            return true;
        }
        
        return supportSingleIoBoardSelection && (availableOSDBoardsCount != selectedOSDCount || availableOSDBoardsCount == 1);
    }

    private boolean allowSingleOsUpdate(String name) {
        int availableOSBoardsCount = 0;
        int selectedOSCount = 0;

        String versionName = transformIoBoardName(name);

        if (availableOSBoardsCountMap.containsKey(versionName)) {
            availableOSBoardsCount = availableOSBoardsCountMap.get(versionName);
        }
        
        if (selectedOSCountMap.containsKey(versionName)) {
            selectedOSCount = selectedOSCountMap.get(versionName);
        }
        
        // Same rule as IO8: single updates unless every OS board of the type is ticked and more
        // than one exists.
        return supportSingleIoBoardSelection && (availableOSBoardsCount != selectedOSCount || availableOSBoardsCount == 1);
    }
    
    private boolean saveMatrixStatus() {
        Lookup.Result<SaveStatusFeature> saveLookupResult = getLookupModifiable().getLookup().lookupResult(SaveStatusFeature.class);
        try {
            // Every SaveStatusFeature in the lookup saves in BASIC mode. The first one that
            // returns false ends the loop with false and no dialog, and with no features the
            // result is true.
            for (SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
                saveFeature.setMode(SaveStatusFeature.Mode.BASIC);
                boolean executed = saveFeature.save(SaveStatusFeature.DispatchMode.RUN);
                if (!executed) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            final String host = System.getProperty("current.hostname");
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_failed(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_title(host),
                    JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }
    
    /**
     * Clears the update items and releases the nodes.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        try {
            updateItems.clear();
            additionalPopupMenuItems.clear();
            final Node node = getExplorerManager().getRootContext();
            final Children children = node.getChildren();
            // Clearable children are cleared before their nodes are destroyed.
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            for (final Node n : children.getNodes()) {
                // An IOException from destroy is logged and skips the remaining steps, including
                // the listener removal.
                n.destroy();
            }
            if (nodeChildren != null) {
                nodeChildren.removeChangeListener(refreshListener);
                refreshListener = null;
            }
            // Set to null so a later updateNodes builds a fresh root.
            nodeChildren = null;
            if (ref != null) {
                ref.clear();
            }
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }

    /**
     * A loader fixed to the MATRIX_LOCAL reload type; after the data arrives it rebuilds the nodes
     * and enables the controls that the refresh disabled.
     */
    public final class ExtFirmwareLoader extends FirmwareLoader {

        public ExtFirmwareLoader(final AbstractTaskPanePanel panel, final boolean verbose, final FirmwareData.CacheRule cacheRule) {
            super(panel, verbose, FirmwareData.ReloadType.MATRIX_LOCAL, cacheRule);
        }

        @Override
        protected void injectUpdates() {
            // The parent injects the data first, so the nodes rebuilt under the lock by
            // updateNodes show the new versions.
            super.injectUpdates();
            // recreate child nodes
            updateNodes();
            setNodesEnabled(true);
            // re-enable the update button after the reload
            if (updateButton != null) {
                updateButton.setForceDisabled(false);
            }
        }
    }
}
