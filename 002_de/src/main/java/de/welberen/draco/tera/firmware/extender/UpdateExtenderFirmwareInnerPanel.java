/*
 * Shows the extender firmware modules of a matrix in two tree-table views, one for choosing
 * modules and one for following update progress, and runs the update for the chosen modules.
 * collectUpdateItems checks version dependencies and fills updateItems with the selected
 * sub-modules. performUpdate then tests IP reachability of IP-CPU modules, switches service mode
 * port by port, writes each module, switches service mode off, resets the extenders, waits for
 * them to come back and compares the installed versions. updateItems, updateStates and oldBaseData
 * carry state between these steps, so collectUpdateItems must run before each performUpdate, which
 * clears updateItems when it ends. Nodes are built through updateNodes, and removeNotify tears the
 * tree down so the next updateNodes builds it anew.
 */
package de.welberen.draco.tera.firmware.extender;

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
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.listener.DragAndDropSupport;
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
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.systemvalidation.FirmwareValidator;
import de.welberen.draco.tera.common.systemvalidation.Validator;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadWriteableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.FirmwareLoader;
import de.welberen.draco.tera.firmware.UpdateFirmwarePanel;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.action.OpenExtUnitsViewAction;
import de.welberen.draco.tera.firmware.action.OpenMatrixViewAction;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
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

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class UpdateExtenderFirmwareInnerPanel extends UpdateFirmwarePanel implements UpdateFirmware {

  private static final System.Logger LOG = System.getLogger(UpdateExtenderFirmwareInnerPanel.class.getName());
  /**
   * Card names under which initComponent registers the overview and update views in the CardLayout
   * of tablePanel.
   */
  public static final String OVERVIEW = "UpdateExtenderFirmwareInnerPanel.Overview";

  public static final String UPDATE = "UpdateExtenderFirmwareInnerPanel.Update";
  
  /**
   * Outer and inner keys into the nested map from getUpdateInformation; the IPCPUSYS entry may
   * hold an updatedependency version that the IP-CPU checks compare against.
   */
  private static final String UPDATEINFO_IPCPUSYS = "IPCPUSYS";
  private static final String UPDATEINFO_UPDATEDEPENDENCY = "updatedependency";
  
  /**
   * Property name and display name alternate in column order, and setPropertyColumns reads them as
   * pairs.
   */
  private String[] overViewNamesAndDisplayNames;
  private String[] updateNamesAndDisplayNames;
  // Column indices
  private int[] coloredColumnsIndex;
  /**
   * Column-model index of the update view that receives the progress-bar renderer;
   * coloredColumnsIndex lists the overview indices that get the status-colored renderer. The
   * constructor fixes both.
   */
  private int updateColumnIndex;
  private final String name;
  private final String cornerText;
  /**
   * Root of the node tree. The first successful updateNodes builds it and removeNotify sets it to
   * null; null tells updateNodes to build rather than refresh.
   */
  private Node rootNode;
  private ExtenderChildren extenderChildren;
  /**
   * Item for which service mode was last switched on during a run. beforeUpdateStep compares each
   * next item against it to detect a change of port or slot. performUpdateImpl uses its slot for
   * the final service-mode-off and reset, then sets it to null.
   */
  private BaseNodeData oldBaseData;
  /**
   * Kept so that removeNotify can detach the same listener instance from extenderChildren.
   */
  private ChangeListener refreshListener = null;
  /**
   * Shared with the ExtenderChildren built in updateNodes; later updateNodes calls refresh through
   * it instead of recreating the children.
   */
  private RefreshNodeService refreshService;
  /**
   * Outcome of each item in the last run. performUpdateImpl fills it and versionCheck rewrites it;
   * restartExtender skips ABORTED entries and versionCheck verifies only OK entries.
   */
  private Map<ExtenderNodeData, FirmwareUpdateException.UpdateState> updateStates = new HashMap<>();
  /**
   * Sub-modules chosen for the current run, in table order. collectUpdateItems fills it,
   * validateAccessibilityOfIpCpus may shrink it, and it is cleared in the finally of performUpdate
   * and in removeNotify.
   */
  private final List<ExtenderNodeData> updateItems = new ArrayList<>();
  /**
   * Menu items that createContextMenu added to the overview popup, kept so it can remove them
   * before adding the current set.
   */
  private final List<JMenuItem> additionalPopupMenuItems = new ArrayList<>();
  private JPanel tablePanel;
  private RunnableButton refreshButton;
  private ExtOutlineView overview;
  private ExtOutlineView update;
  private MessagePanel messagePanel;
  /**
   * One separator instance, placed ahead of the per-type selection items that createContextMenu
   * adds.
   */
  private final JPopupMenu.Separator separator;
  /**
   * Starts as ERROR; getUpdateState reports it and setUpdateState replaces it.
   */
  private FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.ERROR;
  /**
   * Created by createButtonsBottomPanel, so it stays null until that runs; every use checks for
   * null.
   */
  private ExtenderUpdateCancelOverviewButton updateButton;

  /**
   * Creates a new instance with the default column name and corner text.
   * @param lm the lookup of the panel
   */
  public UpdateExtenderFirmwareInnerPanel(LookupModifiable lm) {
    // Uses the bundled id column title and "#" as the corner text of both views.
    this(lm, Bundle.UpdateExtenderFirmwareInnerPanel_column_id(), "#");
  }

  /**
   * Builds only the column definitions, the renderer column indices and drag-and-drop support. The
   * views, buttons and message panel are created later in initComponent, which relies on the
   * fields set here.
   */
  public UpdateExtenderFirmwareInnerPanel(LookupModifiable lookupModifiable, String name, String cornerText) {
    super(lookupModifiable);
    this.name = name;
    this.cornerText = cornerText;
    this.separator = new JPopupMenu.Separator();
    // Created in UPDATE mode; updateNodes hands it to ExtenderChildren and later triggers refresh
    // through it.
    this.refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);
    overViewNamesAndDisplayNames = new String[]{
        "name", Bundle.UpdateExtenderFirmwareInnerPanel_column_name(),
        "port", Bundle.UpdateExtenderFirmwareInnerPanel_column_port(),
        "type", Bundle.UpdateExtenderFirmwareInnerPanel_column_type(),
        "device", Bundle.UpdateExtenderFirmwareInnerPanel_column_device(),
        "currentVersionWithPrefix", Bundle.UpdateExtenderFirmwareInnerPanel_column_currentVersion(),
        "updateVersionWithPrefix", Bundle.UpdateExtenderFirmwareInnerPanel_column_updateVersion(),
        "selected", Bundle.UpdateExtenderFirmwareInnerPanel_column_selected()
    };

    // Same columns as the overview, except that the last column shows progress instead of the
    // selection flag.
    updateNamesAndDisplayNames = new String[]{
        "name", Bundle.UpdateExtenderFirmwareInnerPanel_column_name(),
        "port", Bundle.UpdateExtenderFirmwareInnerPanel_column_port(),
        "type", Bundle.UpdateExtenderFirmwareInnerPanel_column_type(),
        "device", Bundle.UpdateExtenderFirmwareInnerPanel_column_device(),
        "currentVersionWithPrefix", Bundle.UpdateExtenderFirmwareInnerPanel_column_currentVersion(),
        "updateVersionWithPrefix", Bundle.UpdateExtenderFirmwareInnerPanel_column_updateVersion(),
        "progress", Bundle.UpdateExtenderFirmwareInnerPanel_column_progress()
    };
    
    // Setup colored columns and update column
    setColoredColumnsIndex(6);
    // Together with setColoredColumnsIndex(6) above, these indices address the column models built
    // in initComponent, so they must follow any change to the two arrays.
    setUpdateColumnIndex(7);

    // The drag-and-drop support is registered as an ancestor listener, so it is told when this
    // panel is added to or removed from a window hierarchy. Dropped files go to a
    // DefaultDragAndDropManager for the EFW extension.
    final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
    drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.EFW));
    addAncestorListener(drapAndDropPane);

    this.setLayout(new BorderLayout());
  }

  @Override
  public void initComponent() {
    // Node loading is posted to the request processor instead of running here. updateNodes is
    // synchronized, so this call cannot overlap with a reload that calls it from
    // ExtFirmwareLoader.
    TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> { updateNodes();});

    // Holds the overview and update views as cards keyed by the public OVERVIEW and UPDATE names.
    tablePanel = new JPanel(new CardLayout(0, 0));
    tablePanel.setOpaque(false);

    overview = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
    overview.setPropertyColumns(overViewNamesAndDisplayNames);
    overview.getOutline().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // set the column tip
    overview.setPropertyColumnDescription("selected", Bundle.UpdateExtenderFirmwareInnerPanel_column_selected_tooltip());

    // The Outline's existing default renderers are wrapped, not replaced, so
    // ExtenderTableCellRenderer delegates to them; the adapter flag is true for the overview and
    // false for the update view.
    overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
    overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));

    // Colored columns
    TableCellRenderer cellRenderer = createColoredTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class));
    // The colored renderer wraps the already wrapped property renderer, so these columns keep the
    // extender rendering and add status coloring.
    for (int coloredColumnIndex : coloredColumnsIndex) {
      overview.getOutline().getColumnModel().getColumn(coloredColumnIndex).setCellRenderer(cellRenderer);
    }

    overview.setExpanded(false);

    // The width limits apply to the first five columns by position; reordering the property arrays
    // changes which columns they hit.
    TableColumnModel tcm = overview.getOutline().getColumnModel();
    tcm.getColumn(0).setMinWidth(100);
    tcm.getColumn(1).setMinWidth(100);
    tcm.getColumn(2).setMaxWidth(50);
    tcm.getColumn(3).setMaxWidth(70);
    tcm.getColumn(4).setMinWidth(100);

    tablePanel.add(overview, OVERVIEW);

    update = CommonTableUtility.createTreeTableView(name, cornerText, createRowHeaderRenderer());
    update.setPropertyColumns(updateNamesAndDisplayNames);
    // Same wrapping as the overview, but with the adapter flag false.
    update.getOutline().setDefaultRenderer(Node.Property.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Node.Property.class)));
    update.getOutline().setDefaultRenderer(Object.class, createUpdateDefaultTableCellRenderer(update.getOutline().getDefaultRenderer(Object.class)));

    // progress bar
    update.getOutline().getColumnModel().getColumn(updateColumnIndex).setCellRenderer(new UpdateTreeTableCellRenderer());

    // Same limits as the overview; the last column, the progress column, gets a minimum width of
    // 150 below.
    tcm = update.getOutline().getColumnModel();
    tcm.getColumn(0).setMinWidth(100);
    tcm.getColumn(1).setMinWidth(100);
    tcm.getColumn(2).setMaxWidth(50);
    tcm.getColumn(3).setMaxWidth(70);
    tcm.getColumn(4).setMinWidth(100);

    // set progress bar length
    tcm.getColumn(tcm.getColumnCount()-1).setMinWidth(150);

    tablePanel.add(update, UPDATE);
    
    final JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    optionPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor")));
    JButton btn = new JButton(Bundle.UpdateExtenderFirmwareInnerPanel_selection_options());
    // On release, the overview popup opens at offset 2,25 from the button; createContextMenu fills
    // this same menu with per-type selection actions.
    btn.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        getOverview().getPopupMenu().show(e.getComponent(), 2, 25);
      }
    });
    optionPanel.add(btn);
    add(optionPanel, BorderLayout.NORTH);
    add(tablePanel, BorderLayout.CENTER);

    // Messages are appended at the end, and every validation and update step in this class reports
    // through this panel.
    messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
    messagePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("metroBorder2Enabled")));
    messagePanel.setPreferredSize(new Dimension(100, 200));
    add(messagePanel, BorderLayout.SOUTH);

    initAutoScroll();

    // Without a model in the lookup, neither the firmware directory listener nor the row context
    // menu is installed.
    TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

    if (model != null) {
      final FirmwareData firmwareData = model.getFirmwareData();
      // Only read-writeable firmware data has an analyzer. A directory scan start clears the panel
      // and shows progress; its stop ends the progress and offers to deselect the items. Both
      // events are ignored while the panel is not showing.
      if (firmwareData instanceof ReadWriteableFirmwareData) {
        ((ReadWriteableFirmwareData) firmwareData).getFirmwareAnalyzer().addPropertyChangeListener(Arrays.asList(
                "FirmwareAnalyzer.DirectoryUpdateStart", "FirmwareAnalyzer.DirectoryUpdateStop"), (PropertyChangeEvent evt) -> {
                  if (isShowing()) {
                    if ("FirmwareAnalyzer.DirectoryUpdateStart".equals(evt.getPropertyName())) {
                      messagePanel.clear();
                      messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_firmware_dir_update_start());
                    } else if ("FirmwareAnalyzer.DirectoryUpdateStop".equals(evt.getPropertyName())) {
                      messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_firmware_dir_update_stop(), Constants.Severity.INFO);
                      showDeselectMessage();
                    }
                  }
                });
      }

      // Row actions for opening the matrix and external unit views are added only when the
      // configuration is not an SNMP version.
      if (! model.getConfigMetaData().isSnmpVersion()) {
        RowContextMenuAdapter rcma = new RowContextMenuAdapter();
        getOverview().getOutline().addMouseListener(rcma);
        rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), getOverview().getOutline()));
        rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), getOverview().getOutline()));
      }
    }
  }

  /**
   * Extender firmware is not handled as a bundle: this returns false and the size below is 0,
   * while the two bundle-index methods throw UnsupportedOperationException.
   */
  @Override
  public boolean isFirmwareTypeBundle() {
    return false;
  }

  @Override
  public int firmwareTypeBundleSize() {
    return 0;
  }

  @Override
  public void incrementFirmwareTypeBundleIndex() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void resetFirmwareTypeBundleIndex() {
    throw new UnsupportedOperationException("Not supported yet.");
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

  private void setColoredColumnsIndex(final int... coloredColumnsIndex) {
    this.coloredColumnsIndex = coloredColumnsIndex;
  }

  private void setUpdateColumnIndex(final int updateColumnIndex) {
    this.updateColumnIndex = updateColumnIndex;
  }

  /**
   * Overview variant of the cell renderer; the update variant below differs only in the false
   * adapter flag.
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
    return this.tablePanel;
  }

  public RunnableButton getRefreshButton() {
    return refreshButton;
  }

  /**
   * Expands every node of the update view, starting at the explorer root.
   */
  public void expandUpdateView() {
    update.expandAll(getExplorerManager().getRootContext());
  }

  /**
   * The overview's row model. collectUpdateItems, validateUpdateCompatibility and
   * createContextMenu walk its rows and take column 0 as the row's node.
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
   * Synchronized because it runs both from the task posted in initComponent and from
   * ExtFirmwareLoader. The first call builds the root over ExtenderChildren with levels -1,-1. If
   * no matrix definition is available or loading fails, rootNode stays null and the next call
   * tries again. Later calls clear the item selection and refresh the existing children.
   */
  @Override
  public synchronized void updateNodes() {
    if (rootNode == null) {
      try {
        MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
        if (mnd != null) {
          rootNode = new AbstractNode(extenderChildren = new ExtenderChildren(getLookupModifiable(), refreshService, mnd, -1, -1));
          // Each change of the extender children triggers refreshView on this panel.
          extenderChildren.addChangeListener(refreshListener = e -> refreshView());
          super.getExplorerManager().setRootContext(rootNode);
        }
      } catch (BusyException | ConfigException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      }
    } else {
      // Selections are cleared before the refresh, so no item stays selected across a reload.
      ExtenderItemSelectionManager eism = getLookupModifiable().getLookup().lookup(ExtenderItemSelectionManager.class);
      if (eism != null) {
        eism.clear();
      }
      // do not recreate the children, refresh them
      refreshService.refresh();
    }
  }
  
  /**
   * Needs a TeraSwitchDataModel in the lookup, since the model is used without a null check. The
   * reload button follows the model's ioCapable property. When pressed, it disables the update
   * button and the nodes and hands back a loader that bypasses the cache;
   * ExtFirmwareLoader.injectUpdates enables both again. The update/cancel button is placed before
   * the reload button.
   */
  public JPanel createButtonsBottomPanel(final AbstractTaskPanePanel panel) {
    final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    final JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    panelButtons.setOpaque(false);
    refreshButton = new RunnableButton(Bundle.UpdateExtenderFirmwareInnerPanel_buttonReload_text()
    );
    model.addPropertyChangeListener("BasicController.ioCapable",
            pce -> refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue())));
    refreshButton.setEnabled(model.isIOCapable());
    refreshButton.setRunnableProvider(() -> {
      if (updateButton != null) {
        updateButton.setForceDisabled(true);
      }
      setNodesEnabled(false);
      return new ExtFirmwareLoader(panel, true, FirmwareData.CacheRule.NO_CACHE);
    });
    panelButtons.add(createUpdateCancelOverviewButton());
    panelButtons.add(refreshButton);

    return panelButtons;
  }

  private JButton createUpdateCancelOverviewButton() {
    updateButton = new ExtenderUpdateCancelOverviewButton(this);
    return updateButton;
  }

  /**
   * Collects the selected update items from the nodes.
   * @return ABORTED if the update compatibility check fails, otherwise OK
   */
  @Override
  public FirmwareUpdateException.UpdateState collectUpdateItems() {
    // Clears the message panel and the previous items first, so one run never mixes selections.
    // The compatibility check covers the whole selection before anything is collected, so one
    // rejected module leaves updateItems empty.
    messagePanel.clear();
    // Shadows the field of the same name and is never changed, so a completed collection returns
    // OK.
    FirmwareUpdateException.UpdateState updateState = FirmwareUpdateException.UpdateState.OK;
    this.updateItems.clear();

    if (! validateUpdateCompatibility()) {
      return FirmwareUpdateException.UpdateState.ABORTED;
    }

    for (int row = 0; row < getTableModel().getRowCount(); row++) {
      try {
        Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
        BaseNodeData extenderNodeData = node.getLookup().lookup(BaseNodeData.class);
        // Only selected top-level extender rows count, and their selected module children become
        // update items.
        if (extenderNodeData != null && extenderNodeData.isSelected() && node instanceof ExtenderNode) {
          for (Node childNode : node.getChildren().getNodes()) {
            ExtenderNodeData subExtenderNodeData = childNode.getLookup().lookup(ExtenderNodeData.class);
            if (subExtenderNodeData.isSelected()) {
              // A MOD or MOR GPIO module that fails validateMsdGpioModule is still collected but
              // marked NOT_SUPPORTED, which performUpdateImpl turns into option value 16 for that
              // module.
              if ((UpdType.EXT_MOD_GPIO.getDisplayName().equals(childNode.getName()) || UpdType.EXT_MOR_GPIO.getDisplayName().equals(childNode.getName()))
                      && !validateMsdGpioModule(subExtenderNodeData)) {
                subExtenderNodeData.setState(BaseNodeData.State.NOT_SUPPORTED);
              }
              updateItems.add(subExtenderNodeData);
            }
          }
        }
      } catch (IllegalArgumentException ex) {
        // A row whose node cannot be resolved is logged and skipped; the remaining rows are still
        // collected.
        LOG.log(System.Logger.Level.WARNING, "", ex);
      }
    }

    return updateState;
  }

  /**
   * Checks only CON or HID-CON extenders that are not in transparent fixed-port status and have
   * both levels at 0 or above; all others pass. If the port has a GPIO module at level 4 or 5, the
   * level-3 firmware must be dated strictly after the support date that fits its name. For a name
   * starting with HUSWMSD, checkHuswitchVersion must also pass. A rejection warns in the panel and
   * in a dialog and returns false; an unnamed level-3 entry or a BusyException passes.
   */
  private boolean validateMsdGpioModule(final ExtenderNodeData extenderNodeData) {
    final ExtenderData extenderData = extenderNodeData.getExtenderData();
    if (extenderData != null && (extenderData.isConType() || extenderData.isHidConType()) && !extenderData.isStatusTransparentFixPort()) {
      final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
      int level1 = extenderNodeData.getLevel1();
      int level2 = extenderNodeData.getLevel2();
      if (level1 > -1 && level2 > -1) {
        try {
          if (isGpioModule(model, level1, level2)) {
            final ModuleFirmwareData mfdMsd = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE);
            if (mfdMsd.getName() == null) {
              return true;
            }
            final boolean isHuswitchMsd = mfdMsd.getName().startsWith(UpdType.HUSWMSD.getDisplayName());
            final LocalDate msdSupportedDate = isHuswitchMsd ? ReadableFirmwareData.HUSWITCH_MSD_GPIO_SUPPORT_DATE : ReadableFirmwareData.MSD_GPIO_SUPPORT_DATE;
            // isBefore is strict, so a firmware date equal to the support date counts as
            // unsupported, and so does a missing date.
            if (mfdMsd.getDate() == null || ! msdSupportedDate.isBefore(mfdMsd.getDate())) {
              messagePanel.warning(Bundle.UpdateExtenderFirmwareInnerPanel_firmware_msd_gpio_desc());
              OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                      Bundle.UpdateExtenderFirmwareInnerPanel_firmware_msd_gpio_desc(),
                      Bundle.UpdateExtenderFirmwareInnerPanel_firmware_msd_gpio_title(), JOptionPane.WARNING_MESSAGE);
              return false;
            } else if (isHuswitchMsd && ! checkHuswitchVersion(model, level1, level2)) {
              messagePanel.warning(Bundle.UpdateExtenderFirmwareInnerPanel_firmware_huswitch_gpio_desc());
              OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                      Bundle.UpdateExtenderFirmwareInnerPanel_firmware_huswitch_gpio_desc(),
                      Bundle.UpdateExtenderFirmwareInnerPanel_firmware_msd_gpio_title(), JOptionPane.WARNING_MESSAGE);
              return false;
            }
          }
        } catch (BusyException ex) {
          LOG.log(System.Logger.Level.ERROR, "", ex);
        }
      }
    }
    return true;
  }

  /**
   * True only when the port has a GPIO module and the HUSWITCH firmware at this port is dated
   * strictly after HUSWITCH_GPIO_SUPPORT_DATE. A missing date, a port without a GPIO module or a
   * BusyException gives false.
   */
  private boolean checkHuswitchVersion(final TeraSwitchDataModel model, final int level1, final int level2) {
    try {
      final ModuleFirmwareData mfdHuswitch = model.getFirmwareData().getEFirmware(level1, level2, UpdType.HUSWITCH.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);

      if (isGpioModule(model, level1, level2)) {
        return mfdHuswitch.getDate() != null && ReadableFirmwareData.HUSWITCH_GPIO_SUPPORT_DATE.isBefore(mfdHuswitch.getDate());
      }
    } catch (BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
    }
    return false;
  }


  /**
   * Reads the cached firmware entries at levels 4 and 5 of the port. Returns true when either name
   * starts with the EXT_MOD_GPIO or EXT_MOR_GPIO display name; null names are skipped, and a
   * BusyException counts as no GPIO module.
   */
  private boolean isGpioModule(final TeraSwitchDataModel model, final int level1, final int level2) {
    try {
      final ModuleFirmwareData mfdModGpioLevel4 = model.getFirmwareData().getEFirmware(level1, level2, 4, FirmwareData.CacheRule.PREFER_CACHE);
      final ModuleFirmwareData mfdModGpioLevel5 = model.getFirmwareData().getEFirmware(level1, level2, 5, FirmwareData.CacheRule.PREFER_CACHE);
      final String modGpioLevel4Name = mfdModGpioLevel4.getName();
      final String modGpioLevel5Name = mfdModGpioLevel5.getName();
      if ((modGpioLevel4Name != null && (modGpioLevel4Name.startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()) || modGpioLevel4Name.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName())))
              || (modGpioLevel5Name != null && (modGpioLevel5Name.startsWith(UpdType.EXT_MOD_GPIO.getDisplayName()) || modGpioLevel5Name.startsWith(UpdType.EXT_MOR_GPIO.getDisplayName())))) {
        return true;
      }
    } catch (BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
    }

    return false;
  }

  /**
   * Same row walk as collectUpdateItems, but over every selected row that carries
   * ExtenderNodeData. Modules with both versions known are checked by type: IPCPU and IDCPU system
   * firmware against downgrade and dependency, IPCPU application firmware against the installed OS
   * version. Other types, and modules with a missing version, pass.
   */
  private boolean validateUpdateCompatibility() {
    for (int row = 0; row < getTableModel().getRowCount(); row++) {
      Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
      ExtenderNodeData extenderNodeData = node.getLookup().lookup(ExtenderNodeData.class);
      if (extenderNodeData != null && extenderNodeData.isSelected()) {
        for (Node childNode : node.getChildren().getNodes()) {
          ExtenderNodeData subExtenderNodeData = childNode.getLookup().lookup(ExtenderNodeData.class);
          if (subExtenderNodeData.isSelected()) {
            String currentVersion = subExtenderNodeData.getCurrentVersion();
            String updateVersion = subExtenderNodeData.getUpdateVersion();
            if (currentVersion != null && updateVersion != null) {
              final UpdType updType = UpdType.getExtenderType(subExtenderNodeData.getLevel3(), subExtenderNodeData.getName());
              boolean valid = true;
              if (UpdType.EXT_IPCPU_SYS.equals(updType) || UpdType.EXT_IDCPU_SYS.equals(updType)) {
                valid = validateIpCpuOsUpdateCompatibility(currentVersion, updateVersion, updType);
              } else if (UpdType.EXT_IPCPU_APP.equals(updType)) {
                valid = validateIpCpuOsUpdateReference(currentVersion, updateVersion, subExtenderNodeData, UpdType.EXT_IPCPU_SYS);
              }

              // Ends the scan at the first rejected module.
              if (! valid) {
                return false;
              }
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Reads the installed OS version from the EXT_IPCPU_SYS level of the module's port, whatever
   * osUpdType is; osUpdType only names the OS in the message. valid starts false, so the module is
   * rejected on a null OS version, a BusyException, or a dependency or OS version without a dot;
   * in the last case no message is shown. A missing IPCPUSYS entry or missing dependency accepts
   * the module.
   */
  private boolean validateIpCpuOsUpdateReference(final String currentVersion, final String updateVersion, final BaseNodeData bnd, final UpdType osUpdType) {
    boolean valid = false;
    TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    try {
      final ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(bnd.getLevel1(), bnd.getLevel2(), UpdType.EXT_IPCPU_SYS.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
      String currentOsVersion = mfd.getVersion();
      if (currentOsVersion != null) {
        Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
        Map<String, String> entry = updateInfo.get(UPDATEINFO_IPCPUSYS);
        if (entry == null) {
          valid = true;
        } else {
          String updatedependency = entry.get(UPDATEINFO_UPDATEDEPENDENCY);
          if (updatedependency != null) {
            // Keeps the first two dot-separated parts: for "02.05.13" the second dot is at index
            // 5, giving "02.05"; a value with fewer than two dots is kept whole.
            int index = updatedependency.indexOf('.', updatedependency.indexOf('.') + 1);
            updatedependency = index < 0 ? updatedependency : updatedependency.substring(0, index);
            // Version check of second level needed
            if (updatedependency.contains(".") && currentOsVersion.contains(".")) {
              final int majorOsDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[0]);
              final int minorOsDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[1]);
              final int majorOsCurrentVersion = Integer.parseInt(currentOsVersion.split("\\.")[0]);
              final int minorOsCurrentVersion = Integer.parseInt(currentOsVersion.split("\\.")[1]);
              final String dependencyVersion = String.format("%02d.%02d", majorOsDependencyVersion, minorOsDependencyVersion);
              // Compares major first, then minor. Example: installed OS "02.03" against dependency
              // "02.05.13" gives 2 == 2 and 3 < 5, so the module is rejected; the message names
              // "02.05", with %02d padding both parts to two digits.
              if (majorOsCurrentVersion > majorOsDependencyVersion
                      || (majorOsCurrentVersion == majorOsDependencyVersion && minorOsCurrentVersion >= minorOsDependencyVersion)) {
                valid = true;
              } else {
                // The panel line gets the message with its <br> breaks turned into spaces, while
                // the dialog shows the original text.
                messagePanel.warning(Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_message(currentVersion, updateVersion, osUpdType.getDisplayName(), dependencyVersion).replace("<br>", " "));
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_message(currentVersion, updateVersion, osUpdType.getDisplayName(), dependencyVersion),
                        Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_title(), JOptionPane.WARNING_MESSAGE);
              }
            }
          } else {
            valid = true;
          }
        }
      } else {
        LOG.log(System.Logger.Level.WARNING, "{0} version is null", osUpdType.getDisplayName());
      }
    } catch (BusyException ex) {
      LOG.log(System.Logger.Level.WARNING, "", ex);
    }

    return valid;
  }

  /**
   * Equal versions pass without any check. The downgrade test compares the strings character by
   * character: "02.01" against "02.10" first differs at '0' < '1', so "02.10" is newer. A missing
   * IPCPUSYS entry or dependency rejects the update with a notice that names "01.00". Otherwise
   * the installed version, not the new one, must reach the trimmed dependency. Example: installed
   * "01.04", update "02.00" and dependency "01.05.2" (trimmed to "01.05") give 4 < 5, so the
   * update is rejected. If either version lacks a dot, the update passes.
   */
  private boolean validateIpCpuOsUpdateCompatibility(String currentVersion, String updateVersion, final UpdType updType) {
    if (!updateVersion.equals(currentVersion)) {
      // avoid downgrade
      if (updateVersion.compareTo(currentVersion) < 0) {
        messagePanel.warning(Bundle.UpdateExtenderFirmwareInnerPanel_os_downgrade_message(currentVersion, updateVersion));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.UpdateExtenderFirmwareInnerPanel_os_downgrade_message(currentVersion, updateVersion),
                Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_title(), JOptionPane.WARNING_MESSAGE);
        return false;
      }

      final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
      Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
      Map<String, String> entry = updateInfo.get(UPDATEINFO_IPCPUSYS);
      if (entry == null) {
        osDependencyInfo(currentVersion, updateVersion, updType);
        return false;
      }
      String updatedependency = entry.get(UPDATEINFO_UPDATEDEPENDENCY);
      if (updatedependency == null) {
        osDependencyInfo(currentVersion, updateVersion, updType);
        return false;
      }

      int index = updatedependency.indexOf('.', updatedependency.indexOf('.') + 1);
      updatedependency = index < 0 ? updatedependency : updatedependency.substring(0, index);
      // Version check of second level needed
      if (updatedependency.contains(".") && currentVersion.contains(".")) {
        final int majorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[0]);
        final int minorDependencyVersion = Integer.parseInt(updatedependency.split("\\.")[1]);
        final int majorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[0]);
        final int minorCurrentVersion = Integer.parseInt(currentVersion.split("\\.")[1]);
        
        if (majorCurrentVersion > majorDependencyVersion
                || (majorCurrentVersion == majorDependencyVersion && minorCurrentVersion >= minorDependencyVersion)) {
          return true;
        } else {
          final String dependencyVersion = String.format("%02d.%02d", majorDependencyVersion, minorDependencyVersion);
          messagePanel.warning(Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_message(currentVersion, updateVersion, updType.getDisplayName(), dependencyVersion).replace("<br>", " "));
          OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                  Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_message(currentVersion, updateVersion, updType.getDisplayName(), dependencyVersion),
                  Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_title(), JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
    }

    return true;
  }
  
  /**
   * Same warning pair as the other dependency checks, with the fixed text "01.00" instead of a
   * dependency version read from the update information.
   */
  private void osDependencyInfo(final String currentVersion, final String updateVersion, final UpdType updType) {
    messagePanel.warning(Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_message(currentVersion, updateVersion, updType.getDisplayName(), "01.00").replace("<br>", " "));
    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
            Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_message(currentVersion, updateVersion, updType.getDisplayName(), "01.00"),
            Bundle.UpdateExtenderFirmwareInnerPanel_os_dependency_title(), JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Goes through each unreachable IP-CPU type whose firmware information is known. Images larger
   * than 2,500,000 bytes are removed from updateItems after a warning; smaller ones stay in the
   * run after an informational notice. Choosing option 1, the cancel label of showOptionDialog,
   * aborts the whole run. Types without firmware information are passed over silently and their
   * items stay.
   */
  private FirmwareUpdateException.UpdateState validateAccessibilityOfIpCpus(final TeraSwitchDataModel model, final IpCpuNotReachableMap notReachableMap) {
    for (Map.Entry<UpdType, List<ExtenderNodeData>> entry : notReachableMap.entrySet()) {
      final FirmwareData.FirmwareInformation firmwareInformation = model.getFirmwareData().getFirmwareInformation(entry.getKey());
      if (firmwareInformation != null) {
        if (firmwareInformation.getSize() > 2500000L) {
          updateItems.removeAll(entry.getValue());
          int state = showOptionDialog(Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_title(),
                  Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message2(entry.getKey().getDisplayName()), JOptionPane.WARNING_MESSAGE);
          if (state == 1) {
            return FirmwareUpdateException.UpdateState.ABORTED;
          }
        } else {
          int state = showOptionDialog(Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_title(),
                  Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message1(entry.getKey().getDisplayName()), JOptionPane.INFORMATION_MESSAGE);
          if (state == 1) {
            return FirmwareUpdateException.UpdateState.ABORTED;
          }
        }
      }
    }

    return FirmwareUpdateException.UpdateState.OK;
  }

  @Override
  public final FirmwareUpdateException.UpdateState performUpdate() throws ConfigException, BusyException {
    // The feature is in the lookup only while performUpdateImpl runs; the finally removes it even
    // when an exception escapes.
    UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
    getLookupModifiable().addLookupItem(uff);
    // Starts as WRITE_ERROR, so an exception from performUpdateImpl still ends the progress with
    // the incomplete message.
    FirmwareUpdateException.UpdateState type = FirmwareUpdateException.UpdateState.WRITE_ERROR;

    LOG.log(System.Logger.Level.INFO, "calculate firmware update duration");
    try {
      type = performUpdateImpl();
    } finally {
      getLookupModifiable().removeLookupItem(uff);
      if (type == FirmwareUpdateException.UpdateState.OK) {
        messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_successful(), Constants.Severity.SUCCESS);
      } else {
        messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_incomplete(), Constants.Severity.ERROR);
      }
      // Items are dropped after every run, successful or not, so a new run needs
      // collectUpdateItems again.
      updateItems.clear();
    }

    return type;
  }

  /**
   * Runs in this order: the EXTIMSD notice, IP reachability and its dialogs, then each item with
   * service-mode switching and the write, then restart and version check. valid keeps the last
   * non-OK write result. An ABORTED write stops the loop, and later items get no state.
   */
  private FirmwareUpdateException.UpdateState performUpdateImpl() throws ConfigException, BusyException {
    FirmwareUpdateException.UpdateState errorType;
    int options;
    final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

    List<Validator.MessageType> messages = FirmwareValidator.validateExtMsdFirmware(model);
    if (messages.contains(Validator.MessageType.EXTIMSD)) {
      int state = showOptionDialog(Bundle.UpdateExtenderFirmwareInnerPanel_extimsd_title(), Bundle.UpdateExtenderFirmwareInnerPanel_extimsd_message(), JOptionPane.INFORMATION_MESSAGE);
      // Cancelling or closing the EXTIMSD notice reports VERSION_CHECK, not ABORTED.
      if (state != JOptionPane.YES_OPTION) {
        return FirmwareUpdateException.UpdateState.VERSION_CHECK;
      }
    }

    // Must run before validateAccessibilityOfIpCpus, which may drop unreachable items from
    // updateItems, and before the loop, which uses the map to pick options.
    IpCpuNotReachableMap notReachableMap = isReachableOverIP(model);

    if (validateAccessibilityOfIpCpus(model, notReachableMap) == FirmwareUpdateException.UpdateState.ABORTED) {
      return FirmwareUpdateException.UpdateState.ABORTED;
    }

    if (updateItems.isEmpty()) {
      return FirmwareUpdateException.UpdateState.ERROR; // keine selectionen keine ausführung
    }

    updateStates.clear();
    FirmwareUpdateException.UpdateState valid = FirmwareUpdateException.UpdateState.OK;
    LOG.log(System.Logger.Level.INFO, "starting firmware update");
    model.getFirmwareData().reset(); // clear the firmware data before updating
    for (ExtenderNodeData baseData : updateItems) {
      String name = baseData.getName();
      LOG.log(System.Logger.Level.INFO, "next updateable item: {0}", name);
      // If the name does not end with the expected type, the type replaces the name's last three
      // characters: "ABCDEF" with expected type "XYZ" becomes "ABCXYZ". The write and the IP-CPU
      // name checks below use the adjusted name.
      if (baseData.getExpectedType() != null && baseData.getName() != null) {
        String type = baseData.getExpectedType();
        if (!name.endsWith(type)) {
          name =
                  name.substring(0, name.length() - 3) + type;
        }
      }
      LOG.log(System.Logger.Level.INFO, "preparing update for: {0}", name);
      // As written, beforeUpdateStep returns OK, so every item reaches the write unless it throws.
      errorType = beforeUpdateStep(baseData);
      int level1 = baseData.getLevel1();
      if (errorType == FirmwareUpdateException.UpdateState.OK) {
        options = 0;
        LOG.log(System.Logger.Level.INFO, "starting update for: {0}", name);
        // start update
        startMessage(baseData);
        // ipcpu options
        if (UpdType.EXT_IPCPU_SYS.getDisplayName().equals(name) || UpdType.EXT_IPCPU_APP.getDisplayName().equals(name)
                || UpdType.EXT_IDCPU_SYS.getDisplayName().equals(name) || UpdType.EXT_IDCPU_APP.getDisplayName().equals(name)) {
          final UpdType updType = UpdType.valueOf(baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
          List<ExtenderNodeData> notReachableList = notReachableMap.containsKey(updType) ? notReachableMap.get(updType) : Collections.EMPTY_LIST;
          if (!notReachableList.contains(baseData)) {
            // Reachable IP-CPU and IDCPU system and application modules are written with option
            // value 2. Unreachable ones keep 0 and are logged with port (level1 - 1) * 8 + level2;
            // for example, level1 3 and level2 5 give port 21.
            options = 2;
          } else {
            // ipcpu not reachable
            LOG.log(System.Logger.Level.WARNING, String.format("ipcpu update over matrix (Extender: %s, Name: %s, Port: %d)", baseData.getExtenderName(), name, ((level1 - 1) * 8) + baseData.getLevel2()));
          }
        }
        // Assigned, not combined: a NOT_SUPPORTED module ends up with 16 even if it would have had
        // 2.
        if (baseData.getState() == BaseNodeData.State.NOT_SUPPORTED) {
          options = 16;
        }
        errorType = model.getFirmwareData().updateFirmware(level1, baseData.getLevel2(), baseData.getLevel3(), baseData.getLevel4(), name, options);
        stopMessage(baseData, errorType);
      }
      if (errorType != FirmwareUpdateException.UpdateState.OK) {
        valid = errorType;
      }
      // Every processed item gets an entry, including an aborted one; items after an abort get
      // none, which versionCheck treats as nothing to verify.
      updateStates.put(baseData, errorType);
      if (errorType == FirmwareUpdateException.UpdateState.ABORTED) {
        break;
      }
    }

    // If any write succeeded, the last slot leaves service mode, the extenders are reset and
    // awaited, and only VERSION_CHECK or NOT_INIT_AFTER_UPDATE from versionCheck override valid.
    // oldBaseData is not null here because at least one item went through beforeUpdateStep, and it
    // must stay set until restartExtender has used it.
    if (updateStates.containsValue(FirmwareUpdateException.UpdateState.OK)) {
      messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_verify());
      setServiceModeOffForAllPorts(model, oldBaseData.getLevel1());
      restartExtender(model);
      oldBaseData = null;
      FirmwareUpdateException.UpdateState versionCheckErrorType = versionCheck();
      if (versionCheckErrorType == FirmwareUpdateException.UpdateState.VERSION_CHECK || versionCheckErrorType == FirmwareUpdateException.UpdateState.NOT_INIT_AFTER_UPDATE) {
        valid = versionCheckErrorType;
      }
    } else {
      // With no successful write, versionCheck verifies nothing and returns the last non-OK state
      // in item order.
      setServiceModeOffForAllPorts(model, oldBaseData.getLevel1());
      oldBaseData = null;
      return versionCheck();
    }
    return valid;
  }

  /**
   * Resets the updated extenders, waits for them to go offline, then waits for all items to be
   * online again. With SNMP remote support and remote monitoring enabled, items with remote status
   * move to the front in their original order, so they are reset first. Items that appear twice
   * are taken once.
   */
  private void restartExtender(final TeraSwitchDataModel model) {
    List<ExtenderData> resetList = new ArrayList<>();

    List<ExtenderNodeData> resetItemsList;
    if (model.getConfigMetaData().isSnmpRemoteSupported() && model.getConfigData().getSystemConfigData().getSystemData().isRemMonitor()) {
      resetItemsList = new ArrayList<>();
      int remoteIndex = 0;
      for (ExtenderNodeData end : updateItems) {
        if (! resetItemsList.contains(end)) {
          if (end.getExtenderData().isStatusRemote1() || end.getExtenderData().isStatusRemote2()) {
            resetItemsList.add(remoteIndex++, end);
          } else {
            resetItemsList.add(end);
          }
        }
      }
    } else {
      resetItemsList = updateItems;
    }
    // Aborted items are not reset. SNMP configurations reset each extender once; other
    // configurations reset only those on the last slot, because beforeUpdateStep already reset
    // earlier slots when the slot changed.
    for (ExtenderNodeData end : resetItemsList) {
      // do not reset if update was aborted
      if (updateStates.get(end) == FirmwareUpdateException.UpdateState.ABORTED) {
        continue;
      }

      if (model.getConfigMetaData().isSnmpVersion()) {
        if (! resetList.contains(end.getExtenderData())) {
          reset(end.getLevel1(), end.getLevel2(), 3, end);
          resetList.add(end.getExtenderData());
        }
      } else {
        if ((end.getLevel1() == oldBaseData.getLevel1())) {
          if (! resetList.contains(end.getExtenderData())) {
            reset(end.getLevel1(), end.getLevel2(), 3, end);
            resetList.add(end.getExtenderData());
          }
        }
      }
    }

    try {
      // An interrupt restores the flag, after which every later Thread.sleep throws at once, so
      // both wait loops run through their rounds without pausing.
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }

    // First wait: reset extenders that are null or offline leave the list. Polling stops when all
    // have gone, or after 12 rounds of 5 seconds, when resetCount reaches 60.
    int resetCount = 0;
    do {
      // reload extender data
      try {
        model.reloadExtenderData();
      } catch (ConfigException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      } catch (BusyException ex) {
        LOG.log(System.Logger.Level.WARNING, "", ex);
      }

      Iterator<ExtenderData> iter = resetList.iterator();
      while (iter.hasNext()) {
        ExtenderData extenderData = iter.next();
        if (extenderData == null || !extenderData.isStatusOnline()) {
          iter.remove();
        }
      }

      resetCount += 5;
      try {
        Thread.sleep(5000);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    } while (!resetList.isEmpty() && resetCount < 60);

    resetList.clear();

    // Second wait: every update item, including failed ones, must report online. It polls every 5
    // seconds for up to 60 plus getUpdateTime seconds; with the default 20 that is 80 seconds, or
    // 16 rounds.
    int counter = 0;
    int updateTime = getUpdateTime(model);
    boolean notInitialized;
    // check device online status
    do {
      notInitialized = false;
      counter += 5;
      
      try {
        Thread.sleep(5000);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
      
      // reload extender data
      try {
        model.reloadExtenderData();
      } catch (ConfigException ex) {
        LOG.log(System.Logger.Level.ERROR, "", ex);
      } catch (BusyException ex) {
        LOG.log(System.Logger.Level.WARNING, "", ex);
      }

      for (BaseNodeData baseData : updateItems) {
        if (baseData instanceof ExtenderNodeData) {
          ExtenderNodeData extenderNodeData = (ExtenderNodeData) baseData;
          if (extenderNodeData.getExtenderData() == null || !extenderNodeData.getExtenderData().isStatusOnline()) {
            notInitialized = true;
          }
        }
      }
    } while (notInitialized && counter < (60 + updateTime));
  }

  /**
   * Turns service mode off once per port key "level1_level2" among the items on the given slot,
   * then for the slot itself. A key is recorded only after success, so a failed port is tried
   * again for a later item on it. Errors are logged and do not stop the remaining ports.
   */
  private void setServiceModeOffForAllPorts(final TeraSwitchDataModel model, final int slot) {
    List<String> keys = new ArrayList<>();
    for (BaseNodeData baseData : updateItems) {
      if (slot == baseData.getLevel1()) {
        String key = String.format("%d_%d", baseData.getLevel1(), baseData.getLevel2());
        if (! keys.contains(key)) { 
          try {
            model.setServiceMode(baseData.getLevel1(), baseData.getLevel2(), false);
            LOG.log(System.Logger.Level.INFO, "ServiceMode off for {0}", key);
            keys.add(key);
          } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
          }
        }
      }
    }

    try {
      model.setServiceMode(slot, false);
    } catch (ConfigException | BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
    }
  }

  /**
   * Tests only IPCPU and IDCPU system and application modules; no other item enters the map. An
   * IPCPU system module is marked unreachable without a probe, and warned about, when the
   * application firmware on its port sorts below "01.02" as a string. Otherwise the IP
   * configuration is read and a TCP connection to port 8000 is tried with a 3000 ms timeout. A
   * failed connection, an unreadable configuration or a Config or BusyException marks the module
   * unreachable.
   */
  private IpCpuNotReachableMap isReachableOverIP(TeraSwitchDataModel model) {
    IpCpuNotReachableMap notReachableMap = new IpCpuNotReachableMap();

    for (ExtenderNodeData end : updateItems) {
      // Check accessability (IP)
      final UpdType updType = UpdType.valueOf(end.getLevel1(), end.getLevel2(), end.getLevel3(), end.getName());
      if (UpdType.EXT_IPCPU_SYS == updType || UpdType.EXT_IPCPU_APP == updType || UpdType.EXT_IDCPU_SYS == updType || UpdType.EXT_IDCPU_APP == updType) {
        ExtenderData extenderData = end.getExtenderData();
        final int level1 = end.getLevel1();
        final int level2 = end.getLevel2();

        if (UpdType.EXT_IPCPU_SYS == updType) {
          try {
            final ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, UpdType.EXT_IPCPU_APP.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd != null && mfd.getVersion() != null && mfd.getVersion().compareTo("01.02") < 0) {
              notReachableMap.add(updType, end);
              if (UpdType.EXT_IPCPU_SYS == updType) {
                final String message = Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notsupported("01.02", end.getExtenderName(), String.valueOf(end.getPort()));
                messagePanel.warning(message);
                LOG.log(System.Logger.Level.WARNING, message);
              }

              continue;
            }
          } catch (BusyException ex) {
            notReachableMap.add(updType, end);
            String message = Bundle.UpdateExtenderFirmwareInnerPanel_version_error(end.getExtenderName(), String.valueOf(end.getPort()));
            messagePanel.stopProgress(message, Constants.Severity.ERROR);
            LOG.log(System.Logger.Level.ERROR, message);
            continue;
          }
        }

        try {
          messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_checkreachability(end.getExtenderName(), String.valueOf(end.getPort())));
          if (IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData)) {
            final String ipAddress = IpUtil.getAddressString(extenderData.getIpCpuConfigData().getIpAddress());
            // The socket only probes the connection; try-with-resources closes it at once.
            try (Socket socket = new Socket()) {
              socket.connect(new InetSocketAddress(ipAddress, 8000), 3000);
              String message = Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_reachable(ipAddress, end.getExtenderName(), String.valueOf(end.getPort()));
              messagePanel.stopProgress(message, Constants.Severity.INFO);
            } catch (IOException ex) {
              // ipcpu not reachable
              notReachableMap.add(updType, end);
              String message = Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable(ipAddress, end.getExtenderName(), String.valueOf(end.getPort()));
              messagePanel.stopProgress(message, Constants.Severity.WARNING);
              // Application modules get an extra note after the warning.
              if (UpdType.EXT_IPCPU_APP.getDisplayName().equals(end.getName()) || UpdType.EXT_IDCPU_APP.getDisplayName().equals(end.getName())) {
                messagePanel.info(Bundle.UpdateExtenderFirmwareInnerPanel_ipupdate_notreachable_message3());
              }
              LOG.log(System.Logger.Level.WARNING, message);
            }
          } else {
            // ipcpu not reachable
            notReachableMap.add(updType, end);
          }
        } catch (ConfigException | BusyException ex) {
          // ipcpu not reachable
          notReachableMap.add(updType, end);
          String message = Bundle.UpdateExtenderFirmwareInnerPanel_config_error(end.getExtenderName(), String.valueOf(end.getPort()));
          messagePanel.stopProgress(message, Constants.Severity.WARNING);
          LOG.log(System.Logger.Level.WARNING, message);
        }
      }
    }
    return notReachableMap;
  }

  /**
   * Offers the continue and cancel labels as options 0 and 1, with cancel preselected. The result
   * is the index of the chosen option, which callers compare against 1 or YES_OPTION.
   */
  private int showOptionDialog(final String title, final String message, final int severity) {
    Object[] options = {Bundle.UpdateExtenderFirmwareInnerPanel_dialog_option_continue(), Bundle.UpdateExtenderFirmwareInnerPanel_dialog_option_cancel()};

    return OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(),
            message,
            title,
            JOptionPane.YES_NO_OPTION,
            severity,
            null,
            options,
            options[1]);
  }

  /**
   * Resets through the external read-write model for slot level1. A failure is reported in the
   * message panel with the transformed RESTART_ERROR or BUSY_ERROR text, and the method returns
   * false.
   */
  protected boolean reset(final int level1, final int level2, final int level3, final ExtenderNodeData end) {
    LOG.log(System.Logger.Level.INFO, MessageFormat.format("reset {0}_{1}_{2}", level1, level2, level3));
    try {
      TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
      TeraSwitchDataModel externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(model, level1, 0, 0, TeraConstants.CpuType.DEFAULT, false);
      externalModel.reset(level1, level2, level3);
      return true;
    } catch (ConfigException ex) {
      messagePanel.error(Bundle.UpdateExtenderFirmwareInnerPanel_reset_error(UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.RESTART_ERROR), end.getExtenderName(), String.valueOf(end.getPort())));
    } catch (BusyException ex) {
      messagePanel.error(Bundle.UpdateExtenderFirmwareInnerPanel_reset_error(UpdateStateTransformer.INSTANCE.transform(FirmwareUpdateException.UpdateState.BUSY_ERROR), end.getExtenderName(), String.valueOf(end.getPort())));
    }
    
    return false;
  }

  /**
   * Casts to ExtenderNodeData; the callers in this class pass items of updateItems, which have
   * that type.
   */
  private void startMessage(final BaseNodeData bnd) {
    ExtenderNodeData end = (ExtenderNodeData) bnd;
    messagePanel.startProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_started(bnd.getDisplayName(), end.getExtenderName(), String.valueOf(end.getPort())));
  }

  /**
   * NOT_SUPPORTED is reported at info severity like a success; every other non-OK state is
   * reported as an error that names the transformed state.
   */
  private void stopMessage(final BaseNodeData bnd, final FirmwareUpdateException.UpdateState errorType) {
    ExtenderNodeData end = (ExtenderNodeData) bnd;
    if (errorType == FirmwareUpdateException.UpdateState.OK) {
      messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_finished(bnd.getDisplayName(), end.getExtenderName(), String.valueOf(end.getPort())), Constants.Severity.INFO);
    } else if (errorType == FirmwareUpdateException.UpdateState.NOT_SUPPORTED) {
      messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_notsupported(bnd.getDisplayName(), end.getExtenderName(), String.valueOf(end.getPort())), Constants.Severity.INFO);
    } else {
      messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_update_failed(bnd.getDisplayName(), end.getExtenderName(), String.valueOf(end.getPort()), 
              UpdateStateTransformer.INSTANCE.transform(errorType)), Constants.Severity.ERROR);
    }
  }

  /**
   * Switches service mode only for the first item or when the item's port differs from that of
   * oldBaseData. On a slot change the old slot first leaves service mode and, outside SNMP
   * versions, each distinct extender id on it is reset. Example: items on ports (1,1), (1,1),
   * (1,2), (2,1) switch on the first, third and fourth; the fourth also turns slot 1 off and
   * resets it. oldBaseData is updated for each item that completes. A BusyException from
   * setServiceMode propagates.
   */
  private FirmwareUpdateException.UpdateState beforeUpdateStep(final ExtenderNodeData baseData) throws BusyException {
    FirmwareUpdateException.UpdateState errorType = FirmwareUpdateException.UpdateState.OK;

    try { // wait 2500 milliseconds after switching on the service mode
      if ((oldBaseData == null && baseData != null)
              || (oldBaseData != null && baseData != null && (oldBaseData.getLevel1() != baseData.getLevel1() || oldBaseData.getLevel2() != baseData.getLevel2()))) {

        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (oldBaseData != null && oldBaseData.getLevel1() != baseData.getLevel1()) {
          setServiceModeOffForAllPorts(model, oldBaseData.getLevel1());
          if (!model.getConfigMetaData().isSnmpVersion()) {
            List<Integer> resetList = new ArrayList<>();
            for (ExtenderNodeData end : updateItems) {
              if (end.getLevel1() == oldBaseData.getLevel1()) {
                if (! resetList.contains(end.getId())) {
                  reset(end.getLevel1(), end.getLevel2(), 3, end);
                  resetList.add(end.getId());
                }
              }
            }
            resetList.clear();
          }
        }

        model.setServiceMode(baseData.getLevel1(), baseData.getLevel2(), true);
        LOG.log(System.Logger.Level.INFO, "ServiceMode on for {0}", baseData.getLevel1() + "_" + baseData.getLevel2());
        // A pending interrupt skips the wait.
        if (!Thread.currentThread().isInterrupted()) {
          Thread.sleep(2500);
        }
      }
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    } catch (ConfigException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
    }

    oldBaseData = baseData;

    return errorType;
  }

  /**
   * Disables the same controls as the reload button but runs the loader on the calling thread;
   * injectUpdates enables the nodes and the update button again.
   */
  public void reload(final AbstractTaskPanePanel parent, final boolean verbose, final FirmwareData.CacheRule cacheRule) {
    if (updateButton != null) {
      updateButton.setForceDisabled(true);
    }
    setNodesEnabled(false);
    new ExtFirmwareLoader(parent, verbose, cacheRule).run();
  }

  /**
   * Rebuilds the overview popup's per-type selection entries. The previous entries and the
   * separator are removed. Then one SelectAction per distinct selectable module name under the
   * rows' BaseNode children is added after the separator, in order of first appearance. A row that
   * fails is logged and skipped.
   */
  @Override
  protected void createContextMenu() {
    // remove old menu items
    for (JMenuItem menuItem : additionalPopupMenuItems) {
      overview.getPopupMenu().remove(separator);
      overview.getPopupMenu().remove(menuItem);
    }
    List<String> firmwareTypes = new ArrayList<>();
    for (int row = 0; row < getTableModel().getRowCount(); row++) {
      // here an error could be caught on an entry
      try {
        Node node = Visualizer.findNode(getTableModel().getValueAt(row, 0));
        if (node instanceof BaseNode) {
          for (Node childNode : node.getChildren().getNodes()) {
            BaseNodeData baseData = childNode.getLookup().lookup(BaseNodeData.class);

            if (baseData != null && baseData.isSelectable() && ! firmwareTypes.contains(baseData.getName())) {
              firmwareTypes.add(baseData.getName());
            }
          }
        }
      } catch (Exception ex) {
        LOG.log(System.Logger.Level.WARNING, "", ex);
      }
    }

    if (!firmwareTypes.isEmpty()) {
      overview.getPopupMenu().add(separator);
      for (String name : firmwareTypes) {
        Action action = new SelectAction(Bundle.UpdateExtenderFirmwareInnerPanel_select(name), overview, name);
        additionalPopupMenuItems.add(overview.getPopupMenu().add(action));
      }
    }
  }

  /**
   * Verifies each item whose write reported OK. An online extender must now report the update
   * version, read without cache, or it becomes VERSION_CHECK; an offline one becomes
   * NOT_INIT_AFTER_UPDATE, and both are written back. A BusyException leaves the item OK. Returns
   * the last non-OK state in item order: OK, offline and WRITE_ERROR give WRITE_ERROR, which
   * performUpdateImpl does not take over. The status-bar indicator is in the lookup only during
   * the check.
   */
  private UpdateState versionCheck() {
    UpdateState errorType = UpdateState.OK;
    StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.UpdateExtenderFirmwareInnerPanel_versioncheck());
    getLookupModifiable().addLookupItem(componentProvider);
    TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
    try {
      for (ExtenderNodeData end : updateItems) {
        UpdateState localErrorType = updateStates.get(end);
        if (localErrorType == FirmwareUpdateException.UpdateState.OK) {
          if (end.getExtenderData() != null && end.getExtenderData().isStatusOnline()) {
            try {
              ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(end.getLevel1(), end.getLevel2(), end.getLevel3(), FirmwareData.CacheRule.NO_CACHE);
              if (!end.getUpdateVersion().equals(mfd.getVersion())) {
                LOG.log(System.Logger.Level.INFO, MessageFormat.format("{0}_{1}_{2}: Version not equal (curVersion: {3} - updVersion: {4}). Update Failed", end.getLevel1(), end.getLevel2(), end.getLevel3(), mfd.getVersion(), end.getUpdateVersion()));
                localErrorType = FirmwareUpdateException.UpdateState.VERSION_CHECK;
                updateStates.put(end, FirmwareUpdateException.UpdateState.VERSION_CHECK);
                messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_versioncheck_failed(end.getExtenderName(), end.getDisplayName(), String.valueOf(end.getPort()), end.getUpdateVersion(), mfd.getVersion()), Constants.Severity.ERROR);
              }
            } catch (BusyException ex) {
              LOG.log(System.Logger.Level.ERROR, "", ex);
            }
          } else {
            localErrorType = FirmwareUpdateException.UpdateState.NOT_INIT_AFTER_UPDATE;
            updateStates.put(end, FirmwareUpdateException.UpdateState.NOT_INIT_AFTER_UPDATE);
            messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_versioncheck_notinit(end.getExtenderName(), String.valueOf(end.getPort())), Constants.Severity.ERROR);
          }
        }

        if (localErrorType != null && localErrorType != FirmwareUpdateException.UpdateState.OK) {
          errorType = localErrorType;
        }
      }
      if (errorType != FirmwareUpdateException.UpdateState.OK) {
        messagePanel.stopProgress(Bundle.UpdateExtenderFirmwareInnerPanel_verify_finished(), Constants.Severity.INFO);
      }
    } finally {
      getLookupModifiable().removeLookupItem(componentProvider);
    }
    
    return errorType;
  }

  /**
   * Returns the largest "updatetime" value across all update information entries, never below 20;
   * entries of 15 and 45 give 45. A non-numeric value throws NumberFormatException.
   */
  private int getUpdateTime(final TeraSwitchDataModel model) {
    int updateTime = 20;
    Map<String, Map<String, String>> updateInfo = model.getFirmwareData().getUpdateInformation();
    for (Map<String, String> entry : updateInfo.values()) {
      if (entry.containsKey("updatetime")) {
        String value = entry.get("updatetime");
        int i = Integer.parseInt(value);
        if (i > updateTime) {
          updateTime = i;
        }
      }
    }

    return updateTime;
  }

  /**
   * Queued on the Swing event thread. Deselect is the first and default option, so YES_OPTION
   * deselects all items through the selection manager; any other answer keeps the selection.
   */
  private void showDeselectMessage() {
    SwingUtilities.invokeLater(() -> {
      Object[] options = {
        Bundle.UpdateExtenderFirmwareInnerPanel_autoselect_btn_deselect(),
        Bundle.UpdateExtenderFirmwareInnerPanel_autoselect_btn_keep()
      };

      int state = OptionPane.showOptionDialog(WindowManager.getInstance().getMainFrame(),
              Bundle.UpdateExtenderFirmwareInnerPanel_autoselect_message(),
              Bundle.UpdateExtenderFirmwareInnerPanel_autoselect_title(),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE,
              null,
              options,
              options[0]);

      if (state == JOptionPane.YES_OPTION) {
        ExtenderItemSelectionManager selectionManager = getLookupModifiable().getLookup().lookup(ExtenderItemSelectionManager.class);
        if (selectionManager != null) {
          selectionManager.deselectAll();
        }
      }
    });
  }

  /**
   * Tears the tree down after the superclass. It clears cached children when they support it,
   * destroys the child and root nodes, detaches the refresh listener and empties the run state,
   * leaving rootNode null so the next updateNodes builds a fresh tree. An IOException from
   * destroying a node is logged, and the steps after it are skipped.
   */
  @Override
  public void removeNotify() {
    super.removeNotify();

    try {
      updateItems.clear();
      // Anzahl Hinzugefügter Menues leeren
      additionalPopupMenuItems.clear();

      Node node = getExplorerManager().getRootContext();
      Node[] nodes;
      // clear the caches
      Children children = node.getChildren();
      if (children instanceof AbstractChildren.Clearable) {
        ((AbstractChildren.Clearable) children).clear();
      }

      nodes = children.getNodes();
      for (Node n : nodes) {
        n.destroy();
      }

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

      // A new service replaces the one the destroyed children used, and updateNodes passes it to
      // the next ExtenderChildren.
      refreshService = new RefreshNodeService(RefreshNodeService.Mode.UPDATE);
      oldBaseData = null;
      getExplorerManager().setRootContext(Node.EMPTY);
    } catch (IOException ex) {
      LOG.log(System.Logger.Level.WARNING, "", ex);
    }
  }

  /**
   * Reloads extender firmware data with reload type EXTENDER_LOCAL and the given cache rule. After
   * the base class injects the updates, it builds or refreshes the nodes and enables the nodes and
   * the update button that reload and the reload button disabled.
   */
  public final class ExtFirmwareLoader extends FirmwareLoader {

    public ExtFirmwareLoader(final AbstractTaskPanePanel panel, boolean verbose, FirmwareData.CacheRule cacheRule) {
      super(panel, verbose, FirmwareData.ReloadType.EXTENDER_LOCAL, cacheRule);
    }

    @Override
    protected void injectUpdates() {
      super.injectUpdates();
      UpdateExtenderFirmwareInnerPanel.this.updateNodes();
      UpdateExtenderFirmwareInnerPanel.this.setNodesEnabled(true);

      if (UpdateExtenderFirmwareInnerPanel.this.updateButton != null) {
        UpdateExtenderFirmwareInnerPanel.this.updateButton.setForceDisabled(false);
      }
    }
  }
  
  /**
   * Groups the modules found unreachable by update type. add creates the list on first use and
   * keeps duplicates and insertion order.
   */
  private static final class IpCpuNotReachableMap extends HashMap<UpdType, List<ExtenderNodeData>> {
    public void add(final UpdType updType, final ExtenderNodeData end) {
      final List<ExtenderNodeData> list;
      if (containsKey(updType)) {
        list = get(updType);
      } else {
        list = new ArrayList<>();
        put(updType, list);
      }

      list.add(end);
    }
  }

}
