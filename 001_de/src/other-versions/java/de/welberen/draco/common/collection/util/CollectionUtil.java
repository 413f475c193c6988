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

/**
 * Static helpers that copy an array, Iterable or Iterator into a new List or Set. A null source
 * gives an immutable empty collection, never null.
 */
public final class CollectionUtil {
    
    private CollectionUtil() {
        
    }
    
    /**
     * Creates a {@code List} with the given elements.
     * 
     * @param <T>
     * @param objects
     * @return a new {@code List}
     */
    public static <T> List<T> getList(T... objects) {
        return getList(new ArrayIterable(objects));
    }

    /**
     * Each element goes through the transformer in iteration order, nulls included. A null
     * iterable gives an empty list that can still be changed, because the result is always a new
     * ArrayList.
     */
    public static List<?> getList(Iterable<?> iterable, ObjectTransformer transformer) {
        List<Object> list = new ArrayList<Object>();

        for (Object object : getList(iterable)) {
            list.add(transformer.transform(object));
        }
        
        return list;
    }
    
    /**
     * Creates a new {@code List} from the given {@code Iterable}.
     * If the {@code Iterable} is {@code null} then an empty {@code List}
     * is returned.
     * 
     * @param <T>
     * @param iterable
     * @return a new {@code List}
     */
    public static <T> List<T> getList(Iterable<T> iterable) {
        if (null == iterable) {
            // This is the shared immutable empty list, so callers must not add to a result that
            // came from a null source.
            return Collections.emptyList();
        }
        
        ArrayList<T> list = new ArrayList<T>();
        
        for (T object : iterable) {
            list.add(object);
        }
        
        // The copy is kept, so spare capacity left over from growing is released.
        list.trimToSize();
        
        return list;
    }
    
    /**
     * Creates a new {@code List} from the given {@code Iterator}.
     * If the {@code Iterator} is {@code null} then an empty {@code List}
     * is returned.
     * 
     * @param <T>
     * @param iterator
     * @return a new {@code List}
     */
    public static <T> List<T> getList(Iterator<T> iterator) {
        // The null check comes before wrapping, so a null iterator never reaches the
        // IteratorIterable.
        if (null == iterator) {
            return Collections.emptyList();
        }
        
        return getList(new IteratorIterable(iterator));
    }
    
    /**
     * Creates a new {@code List} with the given elements without
     * any {@code null} values.
     * 
     * @param <T>
     * @param objects
     * @return a new {@code List}
     */
    public static <T> List<T> getListWithoutNull(T... objects) {
        return getListWithoutNull(new ArrayIterable(objects));
    }
    
    /**
     * Creates a new {@code List} from the given {@code Iterable} without
     * any {@code null} values.
     * If the {@code Iterable} is {@code null} then an empty {@code List}
     * is returned.
     * 
     * @param <T>
     * @param iterable
     * @return a new {@code List}
     */
    public static <T> List<T> getListWithoutNull(Iterable<T> iterable) {
        if (null == iterable) {
            return Collections.emptyList();
        }
        
        ArrayList<T> list = new ArrayList<T>();
        
        for (T object : iterable) {
            if (null != object) {
                list.add(object);
            }
        }
        
        // Like getList, an empty source or an all-null source returns a new empty list, so the
        // result can always be changed.
        if (list.isEmpty()) {
            return list;
        }
        
        list.trimToSize();
        
        return list;
    }
    
    /**
     * Creates a new {@code List} from the given {@code Iterator} without
     * any {@code null} values.
     * If the {@code Iterator} is {@code null} then an empty {@code List}
     * is returned.
     * 
     * @param <T>
     * @param iterator
     * @return a new {@code List}
     */
    public static <T> List<T> getListWithoutNull(Iterator<T> iterator) {
        if (null == iterator) {
            return Collections.emptyList();
        }
        
        return getListWithoutNull(new IteratorIterable(iterator));
    }
    
    /**
     * Creates a new {@code Set} with the given elements.
     * 
     * @param <T>
     * @param objects
     * @return a new {@code Set}
     */
    public static <T> Set<T> getSet(T... objects) {
        return getSet(new ArrayIterable(objects));
    }
    
    /**
     * Creates a new {@code Set<T>} from the given {@code Iterable}.
     * If the {@code Iterable} is {@code null} then an empty {@code Set<T>}
     * is returned.
     * 
     * @param <T>
     * @param iterable
     * @return a new {@code Set<T>}
     */
    public static <T> Set<T> getSet(Iterable<T> iterable) {
        if (null == iterable) {
            return Collections.emptySet();
        }
        
        // The HashSet drops duplicates by equals/hashCode and keeps no order. A null element is
        // kept once.
        Set<T> list = new HashSet<T>();
        
        for (T object : iterable) {
            list.add(object);
        }
        
        return list;
    }
    
    /**
     * Creates a new {@code Set<T>} from the given {@code Iterator}.
     * If the {@code Iterator} is {@code null} then an empty {@code Set<T>}
     * is returned.
     * 
     * @param <T>
     * @param iterator
     * @return a new {@code Set<T>}
     */
    public static <T> Set<T> getSet(Iterator<T> iterator) {
        if (null == iterator) {
            return Collections.emptySet();
        }
        
        return getSet(new IteratorIterable(iterator));
    }
    
    /**
     * Creates a new {@code Set<T>} with the given elements without
     * any {@code null} values.
     * 
     * @param <T>
     * @param objects
     * @return a new {@code Set<T>}
     */
    public static <T> Set<T> getSetWithoutNull(T... objects) {
        return getSetWithoutNull(new ArrayIterable(objects));
    }
    
    /**
     * Creates a new {@code Set<T>} from the given {@code Iterable} without
     * any {@code null} values.
     * If the {@code Iterable} is {@code null} then an empty {@code Set<T>}
     * is returned.
     * 
     * @param <T>
     * @param iterable
     * @return a new {@code Set<T>}
     */
    public static <T> Set<T> getSetWithoutNull(Iterable<T> iterable) {
        if (null == iterable) {
            return Collections.emptySet();
        }
        
        Set<T> list = new HashSet<T>();
        
        for (T object : iterable) {
            if (null != object) {
                list.add(object);
            }
        }
        
        // An empty result here is still a new HashSet that can be changed, not the shared empty
        // set.
        return list;
    }
    
    /**
     * Creates a new {@code Set<T>} from the given {@code Iterator} without
     * any {@code null} values.
     * If the {@code Iterator} is {@code null} then an empty {@code Set<T>}
     * is returned.
     * 
     * @param <T>
     * @param iterator
     * @return a new {@code Set<T>}
     */
    public static <T> Set<T> getSetWithoutNull(Iterator<T> iterator) {
        if (null == iterator) {
            return Collections.emptySet();
        }
        
        return getSetWithoutNull(new IteratorIterable(iterator));
    }

}
