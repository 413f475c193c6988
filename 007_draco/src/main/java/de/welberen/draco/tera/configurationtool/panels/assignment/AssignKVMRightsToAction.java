/*
 * Offers an action that copies the video-access and no-access CPU lists of the console or user
 * being edited onto other active consoles or users picked in an assignment panel. The private
 * constructor leaves the nested Console and User classes as the only concrete forms, and each
 * lists candidates in getAvailables and writes targets in apply. getAssignmentPanel creates one
 * RightsAssignmentPanel from the stored model, reference and class on first use and reuses it
 * afterwards. Apart from what apply copies and which labels are shown, the flow matches the
 * favorites assignment in this package.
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
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * Extension of {@link AbstractAssignToAction} by providing basic implementations for console-AC and user-AC
 */
public abstract class AssignKVMRightsToAction<T extends DataObject & AccessControlObject & CommitRollback & Serializable> 
        extends AbstractAssignToAction<T> {

    // members ================================================================
    private final TeraConfigDataModel cdm;
    /**
     * Type passed to RightsAssignmentPanel alongside the model and the reference.
     */
    private final Class<? extends T> dataClass;
    /**
     * Null until getAssignmentPanel first runs, then fixed.
     */
    private AssignmentPanel<T> assignmentPanel;

    // constructor ============================================================
    private AssignKVMRightsToAction(final JPanel parent, final TeraConfigDataModel cdm, final ObjectReference<T> objectReference, final Class<? extends T> dataClass) {
        // The title text comes from the package resource bundle, and the base class stores the
        // reference.
        super(parent, NbBundle.getMessage(AssignKVMRightsToAction.class, "AssignKVMRightsToAction.action.assignKvmRightsTo.text"), objectReference);
        this.cdm = cdm;
        this.dataClass = dataClass;
    }
    
    // overrides/implements : AbstractAssignToAction ==========================
    @Override
    protected AssignmentPanel<T> getAssignmentPanel() {
        // cdm and dataClass are final and set in the constructor, so the panel built on demand
        // always receives them. Later calls return that same panel.
        if (null == assignmentPanel) {
            assignmentPanel = new RightsAssignmentPanel<>(cdm, getObjectReference(), dataClass);
        }
        return assignmentPanel;
    }
    
    // inner classes : subclasses for different types =========================
    public static final class Console extends AssignKVMRightsToAction<ConsoleData> {
        // constructor ============================================================
        public Console(final JPanel parent, final TeraConfigDataModel cdm, final ObjectReference<ConsoleData> objectReference) {
            super(parent, cdm, objectReference, ConsoleData.class);
        }
        
        // overrides/implements : AbstractAssignToAction =============================
        @Override
        protected Collection<ConsoleData> getAvailables() {
            // Candidates are the active consoles of the edited console's own config data manager.
            Collection<ConsoleData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveConsoles();
            // Dropping the edited console keeps it out of the candidate list, so it is never its
            // own target.
            activeConsoles.remove(getObjectReference().getObject());
            return activeConsoles;
        }
        
        @Override
        protected void apply(final Collection<ConsoleData> objApply) {
            // Both lists are read from the source once, before the loop, and the same values are
            // passed to every target.
            final ConsoleData consoleData = getObjectReference().getObject();
            final Collection<CpuData> videoAccessCpuData = consoleData.getVideoAccessCpuDatas();
            final Collection<CpuData> noAccessCpuData = consoleData.getNoAccessCpuDatas();
            for (ConsoleData cdApply : objApply) {
                cdApply.setVideoAccessCpus(videoAccessCpuData);
                cdApply.setNoAccessCpus(noAccessCpuData);
                // Each target is committed only after both setters have run, so the two lists go
                // into one commit per target.
                cdApply.commit(AbstractData.THRESHOLD_LOCAL_CHANGES);
            }
            
        }
    }

    /**
     * User variant with the same flow over active users.
     */
    public static final class User extends AssignKVMRightsToAction<UserData> {
        // constructor ============================================================
        public User(final JPanel panel, final TeraConfigDataModel cdm, final ObjectReference<UserData> objectReference) {
            super(panel, cdm, objectReference, UserData.class);
        }
        
        // overrides/implements : AbstractAssignToAction =============================
        @Override
        protected Collection<UserData> getAvailables() {
            Collection<UserData> activeUsers = getObjectReference().getObject().getConfigDataManager().getActiveUsers();
            // The edited user is excluded from its own candidates.
            activeUsers.remove(getObjectReference().getObject());
            return activeUsers;
        }
        
        @Override
        protected void apply(final Collection<UserData> objApply) {
            // If objApply is empty, the loop body never runs and no user is committed.
            final UserData userData = getObjectReference().getObject();
            final Collection<CpuData> videoAccessCpuData = userData.getVideoAccessCpuDatas();
            final Collection<CpuData> noAccessCpuData = userData.getNoAccessCpuDatas();
            for (UserData udApply : objApply) {
                udApply.setVideoAccessCpus(videoAccessCpuData);
                udApply.setNoAccessCpus(noAccessCpuData);
                udApply.commit(AbstractData.THRESHOLD_LOCAL_CHANGES);
            }
        }
    }
    
    /**
     * Panel used by both subclasses. It supplies the rights labels and a new model for each table.
     */
    private static class RightsAssignmentPanel<T extends DataObject & AccessControlObject & CommitRollback & Serializable> extends AbstractAssignmentPanel<T, T> {
        
        public RightsAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final Class<? extends T> clazz) {
            super(configDataModel, objectReference, clazz, false, false);
        }

        @Override
        protected String getAssignmentLabel() {
            return NbBundle.getMessage(AssignKVMRightsToAction.class, "AssignKVMRightsToAction.assignment.lblAssign.text");
        }
        
        @Override
        protected String getAvailableLabel() {
            return NbBundle.getMessage(AssignKVMRightsToAction.class, "AssignKVMRightsToAction.assignment.lblAvailable.text");
        }
        
        /**
         * No info text is provided for this panel.
         */
        @Override
        protected String getInfoLabel() {
            return null;
        }

        /**
         * A new model per call keeps the available table and the assigned table independent.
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
