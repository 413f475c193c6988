/*
 * Shows I/O extender firmware status as a tree table built from MatrixChildren nodes in IO_STATUS
 * mode. initComponent builds the outline view and fills the node tree on a RequestProcessor
 * thread. reload runs a FirmwareLoader whose injectUpdates hook refreshes the same nodes.
 * updateNodes creates the root once and afterwards only refreshes it through the shared
 * RefreshNodeService, under a lock, because the background task and reload can call it on
 * different threads. removeNotify tears the nodes down and resets ioBoardChildren, so a later
 * updateNodes rebuilds the tree.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.firmware.FirmwareLoader;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.renderer.FirmwareRowHeaderRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusTreeTableCellRenderer;
import de.welberen.draco.tera.firmware.renderer.adapter.IOBoardCellRendererAdapter;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.table.TableCellRenderer;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

@NbBundle.Messages({"StatusIOExtenderFirmwareInnerPanel.column.name=Device;",
    "StatusIOExtenderFirmwareInnerPanel.column.type=Type",
    "StatusIOExtenderFirmwareInnerPanel.column.slot=IO-Slot",
    "StatusIOExtenderFirmwareInnerPanel.column.currentVersion=Version"}
)
public class StatusIOExtenderFirmwareInnerPanel extends AbstractFirmwarePanel {

    private static final System.Logger LOG = System.getLogger(StatusIOExtenderFirmwareInnerPanel.class.getName());
    // Alternating property name and column header pairs, as setPropertyColumns takes them: type
    // under the Type header, currentVersionWithPrefix under Version.
    private String[] namesAndDisplayNames;
    private String name;
    private String cornerText;
    private ExtOutlineView overview;
    // Null until the first updateNodes call and again after removeNotify; whether it is null
    // decides if updateNodes builds or refreshes.
    private MatrixChildren ioBoardChildren;
    private final Lock lock = new ReentrantLock();

    private RefreshNodeService refreshService;

    public StatusIOExtenderFirmwareInnerPanel(final LookupModifiable lookupModifiable) {
        this(lookupModifiable, Bundle.StatusIOExtenderFirmwareInnerPanel_column_name(),
                Bundle.StatusIOExtenderFirmwareInnerPanel_column_slot());
    }

    // Name and cornerText are only stored here; initComponent hands both to
    // CommonTableUtility.createTreeTableView.
    public StatusIOExtenderFirmwareInnerPanel(final LookupModifiable lookupModifiable, final String Name, final String cornerText) {
        super(lookupModifiable);
        this.name = Name;
        this.cornerText = cornerText;
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.STATUS);
        namesAndDisplayNames = new String[]{"type", Bundle.StatusIOExtenderFirmwareInnerPanel_column_type(), "currentVersionWithPrefix", Bundle.StatusIOExtenderFirmwareInnerPanel_column_currentVersion()};
        setLayout(new BorderLayout());
    }

    @Override
    public void initComponent() {
        // populate the nodes in the background
        RequestProcessor.getDefault().post(() -> {
            updateNodes();
        });
        overview = CommonTableUtility.createTreeTableView(name, cornerText, new FirmwareRowHeaderRenderer());
        overview.setPropertyColumns(namesAndDisplayNames);
        overview.setExpanded(true);
        // Both the Node.Property and the Object renderers are wrapped in
        // StatusTreeTableCellRenderer around the outline's existing renderer, so every cell goes
        // through it.
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class, createDefaultTableCellRenderer(overview.getOutline().getDefaultRenderer(Object.class)));
        add(overview, BorderLayout.CENTER);
    }
    
    public void reload(AbstractTaskPanePanel parent, boolean verbose) {
        // The anonymous subclass overrides injectUpdates so the loader's results reach this
        // panel's tree through updateNodes. run() is invoked directly, on the calling thread.
        final FirmwareLoader loader = new FirmwareLoader(parent, verbose, FirmwareData.ReloadType.EXTENDER,
                FirmwareData.CacheRule.NO_CACHE) {
            @Override
            protected void injectUpdates() {
                StatusIOExtenderFirmwareInnerPanel.this.updateNodes();
            }            
        };
        loader.run();
    }

    public void updateNodes() {
        try {
            lock.lock();
            if (ioBoardChildren == null) {
                // The assignment inside the argument stores the new MatrixChildren in the field,
                // so later calls refresh instead of rebuilding.
                Node rootNode = new AbstractNode(ioBoardChildren = new MatrixChildren(getLookupModifiable(), refreshService, MatrixNode.Mode.IO_STATUS));
                getExplorerManager().setRootContext(rootNode);
            } else {
                refreshService.refresh();
                // After a refresh, the whole tree is expanded again if the view is in the expanded
                // state.
                if (overview.isExpanded()) {
                    overview.expandAll(getExplorerManager().getRootContext());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    protected TableCellRenderer createDefaultTableCellRenderer(final TableCellRenderer renderer) {
        return new StatusTreeTableCellRenderer(renderer, new IOBoardCellRendererAdapter(true));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        try {
            final Node node = getExplorerManager().getRootContext();
            final Children children = node.getChildren();

            // Clearable children are emptied before each remaining node is destroyed. If a destroy
            // throws IOException, the loop stops, the exception is logged, and ioBoardChildren
            // stays set.
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
            for (final Node n : children.getNodes()) {
                n.destroy();
            }
            ioBoardChildren = null;
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);   
        }
    }
}
