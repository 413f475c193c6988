/*
 * Holds an ordered list of messages of any type and notifies registered Swing change listeners
 * after each add or clear. Both lists start as the shared empty list, and add or addChangeListener
 * swaps in an ArrayList when the list is empty.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FirmwareUpdateMessages<T> {
    
    // <editor-fold defaultstate="collapsed" desc="Property-Names">    
    public static final String PROPERTY_MESSAGEDATA = "FirmwareUpdateMessageData.MessageData";
    // </editor-fold>    
    
    private List<T> items = Collections.emptyList();
    private List<ChangeListener> changeListeners = Collections.emptyList();
    private transient ChangeEvent changeEvent = null;
    
    public FirmwareUpdateMessages() {
    }
    
    // <editor-fold defaultstate="collapsed" desc="Listener">
    public void addChangeListener(ChangeListener listener) {
        if (changeListeners.isEmpty())
            changeListeners = new ArrayList<>();
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        if (changeListeners.isEmpty())
            return;
        changeListeners.remove(listener);
    }
    //</editor-fold>
    
    public void add(T message) {
        // An empty list is replaced before adding, so the initial empty list is never written to.
        if (items.isEmpty())
            items = new ArrayList<>();
        
        items.add(message);
        
        fireStateChanged();
    }
    
    public void clear() {
        items.clear();
        
        fireStateChanged();
    }
    
    /**
     * Returns the live list, so callers see later adds and clears.
     */
    public List<T> getItems() {
        return items;
    }
    
    private void fireStateChanged() {
        for (ChangeListener cl : changeListeners) {
            // One event, with this object as its source, is built on first use and reused for
            // every later notification.
            if (changeEvent == null)
                changeEvent = new ChangeEvent(this);
            cl.stateChanged(changeEvent);
        }
    }
}
