/*
 * Provides the Swing panel for choosing and flashing extender firmware and then confirming the
 * result. It shows the extender tree in two card-switched outline views that share one explorer
 * root: an overview for choosing firmware and an update view that shows progress. The root is
 * built or refreshed by updateNodes, and ExtFirmwareLoader calls it again after each reload. An
 * update runs in this order: collectUpdateItems gathers the ticked items, and performUpdate checks
 * versions and Ethernet reachability, then flashes each item under service mode. After that it
 * resets and polls the extenders and compares the versions they report. The fields updateItems,
 * updateStates and oldBaseData carry state between these steps and are cleared when the update
 * ends and in removeNotify.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.systemvalidation.Validator;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.FirmwareLoader;
import de.welberen.draco.tera.firmware.UpdateCancelOverviewButton;
import de.welberen.draco.tera.firmware.UpdateFirmwarePanel;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.action.OpenExtUnitsViewAction;
import de.welberen.draco.tera.firmware.action.OpenMatrixViewAction;
import de.welberen.draco.tera.firmware.action.SelectAction;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNode;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderChildren;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemSelectionManager;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;
import de.welberen.draco.tera.firmware.renderer.ExtenderFirmwareRowHeaderRenderer;
import de.welberen.draco.tera.firmware.renderer.ExtenderTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusColoredUpdateTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.UpdateTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.adapter.ExtenderCellRendererAdapter;
import de.welberen.draco.tera.firmware.renderer.adapter.StatusColoredCellRendererAdapter;
import de.welberen.draco.tera.firmware.renderer.transformer.UpdateStateTransformer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;

/**
 * Outline panel whose overview lists each extender with its firmware modules and a selection
 * column, and whose update view shows the same columns with a progress column in place of the
 * selection column.
 */
public class UpdateExtenderFirmwareInnerPanel extends UpdateFirmwarePanel {
    
    private static final Logger LOG = Logger.getLogger(UpdateExtenderFirmwareInnerPanel.class.getName());
    
    /**
     * Card names for the CardLayout of tablePanel; each outline view is registered under one of
     * them.
     */
    public static final String OVERVIEW = "UpdateExtenderFirmwareInnerPanel.Overview";
    public static final String UPDATE = "UpdateExtenderFirmwareInnerPanel.Update";
    
    /**
     * Flat pairs of property name and column header, read by setPropertyColumns; each array holds
     * nine pairs, so the outline shows nine property columns after its tree column.
     */
    private String[] overViewNamesAndDisplayNames;
    private String[] updateNamesAndDisplayNames;
    
    /**
     * Column indexes in the overview outline that get the status-coloured renderer; they are set
     * in the constructor and read in initComponent.
     */
    private int[] coloredColumnsIndex;
    /**
     * Column index in the update outline that gets the progress renderer; it must be smaller than
     * that view's column count.
     */
    private int updateColumnIndex;
    
    private final String name;
    private final String cornerText;

    /**
     * Root of the explorer tree; it stays null until updateNodes finds a matrix definition, and
     * removeNotify sets it back to null so the next updateNodes builds it again.
     */
    private Node rootNode;
    private ExtenderChildren extenderChildren;
    /**
     * Last item passed to beforeUpdateStep; level1 and level2 of this item tell which module is
     * now in service mode, and the method uses them to decide when service mode must switch. It is
     * set back to null after the update loop and in removeNotify.
     */
    private BaseNodeData oldBaseData;
    
    /**
     * Kept so that removeNotify can detach the listener from extenderChildren.
     */
    private ChangeListener refreshListener = null;
    private RefreshNodeService refreshService;
    
    /**
     * Result of each flashed item, keyed by its node data. The update loop fills it, versionCheck
     * replaces OK entries that fail verification, and restartExtender reads it to skip aborted
     * items. Items after an ABORTED result get no entry.
     */
    private Map<ExtenderNodeData, FirmwareUpdateException.UpdateState> updateStates = new HashMap<>();
    
    /**
     * Node data chosen for flashing, filled by collectUpdateItems, pruned by performUpdateImpl and
     * cleared when performUpdate ends.
     */
    private final List<ExtenderNodeData> updateItems = new ArrayList<>();
    /**
     * Menu items that createContextMenu added to the overview popup, kept so the next call can
     * take them out again.
     */
    private final List<JMenuItem> additionalPopupMenuItems = new ArrayList<>();
    private JPanel tablePanel;
    private RunnableButton refreshButton;
    private ExtOutlineView overview;
    private ExtOutlineView update;
    private MessagePanel messagePanel;
    /**
     * One separator instance, so createContextMenu can remove exactly the one it added before.
     */
    private final javax.swing.JPopupMenu.Separator separator;
    
    /**
     * Starts as ERROR until setUpdateState is called.
     */
    private FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.ERROR;
    
    private UpdateCancelOverviewButton updateButton;
    
    /**
     * Uses the localized id header as the tree column name and "#" as the corner text of the row
     * header.
     */
    public UpdateExtenderFirmwareInnerPanel(LookupModifiable lm) {
        this(lm, Bundle.UpdateExtenderFirmwareInnerPanel_column_id(),  "#");
    }
    
    public UpdateExtenderFirmwareInnerPanel(LookupModifiable lookupModifiable, String name, String cornerText) {
        super(lookupModifiable);
        
        this.name = name;
        this.cornerText = cornerText;
        
        // Created once here so that createContextMenu can add and remove the same instance.
        separator = new javax.swing.JPopupMenu.Separator();
        
        // UPDATE mode is passed to every ExtenderChildren built from this service; removeNotify
        // replaces the service with a new one in the same mode.
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);
        
        overViewNamesAndDisplayNames = new String[] {
            "name",           Bundle.UpdateExtenderFirmwareInnerPanel_column_name(),
            "port",           Bundle.UpdateExtenderFirmwareInnerPanel_column_port(),
            "type",           Bundle.UpdateExtenderFirmwareInnerPanel_column_type(),
            "device",         Bundle.UpdateExtenderFirmwareInnerPanel_column_device(),
            "currentVersion", Bundle.UpdateExtenderFirmwareInnerPanel_column_currentVersion(),
            "updateVersion",  Bundle.UpdateExtenderFirmwareInnerPanel_column_updateVersion(),
            "currentDate",    Bundle.UpdateExtenderFirmwareInnerPanel_column_currentDate(),
            "updateDate",     Bundle.UpdateExtenderFirmwareInnerPanel_column_updateDate(),
            "selected",       Bundle.UpdateExtenderFirmwareInnerPanel_column_selected()
        };
        // Same columns as the overview except the last pair, where progress takes the place of
        // selected; this is why the update view's last column gets a wider minimum width.
        updateNamesAndDisplayNames = new String[] {
            "name",           Bundle.UpdateExtenderFirmwareInnerPanel_column_name(),
            "port",           Bundle.UpdateExtenderFirmwareInnerPanel_column_port(),
            "type",           Bundle.UpdateExtenderFirmwareInnerPanel_column_type(),
            "device",         Bundle.UpdateExtenderFirmwareInnerPanel_column_device(),
            "currentVersion", Bundle.UpdateExtenderFirmwareInnerPanel_column_currentVersion(),
            "updateVersion",  Bundle.UpdateExtenderFirmwareInnerPanel_column_updateVersion(),
            "currentDate",    Bundle.UpdateExtenderFirmwareInnerPanel_column_currentDate(),
            "updateDate",     Bundle.UpdateExtenderFirmwareInnerPanel_column_updateDate(),
            "progress",       Bundle.UpdateExtenderFirmwareInnerPanel_column_progress()
        };

        // With the tree column at index 0, property columns start at index 1, so indexes 6 and 8
        // pick the update version and update date columns of the overview.
        setColoredColumnsIndex(6, 8);
        // Index 9 is the last of the ten update-view columns (tree column plus nine properties),
        // that is the progress column.
        setUpdateColumnIndex(9);
        
        // Files dropped on the panel go to a DefaultDragAndDropManager that is restricted to the
        // EFW extension. The support object is added as an ancestor listener, so its drop handling
        // follows the panel's place in the component hierarchy.
        DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.EFW));
        addAncestorListener(drapAndDropPane);
        
        setLayout(new BorderLayout());
    }
    
    /**
     * Must run before any getter that returns a view, table model or message panel, because those
     * fields are created here.
     */
    @Override
    public void initComponent() {
        // Node loading is posted to the request processor, so it runs apart from the view setup
        // below. updateNodes is synchronized, and the views show the root as soon as it is set on
        // the shared explorer manager.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateNodes());
        
        tablePanel = new JPanel(new CardLayout(0, 0));
        tablePanel.setOpaque(false);
        
        overview = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        overview.setPropertyColumns(overViewNamesAndDisplayNames);
        // Single row selection in the overview; the selection column, not the row selection,
        // decides what gets flashed.
        overview.getOutline().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overview.setPropertyColumnDescription("selected", Bundle.UpdateExtenderFirmwareInnerPanel_column_selected_tooltip());
        // Both default renderers are wrapped, so property cells and plain object cells share the
        // same extender styling. The adapter flag is true here and false in the update view.
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));        
        // One coloured renderer instance wraps the already wrapped property renderer and is shared
        // by every index in coloredColumnsIndex.
        final TableCellRenderer cellRenderer = createColoredTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class));
        for (int coloredColumnIndex : coloredColumnsIndex) {
            overview.getOutline().getColumnModel().getColumn(coloredColumnIndex).setCellRenderer(cellRenderer);
        }
        
        // The overview starts collapsed; expandUpdateView expands only the update view.
        getOverview().setExpanded(false);
        
        // Fixed widths for the tree, name, port, type and device columns. The same limits are
        // repeated for the update view so that both cards line up.
        TableColumnModel tcm = overview.getOutline().getColumnModel();
        tcm.getColumn(0).setMinWidth(100);
        tcm.getColumn(1).setMinWidth(100);
        tcm.getColumn(2).setMaxWidth(50);
        tcm.getColumn(3).setMaxWidth(70);
        tcm.getColumn(4).setMinWidth(100);
        
        tablePanel.add(overview, OVERVIEW);
        
        update = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        update.setPropertyColumns(updateNamesAndDisplayNames);
        update.getOutline().setDefaultRenderer(Node.Property.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Node.Property.class)));
        update.getOutline().setDefaultRenderer(Object.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Object.class)));
        // Only the progress column gets the progress renderer; the other columns keep the wrapped
        // default renderers set just above.
        update.getOutline().getColumnModel().getColumn(updateColumnIndex).setCellRenderer(new UpdateTreeTableCellRenderer());
        
        tcm = update.getOutline().getColumnModel();
        tcm.getColumn(0).setMinWidth(100);
        tcm.getColumn(1).setMinWidth(100);
        tcm.getColumn(2).setMaxWidth(50);
        tcm.getColumn(3).setMaxWidth(70);
        tcm.getColumn(4).setMinWidth(100);
        // The last column is the progress column, and it gets a wider minimum width so that the
        // progress display fits.
        tcm.getColumn(tcm.getColumnCount() - 1).setMinWidth(150);
        
        tablePanel.add(update, UPDATE);
        
        JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        optionPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        JButton btn = new JButton(Bundle.UpdateExtenderFirmwareInnerPanel_selection_options());
        // The button does not use an action. Its mouse release opens the overview popup, the same
        // menu that createContextMenu fills, just below the button at offset 2,25.
        btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                getOverview().getPopupMenu().show(e.getComponent(), 2, 25);

            }           
        });
        optionPanel.add(btn);
        add(optionPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        // The message panel collects the progress, warning and error lines written during
        // reachability checks, flashing and verification.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
        messagePanel.setPreferredSize(new Dimension(100, 200));
        add(messagePanel, BorderLayout.SOUTH);
        initAutoScroll();
        
        // Without a data model no directory listener and no row context menu are set up; the views
        // still work.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            FirmwareData firmwareData = model.getFirmwareData();
            // Only a read-writeable firmware data object has an analyzer, so the directory scan
            // progress is shown only in that case.
            if (firmwareData instanceof ReadWriteableFirmwareData) {
                ((ReadWriteableFirmwareData) firmwareData).getFirmwareAnalyzer().addPropertyChangeListener(
                    Arrays.asList("FirmwareAnalyzer.DirectoryUpdateStart", "FirmwareAnalyzer.DirectoryUpdateStop"), (evt) -> {
                        // Events that arrive while the panel is hidden are dropped, so a panel
                        // that is not on screen keeps its messages.
                        if (isShowing()) {
                            if ("FirmwareAnalyzer.DirectoryUpdateStart".equals(evt.getPropertyName())) {
                                messagePanel.clear();
                                messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_firmware_dir_update_start());
                            } else if ("FirmwareAnalyzer.DirectoryUpdateStop".equals(evt.getPropertyName())) {
                                messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_firmware_dir_update_stop(), Constants.Severity.INFO);
                            }
                        }
                });
            }
            // The row context actions that open the matrix view and the extender units view are
            // added only when the configuration is not the SNMP variant.
            if (!model.getConfigMetaData().isSnmpVersion()) {
                final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
                getOverview().getOutline().addMouseListener(rcma);
                rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), getOverview().getOutline()));
                rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), getOverview().getOutline()));
            }
        }
    }
    
    private RowHeaderRenderer createRowHeaderRenderer() {
        return new ExtenderFirmwareRowHeaderRenderer();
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
     * Varargs setter; the array given replaces the indexes read by initComponent, so it must be
     * called before initComponent.
     */
    private void setColoredColumnsIndex(int... coloredColumnsIndex) {
        this.coloredColumnsIndex = coloredColumnsIndex;
    }
    
    private void setUpdateColumnIndex(int updateColumnIndex) {
        this.updateColumnIndex = updateColumnIndex;
    }    
    
    /**
     * The flag true selects the overview style of the shared extender adapter;
     * createUpdateDefaultTableCellRenderer passes false for the update view.
     */
    private TableCellRenderer createDefaultTableCellRenderer(final TableCellRenderer renderer) {
        return new ExtenderTableCellRenderer(renderer, new ExtenderCellRendererAdapter(true));
    }
    
    private TableCellRenderer createUpdateDefaultTableCellRenderer(final TableCellRenderer renderer) {
        return new ExtenderTableCellRenderer(renderer, new ExtenderCellRendererAdapter(false));
    }

    private TableCellRenderer createColoredTableCellRenderer(final TableCellRenderer renderer) {
        return new StatusColoredUpdateTreeTableCellRenderer(renderer, new StatusColoredCellRendererAdapter());
    }
    
    public JPanel getTablePanel() {
        return tablePanel;
    }
    
    public RunnableButton getRefreshButton() {
        return refreshButton;
    }
    
    /**
     * Expands every node under the shared explorer root, but only in the update view.
     */
    public void expandUpdateView() {
        update.expandAll(getExplorerManager().getRootContext());
    }
    
    /**
     * The overview model is the one that collectUpdateItems and createContextMenu scan row by row.
     */
    public TableModel getTableModel() {
        return overview.getOutline().getModel();
    }
    
    public FirmwareUpdateException.UpdateState getUpdateState() {
        return updateState;
    }
    
    @Override
    public void setUpdateState(FirmwareUpdateException.UpdateState updateState) {
        this.updateState = updateState;
    }
    
    /**
     * Synchronized, because it runs both on the request processor and from ExtFirmwareLoader. The
     * first call builds the root; later calls clear the item selection and refresh the nodes that
     * exist.
     */
    public synchronized void updateNodes() {
        if (rootNode == null) {
            try {
                // A null matrix definition leaves rootNode null, so the next call tries to build
                // the root again; BusyException and ConfigException are logged and have the same
                // effect.
                MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                if (mnd != null) {
                    // The extender children are built from the matrix definition and the shared
                    // refresh service, with -1 passed for the numeric arguments. The children
                    // object is kept in a field so that removeNotify can detach the listener.
                    rootNode = new AbstractNode(extenderChildren = new ExtenderChildren(getLookupModifiable(), refreshService, mnd, -1, (byte) -1));
                    // Each change event from the children redraws the view; the listener is kept
                    // in refreshListener for removal.
                    extenderChildren.addChangeListener(refreshListener = (ChangeEvent e) -> {
                            refreshView();
                    });
                    // Setting the root on the explorer manager makes both outline views show the
                    // tree, since they share this manager.
                    super.getExplorerManager().setRootContext(rootNode);
                }
            } catch (BusyException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        } else {
            // The selection manager is cleared before the refresh, so ticks from before the reload
            // do not carry over to the reloaded nodes.
            final ExtenderItemSelectionManager eism = getLookupModifiable().getLookup().lookup(ExtenderItemSelectionManager.class);
            if (eism != null) {
                eism.clear();
            }
            refreshService.refresh();
        }
    }
    
    /**
     * Builds the update/cancel/overview button and the reload button and returns them in a
     * right-aligned panel. The model is looked up and used without a null check, so a data model
     * must be in the lookup.
     */
    public JPanel createButtonsBottomPanel(final AbstractTaskPanePanel panel) {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panelButtons.setOpaque(false);
        refreshButton = new RunnableButton(Bundle.UpdateExtenderFirmwareInnerPanel_buttonReload_text());
        // The reload button follows the model's I/O capability: it is enabled when the new value
        // is Boolean.TRUE and disabled for anything else, null included.
        model.addPropertyChangeListener("BasicController.ioCapable", (pce) -> {refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue()));});
        refreshButton.setEnabled(model.isIOCapable());
        // Before each reload the update button is force-disabled and the nodes are disabled.
        // ExtFirmwareLoader.injectUpdates turns both back on when the loaded data arrive.
        refreshButton.setRunnableProvider(() -> {
            if (updateButton != null) {
                updateButton.setForceDisabled(true);
            }
            setNodesEnabled(false);
            // The loader's constructor is given true and NO_CACHE, so a reload from the button
            // reads fresh firmware data.
            return new ExtFirmwareLoader(panel, true, FirmwareData.CacheRule.NO_CACHE);
        });
        panelButtons.add(createUpdateCancelOverviewButton());
        panelButtons.add(refreshButton);
        return panelButtons;
    }    
    
    private JButton createUpdateCancelOverviewButton() {
        return new ExtenderUpdateCancelOverviewButton(this);
    }
    
    /**
     * Rebuilds updateItems from the overview. For each row whose last column, the selection
     * property, reads as true and whose node is an ExtenderNode, every child whose node data is
     * selected is added. The method returns OK in every case, even when nothing is selected;
     * performUpdateImpl reports that case as ERROR.
     */
    @Override
    public FirmwareUpdateException.UpdateState collectUpdateItems() {
        messagePanel.clear();
        updateItems.clear();
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                // The last column holds the selection property, read by reflection; reflection
                // errors are logged and only that row is skipped.
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, (getTableModel().getColumnCount() - 1));
                // The value goes through toString and Boolean.valueOf, so only text equal to
                // "true", ignoring case, selects the row.
                if (Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                    // Column 0 holds the visualizer object of the tree column, and findNode maps
                    // it back to the Node that holds the modules as children.
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    if (node instanceof ExtenderNode) {
                        for (final Node childNode : node.getChildren().getNodes()) {
                            final ExtenderNodeData extenderNodeData = childNode.getLookup().lookup(ExtenderNodeData.class);
                            if (extenderNodeData.isSelected()) {
                                updateItems.add(extenderNodeData);
                            }
                        }                        
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        return FirmwareUpdateException.UpdateState.OK;
    }

    /**
     * Wraps performUpdateImpl. An update-feature item stays in the lookup while the update runs
     * and is removed in finally, and the result message is written there too. updateItems is
     * always cleared afterwards, so each update needs a fresh collectUpdateItems.
     */
    @Override
    public final FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException {
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        // Starts as WRITE_ERROR, so if performUpdateImpl throws, the finally block still writes
        // the incomplete message.
        FirmwareUpdateException.UpdateState type = FirmwareUpdateException.UpdateState.WRITE_ERROR;
        LOG.log(Level.INFO, "calculate firmware update duration");
        try {
            type = performUpdateImpl();
            return type;
        } finally {
            getLookupModifiable().removeLookupItem(uff);
            if (type == FirmwareUpdateException.UpdateState.OK) {
                messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_successful(), Constants.Severity.SUCCESS);
            } else {
                messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_incomplete(), Constants.Severity.ERROR);
            }
            updateItems.clear();
        }
    }
    
    /**
     * Checks the firmware and the reachability of IP CPU items, flashes each item in order under
     * service mode, then restarts and verifies. The result is the last non-OK item result, unless
     * version checking reports VERSION_CHECK or NOT_INIT_AFTER_UPDATE, which then takes its place.
     */
    private FirmwareUpdateException.UpdateState performUpdateImpl() throws ConfigException, BusyException {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // validate EXT MSD firmware version
        List<Validator.MESSAGE_TYPE> messages = Validator.validateExtMsdFirmware(model);
        if (messages.contains(Validator.MESSAGE_TYPE.EXTIMSD)) {
            // Only the cancel button (option 1) stops the update. Continue (0) and closing the
            // dialog (-1) both go on.
            final int state = showOptionDialog(Bundle.UpdateExtenderFirmwareInnerPanel_extimsd_title(), Bundle.UpdateExtenderFirmwareInnerPanel_extimsd_message(), JOptionPane.INFORMATION_MESSAGE);
            if (state == 1) {
                return FirmwareUpdateException.UpdateState.VERSION_CHECK;
            }
        }
        // check whether extender is not reachable
        final List<ExtenderNodeData> notReachableList = isReachable(model);
        if (!notReachableList.isEmpty()) {
            // With no firmware information for the IP CPU system update, no dialog is shown and
            // unreachable items stay in the list.
            final FirmwareData.FirmwareInformation firmwareInformation = model.getFirmwareData().getFirmwareInformation(UpdType.EXT_IPCPU_SYS);
            if (firmwareInformation != null) {
                // Above 2500000 bytes of system firmware the unreachable items are dropped before
                // the warning dialog. At or below that size they stay, and they are flashed later
                // without the reachable-only option.
                if (firmwareInformation.getSize() > 2500000L) {
                    // skip the unreachable extenders
                    updateItems.removeAll(notReachableList);
                    final int state = showOptionDialog(Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_title(), Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message2(), JOptionPane.WARNING_MESSAGE);
                    if (state == 1) {
                        return FirmwareUpdateException.UpdateState.ABORTED;
                    }
                } else {
                    // continue with sysupdate
                    final int state = showOptionDialog(Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_title(), Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message1(), JOptionPane.INFORMATION_MESSAGE);
                    if (state == 1) {
                        return FirmwareUpdateException.UpdateState.ABORTED;
                    }
                }
            }
        }
        // Empty after pruning, or when nothing was selected, the update ends as ERROR before any
        // service mode or firmware data change.
        if (updateItems.isEmpty()) {
            return FirmwareUpdateException.UpdateState.ERROR;
        }
        updateStates.clear();
        FirmwareUpdateException.UpdateState valid = FirmwareUpdateException.UpdateState.OK;
        LOG.log(Level.INFO, "starting firmware update");
        // The firmware data is reset once before the loop, not for each item.
        model.getFirmwareData().reset();
        for (ExtenderNodeData baseData : updateItems) {
            String name = baseData.getName();
            LOG.log(Level.INFO, "next updateable item: {0}", name);
            // correct the file type ending if needed
            if (baseData.getExpectedType() != null && baseData.getName() != null) {
                String type = baseData.getExpectedType(); 
                if (!name.endsWith(type)) {
                    name = name.substring(0, name.length() - 3) + type;
                }
                
            }
            LOG.log(Level.INFO, "preparing update for: {0}", name);
            // Enters service mode for the item's module and switches modules when level1 or level2
            // changes. This must run before updateFirmware, and it sets oldBaseData, which the
            // later restart step reads.
            FirmwareUpdateException.UpdateState errorType = beforeUpdateStep(baseData);
            int level1 = baseData.getLevel1();
            if (errorType == FirmwareUpdateException.UpdateState.OK) {
                int options = 0;
                LOG.log(Level.INFO, "starting update for: {0}", name);
                startMessage(baseData);
                // Option 2 goes only to IP CPU system or application items that passed the
                // reachability check. Every other item, unreachable IP CPU items included, is
                // flashed with option 0.
                if ((UpdType.EXT_IPCPU_SYS.getDisplayName().equals(name) || UpdType.EXT_IPCPU_APP.getDisplayName().equals(name))
                        && !notReachableList.contains(baseData)) {
                    options = 2;
                }
                errorType = model.getFirmwareData().updateFirmware(level1, baseData.getLevel2(), baseData.getLevel3(), baseData.getLevel4(), name, options);
                stopMessage(baseData, errorType);
            }
            // Each non-OK result replaces the earlier one, so with results OK, WRITE_ERROR, OK the
            // method goes on with WRITE_ERROR.
            if (errorType != FirmwareUpdateException.UpdateState.OK) {
                valid = errorType;
            }
            updateStates.put(baseData, errorType);
            // ABORTED stops the loop. The items after it get no entry in updateStates, and
            // versionCheck skips them.
            if (errorType == FirmwareUpdateException.UpdateState.ABORTED) {
                break;
            }
        }
        messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_verify());
        // Resets and polls the extenders before service mode ends. oldBaseData here is the last
        // flashed item, so service mode ends on its level1, and oldBaseData is cleared for the
        // next run.
        restartExtender(model);
        model.setServiceMode(oldBaseData.getLevel1(), false);
        oldBaseData = null;
        // Only these two verification results override the flash result; an OK from versionCheck
        // keeps an earlier flash error.
        FirmwareUpdateException.UpdateState versionCheckErrorType = versionCheck();
        if (versionCheckErrorType == FirmwareUpdateException.UpdateState.VERSION_CHECK || versionCheckErrorType == FirmwareUpdateException.UpdateState.NOT_INIT_AFTER_UPDATE) {
            valid = versionCheckErrorType;
        }
        return valid;
    }
    
    /**
     * Restarts the Extenders of Crosspoints, which had been updated.
     * @param model The DataModel
     */
    private void restartExtender(TeraSwitchDataModel model) {
        // Holds each ExtenderData that was reset, each one once, even when several of its modules
        // were flashed; the polling loop below shrinks this list.
        final List<ExtenderData> resetList = new ArrayList<>();
        for (ExtenderNodeData end : updateItems) {
            // Aborted items are not reset. Items after an abort have no entry, so they do not
            // match and are reset like OK items.
            if (updateStates.get(end) == FirmwareUpdateException.UpdateState.ABORTED) {
                continue;
            }
            // On the SNMP variant every flashed extender is reset here. Otherwise only those on
            // the last level1 are reset, because beforeUpdateStep already reset the ones on
            // earlier level1 values when the level1 changed.
            if (model.getConfigMetaData().isSnmpVersion()) {
                if (!resetList.contains(end.getExtenderData())) {
                    reset(end.getLevel1(), end.getLevel2(), (byte) 3, end);
                    resetList.add(end.getExtenderData());
                }
            } else if (end.getLevel1() == oldBaseData.getLevel1() && !resetList.contains(end.getExtenderData())) {
                reset(end.getLevel1(), end.getLevel2(), (byte) 3, end);
                resetList.add(end.getExtenderData());
            }
        }
        // wait a second after the reset commands
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // First phase: waits until every reset extender has gone offline or missing. Each pass
        // reloads, drops offline entries and sleeps 5 s, adding 5 to the count, so at most 12
        // passes (count 60) run. The list is checked only after the sleep, so at least one pass
        // always runs.
        int resetCount = 0;
        do {
            try {
                model.reloadExtenderData();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "", ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "", ex);
            }
            Iterator<ExtenderData> iter = resetList.iterator();
            while (iter.hasNext()) {
                ExtenderData extenderData = iter.next();
                if (extenderData == null || !extenderData.isStatusOnline()) {
                    iter.remove();
                }
            }
            resetCount = resetCount + 5;
            // wait for some time to poll the extender
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        } while (!resetList.isEmpty() && resetCount < 60);
        resetList.clear();
        // Second phase: polls until every flashed item's extender is online again. The limit is 60
        // plus the longest update time, e.g. an update time of 20 allows counter values 5 to 80,
        // that is 16 polls of 5 s.
        int counter = 0;
        int updateTime = getUpdateTime(model);
        do {
            boolean notInitialized = false;
            counter = counter + 5;
            // wait for some time to poll the extender
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            try {
                model.reloadExtenderData();
            } catch (ConfigException ex) {
                LOG.log(Level.SEVERE, "", ex);
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "", ex);
            }
            // One missing or offline extender is enough to keep polling; the loop ends early only
            // when all are online.
            for (BaseNodeData baseData : updateItems) {
                if (baseData instanceof ExtenderNodeData) {
                    ExtenderNodeData extenderNodeData = (ExtenderNodeData) baseData;
                    if (extenderNodeData.getExtenderData() == null || !extenderNodeData.getExtenderData().isStatusOnline()) {
                        notInitialized = true;
                    }
                }
            }
            if (!notInitialized) {
                break;
            }
        } while (counter < 60 + updateTime);
    }
    
    /**
     * Returns a List with all ExtenderNodeDatas which cannot be reached via Ethernet.
     * @param model The DataModel
     * @return A List with all ExtenderNodeDatas which cannot be reached via Ethernet
     */
    private List<ExtenderNodeData> isReachable(TeraSwitchDataModel model) {
        // Only IP CPU system and application items are checked; the other items never appear in
        // the result.
        final List<ExtenderNodeData> notReachableList = new ArrayList<>();
        for (ExtenderNodeData end : updateItems) {
            final String name = end.getName();
            if (!UpdType.EXT_IPCPU_SYS.getDisplayName().equals(name) && !UpdType.EXT_IPCPU_APP.getDisplayName().equals(name)) {
                continue;
            }
            final ExtenderData extenderData = end.getExtenderData();
            final int level1 = end.getLevel1();
            final byte level2 = end.getLevel2();
            // first check if the version is sufficient
            try {
                // The version is always read from the IP CPU application module of the same
                // extender, using cached data when there is any, even when the item itself is the
                // system module.
                String versionString = model.getFirmwareData().getEVersion(level1, level2, (byte) UpdType.EXT_IPCPU_APP.getDefaultId(), FirmwareData.CacheRule.PREFER_CACHE);
                String version = ModuleData.getVersionVersion(versionString);
                if (version != null && !version.isEmpty()) {
                    // Drops the first character and compares what is left as text with "01.02".
                    // For example, a version of "v01.01" becomes "01.01", which sorts below
                    // "01.02", so the item counts as not reachable. A null or empty version skips
                    // this test and goes on to the network check.
                    version = version.substring(1);
                    if (version.compareTo("01.02") < 0) {
                        notReachableList.add(end);
                        // The not-supported warning is written only for the system item; an
                        // application item below the version goes on the list without a message.
                        if (UpdType.EXT_IPCPU_SYS.getDisplayName().equals(name)) {
                            String message = Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notsupported("01.02", end.getExtenderName(), String.valueOf(end.getPort()));
                            messagePanel.warning(message);
                            LOG.warning(message);
                        }
                        continue;
                    }
                }
            } catch (BusyException ex) {
                notReachableList.add(end);
                String message = Bundle.UpdateExtenderFirmwareInnerPanel_version_error(end.getExtenderName(), String.valueOf(end.getPort()));
                messagePanel.stopProgress(message, Constants.Severity.ERROR);
                LOG.severe(message);
                continue;
            }
            try {
                messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_checkreachability(end.getExtenderName(), end.getPort()));
                // read the ipcpu config data
                if (IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData)) {
                    final String ipAddress = IpUtil.getAddressString(extenderData.getIpCpuConfigData().getIpAddress());
                    // A TCP connect to port 8000 with a 3000 ms timeout is the reachability test,
                    // and the socket is closed right after. Any IOException, the timeout included,
                    // counts as not reachable.
                    try (final Socket socket = new Socket();) {
                        // now try to establish a connection to the ip address
                        socket.connect(new InetSocketAddress(ipAddress, 8000), 3000);
                        String message = Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_reachable(ipAddress, end.getExtenderName(), String.valueOf(end.getPort()));
                        messagePanel.stopProgress(message, Constants.Severity.INFO);
                    } catch (IOException ex) {
                        // the ip is not reachable
                        notReachableList.add(end);
                        String message = Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable(ipAddress, end.getExtenderName(), String.valueOf(end.getPort()));
                        messagePanel.stopProgress(message, Constants.Severity.WARNING);
                        // The extra note is added only when the unreachable item is the
                        // application module.
                        if (UpdType.EXT_IPCPU_APP.getDisplayName().equals(name)) {
                            messagePanel.info(Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message3());
                        }
                        LOG.warning(message);
                    }
                } else {
                    // read ipconfig failed
                    notReachableList.add(end);
                }
            } catch (ConfigException | BusyException ex) {
                notReachableList.add(end);
                String message = Bundle.UpdateExtenderFirmwareInnerPanel_config_error(end.getExtenderName(), String.valueOf(end.getPort()));
                messagePanel.stopProgress(message, Constants.Severity.WARNING);
                LOG.warning(message);
            }
        }
        return notReachableList;
    }
    
    /**
     * Shows an OptionDialog
     * @param title The title of the OptionDialog
     * @param message The message of the OptionDialog
     * @param severity The JOptionPane severity (e.g. JOptionPane.INFORMATION_MESSAGE)
     * @return The option, choosen by the user, returns 0 if the user clicked the continue button,
     *         returns 1 if the user clicked the cancel button, returns -1 if the user closed the dialog
     */
    private int showOptionDialog(String title, String message, int severity) {
        // Continue is option 0 and cancel is option 1, which is also the default button. Callers
        // test only for 1, so closing the dialog counts as continue.
        final Object[] options = {Bundle.UpdateExtenderFirmwareInnerPanel_dialog_option_continue(), Bundle.UpdateExtenderFirmwareInnerPanel_dialog_option_cancel()};
        return OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.YES_NO_OPTION, severity, null, options, options[1]);
    }
    
    /**
     * Resets one module through an external read-write model for level1. Errors are reported in
     * the message panel with the extender name and port, and the method returns false; it returns
     * true when the reset call returns normally.
     */
    protected boolean reset(int level1, byte level2, byte level3, ExtenderNodeData end){
        LOG.info(MessageFormat.format("reset {0}_{1}_{2}", level1, level2, level3));
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            TeraSwitchDataModel externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(model, level1, 0, 0, TeraConstants.CpuType.DEFAULT, false);
            externalModel.reset((byte) level1, level2, level3);
        } catch (ConfigException ex){
            // ConfigException is shown as a restart error and BusyException, in the next catch, as
            // a busy error; both are shown through the state transformer.
            messagePanel.error(Bundle.UpdateExtenderFirmwareInnerPanel_reset_error(UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.RESTART_ERROR), end.getExtenderName(), end.getPort()));
            return false;
        } catch (BusyException ex){
            messagePanel.error(Bundle.UpdateExtenderFirmwareInnerPanel_reset_error(UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.BUSY_ERROR), end.getExtenderName(), end.getPort()));
            return false;
        }
        return true;
    }
    
    /**
     * The cast to ExtenderNodeData holds for the callers shown, which pass only items from
     * updateItems.
     */
    private void startMessage(BaseNodeData bnd) {
        ExtenderNodeData end = (ExtenderNodeData) bnd;
        messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_started(bnd.getName(), end.getExtenderName(), end.getPort()));
    }

    /**
     * OK gives an info line. Any other state gives an error line with the transformed state text.
     */
    private void stopMessage(BaseNodeData bnd, FirmwareUpdateException.UpdateState errorType) {
        ExtenderNodeData end = (ExtenderNodeData) bnd;
        if (errorType == FirmwareUpdateException.UpdateState.OK) {
            messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_finished(bnd.getName(), end.getExtenderName(), end.getPort()), Constants.Severity.INFO);
        } else {
            messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_failed(bnd.getName(), end.getExtenderName(), end.getPort(), UpdateStateTransformer.INSTANCE.transform(errorType)), Constants.Severity.ERROR);
        }
    }
    
    /**
     * Service mode follows the item's module. When level1 or level2 differs from the last item, or
     * there was no last item, the new module enters service mode and the method waits 2500 ms.
     * When level1 changes, the old level1 leaves service mode first, and on non-SNMP
     * configurations its extenders are reset. errorType stays OK on every path shown.
     */
    private FirmwareUpdateException.UpdateState beforeUpdateStep(ExtenderNodeData baseData) throws BusyException {
        FirmwareUpdateException.UpdateState errorType = FirmwareUpdateException.UpdateState.OK;
        try {
            // only do something if baseData is not null and
            //    (oldBaseData is null or
            //     oldBaseData and baseData are not null and 
            //     (different Level1 or different Level2))
            if ((oldBaseData == null && baseData != null) || (oldBaseData != null && baseData != null && (oldBaseData.getLevel1() != baseData.getLevel1() || oldBaseData.getLevel2() != baseData.getLevel2()))) {
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (oldBaseData != null && oldBaseData.getLevel1() != baseData.getLevel1()) {
                    if (!model.getConfigMetaData().isSnmpVersion()) {
                        // Each id is reset once even when several modules of that extender were
                        // flashed; the list is scoped to this one switch.
                        List<Integer> resetList = new ArrayList<>();
                        for (ExtenderNodeData end : updateItems) {
                            if (end.getLevel1() == oldBaseData.getLevel1() && !resetList.contains(end.getId())) {
                                reset(end.getLevel1(), end.getLevel2(), (byte) 3, end);
                                resetList.add(end.getId());
                            }
                        }
                        resetList.clear();
                    }
                    model.setServiceMode(oldBaseData.getLevel1(), false);
                }
                model.setServiceMode(baseData.getLevel1(), baseData.getLevel2(), true);
                // firmware-update should wait 2,5 seconds
                if (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(2500);
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // Always set, even after an exception, so the next call compares with this item.
        oldBaseData = baseData;
        return errorType;
    }
    
    /**
     * Same steps as the reload button, but the loader runs at once on the calling thread instead
     * of through the button's runnable provider.
     */
    public void reload(final AbstractTaskPanePanel parent, final boolean verbose, final FirmwareData.CacheRule cacheRule) {
        if (updateButton != null) {
            updateButton.setForceDisabled(true);
        }
        setNodesEnabled(false);
        new ExtFirmwareLoader(parent, verbose, cacheRule).run();
    }

    @Override
    protected void createContextMenu() {
        for (final JMenuItem menuItem : additionalPopupMenuItems) {
            // The separator is removed inside the loop, so it is removed only when items were
            // added before; it is added only when there were names, so both go together.
            overview.getPopupMenu().remove(separator);
            overview.getPopupMenu().remove(menuItem);
        }
        List<String> firmwareTypes = new ArrayList<>();
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                if (node instanceof BaseNode) {
                    for (final Node childNode : node.getChildren().getNodes()) {
                        final BaseNodeData baseData = childNode.getLookup().lookup(BaseNodeData.class);
                        // The check is by name, so equal module names on different extenders give
                        // one menu entry. Node data that is not selectable is left out.
                        if (baseData.isSelectable() && !firmwareTypes.contains(baseData.getName())) {
                            firmwareTypes.add(baseData.getName());
                        }
                    }
                }
            } catch (final Exception ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        if (!firmwareTypes.isEmpty()) {
            // The separator sits between the popup's own items and the per-firmware select
            // entries.
            overview.getPopupMenu().add(separator);
        }
        for (final String name : firmwareTypes) {
            // Each select action gets the overview and the module name.
            final Action action = new SelectAction(Bundle.UpdateExtenderFirmwareInnerPanel_select(name), overview, name);
            additionalPopupMenuItems.add(overview.getPopupMenu().add(action));
        }
    }
    
    /**
     * Verifies each item whose flash result is OK. An online extender has its version read without
     * cache, then its date and version are compared with the expected ones. An offline or missing
     * extender is marked NOT_INIT_AFTER_UPDATE. A status-bar progress item stays in the lookup for
     * the duration and is removed in finally.
     */
    private FirmwareUpdateException.UpdateState versionCheck() {
        FirmwareUpdateException.UpdateState errorType = FirmwareUpdateException.UpdateState.OK;
        final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.UpdateExtenderFirmwareInnerPanel_versioncheck());
        getLookupModifiable().addLookupItem(componentProvider);
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        try {
            String versionString = null;
            for (ExtenderNodeData end : updateItems) {
                FirmwareUpdateException.UpdateState localErrorType = updateStates.get(end);
                // Items with a non-OK result, or with no entry because of an abort, are not read
                // again; a non-null failed state still sets errorType below.
                if (localErrorType == FirmwareUpdateException.UpdateState.OK) {
                    if (end.getExtenderData() != null && end.getExtenderData().isStatusOnline()) {
                        try {
                            versionString = model.getFirmwareData().getEVersion(end.getLevel1(), end.getLevel2(), end.getLevel3(), FirmwareData.CacheRule.NO_CACHE);
                        } catch (BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                        LocalDate currentDate = ModuleData.getVersionDate(versionString);
                        final String version = ModuleData.getVersionVersion(versionString);
                        // The date is compared only when one could be parsed, while the version is
                        // always compared. For example, matching dates with current version
                        // "01.03" against update version "01.04" mark the item VERSION_CHECK.
                        if ((currentDate != null && !end.getUpdateDate().isEqual(currentDate)) || !end.getUpdateVersion().equals(version)) {
                            LOG.info(MessageFormat.format("{0}_{1}_{2}: Date or Version not equal (curDate: {3} - updDate: {4}, curVersion: {5} - updVersion: {6}). Update Failed",
                                    end.getLevel1(), end.getLevel2(), end.getLevel3(), currentDate, end.getUpdateDate(), version, end.getUpdateVersion()));
                            localErrorType = FirmwareUpdateException.UpdateState.VERSION_CHECK;
                            // The map entry is overwritten, so a later reader of updateStates sees
                            // the verification result in place of the flash OK.
                            updateStates.put(end, FirmwareUpdateException.UpdateState.VERSION_CHECK);
                            messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_versioncheck_failed(end.getExtenderName(), end.getName(), end.getPort(), end.getUpdateVersion(), version), Constants.Severity.ERROR);
                        }
                    } else {
                        localErrorType = FirmwareUpdateException.UpdateState.NOT_INIT_AFTER_UPDATE;
                        updateStates.put(end, FirmwareUpdateException.UpdateState.NOT_INIT_AFTER_UPDATE);
                        messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_versioncheck_notinit(end.getExtenderName(), end.getPort()), Constants.Severity.ERROR);
                    }
                }
                // The last non-OK state over all items is returned; null entries are ignored.
                if (localErrorType != null && localErrorType != FirmwareUpdateException.UpdateState.OK) {
                    errorType = localErrorType;
                }
            }
            // The summary line is written only when some item failed.
            if (errorType != FirmwareUpdateException.UpdateState.OK) {
                messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_verify_finished(), Constants.Severity.INFO);
            }
        } finally {
            getLookupModifiable().removeLookupItem(componentProvider);
        }
        return errorType;
    }
    
    /**
     * Returns the largest "updatetime" value over all update information entries, but never less
     * than 20. For example, entries of 15 and 45 give 45. A value that is not a number makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    private int getUpdateTime(TeraSwitchDataModel model) {
        int updateTime = 20;
        Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
        for (Map<String, String> entry : updateInfo.values()) {
            if (entry.containsKey("updatetime")) {
                final String value = entry.get("updatetime");
                final int i = Integer.parseInt(value);
                if (i > updateTime) {
                    updateTime = i;
                }
            }
        }
        return updateTime;
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        try {
            updateItems.clear();
            additionalPopupMenuItems.clear();
            final Node node = getExplorerManager().getRootContext();
            final Children children = node.getChildren();
            // Clearable children are emptied first; the nodes still returned afterwards are
            // destroyed one by one.
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            for (final Node n : children.getNodes()) {
                n.destroy();
            }
            // The listener is removed before the root is destroyed, so destroying the nodes cannot
            // trigger refreshView.
            if (extenderChildren != null) {
                extenderChildren.removeChangeListener(refreshListener);
                refreshListener = null;
            }
            if (updateStates != null) {
                updateStates.clear();
            }
            if (rootNode != null) {
                rootNode.destroy();
                rootNode = null;
            }
            // A new refresh service, so that a rebuilt tree is not tied to the nodes just
            // destroyed.
            refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);
            oldBaseData = null;
            getExplorerManager().setRootContext(Node.EMPTY);
        } catch (final IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
    }
    
    /**
     * Firmware loader bound to this panel that always reloads with the EXTENDER_LOCAL type. Once
     * the updates are in, it rebuilds the nodes and turns the controls back on that reload and the
     * reload button turned off.
     */
    public final class ExtFirmwareLoader extends FirmwareLoader {
        public ExtFirmwareLoader(final AbstractTaskPanePanel panel, final boolean verbose, final FirmwareData.CacheRule cacheRule) {
            super(panel, verbose, FirmwareData.ReloadType.EXTENDER_LOCAL, cacheRule);
        }

        @Override
        protected void injectUpdates() {
            // The base class injects the loaded data first; updateNodes then builds or refreshes
            // the tree from that data. Only after that are the nodes and the update button enabled
            // again.
            super.injectUpdates();
            updateNodes();
            setNodesEnabled(true);
            if (updateButton != null) {
                updateButton.setForceDisabled(false);
            }
        }
    }
}
