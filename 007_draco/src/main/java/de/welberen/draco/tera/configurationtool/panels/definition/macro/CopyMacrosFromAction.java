/*
 * Copies the macro key setup from a single console or user, chosen in a dialog, into the one being
 * edited. AbstractCopyFromAction handles the selection, and each nested subclass supplies the
 * candidates, which are the active objects minus the edited one. The subclass then performs the
 * copy on the MacroKeyTableModel from the lookup by switching the model's current id to the
 * source, copying, switching back and pasting.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractCopyFromAction;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

public abstract class CopyMacrosFromAction<T extends DataObject & AccessControlObject & CommitRollback & Serializable> extends AbstractCopyFromAction<T> {

    /**
     * The private constructor lets only the nested Console and User classes extend this action.
     * Both pass 5 as idLength.
     */
    private CopyMacrosFromAction(final JPanel parent, final ObjectReference<T> objectReference, final Class<? extends T> dataClass, final int idLength) {
        super(parent, Bundle.CopyMacrosFromAction_action_copyFrom_text(), objectReference, dataClass, idLength);
    }

    /**
     * Action to copy the macros of another console to the current console.
     */
    public static final class Console extends CopyMacrosFromAction<ConsoleData> {

        private final LookupModifiable lookupModifiable;

        public Console(final JPanel parent, final LookupModifiable lookupModifiable, final ObjectReference<ConsoleData> objectReference) {
            super(parent, objectReference, ConsoleData.class, 5);
            this.lookupModifiable = lookupModifiable;
        }

        /**
         * @see AbstractCopyFromAction#getAvailables()
         */
        @Override
        protected Collection<ConsoleData> getAvailables() {
            final Collection<ConsoleData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveConsoles();

            // removing the current object from available list
            activeConsoles.remove(getObjectReference().getObject());

            return activeConsoles;
        }

        /**
         * @see AbstractCopyFromAction#apply
         */
        @Override
        protected void apply(final ConsoleData objApply) {
            // When no source is given, nothing happens.
            if (null != objApply) {
                final MacroKeyTableModel model = lookupModifiable.getLookup().lookup(MacroKeyTableModel.class);
                final int currentId = model.getCurrentId();

                // The source's model id is its OId plus one; for example, OId 7 selects id 8.
                final int copyId = objApply.getOId() + 1;
                model.setCurrentId(copyId);
                // The copy is taken while the source is current, then the id is switched back so
                // that the paste lands on the edited console; swapping the two following lines
                // would paste into the source instead.
                final MacroKeyTableModel.ConsoleCopy consoleCopy = model.copyConsole();

                model.setCurrentId(currentId);
                model.pasteConsole(null, consoleCopy);
            }
        }
    }

    /**
     * Action to copy the macros of another user to the current user.
     */
    public static final class User extends CopyMacrosFromAction<UserData> {

        private final LookupModifiable lookupModifiable;

        public User(final JPanel parent, final LookupModifiable lookupModifiable, final ObjectReference<UserData> objectReference) {
            super(parent, objectReference, UserData.class, 5);
            this.lookupModifiable = lookupModifiable;
        }

        /**
         * @see AbstractCopyFromAction#getAvailables()
         */
        @Override
        protected Collection<UserData> getAvailables() {
            final Collection<UserData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveUsers();

            // removing the current object from available list
            activeConsoles.remove(getObjectReference().getObject());

            return activeConsoles;
        }

        /**
         * @see AbstractCopyFromAction#apply
         */
        @Override
        protected void apply(final UserData objApply) {
            if (null != objApply) {
                final MacroKeyTableModel model = lookupModifiable.getLookup().lookup(MacroKeyTableModel.class);
                final int currentId = model.getCurrentId();

                // As for consoles, the source user's model id is its OId plus one.
                final int copyId = objApply.getOId() + 1;
                model.setCurrentId(copyId);
                // Copy from the source user, then restore the edited user's id before pasting, so
                // the source entry stays unchanged.
                final MacroKeyTableModel.ConsoleCopy consoleCopy = model.copyConsole();

                model.setCurrentId(currentId);
                model.pasteConsole(null, consoleCopy);
            }
        }
    }
}
