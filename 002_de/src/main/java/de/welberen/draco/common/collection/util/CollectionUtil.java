/*
 * Static helpers copy varargs arrays, iterables or iterators into new lists or sets, optionally
 * dropping null elements or mapping each element through an ObjectTransformer. The array and
 * iterator overloads wrap their input in ArrayIterable or IteratorIterable and hand it to the
 * Iterable overload, which does the copying. A null iterable or iterator yields an immutable empty
 * collection instead of throwing.
 */
package de.welberen.draco.common.collection.util;

import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.collection.IteratorIterable;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CollectionUtil {

  private CollectionUtil() {
    // util class
  }

  @SafeVarargs
  public static <T> List<T> getList(T... objects) {
    return getList(new ArrayIterable<>(objects));
  }

  /**
   * Copies through getList first, so a null iterable gives an empty result; the transformer then
   * runs once per element in iteration order, and its return values, nulls included, fill a new
   * mutable list.
   */
  public static List<?> getList(Iterable<?> iterable, ObjectTransformer transformer) {
    final List<Object> list = new ArrayList<>();
    for (Object object : getList(iterable)) {
      list.add(transformer.transform(object));
    }
    return list;
  }

  public static <T> List<T> getList(Iterable<T> iterable) {
    if (null == iterable) {
      return Collections.emptyList();
    }
    final ArrayList<T> list = new ArrayList<>();
    for (T object : iterable) {
      list.add(object);
    }
    // Trims the backing array to the element count; a non-null empty iterable therefore yields a
    // mutable empty ArrayList, whereas null yields the immutable empty list.
    list.trimToSize();
    return list;
  }

  public static <T> List<T> getList(Iterator<T> iterator) {
    if (null == iterator) {
      return Collections.emptyList();
    }
    return getList(new IteratorIterable<>(iterator));
  }

  @SafeVarargs
  public static <T> List<T> getListWithoutNull(T... objects) {
    return getListWithoutNull(new ArrayIterable<>(objects));
  }

  public static <T> List<T> getListWithoutNull(Iterable<T> iterable) {
    if (null == iterable) {
      return Collections.emptyList();
    }
    final ArrayList<T> list = new ArrayList<>();
    for (T object : iterable) {
      if (null != object) {
        list.add(object);
      }
    }
    // When the input was empty or held only nulls, the shared immutable empty list is returned, so
    // adding to that result fails; e.g. (null, null) gives Collections.emptyList().
    if (list.isEmpty()) {
      return Collections.emptyList();
    }
    list.trimToSize();
    return list;
  }

  public static <T> List<T> getListWithoutNull(Iterator<T> iterator) {
    if (null == iterator) {
      return Collections.emptyList();
    }
    return getListWithoutNull(new IteratorIterable<>(iterator));
  }

  @SafeVarargs
  public static <T> Set<T> getSet(T... objects) {
    return getSet(new ArrayIterable<>(objects));
  }

  public static <T> Set<T> getSet(Iterable<T> iterable) {
    if (null == iterable) {
      return Collections.emptySet();
    }
    // HashSet collapses duplicates and keeps no input order; one null element is kept, so (a,
    // null, a) gives the two-element set {a, null}.
    final Set<T> list = new HashSet<>();
    for (T object : iterable) {
      list.add(object);
    }
    return list;
  }

  public static <T> Set<T> getSet(Iterator<T> iterator) {
    if (null == iterator) {
      return Collections.emptySet();
    }
    return getSet(new IteratorIterable<>(iterator));
  }

  @SafeVarargs
  public static <T> Set<T> getSetWithoutNull(T... objects) {
    return getSetWithoutNull(new ArrayIterable<>(objects));
  }

  public static <T> Set<T> getSetWithoutNull(Iterable<T> iterable) {
    if (null == iterable) {
      return Collections.emptySet();
    }
    // Unlike getListWithoutNull, an empty or all-null input returns a new mutable HashSet rather
    // than the immutable empty set.
    final Set<T> list = new HashSet<>();
    for (T object : iterable) {
      if (null != object) {
        list.add(object);
      }
    }
    return list;
  }

  public static <T> Set<T> getSetWithoutNull(Iterator<T> iterator) {
    if (null == iterator) {
      return Collections.emptySet();
    }
    return getSetWithoutNull(new IteratorIterable<>(iterator));
  }

}
