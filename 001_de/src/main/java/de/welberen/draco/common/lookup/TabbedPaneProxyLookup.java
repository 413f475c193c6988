package de.welberen.draco.common.lookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

/**
 * Lookup for selection of contents in a tabbed pane. 
 * 
 */
public class TabbedPaneProxyLookup extends ProxyLookup implements ChangeListener {

    /**
     * Copied at construction, so later changes to the caller's collection are not seen. These
     * always come before the selected tab's lookup.
     */
    private final List<Lookup> defaultLookups;

    private JTabbedPane tabbedPane = null;
    /**
     * Create a new instance.
     *
     * @param defaultLookup default lookup.
     */
    public TabbedPaneProxyLookup(final Lookup defaultLookup) {
        this(Collections.singleton(defaultLookup));
    }

    /**
     * Create a new instance.
     *
     * @param defaultLookups Collection of default lookups. These lookups are always
     *   included in all combined and changed lookups.
     */
    public TabbedPaneProxyLookup(final Collection<Lookup> defaultLookups) {
        this.defaultLookups = new ArrayList<Lookup>(defaultLookups);
    }

    public void setTabbedPane(final JTabbedPane tabbedPane) {
        // Detach from the old pane first so its tab changes stop rewriting this lookup.
        if (null != this.tabbedPane) {
            this.tabbedPane.removeChangeListener(this);
        }
        this.tabbedPane = tabbedPane;
        if (null != this.tabbedPane) {
            this.tabbedPane.addChangeListener(this);
        }
        // Rebuild at once so the lookup matches the new pane's current selection. A null pane
        // leaves only the default lookups.
        stateChanged(null);
    }

    @Override
    public void stateChanged(final ChangeEvent ce) {
        final List<Lookup> lookups = new ArrayList<Lookup>(defaultLookups);
        // Only a selected tab that is itself a Lookup.Provider adds its lookup. With no selection,
        // only the defaults remain.
        if (null != tabbedPane && tabbedPane.getSelectedComponent() instanceof Lookup.Provider) {
            lookups.add(Lookup.Provider.class.cast(tabbedPane.getSelectedComponent()).getLookup());
        }
        setLookups(lookups.toArray(new Lookup[lookups.size()]));
    }

}
