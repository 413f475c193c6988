package de.welberen.draco.common.rollback;

import org.openide.util.Lookup;

/**
 * Factory for creating instances of {@link CommitRollbackIntrospector}s from
 * {@link CommitRollback}s, lookupable by the default {@link Lookup}.
 */
public abstract class CommitRollbackIntrospectorFactory {

    /**
     * Instances are obtained from Lookup.getDefault(), so a subclass has to be registered there to
     * be used.
     */
    protected CommitRollbackIntrospectorFactory() {
    }

    /**
     * Gets the class of supporting {@code CommitRollback}s this factory is
     * applicable to.
     *
     * @return the factoring class
     */
    protected abstract Class<? extends CommitRollback> getFactoringClass();

    /**
     * Creates a new {@code CommitRollbackIntrospector} applied to the supported
     * class of {@code CommitRollback}s.
     *
     * @param commitRollback
     * @return the new introspector
     */
    protected abstract CommitRollbackIntrospector createCommitRollbackIntrospector(final CommitRollback commitRollback);

    /**
     * Creates a {@code CommitRollbackIntrospector} for specific
     * {@code CommitRollback}s.
     * <p>
     * This is implemented by a {@code Lookup}ed delegation to the subclass
     * implementation {@link #createCommitRollbackIntrospector(CommitRollback)}
     * of the first applicable factory.
     *
     * @param commitRollback
     * @return the introspector or {@code null} if no factory is applicable to
     * the provided argument
     */
    public static CommitRollbackIntrospector createIntrospector(final CommitRollback commitRollback) {
        // A null argument yields null.
        if (null == commitRollback) {
            return null;
        }

        final Class<? extends CommitRollback> crClass = commitRollback.getClass();
        final Lookup lookup = Lookup.getDefault();
        // The first factory in Lookup order whose factoring class equals the object's class or is
        // a supertype of it wins. A factory for a base class also matches subclasses, so a more
        // specific factory has to come earlier.
        for (final CommitRollbackIntrospectorFactory factory : lookup.lookupAll(CommitRollbackIntrospectorFactory.class)) {
            // Factories that report no class are skipped.
            final Class<? extends CommitRollback> factoringClass = factory.getFactoringClass();
            if (null != factoringClass && factoringClass.isAssignableFrom(crClass)) {
                return factory.createCommitRollbackIntrospector(commitRollback);
            }
        }
        // Callers treat null as "nothing to introspect" and skip the object.
        return null;
    }
}
