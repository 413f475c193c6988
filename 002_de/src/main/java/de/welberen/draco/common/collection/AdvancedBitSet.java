/*
 * Wraps a java.util.BitSet so that each single-bit write goes through set. That method reads the
 * old value, writes the new one and fires an indexed property change named PROPERTY_BIT to
 * registered listeners. The bulk writers (clear, setBits and the setFrom methods) are loops of set
 * calls, so listeners get one event for each bit that actually flips. Export works the other way
 * round: getBits lists the set indices in ascending order, splitBits groups them into fixed-width
 * words, and the getAs methods pack each group into array elements, with bit 0 in the lowest bit
 * of element 0.
 */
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

public final class AdvancedBitSet {

    /**
     * Property name carried by every event fired from set. The bit index travels as the event
     * index.
     */
    public static final String PROPERTY_BIT = "AdvancedBitSet.bit";
    private final BitSet bitSet;
    /**
     * Events name this wrapper, not the inner BitSet, as their source.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * nbits is only an initial capacity hint, because the BitSet grows on demand. A negative value
     * makes the BitSet constructor throw NegativeArraySizeException.
     */
    public AdvancedBitSet(int nbits) {
        bitSet = new BitSet(nbits);
    }

    public AdvancedBitSet() {
        bitSet = new BitSet();
    }

    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Reading the old value first lets the event carry both states. The boolean overload of
     * fireIndexedPropertyChange sends nothing when old and new are equal, so rewriting a bit with
     * its current value is silent. A negative index throws IndexOutOfBoundsException from get
     * before anything changes.
     */
    public void set(final int bitIndex, final boolean value) {
        final boolean oldValue = bitSet.get(bitIndex);
        bitSet.set(bitIndex, value);
        pcs.fireIndexedPropertyChange(PROPERTY_BIT, bitIndex, oldValue, value);
    }

    public boolean get(final int bitIndex) {
        return bitSet.get(bitIndex);
    }

    public void clear() {
        // it is ok to get the bits and the to clear them in the loop,
        // because the array with the number is already created. it is not a backing array!
        for (final int bitIndex : getBits()) {
            set(bitIndex, false);
        }
    }

    public void setBits(final int... bits) {
        // Collects the final state of each index before writing. A bit that is set now and also
        // listed in bits maps to TRUE and is rewritten unchanged, so it fires no event; set bits
        // missing from bits become FALSE. The TreeMap merges duplicates and applies writes in
        // ascending order, so a negative index sorts first and throws before any bit is written.
        final Map<Integer, Boolean> map = new TreeMap<Integer, Boolean>();
        // set all old bits to false
        // it is ok to get the bits and the to clear them in the loop,
        // because the array with the number is already created. it is not a backing array!
        for (final int bitIndex : getBits()) {
            map.put(bitIndex, Boolean.FALSE);
        }
        // and now set the new true
        for (final int bitIndex : bits) {
            map.put(bitIndex, Boolean.TRUE);
        }

        // set them realy
        for (final Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    public AdvancedBitSet setFromInts(final int... ints) {
        for (int i = 0; i < ints.length; i++) {
            final String binary = Integer.toBinaryString(ints[i]);
            // Each value fills a 32-bit slot starting at i*32, with its least significant bit at
            // the lowest index. toBinaryString has no leading zeros, so only positions up to the
            // highest one-bit are written, and a 0 writes just position i*32. Example: ints {5}
            // gives "101", so index 2 becomes true, 1 false and 0 true.
            for (int bit = 0; bit < binary.length(); bit++) {
                set((i * 32) + binary.length() - bit - 1, ('1' == binary.charAt(bit)));
            }
        }
        return this;
    }

    public AdvancedBitSet setFromLongs(final long... longs) {
        final int[] ints = new int[2 * longs.length];
        for (int i = 0; i < longs.length; i++) {
            // The shift binds tighter than &, so the odd slot gets bits 32..63 and the even slot
            // gets the low half. Long i therefore starts at bit index i*64.
            ints[2 * i] = (int) (~0L & longs[i]);
            ints[(2 * i) + 1] = (int) (~0L & longs[i] >> 32);
        }
        return setFromInts(ints);
    }

    public AdvancedBitSet setFromShorts(final short... shorts) {
        for (int i = 0; i < shorts.length; i++) {
            // The 0xffff mask stops a negative short from sign-extending into 32 digits, which
            // keeps each value inside its 16-bit slot at i*16.
            final String binary = Integer.toBinaryString(0xffff & shorts[i]);
            for (int bit = 0; bit < binary.length(); bit++) {
                set((i * 16) + binary.length() - bit - 1, ('1' == binary.charAt(bit)));
            }
        }
        return this;
    }

    public AdvancedBitSet setFromBytes(final byte... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Same scheme with 8-bit slots at i*8; the 0xff mask limits negative bytes to eight
            // digits.
            final String binary = Integer.toBinaryString(0xff & bytes[i]);
            for (int bit = 0; bit < binary.length(); bit++) {
                set((i * 8) + binary.length() - bit - 1, ('1' == binary.charAt(bit)));
            }
        }
        return this;
    }

    public int[] getBits() {
        final int[] result = new int[bitSet.cardinality()];
        int i = 0;
        int position = 0;
        // Runs exactly cardinality times, each time restarting nextSetBit one past the last index
        // found. The array therefore holds every set index in ascending order.
        while (i < result.length) {
            result[i] = bitSet.nextSetBit(position);
            position = result[i] + 1;
            i++;
        }
        return result;
    }

    public byte[] getAsByteArray() {
        return getAsByteArray(-1);
    }

    /**
     * The length is the highest occupied byte index plus one, or minLength if that is larger; a
     * smaller minLength is ignored. With no set bits and the default -1, the array is empty.
     * Example: bits {3, 9} split into groups 0:{3} and 1:{1}, giving [8, 2].
     */
    public byte[] getAsByteArray(final int minLength) {
        final Map<Integer, Set<Integer>> splitBits = splitBits(8);
        int length = -1;
        for (final Integer integer : splitBits.keySet()) {
            length = Math.max(integer, length);
        }
        final byte[] result = new byte[Math.max(minLength, length + 1)];
        Arrays.fill(result, (byte) 0);

        for (final Map.Entry<Integer, Set<Integer>> entry : splitBits.entrySet()) {
            int value = 0;
            for (final Integer integer : entry.getValue()) {
                value |= (1 << integer);
            }
            // A group that contains offset 7 becomes a negative byte after the narrowing cast.
            result[entry.getKey()] = (byte) (0xff & value);
        }
        return result;
    }

    public short[] getAsShortArray() {
        return getAsShortArray(-1);
    }

    /**
     * Same layout with 16-bit elements; for example, bit 17 lands in element 1 as the value 2.
     */
    public short[] getAsShortArray(final int minLength) {
        final Map<Integer, Set<Integer>> splitBits = splitBits(16);
        int length = -1;
        for (final Integer integer : splitBits.keySet()) {
            length = Math.max(integer, length);
        }
        final short[] result = new short[Math.max(minLength, length + 1)];
        Arrays.fill(result, (short) 0);

        for (final Map.Entry<Integer, Set<Integer>> entry : splitBits.entrySet()) {
            int value = 0;
            for (final Integer integer : entry.getValue()) {
                value |= (1 << integer);
            }
            result[entry.getKey()] = (short) (0xffff & value);
        }
        return result;
    }

    public int[] getAsIntArray() {
        return getAsIntArray(-1);
    }

    public int[] getAsIntArray(final int minLength) {
        final Map<Integer, Set<Integer>> splitBits = splitBits(32);
        int length = -1;
        for (final Integer integer : splitBits.keySet()) {
            length = Math.max(integer, length);
        }
        final int[] result = new int[Math.max(minLength, length + 1)];
        Arrays.fill(result, 0);

        for (final Map.Entry<Integer, Set<Integer>> entry : splitBits.entrySet()) {
            int value = 0;
            for (final Integer integer : entry.getValue()) {
                // Offset 31 sets the sign bit, so such elements are negative.
                value |= (1 << integer);
            }
            result[entry.getKey()] = value;
        }
        return result;
    }

    public long[] getAsLongArray() {
        return getAsLongArray(-1);
    }

    public long[] getAsLongArray(final int minLength) {
        final Map<Integer, Set<Integer>> splitBits = splitBits(64);
        // Unlike the other getAs methods, the running maximum starts at 0. With no set bits the
        // result still has one element, or minLength elements if that is larger.
        int length = 0;
        for (final Integer integer : splitBits.keySet()) {
            length = Math.max(integer, length);
        }
        final long[] result = new long[Math.max(minLength, length + 1)];
        Arrays.fill(result, 0);

        for (final Map.Entry<Integer, Set<Integer>> entry : splitBits.entrySet()) {
            long value = 0;
            for (final Integer integer : entry.getValue()) {
                // The 1L literal keeps the shift 64-bit for offsets 0 to 63.
                value |= (1L << integer);
            }
            result[entry.getKey()] = value;
        }
        return result;
    }

    /**
     * Maps each word index (bit / size) to the offsets (bit % size) of the set bits inside that
     * word. Words without set bits get no key, and the callers leave those elements zero.
     */
    private Map<Integer, Set<Integer>> splitBits(final int size) {
        final Map<Integer, Set<Integer>> result = new HashMap<Integer, Set<Integer>>();
        for (final int bit : getBits()) {
            final int key = bit / size;
            Set<Integer> set = result.get(key);
            if (null == set) {
                set = new HashSet<Integer>();
                result.put(key, set);
            }
            set.add(bit % size);
        }
        return result;
    }

    @Override
    public String toString() {
        // BitSet lists the set indices in braces, for example {0, 2}.
        return bitSet.toString();
    }

}
