/*
 * Keeps a proxy lookup in step with a tabbed pane. It always holds the default lookups, plus the
 * selected tab's lookup when that tab's component provides one. setTabbedPane moves the change
 * listener to the new pane and rebuilds at once, and each later selection change rebuilds the list
 * again.
 */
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

public class TabbedPaneProxyLookup extends ProxyLookup implements ChangeListener {

    private final List<Lookup> defaultLookups;
    private JTabbedPane tabbedPane = null;

    public TabbedPaneProxyLookup(final Lookup defaultLookup) {
        this(Collections.<Lookup>singleton(defaultLookup));
    }

    public TabbedPaneProxyLookup(final Collection<Lookup> defaultLookups) {
        // The defaults are copied, so later changes to the caller's collection are not seen.
        this.defaultLookups = new ArrayList<>(defaultLookups);
    }

    public void setTabbedPane(final JTabbedPane tabbedPane) {
        // Detaching from the old pane first stops its selection changes from overwriting the
        // lookups for the new one.
        if (null != this.tabbedPane) {
            this.tabbedPane.removeChangeListener(this);
        }

        this.tabbedPane = tabbedPane;

        if (null != this.tabbedPane) {
            this.tabbedPane.addChangeListener(this);
        }

        // Rebuilding at once reflects the new pane's current selection; with a null pane only the
        // defaults remain.
        stateChanged(null);
    }

    @Override
    public void stateChanged(final ChangeEvent ce) {
        // Starts from the defaults on every call so that a previously selected tab's lookup is
        // dropped; the event is not used, which lets setTabbedPane pass null.
        final List<Lookup> lookups = new ArrayList<>(defaultLookups);
        if (null != tabbedPane) {
            if (tabbedPane.getSelectedComponent() instanceof Lookup.Provider) {
                lookups.add(((Lookup.Provider) Lookup.Provider.class.cast(tabbedPane.getSelectedComponent())).getLookup());
            }
        }

        setLookups(lookups.toArray(Lookup[]::new));
    }

}
