/*
 * Implements Map by keeping its entries as immutable MyE pairs inside a Storage. Every put,
 * remove, putAll or clear replaces the single storage field with a Storage built by Storage's
 * static helpers. Lookups scan the entries linearly with equals and accept a null key, so their
 * cost grows with size. Each public method that reads storage locks on the map itself, and nested
 * calls such as size, isEmpty and getByKey re-enter the same monitor. keySet, values and entrySet
 * return copies taken under the lock, so changing them never writes back to the map.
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
 * Low Memory Map. This map holds collections containing a low number of
 * elements more memory efficient than other collections. These collection are
 * immutable by itself. If a modification is needed an new collection is build.
 * This class is perfectly useful if the map contains only a few elements.
 *
 * @param <K> the key type of the map.
 * @param <V> the value type of the map.
 */
public final class LowMemMap<K, V> implements Map<K, V>, Serializable {

    static final long serialVersionUID = 84328975348724L;
    /**
     * Never null. It starts as the shared empty Storage, and each write assigns a rebuilt Storage
     * instead of changing the current one.
     */
    private Storage<MyE<K, V>> storage;

    public LowMemMap() {
        super();
        storage = Storage.getEmpty();
    }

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
            return null != getByKey(key);
        }
    }

    @Override
    public boolean containsValue(Object value) {
        synchronized (this) {
            if (isEmpty()) {
                return false;
            }
            // Null is matched by identity and other values by equals, the same split as in
            // getByKey.
            if (value == null) {
                for (MyE<K, V> myE : storage.getEntries()) {
                    if (null == myE.getValue()) {
                        return true;
                    }
                }
                return false;
            } else {
                for (MyE<K, V> myE : storage.getEntries()) {
                    if (value.equals(myE.getValue())) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public V get(Object key) {
        synchronized (this) {
            MyE<K, V> byKey = getByKey(key);
            // Returns null both for a missing key and for a key mapped to null; containsKey tells
            // the two apart.
            return null == byKey ? null : byKey.getValue();
        }
    }

    @Override
    public V put(K key, V value) {
        synchronized (this) {
            MyE<K, V> previous = getByKey(key);
            // replaceInStorage drops the previous entry, if there is one, and appends the new
            // pair. A replaced key therefore moves to the end of the entry order while size stays
            // the same.
            storage = Storage.replaceInStorage(storage, previous, new MyE<K, V>(key, value));
            return null == previous ? null : previous.getValue();
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Goes back to the shared empty instance instead of allocating a new one.
            storage = Storage.getEmpty();
        }
    }

    @Override
    public Set<K> keySet() {
        synchronized (this) {
            if (isEmpty()) {
                return Collections.emptySet();
            } else {
                // A fresh HashSet, so removing from it leaves the map's keys in place.
                Set<K> keys = new HashSet<K>();
                for (MyE<K, V> myE : storage.getEntries()) {
                    keys.add(myE.getKey());
                }
                return keys;
            }
        }
    }

    @Override
    public Collection<V> values() {
        synchronized (this) {
            if (isEmpty()) {
                // The returned collections are detached from the map.
                return Collections.emptySet();
            } else {
                Collection<V> l = new ArrayList<V>(size());
                for (MyE<K, V> myE : storage.getEntries()) {
                    l.add(myE.getValue());
                }
                return l;
            }
        }
    }

    @Override
    public V remove(Object key) {
        synchronized (this) {
            MyE<K, V> previous = getByKey(key);
            if (null != previous) {
                // The entry is matched by MyE.equals on key and value together. It was taken from
                // storage itself, so it is found.
                storage = Storage.removeFromStorage(storage, previous);
                return previous.getValue();
            } else {
                return null;
            }
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized (this) {
            // A null or empty argument does nothing, and a single entry goes through put.
            if (null == m || m.isEmpty()) {
                return;
            } else if (1 == m.size()) {
                Map.Entry<? extends K, ? extends V> entry = m.entrySet().iterator().next();
                put(entry.getKey(), entry.getValue());
            } else {
                Collection<MyE<K, V>> newEntries = new ArrayList<MyE<K, V>>(m.size());
                Collection<MyE<K, V>> oldEntries = new ArrayList<MyE<K, V>>(m.size());
                for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
                    newEntries.add(new MyE<K, V>(entry.getKey(), entry.getValue()));
                    // getByKey sees the storage as it was before any of these keys are written,
                    // and records null for keys not yet present. All old entries are removed and
                    // then all new ones appended, so storage is rebuilt at most twice instead of
                    // once per key.
                    oldEntries.add(getByKey(entry.getKey()));
                }

                storage = Storage.removeFromStorage(storage, oldEntries);
                storage = Storage.store(storage, newEntries);
            }
        }
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        synchronized (this) {
            // A detached HashSet of MyE objects, whose setValue throws
            // UnsupportedOperationException.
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
        // Works against any Map because MyE.equals accepts any Map.Entry with an equal key and
        // value, and MyE.hashCode follows the Map.Entry formula.
        return entrySet().equals(((Map<?, ?>) obj).entrySet());
    }

    @Override
    public int hashCode() {
        synchronized (this) {
            // The sum of the entry hashes, as the Map contract requires, so equal maps of any
            // implementation hash alike.
            int h = 0;
            for (MyE<K, V> myE : storage.getEntries()) {
                h += myE.hashCode();
            }
            return h;
        }
    }

    /**
     * Gets the entry with the given key.
     *
     * @param key the key to look up, may be {@code null}.
     * @return the matching entry or {@code null} if there is none.
     */
    private MyE<K, V> getByKey(Object key) {
        synchronized (this) {
            if (isEmpty()) {
                return null;
            }
            // A null key is compared by identity, so equals is never called on null.
            if (null == key) {
                for (MyE<K, V> myE : storage.getEntries()) {
                    if (null == myE.getKey()) {
                        return myE;
                    }
                }
                return null;
            } else {
                for (MyE<K, V> myE : storage.getEntries()) {
                    if (key.equals(myE.getKey())) {
                        return myE;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Internal map entry class
     */
    static final class MyE<K, V> implements Serializable, Map.Entry<K, V> {

        private static final long serialVersionUID = 3927423890760268407L;
        private final V value;
        private final K key;

        /**
         * Both fields are final; an update builds a new MyE that replaces this one in storage.
         */
        MyE(K key, V value) {
            super();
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
        public boolean equals(Object obj) {
            if (obj instanceof Map.Entry) {
                Map.Entry other = Map.Entry.class.cast(obj);
                return (null == this.getKey() ? null == other.getKey() : this.getKey().equals(other.getKey()))
                        && (null == this.getValue() ? null == other.getValue() : this.getValue().equals(other.getValue()));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash, using 0 for null, which is the formula Map.Entry specifies.
            return (null == key ? 0 : key.hashCode()) ^ (null == value ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            return "MyE{" + "key=" + key + ", value=" + value + '}';
        }
    }
}
