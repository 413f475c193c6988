/*
 * Turns an indexed change of an integer property into one indexed boolean change per bit field
 * entry, each telling whether any bit of that entry's field is set, and fires them through the
 * given PropertyChangeSupport. Events that are not indexed are ignored.
 */
package de.welberen.draco.datamodel.utils;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BitFieldPropertyChangeListener implements PropertyChangeListener {

    private final PropertyChangeSupport pcs;
    private final Collection<BitFieldEntry> bitFieldEntries;

    public BitFieldPropertyChangeListener(final PropertyChangeSupport pcs, final Collection<BitFieldEntry> bitFieldEntries) {
        this.pcs = pcs;
        // Copies the entries, so later changes to the caller's collection don't reach this
        // listener; null or empty gives an empty list and no events.
        this.bitFieldEntries = null != bitFieldEntries && !bitFieldEntries.isEmpty() ? Collections.unmodifiableList(new ArrayList<>(bitFieldEntries)) : Collections.<BitFieldEntry>emptyList();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (evt instanceof IndexedPropertyChangeEvent && !bitFieldEntries.isEmpty()) {
            final int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
            final int oldValue = getValue(evt.getOldValue());
            final int newValue = getValue(evt.getNewValue());

            for (BitFieldEntry bitFieldEntry : bitFieldEntries) {
                // For field 0b0110, old value 0 and new value 0b0100 fire false to true;
                // PropertyChangeSupport drops events whose old and new values are equal.
                pcs.fireIndexedPropertyChange(bitFieldEntry.getPropertyName(), index, Utilities.areBitsSet(oldValue, bitFieldEntry.getBitField()), Utilities.areBitsSet(newValue, bitFieldEntry.getBitField()));
            }
        }
    }

    private int getValue(final Object object) {
        if (object instanceof Number) {
            return Number.class.cast(object).intValue();
        }

        return 0;
    }

}
