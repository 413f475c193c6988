/*
 * Orders strings case-insensitively through compareToIgnoreCase; INSTANCE is a shared reusable
 * comparator, and a null argument throws NullPointerException.
 */
package de.welberen.draco.common.comparator;

import java.util.Comparator;

public final class StringComparatorIgnoreCase implements Comparator<String> {

    public final static StringComparatorIgnoreCase INSTANCE = new StringComparatorIgnoreCase();
    
    @Override
    public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
    }
    
}
