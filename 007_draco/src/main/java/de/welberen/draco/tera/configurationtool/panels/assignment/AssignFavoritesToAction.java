/*
 * Offers an action that copies the favorites of the console or user being edited onto other active
 * consoles or users picked in an assignment panel. The private constructor leaves the nested
 * Console and User classes as the only concrete forms. Each of them lists its candidates in
 * getAvailables and writes the chosen targets in apply. getAssignmentPanel builds one
 * FavoritesAssignmentPanel from the stored data model, object reference and data class on first
 * use, and returns that same instance on every later call.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * Same as AssignKVMRightsToAction, but for selected favorites
 * @see AssignKVMRightsToAction
 */
public abstract class AssignFavoritesToAction<T extends DataObject & AccessControlObject & CommitRollback & Serializable>
        extends AbstractAssignToAction<T> {
    
    // members ================================================================
    private final TeraConfigDataModel cdm;
    /**
     * Concrete type of the edited objects, handed to the panel constructor together with the model
     * and the reference.
     */
    private final Class<? extends T> dataClass;
    /**
     * Null until getAssignmentPanel first runs, then kept for the life of the action.
     */
    private AssignmentPanel<T> assignmentPanel;
    
    // constructor ============================================================
    private AssignFavoritesToAction(final JPanel parent, final TeraConfigDataModel cdm, final ObjectReference<T> objectReference, final Class<? extends T> dataClass) {
        // The title text is read from the package resource bundle through the given class. The
        // base class keeps the object reference, and the subclasses read it back through
        // getObjectReference.
        super(parent, NbBundle.getMessage(AssignKVMRightsToAction.class, "AssignFavoritesToAction.action.assignFavoritesTo.text"), objectReference);
        
        this.cdm = cdm;
        this.dataClass = dataClass;
    }
    
    // overrides/implements : AbstractAssignToAction ==========================
    @Override
    protected AssignmentPanel<T> getAssignmentPanel() {
        // The panel is built on demand from the final fields set in the constructor. A second call
        // returns the same panel instead of building a new one.
        if (null == assignmentPanel) {
            assignmentPanel = new FavoritesAssignmentPanel<>(cdm, getObjectReference(), dataClass);
        }
        return assignmentPanel;
    }
    
    // inner classes : subclasses for different types =========================
    public static final class Console extends AssignFavoritesToAction<ConsoleData> {
        // constructor ============================================================
        public Console(final JPanel parent, final TeraConfigDataModel cdm, final ObjectReference<ConsoleData> objectReference) {
            super(parent, cdm, objectReference, ConsoleData.class);
        }
        
        // overrides/implements : AbstractAssignToAction =============================
        @Override
        protected Collection<ConsoleData> getAvailables() {
            // Candidates come from the edited console's own config data manager, not from cdm.
            Collection<ConsoleData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveConsoles();
            // The edited console is removed so it cannot be picked as a target of its own
            // favorites. If it is not in the collection, remove changes nothing.
            activeConsoles.remove(getObjectReference().getObject());
            return activeConsoles;
        }
        
        /**
         * For each selected console, slots 0 to 7 are overwritten with the edited console's values
         * at the same index. An empty collection changes nothing.
         */
        @Override
        protected void apply(final Collection<ConsoleData> objApply) {
            final ConsoleData consoleData = getObjectReference().getObject();
            for (ConsoleData cdApply : objApply) {
                for (int i = 0; i < 8; ++i) {
                    cdApply.setFavorite(i, consoleData.getFavorite(i));
                }
                // The commit comes after the slot loop, so each target is committed once with all
                // eight slots set rather than once per slot.
                cdApply.commit(AbstractData.THRESHOLD_LOCAL_CHANGES);
            }
            
        }
    }
        
    /**
     * User variant with the same flow over active users and UserData favorites.
     */
    public static final class User extends AssignFavoritesToAction<UserData> {
        // constructor ============================================================
        public User(final JPanel panel, final TeraConfigDataModel cdm, final ObjectReference<UserData> objectReference) {
            super(panel, cdm, objectReference, UserData.class);
        }
        
        // overrides/implements : AbstractAssignToAction =============================
        @Override
        protected Collection<UserData> getAvailables() {
            Collection<UserData> activeUsers = getObjectReference().getObject().getConfigDataManager().getActiveUsers();
            // The edited user is excluded from its own candidates, as Console does for consoles.
            activeUsers.remove(getObjectReference().getObject());
            return activeUsers;
        }
        
        @Override
        protected void apply(final Collection<UserData> objApply) {
            // The source is read once, and every user in objApply gets slots 0 to 7 copied from it
            // before its single commit.
            final UserData userData = getObjectReference().getObject();
            for (UserData udApply : objApply) {
                for (int i = 0; i < 8; ++i) {
                    udApply.setFavorite(i, userData.getFavorite(i));
                }
                udApply.commit(AbstractData.THRESHOLD_LOCAL_CHANGES);
            }
        }
    }
        
    /**
     * Panel shared by both subclasses. It sets its two labels from the bundle and gives each table
     * its own model.
     */
    private static class FavoritesAssignmentPanel<T extends DataObject & AccessControlObject & CommitRollback & Serializable> extends AbstractAssignmentPanel<T, T> {
        
        public FavoritesAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final Class<? extends T> clazz) {
            super(configDataModel, objectReference, clazz, false, false);
        }

        @Override
        protected String getAssignmentLabel() {
            return NbBundle.getMessage(AssignFavoritesToAction.class, "AssignFavoritesToAction.assignment.lblAssign.text");
        }
        
        @Override
        protected String getAvailableLabel() {
            return NbBundle.getMessage(AssignFavoritesToAction.class, "AssignFavoritesToAction.assignment.lblAvailable.text");
        }
        
        /**
         * Returning null means this panel supplies no info text.
         */
        @Override
        protected String getInfoLabel() {
            return null;
        }

        /**
         * Each call builds a new model, so the available table and the assigned table never share
         * an instance.
         */
        @Override
        protected AssignmentDataTableModel<T> getAvailableTableModel() {
            return new ADTM<>();
        }

        @Override
        protected AssignmentDataTableModel<T> getAssignedTableModel() {
            return new ADTM<>();
        }
    }
}
