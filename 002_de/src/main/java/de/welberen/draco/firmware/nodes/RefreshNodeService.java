/*
 * Publishes objects through a NetBeans Lookup backed by an InstanceContent, so listeners on
 * getLookup() see items as they are added and removed. It also carries a Mode that is fixed at
 * construction.
 */
package de.welberen.draco.firmware.nodes;

import de.welberen.draco.common.lookup.LookupModifiable;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class RefreshNodeService implements LookupModifiable {
    
    public static class RefreshEvent {
    }
    
    public static enum Mode {
        STATUS,
        UPDATE;
    }
    
    private final InstanceContent content = new InstanceContent();
    private final Lookup lookup = new AbstractLookup(content);
    
    private final Mode mode;
    
    public RefreshNodeService(Mode mode) {
        this.mode = mode;
    }
    
    @Override
    public Lookup getLookup() {
        return lookup;
    }
    
    /**
     * Adds a new RefreshEvent and removes it at once, so lookup listeners see a change while
     * nothing stays behind; each call uses a fresh instance.
     */
    public void refresh() {
        RefreshEvent ev = new RefreshEvent();
        this.content.add(ev);
        this.content.remove(ev);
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
        // Removing first and then adding again makes the lookup report a change even for an item
        // that was already present.
        content.remove(o);
        content.add(o);
    }
    
    public Mode isMode() {
        return this.mode;
    }
}
