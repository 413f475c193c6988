/*
 * Turns one indexed change of an integer value into indexed changes of named bit fields, fired
 * through the PropertyChangeSupport passed in. For each BitFieldEntry it fires an event under that
 * entry's name, with the same index and, as old and new value, the results of Utilities.areBitsSet
 * on the old and new integer.
 */
package de.welberen.draco.tera.datamodel.utils;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;

/**
 *
 * Erzeugt einem PropertyChange für Index-Properties, die Bitfedspezifisch ausgewertet werden koennen
 *
 */
public class BitFieldPropertyChangeListener implements PropertyChangeListener {

    private final PropertyChangeSupport pcs;
    private final Collection<BitFieldEntry> bitFieldEntries;

    public BitFieldPropertyChangeListener(PropertyChangeSupport pcs, Collection<BitFieldEntry> bitFieldEntries) {
        this.pcs = pcs;
        // A null or empty collection is replaced by an empty list, so propertyChange needs no null
        // check and simply fires nothing.
        this.bitFieldEntries = (bitFieldEntries != null) && !bitFieldEntries.isEmpty() ? bitFieldEntries : Collections.<BitFieldEntry>emptyList();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof IndexedPropertyChangeEvent && !bitFieldEntries.isEmpty()) {
            // Indexed Property mit bitfield-Conversion
            int index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
            int oldValue = getValue(evt.getOldValue());
            int newValue = getValue(evt.getNewValue());
            // PropertyChangeSupport fires a boolean indexed change only when old and new differ,
            // so entries whose bits did not change produce no event.
            for (BitFieldEntry bitFieldEntry : bitFieldEntries) {
                // Wir vergleichen jeweils die Bits des Feldes
                pcs.fireIndexedPropertyChange(
                        bitFieldEntry.getPropertyName(),
                        index,
                        Utilities.areBitsSet(oldValue, bitFieldEntry.getBitField()),
                        Utilities.areBitsSet(newValue, bitFieldEntry.getBitField()));
            }
        }
    }

    private int getValue(Object object) {
        if (object instanceof Number) {
            return Number.class.cast(object).intValue();
        }
        // Null or non-numeric values count as 0.
        return 0;
    }

}
