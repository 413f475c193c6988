package de.welberen.draco.datamodel.utils;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.feature.OIDable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbBundle;

public final class Utilities {

	public enum CharSet implements Nameable {
		DEFAULT("windows-1252", NbBundle.getMessage(Utilities.class, "Utilities.charset.windows1252")),
		SIMPLIFIED_CHINESE("GB2312", NbBundle.getMessage(Utilities.class, "Utilities.charset.gb2312")),
		JAPANESE("UTF-8", NbBundle.getMessage(Utilities.class, "Utilities.charset.utf-8"));

		private final String name;
		private final String encodingName;

		private CharSet(String encodingName, String name) {
			this.encodingName = encodingName;
			this.name = name;
		}

		public String getEncodingName() {
			return encodingName;
		}

		@Override
		public String getName() {
			return name;
		}

		/**
		 * Matches by the charset's canonical name. Anything other than windows-1252, GB2312 or
		 * UTF-8 throws IllegalArgumentException.
		 */
		public static CharSet valueOf(Charset charset) {
			for (CharSet charSet : values()) {
				if (charSet.getEncodingName().equals(charset.name()))
					return charSet;
			}
			throw new IllegalArgumentException(String.format("charset not supported %s", charset.displayName()));
		}
	}

    private Utilities() {
    }

    /**
	 * Sets or removes bits to or from the specified value.
	 *
	 * @param value The base value.
	 * @param enabled {@code true} if the specified bits should be set; otherwise {@code false}.
	 * @param bits The bit values which should be set or removed.
	 * @return The new value.
	 */
	public static int setBits(final int value, final boolean enabled, final int... bits) {
        int result = value;
        final int bitComposite = Utilities.getBitComposite(bits);
        // The check tests all bits of the composite when enabling and any bit when disabling. For
        // example, setBits(0b0100, true, 0b0001, 0b0010) gives 0b0111, and setBits(0b0101, false,
        // 0b0001, 0b0010) gives 0b0100.
        if (Utilities.areBitsSet(result, enabled, bitComposite) != enabled) {
            result = enabled ? result | bitComposite : result & ~bitComposite;
        }
        
        return result;
    }

	/**
	 * Checks if at least one of the specified bits is set.
	 *
	 * @param value The base value.
	 * @param bits The bits which should be cheched
	 * @return {@code true} if at least one of the specified bits is set; otherwise {@code false}.
	 */
	public static boolean areBitsSet(final int value, final int bits) {
        // This is the any-bit test: areBitsSet(0b0100, 0b0110) is true.
        return Utilities.areBitsSet(value, false, bits);
    }

	/**
	 * Checks if at least one of the specified bits is set. The result is not
	 * affected when you add bits with a binary zero value. Do not use this
	 * method to check flags values. Use {@link #areBitsSet(int, boolean, int[])}
	 * or {@link #areBitsSet(int, boolean, int)} with {@code allBitsSet} instead.
	 *
	 * @param value The base value.
	 * @param bits The bit values which should be cheched
	 * @return {@code true} if at least one of the specified bits is set; otherwise {@code false}.
	 */
	public static boolean areBitsSet(final int value, final int... bits) {
        // With no bits the composite is 0, so the result is always false. A call with a single int
        // bit argument resolves to the non-varargs overload above.
        return Utilities.areBitsSet(value, false, Utilities.getBitComposite(bits));
    }

	/**
	 * Checks if at least one or all of the specified bits are set.
	 *
	 * @param value The base value.
	 * @param allBitsSet When {@code true} it checks if all of the specified bits are set; otherwise it checks if at least one of the specified bits is set.
	 * @param bits The bits which should be checked.
	 * @return {@code true} if all or at least one (depending on {@code allBitsSet}) of the specified bits are set; otherwise {@code false}.
	 */
	public static boolean areBitsSet(final int value, final boolean allBitsSet, final int bits) {
        if (allBitsSet) {
            // With bits 0, all-mode returns true while any-mode returns false.
            return bits == (value & bits);
        } else {
            return 0 != (value & bits);
        }
    }

	/**
	 * Checks if at least one or all of the specified bits are set.
	 *
	 * @param value The base value.
	 * @param allBitsSet When {@code true} it checks if all of the specified bits are set; otherwise it checks if at one of the specified bits is set.
	 * @param bits The bits which should be checked.
	 * @return {@code true} if all or at least one (depending on {@code allBitsSet}) of the specified bits are set; otherwise {@code false}.
	 */
	public static boolean areBitsSet(final int value, final boolean allBitsSet, final int... bits) {
        return Utilities.areBitsSet(value, allBitsSet, Utilities.getBitComposite(bits));
    }

	/**
	 * Creates a bit composite out of all specified bit values.
	 *
	 * @param bits The bit values of the composite.
	 * @return The bit composite.
	 */
	public static int getBitComposite(final int... bits) {
        // OR-ing ignores duplicates and zeros, and no arguments give 0. For example, 0x01, 0x04
        // and 0x01 give 0x05.
        int value = 0;
        for (int bit : bits) {
            value = value | bit;
        }
        return value;
    }

	/**
	 * Returns the objects for the specified OIDs out of the specified list of objects.
	 *
	 * @param <T> The {@link OIDable} type.
	 * @param iterable The objects.
	 * @param oids The OIDs of the objects which should be returned.
	 * @return A list of objects located for the specified OIDs in the specified iterator.
	 */
    public static <T extends OIDable> List<T> getObjects(final Iterable<T> iterable, final int... oids) {
        // Null or empty oids skip building the map, so an empty list is returned.
        final Map<Integer, T> oidMap = getOidMap(null != oids && 0 != oids.length ? iterable : null);
        if (oidMap.isEmpty()) {
            return Collections.<T>emptyList();
        }
        
        final List<T> tList = new ArrayList<>();
        for (int oid : oids) {
            // The result follows the order of oids. An OID with no object adds null at this step.
            tList.add(oidMap.get(oid));
        }
        
        return CollectionUtil.getListWithoutNull(tList);
    }

	/**
	 * Returns a map of all objects associated with their OIDs.
	 *
	 * @param <T> The {@link OIDable} type.
	 * @param iterable The objects.
	 * @return A map of all objects associated with their OIDs.
	 */
	public static <T extends OIDable> Map<Integer, T> getOidMap(final Iterable<T> iterable) {
        if (null == iterable) {
            return Collections.<Integer, T>emptyMap();
        }
        
        final Map<Integer, T> oidMap = new HashMap<>();
        for (T object : iterable) {
            if (null != object) {
                // Null elements are skipped. A later object with the same OID replaces the earlier
                // one.
                oidMap.put(object.getOId(), object);
            }
        }
        
        // An empty result is the immutable empty map, while a non-empty one is a mutable HashMap,
        // so callers cannot rely on either.
        if (oidMap.isEmpty()) {
            return Collections.<Integer, T>emptyMap();
        }
        
        return oidMap;
    }

}
