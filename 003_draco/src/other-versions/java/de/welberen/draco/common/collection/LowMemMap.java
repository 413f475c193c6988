/*
 * Implements a Map that keeps its entries as immutable MyE key/value pairs inside a Storage and
 * finds keys by scanning those entries one by one in getByKey. Every public method except equals
 * takes the lock on the map instance; equals reaches the lock through entrySet. Writes never edit
 * an entry in place: they build new MyE pairs and replace the storage field with what Storage's
 * static helpers return. Reads iterate storage.getEntries() and copy results into new collections.
 */
package de.welberen.draco.common.collection;

import de.welberen.draco.common.collection.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class LowMemMap
 * Use only with a small Collection of Objects!!
 * 
 * Memory-friendly storage structure which is thread save.
 * Finding entries is done by a linear search over the stored entries.
 * 
 * @param <K> The KeyObject Class.
 * @param <V> The ValueObject Class.
 */
public final class LowMemMap<K,V> implements Map<K,V>, Serializable {
    
    static final long serialVersionUID = 84328975348724L;
        
    /**
     * The MyE class holds the Key and Object of the Storage entry.
     */
    static final class MyE<K,V> implements java.io.Serializable, Map.Entry<K,V>{
        
        private static final long serialVersionUID = 3927423890760268407L;
        /**
         * The value Object
         */
        private final V value;        
        /**
         * The Key Object.
         */
        private final K key;
        
        /**
         * Shorthand constructor.
         * 
         * @param key The Key.
         * @param value The Value.
         */
        MyE(K key, V value){
            this.value = value;
            this.key = key;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public K getKey() {
            return key;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public V getValue() {
            return value;
        }

        /**
         * This method is not suported for this MyE.
         */
        @Override
        public V setValue(V value) {
            // Entries are immutable, so values handed out through entrySet cannot be changed;
            // changing a mapping has to go through put.
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Map.Entry) {
                final Map.Entry other = Map.Entry.class.cast(obj);
                // Follows the Map.Entry contract with null-safe comparison of key and value, so a
                // MyE can equal any other Map.Entry implementation holding the same pair.
                return (null == this.getKey() ? null == other.getKey() : this.getKey().equals(other.getKey())) &&
                        (null == this.getValue() ? null == other.getValue() : this.getValue().equals(other.getValue()));
            }
            else
                return false;
        }

        @Override
        public int hashCode() {
            // Uses the Map.Entry hash formula, which keeps it consistent with equals; for example
            // a null key with value hash 5 gives 0 ^ 5 = 5.
            return (null == key ? 0 : key.hashCode()) ^ (null == value ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            return "MyE{" + "key=" + key + ", value=" + value + '}';
        }
        
    }
    
    /**
     * A new map starts with the same empty storage that clear installs.
     */
    private Storage<MyE<K,V>> storage = Storage.getEmpty();

    @Override
    public int size() {
        synchronized (this) {
            return storage.size();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (this) {
            // size takes the same monitor again, which is allowed because Java monitors are
            // reentrant.
            return 0 == this.size();            
        }
    }

    @Override
    public boolean containsKey(Object key) {
        synchronized (this) {
            return null != this.getByKey(key);
        }
    }

    @Override
    public boolean containsValue(Object value) {
        synchronized (this) {
            if (this.isEmpty()) return false;
            // Null values get their own scan because calling value.equals on null would throw.
            if (null == value) {
                for (MyE<K, V> myE : storage.getEntries()) {
                    if (null == myE.getValue()) return true;
                }
                return false;
            }
            for (MyE<K, V> myE : storage.getEntries()) {
                if (value.equals(myE.getValue())) return true;
            }
            return false;
        }
    }

    @Override
    public V get(Object key) {
        synchronized (this) {
            final MyE<K, V> byKey = this.getByKey(key);
            return null == byKey ? null : byKey.getValue();
        }
    }

    @Override
    public V put(K key, V value) {
        synchronized (this) {
            // previous is null when the key is absent, and replaceInStorage receives it in that
            // case too; the return value is also null when the old mapping held a null value.
            MyE<K, V> previous = this.getByKey(key);
            this.storage = Storage.replaceInStorage(this.storage, previous, new MyE<>(key, value));
            return null == previous ? null : previous.getValue();
        }
    }
    
    @Override
    public void clear() {
        synchronized (this) {
            this.storage = Storage.getEmpty();
        }
    }

    @Override
    public Set<K> keySet() {
        synchronized (this) {
            // An empty map returns the shared immutable empty set; otherwise a fresh HashSet is
            // built, so changes to the result never reach the map.
            if (this.isEmpty()) return Collections.emptySet();
            final Set<K> keys = new HashSet<>();
            for (MyE<K,V> myE : this.storage.getEntries()) {
                keys.add(myE.getKey());
            }
            return keys;
        }
    }

    @Override
    public Collection<V> values() {
        synchronized (this) {
            // values of an empty map also come back as an empty immutable set; otherwise the
            // result is a detached ArrayList copy.
            if (this.isEmpty()) return Collections.emptySet();
            final Collection<V> values = new ArrayList<>(this.size());
            for (MyE<K,V> myE : this.storage.getEntries()) {
                values.add(myE.getValue());
            }
            return values;
        }
    }

    @Override
    public V remove(Object key) {
        synchronized (this) {
            final MyE<K,V> previous = this.getByKey(key);
            if (null != previous) {
                final Storage<MyE<K, V>> tStorage = Storage.removeFromStorage(this.storage, previous);
                this.storage = tStorage;
                return previous.getValue();
            }
            return null;
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> sourceMap) {
        synchronized (this) {
            if (null == sourceMap || sourceMap.isEmpty())
                return;
            final Map<K,V> map = (Map<K, V>) sourceMap;
            // A single source entry goes through put, which looks up and replaces that one key.
            if (1 == map.size()) {
                final Map.Entry<K,V> entry = map.entrySet().iterator().next();
                this.put(entry.getKey(), entry.getValue());
            }
            else {
                final Collection<MyE<K,V>> newEntries = new ArrayList<>(sourceMap.size());
                final Collection<MyE<K,V>> oldEntries = new ArrayList<>(sourceMap.size());
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    newEntries.add(new MyE<>(entry.getKey(), entry.getValue()));
                    // getByKey returns null for keys not yet present, so oldEntries can hold nulls
                    // alongside real entries.
                    oldEntries.add(this.getByKey(entry.getKey()));
                }
                // Old pairs for the incoming keys are removed first, and only then are the new
                // pairs stored.
                this.storage = Storage.removeFromStorage(this.storage, oldEntries);
                this.storage = Storage.store(this.storage, newEntries);
            }
        }
    }

    /**
     * Returns the hashSet of entries.
     * Will need double the Memory. Otherwise this is fully functional.
     * 
     * @return The entries.
     */
    @Override
    public Set<Map.Entry<K,V>> entrySet() {
        synchronized (this) {
            // Each call copies the entries into a new HashSet, so repeated calls cost extra memory
            // and the set is detached from the map.
            return new HashSet<>(CollectionUtil.getSet(this.storage.getEntries()));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Map)) return false;
        // Two maps are equal when their entry sets are equal; MyE's Map.Entry-style equals and
        // hashCode let this work against a HashMap with the same pairs.
        return this.entrySet().equals(((Map<?, ?>) obj).entrySet());
    }

    @Override
    public int hashCode() {
        synchronized (this) {
            // Sums the entry hashes as the Map contract requires, so the result matches any other
            // Map holding the same pairs.
            int h = 0;
            for (MyE<K,V> myE : this.storage.getEntries()) {
                h += myE.hashCode();
            }
            return h;
        }
    }
    
    /**
     * Searches within the storage for the entry with the given key.
     * This method won't create or change the storage and is therefor safe.
     * The key to search for can be Null.
     * 
     * @param key The key to search for, can be Null.
     * @return May be null if the entry wasnt found.
     */
    private MyE<K, V> getByKey(Object key) {
        // Callers already hold this lock; taking it again is harmless because the monitor is
        // reentrant.
        synchronized (this) {
            if (this.isEmpty()) return null;
            // A null key can only match a stored null key, and this branch avoids calling equals
            // on null.
            if (null == key) {
                for (MyE<K, V> myE : storage.getEntries()) {
                    if (null == myE.getKey()) {
                        return myE;
                    }
                }
                return null;
            }
            for (MyE<K, V> myE : storage.getEntries()) {
                if (key.equals(myE.getKey())) {
                    return myE;
                }
            }
            return null;
        }
    }
}
