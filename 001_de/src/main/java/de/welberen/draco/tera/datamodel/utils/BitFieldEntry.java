/*
 * Pairs a property name with the int that Utilities.getBitComposite builds from the given bits, so
 * BitFieldPropertyChangeListener can report changes of those bits under that name. Equality and
 * hash code use only the name, so two entries with the same name but different bits count as
 * duplicates in a set.
 */
package de.welberen.draco.tera.datamodel.utils;

/**
 * Hält ein BitField und den zugehörigen Property-Namen
 *
 */
public final class BitFieldEntry {

    private final String propertyName;
    private int bitField;

    public BitFieldEntry(String propertyName, int... bits) {
        // Wirft bei fehlendem Namen eine NullPointerException
        propertyName.length();
        this.propertyName = propertyName;
        this.bitField = Utilities.getBitComposite(bits);
    }

    public int getBitField() {
        return bitField;
    }

    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public boolean equals(Object obj) {
        // Verglichen wird nur der PropertyName
        return obj != null
                && this.getClass().equals(obj.getClass())
                && this.propertyName.equals(BitFieldEntry.class.cast(obj).propertyName);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + (this.propertyName != null ? this.propertyName.hashCode() : 0);
        return hash;
    }

}
