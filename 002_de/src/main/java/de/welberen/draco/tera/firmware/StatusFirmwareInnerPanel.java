/*
 * Shows matrix firmware status as a tree table with the property columns type, ports, serial,
 * current version and status. initComponent posts updateNodes to the TeraRequestProcessor and then
 * builds the outline view. The first updateNodes call creates a MatrixChildren root. Later calls
 * refresh the nodes through the shared RefreshNodeService. removeNotify clears and destroys the
 * child nodes and resets matrixChildren, so the next updateNodes builds a new root.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.treetable.ExtOutlineView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.renderer.FirmwareRowHeaderRenderer;
import de.welberen.draco.tera.firmware.renderer.StatusTreeTableCellRenderer;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.table.TableCellRenderer;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class StatusFirmwareInnerPanel  extends AbstractFirmwarePanel {
    private final static System.Logger LOG = System.getLogger(StatusFirmwareInnerPanel.class.getName());
    /**
     * Pairs of property name and display name, flattened into one array. It is read once in
     * initComponent, so setPropertyColumns only takes effect when called before that.
     */
    private String[] namesAndDisplayNames;
    
    private String name;
    private String cornerText;

    private ExtOutlineView overview;
    private MatrixChildren   matrixChildren;
    private final Lock lock = new ReentrantLock();
    /**
     * Created in STATUS mode and passed to MatrixChildren, so a refresh() here reaches the nodes
     * that the children created.
     */
    private RefreshNodeService refreshService;

    public StatusFirmwareInnerPanel(final LookupModifiable lookupModifiable) {
       this(lookupModifiable, Bundle.StatusFirmwareInnerPanel_name(), Bundle.StatusFirmwareInnerPanel_slot()); // NOI18N
    }

    public StatusFirmwareInnerPanel(final LookupModifiable lookupModifiable, final String name, final String cornerText) {
        super(lookupModifiable);
        this.name = name;
        this.cornerText = cornerText;
        refreshService = new RefreshNodeService(RefreshNodeService.Mode.STATUS);
        // Zur Zeit sollen nur diese Spalten angezeigt werden.
        namesAndDisplayNames =  new String[] {
            "type",    Bundle.StatusFirmwareInnerPanel_column_type(),    // NOI18N
            "ports",   Bundle.StatusFirmwareInnerPanel_column_ports(),   // NOI18N
            "serial",  Bundle.StatusFirmwareInnerPanel_column_serial(),  // NOI18N
            "currentVersionWithPrefix",  Bundle.StatusFirmwareInnerPanel_column_currentVersion(),  // NOI18N
            "status",  Bundle.StatusFirmwareInnerPanel_column_status(),  // NOI18N
        };
        setLayout(new BorderLayout());
    }
    
    @Override
    public void initComponent() {
        // Node building is posted before the view is created below, so it runs on the request
        // processor rather than in this method.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(this::updateNodes);
        
        overview = CommonTableUtility.createTreeTableView(name,cornerText, 
                                                          new FirmwareRowHeaderRenderer());
        overview.setPropertyColumns(namesAndDisplayNames);
        // Column 0 gets a minimum width of 150.
        overview.getOutline().getColumnModel().getColumn(0).setMinWidth(150);
        // expand the tree during initialisation
        overview.setExpanded(true);
        
        // The current default renderers for Node.Property and Object cells are wrapped through the
        // overridable factory, which by default adds a StatusTreeTableCellRenderer.
        overview.getOutline().setDefaultRenderer(Node.Property.class, createDefaultTableCellRenderer (overview.getOutline().getDefaultRenderer(Node.Property.class)));
        overview.getOutline().setDefaultRenderer(Object.class,        createDefaultTableCellRenderer (overview.getOutline().getDefaultRenderer(Object.class     )));
        
        add(overview, BorderLayout.CENTER);
    }

    protected ExtOutlineView getOverview(){
        return overview;
    }

    protected void reload(final AbstractTaskPanePanel parent, final boolean verbose, final FirmwareData.CacheRule cacheRule){
        // Loads MATRIX firmware data under the given cache rule. The loader's injectUpdates hook
        // is pointed at updateNodes, so the tree is rebuilt or refreshed after loading.
        FirmwareLoader loader = new FirmwareLoader(parent, verbose, FirmwareData.ReloadType.MATRIX, cacheRule) {
            @Override
            protected void injectUpdates() {
                updateNodes();
            }
        };
        // Runs synchronously on the calling thread.
        loader.run();
    }
    
    public void setPropertyColumns(final String... namesAndDisplayNames) {
        this.namesAndDisplayNames = namesAndDisplayNames;
    }
    
    public void updateNodes() {
        try 
        {
            // The lock makes concurrent updateNodes calls, from the posted task and from reload,
            // take turns.
            lock.lock(); // removeNotify() resets matrixChildren thus requires sync.
            
            if(matrixChildren == null)
            {
                // The first call wraps a new MatrixChildren in MATRIX_STATUS mode in a plain root
                // node and installs it as the explorer root.
                Node rootNode = new AbstractNode(matrixChildren = new MatrixChildren(getLookupModifiable(), refreshService, MatrixNode.Mode.MATRIX_STATUS));
                getExplorerManager().setRootContext(rootNode);
            }
            else
            {
                // Later calls only refresh the existing nodes, and they expand every node from the
                // root again if the view is flagged as expanded.
                refreshService.refresh();
                if (getOverview().isExpanded()) {
                    getOverview().expandAll(getExplorerManager().getRootContext());
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * A protected hook, so subclasses can supply their own cell renderer around each default one.
     */
    protected TableCellRenderer createDefaultTableCellRenderer (TableCellRenderer renderer)
    {
        return new StatusTreeTableCellRenderer(renderer);
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify(); 
        
        // clear and destroy the current child nodes
        try {
            Node node = getExplorerManager().getRootContext();
            Children children = node.getChildren();
            // Clearable children are cleared first, and any nodes they still report are destroyed
            // afterwards.
            if (children instanceof AbstractChildren.Clearable) {
                AbstractChildren.Clearable clearable = (AbstractChildren.Clearable) children;
                clearable.clear();
            }
            for (Node n : children.getNodes()) 
            {
                n.destroy();
            }
            // Reset only on success. If destroy throws an IOException, the error is logged, the
            // remaining nodes are not destroyed and matrixChildren keeps the old root.
            matrixChildren = null;
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex); // NOI18N
        }
    }
}
