/*
 * Keeps a NetBeans lookup backed by an InstanceContent, through which callers add, remove or
 * replace objects so that lookup listeners see the changes; refresh() fires change notifications
 * without leaving anything in the lookup.
 */
package de.welberen.draco.tera.firmware.nodes;

import de.welberen.draco.common.lookup.LookupModifiable;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class RefreshNodeService implements LookupModifiable {

    private InstanceContent content;
    private Lookup lookup;

    public RefreshNodeService() {
        content = new InstanceContent();
        lookup = new AbstractLookup(content);
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }
    
    public void refresh() {
        // Briefly publish an event so that lookup listeners are notified
        RefreshEvent ev = new RefreshEvent();
        content.add(ev);
        content.remove(ev);
    }

    @Override
    public void addLookupItem(Object o) {
        content.add(o);
    }
    
    @Override
    public void removeLookupItem(Object o) {
        content.remove(o);
    }
    
    @Override
    public void replaceLookupItem(Object o) {
        // Removing before adding makes listeners see a change even when the object was already
        // present; an absent object is simply added.
        content.remove(o);
        content.add(o);
    }
    
    public static class RefreshEvent {
        
    }
}
