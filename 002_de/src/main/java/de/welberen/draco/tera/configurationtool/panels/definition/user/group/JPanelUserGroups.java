/*
 * Shows user data as a filterable tree table, with a detail view for assigning users to groups.
 * The panel puts itself into the shared modifiable lookup while it is shown and takes itself out
 * when hidden. The overview's quick filter keeps a row when the user's id or name contains the
 * filter text, or when any descendant or ancestor does. An update reloads the switch model's
 * configuration. On removal the overview is destroyed.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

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
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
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

public final class JPanelUserGroups extends AbstractDefinitionPanel<UserData> {

    public static final String PARENT_NAME = "DEFINITION_USER_OVERVIEW";
    public static final String NAME = "DEFINITION_USER_GROUPS";
    private TreeTableOverview<UserData> overview;

    public JPanelUserGroups(final LookupModifiable lookupModifiable) {
        // NAME identifies this panel to the base class; the second argument is a resource key.
        super(NAME, "Definition.UserGroups.text", lookupModifiable);

        // Keeps the lookup entry in step with visibility, so only a visible panel is offered
        // through the lookup.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                getLookupModifiable().replaceLookupItem(JPanelUserGroups.this);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelUserGroups.this);
            }
        });

    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected ObjectView<UserData> createDetail(AbstractTaskPanePanel panel) {
        // Registers this panel in the lookup before the assignment view is built, in the same way
        // componentShown does.
        getLookupModifiable().replaceLookupItem(this);
        return new UserGroupsAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        // The overview is kept in a field so removeNotify can destroy it later.
        overview = new TreeTableOverview<UserData>(getLookupModifiable(), getObjectReference(), UserData.class) {

            @Override
            protected ChildFactory createNodeChildren() {
                return new UserDataChildFactory(getLookupModifiable(), null);
            }

            @Override
            public QuickFilter getQuickFilter(final String filterString) {
                return o -> {
                    if (o instanceof UserDataNode) {
                        // Checks descendants first, then ancestors. For example, with filter
                        // "adm", a child row under a parent named "Admins" fails the downward
                        // search, but the upward search matches the parent, so the child stays
                        // visible.
                        return recursiveFilter((UserDataNode) o, filterString, true) || recursiveFilter((UserDataNode) o, filterString, false);
                    }
                    
                    // Rows whose node is not a UserDataNode never pass the filter.
                    return false;
                };
            }
        };
        overview.setEditModeTitle(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.applycancelvalidator.message"));

        // Column index 1 is sorted with a case-insensitive string comparator.
        Map<Integer, Comparator> map = new HashMap<>();
        map.put(1, StringComparatorIgnoreCase.INSTANCE);
        overview.setCustomComparator(map);

        return overview;
    }


    // Matches if the node itself or, depending on the direction, one of its descendants or ancestors matches.
    private boolean recursiveFilter(final UserDataNode node, final String filterString, final boolean down) {
        // A node without UserData in its lookup yields false without visiting any relatives.
        boolean valid = false;

        final UserData userData = node.getLookup().lookup(UserData.class);
        if (userData != null) {
            // The id is turned into a string, so a numeric filter such as "12" matches ids 12, 112
            // or 120.
            valid = String.valueOf(userData.getId()).toLowerCase().contains(filterString) 
                    || userData.getName().toLowerCase().contains(filterString);
            
            if (valid) {
                return valid;
            }
            if (down) {
                final Children children = node.getChildren();
                for (Node n : children.getNodes()) {
                    if (n instanceof UserDataNode) {
                        // The OR visits every child even after a match, so the whole subtree is
                        // searched.
                        valid |= recursiveFilter((UserDataNode) n, filterString, true);
                    }
                }
            } else {
                // The upward search follows the parent chain and stops at the first parent that is
                // not a UserDataNode.
                final Node n = node.getParentNode();
                if (n instanceof UserDataNode) {
                    return recursiveFilter((UserDataNode) n, filterString, false);
                }
            }
        }
        return valid;
    }

    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel is reloaded; with any other model an update does nothing.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // A configuration error is shown to the user instead of being thrown on.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException bex) {
                // If the model is busy, a busy dialog is shown and no reload happens.
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        // The base class is notified first; then the overview is destroyed. Nulling the field
        // means a second removeNotify skips destroy.
        super.removeNotify();
        
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

}
