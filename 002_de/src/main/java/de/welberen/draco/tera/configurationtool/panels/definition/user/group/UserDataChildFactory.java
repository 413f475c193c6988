/*
 * Supplies the child keys for the user/group tree. At the root level (key null) it lists groups
 * that have no primary group. At a group level it lists every entry whose primary group or any
 * additional group equals that group. populate rebuilds the cached items list and createKeys
 * copies it out, and each key becomes a UserDataNode. A model listener for the group,
 * internal-change and status properties repopulates and refreshes on the Swing event thread, so
 * the tree follows additions, removals and membership changes.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;

public class UserDataChildFactory extends ChildFactory.Detachable<UserData> {
    
    /**
     * Used only to report a failed node creation in createNodeForKey.
     */
    private static final System.Logger LOG = System.getLogger(UserDataChildFactory.class.getName());
    /**
     * Gives access to the TeraConfigDataModel through its lookup and is handed on to every child
     * node.
     */
    private final LookupModifiable lm;
    /**
     * Group whose children this factory lists; null selects the root level.
     */
    private final UserData key;
    /**
     * Key cache, rebuilt from scratch by populate and copied out by createKeys.
     */
    private final List<UserData> items = new ArrayList<>();

    public UserDataChildFactory(LookupModifiable lm, UserData key) {
        this.lm = lm;
        this.key = key;
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Registered once per factory in the constructor; the model delivers only these three
        // property names to it.
        model.addPropertyChangeListener(Arrays.asList("UserData.Group", "UserData.InternalChange", "UserData.Status"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Deferring to the Swing event thread makes populate and refresh run there,
                // whatever thread fired the change.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Status values are Integers. A change between two non-zero values that
                        // does not newly set NEW matches none of the three branches and is
                        // ignored.
                        if ("UserData.Status".equals(evt.getPropertyName())) {
                            // the status bit 1073741824 has just been set: a user/group or child node was added
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.User.Status.NEW) && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.User.Status.NEW)) {
                                // populate has to run before refresh so that the recomputed keys
                                // come from the new list.
                                populate();
                                refresh(true);
                                // the status has been reset to zero: a user/group or child node was removed
                            } else if ((Integer.class.cast(evt.getNewValue()) == 0) && (Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.User.Status.DELETE) || Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.User.Status.NEW))) {
                                populate();
                                refresh(true);
                                // the status changed from zero to non-zero or back
                            } else if ((Integer.class.cast(evt.getNewValue()) != 0) && (Integer.class.cast(evt.getOldValue()) == 0)
                                    || (Integer.class.cast(evt.getNewValue()) == 0) && (Integer.class.cast(evt.getOldValue()) != 0)) {
                                populate();
                                refresh(true);
                            }
                        } else if (("UserData.Group".equals(evt.getPropertyName())) || "UserData.InternalChange".equals(evt.getPropertyName())) {
                            populate();
                            refresh(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void addNotify() {
        // Fills the cache when the children are first needed; without it createKeys would return
        // nothing until the first model event.
        super.addNotify();
        populate();
    }

    @Override
    protected boolean createKeys(List<UserData> toPopulate) {
        toPopulate.addAll(items);
        return true;
    }

    private void populate() {
        // Cleared first so that entries that vanished from the model also vanish from the tree.
        items.clear();
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The data manager is queried with the ACTIVE and NEW status constants.
        for (UserData userData : model.getConfigDataManager().getUsersAndGroups(TeraConstants.User.Status.ACTIVE, TeraConstants.User.Status.NEW)) {
            // entries without a group belong to the root node, otherwise the entry must be a member of this group
            if ((((userData.getGroupData() == null) && (key == null))) || containsGroup(userData)) {
                // only add usergroups and not userdata in the root node
                if ((key != null) || (userData.isStatusGroup())) {
                    items.add(userData);
                }
            }
        }
    }

    @Override
    protected Node createNodeForKey(UserData key) {
        Node result = null;
        try {
            result = new UserDataNode(lm, key);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        return result;
    }
    
    /**
     * True when the primary group or any entry of getGroupData2 equals key; a match on the primary
     * group returns without scanning the list.
     */
    private boolean containsGroup(final UserData userData) {      
      if ((userData.getGroupData() != null) && (userData.getGroupData().equals(key))) {
          return true;
      }
      
      for (UserData groupData : userData.getGroupData2()) {
          if (groupData.equals(key)) {
              return true;
          }
      }

      return false;
    }
}
