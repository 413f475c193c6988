/*
 * Shows the CPU definitions as a tree table with a detail assignment view, and puts itself into
 * the shared lookup while it is visible. createOverview builds the tree table: rows come from
 * CpuDataChildFactory and are filtered through recursiveFilter, and a matrix-view context action
 * is added only for switch data models. updateImpl reloads configuration from a switch model and
 * reports failures in dialogs. removeNotify destroys the tree table and drops the reference to it.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.comparator.StringComparatorIgnoreCase;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.treetable.TreeTableOverview;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.swing.etable.QuickFilter;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public final class JPanelCpu extends AbstractDefinitionPanel<CpuData> {
    
    public final static String PARENT_NAME = "DEFINITION_CPU_OVERVIEW"; // NOI18N
    public final static String NAME = "DEFINITION_CPU"; // NOI18N
    
    /**
     * Kept so removeNotify can destroy it; null before createOverview runs and again after
     * removeNotify.
     */
    private TreeTableOverview<CpuData> overview;
    
    public JPanelCpu(LookupModifiable lookupModifiable) {
        super(NAME, "Definition.Cpu.Title", lookupModifiable);
        // Registers this panel in the lookup on show and removes it on hide, so lookup consumers
        // only see it while its tab is visible.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                getLookupModifiable().replaceLookupItem(JPanelCpu.this);
            }
            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelCpu.this);
            }
        });
    }
    
    @Override
    protected boolean isTitleEnabled() {
        // don't show Title, because we're already within tab with title
        return false;
    }

    @Override
    protected ObjectView<CpuData> createDetail(AbstractTaskPanePanel panel) {
        return new CpuAssignment(getLookupModifiable(), getModel(), getObjectReference(), panel);
    }
    
    @Override
    protected ObjectView<CpuData> createOverview() {
        overview = new TreeTableOverview<CpuData>(getLookupModifiable(), getObjectReference(), CpuData.class) {
            @Override
            protected ChildFactory createNodeChildren() {
                // Root rows come from the factory built with this panel's lookup; the second
                // argument is passed as null.
                return new CpuDataChildFactory(JPanelCpu.this.getLookupModifiable(), null);
            }
            
            @Override
            public QuickFilter getQuickFilter(final String filterString) {
                // A row is kept if the node itself matches, any descendant matches (first call) or
                // any ancestor matches (second call). So a matching child keeps its parent
                // visible, and the children of a match stay visible too. Rows that are not
                // CpuDataNode are always hidden.
                return (final Object o) -> {
                    if (o instanceof CpuDataNode) {
                        return recursiveFilter((CpuDataNode) o, filterString, true) || recursiveFilter((CpuDataNode) o, filterString, false);
                    }

                    return false;
                };
            }
        };
        
        // The matrix view action is offered only when the model is a SwitchDataModel.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(
                getLookupModifiable(), 
                overview.getTable()
            ));
        }
        
        overview.setEditModeTitle(NbBundle.getMessage(JPanelCpu.class, "CpuAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(JPanelCpu.class, "CpuAssignment.applycancelvalidator.message"));
        
        // Key 1 gets a case-insensitive string ordering in place of the table's default
        // comparator.
        Map<Integer, Comparator> map = new HashMap<Integer, Comparator>();
        map.put(1, StringComparatorIgnoreCase.INSTANCE);
        overview.setCustomComparator(map);
        
        return overview;
    }
    
    /**
     * Returns true when the node's id as decimal text, or its lower-cased name, contains
     * filterString. Otherwise, with down set, it searches all descendants; without it, it walks
     * parent by parent until it reaches a node that is not a CpuDataNode. Example: filter "12"
     * matches id 112 directly, and a node with id 5 whose child has id 12 matches through the
     * downward search. A node without CpuData in its lookup yields false without looking further.
     */
    private boolean recursiveFilter(final CpuDataNode node, final String filterString, final boolean down) {
        boolean valid = false;

        final CpuData cpuData = node.getLookup().lookup(CpuData.class);
        if (cpuData != null) {
            valid = String.valueOf(cpuData.getId()).toLowerCase().contains(filterString) || cpuData.getName().toLowerCase().contains(filterString);
            if (!valid) {
                if (down) {
                    final Children children = node.getChildren();
                    for (final Node n : children.getNodes()) {
                        if (n instanceof CpuDataNode) {
                            // |= keeps a true found in any earlier child; the loop still visits
                            // the remaining siblings.
                            valid |= recursiveFilter((CpuDataNode) n, filterString, true);
                        }
                    }
                } else {
                    final Node parent = node.getParentNode();
                    if (parent instanceof CpuDataNode) {
                        // The upward search follows a single chain, so the ancestor's result is
                        // the whole answer.
                        valid = recursiveFilter((CpuDataNode) parent, filterString, false);
                    }
                }
            }
        }
        return valid;
    }
    
    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel can reload; for any other model this method does nothing.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
        
        // The guard plus nulling makes a repeated removeNotify skip the destroy.
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }
}
