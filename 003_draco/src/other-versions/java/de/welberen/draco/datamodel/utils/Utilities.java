/*
 * Helpers for int bit masks and for finding OIDable objects by their OId, plus an enum pairing
 * supported encodings with localized display names. The bit methods fold any number of flags into
 * one mask with getBitComposite, then test or change it. getObjects builds a map through getOidMap
 * and reads it in the order of the requested ids.
 */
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

    public static enum CharSet implements Nameable {

        DEFAULT("windows-1252", NbBundle.getMessage(Utilities.class, "Utilities.charset.windows1252")),
        SIMPLIFIED_CHINESE("GB2312", NbBundle.getMessage(Utilities.class, "Utilities.charset.gb2312"));

        private final String name;
        private final String encodingName;

        CharSet(String encodingName, String name) {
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
         * Matches only on the exact charset name; any other charset throws
         * IllegalArgumentException.
         */
        static public CharSet valueOf(Charset charset) {
            for (CharSet charSet : CharSet.values()) {
                if (charSet.getEncodingName().equals(charset.name())) {
                    return charSet;
                }
            }
            throw new IllegalArgumentException(String.format("charset not supported %s", charset.displayName()));
        }
    }

    /**
     * Changes the value only when the mask is not already fully set or fully cleared. Example:
     * value 5, bitsSet true, bits 1 and 2 give mask 3; 5 & 3 = 1 is not 3, so the result is 5 | 3
     * = 7. Clearing that mask on 5 gives 5 & ~3 = 4.
     */
    public static int setBits(int value, boolean bitsSet, int... whichBits) {
        final int bits = getBitComposite(whichBits);
        if (areBitsSet(value, bitsSet, bits) != bitsSet) {
            return bitsSet ? value | bits : value & ~bits;
        }
        return value;
    }

    public static boolean areBitsSet(int value, int whichBits) {
        return areBitsSet(value, false, whichBits);
    }

    public static boolean areBitsSet(int value, int... bits) {
        return areBitsSet(value, false, getBitComposite(bits));
    }

    /**
     * With all, every masked bit must be set; otherwise any one is enough. A mask of 0 gives true
     * with all and false without.
     */
    public static boolean areBitsSet(int value, boolean all, int bits) {
        if (all) {
            return bits == (value & bits);
        }
        return 0 != (value & bits);
    }

    public static boolean areBitsSet(int value, boolean all, int... bits) {
        return areBitsSet(value, all, getBitComposite(bits));
    }

    public static int getBitComposite(int... bits) {
        int bitComposite = 0;
        for (int bit : bits) {
            bitComposite |= bit;
        }
        return bitComposite;
    }

    /**
     * Null or empty ids, or no usable objects, give an empty list. Ids without a match are
     * dropped, and repeated ids repeat their object.
     */
    public static <T extends OIDable> List<T> getObjects(Iterable<T> objects, int... ids) {
        final Map<Integer, T> oidMap = getOidMap((null != ids && 0 != ids.length) ? objects : null);
        if (oidMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>();
        for (int oid : ids) {
            result.add(oidMap.get(oid));
        }
        return CollectionUtil.getListWithoutNull(result);
    }

    /**
     * Null entries are skipped, and a later object with the same OId replaces an earlier one.
     */
    public static <T extends OIDable> Map<Integer, T> getOidMap(Iterable<T> objects) {
        if (null == objects) {
            return Collections.emptyMap();
        }
        Map<Integer, T> result = new HashMap<>();
        for (T p : objects) {
            if (null != p) {
                result.put(p.getOId(), p);
            }
        }
        if (result.isEmpty()) {
            return Collections.emptyMap();
        }
        return result;
    }
    
    private Utilities() {}
}
