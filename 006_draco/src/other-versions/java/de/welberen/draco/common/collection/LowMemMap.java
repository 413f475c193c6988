/*
 * A Map that keeps its entries as immutable MyE pairs in a Storage and looks them up by linear
 * scan instead of hashing. Each write builds the new entry set through Storage's static helpers
 * and assigns the result to the storage field. Every read or write synchronizes on the map itself;
 * the lock is reentrant, so public methods can call size, isEmpty and getByKey inside it. keySet,
 * values and entrySet return snapshots built at call time, so changes made to them are never
 * written back to the map.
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
 * Variante einer Map, welche ihre Einträge in einem kompakten Storage hält.
 *
 * @param <K>
 * @param <V>
 */
public final class LowMemMap<K, V> implements Map<K, V>, Serializable {

    static final long serialVersionUID = 84328975348724L;
    /**
     * Starts as Storage's empty instance and is replaced wholesale on each put, remove, putAll or
     * clear.
     */
    private Storage<MyE<K, V>> storage = Storage.<MyE<K, V>>getEmpty();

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
            // A null entry means the key is absent; this tells a key mapped to null apart from a
            // missing one, which get cannot.
            MyE<K, V> entry = getByKey(key);
            return null != entry;
        }
    }

    @Override
    public boolean containsValue(Object value) {
        synchronized (this) {
            if (isEmpty()) {
                return false;
            }
            // A null value is matched by a null check and any other value by equals, so values
            // with null entries still work.
            if (value == null) {
                for (MyE<K, V> e : storage.getEntries()) {
                    if (null == e.getValue()) {
                        return true;
                    }
                }
            } else {
                for (MyE<K, V> e : storage.getEntries()) {
                    if (value.equals(e.getValue())) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public V get(Object key) {
        synchronized (this) {
            MyE<K, V> result = getByKey(key);
            // Returns null both for a missing key and for a key mapped to null.
            return result == null ? null : result.getValue();
        }
    }

    @Override
    public V put(K key, V value) {
        synchronized (this) {
            // The old entry is looked up first so replaceInStorage can swap it for the new one, or
            // receive null when the key is new.
            MyE<K, V> previous = getByKey(key);
            storage = Storage.replaceInStorage(storage, previous, new MyE<K, V>(key, value));
            return previous == null ? null : previous.getValue();
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            storage = Storage.<MyE<K, V>>getEmpty();
        }
    }

    @Override
    public Set<K> keySet() {
        synchronized (this) {
            if (isEmpty()) {
                // The empty case returns the immutable shared empty set; otherwise a new HashSet
                // is filled from the entries.
                return Collections.<K>emptySet();
            }
            Set<K> result = new HashSet<K>();
            for (MyE<K, V> e : storage.getEntries()) {
                result.add(e.getKey());
            }
            return result;
        }
    }

    @Override
    public Collection<V> values() {
        synchronized (this) {
            if (isEmpty()) {
                // Like keySet, the empty case returns an immutable empty set; otherwise an
                // ArrayList snapshot keeps duplicate values.
                return Collections.<V>emptySet();
            }
            Collection<V> result = new ArrayList<V>(size());
            for (MyE<K, V> e : storage.getEntries()) {
                result.add(e.getValue());
            }
            return result;
        }
    }

    @Override
    public V remove(Object key) {
        synchronized (this) {
            MyE<K, V> previous = getByKey(key);
            if (null != previous) {
                // The single entry is wrapped in a one-element array for removeFromStorage.
                storage = Storage.removeFromStorage(storage, new MyE[]{previous});
                return previous.getValue();
            } else {
                return null;
            }
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized (this) {
            if (null == m || m.isEmpty()) {
                return;
            }

            // Unchecked cast; the source map is only read, never written, through it.
            Map<K, V> tM = (Map<K, V>) m;

            if (1 == tM.size()) {
                Entry<K, V> entry = tM.entrySet().iterator().next();
                // A one-entry map takes the same path as a single put.
                put(entry.getKey(), entry.getValue());
            } else {
                Collection<MyE<K, V>> toInsert = new ArrayList<MyE<K, V>>(m.size());
                Collection<MyE<K, V>> toRemove = new ArrayList<MyE<K, V>>(m.size());

                for (Entry<K, V> entry : tM.entrySet()) {
                    toInsert.add(new MyE<K, V>(entry.getKey(), entry.getValue()));
                    // getByKey yields null for keys that are not yet present, so toRemove can hold
                    // null elements next to real old entries.
                    toRemove.add(getByKey(entry.getKey()));
                }

                // Old entries are removed before the new ones are stored, so each key that was
                // already present ends up with one entry.
                storage = Storage.removeFromStorage(storage, toRemove);
                storage = Storage.store(storage, toInsert);
            }
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        synchronized (this) {
            // A fresh HashSet of the current entries; because MyE.setValue throws, entries cannot
            // alter the map through it.
            return new HashSet<Entry<K, V>>(CollectionUtil.getSet(storage.getEntries()));
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map)) {
            return false;
        }
        // Compares entry sets as Map.equals requires; MyE.equals accepts any Map.Entry, so maps of
        // other classes can compare equal.
        return entrySet().equals(((Map<?, ?>) obj).entrySet());
    }

    @Override
    public int hashCode() {
        synchronized (this) {
            // Sums the entry hashes as Map.hashCode requires, so equal maps of any class agree on
            // the hash.
            int h = 0;
            for (MyE<K, V> e : storage.getEntries()) {
                h += e.hashCode();
            }
            return h;
        }
    }

    /* ***********************************************************************/
    /* * PRIVATE METHODS.                                                   **/
    /* ***********************************************************************/
    /**
     * Retrieves the <code>Entry</code> found by the given key.
     *
     * @param key The key to look for.
     * @return The <code>Entry</code> or <code>null</code>.
     */
    private MyE<K, V> getByKey(final Object key) {
        // Scans entries in storage order and returns the first whose key matches, using null-safe
        // comparison; a lookup therefore costs time linear in the size.
        synchronized (this) {
            if (isEmpty()) {
                return null;
            }

            if (key == null) {
                for (MyE<K, V> e : storage.getEntries()) {
                    if (null == e.getKey()) {
                        return e;
                    }
                }
            } else {
                for (MyE<K, V> e : storage.getEntries()) {
                    if (key.equals(e.getKey())) {
                        return e;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Immutable key-value pair; setValue always throws, so a new MyE replaces the old one on every
     * put.
     */
    static final class MyE<K, V> implements Serializable, Map.Entry<K, V> {

        private static final long serialVersionUID = 3927423890760268407L;
        private final V value;
        private final K key;

        public MyE(K key, V value) {
            this.value = value;
            this.key = key;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof Map.Entry) {
                Map.Entry other = Map.Entry.class.cast(obj);
                // Key and value are each compared null-safely; both must match.
                return (null == getKey() ? null == other.getKey() : getKey().equals(other.getKey()))
                        && (null == getValue() ? null == other.getValue() : getValue().equals(other.getValue()));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash, as the Map.Entry contract defines; for example, key hash 6
            // and value hash 3 give 5, and a null side counts as 0.
            return (null == key ? 0 : key.hashCode())
                    ^ (null == value ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            return "MyE{" + "key=" + key + ", value=" + value + '}';
        }
    }
}
