/*
 * Shows CPUs and CPU groups as a tree table, with a CpuGroupsAssignment detail view for the
 * selected object. The panel puts itself into the shared lookup while it is shown or its detail is
 * created, and removes itself when hidden. The overview's quick filter keeps a node if it, any
 * descendant or any ancestor matches by ID or name. updateImpl reloads configuration from a switch
 * model, and removeNotify destroys the overview.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

import de.welberen.draco.common.comparator.StringComparatorIgnoreCase;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.treetable.TreeTableOverview;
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

public final class JPanelCpuGroups extends AbstractDefinitionPanel<CpuData> {
    
    public static final String PARENT_NAME = "DEFINITION_CPU_OVERVIEW";
    public static final String NAME = "DEFINITION_CPU_GROUPS";

    /**
     * Kept so that removeNotify can destroy it.
     */
    private TreeTableOverview<CpuData> overview;

    public JPanelCpuGroups(final LookupModifiable lookupModifiable) {
        super(NAME, "Definition.CpuGroups.text", lookupModifiable);
        
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                getLookupModifiable().replaceLookupItem(JPanelCpuGroups.this);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelCpuGroups.this);
            }
            
        });
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected ObjectView<CpuData> createDetail(AbstractTaskPanePanel panel) {
        // This registers the panel even before any componentShown event arrives.
        getLookupModifiable().replaceLookupItem(this);
        return new CpuGroupsAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<CpuData> createOverview() {
        overview = new TreeTableOverview<CpuData>(getLookupModifiable(), getObjectReference(), CpuData.class) {
            
            @Override
            protected ChildFactory createNodeChildren() {
                // A null bean makes this the factory for the top level of the tree.
                return new CpuDataChildFactory(JPanelCpuGroups.this.getLookupModifiable(), null);
            }
            
            @Override
            public QuickFilter getQuickFilter(String filterString) {
                return o -> {
                    if (o instanceof CpuDataNode) {
                        // The first pass searches the node and its descendants, the second the
                        // node and its ancestors. For example, filter "srv" keeps child "srv-01",
                        // its parent group, and that group's parents.
                        return recursiveFilter((CpuDataNode) o, filterString, true) || recursiveFilter((CpuDataNode) o, filterString, false);
                    } else {
                        return false;
                    }
                };
            }
            
        };

        overview.setEditModeTitle(NbBundle.getMessage(CpuGroupsAssignment.class,"CpuGroupsAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(CpuGroupsAssignment.class,"CpuGroupsAssignment.applycancelvalidator.message"));
        
        Map<Integer, Comparator> map = new HashMap<>();
        // Only column index 1 gets a custom comparator, which sorts it ignoring case.
        map.put(1, StringComparatorIgnoreCase.INSTANCE);
        overview.setCustomComparator(map);
        
        return overview;
    }
    
    private boolean recursiveFilter(CpuDataNode node, String filterString, boolean down) {
        boolean valid = false;
        // The bean comes from the singleton lookup that CpuDataNode fills.
        CpuData cpuData = node.getLookup().lookup(CpuData.class);
        if (cpuData != null) {
            // Only the ID and name are lowercased here, so the match ignores case only when
            // filterString is itself lower case.
            valid = String.valueOf(cpuData.getId()).toLowerCase().contains(filterString) || cpuData.getName().toLowerCase().contains(filterString);
            if (!valid) {
                // Going down, the node passes if any child subtree matches; each child is searched
                // in full, even after a match is found.
                if (down) {
                    Children children = node.getChildren();
                    for (Node childNode : children.getNodes()) {
                        if (childNode instanceof CpuDataNode) {
                            valid |= recursiveFilter((CpuDataNode) childNode, filterString, true);
                        }
                    }
                } else {
                    Node parent = node.getParentNode();
                    // Going up, the result is the parent's result, and the walk ends at the first
                    // parent that is not a CpuDataNode.
                    if (parent instanceof CpuDataNode) {
                        return recursiveFilter((CpuDataNode) parent, filterString, false);
                    }
                }
            }
        }
        return valid;
    }
        
    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel is reloaded. A config error is shown in an error pane and a
        // busy model opens the busy dialog; any other model does nothing.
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
        
        // The null check covers removal before createOverview has run or after a previous removal.
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }
    
}
