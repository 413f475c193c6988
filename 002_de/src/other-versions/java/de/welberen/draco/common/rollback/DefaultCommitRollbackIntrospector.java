package de.welberen.draco.common.rollback;

import java.util.Collection;

/**
 * Standard Implementierung der {@link CommitRollbackIntrospector Introspectors}
 * fuer die {@link DefaultCommitRollback DefaultCommitRollbacks}.
 *
 */
public class DefaultCommitRollbackIntrospector extends AbstractCommitRollbackIntrospector <DefaultCommitRollback> {

    /**
     * Erzeugt einen neuen Introspector auf das genannte DefaultCommitRollback.
     *
     * @param dcr Das DefaultCommitRollback, das analysiert werden soll.
     */
    public DefaultCommitRollbackIntrospector(DefaultCommitRollback dcr) {
        super(dcr);
    }

    /**
     * Liefert alle dependenten CommitRollbacks mit lokalen, noch nicht abgeschlossenen
     * Aenderungen.
     *
     * @return Alle dependenten CommitRollbacks mit lokalen Aenderungen.
     */
    @Override
    protected Collection<CommitRollback> getChangedDependents() {
        // getChangedObjects returns a copy, so removing from it leaves the CommitRollback
        // unchanged.
        final Collection<CommitRollback> dcrCOs = getCommitRollback().getChangedObjects();
        // Eliminiere das eigene Objekt
        dcrCOs.remove(getCommitRollback());
        return dcrCOs;
    }

    /**
     * Liefert alle Aenderungen dieses DefaultCommitRollbacks als Properties.
     *
     * @return Alle lokalen, noch nicht committeten Aenderungen als Properties
     *       in einfacher Listenform
     */
    @Override
    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    public Collection<PropertyObject> getLocalChanges() {
        // The result is already a copy made by getRollbackStorage, so handing it out does not
        // expose the storage.
        return getCommitRollback().getRollbackStorage();
    }

    /**
     * Standardfactory, die diesen Introspector fuer die
     * {@link DefaultCommitRollback DefaultCommitRollbacks} verfuegbar macht.
     */
    public final static class DcriFactory extends CommitRollbackIntrospectorFactory {

        /**
         * Liefert {@link DefaultCommitRollback DefaultCommitRollback.class}.
         */
        @Override
        public Class<? extends CommitRollback> getFactoringClass() {
            return DefaultCommitRollback.class;
        }

        /**
         * Liefert eine Instanz von {@link DefaultCommitRollbackIntrospector} auf
         * das uebergebene DefaultCommitRollback.
         */
        @Override
        protected CommitRollbackIntrospector createCommitRollbackIntrospector(CommitRollback commitRollback) {
            // The cast throws ClassCastException for any other type. It relies on the factory
            // being used only for objects of the class returned by getFactoringClass.
            return new DefaultCommitRollbackIntrospector(DefaultCommitRollback.class.cast(commitRollback));
        }
    }
}
