package de.welberen.draco.common.lookup;

import org.openide.util.Lookup;

/**
 * Interface for a Lookup, that can be changed outside the normal usage of the
 * content. This idea can be used in composite GUIs where e.g. some parts of the
 * GUI contain configured lookups and some other parts content that are related
 * to the last ones. Using this interface you can add, remove or replace items
 * in a lookup and provide a synchronized way to handle this.
 *
 * The type of the items are not given but they are the same of every operation
 * of this interface.
 */
public interface LookupModifiable extends Lookup.Provider {

    /**
     * Adds a single item to a Lookup.
     *
     * @param item the item
     */
    void addLookupItem(Object item);

    /**
     * Removes a single item from a Lookup.
     *
     * @param item the item
     */
    void removeLookupItem(Object item);

    /**
     * Replaces all items to a single item.
     *
     * @param item the item
     */
    void replaceLookupItem(Object item);

}
