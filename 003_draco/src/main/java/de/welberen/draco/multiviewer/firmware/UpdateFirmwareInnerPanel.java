/*
 * Runs the firmware update workflow for a multiviewer device. It builds a tree of slot nodes and
 * shows it in two card-switched outline views: an overview with a selection checkbox column, and
 * an update view with a progress column. collectUpdateItems must run before performUpdate, because
 * it clears the previous run, checks OS version dependencies and module compatibility, fills
 * updateItems from the checked rows and may save the device status. performUpdate then sends each
 * item through the switch data model's FirmwareData, runs the OS update, restarts the device and
 * verifies the versions, reporting everything in messagePanel. ExtFirmwareLoader reloads firmware
 * data and then refreshes the nodes and re-enables the controls disabled while loading.
 */
package de.welberen.draco.multiviewer.firmware;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.table.renderer.RowHeaderRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.firmware.UpdateFirmware;
import de.welberen.draco.firmware.action.SelectAction;
import de.welberen.draco.firmware.nodes.BaseNode;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.firmware.renderer.StatusColoredUpdateTreeTableCellRenderer;
import de.welberen.draco.firmware.renderer.UpdateStateTransformer;
import de.welberen.draco.firmware.renderer.adapter.StatusColoredCellRendererAdapter;
import de.welberen.draco.multiviewer.common.devicefinder.provider.RestartProvider;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;
import de.welberen.draco.multiviewer.datamodel.utils.VersionString;
import de.welberen.draco.multiviewer.firmware.nodes.AbstractChildren;
import de.welberen.draco.multiviewer.firmware.nodes.slot.SlotChildren;
import de.welberen.draco.multiviewer.firmware.nodes.slot.SlotNode;
import de.welberen.draco.multiviewer.firmware.renderer.FirmwareRowHeaderRenderer;
import de.welberen.draco.multiviewer.firmware.renderer.StatusTreeTableCellRenderer;
import de.welberen.draco.multiviewer.firmware.renderer.UpdateTreeTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
 * Die Inner-Panel Klasse beinhaltet die eigentliche Logik für die
 * Firmware-Updates. Ermöglicht das Anzeigen und Gruppieren aller Modulen
 * und die automatische verarbeitung der möglichen Updates, mitsamt
 * Validierung der gewählten Module, die ein Update durchmachen. Für ein
 * komfortables Interface sorgt der InnerPanel, in dem über Checkboxen mehrere
 * Module ausgewählt werden können. Diese werden danach der Update-Verarbeitung
 * weitergereicht.
 *
 * @see UpdateFirmwarePanel
 */
public final class UpdateFirmwareInnerPanel extends UpdateFirmwarePanel implements UpdateFirmware {

    private static final Logger LOG = Logger.getLogger(UpdateFirmwareInnerPanel.class.getName());
    
    /**
     * Keys into the firmware update information map: the outer key selects the OS entry and the
     * inner key its dependency version, which validateOsUpdateCompatibility compares with the
     * current OS version.
     */
    private static final String UPDATEINFO_DPSWOS = "DPSWOS";
    private static final String UPDATEINFO_UPDATEDEPENDENCY = "updatedependency";
    
    /**
     * Card keys under which the overview and update views are added to tablePanel's CardLayout;
     * showing a card by one of these names switches between the selection table and the progress
     * table.
     */
    public static final String OVERVIEW = "UpdateFirmwareInnerPanel.Overview";
    public static final String UPDATE = "UpdateFirmwareInnerPanel.Update";
    
    
    /**
     * MSD firmware dated on or before this date blocks the GPIO module update.
     */
    public static final LocalDate HUSWITCH_MSD_GPIO_SUPPORT_DATE = LocalDate.of(2020, 6, 30);
    
    /**
     * HUSWITCH firmware must be dated after this date for the GPIO module update.
     */
    public static final LocalDate HUSWITCH_GPIO_SUPPORT_DATE = LocalDate.of(2020, 6, 30);
        
    
    /**
     * PXP firmware dated on or before this date blocks the HDMI2DP module update.
     */    
    public static final LocalDate HDMI2DP_PXP_SUPPORT_DATE = LocalDate.of(2021, 3, 21);
    
    /**
     * PXP firmware dated on or before this date blocks the HDMI2VO module update.
     */     
    public static final LocalDate HDMI2VO_PXP_SUPPORT_DATE = LocalDate.of(2021, 3, 21);
    
    /**
     * Holds both outline views as cards; it is created in initComponent and is null before that
     * call.
     */
    private JPanel tablePanel;
    /**
     * Created only in createButtonsBottomPanel, so getRefreshButton returns null until that method
     * has run.
     */
    private RunnableButton refreshButton;
    private ExtOutlineView overview;
    private ExtOutlineView update;
    /**
     * Starts as ERROR and changes only through setUpdateState; within this class it is read only
     * by getUpdateState.
     */
    private FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.ERROR; 
    /**
     * When false, performUpdate neither restarts the device nor shows the restart-required
     * warning.
     */
    private boolean restartAllowed = true;
    
    /**
     * Alternating property names and display names passed to setPropertyColumns; the overview ends
     * with the selected checkbox column and the update view with the progress column.
     */
    private String[] overViewNamesAndDisplayNames;
    private String[] updateNamesAndDisplayNames;
    /**
     * Overview columns that get the colored renderer; they must be set before initComponent
     * assigns renderers, which the constructor does with index 3.
     */
    private int[] coloredColumnsIndex;
    /**
     * Update view column that gets the progress renderer; the constructor sets it to 4.
     */
    private int updateColumnIndex;
    private final String name;
    private final String cornerText;
    /**
     * Node data of the checked rows: filled by collectUpdateItems, read by performUpdate and its
     * helpers, and cleared at the end of performUpdate and in removeNotify.
     */
    private final List<BaseNodeData> updateItems = new ArrayList<>();
    /**
     * Null until the first updateNodes call; its null state decides whether updateNodes builds the
     * tree or refreshes the existing one.
     */
    private AbstractChildren nodeChildren;
    /**
     * Serializes updateNodes, which is called from the request processor task posted in
     * initComponent and from ExtFirmwareLoader.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Kept so that removeNotify can detach exactly this listener instance from nodeChildren.
     */
    private ChangeListener refreshListener = null;
    private RefreshNodeService refreshService;
    /**
     * Menu items added by createContextMenu, remembered so the next call can remove them from the
     * popup before adding fresh ones.
     */
    private final List<JMenuItem> additionalPopupMenuItems = new ArrayList<>();
    /**
     * Weak reference to the data model, set in createButtonsBottomPanel and cleared in
     * removeNotify.
     */
    private WeakReference<MultiviewerSwitchDataModel> ref;
    /**
     * One separator instance reused for every rebuild, so createContextMenu can remove it by
     * identity before adding it again.
     */
    private final JPopupMenu.Separator separator;
    private UpdateCancelOverviewButton updateButton;
    private MessagePanel messagePanel;
    /**
     * Set by addSelectedItems when a collected item has the OS level2 code; it makes performUpdate
     * call executeOsUpdate after the regular items.
     */
    private boolean isOs = false;
    /**
     * Reset by collectUpdateItems and set through setCancelled; performUpdateImpl checks it after
     * each item and stops the run with ABORTED.
     */
    private boolean cancelled = false;
    
    /**
     * Konstruiert die Instanz des UpdateFirmwareInnerPanel mit dem
     * Standard-Spaltennamen und dem Standard-Eckentext.
     *
     * @param lookupModifiable
     */
    public UpdateFirmwareInnerPanel(final LookupModifiable lookupModifiable) {
        this(lookupModifiable, Bundle.UpdateFirmwareInnerPanel_column_name(), Bundle.UpdateFirmwareInnerPanel_slot());
    }
    
    /**
     * Only prepares column definitions, renderer indexes and the refresh service; the Swing
     * components are created later in initComponent, so the view and panel getters return null
     * until then.
     */
    public UpdateFirmwareInnerPanel(final LookupModifiable lookupModifiable, final String name, final String cornerText) {
        super(lookupModifiable);
        this.name = name;
        this.cornerText = cornerText;
        separator = new JPopupMenu.Separator();
        // Refresh service in UPDATE mode, handed to the SlotChildren built in updateNodes; later
        // updateNodes calls trigger it through refresh().
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);
        overViewNamesAndDisplayNames = new String[]{"type", Bundle.UpdateFirmwareInnerPanel_column_type(),
                                        "currentVersion", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(),
                                        "updateVersion", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(),
                                        "selected", Bundle.UpdateFirmwareInnerPanel_column_selected()};
        updateNamesAndDisplayNames = new String[]{"type", Bundle.UpdateFirmwareInnerPanel_column_type(),
                                        "currentVersion", Bundle.UpdateFirmwareInnerPanel_column_currentVersion(),
                                        "updateVersion", Bundle.UpdateFirmwareInnerPanel_column_updateVersion(),
                                        "progress", Bundle.UpdateFirmwareInnerPanel_column_progress()};
        // In the outline the tree column comes first, so the four property columns take indexes 1
        // to 4: index 3 is the update version and index 4 the last column, which is selected in
        // the overview and progress in the update view.
        setColoredColumnsIndex(3);
        setUpdateColumnIndex(4);
        setLayout(new BorderLayout());
    }

    /**
     * Alle Komponenten werden initialisiert.
     */
    @Override
    public void initComponent() {
        // The node tree is built off the calling thread; the first updateNodes call only sets the
        // explorer root, so it does not depend on the views created below.
        MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
            updateNodes();
        });
        
        // Zero-gap CardLayout: only one of the two outline views is visible at a time, chosen by
        // the OVERVIEW or UPDATE key.
        tablePanel = new JPanel(new CardLayout(0, 0));
        tablePanel.setOpaque(false);
        
        this.overview = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        this.overview.setPropertyColumns(overViewNamesAndDisplayNames);
        // Single row selection in the overview, because modules are chosen through the checkbox
        // column and not through row selection.
        this.overview.getOutline().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.overview.setPropertyColumnDescription("selected", Bundle.UpdateFirmwareInnerPanel_column_selected_tooltip());
        // Both default renderers are wrapped, so the status-based background applies to property
        // cells and to plain object cells; the wrapped original renderer is passed into the
        // wrapper.
        this.overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        this.overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));   
        // Reads the property renderer after it was replaced above, so the colored columns get the
        // colored wrapper around the status wrapper.
        TableCellRenderer cellRenderer = createColoredTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class));
        for (int coloredColumnIndex : coloredColumnsIndex) {
            this.overview.getOutline().getColumnModel().getColumn(coloredColumnIndex).setCellRenderer(cellRenderer);
        }
        // The expanded flag set here is what updateNodes checks later to decide between expandAll
        // and refreshView.
        this.overview.setExpanded(true);
        TableColumnModel tcm = overview.getOutline().getColumnModel();
        tcm.getColumn(0).setMinWidth(125);
        tablePanel.add(overview, OVERVIEW);
        
        this.update = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
        this.update.setPropertyColumns(updateNamesAndDisplayNames);
        this.update.getOutline().setDefaultRenderer(Node.Property.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Node.Property.class)));
        this.update.getOutline().setDefaultRenderer(Object.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Object.class)));
        // updateColumnIndex must name an existing column of this view, otherwise getColumn throws.
        this.update.getOutline().getColumnModel().getColumn(updateColumnIndex).setCellRenderer(new UpdateTreeTableCellRenderer());
        tcm = update.getOutline().getColumnModel();
        // Gives the last column, the progress column, a minimum width.
        tcm.getColumn(tcm.getColumnCount() - 1).setMinWidth(150);
        tablePanel.add(this.update, UPDATE);
        
        // button above the tables that opens the overview popupmenu
        JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        optionPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("metroBorder2Enabled")));
        JButton btn = new JButton(Bundle.UpdateFirmwareInnerPanel_selection_options());
        // Opens the overview popup menu, which createContextMenu fills with per-type selection
        // actions, at offset (2, 25) from the button's corner.
        btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // the click on "Selection.." should show the popupmenu
                getOverview().getPopupMenu().show(e.getComponent(), 2, 25);
            }
        });
        optionPanel.add(btn);
        add(optionPanel, BorderLayout.NORTH);

        add(tablePanel, BorderLayout.CENTER);
        
        // Receives every validation warning, progress entry and result of an update run;
        // collectUpdateItems clears it at the start of each run.
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("metroBorder2Enabled")));
        messagePanel.setPreferredSize(new Dimension(100, 200));
        add(messagePanel, BorderLayout.SOUTH);
    }

    /**
     * Erstellt den Row Header-Renderer für die Tabellen.
     *
     * @return Instanz des <code>RowHeaderRenderer</code>
     *
     */
    private RowHeaderRenderer createRowHeaderRenderer() {
        return new FirmwareRowHeaderRenderer();
    }
    
    /**
     * Null until initComponent has run.
     */
    @Override
    public ExtOutlineView getOverview() {
        return overview;
    }

    /**
     * Null until initComponent has run.
     */
    @Override
    public ExtOutlineView getUpdateview() {
        return update;
    }

    /**
     * the colored columns by storing the column index in an array.
     * @param coloredColumnsIndex the colored column index
     */
    public void setColoredColumnsIndex(int... coloredColumnsIndex) {
        // Has an effect only if called before initComponent, since the colored renderer is
        // assigned to these columns only there.
        this.coloredColumnsIndex = coloredColumnsIndex;
    }
    
    /**
     * the progress column by storing the col.
     * @param updateColumnIndex the progress column index
     */
    public void setUpdateColumnIndex(int updateColumnIndex) {
        // Has an effect only if called before initComponent, where the progress renderer is
        // assigned.
        this.updateColumnIndex = updateColumnIndex;
    }    
    
    /**
     * Diese Methode erstellt ein DefaultTableCellRenderer mit einer speziellen
     * Hintergrundfarbe in Abhängigkeit vom Knoten-Status, dessen Eignschaften
     * gerannert werden sollen.
     *
     * @param renderer
     *
     * @return CellRenderer
     */
    private TableCellRenderer createDefaultTableCellRenderer(final TableCellRenderer renderer) {
        // Wraps the given renderer so that cell backgrounds follow the status of the row's node.
        return new StatusTreeTableCellRenderer(renderer);
    }
    
    /**
     * Same renderer type as createDefaultTableCellRenderer, kept as a separate factory for the
     * update view.
     */
    private TableCellRenderer createUpdateDefaultTableCellRenderer(final TableCellRenderer renderer) {
        return new StatusTreeTableCellRenderer(renderer);
    }        

    /**
     * Combines the status wrapper with a StatusColoredCellRendererAdapter for the columns listed
     * in coloredColumnsIndex.
     */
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
     * Expands every node of the update view, starting at the explorer manager's root.
     */
    public void expandUpdateView() {
        update.expandAll(getExplorerManager().getRootContext());
    }

    /**
     * Every row scan in this class reads this overview model, not the update view, so checkbox
     * states come from the overview.
     */
    public TableModel getTableModel() {
        return overview.getOutline().getModel();
    }
    
    /**
     * Always false here, which is why the bundle index methods of this class throw
     * UnsupportedOperationException.
     */
    @Override
    public boolean isFirmwareTypeBundle() {
        return false;
    }

    /**
     * Lets another component request a stop while performUpdateImpl runs; the current item still
     * finishes, and collectUpdateItems resets the flag to false.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
    
    /**
     * erstellt beim ersten Aufruf die Knoten mithilfe der
     * <code>SlotChildren</code> Klasse, danach werden sie aktualisiert.
     */
    @Override
    public void updateNodes() {
        // Holding the lock keeps two concurrent callers from both seeing nodeChildren as null and
        // building two root trees.
        lock.lock();
        try {
            if (nodeChildren == null) {
                // The assignment inside the constructor call sets nodeChildren before the listener
                // is attached on the next line.
                final Node rootNode = new AbstractNode(nodeChildren = new SlotChildren(getLookupModifiable(), refreshService));
                // Any change in the children refreshes the view; the lambda is stored so that
                // removeNotify can remove the same instance.
                nodeChildren.addChangeListener(refreshListener = e -> refreshView());
                getExplorerManager().setRootContext(rootNode);                
            } else {
                // Later calls refresh the existing nodes in place instead of rebuilding the tree.
                refreshService.refresh();
                
                // While the overview is expanded, the tree is expanded again after the refresh;
                // otherwise only refreshView is called.
                if (getOverview().isExpanded()) {
                    getOverview().expandAll(getExplorerManager().getRootContext());
                } else {
                    refreshView();
                }
            }
        } finally {
            // Releasing in finally keeps the lock from staying held when building or refreshing
            // the nodes throws.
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
     * Diese Methode Initialisiert ein Panel mit dem Update/Cancel-Button und
     * dem Button zum Neuladen der Firmware-Informationen.
     *
     * @param panel der <code>AbstractTaskPanePanel</code>, der dem
     *              <code>FirmwareLoader</code> übergeben wird.
     * @return Instanz des JPanel
     * 
     * @see FirmwareLoader
     */
    public JPanel createButtonsBottomPanel(final AbstractTaskPanePanel panel) {
        
        // Requires a MultiviewerSwitchDataModel in the lookup; without one, the listener
        // registration below fails with a NullPointerException.
        final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        ref = new WeakReference<>(model);        
        
        final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panelButtons.setOpaque(false);
        refreshButton = new RunnableButton(Bundle.UpdateFirmwareInnerPanel_buttonReload_text());
        // The reload button follows the ioCapable property: only a new value of Boolean.TRUE
        // enables it, and any other value, including null, disables it.
        model.addPropertyChangeListener("BasicController.ioCapable", pce -> refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue())));
        refreshButton.setEnabled(model.isIOCapable());
        // Each press disables the update button and the nodes before loading;
        // ExtFirmwareLoader.injectUpdates enables them again once the loaded data is in place, and
        // NO_CACHE keeps the data from being served from cache.
        refreshButton.setRunnableProvider(() -> {
            if (updateButton != null) {
                updateButton.setForceDisabled(true);
            }
            setNodesEnabled(false);
            return new ExtFirmwareLoader(panel, true, FirmwareData.CacheRule.NO_CACHE);
        });
        
        // The right-aligned flow puts the update/cancel button before the reload button.
        panelButtons.add(createUpdateCancelOverviewButton());
        panelButtons.add(refreshButton);
        return panelButtons;
    }
        
    private JButton createUpdateCancelOverviewButton() {
        // Stored in the field so that the reload paths and ExtFirmwareLoader can force it disabled
        // and enable it again.
        updateButton = new UpdateCancelOverviewButton(this);
        return updateButton;
    }
        
    /**
     * In dieser Methode werden die ausgewählte Module (selektiert bzw. Checkbox)
     * in der Modul-Tabelle hinzugefügt. <code>updateItems</code> wird mit
     * Eigenschaften des Knotens der jeweiligen Zeile des Tabelles, z.B.
     * Level1-, Level2-, Level3-Code, Versionsnummer, Update-Version, gefüllt.
     *
     * @return <code>UpdateState.ABORTED</code> wenn die Validierung fehlschlägt
     * oder abgebrochen wird, <code>UpdateState.ERROR</code> wenn das Speichern
     * des Status fehlschlägt, sonst <code>UpdateState.OK</code>.
     *
     * @see FirmwareUpdateException.UpdateState
     */
    @Override
    public FirmwareUpdateException.UpdateState collectUpdateItems() {
        // Clears everything left from the previous run first: messages, items, the OS flag and the
        // cancel flag.
        messagePanel.clear();
        updateItems.clear();
        isOs = false;
        cancelled = false;
        LOG.log(Level.INFO, "collect information about the selected items");
        // The OS version check runs before any item is collected; if it fails, nothing is added
        // and ABORTED is returned.
        if (!validateUpdateCompatibility()) {
            return FirmwareUpdateException.UpdateState.ABORTED;
        }
        addSelectedItems();
        // The save-status question is asked only when at least one item was collected; with no
        // checked rows the method returns OK and leaves the list empty.
        if (!updateItems.isEmpty()) {
            String host = System.getProperty("current.hostname");
            final String[] buttons = new String[]{Bundle.UpdateFirmwareInnerPanel_saveStatus_save(), Bundle.UpdateFirmwareInnerPanel_saveStatus_skip(), Bundle.UpdateFirmwareInnerPanel_saveStatus_cancel()};
            // Button 0 saves the status and button 2 cancels; any other result, including skip,
            // continues and returns OK.
            int state = OptionPane.showOptionDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_message(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_title(host),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    buttons,
                    buttons[0]
                );
            if (state == 0) {
                // A failed save returns ERROR before any firmware is touched.
                if (!saveMultiviewerStatus()) {
                    return FirmwareUpdateException.UpdateState.ERROR;
                }
            } else if (state == 2) {
                return FirmwareUpdateException.UpdateState.ABORTED;
            }
        }
        return FirmwareUpdateException.UpdateState.OK;
    }
    
    /**
     * Reads the checkbox column of each overview row; a row counts as checked when its property
     * value prints as "true" in any letter case, since Boolean.valueOf ignores case.
     */
    private void addSelectedItems() {
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {              
                // The last overview column is the selected checkbox, and its cells are read as
                // PropertySupport.Reflection values.
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property != null && Boolean.TRUE.equals(Boolean.valueOf(property.getValue().toString()))) {
                    final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                    final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                    if (baseData != null) {

                        // GPIO-Update wird als NOT_SUPPORTED markiert, wenn MSD/HUSWITCH nicht passen
                        if (UpdType.MODGPIO.getName().equals(baseData.getName())) {
                            if (!validateHuswitchMsdGpioModule()) {
                                baseData.setState(BaseNodeData.State.NOT_SUPPORTED);
                            }
                        }
                        
                        // HDMI2DP-Update wird als NOT_SUPPORTED markiert, wenn die PXP-Firmware zu alt ist
                        if (UpdType.HDMI2DP1.getName().equals(baseData.getName()) ||
                            UpdType.HDMI2DP2.getName().equals(baseData.getName()) ||
                            UpdType.HDMI2DP3.getName().equals(baseData.getName()) ||
                            UpdType.HDMI2DP4.getName().equals(baseData.getName())) {
                            
                            if (!validatePxpFirmwareForHDMI2DPUpdate(baseData.getName())) {
                                baseData.setState(BaseNodeData.State.NOT_SUPPORTED);
                            }
                        }                        
                      
                          // HDMI2VO-Update wird als NOT_SUPPORTED markiert, wenn die PXP-Firmware zu alt ist
                          if (UpdType.HDMI2VO1.getName().equals(baseData.getName()) ||
                              UpdType.HDMI2VO2.getName().equals(baseData.getName()) ||
                              UpdType.HDMI2VO3.getName().equals(baseData.getName()) ||
                              UpdType.HDMI2VO4.getName().equals(baseData.getName())) {

                              if (!validatePxpFirmwareForHDMI2VOUpdate(baseData.getName())) {
                                  baseData.setState(BaseNodeData.State.NOT_SUPPORTED);
                              }
                          }   

                          // on slot 0 a downgrade enables the forced update
                          if (baseData.getLevel1() == 0) {
                              // Versions are compared as strings: an update of "V01.02" against a
                              // current "V01.05" gives a negative result and sets the flag, while
                              // equal or higher versions clear a flag left over from an earlier
                              // run.
                              baseData.setForceUpdateEnabled(baseData.getUpdateVersion().compareTo(baseData.getCurrentVersion()) < 0);
                          }
                        
                        // DPSWPXP2 wird nicht als eigenes Update-Item aufgenommen
                        if (!UpdType.DPSWPXP2.equals(UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3()))) {
                            // Only collected items can set isOs: a collected row with the OS
                            // level2 code marks the run as containing an OS update.
                            updateItems.add(baseData);
                            if (baseData.getLevel2() == UpdType.DPSWOS.getLevel2()) {
                                isOs = true;
                            }
                        }
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // Reflection errors on one row are logged, and the scan goes on with the next row.
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }
    
    /**
     * Prüft für das GPIO-Update, ob die MSD-Firmware neuer als
     * <code>HUSWITCH_MSD_GPIO_SUPPORT_DATE</code> ist und die HUSWITCH-Firmware
     * passt. Andernfalls wird eine Warnung angezeigt.
     */    
    private boolean validateHuswitchMsdGpioModule() {
        // Looks for the HUSWMSD row; rows without a checkbox property, without node data or
        // without a date are skipped, and if no dated MSD row exists the GPIO update passes.
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property == null) {
                    continue;
                }
                
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData == null || !UpdType.HUSWMSD.getName().equals(baseData.getName())) {  
                    continue;
                }
                
                LocalDate msdCurrentDate = baseData.getCurrentDate();
                if (msdCurrentDate == null) {
                    continue;
                }                
                
                // An MSD date strictly after the support date hands the decision to the HUSWITCH
                // check; a date equal to or before it fails with the MSD message, because isBefore
                // is false for equal dates.
                if (HUSWITCH_MSD_GPIO_SUPPORT_DATE.isBefore(msdCurrentDate)) {
                    if (validateHuswitchGpioModule()) {
                        continue;
                    }
                    
                    // Each refusal is shown twice: as a modal dialog and as a warning entry in the
                    // message panel.
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_firmware_gpio_update_huswitch_desc(),
                            Bundle.UpdateFirmwareInnerPanel_firmware_gpio_update_title(),
                            JOptionPane.WARNING_MESSAGE);

                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_firmware_gpio_update_huswitch_desc());
                    
                    return false;
                } else {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_firmware_gpio_update_msd_desc(),
                            Bundle.UpdateFirmwareInnerPanel_firmware_gpio_update_title(),
                            JOptionPane.WARNING_MESSAGE);

                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_firmware_gpio_update_msd_desc());
                    
                    return false;
                }
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }                
        }
        
        return true;
    }
    
    /**
     * Prüft, ob die HUSWITCH-Firmware neuer als
     * <code>HUSWITCH_GPIO_SUPPORT_DATE</code> ist.
     * 
     */        
    private boolean validateHuswitchGpioModule() {       
        // Returns true only if some HUSWITCH row has a date strictly after
        // HUSWITCH_GPIO_SUPPORT_DATE; unlike the MSD check, a missing row or missing date counts
        // as not supported.
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property == null) {
                    continue;
                }
                
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData == null || !UpdType.HUSWITCH.getName().equals(baseData.getName())) {  
                    continue;
                }
                
                LocalDate huswitchCurrentDate = baseData.getCurrentDate();
                if (huswitchCurrentDate == null) {
                    continue;
                }                
                
                if (HUSWITCH_GPIO_SUPPORT_DATE.isBefore(huswitchCurrentDate)) {
                    return true;
                }
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }                
        }
        
        return false; 
    }
    
    /**
     * Ist die PXP-Firmware nicht neuer als <code>HDMI2DP_PXP_SUPPORT_DATE</code>,
     * wird eine Warnung angezeigt und <code>false</code> zurückgegeben.
     * 
     */    
    private boolean validatePxpFirmwareForHDMI2DPUpdate(String hdmi2DPName) {
        // Scans for the DPSWPXP row and returns false at the first one dated on or before
        // HDMI2DP_PXP_SUPPORT_DATE, after warning in a dialog and in the message panel; no PXP
        // row, or one without a date, lets the update pass.
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property == null) {
                    continue;
                }
                
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData == null || !UpdType.DPSWPXP.getName().equals(baseData.getName())) {  
                    continue;
                }
                
                LocalDate pxpCurrentDate = baseData.getCurrentDate();
                if (pxpCurrentDate == null) {
                    continue;
                }                
                
                // A date equal to the support date is not "before" it, so it falls through to the
                // warning.
                if (HDMI2DP_PXP_SUPPORT_DATE.isBefore(pxpCurrentDate)) {
                    continue;
                }
                            
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_desc(hdmi2DPName),
                        Bundle.UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_title(hdmi2DPName),
                        JOptionPane.WARNING_MESSAGE);
                
                messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_desc(hdmi2DPName));
                
                return false;
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }                
        }
        
        return true;
    }
    
    /**
     * Ist die PXP-Firmware nicht neuer als <code>HDMI2VO_PXP_SUPPORT_DATE</code>,
     * wird eine Warnung angezeigt und <code>false</code> zurückgegeben.
     * 
     */        
    private boolean validatePxpFirmwareForHDMI2VOUpdate(String hdmi2VOName) {
        // Same scan as the HDMI2DP check, compared with HDMI2VO_PXP_SUPPORT_DATE, with the item
        // name inserted into the warning texts.
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                PropertySupport.Reflection property = (PropertySupport.Reflection) getTableModel().getValueAt(row, getTableModel().getColumnCount() - 1);
                if (property == null) {
                    continue;
                }
                
                final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
                if (baseData == null || !UpdType.DPSWPXP.getName().equals(baseData.getName())) {  
                    continue;
                }
                
                LocalDate pxpCurrentDate = baseData.getCurrentDate();
                if (pxpCurrentDate == null) {
                    continue;
                }                
                
                if (HDMI2VO_PXP_SUPPORT_DATE.isBefore(pxpCurrentDate)) {
                    continue;
                }
                            
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_desc(hdmi2VOName),
                        Bundle.UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_title(hdmi2VOName),
                        JOptionPane.WARNING_MESSAGE);
                
                messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_firmware_hdmi2dp_update_desc(hdmi2VOName));
                
                return false;
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        
        return true;
    }
    
    /**
     * Uses the node's own selected flag rather than the checkbox column read by addSelectedItems,
     * and checks only rows whose level2 matches the OS type.
     */
    private boolean validateUpdateCompatibility() {
        boolean valid = true;
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            final Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null && baseData.isSelected() && baseData.getLevel2() == UpdType.DPSWOS.getLevel2()) {
   
                // Both versions must be non-empty, otherwise the row is skipped and cannot make
                // the result false.
                String currentVersion = baseData.getCurrentVersion();
                String updateVersion = baseData.getUpdateVersion();
                if(currentVersion != null && !currentVersion.isEmpty()
                   && updateVersion != null && !updateVersion.isEmpty()) {      
                    // Drops the first character of each version before comparing; for example
                    // "V02.05" becomes "02.05".
                    currentVersion = currentVersion.substring(1);
                    updateVersion = updateVersion.substring(1);
                    
                    valid = validateOsUpdateCompatibility(currentVersion, updateVersion);
                    
                    // Stops at the first failing OS row; the check has already shown its warnings.
                    if (!valid) {
                        return valid;
                    }
                }
            }
        }

        return valid;
    }
    
    /**
     * Prüft für ein OS-Update, ob kein Downgrade vorliegt und die aktuelle
     * Version die Dependencyversion aus den Update-Informationen erfüllt.
     * Fehlt die Dependencyversion, wird eine Warnung mit "01.00" angezeigt.
     * 
     */    
    private boolean validateOsUpdateCompatibility(final String currentVersion, final String updateVersion) {
        // Equal versions pass at once without looking at the dependency information.
        if (!updateVersion.equals(currentVersion)) {
            
            // Text comparison decides what counts as a downgrade: "02.03" against a current
            // "02.05" is negative, so a warning is shown and the update is refused.
            if (updateVersion.compareTo(currentVersion) < 0) {
                messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_downgrade_message(currentVersion, updateVersion));
                
                OptionPane
                    .showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            Bundle.UpdateFirmwareInnerPanel_matlos_downgrade_message(currentVersion, updateVersion),
                            Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(),
                            JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // The dependency comes from the update information of the loaded firmware data; the
            // model is dereferenced directly, so it must be in the lookup here.
            MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            final Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();

            final Map<String, String> entry = updateInfo.get(UPDATEINFO_DPSWOS);
            
            // A missing OS entry, like a missing dependency value below, refuses the update and
            // shows "01.00" as the required version.
            if (entry == null) {
                osDependencyInfo(currentVersion, updateVersion);
                return false;
            }

            String updatedependency = entry.get(UPDATEINFO_UPDATEDEPENDENCY);
            
            if (updatedependency == null) {
                osDependencyInfo(currentVersion, updateVersion);
                return false;
            }

            //entferne patch-level der Dependencyversion
            final int index = updatedependency.indexOf(46, updatedependency.indexOf(46)+1);
            // A negative index means the searched character occurs fewer than twice, and then the
            // whole string is kept; otherwise everything from the second occurrence on is cut off.
            updatedependency = index < 0 ? updatedependency : updatedependency.substring(0, index);
                
            // The numeric comparison runs only when both strings contain a dot, otherwise the
            // check passes; leading zeros do no harm because Integer.parseInt reads "02" as 2.
            if(updatedependency.contains(".") && currentVersion.contains(".")) {
                //major und minor Versionen vergleichen
                //update nicht möglich, wenn die aktuelle OS-Version kleiner als die Dependencyversion ist
                final int majorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[0]);
                final int minorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[1]);
                
                final int majorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[0]);
                final int minorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[1]);
            
                // Major versions are compared first and minor versions only on an equal major:
                // current 02.05 against dependency 02.07 gives 2 == 2 and 5 < 7, so the update is
                // refused, while 03.00 passes.
                if((majorCurrentVersion < majorDependencyVersion)
                        || (majorCurrentVersion == majorDependencyVersion && minorCurrentVersion < minorDependencyVersion)) {
                    // Two digits per part, so a dependency of 2 and 7 is shown as "02.07".
                    final String dependencyVersion = String.format("%02d.%02d", majorDependencyVersion, minorDependencyVersion);
                    // The message panel gets the text with each "<br>" replaced by a space, while
                    // the dialog below gets it unchanged.
                    messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion).replace("<br>", " "));
                
                    OptionPane
                            .showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion),
                                Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(),
                                JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Warning for missing dependency information; it shows the fixed "01.00" as the required
     * version and, like the other checks, writes to the message panel and to a dialog.
     */
    private void osDependencyInfo(String currentVersion, String updateVersion) {
        final String dependencyVersion = "01.00";
        messagePanel.warning(Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion).replace("<br>", " "));
        
        OptionPane
            .showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.UpdateFirmwareInnerPanel_matlos_dependency_message(currentVersion, updateVersion, dependencyVersion),
                Bundle.UpdateFirmwareInnerPanel_matlos_dependency_title(),
                JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Führt die Updates durch, danach ggf. das OS-Update und einen Restart
     * mit anschließender Versionsprüfung.
     *
     * @return der resultierende <code>UpdateState</code>
     *
     * @see #startMessage(java.lang.String)
     * @see #stopMessage(java.lang.String, de.welberen.draco.datamodel.exception.FirmwareUpdateException.UpdateState)
     * @see #executeOsUpdate()
     * @see #restartFinished()
     */
    @Override
    public FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException {
        
        // The feature is in the lookup only while this method runs, since the finally block
        // removes it on every exit.
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        boolean restarted = false;
        // Starts as WRITE_ERROR, so an exception from performUpdateImpl leaves a non-OK state and
        // the finally block reports the run as incomplete.
        UpdateState type = FirmwareUpdateException.UpdateState.WRITE_ERROR;
        LOG.log(Level.INFO, "calculate firmware update duration");

        try {
            type = performUpdateImpl();
            // The OS update runs after all regular items, whatever their result was.
            if (isOs) {
                executeOsUpdate();
            }
            // A restart happens only when items were collected, restarts are allowed, and the
            // result is OK or ABORTED; any other error state skips it.
            if (!updateItems.isEmpty() && isRestartAllowed()
                    && (type == FirmwareUpdateException.UpdateState.OK || type == FirmwareUpdateException.UpdateState.ABORTED)) {
                try {
                    // The message panel is in the lookup only around the restart call and is
                    // removed right after it returns.
                    getLookupModifiable().addLookupItem(messagePanel);
                    final RestartProvider.RestartResult result = RestartProvider.restart(getLookupModifiable(), RestartProvider.Type.UPDATE);
                    // SUCCESSFUL and INCOMPLETE both count as restarted; restartFinished then
                    // replaces the result with OK or VERSION_CHECK, so an ABORTED run that
                    // restarts and verifies ends as OK.
                    if (result == RestartProvider.RestartResult.SUCCESSFUL
                            || result == RestartProvider.RestartResult.INCOMPLETE) {
                        restarted = true;
                    }
                    getLookupModifiable().removeLookupItem(messagePanel);
                    if (restarted) {
                        type = restartFinished();
                    }
                } catch (InterruptedException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            return type;
        } finally {
            getLookupModifiable().removeLookupItem(uff);
            // Final message: OK without a restart, while restarts are allowed, asks for a restart;
            // any other OK reports success; every other state reports an incomplete update.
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
            // updateItems is emptied after every run, so collectUpdateItems must be called again
            // before the next performUpdate.
            updateItems.clear();
        }
    }
    
    /**
     * Prüft, ob ein Update-Item mit dem Namen des gesuchten Typs vorhanden ist.
     * 
     */    
    private boolean updateItemsContains(UpdType searchedUpdType) {
        // Compares names only, so any item whose name equals the searched type's name counts as a
        // match.
        for (BaseNodeData updateItem : updateItems) {
            if (searchedUpdType.getName().equals(updateItem.getName())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Resets the firmware data, then processes updateItems in list order; the result is OK unless
     * an item failed, and then it is the state of the last failing item.
     */
    protected FirmwareUpdateException.UpdateState performUpdateImpl() throws ConfigException, BusyException {
        FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
        LOG.log(Level.INFO, "starting firmware update");
        final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        
        model.getFirmwareData().reset();
        
        for (final BaseNodeData bnd : updateItems) {
            String name = bnd.getName();
            
            boolean alreadyUpdated = false;
            boolean isMultipleUpdate = false;
            
            // Pairing rule: with a config version above V0105 and level3 20, or above V0106 and
            // level3 19 or 17, a slot 0 item whose slot 2 twin is also collected is announced and
            // updated as a pair, and any other slot whose slot 0 twin is collected is marked
            // alreadyUpdated.
            UpdType secondUpdatedItem = null;
            
            // slot 0 and slot 2 of the same type may be updated together
            if (model.getConfigMetaData().getVersion() > Version.V0105
                && bnd.getLevel3() == 20) {
                if (bnd.getLevel1() == 0) {
                    secondUpdatedItem = UpdType.valueOf(2, bnd.getLevel2(), bnd.getLevel3());               
                    if (updateItemsContains(secondUpdatedItem)) {
                        isMultipleUpdate = true;
                    }
                } else {
                    // covered by the slot 0 update of the same type
                    if (updateItemsContains(UpdType.valueOf(0, bnd.getLevel2(), bnd.getLevel3()))) {
                        alreadyUpdated = true;
                    }
                }
            }
            
            if (model.getConfigMetaData().getVersion() > Version.V0106
                && (bnd.getLevel3() == 19 || bnd.getLevel3() == 17)) {
                if (bnd.getLevel1() == 0) {
                    secondUpdatedItem = UpdType.valueOf(2, bnd.getLevel2(), bnd.getLevel3());               
                    if (updateItemsContains(secondUpdatedItem)) {
                        isMultipleUpdate = true;
                    }
                } else {
                    // covered by the slot 0 update of the same type
                    if (updateItemsContains(UpdType.valueOf(0, bnd.getLevel2(), bnd.getLevel3()))) {
                        alreadyUpdated = true;
                    }                    
                }
            }            
            
            if (!alreadyUpdated) {
                if (isMultipleUpdate) {
                    LOG.log(Level.INFO, String.format("next updateable items: %s and %s", name, secondUpdatedItem.getName()));
                } else {
                    LOG.log(Level.INFO, "next updateable item: {0}", name);
                }
            }
            
            // With an expected type known and a name that does not already end with it, the last
            // three characters are replaced by the type; for example "MOD_ABC" with expected type
            // "XYZ" becomes "MOD_XYZ". The adjusted name is sent to the device and shown in
            // messages.
            if (bnd.getExpectedType() != null && bnd.getName() != null) {
                String type = bnd.getExpectedType();
                if (!name.endsWith(type)) {
                    name = name.substring(0, name.length() - 3) + type;
                }
            }
            if (!alreadyUpdated) {
                if (isMultipleUpdate) {
                    LOG.log(Level.INFO, String.format("preparing update for: %s and %s", name, secondUpdatedItem.getName()));
                } else {
                    LOG.log(Level.INFO, "preparing update for: {0}", name);
                }
            }
            // In this class beforeUpdateStep always returns OK, so every item reaches the update
            // step below.
            UpdateState errorType = beforeUpdateStep(bnd);
            
            if (errorType == FirmwareUpdateException.UpdateState.OK) {
                if (!alreadyUpdated) {
                    if (isMultipleUpdate && !alreadyUpdated) {
                        LOG.log(Level.INFO, String.format("starting update for: %s and %s", name, secondUpdatedItem.getName()));
                    } else {
                        LOG.log(Level.INFO, "starting update for: {0}", name);
                    }
                }
                
                // An item covered by its slot 0 twin counts as OK, with no message and no device
                // call.
                if (alreadyUpdated) {
                    errorType = FirmwareUpdateException.UpdateState.OK;
                }
                else {
                    if (isMultipleUpdate) {
                        startMessage(name, secondUpdatedItem.getName());
                    } else {
                        startMessage(name);
                    }               
                    // On slot 0, the four listed level2/level3 pairs always go through
                    // updateFirmware and may be paired, the upload branch handles level2 0, 6, 10
                    // and 90, and the rest use updateFirmware; since the first test runs first,
                    // level2 6 with level3 19 takes updateFirmware.
                    if (bnd.getLevel1() == 0) {
                        if (bnd.getLevel2() == 5 && bnd.getLevel3() == 19
                            || bnd.getLevel2() == 6 && bnd.getLevel3() == 19
                            || bnd.getLevel2() == 3 && bnd.getLevel3() == 17
                            ||  bnd.getLevel2() == 4 && bnd.getLevel3() == 17) {

                            errorType = updateFirmware(model, bnd, name, isMultipleUpdate);
                        }
                        // these types are uploaded with the force flag
                        else if (bnd.getLevel2() == 0 || bnd.getLevel2() == 6 || bnd.getLevel2() == 10 || bnd.getLevel2() == 90) {
                            errorType = model.getFirmwareData().uploadFirmware(
                                bnd.getLevel1(), 
                                bnd.getLevel2(), 
                                bnd.getLevel3(), 
                                name, 
                                bnd.isForceUpdateEnabled()
                            );
                        } else {
                            errorType = updateFirmware(model, bnd, name, isMultipleUpdate);
                        }
                    } else {
                        if (isMultipleUpdate && updateItemsContains(UpdType.valueOf(0, bnd.getLevel2(), bnd.getLevel3()))) {
                            // already covered by the slot 0 update, so skip this update
                            return FirmwareUpdateException.UpdateState.OK;
                        }
                        
                        // Items on other slots are always sent singly, with their own slot number.
                        errorType = updateFirmware(model, bnd, name, false);
                    } 
                    
                    if (isMultipleUpdate) {
                        stopMessage(name, secondUpdatedItem.getName(), errorType);
                    } else {
                        stopMessage(name, errorType);
                    }
                }
            }
            
            // A failure does not stop the loop: later items are still updated, and the last
            // failing state becomes the result.
            if (errorType != FirmwareUpdateException.UpdateState.OK) {
                updateState = errorType;
            }
            
            // cancelled is checked only after an item has finished, so the current item always
            // completes before ABORTED is returned and the remaining items are skipped.
            if (cancelled) {
                errorType = FirmwareUpdateException.UpdateState.ABORTED;
            }  
            
            if (errorType == FirmwareUpdateException.UpdateState.ABORTED) {
                return FirmwareUpdateException.UpdateState.ABORTED;
            }
        }
        
        return updateState;
    }
    
    /**
     * Builds the options for FirmwareData.updateFirmware: a forced item on slot 0 with level2 0
     * gets a bit set through Utilities.setBits, and an item marked NOT_SUPPORTED in
     * addSelectedItems replaces the whole value with 16. A paired update is addressed with 0xff
     * instead of the item's slot.
     */
    private UpdateState updateFirmware(MultiviewerSwitchDataModel model, BaseNodeData bnd, String name, boolean isMultipleHdmiUpdate) {
        int options = 0;
        if (bnd.isForceUpdateEnabled() && bnd.getLevel1() == 0 && bnd.getLevel2() == 0) {
            options = Utilities.setBits(options, true, 1);
        }
        if (bnd.getState() == BaseNodeData.State.NOT_SUPPORTED) {
            options = 16;
        }
        return model.getFirmwareData().updateFirmware(
            isMultipleHdmiUpdate ? 0xff : bnd.getLevel1(), 
            bnd.getLevel2(), 
            bnd.getLevel3(), 
            name, 
            options);
    }
    
    /**
     * Hook that can refuse an item: any result other than OK skips that item's update and becomes
     * the run's error state, ABORTED ends the run, and a BusyException propagates out of
     * performUpdate.
     */
    protected  UpdateState beforeUpdateStep(final BaseNodeData baseData) throws BusyException {
        return UpdateState.OK;
    }
    
    /**
     * Opens a progress entry in the message panel; each start is closed by the matching
     * stopMessage.
     */
    private void startMessage(final String name) {
        messagePanel.startProgress(Bundle.UpdateFirmwareInnerPanel_update_started(name));
    }
    
    private void startMessage(final String name, final String secondName) {
        messagePanel.startProgress(Bundle.UpdateFirmwareInnerPanel_update_multiple_started(name, secondName));
    }
    
    /**
     * Closes the running progress entry: OK and NOT_SUPPORTED are reported at INFO severity, and
     * any other state at ERROR severity with the state text from UpdateStateTransformer.
     */
    private void stopMessage(final String name, final FirmwareUpdateException.UpdateState errorType) {
        if (errorType == FirmwareUpdateException.UpdateState.OK) {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_update_finished(name), Constants.Severity.INFO);
        } else if (errorType == FirmwareUpdateException.UpdateState.NOT_SUPPORTED) {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_firmware_update_notsupported(name), Constants.Severity.INFO);
        } else {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_update_failed(name, UpdateStateTransformer.INSTANCE.transform(errorType)), Constants.Severity.ERROR);
        }
    }
    
    /**
     * Pair variant of stopMessage, with both item names in the text.
     */
    private void stopMessage(final String name, final String secondName, final FirmwareUpdateException.UpdateState errorType) {
        if (errorType == FirmwareUpdateException.UpdateState.OK) {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_update_multiple_finished(name, secondName), Constants.Severity.INFO);
        } else if (errorType == FirmwareUpdateException.UpdateState.NOT_SUPPORTED) {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_firmware_update_multiple_notsupported(name, secondName), Constants.Severity.INFO);
        } else {
            messagePanel.stopProgress(Bundle.UpdateFirmwareInnerPanel_update_multiple_failed(name, secondName, UpdateStateTransformer.INSTANCE.transform(errorType)), Constants.Severity.ERROR);
        }
    }
    
    /**
     * If several OS items were collected, only the last one in updateItems is used; without one,
     * nothing happens.
     */
    private void executeOsUpdate() throws ConfigException, BusyException {
        final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        BaseNodeData osdBnd = null;
        for (final BaseNodeData bnd : updateItems) {
            UpdType bndUpdType = UpdType.valueOf(bnd.getLevel1(), bnd.getLevel2(), bnd.getLevel3());
            
            if (UpdType.DPSWOS.equals(bndUpdType)) {
                osdBnd = bnd;
            }
        }
        if (osdBnd != null) {
            try {
                // Passes the OS item's slot to the model.
                model.osUpdate(osdBnd.getLevel1());
            } catch (ConfigException | BusyException e) {
                // ignored
            }
        }
    }
    
    /**
     * Reloads the configuration only while the device is IO capable, so that verify reads fresh
     * data; a busy device is logged and verification still runs.
     */
    private FirmwareUpdateException.UpdateState restartFinished() throws ConfigException {
        UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
        final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        
        if (model != null) {
            try {
                if (model.isIOCapable()) {
                    model.reloadConfigData();
                }
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, "device is busy", ex);
            }
        }        
        
        // Any version mismatch turns the whole result into VERSION_CHECK.
        if (!verify()) {
            updateState = FirmwareUpdateException.UpdateState.VERSION_CHECK;
        } 
        
        return updateState;
    }
    
    /**
     * Counterpart of the reload button: it disables the update button and the nodes, then runs the
     * loader on the calling thread, and injectUpdates enables them again.
     */
    public void reload(final AbstractTaskPanePanel parent, final boolean verbose, final FirmwareData.CacheRule cacheRule) {
        if (updateButton != null) {
            updateButton.setForceDisabled(true);
        }
        setNodesEnabled(false);
        new ExtFirmwareLoader(parent, verbose, cacheRule).run();
    }
    
    /**
     * Fügt dem PopupMenu der Übersichts-Tabelle die Auswahl-Aktionen je
     * Firmware-Typ hinzu.
     */
    @Override
    protected void createContextMenu() {
        // Removes the separator and the selection items of the previous call before rebuilding, so
        // repeated calls do not stack the same entries in the popup.
        for (JMenuItem menuItem : additionalPopupMenuItems) {
            overview.getPopupMenu().remove(separator);
            overview.getPopupMenu().remove(menuItem);
        }
        
        // Collects distinct selectable names in row order: a slot 0 SlotNode adds its name, a
        // SlotNode on a higher slot adds its type, and every selectable child adds its name; a
        // failing row, such as a child without node data, is logged and skipped.
        List<String> firmwareTypes = new ArrayList<> ();
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            try {
                Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
                if (node instanceof BaseNode) {
                    BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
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
                        if (baseData.isSelectable()) {
                            if (!firmwareTypes.contains(baseData.getName())) {
                                firmwareTypes.add(baseData.getName());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        
        // The separator is added only when at least one selection action follows it.
        if (!firmwareTypes.isEmpty()) {
            overview.getPopupMenu().add(separator);
        }

        for (String name : firmwareTypes) {
            // Each action selects rows by the collected name; the returned menu item is stored so
            // the next rebuild can remove it.
            final Action action = new SelectAction(Bundle.UpdateFirmwareInnerPanel_select(name), overview, name);
            additionalPopupMenuItems.add(overview.getPopupMenu().add(action));
        }
    }
    
    /**
     * Es werden die UpdateVersionen nach den Update gegen die tatsächlichen,
     * vom Gerät gelesenen Versionen der jeweiligen Module kontrolliert.
     *
     * @return Instanz des <code>boolean</code>, je nachdem dies erfolgreich
     *         gelaufen ist oder nicht.
     */
    private boolean verify() {
        // Compares each item's update version, without its first character, to the version the
        // device reports without cache after VersionString.getVersion and the same cut; for
        // example "V01.04" against a read "V01.03" gives "01.04" versus "01.03", a mismatch.
        boolean success = true;
        final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        for (final BaseNodeData bnd : updateItems) {           
            String updateVersion = bnd.getUpdateVersion().substring(1);
            try {
                UpdType bndUpdType = UpdType.valueOf(bnd.getLevel1(), bnd.getLevel2(), bnd.getLevel3());
                final String versionString = model.getFirmwareData().getVersion(bndUpdType, FirmwareData.CacheRule.NO_CACHE);
                if (versionString != null && !versionString.trim().isEmpty()) {
                    String version = VersionString.getVersion(versionString);
                    version = version.substring(1);
                    if (!updateVersion.equals(version)) {
                        // The scan continues after a mismatch, so every failing item gets its own
                        // error message.
                        success = false;
                        messagePanel.error(Bundle.UpdateFirmwareInnerPanel_verify(bnd.getDisplayName(), bnd.getLevel1(), updateVersion, version));
                    }
                } else {
                    // An empty or missing version read counts as a failure and is reported as
                    // "UNKNOWN", while a BusyException only logs and does not fail the item.
                    success = false;
                    messagePanel.error(Bundle.UpdateFirmwareInnerPanel_verify(bnd.getDisplayName(), bnd.getLevel1(), updateVersion, "UNKNOWN"));
                }
            } catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        return success;
    }

    public FirmwareUpdateException.UpdateState getUpdateState() {
        return updateState;
    }

    @Override
    public void setUpdateState(FirmwareUpdateException.UpdateState updateState) {
        this.updateState = updateState;
    }
    
    /**
     * Asks every SaveStatusFeature in the lookup to save in BASIC mode with RUN dispatch, stopping
     * at the first that returns false; with no feature registered it returns true. Only an
     * exception shows a warning dialog, while a plain false result returns without one.
     */
    private boolean saveMultiviewerStatus() {
        final Lookup.Result<SaveStatusFeature> saveLookupResult = getLookupModifiable().getLookup().lookupResult(SaveStatusFeature.class);
        try {
            for (final SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
                saveFeature.setMode(SaveStatusFeature.Mode.BASIC);
                if (!saveFeature.save(SaveStatusFeature.DispatchMode.RUN)) {
                    return false;
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
            String host = System.getProperty("current.hostname");
            OptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_failed(),
                    Bundle.UpdateFirmwareInnerPanel_saveStatus_title(host),
                    JOptionPane.WARNING_MESSAGE
                );
            return false;
        }
        return true;
    }
    
    /**
     * Releases everything tied to the node tree when the panel leaves the component hierarchy;
     * because nodeChildren is reset to null, a later updateNodes call would build a fresh tree.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        try {
            updateItems.clear();
            additionalPopupMenuItems.clear();
            Node node = getExplorerManager().getRootContext();
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            // destroy can throw IOException, which is logged and skips the remaining steps of this
            // block.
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
            LOG.log(Level.WARNING, null, ex);
        }
    }
    
    /**
     * This panel is not a firmware bundle, so each bundle index method throws
     * UnsupportedOperationException when called.
     */
    @Override
    public int firmwareTypeBundleSize() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    @Override
    public void incrementFirmwareTypeBundleIndex() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void resetFirmwareTypeBundleIndex() {
        throw new UnsupportedOperationException("Not supported yet."); 
    } 
    
    /**
     * Loader used by the reload button and by reload: after the base class injects the loaded
     * updates, it refreshes the nodes and enables again what the reload step disabled.
     */
    public final class ExtFirmwareLoader extends FirmwareLoader {
            
        public ExtFirmwareLoader(AbstractTaskPanePanel panel, boolean verbose, FirmwareData.CacheRule cacheRule) {
            super(panel, verbose, cacheRule);
        }

        @Override
        protected void injectUpdates() {
            // The base class runs first, so updateNodes refreshes the nodes only after the
            // injected firmware data is in place.
            super.injectUpdates();
            UpdateFirmwareInnerPanel.this.updateNodes();
            UpdateFirmwareInnerPanel.this.setNodesEnabled(true);
            
            if (updateButton != null) {
                updateButton.setForceDisabled(false);
            }
        }
    }
}
