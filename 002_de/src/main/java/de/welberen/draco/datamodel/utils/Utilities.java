/*
 * Static helpers for bit-flag integers, for looking up objects by OID, and an enum of the
 * character sets offered for configuration text. The bit helpers all reduce their varargs to one
 * OR-ed mask through getBitComposite before testing or changing a value.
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
  
  private Utilities() {
  }
  
  /**
   * When enabling, the test asks whether all bits are already set; when disabling, whether any is
   * set. Only a mismatch changes the value. Example: value 0b0101 with bits 1 and 2 enabled
   * becomes 0b0111, and with them disabled becomes 0b0100.
   */
  public static int setBits(final int value, final boolean enabled, final int... bits) {
    final int bitComposite = getBitComposite(bits);
    
    if (areBitsSet(value, enabled, bitComposite) != enabled) {
      return enabled ? value | bitComposite : value & ~bitComposite;
    } else {
      return value;
    }
  }
  
  /**
   * The compiler prefers this non-varargs form for a single int. It returns true if any of the
   * given bits is set.
   */
  public static boolean areBitsSet(final int value, final int bits) {
    return areBitsSet(value, false, bits);
  }
  
  public static boolean areBitsSet(final int value, final int... bits) {
    return areBitsSet(value, false, getBitComposite(bits));
  }

  public static boolean areBitsSet(final int value, final boolean allBitsSet, final int bits) {
    if (allBitsSet) {
      return bits == (value & bits);
    }
    else {
      return 0 != (value & bits);
    }
  }
  
  public static boolean areBitsSet(final int value, final boolean allBitsSet, final int... bits) {
    return Utilities.areBitsSet(value, allBitsSet, Utilities.getBitComposite(bits));
  }

  /**
   * An empty list yields 0, for which the any-bit test is false and the all-bit test is true.
   */
  public static int getBitComposite(final int... bits) {
    int value = 0;
    for (final int bit : bits) {
      value |= bit;
    }
    return value;
  }
  
  public static <T extends OIDable> List<T> getObjects(final Iterable<T> iterable, final int... oids) {
    // Null or empty oids pass a null iterable, so the map and the result are empty. Results follow
    // the order of oids, and a repeated OID appears repeatedly. OIDs with no match give null
    // entries, which are handed to getListWithoutNull.
    final Map<Integer, T> oidMap = getOidMap(null == oids || 0 == oids.length ? null : iterable);
    
    if (oidMap.isEmpty()) {
      return Collections.emptyList();
    }
    
    final List<T> tList = new ArrayList<>();
    
    for (final int oid : oids) {
      tList.add(oidMap.get(oid));
    }
    
    return CollectionUtil.getListWithoutNull(tList);
  }
  
  public static <T extends OIDable> Map<Integer, T> getOidMap(final Iterable<T> iterable) {
    if (null == iterable) {
      return Collections.emptyMap();
    }
    
    final Map<Integer, T> oidMap = new HashMap<>();
    
    for (final T object : iterable) {
      if (null != object) {
       // Null elements are skipped, and a later object with the same OID replaces an earlier one.
       oidMap.put(object.getOId(), object);
      }
    }
    
    if (oidMap.isEmpty()) {
      // An empty result is the immutable Collections.emptyMap(), so callers must not add to it.
      return Collections.emptyMap();
    }
    
    return oidMap;
  }
  
  public enum CharSet implements Nameable {
    DEFAULT("windows-1252",NbBundle.getMessage(Utilities.class, "Utilities.charset.windows1252")),
    SIMPLIFIED_CHINESE("GB2312",NbBundle.getMessage(Utilities.class, "Utilities.charset.gb2312")),
    JAPANESE("UTF-8",NbBundle.getMessage(Utilities.class, "Utilities.charset.utf-8"));
    
    private final String name;
    private final String encodingName;
    
    CharSet(final String encodingName, final String name) {
      this.encodingName = encodingName;
      this.name = name;
    }
    
    public String getEncodingName() {
      return this.encodingName;
    }

    @Override
    public String getName() {
      return this.name;
    }
    
    /**
     * Matches on the Charset's canonical name, such as windows-1252 or UTF-8. Any other charset
     * throws IllegalArgumentException.
     */
    public static CharSet valueOf(final Charset charset) {
      for (final CharSet charSet : CharSet.values()) {
        if (charSet.getEncodingName().equals(charset.name())) {
          return charSet;
        }
      }
      throw new IllegalArgumentException(String.format("charset not supported %s", charset.displayName()));
    }
  }

}
