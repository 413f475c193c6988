/*
 * Immutable pairing of a property name and an int mask built from bit arguments. Equality and
 * hashing use only the name, so in a HashSet the first entry added for a name stays and later
 * entries with other masks are not added.
 */
package de.welberen.draco.datamodel.utils;

/**
 * Holds a bit field and the name of the property that stands for it.
 */
public final class BitFieldEntry {

    private final String propertyName;
    private final int bitField;

    /**
     * @param propertyName the property name, must not be {@code null}
     * @param bits the bits that form the field; they are combined into one value
     */
    public BitFieldEntry(final String propertyName, final int... bits) {
        // Checked at once because equals and hashCode dereference propertyName without a null
        // test.
        if (null == propertyName) {
            throw new NullPointerException("propertyName");
        }
        this.propertyName = propertyName;
        // The mask is computed once here and never changes; how the bits combine is up to
        // Utilities.getBitComposite.
        this.bitField = Utilities.getBitComposite(bits);
    }

    public int getBitField() {
        return bitField;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Entries are equal when their property names are, whatever their bits.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof BitFieldEntry && propertyName.equals(((BitFieldEntry) obj).propertyName);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both look only at the name.
        return propertyName.hashCode();
    }
}
