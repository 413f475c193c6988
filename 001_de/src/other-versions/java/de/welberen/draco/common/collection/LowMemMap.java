/*
 * Implements java.util.Map as a linear list of immutable key/value entries kept in a Storage. On
 * every change the Storage is replaced by a new one instead of being edited. Lookups scan all
 * entries and compare keys with equals, with a null key matching only a null key, so get, put,
 * remove and containsKey take time proportional to the size. Every public method except equals
 * locks on the map itself, and nested calls such as getByKey inside put rely on that lock being
 * reentrant. keySet, values and entrySet return fresh copies, so changing them does not change the
 * map.
 */
package de.welberen.draco.common.collection;

import de.welberen.draco.common.collection.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Primitive Map implementation, synchronized only on obj-level.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class LowMemMap<K, V> implements java.util.Map<K, V>, Serializable {
    static final long serialVersionUID = 84328975348724L;
    /**
     * Replaced on each put, remove, putAll and clear, never changed in place. Storage picks a
     * holder that fits the entry count, and the empty state is the shared Storage.getEmpty()
     * instance.
     */
    private Storage<MyE<K, V>> storage;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
    public LowMemMap() {
        storage = Storage.getEmpty();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Query methods">
    @Override
    public int size() {
        synchronized (this) {
            return storage.size();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (this) {
            return 0 == size();
        }
    }

    @Override
    public boolean containsKey(Object key) {
        synchronized (this) {
            // Tests for the entry rather than its value, so a key mapped to null still counts as
            // contained.
            return null != getByKey(key);
        }
    }

    @Override
    public boolean containsValue(Object value) {
        synchronized (this) {
            if (isEmpty()) {
                return false;
            }

            // A null value matches only entries holding null. Otherwise equals is called on the
            // argument, so the argument's equals decides the comparison.
            if (value == null) {
                // searching for values == null
                for (MyE<K, V> e : storage.getEntries()) {
                    if (null == e.getValue()) {
                        return true;
                    }
                }
            } else {
                // take values which are != null
                for (MyE<K, V> e : storage.getEntries()) {
                    if (value.equals(e.getValue())) {
                        return true;
                    }
                }
            }
            // nothing found?
            return false;
        }
    }

    @Override
    public V get(Object key) {
        synchronized (this) {
            MyE<K, V> e = getByKey(key);
            // Returns null both for a missing key and for a key mapped to null; containsKey is
            // what tells the two cases apart.
            return (null == e) ? null : e.getValue();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Modify methods">
    @Override
    public V put(K key, V value) {
        synchronized (this) {
            MyE<K, V> e = getByKey(key);
            MyE<K, V> newE = new MyE<K, V>(key, value);

            // replaceInStorage removes the old entry and appends newE, or only appends when e is
            // null. An updated key therefore moves to the end of the entry order. Example: entries
            // [a=1, b=2] with put(a, 3) become [b=2, a=3], and the call returns 1.
            storage = Storage.replaceInStorage(storage, e, newE);

            return (null == e) ? null : e.getValue();
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Drops all entries at once by pointing at the shared empty storage, without visiting
            // any entry.
            storage = Storage.getEmpty();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Collection accessors">
    @Override
    public Set<K> keySet() {
        synchronized (this) {
            if (isEmpty()) {
                return Collections.emptySet();
            }

            // A HashSet is used, so the storage order of the keys is not kept in the result.
            Set<K> l = new HashSet<K>();
            for (MyE<K, V> e : storage.getEntries()) {
                l.add(e.getKey());
            }
            return l;
        }
    }

    @Override
    public Collection<V> values() {
        synchronized (this) {
            if (isEmpty()) {
                return Collections.emptySet();
            }

            // Sized from size() and filled in storage order; equal values from different keys each
            // appear.
            Collection<V> l = new ArrayList<V>(size());
            for (MyE<K, V> e : storage.getEntries()) {
                l.add(e.getValue());
            }
            return l;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Map methods">
    @Override
    public V remove(Object key) {
        synchronized (this) {
            MyE<K, V> e = getByKey(key);
            if (null != e) {
                // Removal compares whole entries, key and value, so the entry just found for the
                // key is the one taken out.
                storage = Storage.removeFromStorage(storage, e);
                return e.getValue();
            } else {
                return null;
            }
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized (this) {
            if ((null == m) || m.isEmpty()) {
                return;
            }

            // A single entry goes through put, which avoids building the two lists below.
            if (1 == m.size()) {
                Map.Entry<? extends K, ? extends V> e = m.entrySet().iterator().next();
                put(e.getKey(), e.getValue());
            } else {
                // mark this as new entries
                Collection<MyE<K, V>> newE = new ArrayList<MyE<K, V>>(m.size());
                // and this as old ones which we have to remove
                Collection<MyE<K, V>> oldE = new ArrayList<MyE<K, V>>(m.size());

                for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
                    newE.add(new MyE<K, V>(e.getKey(), e.getValue()));
                    // getByKey yields null for each key not yet present, so oldE can hold nulls
                    // next to real entries. These are passed on to Storage.removeFromStorage,
                    // which first runs them through CollectionUtil.getListWithoutNull.
                    oldE.add(getByKey(e.getKey()));
                }

                // first remove all old entries from the array
                storage = Storage.removeFromStorage(storage, oldE);
                // add all new entries to the array
                storage = Storage.store(storage, newE);
            }
        }
    }
    // </editor-fold>

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        synchronized (this) {
            // The copied entries are MyE objects, whose equals and hashCode follow the Map.Entry
            // rules. As a result, this set compares equal to the entry sets of other Map
            // implementations holding the same pairs.
            return new HashSet<Map.Entry<K, V>>(CollectionUtil.getSet(storage.getEntries()));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map)) {
            return false;
        }
        // Compares by entry sets, as the Map contract requires; entrySet takes this map's lock
        // while copying.
        return entrySet().equals(((Map<?, ?>) obj).entrySet());
    }

    @Override
    public int hashCode() {
        synchronized (this) {
            // Sums the entry hash codes, as the Map contract defines, so equal maps of different
            // classes share a hash code.
            int h = 0;
            for (MyE<K, V> e : storage.getEntries()) {
                h += e.hashCode();
            }
            return h;
        }
    }

    /**
     * Get entry by key.
     *
     * @param key
     * @return
     */
    private MyE<K, V> getByKey(Object key) {
        synchronized (this) {
            if (isEmpty()) {
                return null;
            }

            // Null keys need their own loop because equals cannot be called on null. The first
            // match is returned; put replaces existing keys, so each key occurs at most once.
            if (null == key) {
                // searching for entries with keys == null
                for (MyE<K, V> e : storage.getEntries()) {
                    if (null == e.getKey()) {
                        return e;
                    }
                }
            } else {
                // take keys which are != null
                for (MyE<K, V> e : storage.getEntries()) {
                    if (key.equals(e.getKey())) {
                        return e;
                    }
                }
            }
            // nothing found?
            return null;
        }
    }
    
    /**
     * Own entry implementation.
     *
     * @param <K>
     * @param <V>
     */
    static final class MyE<K, V> implements Serializable, Map.Entry<K, V> {
        /**
         * Entries are immutable: key and value are final and setValue always throws. Changing a
         * mapping therefore means replacing its entry through put.
         */
        private static final long serialVersionUID = 3927423890760268407L;

        private final V value;
        private final K key;

        // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">
        public MyE(K key, V value) {
            this.value = value;
            this.key = key;
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Entry methods">
        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("Not supported.");
        }
        // </editor-fold>

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Map.Entry<?, ?>) {
                Map.Entry<?, ?> e = Map.Entry.class.cast(obj);
                // Null-aware equality on both key and value, accepting any Map.Entry, so a MyE
                // equals another map's entry that holds the same pair.
                return (null != getKey() ? getKey().equals(e.getKey()) : (null == e.getKey()))
                        && (null != getValue() ? getValue().equals(e.getValue()) : (null == e.getValue()));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // XOR of the key and value hashes, as Map.Entry defines it, with 0 used for a null
            // part. Example: a key hash of 6 and a value hash of 3 give 5.
            return ((null == key) ? 0 : key.hashCode()) ^ ((null == value) ? 0 : value.hashCode());
        }
        // <editor-fold defaultstate="collapsed" desc="toString">
        @Override
        public String toString() {
            return "MyE{" + "key=" + key + ", value=" + value + '}';
        }
        // </editor-fold>
    }
}
