/*
 * Copies the macro key setup of the edited console or user to several other consoles or users
 * chosen in an assignment dialog. The abstract base lazily builds the dialog panel for the data
 * class. Each nested subclass lists the candidates, which are the active objects minus the edited
 * one. It then applies the copy through the MacroKeyTableModel found in the lookup: it takes a
 * snapshot of the current entry, pastes it into each target by switching the model's current id,
 * commits, and then restores the original id.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAssignToAction;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

public abstract class AssignMacrosToAction<T extends DataObject & AccessControlObject & CommitRollback & Serializable> extends AbstractAssignToAction<T> {

    /**
     * The nested subclasses keep their own copy of the data model because this field is private.
     */
    private final TeraConfigDataModel cdm;
    private final Class<? extends T> dataClass;

    private AssignmentPanel<T> assignmentPanel;

    /**
     * The private constructor lets only the nested Console and User classes extend this action.
     */
    private AssignMacrosToAction(final JPanel parent, final TeraConfigDataModel cdm, final ObjectReference<T> objectReference, final Class<? extends T> dataClass) {
        super(parent, Bundle.AssignMacrosToAction_action_assignFavoritesTo_text(), objectReference);
        this.cdm = cdm;
        this.dataClass = dataClass;
    }

    /**
     * @see AbstractAssignToAction#getAssignmentPanel()
     */
    @Override
    protected AssignmentPanel<T> getAssignmentPanel() {
        // The panel is created on first use and reused for later calls on the same action.
        if (null == assignmentPanel) {
            assignmentPanel = new FavoritesAssignmentPanel<>(cdm, getObjectReference(), dataClass);
        }

        return assignmentPanel;
    }

    /**
     * Action to assign the macros of a console to other consoles.
     */
    public static final class Console extends AssignMacrosToAction<ConsoleData> {

        private final LookupModifiable lookupModifiable;
        private final TeraConfigDataModel cdm;

        public Console(final JPanel parent, final LookupModifiable lookupModifiable, final TeraConfigDataModel cdm, final ObjectReference<ConsoleData> objectReference) {
            super(parent, cdm, objectReference, ConsoleData.class);
            this.lookupModifiable = lookupModifiable;
            this.cdm = cdm;
        }

        /**
         * @see AbstractAssignToAction#getAvailables()
         */
        @Override
        protected Collection<ConsoleData> getAvailables() {
            final Collection<ConsoleData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveConsoles();

            // removing the current object from available list
            activeConsoles.remove(getObjectReference().getObject());

            return activeConsoles;
        }

        /**
         * @see AbstractAssignToAction#apply(java.util.Collection)
         */
        @Override
        protected void apply(final Collection<ConsoleData> objApply) {
            // The snapshot is taken before the loop, from the entry that is current when apply
            // starts, so every target receives the same copy.
            final MacroKeyTableModel model = lookupModifiable.getLookup().lookup(MacroKeyTableModel.class);
            final MacroKeyTableModel.ConsoleCopy consoleCopy = model.copyConsole();
            // The current id is saved here so that it can be restored after the targets have been
            // overwritten.
            final int currentId = model.getCurrentId();

            for (final ConsoleData cdApply : objApply) {
                // Model ids are the object's OId plus one, so a console with OId 3 is selected as
                // id 4 before the paste.
                model.setCurrentId(cdApply.getOId() + 1);
                model.pasteConsole(null, consoleCopy);
            }

            // A single commit after the loop records all pastes at once, with the local-changes
            // threshold.
            cdm.commit(AbstractData.THRESHOLD_LOCAL_CHANGES);
            // The id is restored only after the commit, so the model again points at the edited
            // console.
            model.setCurrentId(currentId);
        }
    }

    /**
     * Action to assign the macros of a user to other users.
     */
    public static final class User extends AssignMacrosToAction<UserData> {

        private final LookupModifiable lookupModifiable;
        private final TeraConfigDataModel cdm;

        public User(final JPanel panel, final LookupModifiable lookupModifiable, final TeraConfigDataModel cdm, final ObjectReference<UserData> objectReference) {
            super(panel, cdm, objectReference, UserData.class);
            this.lookupModifiable = lookupModifiable;
            this.cdm = cdm;
        }

        /**
         * @see AbstractAssignToAction#getAvailables()
         */
        @Override
        protected Collection<UserData> getAvailables() {
            final Collection<UserData> activeUsers = getObjectReference().getObject().getConfigDataManager().getActiveUsers();

            // removing the current object from available list
            activeUsers.remove(getObjectReference().getObject());

            return activeUsers;
        }

        /**
         * @see AbstractAssignToAction#apply(java.util.Collection)
         */
        @Override
        protected void apply(final Collection<UserData> objApply) {
            // Users follow the same scheme as consoles: the ConsoleCopy snapshot type and
            // pasteConsole are used for user entries too, with ids that are OId plus one.
            final MacroKeyTableModel model = lookupModifiable.getLookup().lookup(MacroKeyTableModel.class);
            final MacroKeyTableModel.ConsoleCopy consoleCopy = model.copyConsole();
            final int currentId = model.getCurrentId();

            for (final UserData cdApply : objApply) {
                model.setCurrentId(cdApply.getOId() + 1);
                model.pasteConsole(null, consoleCopy);
            }

            // All user pastes are committed together, and only after that is the model's current
            // id reset to the edited user.
            cdm.commit(AbstractData.THRESHOLD_LOCAL_CHANGES);
            model.setCurrentId(currentId);
        }
    }

    /**
     * The panel lists objects of the given class, with both boolean flags set to false. Each table
     * model getter returns a new ADTM on every call, and no info label is shown because
     * getInfoLabel returns null.
     */
    private static class FavoritesAssignmentPanel<T extends DataObject & AccessControlObject & CommitRollback & Serializable> extends AbstractAssignmentPanel<T, T> {

        public FavoritesAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference, final Class<? extends T> clazz) {
            super(configDataModel, objectReference, clazz, false, false);
        }

        @Override
        protected String getAssignmentLabel() {
            return Bundle.AssignFavoritesToAction_assignment_lblAssign_text();
        }

        @Override
        protected String getAvailableLabel() {
            return Bundle.AssignFavoritesToAction_assignment_lblAvailable_text();
        }

        @Override
        protected String getInfoLabel() {
            return null;
        }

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
