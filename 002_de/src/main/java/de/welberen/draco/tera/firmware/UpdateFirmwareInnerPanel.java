/*
 * Shows the firmware of a matrix and its boards in two tree tables, lets the user select items,
 * and checks and runs their firmware update. initComponent builds an overview card and an update
 * card and posts updateNodes to a background processor, which fills the shared node tree.
 * collectUpdateItems must run before performUpdate: it reruns a chain of version checks, fills the
 * shared count maps and flags, and builds updateItems (what is sent) and selectedItems (what
 * verify checks after the restart). performUpdate sends each item, may update MATL OS images,
 * restarts, verifies and clears updateItems. Firmware bundles repeat this cycle once per bundle
 * index held in FirmwareData.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.firmware.UpdateFirmware;
import de.welberen.draco.firmware.action.SelectAction;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.firmware.renderer.UpdateStateTransformer;
import de.welberen.draco.firmware.renderer.adapter.StatusColoredCellRendererAdapter;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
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
import de.welberen.draco.tera.firmware.renderer.utils.Utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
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
 * Panel that owns the selection and update state of one matrix. The boolean flags and count maps
 * below are recomputed by collectUpdateItems on each run, then read by performUpdate and the
 * helpers it calls, so they are valid only for the update cycle that filled them.
 */
public final class UpdateFirmwareInnerPanel extends UpdateFirmwarePanel implements UpdateFirmware {

    private static final System.Logger LOG = System.getLogger(UpdateFirmwareInnerPanel.class.getName());

    /**
     * Sent as level1 in place of a slot number when a whole group of IO boards is updated at once;
     * startMessage and stopMessage treat it like the CPU value 0 and print no module number.
     */
    private static final int IO_UPDATE_BROADCAST = 255;

    /**
     * Key of the entry in FirmwareData.getUpdateInformation() that validateOsUpdateCompatibility
     * reads; the entry's UPDATEINFO_UPDATEDEPENDENCY value holds the minimum installed OS version.
     */
    private static final String UPDATEINFO_MATLOS = "MATLOS";
    private static final String UPDATEINFO_UPDATEDEPENDENCY = "updatedependency";

    /**
     * Card names under which initComponent adds the overview and update views to the CardLayout of
     * tablePanel; showing a card requires one of these exact strings.
     */
    public static final String OVERVIEW = "UpdateFirmwareInnerPanel.Overview";
    public static final String UPDATE = "UpdateFirmwareInnerPanel.Update";

    /**
     * Minimum CPU version for fan and power updates, compared with String.compareTo, so the check
     * is character by character, not numeric.
     */
    private static final String MATRIX_SUPPORTDATE_UPDATE_FAN_POWER = "03.08.200114";
    /**
     * Same minimum as the matrix value above, but applied when the config metadata reports an SNMP
     * Linux version.
     */
    private static final String SNMP_LINUX_SUPPORTDATE_UPDATE_FAN_POWER = "01.04.220422";

    /**
     * Lowest update version an IP gateway running MATLLNC or MATLETC firmware may be set back to;
     * compared as a string in validateIpGatewayCompatibility.
     */
    private static final String IPGATEWAY_MIN_SUPPORTDATE = "04.01.220729";

    /**
     * Boards whose current firmware date lies before these dates lack the newer behaviour that the
     * validate*Version methods test for; each date is compared with LocalDate.isBefore.
     */
    private static final LocalDate MATXIO_SUPPORT_NEW_TYPES_DATE = LocalDate.of(2017, 9, 6);
    private static final LocalDate MATXOSD_SUPPORT_NEW_TYPES_DATE = LocalDate.of(2017, 9, 6);
    private static final LocalDate MATXVOSD_SUPPORT_NEW_TYPES_DATE = LocalDate.of(2017, 9, 6);
    private static final LocalDate MATXLINK_SUPPORTED_BROADCAST_DATE = LocalDate.of(2017, 9, 6);

    /**
     * App update versions at or above this string are blocked in
     * validateAppUpdateCompatibilityV0500 when MATL and MATX CPU firmware are both present.
     */
    private static final String MATRIX_LINUX_ONLY_VERSION = "05.00";

    private JPanel tablePanel;
    private RunnableButton refreshButton;
    private ExtOutlineView overview;
    private ExtOutlineView update;
    /**
     * Starts as ERROR and changes only through setUpdateState; nothing in this class reads it
     * apart from getUpdateState.
     */
    private FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.ERROR;
    /**
     * When false, performUpdate skips every restart and reports success directly after the
     * transfer.
     */
    private boolean restartAllowed = true;
    /**
     * Alternating property name and display name pairs passed to setPropertyColumns; the order of
     * the pairs sets the column order.
     */
    private String[] overViewNamesAndDisplayNames;
    private String[] updateNamesAndDisplayNames;
    /**
     * Column indexes in the outline's column model; initComponent uses them, so the setters must
     * be called before it runs, as the constructor does.
     */
    private int[] coloredColumnsIndex;
    private int updateColumnIndex;
    private final String name;
    private final String cornerText;
    /**
     * Items actually transferred; IO boards updated as a group appear here only once.
     * selectedItems holds every checked row that passed the bundle filter, and verify checks each
     * of those after the restart.
     */
    private final List<BaseNodeData> updateItems = new ArrayList<>();
    private final List<BaseNodeData> selectedItems = new ArrayList<>();

    /**
     * Null until the first updateNodes call; removeNotify sets it back to null so the next
     * updateNodes builds a fresh tree.
     */
    private AbstractChildren nodeChildren;
    /**
     * Serialises updateNodes, which runs both on the request processor posted from initComponent
     * and from ExtFirmwareLoader.
     */
    private final Lock lock = new ReentrantLock();
    private ChangeListener refreshListener = null;
    /**
     * Handed to the node children on creation; a later updateNodes calls its refresh instead of
     * building new children.
     */
    private RefreshNodeService refreshService;
    private boolean forceUpdateEnabled = false;
    /**
     * Menu items createContextMenu added to the overview popup, kept so the next call can take
     * them out again before it adds new ones.
     */
    private final List<JMenuItem> additionalPopupMenuItems = new ArrayList<>();
    /**
     * Set in createButtonsBottomPanel and cleared in removeNotify.
     */
    private WeakReference<TeraSwitchDataModel> ref;
    /**
     * Per firmware group (name after transformIoBoardName) counts of all rows and of checked rows
     * for the IO8, OSD and OS levels. analyzeSelection fills them, and the allowSingle* methods
     * compare them.
     */
    private final Map<String, Integer> availableIO8BoardsCountMap = new HashMap<>();
    private final Map<String, Integer> selectedIO8CountMap = new HashMap<>();
    private final Map<String, Integer> availableOSDBoardsCountMap = new HashMap<>();
    private final Map<String, Integer> selectedOSDCountMap = new HashMap<>();
    private final Map<String, Integer> availableOSBoardsCountMap = new HashMap<>();
    private final Map<String, Integer> selectedOSCountMap = new HashMap<>();
    /**
     * Taken from the CPU row's current date in analyzeSelection; while false, no IO board counts
     * are gathered and every allowSingle* check fails, except the forced-sequential case in
     * allowSingleOsdUpdate.
     */
    private boolean supportSingleIoBoardSelection;
    /**
     * One shared instance, so createContextMenu can remove it with remove(separator) before adding
     * it again.
     */
    private final JPopupMenu.Separator separator;
    /**
     * Slot numbers updated one by one in performUpdateImpl; restartIoBoards restarts exactly these
     * slots.
     */
    private final List<Integer> singleUpdateBoards = new ArrayList<>();
    private UpdateCancelOverviewButton updateButton;
    /**
     * Set by validateOsdVersion; when true, the listed OSD, link and gateway types are always
     * updated one board at a time, and more than one of them per type aborts in
     * validateUpdateRules.
     */
    private boolean forceSequentialOslVoslLnkUpdate;
    /**
     * Cleared by validateMatxLnkVersion when an old MATXLNK board is found; a group OSD update is
     * then refused in validateUpdateRules.
     */
    private boolean supportsParallelOsdUpdate = true; // MATXLNK check
    /**
     * Cleared by validateMatxioVersion; validateOsdVersion and validateMatxLnkVersion only search
     * further when it is false.
     */
    private boolean matxioSupportsParallelOsdUpdate = true;
    /**
     * Set in addSelectedItems when any checked item has level2 10; performUpdate then runs
     * executeOsUpdate after a successful transfer.
     */
    private boolean isMatlOs = false;
    private MessagePanel messagePanel;
    /**
     * Set in performUpdateImpl when any item was sent with IO_UPDATE_BROADCAST; it rules out the
     * per-slot restart in performUpdate.
     */
    private boolean broadcastUpdate = false;
    private boolean cpuSupportsFanAndPowerUpdate = false;
    /**
     * Together these make allowSingleOsUpdate ask the sequential or parallel question only once
     * per collect run and reuse the answer.
     */
    private boolean isOsSingleUpdateAsked = false;
    private boolean allowSingleOsUpdate = false;
    /**
     * Set by beforeUpdateStep for PIC items; it selects the fixed-wait restart path and the
     * PIC-specific error texts.
     */
    private boolean isPicSnmp = false;
    /**
     * When true, RestartProvider.restart is called with its confirmation argument false, and
     * restartIoBoards is bypassed.
     */
    private boolean automaticRestart = false;

    /**
     * Uses the bundle texts for the tree column name and the row header corner.
     */
    public UpdateFirmwareInnerPanel(LookupModifiable lookupModifiable) {
        this(lookupModifiable, Bundle.UpdateFirmwareInnerPanel_column_name(), Bundle.UpdateFirmwareInnerPanel_slot());
    }

    /**
     * Only prepares column definitions and services; no views exist until initComponent runs, so
     * the view getters return null before that.
     */
    public UpdateFirmwareInnerPanel(LookupModifiable lookupModifiable, String name, String cornerText) {
        super(lookupModifiable);
        this.name = name;
        this.cornerText = cornerText;

        separator = new JPopupMenu.Separator();
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);

        // The overview also has a "selected" column, which is last; addSelectedItems and
        // analyzeSelection read the checkbox value from the last column of the overview model.
        overViewNamesAndDisplayNames = new String[]{
            "type", Bundle.UpdateFirmwareInnerPanel_column_type(),
            "currentVersionWithPrefix", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(),
            "updateVersionWithPrefix", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(),
            "status", Bundle.UpdateFirmwareInnerPanel_column_status(),
            "selected", Bundle.UpdateFirmwareInnerPanel_column_selected()};

        updateNamesAndDisplayNames = new String[]{
            "type", Bundle.UpdateFirmwareInnerPanel_column_type(),
            "currentVersionWithPrefix", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(),
            "updateVersionWithPrefix", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(),
            "progress", Bundle.UpdateFirmwareInnerPanel_column_progress()
        };
        // Index 3 gets the status colouring in the overview, and index 4 in the update view gets
        // the progress renderer; both are read later by initComponent.
        this.setColoredColumnsIndex(3);
        this.setUpdateColumnIndex(4);
        setLayout(new BorderLayout());
    }

    @Override
    public void initComponent() {
        // Builds or refreshes the node tree off the calling thread, so the views created below may
        // be empty at first and fill once updateNodes sets the root context.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateNodes());
        // The two views share one area; only the card named OVERVIEW or UPDATE is visible at a
        // time.
        tablePanel = new JPanel(new CardLayout(0, 0));
        tablePanel.setOpaque(false);

        overview = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        overview.setPropertyColumns(overViewNamesAndDisplayNames);
        overview.getOutline().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overview.setPropertyColumnDescription("selected", Bundle.UpdateFirmwareInnerPanel_column_selected_tooltip());
        // Wraps the outline's existing default renderers instead of replacing them, so the status
        // decoration is drawn on top of the normal cell rendering. The default is read before it
        // is overwritten.
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));

        // Built after the line above has run, so the coloured renderer wraps the already wrapped
        // status renderer, and the coloured columns get both decorations.
        final TableCellRenderer cellRenderer = createColoredTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class));
        for (int coloredColumnIndex : coloredColumnsIndex) {
            overview.getOutline().getColumnModel().getColumn(coloredColumnIndex).setCellRenderer(cellRenderer);
        }

        overview.setExpanded(true);
        TableColumnModel tcm = overview.getOutline().getColumnModel();
        tcm.getColumn(0).setMinWidth(125);
        tablePanel.add(overview, OVERVIEW);

        update = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        update.setPropertyColumns(updateNamesAndDisplayNames);
        update.getOutline().setDefaultRenderer(Node.Property.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Node.Property.class)));
        update.getOutline().setDefaultRenderer(Object.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Object.class)));
        // The progress column gets its own renderer in place of the status wrapper set just above.
        update.getOutline().getColumnModel().getColumn(updateColumnIndex).setCellRenderer(new UpdateTreeTableCellRenderer());

        tcm = update.getOutline().getColumnModel();
        // Last column of the update view, which is the progress column given the names above.
        tcm.getColumn(tcm.getColumnCount() - 1).setMinWidth(150);
        tablePanel.add(update, UPDATE);

        final JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        optionPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor")));

        final JButton btn = new JButton(Bundle.UpdateFirmwareInnerPanel_selection_options());
        // The popup opens on mouse release, 2 and 25 pixels from the button's corner; its entries
        // include the select actions added by createContextMenu.
        btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                getOverview().getPopupMenu().show(e.getComponent(), 2, 25);
            }
        });
        optionPanel.add(btn);

        add(optionPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);

        // Collects the warnings, progress and results of the validations and update steps;
        // collectUpdateItems clears it at the start of each non-bundle or first-bundle run.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("metroBorder2Enabled")));
        messagePanel.setPreferredSize(new Dimension(100, 200));
        add(messagePanel, BorderLayout.SOUTH);

        // setup auto-scroll
        initAutoScroll();
    }

    /*
     *  Indicates whether a firmware bundle is loaded.
     */
    @Override
    public boolean isFirmwareTypeBundle() {
        // Looks the model up on each call and expects it in the lookup. Any non-empty list of
        // bundle entries switches the rest of the class into bundle mode.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        return !firmwareData.getBundleFirmwareInformations().isEmpty();
    }

    /* Returns the amount of firmware types
     * (e.g. how often must be updated).
     */
    @Override
    public int firmwareTypeBundleSize() {
        // The bundle state lives in the model's FirmwareData, so these delegates share their index
        // with any other holder of the same model.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        return firmwareData.firmwareTypeBundleSize();
    }

    @Override
    public void incrementFirmwareTypeBundleIndex() {
        // Called from outside between bundle steps; this class only reads the index, to tell the
        // first step (index 0) from later ones.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        firmwareData.incrementFirmwareTypeBundleIndex();
    }

    @Override
    public void resetFirmwareTypeBundleIndex() {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        firmwareData.resetFirmwareTypeBundleIndex();
    }

    /**
     * Index 0 marks the first bundle step; collectUpdateItems and verify treat it differently from
     * later steps.
     */
    private int getFirmwareTypeBundleIndex() {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        return firmwareData.getFirmwareTypeBundleIndex();
    }

    /**
     * The entry at the given index supplies the target version that addSelectedItems compares with
     * each row's current version.
     */
    private FirmwareData.FirmwareInformation getFirmwareTypeBundleItem(int index) {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData firmwareData = model.getFirmwareData();
        return firmwareData.getFirmwareTypeBundleItem(index);
    }

    /**
     * Both views get their own instance of the same row header renderer.
     */
    private RowHeaderRenderer createRowHeaderRenderer() {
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

    /**
     * Varargs, so the constructor can pass a single index; changing it after initComponent has no
     * effect on existing views.
     */
    public void setColoredColumnsIndex(final int... coloredColumnsIndex) {
        this.coloredColumnsIndex = coloredColumnsIndex;
    }

    public void setUpdateColumnIndex(final int updateColumnIndex) {
        this.updateColumnIndex = updateColumnIndex;
    }

    /**
     * The overview and update views use the same renderer type, through two separate factories.
     */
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

    /**
     * Both views share the explorer manager, so this expands the same root that the overview
     * shows.
     */
    public void expandUpdateView() {
        update.expandAll(getExplorerManager().getRootContext());
    }

    /**
     * Each value in column 0 is a visualizer, turned back into its node with Visualizer.findNode;
     * every validation loop below scans the rows of this model.
     */
    public TableModel getTableModel() {
        return overview.getOutline().getModel();
    }

    public void setForceUpdateEnabled(final boolean forceUpdateEnabled) {
        this.forceUpdateEnabled = forceUpdateEnabled;
    }

    /**
     * The first call picks the children type and sets the root; later calls only clear selections
     * and refresh the existing children. Busy or config errors are logged and leave the tree as it
     * was.
     */
    @Override
    public void updateNodes() {
        try {
            lock.lock();
            Node rootNode;
            if (nodeChildren == null) {
                final MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                // With no usable matrix address, the host from the current.hostname system
                // property is used, along with modules 1 to 64.
                if (IpUtil.isDeactivated(mnd.getAddress())) {
                    mnd.setAddress(System.getProperty("current.hostname"));
                    mnd.setFirstModule(1);
                    mnd.setLastModule(64);
                }
                // A MATX576M-sized matrix whose CPU reports itself as master or slave gets
                // Matrix576Children; every other case uses slot-based children.
                if (mnd.getPorts() == TeraConstants.TeraVersion.MATX576M.getPorts()) {
                    TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                    if (model.getConfigData().getSystemConfigData().isMasterCpu() || model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                        rootNode = new AbstractNode(nodeChildren = new Matrix576Children(getLookupModifiable(), refreshService));
                    } else {
                        rootNode = new AbstractNode(nodeChildren = new SlotChildren(getLookupModifiable(), refreshService, mnd));
                    }
                } else {
                    rootNode = new AbstractNode(nodeChildren = new SlotChildren(getLookupModifiable(), refreshService, mnd));
                }
                // The listener is kept in a field so removeNotify can detach exactly this
                // instance.
                nodeChildren.addChangeListener(refreshListener = e -> refreshView());
                this.getExplorerManager().setRootContext(rootNode);
            } else {
                // Drops selections held by a SlotItemSelectionManager in the lookup, if there is
                // one, before refreshing, so no stale checkbox survives a reload.
                SlotItemSelectionManager osdSelectionManager = getLookupModifiable().getLookup().lookup(SlotItemSelectionManager.class);
                if (osdSelectionManager != null) {
                    osdSelectionManager.clear();
                    osdSelectionManager.deselectAll();
                }
                refreshService.refresh();
                // Re-expands the whole tree so a refresh keeps an expanded overview expanded; a
                // collapsed overview is only repainted.
                if (this.getOverview().isExpanded()) {
                    getOverview().expandAll(this.getExplorerManager().getRootContext());
                } else {
                    refreshView();
                }
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } finally {
            lock.unlock();
        }
    }

    public boolean isPicSnmp() {
        return isPicSnmp;
    }

    public boolean isRestartAllowed() {
        return restartAllowed;
    }

    public void setRestartAllowed(boolean restartAllowed) {
        this.restartAllowed = restartAllowed;
    }

    /**
     * Builds the update and refresh buttons. The refresh button follows the model's ioCapable
     * property; each press disables the update button and the nodes, and
     * ExtFirmwareLoader.injectUpdates enables them again.
     */
    public JPanel createButtonsBottomPanel(final AbstractTaskPanePanel panel) {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        ref = new WeakReference<>(model);

        final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panelButtons.setOpaque(false);

        refreshButton = new RunnableButton(Bundle.UpdateFirmwareInnerPanel_buttonReload_text());
        // Only a new value of Boolean.TRUE enables the button; null or false disables it.
        model.addPropertyChangeListener("BasicController.ioCapable", pce -> refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue())));
        refreshButton.setEnabled(model.isIOCapable());
        refreshButton.setRunnableProvider(() -> {
            if (updateButton != null) {
                updateButton.setForceDisabled(true);
            }
            setNodesEnabled(false);
            // NO_CACHE makes the reload read the firmware again instead of reusing cached data.
            return new ExtFirmwareLoader(panel, true, FirmwareData.CacheRule.NO_CACHE);
        });
        panelButtons.add(createUpdateCancelOverviewButton());
        panelButtons.add(refreshButton);

        return panelButtons;
    }

    private JButton createUpdateCancelOverviewButton() {
        // Kept in a field so the refresh, reload and loader code can force it off and back on.
        updateButton = new UpdateCancelOverviewButton(this);
        return updateButton;
    }

    /*
     Collects the selected items for the update and checks dependencies before:
        - Matl switch app >= 05.00 needs the OS to be at least version 01.09
        - Matl switch app >= 05.04 needs the OS to be at least version 01.11.240314
        - Some downgrades are not allowed
        Checks for forced updates (sequential mode) of XX8 boards.
     */
    @Override
    public FirmwareUpdateException.UpdateState collectUpdateItems() {
        // Per-run state is reset first, so nothing from an earlier collect leaks into this run.
        automaticRestart = false;
        updateItems.clear();
        selectedItems.clear();
        isMatlOs = false;
        isPicSnmp = false;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // Later bundle steps skip the dialogs and message clearing of the first step and always
        // restart on their own.
        if (isFirmwareTypeBundle() && getFirmwareTypeBundleIndex() != 0) {
            if (isFirmwareTypeBundle()) {
                automaticRestart = true;
            }
        } else {
            // First run or first bundle step: the OS-sequential question may be asked again. The
            // automatic restart offer appears only when the grid is not active and the
            // productionAccess or developerAccess system property is true.
            isOsSingleUpdateAsked = false;
            allowSingleOsUpdate = false;
            messagePanel.clear();
            MatrixData gridData = model.getConfigData().getGridData();
            if (!gridData.isStatusActive() && (Boolean.getBoolean("productionAccess") || Boolean.getBoolean("developerAccess"))) {
                int state = OptionPane.showConfirmDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_autorestart_option_message(),
                        Bundle.UpdateFirmwareInnerPanel_autorestart_option_title(),
                        JOptionPane.YES_NO_OPTION
                );
                if (state == JOptionPane.YES_OPTION) {
                    automaticRestart = true;
                }
            }
        }
        LOG.log(System.Logger.Level.INFO, "collect information about the selected items");
        // Order matters. The first two checks gate everything. validateMatxioVersion sets the flag
        // the next two read. Fan and power support must be known before addSelectedItems decides
        // on level2 3 to 5. analyzeSelection must fill the count maps before addSelectedItems and
        // validateUpdateRules call the allowSingle* methods.
        if (validateUpdateCompatibility() && validateAppUpdateCompatibilityV0500()) {
            validateMatxioVersion();
            validateOsdVersion();
            validateMatxLnkVersion();
            validateCpuFanAndPowerUpdateSupported();
            analyzeSelection();
            addSelectedItems();
            // This local shadows the updateState field; SKIPPED lets a bundle step with nothing to
            // do pass without error.
            UpdateState updateState = validateUpdateRules();
            if (updateState == UpdateState.ABORTED || updateState == UpdateState.SKIPPED) {
                return updateState;
            }
            // The save-status question is asked only outside bundles or on the first bundle step,
            // with SNMP or matrix wording depending on the config metadata.
            if (!isFirmwareTypeBundle() || getFirmwareTypeBundleIndex() == 0) {
                final String host = System.getProperty("current.hostname");
                ConfigMetaData cmd = model.getConfigMetaData();
                int state;
                if (cmd.isSnmpVersion()) {
                    String[] buttons = new String[]{
                        Bundle.UpdateFirmwareInnerPanel_saveStatus_snmp_save(),
                        Bundle.UpdateFirmwareInnerPanel_saveStatus_skip(),
                        Bundle.UpdateFirmwareInnerPanel_saveStatus_cancel()
                    };
                    state = OptionPane.showOptionDialog(
                            WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_saveStatus_snmp_message(),
                            Bundle.UpdateFirmwareInnerPanel_saveStatus_snmp_title(host),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            buttons,
                            buttons[0]
                    );
                } else {
                    String[] buttons = new String[]{
                        Bundle.UpdateFirmwareInnerPanel_saveStatus_matrix_save(),
                        Bundle.UpdateFirmwareInnerPanel_saveStatus_skip(),
                        Bundle.UpdateFirmwareInnerPanel_saveStatus_cancel()
                    };
                    state = OptionPane.showOptionDialog(
                            WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_saveStatus_matrix_message(),
                            Bundle.UpdateFirmwareInnerPanel_saveStatus_matrix_title(host),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            buttons,
                            buttons[0]
                    );
                }
                // showOptionDialog returns the index of the pressed button: 0 (save) equals
                // YES_OPTION, 1 (skip) equals NO_OPTION and continues without saving, 2 equals
                // CANCEL_OPTION, and closing the window gives CLOSED_OPTION; the last two abort.
                if (state == JOptionPane.YES_OPTION) {
                    if (!saveMatrixStatus()) {
                        return UpdateState.ERROR;
                    }
                } else if (state == JOptionPane.CANCEL_OPTION || state == JOptionPane.CLOSED_OPTION) {
                    return UpdateState.ABORTED;
                }
            }

            // A CPU item whose current version is below "03.04", or whose date is before
            // TIMEOUT_ON_UPDATE_DATE, and whose target is exactly "03.05" triggers one
            // informational dialog. The break limits it to the first match, and the update still
            // returns OK.
            for (BaseNodeData baseNodeData : updateItems) {
                if (baseNodeData.getLevel1() == 0
                        && baseNodeData.getLevel2() == 0
                        && baseNodeData.getCurrentVersion() != null
                        && baseNodeData.getUpdateVersion() != null
                        && baseNodeData.getCurrentDate() != null
                        && baseNodeData.getUpdateDate() != null
                        && (baseNodeData.getCurrentVersion().compareTo("03.04") < 0 || baseNodeData.getCurrentDate().isBefore(ReadWriteableFirmwareData.TIMEOUT_ON_UPDATE_DATE))
                        && "03.05".equals(baseNodeData.getUpdateVersion())) {
                    // MATLxx with 03.03.xx or earlier firmware -> send a warning
                    messagePanel.info(Bundle.UpdateFirmwareInnerPanel_timeout_message());
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_timeout_message(), Bundle.UpdateFirmwareInnerPanel_timeout_title(),
                            JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
            }
            return FirmwareUpdateException.UpdateState.OK;
        } else {
            // Reached when validateUpdateCompatibility or validateAppUpdateCompatibilityV0500
            // failed; each has already shown its own dialog.
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
    }

    /**
     * Scans the overview for the first CPU row. Support comes from its version reaching the matrix
     * minimum, or the SNMP Linux minimum on such systems, or from a name starting with MATP, MATC
     * or MATH. With no CPU row, version stays null and name stays empty, so the flag stays false.
     */
    private void validateCpuFanAndPowerUpdateSupported() {
        cpuSupportsFanAndPowerUpdate = false;
        String version = null;
        String name = "";
        // Version check in GUI
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && isCpuBoardLevel(baseData)) {
                name = baseData.getName();
                version = baseData.getCurrentVersion();
                break;
            }
        }
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        final boolean isSnmpLinux = model.getConfigMetaData().isSnmpLinuxVersion();
        // && binds tighter than ||, so a null version can still pass by name. Example: version
        // "03.08.300000" is not below "03.08.200114", so support is true.
        if (version != null && (version.compareTo(MATRIX_SUPPORTDATE_UPDATE_FAN_POWER) >= 0 || isSnmpLinux && version.compareTo(SNMP_LINUX_SUPPORTDATE_UPDATE_FAN_POWER) >= 0)
                || name.startsWith("MATP") || name.startsWith("MATC") || name.startsWith("MATH")) {
            cpuSupportsFanAndPowerUpdate = true;
        }
    }

    /*
     * Adds the selected table items to the update list, respecting the
     * broadcast and single update rules of the IO boards.
     */
    private void addSelectedItems() {
        // hasOsdMessage ensures the two OSD warnings appear only once per call, however many OSD
        // rows are skipped.
        boolean hasOsdMessage = false;
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                // The last column holds the "selected" checkbox property; its value is turned into
                // a Boolean through its string form, so only a value whose string is "true" (in
                // any case) counts.
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property != null && Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {
                        // The parent's matrix name is stored on the item only when the parent node
                        // carries MatrixNodeData.
                        Node parent = node.getParentNode();
                        MatrixNodeData matrixNode = parent.getLookup().lookup(MatrixNodeData.class);
                        if (matrixNode != null) {
                            baseData.setParentName(matrixNode.getName());
                        }
                        final int level1 = baseData.getLevel1();
                        final int level2 = baseData.getLevel2();
                        final int level3 = baseData.getLevel3();
                        // In bundle mode a row is taken only if the current bundle step is newer.
                        // Example: current "04.01" against step "04.00" compares as not lower, so
                        // the row is skipped; rows with a missing version are skipped too.
                        if (isFirmwareTypeBundle()) {
                            FirmwareData.FirmwareInformation firmwareInformation = getFirmwareTypeBundleItem(getFirmwareTypeBundleIndex());
                            if (firmwareInformation == null || firmwareInformation.getVersion() == null || baseData.getCurrentVersion() == null) {
                                continue;
                            }
                            // Mapping existing info to names used for updates to compare version of current firmware and next update
                            String currentVersion = baseData.getCurrentVersion();
                            String updateVersion = firmwareInformation.getVersion();
                            if (currentVersion.compareTo(updateVersion) >= 0) {
                                continue;
                            }
                            LOG.log(System.Logger.Level.INFO, "Slot: {0}, CurrentVersion {1}  UpdateVersion {2}", level1, currentVersion, updateVersion);
                        }
                        // Added before the dedup below, so verify also checks IO boards that a
                        // group entry in updateItems covers.
                        selectedItems.add(baseData);
                        if (level2 == 10) {
                            isMatlOs = true;
                        }
                        if (isIoBoardLevel(baseData)) {
                            // IO8 level: a board is left out when updateItems already holds one
                            // with the same level4, a non-zero level1, level2 0 and the same first
                            // four name characters, unless that group may be updated singly. The
                            // one entry kept then stands for the whole group.
                            if (level2 == 0) {
                                boolean exists = false;
                                for (BaseNodeData existingBnd : updateItems) {
                                    if (existingBnd.getLevel4() == baseData.getLevel4() && existingBnd.getLevel1() != 0 && existingBnd.getLevel2() == 0 && baseData.getName().substring(0,4).equals(existingBnd.getName().substring(0, 4))) {
                                        if (!allowSingleIo8Update(existingBnd.getName())) {
                                            exists = true;
                                        }
                                    }
                                }
                                if (!exists) {
                                    baseData.setForceUpdateEnabled( forceUpdateEnabled);
                                    updateItems.add(baseData);
                                }
                            } else if (level2 == 9) {
                                boolean exists = false;
                                final SlotNodeData slotNodeData = parent.getLookup().lookup(SlotNodeData.class);
                                // Unless developerAccess is set, an OSD whose slot firmware date
                                // is before OSD_PORT_SHUTDOWN_DATE while the update date is
                                // missing or not before it is skipped, and a warning is shown.
                                if (slotNodeData != null && !Boolean.getBoolean("developerAccess") && slotNodeData.getCurrentDate().isBefore(ReadWriteableFirmwareData.OSD_PORT_SHUTDOWN_DATE) && (slotNodeData.getUpdateDate() == null || !slotNodeData.getUpdateDate().isBefore(ReadWriteableFirmwareData.OSD_PORT_SHUTDOWN_DATE))) {
                                    exists = true;
                                    if (!hasOsdMessage) {
                                        this.messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlosd_message1());
                                        this.messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlosd_message2());
                                        hasOsdMessage = true;
                                    }
                                }
                                if (!exists) {
                                    // OSD dedup matches on level4, level2 and level3, and does not
                                    // compare names as the IO8 rule does.
                                    for (BaseNodeData existingBnd : updateItems) {
                                        if (existingBnd.getLevel4() == baseData.getLevel4() && existingBnd.getLevel2() == level2 && existingBnd.getLevel3() == level3) {
                                            if (!allowSingleOsdUpdate(existingBnd.getName())) {
                                                exists = true;
                                            }
                                        }
                                    }
                                }
                                if (!exists) {
                                    baseData.setForceUpdateEnabled( forceUpdateEnabled);
                                    updateItems.add(baseData);
                                }
                            } else if (level2 == 10) {
                                boolean exists = false;
                                for (BaseNodeData existingBnd : updateItems) {
                                    // OS dedup calls allowSingleOsUpdate, whose first call in a
                                    // run may show the sequential or parallel dialog.
                                    if (existingBnd.getLevel4() == baseData.getLevel4() && existingBnd.getLevel1() != 0 && existingBnd.getLevel2() == level2 && !allowSingleOsUpdate(existingBnd.getName())) {
                                        exists = true;
                                    }
                                }
                                if (!exists) {
                                    baseData.setForceUpdateEnabled( forceUpdateEnabled);
                                    updateItems.add(baseData);
                                }
                            }
                        } else {
                            // Outside the IO board levels, only CPU items (level1 0) can be added.
                            // Level2 values 0, 1, 2, 6, 10 and 91 are always added; 3 to 5 only
                            // with fan and power support; any other value stays out of updateItems
                            // but remains in selectedItems.
                            if (level1 == 0) {
                                baseData.setForceUpdateEnabled( forceUpdateEnabled);
                                if (level2 == 0 || level2 == 1 || level2 == 2
                                        || level2 == 6 || level2 == 10 || level2 == 91) {
                                    updateItems.add(baseData);
                                } else if (level2 == 3 || level2 == 4 || level2 == 5) {
                                    if (cpuSupportsFanAndPowerUpdate) {
                                        updateItems.add(baseData);
                                    } else {
                                        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_fanandpower_dependency_message(baseData.getDisplayName()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // A failing property read skips only that row; the scan goes on.
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Checks whether a selection is made and whether the selected
     * MATXOSD / MATXVOSD or IO8 boards have to be updated sequentially.
     *
     * @return the state of the validation
     */
    private UpdateState validateUpdateRules() {
        // singleUpdates counts groups that will go board by board and may continue after
        // confirmation; forceSingleUpdates counts the forced-sequential types, where more than one
        // board aborts.
        int count;
        Map<String, Integer> singleUpdates = new HashMap<>();
        Map<String, Integer> forceSingleUpdates = new HashMap<>();
        boolean hasParallelMatxOsd = false;
        // An empty list aborts a normal run; in a bundle it only skips this step.
        if (updateItems.isEmpty()) {
            return isFirmwareTypeBundle() ? UpdateState.SKIPPED : UpdateState.ABORTED;
        }
        for (BaseNodeData baseData : updateItems) {
            // A MATXOSD or MATXVOSD that cannot go singly means a group OSD update is planned.
            if (UpdType.MATXOSD.getDisplayName().equals(baseData.getName()) || UpdType.MATXVOSD.getDisplayName().equals(baseData.getName())) {
                if (!allowSingleOsdUpdate(baseData.getName())) {
                    hasParallelMatxOsd = true;
                }
            }
            // && binds tighter than ||. Example: three MATXIO8 boards with two checked gives
            // allowSingleIo8Update true (2 is not 3), so singleUpdates ends as MATXIO8 → 2.
            if (isIO8Level(baseData) && allowSingleIo8Update(baseData.getName()) || isOsdLevel(baseData) && allowSingleOsdUpdate(baseData.getName())) {
                String name = transformIoBoardName(baseData.getName());
                if (forceSequentialOslVoslLnkUpdate && (UpdType.MATXLNK.getDisplayName().equals(name)
                        || UpdType.MATLOSD.getDisplayName().equals(name)
                        || UpdType.MATLVOSD.getDisplayName().equals(name)
                        || UpdType.MATLVOSC.getDisplayName().equals(name)
                        || UpdType.MATLBDG.getDisplayName().equals(name)
                        || UpdType.MATLLNK.getDisplayName().equals(name)
                        || UpdType.MATLLNC.getDisplayName().equals(name)
                        || UpdType.MATLETH.getDisplayName().equals(name)
                        || UpdType.MATLETC.getDisplayName().equals(name)
                        || UpdType.MATLUNI.getDisplayName().equals(name))) {
                    if (forceSingleUpdates.containsKey(name)) {
                        count = forceSingleUpdates.get(name);
                        count++;
                        forceSingleUpdates.put(name, count);
                    } else {
                        forceSingleUpdates.put(name, 1);
                    }
                } else {
                    if (singleUpdates.containsKey(name)) {
                        count = singleUpdates.get(name);
                        count++;
                        singleUpdates.put(name, count);
                    } else {
                        singleUpdates.put(name, 1);
                    }
                }
            }
        }
        // A group OSD update is refused while an old MATXLNK board is present (see
        // validateMatxLnkVersion).
        if (!supportsParallelOsdUpdate && hasParallelMatxOsd) {
            // Matxio8 firmware need to be updated
            LOG.log(System.Logger.Level.INFO, "MATXIO8 Update Required");
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_matxio8_message(),
                    Bundle.UpdateFirmwareInnerPanel_matxio8_title(),
                    JOptionPane.INFORMATION_MESSAGE);
            return UpdateState.ABORTED;
        }
        // XX8 are updated one at a time
        if (!singleUpdates.isEmpty()) {
            String slots;
            // Joins the names of groups with more than one board, for example "MATXIO8, MATLIO8",
            // for the dialog; groups with a single board need no confirmation.
            slots = singleUpdates.entrySet().stream().filter(entry -> entry.getValue() > 1).map(entry -> entry.getKey()).collect(Collectors.joining(", "));
            if (slots.length() > 0) {
                LOG.log(System.Logger.Level.INFO, "Sequential Update Mode Detected");
                String[] options = new String[]{Bundle.UpdateFirmwareInnerPanel_sequential_btn_continue(), Bundle.UpdateFirmwareInnerPanel_sequential_btn_abort()};
                int state = OptionPane.showOptionDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_sequential_message(slots),
                        Bundle.UpdateFirmwareInnerPanel_sequential_title(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]
                );
                // Index 1 is the abort button; closing the dialog returns CLOSED_OPTION, which is
                // not 1, so the update continues.
                if (state == 1) { 
                    return UpdateState.ABORTED;
                }
            }
        }
        // MATXLNK, MATLOSD, MATLVOSC, MATLVOSD, MATLBDG, MATLLNK, MATLLNC, MATLETH, MATLETC, MATLUNI have to be updated one at a time
        if (!forceSingleUpdates.isEmpty()) {
            String slots;
            // Any forced-sequential type with two or more boards in this run ends it with the
            // MATXIO8 message.
            slots = forceSingleUpdates.entrySet().stream().filter(entry -> entry.getValue() > 1).map(entry -> entry.getKey()).collect(Collectors.joining(", "));
            if (slots.length() > 0) {
                LOG.log(System.Logger.Level.INFO, "MATXIO8 Update Required");
                OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_matxio8_message(),
                        Bundle.UpdateFirmwareInnerPanel_matxio8_title(),
                        JOptionPane.INFORMATION_MESSAGE);
                return UpdateState.ABORTED;
            }
        }
        return UpdateState.OK;
    }

    /**
     * Runs only for non-SNMP systems, which pass with no checks. Each step runs only if all
     * earlier ones passed, so at most one failure dialog comes from this chain.
     */
    private boolean validateUpdateCompatibility() {
        boolean valid = true;
        final ConfigMetaData cmd = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData();
        if (!cmd.isSnmpVersion()) {
            // Check MATRIX 5.76
            valid = validate576Dependencies();
            // Check FLEX
            if (valid) {
                valid = validateFlexDependencies();
            }
            // Check Pxp dependencies
            if (valid) {
                valid = validatePxpDependencies();
            }
            // Check app vs OS dependencies
            if (valid) {
                valid = validateAppOsDependencies();
            }
            // Check OS dependencies
            if (valid) {
                valid = validateOsDependencies();
            }
            // Check IPGATEWAY dependencies
            if (valid) {
                valid = validateIpGatewayCompatibility();
            }
            // Check other dependencies
            if (valid) {
                valid = validateOtherDependencies();
            }
        }
        return valid;
    }

    /**
     * Runs the four CPU checks in order for each selected CPU row that has both versions and stops
     * at the first failure.
     */
    private boolean validateOtherDependencies() {
        boolean valid = true;
        for (int i = 0; i < getTableModel().getRowCount(); i++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(i, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && baseData.isSelected()) {
                final String currentVersion = baseData.getCurrentVersion();
                final String updateVersion = baseData.getUpdateVersion();
                if (isCpuBoardLevel(baseData) && currentVersion != null && updateVersion != null) {
                    valid = validate35UpdateCompatibility(currentVersion, updateVersion);
                    if (valid) {
                        valid = validate40UpdateCompatibility(currentVersion, updateVersion);
                    }
                    if (valid) {
                        valid = validate37IpCpuCompatibility(updateVersion);
                    }
                    if (valid) {
                        valid = validateMindspeedCompatibility(updateVersion);
                    }
                    if (!valid) {
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /*
     * MATL576 app software can't be updated below the minimum supported version.
     */
    private boolean validate576Dependencies() {
        boolean valid = true;
        final String minSupportedVersion = "04.00.210521";
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && baseData.getName() != null && isCpuBoardLevel(baseData)) {
                if (TeraConstants.TeraVersion.valueOf(baseData.getName()) != TeraConstants.TeraVersion.MATL576) {
                    break;
                }
                final String updateVersion = baseData.getUpdateVersion();
                // A CPU row with no target version is passed over, and the scan moves on to the
                // next row.
                if (updateVersion == null || updateVersion.isEmpty()) {
                    // no version defined
                    continue;
                }
                // String comparison. Example: "04.00.210401" is below "04.00.210521", so the
                // dialog appears and valid becomes false.
                if (updateVersion.compareTo(minSupportedVersion) >= 0) {
                    break;
                } else {
                    OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_576_downgrade_message(),
                        Bundle.UpdateFirmwareInnerPanel_576_downgrade_title(), JOptionPane.WARNING_MESSAGE);
                    valid = false;
                }
            }
        }
        return valid;
    }

    /*
     * FLEX app software can't be updated below version 04.00.
     */
    private boolean validateFlexDependencies() {
        boolean valid = true;
        final String flexSupportedVersion = "04.00";
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && baseData.getName() != null && isCpuBoardLevel(baseData)) {
                if (!TeraConstants.TeraVersion.valueOf(baseData.getName()).isFlex()) {
                    break;
                }
                final String updateVersion = baseData.getUpdateVersion();
                if (updateVersion == null || updateVersion.isEmpty()) {
                    // no version defined
                    continue;
                }
                if (updateVersion.compareTo(flexSupportedVersion) >= 0) {
                    break;
                } else {
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_flex_downgrade_message(),
                            Bundle.UpdateFirmwareInnerPanel_flex_downgrade_title(), JOptionPane.WARNING_MESSAGE);
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * First pass: collects the CPU name and current app version, the current OS version (level2
     * 10) and the current version at level2 6. Second pass: checks selected level2 6 or 7 items,
     * and selected CPU items, against these values through FirmwareValidation.
     */
    private boolean validatePxpDependencies() {
        boolean valid = true;
        String appName = "";
        String currentAppVersion = "";
        String currentOsVersion = "";
        String currentPxpVersion = "";

        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null) {
                if (isCpuBoardLevel(baseData) || baseData.getLevel2() == 6 || baseData.getLevel2() == 7 || baseData.getLevel2() == 10) {
                    if (isCpuBoardLevel(baseData)) {
                        appName = baseData.getName();
                        String currentVersion = baseData.getCurrentVersion();
                        if (currentVersion != null) {
                            currentAppVersion = currentVersion;
                        }
                    } else if (baseData.getLevel2() == 10) {
                        String currentVersion = baseData.getCurrentVersion();
                        if (currentVersion != null) {
                            currentOsVersion = currentVersion;
                        }
                    } else if (baseData.getLevel2() == 6) {
                        currentPxpVersion = baseData.getCurrentVersion();
                    }
                }
            }
            // The first pass stops once app and OS versions are known, so a level2 6 row further
            // down is not read, and currentPxpVersion keeps the value it had.
            if (!currentAppVersion.isEmpty() && !currentOsVersion.isEmpty()) {
                break;
            }
        }
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            // 1. Data
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null) {
                // 2. validation
                if (baseData.isSelected() && (baseData.getLevel2() == 6 || baseData.getLevel2() == 7)) {
                    String updatePxpVersion = baseData.getUpdateVersion();
                    if (updatePxpVersion != null) {
                        // On the MATL576 variant that FirmwareValidation.isMatl576MS reports, only
                        // its own support rule applies; otherwise the app, OS and downgrade rules
                        // are each checked and may each show a dialog.
                        if (FirmwareValidation.isMatl576MS(appName) && !FirmwareValidation.isMatlPxp576MSUpdateSupported(updatePxpVersion)) {
                            valid = false;
                            OptionPane.showMessageDialog(
                                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_pxp_update_message(),
                                    Bundle.UpdateFirmwareInnerPanel_pxp_update_title(), JOptionPane.WARNING_MESSAGE);
                        } else {
                            if (!FirmwareValidation.isMatlPxpUpdateWithAppVersionSupported(currentAppVersion, updatePxpVersion)) {
                                valid = false;
                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                        Bundle.UpdateFirmwareInnerPanel_pxp_app_dependency_message(updatePxpVersion, "04.00.210429"), Bundle.UpdateFirmwareInnerPanel_pxp_app_dependency_title(), JOptionPane.WARNING_MESSAGE);
                            }
                            if (!FirmwareValidation.isMatlPxpUpdateWithOsVersionSupported(currentOsVersion, updatePxpVersion)) {
                                valid = false;
                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                        Bundle.UpdateFirmwareInnerPanel_pxp_os_dependency_message(updatePxpVersion, "01.09"), Bundle.UpdateFirmwareInnerPanel_pxp_os_dependency_title(), JOptionPane.WARNING_MESSAGE);
                            }
                            if ((FirmwareValidation.isMatl576(appName) && !FirmwareValidation.isMatlPxp576DowngradeSupported(updatePxpVersion))
                                    || (FirmwareValidation.isFlex(appName) && !FirmwareValidation.isMatlPxpFlexDowngradeSupported(baseData.getUpdateVersionPrefix(), updatePxpVersion))) {
                                // The first letter of the update version prefix, upper-cased, with
                                // 'F' when there is no prefix; EN_DEV and LOCAL_UPDATE prefixes
                                // are exempt from the downgrade block.
                                char versionPrefix = baseData.getUpdateVersionPrefix() != null ? baseData.getUpdateVersionPrefix().toUpperCase().charAt(0) : 'F';
                                if (versionPrefix != TeraConstants.FirmwareLanguage.EN_DEV.getType() && versionPrefix != TeraConstants.FirmwareLanguage.LOCAL_UPDATE.getType()) {
                                    valid = false;
                                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                            Bundle.UpdateFirmwareInnerPanel_pxp_downgrade_message(), Bundle.UpdateFirmwareInnerPanel_pxp_downgrade_title(), JOptionPane.WARNING_MESSAGE);
                                }
                            }
                        }
                    }
                } else if (baseData.isSelected() && isCpuBoardLevel(baseData)) {
                    // A selected CPU item is checked the other way round: its target app version
                    // against the installed level2 6 version.
                    String updateAppVersion = baseData.getUpdateVersion();
                    if (!FirmwareValidation.isMatlAppDowngradeWithMatlPxpVersionSupported(updateAppVersion, currentPxpVersion)) {
                        valid = false;
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.UpdateFirmwareInnerPanel_pxp_app_dependency_downgrade_message(updateAppVersion, "01.08"), Bundle.UpdateFirmwareInnerPanel_pxp_app_dependency_title(), JOptionPane.WARNING_MESSAGE);
                    }
                }
                // Stops scanning at the first failing row; the dialog for it has already been
                // shown.
                if (!valid) {
                    break;
                }
            }
        }
        return valid;
    }

    
    /*
     * Checks the selected OS updates against the update dependency
     * of the MATLOS firmware.
     */
    private boolean validateOsDependencies() {
        boolean valid = true;
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null) {
                if (baseData.isSelected()
                        && (baseData.getLevel2() == 10
                            || baseData.getLevel2() == 30)) {
                    final String currentVersion = baseData.getCurrentVersion();
                    final String updateVersion = baseData.getUpdateVersion();
                    if (currentVersion != null && updateVersion != null) {
                        if (!isFirmwareTypeBundle()) {
                            valid = validateOsUpdateCompatibility(currentVersion, updateVersion);
                        }
                        if (!valid) {
                            break;
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Finds the highest selected app target among CPU and IO8 rows, and the lowest installed OS
     * version over the slots of those rows, read as the module firmware at level2 10. Both minimum
     * rules are then checked and may each show a dialog.
     */
    private boolean validateAppOsDependencies() {
        boolean valid = true;
        String updateAppVersion = "";
        String currentOsVersion = "";
        String osReferenceVersionV0500 = "01.09";
        String appReferenceVersionV0500 = "05.00";
        String osReferenceVersionV0504 = "01.11.240314";
        String appReferenceVersionV0504 = "05.04";
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && (isCpuBoardLevel(baseData) || isIO8Level(baseData) || baseData.getLevel2() == 10)) {
                final String currentVersion = baseData.getCurrentVersion();
                String updateVersion = baseData.getUpdateVersion();
                if (baseData.isSelected() && updateVersion != null
                        && currentVersion != null
                        && (isCpuBoardLevel(baseData) || isIO8Level(baseData))) {
                    // compareTo on the empty start value is always positive for a non-empty
                    // version, so the first version found is taken.
                    updateAppVersion = (updateVersion.compareTo(updateAppVersion) > 0) ? updateVersion : updateAppVersion;
                    try {
                        ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(baseData.getLevel1(), 10, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                        if (mfd.getVersion() != null && (currentOsVersion.isEmpty() || mfd.getVersion().compareTo(currentOsVersion) < 0)) {
                            currentOsVersion = mfd.getVersion();
                        }
                    } catch (BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, ex);
                    }
                }
            }
        }
        // Example: target "05.04.240101" with OS "01.10": the first rule passes ("01.10" is not
        // below "01.09"), but the second fails because "01.10" sorts below "01.11.240314". If no
        // OS version was found, the empty string sorts below both minimums.
        if (!updateAppVersion.isEmpty() && updateAppVersion.compareTo(appReferenceVersionV0500) >= 0
                && currentOsVersion.compareTo(osReferenceVersionV0500) < 0) {
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlos_app_dependency_message(updateAppVersion, osReferenceVersionV0500), Bundle.UpdateFirmwareInnerPanel_matlos_app_dependency_title(), JOptionPane.WARNING_MESSAGE);
            valid = false;
        }
        if (!updateAppVersion.isEmpty() && updateAppVersion.compareTo(appReferenceVersionV0504) >= 0
                && currentOsVersion.compareTo(osReferenceVersionV0504) < 0) {
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlos_app_dependency_message(updateAppVersion, osReferenceVersionV0504), Bundle.UpdateFirmwareInnerPanel_matlos_app_dependency_title(), JOptionPane.WARNING_MESSAGE);
            valid = false;
        }
        return valid;
    }

    /**
     * From version 05.00 the app firmware can't be updated on a matrix
     * with both MATL and MATX firmware, otherwise it results in a message.
     *
     * @return true, if there is no dependency conflict.
     */
    private boolean validateAppUpdateCompatibilityV0500() {
        // Takes the lowest target version of any CPU or IO8 row, selected or not. It then reloads
        // the matrix firmware list (cache preferred) and looks for both Linux and Nios names among
        // the entries keyed as CPU level.
        boolean valid = true;
        boolean hasMatl = false;
        boolean hasMatx = false;
        String appUpdateVersion = "";
        final ConfigMetaData cmd = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData();
        if (!cmd.isSnmpVersion()) {
            // check App Software Update image
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            for (int row = 0; row < getTableModel().getRowCount(); row++) {
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData != null && (isCpuBoardLevel(baseData) || isIO8Level(baseData))) {
                    String updateVersion = baseData.getUpdateVersion();
                    // Keeps the smaller of the two, so appUpdateVersion ends as the lowest target
                    // found.
                    if (updateVersion != null && (appUpdateVersion.isEmpty() || appUpdateVersion.compareTo(updateVersion) > 0)){
                        appUpdateVersion = updateVersion;
                    }
                }
            }
            if (!appUpdateVersion.isEmpty()) {
                try {
                    model.getFirmwareData().reloadFirmware(FirmwareData.ReloadType.MATRIX, FirmwareData.CacheRule.PREFER_CACHE);
                    Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getMatrixFileFirmware();
                    for (Map.Entry<String, ModuleFirmwareData> entry : firmware.entrySet()) {
                        ModuleFirmwareData mfd = entry.getValue();
                        // Only keys starting with "0_0_" or ending with "_0_0" are examined; the
                        // flags stay true once set.
                        if (mfd.getName() != null && (entry.getKey().startsWith("0_0_") || entry.getKey().endsWith("_0_0"))) {
                            if (!hasMatl) {
                                hasMatl = ModuleData.isLinux(mfd.getName());
                            }
                            if (!hasMatx) {
                                hasMatx = ModuleData.isNios(mfd.getName());
                            }
                        }
                    }
                    if (hasMatl && hasMatx && appUpdateVersion.compareTo(MATRIX_LINUX_ONLY_VERSION) >= 0) {
                        OptionPane.showMessageDialog(
                                WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlapp_not_supported_message(), Bundle.UpdateFirmwareInnerPanel_matlapp_not_supported_title(), JOptionPane.WARNING_MESSAGE);
                        valid = false;
                    }
                } catch (BusyException ex) {
                    // If the matrix is busy, the firmware list cannot be read, so the check fails
                    // with its own dialog.
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlapp_not_loaded_message(), Bundle.UpdateFirmwareInnerPanel_matlapp_not_loaded_title(), JOptionPane.WARNING_MESSAGE);
                    valid = false;
                }
            }
        }
        return valid;
    }

    /*
     *  Checks whether a switch to version 3.5 is allowed.
     */
    private boolean validate35UpdateCompatibility(String currentVersion, String updateVersion) {
        // Example: current "03.03.x" sorts below "03.04" and target "03.05" is not below "03.05",
        // so the change is refused. The panel message has its <br> tags turned into spaces; the
        // dialog keeps them.
        if (currentVersion.compareTo("03.04") < 0 && updateVersion.compareTo("03.05") >= 0) {
            messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_34_message(currentVersion, updateVersion).replace("<br>", " "));
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_34_message(currentVersion, updateVersion), Bundle.UpdateFirmwareInnerPanel_34_title(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /*
     *  Checks whether a switch to version 4.0 is allowed.
     */
    private boolean validate40UpdateCompatibility(final String currentVersion, final String updateVersion) {
        // Any current version starting with "03.04" cannot go straight to "04.00" or later.
        if (currentVersion.startsWith("03.04") && updateVersion.compareTo("04.00") >= 0) {
            messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_38_message(currentVersion, updateVersion).replace("<br>", " "));
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_38_message(currentVersion, updateVersion), Bundle.UpdateFirmwareInnerPanel_38_title(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /*
     *  IP CPU app firmware below 01.06 is incompatible with matrix app version 03.07 or higher.
     */
    private boolean validate37IpCpuCompatibility(final String updateVersion) {
        // Runs only for update versions at or above "03.07": each online IP CPU extender's app
        // firmware must be at least "01.06". A busy matrix counts as failure, because the check
        // could not finish.
        ModuleFirmwareData mfd;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        for (ExtenderData extenderData : model.getConfigData().getExtenderDatas()) {
            if (extenderData.isIpCpuType() && extenderData.isStatusOnline()) {
                final int level1 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel1(model, extenderData);
                final int level2 = de.welberen.draco.tera.datamodel.utils.Utilities.getLevel2(model, extenderData);
                try {
                    if (updateVersion.compareTo("03.07") >= 0) {
                        mfd = model.getFirmwareData().getEFirmware(level1, level2, UpdType.EXT_IPCPU_APP.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
                    } else {
                        continue;
                    }
                    if (mfd.getName() != null && UpdType.EXT_IPCPU_APP.getDisplayName().equals(mfd.getName())
                            && mfd.getVersion() != null) {
                        if (mfd.getVersion().compareTo("01.06") < 0) {
                            messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_ipcu_message(updateVersion).replace("<br>", " "));
                            OptionPane.showMessageDialog(
                                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_ipcu_message(updateVersion), Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(), JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }
                } catch (BusyException ex) {
                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_validation_incomplete_message());
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                    return false;
                }
            }
        }
        return true;
    }

    /*
     * An IP gateway with MATLLNC or MATLETC firmware can't be downgraded
     * below the minimum supported version.
     */
    private boolean validateIpGatewayCompatibility() {
        // Applies to selected rows whose name starts with MATL and contains the IPG board type
        // name. The module firmware at level2 9 decides whether the gateway runs MATLLNC or
        // MATLETC.
        boolean valid = true;
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && baseData.isSelected() && baseData.getName() != null && baseData.getName().startsWith("MATL") && baseData.getName().contains(Utils.IoBoardTypes.IPG.name())) {
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                ModuleFirmwareData mfd;
                try {
                    mfd = model.getFirmwareData().getMFirmware(baseData.getLevel1(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.getName() != null && (UpdType.MATLLNC.getName().equals(mfd.getName()) || UpdType.MATLETC.getName().equals(mfd.getName()))) {
                        String currentVersion = baseData.getCurrentVersion();
                        String updateVersion = baseData.getUpdateVersion();
                        // Blocks only a same-version or lower target that is also below the
                        // minimum. Example: current "04.01.220801" to target "04.00.220101" is
                        // refused. A busy read is logged and the row passes.
                        if (currentVersion.compareTo(updateVersion) >= 0 && updateVersion.compareTo(IPGATEWAY_MIN_SUPPORTDATE) < 0) {
                            this.messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_ipgateway_downgrade_message(IPGATEWAY_MIN_SUPPORTDATE));
                            OptionPane.showMessageDialog(
                                    WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_ipgateway_downgrade_message(IPGATEWAY_MIN_SUPPORTDATE), Bundle.UpdateFirmwareInnerPanel_ipgateway_downgrade_title(), JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        }
        return valid;
    }

    /**
     * Checks that the MATL OS is not downgraded and that the installed
     * version fulfils the update dependency of the new OS version.
     *
     * @param currentVersion Matrix installed OS version .
     * @param updateVersion Update version to be installed.
     * @return true if no dependency issue is detected.
     */
    private boolean validateOsUpdateCompatibility(String currentVersion, String updateVersion) {
        // Same versions pass. A lower target is refused. A missing MATLOS entry or dependency
        // value is also refused, with "01.00" shown as the minimum.
        int majorCurrentVersion, minorCurrentVersion, majorDependencyVersion,
                minorDependencyVersion;
        if (!updateVersion.equals(currentVersion)) {
            if (updateVersion.compareTo(currentVersion) < 0) {
                // downgrade protection
                messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_downgrade_message(currentVersion, updateVersion));
                OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlos_downgrade_message(currentVersion, updateVersion), Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            final Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
            final Map<String, String> entry = updateInfo.get(UPDATEINFO_MATLOS);
            String updatedependency;
            if (entry == null) {
                // Updateinfo not found
                osDependencyInfo(currentVersion, updateVersion);
                return false;
            } else {
                updatedependency = entry.get(UPDATEINFO_UPDATEDEPENDENCY);
                if (updatedependency == null) {
                    osDependencyInfo(currentVersion, updateVersion);
                    return false;
                }
            }
            // Compares only the first two dot-separated fields as integers. Example: dependency
            // "01.05" and current "01.03.x" give 1 = 1 and 3 < 5, so the dialog shows "01.05".
            // Without a dot in either value, the version passes.
            if (updatedependency.contains(".") && currentVersion.contains(".")) {
                String[] updatedependencyParts = updatedependency.split("\\.");
                majorDependencyVersion = Integer.parseInt(updatedependencyParts[0]);
                minorDependencyVersion = Integer.parseInt(updatedependencyParts[1]);
                String[] currentVersionParts = currentVersion.split("\\.");
                majorCurrentVersion = Integer.parseInt(currentVersionParts[0]);
                minorCurrentVersion = Integer.parseInt(currentVersionParts[1]);
                if ((majorCurrentVersion < majorDependencyVersion)
                        || (majorCurrentVersion == majorDependencyVersion && minorCurrentVersion < minorDependencyVersion)) {
                    String dependencyVersion = String.format("%02d.%02d", majorDependencyVersion, minorDependencyVersion);
                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion).replace("<br>", " "));
                    OptionPane.showMessageDialog(
                            WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion), Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Without a model the check fails. Otherwise a non-MindspeedV2 model always passes, and a V2
     * model needs at least "04.04.231212" and, for 05.x targets, at least "05.04.231212". Example:
     * "05.00.240101" is refused.
     */
    private boolean validateMindspeedCompatibility(String updateVersion) {
        boolean isValid = false;
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            isValid = !model.isMindspeedV2() || updateVersion.compareTo("04.04.231212") >= 0
                    && (!updateVersion.startsWith("05.") || updateVersion.compareTo("05.04.231212") >= 0);
            if (!isValid) {
                OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_mindspeed_dependency_message(updateVersion), Bundle.UpdateFirmwareInnerPanel_mindspeed_dependency_title(), JOptionPane.WARNING_MESSAGE);
            }
        }
        return isValid;
    }

    /**
     * Shared refusal message for a missing OS dependency, always naming "01.00" as the minimum.
     */
    private void osDependencyInfo(String currentVersion, String updateVersion) {
        String minimumOsVersionRequired = "01.00";
        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, minimumOsVersionRequired).replace("<br>", " "));
        OptionPane.showMessageDialog(
                WindowManager.getInstance().getMainFrame(), Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, minimumOsVersionRequired), Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Any IO board row whose name starts with MATXIO8 and whose firmware date is before
     * MATXIO_SUPPORT_NEW_TYPES_DATE turns off parallel OSD support and ends the scan.
     */
    private void validateMatxioVersion() {
        matxioSupportsParallelOsdUpdate = true;
        for (int i = 0; i < getTableModel().getRowCount(); i++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(i, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && isIoBoardLevel(baseData) && baseData.getName() != null && baseData.getName().startsWith(UpdType.MATXIO8.getDisplayName())
                    && (baseData.getCurrentDate().isBefore(MATXIO_SUPPORT_NEW_TYPES_DATE))) {
                matxioSupportsParallelOsdUpdate = false;
                break;
            }
        }
    }

    /**
     * Only looked at when an old MATXIO8 was found: an old MATXOSD or MATXVOSD then forces the
     * sequential types listed in allowSingleOsdUpdate to go one by one.
     */
    private void validateOsdVersion() {
        forceSequentialOslVoslLnkUpdate = false;
        if (!matxioSupportsParallelOsdUpdate) {
            for (int row = 0; row < getTableModel().getRowCount(); row++) {
                Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData != null && isIoBoardLevel(baseData) && isOsdLevel(baseData)) {
                    if (UpdType.MATXOSD.getDisplayName().equals(baseData.getName())) {
                        if (baseData.getCurrentDate().isBefore(MATXOSD_SUPPORT_NEW_TYPES_DATE)) {
                            forceSequentialOslVoslLnkUpdate = true;
                            break;
                        }
                    } else if (UpdType.MATXVOSD.getDisplayName().equals(baseData.getName())) {
                        if (baseData.getCurrentDate().isBefore(MATXVOSD_SUPPORT_NEW_TYPES_DATE)) {
                            forceSequentialOslVoslLnkUpdate = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether the MATXLNK boards support a parallel OSD update.
     * Only checked if not all MATXIO8 boards support it.
     */
    private void validateMatxLnkVersion() {
        // Reset to true on every run, so a result from an earlier collect never carries over.
        supportsParallelOsdUpdate = true;
        if (!matxioSupportsParallelOsdUpdate) {
            for (int row = 0; row < getTableModel().getRowCount(); row++) {
                Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData != null) {
                    String name = transformIoBoardName(baseData.getName());
                    if (UpdType.MATXLNK.getDisplayName().equals(name) && baseData.getCurrentDate().isBefore(MATXLINK_SUPPORTED_BROADCAST_DATE)) {
                        supportsParallelOsdUpdate = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts all and checked rows per firmware group for IO8, OSD and OS levels. Example: three
     * MATXIO8 rows with two checked give available MATXIO8 → 3 and selected MATXIO8 → 2.
     */
    private void analyzeSelection() {
        availableIO8BoardsCountMap.clear();
        selectedIO8CountMap.clear();
        availableOSDBoardsCountMap.clear();
        selectedOSDCountMap.clear();
        availableOSBoardsCountMap.clear();
        selectedOSCountMap.clear();
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property != null) {
                    Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {
                        String firmwareName = transformIoBoardName(baseData.getName());
                        int level2;
                        // The CPU row sets supportSingleIoBoardSelection. IO rows before it use
                        // the value left from the previous run, because the flag is not reset at
                        // the start.
                        if (baseData.getLevel1() == 0 && baseData.getLevel2() == 0) {
                            supportSingleIoBoardSelection = (baseData.getCurrentDate().isAfter(ReadWriteableFirmwareData.SINGLE_IO_UPDATE_DATE));
                        }
                        if (isIoBoardLevel(baseData) && supportSingleIoBoardSelection) {
                            level2 = baseData.getLevel2();
                            if (level2 == 0) {
                                int selectedOSDCount = 0;
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    if (selectedIO8CountMap.containsKey(firmwareName)) {
                                        selectedOSDCount = selectedIO8CountMap.get(firmwareName);
                                    }
                                    selectedIO8CountMap.put(firmwareName, ++selectedOSDCount);
                                }
                                int availableIO8BoardsCount = 0;
                                if (availableIO8BoardsCountMap.containsKey(firmwareName)) {
                                    availableIO8BoardsCount = availableIO8BoardsCountMap.get(firmwareName);
                                }
                                availableIO8BoardsCountMap.put(firmwareName, ++availableIO8BoardsCount);
                            } else if (level2 == 9) {
                                int selectedOSDCount = 0;
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    if (selectedOSDCountMap.containsKey(firmwareName)) {
                                        selectedOSDCount = selectedOSDCountMap.get(firmwareName);
                                    }
                                    selectedOSDCountMap.put(firmwareName, ++selectedOSDCount);
                                }
                                int availableOSDBoardsCount = 0;
                                if (availableOSDBoardsCountMap.containsKey(firmwareName)) {
                                    availableOSDBoardsCount = availableOSDBoardsCountMap.get(firmwareName);
                                }
                                availableOSDBoardsCountMap.put(firmwareName, ++availableOSDBoardsCount);
                            } else if (level2 == 10) {
                                int selectedOSCount = 0;
                                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                                    if (selectedOSCountMap.containsKey(firmwareName)) {
                                        selectedOSCount = selectedOSCountMap.get(firmwareName);
                                    }
                                    selectedOSCountMap.put(firmwareName, ++selectedOSCount);
                                }
                                int availableOSCount = 0;
                                if (availableOSBoardsCountMap.containsKey(firmwareName)) {
                                    availableOSCount = availableOSBoardsCountMap.get(firmwareName);
                                }
                                availableOSBoardsCountMap.put(firmwareName, ++availableOSCount);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
    }

    /**
     * Any name starting with the MATXIO8 or MATLIO8 display name is reduced to that display name,
     * so variants share one count and one group. Null is returned unchanged.
     */
    private String transformIoBoardName(String name) {
        if (name != null && name.startsWith(UpdType.MATXIO8.getDisplayName())) {
            return UpdType.MATXIO8.getDisplayName();
        }
        if (name != null && name.startsWith(UpdType.MATLIO8.getDisplayName())) {
            return UpdType.MATLIO8.getDisplayName();
        }
        return name;
    }

    /**
     * Runs after collectUpdateItems returned OK. It transfers the items, updates MATL OS images
     * when flagged, restarts, verifies, writes the result to the message panel and clears
     * updateItems. The update feature stays in the lookup until the restart or the end.
     */
    @Override
    public FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException {
        boolean restarted = false;
        UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        // Stays WRITE_ERROR if performUpdateImpl throws, so the finally block then reports an
        // incomplete update.
        FirmwareUpdateException.UpdateState type = FirmwareUpdateException.UpdateState.WRITE_ERROR;
        LOG.log(System.Logger.Level.INFO, "calculate firmware update duration");
        try {
            // Execute firmware update
            type = performUpdateImpl();
            if (isMatlOs && type == FirmwareUpdateException.UpdateState.OK) {
                executeOsUpdate();
            }
            // A restart also follows an ABORTED transfer, as long as something was queued and
            // restarts are allowed.
            if (!updateItems.isEmpty()
                    && isRestartAllowed()
                    && (type == FirmwareUpdateException.UpdateState.OK || type == FirmwareUpdateException.UpdateState.ABORTED)) {
                // PIC updates do not restart through RestartProvider: after a fixed 5 second wait
                // the configuration is reloaded and checked.
                if (isPicSnmp) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                    }
                    type = restartFinished();
                } else {
                    getLookupModifiable().removeLookupItem(uff);
                    uff = null;
                    try {
                        // Slot-by-slot restart is chosen only for a non-automatic, non-broadcast
                        // run whose first item is an IO board and when individual slots were
                        // recorded; every other case restarts through RestartProvider.
                        if (!automaticRestart && !broadcastUpdate && updateItems.get(0).getLevel1() != 0 && !singleUpdateBoards.isEmpty()) {
                            // IO boards can be restarted one by one
                            restarted = restartIoBoards();
                        } else {
                            // The message panel is in the lookup only while RestartProvider runs;
                            // SUCCESSFUL and INCOMPLETE both count as restarted.
                            getLookupModifiable().addLookupItem(messagePanel);
                            RestartProvider.RestartResult result = RestartProvider.restart(getLookupModifiable(), RestartProvider.Type.UPDATE, !automaticRestart, automaticRestart);
                            if (result == RestartProvider.RestartResult.SUCCESSFUL || result == RestartProvider.RestartResult.INCOMPLETE) {
                                restarted = true;
                            }
                            getLookupModifiable().removeLookupItem(messagePanel);
                        }
                        if (restarted) {
                            type = restartFinished();
                        }
                    } catch (InterruptedException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                    }
                }
            }
            return type;
        } finally {
            if (uff != null) {
                getLookupModifiable().removeLookupItem(uff);
            }
            // OK with a restart, a PIC update or no restart allowed counts as success. OK without
            // a restart only asks for one. Any other state reports an incomplete update and a
            // retry hint, or the PIC text.
            if (type == FirmwareUpdateException.UpdateState.OK) {
                if (restarted || isPicSnmp || !isRestartAllowed()) {
                    messagePanel.success(Bundle.UpdateFirmwareInnerPanel_update_successful());
                } else if (isRestartAllowed()) {
                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_restart_required());
                }
            } else {
                messagePanel.error(Bundle.UpdateFirmwareInnerPanel_incomplete());
                if (isPicSnmp) {
                    messagePanel.error(Bundle.UpdateFirmwareInnerPanel_update_pic_failed_message2());
                } else {
                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_retry_update());
                }
            }
            // empty existing list
            updateItems.clear();
        }
    }

    /**
     * Sends each item of updateItems in list order. The result is the last non-OK state seen;
     * ABORTED ends the loop at once. Broadcast and single-slot bookkeeping is reset first, because
     * performUpdate's restart choice depends on it.
     */
    protected FirmwareUpdateException.UpdateState performUpdateImpl() throws ConfigException, BusyException {
        FirmwareUpdateException.UpdateState errorType;
        FirmwareUpdateException.UpdateState valid = FirmwareUpdateException.UpdateState.OK;
        singleUpdateBoards.clear();
        broadcastUpdate = false;
        LOG.log(System.Logger.Level.INFO, "starting firmware update");
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        model.getFirmwareData().reset();
        // update loop, checked items!
        for (BaseNodeData baseData : updateItems) {
            String name = baseData.getName();
            LOG.log(System.Logger.Level.INFO, "next updateable item: {0}", name);
            // When the item expects a different type, the last three characters of its name are
            // replaced by that type; for example a name ending in ABC with expected type XYZ is
            // sent with XYZ in their place.
            if (baseData.getExpectedType() != null && baseData.getName() != null) {
                String type = baseData.getExpectedType();
                if (!name.endsWith(type)) {
                    name = name.substring(0, name.length() - 3) + type;
                }
            }
            LOG.log(System.Logger.Level.INFO, "preparing update for: {0}", name);
            errorType = beforeUpdateStep(baseData);
            int level1 = baseData.getLevel1();
            if (errorType == FirmwareUpdateException.UpdateState.OK) {
                LOG.log(System.Logger.Level.INFO, "starting update for: {0}", name);
                // A group that may not go singly is sent once to IO_UPDATE_BROADCAST; a single
                // board's slot is recorded once for the later per-slot restart.
                if (isIoBoardLevel(baseData) && supportSingleIoBoardSelection) {
                    if (isIO8Level(baseData) && !allowSingleIo8Update(baseData.getName())
                            || isOsdLevel(baseData) && !allowSingleOsdUpdate(baseData.getName())
                            || isOsLevel(baseData) && !allowSingleOsUpdate(baseData.getName())) {
                        level1 = IO_UPDATE_BROADCAST;
                        broadcastUpdate = true;
                    } else if (!singleUpdateBoards.contains(level1)) {
                        singleUpdateBoards.add(Integer.valueOf(level1));
                    }
                }
                startMessage(level1, baseData);

                // Names without WEBCTL that either lack MATL or appear in SNMP_LINUX_NAMES go
                // through updateFirmware with an options bitmask; all others go through
                // uploadFirmware, which gets 5 or 4 depending on CPU level and redundant mode.
                if(!name.contains(UpdType.WEBCTL.getDisplayName()) && (!name.contains("MATL") || FirmwareData.SNMP_LINUX_NAMES.contains(name))) {
                    int options = 0; // all the default values
                    final int level2 = baseData.getLevel2();
                    // The condition comes down to level2 0 with a non-negative level1, so CPU,
                    // single IO8 and broadcast IO8 items can all carry the force bit.
                    if (baseData.isForceUpdateEnabled() && (level1 == 0 && level2 == 0 || level1 > 0 && level2 == 0)) {
                        // force update flag
                        options = de.welberen.draco.datamodel.utils.Utilities.setBits(options, true, 1);
                    }

                    errorType = model.getFirmwareData().updateFirmware(level1, level2, baseData.getLevel3(), baseData.getLevel4(), name, options);
                    stopMessage(level1, baseData, errorType);
                } else {
                    errorType = model.getFirmwareData().uploadFirmware(level1, baseData.getLevel2(), baseData.getLevel3(), baseData.getLevel4(), name, level1 == 0 && isRedundantCpuUpdateSupported(model) ? 5 : 4, baseData.isForceUpdateEnabled());
                    stopMessage(level1, baseData, errorType);
                }
                // Follow-up per item type: a CPU item at level2 1 is reset, fans leave service
                // mode, and a successful PIC leaves service mode followed by a 10 second pause.
                if (baseData.getLevel1() == 0 && baseData.getLevel2() == 1) {
                    reset(baseData.getLevel1(), baseData.getLevel2(), 0, baseData);
                } else if (UpdType.FAN6BPD.getName().equals(baseData.getName()) || UpdType.FAN21BP.getName().equals(baseData.getName())) {
                    setServiceMode(baseData.getLevel1(), baseData.getLevel2(), false);
                } else if ((ModuleData.isPic(baseData.getName())
                        || ModuleData.isPic2(baseData.getName())
                        || ModuleData.isPic3(baseData.getName())) && errorType == FirmwareUpdateException.UpdateState.OK) {
                    setServiceMode(baseData.getLevel1(), false);
                    messagePanel.info(Bundle.UpdateFirmwareInnerPanel_matpsnmp_restart());
                    try {
                        // 10sec bis mpp und pic DOWN
                        Thread.sleep(10000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            // An earlier error is kept even if later items succeed.
            if (errorType != FirmwareUpdateException.UpdateState.OK) {
                // currently at least one error exists
                valid = errorType;
            }
            if (errorType == FirmwareUpdateException.UpdateState.ABORTED) {
                // an error occured, stop the update
                return valid;
            }
        }
        return valid;
    }

    private boolean isRedundantCpuUpdateSupported(TeraSwitchDataModel model) {
        // The redundant mode flag of the system config decides the CPU-specific values passed to
        // uploadFirmware and osUpdate.
        return model.getConfigData().getSystemConfigData().isRedactive();
    }

    /**
     * Prepares fans and PIC modules by switching on service mode. PIC items also set isPicSnmp and
     * wait 10 seconds. The state returned is always OK; a BusyException from setServiceMode
     * propagates instead.
     */
    protected FirmwareUpdateException.UpdateState beforeUpdateStep(final BaseNodeData baseData) throws BusyException {
        FirmwareUpdateException.UpdateState errorType;
        errorType = FirmwareUpdateException.UpdateState.OK;
        if (UpdType.FAN6BPD.getName().equals(baseData.getName()) || UpdType.FAN21BP.getName().equals(baseData.getName())) {
            setServiceMode(baseData.getLevel1(), baseData.getLevel2(), true);
        } else if (ModuleData.isPic(baseData.getName()) || ModuleData.isPic2(baseData.getName()) || ModuleData.isPic3(baseData.getName())) {
            setServiceMode(baseData.getLevel1(), true);
            isPicSnmp = true;
            messagePanel.info(Bundle.UpdateFirmwareInnerPanel_pic_bootloader_mode());
            try {
                // 10sec mit bootloader
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
            }
        }
        return errorType;
    }

    /**
     * A ConfigException or BusyException becomes an error line in the message panel naming the
     * item and slot, and the method returns false.
     */
    private boolean reset(final int level1, final int level2, final int level3, final BaseNodeData baseData) {
        LOG.log(System.Logger.Level.INFO, MessageFormat.format("reset {0}_{1}_{2}", level1, level2, level3));
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            model.reset(level1, level2, level3);
            return true;
        } catch (ConfigException ex) {
            messagePanel.error(Bundle.UpdateFirmwareInnerPanel_reset_error(UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.RESTART_ERROR), baseData.getDisplayName(), baseData.getLevel1()));
            return false;
        } catch (BusyException ex) {
            messagePanel.error(Bundle.UpdateFirmwareInnerPanel_reset_error(UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.BUSY_ERROR), baseData.getDisplayName(), baseData.getLevel1()));
            return false;
        }
    }

    /**
     * Passes level2 -1, which the overload below takes as the signal to switch service mode for
     * the whole module.
     */
    private void setServiceMode(final int level1, final boolean enable) throws BusyException {
        setServiceMode(level1, -1, enable);
    }

    /**
     * After each switch it waits 2.5 seconds unless the thread is already interrupted. An
     * interrupt restores the interrupt flag, and a ConfigException is only logged; BusyException
     * is passed on.
     */
    private void setServiceMode(final int level1, final int level2, final boolean enable) throws BusyException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        try {
            if (level2 < 0) {
                model.setServiceMode(level1, enable);
            } else {
                model.setServiceMode(level1, level2, enable);
            }
            LOG.log(System.Logger.Level.INFO, "ServiceMode {0} for {1}", enable ? "on" : "off", level1 + "_" + level2);
            if (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(2500);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Names a real slot. Example: level1 3 gives "<name>, Module: 3", while 0 and
     * IO_UPDATE_BROADCAST give only the name.
     */
    private void startMessage(final int level1, final BaseNodeData bnd) {
        String text;
        if (level1 == IO_UPDATE_BROADCAST || level1 == 0) {
            text = transformIoBoardName(bnd.getDisplayName());
        } else {
            text = transformIoBoardName(bnd.getDisplayName()) + ", Module: " + level1;
        }
        messagePanel.startProgress(Bundle.UpdateFirmwareInnerPanel_update_started(text));
    }

    /**
     * Closes the progress line begun by startMessage, as INFO or as ERROR with the state text. A
     * PIC failure also opens a dialog.
     */
    private void stopMessage(final int level1, final BaseNodeData bnd, final FirmwareUpdateException.UpdateState errorType) {
        String text;
        if (level1 == IO_UPDATE_BROADCAST || level1 == 0) {
            text = transformIoBoardName(bnd.getDisplayName());
        } else {
            text = transformIoBoardName(bnd.getDisplayName()) + ", Module: " + level1;
        }
        if (errorType == FirmwareUpdateException.UpdateState.OK) {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_update_finished(text), Constants.Severity.INFO);
        } else {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_update_failed(text, 
                    UpdateStateTransformer.INSTANCE.transform(errorType)), Constants.Severity.ERROR);
            if (isPicSnmp) {
                OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_update_pic_failed_message1(text,
                                UpdateStateTransformer.INSTANCE.transform(errorType),
                                Bundle.UpdateFirmwareInnerPanel_update_pic_failed_message2()),
                        Bundle.UpdateFirmwareInnerPanel_update_pic_failed_title(),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Updates OS images of level2 10 items after the firmware transfer. IO slots go first, singly
     * or by broadcast, and the CPU goes last. Errors on IO slots are caught and ignored, so the
     * remaining slots and the CPU are still tried.
     */
    private void executeOsUpdate() throws ConfigException, BusyException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        BaseNodeData cpuBnd = null;
        for (BaseNodeData bnd : updateItems) {
            if (bnd.getLevel2() == 10) {
                if (bnd.getLevel1() == 0) {
                    // CPU last
                    cpuBnd = bnd;
                } else {
                    int level1;
                    if (isOsLevel(bnd) && !allowSingleOsUpdate(bnd.getName())) {
                        level1 = IO_UPDATE_BROADCAST;
                        // A broadcast drops any CPU item remembered so far; a CPU item later in
                        // updateItems is remembered again.
                        cpuBnd = null;
                    } else {
                        level1 = bnd.getLevel1();
                    }
                    try {
                        TeraSwitchDataModel externalModel = getExternalModel(model, bnd);
                        externalModel.osUpdate(level1, false);
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (cpuBnd != null) {
            try {
                TeraSwitchDataModel externalModel = getExternalModel(model, cpuBnd);
                externalModel.osUpdate(cpuBnd.getLevel1(), isRedundantCpuUpdateSupported(model));
            } catch (ConfigException | BusyException ex) {
            }
        }
    }

    /**
     * Items whose level4 equals the SLAVE CPU value are sent to a second model reached through the
     * second current network address; all others use the given model.
     */
    private TeraSwitchDataModel getExternalModel(TeraSwitchDataModel model, BaseNodeData bnd) throws ConfigException, BusyException {
        TeraSwitchDataModel externalModel = model;
        if (bnd.getLevel4() == TeraConstants.CpuType.SLAVE.getValue()) {
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            String address = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            externalModel = Utilities.getExternalModel(model, address, false);
        }
        return externalModel;
    }

    /**
     * Restarts only the slots in singleUpdateBoards. The user confirms first, except in bundle
     * mode, where state stays 0 (YES_OPTION). It returns false when there is no model or the user
     * declines.
     */
    private boolean restartIoBoards() throws ConfigException, BusyException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            String hostname = "<Unknown>";
            if (getLookupModifiable() instanceof TabPanel) {
                hostname = (String) ((TabPanel) getLookupModifiable()).getValue("hostname");
            }
            int state = 0;
            if (!isFirmwareTypeBundle()) {
               state = OptionPane.showConfirmDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_restart_message(),
                        Bundle.UpdateFirmwareInnerPanel_restart_title(hostname),
                        JOptionPane.YES_NO_OPTION
                ); 
            }
            if (state == JOptionPane.YES_OPTION) {
                messagePanel.startProgress(Bundle.UpdateFirmwareInnerPanel_restart_ioboard());
                StatusBar.ComponentProvider provider;
                getLookupModifiable().replaceLookupItem(provider = StatusBar.createIndeterminate(Bundle.UpdateFirmwareInnerPanel_restart_ioboard()));
                final List<Integer> restartedSlots = new ArrayList<>();
                for (int slot : singleUpdateBoards) {
                    model.restartIOBoard(slot);
                    restartedSlots.add(Integer.valueOf(slot));
                }
                // With an update time of 0 it waits until the boards report back. Otherwise it
                // sleeps updateTime seconds plus 30; example: 60 gives 90000 ms.
                int updateTime = RestartProvider.getUpdateTime(model);
                if (updateTime == 0) {
                    RestartProvider.waitForIoBoards(getLookupModifiable(), null, model, restartedSlots);
                } else {
                    try {
                        Thread.sleep(updateTime * 1000 + 30000);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_restart_finished_ioboard(), Constants.Severity.INFO);
                getLookupModifiable().removeLookupItem(provider);
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the configuration when the model is IO capable, ignoring a busy matrix, then
     * compares versions; any mismatch turns OK into VERSION_CHECK.
     */
    private FirmwareUpdateException.UpdateState restartFinished() throws ConfigException {
        FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            try {
                if (model.isIOCapable()) {
                    model.reloadConfigData();
                }
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "Matrix is busy", ex);
            }
        }
        if (!verify()) {
            updateState = FirmwareUpdateException.UpdateState.VERSION_CHECK;
        }
        return updateState;
    }

    /**
     * Runs the loader on the calling thread. The refresh button instead hands a loader to its
     * RunnableButton.
     */
    public void reload(final AbstractTaskPanePanel parent, final boolean verbose, FirmwareData.CacheRule cacheRule) {
        if (updateButton != null) {
            updateButton.setForceDisabled(true);
        }
        setNodesEnabled(false);
        new ExtFirmwareLoader(parent, verbose, cacheRule).run();
    }
    
    /**
     * Rebuilds the "select" entries of the overview popup from the selectable rows, taking out the
     * entries and separator added by the previous call first.
     */
    @Override
    protected void createContextMenu() {
        for (JMenuItem menuItem : additionalPopupMenuItems) {
            overview.getPopupMenu().remove(separator);
            overview.getPopupMenu().remove(menuItem);
        }

        List<String> firmwareTypes = new ArrayList<>();
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                if (node instanceof BaseNode) {
                    BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (node instanceof SlotNode && baseData.isSelectable()) {
                        // CPU slot nodes contribute their display name and IO slot nodes their
                        // type; the children of every BaseNode add their names, each name once.
                        if (baseData.getLevel1() == 0) {
                            if (!firmwareTypes.contains(baseData.getName())) {
                                firmwareTypes.add(baseData.getDisplayName());
                            }
                        } else if (baseData.getLevel1() > 0 && !firmwareTypes.contains(baseData.getType())) {
                            firmwareTypes.add(baseData.getType());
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
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        // The separator appears only when there is at least one select entry.
        if (!firmwareTypes.isEmpty()) {
            overview.getPopupMenu().add(separator);
        }

        for (String name : firmwareTypes) {
            Action action;
            // The "IO8" type gets one action that selects both MATXIO8 and MATLIO8 boards.
            if ("IO8".equals(name)) {
                // add select functionality that supports MATXIO8 and MATLIO8 boards
                action = new SelectAction(Bundle.UpdateFirmwareInnerPanel_select(UpdType.MATXIO8.getDisplayName() + " / " + UpdType.MATLIO8.getDisplayName()), overview, UpdType.MATXIO8.getDisplayName(), UpdType.MATLIO8.getDisplayName());
            } else {
                action = new SelectAction(Bundle.UpdateFirmwareInnerPanel_select(name), overview, name);
            }
            additionalPopupMenuItems.add(overview.getPopupMenu().add(action));
        }
    }

    /*
     * Compares the installed firmware versions with the update versions of the selected items.
     * @return False if an installed version doesn't match its update version, otherwise true.
     */
    private boolean verify() {
        ModuleFirmwareData mfd;
        String updateVersion;
        String logMessage;
        boolean success = true;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        for (BaseNodeData bnd : selectedItems) {
            updateVersion = bnd.getUpdateVersion();
            try {
                // reload as there has been a reboot!
                mfd = model.getFirmwareData().getMFirmware(bnd.getLevel1(), bnd.getLevel2(), bnd.getLevel3(), TeraConstants.CpuType.valueOf(bnd.getLevel4()), FirmwareData.CacheRule.NO_CACHE);
                if (mfd.isInitialized()) {
                    if (isFirmwareTypeBundle() && (getFirmwareTypeBundleIndex() != (firmwareTypeBundleSize() - 1))) {
                        messagePanel.info(Bundle.UpdateFirmwareInnerPanel_bundle_verify(bnd.getDisplayName(), bnd.getLevel1(), mfd.getVersion()));
                        continue;
                    }
                    if (!updateVersion.equals(mfd.getVersion())) {
                        success = false;
                        logMessage = Bundle.UpdateFirmwareInnerPanel_verify(bnd.getDisplayName(), bnd.getLevel1(), updateVersion, mfd.getVersion());
                        messagePanel.error(logMessage);
                        LOG.log(System.Logger.Level.WARNING, logMessage);
                    }
                } else {
                    success = false;
                    logMessage = Bundle.UpdateFirmwareInnerPanel_verify(bnd.getDisplayName(), bnd.getLevel1(), updateVersion, "UNKNOWN");
                    messagePanel.error(logMessage);
                    LOG.log(System.Logger.Level.WARNING, logMessage);
                }
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        return success;
    }

    /**
     * Returns the value set through setUpdateState, which is ERROR until set.
     */
    public UpdateState getUpdateState() {
        return updateState;
    }

    @Override
    public void setUpdateState(FirmwareUpdateException.UpdateState updateState) {
        this.updateState = updateState;
    }

    /**
     * Level1 0 with level2 0 is the CPU application row in all checks above.
     */
    private boolean isCpuBoardLevel(BaseNodeData baseData) {
        return baseData.getLevel1() == 0 && baseData.getLevel2() == 0;
    }
    
    /**
     * IO boards sit in slots above 0, with level2 0, 9 or 10, the values isIO8Level, isOsdLevel
     * and isOsLevel test.
     */
    private boolean isIoBoardLevel(BaseNodeData baseData) {
        return baseData.getLevel1() > 0
                && (baseData.getLevel2() == 0
                        || baseData.getLevel2() == 9
                        || baseData.getLevel2() == 10);
    }
    
    /**
     * These three test only level2, so a CPU row (level1 0, level2 0) also passes isIO8Level.
     */
    private boolean isIO8Level(BaseNodeData baseData) {
        return baseData.getLevel2() == 0;
    }
    
    private boolean isOsdLevel(BaseNodeData baseData) {
        return baseData.getLevel2() == 9;
    }
    
    private boolean isOsLevel(BaseNodeData baseData) {
        return baseData.getLevel2() == 10;
    }
    
    /**
     * Single update is allowed only with single-board selection support and when not every board
     * of the group is checked, or the group has one board. Example: 3 of 3 gives false
     * (broadcast), 2 of 3 true, 1 of 1 true.
     */
    private boolean allowSingleIo8Update(String name) {
        int availableIO8BoardsCount = 0;
        int selectedIO8Count = 0;
        String firmwareName = transformIoBoardName(name);
        
        if (availableIO8BoardsCountMap.containsKey(firmwareName)) {
            availableIO8BoardsCount = availableIO8BoardsCountMap.get(firmwareName);
        }
        if (selectedIO8CountMap.containsKey(firmwareName)) {
            selectedIO8Count = selectedIO8CountMap.get(firmwareName);
        }
        return (supportSingleIoBoardSelection && (availableIO8BoardsCount != selectedIO8Count || availableIO8BoardsCount == 1));
    }
    
    /**
     * The forced-sequential types are compared by raw name and always go singly while
     * forceSequentialOslVoslLnkUpdate is set; all other names follow the same rule as IO8.
     */
    private boolean allowSingleOsdUpdate(String name) {
        int availableOSDBoardsCount = 0;
        int selectedOSDCount = 0;
        String firmwareName = transformIoBoardName(name);
        
        if (availableOSDBoardsCountMap.containsKey(firmwareName)) {
            availableOSDBoardsCount = availableOSDBoardsCountMap.get(firmwareName);
        }
        if (selectedOSDCountMap.containsKey(firmwareName)) {
            selectedOSDCount = selectedOSDCountMap.get(firmwareName);
        }
        if (forceSequentialOslVoslLnkUpdate && (UpdType.MATXLNK.getDisplayName().equals(name)
                || UpdType.MATLOSD.getDisplayName().equals(name)
                || UpdType.MATLVOSD.getDisplayName().equals(name)
                || UpdType.MATLVOSC.getDisplayName().equals(name)
                || UpdType.MATLBDG.getDisplayName().equals(name)
                || UpdType.MATLLNK.getDisplayName().equals(name)
                || UpdType.MATLLNC.getDisplayName().equals(name)
                || UpdType.MATLETH.getDisplayName().equals(name)
                || UpdType.MATLETC.getDisplayName().equals(name)
                || UpdType.MATLUNI.getDisplayName().equals(name))) {
            return true;
        }
        return (supportSingleIoBoardSelection && (availableOSDBoardsCount != selectedOSDCount || availableOSDBoardsCount == 1));
    }
    
    /**
     * Decides once per collect run and caches the answer for every name. Single-board support off
     * gives false. One checked OS gives true. Several checked but not all open the dialog, where
     * button 0 (sequential) equals YES_OPTION. All checked, or none, keeps the value reset in
     * collectUpdateItems.
     */
    private boolean allowSingleOsUpdate(String name) {
        int availableOSBoardsCount = 0;
        int selectedOSCount = 0;
        String firmwareName = transformIoBoardName(name);
        
        if (availableOSBoardsCountMap.containsKey(firmwareName)) {
            availableOSBoardsCount = availableOSBoardsCountMap.get(firmwareName);
        }
        if (selectedOSCountMap.containsKey(firmwareName)) {
            selectedOSCount = selectedOSCountMap.get(firmwareName);
        }
        if (!isOsSingleUpdateAsked) {
            if (supportSingleIoBoardSelection) {
                if (selectedOSCount > 1) {
                    if (availableOSBoardsCount != selectedOSCount) {
                        final String host = System.getProperty("current.hostname");
                        String[] buttons = new String[]{
                                Bundle.UpdateFirmwareInnerPanel_btn_update_sequential(),
                                Bundle.UpdateFirmwareInnerPanel_btn_update_parallel()
                            };
                        int state = OptionPane.showOptionDialog(
                                WindowManager.getInstance().getMainFrame(),
                                Bundle.UpdateFirmwareInnerPanel_update_sequential_message(),
                                Bundle.UpdateFirmwareInnerPanel_update_sequential_title(host),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                buttons,
                                buttons[0]
                        );
                        allowSingleOsUpdate = (state == JOptionPane.YES_OPTION);
                    }
                } else if (selectedOSCount == 1) {
                    allowSingleOsUpdate = true;

                }
            } else {
                allowSingleOsUpdate = false;
            }
            isOsSingleUpdateAsked = true;
        }
        return allowSingleOsUpdate;
    }
    
    /**
     * Reloads the firmware information and refreshes the nodes afterwards.
     */
    public final class ExtFirmwareLoader extends FirmwareLoader {

        /**
         * Reloads with MATRIX_LOCAL; verbose and the cache rule are passed through from the
         * caller.
         */
        public ExtFirmwareLoader(final AbstractTaskPanePanel panel, final boolean verbose, FirmwareData.CacheRule cacheRule) {
            super(panel, verbose, FirmwareData.ReloadType.MATRIX_LOCAL, cacheRule);
        }

        @Override
        protected void injectUpdates() {
            // After the loader injects its data, the nodes are rebuilt or refreshed, then the
            // nodes and update button are enabled again, undoing the disabling done by refresh and
            // reload.
            super.injectUpdates();
            UpdateFirmwareInnerPanel.this.updateNodes();
            UpdateFirmwareInnerPanel.this.setNodesEnabled(true);
            if (updateButton != null) {
                updateButton.setForceDisabled(false);
            }
        }

    }

    @Override
    public void removeNotify() {
        // Tears down the node tree and listener when the panel leaves its parent. With
        // nodeChildren back to null, the next updateNodes builds a new tree. An IOException from
        // destroying a node is logged.
        super.removeNotify();
        try {
            updateItems.clear();
            additionalPopupMenuItems.clear();
            final Node node = getExplorerManager().getRootContext();
            Children children = node.getChildren();
            // Children that implement Clearable are emptied first; every node still present is
            // then destroyed.
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            for (Node n : children.getNodes()) {
                n.destroy();
            }
            if (nodeChildren != null) {
                nodeChildren.removeChangeListener(refreshListener);
                refreshListener = null;
            }
            nodeChildren = null;
            if (ref != null) {
                ref.clear();
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
    }

    /**
     * Asks every SaveStatusFeature in the lookup to save in BASIC mode and stops at the first one
     * that returns false. With none present it returns true. An exception shows the SNMP or matrix
     * failure dialog and returns false.
     */
    private boolean saveMatrixStatus() {
        final Lookup.Result<SaveStatusFeature> saveLookupResult = getLookupModifiable().getLookup().lookupResult(SaveStatusFeature.class);
        try {
            for (SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
                saveFeature.setMode(SaveStatusFeature.Mode.BASIC);
                if (!saveFeature.save(SaveStatusFeature.DispatchMode.RUN)) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            final String host = System.getProperty("current.hostname");
            ConfigMetaData cmd = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class).getConfigMetaData();
            if (cmd.isSnmpVersion()) {
                OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_snmp_failed(), 
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_snmp_title(host), 
                    JOptionPane.WARNING_MESSAGE
                );
            } else {
                OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_matrix_failed(), 
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_matrix_title(host),
                    JOptionPane.WARNING_MESSAGE
                );
            }
            return false;
        }
    }
}
