package de.welberen.draco.common.collection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Allows more generic access to the bit set data.
 * So for every mode to access the bits this class allows access to use read and
 * write to and from the bits as well as byte, short, int, long.
 */
public final class AdvancedBitSet {
    /**
     * Property name of the indexed events fired by set(int, boolean), carrying the bit index with
     * the old and new value.
     */
    public static final String PROPERTY_BIT = "AdvancedBitSet.bit";        // NOI18N

    private final BitSet bitSet;
    /**
     * Only listener registration is synchronized on this object; bit reads and writes are not.
     */
    private final PropertyChangeSupport pcs;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
    public AdvancedBitSet(final int nbits) {
        this.pcs = new PropertyChangeSupport(this);
        this.bitSet = new BitSet(nbits);
    }

    public AdvancedBitSet() {
        this.pcs = new PropertyChangeSupport(this);
        this.bitSet = new BitSet();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Property change support">
    /**
     * Remove propertychangelistener.
     *
     * @param pcl
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    /**
     * Remove propertychangelistener.
     *
     * @param pcl
     */
    public synchronized void removePropertyChangeListener(String property, PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(property, pcl);
    }

    /**
     * Add propertychangelistener.
     *
     * @param pcl
     */
    public synchronized void addPropertyChangeListener(String property, PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(property, pcl);
    }

    /**
     * Add propertychangelistener.
     *
     * @param pcl
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }
    // </editor-fold>

    public void set(final int index, boolean value) {
        // The old value is read first so the event can carry it. PropertyChangeSupport fires
        // nothing when old and new are equal, so writing a bit's current value notifies no one.
        final boolean oldValue = bitSet.get(index);
        // A negative index makes BitSet throw IndexOutOfBoundsException before any event is fired.
        bitSet.set(index, value);
        pcs.fireIndexedPropertyChange(PROPERTY_BIT, index, oldValue, value);
    }

    public boolean get(final int index) {
        return bitSet.get(index);
    }

    public void clear() {
        // Bits are cleared one by one through set so each cleared bit fires its own event;
        // BitSet.clear() would fire none.
        for (int bit : getBits()) {
            set(bit, false);
        }
    }

    public void setBits(int... bits) {
        // The sorted map keeps one final value per index. A bit that is already set and also
        // listed ends as true and fires no event, duplicates in bits collapse, and events fire in
        // ascending index order.
        final Map<Integer, Boolean> map = new TreeMap<Integer, Boolean>();

        for (int bit : getBits()) {
            map.put(bit, Boolean.FALSE);
        }
        for (int bit : bits) {
            map.put(bit, Boolean.TRUE);
        }

        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    public AdvancedBitSet setFromInts(final int... values) {
        for (int index = 0; index < values.length; ++index) {
            // toBinaryString drops leading zeros, so only bits up to the highest one are written
            // and higher bits of the same 32-bit slot keep their value. Example: {5, 1} gives
            // "101" and "1", setting bits 2 and 0, clearing bit 1 and setting bit 32.
            final String bits = Integer.toBinaryString(values[index]);
            for (int bit = 0; bit < bits.length(); ++bit) {
                set(index * Integer.SIZE + bits.length() - bit - 1, '1' == bits.charAt(bit));
            }
        }
        return this;
    }

    public AdvancedBitSet setFromLongs(final long... values) {
        // Each long becomes two ints, low word first, so bit n of values[i] lands on bit 64*i+n.
        // Example: 1L << 33 gives ints {0, 2}, which set bit 33.
        final int[] ints = new int[2 * values.length];
        for (int index = 0; index < values.length; index++) {
            ints[2 * index] = (int) (0xFFFFFFFFL & values[index]);
            ints[2 * index + 1] = (int) (0xFFFFFFFFL & (values[index] >> 32));
        }
        return setFromInts(ints);
    }

    public AdvancedBitSet setFromShorts(final short... values) {
        for (int index = 0; index < values.length; ++index) {
            // The 0xFFFF mask stops sign extension. Without it a negative short gives 32 digits
            // and writes into the following elements' bits.
            final String bits = Integer.toBinaryString(   0xFFFF & values[index]);
            for (int bit = 0; bit < bits.length(); ++bit) {
                set(index * Short.SIZE + bits.length() - bit - 1, '1' == bits.charAt(bit));
            }
        }
        return this;
    }

    public AdvancedBitSet setFromBytes(final byte... values) {
        for (int index = 0; index < values.length; ++index) {
            // The 0xFF mask stops sign extension, for the same reason as with shorts.
            final String bits = Integer.toBinaryString(   0xFF & values[index]);
            for (int bit = 0; bit < bits.length(); ++bit) {
                set(index * Byte.SIZE + bits.length() - bit - 1, '1' == bits.charAt(bit));
            }
        }
        return this;
    }

    public int[] getBits() {
        // The array length equals the number of set bits, so an empty set gives an empty array.
        // Indices come out in ascending order.
        final int[] result = new int[bitSet.cardinality()];
        int x = 0;
        for (int i = 0; i < result.length; ++i) {
            result[i] = bitSet.nextSetBit(x);
            x = result[i] + 1;
        }
        return result;
    }

    public byte[] getAsByteArray() {
        return getAsByteArray(-1);
    }

    /**
     * The result length is the larger of minlen and what the highest set bit needs; -1 means no
     * padding. Because max starts at 0, an empty set still yields one zero element. Example: bits
     * {1, 9} give {0x02, 0x02}.
     */
    public byte[] getAsByteArray(final int minlen) {
        // This map will contain the keys of the desired byte
        // and it's values will represent the bits contained.
        final Map<Integer, Set<Integer>> map = splitBits(8);

        int max = 0;
        for (Integer counter : map.keySet()) {
            max = Math.max(counter, max);
        }
        final byte[] result = new byte[Math.max(minlen, max + 1)];
        Arrays.fill(result, (byte) 0);

        for (Map.Entry<Integer, Set<Integer>> entry : map.entrySet()) {
            int res = 0;
            for (Integer bit : entry.getValue()) {
                res |= 1 << bit;
            }
            result[entry.getKey()] = (byte) (0xFF & res);
        }
        return result;
    }

    public short[] getAsShortArray() {
        return getAsShortArray(-1);
    }

    public short[] getAsShortArray(final int minlen) {
        // This map will contain the keys of the desired element
        // and it's values will represent the bits contained.
        final Map<Integer, Set<Integer>> map = splitBits(16);

        int max = 0;
        for (Integer counter : map.keySet()) {
            max = Math.max(counter, max);
        }
        final short[] result = new short[Math.max(minlen, max + 1)];
        Arrays.fill(result, (short) 0);

        for (Map.Entry<Integer, Set<Integer>> entry : map.entrySet()) {
            int res = 0;
            for (Integer bit : entry.getValue()) {
                res |= 1 << bit;
            }
            result[entry.getKey()] = (short) (0xFFFF & res);
        }
        return result;
    }

    public int[] getAsIntArray() {
        return getAsIntArray(-1);
    }

    public int[] getAsIntArray(final int minLen) {
        // This map will contain the keys of the desired element
        // and it's values will represent the bits contained.
        final Map<Integer, Set<Integer>> map = splitBits(32);

        int max = 0;
        for (Integer counter : map.keySet()) {
            max = Math.max(counter, max);
        }
        final int[] result = new int[Math.max(minLen, max + 1)];
        Arrays.fill(result, 0);

        for (Map.Entry<Integer, Set<Integer>> entry : map.entrySet()) {
            int res = 0;
            for (Integer bit : entry.getValue()) {
                res |= 1 << bit;
            }
            result[entry.getKey()] = (0xFFFFFFFF & res);
        }
        return result;
    }

    public long[] getAsLongArray() {
        return getAsLongArray(-1);
    }

    public long[] getAsLongArray(final int minLen) {
        // This map will contain the keys of the desired element
        // and it's values will represent the bits contained.
        final Map<Integer, Set<Integer>> map = splitBits(64);

        int max = 0;
        for (Integer counter : map.keySet()) {
            max = Math.max(counter, max);
        }
        final long[] result = new long[Math.max(minLen, max + 1)];
        Arrays.fill(result, 0L);

        for (Map.Entry<Integer, Set<Integer>> entry : map.entrySet()) {
            long res = 0;
            for (Integer bit : entry.getValue()) {
                // 1L is required: Java masks an int shift distance to 5 bits, so 1 << 40 would set
                // bit 8 instead of bit 40.
                res |= 1L << bit;
            }
            result[entry.getKey()] = res;
        }
        return result;
    }

    /**
     * Groups set bits by element: the key is bit / size and the value holds bit % size. Bit
     * indices are never negative, so both are plain. Example with size 8: bit 17 goes to key 2 as
     * offset 1.
     */
    private Map<Integer, Set<Integer>> splitBits(final int size) {
        // This map will contain the keys of the desired element
        // and it's values will represent the bits contained.
        final Map<Integer, Set<Integer>> result = new HashMap<Integer, Set<Integer>>();
        for (int bit : getBits()) {
            // Key for computation of the element containing the bit.
            final int idx = bit / size;
            Set<Integer> set = result.get(idx);
            if (null == set) {
                set = new HashSet<Integer>();
                result.put(idx, set);
            }
            set.add(bit % size);
        }
        return result;
    }

    @Override
    public String toString() {
        return bitSet.toString();
    }
}
