/*
 * Shows extender firmware status as a tree table whose top level holds matrix nodes with their
 * extender nodes beneath, under the columns name, port, type, device and current version.
 * initComponent builds the outline view, its cell renderers, column widths, an optional row
 * context menu and a legend. reload runs an extender FirmwareLoader whose update hook calls
 * updateNodes. updateNodes builds the node tree on its first call and refreshes or selects in it
 * afterwards. selectExtender records a pending extender that updateNodes then selects, and
 * removeNotify tears the tree down so the next updateNodes builds it again.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.table.util.RowContextMenuAdapter;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.FirmwareLoader;
import de.welberen.draco.tera.firmware.action.OpenExtUnitsViewAction;
import de.welberen.draco.tera.firmware.action.OpenMatrixViewAction;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemSelectionManager;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNodeData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.renderer.ExtenderFirmwareRowHeaderRenderer;
import de.welberen.draco.tera.firmware.renderer.ExtenderTableCellRenderer;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class StatusExtenderFirmwareInnerPanel extends AbstractFirmwarePanel {

    private final static Logger LOG = Logger.getLogger(StatusExtenderFirmwareInnerPanel.class.getName());

    /**
     * Alternating property key and display label, handed to setPropertyColumns.
     */
    private String[] namesAndDisplayNames;

    private String name;

    private String cornerText;
    private ExtOutlineView overview;
    private MatrixChildren matrixChildren;

    private RefreshNodeService refreshService;
    /**
     * Pending selection: set by selectExtender, read and reset to null by selectNode.
     */
    private ExtenderData selectedExtenderData = null;

    /**
     * Defaults the row header name to "ID" and the corner text to "#".
     */
    public StatusExtenderFirmwareInnerPanel(LookupModifiable lookupModifiable) {
        this(lookupModifiable, "ID", "#");
    }

    public StatusExtenderFirmwareInnerPanel(LookupModifiable lookupModifiable, String name, String cornerText) {
        super(lookupModifiable);
        this.name = name;
        this.cornerText = cornerText;
        // STATUS-mode refresh service shared with the MatrixChildren built in updateNodes;
        // removeNotify replaces it with a new one.
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.STATUS);
        
        namesAndDisplayNames = new String[]{
            "name", Bundle.StatusExtenderFirmwareInnerPanel_name(),
            "port", Bundle.StatusExtenderFirmwareInnerPanel_port(),
            "type", Bundle.StatusExtenderFirmwareInnerPanel_type(),
            "device", Bundle.StatusExtenderFirmwareInnerPanel_device(),
            "currentVersion", Bundle.StatusExtenderFirmwareInnerPanel_version(),
        };       

        setLayout(new BorderLayout());
    }

    @Override
    public void initComponent() {
        overview = CommonTableUtility.createTreeTableView(name, cornerText, new ExtenderFirmwareRowHeaderRenderer());
        overview.setPropertyColumns(namesAndDisplayNames);
        overview.setExpanded(true);
        // Each default renderer is wrapped rather than replaced, so ExtenderTableCellRenderer
        // receives the view's own renderer to delegate to.
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));

        // getColumn throws if the outline has fewer than five columns, so these widths depend on
        // the property columns set above.
        TableColumnModel tcm = overview.getOutline().getColumnModel();
        tcm.getColumn(0).setMinWidth(150);
        tcm.getColumn(1).setMinWidth(100);
        tcm.getColumn(2).setMaxWidth(50);
        tcm.getColumn(3).setMaxWidth(70);
        tcm.getColumn(4).setMinWidth(150);

        // The model must be in the lookup; a null result fails at the next line.
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // The context menu is only added when the configuration is not an SNMP version; within it,
        // the extended units action needs a UserRightsFeature that reports admin, and a missing
        // feature counts as non-admin.
        if (!model.getConfigMetaData().isSnmpVersion()) {
            final RowContextMenuAdapter rcma = new RowContextMenuAdapter();
            overview.getOutline().addMouseListener(rcma);
            rcma.addAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getOutline()));

            final UserRightsFeature userRightsFeature = getLookupModifiable().getLookup().lookup(UserRightsFeature.class);
            if(userRightsFeature != null && userRightsFeature.isAdmin()) {
                rcma.addAction(new OpenExtUnitsViewAction<>(getLookupModifiable(), overview.getOutline()));
            }
        }
        
        add(overview, BorderLayout.CENTER);
        
        final JPanelLegend legendPanel = new JPanelLegend();
        legendPanel.setOpaque(true);
        legendPanel.setBackground(UIManager.getColor("buttonPanelBackground"));
        add(legendPanel, BorderLayout.SOUTH);
    }

    protected void reload(AbstractTaskPanePanel parent, boolean verbose, FirmwareData.CacheRule cacheRule) {
        // The injectUpdates override is the hook through which freshly loaded extender firmware
        // data reaches the tree via updateNodes.
        FirmwareLoader loader = new FirmwareLoader(parent, verbose, FirmwareData.ReloadType.EXTENDER, cacheRule) {

            @Override
            protected void injectUpdates() {
                updateNodes();
            }
        };
        loader.run();
    }

    public void updateNodes() {
        // A null matrixChildren means no tree exists yet, either on first use or after
        // removeNotify, so the root node is created here.
        if (matrixChildren == null) {
            Node rootNode = new AbstractNode(matrixChildren = new MatrixChildren(getLookupModifiable(), refreshService, MatrixNode.Mode.EXTENDER_STATUS));
            getExplorerManager().setRootContext(rootNode);
            // Deferred to the event thread so the view has taken the new root before expanding or
            // selecting in it.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (selectedExtenderData != null) {
                        selectNode();
                    } else if (overview.isExpanded()) {
                        overview.expandAll(getExplorerManager().getRootContext());
                    }
                }
            });
        } else {
            // With a pending selection only the selection runs; the refresh and the clearing of
            // the selection manager are skipped.
            if (selectedExtenderData != null) {
                selectNode();
            } else {
                final ExtenderItemSelectionManager selectionManager = getLookupModifiable().getLookup().lookup(ExtenderItemSelectionManager.class);
                if (selectionManager != null) {
                    selectionManager.clear();
                }
                refreshService.refresh();
            }
        }
    }

    private void selectNode() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                // Collapsing first leaves only the path to the target open, which
                // getTreeTableIndex relies on.
                overview.collapseAll(getExplorerManager().getRootContext());

                for (final Node matrixNode : matrixChildren.getNodes()) {
                    for (final Node extenderNode : matrixNode.getChildren().getNodes()) {
                        final ExtenderNodeData data = extenderNode.getLookup().lookup(ExtenderNodeData.class);
                        // A node matches when its ExtenderNodeData holds ExtenderData equal to the
                        // requested one; the break only ends the scan of the current matrix's
                        // extenders.
                        if (selectedExtenderData != null && data != null && selectedExtenderData.equals(data.getExtenderData())) {
                            final TreeNode treeNode = Visualizer.findVisualizer(extenderNode);
                            // A second deferral lets the collapse settle before the expansion, and
                            // expands before the row index is read.
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    overview.expandNode(matrixNode);
                                    overview.expandNode(extenderNode);

                                    if (treeNode != null) {
                                        final int index = getTreeTableIndex(treeNode);
                                        overview.getOutline().changeSelection(index, index, false, false);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
                // Cleared whether or not a match was found, so each request selects at most once.
                selectedExtenderData = null;
            }
        });
    }

    /**
     * Gets a row index by walking up to the root and adding, per level, one plus the child's
     * position in its parent. For example, the second extender of the first matrix gives -1 + 1 +
     * 1 = 1, then 1 + 1 + 0 = 2. That is row 2, after the matrix at row 0 and the first extender
     * at row 1. This holds only while earlier siblings are collapsed and the root row is hidden. A
     * null node yields -1.
     */
    private int getTreeTableIndex(TreeNode node) {
        int index = -1;
        if (node != null) {
            // Children need to sum up to the index
            TreeNode parentNode = node.getParent();
            TreeNode childNode = node;
            while (parentNode != null) {
                // Always add an offset for the current child
                index++;

                // Add index from the parent to the child
                index += parentNode.getIndex(childNode);

                // Move up one level
                childNode = parentNode;
                parentNode = parentNode.getParent();
            }
        }
        return index;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected TableCellRenderer createDefaultTableCellRenderer(TableCellRenderer renderer) {
        // The raw and unchecked warnings are suppressed for this wrapping constructor call.
        return new ExtenderTableCellRenderer(renderer);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        try {
            final Node node = getExplorerManager().getRootContext();
            final Children children = node.getChildren();
            // Clearable children are emptied before each remaining node is destroyed.
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            for (Node n : children.getNodes()) {
                n.destroy();
            }
            // Resetting matrixChildren makes the next updateNodes build a new root, and the new
            // refresh service keeps that tree apart from the old one.
            this.matrixChildren = null;
            this.selectedExtenderData = null;
            this.refreshService = new RefreshNodeService(RefreshNodeService.Mode.STATUS);
            getExplorerManager().setRootContext(Node.EMPTY);
        } catch (IOException e) {
            // An IOException from destroy ends the cleanup here and is only logged.
            LOG.log(Level.WARNING, null, e);
        }
    }

    /**
     * The request is consumed by the next selectNode run that updateNodes triggers, either right
     * away or after the first build of the tree.
     */
    public void selectExtender(ExtenderData extenderData) {
        selectedExtenderData = extenderData;
        updateNodes();
    }
}
