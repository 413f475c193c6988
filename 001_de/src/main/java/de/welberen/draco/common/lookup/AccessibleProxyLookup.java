package de.welberen.draco.common.lookup;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

/**
 * An accessible implementation of a {@link ProxyLookup} that can change the lookups
 * at runtime.
 *
 */
public class AccessibleProxyLookup extends ProxyLookup {

    /**
     * Create a new instance.
     *
     * @param lookups lookups, which should be combined to a single instance.
     */
    public AccessibleProxyLookup(final Lookup... lookups) {
        super(lookups);
    }

    /**
     * Access to {@link #setLookups(Lookup[])} to change the underlying
     * lookups.
     *
     * @param lookups lookups. This overwrites the previous assignment.
     */
    public final void changeLookups(final Lookup... lookups) {
        // This replaces the lookups rather than adding to them, so callers must pass every lookup
        // that should remain.
        super.setLookups(lookups);
    }
}
